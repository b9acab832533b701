/*
 * Lets the user pick a country from a list fetched from the server and returns the choice to the
 * caller. initEvent downloads the nation list on a worker thread, and setDataToList flattens the
 * server's letter-keyed map into SortModel rows. MyHandler, on the main thread, then sorts the
 * rows with PinyinComparator and binds them to a SortAdapter. The search box filters the same rows
 * by name or by CharacterParser's spelling, and the side bar jumps to the first row of a touched
 * letter. Tapping a row puts the displayed name and the matching id into the result intent and
 * finishes.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.SortAdapter;
import com.zenmeno.bracelet.entity.CharacterParser;
import com.zenmeno.bracelet.entity.PinyinComparator;
import com.zenmeno.bracelet.entity.SideBar;
import com.zenmeno.bracelet.entity.SortModel;
import com.zenmeno.bracelet.entity.json.CountryListJson;
import com.zenmeno.bracelet.entity.json.CountryMapListJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @description 国家列表
 */
public class CountryListActivity extends BaseActivity {

    /**
     * Sent for every failed fetch: an empty body, a non-zero result code or an exception.
     */
    private final static int NETWORK_TIMEOUT = 1001;
    private Button baseback;
    private SideBar assortView;
    private ListView eListView;
    private ClearEditText mSearchView;

    private CharacterParser characterParser;
    /**
     * Filled by setDataToList on the worker thread, then sorted and shown only after message 1
     * arrives. It is also the source for every filter and for the id lookup when a row is tapped.
     */
    private List<SortModel> names = new ArrayList<>();
    private PinyinComparator pinyinComparator;

    private SortAdapter adapter;
    private Handler mHandler = new MyHandler(this);

    /**
     * Message codes: 10 shows the loading dialog, 1 sorts and binds names, 2 reports that no
     * network is available, and NETWORK_TIMEOUT reports a failed fetch. Codes 2 and
     * NETWORK_TIMEOUT both close the dialog and show the net_off toast. Other codes are ignored,
     * as are all messages once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CountryListActivity> mActivity;

        public MyHandler(CountryListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                CountryListActivity activity = mActivity.get();
                switch (msg.what) {
                    case 1:
                        // 根据a-z进行排序源数据
                        Collections.sort(activity.names, activity.pinyinComparator);
                        // A fresh adapter is created here, so adapter stays null until the first
                        // successful load. The search watcher and the side bar both check for null
                        // and do nothing before then.
                        activity.adapter = new SortAdapter(activity, activity.names);
                        activity.eListView.setAdapter(activity.adapter);
                        activity.dismissProgressDialog();
                        break;
                    case 2:
                        Toast.makeText(activity, R.string.net_off, Toast.LENGTH_SHORT).show();
                        activity.dismissProgressDialog();
                        break;
                    case 10:
                        activity.showProgressDialog(activity.getString(R.string.country_hold_title),
                                activity.getString(R.string.country_hold_getData), false);
                        break;
                    case NETWORK_TIMEOUT:
                        activity.dismissProgressDialog();
                        Toast.makeText(activity, R.string.net_off, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private TextWatcher Search_TextChanged = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each keystroke filters from the full names list again, so deleting characters widens
            // the result.
            if (adapter != null) {
                filterData(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * The result carries the row's displayed text under "country". If a row in names has exactly
     * that name, its id is added under "countryId"; the first equal name wins, and no id is added
     * when none matches.
     */
    private AdapterView.OnItemClickListener listenter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            TextView name = (TextView) v.findViewById(R.id.title);
            Intent rIntent = new Intent(CountryListActivity.this,
                    RegisteredActivity.class);
            rIntent.putExtra("country", name.getText());

            if (names != null) {
                for (int i = 0; i < names.size(); i++) {
                    if (names.get(i).getName().equals(name.getText())) {
                        rIntent.putExtra("countryId", names.get(i).getId());
                        break;
                    }
                }

                // RESULT_OK is set for every tap, even when no countryId was found.
                CountryListActivity.this.setResult(RESULT_OK, rIntent);
                CountryListActivity.this.finish();
            }
        }
    };

    /**
     * A row passes the filter when its name contains the text ignoring case, or when its
     * CharacterParser spelling starts with the text exactly as typed, a case-sensitive test. For
     * example, "can" passes "Canada" through the first test. An empty filter shows every row. The
     * result is sorted with pinyinComparator before it is handed to the adapter.
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // Here the filter list is names itself, so the sort below reorders the full list in
            // place rather than a copy.
            filterDateList = names;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : names) {
                String name = sortModel.getName();
                if (name.toLowerCase().contains(filterStr.toLowerCase())
                        || characterParser.getSelling(name).startsWith(
                        filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; other ids fall through.
        int tag = view.getId();
        switch (tag) {
            case R.id.baseback:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_countrylist_layout;
    }

    @Override
    protected void preInitView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    @Override
    protected void initView() {
        baseback = (Button) findViewById(R.id.baseback);
        eListView = (ListView) findViewById(R.id.elist);
        assortView = (SideBar) findViewById(R.id.assort);
        mSearchView = (ClearEditText) findViewById(R.id.searchBar);

    }

    @Override
    protected void initViewListener() {
        eListView.setOnItemClickListener(listenter);

        mSearchView.addTextChangedListener(Search_TextChanged);

        assortView
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        if (adapter != null) {
                            // 该字母首次出现的位置
                            int position = adapter.getPositionForSection(s
                                    .charAt(0));

                            // -1 means no row belongs to the touched letter, so the list is left
                            // where it is.
                            if (position != -1) {
                                eListView.setSelection(position);
                            }
                        }
                    }
                });

        baseback.setOnClickListener(this);

    }

    @Override
    protected void initEvent() {
        // Without a connection, no request is made and message 2 reports it; otherwise the whole
        // fetch runs on a new thread.
        if (CommonMethod.isNetworkAccessiable(this)) {
            new Thread() {
                @Override
                public void run() {
                    // This code already runs on the worker thread, so the loading dialog is shown
                    // by sending message 10 to the main thread before the request starts.
                    mHandler.obtainMessage(10).sendToTarget();

                    try {
                        // The endpoint is looked up through ServiceUrlsUtil by the key
                        // "client.get_nation_list".
                        String url = ServiceUrlsUtil.getInstance(CountryListActivity.this)
                                .search("client.get_nation_list");
                        String content = BraceletHelper.getInstance().getNationList(url);

                        ShowLog.i("initEvent", "content = " + content);
                        if (!TextUtils.isEmpty(content)) {
                            CountryMapListJson returnData = (CountryMapListJson) JsonUtils
                                    .parseJson2Obj(content, CountryMapListJson.class);
                            ShowLog.i("initEvent", "returnData = " + returnData);
                            // A code of 0 is the only success. setDataToList runs here on the
                            // worker thread, and message 1 is sent only after it has added every
                            // row, so the sort sees the full list.
                            if (returnData.code == 0) {
                                setDataToList(returnData.data);
                                mHandler.sendEmptyMessage(1);
                            } else {
                                mHandler.sendEmptyMessage(NETWORK_TIMEOUT);
                            }
                        } else {
                            mHandler.sendEmptyMessage(NETWORK_TIMEOUT);
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(NETWORK_TIMEOUT);
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            mHandler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Reads the map under each key from "A" to "Z" in turn and appends one SortModel per entry to
     * names, in the map's list order. Each row gets the entry's code as a string ID, its name, and
     * the key it came from as its sort letter. Rows are added to whatever names already holds, and
     * ordering is left to the sort in MyHandler.
     */
    private void setDataToList(Map<String, List<CountryListJson>> data) {
        // 取数据
        List<CountryListJson> aList = data.get("A");
        for (CountryListJson jsonBean : aList) {
            SortModel sortModel = new SortModel();
            // String.valueOf turns the code into the text ID, e.g. a code of 86 gives "86".
            sortModel.setID(String.valueOf(jsonBean.code));
            // The sort letter is taken from the map key rather than from the name, so a name the
            // server files under "A" keeps "A" whatever its first character.
            sortModel.setSortLetters("A");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        // The same conversion repeats for each later letter; only the key and the sort letter
        // change.
        List<CountryListJson> bList = data.get("B");
        for (CountryListJson jsonBean : bList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("B");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> cList = data.get("C");
        for (CountryListJson jsonBean : cList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("C");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> dList = data.get("D");
        for (CountryListJson jsonBean : dList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("D");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        // Entries under "E" are handled exactly like the "A" block above.
        List<CountryListJson> eeList = data.get("E");
        for (CountryListJson jsonBean : eeList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("E");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> fList = data.get("F");
        for (CountryListJson jsonBean : fList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("F");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> gList = data.get("G");
        for (CountryListJson jsonBean : gList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("G");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> hList = data.get("H");
        for (CountryListJson jsonBean : hList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("H");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> iList = data.get("I");
        for (CountryListJson jsonBean : iList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("I");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> jList = data.get("J");
        for (CountryListJson jsonBean : jList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("J");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> kList = data.get("K");
        for (CountryListJson jsonBean : kList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("K");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> lList = data.get("L");
        for (CountryListJson jsonBean : lList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("L");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        // Each block iterates the list stored under its own key, so the map is expected to provide
        // a list for every letter from "A" to "Z".
        List<CountryListJson> mList = data.get("M");
        for (CountryListJson jsonBean : mList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("M");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> nList = data.get("N");
        for (CountryListJson jsonBean : nList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("N");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> oList = data.get("O");
        for (CountryListJson jsonBean : oList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("O");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> pList = data.get("P");
        for (CountryListJson jsonBean : pList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("P");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> qList = data.get("Q");
        for (CountryListJson jsonBean : qList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("Q");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> rList = data.get("R");
        for (CountryListJson jsonBean : rList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("R");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        // A new SortModel is made per entry, so if two entries share a name both rows are added,
        // and a tap on either returns the id of whichever comes first in the sorted names.
        List<CountryListJson> ssList = data.get("S");
        for (CountryListJson jsonBean : ssList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("S");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> tList = data.get("T");
        for (CountryListJson jsonBean : tList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("T");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> uList = data.get("U");
        for (CountryListJson jsonBean : uList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("U");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> vList = data.get("V");
        for (CountryListJson jsonBean : vList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("V");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> wList = data.get("W");
        for (CountryListJson jsonBean : wList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("W");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> xList = data.get("X");
        for (CountryListJson jsonBean : xList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("X");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        List<CountryListJson> yList = data.get("Y");
        for (CountryListJson jsonBean : yList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("Y");
            sortModel.setName(jsonBean.name);
            names.add(sortModel);
        }

        // "Z" is the last key read; entries under any key outside "A" to "Z" are not added.
        List<CountryListJson> zList = data.get("Z");
        for (CountryListJson jsonBean : zList) {
            SortModel sortModel = new SortModel();
            sortModel.setID(String.valueOf(jsonBean.code));
            sortModel.setSortLetters("Z");
            sortModel.setName(jsonBean.name);
            // After this append, names holds the rows of all 26 letter groups, still in the
            // server's per-letter order until message 1 sorts them.
            names.add(sortModel);
        }
    }
}

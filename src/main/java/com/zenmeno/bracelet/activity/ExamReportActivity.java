/*
 * Shows the exam reports of one account in a list. A background thread first asks the server for
 * reports changed since the last stored sync time and saves them to the local database. It then
 * reads the full local list back and sorts it newest first. The result reaches the screen through
 * an EventBus NetworkEvent whose onFinish callback refills mData, the list the adapter draws from.
 * Tapping a row marks it read in memory and opens a web view for its code.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.ExamReportAdapter;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.UpdateDate;
import com.zenmeno.bracelet.entity.json.ExamReport;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ExamReportActivity extends BaseActivity {
    public static final String TAG = "ExamReportActivity";

    private ListView mListView;
    private TextView mListNone;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<ExamReport> mData = new ArrayList<>();
    private ExamReportAdapter mAdapter;

    private long accountId;

    @Override
    protected int getResId() {
        return R.layout.activity_medical_record;
    }

    @Override
    protected void preInitView() {
        Intent it = getIntent();
        if (it != null) {
            // A missing extra yields 0, which is replaced by the current account; if there is no
            // intent at all, accountId keeps its field default of 0.
            accountId = it.getLongExtra(TAG, 0);
            if (accountId == 0) {
                accountId = AppConstants.CUR_ACCOUNT_ID;
            }
        }
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseBack.setClickable(true);
        showHead.setText(R.string.medical_record);
        showHead.setTextColor(Color.BLACK);

        mListView = (ListView) findViewById(R.id.listView);
        mListNone = (TextView) findViewById(R.id.list_none);

        mAdapter = new ExamReportAdapter(mData, mContext);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExamReport report = mData.get(position);
                // The read flag is set on the in-memory object; nothing in this listener writes it
                // to the database, and the adapter refresh redraws the row.
                report.isRead = 1;
                mAdapter.notifyDataSetChanged();

                Intent it = new Intent(mContext, ShowWebViewActivity.class);
                it.putExtra("type", 4);
                it.putExtra("param", report.code);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initEvent() {
        // When offline, nothing is loaded, not even the locally stored reports, so only the
        // empty-state view is shown.
        if (!CommonMethod.isNetworkAccessiable(this)) {
            Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            mListNone.setVisibility(View.VISIBLE);
        } else {
            initData();
        }
    }

    private void initData(){
        showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ExamReport> loaded = new ArrayList<>();
                try {
                    //先从服务器拉取新数据
                    UpdateDate updateDate = BraceletSql.getInstance(mContext).queryUpdateDate(accountId);

                    // An empty date is sent on the first sync, when no update record or stored
                    // time exists yet.
                    String date = "";
                    if (updateDate != null && updateDate.examReportUpdateTime != null) {
                        date = updateDate.examReportUpdateTime;
                    }

                    String content = BraceletHelper.getInstance().getExamReportListUrl(mContext, accountId, date);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnListDataJson<ExamReport> result = ReturnListDataJson.fromJson(content, ExamReport.class);
                        // Only code 0 saves the reports and moves the sync time forward; any other
                        // code leaves the stored time alone, so the next load asks again from the
                        // same point.
                        if (result.code == 0) {
                            for (ExamReport report : result.data) {
                                // Each report is tagged with the account before saving, so the
                                // saved rows carry the account they were fetched for.
                                report.userId = accountId;
                                BraceletSql.getInstance(mContext).saveExamReport(report);
                            }
                            if (updateDate == null) {
                                updateDate = new UpdateDate();
                            }
                            updateDate.userId = accountId;
                            // The new sync time is the device's current time, written in the same
                            // pattern the comparator parses.
                            updateDate.examReportUpdateTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                            BraceletSql.getInstance(mContext).saveUpdateDate(updateDate);
                        }
                    }

                    // The list comes from the database rather than from the response, so reports
                    // stored earlier appear along with the new ones.
                    List<ExamReport> list = BraceletSql.getInstance(mContext).queryExamReportList(accountId);
                    if (list != null && !list.isEmpty()) {
                        loaded.addAll(list);
                    }

                    // The sorted copy is moved into mData, the adapter's backing list, later on
                    // the UI thread in onFinish.
                    Collections.sort(loaded, comp);
                } catch (Exception e) {
                    // Any failure, such as a parse error, skips to the finally block, which still
                    // ends the dialog.
                    e.printStackTrace();
                } finally {
                    // Because this is posted from finally, the progress dialog is dismissed
                    // whether the load succeeded or failed.
                    EventBus.getDefault().post(new NetworkEvent(ExamReportActivity.this, 0, new NetworkEvent.OnFinishedListener() {
                        @Override
                        public void onFinish() {
                            dismissProgressDialog();

                            // An empty load keeps whatever mData already holds instead of clearing
                            // it.
                            if (!loaded.isEmpty()) {
                                mData.clear();
                                mData.addAll(loaded);
                            }
                            mAdapter.notifyDataSetChanged();

                            if (mData.isEmpty()) {
                                mListNone.setVisibility(View.VISIBLE);
                            } else {
                                mListNone.setVisibility(View.GONE);
                            }
                        }
                    }));
                }
            }
        }).start();
    }

    /**
     * Orders reports newest first by createTime. Example: if p1 was created an hour after p2,
     * pushDate1 is larger, compare returns -1, and p1 comes first. When either time fails to
     * parse, 0 is returned and the pair counts as equal.
     */
    private final Comparator<ExamReport> comp = new Comparator<ExamReport>() {
        @Override
        public int compare(ExamReport p1, ExamReport p2) {
            int ret = 0;
            Date date1 = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", p1.createTime);
            Date date2 = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", p2.createTime);
            if (date1 != null && date2 != null) {
                long pushDate1 = date1.getTime();
                long pushDate2 = date2.getTime();
                if (pushDate1 > pushDate2) {
                    ret = -1;
                } else if (pushDate1 == pushDate2) {
                    ret = 0;
                } else if (pushDate1 < pushDate2) {
                    ret = 1;
                }
            }
            return ret;
        }
    };
}

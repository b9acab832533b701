/*
 * Shows the blood pressure meter's stored readings in a table with fixed headers, and offers a
 * share button and an explanation dialog. initEvent loads the readings through initTableDatas into
 * tableDataList, then hands that same list to a BasicDataAdapter set on the TableFixHeaders view.
 * Each reading becomes a BasicData row: time in slot 0 and the three measured values in slots 1 to
 * 3. The adapter places the time in the fixed left column (column -1) and the values in body
 * columns 0 to 2, which is why most lookups use column + 1.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.MeterData;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.DescriptionDialog;
import com.zenmeno.bracelet.view.tablefixheaders.BaseTableAdapter;
import com.zenmeno.bracelet.view.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.List;

//血压计历史记录activity 可分享
public class TonometerHistoryActivity extends BaseActivity {

    private TableFixHeaders table;
    /**
     * Filled by initTableDatas and shared by reference with the adapter, so the adapter's rows are
     * exactly this list.
     */
    private List<BasicData> tableDataList = new ArrayList<>();
    /**
     * The last entry is the time title, which becomes the fixed corner header; the other three
     * line up with unitDesc and chartDarkColor by index.
     */
    private String[] titleDesc = {"高压", "低压", "心率", "时间"};
    private String[] unitDesc = {"mmHg", "mmHg", "次/分钟"};
    /**
     * Header background per body column 0 to 2: both pressure columns share one color, and heart
     * rate has its own.
     */
    private int[] chartDarkColor = {R.color.chart_press_dark, R.color.chart_press_dark, R.color.chart_heart_rate_dark};
    private BasicDataAdapter adapter;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected int getResId() {
        return R.layout.activity_tonometer_history;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        table = (TableFixHeaders) findViewById(R.id.table);

    }

    @Override
    protected void initViewListener() {
        // Both header buttons route to this activity's onClick, which tells them apart by view id.
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setVisibility(View.VISIBLE);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseEnter.setImageResource(R.drawable.act_bar_share);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_details_light);
        baseEnterTemp.setVisibility(View.VISIBLE);
        showHead.setText("详情");
        showHead.setTextColor(Color.BLACK);
        // Runs before the adapter is built so that the table already has its rows when it is first
        // laid out.
        initTableDatas();
        adapter = new BasicDataAdapter(this, tableDataList);
        table.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.baseEnter: //分享
                // Without a network the share is refused with a toast before any click debounce or
                // button locking happens.
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonMethod.isFastDoubleClick()) {
                    // The share button stays unclickable until ShareUtils calls onShareComplete,
                    // which blocks a second share while one is in progress.
                    baseEnter.setClickable(false);
                    new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                        @Override
                        public void onShareComplete() {
                            baseEnter.setClickable(true);
                        }
                    }, 0);
                }
                break;
            case R.id.baseEnter_temp: //弹出说明页面
                showNoticeDialog();
                break;
        }
    }


    //初始化表格数据
    private void initTableDatas() {
        tableDataList.clear();
        // Falls back to user id 0 when no current tonometer user has been remembered.
        long userId = Remember.getLong("current_tonometer_user_id", 0);
        List<MeterData> tmpList = BraceletSql.getInstance(this).queryTonometerDataList(userId, -1);
        // A null or empty query result leaves the list empty, so the table shows headers only.
        if (tmpList == null || tmpList.size() <= 0) return;
        for (int i = 0; i < tmpList.size(); i++) {
            // Arguments fill BasicData slots in order: test time, high pressure, low pressure,
            // heart rate.
            BasicData basicData = new BasicData(tmpList.get(i).testTime, tmpList.get(i).highPressure, tmpList.get(i).lowPressure, tmpList.get(i).heartRate);
            tableDataList.add(basicData);
        }
    }

    public class BasicDataAdapter extends BaseTableAdapter {
        private List<BasicData> dataList;
        private List<String> headers = new ArrayList<String>();
        /**
         * The arrays come from resources; widths is read at column + 1, so it needs at least four
         * entries, with index 0 used for the fixed time column.
         */
        private int[] widths = mContext.getResources().getIntArray(R.array.table_tonometer_width);
        private int[] heights = mContext.getResources().getIntArray(R.array.table_height);


        public BasicDataAdapter(Context context, List<BasicData> dataList) {
            this.dataList = dataList;

            // headers[0] is the time title for the corner cell; headers 1 to 3 then get a unit
            // line, for example "高压" and "mmHg" become "高压\n(mmHg)".
            headers.add(titleDesc[titleDesc.length - 1]);
            for (int i = 0; i < titleDesc.length - 1; i++) {
                headers.add(titleDesc[i] + "\n(" + unitDesc[i] + ")");
            }
        }

        @Override
        public int getRowCount() {
            return dataList.size();
        }

        @Override
        public int getColumnCount() {
            // Four headers but three scrollable columns, because the time column is the fixed
            // column -1, which this count leaves out.
            return headers.size() - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final View view;
            // Dispatches on getItemViewType so that each recycled convertView only reaches the
            // builder that inflated its layout.
            switch (getItemViewType(row, column)) {
                case 0:
                    view = getFirstHeader(row, column, convertView, parent);
                    break;
                case 1:
                    view = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    view = getFirstBody(row, column, convertView, parent);
                    break;
                case 3:
                    view = getBody(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }


            return view;
        }


        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
            }

            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(headers.get(0));

            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }


            // The background is set on every call because convertView may be recycled from another
            // column; column 0 to 2 picks both the color and headers[column + 1].
            convertView.setBackgroundColor(getResources().getColor(chartDarkColor[column]));
            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(headers.get(column + 1));
            return convertView;
        }

        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }

            convertView.setBackgroundColor(Color.WHITE);
            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // Column -1 of a body row shows slot 0 of BasicData, the test time.
            textView.setText(dataList.get(row).getTime());

            return convertView;
        }

        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table, parent, false);
            }

            convertView.setBackgroundColor(Color.WHITE);

            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Body column 0 maps to data[1], so column 2 shows data[3], the heart rate.
            textView.setText(dataList.get(row).data[column + 1]);
            return convertView;
        }


        @Override
        public int getWidth(int column) {
            // Column -1 (the fixed time column) reads widths[0]; each width is scaled by density
            // before rounding.
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            // Every row, including the header row -1, gets the same height from heights[2].
            int height = heights[2];
            return Math.round(height * density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            final int viewType;
            // Row -1 is the header row and column -1 the fixed first column; both -1 is the
            // top-left corner.
            if (row == -1 && column == -1) {
                viewType = 0;
            } else if (row == -1) {
                viewType = 1;
            } else if (column == -1) {
                viewType = 2;
            } else {
                viewType = 3;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four cases returned by getItemViewType, since the table recycles
            // views per type.
            return 4;
        }


    }

    private class BasicData {
        /**
         * Always four strings: index 0 is the time text and indexes 1 to 3 are the values the body
         * columns show.
         */
        private final String[] data;

        /**
         * The int values are turned into strings by concatenation, so a reading of 120 is stored
         * as "120".
         */
        private BasicData(String USER_ID, int USER_BIRTH, int USER_GENDER, int USER_HEIGHT) {
            data = new String[4];
            data[0] = USER_ID;
            data[1] = USER_BIRTH + "";
            data[2] = USER_GENDER + "";
            data[3] = USER_HEIGHT + "";
        }

        private BasicData(String USER_ID, String USER_BIRTH, String USER_GENDER, String USER_HEIGHT) {
            data = new String[4];
            data[0] = USER_ID;
            data[1] = USER_BIRTH;
            data[2] = USER_GENDER;
            data[3] = USER_HEIGHT;
        }

        public String getTime() {
            return data[0];
        }
    }

    //弹出血压计历史记录的说明框
    private void showNoticeDialog() {
        String titleName = "血压计";
        String[] strArray = new String[]{"血压：人的血液输送到全身各部位需要一定的压力，这个压力就是血压。通常所说的血压是指动脉血压 。当心室收缩时，主动脉压急剧升高，在收缩中期达到峰值，这时动脉血压值称为收缩压；心室舒张时，主动脉压下降，在心舒末期动脉血压的最低值称为舒张压。",
                "脉搏：为体表可触摸到的动脉搏动。人体循环系统由心脏、血管、血液所组成，负责人体氧气、二氧化碳、养分及废物的运送。血液经由心脏的左心室收缩而挤压流入主动脉，随即传递到全身动脉。动脉为富有弹性的结缔组织与肌肉所形成管路。当大量血液进入动脉将使动脉压力变大而使管径扩张，在体表较浅处动脉即可感受到此扩张，即所谓的脉搏。一般通过测量脉搏反应心率，在正常情况下，心率和脉搏是一致的，但是有某些疾病的情况下，会不一样。"};
        DescriptionDialog myDialog = new DescriptionDialog(TonometerHistoryActivity.this, strArray, titleName);
        // Touching outside does not close the dialog; only a cancel such as the back key does, and
        // that runs the listener below.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
        // Called before show(), because Android requires window features to be requested before
        // the dialog's content is set up.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }
}

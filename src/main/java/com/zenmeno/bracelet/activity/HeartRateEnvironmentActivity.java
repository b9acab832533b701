/*
 * Shows one day's heart-rate and environment readings as a fixed-header table plus a line chart
 * for one chosen metric (temperature, humidity, or pressure/altitude). preInitView reads the
 * user's unit and pressure/altitude settings, patches the label arrays to match, and loads data.
 * refreshAllDatas loads the day named by testTimeTitle from BraceletSql and converts units in
 * place on the loaded objects. It then rebuilds tableDatas, which the table adapter shares, and
 * redraws the chart. The radio buttons and the intent extra "type" set checkedTag, which picks the
 * chart unit label, the chart itself and the help dialog; the arrow buttons move the day.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.EnvironmentExtendInfo;
import com.zenmeno.bracelet.entity.HeartRateEnvironmentData;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ScreenManager;
import com.zenmeno.bracelet.utils.chart.HeartRateENVChartUtil;
import com.zenmeno.bracelet.view.DescriptionDialog;
import com.zenmeno.bracelet.view.tablefixheaders.BaseTableAdapter;
import com.zenmeno.bracelet.view.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartRateEnvironmentActivity extends BaseActivity {

    private TableFixHeaders table;
    private RadioGroup typeSelect;
    private RelativeLayout chartHeaderRelativeLayout;
    private RadioButton temperature;
    private RadioButton humidity;
    private RadioButton pressure;
    private LinearLayout chartLinearLayout;
    private ImageView baseEnter_temp;
    /**
     * The same list object is handed to BasicDataAdapter, so initTableDatas clears and refills it
     * in place rather than replacing it; with the current grouping it holds at most one date
     * group.
     */
    private List<BasicDataByDate> tableDatas = new ArrayList<BasicDataByDate>();
    /**
     * Displayed date in the localized title format; it decides which day is loaded, because
     * refreshAllDatas converts it to yyyy-MM-dd for the queries.
     */
    private String testTimeTitle;
    private String testTime;
    private String testTimeTitleFormat = BraceletApp.getInstance().getResources().getString(R.string.date_title_year_month_day);
    private List<HeartRateEnvironmentData> heartRateENVDatas;
    private EnvironmentExtendInfo heartRateENVExtendInfo;
    /**
     * 2 switches temperature labels and values to British units; any other value leaves them
     * metric.
     */
    private int unitTag = 1;
    private int preAltType = 1;

    /**
     * Index into titleDesc and unitDesc for the charted metric: 2 temperature, 3 humidity, 4
     * pressure or altitude. The default 0 charts with the heart-rate unit label and leaves no
     * radio button checked.
     */
    private int checkedTag = 0;

    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main_temp;
    }

    @Override
    protected void preInitView() {
        // Extras outside 2..4 keep the default behaviour described on checkedTag.
        checkedTag = getIntent().getIntExtra("type", 0);
        testTimeTitle = DateUtil.convertDateToString(testTimeTitleFormat, new Date());

        unitTag = BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

        //prssure or altitude  ===  1 pressure  2 altitude
        preAltType = BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
        // Any stored value other than 1 or 2 is treated as pressure.
        if (1 != preAltType && 2 != preAltType) {
            preAltType = 1;
        }

        // Labels are patched in place here. BasicDataAdapter copies them into its headers once,
        // when it is constructed, so these patches must happen before initEvent creates it. Only
        // surface temperature (1) and temperature (2) have a British unit; humidity and heart rate
        // are unchanged.
        if (2 == unitTag) {
            unitDesc[1] = R.string.temperature_british;
            unitDesc[2] = R.string.temperature_british;
        }

        if (2 == preAltType) {
            titleDesc[4] = R.string.altitude_name;
            unitDesc[4] = R.string.altitude;
        }

        // Initial load. If the adapter does not exist yet, only the data is loaded and the table
        // and chart are not refreshed.
        refreshAllDatas();
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_environment_bg));
        baseEnter_temp = (ImageView) findViewById(R.id.baseEnter_temp);
        baseEnter_temp.setVisibility(View.VISIBLE);
        baseEnter_temp.setImageResource(R.drawable.act_bar_details_dark);
        table = (TableFixHeaders) findViewById(R.id.table);
        LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
        // The inflated header holds the metric radio group and the chart container, and is
        // appended to head_View.
        View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_environment_bg));
        typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);

        //只显示名字
        temperature = (RadioButton) headerView.findViewById(R.id.date_mode_day);
        // The radio ids named for day, week and month modes are reused here: day selects
        // temperature, week humidity, month pressure/altitude.
        humidity = (RadioButton) headerView.findViewById(R.id.date_mode_week);
        pressure = (RadioButton) headerView.findViewById(R.id.date_mode_month);

        // Container whose children refreshChartViews removes and rebuilds on every redraw.
        chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);
        headView.addView(headerView);
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        showHeadLeftBtn.setOnClickListener(this);
        showHeadRightBtn.setOnClickListener(this);
        showHead.setOnClickListener(this);
        baseEnter_temp.setOnClickListener(this);
        typeSelect.setOnCheckedChangeListener(groupCheckedChangeListener);
    }

    @Override
    protected void initEvent() {
        showHeadLeftBtn.setVisibility(View.VISIBLE);
        showHead.setText(testTimeTitle);
        baseEnter.setVisibility(View.VISIBLE);

        humidity.setVisibility(View.VISIBLE);

        // Labels come from titleDesc[2..4], so the pressure button shows the altitude name when
        // preAltType is 2.
        temperature.setText(titleDesc[2]);
        temperature.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_environment_textcolor_selector));

        humidity.setText(titleDesc[3]);
        humidity.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_environment_textcolor_selector));

        pressure.setText(titleDesc[4]);
        pressure.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_environment_textcolor_selector));

        // Checking a button goes through the group's change listener when one is registered. That
        // listener re-derives checkedTag from the checked id and redraws the chart.
        if (2 == checkedTag) {
            temperature.setChecked(true);
        } else if (3 == checkedTag) {
            humidity.setChecked(true);
        } else if (4 == checkedTag) {
            pressure.setChecked(true);
        }

        // Until this line runs, refreshAllDatas skips notifyDataSetChanged and the chart redraw.
        adapter = new BasicDataAdapter(mContext, tableDatas);
        table.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // The chart is rebuilt each time the activity starts, using whatever data and checkedTag
        // are current.
        refreshChartViews();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showHead_left_btn:
                // Left arrow goes back one day and right arrow forward one day; changeTestTime
                // hides the right arrow on today's date.
                changeTestTime(-1);
                break;
            case R.id.showHead_right_btn:
                changeTestTime(1);
                break;
            case R.id.baseEnter:
                // Sharing requires a network connection; without one a toast is shown and nothing
                // else happens.
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                // Debounced. The share button stays unclickable until the share completion
                // callback re-enables it.
                if (!CommonMethod.isFastDoubleClick()) {
                    baseEnter.setClickable(false);
                    new ShareUtils(HeartRateEnvironmentActivity.this, new ShareUtils.ShareCompleteCallback() {
                        @Override
                        public void onShareComplete() {
                            baseEnter.setClickable(true);
                        }
                    }, 1);
                }
                break;
            case R.id.baseEnter_temp:
                // Help text follows checkedTag. Any value other than 2 or 3, including the default
                // 0, shows the pressure/altitude help.
                if (2 == checkedTag) {
                    showNoticeDialog(R.array.temperature_content, getResources().getString(R.string.wrist_temp));
                } else if (3 == checkedTag) {
                    showNoticeDialog(R.array.humidity_content, getResources().getString(R.string.wrist_humidity));
                } else {
                    showNoticeDialog(R.array.airpress_content, getResources().getString(R.string.pressureAltitude));
                }
                break;
        }
    }

    /**
     * Shows a titleless DescriptionDialog built from a string-array resource. Touching outside
     * does not close it, and cancelling it calls dismissProgressDialog.
     */
    private void showNoticeDialog(int content, String titleName) {
        String[] strArray = getResources().getStringArray(content);
        DescriptionDialog myDialog = new DescriptionDialog(this, strArray, titleName);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
        // requestWindowFeature must come before show(), which creates the dialog's content.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the group's current checked id rather than the checkedId argument. An unknown
            // id leaves checkedTag unchanged, but the chart is still redrawn.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.date_mode_day:
                    checkedTag = 2;
                    break;
                case R.id.date_mode_week:
                    checkedTag = 3;
                    break;
                case R.id.date_mode_month:
                    checkedTag = 4;
                    break;
            }
            refreshChartViews();
        }
    };

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ScreenManager.getScreenManager().popAllUpActivity(HeartRateEnvironmentActivity.class);
    }

    private BasicDataAdapter adapter;
    /**
     * titleDesc order: 0 heart rate, 1 surface temperature, 2 temperature, 3 humidity, 4 pressure
     * or altitude, 5 time. unitDesc has the same order but no entry for time, so checkedTag must
     * stay within 0..4 when it indexes unitDesc.
     */
    private int[] titleDesc = new int[]{R.string.heartRate, R.string.surface_temperature, R.string.temperature_name, R.string.humidity_name, R.string.airPressure_name, R.string.time};
    private int[] unitDesc = new int[]{R.string.cycles_per_minute, R.string.temperature, R.string.temperature, R.string.humidity, R.string.airPressure};

    /**
     * Puts every record into one group named after the first record's date, taken from characters
     * 0-10 of testTime; each row's time is characters 11-16, the HH:mm part of a "yyyy-MM-dd
     * HH:mm..." string. An empty list leaves tableDatas empty. A null list or a too-short testTime
     * throws after the clear, and refreshAllDatas catches it, so the table ends up empty.
     */
    private void initTableDatas() {
        tableDatas.clear();
        BasicDataByDate basicDataByDate = null;
        for (HeartRateEnvironmentData heartRateENVData : heartRateENVDatas) {
            if (basicDataByDate == null) {
                basicDataByDate = new BasicDataByDate(heartRateENVData.testTime.substring(0, 10));
            }
            basicDataByDate.list.add(new BasicData(heartRateENVData.testTime.substring(11, 16),
                    heartRateENVData.size, heartRateENVData.surfaceTem, heartRateENVData.temperature,
                    heartRateENVData.humidity, heartRateENVData.press));
        }
        if (basicDataByDate != null) {
            tableDatas.add(basicDataByDate);
        }
    }

    /**
     * A date heading plus its rows; the adapter calls these families.
     */
    private class BasicDataByDate {

        private final String name;
        private final List<BasicData> list;

        BasicDataByDate(String name) {
            this.name = name;
            this.list = new ArrayList<BasicData>();
        }

        public int size() {
            return list.size();
        }

        public BasicData get(int i) {
            return list.get(i);
        }
    }

    /**
     * Six display strings in column order: time, heart rate, surface temperature, temperature,
     * humidity, pressure/altitude. data[0] fills the fixed first column.
     */
    private class BasicData {
        private final String[] data;

        private BasicData(String time, String heartRate, String surfaceTem, String temperature, String humidity, String press) {
            this.data = new String[]{time, heartRate, surfaceTem, temperature, humidity, press};
        }

        /**
         * A zero reading is shown as "F", and any other value as its plain string. For example,
         * heartRate 72 becomes "72", 0 becomes "F", and surfaceTem 36.5f becomes "36.5".
         */
        private BasicData(String time, int heartRate, float surfaceTem, float temperature, int humidity, float press) {
            this.data = new String[]{time,
                    0 == heartRate ? "F" : heartRate + "",
                    0f == surfaceTem ? "F" : surfaceTem + "",
                    0f == temperature ? "F" : temperature + "",
                    0 == humidity ? "F" : humidity + "",
                    0f == press ? "F" : press + ""};
        }
    }

    /**
     * Moves testTimeTitle by i days through DateUtil.addDate with the "dd" field, then reloads.
     * The right arrow is hidden only when the new title equals today's title, so forward stepping
     * stops at today, while the left arrow is never hidden.
     */
    private void changeTestTime(int i) {
        testTimeTitle = DateUtil.addDate(testTimeTitleFormat, testTimeTitle, "dd", i);
        showHead.setText(testTimeTitle);
        if (testTimeTitle.equalsIgnoreCase(DateUtil
                .convertDateToString(testTimeTitleFormat, new Date()))) {
            showHeadRightBtn.setVisibility(View.GONE);
        } else {
            showHeadRightBtn.setVisibility(View.VISIBLE);
        }
        refreshAllDatas();
    }

    private void refreshAllDatas() {
        try {
            // The DB queries take yyyy-MM-dd, while the title uses the localized format.
            testTime = DateUtil.changeTime(testTimeTitleFormat, "yyyy-MM-dd", testTimeTitle);
            heartRateENVDatas = BraceletSql.getInstance(this).getHeartRateEnvironmentListByUserId(AppConstants.CUR_USER_ID, testTime);
            heartRateENVExtendInfo = BraceletSql.getInstance(mContext).getEnvironmentExtendInfoByDay(AppConstants.CUR_USER_ID, testTime);

            // Both conversions mutate the objects just loaded, so they must run exactly once per
            // load; running them again on the same objects would convert twice. They also run
            // before initTableDatas, so the table strings show the converted values.
            if (2 == unitTag) {
                transferDatasMetricToBritish();
            }

            if (2 == preAltType) {
                transferDatasPreToAlt();
            }

            initTableDatas();

            // Skipped until initEvent has created the adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                refreshChartViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each missing altitude (0) from pressure using getAltitude(press / 10f, 20), then
     * copies altitude into press, so the table's last column and the chart both read altitude from
     * press. An empty or null list returns before the extend info is touched.
     */
    private void transferDatasPreToAlt() {
        if (null == heartRateENVDatas || heartRateENVDatas.isEmpty()) {
            return;
        }

        for (HeartRateEnvironmentData environmentData : heartRateENVDatas) {
            if (0 == environmentData.altitude) {
                environmentData.altitude = CommonMethod.getAltitude(environmentData.press / 10f, 20);
            }
        }

        // This copy runs in a separate loop after every altitude has been filled.
        for (HeartRateEnvironmentData environmentData : heartRateENVDatas) {
            environmentData.press = environmentData.altitude;
        }

        // The bounds are crossed: maximum altitude comes from minimum pressure, and minimum
        // altitude from maximum pressure, because higher pressure gives lower altitude.
        heartRateENVExtendInfo.maxAltitudeOfUser = CommonMethod.getAltitude(heartRateENVExtendInfo.minPressOfUser / 10f, 20);
        heartRateENVExtendInfo.minAltitudeOfUser = CommonMethod.getAltitude(heartRateENVExtendInfo.maxPressOfUser / 10f, 20);
    }


    /**
     * Converts the extend info's temperature bounds first, even when there are no readings. It
     * then converts each reading's surface temperature and temperature with mode 4. Humidity and
     * pressure are left unchanged.
     */
    private void transferDatasMetricToBritish() {
        heartRateENVExtendInfo.maxTemperatureOfDay = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.maxTemperatureOfDay);
        heartRateENVExtendInfo.minTemperatureOfDay = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.minTemperatureOfDay);
        heartRateENVExtendInfo.maxTemperatureOfUser = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.maxTemperatureOfUser);
        heartRateENVExtendInfo.minTemperatureOfUser = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.minTemperatureOfUser);

        if (null == heartRateENVDatas || heartRateENVDatas.isEmpty()) {
            return;
        }

        for (HeartRateEnvironmentData environmentData : heartRateENVDatas) {
            environmentData.surfaceTem = CommonMethod.transferMetricToBritish(4, environmentData.surfaceTem);
            environmentData.temperature = CommonMethod.transferMetricToBritish(4, environmentData.temperature);
        }
    }

    /**
     * Rebuilds the chart area from scratch: the unit header for checkedTag, then a new
     * HeartRateENVChartUtil graph built from the current readings and extend info.
     */
    private void refreshChartViews() {
        chartLinearLayout.removeAllViews();
        chartLinearLayout.addView(initChartHeader(unitDesc[checkedTag]));
        HeartRateENVChartUtil chartUtil = new HeartRateENVChartUtil(this, checkedTag);
        chartLinearLayout.addView(chartUtil.initLineGraphView(heartRateENVDatas, heartRateENVExtendInfo));
    }

    //当前单位
    private View initChartHeader(int typeDesc) {
        chartHeaderRelativeLayout = new RelativeLayout(this);
        LayoutParams llLparams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 20));
        chartHeaderRelativeLayout.setLayoutParams(llLparams);
        chartHeaderRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0,
                DensityUtils.dp2px(this, 16), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        TextView textView = new TextView(this);
        textView.setText(typeDesc);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(textView, lp);
        return chartHeaderRelativeLayout;
    }

    /**
     * Adds a legend label (id type*10) and a 6dp dot (id type*10+1) to the current chart header.
     * Type 1 is right-aligned; each later type sits left of the previous type's dot. For example,
     * type 2 puts label 20 left of dot 11 and dot 21 left of label 20. Calls must follow
     * initChartHeader and go in ascending type order.
     */
    private void initLegendView(int type, int colorImg, int text) {
        LayoutParams legend_text_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (1 == type) {
            legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            legend_text_lp.addRule(RelativeLayout.LEFT_OF, (type - 1) * 10 + 1);
            legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 10), 0);
        }
        TextView legend_text = new TextView(this);
        legend_text.setText(text);
        legend_text.setId(type * 10);
        legend_text.setGravity(Gravity.CENTER);
        legend_text.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

        LayoutParams legend_icon_lp = new LayoutParams(DensityUtils.dp2px(this, 6), DensityUtils.dp2px(this, 6));
        legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        legend_icon_lp.addRule(RelativeLayout.LEFT_OF, type * 10);
        legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5), 0);
        View legend_icon = new View(this);
        legend_icon.setId(type * 10 + 1);
        legend_icon.setBackgroundResource(colorImg);
        chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
    }

    /**
     * Table model for TableFixHeaders. Row -1 is the header row and column -1 is the fixed time
     * column. Rows run through every family, and a heading row is inserted before each family only
     * when there is more than one family.
     */
    public class BasicDataAdapter extends BaseTableAdapter {

        /**
         * headers[0] is the corner cell; each other entry is a title, a newline, and its unit in
         * parentheses. The array is built once, so later label changes are not reflected.
         */
        private final String[] headers = {getString(titleDesc[5]),
                getString(titleDesc[0]) + "\n(" + getString(unitDesc[0]) + ")",
                getString(titleDesc[1]) + "\n(" + getString(unitDesc[1]) + ")",
                getString(titleDesc[2]) + "\n(" + getString(unitDesc[2]) + ")",
                getString(titleDesc[3]) + "\n(" + getString(unitDesc[3]) + ")",
                getString(titleDesc[4]) + "\n(" + getString(unitDesc[4]) + ")",
        };
        /**
         * Widths in dp, indexed by column + 1, and scaled by density in getWidth.
         */
        private final int[] widths = new int[]{120, 100, 130, 100, 100, 100};
        private final float density;
        private final List<BasicDataByDate> familys;

        public BasicDataAdapter(Context context, List<BasicDataByDate> familys) {
            density = context.getResources().getDisplayMetrics().density;
            this.familys = familys;
        }

        @Override
        public int getRowCount() {
            // Counts data rows, plus one heading row per family only when there are several
            // families. For example, families of 3 and 2 give 2 + 5 = 7 rows; a single family of 5
            // gives 5.
            int count = 0;
            if (familys.size() > 1) {
                count = familys.size();
            }
            for (BasicDataByDate family : familys) {
                count += family.size();
            }
            return count;
        }

        @Override
        public int getColumnCount() {
            // Five scrolling data columns (0..4); the time column is column -1, outside this
            // count.
            return headers.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final View view;
            // Type codes: 0 corner, 1 header row, 2 first column, 3 body cell, 4 family heading.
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
                case 4:
                    view = getFamilyView(row, column, convertView, parent);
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
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(headers[column + 1]);
            return convertView;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(headers[column + 1]);
            return convertView;
        }

        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }
            // Row parity alternates the two background drawables.
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getBasicData(row).data[column + 1]);
            return convertView;
        }

        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table, parent, false);
            }
            convertView.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getBasicData(row).data[column + 1]);
            return convertView;
        }

        private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            }

            final String text1;
            // The family name appears only in the fixed column; the other heading cells are blank.
            if (column == -1) {
                final BasicDataByDate family = getFamily(row);
                text1 = family.name;
            } else {
                text1 = "";
            }

            ((TextView) convertView.findViewById(android.R.id.text1)).setText(text1);
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            final int height;
            // Header row 48dp, family heading 25dp, data rows 38dp, all scaled by density.
            if (row == -1) {
                height = 48;
            } else if (familys.size() > 1 && isFamily(row)) {
                height = 25;
            } else {
                height = 38;
            }
            return Math.round(height * density);
        }

        @Override
        public int getViewTypeCount() {
            // The heading type (4) only exists when there are several families.
            return 4 + (familys.size() > 1 ? 1 : 0);
        }

        @Override
        public int getItemViewType(int row, int column) {
            final int itemViewType;
            if (row == -1 && column == -1) {
                itemViewType = 0;
            } else if (row == -1) {
                itemViewType = 1;
            } else if (familys.size() > 1 && isFamily(row)) {
                itemViewType = 4;
            } else if (column == -1) {
                itemViewType = 2;
            } else {
                itemViewType = 3;
            }
            return itemViewType;
        }

        /**
         * Subtracts each family's span (heading plus rows) until row is no longer positive;
         * landing exactly on 0 means a heading row. With families of 3 and 2, row 0 is true, row 4
         * gives 4 - 4 = 0 (true), and row 2 gives 2 - 4 = -2 (false).
         */
        private boolean isFamily(int row) {
            int family = 0;
            while (row > 0) {
                row -= familys.get(family).size() + 1;
                family++;
            }
            return row == 0;
        }

        /**
         * Subtracts spans until row goes negative; the last family subtracted contains the row.
         * With families of 3 and 2, row 2 gives -2 after one step (index 0), and row 4 gives 0
         * then -3 (index 1).
         */
        private BasicDataByDate getFamily(int row) {
            int family = 0;
            while (row >= 0) {
                row -= familys.get(family).size() + 1;
                family++;
            }
            return familys.get(family - 1);
        }

        /**
         * Subtracts each family's size, plus 1 for its heading only when there are several
         * families. The negative remainder added to that family's size gives the index inside it.
         * For a single family of 5, row 2 gives 2 - 5 = -3, so index 5 - 3 = 2. For families 3 and
         * 2, row 5 gives 5 - 4 = 1, then 1 - 3 = -2, so family 1 and index 2 - 2 = 0.
         */
        private BasicData getBasicData(int row) {
            int family = 0;
            while (row >= 0) {
                int size = familys.get(family).size();
                row -= size + (familys.size() > 1 ? 1 : 0);
                family++;
            }
            family--;
            return familys.get(family).get(familys.get(family).size() + row);
        }
    }
}

/*
 * Shows heart rate and environmental readings (surface temperature, temperature, humidity,
 * pressure or altitude, steps) for a day or week window as a line chart above a table with fixed
 * headers. preInitView sets the main chart type, the units and a window around today.
 * refreshAllDatas then loads readings from BraceletSql, converts them in place and groups the
 * visible slice by day into tableDatas. refreshChartViews builds the chart, whose pan and
 * point-click callbacks write back into the window fields and the table. The date picker, the
 * day/week radios, chart panning and the chart-type dialog all rewrite xAxisMin/xAxisMax before
 * calling changeTestTimeShow, refreshAllDatas and refreshChartViews, in that order.
 * BasicDataAdapter lays tableDatas out as a date row per day followed by that day's readings.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateENVData;
import com.zenmeno.bracelet.entity.HeartRateENVExtendInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.SelectChartTypeDialog;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.chart.BaseSupportUtils;
import com.zenmeno.bracelet.utils.chart.HeartRateENVChartUtil;
import com.zenmeno.bracelet.view.DescriptionDialog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;
import com.zenmeno.bracelet.view.tablefixheaders.BaseTableAdapter;
import com.zenmeno.bracelet.view.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;

/**
 * 心率、环境统一界面
 */
public class HeartRateENVActivity extends BaseActivity {

    /**
     * One flag per chart type index 0–5, in the order of the first six titleDesc entries; the
     * chart-type dialog replaces the whole array and selectChartType is rebuilt from it.
     */
    private boolean[] mChartTypes;
    /**
     * 记录今天日期的time
     */
    private long nowDayTime;
    /**
     * Visible x-axis window in epoch milliseconds. xAxisLength must be recomputed whenever either
     * bound changes, because refreshAllDatas uses it to widen the database query on both sides.
     */
    private long xAxisMin, xAxisMax, xAxisLength;
    /**
     * 测试的日期
     */
    private String testTime;
    /**
     * 顶部显示的日期，可以为一天或者连续一周
     */
    private String testTimeTitle;

    /**
     * Readings covering three window widths around the visible window, keyed by strings that sort
     * in time order, so subMap with "yyyy-MM-dd HH:mm:ss" bounds selects the visible slice. Values
     * are overwritten in place with British units or altitude after each load.
     */
    private TreeMap<String, HeartRateENVData> heartRateENVDatas;
    /**
     * Extremes for testTime's day and for the user, converted together with the readings and
     * passed to the chart.
     */
    private HeartRateENVExtendInfo heartRateENVExtendInfo;

    /**
     * Descending view of a TreeMap keyed by "yyyy-MM-dd", so the table lists the newest day first;
     * clear and put through this view act on the backing map.
     */
    private Map<String, List<BasicData>> tableDatas = new TreeMap<String, List<BasicData>>().descendingMap();

    private TableFixHeaders table;
    private BasicDataAdapter adapter;
    private LinearLayout chartLinearLayout;
    private PopupWindow shareHelpPopwindWind = null;
    private GraphicalView graphicalView;
    private HeartRateENVChartUtil heartRateENVChartUtil;
    /**
     * A value of 2 selects British temperature units; any other value keeps metric.
     */
    private int unitTag = 1;
    /**
     * 海拔/压强标记：1:mTestPre,2:mTestAlt
     */
    private int preAltType = 1;

    /**
     * Length of mChartTypes and the number of chart type indexes used with the title, unit and
     * colour arrays.
     */
    private final int mChartTypesNum = 6;
    /**
     * 已选择的图表类型
     */
    private List<Integer> selectChartType = new ArrayList<Integer>();
    /**
     * 当前图表类型
     */
    private int chartTypeTag = 0;
    /**
     * 日期查看模式：0 日，1 周
     */
    private int checkedDateTag = 0;

    private RadioGroup typeSelect;
    private RadioButton day;
    private RadioButton week;
    private RelativeLayout chartHeaderRelativeLayout;

    /**
     * Indexes 0–5 follow the chart type order, and the last entry is the header of the fixed time
     * column used by BasicDataAdapter; preInitView may replace index 4 with the altitude title.
     */
    private int[] titleDesc = {R.string.heartRate,
            R.string.surface_temperature, R.string.temperature_name,
            R.string.humidity_name, R.string.airPressure_name, R.string.you_had_go, R.string.time};
    /**
     * Indexed by chart type; preInitView may replace the two temperature units and the pressure
     * unit.
     */
    private int[] unitDesc = {R.string.cycles_per_minute, R.string.temperature, R.string.temperature,
            R.string.humidity, R.string.airPressure, R.string.sports_step};
    /**
     * Body cell colours per chart type; chartDarkColor below holds the matching header colours at
     * the same indexes.
     */
    private int[] chartColor = {R.color.chart_heart_rate, R.color.chart_surface_tem, R.color.chart_temperature,
            R.color.chart_humidity, R.color.chart_press, R.color.chart_step};
    private int[] chartDarkColor = {R.color.chart_heart_rate_dark, R.color.chart_surface_tem_dark, R.color.chart_temperature_dark,
            R.color.chart_humidity_dark, R.color.chart_press_dark, R.color.chart_step_head};

    /**
     * Same pattern as the day-mode title, so refreshAllDatas can parse testTimeTitle back into
     * "yyyy-MM-dd".
     */
    private String testTimeTitleFormat = BraceletApp.getInstance().getResources().getString(R.string.date_title_year_month_day);

    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main_temp;
    }

    /**
     * The "type" extra picks the main chart type, which must lie in 0–5 to index mChartTypes. It
     * becomes the only initial selection and therefore the first data column of the table.
     */
    @Override
    protected void preInitView() {
        chartTypeTag = getIntent().getIntExtra("type", 0);
        mChartTypes = new boolean[mChartTypesNum];
        mChartTypes[chartTypeTag] = true;
        for (int i = 0; i < mChartTypes.length; i++) {
            if (mChartTypes[i]) {
                selectChartType.add(i);
            }
        }

        unitTag = BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
        preAltType = BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
        // Stored values other than 1 or 2 fall back to showing pressure.
        if (1 != preAltType && 2 != preAltType) {
            preAltType = 1;
        }

        if (2 == unitTag) {
            unitDesc[1] = R.string.temperature_british;
            unitDesc[2] = R.string.temperature_british;
        }
        if (2 == preAltType) {
            titleDesc[4] = R.string.altitude_name;
            unitDesc[4] = R.string.altitude;
        }

        testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
        testTimeTitle = DateUtil.convertDateToString(getString(R.string.date_title_year_month_day), new Date());
        // The window starts half an hour (1800000 ms) before the day's 00:00:00 and ends half an
        // hour after its 24:00:00 end, which leaves a margin on each side of the plotted day.
        xAxisMin = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", testTime + " 00:00:00").getTime() - 1800000L;
        xAxisMax = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", testTime + " 24:00:00").getTime() + 1800000L;
        xAxisLength = xAxisMax - xAxisMin;
        // nowDayTime keeps the end of today's window. The day/week radio buttons anchor their
        // windows on it, so switching modes returns to today rather than to a picked date.
        nowDayTime = xAxisMax;
        // adapter is still null at this point, so this load only fills tableDatas; initEvent later
        // builds the table adapter from the filled map.
        refreshAllDatas();
    }

    @Override
    protected void initView() {
        // The inflated header carries the date-mode radio group and the chart container; it is
        // appended to head_View so the chart sits above the table.
        baseHead.setBackgroundColor(getResources().getColor(R.color.heart_env_chart_bg));

        table = (TableFixHeaders) findViewById(R.id.table);

        //添加RadioButton
        View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.heart_env_chart_bg));
        typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);
        day = (RadioButton) headerView.findViewById(R.id.date_mode_day);
        // The week button uses the date_mode_month id, and the checked-change listener treats that
        // id as week mode.
        week = (RadioButton) headerView.findViewById(R.id.date_mode_month);

        chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);
        LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
        headView.addView(headerView);
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
        showHeadLeftBtn.setOnClickListener(this);
        showHeadRightBtn.setOnClickListener(this);
        showHead.setOnClickListener(this);
        typeSelect.setOnCheckedChangeListener(groupCheckedChangeListener);
    }

    @Override
    protected void initEvent() {
        showHead.setText(testTimeTitle);

        // The arrow beside the title opens the date picker, which is offered only in day mode.
        if (0 == checkedDateTag) {
            showHeadRightBtn.setVisibility(View.VISIBLE);
            showHeadRightBtn.setImageResource(R.drawable.act_bar_arrow_down);
        } else {
            showHeadRightBtn.setVisibility(View.GONE);
        }
        baseEnter.setVisibility(View.VISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_more_dark);
        baseEnterTemp.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_superposition_dark);

        day.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        week.setText(R.string.date_week);
        week.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));

        // Created after the first data load, so the header row already reflects the
        // selectChartType built in preInitView.
        adapter = new BasicDataAdapter(mContext, tableDatas);//表格数据
        table.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // Rebuilds the chart for the current window each time the activity starts, using a fresh
        // HeartRateENVChartUtil instead of reusing the old one.
        refreshChartViews(xAxisMin, xAxisMax);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_set:
                // Each popup menu action first closes the popup held in shareHelpPopwindWind,
                // which shareHelpPopwind created.
                if (null != shareHelpPopwindWind) {
                    shareHelpPopwindWind.dismiss();
                }
                startActivity(new Intent(this, RestingHeartRateActivity.class));
                break;
            case R.id.action_share:
                if (null != shareHelpPopwindWind) {
                    shareHelpPopwindWind.dismiss();
                }
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                } else if (!CommonMethod.isFastDoubleClick()) {
                    // The menu button stays unclickable until ShareUtils reports completion. The
                    // network check and the fast-double-click guard run before this, so a rejected
                    // tap leaves the button enabled.
                    baseEnter.setClickable(false);
                    new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                        @Override
                        public void onShareComplete() {
                            baseEnter.setClickable(true);
                        }
                    }, 1);
                }
                break;
            case R.id.action_help:
                if (null != shareHelpPopwindWind) {
                    shareHelpPopwindWind.dismiss();
                }
                // Help text exists only for chart types 0–4; for the step type (5) no dialog is
                // shown.
                switch (chartTypeTag) {
                    case 0:
                        showNoticeDialog(R.array.heart_content, R.string.heart_rate);
                        break;
                    case 1:
                        showNoticeDialog(R.array.surfaceTem_content, R.string.surface_temperature);
                        break;
                    case 2:
                        showNoticeDialog(R.array.temperature_content, R.string.wrist_temp);
                        break;
                    case 3:
                        showNoticeDialog(R.array.humidity_content, R.string.wrist_humidity);
                        break;
                    case 4:
                        showNoticeDialog(R.array.airpress_content, R.string.pressureAltitude);
                        break;
                }
                break;
            case R.id.showHead_left_btn:
                changeTestTimeShow();
                break;
            case R.id.showHead:
            case R.id.showHead_right_btn:
                // Only day mode opens the picker. The initial wheel positions come from testTime:
                // the year index is the year minus 2013, and month and day become zero-based, so
                // month "03" gives index 2.
                if (!CommonMethod.isFastDoubleClick()) {
                    if (0 == checkedDateTag) {
                        PopupWindow timeSelectPopwind = PopupWindow4Wheel.createPopupWheelYearMonthDay(mContext,
                                0, Integer.parseInt(testTime.substring(0, 4)) - 2013,
                                Integer.parseInt(testTime.substring(5, 7)) - 1,
                                Integer.parseInt(testTime.substring(8, 10)) - 1,
                                new PopupWindow4Wheel.PopupWheelLinster() {
                                    @Override
                                    public void choice(int oneIndex, String oneValue,
                                                       int twoIndex, String twoValue, int threeIndex, String threeValue) {
                                        // Rebuilds the window for the picked day the same way
                                        // preInitView does, and first sets the title to the day's
                                        // midnight (xAxisMin plus 30 minutes). changeTestTimeShow
                                        // then recomputes the title and testTime from the window
                                        // midpoint, and refreshAllDatas parses that title, so
                                        // these calls must stay in this order.
                                        testTime = oneValue + "-" + twoValue + "-" + threeValue;
                                        xAxisMin = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", testTime + " 00:00:00").getTime()
                                                - 1800000L;
                                        xAxisMax = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss",
                                                testTime + " 24:00:00").getTime() + 1800000L;
                                        xAxisLength = xAxisMax - xAxisMin;
                                        testTimeTitle = DateUtil.convertDateToString(getString(R.string.date_title_year_month_day),
                                                new Date(xAxisMin + 1800000L));
                                        changeTestTimeShow();
                                        refreshAllDatas();
                                        refreshChartViews(xAxisMin, xAxisMax);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });

                        timeSelectPopwind.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                    }
                }
                break;
            case R.id.baseEnter:
                // The menu content depends on chartTypeTag, so it is inflated again on every tap.
                shareHelpPopwind(getDetailsPick(), baseEnter);
                break;
            case R.id.baseEnter_temp:
                if (!CommonMethod.isFastDoubleClick()) {
                    selectChartType();
                }
                break;
        }
    }

    /**
     * 选择要加载的图表类型
     */
    private void selectChartType() {
        // The dialog starts from the current flags, the main type and the pressure/altitude mode;
        // only OnNegativeClick applies a result.
        SelectChartTypeDialog selectChartTypeDialog = new SelectChartTypeDialog(chartTypeTag, preAltType,
                mChartTypes, new SelectChartTypeDialog.DialogClickListener() {
            @Override
            public void OnPositiveClick() {
            }

            @Override
            public void OnNegativeClick(boolean[] mChartTypes) {
                HeartRateENVActivity.this.mChartTypes = mChartTypes;
                // The list is rebuilt with the main type first and the other checked types in
                // ascending order. Table columns follow this order, and the main type stays
                // selected even if its flag was cleared.
                selectChartType.clear();
                selectChartType.add(chartTypeTag);
                for (int i = 0; i < mChartTypesNum; i++) {
                    if (mChartTypes[i] && chartTypeTag != i) {
                        selectChartType.add(i);
                    }
                }
                // Only the chart and table are rebuilt; the loaded readings are reused because
                // changing the selection does not change the records.
                refreshChartViews(xAxisMin, xAxisMax);
                adapter = new BasicDataAdapter(mContext, tableDatas);//表格数据
                table.setAdapter(adapter);
            }
        });
        selectChartTypeDialog.show(getSupportFragmentManager(), "SelectChartTypeDialog");
    }

    /**
     * The heart-rate menu has an extra resting-heart-rate entry, so it uses a wider popup
     * dimension.
     */
    private void shareHelpPopwind(View view, View local_parent) {
        int width = getResources().getDimensionPixelSize(R.dimen.heart_popwind_width);
        if (0 == chartTypeTag) {
            width = getResources().getDimensionPixelSize(R.dimen.resting_heart_popwind_width);
        }
        shareHelpPopwindWind = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        shareHelpPopwindWind.setFocusable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        shareHelpPopwindWind.setBackgroundDrawable(new BitmapDrawable());
        shareHelpPopwindWind.setTouchable(true);
        shareHelpPopwindWind.setOutsideTouchable(true);
        shareHelpPopwindWind.setContentView(view);
        // An x offset of 35dp minus the width puts the popup's right edge 35dp to the right of the
        // anchor's left edge, 20px below it.
        shareHelpPopwindWind.showAsDropDown(local_parent, DensityUtils.dp2px(mContext, 35) - width, 20);    //设置layout在PopupWindow中显示的位置
        shareHelpPopwindWind.update();
    }

    /**
     * Builds the popup menu. The resting-heart-rate entry is shown only for chart type 0, and
     * every entry's click goes to onClick.
     */
    private View getDetailsPick() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.action_details_popwindow, null);
        view.findViewById(R.id.action_set).setVisibility(View.GONE);
        LinearLayout action_heart = (LinearLayout) view.findViewById(R.id.action_set);
        LinearLayout action_share = (LinearLayout) view.findViewById(R.id.action_share);
        LinearLayout action_help = (LinearLayout) view.findViewById(R.id.action_help);

        if (0 == chartTypeTag) {
            action_heart.setVisibility(View.VISIBLE);
            action_heart.setOnClickListener(this);
            ((TextView) view.findViewById(R.id.action_set_text)).setText(R.string.resting_heartRate);
            ((ImageView) view.findViewById(R.id.action_set_iv)).setImageResource(R.drawable.act_bar_heartrate_dark);
        } else {
            action_heart.setVisibility(View.GONE);
        }
        action_share.setOnClickListener(this);
        action_help.setOnClickListener(this);
        return view;
    }

    /**
     * Shows each string of the array resource under the given title. Cancelling the dialog also
     * dismisses any progress dialog.
     */
    private void showNoticeDialog(int content, int titleName) {
        String[] strArray = getResources().getStringArray(content);
        DescriptionDialog myDialog = new DescriptionDialog(this, strArray, getString(titleName));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                dismissProgressDialog();
            }
        });
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        //用户交互时，关闭此界面之上的所有界面
        ActivityLifecycle.getInstance().popAllUpActivity(HeartRateENVActivity.class);
    }

    /**
     * Day mode sets a 25-hour window and week mode a 169-hour window (7 days plus 1 hour), both
     * ending at nowDayTime, so a picked or panned position is discarded. changeTestTimeShow runs
     * before refreshAllDatas so the title and testTime match the new window when data is loaded.
     */
    private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.date_mode_day:
                    xAxisMax = nowDayTime;
                    // 86400000 ms is one day and 3600000 ms is one hour.
                    xAxisMin = xAxisMax - 86400000L - 3600000L;
                    checkedDateTag = 0;
                    break;
                case R.id.date_mode_month:
                    xAxisMax = nowDayTime;
                    xAxisMin = xAxisMax - 604800000L - 3600000L;
                    checkedDateTag = 1;
                    break;
            }
            if (0 == checkedDateTag) {
                showHeadRightBtn.setVisibility(View.VISIBLE);
            } else {
                showHeadRightBtn.setVisibility(View.GONE);
            }
            xAxisLength = xAxisMax - xAxisMin;
            changeTestTimeShow();

            refreshAllDatas();
            refreshChartViews(xAxisMin, xAxisMax);
        }
    };

    /**
     * 根据起止时间，重新初始化表格数据
     */
    private void initTableDatas(String startTime, String endTime) {
        // Rebuilds the table map from readings with keys from startTime inclusive to endTime
        // exclusive. Readings arrive in ascending key order and each is inserted at index 0, so
        // every day's list runs newest first. The first 10 characters of testTime give the day
        // key, and characters 11–16 give the "HH:mm" cell.
        tableDatas.clear();
        List<BasicData> basicDataByDate;
        for (Map.Entry<String, HeartRateENVData> heartRateENVData : heartRateENVDatas.subMap(startTime, endTime).entrySet()) {
            String familyKey = heartRateENVData.getValue().testTime.substring(0, 10);
            BasicData basicData = new BasicData(heartRateENVData.getValue().testTime.substring(11, 16),
                    heartRateENVData.getValue().size, heartRateENVData.getValue().surfaceTem, heartRateENVData.getValue().temperature,
                    heartRateENVData.getValue().humidity, heartRateENVData.getValue().press, heartRateENVData.getValue().stepNum,
                    heartRateENVData.getValue().measureType);

            if (tableDatas.containsKey(familyKey)) {
                tableDatas.get(familyKey).add(0, basicData);
            } else {
                basicDataByDate = new ArrayList<HeartRateENVActivity.BasicData>();
                basicDataByDate.add(basicData);
                tableDatas.put(familyKey, basicDataByDate);
            }
        }
    }

    /**
     * 根据checkedDateTag和x轴范围更新顶部时间显示
     */
    private void changeTestTimeShow() {
        switch (checkedDateTag) {
            case 0:
                // The midpoint picks the day shown; a day window from 23:30 of the previous day to
                // 00:30 of the next day has its midpoint at noon.
                testTimeTitle = DateUtil.convertDateToString(getString(R.string.date_title_year_month_day), new Date((xAxisMin + xAxisMax) / 2));
                break;
            case 1:
                // The week label starts one day after xAxisMin and ends one day before xAxisMax.
                testTimeTitle = DateUtil.convertDateToString(getString(R.string.date_title_month_day), new Date(xAxisMin + 86400000L))
                        + "-" + DateUtil.convertDateToString(getString(R.string.date_title_month_day), new Date(xAxisMax - 86400000L));
                break;
        }
        showHead.setText(testTimeTitle);
        // testTime always takes the midpoint's date; in week mode this is the middle day, which is
        // the day whose extremes get loaded.
        testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date((xAxisMin + xAxisMax) / 2));
    }

    /**
     * 修改图表类型或改变起止时间调用此方法，更新所有数据
     */
    private void refreshAllDatas() {
        // In day mode testTime is re-derived from the title, so testTimeTitle must be in
        // testTimeTitleFormat before this runs. In week mode testTime keeps the value set by
        // changeTestTimeShow.
        if (0 == checkedDateTag) {
            testTime = DateUtil.changeTime(testTimeTitleFormat, "yyyy-MM-dd", testTimeTitle);
        }

        // The query spans from xAxisMin minus xAxisLength to xAxisMax plus xAxisLength, three
        // window widths in all. A 25-hour day window therefore loads 75 hours, so the chart has
        // data for a pan of up to one width in either direction.
        heartRateENVDatas = BraceletSql.getInstance(this).getHeartRateENVListByUserId(AppConstants.CUR_USER_ID,
                DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMin - xAxisLength)),
                DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMax + xAxisLength)));

        // Extremes are fetched for testTime, which is the single day in day mode or the middle day
        // in week mode.
        heartRateENVExtendInfo = BraceletSql.getInstance(mContext).getHeartRateENVExtendInfoByDay(
                AppConstants.CUR_USER_ID, testTime);

        // Both conversions overwrite values in place, so each must run only once per load,
        // directly after the queries above.
        if (2 == unitTag) {
            transferDatasMetricToBritish();
        }

        if (2 == preAltType) {
            transferDatasPreToAlt();
        }

        initTableDatas(DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMin)),
                DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMax)));

        // Skipped during the first load from preInitView, before initEvent has created the
        // adapter.
        if (null != adapter) {
            adapter = new BasicDataAdapter(mContext, tableDatas);//表格数据
            table.setAdapter(adapter);
        }
    }

    /**
     * 压强--海拔
     */
    private void transferDatasPreToAlt() {
        // Altitude is computed from pressure only for records whose altitude is 0, passing press
        // divided by 10 and a fixed 20. Every press field is then overwritten with the altitude,
        // so chart and table code that reads press shows altitude. For the user's range the bounds
        // swap: the lowest pressure gives the highest altitude. The extremes are converted only
        // when readings exist.
        if (null != heartRateENVDatas && !heartRateENVDatas.isEmpty()) {
            for (Map.Entry<String, HeartRateENVData> environmentData : heartRateENVDatas.entrySet()) {
                if (0 == environmentData.getValue().altitude) {
                    environmentData.getValue().altitude = CommonMethod.getAltitude(environmentData.getValue().press / 10f, 20);
                }
            }

            for (Map.Entry<String, HeartRateENVData> environmentData : heartRateENVDatas.entrySet()) {
                environmentData.getValue().press = environmentData.getValue().altitude;
            }

            heartRateENVExtendInfo.maxAltitudeOfUser = CommonMethod.getAltitude(heartRateENVExtendInfo.minPressOfUser / 10f, 20);
            heartRateENVExtendInfo.minAltitudeOfUser = CommonMethod.getAltitude(heartRateENVExtendInfo.maxPressOfUser / 10f, 20);
        }
    }

    /**
     * 公制--英制
     */
    private void transferDatasMetricToBritish() {
        // A value of 0 means no reading, so it is skipped and stays 0; BasicData then still
        // renders it as "F". All temperature conversions pass type code 4.
        if (0f != heartRateENVExtendInfo.maxTemperatureOfDay) {
            heartRateENVExtendInfo.maxTemperatureOfDay = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.maxTemperatureOfDay);
        }
        if (0f != heartRateENVExtendInfo.minTemperatureOfDay) {
            heartRateENVExtendInfo.minTemperatureOfDay = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.minTemperatureOfDay);
        }
        if (0f != heartRateENVExtendInfo.maxSurfaceTemOfDay) {
            heartRateENVExtendInfo.maxSurfaceTemOfDay = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.maxSurfaceTemOfDay);
        }
        if (0f != heartRateENVExtendInfo.minSurfaceTemOfDay) {
            heartRateENVExtendInfo.minSurfaceTemOfDay = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.minSurfaceTemOfDay);
        }
        if (0f != heartRateENVExtendInfo.maxTemperatureOfUser) {
            heartRateENVExtendInfo.maxTemperatureOfUser = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.maxTemperatureOfUser);
        }
        if (0f != heartRateENVExtendInfo.minTemperatureOfUser) {
            heartRateENVExtendInfo.minTemperatureOfUser = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.minTemperatureOfUser);
        }
        if (0f != heartRateENVExtendInfo.maxSurfaceTemOfUser) {
            heartRateENVExtendInfo.maxSurfaceTemOfUser = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.maxSurfaceTemOfUser);
        }
        if (0f != heartRateENVExtendInfo.minSurfaceTemOfUser) {
            heartRateENVExtendInfo.minSurfaceTemOfUser = CommonMethod.transferMetricToBritish(4, heartRateENVExtendInfo.minSurfaceTemOfUser);
        }

        if (null != heartRateENVDatas && !heartRateENVDatas.isEmpty()) {
            for (Map.Entry<String, HeartRateENVData> environmentData : heartRateENVDatas.entrySet()) {
                if (0f != environmentData.getValue().surfaceTem) {
                    environmentData.getValue().surfaceTem = CommonMethod.transferMetricToBritish(4, environmentData.getValue().surfaceTem);
                }
                if (0f != environmentData.getValue().temperature) {
                    environmentData.getValue().temperature = CommonMethod.transferMetricToBritish(4, environmentData.getValue().temperature);
                }
            }
        }
    }

    /**
     * 刷新折线图
     */
    private void refreshChartViews(double xMin, double xMax) {
        // Clears the container, adds a header with the main type's unit, and adds a new chart
        // built from the current mode, selection, readings and extremes.
        chartLinearLayout.removeAllViews();
        chartLinearLayout.addView(initChartHeader(unitDesc[chartTypeTag]));
        heartRateENVChartUtil = new HeartRateENVChartUtil(this, checkedDateTag, selectChartType);
        graphicalView = heartRateENVChartUtil.initLineGraphView(xMin, xMax, heartRateENVDatas, heartRateENVExtendInfo, new BaseSupportUtils.OnPanListener() {
            @Override
            public void onPan(long startTime, long endTime, boolean reload) {
                xAxisMin = startTime;
                xAxisMax = endTime;
                xAxisLength = xAxisMax - xAxisMin;
                changeTestTimeShow();
                if (reload) {
                    refreshAllDatas();
                    heartRateENVChartUtil.setDateSet(selectChartType, heartRateENVDatas);
                } else {
                    initTableDatas(DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMin)),
                            DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMax)));
                    adapter = new BasicDataAdapter(mContext, tableDatas);//表格数据
                    table.setAdapter(adapter);
                }
            }
        }, new BaseSupportUtils.OnClickPointListener() {
            @Override
            public void onClickPoint(String recentKey) {
                // getRowNum also marks that row as highlighted and redraws the table.
                table.scrollToPosition(adapter.getRowNum(recentKey), 0);
            }
        });//折线图
        chartLinearLayout.addView(graphicalView);
    }

    /**
     * Builds a 20dp strip with 16dp side padding and the unit text on the left. The strip is kept
     * in chartHeaderRelativeLayout so legend views can be added to it.
     */
    private View initChartHeader(int resId) {
        chartHeaderRelativeLayout = new RelativeLayout(this);
        chartHeaderRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 20)));
        chartHeaderRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0, DensityUtils.dp2px(this, 16), 0);
        RelativeLayout.LayoutParams chart_header_name_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chart_header_name_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        TextView chart_header_name = new TextView(this);
        chart_header_name.setText(resId);
        chart_header_name.setTextSize(12);
        chart_header_name.setGravity(Gravity.CENTER);
        chart_header_name.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(chart_header_name, chart_header_name_lp);
        return chartHeaderRelativeLayout;
    }

    /**
     * The legend text gets id type*10 and its colour square gets type*10+1, placed left of its own
     * text. Type 1's text sits at the right edge, and each later type's text sits left of the
     * previous type's square, so calls must start at 1 and count up for the chain to resolve.
     */
    private void initLegendView(int type, int colorResId, int textResId) {
        RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (1 == type) {
            legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            legend_text_lp.addRule(RelativeLayout.LEFT_OF, (type - 1) * 10 + 1);
            legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 10), 0);
        }

        TextView legend_text = new TextView(this);
        legend_text.setText(textResId);
        legend_text.setId(type * 10);
        legend_text.setGravity(Gravity.CENTER);
        legend_text.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

        RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 6),
                DensityUtils.dp2px(this, 6));
        legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        legend_icon_lp.addRule(RelativeLayout.LEFT_OF, type * 10);
        legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5), 0);

        View legend_icon = new View(this);
        legend_icon.setId(type * 10 + 1);
        legend_icon.setBackgroundResource(colorResId);
        chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
    }

    /**
     * One table row as strings. The 8-argument layout is [time, heart rate, surface temperature,
     * temperature, humidity, pressure or altitude, steps, measure type], so chart type i reads
     * data[i + 1], and getBody reads index 7.
     */
    private class BasicData {
        private final String[] data;

        private BasicData(String time, String heartRate, String surfaceTem, String temperature,
                          String humidity, String press, String stepNum) {
            data = new String[]{time, heartRate, surfaceTem, temperature, humidity, press, stepNum};
        }

        private BasicData(String time, int heartRate, float surfaceTem, float temperature,
                          int humidity, float press, int stepNum, int heartRateType) {
            // The time is converted to 12-hour display only when timeFormat is 12; otherwise
            // "HH:mm" is kept. Zero readings become "F", while the step count is shown even when
            // it is 0.
            data = new String[]{
                    AppConstants.timeFormat != 24
                            ? AppConstants.timeFormat == 12
                            ? DateUtil.getTwelveHourFormat("HH:mm", time, 1) : time : time,
                    heartRate == 0 ? "F" : "" + heartRate,
                    0f == surfaceTem ? "F" : "" + surfaceTem,
                    0f == temperature ? "F" : "" + temperature,
                    humidity == 0 ? "F" : "" + humidity,
                    0f == press ? "F" : "" + press,
                    "" + stepNum, "" + heartRateType};
        }

        private BasicData(String time, int heartRate, float surfaceTem, int heartRateType) {
            data = new String[]{
                    AppConstants.timeFormat != 24
                            ? AppConstants.timeFormat == 12
                            ? DateUtil.getTwelveHourFormat("HH:mm", time, 1) : time : time,
                    heartRate == 0 ? "F" : "" + heartRate,
                    0f == surfaceTem ? "F" : "" + surfaceTem,
                    "" + heartRateType};
        }

        public String getTime() {
            return data[0];
        }
    }

    /**
     * Maps table rows onto the day map. Each day contributes a date row followed by one row per
     * reading, so days with 2 and 3 readings occupy rows 0 (date), 1–2, 3 (date) and 4–6. Row -1
     * is the header and column -1 is the fixed time column.
     */
    public class BasicDataAdapter extends BaseTableAdapter {

        private List<String> headers = new ArrayList<>();
        private final Map<String, List<BasicData>> familys;

        public int clickPointRowNum = -1;

        private int[] widths = mContext.getResources().getIntArray(R.array.table_width);
        private int[] heights = mContext.getResources().getIntArray(R.array.table_height);

        public BasicDataAdapter(Context context, Map<String, List<BasicData>> familys) {
            this.familys = familys;
            // headers[0] labels the time column, followed by one "title\n(unit)" per selected
            // type; data column c uses headers[c + 1].
            headers.add(getString(titleDesc[titleDesc.length - 1]));
            for (Integer i : selectChartType) {
                headers.add(getString(titleDesc[i]) + "\n(" + getString(unitDesc[i]) + ")");
            }
        }

        /**
         * Finds the row of a "yyyy-MM-dd HH:mm…" key by walking days from newest to oldest. With
         * days of sizes 2 and 3, the first reading of the second day gives 3 for the skipped day
         * plus 1, which is row 4. If no time matches, the day's last reading row is returned.
         */
        public int getRowNum(String date) {
            int num = 0;
            for (Map.Entry<String, List<BasicData>> family : familys.entrySet()) {
                String dataSub = date.substring(0, 10);
                String key = family.getKey();
                // Keys are descending, so a target later than this key can't appear in this day or
                // any remaining day.
                if (dataSub.compareTo(key) > 0) {
                    break;
                } else if (dataSub.compareTo(key) < 0) {
                    num += family.getValue().size() + 1;
                } else if (dataSub.compareTo(key) == 0) {
                    for (BasicData basicData : family.getValue()) {
                        num += 1;
                        String time = convertTime(basicData.getTime());
                        if (time.contains(date.substring(11, 16))) {
                            break;
                        }
                    }
                }
            }
            // A count beyond the table falls back to row 0.
            if (num > getRowCount()) {
                num = 0;
            }
            clickPointRowNum = num;
            // Redraws the table so getFirstBody and getBody pick up the new clickPointRowNum
            // highlight.
            notifyDataSetChanged();
            return clickPointRowNum;
        }

        /**
         * Reverses BasicData's 12-hour display back to "HH:mm" so it can be compared with the
         * key's time. The localized am/pm marker is replaced by an "AM"/"PM" suffix before parsing
         * with "hh:mm a", and in 24-hour mode the text is returned unchanged.
         */
        private String convertTime(String substring) {
            String amStr = getString(R.string.am);
            String pmStr = getString(R.string.pm);
            if (substring.contains(amStr)) {
                substring = substring.replace(amStr, " ").trim();
                substring = substring + " AM";
            } else if (substring.contains(pmStr)) {
                substring = substring.replace(pmStr, " ").trim();
                substring = substring + " PM";
            }

            if (AppConstants.timeFormat == 12) {
                switch (AppConstants.lanCode) {
                    case "zh-cn":
                    case "zh-hk":
                    case "ko-kr":
                    case "ja-jp":
                        substring = DateUtil.changeTime2("hh:mm a", "HH:mm", substring);
                        break;
                    default:
                        substring = DateUtil.changeTime2("hh:mm a", "HH:mm", substring);
                        break;
                }
            }
            return substring;
        }

        @Override
        public int getRowCount() {
            // One date row per day plus one row per reading.
            int count = familys.size();
            for (Map.Entry<String, List<BasicData>> family : familys.entrySet()) {
                count += family.getValue().size();
            }
            return count;
        }

        @Override
        public int getColumnCount() {
            // Excludes headers[0], which belongs to the fixed column -1.
            return headers.size() - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view = null;
            // Type codes come from getItemViewType: 0 corner, 1 header, 2 fixed time cell, 3 data
            // cell, 4 date row.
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
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(headers.get(column + 1));
            return convertView;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }
            // Header colour comes from the chart type shown in this column.
            convertView.setBackgroundColor(getResources().getColor(chartDarkColor[selectChartType.get(column)]));
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(headers.get(column + 1));
            return convertView;
        }

        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }
            convertView.setBackgroundColor(Color.WHITE);
            // The highlighted row gets the chart background with 2dp padding. Body text views
            // paint their own colour, so the padding shows as a frame, with left padding on the
            // first column and right padding on the last.
            if (clickPointRowNum == row) {
                convertView.setBackgroundResource(R.color.heart_env_chart_bg);
                final int dp2 = DensityUtils.dp2px(mContext, 2);
                convertView.setPadding(dp2, dp2, 0, dp2);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getBasicData(row).data[column + 1]);
            return convertView;
        }

        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table, parent, false);
            }
            convertView.setBackgroundColor(getResources().getColor(chartColor[selectChartType.get(column)]));
            if (clickPointRowNum == row) {
                convertView.setBackgroundResource(R.color.heart_env_chart_bg);
                final int dp2 = DensityUtils.dp2px(mContext, 2);
                if (getColumnCount() == column + 1) {
                    convertView.setPadding(0, dp2, dp2, dp2);
                } else {
                    convertView.setPadding(0, dp2, 0, dp2);
                }
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // Readings with measure type 1 are drawn in red.
            if (Integer.parseInt(getBasicData(row).data[7]) == 1) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.BLACK);
            }
            // Pressure is formatted to one decimal. Altitude and the other types are shown as
            // stored, and "F" is passed through because it can't be parsed as a float.
            if (4 == selectChartType.get(column) && 1 == preAltType) {
                if ("F".equals(getBasicData(row).data[selectChartType.get(column) + 1])) {
                    textView.setText("F");
                } else {
                    textView.setText(TextUtil.formatNum(Float.parseFloat(getBasicData(row).data[selectChartType.get(column) + 1]), 1));
                }
            } else {
                textView.setText(getBasicData(row).data[selectChartType.get(column) + 1]);
            }
            textView.setBackgroundColor(getResources().getColor(chartColor[selectChartType.get(column)]));

            return convertView;
        }

        private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            }
            String string = "";
            if (column == -1) {
                // Only the fixed-column cell of a date row shows text: the key from its sixth
                // character on, with dashes turned into slashes ("MM/dd").
                string = getFamily(row).substring(5).replace('-', '/');
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(string);
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 uses widths[0]; the values are scaled by density.
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            // heights[0] is used for the header, heights[1] for date rows and heights[2] for
            // reading rows.
            int height;
            if (row == -1) {
                height = heights[0];
            } else if (isFamily(row)) {
                height = heights[1];
            } else {
                height = heights[2];
            }

            return Math.round(height * density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            final int itemViewType;
            // The date-row check comes before the column -1 check, so date rows use type 4 in
            // every column, including the fixed one.
            if (row == -1 && column == -1) {
                itemViewType = 0;
            } else if (row == -1) {
                itemViewType = 1;
            } else if (isFamily(row)) {
                itemViewType = 4;
            } else if (column == -1) {
                itemViewType = 2;
            } else {
                itemViewType = 3;
            }

            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Subtracts each day's block size (readings plus its date row) until row is no longer
         * positive; exactly 0 means row starts a block. With sizes 2 and 3, row 3 gives 3−3=0 (a
         * date row), and row 4 gives 1 then −3 (not a date row).
         */
        private boolean isFamily(int row) {
            final Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            while (row > 0) {
                final Map.Entry<String, List<BasicData>> family = iterator.next();
                row -= family.getValue().size() + 1;
            }
            return row == 0;
        }

        /**
         * Keeps subtracting while row is 0 or more, so the loop stops on the day whose block
         * contains row.
         */
        private String getFamily(int row) {
            final Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            Map.Entry<String, List<BasicData>> family = null;
            while (row >= 0) {
                family = iterator.next();
                row -= family.getValue().size() + 1;
            }
            return family.getKey();
        }

        /**
         * Stops on the block containing row, where row is now minus the distance to that block's
         * end. With sizes 2 and 3, row 4 gives 1 and then −3, so it returns index 3 + (−3) = 0 of
         * the second day.
         */
        private BasicData getBasicData(int row) {
            final Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            Map.Entry<String, List<BasicData>> family = null;
            while (row >= 0) {
                family = iterator.next();
                row -= family.getValue().size() + 1;
            }
            return family.getValue().get(family.getValue().size() + row);
        }
    }

}

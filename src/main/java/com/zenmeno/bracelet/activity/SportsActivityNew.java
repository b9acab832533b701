/*
 * Shows one user's step, distance or calorie history for a day, week or month, as a bar chart plus
 * a scrollable list of rows. The metric is fixed by the "sportsType" extra (0 steps, 1 distance, 2
 * calories) and the period by the radio group (checkedTag 0 day, 1 week, 2 month), both around the
 * anchor date testTime. refreshAllDatas reloads from BraceletSql, converts raw values with the
 * user's height and weight and, for distance in imperial units, into miles, then rebuilds
 * listViewDatas. Day data is first bucketed by hour in getAllSports. While adapter is still null,
 * refreshAllDatas skips the list and chart update, and the chart is drawn from onStart.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.utils.chart.SportDayBarUtils;
import com.zenmeno.bracelet.utils.chart.SportMonthBarUtils;
import com.zenmeno.bracelet.utils.chart.SportWeekBarUtils;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类的描述：计步，里程，卡路里显示
 */
public class SportsActivityNew extends BaseActivity {

    /**
     * Hour buckets for the day view, keyed "yyyy-MM-dd HH:00:00" in a TreeMap so iteration runs in
     * time order. In each list, index 0 holds the walk entry (type 0) and index 1 the run entry
     * (type 1).
     */
    private Map<String, List<SportData>> sportsDayDataMap;
    /**
     * Summary for the testTime day. Each refresh overwrites its max and sum mileage and calorie
     * fields with converted values, so those fields mean display values afterwards, not raw ones.
     */
    private CalorieMileageExtendInfo sportsExtendInfo;
    /**
     * One summary per day of the displayed week or month, in date order. In week mode the index
     * also picks the weekday name from R.array.week_day.
     */
    private List<CalorieMileageSummaryInfo> sportsDatas;
    /**
     * Raw records for the day. getAllSports appends split remainders to this same list while it
     * walks it.
     */
    private List<SportData> sportsDayDataList;
    private QuickAdapter<Bean> adapter;

    private RadioGroup typeSelect;
    private RadioButton day;
    private RadioButton week;
    private RadioButton month;
    private LinearLayout itemHeaderView;
    private ListView listView;
    /**
     * Rows behind the list view. Each refresh clears and refills it, and the adapter is then given
     * the whole list again.
     */
    private List<Bean> listViewDatas = new ArrayList<Bean>();

    private TextView titleDate;
    private TextView titleDesc;
    private RelativeLayout chartHeaderRelativeLayout;
    private LinearLayout chartLinearLayout;

    private ImageView baseEnter_temp;
    /**
     * Period selector: 0 day, 1 week, 2 month. It decides both the date step in changeTestTime and
     * which data set refreshAllDatas loads.
     */
    private int checkedTag = 0;
    /**
     * Y-axis label per metric, indexed by sportsType; preInitView swaps the distance label to
     * miles when the unit is imperial.
     */
    private int[] yAxisTitle = {R.string.sports_step, R.string.sports_mileage , R.string.sports_calorie};
    /**
     * Anchor date as "yyyy-MM-dd". Week and month views are derived from it, so any day inside the
     * period works as the anchor.
     */
    private String testTime;
    private String testTimeTitle;
    private int unitTag; // 2英制
    private int sportsType;// 类型,0步数、1距离、2能量
    /**
     * Working goal passed to the chart. It is reset from initTarget on every refresh, so the
     * metric-to-imperial conversion is applied once and never compounds.
     */
    private int target;
    private int initTarget;

    /**
     * Any tab change snaps back to today and calls changeTestTime(0), which moves nothing but
     * recomputes the title, the right-arrow visibility and the data for the new period.
     */
    private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.date_mode_day:
                    checkedTag = 0;
                    break;
                case R.id.date_mode_week:
                    checkedTag = 1;
                    break;
                case R.id.date_mode_month:
                    checkedTag = 2;
                    break;

                default:
                    break;
            }
            testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
            changeTestTime(0);
        }
    };

    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main;
    }

    @Override
    protected void preInitView() {
        // -1 when the extra is absent, a value that matches none of the metric branches below.
        sportsType = getIntent().getIntExtra("sportsType", -1);
        initTarget = getIntent().getIntExtra("target", 0);
        // Unit setting for the remembered user and account; 2 means imperial.
        unitTag = BraceletSql.getInstance(mContext).getUnit(Remember.getLong(
                        "current_user_id", 0L), Remember.getLong(
                        "current_account_id", 0L));
        if (2 == unitTag) {
            yAxisTitle[1] = R.string.bracelet_mile;
        }

        testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
        // The title is built here so initEvent can show it. A parse failure only logs and leaves
        // testTimeTitle null.
        try {
            testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month_day), testTime);
        } catch (Exception e) {
            ShowLog.e(e);
        }
        // Loads data before the views exist. Because adapter is null at this point, only the data
        // fields are filled and the chart waits for onStart.
        refreshAllDatas();
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_sport_bg));
        baseEnter_temp = (ImageView) findViewById(R.id.baseEnter_temp);
        baseEnter_temp.setVisibility(View.VISIBLE);
        baseEnter_temp.setImageResource(R.drawable.act_bar_details_dark);

        listView = (ListView) findViewById(R.id.list_view);

        // Period tabs and chart area come from one inflated header that is later added to
        // head_View above the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_sport_bg));
        typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);
        day = (RadioButton) headerView.findViewById(R.id.date_mode_day);
        week = (RadioButton) headerView.findViewById(R.id.date_mode_week);
        month = (RadioButton) headerView.findViewById(R.id.date_mode_month);
        chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);

        // The summary line (period label plus total) is nested inside the header's item_header
        // container.
        View itemHeaderView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_item_sports_header, null);
        titleDate = (TextView) itemHeaderView.findViewById(R.id.title_date);
        titleDesc = (TextView) itemHeaderView.findViewById(R.id.title_desc);

        LinearLayout itemHeader = (LinearLayout) headerView.findViewById(R.id.item_header);
        itemHeader.addView(itemHeaderView);

        LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
        headView.addView(headerView);
    }

    @Override
    protected void initViewListener() {
        // All these views route to onClick below; the radio group has its own listener.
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
        week.setVisibility(View.VISIBLE);

        day.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
        week.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
        month.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));

        // Each row binds a title and two styled texts, the walk and run columns. Distance and
        // calorie rows leave the second column empty.
        adapter = new QuickAdapter<Bean>(getApplicationContext(), R.layout.bracelet_result_item_sports, listViewDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.date, item.title)
                        .setText(R.id.walk_desc, item.walkDesc)
                        .setText(R.id.run_desc, item.runDesc);
            }
        };
        this.listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // Redraws the chart every time the screen becomes visible, which also covers the first
        // draw that refreshAllDatas skipped.
        refreshChartViews();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showHead_left_btn:
                // -1 and 1 step back or forward by one day, week or month, depending on
                // checkedTag.
                changeTestTime(-1);
                break;
            case R.id.showHead_right_btn:
                changeTestTime(1);
                break;
            case R.id.baseEnter:
                // Sharing needs the network. The button is disabled until the share callback
                // re-enables it, and the fast double-click check drops repeated taps.
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                } else {
                    if (!CommonMethod.isFastDoubleClick()) {
                        baseEnter.setClickable(false);
                        new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                            @Override
                            public void onShareComplete() {
                                baseEnter.setClickable(true);
                            }
                        }, 1);
                    }
                }
                break;
            case R.id.baseEnter_temp:
                // Shows a metric-specific explanation; any other sportsType shows nothing.
                if (sportsType == 0) {
                    showNoticeDialog(R.array.step_content, getResources().getString(R.string.you_had_go));
                } else if (sportsType == 1) {
                    showNoticeDialog(R.array.mileage_content, getResources().getString(R.string.distance_about));
                } else if (sportsType == 2) {
                    showNoticeDialog(R.array.calorie_content, getResources().getString(R.string.caloric_sport));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a titled description dialog from a string array resource. Touching outside does not
     * close it, and cancelling also dismisses any progress dialog.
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
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    /**
     * Rebuilds the list rows for the current metric from the data loaded by refreshAllDatas. It
     * must run after that load and, for distance, after the imperial conversion, because it
     * formats the stored values directly.
     */
    private void initListViewDatas() {
        listViewDatas.clear();
        switch (sportsType) {
            case 0:
                initStepListViewDatas();
                break;
            case 1:
                initMileageListViewDatas();
                break;
            case 2:
                initCaloricListViewDatas();
                break;
            default:
                break;
        }
    }

    /**
     * Step rows. Day mode walks the hour map in ascending order and inserts each row at index 0,
     * so the latest hour is shown first. Week and month modes scan the summaries from last to
     * first and append, so the latest day is first too, and days with zero total steps are
     * skipped.
     */
    private void initStepListViewDatas() {
        String decFormat = getString(R.string.sports_step_item_dec);
        // The step format resource holds both halves separated by "~"; without a "~" the [1]
        // lookup throws ArrayIndexOutOfBoundsException.
        String walkDecFormat = decFormat.split("~")[0];
        String runDecFormat = decFormat.split("~")[1];
        String[] titleSrc = getResources().getStringArray(R.array.week_day);

        String title = null;
        String dec;
        SpannableStringBuilder walkFontStyleBuilder, runFontStyleBuilder;
        switch (checkedTag) {
            case 0:
                for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDataMap.entrySet()) {
                    // Index 0 is the walk entry by the bucket layout built in getAllSports.
                    dec = String.format(walkDecFormat, TextUtil.formatNum(sportsDayData.getValue().get(0).stepNum));
                    walkFontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsDayData.getValue().get(0).stepNum)});
                    runFontStyleBuilder = new SpannableStringBuilder("");
                    int runStepNum = 0;
                    // A run entry is read only when the hour list has a second element; otherwise
                    // the run column shows 0.
                    if (sportsDayData.getValue().size() > 1) {
                        runStepNum = sportsDayData.getValue().get(1).stepNum;
                    }
                    dec = String.format(runDecFormat, TextUtil.formatNum(runStepNum));
                    runFontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(runStepNum)});
                    // Row title is only the hour, for example "14:00" from "yyyy-MM-dd 14:00:00".
                    title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayData.getKey());
                    Bean bean = new Bean(title, walkFontStyleBuilder, runFontStyleBuilder);
                    listViewDatas.add(0, bean);
                }
                break;
            case 1:
            case 2:
                for (int i = sportsDatas.size() - 1; i >= 0; i--) {
                    if (0 != sportsDatas.get(i).totalStep) {
                        dec = String.format(walkDecFormat,
                                TextUtil.formatNum(sportsDatas.get(i).walkStep));
                        walkFontStyleBuilder = TextUtil.formatStringColor(dec,
                                getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsDatas.get(i).walkStep)});
                        dec = String.format(runDecFormat,
                                TextUtil.formatNum(sportsDatas.get(i).runStep));
                        runFontStyleBuilder = TextUtil.formatStringColor(dec,
                                getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsDatas.get(i).runStep)});
                        if (1 == checkedTag) {
                            // Week titles come from the weekday array by position, which assumes
                            // sportsDatas holds exactly the week's days in the array's order.
                            title = titleSrc[i];
                        } else if (2 == checkedTag) {
                            title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", sportsDatas.get(i).summaryDate);
                        }
                        Bean bean = new Bean(title, walkFontStyleBuilder, runFontStyleBuilder);
                        listViewDatas.add(bean);
                    }
                }
                break;
        }
    }

    /**
     * Calorie rows use the same ordering as the step rows. In day mode only index 1 is read: after
     * transferDayCalorieDatas it holds the combined walk and run calories for the hour, already
     * converted, and hours where that is 0 get no row.
     */
    private void initCaloricListViewDatas() {
        String sportDecFormat = getString(R.string.sports_calorie_item_dec);
        String s = getString(R.string.basal_metabolism) + getString(R.string.sports_calorie_item_dec);
        // Stays empty, so the second column of every calorie row is blank.
        SpannableStringBuilder basalFontStyleBuilder = new SpannableStringBuilder();
        String[] titleSrc = getResources().getStringArray(R.array.week_day);

        String title = null;
        String dec;
        SpannableStringBuilder sportFontStyleBuilder;
        switch (checkedTag) {
            case 0:
                for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDataMap.entrySet()) {
                    int caloric = 0;
                    if (sportsDayData.getValue().size() > 1) {
                        // The cast truncates, so an hour with 0.6 calories counts as 0 and is
                        // skipped.
                        caloric = (int) (sportsDayData.getValue().get(1).caloric);
                    }
                    if (0 != caloric) {
                        dec = String.format(sportDecFormat, TextUtil.formatNum(caloric));
                        sportFontStyleBuilder = TextUtil.formatStringColor(dec,
                                getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(caloric)});
                        title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayData.getKey());
                        Bean bean = new Bean(title, sportFontStyleBuilder, basalFontStyleBuilder);
                        listViewDatas.add(0, bean);
                    }
                }
                break;
            case 1:
            case 2:
                for (int i = sportsDatas.size() - 1; i >= 0; i--) {
                    if (0.0f != sportsDatas.get(i).totalCalorie) {
                        dec = String.format(sportDecFormat,
                                TextUtil.formatNum((int) sportsDatas.get(i).totalCalorie));
                        sportFontStyleBuilder = TextUtil.formatStringColor(dec,
                                getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum((int) sportsDatas.get(i).totalCalorie)});
                        if (1 == checkedTag) {
                            title = titleSrc[i];
                        } else if (2 == checkedTag) {
                            title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", sportsDatas.get(i).summaryDate);
                        }
                        Bean bean = new Bean(title, sportFontStyleBuilder, basalFontStyleBuilder);
                        listViewDatas.add(bean);
                    }
                }
                break;
        }
    }

    /**
     * Distance rows use one column and the km or mile format per unit. Stored distances are in
     * thousandths of the display unit, so each value is divided by 1000 and shown with two
     * decimals: 1230 becomes "1.23".
     */
    private void initMileageListViewDatas() {
        String decFormat = getString(R.string.sports_mileage_item_dec);
        if (2 == unitTag) {
            decFormat = getString(R.string.sports_mileage_item_dec_mile);
        }
        SpannableStringBuilder runFontStyleBuilder = new SpannableStringBuilder("");
        String[] titleSrc = getResources().getStringArray(R.array.week_day);

        String title = null;
        String dec;
        SpannableStringBuilder walkFontStyleBuilder;
        switch (checkedTag) {
            case 0:
                for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDataMap.entrySet()) {
                    float mileage = 0f;
                    // Walk and run distance of the hour are summed into one figure.
                    for (SportData sportData : sportsDayData.getValue()) {
                        mileage += sportData.mileage;
                    }
                    dec = String.format(decFormat,
                            TextUtil.formatNum(mileage / 1000, 2));
                    walkFontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(mileage / 1000, 2)});
                    title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayData.getKey());
                    Bean bean = new Bean(title, walkFontStyleBuilder, runFontStyleBuilder);
                    listViewDatas.add(0, bean);
                }
                break;
            case 1:
            case 2:
                for (int i = sportsDatas.size() - 1; i >= 0; i--) {
                    // Days with no distance are left out, and day mode never skips an hour.
                    if (0.0f != sportsDatas.get(i).totalMileage) {
                        dec = String.format(decFormat,
                                TextUtil.formatNum(sportsDatas.get(i).totalMileage / 1000, 2));
                        walkFontStyleBuilder = TextUtil.formatStringColor(dec,
                                getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsDatas.get(i).totalMileage / 1000, 2)});
                        if (1 == checkedTag) {
                            title = titleSrc[i];
                        } else if (2 == checkedTag) {
                            title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", sportsDatas.get(i).summaryDate);
                        }
                        Bean bean = new Bean(title, walkFontStyleBuilder, runFontStyleBuilder);
                        listViewDatas.add(bean);
                    }
                }
                break;
        }
    }

    /*
     * 切换日期标题
     */
    private void changeTestTime(int day) {
        // Moves testTime by the given count of days, weeks (7 days each) or months, then rebuilds
        // the header title. The right arrow is hidden once the displayed period is the current
        // one, so the user cannot page into the future.
        switch (checkedTag) {
            case 0:
                testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "dd", day);
                testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month_day), testTime);

                // Compares formatted titles, not dates, so any date that formats to today's title
                // counts as today.
                if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(getString(R.string.date_title_year_month_day), new Date()))) {
                    showHeadRightBtn.setVisibility(View.GONE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "dd", day * 7);
                String firstDayOfWeek = DateUtil.getFirstDayOfWeek("yyyy-MM-dd", testTime);
                String lastDayOfWeek = DateUtil.getLastDayOfWeek("yyyy-MM-dd", testTime);
                // For weeks, the first day of the anchor's week is compared with the first day of
                // the current week.
                if (firstDayOfWeek.equalsIgnoreCase(DateUtil.convertDateToString("yyyy-MM-dd", DateUtil.getFirstDayOfWeek(new Date())))) {
                    showHeadRightBtn.setVisibility(View.GONE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
                // Week title is "first day - last day" in the month-day format.
                testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day), firstDayOfWeek)
                        + "-" + DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day), lastDayOfWeek);
                break;
            case 2:
                testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "MM", day);
                testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month), testTime);
                // Month titles are compared at year-month precision.
                if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(getString(R.string.date_title_year_month), new Date()))) {
                    showHeadRightBtn.setVisibility(View.GONE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
                break;
        }
        showHead.setText(testTimeTitle);

        // Reloads for the new anchor; since adapter exists by now this also refreshes the list and
        // chart.
        refreshAllDatas();
    }

    /**
     * Loads and converts all data for testTime and checkedTag, then rebuilds the list. The order
     * matters: the period step fills metric values, the per-user max values follow, the imperial
     * conversion then rewrites those metric values, and only then are rows formatted.
     */
    private void refreshAllDatas() {
        UserInfo currentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(
                AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

        sportsExtendInfo = BraceletSql.getInstance(mContext).getCalorieMileageExtendByDay(AppConstants.CUR_USER_ID, testTime);
        // Forced to 0, so every basal term added below contributes nothing: the per-hour basal
        // entries are 0 and the sums equal the sport calories alone.
        sportsExtendInfo.basalMetabolicRate = 0;

        switch (checkedTag) {
            case 0:
                refreshDayDatas(currentUserInfo);
                break;
            case 1:
                refreshWeekDatas(currentUserInfo);
                break;
            case 2:
                refreshMonthDatas(currentUserInfo);
                break;
        }
        // Raw values are cast to int before conversion with the user's height and weight, so
        // fractions are dropped first.
        sportsExtendInfo.maxCalorieOfDayUser = CommonMethod.getCalorieNew((int) sportsExtendInfo.maxCalorieOfDayUser, currentUserInfo.height, currentUserInfo.weight);
        sportsExtendInfo.maxMileageOfDayUser = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportsExtendInfo.maxStepOfDayUser);

        // initTarget默认是公制
        target = initTarget;
        // 里程并且是英制的转换
        if (2 == unitTag && 1 == sportsType) {
            // Only distance is converted; step and calorie values have no unit switch.
            transferDatasMetricToBritish();
        }
        initListViewDatas();
        // Null only during the first call from preInitView, before initEvent creates the adapter.
        if (null != adapter) {
            adapter.replaceAll(listViewDatas);
            refreshChartViews();
        }
    }

    private void refreshDayDatas(UserInfo currentUserInfo) {
        sportsDayDataList = BraceletSql.getInstance(mContext).getSportsByDay(
                AppConstants.CUR_USER_ID, testTime);
        // Bucketing here also appends split remainders to sportsDayDataList.
        sportsDayDataMap = getAllSports(sportsDayDataList);

        // 数据转换
        sportsExtendInfo.maxCalorieOfDay = CommonMethod.getCalorieNew((int) sportsExtendInfo.maxCalorieOfDay, currentUserInfo.height, currentUserInfo.weight);
        sportsExtendInfo.maxMileageOfDay = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportsExtendInfo.maxStepOfDay);
        sportsExtendInfo.maxCalorieOfUser = CommonMethod.getCalorieNew((int) sportsExtendInfo.maxCalorieOfUser, currentUserInfo.height, currentUserInfo.weight);
        sportsExtendInfo.maxMileageOfUser = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportsExtendInfo.maxStepOfUser);
        // Day calorie total: converted sport calories plus the basal rate, which is 0 here.
        sportsExtendInfo.sumCalorieOfDay = CommonMethod.getCalorieNew((int) sportsExtendInfo.sumCalorieOfDay, currentUserInfo.height, currentUserInfo.weight) + sportsExtendInfo.basalMetabolicRate;
        sportsExtendInfo.sumMileageOfDay = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportsExtendInfo.sumStepOfDay);
        // Calories need the per-hour restructuring below, while distance needs each bucket's
        // mileage recomputed from its steps.
        if (2 == sportsType) {
            transferDayCalorieDatas(currentUserInfo);
        } else if (1 == sportsType) {
            for (Map.Entry<String, List<SportData>> sportDatas : sportsDayDataMap.entrySet()) {
                for (SportData sportData : sportDatas.getValue()) {
                    sportData.mileage = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportData.stepNum);
                    // Rounds to two decimals in thousands and scales back: 1234 becomes 123.4,
                    // then 123, then 1.23, and finally 1230. This keeps hour values consistent
                    // with the two-decimal display.
                    sportData.mileage = Math.round(sportData.mileage / 10f) / 100f;
                    sportData.mileage *= 1000f;
                }
            }
        }
    }

    /**
     * Loads one summary per day of the anchor's week and converts each day's calories and distance
     * in place.
     */
    private void refreshWeekDatas(UserInfo currentUserInfo) {
        sportsDatas = BraceletSql.getInstance(mContext).getCalorieMileageByDays(
                AppConstants.CUR_USER_ID, DateUtil.getAllDaysOfWeek("yyyy-MM-dd", testTime));

        // 数据转换
        sportsExtendInfo.maxCalorieOfWeek = CommonMethod.getCalorieNew((int) sportsExtendInfo.maxCalorieOfWeek, currentUserInfo.height, currentUserInfo.weight);
        sportsExtendInfo.maxMileageOfWeek = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportsExtendInfo.maxStepOfWeek);
        // Sums are rebuilt from the converted days rather than taken from the database.
        sportsExtendInfo.sumCalorieOfWeek = 0f;
        sportsExtendInfo.sumMileageOfWeek = 0;
        for (CalorieMileageSummaryInfo calorieMileageData : sportsDatas) {
            calorieMileageData.totalCalorie = CommonMethod.getCalorieNew((int) calorieMileageData.totalCalorie, currentUserInfo.height, currentUserInfo.weight);
            calorieMileageData.totalMileage = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, calorieMileageData.totalStep);
            // Each day is rounded to two decimals before summing, so the displayed total matches
            // the sum of displayed rows. For example, 1234 and 2345 round to 1.23 and 2.35, giving
            // 3.58.
            calorieMileageData.totalMileage = Math.round(calorieMileageData.totalMileage / 10f) / 100f;
            sportsExtendInfo.sumCalorieOfWeek += calorieMileageData.totalCalorie + sportsExtendInfo.basalMetabolicRate;
            sportsExtendInfo.sumMileageOfWeek += calorieMileageData.totalMileage;
            // Rescaled after it has been added, because the sum is kept in the rounded unit until
            // the final multiply after the loop.
            calorieMileageData.totalMileage *= 1000f;
        }
        sportsExtendInfo.sumMileageOfWeek *= 1000f;
    }

    /**
     * Same conversion as the week view, over every day of the anchor's month.
     */
    private void refreshMonthDatas(UserInfo currentUserInfo) {
        sportsDatas = BraceletSql.getInstance(mContext).getCalorieMileageByDays(
                AppConstants.CUR_USER_ID, DateUtil.getAllDaysOfMonth(
                        "yyyy-MM-dd", testTime));

        // 数据转换
        sportsExtendInfo.maxCalorieOfMonth = CommonMethod.getCalorieNew((int) sportsExtendInfo.maxCalorieOfMonth, currentUserInfo.height, currentUserInfo.weight);
        sportsExtendInfo.maxMileageOfMonth = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, sportsExtendInfo.maxStepOfMonth);
        sportsExtendInfo.sumCalorieOfMonth = 0f;
        sportsExtendInfo.sumMileageOfMonth = 0;
        for (CalorieMileageSummaryInfo calorieMileageData : sportsDatas) {
            calorieMileageData.totalCalorie = CommonMethod.getCalorieNew((int) calorieMileageData.totalCalorie, currentUserInfo.height, currentUserInfo.weight);
            calorieMileageData.totalMileage = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, calorieMileageData.totalStep);
            calorieMileageData.totalMileage = Math.round(calorieMileageData.totalMileage / 10f) / 100f;
            sportsExtendInfo.sumCalorieOfMonth += calorieMileageData.totalCalorie + sportsExtendInfo.basalMetabolicRate;
            sportsExtendInfo.sumMileageOfMonth += calorieMileageData.totalMileage;
            // As in the week view, the day value is rescaled only after being summed, and the
            // total is scaled once after the loop.
            calorieMileageData.totalMileage *= 1000f;
        }
        sportsExtendInfo.sumMileageOfMonth *= 1000f;
    }

    /*
     * 设置 消耗卡路里的List
     */
    private void transferDayCalorieDatas(UserInfo currentUserInfo) {
        // After this loop every hour returned here is a key in sportsDayDataMap. The key strings
        // must match getAllSports' "yyyy-MM-dd HH:00:00" keys for containsKey to find existing
        // buckets.
        List<String> allHourOfDay = DateUtil.getAllHourOfDay("yyyy-MM-dd", testTime); // 例如2015-05-05 00:00:00
        for (String hour : allHourOfDay) {
            if (sportsDayDataMap.containsKey(hour)) {
                List<SportData> sportDatas = sportsDayDataMap.get(hour);
                // With both entries present, walk calories are folded into the run entry before
                // conversion, so the conversion runs once on the combined raw value. The walk slot
                // then becomes the hourly basal share.
                if (sportDatas.size() > 1) {
                    SportData data = sportDatas.get(1);
                    float caloric = data.caloric;
                    data.caloric = caloric + sportDatas.get(0).caloric;
                    sportDatas.get(1).caloric = CommonMethod.getCalorieNew((int) sportDatas.get(1).caloric, currentUserInfo.height, currentUserInfo.weight);
                    sportDatas.get(0).caloric = sportsExtendInfo.basalMetabolicRate / 24;
                } else {
                    sportDatas.get(0).type = 1;
                    sportDatas.get(0).caloric = CommonMethod.getCalorieNew((int) sportDatas.get(0).caloric, currentUserInfo.height, currentUserInfo.weight);
                    SportData sportData = new SportData();
                    sportData.caloric = sportsExtendInfo.basalMetabolicRate / 24;
                    sportData.type = 0;
                    sportDatas.add(0, sportData);
                }
            } else {
                // Hours with no records get a basal-only entry, so the day chart has a bucket for
                // every hour.
                List<SportData> sportDatas = new ArrayList<SportData>();
                SportData sportData = new SportData();
                sportData.caloric = sportsExtendInfo.basalMetabolicRate / 24;
                sportData.type = 0;
                sportDatas.add(sportData);
                sportsDayDataMap.put(hour, sportDatas);
            }
        }
    }

    /**
     * Rewrites every stored distance from metric to imperial in place. Values are divided by 1000
     * before conversion and multiplied back after, so they stay in thousandths of the display unit
     * that the formatting code expects.
     */
    private void transferDatasMetricToBritish() {
        if (null != sportsExtendInfo) {
            sportsExtendInfo.maxMileageOfUser = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.maxMileageOfUser / 1000) * 1000;
            sportsExtendInfo.maxMileageOfDay = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.maxMileageOfDay / 1000) * 1000;
            sportsExtendInfo.maxMileageOfWeek = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.maxMileageOfWeek / 1000) * 1000;
            sportsExtendInfo.maxMileageOfMonth = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.maxMileageOfMonth / 1000) * 1000;
            sportsExtendInfo.sumMileageOfDay = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.sumMileageOfDay / 1000) * 1000;
            sportsExtendInfo.sumMileageOfWeek = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.sumMileageOfWeek / 1000) * 1000;
            sportsExtendInfo.sumMileageOfMonth = CommonMethod.transferMetricToBritish(2, sportsExtendInfo.sumMileageOfMonth / 1000) * 1000;
        }
        // Converts both week and month summaries, whichever set was loaded last.
        if (null != sportsDatas && !sportsDatas.isEmpty()) {
            for (CalorieMileageSummaryInfo calorieMileageData : sportsDatas) {
                calorieMileageData.totalMileage = CommonMethod.transferMetricToBritish(2, calorieMileageData.totalMileage / 1000) * 1000;
            }
        }
        // Divides by 1000f rather than 1000, so a goal such as 1500 is converted as 1.5 instead of
        // being truncated to 1 by integer division.
        target = (int) (CommonMethod.transferMetricToBritish(2, target / 1000f) * 1000);
        if (null != sportsDayDataMap && !sportsDayDataMap.isEmpty()) {
            for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDataMap.entrySet()) {
                for (SportData sportData : sportsDayData.getValue()) {
                    sportData.mileage = CommonMethod.transferMetricToBritish(2, sportData.mileage / 1000) * 1000;
                }
            }
        }
    }

    /*
     * 初始化tab表格视图
     */
    private void refreshChartViews() {
        // 给标题赋值
        chartLinearLayout.removeAllViews();
        // The chart area is cleared and rebuilt on each call, starting with the axis label for the
        // current metric.
        chartLinearLayout.addView(initChartHeader(yAxisTitle[sportsType]));

        // The step total uses its own title format, while distance and calories reuse the row
        // formats.
        String stepFormat = getString(R.string.sports_step_item_title);
        String mileageFormat = getString(R.string.sports_mileage_item_dec);
        if (2 == unitTag) {
            mileageFormat = getString(R.string.sports_mileage_item_dec_mile);
        }
        String calorieFormat = getString(R.string.sports_calorie_item_dec);
        String dec;
        SpannableStringBuilder fontStyleBuilder = null;
        switch (checkedTag) {
            case 0:
                // Day mode charts the hour buckets, while week and month modes below chart the
                // per-day summaries. All three get the working target and the extended summary.
                chartLinearLayout.addView(new SportDayBarUtils(this, sportsType)
                        .initBarChartView(target, sportsDayDataMap, sportsExtendInfo));
                titleDate.setText(R.string.this_day);
                // A separate if rather than else-if; for steps the later branches do not match, so
                // the step text stands.
                if (sportsType == 0) {
                    dec = String.format(stepFormat,
                            TextUtil.formatNum(sportsExtendInfo.sumStepOfDay));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfDay)});
                }
                if (1 == sportsType) {
                    dec = String.format(mileageFormat,
                            TextUtil.formatNum(sportsExtendInfo.sumMileageOfDay / 1000, 2));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsExtendInfo.sumMileageOfDay / 1000, 2)});
                } else if (2 == sportsType) {
                    dec = String.format(calorieFormat,
                            TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfDay));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfDay)});
                }
                break;
            case 1:
                chartLinearLayout.addView(new SportWeekBarUtils(this, sportsType)
                        .initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.this_week);
                if (sportsType == 0) {
                    dec = String.format(stepFormat,
                            TextUtil.formatNum(sportsExtendInfo.sumStepOfWeek));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfWeek)});
                } else if (1 == sportsType) {
                    dec = String.format(mileageFormat,
                            TextUtil.formatNum(sportsExtendInfo.sumMileageOfWeek / 1000, 2));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsExtendInfo.sumMileageOfWeek / 1000, 2)});
                } else if (2 == sportsType) {
                    dec = String.format(calorieFormat,
                            TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfWeek));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfWeek)});
                }
                break;
            case 2:
                chartLinearLayout.addView(new SportMonthBarUtils(this, sportsType)
                        .initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.this_month);
                if (sportsType == 0) {
                    dec = String.format(stepFormat,
                            TextUtil.formatNum(sportsExtendInfo.sumStepOfMonth));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfMonth)});
                }
                if (1 == sportsType) {
                    dec = String.format(mileageFormat,
                            TextUtil.formatNum(sportsExtendInfo.sumMileageOfMonth / 1000, 2));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsExtendInfo.sumMileageOfMonth / 1000, 2)});
                } else if (2 == sportsType) {
                    dec = String.format(calorieFormat,
                            TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfMonth));
                    fontStyleBuilder = TextUtil.formatStringColor(dec,
                            getResources().getColor(R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfMonth)});
                }
                break;
        }
        // If sportsType matched no branch the builder is still null and the summary shows nothing.
        titleDesc.setText(fontStyleBuilder);
    }

    /*
     * 初始化表格自定义头部
     */
    private View initChartHeader(int resId) {
        // A 20dp row with 16dp side padding. It is rebuilt on each chart refresh and kept in a
        // field so initLegendView can add to it.
        chartHeaderRelativeLayout = new RelativeLayout(this);

        chartHeaderRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20f)));
        chartHeaderRelativeLayout.setGravity(Gravity.TOP);
        chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16f), 0, DensityUtils.dp2px(this, 16f), 0);


        // 设置Y轴标题
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Axis label on the left; legends are placed from the right edge by initLegendView.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        TextView textView = new TextView(this);
        textView.setText(resId);
        textView.setTextSize(12f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(textView, lp);

        // Walk and run legends appear for steps, and for distance only in day mode, where buckets
        // keep the two types apart; calories show one legend.
        if (0 == sportsType || (0 == checkedTag && 1 == sportsType)) {
            initLegendView(1, R.color.bracelet_chart_sport_walk, R.string.walk);
            initLegendView(2, R.color.bracelet_chart_sport_run, R.string.run);
        } else if (2 == sportsType) {
            initLegendView(1, R.color.bracelet_chart_sport_walk, R.string.sports_consumption);
        }

        return chartHeaderRelativeLayout;
    }

    /**
     * Lays out legends right to left by view id. For type 1 the text gets id 10 and is aligned
     * right, and its icon gets id 11 and sits left of 10. For type 2 the text gets id 20 and sits
     * left of icon 11 with a 16dp gap, and its icon gets id 21 left of 20. Type 2 must be added
     * after type 1 so id 11 exists.
     */
    private void initLegendView(int type, int colorResId, int textResId) {
        RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (1 == type) {
            legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            legend_text_lp.addRule(RelativeLayout.LEFT_OF, (type - 1) * 10 + 1);
            legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 16f), 0);
        }
        TextView legend_text = new TextView(this);
        legend_text.setText(textResId);
        legend_text.setId(type * 10);
        legend_text.setGravity(Gravity.CENTER);
        legend_text.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

        RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(this, 10f), DensityUtils.dp2px(this, 10f));
        // A 10dp square, vertically centred, with 5dp between it and its text.
        legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        legend_icon_lp.addRule(RelativeLayout.LEFT_OF, type * 10);
        legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5f), 0);
        View legend_icon = new View(this);
        legend_icon.setId(type * 10 + 1);
        legend_icon.setBackgroundResource(colorResId);
        chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
    }

    /*
     * 按小时汇总运动数据，跨越整点的记录按时长比例拆分，剩余部分移到下一小时
     */
    private Map<String, List<SportData>> getAllSports(List<SportData> sportList) {
        // A key is the first 13 characters of startTime plus ":00:00", so startTime must be
        // "yyyy-MM-dd HH:mm:ss". The loop re-reads size() each time, so remainders appended to
        // sportList are bucketed later in the same pass.
        Map<String, List<SportData>> sportDataMap = new TreeMap<String, List<SportData>>();
        for (int i = 0; i < sportList.size(); i++) {
            String keyString = sportList.get(i).startTime.substring(0, 13) + ":00:00";
            // Plain string comparison against this bound works because the fixed-width format
            // sorts like the time it encodes.
            String endHourString = sportList.get(i).startTime.substring(0, 13) + ":59:59";

            if (sportDataMap.containsKey(keyString)) {
                List<SportData> sportDataList = sportDataMap.get(keyString);
                // Index equals type because every new bucket is padded to [walk, run] below.
                SportData sportData = sportDataList.get(sportList.get(i).type);

                // A record is split only when it ends after hh:59:59 and its end hour is not "00";
                // a record ending in an "00" hour stays whole in its start hour.
                if (endHourString.compareTo(sportList.get(i).endTime) < 0 && !"00".equals(sportList.get(i).endTime.substring(11, 13))) {
                    long durationTime = DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", sportList.get(i).startTime, endHourString, "ss");
                    // The share for this hour is proportional to the seconds up to hh:59:59. If
                    // that span is d = 599 of 1200 seconds with 600 steps, this hour gets 299
                    // steps and the appended remainder keeps 301.
                    int stepNum = (int) (sportList.get(i).stepNum * durationTime / sportList.get(i).durationTime);
                    float caloric = durationTime * sportList.get(i).caloric / sportList.get(i).durationTime;
                    float mileage = durationTime * sportList.get(i).mileage / sportList.get(i).durationTime;
                    SportData tempSportData = new SportData();
                    tempSportData.type = sportList.get(i).type;
                    // The remainder is built by subtraction, so totals are preserved despite the
                    // integer truncation of steps.
                    tempSportData.stepNum = sportList.get(i).stepNum - stepNum;
                    tempSportData.caloric = sportList.get(i).caloric - caloric;
                    tempSportData.mileage = sportList.get(i).mileage - mileage;
                    tempSportData.durationTime = sportList.get(i).durationTime - durationTime;
                    // The remainder starts at the next full hour and keeps the original end, so it
                    // may be split again when it is reached.
                    tempSportData.startTime = DateUtil.addDate("yyyy-MM-dd HH:mm:ss", keyString, "HH", 1);
                    tempSportData.endTime = sportList.get(i).endTime;
                    sportList.add(tempSportData);

                    sportData.stepNum += stepNum;
                    sportData.caloric += caloric;
                    sportData.mileage += mileage;
                    sportData.durationTime += durationTime;
                } else {
                    sportData.stepNum += sportList.get(i).stepNum;
                    sportData.caloric += sportList.get(i).caloric;
                    sportData.mileage += sportList.get(i).mileage;
                    sportData.durationTime += sportList.get(i).durationTime;
                }
            } else {
                List<SportData> sportDataList = new ArrayList<SportData>();
                SportData sportData = new SportData();
                sportData.type = sportList.get(i).type;
                // The same split as above, but for an hour seen for the first time, so the share
                // initialises the bucket instead of adding to it.
                if (endHourString.compareTo(sportList.get(i).endTime) < 0 && !"00".equals(sportList.get(i).endTime.substring(11, 13))) {
                    long durationTime = DateUtil.betweenDate(
                            "yyyy-MM-dd HH:mm:ss", sportList.get(i).startTime,
                            endHourString, "ss");
                    sportData.stepNum = (int) (sportList.get(i).stepNum * durationTime / sportList.get(i).durationTime);
                    sportData.caloric = durationTime * sportList.get(i).caloric / sportList.get(i).durationTime;
                    sportData.mileage = durationTime * sportList.get(i).mileage / sportList.get(i).durationTime;
                    sportData.endTime = endHourString;
                    sportData.durationTime = durationTime;

                    SportData tempSportData = new SportData();
                    tempSportData.type = sportList.get(i).type;
                    tempSportData.stepNum = sportList.get(i).stepNum - sportData.stepNum;
                    tempSportData.caloric = sportList.get(i).caloric
                            - sportData.caloric;
                    tempSportData.mileage = sportList.get(i).mileage
                            - sportData.mileage;
                    tempSportData.durationTime = sportList.get(i).durationTime
                            - sportData.durationTime;
                    tempSportData.startTime = DateUtil.addDate(
                            "yyyy-MM-dd HH:mm:ss", keyString, "HH", 1);
                    tempSportData.endTime = sportList.get(i).endTime;
                    sportList.add(tempSportData);
                } else {
                    sportData.stepNum = sportList.get(i).stepNum;
                    sportData.caloric = sportList.get(i).caloric;
                    sportData.mileage = sportList.get(i).mileage;
                    sportData.durationTime = sportList.get(i).durationTime;
                    sportData.endTime = endHourString;
                }
                sportDataList.add(sportData);

                // Pads the bucket so it always holds a walk slot at index 0 and a run slot at
                // index 1, whichever type arrived first.
                if (0 == sportList.get(i).type) {
                    sportData = new SportData();
                    sportData.type = 1;
                    sportDataList.add(sportData);
                } else if (1 == sportList.get(i).type) {
                    SportData sportData1 = new SportData();
                    sportData1.type = 0;
                    sportDataList.add(0, sportData1);
                }
                sportDataMap.put(keyString, sportDataList);
            }
        }
        return sportDataMap;
    }

    /**
     * One list row: an hour, weekday or date title, a first styled column, and a second one that
     * only step rows fill.
     */
    private class Bean {
        public String title;
        public SpannableStringBuilder walkDesc;
        public SpannableStringBuilder runDesc;

        public Bean(String title, SpannableStringBuilder walkDesc, SpannableStringBuilder runDesc) {
            this.title = title;
            this.walkDesc = walkDesc;
            this.runDesc = runDesc;
        }
    }
}

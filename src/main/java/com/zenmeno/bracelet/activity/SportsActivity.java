/*
 * Shows a bracelet user's step, distance or calorie history for one day, one week or one month, as
 * a bar chart over a list of readings. The sports type comes from the launching intent and does
 * not change; the radio group picks the period, and the header arrows move the period back or
 * forward. Each change of period goes through changeTestTime into refreshAllDatas, which loads
 * database rows into the shared fields, converts them to the user's units, rebuilds listViewDatas
 * and redraws the chart. The refresh… methods prepare the data that the init…ListViewDatas and
 * refresh…ChartViews methods then read, so data must always be refreshed before the list or chart
 * is rebuilt.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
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
import com.zenmeno.bracelet.utils.ChartDataUtil;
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
import java.util.Locale;
import java.util.Map;

/**
 * Screen for one metric, chosen by sportsType: 0 is steps, 1 is distance and 2 is calories.
 * checkedTag chooses the period: 0 is a day, 1 a week and 2 a month. Both values pick a branch in
 * nearly every method below.
 */
public class SportsActivity extends BaseActivity {

    /**
     * Read from the intent extra and -1 when the extra is missing. It is used as an index into
     * yAxisTitle, so any value other than 0, 1 or 2 makes refreshChartViews fail.
     */
    private int sportsType;
    private QuickAdapter<Bean> adapter;
    /**
     * Day readings grouped into chart bars by ChartDataUtil. For calories, transferDayCalorieDatas
     * rewrites each group to hold a basal entry followed by a sport entry.
     */
    private Map<String, List<SportData>> sportsDayDataMap;
    /**
     * The day's readings as the database returns them, one row per segment, after refreshDayDatas
     * has converted calories and distance.
     */
    private List<SportData> sportsDayDataList;
    /**
     * One summary row per date for the shown week or month, in query order. The list builders and
     * the week labels rely on index i matching the position of the day.
     */
    private List<CalorieMileageSummaryInfo> sportsDatas;
    /**
     * Extra figures for the day at testTime (maxima, sums, basal rate). The record is re-read on
     * every refresh, so in-place unit conversions never build on each other.
     */
    private CalorieMileageExtendInfo sportsExtendInfo;

    private RadioGroup typeSelect;
    private RadioButton day;
    private RadioButton week;
    private RadioButton month;
    private LinearLayout chartLinearLayout;
    private TextView titleDate;
    private TextView titleDesc;
    private TextView titleDateData;
    private TextView titleDescName;
    private ListView listView;
    /**
     * Goal line handed to the chart classes. It is recomputed from initTarget on each refresh,
     * with the basal rate added for calories and a conversion applied for miles.
     */
    private int target;
    private int initTarget;
    /**
     * Anchor date of the period being shown, in yyyy-MM-dd. Week and month queries derive their
     * days from it.
     */
    private String testTime;
    private String testTimeTitle;
    private RelativeLayout chartHeaderRelativeLayout;
    private ImageView baseEnter_temp;
    /**
     * Distance unit from the user's settings; 2 means miles. It changes the axis title, the text
     * formats and whether transferDatasMetricToBritish runs.
     */
    private int unitTag;

    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main;
    }

    /**
     * Backing list that the adapter displays. It is cleared and refilled in place by
     * initListViewDatas and then passed to adapter.replaceAll.
     */
    private List<Bean> listViewDatas = new ArrayList<>();

    private int checkedTag = 0;
    /**
     * Axis title for each sports type, indexed by sportsType. preInitView switches the distance
     * entry to miles when unitTag is 2.
     */
    private int[] yAxisTitle = new int[]{
            R.string.sports_step, R.string.sports_mileage,
            R.string.sports_calorie};

    /**
     * Firmware version read from preferences on each refresh and passed to every distance
     * calculation, together with the walk (0) or run (1) type.
     */
    private int s3FirmwareVersion = 0;
    
    /**
     * Reads the intent and unit settings, sets testTime to today and loads data before any view
     * exists. adapter is still null at this point, so refreshAllDatas only fills the fields and
     * the list data.
     */
    @Override
    protected void preInitView() {
        sportsType = getIntent().getIntExtra("sportsType", -1);
        initTarget = getIntent().getIntExtra("target", 0);

        // The unit is looked up with the ids stored in Remember, while the data queries use the
        // AppConstants ids.
        unitTag = BraceletSql.getInstance(mContext).getUnit(
                Remember.getLong("current_user_id", 0),
                Remember.getLong("current_account_id", 0));
        // Only the distance title (index 1) changes; the step and calorie titles stay the same in
        // both unit systems.
        if (2 == unitTag) {
            yAxisTitle[1] = R.string.bracelet_mile;
        }
        testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
        // If the date cannot be reformatted, the error is logged and testTimeTitle stays null, so
        // the header text set in initEvent is empty.
        try {
            testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",
                    getString(R.string.date_title_year_month_day), testTime);
        } catch (Exception e) {
            ShowLog.e(e);
        }
        refreshAllDatas();
    }

    /**
     * Builds the header: the period radio group and chart container, with the summary row inside
     * it. The whole header is placed into head_View, above the list.
     */
    @Override
    protected void initView() {
        baseHead.setBackgroundColor(ContextCompat.getColor(this, R.color.heart_env_chart_bg));
        baseEnter_temp = (ImageView) findViewById(R.id.baseEnter_temp);
        baseEnter_temp.setVisibility(View.VISIBLE);
        baseEnter_temp.setImageResource(R.drawable.act_bar_details_dark);
        listView = (ListView) findViewById(R.id.list_view);

        View headerView = LayoutInflater.from(this).inflate(
                R.layout.bracelet_result_header, null);
        headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.heart_env_chart_bg));
        typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);
        day = (RadioButton) headerView.findViewById(R.id.date_mode_day);
        week = (RadioButton) headerView.findViewById(R.id.date_mode_week);
        month = (RadioButton) headerView.findViewById(R.id.date_mode_month);
        chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);

        View itemHeaderView = LayoutInflater.from(this).inflate(
                R.layout.bracelet_result_item_sports_header, null);
        titleDate = (TextView) itemHeaderView.findViewById(R.id.title_date);
        titleDesc = (TextView) itemHeaderView.findViewById(R.id.title_desc);
        titleDateData = (TextView) itemHeaderView.findViewById(R.id.title_date_data);
        // The second summary line and its caption are hidden at first. Only the week and month
        // views of steps and distance make them visible again; for calories they stay hidden.
        titleDateData.setVisibility(View.GONE);
        titleDescName = (TextView) itemHeaderView.findViewById(R.id.title_descName);
        titleDescName.setVisibility(View.GONE);

        LinearLayout itemHeader = (LinearLayout) headerView.findViewById(R.id.item_header);
        itemHeader.addView(itemHeaderView);

        LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
        headView.addView(headerView);
    }

    /**
     * One onClick handles the share button, both arrows, the title and the info icon; typeSelect
     * gets its own listener for the period choice.
     */
    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        showHeadLeftBtn.setOnClickListener(this);
        showHeadRightBtn.setOnClickListener(this);
        showHead.setOnClickListener(this);
        baseEnter_temp.setOnClickListener(this);
        typeSelect
                .setOnCheckedChangeListener(groupCheckedChangeListener);
    }

    /**
     * Sets the header title and creates the first adapter with the single-line item layout, which
     * matches the starting day mode. groupCheckedChangeListener swaps in a new adapter when the
     * mode changes.
     */
    @Override
    protected void initEvent() {
        showHeadLeftBtn.setVisibility(View.VISIBLE);
        showHead.setText(testTimeTitle);

        baseEnter.setVisibility(View.VISIBLE);

        week.setVisibility(View.VISIBLE);
        day.setTextColor(ContextCompat.getColorStateList(this, R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        week.setTextColor(ContextCompat.getColorStateList(this, R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        month.setTextColor(ContextCompat.getColorStateList(this, R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        adapter = new QuickAdapter<Bean>(getApplicationContext(),
                R.layout.bracelet_result_item_sports, listViewDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, Bean item) {
                // In day mode every row is a single segment, so the run line is hidden. In week
                // and month the walk and run texts are shown together.
                if (checkedTag == 0) {
                    helper.setVisible(R.id.run_desc, View.GONE);
                } else {
                    helper.setVisible(R.id.run_desc, View.VISIBLE).
                            setText(R.id.run_desc, item.runDesc);
                }
                helper.setText(R.id.date, item.title)
                        .setText(R.id.walk_desc, item.walkDesc);
            }
        };
        listView.setAdapter(adapter);
    }
    
    /**
     * Redraws the chart each time the activity becomes visible. The first draw happens here
     * because refreshAllDatas skipped the chart while adapter was null.
     */
    @Override
    protected void onStart() {
        refreshChartViews();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The arrows move testTime by one period: -1 goes back and 1 goes forward.
            // changeTestTime hides the right arrow once the current period is reached.
            case R.id.showHead_left_btn:
                changeTestTime(-1);
                break;
            case R.id.showHead_right_btn:
                changeTestTime(1);
                break;
            case R.id.baseEnter:
                // Repeated taps are ignored, and without a network a toast is shown instead of
                // starting the share.
                if (CommonMethod.isFastDoubleClick()) {
                    break;
                }
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The share button stays disabled until ShareUtils reports completion through the
                // callback, which prevents overlapping shares.
                baseEnter.setClickable(false);
                new ShareUtils(SportsActivity.this,
                      new ShareUtils.ShareCompleteCallback() {
                            @Override
                            public void onShareComplete() {
                                baseEnter.setClickable(true);
                            }
                        }, 1);
                break;
            // Opens the explanation text that matches the metric. Any sportsType other than 0, 1
            // or 2 opens nothing.
            case R.id.baseEnter_temp :
                if(sportsType == 0){
                    showNoticeDialog(R.array.step_content,getResources().getString(R.string.you_had_go));
                }else if(sportsType == 1){
                    showNoticeDialog(R.array.mileage_content,getResources().getString(R.string.distance_about));
                }else if(sportsType == 2){
                    showNoticeDialog(R.array.calorie_content,getResources().getString(R.string.caloric_sport));
                }
                break;
        }
    }

    /**
     * Shows a DescriptionDialog built from a string-array resource and a title. The dialog can
     * only be closed from inside, not by tapping outside it, and closing it also dismisses any
     * progress dialog.
     */
    private void showNoticeDialog(int content,String titleName){
        String [] str = getResources().getStringArray(content);
        DescriptionDialog myDialog = new DescriptionDialog(this, str,titleName);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dismissProgressDialog();
            }
        });
        // The feature request must come before show(), because a window feature can only be
        // requested before the dialog's content is set up.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    /**
     * Handles a change of period mode: it updates checkedTag, picks the item layout, rebuilds the
     * adapter, resets the date to today and reloads everything.
     */
    private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the group's checked id, which here matches the checkedId argument. An id
            // outside the three buttons leaves checkedTag unchanged.
            switch (group.getCheckedRadioButtonId()){
                case R.id.date_mode_day:
                    checkedTag = 0;
                    break;
                case R.id.date_mode_week:
                    checkedTag = 1;
                    break;
                case R.id.date_mode_month:
                    checkedTag = 2;
                    break;
            }
            // The two-line item layout is used for calories in week or month. For steps it is used
            // in week or month only when the default language code contains "de" or "es". The day
            // mode always uses the single-line layout.
            int itemResId = R.layout.bracelet_result_item_sports;
            if((2 == sportsType) && (checkedTag != 0)){
                itemResId = R.layout.bracelet_result_item_sports_two;
            }else if((sportsType == 0) && (checkedTag != 0)){
                String language = Locale.getDefault().getLanguage();
                if( language.contains("de") || language.contains("es") ){
                    itemResId = R.layout.bracelet_result_item_sports_two;
                }
            }
            // A new adapter is needed because the item layout is fixed when a QuickAdapter is
            // built. It shares the same listViewDatas list as before.
            adapter = new QuickAdapter<Bean>(getApplicationContext(),
                    itemResId, listViewDatas) {
                @Override
                protected void convert(BaseAdapterHelper helper, Bean item) {
                    if (checkedTag == 0) {
                        helper.setVisible(R.id.run_desc, View.GONE);
                    } else {
                        helper.setVisible(R.id.run_desc, View.VISIBLE).
                                setText(R.id.run_desc, item.runDesc);
                    }
                    helper.setText(R.id.date, item.title)
                            .setText(R.id.walk_desc, item.walkDesc);
                }
            };
            listView.setAdapter(adapter);
            // Switching the mode always jumps back to the period that contains today.
            // changeTestTime(0) then computes the title and the right-arrow state without moving
            // the date.
            testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
            changeTestTime(0);
        }
    };

    /**
     * Refills listViewDatas from the data the last refresh loaded, using the builder for the
     * current sports type. It must run after the refresh… methods, because it reads their results.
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
        }
    }

    /**
     * Builds the step rows. In day mode each segment becomes one row; in week and month each day
     * with steps becomes one row showing its walk and run counts.
     */
    private void initStepListViewDatas() {
        String descFormat = getString(R.string.sports_step_item_dec);
        // The resource must hold two formats separated by "~", first the walk text and then the
        // run text. Without the separator, index 1 throws.
        String descFormatWalk = descFormat.split("~")[0];
        String descFormatRun = descFormat.split("~")[1];

        String dec = null;
        SpannableStringBuilder walkSSB = null;
        SpannableStringBuilder runSSB = null;
        String title = null;
        String[] titleSrc = getResources().getStringArray(R.array.week_day);
        switch (checkedTag) {
            case 0:
                // Segments are inserted at index 0, so the list shows them in the reverse of query
                // order. The step number inside the text is coloured by formatStringColor.
                for (SportData sportData : sportsDayDataList) {
                    // Type 0 is a walking segment and type 1 a running one. Each segment gets only
                    // its own text in walkSSB, and runSSB stays empty because the run line is
                    // hidden in day mode.
                    if (sportData.type == 0) {
                        dec = String.format(descFormatWalk, TextUtil.formatNum(sportData.stepNum));
                    }else if(1 == sportData.type) {
                        dec = String.format(descFormatRun, TextUtil.formatNum(sportData.stepNum));
                    }
                    walkSSB = TextUtil.formatStringColor(dec, ContextCompat.getColor(this, R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportData.stepNum)});
                    runSSB = new SpannableStringBuilder("");
                    // A timeFormat of 12 gives a 12-hour start-end title for the segment; any
                    // other value gives 24-hour HH:mm-HH:mm.
                    if (AppConstants.timeFormat == 12) {
                        title = DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sportData.startTime, 1) + "-" + DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sportData.endTime, 1);
                    } else {
                        title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportData.startTime) + "-" + DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportData.endTime);
                    }
                    Bean bean = new Bean(title, walkSSB, runSSB);
                    listViewDatas.add(0, bean);
                }
                break;
            case 1:
            case 2:
                // Runs from the last index down to 0 and appends, so the row for the last day of
                // the period comes first. Days with no total steps are left out.
                for (int i = sportsDatas.size() - 1; i >= 0; i--) {
                    if (0 != sportsDatas.get(i).totalStep) {
                        dec = String.format(descFormatWalk, TextUtil.formatNum(sportsDatas.get(i).walkStep));
                        walkSSB = TextUtil.formatStringColor(dec, ContextCompat.getColor(this, R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsDatas.get(i).walkStep)});
                        dec = String.format(descFormatRun, TextUtil.formatNum(sportsDatas.get(i).runStep));
                        runSSB = TextUtil.formatStringColor(dec, ContextCompat.getColor(this, R.color.bracelet_result_sport_number), new String[]{TextUtil.formatNum(sportsDatas.get(i).runStep)});

                        if (1 == checkedTag) {
                            // In week mode the title is week_day[i], so position i must be the
                            // weekday index and the array must have an entry for each queried day.
                            // In month mode the title is the MM/dd of the day's summaryDate.
                            title = titleSrc[i];
                        } else if (2 == checkedTag) {
                            title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", sportsDatas.get(i).summaryDate);
                        }
                        Bean bean = new Bean(title, walkSSB, runSSB);
                        listViewDatas.add(bean);
                    }
                }
                break;
        }
    }

    /**
     * Builds the calorie rows. In day mode each segment shows its own calories. In week and month
     * every day is listed, with a sport consumption line and a basal metabolism line.
     */
    private void initCaloricListViewDatas() {
        String descFormat = getString(R.string.sports_calorie_item_dec);
        // For week and month, the basal line is the basal_metabolism label joined to the same
        // number format, so the format string is used with both labels.
        String basalDescFormat = getString(R.string.basal_metabolism) + getString(R.string.sports_calorie_item_dec);

        String str = null;
        String dec = null;
        SpannableStringBuilder walkSSB = null;
        // In day mode all rows share this one empty builder, since the run line is hidden there.
        SpannableStringBuilder runSSB = new SpannableStringBuilder();
        String title = null;
        String[] titleSrc = getResources().getStringArray(R.array.week_day);
        switch (checkedTag) {
            case 0:
                for (SportData sportData : sportsDayDataList) {
                    str = descFormat;
                    // Calories are cut to whole numbers by the int cast before formatting; for
                    // example, 45.8 is shown as 45.
                    dec = String.format(str, TextUtil.formatNum((int) sportData.caloric));
                    walkSSB = TextUtil.formatStringColor(dec,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum((int) sportData.caloric)});

                    if (AppConstants.timeFormat == 12) {
                        title = DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sportData.startTime, 1) + "-" + DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sportData.endTime, 1);
                    } else {
                        title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportData.startTime) + "-" + DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportData.endTime);
                    }


                    Bean bean = new Bean(title, walkSSB, runSSB);
                    listViewDatas.add(0, bean);
                }
                break;
            case 1:
            case 2:
                // Unlike the step and distance lists, no day is skipped here. A day without
                // activity still shows its basal value.
                str = basalDescFormat;
                descFormat = getString(R.string.sports_consumption) + getString(R.string.sports_calorie_item_dec);
                for (int i = sportsDatas.size() - 1; i >= 0; i--) {
                    dec = String.format(descFormat, TextUtil.formatNum((int) sportsDatas.get(i).totalCalorie));
                    walkSSB = TextUtil.formatStringColor(dec,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum((int) sportsDatas.get(i).totalCalorie)});
                    // Each day's basal line shows the same daily basal rate, which refreshAllDatas
                    // has already rounded to a multiple of 24.
                    dec = String.format(str, TextUtil.formatNum((sportsExtendInfo.basalMetabolicRate / 24) * 24));
                    runSSB = TextUtil.formatStringColor(dec,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum((sportsExtendInfo.basalMetabolicRate / 24) * 24)});

                    if (1 == checkedTag) {
                        title = titleSrc[i];
                    } else if (2 == checkedTag) {
                        title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", sportsDatas.get(i).summaryDate);
                    }
                    Bean bean = new Bean(title, walkSSB, runSSB);
                    listViewDatas.add(bean);
                }
                break;
        }
    }

    /**
     * Builds the distance rows. Values are stored multiplied by 1000 and divided back before being
     * shown with two decimals. The format is the miles format when unitTag is 2 and the metric
     * format otherwise.
     */
    private void initMileageListViewDatas() {
        String descFormat = "";
        if (2 == unitTag) {
            descFormat = getString(R.string.sports_mileage_item_dec_mile);
        }else{
            descFormat = getString(R.string.sports_mileage_item_dec);
        }

        String dec = null;
        SpannableStringBuilder walkSSB = null;
        SpannableStringBuilder runSSB = new SpannableStringBuilder("");
        String title = null;
        String[] titleSrc = getResources().getStringArray(R.array.week_day);
        switch (checkedTag) {
            case 0:
                for (SportData sportData : sportsDayDataList) {
                    // For example, a mileage of 1235 is passed to formatNum as 1.235, which is
                    // then formatted to two decimals.
                    dec = String.format(descFormat, TextUtil.formatNum(sportData.mileage / 1000f, 2));
                    walkSSB = TextUtil.formatStringColor(dec,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum(sportData.mileage / 1000f, 2)});

                    if (AppConstants.timeFormat == 12) {
                        title = DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sportData.startTime, 1) + "-" + DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sportData.endTime, 1);
                    } else {
                        title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportData.startTime) + "-" + DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportData.endTime);
                    }

                    Bean bean = new Bean(title, walkSSB, runSSB);
                    listViewDatas.add(0, bean);
                }
                break;
            case 1:
            case 2:
                for (int i = sportsDatas.size() - 1; i >= 0; i--) {
                    // Days whose converted total distance is exactly zero are left out, in the
                    // same way zero-step days are left out of the step list.
                    if (0f != sportsDatas.get(i).totalMileage) {
                        dec = String.format(descFormat, TextUtil.formatNum(sportsDatas.get(i).totalMileage / 1000f, 2));
                        walkSSB = TextUtil.formatStringColor(dec,
                                ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                                new String[]{TextUtil.formatNum(sportsDatas.get(i).totalMileage / 1000f, 2)});

                        if (1 == checkedTag) {
                            title = titleSrc[i];
                        } else if (2 == checkedTag) {
                            title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", sportsDatas.get(i).summaryDate);
                        }
                        Bean bean = new Bean(title, walkSSB, runSSB);
                        listViewDatas.add(bean);
                    }
                }
                break;
        }
    }

    /**
     * Moves testTime by count periods of the current mode, then updates the header title and the
     * right arrow and reloads the data. A count of 0 only recomputes these, as the mode listener
     * needs.
     */
    private void changeTestTime(int count) {
        switch (this.checkedTag) {
            case 0:
                // The right arrow is hidden when the formatted day title equals today's. Comparing
                // the formatted strings means only the date parts in the title format are
                // compared.
                testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "dd", count);
                testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",
                        getString(R.string.date_title_year_month_day), testTime);

                if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(
                        getString(R.string.date_title_year_month_day), new Date()))) {
                    showHeadRightBtn.setVisibility(View.GONE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // A week step is seven days. The current week is found by comparing first days of
                // weeks, so any date inside today's week hides the right arrow.
                testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "dd", count * 7);
                String firstDayOfWeek = DateUtil.getFirstDayOfWeek("yyyy-MM-dd", testTime);
                String lastDayOfWeek = DateUtil.getLastDayOfWeek("yyyy-MM-dd", testTime);

                if (firstDayOfWeek
                        .equalsIgnoreCase(DateUtil.convertDateToString("yyyy-MM-dd",
                                DateUtil.getFirstDayOfWeek(new Date())))) {
                    showHeadRightBtn.setVisibility(View.GONE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
                // The week title is the range of the first and last day of the week, each
                // formatted with the month-day pattern.
                testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",
                        getString(R.string.date_title_month_day), firstDayOfWeek)
                        + "-" + DateUtil.changeTime("yyyy-MM-dd",
                        getString(R.string.date_title_month_day), lastDayOfWeek);
                break;
            case 2:
                // Month mode adds calendar months, and the right arrow is hidden when the
                // year-month title equals the current year-month.
                testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "MM", count);
                testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",
                        getString(R.string.date_title_year_month), testTime);

                if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(
                        getString(R.string.date_title_year_month), new Date()))) {
                    showHeadRightBtn.setVisibility(View.GONE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
                break;
        }

        showHead.setText(testTimeTitle);
        refreshAllDatas();
    }

    /**
     * Loads and converts all data for testTime in the current mode. Steps: read the user and the
     * day's extended info, derive the basal rate, run the mode-specific loader, convert the user
     * maxima, set the target, convert units, rebuild the list, and redraw once the adapter exists.
     */
    private void refreshAllDatas() {
        UserInfo userInfo = BraceletSql.getInstance(mContext).getUserInfo(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
        // The extended info is read for the anchor day even in week and month mode; those loaders
        // then overwrite its week and month fields.
        sportsExtendInfo = BraceletSql.getInstance(mContext).getCalorieMileageExtendByDay(AppConstants.CUR_USER_ID, testTime);

        // The basal rate is divided by 24 and multiplied again so that it agrees with the hourly
        // share (rate / 24) used by the day chart. Under integer arithmetic, for example, 1450
        // becomes 1440, which is 60 per hour.
        sportsExtendInfo.basalMetabolicRate = CommonMethod
                .getCalculateBasalMetabolicRate(mContext, userInfo.sex, userInfo.weight, userInfo.height, userInfo.age) / 24 * 24;

        s3FirmwareVersion = Remember.getInt("current_firmware_version_in_bracelet", 0);
        
        // Each loader fills only the fields for its own mode: sportsDayDataList and
        // sportsDayDataMap for the day, and sportsDatas for the week or month.
        switch (checkedTag) {
            case 0:
                refreshDayDatas(userInfo);
                break;
            case 1:
                refreshWeekDatas(userInfo);
                break;
            case 2:
                refreshMonthDatas(userInfo);
                break;
        }

        sportsExtendInfo.maxCalorieOfDayUser = CommonMethod
                .getCalorieNew((int) sportsExtendInfo.maxCalorieOfDayUser,
                        userInfo.height, userInfo.weight);
        sportsExtendInfo.maxMileageOfDayUser = CommonMethod.getDistanceKeepDecimal(mContext,
                userInfo.height, sportsExtendInfo.maxStepOfDayUser);

        // Starting again from initTarget on every refresh keeps the basal addition and the mile
        // conversion from piling up on the target.
        target = initTarget;
        if (2 == sportsType) {
            target += sportsExtendInfo.basalMetabolicRate;
        }
        
        // Distance data and the target are converted to miles only for the distance screen. The
        // step and calorie screens keep their values as loaded.
        if (2 == unitTag && 1 == sportsType) {
            transferDatasMetricToBritish();
        }
        initListViewDatas();

        // adapter is null on the first call from preInitView, so the list and chart update is left
        // to initEvent and onStart.
        if (null != adapter) {
            adapter.replaceAll(listViewDatas);
            refreshChartViews();
        }
    }

    /**
     * Loads the day's segments and converts their calories and distance for this user. It then
     * builds the hourly bar map and fills the day maxima and sums in sportsExtendInfo.
     */
    private void refreshDayDatas(UserInfo userInfo) {
        sportsDayDataList = BraceletSql.getInstance(mContext)
                .getSportsByDay(AppConstants.CUR_USER_ID, testTime);
        
        // Summed as an int; each segment's mileage is already a whole number at this point, so the
        // implicit cast in += drops nothing.
        int sumMileageOfDay = 0;
        for (SportData sportData : sportsDayDataList) {
            sportData.caloric = Math.round(CommonMethod
                    .getCalorieNew((int) sportData.caloric, userInfo.height,
                            userInfo.weight));

            // Distance depends on the segment type (0 walk, 1 run) and on the firmware version, as
            // well as on height and step count.
            sportData.mileage = CommonMethod.getDistanceKeepDecimal(mContext, userInfo.height, sportData.stepNum,
                    sportData.type, s3FirmwareVersion);
            // Rounds the mileage to a whole number while keeping it as a float; for example,
            // 1234.6 becomes 1235/1000 = 1.235, then 1235.0.
            sportData.mileage = Math.round(sportData.mileage) / 1000f;
            sportData.mileage = sportData.mileage * 1000;
            sumMileageOfDay += sportData.mileage;
        }

        // ChartDataUtil receives a new list holding the same SportData objects, not the original
        // list itself.
        List<SportData> sportsDayDataListTemp = new ArrayList<SportData>();
        sportsDayDataListTemp.addAll(sportsDayDataList);
        sportsDayDataMap = ChartDataUtil
                .getAllSports(sportsDayDataListTemp);

        sportsExtendInfo.maxStepOfDay = ChartDataUtil
                .getMaxStepNum(sportsDayDataMap);

        // A day bar covers one hour, so the day maximum adds only one hour of basal rate (rate /
        // 24). The user maximum below adds the whole daily rate.
        sportsExtendInfo.maxCalorieOfDay = CommonMethod
                .getCalorieNew((int) sportsExtendInfo.maxCalorieOfDay,
                        userInfo.height, userInfo.weight) + (sportsExtendInfo.basalMetabolicRate / 24);
        sportsExtendInfo.maxMileageOfDay = ChartDataUtil
                .getMaxStepMileage(sportsDayDataMap, mContext, userInfo.height, s3FirmwareVersion);

        sportsExtendInfo.maxCalorieOfUser = CommonMethod
                .getCalorieNew((int) sportsExtendInfo.maxCalorieOfUser,
                        userInfo.height, userInfo.weight) + sportsExtendInfo.basalMetabolicRate;
        sportsExtendInfo.maxMileageOfUser = CommonMethod.getDistanceKeepDecimal(mContext,
                userInfo.height, sportsExtendInfo.maxStepOfUser);

        if (testTime.equals(DateUtil.getNowTime("yyyy-MM-dd"))) {
            // For today, only the hours elapsed so far count towards basal metabolism
            sportsExtendInfo.sumCalorieOfDay = Math.round(CommonMethod.getCalorieNew((int) sportsExtendInfo.sumCalorieOfDay,
                    userInfo.height, userInfo.weight)) + (sportsExtendInfo.basalMetabolicRate / 24 * Integer.parseInt(DateUtil.getNowTime("HH")));
        } else {
            // For past days the whole daily basal rate is added. For today only the elapsed hours
            // count; for example, a rate of 1440 at 15:00 adds 60 × 15 = 900.
            sportsExtendInfo.sumCalorieOfDay = Math.round(CommonMethod
                    .getCalorieNew((int) sportsExtendInfo.sumCalorieOfDay,
                            userInfo.height, userInfo.weight)) + sportsExtendInfo.basalMetabolicRate;
        }

        sportsExtendInfo.sumMileageOfDay = sumMileageOfDay;

        // Only the calorie chart needs the basal and sport split for each hour.
        if (2 == sportsType) {
            transferDayCalorieDatas(userInfo);
        }
    }
    
    private void refreshWeekDatas(UserInfo userInfo) {
        // The week's days are passed as is to the database query.
        List<String> sql = DateUtil.getAllDaysOfWeek("yyyy-MM-dd", testTime);

        // One summary row comes back for each requested day, and the list builders rely on this
        // order for their week_day labels.
        sportsDatas = BraceletSql.getInstance(mContext)
                .getCalorieMileageByDays(AppConstants.CUR_USER_ID, sql);

        sportsExtendInfo.maxCalorieOfWeek = CommonMethod
                .getCalorieNew((int) sportsExtendInfo.maxCalorieOfWeek,
                        userInfo.height, userInfo.weight);
        sportsExtendInfo.maxMileageOfWeek = CommonMethod
                .getDistanceKeepDecimal(mContext, userInfo.height,
                sportsExtendInfo.maxStepOfWeek);


        // The sums are rebuilt from the per-day rows below, replacing whatever the database record
        // held for them.
        sportsExtendInfo.sumCalorieOfWeek = 0;
        sportsExtendInfo.sumMileageOfWeek = 0;
        
        for (CalorieMileageSummaryInfo sportsData : sportsDatas) {
            // Each day's distance is the walking distance plus the running distance, since the two
            // step kinds use different stride calculations.
            sportsData.totalCalorie = Math.round(CommonMethod
                    .getCalorieNew((int) sportsData.totalCalorie, userInfo.height, userInfo.weight));
            
            sportsData.totalMileage = CommonMethod.getDistanceKeepDecimal(mContext, 
                    userInfo.height, sportsData.walkTotalStep, 0, s3FirmwareVersion);
            sportsData.totalMileage += CommonMethod.getDistanceKeepDecimal(mContext, 
                    userInfo.height, sportsData.runTotalStep, 1, s3FirmwareVersion);
            // Rounds to two decimals in units of 1000; for example, 12345 → 1234.5 → 1235 → 12.35.
            // The sum uses this rounded value, so the total matches the shown rows.
            sportsData.totalMileage = Math.round(sportsData.totalMileage / 10f) / 100f;
           
            // Every day of the week adds a full day of basal rate to the calorie sum, whether or
            // not it had activity.
            sportsExtendInfo.sumCalorieOfWeek += sportsData.totalCalorie + sportsExtendInfo.basalMetabolicRate;
            sportsExtendInfo.sumMileageOfWeek += sportsData.totalMileage;
            
            // The row is scaled back (12.35 → 12350) to the same thousand-based storage the list
            // and chart divide by 1000.
            sportsData.totalMileage = sportsData.totalMileage * 1000;
        }
        
        // The total was summed in rounded thousands, so it is scaled back here as well.
        sportsExtendInfo.sumMileageOfWeek = sportsExtendInfo.sumMileageOfWeek * 1000;
    }
    
    /**
     * Same steps as refreshWeekDatas, applied to every day of the month that contains testTime.
     */
    private void refreshMonthDatas(UserInfo userInfo) {
        List<String> sql = DateUtil.getAllDaysOfMonth("yyyy-MM-dd", testTime);
        sportsDatas = BraceletSql.getInstance(mContext).getCalorieMileageByDays(AppConstants.CUR_USER_ID, sql);

        sportsExtendInfo.maxCalorieOfMonth = CommonMethod
                .getCalorieNew((int) sportsExtendInfo.maxCalorieOfMonth,
                        userInfo.height, userInfo.weight);
        sportsExtendInfo.maxMileageOfMonth = CommonMethod
                .getDistanceKeepDecimal(mContext, userInfo.height, sportsExtendInfo.maxStepOfMonth);

        sportsExtendInfo.sumCalorieOfMonth = 0;
        sportsExtendInfo.sumMileageOfMonth = 0;
        
        for (CalorieMileageSummaryInfo sportsData : sportsDatas) {
            sportsData.totalCalorie = Math.round(CommonMethod.getCalorieNew((int) sportsData.totalCalorie, 
                    userInfo.height, userInfo.weight));
            sportsData.totalMileage = CommonMethod.getDistanceKeepDecimal(mContext, 
                    userInfo.height, sportsData.walkTotalStep, 0, s3FirmwareVersion);
            sportsData.totalMileage += CommonMethod.getDistanceKeepDecimal(mContext, 
                    userInfo.height, sportsData.runTotalStep, 1, s3FirmwareVersion);
            // Same two-decimal rounding as for the week; for example, 8004 becomes 8.0 and is
            // later stored as 8000.
            sportsData.totalMileage = Math.round(sportsData.totalMileage / 10f) / 100f;
            
            // Each day of the month adds a full day of basal rate, so a 30-day month adds 30 times
            // the rate.
            sportsExtendInfo.sumCalorieOfMonth += sportsData.totalCalorie + sportsExtendInfo.basalMetabolicRate;
            sportsExtendInfo.sumMileageOfMonth += sportsData.totalMileage;
            
            sportsData.totalMileage = sportsData.totalMileage * 1000;
        }
        
        sportsExtendInfo.sumMileageOfMonth = sportsExtendInfo.sumMileageOfMonth * 1000;
    }

    /**
     * Makes every hour of the day hold a basal metabolism entry (type 0)
     * followed, if present, by the sport consumption entry (type 1).
     */
    private void transferDayCalorieDatas(UserInfo userInfo) {
        // Every hour of testTime is visited, so afterwards each hour has at least a basal bar,
        // even if the device recorded nothing.
        List<String> allHourOfADay = DateUtil.getAllHourOfDay("yyyy-MM-dd", testTime);
        for (String hour : allHourOfADay) {
            if (sportsDayDataMap.containsKey(hour)) {
                List<SportData> sportDatas = sportsDayDataMap.get(hour);
                // With two or more entries, the second entry takes the first two entries' combined
                // calories and the first becomes the basal share. For example, [30, 20] with a
                // rate of 1440 becomes [60, 50]. Entries beyond the second are left as they are.
                if (sportDatas.size() > 1) {
                    SportData sportData = sportDatas.get(1);
                    float caloric = sportData.caloric;
                    sportData.caloric = sportDatas.get(0).caloric + caloric;

                    sportDatas.get(0).caloric = sportsExtendInfo.basalMetabolicRate / 24;
                }else{
                    // A single recorded entry becomes the sport part (type 1), and a new basal
                    // entry is placed in front of it, so basal always comes first.
                    sportDatas.get(0).type = 1;
                    SportData sportData = new SportData();
                    sportData.caloric = sportsExtendInfo.basalMetabolicRate / 24;
                    sportData.type = 0;
                    sportDatas.add(0, sportData);
                }

            } else {
                // An hour without data gets a list holding only the basal entry.
                List<SportData> sportDatas = new ArrayList<>();
                SportData sportData = new SportData();
                sportData.caloric = sportsExtendInfo.basalMetabolicRate / 24;
                sportData.type = 0;
                sportDatas.add(sportData);
                sportsDayDataMap.put(hour, sportDatas);
            }
        }
    }

    /**
     * Converts to miles every distance value the current mode will display. Each value is divided
     * by 1000, converted, and multiplied by 1000 again, so the thousand-based storage is kept.
     */
    private void transferDatasMetricToBritish() {
        if (null != sportsExtendInfo) {
            sportsExtendInfo.maxMileageOfUser = CommonMethod
                    .transferMetricToBritish(2, sportsExtendInfo.maxMileageOfUser / 1000f) * 1000;
            sportsExtendInfo.maxMileageOfDay = CommonMethod
                    .transferMetricToBritish(2, sportsExtendInfo.maxMileageOfDay / 1000f) * 1000;
            sportsExtendInfo.maxMileageOfWeek = CommonMethod
                    .transferMetricToBritish(2, sportsExtendInfo.maxMileageOfWeek / 1000f) * 1000;
            sportsExtendInfo.maxMileageOfMonth = CommonMethod
                    .transferMetricToBritish(2, sportsExtendInfo.maxMileageOfMonth / 1000f) * 1000;
            sportsExtendInfo.sumMileageOfDay = CommonMethod
                    .transferMetricToBritish(2, 
                            sportsExtendInfo.sumMileageOfDay / 1000f) * 1000;
            sportsExtendInfo.sumMileageOfWeek = CommonMethod
                    .transferMetricToBritish(2, sportsExtendInfo.sumMileageOfWeek / 1000f) * 1000;
            sportsExtendInfo.sumMileageOfMonth = CommonMethod
                    .transferMetricToBritish(2, sportsExtendInfo.sumMileageOfMonth / 1000f) * 1000;
        }
        // The per-day rows are converted only in week and month mode, because only those modes
        // display them.
        if (checkedTag != 0 && null != sportsDatas && !sportsDatas.isEmpty()) {
            for (CalorieMileageSummaryInfo sportsData : sportsDatas) {
                sportsData.totalMileage = CommonMethod
                        .transferMetricToBritish(2, sportsData.totalMileage / 1000f) * 1000;
            }
        }

        // The target is converted on the same thousand-based scale and cut to an int.
        target = (int) (CommonMethod.transferMetricToBritish(2, target / 1000f) * 1000);

        // In day mode both the segment list and the values grouped in the bar map are converted.
        if (checkedTag == 0 && null != sportsDayDataList && !sportsDayDataList.isEmpty()) {
            for (SportData sportData : sportsDayDataList) {
                sportData.mileage = CommonMethod
                        .transferMetricToBritish(2, sportData.mileage / 1000f) * 1000;
            }
        }

        if (checkedTag == 0 && null != sportsDayDataMap && !sportsDayDataMap.isEmpty()) {
            for ( Map.Entry<String, List<SportData>> entry : sportsDayDataMap.entrySet() ) {
                for (SportData sportData : entry.getValue()) {
                    sportData.mileage = CommonMethod
                            .transferMetricToBritish(2, sportData.mileage / 1000f) * 1000;
                }
            }

        }
    }

    /**
     * Rebuilds the chart area from scratch: it removes the old views, adds a new header with axis
     * title and legend, then the chart for the current metric and period. It also updates the
     * summary texts.
     */
    private void refreshChartViews() {
        // Without removing the old views first, each refresh would add another header and chart
        // below the last.
        chartLinearLayout.removeAllViews();
        chartLinearLayout.addView(initChartHeader(yAxisTitle[sportsType]));
        switch (sportsType) {
            case 0:
                refreshStepChartViews();
                break;
            case 1:
                refreshMileageChartViews();
                break;
            case 2:
                refreshCaloricChartViews();
                break;
        }
    }

    /**
     * Shows the step chart and the summary row: the total for a day; for a week or month, the
     * daily average on the first line and the period total on the second.
     */
    private void refreshStepChartViews() {
        String descFormat = getString(R.string.sports_step_item_title);
        String dec = null;
        SpannableStringBuilder ssb = null;
        String dec2 = null;
        SpannableStringBuilder ssb2 = null;
        
        
        switch (checkedTag) {
            case 0:
                // Day charts take the hourly map, while week and month charts take the per-day
                // summary list; the target and extended info go to every chart.
                chartLinearLayout.addView(new SportDayBarUtils(SportsActivity.this, sportsType).initBarChartView(target, sportsDayDataMap, sportsExtendInfo));
                titleDate.setText(R.string.this_day);
                titleDateData.setVisibility(View.GONE);
                titleDescName.setVisibility(View.GONE);
                dec = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumStepOfDay));
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfDay)});

                break;
            case 1:
                chartLinearLayout.addView(new SportWeekBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(getResources().getString(R.string.day_average));
                titleDateData.setVisibility(View.VISIBLE);
                titleDescName.setVisibility(View.VISIBLE);
                titleDescName.setText(getResources().getString(R.string.this_week));
                // The average is taken over active days only, meaning days with walk or run steps.
                // For example, 21000 steps over 3 active days gives 7000.
                int size = 0;
                if(sportsDatas != null && sportsDatas.size() > 0){
                    for(int i = 0;i<sportsDatas.size();i++){
                        if(sportsDatas.get(i).walkStep != 0 || sportsDatas.get(i).runStep != 0){
                            size++;
                        }
                    }
                    if(size != 0){
                        dec2 = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumStepOfWeek/size));
                    }else{
                        dec2 = String.format(descFormat, 0);
                    }
                }
                
                // The period totals come from the extended record, not from summing sportsDatas
                // here.
                dec = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumStepOfWeek));
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfWeek)});
                if(size != 0){
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfWeek/size)});
                }else{
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{"0"});
                }

                break;
            case 2:
                chartLinearLayout.addView(new SportMonthBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.day_average);
                titleDateData.setVisibility(View.VISIBLE);
                titleDescName.setVisibility(View.VISIBLE);
                titleDescName.setText(R.string.this_month);
                dec = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumStepOfMonth));
                
                int size2 = 0;
                if(sportsDatas != null && sportsDatas.size() > 0){
                    for(int i = 0;i<sportsDatas.size();i++){
                        if(sportsDatas.get(i).walkStep != 0 || sportsDatas.get(i).runStep != 0){
                            size2++;
                        }
                    }
                    if(size2 != 0){
                        dec2 = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumStepOfMonth/size2));
                    }else{
                        dec2 = String.format(descFormat, 0);
                    }
                }
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfMonth)});
                if(size2 != 0){
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum(sportsExtendInfo.sumStepOfMonth/size2)});
                }else{
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{"0"});
                }
                
                break;
        }
        // The first summary line shows the day total or the period average, and the second line
        // shows the period total. In day mode ssb2 is null and its line is hidden.
        titleDesc.setText(ssb);
        titleDateData.setText(ssb2);
    }

    /**
     * Shows the calorie chart and one total: the day's sum up to now, or the week or month sum
     * with basal included. Calories never use the second summary line.
     */
    private void refreshCaloricChartViews() {
        String descFormat = getString(R.string.sports_calorie_item_dec);
        String dec = null;
        SpannableStringBuilder ssb = null;
        switch (checkedTag) {
            case 0:
                chartLinearLayout.addView(new SportDayBarUtils(SportsActivity.this, sportsType).initBarChartView(target, sportsDayDataMap, sportsExtendInfo));
                titleDate.setText(R.string.this_day);
                // Calorie sums are cut to whole numbers by the int cast before formatting.
                dec = String.format(descFormat, TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfDay));
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfDay)});
                break;
            case 1:
                chartLinearLayout.addView(new SportWeekBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.this_week);
                dec = String.format(descFormat, TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfWeek));
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfWeek)});
                break;
            case 2:
                chartLinearLayout.addView(new SportMonthBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.this_month);
                dec = String.format(descFormat, TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfMonth));
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum((int) sportsExtendInfo.sumCalorieOfMonth)});
                break;
        }
        titleDesc.setText(ssb);
    }

    /**
     * Shows the distance chart and summary in the same way as the step version, except that values
     * are divided by 1000 and shown with two decimals, in miles when unitTag is 2.
     */
    private void refreshMileageChartViews() {
        String descFormat = getString(R.string.sports_mileage_item_dec);
        if (2 == unitTag) {
            descFormat = getString(R.string.sports_mileage_item_dec_mile);
        }

        String dec = null;
        SpannableStringBuilder ssb = null;
        
        String dec2 = null;
        SpannableStringBuilder ssb2 = null;
        
        switch (checkedTag) {
            case 0:
                chartLinearLayout.addView(new SportDayBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDayDataMap, sportsExtendInfo));
                titleDate.setText(R.string.this_day);
                titleDateData.setVisibility(View.GONE);
                titleDescName.setVisibility(View.GONE);
                // sumMileageOfDay was summed in refreshDayDatas and, for miles, converted in
                // transferDatasMetricToBritish.
                dec = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumMileageOfDay / 1000f, 2));
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum(sportsExtendInfo.sumMileageOfDay / 1000f, 2)});
                break;
            case 1:
                chartLinearLayout.addView(new SportWeekBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.day_average);
                titleDateData.setVisibility(View.VISIBLE);
                titleDescName.setVisibility(View.VISIBLE);
                titleDescName.setText(R.string.this_week);
                
                dec = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumMileageOfWeek / 1000f, 2));
                
                // As for steps, the average counts only days with walk or run steps; for example,
                // 12.60 over 3 active days gives 4.20.
                int size = 0;
                if(sportsDatas != null && sportsDatas.size() > 0){
                    for(int i = 0;i<sportsDatas.size();i++){
                        if(sportsDatas.get(i).walkStep != 0 || sportsDatas.get(i).runStep != 0){
                            size++;
                        }
                    }
                    if(size != 0){
                        dec2 = String.format(descFormat, TextUtil.formatNum((sportsExtendInfo.sumMileageOfWeek / 1000f)/size, 2));
                    }else{
                        dec2 = String.format(descFormat, TextUtil.formatNum(0f,2));
                    }
                }
                
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum((sportsExtendInfo.sumMileageOfWeek / 1000f), 2)});
                
                if(size != 0){
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum((sportsExtendInfo.sumMileageOfWeek/1000f)/size,2)});
                }else{
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum(0f,2)});
                }
                break;

            case 2:
                chartLinearLayout.addView(new SportMonthBarUtils(SportsActivity.this,sportsType).initBarChartView(target, sportsDatas, sportsExtendInfo));
                titleDate.setText(R.string.day_average);
                titleDateData.setVisibility(View.VISIBLE);
                titleDescName.setVisibility(View.VISIBLE);
                titleDescName.setText(R.string.this_month);
                
                // The month total uses the sum rebuilt in refreshMonthDatas, scaled back from
                // thousands.
                dec = String.format(descFormat, TextUtil.formatNum(sportsExtendInfo.sumMileageOfMonth / 1000f, 2));
                
                int size2 = 0;
                if(sportsDatas != null && sportsDatas.size() > 0){
                    for(int i = 0;i<sportsDatas.size();i++){
                        if(sportsDatas.get(i).walkStep != 0 || sportsDatas.get(i).runStep != 0){
                            size2++;
                        }
                    }
                    if(size2 != 0){
                        dec2 = String.format(descFormat, TextUtil.formatNum((sportsExtendInfo.sumMileageOfMonth / 1000f)/size2, 2));
                    }else{
                        dec2 = String.format(descFormat, TextUtil.formatNum(0f,2));
                    }
                }
                
                ssb = TextUtil.formatStringColor(dec,
                        ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                        new String[]{TextUtil.formatNum((sportsExtendInfo.sumMileageOfMonth / 1000f), 2)});
                
                if(size2 != 0){
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum((sportsExtendInfo.sumMileageOfMonth/1000f)/size2,2)});
                }else{
                    ssb2 = TextUtil.formatStringColor(dec2,
                            ContextCompat.getColor(this, R.color.bracelet_result_sport_number),
                            new String[]{TextUtil.formatNum(0f,2)});
                }
                break;
        }
        // As in the step chart, the first line gets the day total or the period average, and the
        // second line the period total.
        titleDesc.setText(ssb);
        titleDateData.setText(ssb2);
    }


    /**
     * Creates a 20dp header row with the axis title on the left and, for steps and calories, two
     * colour legends on the right. It stores the row in chartHeaderRelativeLayout so that
     * initLegendView can add to it.
     */
    private View initChartHeader(int titleId) {
        chartHeaderRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 20f));
        chartHeaderRelativeLayout.setLayoutParams(lp);
        // The 16dp side padding indents both the title and the legends from the screen edges.
        chartHeaderRelativeLayout.setGravity(Gravity.TOP);
        chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16f), 0, DensityUtils.dp2px(this, 16f), 0);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        TextView textView = new TextView(this);
        textView.setText(titleId);
        textView.setTextSize(12f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        chartHeaderRelativeLayout.addView(textView, lp);

        // Distance has a single data series and gets no legend; steps show walk and run, and
        // calories show basal and sport consumption.
        if (sportsType == 0) {
            initLegendView(1, R.color.bracelet_chart_sport_walk, R.string.walk);
            initLegendView(2, R.color.bracelet_chart_sport_run, R.string.run);
        } else if (2 == sportsType) {
            initLegendView(1, R.color.bracelet_chart_sport_walk, R.string.basal_metabolism);
            initLegendView(2, R.color.bracelet_chart_sport_run, R.string.sports_consumption);
        }

        return chartHeaderRelativeLayout;
    }
    
    /**
     * Adds one legend, a label followed by a 10dp colour square, to the header being built. It
     * relies on initChartHeader having just set chartHeaderRelativeLayout.
     */
    private void initLegendView(int num, int view, int titleId) {
        RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Legend 1 sits against the right edge. Legend 2 is placed to the left of legend 1's
        // square, which has id 11, with a 16dp gap, so the legends read right to left.
        if (1 == num) {
            legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            legend_text_lp.addRule(RelativeLayout.LEFT_OF, (num - 1) * 10 + 1);
            legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 16f), 0);
        }
        TextView legend_text = new TextView(this);
        legend_text.setText(titleId);
        // The id scheme is num × 10 for the label and num × 10 + 1 for the square; for example,
        // legend 2 uses 20 and 21. The LEFT_OF rules above refer to these ids.
        legend_text.setId(num * 10);
        legend_text.setGravity(Gravity.CENTER);
        legend_text.setTextColor(ContextCompat.getColor(this, R.color.white));
        chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

        RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(this, 10f), DensityUtils.dp2px(this, 10f));
        legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Each square sits to the left of its own label, with a 5dp gap, and is centred vertically
        // in the row.
        legend_icon_lp.addRule(RelativeLayout.LEFT_OF, num * 10);
        legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5f), 0);
        View legend_icon = new View(this);
        legend_icon.setId(num * 10 + 1);
        legend_icon.setBackgroundResource(view);
        chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
    }

    /**
     * One list row: a time range, weekday or date title, plus the walk text and the run text. The
     * run text is hidden in day mode.
     */
    private class Bean {
        public String title;
        SpannableStringBuilder walkDesc;
        SpannableStringBuilder runDesc;

        public Bean(String title, SpannableStringBuilder walkDesc, SpannableStringBuilder runDesc) {
            this.title = title;
            this.walkDesc = walkDesc;
            this.runDesc = runDesc;
        }
    }

}

/*
 * Shows the user's bracelet sleep records for one day, one week or one month, and lets the user
 * step backward and forward through those periods. A shared date cursor (year_c, month_c, day_c)
 * and the mode fields flag, timeTag and strFlag decide which range BraceletSql is asked for. The
 * radio group resets the cursor to today and picks the mode; the header arrows move the cursor
 * through changeDate and then reload. Day mode merges neighbouring segments with mergeData,
 * reverses them and draws a segment bar, a start/end time line and a touch pole. Week and month
 * mode turn per-day totals into two stacked series for a bar chart and drop empty days from the
 * list. After each move, showOrNot hides the forward arrow at the latest period and setDate
 * rewrites the header title.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.SleepAdapter;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.dao.LinerTextView;
import com.zenmeno.bracelet.dao.SleepBarChart;
import com.zenmeno.bracelet.dao.SleepDrawPole;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SpecialCalendar;
import com.zenmeno.bracelet.utils.chart.StepSupportBarUtils;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.GraphicalView;

/**
 * initView reads the cursor that preInitView fills, and initEvent needs sc from preInitView and
 * the views found in initView, so these hooks must run in the order preInitView, initView,
 * initEvent.
 */
public class SleepDataShowActivity extends BaseActivity {
    private TextView wide_awake;
    private ImageView wide_awake_img = null;
    // 当天睡眠合计
    private RelativeLayout total_info = null;
    private ListView listview = null;
    private SleepAdapter adapter = null;
    private RadioGroup timeSlect_rdoGroup = null;
    private RadioButton day;
    private RadioButton week;
    private RadioButton month;
    /**
     * Outer chart container. In day mode it holds chart_llday (the segment bar plus, when there is
     * sleep, the pole) and chart_liner. In week and month mode all of its children are replaced by
     * one bar-chart view.
     */
    private FrameLayout chart_ll = null;
    private FrameLayout chart_llday = null;
    private FrameLayout chart_bar = null;
    private FrameLayout chart_liner = null;
    /**
     * A new instance is built on every week or month redraw and is never reused across periods.
     */
    private StepSupportBarUtils mBarChartUtils = null;// 柱状图管理类
    private GraphicalView chartView;
    private SleepDrawPole poleView2;
    /**
     * Clock labels for the day's first and last segment. changChartShowData(1) sets them, and
     * drawBarChart reads them and then resets both to empty strings.
     */
    private String dayStartTime = null;
    private String dayEndTime = null;
    /**
     * Week/month chart series in hours. Index 0 is light plus deep (the full bar height) and index
     * 1 is deep only. The list is rebuilt only when listSleeps has entries; otherwise it keeps its
     * previous contents.
     */
    private List<double[]> values = null;
    /**
     * Cleared together with values in changChartShowData; no entries are ever added to it.
     */
    private List<Date[]> datevalues = null;
    // 睡眠记录
    private TextView sleep_hour;
    private TextView sleep_minu;
    // 平均睡眠
    private LinearLayout avgTimeLayout;
    private TextView avg_sleep_hour;
    private TextView avg_sleep_minu;
    // 睡眠记录标签
    private TextView time_flage;
    // 平均睡眠标签
    private TextView time_flage_all;
    // 0代表天，1代表周，2代表月
    private int timeTag = 0;
    // 判断具体哪个选项被选中，1代表天，2代表周，3代表月。
    private int flag = 1;
    /**
     * Mode name handed to SleepDrawPole. changSelectShow keeps it in step with flag (1 day, 2
     * week, 3 month) and timeTag (0, 1, 2).
     */
    private String strFlag = "day";
    // 1代表左按钮，2代表右按钮
    private int leftorright;

    /**
     * Supplies leap-year checks and month lengths for the cursor arithmetic in changeDate and the
     * month ranges.
     */
    private SpecialCalendar sc;
    // 设置的目标
    private int target = 0;

    // 当前年份
    private int year_c = 0;
    // 当前月份
    private int month_c = 0;
    // 当前天
    private int day_c = 0;

    /**
     * Day-of-month, month and year of the first and last day of the current week. changeWeek fills
     * all six; setDate refreshes the days and months but not the years.
     */
    private int firstDayOfWeek;
    private int lastDayOfWeek;
    private int fmonth;
    private int fyear;
    private int lmonth;
    private int lyear;
    // 当前选中的时间
    private String dateString = null;
    // 周的开始时间，月的开始时间
    private String startTime = null;
    // 周的结束时间，月的结束时间
    private String endTime = null;
    // 按钮右边
    private ImageView baseEnter_temp;
    /**
     * Today as yyyy-MM-dd, fixed in preInitView, plus its three parts. The parts reset the cursor
     * on every tab change, and sysDate is the reference for "today" in titles and arrow
     * visibility.
     */
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";

    /**
     * Length of the starting month, computed once in initEvent and used by changSelectShow(3) as
     * the month's day count.
     */
    private int currDays = 0;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared scratch value: timeToDate, setDate and changeWeek each overwrite it with the last
     * date they built.
     */
    Date date = new Date();

    /**
     * The records currently being charted. mergeData, changChartShowData(1) and dealData each
     * replace it with a new list rather than editing it in place.
     */
    private List<SleepSummaryInfo> listSleeps = null;
    // 当前的睡眠总时间
    private int sumSleep = 0;
    /**
     * Read from Remember in initEvent with a default of 0 and passed to every BraceletSql query,
     * so records are filtered by bracelet type.
     */
    private int braceletType;

    /**
     * Every tab switch starts again from today's date (tomorrow in day mode after 18:00), clears
     * the total and rebuilds the data through changSelectShow.
     */
    private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 切换选项时回到当前日期
            year_c = Integer.valueOf(sys_year);
            month_c = Integer.valueOf(sys_month);
            day_c = Integer.valueOf(sys_day);
            sumSleep = 0;
            listview.scrollTo(0, 0);
            if (checkedId == day.getId()) {
                time_flage.setText(getResources().getString(R.string.this_day));
                avgTimeLayout.setVisibility(View.GONE);
                time_flage_all.setVisibility(View.GONE);
                wide_awake.setVisibility(View.VISIBLE);
                wide_awake_img.setVisibility(View.VISIBLE);
                // 18点以后显示次日的睡眠
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 18) {
                    dateString = timeToDate(year_c, month_c, day_c);
                } else {
                    // day_c can pass the month's last day here, for example reaching 32.
                    // timeToDate still yields the first day of the next month because
                    // GregorianCalendar is lenient by default, but day_c itself keeps the value
                    // 32.
                    day_c = day_c + 1;
                    dateString = timeToDate(year_c, month_c, day_c);
                }
                // changSelectShow(1) queries, merges and draws the day, and replaces the adapter
                // itself, so this branch needs no adapter code.
                changSelectShow(1);
            } else if (checkedId == week.getId()) {
                total_info.setVisibility(View.VISIBLE);
                wide_awake.setVisibility(View.GONE);
                wide_awake_img.setVisibility(View.GONE);
                tag_hour.setVisibility(View.VISIBLE);
                time_flage.setText(getResources().getString(R.string.day_average));
                avgTimeLayout.setVisibility(View.VISIBLE);
                time_flage_all.setVisibility(View.VISIBLE);
                time_flage_all.setText(R.string.this_week);
                changSelectShow(2);
                // dealData runs after changSelectShow has already built the chart values from the
                // unfiltered list. The bars therefore cover every day of the range, while the new
                // adapter below lists only days with some light or deep sleep.
                dealData();
                adapter = new SleepAdapter(mContext, listSleeps, 2);
                listview.setAdapter(adapter);
            } else if (checkedId == month.getId()) {
                total_info.setVisibility(View.VISIBLE);
                wide_awake.setVisibility(View.GONE);
                wide_awake_img.setVisibility(View.GONE);
                tag_hour.setVisibility(View.VISIBLE);
                time_flage.setText(getResources().getString(R.string.day_average));
                avgTimeLayout.setVisibility(View.VISIBLE);
                time_flage_all.setVisibility(View.VISIBLE);
                time_flage_all.setText(R.string.this_month);
                changSelectShow(3);
                dealData();
                adapter = new SleepAdapter(mContext, listSleeps, 3);
                listview.setAdapter(adapter);
            }
        }
    };

    @Override
    protected int getResId() {
        return R.layout.activity_sleepdatashow;
    }

    @Override
    protected void preInitView() {
        // A missing extra leaves the goal at 0; the goal is only passed on to the week/month bar
        // chart.
        target = getIntent().getIntExtra("target", 0);
        // 为初始时间变量赋值
        sysDate = sdf.format(date);
        // The yyyy-MM-dd parts are zero-padded; Integer.valueOf turns "03" into 3 for the cursor
        // fields.
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
        // Starts at today; initView may move it to tomorrow after 18:00.
        dateString = sysDate;
        year_c = Integer.valueOf(sys_year);
        month_c = Integer.valueOf(sys_month);
        day_c = Integer.valueOf(sys_day);
        sc = new SpecialCalendar();

    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        switch (tag) {
            // 左上按钮
            case R.id.showHead_left_btn:
                // Back arrow. changeDate moves the cursor one period back first, then the branch
                // for the current mode reloads and redraws, and finally the arrows and title are
                // refreshed.
                leftorright = 1;
                changeDate(flag, leftorright);
                // 修改前的时间改为之前的
                sumSleep = 0;
                listview.scrollTo(0, 0);
                if (flag == 3) {// 月
                    // The month range runs from day 1 to the month's length; a leap-year February
                    // gives 29 days, so the end date is day 29.
                    int days = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
                    startTime = timeToDate(year_c, month_c, 1);
                    endTime = timeToDate(year_c, month_c, days);
                    listSleeps.clear();
                    // getSleepsByDays takes the start date and a day count; getSumSleepsByDays
                    // takes the start and end dates and returns the total used for the hour/minute
                    // display.
                    listSleeps = BraceletSql.getInstance(mContext).getSleepsByDays(mContext, AppConstants.CUR_USER_ID,
                            startTime, days, 3, braceletType);
                    sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, startTime,
                            endTime, braceletType);
                    int sleepH = sumSleep / 60;
                    int lSleepM = sumSleep % 60;
                    sleep_hour.setText(String.valueOf(sleepH));
                    sleep_minu.setText(String.valueOf(lSleepM));
                    // Only days with some light or deep sleep count toward the average. For
                    // example, 1260 minutes over 3 such days gives 420, shown as 7 h 0 min. When
                    // no day qualifies, both fields show 0 instead of dividing by zero.
                    int count = 0;
                    for (int i = 0; i < listSleeps.size(); i++) {
                        int lightSleepTime = listSleeps.get(i).lightSleepTime;
                        if ((lightSleepTime + listSleeps.get(i).deepSleepTime) != 0) {
                            count++;
                        }
                    }
                    if (count != 0) {
                        int avgSleepH = sumSleep / count / 60;
                        int avgSleepM = (sumSleep / count) % 60;
                        avg_sleep_hour.setText(String.valueOf(avgSleepH));
                        avg_sleep_minu.setText(String.valueOf(avgSleepM));
                    } else {
                        avg_sleep_hour.setText("0");
                        avg_sleep_minu.setText("0");
                    }
                    // 切换图表数据
                    changChartShowData(3);
                    // The new chart view replaces everything in chart_ll, including the day-mode
                    // containers, which the day branch re-adds when the user returns.
                    mBarChartUtils = new StepSupportBarUtils(getApplicationContext());
                    mBarChartUtils.initData(values, 3, target, 2, month_c, days, 0);
                    chartView = mBarChartUtils.initBarChartView();
                    chart_ll.removeAllViews();
                    chart_ll.addView(chartView);
                    // The chart has already been fed the full month, so filtering here only
                    // affects the list the adapter receives next.
                    dealData();
                    adapter.setType(3);
                    adapter.setDataList(listSleeps);
                    adapter.notifyDataSetChanged();
                } else if (flag == 2) {// 周
                    // changeWeek recomputes both week ends including their years, so a week that
                    // crosses a year boundary starts in the earlier year.
                    changeWeek(year_c, month_c, day_c);
                    startTime = timeToDate(fyear, fmonth, firstDayOfWeek);
                    endTime = timeToDate(lyear, lmonth, lastDayOfWeek);
                    listSleeps.clear();
                    // Seven consecutive days from the week's first day.
                    listSleeps = BraceletSql.getInstance(mContext).getSleepsByDays(mContext, AppConstants.CUR_USER_ID,
                            startTime, 7, 2, braceletType);
                    sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, startTime,
                            endTime, braceletType);
                    int SleepH = sumSleep / 60;
                    int lSleepM = sumSleep % 60;
                    sleep_hour.setText(String.valueOf(SleepH));
                    sleep_minu.setText(String.valueOf(lSleepM));
                    int count = 0;
                    for (int i = 0; i < listSleeps.size(); i++) {
                        int lightSleepTime = listSleeps.get(i).lightSleepTime;
                        if ((lightSleepTime + listSleeps.get(i).deepSleepTime) != 0) {
                            count++;
                        }
                    }
                    if (count != 0) {
                        int avgSleepH = sumSleep / count / 60;
                        int avgSleepM = (sumSleep / count) % 60;
                        avg_sleep_hour.setText(String.valueOf(avgSleepH));
                        avg_sleep_minu.setText(String.valueOf(avgSleepM));
                    } else {
                        avg_sleep_hour.setText("0");
                        avg_sleep_minu.setText("0");
                    }
                    // 切换图表数据
                    changChartShowData(2);
                    mBarChartUtils = new StepSupportBarUtils(getApplicationContext());
                    mBarChartUtils.initData(values, 2, target, 2, 0, 0, 0);
                    chartView = mBarChartUtils.initBarChartView();
                    chart_ll.removeAllViews();
                    chart_ll.addView(chartView);
                    dealData();
                    adapter.setType(2);
                    adapter.setDataList(listSleeps);
                    adapter.notifyDataSetChanged();
                } else if (flag == 1) {// 天
                    dateString = timeToDate(year_c, month_c, day_c);
                    listSleeps.clear();
                    listSleeps = BraceletSql.getInstance(mContext).getSleepByDay(AppConstants.CUR_USER_ID, dateString,
                            braceletType);
                    // The adapter gets the raw records for the day, and only the chart path uses
                    // the merged list made next. mergeData builds new objects and never writes to
                    // its input, so the raw records stay as queried.
                    adapter.setDataList(listSleeps);
                    listSleeps = mergeData(listSleeps);
                    sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, dateString,
                            dateString, braceletType);

                    int SleepH = sumSleep / 60;
                    int lSleepM = sumSleep % 60;
                    sleep_hour.setText(String.valueOf(SleepH));
                    sleep_minu.setText(String.valueOf(lSleepM));
                    // Rebuilds the day layout from scratch: chart_bar goes inside chart_llday,
                    // then chart_llday and chart_liner go inside chart_ll. Clearing first is
                    // required because drawBarChart only adds views, and Android refuses to add a
                    // view that still has a parent.
                    chart_ll.removeAllViews();
                    chart_llday.removeAllViews();
                    chart_liner.removeAllViews();
                    chart_bar.removeAllViews();
                    chart_llday.addView(chart_bar);
                    chart_ll.addView(chart_llday);
                    chart_ll.addView(chart_liner);
                    // changChartShowData(1) reverses the merged list and sets dayStartTime and
                    // dayEndTime, which drawBarChart reads right after, so this order must be
                    // kept.
                    changChartShowData(1);
                    drawBarChart();
                    adapter.setType(1);
                    adapter.notifyDataSetChanged();
                }
                ShowLog.e("changeDate", "year_c = " + year_c + ",month_c = " + month_c + ",day_c = " + day_c);

                // The forward arrow is made visible first because showOrNot hides it when needed;
                // outside day mode it never shows it again.
                showHeadRightBtn.setVisibility(View.VISIBLE);
                showOrNot();
                setDate();
                break;
            // 右上按钮
            case R.id.showHead_right_btn:
                // Forward arrow; mirrors the back-arrow branches with the cursor moved one period
                // ahead.
                leftorright = 2;
                changeDate(flag, leftorright);
                // 修改后的时间改为之后的
                sumSleep = 0;
                listview.scrollTo(0, 0);
                if (flag == 3) {// 月
                    int days = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
                    startTime = timeToDate(year_c, month_c, 1);
                    endTime = timeToDate(year_c, month_c, days);
                    listSleeps.clear();
                    listSleeps = BraceletSql.getInstance(mContext).getSleepsByDays(mContext, AppConstants.CUR_USER_ID,
                            startTime, days, 3, braceletType);
                    sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, startTime,
                            endTime, braceletType);
                    int SleepH = sumSleep / 60;
                    int lSleepM = sumSleep % 60;
                    sleep_hour.setText(String.valueOf(SleepH));
                    sleep_minu.setText(String.valueOf(lSleepM));
                    int count = 0;
                    for (int i = 0; i < listSleeps.size(); i++) {
                        int lightSleepTime = listSleeps.get(i).lightSleepTime;
                        if ((lightSleepTime + listSleeps.get(i).deepSleepTime) != 0) {
                            count++;
                        }
                    }
                    if (count != 0) {
                        int avgSleepH = sumSleep / count / 60;
                        int avgSleepM = (sumSleep / count) % 60;
                        avg_sleep_hour.setText(String.valueOf(avgSleepH));
                        avg_sleep_minu.setText(String.valueOf(avgSleepM));
                    } else {
                        avg_sleep_hour.setText("0");
                        avg_sleep_minu.setText("0");
                    }
                    changChartShowData(3);
                    mBarChartUtils = new StepSupportBarUtils(getApplicationContext());
                    mBarChartUtils.initData(values, 3, target, 2, month_c, days, 0);
                    chartView = mBarChartUtils.initBarChartView();
                    chart_ll.removeAllViews();
                    chart_ll.addView(chartView);
                    dealData();
                    adapter.setType(3);
                    adapter.setDataList(listSleeps);
                    adapter.notifyDataSetChanged();
                } else if (flag == 2) {// 周
                    changeWeek(year_c, month_c, day_c);
                    startTime = timeToDate(fyear, fmonth, firstDayOfWeek);
                    endTime = timeToDate(lyear, lmonth, lastDayOfWeek);
                    listSleeps.clear();
                    listSleeps = BraceletSql.getInstance(mContext).getSleepsByDays(mContext, AppConstants.CUR_USER_ID,
                            startTime, 7, 2, braceletType);
                    sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, startTime,
                            endTime, braceletType);
                    int SleepH = sumSleep / 60;
                    int lSleepM = sumSleep % 60;
                    sleep_hour.setText(String.valueOf(SleepH));
                    sleep_minu.setText(String.valueOf(lSleepM));
                    int count = 0;
                    for (int i = 0; i < listSleeps.size(); i++) {
                        int lightSleepTime = listSleeps.get(i).lightSleepTime;
                        if ((lightSleepTime + listSleeps.get(i).deepSleepTime) != 0) {
                            count++;
                        }
                    }
                    if (count != 0) {
                        int avgSleepH = sumSleep / count / 60;
                        int avgSleepM = (sumSleep / count) % 60;
                        avg_sleep_hour.setText(String.valueOf(avgSleepH));
                        avg_sleep_minu.setText(String.valueOf(avgSleepM));
                    } else {
                        avg_sleep_hour.setText("0");
                        avg_sleep_minu.setText("0");
                    }
                    changChartShowData(2);
                    mBarChartUtils = new StepSupportBarUtils(getApplicationContext());
                    mBarChartUtils.initData(values, 2, target, 2, 0, 0, 0);
                    chartView = mBarChartUtils.initBarChartView();
                    chart_ll.removeAllViews();
                    chart_ll.addView(chartView);
                    dealData();
                    adapter.setType(2);
                    adapter.setDataList(listSleeps);
                    adapter.notifyDataSetChanged();
                } else if (flag == 1) {// 天
                    dateString = timeToDate(year_c, month_c, day_c);
                    listSleeps.clear();
                    listSleeps = BraceletSql.getInstance(mContext).getSleepByDay(AppConstants.CUR_USER_ID, dateString,
                            braceletType);
                    // Here the adapter type is set before the data list, whereas the back-arrow
                    // day branch sets it after; both end with notifyDataSetChanged.
                    adapter.setType(1);
                    adapter.setDataList(listSleeps);
                    listSleeps = mergeData(listSleeps);
                    sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, dateString,
                            dateString, braceletType);
                    int SleepH = sumSleep / 60;
                    int lSleepM = sumSleep % 60;
                    sleep_hour.setText(String.valueOf(SleepH));
                    sleep_minu.setText(String.valueOf(lSleepM));
                    chart_ll.removeAllViews();
                    chart_llday.removeAllViews();
                    chart_liner.removeAllViews();
                    chart_bar.removeAllViews();
                    chart_llday.addView(chart_bar);
                    chart_ll.addView(chart_llday);
                    chart_ll.addView(chart_liner);
                    changChartShowData(1);
                    drawBarChart();
                    adapter.notifyDataSetChanged();
                }
                showHeadRightBtn.setVisibility(View.VISIBLE);
                showOrNot();
                setDate();
                break;
            // 右下按钮
            case R.id.baseEnter:
                // Sharing requires network access; without it only a short toast is shown.
                if (CommonMethod.isNetworkAccessiable(mContext)) {
                    if (!CommonMethod.isFastDoubleClick()) {
                        // The button stays disabled until the share callback re-enables it, and
                        // isFastDoubleClick drops rapid repeat taps before that point.
                        baseEnter.setClickable(false);
                        new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                            @Override
                            public void onShareComplete() {
                                baseEnter.setClickable(true);
                            }
                        }, 1);
                    }
                } else {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }
                break;
            // 说明按钮
            case R.id.baseEnter_temp:
                // Opens the explanation text for sleep counting, taken from the sleep_content
                // string array.
                showNoticeDialog(R.array.sleep_content, getResources().getString(R.string.sleep_count));
                break;
        }
    }

    /**
     * Shows a DescriptionDialog with the lines of the given string-array resource under titleName.
     * It can't be closed by tapping outside; cancelling it, for example with Back, also calls
     * dismissProgressDialog.
     */
    private void showNoticeDialog(int content, String titleName) {
        String[] strArray = getResources().getStringArray(content);
        DescriptionDialog myDialog = new DescriptionDialog(SleepDataShowActivity.this, strArray, titleName);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dismissProgressDialog();
            }
        });
        // The title bar is removed before show, since Android only accepts window features
        // requested before the content is added.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ActivityLifecycle.getInstance().popAllUpActivity(SleepDataShowActivity.class);
    }

    @Override
    protected void initView() {
        RelativeLayout base_head = (RelativeLayout) findViewById(R.id.base_head);
        // The header takes the chart background colour so the head and chart area read as one
        // block.
        base_head.setBackgroundColor(getResources().getColor(R.color.heart_env_chart_bg));
        // 右边按钮
        baseEnter_temp = (ImageView) findViewById(R.id.baseEnter_temp);
        baseEnter_temp.setVisibility(View.VISIBLE);
        baseEnter_temp.setImageResource(R.drawable.act_bar_details_dark);
        // 图形布局
        chart_ll = (FrameLayout) findViewById(R.id.chart_ll);
        chart_llday = (FrameLayout) findViewById(R.id.chart_llday);
        chart_bar = (FrameLayout) findViewById(R.id.chart_bar);
        chart_liner = (FrameLayout) findViewById(R.id.chart_liner);

        // 头顶日期
        showHead = (TextView) findViewById(R.id.showHead);
        // 18点以后显示次日的睡眠
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // After 18:00 the day shown is tomorrow, so dateString and day_c move forward together.
        // timeToDate rolls an overflowing day, such as 31 + 1, into the next month.
        if (hour >= 18) {
            dateString = timeToDate(year_c, month_c, day_c + 1);
            day_c++;
            try {
                // changeTime reformats yyyy-MM-dd into the localised year-month-day pattern; if it
                // fails, the error is only printed and the header keeps its old text.
                showHead.setText(DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month_day),
                        dateString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dateString = timeToDate(year_c, month_c, day_c);
            try {
                showHead.setText(DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month_day),
                        dateString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 选项面板左按钮
        showHeadLeftBtn.setVisibility(View.VISIBLE);
        // 选项面板右按钮
        showHeadRightBtn.setVisibility(View.VISIBLE);

        baseEnter.setVisibility(View.VISIBLE);

        timeSlect_rdoGroup = (RadioGroup) findViewById(R.id.time_select);
        day = (RadioButton) findViewById(R.id.day);
        week = (RadioButton) findViewById(R.id.week);
        month = (RadioButton) findViewById(R.id.month);
        day.setTextColor(this.getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        week.setTextColor(this.getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        month.setTextColor(this.getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));

        listview = (ListView) findViewById(R.id.listview);

        time_flage = (TextView) findViewById(R.id.time_flage);
        total_info = (RelativeLayout) findViewById(R.id.total_info);
        time_flage.setText(getResources().getString(R.string.this_day));

        sleep_hour = (TextView) findViewById(R.id.sleep_hour);
        sleep_minu = (TextView) findViewById(R.id.sleep_minu);
        avgTimeLayout = (LinearLayout) findViewById(R.id.avgTimeLayout);
        avg_sleep_hour = (TextView) findViewById(R.id.avg_sleep_hour);
        avg_sleep_minu = (TextView) findViewById(R.id.avg_sleep_minu);

        time_flage_all = (TextView) findViewById(R.id.time_flage_all);
        wide_awake = (TextView) findViewById(R.id.wide_awake);
        wide_awake_img = (ImageView) findViewById(R.id.wide_awake_img);
        tag_hour = (TextView) findViewById(R.id.tag_hour);
    }

    /**
     * Hour-axis label. drawBarChart hides it with INVISIBLE, so its space is kept, and week and
     * month mode show it.
     */
    private TextView tag_hour;

    @Override
    protected void initViewListener() {
        // The arrows, share button and explanation button all route through onClick; the radio
        // group uses mChangeRadio.
        showHeadLeftBtn.setOnClickListener(this);
        showHeadRightBtn.setOnClickListener(this);
        baseEnter.setOnClickListener(this);
        baseEnter_temp.setOnClickListener(this);
        timeSlect_rdoGroup.setOnCheckedChangeListener(mChangeRadio);

    }

    @Override
    protected void initEvent() {
        // Loads the opening day view. It queries the records, shows the total, binds the raw
        // records to the list, then merges, reverses and draws in the same order the day branches
        // use.
        datevalues = new ArrayList<Date[]>();
        values = new ArrayList<double[]>();

        listSleeps = new ArrayList<SleepSummaryInfo>();
        // Month length at start-up, taken from the cursor, which after 18:00 on a month's last day
        // already holds the overflowed day but the same month.
        currDays = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
        braceletType = Remember.getInt("braceletType", 0);

        // 初始化柱状图
        listSleeps = BraceletSql.getInstance(mContext).getSleepByDay(AppConstants.CUR_USER_ID, dateString,
                braceletType);
        sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, dateString,
                dateString, braceletType);
        int SleepH = sumSleep / 60;
        int lSleepM = sumSleep % 60;
        sleep_hour.setText(String.valueOf(SleepH));
        sleep_minu.setText(String.valueOf(lSleepM));
        adapter = new SleepAdapter(mContext, listSleeps, 1);
        listview.setAdapter(adapter);
        // The merge happens after the adapter got the raw list, so the list rows and the chart
        // segments come from different lists.
        listSleeps = mergeData(listSleeps);
        changChartShowData(1);
        drawBarChart();
        showOrNot();

    }



    /**
     * Adds the day-mode views into containers the caller has already emptied and nested; it never
     * clears them itself. The segment bar and the start/end time line are always added when there
     * is a list, and the touch pole only when SleepBarChart reports a non-zero sum.
     */
    public void drawBarChart() {
        tag_hour.setVisibility(View.INVISIBLE);
        chart_bar.setVisibility(View.VISIBLE);
        // With a null list nothing is drawn, but tag_hour is still hidden and chart_bar shown.
        if (listSleeps != null) {

            sleepBar = new SleepBarChart(this, listSleeps);
            sleepBar.setVisibility(View.VISIBLE);

            chart_bar.addView(sleepBar, new ViewGroup.LayoutParams(
                    (int) android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) android.view.ViewGroup.LayoutParams.MATCH_PARENT));

            // dayStartTime and dayEndTime are empty strings when the day had no records, because
            // changChartShowData skips an empty list and the previous draw reset them. Before any
            // draw they are still null.
            View liner_view = new LinerTextView(this,
                    0, dayStartTime, dayEndTime, 2);

            // Reset after use so that a later empty day doesn't show this day's start and end
            // times.
            dayStartTime = "";
            dayEndTime = "";

            chart_liner.setVisibility(View.VISIBLE);

            chart_liner.addView(liner_view, new ViewGroup.LayoutParams(
                    (int) android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            // A zero sum means there is no sleep to point at, so no pole is attached.
            if (sleepBar.getSum() != 0) {

                poleView2 = new SleepDrawPole(mContext, year_c,
                        month_c, day_c,
                        listSleeps, strFlag,
                        sleepBar.getSum());
                poleView2.setVisibility(View.VISIBLE);

                chart_llday.addView(poleView2, new ViewGroup.LayoutParams(
                        (int) android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) android.view.ViewGroup.LayoutParams.MATCH_PARENT));

                // Returning true only for ACTION_DOWN claims the gesture, so this view keeps
                // receiving the MOVE and UP events of the same touch. The pole is shown while the
                // finger is down or moving and hidden on lift or any other action, and movePole
                // follows every event.
                chart_llday.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean b = false;
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            poleView2.setVisibility(View.VISIBLE);
                            b = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            poleView2.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            poleView2.setVisibility(View.VISIBLE);
                            break;

                        default:
                            poleView2.setVisibility(View.GONE);
                            break;
                        }
                        poleView2.movePole(event);
                        return b;
                    }
                });
            } else {
                // A pole from a previously shown day is detached, and touches on the day chart are
                // no longer handled.
                chart_llday.removeView(poleView2);
                chart_llday.setOnTouchListener(null);
            }

        }

    }

    /**
     * Sets the mode fields (flag 1–3, strFlag, timeTag 0–2) and loads the range around the cursor:
     * type 1 the day, type 2 the week containing it, type 3 its month. In week and month mode the
     * title and arrows are refreshed before the query. Filtering with dealData and setting up the
     * adapter are left to the caller.
     */
    private void changSelectShow(int type) {
        if (type == 1) {
            flag = 1;
            strFlag = "day";
            timeTag = 0;
            dateString = timeToDate(year_c, month_c, day_c);
            listSleeps.clear();
            listSleeps = BraceletSql.getInstance(mContext).getSleepByDay(AppConstants.CUR_USER_ID, dateString,
                    braceletType);

            sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, dateString,
                    dateString, braceletType);
            int SleepH = sumSleep / 60;
            int lSleepM = sumSleep % 60;
            sleep_hour.setText(String.valueOf(SleepH));
            sleep_minu.setText(String.valueOf(lSleepM));
            adapter.setType(1);
            adapter.setDataList(listSleeps);
            // A new adapter with the raw day records replaces the old one; the list is merged for
            // the chart only afterwards.
            adapter = new SleepAdapter(mContext, listSleeps, 1);
            listview.setAdapter(adapter);
            listSleeps = mergeData(listSleeps);

            chart_ll.removeAllViews();
            chart_llday.removeAllViews();
            chart_liner.removeAllViews();
            chart_bar.removeAllViews();
            chart_llday.addView(chart_bar);
            chart_ll.addView(chart_llday);
            chart_ll.addView(chart_liner);
            changChartShowData(1);
            drawBarChart();
            showHeadRightBtn.setVisibility(View.VISIBLE);
            showOrNot();
            setDate();

        } else if (type == 2) {
            flag = 2;
            strFlag = "week";
            timeTag = 1;
            // changeWeek must run first, because startTime and endTime are built from the
            // week-boundary fields it sets.
            changeWeek(year_c, month_c, day_c);

            startTime = timeToDate(fyear, fmonth, firstDayOfWeek);
            endTime = timeToDate(lyear, lmonth, lastDayOfWeek);
            // startTime and endTime are already set here, which showOrNot needs in order to
            // compare the week with today.
            showHeadRightBtn.setVisibility(View.VISIBLE);
            showOrNot();
            setDate();
            listSleeps.clear();
            listSleeps = BraceletSql.getInstance(mContext).getSleepsByDays(mContext, AppConstants.CUR_USER_ID,
                    startTime, 7, 2, braceletType);
            sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, startTime,
                    endTime, braceletType);
            int SleepH = sumSleep / 60;
            int lSleepM = sumSleep % 60;
            sleep_hour.setText(String.valueOf(SleepH));
            sleep_minu.setText(String.valueOf(lSleepM));
            int count = 0;
            for (int i = 0; i < listSleeps.size(); i++) {
                int lightSleepTime = listSleeps.get(i).lightSleepTime;
                if ((lightSleepTime + listSleeps.get(i).deepSleepTime) != 0) {
                    count++;
                }
            }
            if (count != 0) {
                int avgSleepH = sumSleep / count / 60;
                int avgSleepM = (sumSleep / count) % 60;
                avg_sleep_hour.setText(String.valueOf(avgSleepH));
                avg_sleep_minu.setText(String.valueOf(avgSleepM));
            } else {
                avg_sleep_hour.setText("0");
                avg_sleep_minu.setText("0");
            }
            changChartShowData(2);
            mBarChartUtils = new StepSupportBarUtils(getApplicationContext());
            mBarChartUtils.initData(values, 2, target, 2, 0, 0, 0);
            chartView = mBarChartUtils.initBarChartView();
            chart_ll.removeAllViews();
            chart_ll.addView(chartView);

        } else if (type == 3) {
            flag = 3;
            strFlag = "month";
            timeTag = 2;
            // The range ends on the cursor month's real last day, while the query below asks for
            // currDays days.
            int days = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
            startTime = timeToDate(year_c, month_c, 1);
            endTime = timeToDate(year_c, month_c, days);

            showHeadRightBtn.setVisibility(View.VISIBLE);
            showOrNot();
            setDate();
            listSleeps.clear();
            listSleeps = BraceletSql.getInstance(mContext).getSleepsByDays(mContext, AppConstants.CUR_USER_ID, startTime,
                    currDays, 3, braceletType);
            sumSleep = BraceletSql.getInstance(mContext).getSumSleepsByDays(AppConstants.CUR_USER_ID, startTime,
                    endTime, braceletType);
            int SleepH = sumSleep / 60;
            int lSleepM = sumSleep % 60;
            sleep_hour.setText(String.valueOf(SleepH));
            sleep_minu.setText(String.valueOf(lSleepM));
            int count = 0;
            for (int i = 0; i < listSleeps.size(); i++) {
                int lightSleepTime = listSleeps.get(i).lightSleepTime;
                if ((lightSleepTime + listSleeps.get(i).deepSleepTime) != 0) {
                    count++;
                }
            }
            if (count != 0) {
                int avgSleepH = sumSleep / count / 60;
                int avgSleepM = (sumSleep / count) % 60;
                avg_sleep_hour.setText(String.valueOf(avgSleepH));
                avg_sleep_minu.setText(String.valueOf(avgSleepM));
            } else {
                avg_sleep_hour.setText("0");
                avg_sleep_minu.setText("0");
            }
            changChartShowData(3);
            mBarChartUtils = new StepSupportBarUtils(getApplicationContext());
            mBarChartUtils.initData(values, 3, target, 2, month_c, currDays, 0);
            chartView = mBarChartUtils.initBarChartView();
            chart_ll.removeAllViews();
            chart_ll.addView(chartView);
        }
    }

    private SleepBarChart sleepBar;

    /**
     * Recomputes the week's first and last day-of-month and their months from the cursor, then
     * writes the header title for the current flag. Years are not refreshed here, so week titles
     * use fyear and lyear from the last changeWeek.
     */
    public void setDate() {
        // 通过日期calendar 获取当前的日期 month year title
        Calendar c = new GregorianCalendar();
        c.set(year_c, month_c - 1, day_c);
        date = c.getTime();
        Date d = SpecialCalendar.getFirstDayOfWeek(date);
        Date d1 = SpecialCalendar.getLastDayOfWeek(date);
        String getFirstDay = sdf.format(d);
        String getLastDay = sdf.format(d1);
        firstDayOfWeek = Integer.valueOf(getFirstDay.split("-")[2]);
        fmonth = Integer.valueOf(getFirstDay.split("-")[1]);
        lastDayOfWeek = Integer.valueOf(getLastDay.split("-")[2]);
        lmonth = Integer.valueOf(getLastDay.split("-")[1]);
        setDateForTitle(showHead, flag);
    }

    /**
     * Writes the header for flag 1 (day), 2 (week range) or 3 (year and month); any other value
     * leaves the text unchanged, and a formatting failure is only printed.
     */
    public void setDateForTitle(TextView textView, int flag) {
        switch (flag) {
        case 1:
            // Built without zero padding; for example, month 3 day 5 ends in "-3-5". The compare
            // and the last branch hand this unpadded form to DateUtil.
            String dateStr = year_c + "-" + month_c + "-" + day_c;
            // All three branches produce the same year-month-day pattern. They differ only in the
            // source string: the padded cursor date when it is today, dateString when it is one
            // day from today, otherwise the unpadded cursor.
            if (DateUtil.compareDate("yyyy-MM-dd", dateStr, sysDate) == 0) {
                String timeStr = timeToDate(year_c, month_c, day_c);
                String showTtime;
                try {
                    showTtime = DateUtil.changeTime("yyyy-MM-dd",
                            getString(R.string.date_title_year_month_day), timeStr);
                    textView.setText(showTtime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (CommonMethod.getSpendDay(dateString, sysDate) == 1) {
                try {
                    textView.setText(DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month_day),
                            dateString));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    textView.setText(
                            DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month_day),
                                    year_c + "-" + month_c + "-" + day_c));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        // Shows "first-last" as two month-day labels, so a week crossing a month end shows two
        // different months.
        case 2:
            try {
                String firstDay = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day),
                        fyear + "-" + fmonth + "-" + firstDayOfWeek);
                String lastDay = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day),
                        lyear + "-" + lmonth + "-" + lastDayOfWeek);
                textView.setText(firstDay + "-" + lastDay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 3:
            // 显示的月份格式
            try {
                String showTime = DateUtil.changeTime("yyyy-MM", getString(R.string.date_title_year_month),
                        year_c + "-" + month_c);
                textView.setText(showTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Moves the cursor one period in the direction given by leftorright (1 back, 2 forward) for
     * flag (1 day, 2 week, 3 month); any other value leaves the cursor unchanged.
     */
    public void changeDate(int flag, int leftorright) {
        // 左
        if (leftorright == 1) {
            switch (flag) {
            case 1:
                // 天
                day_c = day_c - 1;
                if (day_c < 1) {
                    month_c--;
                    if (month_c < 1) {
                        year_c--;
                        month_c = 12;
                    }
                    day_c = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
                }
                break;
            case 2:
                // 表周
                if (day_c - 7 < 1) {
                    month_c--;
                    day_c = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c) + (day_c - 7);
                    if (month_c < 1) {
                        year_c--;
                        month_c = 12;
                    }
                } else {
                    day_c = day_c - 7;
                }
                break;
            case 3:
                // 表月
                month_c = month_c - 1;
                if (month_c < 1) {
                    year_c--;
                    month_c = 12;
                }
                break;
            }
        }
        // 右
        if (leftorright == 2) {
            switch (flag) {
            case 1:
                // 天
                day_c = day_c + 1;
                // Example: day 30 of a 30-day month steps to 31, which is past the end, so it
                // becomes day 1 of the next month; December wraps to January of the next year.
                if (day_c > sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c)) {
                    day_c = 1;
                    month_c++;
                    if (month_c > 12) {
                        year_c++;
                        month_c = 1;
                    }
                }
                break;
            case 2:
                // 表周
                if (day_c + 7 > sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c)) {
                    day_c = day_c + 7 - sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
                    month_c++;
                    if (month_c > 12) {
                        year_c++;
                        month_c = 1;
                    }
                } else {
                    day_c = day_c + 7;
                }
                break;
            case 3:
                // 表月
                month_c = month_c + 1;
                if (month_c > 12) {
                    year_c++;
                    month_c = 1;
                }
                break;
            }
        }
    }

    /**
     * Fills the six week-boundary fields for the week that contains the given date. The week ends
     * come from SpecialCalendar and are formatted as yyyy-MM-dd and split. Unlike setDate, it also
     * sets fyear and lyear. It overwrites the shared date field.
     */
    public void changeWeek(int year, int month, int day) {

        // 通过日期calendar 获取当前的日期 month year title
        Calendar c = new GregorianCalendar();
        c.set(year, month - 1, day);
        date = c.getTime();
        Date d = SpecialCalendar.getFirstDayOfWeek(date);
        Date d1 = SpecialCalendar.getLastDayOfWeek(date);
        String getFirstDay = sdf.format(d);
        String getLastDay = sdf.format(d1);
        fyear = Integer.valueOf(getFirstDay.split("-")[0]);

        firstDayOfWeek = Integer.valueOf(getFirstDay.split("-")[2]);
        fmonth = Integer.valueOf(getFirstDay.split("-")[1]);
        lyear = Integer.valueOf(getLastDay.split("-")[0]);

        lastDayOfWeek = Integer.valueOf(getLastDay.split("-")[2]);
        lmonth = Integer.valueOf(getLastDay.split("-")[1]);
    }

    /**
     * Formats year, 1-based month and day as zero-padded yyyy-MM-dd; the month is shifted to
     * Calendar's 0-based form. Out-of-range days roll over, so day 32 of a 31-day month gives day
     * 1 of the next month. It overwrites the shared date field.
     */
    public String timeToDate(int year, int month, int day) {
        Calendar c = new GregorianCalendar();
        c.set(year, month - 1, day);
        date = c.getTime();
        String time = sdf.format(date);
        return time;
    }

    /**
     * Decides arrow visibility for the current timeTag. It only ever hides the forward arrow or
     * shows the back arrow, except in day mode, which can also show the forward arrow; callers
     * make the forward arrow visible beforehand.
     */
    private void showOrNot() {

        switch (timeTag) {
        case 0:
            // 0表天
            String selectDate = dateString + " 18:00:00";
            String sysTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");

            if (DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", selectDate, sysTime) >= 0) {
                showHeadRightBtn.setVisibility(View.INVISIBLE);
            } else if (DateUtil.compareDate("yyyy-MM-dd", dateString, sysDate) == 0) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (hour < 18) {
                    showHeadRightBtn.setVisibility(View.INVISIBLE);
                } else {
                    showHeadRightBtn.setVisibility(View.VISIBLE);
                }
            } else {
                showHeadLeftBtn.setVisibility(View.VISIBLE);

            }
            break;
        case 1:
            // 表周
            boolean bigWeek = CommonMethod.isBigWeek(startTime, endTime, sysDate);
            if (bigWeek) {
                showHeadRightBtn.setVisibility(View.INVISIBLE);
            } else {
                showHeadLeftBtn.setVisibility(View.VISIBLE);
            }
            break;
        case 2:
            // 表月
            boolean bigMonth = CommonMethod.isBigMonth(endTime, sysDate);
            if (bigMonth) {
                showHeadRightBtn.setVisibility(View.INVISIBLE);
            } else {
                showHeadLeftBtn.setVisibility(View.VISIBLE);
            }
            break;

        }

    }

    /**
     * Prepares chart input from listSleeps for the given mode; an empty or null list changes
     * nothing, including values and the day times.
     */
    private void changChartShowData(int type) {

        if (this.listSleeps != null && listSleeps.size() != 0) {
            int size = listSleeps.size();
            values.clear();
            datevalues.clear();
            if (1 == type) {
                // Day mode reverses the list into a new one, and the segment bar and pole later
                // draw from that order. The first entry's startTime and the last entry's endTime
                // then become the day's start and end labels.
                List<SleepSummaryInfo> list_Sleeps = listSleeps;
                listSleeps = new ArrayList<SleepSummaryInfo>();
                for (int i = size - 1; i >= 0; i--) {
                    listSleeps.add(list_Sleeps.get(i));
                }
                // AppConstants.timeFormat == 12 selects the twelve-hour label form from DateUtil;
                // any other value gives HH:mm.
                if (AppConstants.timeFormat == 12) {
                    dayStartTime = DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss",
                            listSleeps.get(0).startTime, 1);
                    dayEndTime = DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss",
                            listSleeps.get(size - 1).endTime, 1);
                } else {
                    dayStartTime = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm",
                            listSleeps.get(0).startTime);
                    dayEndTime = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm",
                            listSleeps.get(size - 1).endTime);
                }
            } else {
                double[] deepSleep = new double[size];
                double[] lightSleep = new double[size];
                // Week/month mode fills both arrays in reverse list order and converts minutes to
                // hours. For example, a day with deep 90 and light 150 gives deep 1.5 and a top
                // value of 1.5 + 2.5 = 4.0, so the light bar stacks on top of the deep one.
                for (int i = size - 1; i >= 0; i--) {
                    deepSleep[size - 1 - i] = listSleeps.get(i).deepSleepTime / 60D;
                    lightSleep[size - 1 - i] = listSleeps.get(i).lightSleepTime / 60D
                            + deepSleep[size - 1 - i];
                }
                // The full-height series is added first and the deep series second;
                // StepSupportBarUtils receives them in that order.
                values.add(lightSleep);
                values.add(deepSleep);
            }
        }

    }

    // 去除睡眠时间为0的数据
    private void dealData() {
        // Keeps a day when either light or deep sleep is non-zero, so days with only awake time
        // are dropped as well as empty ones.
        List<SleepSummaryInfo> sleeps_List = listSleeps;
        listSleeps = new ArrayList<SleepSummaryInfo>();
        for (int i = 0; i < sleeps_List.size(); i++) {
            SleepSummaryInfo sleepdata = sleeps_List.get(i);
            if (sleepdata.lightSleepTime != 0 || (sleepdata.deepSleepTime != 0)) {
                listSleeps.add(sleepdata);
            }
        }
    }

    /**
     * Joins neighbouring records of the same type into blocks. Once a block is closed, its
     * duration is recomputed as getSpendTime(start, end) / 60 and stored in the field for its
     * type: 0 light, 1 deep, 2 and 3 awoke. Example: deep 02:00–02:30, then deep 01:30–02:00, then
     * light 01:00–01:30 (with the gap test passing) gives a deep block 01:30–02:30 and a light
     * block 01:00–01:30. An empty input returns an empty list.
     */
    private List<SleepSummaryInfo> mergeData(List<SleepSummaryInfo> list) {
        List<SleepSummaryInfo> mergelist = new ArrayList<SleepSummaryInfo>();
        // Sentinel value, so the first record always opens a new block unless its own type is 5.
        int lastType = 5;
        String laststratTime = "";
        SleepSummaryInfo info = null;
        for (int i = 0; i < list.size(); i++) {
            SleepSummaryInfo sleep = list.get(i);

            // A record joins the open block when its type matches the previous record's type and
            // isExceedFiveMintue(previous start, this end, 2) returns false. The test therefore
            // measures from this record's end to the previous record's start.
            if (lastType == sleep.type
                    && !CommonMethod.isExceedFiveMintue(laststratTime, sleep.endTime, 2)) {
                if (info != null) {
                    // The block keeps its first record's endTime and takes each joined record's
                    // startTime, so it grows backward in time.
                    info.startTime = sleep.startTime;
                    // The last record closes the open block here, because the loop has no step
                    // after it.
                    if (i == list.size() - 1) {
                        if (info.type == 0) {
                            info.lightSleepTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                        } else if (info.type == 1) {
                            info.deepSleepTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                        } else if (info.type == 2) {
                            info.awokeTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                        } else if (info.type == 3) {
                            info.awokeTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                        }
                        mergelist.add(info);
                    }
                }
            } else {
                // A change of type or a gap closes the previous block before a new one starts from
                // a copy of this record.
                if (info != null) {
                    if (info.type == 0) {
                        info.lightSleepTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    } else if (info.type == 1) {
                        info.deepSleepTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    } else if (info.type == 2) {
                        info.awokeTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    } else if (info.type == 3) {
                        info.awokeTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    }
                    mergelist.add(info);
                }
                info = new SleepSummaryInfo();
                info.startTime = sleep.startTime;
                info.endTime = sleep.endTime;
                info.lightSleepTime = sleep.lightSleepTime;
                info.deepSleepTime = sleep.deepSleepTime;
                info.awokeTime = sleep.awokeTime;
                info.type = sleep.type;
                // A single last record that starts its own block is closed and added immediately.
                if (i == list.size() - 1) {
                    if (info.type == 0) {
                        info.lightSleepTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    } else if (info.type == 1) {
                        info.deepSleepTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    } else if (info.type == 2) {
                        info.awokeTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    } else if (info.type == 3) {
                        info.awokeTime = CommonMethod.getSpendTime(info.startTime, info.endTime) / 60;
                    }
                    mergelist.add(info);
                }
            }
            // The type and start of the raw record, not of the merged block, are kept for the next
            // comparison.
            lastType = sleep.type;
            laststratTime = sleep.startTime;
        }
        return mergelist;
    }
}

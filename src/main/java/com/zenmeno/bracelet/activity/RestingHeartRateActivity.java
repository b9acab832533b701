/*
 * Shows resting heart rate over a time window as a line chart and as a table grouped by day,
 * newest day first. The window is held in xAxisMin/xAxisMax. Start-up, the 7/30-day radio buttons
 * and chart panning all move it, then call changeTestTimeShow, refreshAllDatas and
 * refreshChartViews or initTableDatas to bring the title, data, table and chart into line.
 * refreshAllDatas loads readings for three window widths around the visible range into
 * heartRateDatas, but the table rows and the average use only the visible part. The chart and
 * table are linked: panning rebuilds the table, and tapping a chart point highlights and scrolls
 * to the matching row through BasicDataAdapter.getRowNum.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.ChartDataUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.chart.BaseSupportUtils;
import com.zenmeno.bracelet.utils.chart.RestingHeartRateChartUtil;
import com.zenmeno.bracelet.view.DescriptionDialog;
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
 * 储存静息心率表格和折线图
 *
 */

public class RestingHeartRateActivity extends BaseActivity {

    /** 对象*/
    private RelativeLayout chartHeaderRelativeLayout; //曲线图表头父窗体
    /**
     * Rebuilt by setting a new adapter whenever tableDatas changes.
     */
    private TableFixHeaders table;  //表格
    /**
     * Stays null until initEvent creates it; refreshAllDatas only replaces it once it exists.
     */
    private BasicDataAdapter adapter; //表格适配器
    private RadioGroup typeSelect; //单选图表
    private RadioButton week;     //按周查看静息心率数据
    private RadioButton month;    //按月查看静息心率数据
    private LinearLayout chartLinearLayout;  //曲线图窗体
    /**
     * Recreated by each refreshChartViews and added after the header in chartLinearLayout.
     */
    private GraphicalView graphicalView; //曲线图

    /**
     * Recreated by each refreshChartViews; the pan callback uses the current instance to push
     * reloaded data into the chart.
     */
    private RestingHeartRateChartUtil heartRateChartUtil;
    //成员变量定义
    private Map<String, List<BasicData>> tableDatas = new TreeMap<String, List<BasicData>>().descendingMap(); //表格数据行集合数据
    /**
     * One flag per chart type; only index chartTypeTag is set, and preInitView turns the set flags
     * into selectChartType.
     */
    private boolean[] mChartTypes;//图表类型数组
    /**
     * Sorted by key so initTableDatas can cut out the visible range with subMap; refreshAllDatas
     * fills it for three window widths.
     */
    private TreeMap<String, HeartRateData> heartRateDatas;	//心率图表数据
    private HeartRateExtendInfo heartRateExtendInfo;  //心率图表统计数据
    private PopupWindow shareHelpPopwindWind = null;   //顶部右侧弹出框窗体
    /**
     * With a single type, every per-type array below has one entry, index 0.
     */
    private final int mChartTypesNum = 1; //图表类型总数
    /**
     * Day (yyyy-MM-dd) at the middle of the window, used to query heartRateExtendInfo.
     */
    private String testTime;         //测试时间
    private String testTimeTitle; //测试时间标题
    /**
     * Integer mean of the non-zero readings in the visible window; 0 means none and hides the
     * average legend.
     */
    private int avgHeartRate = 0;  //全部平均心率

    private long xAxisMin;    //x轴起始时间
    private long xAxisMax;    //x轴结束时间
    /**
     * Kept equal to xAxisMax − xAxisMin; refreshAllDatas extends the fetch by this much on each
     * side.
     */
    private long xAxisLength;  //x轴时间长度
    /**
     * Right edge fixed at start-up. The radio buttons anchor both ranges to it, so switching range
     * drops any pan.
     */
    private long nowDayTime;   //当天结束时间
    /**
     * Selected chart type indexes in display order; table column c shows type
     * selectChartType.get(c).
     */
    private List<Integer> selectChartType = new ArrayList<>(); //选择图表类型
    private int chartTypeTag = 0;             //选择图表类型标签
    /**
     * 1 for the 7-day range, 2 for the 30-day range; passed to RestingHeartRateChartUtil.
     */
    private int checkedDateTag = 1;           //下方导航栏选项标签

    /** 资源数字常量*/
    private int[] titleDesc = new int[] { R.string.resting_heartRate, R.string.time}; //图表标题

    /**
     * Indexed by chart type, like chartColor and chartDarkColor below.
     */
    private int[] unitDesc = new int[] { R.string.cycles_per_minute };	//图表所对应单位

    /**
     * Body cell background per chart type.
     */
    private int[] chartColor = new int[] { R.color.chart_heart_rate };	//图表所对应颜色

    /**
     * Header cell background per chart type.
     */
    private int[] chartDarkColor = new int[] { R.color.chart_heart_rate_dark }; 	//表头图表所对应颜色

    /**
     * 抽象方法加载
     */
    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main_temp;
    }

    /**
     * 数据加载
     */
    @Override
    protected void preInitView() {
        // Builds the selection list from the flags; with one type and chartTypeTag 0 this yields
        // selectChartType = [0].
        mChartTypes =new boolean[mChartTypesNum];
        mChartTypes[chartTypeTag]=true;
        for (int j = 0; j <mChartTypesNum; j++) {
            if (mChartTypes[j]) {
                selectChartType.add(j);
            }
        }

        //加载图表时间信息
        testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date()); //当前日期（YYYY-MM-DD）
        // Window starts one hour before midnight six days back: today's 00:00 minus 6 days minus 1
        // hour.
        xAxisMin = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", testTime+" " + "00:00:00").getTime() - (6 * 24 * 60 * 60 * 1000L) - (60 * 60 * 1000L);
        // Ends one hour after the 24:00 end of today, giving a span of 7 days plus 2 hours, the
        // same width the 7-day radio button produces.
        xAxisMax = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", testTime+" " + "24:00:00").getTime() + (60 * 60 * 1000L);
        xAxisLength = xAxisMax - xAxisMin;
        // Freezes today's right edge for later range switches.
        nowDayTime = xAxisMax;
        // Title dates are taken one day inside each edge to step past the extra hour. min + 1 day
        // falls on the day six days back, and max − 1 day falls on today, so the title covers
        // seven days.
        testTimeTitle=DateUtil.convertDateToString(getString(R.string.date_title_month_day), new Date(xAxisMin + (24 * 60 * 60 * 1000L)))
                + "-" + DateUtil.convertDateToString(getString(R.string.date_title_month_day), new Date(xAxisMax - (24 * 60 * 60 * 1000L)));

        // Loads data and table rows. While chartLinearLayout and adapter are unset, initTableDatas
        // and refreshAllDatas skip their view updates.
        refreshAllDatas();//初始化图表数据
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initView() {
        baseHead.setBackgroundColor(getResources().getColor(R.color.heart_env_chart_bg));
        table = (TableFixHeaders) findViewById(R.id.table);

        // The range selector and chart container live in a separate header layout, inflated here
        // and appended to head_View.
        View view = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
        view.setBackgroundColor(getResources().getColor(R.color.heart_env_chart_bg));
        typeSelect = (RadioGroup) view.findViewById(R.id.date_mode_select);
        week = (RadioButton) view.findViewById(R.id.date_mode_day);
        month = (RadioButton) view.findViewById(R.id.date_mode_month);
        chartLinearLayout = (LinearLayout) view.findViewById(R.id.chart_ll);
        LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
        headView.addView(view);
    }

    /**
     * 设置各种点击事件
     */
    @Override
    protected void initViewListener() {
        // Both enter buttons and the title arrows route to onClick.
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
        showHeadLeftBtn.setOnClickListener(this);
        showHeadRightBtn.setOnClickListener(this);
        // Range changes go through groupCheckedChangeListener, not onClick.
        typeSelect.setOnCheckedChangeListener(groupCheckedChangeListener);
    }

    /**
     * 设置表格适配器
     */
    @Override
    protected void initEvent() {
        // Shows the title computed in preInitView.
        showHead.setText(testTimeTitle);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_details_dark);
        week.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        // Labels are built in code as 7 or 30 plus the localized days string; date_mode_day is the
        // 7-day button.
        week.setText("7" + getString(R.string.days));
        month.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_heart_env_textcolor_selector));
        month.setText("30" + getString(R.string.days));
        // The adapter wraps tableDatas itself, already filled by preInitView.
        adapter = new BasicDataAdapter(mContext, tableDatas);
        table.setAdapter(adapter);
    }

    /**
     * 当activity启动时，初始化曲线图
     */
    @Override
    protected void onStart() {
        // The chart is rebuilt on every start with the current window, so a panned range is kept
        // when the activity returns.
        refreshChartViews(xAxisMin, xAxisMax); //重新绘制曲线图
        super.onStart();
    }

    /**
     * 左侧导航点击切换天数
     */
    private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the checked id from the group. Both cases anchor the right edge at nowDayTime
            // and subtract the range plus 2 hours, so 7 days + 2 h matches the start-up width.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.date_mode_day:
                    xAxisMax = nowDayTime;
                    xAxisMin = xAxisMax - (7 * 24 * 60 * 60 * 1000L) - (2 * 60 * 60 * 1000L);
                    checkedDateTag = 1;
                    break;
                case R.id.date_mode_month:
                    xAxisMax = nowDayTime;
                    xAxisMin = xAxisMax - (30 * 24 * 60 * 60 * 1000L) - (2 * 60 * 60 * 1000L);
                    checkedDateTag = 2;
                    break;
            }
            // Order matters. The title and testTime are updated first because refreshAllDatas uses
            // testTime for its extended-info query, and the data must be reloaded before the chart
            // is rebuilt from heartRateDatas.
            xAxisLength = xAxisMax - xAxisMin;
            changeTestTimeShow();
            refreshAllDatas();
            refreshChartViews(xAxisMin, xAxisMax);
        }
    };

    /**
     * 点击事件中各个操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击分享按钮的操作
            case R.id.action_share:
                // Dismisses the drop-down menu, if one was shown, before acting.
                if (shareHelpPopwindWind != null) {
                    shareHelpPopwindWind.dismiss();
                }
                // Sharing needs network access; without it only a toast is shown.
                if(!CommonMethod.isNetworkAccessiable(mContext)){
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }else{
                    // isFastDoubleClick filters repeated taps, and baseEnter stays unclickable
                    // until ShareUtils reports completion through the callback.
                    if(!CommonMethod.isFastDoubleClick()){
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
            //点击帮助按钮的操作
            case R.id.action_help:
                if (shareHelpPopwindWind != null) {
                    shareHelpPopwindWind.dismiss();
                }
                // Help text follows the selected chart type; chartTypeTag is 0 here, so the heart
                // rate text is shown.
                switch (chartTypeTag) {
                    case 0:
                        showNoticeDialog(R.array.heart_content, R.string.heart_rate);
                        break;
                    case 1:
                        showNoticeDialog(R.array.surfaceTem_content, R.string.surface_temperature);
                        break;
                }
                break;
            //左侧按钮，刷新标题时间
            case R.id.showHead_left_btn:
                // Both header arrows only re-render the title and testTime from the current
                // window; they do not move it.
                changeTestTimeShow();
                break;
            //右侧按钮，刷新标题时间
            case R.id.showHead_right_btn:
                changeTestTimeShow();
                break;
            //右上角按钮显示静息心率说明
            case R.id.baseEnter:
                // The top-right button explains resting heart rate regardless of chart type.
                showNoticeDialog(R.array.heart_resting_content, R.string.resting_heartRate);
                break;
        }
    }

    /**
     * 弹出顶部弹出框操作
     * @param view			弹出布局的view
     * @param local_parent	显示view的父view
     */
    private void shareHelpPopwind(View view, View local_parent) {
        // Menu width depends on the language code: 100 dp for zh-cn, 130 dp otherwise.
        if (AppConstants.lanCode.equals("zh-cn")) {
            shareHelpPopwindWind = new PopupWindow(view, DensityUtils.dp2px(mContext, 100), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            shareHelpPopwindWind = new PopupWindow(view, DensityUtils.dp2px(mContext, 130), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        shareHelpPopwindWind.setFocusable(true);
        // Focusable, with a background and outside touch enabled, so a tap outside the popup
        // dismisses it.
        shareHelpPopwindWind.setBackgroundDrawable(new BitmapDrawable());
        shareHelpPopwindWind.setTouchable(true);
        shareHelpPopwindWind.setOutsideTouchable(true);
        shareHelpPopwindWind.setContentView(view);
        if (AppConstants.lanCode.equals("zh-cn")) {
            // The negative x offset (65 or 92 dp, matching the width choice) shifts the menu left
            // under its anchor; the y offset is 20 px.
            shareHelpPopwindWind.showAsDropDown(local_parent, -DensityUtils.dp2px(mContext, 65), 20);
        } else {
            shareHelpPopwindWind.showAsDropDown(local_parent, -DensityUtils.dp2px(mContext, 92), 20);
        }
        shareHelpPopwindWind.update();
    }

    /**
     * 初始化弹出框界面
     */
    private View getDetailsPick() {
        // Inflates the menu with the settings entry and its divider hidden; share and help reach
        // onClick as action_share and action_help.
        View cameraView = LayoutInflater.from(mContext).inflate(R.layout.action_details_popwindow, null);
        cameraView.findViewById(R.id.action_set).setVisibility(View.GONE);
        cameraView.findViewById(R.id.line1).setVisibility(View.GONE);
        LinearLayout action_share = (LinearLayout) cameraView.findViewById(R.id.action_share);
        LinearLayout action_help = (LinearLayout) cameraView.findViewById(R.id.action_help);
        action_share.setOnClickListener(this);
        action_help.setOnClickListener(this);
        return cameraView;
    }

    /**
     * 心率温度弹出框操作
     * @param resId	弹出框内容资源id
     * @param id	弹出框标题资源id
     */
    private void showNoticeDialog(int resId,int id) {
        // Each string of the array resource becomes one content entry of the dialog, titled by the
        // string id.
        String[] contents = getResources().getStringArray(resId);
        DescriptionDialog myDialog = new DescriptionDialog(this, contents, getString(id));
        myDialog.setCanceledOnTouchOutside(false);
        // Outside touches do not cancel the dialog; when it is cancelled, any progress dialog from
        // BaseActivity is dismissed too.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dismissProgressDialog();
            }
        });
        // Title bar is turned off before the dialog is shown.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();

    }

    /**
     * 用户交互时处理activity栈
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every user interaction, passing this class to ActivityLifecycle.
        ActivityLifecycle.getInstance().popAllUpActivity(RestingHeartRateActivity.class);
    }

    /**
     * 表格基本数据类
     *
     */
    private class BasicData {
        /**表格每行基本数据值*/
        private final String[] data;

        /**
         * 构造方法
         * @param time		探测时间
         * @param heartRate	静息心率数据
         */
        private BasicData(String time, String heartRate) {
            // Row cells: index 0 is the day label, index 1 the heart rate text; the adapter reads
            // heart-rate cells as data[selectChartType.get(c) + 1].
            this.data = new String[] { time, heartRate };
        }

        /**
         * 构造方法
         * @param time		探测时间
         * @param heartRate	静息心率数据
         */
        private BasicData(String time, int heartRate) {
            // A zero reading is stored as "F"; getBody paints it black, and initTableDatas leaves
            // zero readings out of the average.
            this.data = new String[] { time, (heartRate == 0) ? "F" : heartRate + "" };
        }

        /**
         * 获取时间
         * @return
         */
        public String getTime() {
            // The day label, used by getRowNum for matching.
            return data[0];
        }
    }


    /**
     * 初始化表格集合数据
     * @param startTime	开始时间
     * @param endTime	结束时间
     */
    private void initTableDatas(String startTime, String endTime) {
        // Clears the shared map in place, so the adapter holding it sees the new rows even before
        // it is replaced.
        tableDatas.clear();
        int heartRateDataNum = 0;
        int heartRateDataSum = 0;
        // Bounds are formatted yyyy-MM-dd HH:mm:ss, so this is a string range over the map's keys,
        // including startTime and excluding endTime.
        Iterator<Map.Entry<String, HeartRateData>> iterator = heartRateDatas.subMap(startTime, endTime).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HeartRateData> heartRateENVData = iterator.next();
            // Rows are grouped by the first 10 characters of testTime, its day; the row's own
            // label is that same day string.
            String familyKey = heartRateENVData.getValue().testTime.substring(0, 10);
            BasicData basicData = new BasicData(heartRateENVData.getValue().testTime.substring(0, 10), heartRateENVData.getValue().size);
            // Zero readings count as missing for the average.
            if (heartRateENVData.getValue().size != 0) {
                heartRateDataSum += heartRateENVData.getValue().size;
                heartRateDataNum++;
            }
            if (tableDatas.containsKey(familyKey)) {
                // Entries arrive in ascending key order and each is inserted at the front, so
                // within a day the latest entry comes first, matching the newest-first order of
                // days.
                tableDatas.get(familyKey).add(0, basicData);
            } else {
                List<BasicData> basicDataByDate = new ArrayList<>();
                basicDataByDate.add(basicData);
                tableDatas.put(familyKey, basicDataByDate);
            }
        }

        // Integer division truncates: 60, 62 and 65 give 187 / 3 = 62. With no non-zero readings
        // the average is 0.
        if (heartRateDataNum != 0) {
            avgHeartRate = heartRateDataSum / heartRateDataNum;
        } else {
            avgHeartRate = 0;
        }

        //平均心率添加
        if (chartLinearLayout != null) {
            // Swaps the header that refreshChartViews placed at index 0, so the average legend
            // shows the new value; the layout must already hold that header.
            chartLinearLayout.removeViewAt(0);
            chartLinearLayout.addView(initChartHeader(unitDesc[chartTypeTag]), 0);
        }
    }

    /**
     * 根据当前x轴范围刷新标题时间和测试时间
     */
    private void changeTestTimeShow() {
        // Uses the same one-day inset at each edge as the start-up title.
        testTimeTitle = DateUtil.convertDateToString(getString(R.string.date_title_month_day)
                        , new Date(xAxisMin + (24 * 60 * 60 * 1000L)))
                + "-" + DateUtil.convertDateToString(getString(R.string.date_title_month_day),new Date(xAxisMax - (24 * 60 * 60 * 1000L)));
        showHead.setText(testTimeTitle);
        // The midpoint of a 7-day window falls on its fourth day, which becomes testTime.
        testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date((xAxisMin + xAxisMax)/2));
    }

    /**
     * 重新刷新所有图表数据
     */
    private void refreshAllDatas() {
        // Fetches one window width beyond each edge: for span L the query covers [min − L, max +
        // L], giving the chart data past both visible edges.
        heartRateDatas = ChartDataUtil.getRestingHeartRateNew(mContext,
                DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMin - xAxisLength)),
                DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMax + xAxisLength)));
        // Extended statistics are fetched for the single day in testTime, for the current user.
        heartRateExtendInfo = BraceletSql.getInstance(mContext).getHeartRateExtendInfoByDay(AppConstants.CUR_USER_ID, testTime);
        // Table rows and the average use only the visible window, not the wider fetched range.
        initTableDatas(DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMin)), DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMax)));
        // Skipped while no adapter exists; otherwise a new adapter makes the table redraw with the
        // rebuilt rows.
        if (adapter != null) {
            adapter = new BasicDataAdapter(mContext, tableDatas);
            table.setAdapter(adapter);
        }
    }

    /**
     * 重新刷新曲线图数据
     * @param xMin	X坐标最小值
     * @param xMax	X坐标最大值
     */
    private void refreshChartViews(double xMin, double xMax) {
        // Clears the chart area and re-adds the header at index 0, where initTableDatas later
        // swaps it.
        chartLinearLayout.removeAllViews();
        chartLinearLayout.addView(initChartHeader(unitDesc[chartTypeTag]));
        // A fresh chart helper per call, carrying the current range tag and chart selection.
        heartRateChartUtil = new RestingHeartRateChartUtil(this, checkedDateTag, selectChartType);
        graphicalView = heartRateChartUtil.initLineGraphView(xMin, xMax, heartRateDatas, heartRateExtendInfo,
                new BaseSupportUtils.OnPanListener() {
                    @Override
                    public void onPan(long startTime, long endTime, boolean reload) {
                        // Panning moves the window to the range the chart reports and keeps the
                        // title and testTime in step.
                        xAxisMin = startTime;
                        xAxisMax = endTime;
                        xAxisLength = xAxisMax - xAxisMin;
                        changeTestTimeShow();
                        // With reload, data is refetched around the new window, the table is
                        // rebuilt and the new map goes to the existing chart. Without it, only the
                        // table is rebuilt from the cached heartRateDatas.
                        if (reload) {
                            refreshAllDatas();
                            heartRateChartUtil.setDateSet(selectChartType, heartRateDatas);
                        } else {
                            initTableDatas(DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMin)), DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMax)));
                            adapter = new BasicDataAdapter(mContext, tableDatas);
                            table.setAdapter(adapter);
                        }
                    }
                }, new BaseSupportUtils.OnClickPointListener() {
                    @Override
                    public void onClickPoint(String recentKey) {
                        // getRowNum maps the tapped point's key to a table row and marks it
                        // highlighted; the table then scrolls to that row.
                        table.scrollToPosition(adapter.getRowNum(recentKey), 0);
                    }
                });
        chartLinearLayout.addView(graphicalView);
    }

    /**
     * 初始化曲线图表头布局
     * @param resId	单位字符串资源id
     * @return
     */
    private View initChartHeader(int resId) {
        // Each call creates a new header and stores it in chartHeaderRelativeLayout, which
        // initLegendView then adds to.
        chartHeaderRelativeLayout = new RelativeLayout(this);
        chartHeaderRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20)));
        chartHeaderRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0, DensityUtils.dp2px(this, 16), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        TextView textView = new TextView(this);
        textView.setText(resId);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(textView, lp);

        // The average legend appears only when there is at least one non-zero reading; %5d pads to
        // five characters, so 72 shows as ":   72".
        if (avgHeartRate != 0) {
            initLegendView((1), R.color.transparent, getString(R.string.average_heartRate)
                    + String.format(":%5d", avgHeartRate));
        }
        return chartHeaderRelativeLayout;
    }

    /**
     * 设置图表数据的平均值标示，以及后缀单位
     * @param type        控制显示顺序（因为是平均值之说以type为1）
     * @param colorResId  设置标题颜色
     * @param text        设置显示文本内容
     */
    private void initLegendView(int type, int colorResId, String text) {
        // Legend items chain right to left by view id: type t gets text id t*10 and icon id
        // t*10+1. Type 1 is aligned to the parent's right edge; other types place their text left
        // of the previous type's icon, so type 2's text sits left of id 11.
        RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if ((1) == type) {
            legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            legend_text_lp.addRule(RelativeLayout.LEFT_OF, ((type - 1) * 10 + 1));
            legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 10), 0);
        }
        TextView legend_text = new TextView(this);
        legend_text.setText(text);
        legend_text.setId(type * 10);
        legend_text.setGravity(Gravity.CENTER);
        legend_text.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

        RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 6),
                DensityUtils.dp2px(this, 6));
        legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The icon sits 5 dp to the left of its own text.
        legend_icon_lp.addRule(RelativeLayout.LEFT_OF, type * 10);
        legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5), 0);
        View legend_icon = new View(this);
        legend_icon.setId((type * 10 + 1));
        // The average legend passes a transparent colour, so its icon takes space but is not
        // visible.
        legend_icon.setBackgroundResource(colorResId);
        chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
    }


    /**
     * 表格适配器
     *
     */
    public class BasicDataAdapter extends BaseTableAdapter {
        /**
         * Same map object as tableDatas; every row position is recomputed from it on each call.
         */
        private final Map<String, List<BasicData>> familys;
        /**
         * Index 0 is the time column title, then one title per selected type with its unit on a
         * second line; column c reads headers.get(c + 1).
         */
        private List<String> headers = new ArrayList<String>();
        /**
         * -1 means no highlighted row; getRowNum sets it.
         */
        public int clickPointRowNum = -1;
        /**
         * Indexed by column + 1, so the fixed first column (column -1) uses entry 0.
         */
        private int[] widths = mContext.getResources().getIntArray(R.array.resting_table_width);
        /**
         * Entry 0 is the header row, 1 the day rows, 2 the data rows.
         */
        private int[] heights = mContext.getResources().getIntArray(R.array.resting_table_height);

        /**
         * 构造方法
         * @param context
         * @param familys	按日期分组的表格数据
         */
        public BasicDataAdapter(Context context, Map<String, List<BasicData>> familys) {
            this.familys = familys;
            headers.add(getString(titleDesc[1]));
            Iterator<Integer> iterator = selectChartType.iterator();
            while (iterator.hasNext()) {
                Integer i = iterator.next();
                headers.add(getString(titleDesc[i]) + "\n(" + getString(unitDesc[i]) + ")");
            }
        }

        /**
         * 根据时间获取到曲线图的相应位置
         * @param date	日期
         * @return		表及相对应的下标
         */
        public int getRowNum(String date) {
            // Rows are laid out per day as one day row followed by its entries; row 0 is the first
            // day row.
            int num = 0;
            Map.Entry<String, List<BasicData>> family = null;
            Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            outer:
            while (iterator.hasNext()) {
                family = iterator.next();
                // Days run in descending order, so a key newer than this day means no later day
                // can match, and the scan stops.
                if (date.substring(0, 10).compareTo(family.getKey()) > 0) {
                    break outer;
                } else if (date.substring(0, 10).compareTo(family.getKey()) < 0) {
                    // An older day lies further down: skip its entries plus its day row.
                    num += family.getValue().size() + 1;
                } else if (date.substring(0, 10).compareTo(family.getKey()) == 0) {
                    Iterator<BasicData> family_iterator = family.getValue().iterator();
                    inner:
                    while (family_iterator.hasNext()) {
                        BasicData basicData = family_iterator.next();
                        // Within the matching day, one row is counted per entry, up to the first
                        // whose label equals characters 11 to 16 of the key, or all of them. With
                        // day sizes 1 and 1 and a match in the second day, num = 2 + 1 = 3, the
                        // row after that day's row 2.
                        num += 1;
                        if (date.substring(11, 16).equals(basicData.getTime())) {
                            break inner;
                        }
                    }
                    break outer;
                }
            }
            // A result beyond the table is reset to 0, the first day row.
            if (num > getRowCount()) {
                num = 0;
            }
            clickPointRowNum = num;
            // Redraws the cells so getFirstBody and getBody show the highlight on the new row.
            notifyDataSetChanged();
            return clickPointRowNum;
        }

        @Override
        public int getRowCount() {
            // One day row per group plus one row per entry.
            int count = familys.size();
            Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            while (iterator.hasNext()) {
                count += iterator.next().getValue().size();
            }
            return count;
        }

        @Override
        public int getColumnCount() {
            // Excludes the fixed first column, whose title is headers[0]; with one selected type
            // this is 1.
            return headers.size() - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view;
            // Row -1 and column -1 are the header row and fixed column: type 0 is the corner, 1 a
            // header cell, 2 a fixed-column cell, 3 a data cell, 4 any cell of a day row.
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
                    // Unreachable while getItemViewType returns only 0 to 4.
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        /**
         * 获取左上角表头标题显示
         * @param row		当前行数
         * @param column	当前列数
         * @param convertView 布局填充
         * @param parent    显示view的父view
         * @return
         */
        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // Called with column -1, so this shows headers[0], the time title.
            textView.setText(headers.get(column + 1));
            return convertView;
        }

        /**
         * 表头标题数据显示
         * @param row		当前行数
         * @param column	当前列数
         * @param convertView 布局填充
         * @param parent    显示view的父view
         * @return
         */
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }
            // Header background uses the dark colour of the type shown in this column.
            convertView.setBackgroundColor(getResources().getColor(chartDarkColor[selectChartType.get(column)]));
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(headers.get(column + 1));
            return convertView;
        }

        /**
         * 第一列数据显示
         * @param row		当前行数
         * @param column	当前列数
         * @param convertView 布局填充
         * @param parent    显示view的父view
         * @return
         */
        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }
            // Resets to white first so a recycled view that was highlighted loses its colour.
            convertView.setBackgroundColor(Color.WHITE);
            int padding = 0;
            if (clickPointRowNum == row) {
                convertView.setBackgroundResource(R.color.heart_env_chart_bg);
                padding = DensityUtils.dp2px(mContext, 2);
                convertView.setPadding(padding, padding, 0, padding);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // column is -1 here, so data[0], the day label, is shown.
            textView.setText(getBasicData(row).data[column + 1]);
            return convertView;
        }

        /**
         * 除第一列，其它列的数据显示
         * @param row		当前行数
         * @param column	当前列数
         * @param convertView 布局填充
         * @param parent    显示view的父view
         * @return
         */
        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table, parent, false);
            }
            // Data cells take the colour of their chart type; the highlighted row overrides it
            // below.
            convertView.setBackgroundColor(getResources().getColor(chartColor[selectChartType.get(column)]));
            int padding = 0;
            if (clickPointRowNum == row) {
                convertView.setBackgroundResource(R.color.heart_env_chart_bg);
                padding = DensityUtils.dp2px(mContext, 2);
                // Highlighted rows get a 2 dp inset; the last column also gets right padding, so
                // the highlight frames the end of the row.
                if (getColumnCount() == column + 1) {
                    convertView.setPadding(0, padding, padding, padding);
                } else {
                    convertView.setPadding(0, padding, 0, padding);
                }
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            // Black for "F" and for readings from 55 to 100 inclusive, red otherwise: 72 is black,
            // 52 and 104 are red.
            if("00".equals(getBasicData(row).data[0].substring(3,5))
                    || "F".equals(getBasicData(row).data[selectChartType.get(column) + 1])){
                textView.setTextColor(Color.BLACK);
            }else if((Integer.parseInt(getBasicData(row).data[selectChartType.get(column) + 1])>=55)
                    &&(Integer.parseInt(getBasicData(row).data[selectChartType.get(column) + 1])<=100)){
                textView.setTextColor(Color.BLACK);
            }else {
                textView.setTextColor(Color.RED);
            }
            // The text view also gets the type colour, so the highlight shows only in the padding.
            textView.setText(getBasicData(row).data[selectChartType.get(column) + 1]);
            textView.setBackgroundColor(getResources().getColor(chartColor[selectChartType.get(column)]));
            return convertView;
        }

        /**
         * 获取日期分组行视图内容
         * @param row		当前行数
         * @param column	当前列数
         * @param convertView 布局填充
         * @param parent    显示view的父view
         * @return
         */
        private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            }
            String text = "";
            // Only the fixed first column of a day row shows text; the other cells stay blank.
            if (column == -1) {
                // Turns the yyyy-MM-dd key into MM/dd.
                text = getFamily(row).substring(5).replace('-', '/');
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(text);
            return convertView;
        }

        @Override
        public int getWidth(int column) {
            // Scaled by the adapter's density.
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            int height;
            // Row -1 is the header row.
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
            int itemViewType;
            // The corner is checked before the header row, and day rows before the fixed column,
            // so day rows use type 4 in every column.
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
         * 该行是否为日期分组行
         * @param row 行
         * @return
         */
        private boolean isFamily(int row) {
            Map.Entry<String, List<BasicData>> family;
            Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            // Subtracts each day's block (its entries plus its day row) while row stays positive;
            // it ends at exactly 0 only on a day row. With sizes 2 and 3, row 3 gives 3 − 3 = 0, a
            // day row; row 4 gives 1, then 1 − 4 = −3, an entry.
            while (row > 0) {
                family = iterator.next();
                row -= (family.getValue().size() + 1);
            }
            return row == 0;
        }

        /**
         * 获得选中的family
         * @param row	选中的当前行
         * @return
         */
        private String getFamily(int row) {
            Map.Entry<String, List<BasicData>> family = null;
            Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            // Same walk, but continuing through 0, so the last block consumed is the one
            // containing row. With sizes 2 and 3, row 2 gives 2 − 3 = −1, the first day.
            while (row >= 0) {
                family = iterator.next();
                row -= (family.getValue().size() + 1);
            }
            return family.getKey();
        }

        /**
         * 获取表格中的基本数据
         * @param row	选中的当前行
         * @return
         */
        private BasicData getBasicData(int row) {
            Map.Entry<String, List<BasicData>> family = null;
            Iterator<Map.Entry<String, List<BasicData>>> iterator = familys.entrySet().iterator();
            while (row >= 0) {
                family = iterator.next();
                row -= (family.getValue().size() + 1);
            }
            // After the walk, row is minus the number of rows from it to the block's end, so size
            // + row is the entry index. Row 4 with sizes 2 and 3 ends at −3, giving 3 − 3 = 0, the
            // second day's first entry. Valid only for entry rows.
            return family.getValue().get(family.getValue().size() + row);
        }

    }


}

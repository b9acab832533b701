/*
 * Builds and drives an achartengine combined chart that plots a time-keyed map of heart-rate and
 * environment records, with one series and one Y axis per selected type code; steps (type 5) are
 * drawn as bars and the other types as lines. initLineGraphView must be called first: it stores
 * the data and listeners, sets the X range and labels, computes each Y axis, builds the series and
 * renderers, and returns the view with this object as its touch listener. Each touch that changes
 * the visible X range relabels the X axis and reports the range to the pan listener, with a flag
 * set when the view nears the edge of the span last marked as covered. On finger release a record
 * close to the centre of the view is looked up by its timestamp key, handed to the view's pan
 * point and reported to the click-point listener. setDateSet later swaps the selection and data
 * and rebuilds only the series and renderers.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateENVData;
import com.zenmeno.bracelet.entity.HeartRateENVExtendInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;

/**
 * 心率-环境图表工具类
 */
public class HeartRateENVChartUtil extends BaseSupportUtils implements View.OnTouchListener, View.OnClickListener {

    private boolean isClickEvent = true;
    /**
     * oldXMin and oldXMax bound the X span treated as already covered, which is one visible width
     * beyond each side of the view. oldXAxisMin and oldXAxisMax hold the last visible range
     * onTouch saw, so that events with no movement can be told apart from pans.
     */
    private long oldXMin, oldXMax, oldXAxisMin, oldXAxisMax;
    private HeartRateENVExtendInfo heartRateENVExtendInfo;
    private TreeMap<String, HeartRateENVData> heartRateEVNDatas;
    private SupportSeriesRender supportSeriesRender;
    /**
     * Colour resources indexed by type code 0 to 5, in the same order as the codes handled in
     * initChartDatas: heart rate, surface temperature, ambient temperature, humidity, pressure,
     * steps.
     */
    private int[] chartColor = new int[]{R.color.chart_heart_rate_dark,
            R.color.chart_surface_tem_dark, R.color.chart_temperature_dark,
            R.color.chart_humidity_dark, R.color.chart_press_dark,
            R.color.chart_step_dark};
    /**
     * Ordered type codes. A code's position in this list is the index of its series, its renderers
     * and its Y axis, so the order matters in every method below.
     */
    private List<Integer> selectChartType;

    public HeartRateENVChartUtil(Context context, int type,
                                 List<Integer> selectChartType) {
        // The base class receives the number of selected types; an empty list passes zero.
        super(context, type, selectChartType.size());
        this.mContext = context;
        this.selectChartType = selectChartType;
    }

    /**
     * 初始化折线图图表
     */
    public GraphicalView initLineGraphView(double xMin,
                                           double xMax,
                                           TreeMap<String, HeartRateENVData> heartRateEVNDatas,
                                           HeartRateENVExtendInfo heartRateENVExtendInfo,
                                           OnPanListener l, OnClickPointListener l2) {
        this.mOnPanListener = l;
        this.mOnClickPointListener = l2;

        this.heartRateENVExtendInfo = heartRateENVExtendInfo;
        this.heartRateEVNDatas = heartRateEVNDatas;

        mXYRenderer.setXAxisMin(xMin);
        mXYRenderer.setXAxisMax(xMax);

        setXAxisAttributes((long) xMin, (long) xMax);

        // Panning is horizontal only, so the Y axes computed below stay fixed.
        mXYRenderer.setPanEnabled(true, false);

        // Marks one visible width on each side of the initial range as covered. For example, xMin
        // 1000 and xMax 2000 give oldXMin 0 and oldXMax 3000, which are the bounds onTouch
        // compares against. The casts apply to xMin and xMax before the multiplication.
        oldXMin = (long) xMin * 2 - (long) xMax;
        oldXMax = (long) xMax * 2 - (long) xMin;

        // A fresh dataset must exist before initChartDatas adds series to it. The Y axes are set
        // first and read heartRateENVExtendInfo, which is stored above.
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();

        setYAxisAttributes();
        initChartDatas();

        // Chart definitions map onto series by position. With steps selected, definition 0 draws
        // the last series as bars and definition i draws series i-1 as a line; without steps,
        // definition i draws series i. This matches the series order only when 5 is the final
        // entry of selectChartType, because series are added in list order. For example, [0, 3, 5]
        // gives Bar on series 2, then Line on 0 and Line on 1.
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[selectChartType.size()];
        for (int i = 0; i < selectChartType.size(); i++) {
            if (selectChartType.contains(5)) {
                if (i == 0) {
                    types[i] = new CombinedXYChart.XYCombinedChartDef("Bar", selectChartType.size() - 1);
                } else {
                    types[i] = new CombinedXYChart.XYCombinedChartDef("Line", i - 1);
                }
            } else {
                types[i] = new CombinedXYChart.XYCombinedChartDef("Line", i);
            }
        }

        GraphicalView mChartView = ChartFactory.getCombinedXYChartView(
                mContext, mXYMultipleSeriesDataSet, mXYRenderer, types);

        mChartView.setOnTouchListener(this);
        mChartView.setOnClickListener(this);
        return mChartView;
    }

    @Override
    protected void setRespectiveRender(XYMultipleSeriesRenderer mXYRenderer, int type) {
        mXYRenderer.setMarginsColor(mContext.getResources().getColor(R.color.heart_env_chart_bg));
        mXYRenderer.setPointSize(DensityUtils.sp2px(mContext, 1.5f));
        mXYRenderer.setDisplayCenterline(true);
        mXYRenderer.setBarWidth(36000f);
        mXYRenderer.setBarSpacing(0.5);
    }

    @Override
    protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setFillPoints(true);
        r.setDisplayChartValues(false);
        r.setLineWidth(DensityUtils.sp2px(mContext, 1.5f));
        if (mType == 0) {
            r.setPointStyle(PointStyle.CIRCLE_POINT);
            r.setInnerCircleColor(color);
        } else {
            r.setPointStyle(PointStyle.POINT);
        }

        return r;
    }

    /**
     * Used only for the step series (type 5), which the chart definitions draw as bars.
     */
    private XYSeriesRenderer getBarSeriesRender(int color) {
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setPointStrokeWidth(4);
        r.setChartValuesTextSize(14);
        return r;
    }

    /**
     * Builds one XYSeries per selected type in a six-slot array indexed by type code. Each series
     * gets a scale index equal to the type's position in the list, so it uses its own Y axis.
     * Every record adds one point to each series at its parsed timestamp.
     */
    private void initChartDatas() {
        XYSeries[] mXYSeries = new XYSeries[6];
        for (int i = 0; i < selectChartType.size(); i++) {
            mXYSeries[selectChartType.get(i)] = new XYSeries("", i);
        }

        for (Map.Entry<String, HeartRateENVData> environment : heartRateEVNDatas.entrySet()) {

            // testTime is parsed with the fixed "yyyy-MM-dd HH:mm:ss" pattern into epoch
            // milliseconds. That is the X unit for the whole chart, including the pan bounds and
            // the label positions.
            double xAxisData = (double) DateUtil
                    .convertStringToDate("yyyy-MM-dd HH:mm:ss", environment.
                            getValue()
                            .testTime)
                    .getTime();

            // A zero reading is stored as Double.MAX_VALUE rather than plotted at 0, and the
            // support renderers for these non-step series turn on null-value rendering below.
            // Steps keep zero as a real bar height.
            for (Integer chartType : selectChartType) {
                if (chartType == 0) {
                    //心率
                    mXYSeries[chartType].add(xAxisData, 0 == environment.getValue().size ? Double.MAX_VALUE : environment.getValue().size);
                } else if (1 == chartType) {
                    //体表温
                    mXYSeries[chartType].add(xAxisData, 0 == environment.getValue().surfaceTem ? Double.MAX_VALUE : environment.getValue().surfaceTem);
                } else if (2 == chartType) {
                    //环境温
                    mXYSeries[chartType].add(xAxisData, 0 == environment.getValue().temperature ? Double.MAX_VALUE : environment.getValue().temperature);
                } else if (3 == chartType) {
                    //湿度
                    mXYSeries[chartType].add(xAxisData, 0 == environment.getValue().humidity ? Double.MAX_VALUE : environment.getValue().humidity);
                } else if (4 == chartType) {
                    //压强/海拔
                    mXYSeries[chartType].add(xAxisData, 0 == environment.getValue().press ? Double.MAX_VALUE : environment.getValue().press);
                } else if (5 == chartType) {
                    //步数
                    mXYSeries[chartType].add(xAxisData, environment.getValue().stepNum);
                }
            }
        }

        // Series are added in selectChartType order, so each series index matches the position
        // used for its Y axis and its chart definition.
        for (Integer chartType : selectChartType) {
            mXYMultipleSeriesDataSet.addSeries(mXYSeries[chartType]);
        }

        // Existing renderers are cleared first so that a rebuild from setDateSet does not stack
        // new renderers on top of the old ones. One series renderer and one support renderer are
        // then added per type, in the same order as the series.
        mXYRenderer.removeAllRenderers();
        mXYRenderer.removeAllSupportRenderers();

        for (Integer i : selectChartType) {
            if (5 == i) {
                mXYRenderer.addSeriesRenderer(getBarSeriesRender(mContext.getResources().getColor(chartColor[i])));
            } else {
                mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(chartColor[i])));
            }
            supportSeriesRender = new SupportSeriesRender();
            supportSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE);
            if (5 != i) {
                supportSeriesRender.setIsRenderNullValues(true);
            }
            mXYRenderer.addSupportRenderer(supportSeriesRender);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        GraphicalView graphicalView = (GraphicalView) v;
        double xAxisMin = mXYRenderer.getXAxisMin(0);
        double xAxisMax = mXYRenderer.getXAxisMax(0);

        long xAxisMinLongVal = (long) Math.floor(xAxisMin);
        long xAxisMaxLongVal = (long) Math.ceil(xAxisMax);

        isClickEvent = false;
        if (oldXAxisMin == xAxisMinLongVal && oldXAxisMax == xAxisMaxLongVal) {
            isClickEvent = true;
        } else {

            oldXAxisMin = xAxisMinLongVal;
            oldXAxisMax = xAxisMaxLongVal;

            if (null != mOnPanListener) {
                // && binds tighter than ||, so this reads as (mType 0 and within one hour of
                // either bound) or (mType 1 and within one day). On true, the covered bounds are
                // re-centred one view width around the current range before onPan(true); for mType
                // 2 the flag is always false. Example: with a 4-hour view and bounds starting at
                // 06:00, panning left to a view of 06:50–10:50 is 50 minutes from the bound, so it
                // triggers and moves the bounds to 02:50 and 14:50.
                if (mType == 0
                        && ((xAxisMinLongVal - oldXMin < 3600000) || (oldXMax - xAxisMaxLongVal < 3600000))
                        || (1 == mType
                        && ((xAxisMinLongVal - oldXMin < 86400000) || (oldXMax - xAxisMaxLongVal < 86400000)))) {
                    oldXMin = 2 * xAxisMinLongVal - xAxisMaxLongVal;
                    oldXMax = 2 * xAxisMaxLongVal - xAxisMinLongVal;
                    mOnPanListener.onPan(xAxisMinLongVal, xAxisMaxLongVal, true);
                } else {
                    mOnPanListener.onPan(xAxisMinLongVal, xAxisMaxLongVal, false);
                }
            }
            // X labels are regenerated for every moved range, because their positions start from
            // the day of the new minimum.
            setXAxisAttributes(xAxisMinLongVal, xAxisMaxLongVal);

            // Point lookup runs only on finger release, and only when the range changed on that
            // event. From here on xAxisMinLongVal holds the centre of the view. The window is ±1
            // hour, or ±24 hours when mType is 1; for example, a range of 0 to 7,200,000 gives a
            // centre of 3,600,000 and a window of 0 to 7,200,000.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                xAxisMinLongVal = xAxisMinLongVal + (xAxisMaxLongVal - xAxisMinLongVal)/2;
                long minPosition = xAxisMinLongVal - 60 * 60 * 1000;
                long maxPosition = xAxisMinLongVal + 60 * 60 * 1000;
                if (1 == mType) {
                    minPosition = xAxisMinLongVal - 24 * 60 * 60 * 1000;
                    maxPosition = xAxisMinLongVal + 24 * 60 * 60 * 1000;
                }
                graphicalView.toRealPoint(event.getX(0), event.getY(0), 0);
                // Converting the window bounds to the key pattern lets subMap do the range search.
                // Fixed-width "yyyy-MM-dd HH:mm:ss" strings sort in the same order as the times
                // they encode.
                String minDateString = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(minPosition));
                String maxDateString = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(maxPosition));
                String clickDateString = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(xAxisMinLongVal));

                //在中心点前后范围内查找离中心点最近的数据
                Map<String, HeartRateENVData> resultTree = heartRateEVNDatas.subMap(minDateString, true, maxDateString, true);
                if (!resultTree.isEmpty()) {
                    String middle = null;
                    String tail = null;
                    String head = null;
                    // Walks the keys in ascending order. head is the last key not after the
                    // centre, and the first key strictly after it becomes the candidate. When both
                    // exist, the seconds counts from DateUtil.betweenDate are compared, and head
                    // is chosen when the later key's count is greater. A key equal to the centre
                    // counts as head.
                    for (String date : resultTree.keySet()) {
                        tail = date;
                        if (clickDateString.compareTo(date) < 0) {
                            middle = date;
                            if (head != null) {
                                int headTime = (int) DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", clickDateString, head, "ss");
                                int tailTime = (int) DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", date, clickDateString, "ss");
                                if (tailTime > headTime) {
                                    middle = head;
                                }
                            }
                            break;
                        }
                        head = date;
                    }
                    // When every key in the window is at or before the centre, the last one is
                    // chosen.
                    if (middle == null && tail != null) {
                        middle = tail;
                    }
                    if (middle != null) {
                        // The chosen key's time and the centre are converted to screen X positions
                        // for setPanPoint. The listener receives the key string itself, which
                        // indexes heartRateEVNDatas directly.
                        long time = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", middle).getTime();
                        double pointInMiddle[] = graphicalView.toScreenPoint(new double[]{
                                time, 0}, 0);
                        long firstKeyTime = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", resultTree.keySet().iterator().next()).getTime();
                        double pointFirst[] = graphicalView.toScreenPoint(new double[]{
                                xAxisMinLongVal, 0}, 0);
                        graphicalView.setPanPoint((float) pointInMiddle[0], 0, (float) pointFirst[0], 0);
                        if (null != mOnClickPointListener) {
                            mOnClickPointListener.onClickPoint(middle);
                        }
                    }
                }

                resultTree.size();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Replaces the selection and the data, then rebuilds the series and renderers into the dataset
     * created by initLineGraphView, so that method must have run first. The Y-axis ranges and the
     * chart definitions given to the view at creation are not recomputed here.
     */
    public void setDateSet(List<Integer> selectChartType, TreeMap<String, HeartRateENVData> heartRateEVNDatas) {
        this.selectChartType = selectChartType;
        this.heartRateEVNDatas = heartRateEVNDatas;
        mXYMultipleSeriesDataSet.clear();
        initChartDatas();
    }

    /**
     * Clears and rebuilds the X labels for the range. The start is the minimum rounded down to a
     * multiple of 86,400,000 ms and then moved back 32 hours, so labels also cover the area left
     * of the view. Steps are 6 hours for mType 0, 24 hours for 1 and 96 hours for 2, up to the
     * maximum; any other mType leaves no labels. For example, a minimum of 1,000,000,000 rounds to
     * 950,400,000, and the first label falls at 835,200,000.
     */
    private void setXAxisAttributes(long xAxisMinLongVal, long xAxisMaxLongVal) {
        mXYRenderer.clearXTextLabels();
        if (mType == 0) { // 天模式
            long mdXXisMin = (xAxisMinLongVal / (24 * 60 * 60 * 1000))
                    * (24 * 60 * 60 * 1000);
            for (long i = mdXXisMin - 32 * 60 * 60 * 1000; i <= xAxisMaxLongVal; i = i
                    + 6 * 60 * 60 * 1000) {
                // With 12-hour display, the HH:mm text is passed through
                // DateUtil.getTwelveHourFormat. In both branches, a label whose local time formats
                // as 00:00 gets a second line with the month and day.
                if (AppConstants.timeFormat == 12) {
                    String mStr = DateUtil.convertDateToString("HH:mm",
                            new Date(i));
                    if ("00:00".equals(mStr)) {
                        mXYRenderer
                                .addXTextLabel(
                                        i,
                                        DateUtil.getTwelveHourFormat(
                                                "HH:mm",
                                                DateUtil.convertDateToString(
                                                        "HH:mm", new Date(i)),
                                                0)
                                                + "\n"
                                                + DateUtil
                                                .convertDateToString(
                                                        "MM/d",
                                                        new Date(i)));
                    } else {
                        mXYRenderer
                                .addXTextLabel(
                                        i,
                                        DateUtil.getTwelveHourFormat(
                                                "HH:mm",
                                                DateUtil.convertDateToString(
                                                        "HH:mm", new Date(i)),
                                                0));
                    }
                } else {
                    String mStr = DateUtil.convertDateToString("HH:mm",
                            new Date(i));
                    if ("00:00".equals(mStr)) {
                        mXYRenderer
                                .addXTextLabel(
                                        i,
                                        DateUtil.convertDateToString(
                                                "HH:mm", new Date(i))
                                                + "\n"
                                                + DateUtil
                                                .convertDateToString(
                                                        "MM/d",
                                                        new Date(i)));
                    } else {
                        mXYRenderer.addXTextLabel(
                                i,
                                DateUtil.convertDateToString("HH:mm",
                                        new Date(i)));
                    }
                }

            }
        } else if (1 == mType) { // 周模式
            // One month/day label per day, starting from the same point as above.
            long mdXXisMin = (xAxisMinLongVal / (24 * 60 * 60 * 1000))
                    * (24 * 60 * 60 * 1000);
            for (long i = mdXXisMin - 32 * 60 * 60 * 1000; i <= xAxisMaxLongVal; i = i
                    + 24 * 60 * 60 * 1000) {
                mXYRenderer.addXTextLabel(i, DateUtil.convertDateToString(
                        "MM/d", new Date(i)));
            }
        } else if (2 == mType) {
            // Same starting point, with a month/day label every four days.
            long mdXXisMin = (xAxisMinLongVal / (24 * 60 * 60 * 1000))
                    * (24 * 60 * 60 * 1000);
            for (long i = mdXXisMin - 32 * 60 * 60 * 1000; i <= xAxisMaxLongVal; i = i
                    + 24 * 60 * 60 * 1000 * 4) {
                mXYRenderer.addXTextLabel(i, DateUtil.convertDateToString(
                        "MM/d", new Date(i)));
            }
        }
    }

    /**
     * 设置Y轴刻度相关属性
     */
    private void setYAxisAttributes() {
        // Reads the current user's unit and pressure/altitude setting once, then configures the Y
        // axis at each list position for the type found there. Types 1 and 2 both use
        // setTempYAxis, so they get the same combined range.
        int measureUnit = BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
        int preAltType = BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

        for (int i = 0; i < selectChartType.size(); i++) {
            switch (selectChartType.get(i)) {
                case 0:
                    setHeartRateYAxis(i);
                    break;
                case 1:
                    setTempYAxis(measureUnit, i);
                    break;
                case 2:
                    setTempYAxis(measureUnit, i);
                    break;
                case 3:
                    setENVHumidityYAxis(i);
                    break;
                case 4:
                    setENVPreAltYAxis(preAltType, i);
                    break;
                case 5:
                    setSportStepYAxis(i);
                    break;
            }
        }

        // Every Y axis gets an empty title and left alignment for both the axis line and its
        // labels.
        for (int i = 0; i < selectChartType.size(); i++) {
            mXYRenderer.setYTitle("", i);
            mXYRenderer.setYAxisAlign(Paint.Align.LEFT, i);
            mXYRenderer.setYLabelsAlign(Paint.Align.LEFT, i);
        }
    }

    /**
     * Starts from 40–140 and widens with the user's recorded maximum and, when non-zero, minimum,
     * then rounds outward to multiples of 10. For example, a max of 143 and a min of 38 give 150
     * and 30, with labels 30, 90 and 150. Text labels are added only when this type sits at axis
     * index 0.
     */
    private void setHeartRateYAxis(int index) {
        int y_Max = 140;
        int y_Min = 40;

        if (heartRateENVExtendInfo != null) {
            y_Max = Math.max(y_Max, heartRateENVExtendInfo.maxSizeOfUser);
            if (0 != heartRateENVExtendInfo.minSizeOfUser) {
                y_Min = Math.min(y_Min,
                        heartRateENVExtendInfo.minSizeOfUser);
            }
        }

        int exponentMax = (int) Math.ceil(y_Max * Math.pow(10, -1));
        y_Max = (int) (exponentMax * Math.pow(10, 1));
        int exponentMin = (int) Math.floor(y_Min * Math.pow(10, -1));
        y_Min = (int) (exponentMin * Math.pow(10, 1));

        mXYRenderer.setYAxisMax(y_Max, index);
        mXYRenderer.setYAxisMin(y_Min, index);

        if (index == 0) {
            mXYRenderer.addYTextLabel(y_Min,
                    TextUtil.formatNum(y_Min));
            mXYRenderer.addYTextLabel(
                    ((y_Max - y_Min) / 2 + y_Min),
                    TextUtil.formatNum((y_Max - y_Min)
                            / 2 + y_Min));
            mXYRenderer.addYTextLabel(y_Max,
                    TextUtil.formatNum(y_Max));
        }
    }

    private void setSurfaceTempYAxis(int measureUnit, int index) {
        int y_Max = 40, y_Min = 30;

        if (2 == measureUnit) {
            y_Max = 104;
            y_Min = 86;
        }

        if (heartRateENVExtendInfo != null) {
            y_Max = Math.max(y_Max,
                    (int) heartRateENVExtendInfo.maxSurfaceTemOfUser);
            if (0 != heartRateENVExtendInfo.minSurfaceTemOfUser) {
                y_Min = Math.min(y_Min,
                        (int) heartRateENVExtendInfo.minSurfaceTemOfUser);
            }
        }

        int expMax = (int) Math.floor(Math.log10(Math.abs(y_Max)));
        int exponentMax;
        if (Math.abs(y_Max) > 99) {
            exponentMax = (int) Math.ceil(y_Max
                    * Math.pow(10, -(expMax - 1)));
            y_Max = (int) (exponentMax * Math.pow(10, expMax - 1));

        } else {
            exponentMax = (int) Math.ceil(y_Max
                    * Math.pow(10, -expMax));
            y_Max = (int) (exponentMax * Math.pow(10, expMax));
        }

        int expMin = (int) Math.floor(Math.log10(Math.abs(y_Min)));
        int exponentMin;
        if (Math.abs(y_Min) > 99) {
            exponentMin = (int) Math.floor(y_Min
                    * Math.pow(10, -(expMin - 1)));
            y_Min = (int) (exponentMin * Math.pow(10, expMin - 1));

        } else {
            exponentMin = (int) Math.floor(y_Min
                    * Math.pow(10, -expMin));
            y_Min = (int) (exponentMin * Math.pow(10, expMin));
        }

        mXYRenderer.setYAxisMax(y_Max, index);
        mXYRenderer.setYAxisMin(y_Min, index);

        if (index == 0) {
            mXYRenderer.addYTextLabel(y_Min,
                    TextUtil.formatNum(y_Min, 1));
            mXYRenderer.addYTextLabel(((y_Max - y_Min) / 2f + y_Min),
                    TextUtil.formatNum((y_Max - y_Min)
                            / 2f + y_Min, 1));
            mXYRenderer.addYTextLabel(y_Max,
                    TextUtil.formatNum(y_Max, 1));
        }
    }

    private void setENVTempYAxis(int measureUnit, int index) {
        int y_Max = 40, y_Min = -10;

        if (2 == measureUnit) {
            y_Max = 104;
            y_Min = 14;
        }

        if (heartRateENVExtendInfo != null) {
            y_Max = Math.max(y_Max,
                    (int) heartRateENVExtendInfo.maxTemperatureOfUser);
            y_Min = Math.min(y_Min,
                    (int) heartRateENVExtendInfo.minTemperatureOfUser);
        }

        int expMax = (int) Math.floor(Math.log10(Math.abs(y_Max)));
        int exponentMax;
        if (Math.abs(y_Max) > 99) {
            exponentMax = (int) Math.ceil(y_Max
                    * Math.pow(10, -(expMax - 1)));
            y_Max = (int) (exponentMax * Math.pow(10, expMax - 1));

        } else {
            exponentMax = (int) Math.ceil(y_Max
                    * Math.pow(10, -expMax));
            y_Max = (int) (exponentMax * Math.pow(10, expMax));
        }

        int expMin = (int) Math.floor(Math.log10(Math.abs(y_Min)));
        int exponentMin;
        if (Math.abs(y_Min) > 99) {
            exponentMin = (int) Math.floor(y_Min
                    * Math.pow(10, -(expMin - 1)));
            y_Min = (int) (exponentMin * Math.pow(10, expMin - 1));

        } else {
            exponentMin = (int) Math.floor(y_Min
                    * Math.pow(10, -expMin));
            y_Min = (int) (exponentMin * Math.pow(10, expMin));
        }

        mXYRenderer.setYAxisMax(y_Max, index);
        mXYRenderer.setYAxisMin(y_Min, index);

        if (index == 0) {
            mXYRenderer.addYTextLabel(y_Min,
                    TextUtil.formatNum(y_Min));
            mXYRenderer.addYTextLabel(((y_Max - y_Min) / 2 + y_Min),
                    TextUtil.formatNum((y_Max - y_Min)
                            / 2 + y_Min));
            mXYRenderer.addYTextLabel(y_Max,
                    TextUtil.formatNum(y_Max));
        }
    }

    /**
     * Starts from 22–40, or 71–104 when measureUnit is 2, and widens with both the ambient and the
     * surface temperature extremes. Unlike the heart-rate axis, a zero minimum is not skipped.
     * Both bounds are then rounded outward to one significant digit, or to two when the magnitude
     * exceeds 99.
     */
    private void setTempYAxis(int measureUnit, int index) {
        int y_Max = 40, y_Min = 22;
        if (2 == measureUnit) {
            y_Max = 104;
            y_Min = 71;
        }

        if (heartRateENVExtendInfo != null) {
            y_Max = Math.max(y_Max,
                    (int) heartRateENVExtendInfo.maxTemperatureOfUser);
            y_Max = Math.max(y_Max,
                    (int) heartRateENVExtendInfo.maxSurfaceTemOfUser);

            y_Min = Math.min(y_Min,
                    (int) heartRateENVExtendInfo.minTemperatureOfUser);
            y_Min = Math.min(y_Min,
                    (int) heartRateENVExtendInfo.minSurfaceTemOfUser);
        }

        // expMax is the power of ten of the leading digit. For 104 it is 2, so 10.4 is ceiled to
        // 11 and the maximum becomes 110; 43 gives 1 and becomes 50. The minimum uses floor, so 71
        // becomes 70 and -13 becomes -20.
        int expMax = (int) Math.floor(Math.log10(Math.abs(y_Max)));
        int exponentMax;
        if (Math.abs(y_Max) > 99) {
            exponentMax = (int) Math.ceil(y_Max
                    * Math.pow(10, -(expMax - 1)));
            y_Max = (int) (exponentMax * Math.pow(10, expMax - 1));

        } else {
            exponentMax = (int) Math.ceil(y_Max
                    * Math.pow(10, -expMax));
            y_Max = (int) (exponentMax * Math.pow(10, expMax));
        }

        int expMin = (int) Math.floor(Math.log10(Math.abs(y_Min)));
        int exponentMin;
        if (Math.abs(y_Min) > 99) {
            exponentMin = (int) Math.floor(y_Min
                    * Math.pow(10, -(expMin - 1)));
            y_Min = (int) (exponentMin * Math.pow(10, expMin - 1));

        } else {
            exponentMin = (int) Math.floor(y_Min
                    * Math.pow(10, -expMin));
            y_Min = (int) (exponentMin * Math.pow(10, expMin));
        }

        mXYRenderer.setYAxisMax(y_Max, index);
        mXYRenderer.setYAxisMin(y_Min, index);

        // The middle label uses integer division; with bounds 70 and 110 the labels read 70, 90
        // and 110.
        if (index == 0) {
            mXYRenderer.addYTextLabel(y_Min,
                    TextUtil.formatNum(y_Min));
            mXYRenderer.addYTextLabel(((y_Max - y_Min) / 2 + y_Min),
                    TextUtil.formatNum((y_Max - y_Min)
                            / 2 + y_Min));
            mXYRenderer.addYTextLabel(y_Max,
                    TextUtil.formatNum(y_Max));
        }
    }

    /**
     * Fixed 20–100 range, independent of the user's data, labelled at 20, 60 and 100 when on axis
     * 0.
     */
    private void setENVHumidityYAxis(int index) {
        mXYRenderer.setYAxisMax(100d, index);
        mXYRenderer.setYAxisMin(20d, index);
        if (index == 0) {
            mXYRenderer.addYTextLabel(20d, "20");
            mXYRenderer.addYTextLabel(60d, "60");
            mXYRenderer.addYTextLabel(100d, "100");
        }
    }

    /**
     * Starts from 750–1200, widens with the user's pressure extremes and skips a zero minimum.
     * When maxPressOfUser has a fraction, truncating it to int leaves it above y_Max, so the bound
     * is raised by one: 1250.4 gives 1250, then 1251. preAltType 2 replaces all of this with a
     * fixed -1000 to 10000. Both ends then round outward to tens, so 1251 becomes 1260 and the
     * labels read 750, 1005 and 1260.
     */
    private void setENVPreAltYAxis(int preAltType, int index) {
        int y_Max = 1200, y_Min = 750;

        if (heartRateENVExtendInfo != null) {
            y_Max = Math.max(y_Max,
                    (int) heartRateENVExtendInfo.maxPressOfUser);
            if (0 != heartRateENVExtendInfo.minPressOfUser) {
                y_Min = Math.min(y_Min,
                        (int) heartRateENVExtendInfo.minPressOfUser);
            }

            if (heartRateENVExtendInfo.maxPressOfUser > y_Max) {
                y_Max = (int) (y_Max + 1);
            }
        }

        if (2 == preAltType) {
            y_Max = 10000;
            y_Min = -1000;
        }

        int exponentMax = (int) Math.ceil(y_Max * Math.pow(10, -1));
        y_Max = (int) (exponentMax * Math.pow(10, 1));
        int exponentMin = (int) Math.floor(y_Min * Math.pow(10, -1));
        y_Min = (int) (exponentMin * Math.pow(10, 1));

        mXYRenderer.setYAxisMax(y_Max, index);
        mXYRenderer.setYAxisMin(y_Min, index);

        if (index == 0) {
            mXYRenderer.addYTextLabel(y_Min,
                    TextUtil.formatNum(y_Min));
            mXYRenderer.addYTextLabel(((y_Max - y_Min) / 2 + y_Min),
                    TextUtil.formatNum((y_Max - y_Min)
                            / 2 + y_Min));
            mXYRenderer.addYTextLabel(y_Max,
                    TextUtil.formatNum(y_Max));
        }
    }

    /**
     * Fixed 0–6000 range regardless of the data, labelled at 0, 3000 and 6000 when on axis 0.
     */
    private void setSportStepYAxis(int index) {
        int y_Max = 6000;
        int y_Min = 0;

        mXYRenderer.setYAxisMax(y_Max, index);
        mXYRenderer.setYAxisMin(y_Min, index);
        if (index == 0) {
            mXYRenderer.addYTextLabel(0d, "0");
            mXYRenderer.addYTextLabel(3000d, "3000");
            mXYRenderer.addYTextLabel(6000d, "6000");
        }
    }

}

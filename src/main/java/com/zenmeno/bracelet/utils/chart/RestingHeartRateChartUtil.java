/*
 * Draws a resting-heart-rate line chart with AChartEngine from a TreeMap keyed by "yyyy-MM-dd
 * HH:mm:ss" strings, which sort in time order. initLineGraphView must run first: it sets the X
 * range and labels, builds the Y axes and series, and registers this object as the view's touch
 * listener. setDateSet later swaps in new data and rebuilds the series. On each touch, onTouch
 * compares the visible X range with the last one seen to tell a click from a pan. It reports pans,
 * flagging when the view nears the edge of a buffered window. On finger-up it picks the data key
 * nearest the view centre and reports it.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;

/**
 * 静息心率图
 */

public class RestingHeartRateChartUtil extends BaseSupportUtils implements View.OnTouchListener {
    private static final int COLOR_WHITE = Color.parseColor("#ffffff");
    private TreeMap<String, HeartRateData> heartRateDatas;
    private HeartRateExtendInfo heartRateExtendInfo;
    private boolean isClickEvent = true;
    /**
     * Visible X range (ms) at the previous touch event; an unchanged range marks the event as a
     * click rather than a pan.
     */
    private long oldXAxisMin;
    private long oldXAxisMax;
    /**
     * Buffered window spanning three view widths, centred on the view; e.g. a view of 0..10 gives
     * -10..20.
     */
    private long oldXMin;
    private long oldXMax;
    private SupportSeriesRender supportSeriesRender;
    /**
     * Indexed by chart type, so selected types must lie in 0..5.
     */
    private int[] chartColor = {R.color.chart_heart_rate_dark, R.color.chart_surface_tem_dark, R.color.chart_temperature_dark,
            R.color.chart_humidity_dark, R.color.chart_press_dark, R.color.chart_step_dark};
    private List<Integer> selectChartType;


    /**
     * The base constructor receives the number of selected types, not the list.
     */
    public RestingHeartRateChartUtil(Context context, int dateType, List<Integer> selectChartType) {
        super(context, dateType, selectChartType.size());
        mContext = context;
        this.selectChartType = selectChartType;
    }


    public GraphicalView initLineGraphView(double xMin, double xMax, TreeMap<String, HeartRateData> heartRateDatas,
                                           HeartRateExtendInfo heartRateExtendInfo, OnPanListener onPanListener,
                                           OnClickPointListener onClickPointListener) {
        this.mOnPanListener = onPanListener;
        this.mOnClickPointListener = onClickPointListener;
        this.heartRateExtendInfo = heartRateExtendInfo;
        this.heartRateDatas = heartRateDatas;
        //设置X轴
        mXYRenderer.setXAxisMin(xMin);
        mXYRenderer.setXAxisMax(xMax);
        setXAxisAttributes((long) xMin, (long) xMax);
        mXYRenderer.setPanEnabled(true, false);
        // One view width to the left and right of the initial range.
        oldXMin = ((long) xMin) * 2 - (long) xMax;
        oldXMax = ((long) xMax) * 2 - (long) xMin;

        //设置Y轴
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        setYAxisAttributes();
        this.initChartDatas();
        GraphicalView graphicalView = ChartFactory.getSupportLineChartView(this.mContext, mXYMultipleSeriesDataSet, mXYRenderer);
        graphicalView.setOnTouchListener(this);
        graphicalView.setClickable(true);
        return graphicalView;
    }

    @Override
    protected void setRespectiveRender(XYMultipleSeriesRenderer renderer, int type) {
        //设置背景
        renderer.setMarginsColor(mContext.getResources().getColor(R.color.heart_env_chart_bg));
        renderer.setPointSize(DensityUtils.sp2px(mContext, 1.5f));
        renderer.setDisplayCenterline(true);
    }

    @Override
    protected XYSeriesRenderer getSimpleSeriesRender(int colorType) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(colorType);
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(false);
        renderer.setLineWidth(DensityUtils.sp2px(mContext, 1.5f));
        // Day view (mType 0) shows filled circles in the line colour; other ranges show plain
        // points.
        if (mType == 0) {
            renderer.setPointStyle(PointStyle.CIRCLE_POINT);
            renderer.setInnerCircleColor(colorType);
        } else {
            renderer.setPointStyle(PointStyle.POINT);
        }
        return renderer;
    }

    /**
     * 心率数据设置
     */
    private void initChartDatas() {
        // Slots are indexed by chart type, not by position, while each series is bound to its
        // position as scale number.
        XYSeries[] data = new XYSeries[6];
        for (int i = 0; i < selectChartType.size(); i++) {
            data[selectChartType.get(i)] = new XYSeries("", i);
        }
        for (Map.Entry<String, HeartRateData> environment : heartRateDatas.entrySet()) {
            // Map iteration is in ascending time because of the fixed-width key format.
            double xAxisData = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", environment.getValue().testTime).getTime();
            for (Integer chartType : selectChartType) {
                switch (chartType) {
                    case 0:
                        // Only type 0 receives points. A zero reading becomes Double.MAX_VALUE,
                        // which AChartEngine treats as a missing value, so it is not plotted at
                        // zero.
                        data[chartType].add(xAxisData, environment.getValue().size == 0 ? Double.MAX_VALUE : environment.getValue().size);
                        break;
                }
            }
        }
        for (Integer chartType : selectChartType) {
            this.mXYMultipleSeriesDataSet.addSeries(data[chartType]);
        }

        // Clearing first keeps repeated calls from setDateSet from stacking renderers. One series
        // renderer and one support renderer are then added per type, in the same order as the
        // series, so their indexes match.
        this.mXYRenderer.removeAllRenderers();
        this.mXYRenderer.removeAllSupportRenderers();
        for (Integer i : selectChartType) {
            this.mXYRenderer.addSeriesRenderer(this.getSimpleSeriesRender(mContext.getResources().getColor(chartColor[i])));
            this.supportSeriesRender = new SupportSeriesRender();
            this.supportSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE);
            this.supportSeriesRender.setIsRenderNullValues(true);
            this.mXYRenderer.addSupportRenderer(supportSeriesRender);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        GraphicalView graphicalView = (GraphicalView) v;
        double aa = mXYRenderer.getXAxisMin(0);
        double bb = mXYRenderer.getXAxisMax(0);
        // Rounding outward gives whole-millisecond bounds for comparison with the stored range.
        long startTime = (long) Math.floor(aa);
        long endTime = (long) Math.ceil(bb);
        isClickEvent = false;
        if (oldXAxisMin == startTime && oldXAxisMax == endTime) {
            //确定点击事件
            isClickEvent = true;
        } else {
            //确定是否滑动的位置
            oldXAxisMin = startTime;
            oldXAxisMax = endTime;
            if (mOnPanListener != null) {
                // The pan is flagged when the view comes within 1 hour (day view) or 1 day (mType
                // 1) of a buffer edge. The buffer is then recentred on the current view. Example:
                // view 04:50–10:50 against a buffer starting 04:00 is 50 minutes from the edge, so
                // onPan gets true and the buffer becomes 22:50 the previous day to 16:50. Other
                // types always report false.
                if((mType == 0 && ((startTime - oldXMin < 3600000L || oldXMax - endTime < 3600000L))
                        || ((1 == mType && (startTime - oldXMin < 86400000L
                        || oldXMax - endTime < 86400000L)) ))){
                    oldXMin = 2 * startTime - endTime;
                    oldXMax = 2 * endTime - startTime;
                    mOnPanListener.onPan(startTime, endTime, true);
                }else {
                    mOnPanListener.onPan(startTime, endTime, false);
                }
            }
            // Labels are regenerated for the new range on every pan event.
            this.setXAxisAttributes(startTime, endTime);
            if (event.getAction()== MotionEvent.ACTION_UP) {
                //查找距中心最近的数据点
                //中心对应的日期
                long centerPosition = startTime + (endTime - startTime) / 2;
                // Search window around the centre is ±1 hour for the day view and ±1 day
                // otherwise.
                long centerTime1 = centerPosition - 3600000L;
                long centerTime2 = centerPosition + 3600000L;
                if(mType != 0){
                    centerTime1 = centerPosition - 86400000L;
                    centerTime2 = centerPosition + 86400000L;
                }

                graphicalView.toRealPoint(event.getX(0),  event.getY(0), 0);
                String searchTimeString = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date((long) centerTime1));
                String searchTimeString2 = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date((long) centerTime2));
                String siblingsTimeString = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date(centerPosition));
                // Inclusive string bounds work because keys and bounds share one format.
                Map<String, HeartRateData> treeMap = heartRateDatas.subMap(searchTimeString, true, searchTimeString2, true);
                if (!treeMap.isEmpty()) {
                    String lastValidKey = null;
                    String nextValidKey = null;
                    String lastKey = null;
                    Set<String> keySet = treeMap.keySet();
                    // lastValidKey tracks the last key at or before the centre. The first key
                    // after it stops the loop, and the two are compared in seconds. The earlier
                    // key wins only when the later one is strictly farther. Example: centre
                    // 12:00:00 with keys 11:40:00 and 12:30:00 gives 1200 versus 1800 seconds, so
                    // 11:40:00 is chosen.
                    for (String key : keySet) {
                        lastKey = key;
                        if (siblingsTimeString.compareTo(key) >= 0) {
                            lastValidKey = key;
                        } else {
                            nextValidKey = key;
                            if (lastValidKey != null) {
                                int diffInFromer = (int) DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", siblingsTimeString, lastValidKey, "ss");
                                int diffInLatter = (int) DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", key, siblingsTimeString, "ss");
                                if (diffInLatter > diffInFromer) {
                                    nextValidKey = lastValidKey;
                                }
                            }
                            break;
                        }
                    }
                    // No key after the centre means the loop ran out, so the last key, which is
                    // the closest one before the centre, is used.
                    if (nextValidKey == null && lastKey != null) {
                        nextValidKey = lastKey;
                    }
                    if (nextValidKey != null) {
                        double[] d = new double[2];
                        d[0] = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", nextValidKey).getTime();
                        d[1] = 0d;
                        // The chosen point and the view centre are converted to screen x so both
                        // can be passed to setPanPoint.
                        double[] ds = graphicalView.toScreenPoint(d, 0);

                        String firstKey = keySet.iterator().next();
                        DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", firstKey).getTime();

                        double[] ssa = graphicalView.toScreenPoint(new double[]{centerPosition, 0d}, 0);
                        graphicalView.setPanPoint((float) ds[0], 0, (float) ssa[0], 0);
                        if(mOnClickPointListener != null){
                            mOnClickPointListener.onClickPoint(nextValidKey);
                        }
                    }
                }
                treeMap.size();
            }
        }
        // Returning false leaves the event unconsumed, so the chart's own pan handling still runs.
        return false;
    }

    /**
     * Requires initLineGraphView to have run, since that creates the dataset being cleared.
     */
    public void setDateSet(List<Integer> selectChartType, TreeMap<String, HeartRateData> heartRateDatas) {
        this.selectChartType = selectChartType;
        this.heartRateDatas = heartRateDatas;
        mXYMultipleSeriesDataSet.clear();
        initChartDatas();
    }

    private void setXAxisAttributes(long startDate, long endDate) {
        this.mXYRenderer.clearXTextLabels();
        if (mType == 0) {
            // Labels start 32 hours before the UTC day boundary at or below startDate, then repeat
            // every 6 hours up to endDate. Those falling at local 00:00 also get the date on a
            // second line.
            long lastDayTimeMillis = startDate / 86400000L * 86400000L - 115200000L;
            for (long i = lastDayTimeMillis; i <= endDate; i += 21600000L) {
                long date = i;
                if ("00:00".equals(DateUtil.convertDateToString("HH:mm", new Date(date)))) {
                    mXYRenderer.addXTextLabel(date, DateUtil.convertDateToString("HH:mm", new Date(date)) + "\n" + DateUtil.convertDateToString("MM/d", new Date(date)));
                } else {
                    mXYRenderer.addXTextLabel(date, DateUtil.convertDateToString("HH:mm", new Date(date)));
                }
            }
        } else if (1 == mType) {
            // Same start as the day view, one date label per day.
            long lastDayTimeMillis = startDate / 86400000L * 86400000L - 115200000L;
            for (long i = lastDayTimeMillis; i <= endDate; i += 86400000L) {
                mXYRenderer.addXTextLabel(i, DateUtil.convertDateToString("MM/d", new Date(i)));
            }
        } else if (2 == mType) {
            // Starts 16 hours after the UTC day boundary and labels every 15 days. Any other mType
            // leaves the X axis without labels.
            long lastDayTimeMillis = startDate / 86400000L * 86400000L + 57600000L;
            for (long i = lastDayTimeMillis; i <= endDate; i += 1296000000L) {
                mXYRenderer.addXTextLabel(i, DateUtil.convertDateToString("MM/d", new Date(i)));
            }
        }
    }

    private void setYAxisAttributes() {
        BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
        BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

        // Only type 0 gets a configured Y range; other types keep the renderer's defaults.
        for (int index = 0; index < selectChartType.size(); index++) {
            switch (selectChartType.get(index)) {
                case 0: {
                    //心率数据
                    setHeartRateYAxis(index);
                }
                break;
                default:
                    break;
            }
        }

        // Each scale gets an empty title and left-aligned axis and labels.
        for (int i = 0; i < this.selectChartType.size(); i++) {
            this.mXYRenderer.setYTitle("", i);
            this.mXYRenderer.setYAxisAlign(Paint.Align.LEFT, i);
            this.mXYRenderer.setYLabelsAlign(Paint.Align.LEFT, i);
        }
    }

    private void setHeartRateYAxis(int index) {
        //设置Y轴
        int yMax = 140;
        int yMin = 40;
        if (heartRateExtendInfo != null) {
            yMax = Math.max(yMax, heartRateExtendInfo.maxSizeOfUser);
            if(heartRateExtendInfo.minSizeOfUser != 0){
                yMin = Math.min(yMin, heartRateExtendInfo.minSizeOfUser);
            }
        }
        // Bounds are rounded outward to multiples of 10. Example: max 153 and min 37 become 160
        // and 30.
        int rMaxVal = (int) Math.ceil(yMax * Math.pow(10, -1));
        rMaxVal = (int) (rMaxVal * Math.pow(10, 1));

        int rMinVal = (int) Math.floor(yMin * Math.pow(10, -1));
        rMinVal = (int) (rMinVal * Math.pow(10, 1));
        this.mXYRenderer.setYAxisMax(rMaxVal, index);
        this.mXYRenderer.setYAxisMin(rMinVal, index);
        // Only the first scale gets text labels: minimum, midpoint and maximum. With 30 and 160,
        // integer division gives 30, 95 and 160.
        if (index == 0) {
            this.mXYRenderer.addYTextLabel(rMinVal, TextUtil.formatNum(rMinVal));
            this.mXYRenderer.addYTextLabel((rMaxVal - rMinVal) / 2 + rMinVal, TextUtil.formatNum((rMaxVal - rMinVal) / 2 + rMinVal));
            this.mXYRenderer.addYTextLabel(rMaxVal, TextUtil.formatNum(rMaxVal));
        }
    }
}

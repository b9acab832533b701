/*
 * Builds a day sleep chart from a list of SleepData records on top of the renderer and dataset
 * fields inherited from BaseSupportUtils. initSleepDayChartView sets the axis range from the first
 * and last light or deep record. It then registers three series renderers in a fixed order (light,
 * deep, awake) and calls initChartDayDatas, which turns each record into a four-point rectangle
 * and stores those points in the pointXData and pointYData arrays. The touch listener later
 * searches the same arrays to find the record under the finger and show its time span and
 * duration, so both steps must have run on the same list.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;

import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;

/**
 * 睡眠图表工具类
 */
public class SleepChartUtils extends BaseSupportUtils {
    public SleepChartUtils(Context context, int singleOrMultiChart) {
        super(context, singleOrMultiChart);
    }

    /**
     * Returns the chart view for one day of sleep records. A null or empty list gets a fixed 0–24
     * axis; otherwise the axis spans the light and deep records with a small margin.
     */
    public View initSleepDayChartView(final int chartBgColor, final List<SleepData> sleepDayDataList) {
        // The tallest bar (deep sleep) is 10, so 12 leaves headroom; the labels are blank strings,
        // so no y values are shown.
        int yMax = 12;
        //y轴不用显示
        mXYRenderer.setYAxisMax(yMax);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "");
        mXYRenderer.addYTextLabel(6, "");
        mXYRenderer.addYTextLabel(yMax, "");
        // Copied into a final local so the touch listener can anchor its tooltip at the top of the
        // plot.
        final int yMaxAxis = yMax;//触摸提示点的y值

        //x轴
        if (sleepDayDataList == null || sleepDayDataList.isEmpty()) {
            // With no data, the axis shows the whole day from 00:00 to 24:00, with one unit of
            // margin on each side.
            mXYRenderer.setXAxisMin(-1);
            mXYRenderer.setXAxisMax(25);
            mXYRenderer.addXTextLabel(0, String.format("%1$02d:00", 0));
            mXYRenderer.addXTextLabel(24, String.format("%1$02d:00", 24));
            mXYRenderer.setPanLimits(new double[]{-1, 25, 0, 0});
            mXYRenderer.setZoomInLimitX(3);
            mXYRenderer.setZoomLimits(new double[]{-1, 25, 0, 0});
        } else {
            // Searches from the front for the first light or deep record and from the back for the
            // last one. Awake records at either end do not widen the axis.
            double start = 0, end = 0;
            int i = 0, j = 0;
            for (; i < sleepDayDataList.size(); i++) {
                if (sleepDayDataList.get(i).type == 0 || sleepDayDataList.get(i).type == 1) {
                    start = changeTimeToDouble(sleepDayDataList.get(i).startTime, sleepDayDataList.get(i).belongDate);
                    break;
                }
            }
            for (j = sleepDayDataList.size() - 1; j >= 0; j--) {
                if (sleepDayDataList.get(j).type == 0 || sleepDayDataList.get(j).type == 1) {
                    end = changeTimeToDouble(sleepDayDataList.get(j).endTime, sleepDayDataList.get(i).belongDate);
                    break;
                }
            }

            // The margin is one twentieth of the span. For example, start 22.5 and end 31.0 give
            // diff 0.425, an axis from 22.075 to 31.425, and a zoom-in limit of 1.7.
            double diff = (end - start) / 20;
            mXYRenderer.setXAxisMin(start - diff);
            mXYRenderer.setXAxisMax(end + diff);
            // If no light or deep record exists, i ends at size and j at -1, so the labels fall
            // back to the first record's start and the last record's end, while start and end stay
            // 0.
            mXYRenderer.addXTextLabel(start, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepDayDataList.get(i < sleepDayDataList.size() ? i : 0).startTime));
            mXYRenderer.addXTextLabel(end, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepDayDataList.get(j >= 0 ? j : sleepDayDataList.size() - 1).endTime));
            mXYRenderer.setPanLimits(new double[]{start - diff, end + diff, 0, 0});
            mXYRenderer.setZoomInLimitX((end - start) / 5);
            mXYRenderer.setZoomLimits(new double[]{start - diff, end + diff, 0, 0});
        }


        // Must be recreated before initChartDayDatas, which adds its series to this field.
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();

        // Only this support renderer gets tooltip styling. The touch listener passes it to
        // handPointTouchEvent for every record type.
        SupportSeriesRender lightSleepSeriesRender = new SupportSeriesRender();
        String bgColor = "#E0F5E3";
        lightSleepSeriesRender.setClickPointBgColor(Color.parseColor(bgColor));
        lightSleepSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sleep_bg));
        lightSleepSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
        lightSleepSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
        lightSleepSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);
        // Series renderers are added in the same order (light, deep, awake) as the series in
        // initChartDayDatas, so that indexes 0, 1 and 2 match.
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sleep_light)));
        mXYRenderer.addSupportRenderer(lightSleepSeriesRender);

        SupportSeriesRender deepSleepSeriesRender = new SupportSeriesRender();
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sleep_deep)));
        mXYRenderer.addSupportRenderer(deepSleepSeriesRender);

        SupportSeriesRender awakeSleepSeriesRender = new SupportSeriesRender();
        // Awake records are drawn in a transparent colour, so they take space on the axis without
        // a visible bar.
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.transparent)));
        mXYRenderer.addSupportRenderer(awakeSleepSeriesRender);

        // 设置填充
        XYSeriesRenderer lightSleepRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(0);
        // BOUNDS_ABOVE fill colours the area under each rectangle outline, which is what makes the
        // bars visible, since the line width is 0.
        XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillOutsideLine.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sleep_light));
        lightSleepRenderer.addFillOutsideLine(fillOutsideLine);

        XYSeriesRenderer deepSleepRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(1);
        XYSeriesRenderer.FillOutsideLine fillOutsideLine1 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillOutsideLine1.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sleep_deep));
        deepSleepRenderer.addFillOutsideLine(fillOutsideLine1);
        XYSeriesRenderer awakeRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(2);
        XYSeriesRenderer.FillOutsideLine fillOutsideLine2 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillOutsideLine2.setColor(mContext.getResources().getColor(R.color.transparent));
        awakeRenderer.addFillOutsideLine(fillOutsideLine2);

        //添加点
        initChartDayDatas(sleepDayDataList);

        View v = ChartFactory.getSupportLineChartView(mContext, mXYMultipleSeriesDataSet,
                mXYRenderer);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GraphicalView graphicalView = (GraphicalView) v;
                graphicalView.onPointTouchEvent(event);
                // Converts the last touch position into chart values for scale 0; only the x value
                // is used.
                double[] p = graphicalView.toRealPoint(0);
                double[] realPoint = new double[2];
                double pointY = 0;
                SleepData sleepData = null;
                // Finds the first stored x greater than the touch x. With record 0 spanning
                // 22.5–23.5, pointXData starts 22.5, 22.5, 23.5, 23.5; a touch at 23.2 stops at
                // index 2, so the record is 2/4 = 0 and pointY is 5.
                for (int i = 0; i < pointXData.length; i++) {
                    if (p[0] < pointXData[i]) {
                        if (i > 0) {
                            realPoint[0] = p[0];
                            realPoint[1] = yMaxAxis;
                            pointY = pointYData[i];
                            sleepData = sleepDayDataList.get(i / 4);
                        }
                        break;
                    }
                }
                // Nothing was matched, either because the touch is left of the first point (i is
                // 0) or right of the last one, so no tooltip is drawn.
                if (realPoint[0] == 0) {
                    return true;
                }
                double[] screenPoint = graphicalView.toScreenPoint(realPoint, 0);
                // durationTime is split into a quotient and remainder by 60; for example, 95 gives
                // 1 and 35.
                String item2 = String.format(mContext.getString(R.string.sleep_item_dec), sleepData.durationTime / 60, sleepData.durationTime % 60);
                String item1 = "";
                // pointY is 0 when the match lands on a record's first point, meaning the touch
                // falls in a gap before that record, or when the record's type is not 0, 1 or 2.
                // An empty tooltip is shown in that case.
                if (pointY == 0 || sleepData == null) {
                    graphicalView.handPointTouchEvent(lightSleepSeriesRender, item1, new Point((float) screenPoint[0], (float) screenPoint[1] + 150));
                    return true;
                }

                try {
                    //12小时制时,拆分时间字串
                    if (AppConstants.timeFormat == 12) {
                        item1 = DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sleepData.startTime, 1) + "-" + DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sleepData.endTime, 1);
                    } else {
                        item1 = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepData.startTime) + "-" + DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepData.endTime);
                    }
                    // The tooltip is placed 150 pixels below the screen position of the top of the
                    // y range, at the touched x.
                    graphicalView.handPointTouchEvent(lightSleepSeriesRender, item1 + "\n" + item2, new Point((float) screenPoint[0], (float) screenPoint[1] + 150));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        return v;
    }

    @Override
    protected void setRespectiveRender(XYMultipleSeriesRenderer mChartRenderer, int singleOrMultiChart) {
        // Panning and zooming are turned off on both axes for this chart.
        mXYRenderer.setPanEnabled(false, false);
        mXYRenderer.setZoomEnabled(false, false);
    }

    @Override
    protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        // Point values are hidden and the line width is 0, so each series shows only through its
        // fill.
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setDisplayChartValues(false);//设置点上的值是否显示
        r.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));//设置点的宽度
        r.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));
        r.setFillPoints(true);//设置是否填充点
        r.setLineWidth(0);
        r.setPointStyle(PointStyle.POINT);
        return r;
    }

    /**
     * Parallel arrays with four entries per record, in list order, so index / 4 gives the record
     * index. They are rebuilt by initChartDayDatas and read by the touch listener.
     */
    private double[] pointXData, pointYData;

    /**
     * 初始化数据
     */
    private void initChartDayDatas(List<SleepData> sleepDayDataList) {
        // A null list is treated as empty, which produces three empty series and zero-length
        // arrays.
        if (sleepDayDataList == null) {
            sleepDayDataList = Collections.emptyList();
        }
        XYSeries lightSleepSeries = new XYSeries("");
        XYSeries deepSleepSeries = new XYSeries("");
        XYSeries awakeSleepSeries = new XYSeries("");

        // Each record becomes a rectangle: (start, 0), (start, h), (end, h), (end, 0).
        pointXData = new double[sleepDayDataList.size() * 4];
        pointYData = new double[sleepDayDataList.size() * 4];
        for (int i = 0; i < sleepDayDataList.size(); i++) {
            pointXData[i * 4] = changeTimeToDouble(sleepDayDataList.get(i).startTime, sleepDayDataList.get(i).belongDate);
            pointXData[i * 4 + 1] = changeTimeToDouble(sleepDayDataList.get(i).startTime, sleepDayDataList.get(i).belongDate);
            pointXData[i * 4 + 2] = changeTimeToDouble(sleepDayDataList.get(i).endTime, sleepDayDataList.get(i).belongDate);
            pointXData[i * 4 + 3] = changeTimeToDouble(sleepDayDataList.get(i).endTime, sleepDayDataList.get(i).belongDate);
            // The height encodes the type: light 5, deep 10, awake 2. Any other type leaves all
            // four y values at 0.
            if (sleepDayDataList.get(i).type == 0) {
                pointYData[i * 4] = 0;
                pointYData[i * 4 + 1] = 5;
                pointYData[i * 4 + 2] = 5;
                pointYData[i * 4 + 3] = 0;
            } else if (1 == sleepDayDataList.get(i).type) {
                pointYData[i * 4] = 0;
                pointYData[i * 4 + 1] = 10;
                pointYData[i * 4 + 2] = 10;
                pointYData[i * 4 + 3] = 0;
            } else if (2 == sleepDayDataList.get(i).type) {
                pointYData[i * 4] = 0;
                pointYData[i * 4 + 1] = 2;
                pointYData[i * 4 + 2] = 2;
                pointYData[i * 4 + 3] = 0;
            }

            // Points of records with any other type are kept in the arrays but added to no series,
            // so they are not drawn.
            for (int j = i * 4; j < i * 4 + 4; j++) {
                // 添加坐标点

                if (sleepDayDataList.get(i).type == 0) {
                    lightSleepSeries.add(pointXData[j], pointYData[j]);
                } else if (1 == sleepDayDataList.get(i).type) {
                    deepSleepSeries.add(pointXData[j], pointYData[j]);
                } else if (2 == sleepDayDataList.get(i).type) {
                    awakeSleepSeries.add(pointXData[j], pointYData[j]);
                }
            }

        }

        // The series order must match the renderer order set up in initSleepDayChartView.
        mXYMultipleSeriesDataSet.addSeries(lightSleepSeries);
        mXYMultipleSeriesDataSet.addSeries(deepSleepSeries);
        mXYMultipleSeriesDataSet.addSeries(awakeSleepSeries);
    }

    /*
      时间转双精度,时为整数部分,分为小数部分
     */
    private double changeTimeToDouble(String time, String belongDate) {
        // -100 is returned if parsing fails, which places the point far left of any real time.
        double result = -100;
        try {
            String h = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH", time);
            int hourNum = Integer.parseInt(h);
            // When compareDate returns 0 for the record's date against belongDate, 24 is added to
            // the hour. This keeps after-midnight times increasing on the same axis as the evening
            // before.
            if (DateUtil.compareDate("yyyy-MM-dd", time.substring(0, 10), belongDate) == 0) {//第二天凌晨
                hourNum = 24 + hourNum;
            }
            String m = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "mm", time);
            String s = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "ss", time);
            // Seconds are included as well; for example, 01:30:36 gives 1 + 0.5 + 0.01 = 1.51, or
            // 25.51 after the 24-hour shift.
            result = hourNum + Integer.parseInt(m) / 60f + Integer.parseInt(s) / 3600f;
        } catch (Exception e) {
            ShowLog.e(e);
        }
        return result;
    }
}

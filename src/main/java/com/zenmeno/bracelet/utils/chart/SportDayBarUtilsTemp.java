/*
 * Draws one day's sport records as a bar chart of steps, mileage or calories (chosen by mType)
 * using AChartEngine's line chart, and shows a popup for the touched bar. initBarChartView sets
 * the Y range and labels from the user's maximum, fixes the X window to the last 30 records, and
 * registers walk and run renderers. It then calls initChartDatas, which fills the shared
 * pointXData/pointYData arrays and the two series, and it attaches a touch listener that reads
 * those arrays to map a touch back to a record. Renderers and series must be added in the same
 * walk-then-run order so that indices 0 and 1 match.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;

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

public class SportDayBarUtilsTemp extends BaseSupportUtils {
    /**
     * Four chart points per record, indexed i*4..i*4+3 for record i; only the last 30 records are
     * filled, and earlier slots stay 0.
     */
    private double[] pointXData;
    private double[] pointYData;
    public SportDayBarUtilsTemp(Context context, int type) {
        super(context, type);
    }

    /**
     * Builds the chart view. Y-axis labels and renderers are added to mXYRenderer rather than
     * replaced, so the walk and run renderers end up at indices 0 and 1 only if mXYRenderer held
     * no series renderers before this call.
     */
    public View initBarChartView(int target, final List<SportData> sportsDayDatas, CalorieMileageExtendInfo calorieMileageExtendInfo) {
        int yMax = 0;

        if (mType == 0) {
            yMax = 5000;
            if (calorieMileageExtendInfo != null) {
                yMax = Math.max(yMax, calorieMileageExtendInfo.maxStepOfUser);
            }

            // Rounds to the nearest thousand and adds one thousand of headroom, e.g. 5000 →
            // round(5.0)+1 = 6 → 6000, and 12400 → 12+1 = 13 → 13000.
            yMax = (Math.round(yMax / 1000f) + 1)*1000;

            mXYRenderer.setYAxisMax(yMax);
            mXYRenderer.setYAxisMin(0.0);
            mXYRenderer.addYTextLabel(0.0, "0");
            mXYRenderer.addYTextLabel(yMax / 2, TextUtil.formatNum(yMax / 2));
            mXYRenderer.addYTextLabel(yMax, TextUtil.formatNum(yMax));
        } else if (1 == mType) {
            yMax = 5000;
            if (calorieMileageExtendInfo != null) {
                yMax = Math.max(yMax, (int) calorieMileageExtendInfo.maxMileageOfUser);
            }

            // yMax/1000 is integer division, so this branch is taken from 11000 upwards. Below
            // that, subtracting 0.3 rounds up only when the fraction is at least 0.8: 5600 → 5.3 →
            // 5+1 = 6, while 5800 → 5.5 → 6+1 = 7.
            if (yMax / 1000 > 10) {
                yMax = Math.round(yMax / 1000f) + 1;
            } else {
                yMax = Math.round((yMax / 1000f) - 0.3f) + 1;
            }

            // yMax is now counted in thousands here, so the axis is scaled back by 1000. For yMax
            // 6, the labels are "0", "3" at 3000 and "6" at 6000.
            mXYRenderer.setYAxisMax(yMax * 1000);
            mXYRenderer.setYAxisMin(0.0);
            mXYRenderer.addYTextLabel(0.0, "0");
            mXYRenderer.addYTextLabel(yMax * 500, TextUtil.formatNum(yMax / 2f));
            mXYRenderer.addYTextLabel(yMax * 1000, String.format("%d", yMax));

            // Converted back to chart units so that yMaxAxis is comparable across all three types.
            yMax = yMax * 1000;
        } else if (2 == mType) {
            yMax = 300;
            if (calorieMileageExtendInfo != null) {
                yMax = Math.max(yMax, (int) calorieMileageExtendInfo.maxCalorieOfUser);
            }

            // Nearest hundred plus one hundred, e.g. the default 300 → 400, and 1260 → 13+1 = 14 →
            // 1400.
            yMax = (Math.round(yMax / 100f) + 1)*100;
            mXYRenderer.setYAxisMax(yMax);
            mXYRenderer.setYAxisMin(0.0);
            mXYRenderer.addYTextLabel(0.0, "0");
            mXYRenderer.addYTextLabel(yMax / 2, TextUtil.formatNum(yMax / 2));
            mXYRenderer.addYTextLabel(yMax, TextUtil.formatNum(yMax));
        }

        // The top of the Y axis in chart units. The touch listener places the marker at this
        // height.
        final int yMaxAxis = yMax;

        if (sportsDayDatas != null && !sportsDayDatas.isEmpty()) {
            /* X轴 */
            double startTime = changeTimeToDouble(sportsDayDatas.get(0).startTime);
            double endTime = changeTimeToDouble(sportsDayDatas.get(sportsDayDatas.size() - 1).endTime);

            // Index of the first drawn record. With 40 records, aa = 10, so the axis spans 27 to
            // 123 and the bars run from 30 to 119, leaving one 3-unit slot of margin on each side.
            int aa = Math.max(0, sportsDayDatas.size() - 30);
            mXYRenderer.setXAxisMin(aa*3-3);
            mXYRenderer.setXAxisMax((aa+31)*3);

            try {
                // Labels the first drawn bar with its start time as HH:mm. A parse failure is only
                // logged and leaves the axis unlabelled.
                mXYRenderer.addXTextLabel((aa)*3, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayDatas.get(aa).startTime));
            } catch (Exception e) {
                ShowLog.e(e);
            }
        } else {
            // With no records, the axis still spans 30 slots, and 87 = 29*3 marks the position of
            // the thirtieth bar, labelled 23:59.
            mXYRenderer.setXAxisMin(-3);
            mXYRenderer.setXAxisMax(90);
            mXYRenderer.addXTextLabel(0,String.format("%1$02d:00", 0));
            mXYRenderer.addXTextLabel(87,String.format("%1$02d:%2$02d", 23, 59));
        }

        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();

        /* Support Setttings */
        final SupportSeriesRender walkSeriesRender = new SupportSeriesRender();

        walkSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
        walkSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
        walkSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
        walkSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
        walkSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);

        // The walk renderer is added before the run renderer, matching the order in which
        // initChartDatas adds walkSeries and runSeries.
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk)));
        mXYRenderer.addSupportRenderer(walkSeriesRender);

        final SupportSeriesRender runSeriesRender = new SupportSeriesRender();

        runSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
        runSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
        runSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
        runSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
        runSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);

        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_run)));
        mXYRenderer.addSupportRenderer(runSeriesRender);

        XYSeriesRenderer xyWalkRenderer = (XYSeriesRenderer)mXYRenderer.getSeriesRendererAt(0);
        // Adds a fill in the same colour as the walk line to the renderer fetched back by index 0.
        XYSeriesRenderer.FillOutsideLine fillWalk = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillWalk.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk));

        xyWalkRenderer.addFillOutsideLine(fillWalk);

        XYSeriesRenderer xyRunRenderer = (XYSeriesRenderer)mXYRenderer.getSeriesRendererAt(1);
        XYSeriesRenderer.FillOutsideLine fillRun = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillRun.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_run));
        xyRunRenderer.addFillOutsideLine(fillRun);

        // Must run before any touch, because it sizes the point arrays the listener reads.
        initChartDatas(sportsDayDatas);

        View view = ChartFactory.getSupportLineChartView(mContext, mXYMultipleSeriesDataSet, mXYRenderer);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GraphicalView graphicalView = (GraphicalView) v;

                // pass the event to the plot panel, so it can compute and determine shape
                graphicalView.onPointTouchEvent(event);
                double[] oldPoint = graphicalView.toRealPoint(0);

                double[] newPoint = new double[2];
                double yValue = 0.0;
                SportData sports = null;

                // the first point to the right of the touch decides the touched bar
                for (int i = 0; i < pointXData.length; i++) {
                    if (oldPoint[0] < pointXData[i]) {
                        // An index of 0 means the touch lies left of every bar, so newPoint keeps
                        // x 0, which the check below treats as no hit.
                        if (i > 0) {
                            newPoint[0] = oldPoint[0];
                            newPoint[1] = yMaxAxis;

                            yValue = pointYData[i];
                            sports = sportsDayDatas.get(i/4);
                        }
                        break;
                    }
                }
                if (newPoint[0] != 0) {
                    double[] screenPoint = graphicalView.toScreenPoint(newPoint, 0);

                    String timeAndValueStr = null;

                    if (mType == 0) {
                        timeAndValueStr = TextUtil.formatNum((int) yValue) + mContext.getString(R.string.sports_step);
                    } else if (1 == mType) {
                        timeAndValueStr = TextUtil.formatNum((float) yValue / 1000f, 2) + mContext.getString(R.string.sports_mileage);
                    } else if (2 == mType) {
                        timeAndValueStr = TextUtil.formatNum((int) yValue) + mContext.getString(R.string.sports_calorie);
                    }

                    // A zero value comes from a gap between bars or an empty record and passes an
                    // empty label. The walk support renderer styles the popup for run bars too.
                    if (yValue != 0 && sports != null) {
                        try {
                            // The label reads "HH:mm-HH:mm", a newline, then the value. The anchor
                            // sits 150 px below the screen position of the axis top.
                            graphicalView.handPointTouchEvent(walkSeriesRender, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sports.startTime)+"-"+DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sports.endTime)+"\n"+timeAndValueStr, new Point((float) screenPoint[0], (float) screenPoint[1] + 150f));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        graphicalView.handPointTouchEvent(walkSeriesRender, "", new Point((float) screenPoint[0], (float) screenPoint[1] + 150f));
                    }
                }

                // Returning true consumes every touch event on the chart.
                return true;
            }
        });

        return view;
    }

    @Override protected void setRespectiveRender(XYMultipleSeriesRenderer renderer, int type) {
        // Pan and zoom are turned off on both axes, so the 30-slot window and Y range set in
        // initBarChartView stay fixed.
        mXYRenderer.setPanEnabled(false, false);
        mXYRenderer.setZoomEnabled(false, false);
    }

    @Override
    protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        // A line width of 0 and plain points with no value text leave the fill as the visible bar.
        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        xyRenderer.setColor(color);
        xyRenderer.setDisplayChartValues(false);
        xyRenderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));
        xyRenderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));

        xyRenderer.setFillPoints(true);
        xyRenderer.setLineWidth(0);
        xyRenderer.setPointStyle(PointStyle.POINT);

        return xyRenderer;
    }

    /**
     * Builds the walk and run series; each entry becomes a bar 2 units wide at every 3 units,
     * and only the last 30 entries are drawn.
     */
    private void initChartDatas(List<SportData> sportsDayDatas) {
        XYSeries walkSeries = new XYSeries("");
        XYSeries runSeries = new XYSeries("");

        // The null case still adds two empty series, so the dataset keeps matching the two
        // renderers. An empty list reaches the same result through the loop below, with
        // zero-length arrays.
        if (sportsDayDatas == null) {
            pointXData = new double[0];
            pointYData = new double[0];
            mXYMultipleSeriesDataSet.addSeries(walkSeries);
            mXYMultipleSeriesDataSet.addSeries(runSeries);
            return;
        }

        /* 四个点来填充走路 */
        pointXData = new double[sportsDayDatas.size()*4];
        pointYData = new double[sportsDayDatas.size()*4];

        for (int i = Math.max(0, sportsDayDatas.size() - 30); i < sportsDayDatas.size(); i++) {
            // Traces a rectangle outline: (x,0), (x,v), (x+2,v), (x+2,0). For i = 2 the x values
            // are 6, 6, 8, 8.
            pointXData[i*4] = i*3;
            pointXData[i*4+1] = i*3;
            pointXData[i*4+2] = i*3+2;
            pointXData[i*4+3] = i*3+2;

            if (mType == 0) {
                pointYData[i* 4] = 0;
                pointYData[i * 4 + 1] = sportsDayDatas.get(i).stepNum;
                pointYData[i * 4 + 2] = sportsDayDatas.get(i).stepNum;
                pointYData[i * 4 + 3] = 0;
            } else if (1 == mType) {

                pointYData[i * 4] = 0;
                pointYData[i * 4 + 1] = sportsDayDatas.get(i).mileage;
                pointYData[i * 4 + 2] = sportsDayDatas.get(i).mileage;
                pointYData[i * 4 + 3] = 0;
            } else if (2 == mType) {

                pointYData[i * 4] = 0;
                pointYData[i * 4 + 1] = sportsDayDatas.get(i).caloric;
                pointYData[i * 4 + 2] = sportsDayDatas.get(i).caloric;
                pointYData[i * 4 + 3] = 0;
            }

            for (int j = i * 4; j < i * 4 + 4; j++) {
                // Records of type 0 go to the walk series and type 1 to the run series. Any other
                // type stays in the point arrays, so it can still be picked by touch, but it is
                // not drawn.
                if (sportsDayDatas.get(i).type == 0) {
                    walkSeries.add(pointXData[j], pointYData[j]);
                } else if (1 == sportsDayDatas.get(i).type) {
                    runSeries.add(pointXData[j], pointYData[j]);
                }
            }
        }

        mXYMultipleSeriesDataSet.addSeries(walkSeries);
        mXYMultipleSeriesDataSet.addSeries(runSeries);

    }

    /**
     * Returns the minutes since midnight with the seconds as a fraction, e.g. 08:30:30 →
     * 8*60+30+30/60 = 510.5. It returns -100 if any part fails to convert.
     */
    private double changeTimeToDouble(String time){
        double currentTime = -100.0;
        try{
            String temp1 = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH",time);
            String temp2 = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "mm", time);
            String temp3 = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "ss", time);
            currentTime = Integer.parseInt(temp1) * 60 + Integer.parseInt(temp2) + Integer.parseInt(temp3) / 60f;
        }catch(Exception e){
            ShowLog.e( e);
        }
        return currentTime;
    }
}

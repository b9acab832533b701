/*
 * Builds a one-day activity chart with a bar for each hour that has data, and shows a tap-to-read
 * value box. initBarChartView stores the hourly data map and summary, sets both axes, and
 * registers two renderers: run at index 0 and walk at index 1. It then fills the dataset in the
 * same order and returns a line-chart view whose filled four-point shapes act as bars. mType picks
 * the metric (0 steps, 1 mileage, 2 calories). onTouch maps a tap back to an hour key in the same
 * map and sends text built from that hour's records to the run renderer's value box.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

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

public class SportDayBarUtils extends BaseSupportUtils implements View.OnTouchListener {
    /**
     * Keys are hour timestamps in "yyyy-MM-dd HH:mm:ss" form. initChartDatas parses them into X
     * positions, and onTouch looks them up with keys formatted as "yyyy-MM-dd HH:00:00", so they
     * must lie on the hour.
     */
    private Map<String, List<SportData>> sportsDayDatas;
    /**
     * Scratch arrays reused for every hour. pointXData holds four X corners; pointYData holds four
     * walk heights in slots 0–3 and four run heights in slots 4–7. Slots 0, 3, 4 and 7 are never
     * written and stay 0, so each shape starts and ends on the axis.
     */
    private double[] pointXData;
    private double[] pointYData;
    private CalorieMileageExtendInfo sportExtendInfo;
    /**
     * Indexed by mType to append a unit to the tap text. The constructor may replace slot 1, and
     * the array is an instance field, so the change affects only this chart.
     */
    private int[] yAxisTitle = {R.string.sports_step, R.string.sports_mileage, R.string.sports_calorie};
    private int unitTag; // 单位标签，2为英制
    private SupportSeriesRender runSeriesRender;
    public SportDayBarUtils(Context context, int type) {
        super(context, type);
        // The unit setting is read for the current user and account ids in Remember. A value of 2
        // switches the mileage unit label to miles.
        unitTag = BraceletSql.getInstance(mContext).getUnit(Remember.getLong("current_user_id",0L),Remember.getLong("current_account_id",0L));

        if(2 == unitTag){
            yAxisTitle[1] = R.string.bracelet_mile;
        }
    }

    /**
     * Order matters here. The axes read sportExtendInfo and mType, and the renderers must be added
     * run first and walk second, because initChartDatas adds its series in that order. The target
     * parameter is not read.
     */
    public View initBarChartView(int target, Map<String, List<SportData>> sportsDayDatas,
                                 CalorieMileageExtendInfo sportExtendInfo) {
        this.sportsDayDatas = sportsDayDatas;
        this.sportExtendInfo = sportExtendInfo;
        setXAxisAttributes();
        setYAxisAttributes();
        //初始化混合的
        runSeriesRender = new SupportSeriesRender();
        //设置图表点击的背景颜色
        runSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
        //设置图表点击的文字颜色
        runSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
        //设置图表点击的文字大小
        runSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
        //设置图表点击的框线宽度
        runSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
        runSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_run)));
        mXYRenderer.addSupportRenderer(runSeriesRender);

        //初始化线
        SupportSeriesRender walkSeriesRender = new SupportSeriesRender();
        //设置图表点击的背景颜色
        walkSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
        //设置图表点击的文字颜色
        walkSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
        //设置图表点击的文字大小
        walkSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
        //设置图表点击的框线宽度
        walkSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
        walkSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk)));
        mXYRenderer.addSupportRenderer(walkSeriesRender);


        // The series line width is 0, so the visible bar is this fill. It colours the area bounded
        // by each series' four corner points.
        XYSeriesRenderer xyRunRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(0);
        XYSeriesRenderer.FillOutsideLine fillRun = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillRun.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_run));
        xyRunRenderer.addFillOutsideLine(fillRun);

        XYSeriesRenderer xyWalkRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(1);
        XYSeriesRenderer.FillOutsideLine fillWalk = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
        fillWalk.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk));
        xyWalkRenderer.addFillOutsideLine(fillWalk);

        // Assigns a new dataset to mXYMultipleSeriesDataSet, which must be in place before the
        // chart view is created from it.
        initChartDatas();

        View graphicalView = ChartFactory.getLineChartView(mContext,mXYMultipleSeriesDataSet, mXYRenderer);
        // Touch handling is done entirely in onTouch, which returns true and so consumes every
        // event on this view.
        graphicalView.setOnTouchListener(this);
        graphicalView.setClickable(true);
        return graphicalView;
    }

    @Override
    protected void setRespectiveRender(XYMultipleSeriesRenderer renderer, int type) {
        // The X range is fixed to one day by setXAxisAttributes, so pan and zoom are both
        // disabled.
        mXYRenderer.setPanEnabled(false, false);
        mXYRenderer.setZoomEnabled(false, false);
    }

    @Override
    protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setDisplayChartValues(false);
        renderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));
        renderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));
        renderer.setFillPoints(true);
        // Zero line width plus POINT style means nothing but the fill from initBarChartView shows
        // for each series.
        renderer.setLineWidth(0);
        renderer.setPointStyle(PointStyle.POINT);
        return renderer;
    }

    private void initChartDatas() {
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        XYSeries walkSeries = new XYSeries("");
        XYSeries runSeries = new XYSeries("");
        pointXData = new double[4];
        pointYData = new double[8];
        for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDatas.entrySet()) {
            // 1200000 ms is 20 minutes. For an hour T the corners are T−20min, T−20min+1ms,
            // T+20min and T+20min+1ms. The 1 ms steps make nearly vertical sides, so the filled
            // shape is a 40-minute-wide bar centred on the hour.
            pointXData[0] = changeTimeToDouble(sportsDayData.getKey()) - 1200000;
            pointXData[1] = changeTimeToDouble(sportsDayData.getKey()) - 1200000 + 1d;
            pointXData[2] = changeTimeToDouble(sportsDayData.getKey()) + 1200000;
            pointXData[3] = changeTimeToDouble(sportsDayData.getKey()) + 1200000 + 1d;

            for (SportData sportData : sportsDayData.getValue()) {
                // Record type 0 is treated as walk and type 1 as run. The walk value sets the top
                // of the lower bar.
                if (sportData.type == 0) {
                    if(mType == 0){
                        pointYData[1] = sportData.stepNum;
                        pointYData[2] = sportData.stepNum;
                    }else if(1 == mType){
                        pointYData[1] = sportData.mileage;
                        pointYData[2] = sportData.mileage;
                    }else if(2 == mType){
                        pointYData[1] = sportData.caloric;
                        pointYData[2] = sportData.caloric;
                    }
                } else if (1 == sportData.type) {
                    if(mType == 0){
                        // The run height is stacked on the walk height read from pointYData[1]. It
                        // includes the walk value only when the walk record comes earlier in the
                        // list. Example: walk 300 and run 200 steps give a walk bar of 300 and a
                        // run bar of 500.
                        pointYData[5] = sportData.stepNum + pointYData[1];
                        pointYData[6] = sportData.stepNum + pointYData[2];
                    }else if(1 == mType){
                        // For mileage, run distance is added into the walk bar, slots 1 and 2, not
                        // into the run slots.
                        pointYData[1] = sportData.mileage + pointYData[1];
                        pointYData[2] = sportData.mileage + pointYData[2];
                    }else if(2 == mType){
                        pointYData[5] = sportData.caloric + pointYData[1];
                        pointYData[6] = sportData.caloric + pointYData[2];
                    }
                }
            }
            // The walk series always gets four points per hour. The run series gets points only
            // when the hour has more than one record.
            for (int i = 0; i < 4; i++){
                walkSeries.add(pointXData[i], pointYData[i]);

                if(sportsDayData.getValue().size() > 1) {
                    runSeries.add(pointXData[i], pointYData[i + 4]);
                }
            }
        }
        // Run is added first so its taller stacked bar pairs with renderer 0. Walk follows with
        // renderer 1.
        mXYMultipleSeriesDataSet.addSeries(runSeries);
        mXYMultipleSeriesDataSet.addSeries(walkSeries);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onPointTouchEvent receives the raw event first. toRealPoint(0) then gives the touch
        // position in chart units, so temp[0] is a time in epoch milliseconds.
        GraphicalView gView = (GraphicalView) v;
        gView.onPointTouchEvent(event);
        double[] temp = gView.toRealPoint(0);
        double[] temp3 = new double[2];
        //数据对应时间
        String ts = DateUtil.convertDateToString("yyyy-MM-dd HH:00:00", new Date((long)temp[0] + 1200000));
        temp3[0] = temp[0];
        // The box is anchored at the touch X and the top of the Y axis, converted back to screen
        // pixels.
        temp3[1] = mXYRenderer.getYAxisMax();
        double[] temp2 = gView.toScreenPoint(temp3, 0);
        //每小时有20分钟的扩展范围
        boolean bool = (((long)temp[0]) - DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", ts).getTime()
                <= 1200000)? true: false;

        if (sportsDayDatas.containsKey(ts) && bool) {
            double sumMi = 0;
            List<SportData> sports = sportsDayDatas.get(ts);
            String text = null;
            for (SportData sportData : sports) {
                // Steps: the walk line is set first and the run line appended after it. When the
                // hour has one record, a zero run line is appended instead.
                if(mType == 0){
                    if (sportData.type == 0) {
                        text = mContext.getString(R.string.walk) + TextUtil.formatNum(sportData.stepNum) + mContext.getString(yAxisTitle[mType]);
                    } else if (1 == sportData.type) {
                        text += "\n" + mContext.getString(R.string.run) + TextUtil.formatNum(sportData.stepNum) + mContext.getString(yAxisTitle[mType]);
                    }
                    if(sports.size() < 2){
                        text += "\n" + mContext.getString(R.string.run) + "0" + mContext.getString(yAxisTitle[0]);
                    }
                }else if(1 ==mType){
                    // Mileage is summed over all records of the hour and formatted after the loop.
                    sumMi += sportData.mileage;
                }else if(2 == mType){
                    if (sportData.type == 0) {
                        // Calories: record type 0 is labelled basal metabolism and type 1 sports
                        // consumption. The run line is placed above the existing text, and an hour
                        // with one record gets a zero consumption line on top.
                        text = mContext.getString(R.string.basal_metabolism) + TextUtil.formatNum((int) sportData.caloric) + mContext.getString(yAxisTitle[mType]);
                    } else if (1 == sportData.type) {
                        text = mContext.getString(R.string.sports_consumption) + TextUtil.formatNum((int) sportData.caloric) + mContext.getString(yAxisTitle[mType]) + "\n" + text;
                    }
                    if(sports.size() < 2){
                        text = mContext.getString(R.string.sports_consumption) + "0" + mContext.getString(yAxisTitle[mType])+ "\n" + text;
                    }
                }
            }
            if(1 ==mType){
                // The summed mileage is divided by 1000 and shown with two decimals, matching the
                // thousand-based Y scale in setMileageYAxis.
                text = TextUtil.formatNum((float)sumMi / 1000, 2) + mContext.getString(yAxisTitle[mType]);
            }
            // The box is drawn 150 pixels below the top-of-axis screen point.
            gView.handPointTouchEvent(runSeriesRender, text, new Point((float) temp2[0], (float) temp2[1] + 150));
        } else {
            // An empty string is still sent for misses, so the run renderer gets a blank box
            // rather than no update.
            gView.handPointTouchEvent(runSeriesRender, "", new Point((float) temp2[0], (float) temp2[1] + 150));
        }
        return true;
    }

    private double changeTimeToDouble(String time) {
        // Returns epoch milliseconds as a double so the value can be used directly as an X
        // coordinate.
        return DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", time).getTime();
    }

    private void setXAxisAttributes() {
        // The axis spans one extra hour on each side of 00:00 and 23:00, so the first and last
        // 40-minute bars, which extend 20 minutes past their hour, are not clipped.
        double min = changeTimeToDouble(sportExtendInfo.testTime + " 00:00:00");
        double max = changeTimeToDouble(sportExtendInfo.testTime + " 23:00:00");
        mXYRenderer.setXLabelsLineWidth(DensityUtils.sp2px(mContext, 1f));
        mXYRenderer.setXAxisMin(min - 3600000);
        mXYRenderer.setXAxisMax(max + 3600000);
        // Adds one label slot per hour. Only 00:00, 12:00 and 23:00 get text, using 12-hour form
        // when AppConstants.timeFormat is 12; the other slots get empty labels.
        for(int i = 0; i < 24; i++){
            if( i == 0 || 12 == i ||  23 == i){
                if(AppConstants.timeFormat == 12) {
                    mXYRenderer.addXTextLabel(i * 3600000 + min, DateUtil.getTwelveHourFormat("HH:mm",String.format("%1$02d:00", i),0));
                }else {
                    mXYRenderer.addXTextLabel(i * 3600000 + min, String.format("%1$02d:00", i));
                }
            }else{
                mXYRenderer.addXTextLabel(i * 3600000 + min, "");
            }

        }
    }

    private void setYAxisAttributes(){
        // Types outside 0–2 leave the Y axis unset.
        switch (mType) {
            case 0:
                setStepYAxis();
                break;
            case 1:
                setMileageYAxis();
                break;
            case 2:
                setCalorieYAxis();
                break;
            default:
                break;
        }

    }

    /**
     * The default of 2000 applies only when sportExtendInfo is null.
     */
    private void setStepYAxis(){
        int maxY = 2000;
        if (sportExtendInfo != null) {
            maxY = sportExtendInfo.maxStepOfDay;
        }
        //扩展数据
        maxY = (Math.round(maxY / 1000f) + 1) * 1000;
        mXYRenderer.setYAxisMax(maxY);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(maxY / 2, TextUtil.formatNum(maxY / 2));
        mXYRenderer.addYTextLabel(maxY, TextUtil.formatNum(maxY));
    }
    private void setMileageYAxis(){
        int maxY = 5000;
        if (sportExtendInfo != null) {
            maxY = (int) sportExtendInfo.maxMileageOfDay;
        }
        //扩展数据
        if(maxY / 1000  > 10){
            maxY = Math.round(maxY / 1000f) + 1;
        }else {
            maxY = Math.round(maxY / 1000f - 0.3f) + 1;
        }

        mXYRenderer.setYAxisMax(maxY * 1000);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "0");
        // The axis runs in raw mileage units, but labels show thousands. Example: maxY 6 gives
        // labels at 3000 ("3") and 6000 ("6").
        mXYRenderer.addYTextLabel(maxY * 500, TextUtil.formatNum(maxY / 2f));
        mXYRenderer.addYTextLabel(maxY * 1000, String.format("%d",maxY));
    }
    private void setCalorieYAxis(){
        int maxY = 2000;
        if (sportExtendInfo != null) {
            maxY = (int) sportExtendInfo.maxCalorieOfDay;
        }
        //扩展数据
        maxY = (Math.round(maxY / 1000f) + 1) * 1000;
        mXYRenderer.setYAxisMax(maxY);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(maxY / 2, TextUtil.formatNum(maxY / 2));
        mXYRenderer.addYTextLabel(maxY, TextUtil.formatNum(maxY));
    }

}

/*
 * Builds a one-month stacked bar chart with one bar per day and a white target line.
 * initBarChartView sets the axes and target first, then adds the run renderer (skipped for
 * mileage, mType 1) before the walk renderer. initChartDatas adds series in that same order, so
 * renderer and series indices line up. Each day's series get cumulative values: the series added
 * first holds the total and the second holds the lower part.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.SupportBarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;

public class SportMonthBarUtils extends BaseSupportUtils {
    /**
     * Daily goal, used for the target line's position and text and as a floor for the Y-axis
     * maximum.
     */
    private int target;
    private CalorieMileageExtendInfo sportExtendInfo;

    public SportMonthBarUtils(Context context, int type) {
        super(context, type);
    }

    public View initBarChartView(int target, List<CalorieMileageSummaryInfo> datas, CalorieMileageExtendInfo extendInfo) {
        this.target = target;
        this.sportExtendInfo = extendInfo;
        setXAxisAttributes();
        setYAxisAttributes();
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        SupportSeriesRender runSeriesRender;
        // Mileage has no run series, so both the run renderer here and the run series in
        // initChartDatas are left out to keep counts equal.
        if(1 != mType){
            runSeriesRender = new SupportSeriesRender();
            runSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
            mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_run)));
            mXYRenderer.addSupportRenderer(runSeriesRender);
        }
        SupportSeriesRender walkSeriesRender = new SupportSeriesRender();
        walkSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk)));
        mXYRenderer.addSupportRenderer(walkSeriesRender);
        initChartDatas(datas);
        return ChartFactory.getSupportBarChartView(mContext, mXYMultipleSeriesDataSet, mXYRenderer, SupportBarChart.Type.STACKED);

    }


    @Override
    protected void setRespectiveRender(XYMultipleSeriesRenderer renderer, int type) {
        // Sets bar width, bar spacing and a solid white target line for the month chart.
        mXYRenderer.setBarWidth(DensityUtils.sp2px(mContext, 7));
        mXYRenderer.setBarSpacing(DensityUtils.sp2px(mContext, 1.5f));
        mXYRenderer.setTargetLineVisible(true);
        mXYRenderer.setTargetLineColor(Color.WHITE);
        mXYRenderer.setTargetLineStyle(SupportTargetLineStyle.Line_Solid);
    }

    @Override
    protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setDisplayChartValues(false);
        renderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));
        renderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));
        return renderer;
    }

    /**
     * Bars are placed at X = 1 to datas.size(), one per list entry, so list position stands for
     * day of month.
     */
    private void initChartDatas(List<CalorieMileageSummaryInfo> datas) {
        XYSeries walkSeries = new XYSeries("");
        XYSeries runSeries = new XYSeries("");
        for (int i = 0; i < datas.size(); i++) {
            if(mType == 0){
                walkSeries.add(i + 1, datas.get(i).walkStep);
                // The upper series gets the day's total steps, not the run part alone, so its bar
                // reaches the full height above the walk bar.
                runSeries.add(i + 1, datas.get(i).totalStep);

            }else if(1 == mType){
                walkSeries.add(i + 1, datas.get(i).totalMileage);
            }else if(2 == mType){
                // Calories: the lower bar is the constant basal metabolic rate, and the upper bar
                // is the day's total calories plus that rate.
                walkSeries.add(i + 1, sportExtendInfo.basalMetabolicRate);
                runSeries.add(i + 1, datas.get(i).totalCalorie + sportExtendInfo.basalMetabolicRate);
            }
        }
        if(1 != mType) {
            mXYMultipleSeriesDataSet.addSeries(runSeries);
        }
        mXYMultipleSeriesDataSet.addSeries(walkSeries);

    }

    /**
     * Day indices 1..n sit inside 0.5..n+0.5, leaving half a bar of margin at each end. Labels use
     * the month number, e.g. a 30-day month is labelled at days 1, 15 and 30.
     */
    private void setXAxisAttributes() {
        int monthDays = DateUtil.getDaysOfMonth("yyyy-MM-dd", sportExtendInfo.testTime);
        String lastDay = DateUtil.getLastDayOfMonth("yyyy-MM-dd", sportExtendInfo.testTime);
        lastDay = DateUtil.changeTime("yyyy-MM-dd", "M", lastDay);
        mXYRenderer.setXAxisMin(0.5);
        mXYRenderer.setXAxisMax(monthDays + 0.5);
        mXYRenderer.addXTextLabel(1, lastDay + "/1");
        mXYRenderer.addXTextLabel(monthDays / 2, lastDay + "/" + monthDays / 2);
        mXYRenderer.addXTextLabel(monthDays, lastDay + "/" + monthDays);
    }

    private void setYAxisAttributes() {
        String targetFormat = mContext.getResources().getString(R.string.target_dec);
        String targetFinal = null;
        switch (mType) {
            case 0:
                setStepYAxis();
                targetFinal = String.format(targetFormat, TextUtil.formatNum(target));
                break;
            case 1:
                setMileageYAxis();
                // Shows the mileage target in thousands with one decimal. Example: 5250 gives
                // round(52.5) = 53, then 5.3.
                targetFinal = String.format(targetFormat, "" + Math.round(target / 100f) / 10f);
                break;
            case 2:
                setCalorieYAxis();

                targetFinal = String.format(targetFormat, TextUtil.formatNum(target));
                break;
            default:
                break;
        }
        // The target value is set even for unknown types, but then the description stays null.
        mXYRenderer.setTargetValue(target);
        mXYRenderer.setTargetDescription(targetFinal);

    }

    private void setStepYAxis(){
        int maxY = 1000;
        if (sportExtendInfo != null) {
            maxY = sportExtendInfo.maxStepOfMonth;
        }
        // Raising the maximum to at least the target keeps the target line inside the axis. The
        // result is rounded to the nearest thousand plus one thousand, e.g. 9400 gives 10000.
        maxY = Math.max(maxY, target);
        maxY = (Math.round(maxY / 1000f) + 1) * 1000;
        mXYRenderer.setYAxisMax(maxY);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(maxY / 2, TextUtil.formatNum(maxY / 2));
        mXYRenderer.addYTextLabel(maxY, TextUtil.formatNum(maxY));
    }

    private void setMileageYAxis(){
        int maxY = 11000;
        if (sportExtendInfo != null) {
            maxY = (int) sportExtendInfo.maxMileageOfMonth;
        }
        maxY = Math.max(maxY, target);

        // Same thousand-based rounding as the daily chart. Example: the 11000 default gives 11,
        // which is above 10, so 11 + 1 = 12 and a 12000 axis top.
        if(maxY / 1000  > 10){
            maxY = Math.round(maxY / 1000f) + 1;
        }else {
            maxY = Math.round(maxY / 1000f - 0.3f) + 1;
        }
        mXYRenderer.setYAxisMax(maxY * 1000);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(maxY * 500, TextUtil.formatNum(maxY  / 2f ));
        mXYRenderer.addYTextLabel(maxY  * 1000, String.format("%d",maxY ));
    }

    private void setCalorieYAxis(){
        int maxY = 3000;
        if (sportExtendInfo != null) {
            maxY = (int) sportExtendInfo.maxCalorieOfMonth;
        }
        // As for steps, the target sets a floor before rounding. Example: a 2400 maximum with a
        // 2600 target gives round(2.6) + 1 = 4, so 4000.
        maxY = Math.max(maxY, target);
        maxY = (Math.round(maxY / 1000f) + 1) * 1000;
        mXYRenderer.setYAxisMax(maxY);
        mXYRenderer.setYAxisMin(0);
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(maxY / 2, TextUtil.formatNum(maxY / 2));
        mXYRenderer.addYTextLabel(maxY, TextUtil.formatNum(maxY));
    }
}

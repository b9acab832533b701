/*
 * Builds a seven-day stacked bar chart view for steps, mileage or calories, chosen by the
 * inherited mType (0, 1 or 2). initBarChartView stores the goal and the weekly extension info,
 * then sets the X axis, the Y range and goal line, the series renderers and finally the data, and
 * wraps them in a stacked SupportBarChart view. The goal and extension info must be in their
 * fields before setYAxisAttributes runs, because the Y-axis helpers read them. Mileage mode (1)
 * uses one series; the other modes use a run series and a walk series.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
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

/**
 * 运动 周图表
 *
 */
public class SportWeekBarUtils extends BaseSupportUtils {
	/**
	 * Goal value: drawn as the target line, and used as the Y-axis basis whenever it is above the
	 * week's recorded maximum.
	 */
	private int target;
	/**
	 * Weekly maxima and, for calories, the basal metabolic rate. It may be null, and then each
	 * axis helper falls back to a fixed default maximum.
	 */
	private CalorieMileageExtendInfo sportExtendInfo;
    
	public SportWeekBarUtils(Context context,int type) {
		super(context,type);
	}
	
	

	/**
	 * 设置数据
	 */
	public View initBarChartView(int target, List<CalorieMileageSummaryInfo> calorieMileageDatas, CalorieMileageExtendInfo sportExtendInfo) {
		this.target = target;
		this.sportExtendInfo = sportExtendInfo;
	
        setXAxisAttributes();
        setYAxisAttributes();
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        
        // Renderers pair with dataset series by index. The run renderer is added first exactly
        // when initChartDatas adds the run series first, and mileage mode has neither.
        if(1 != mType) {
        	SupportSeriesRender runSeriesRender= new SupportSeriesRender();
        	runSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
        	mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(
        			mContext.getResources().getColor(
        					R.color.bracelet_chart_sport_run)));
        	mXYRenderer.addSupportRenderer(runSeriesRender);
        }
        
        SupportSeriesRender walkSeriesRender= new SupportSeriesRender();
        walkSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
        mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(
    			mContext.getResources().getColor(
    					R.color.bracelet_chart_sport_walk)));
        mXYRenderer.addSupportRenderer(walkSeriesRender);
        
        initChartDatas(calorieMileageDatas);
		return ChartFactory.getSupportBarChartView(mContext, mXYMultipleSeriesDataSet, mXYRenderer,
                SupportBarChart.Type.STACKED);
	}

	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer render, int type) {
		// Bar width and gap are given in sp and converted through DensityUtils, unlike the raw
		// sizes in StepSupportBarUtils.
		mXYRenderer.setBarWidth(DensityUtils.sp2px(mContext, 20));  
        mXYRenderer.setBarSpacing(DensityUtils.sp2px(mContext, 5));  
		
        // 设置目标线属性
		mXYRenderer.setTargetLineVisible(true);
		mXYRenderer.setTargetLineColor(Color.WHITE);
		mXYRenderer.setTargetLineStyle(SupportTargetLineStyle.Line_Solid);
	}

	@Override
	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        // Values printed on the bars are switched off, so the one-unit stroke and text size matter
        // only if they are turned back on.
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setDisplayChartValues(false);
        renderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));  
        renderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));  
        return renderer;
	} 
	
    /**
     * Adds one point per list entry at x = 0, 1, 2 ..., matching the seven week-day slots from
     * setXAxisAttributes. The values are cumulative: in step mode run holds totalStep and walk
     * holds walkStep. In calorie mode walk holds the basal rate alone and run holds totalCalorie
     * plus that rate, so a rate of 1500 with 400 active calories gives 1500 and 1900. Any mType
     * other than 0, 1 or 2 leaves both series empty.
     */
    private void initChartDatas(List<CalorieMileageSummaryInfo> calorieMileageDatas) {
        // 所以数据均采用堆叠柱状图
        XYSeries walkSeries = new XYSeries("");
        XYSeries runSeries = new XYSeries("");

        for (int i=0; i<calorieMileageDatas.size(); i++) {
        	if (mType == 0) {
                walkSeries.add(i, calorieMileageDatas.get(i).walkStep);
                runSeries.add(i, calorieMileageDatas.get(i).totalStep);
        	} else if (1 == mType) {
                walkSeries.add(i, calorieMileageDatas.get(i).totalMileage);
        	} else if (2 == mType) {
                walkSeries.add(i, sportExtendInfo.basalMetabolicRate);
                runSeries.add(i, calorieMileageDatas.get(i).totalCalorie + sportExtendInfo.basalMetabolicRate);
        	}
		}
        
        // The run series goes in before walk, matching the renderer order set in initBarChartView.
        if (1 != mType) {
            mXYMultipleSeriesDataSet.addSeries(runSeries);
        }
        
        mXYMultipleSeriesDataSet.addSeries(walkSeries);
	} 

	
    /**
     * The range -0.5 to 6.5 leaves half a slot beside the seven bars at x = 0..6. Each week_day
     * string is labelled at its own index.
     */
    private void setXAxisAttributes() {
        //x标说明
        mXYRenderer.setXAxisMin(-0.5);
        mXYRenderer.setXAxisMax(6.5);
        String[] xTextLabels = mContext.getResources().getStringArray(R.array.week_day);
        for(int i=0; i<xTextLabels.length; i++) {
        	mXYRenderer.addXTextLabel(i, xTextLabels[i]);
        }
    }
    
    /**
     * 设置Y轴属性
     */
    private void setYAxisAttributes() {
    	String targetFormat = mContext.getResources().getString(R.string.target_dec);
    	String targetString = null;

    	// The mode picks the axis helper and the goal text. For any other mode neither runs, and
    	// the description stays null.
    	switch (mType) {
			case 0:
				setStepYAxis();
		        targetString = String.format(targetFormat, TextUtil.formatNum(target));
				break;
			case 1:
				setMileageYAxis();
		        // Divides by 100, rounds, then divides by 10, leaving one decimal of thousands:
		        // 5250 -> 52.5 -> 53 -> "5.3".
		        targetString = String.format(targetFormat, ""+(float)Math.round(target/100.0f)/10);
				break;
			case 2:
				setCalorieYAxis();
		        targetString = String.format(targetFormat, TextUtil.formatNum(target));
				break;
			
		default:
			break;
		}
        mXYRenderer.setTargetValue(target);
        mXYRenderer.setTargetDescription(targetString);
    }
    
    /**
     * 设置Y轴属性(步数)
     */
    private void setStepYAxis() {
    	int maxStepOfWeek = 1000;
    	
    	if (sportExtendInfo != null) {
    		maxStepOfWeek = sportExtendInfo.maxStepOfWeek;
		}
    	
        // Rounds the larger of week maximum and goal to the nearest thousand, then adds a
        // thousand, so the top sits at least 500 above it: 8400 -> 8 -> 9000, 8600 -> 9 -> 10000.
        int secondYMax = (Math.round((float)Math.max(maxStepOfWeek, target) / 1000) + 1) * 1000;
        
        mXYRenderer.setYAxisMax(secondYMax);
        mXYRenderer.setYAxisMin(0);
        
        // Three labels mark 0, the midpoint and the top.
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(secondYMax/2, TextUtil.formatNum(secondYMax/2));
        mXYRenderer.addYTextLabel(secondYMax, TextUtil.formatNum(secondYMax));
    }

    /**
     * 设置Y轴属性(里程)
     */
    private void setMileageYAxis() {
    	int maxMileageOfWeek = 11000;
    	
    	if (sportExtendInfo != null) {
    		maxMileageOfWeek = (int) sportExtendInfo.maxMileageOfWeek;
		}
    	
    	// From here on maxMileageOfWeek changes from a raw value to a whole count of thousands,
    	// and it is scaled back by 1000 for the axis.
    	maxMileageOfWeek = Math.max(maxMileageOfWeek, target);
        
    	// At 11000 and up (integer division, so more than ten) it rounds to nearest and adds one:
    	// 12400 -> 13. Below that, 0.3 is subtracted first, so fractions up to .8 round down: 4700
    	// -> 4.4 -> 4 -> 5, and 4900 -> 4.6 -> 5 -> 6.
    	if (maxMileageOfWeek / 1000 > 10) {
			maxMileageOfWeek = Math.round((float)maxMileageOfWeek / 1000) + 1;
		} else {
			maxMileageOfWeek = Math.round((float)maxMileageOfWeek / 1000 - 0.3f) + 1;
		}
        
        mXYRenderer.setYAxisMax(maxMileageOfWeek * 1000);
        mXYRenderer.setYAxisMin(0);
        
        mXYRenderer.addYTextLabel(0, "0");
        // The mid label shows half the count as a float (5 -> 2.5), and the top label shows the
        // whole count.
        mXYRenderer.addYTextLabel(maxMileageOfWeek*500, TextUtil.formatNum(((float)maxMileageOfWeek/2)));
        mXYRenderer.addYTextLabel(maxMileageOfWeek * 1000, String.format("%d", maxMileageOfWeek));
    }

    /**
     * 设置Y轴属性(卡路里)
     */
    private void setCalorieYAxis() {
    	int maxCalorieOfWeek = 3000;
    	
    	if (sportExtendInfo != null) {
    		maxCalorieOfWeek = (int) sportExtendInfo.maxCalorieOfWeek;
		}
    	
        // Same rounding as the step axis: the 3000 default becomes 4000.
        int secondYMax = (Math.round((float)Math.max(maxCalorieOfWeek, target) / 1000) + 1) * 1000;
        
        mXYRenderer.setYAxisMax(secondYMax);
        mXYRenderer.setYAxisMin(0);
        
        mXYRenderer.addYTextLabel(0, "0");
        mXYRenderer.addYTextLabel(secondYMax/2, TextUtil.formatNum(secondYMax/2));
        mXYRenderer.addYTextLabel(secondYMax, TextUtil.formatNum(secondYMax));
    }

}

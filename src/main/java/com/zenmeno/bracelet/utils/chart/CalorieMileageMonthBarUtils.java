/*
 * Builds a stacked bar chart of daily totals for one month. initBarChartView takes the month from
 * calorieMileageExtendInfo.testTime and gives the X axis one slot per day. It sizes the Y axis
 * from mType (0 steps, 1 mileage, 2 calories), the user's daily maximum and the target, and sets a
 * target line with a formatted description. It then adds series renderers and calls
 * initChartDatas, which adds dataset series in the same order: run then walk for steps, walk alone
 * otherwise.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenmeno.bracelet.R;
import org.achartengine.ChartFactory;
import org.achartengine.chart.SupportBarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.List;

/**
 * 运动卡路里、里程升级  月数据界面
 * 
 */
public class CalorieMileageMonthBarUtils extends BaseSupportUtils {
		
	
	public CalorieMileageMonthBarUtils(Context context, int type) {
		super(context, type);
	}
	
	/**
	 * target sets the target line and is also a lower bound for the Y axis maximum.
	 */
	public View initBarChartView(int target,
			List<CalorieMileageSummaryInfo> calorieMileageDatas, CalorieMileageExtendInfo calorieMileageExtendInfo) {
		String targetFormat = mContext.getResources().getString(R.string.target_dec);
		String s = null;
		int days = 0;
		String mon = null;
		// A null calorieMileageExtendInfo or a testTime that can't be parsed lands in the catch,
		// so days stays 0 and mon stays null for the X range and labels below.
		try {
			days = DateUtil.getDaysOfMonth("yyyy-MM-dd", calorieMileageExtendInfo.testTime);
			String lastDay = DateUtil.getLastDayOfMonth("yyyy-MM-dd", calorieMileageExtendInfo.testTime);
			mon = DateUtil.changeTime("yyyy-MM-dd", "M", lastDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Half a unit of margin on each side centres day d's bar on X = d. Labels go on day 1, the
		// middle day and the last day, e.g. 7/1, 7/15 and 7/31 for a 31-day month 7.
		mXYRenderer.setXAxisMin(0.5);
		mXYRenderer.setXAxisMax(days + 0.5);
		mXYRenderer.addXTextLabel(1, new StringBuilder(String.valueOf(mon)).append("/1").toString());
		mXYRenderer.addXTextLabel(days/2, new StringBuilder(String.valueOf(mon)).append("/").append(days/2).toString());
		mXYRenderer.addXTextLabel(days, new StringBuilder(String.valueOf(mon)).append("/").append(days).toString());

		if(mType == 0) {
			int yMaxAxis = 14000;
			if(calorieMileageExtendInfo != null) {
				yMaxAxis = Math.max(yMaxAxis, calorieMileageExtendInfo.maxStepOfDayUser);
			}
			yMaxAxis = Math.max(yMaxAxis, target);
			// Rounds to the nearest thousand, then adds 1000: with the 14000 floor the axis is at
			// least 15000.
			yMaxAxis = (Math.round(yMaxAxis/1000f) + 1) * 1000;
			mXYRenderer.setYAxisMax(yMaxAxis);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0 , "0");
			mXYRenderer.addYTextLabel(yMaxAxis/2, TextUtil.formatNum(yMaxAxis/2));
			mXYRenderer.addYTextLabel(yMaxAxis, TextUtil.formatNum(yMaxAxis));
			s = String.format(targetFormat, TextUtil.formatNum(target));
		} else if(1 == mType) {
			int yMaxAxis = 11000;
			if(calorieMileageExtendInfo != null) {
				yMaxAxis = Math.max(yMaxAxis, (int)calorieMileageExtendInfo.maxMileageOfDayUser);
			}
			yMaxAxis = Math.max(yMaxAxis, target);
			// Same kilometre rounding as the day chart. With the 11000 floor, yMaxAxis/1000 is at
			// least 11, so the axis is at least 12 km (12000 m).
			if(yMaxAxis / 1000 > 10) {
				yMaxAxis = Math.round(yMaxAxis/1000f) + 1;
			} else {
				yMaxAxis = Math.round(yMaxAxis/1000f - 0.3f) + 1;
			}
			mXYRenderer.setYAxisMax(yMaxAxis*1000);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0 , "0");
			mXYRenderer.addYTextLabel(yMaxAxis*500, TextUtil.formatNum(yMaxAxis/2f));
			mXYRenderer.addYTextLabel(yMaxAxis*1000, String.format("%d",yMaxAxis));
			// The target is in metres and is shown as kilometres with one decimal: 8500 gives
			// round(85)/10 = 8.5.
			s = String.format(targetFormat, 
					new StringBuilder(String.valueOf(Math.round(target/100f) / 10f)).toString());
		} else if(2 == mType) {
			int yMaxAxis = 500;
			if(calorieMileageExtendInfo != null) {
				yMaxAxis = Math.max(yMaxAxis, (int)calorieMileageExtendInfo.maxCalorieOfDayUser);
			}
			yMaxAxis = Math.max(yMaxAxis, target);
			
			int maxY = 0;
			// Order of magnitude of yMaxAxis, used to round the axis to one significant digit.
			int absY = (int) Math.floor((Math.log10(yMaxAxis)));
			// Rounds the leading digit up only from x.8, then adds one step: 500 gives
			// round(4.7)+1 = 6, so 600, and 1800 gives round(1.5)+1 = 3, so 3000.
			if(yMaxAxis > 400) {
				maxY = (int) (((int) Math.round(yMaxAxis * Math.pow(10, -absY) - 0.3) + 1) * (Math.pow(10, absY)));
			} else if(yMaxAxis > 100){
				maxY = (int) (((int) Math.round(yMaxAxis * Math.pow(10, -1) ) + 2) * (Math.pow(10, 1)));
			} else {
				maxY = (int) (((int) Math.round(yMaxAxis * Math.pow(10, -1) ) + 1) * (Math.pow(10, 1)));
			}
			mXYRenderer.setYAxisMax(maxY);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0 , "0");
			mXYRenderer.addYTextLabel(maxY/2, TextUtil.formatNum(maxY/2));
			mXYRenderer.addYTextLabel(maxY, TextUtil.formatNum(maxY));
			s = String.format(targetFormat, TextUtil.formatNum(target));
		}
		
		// s stays null if mType is none of 0, 1 or 2.
		mXYRenderer.setTargetValue(target);
		mXYRenderer.setTargetDescription(s);
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
		// Step mode adds a run renderer before the walk renderer, to match the run-then-walk
		// series order in initChartDatas; the other modes have only the walk series.
		if(mType == 0) { 
			SupportSeriesRender runSeriesRender = new SupportSeriesRender();
			runSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
			mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_run))); // 跑步
			mXYRenderer.addSupportRenderer(runSeriesRender);
		}
		SupportSeriesRender walkSeriesRender = new SupportSeriesRender();
		walkSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk)));  // 行走
		mXYRenderer.addSupportRenderer(walkSeriesRender);
		
		
		initChartDatas(calorieMileageDatas);
		
		
		return ChartFactory.getSupportBarChartView(mContext,
				mXYMultipleSeriesDataSet, mXYRenderer, SupportBarChart.Type.STACKED);
	}
	
	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer renderer, int type) {
		// Bar width and spacing are converted from sp to pixels; the white solid target line shows
		// the value set in initBarChartView.
		mXYRenderer.setBarWidth(DensityUtils.sp2px(mContext, 7f));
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
		renderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1f));
		renderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1f));
		return renderer;
	}
	
	/**
	 * 按天填充柱状图数据，步数模式下额外添加跑步序列
	 */
	private void initChartDatas(List<CalorieMileageSummaryInfo> calorieMileageDatas) {
		XYSeries walkSeries = new XYSeries("");
		XYSeries runSeries = new XYSeries("");

		// Entry i is plotted at X = i+1, so the list must be in day order starting with day 1. In
		// step mode the run series gets totalStep and the walk series gets walkStep.
		for(int i = 0; i < calorieMileageDatas.size(); i++) {
			if(mType == 0) {
				walkSeries.add(i+1, calorieMileageDatas.get(i).walkStep);
				runSeries.add(i+1, calorieMileageDatas.get(i).totalStep);
			} else if(1 == mType){
				walkSeries.add(i+1, calorieMileageDatas.get(i).totalMileage);
			} else if(2 == mType) {
				walkSeries.add(i+1, calorieMileageDatas.get(i).totalCalorie);
			}
		}
		// The run series exists only in step mode, and it goes first to pair with the run renderer
		// that initBarChartView adds first.
		if(mType == 0 ) {
			mXYMultipleSeriesDataSet.addSeries(runSeries);
		}
		mXYMultipleSeriesDataSet.addSeries(walkSeries);
	}
	
}

/*
 * Configures and builds a two-series stacked bar chart, for steps (type 1) or sleep (any other
 * type), over a week or a month. initData must run first. It adds the two series renderers and
 * sets the Y range, goal line, background and X labels, then stores the value arrays.
 * initBarChartView then adds two support renderers, reads back the two series renderers and turns
 * the stored arrays into the dataset, so calling it without initData fails on the missing
 * renderers. setValues can swap the arrays before the view is built.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportColorLevel;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;
import org.achartengine.renderer.support.SupportXAlign;
import org.achartengine.renderer.support.SupportYAlign;

public class StepSupportBarUtils extends BaseSupportUtils {
    /**
     * Passed to the base constructor. It starts at 0 and is separate from the type parameter of
     * initData.
     */
    static int type = 0;
    /**
     * One array per series, and buildBarDataset needs at least two. It is null until initData or
     * setValues.
     */
    private List<double[]> values = null;
	public StepSupportBarUtils(Context context) {
		super(context,type);
	}

	/**
	 * A timeType of 2 selects a week X axis and 3 a month axis; any other value leaves the X axis
	 * untouched. month and day only feed the month labels, and maxStepOfWeek only feeds the step Y
	 * axis.
	 */
	public void initData(List<double[]> mvalues, int timeType, float target, int type, int month, int day, int maxStepOfWeek) {
		String targetFormat = mContext.getResources().getString(R.string.target_dec);
    	String targetString = null;
    	
    	this.values = mvalues;
    	
    	// Step mode: run colour and then walk colour, so the first array in values gets the run
    	// colour. The fixed 15000 top is replaced by whichever branch below runs.
    	if (type == 1) {
            mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(
    				R.color.bracelet_chart_sport_run)));
            mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(
    				R.color.bracelet_chart_sport_walk)));
			mXYRenderer.setYAxisMax(15000.00);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.setYLabels(3);
			mXYRenderer.setApplyBackgroundColor(true);
			mXYRenderer.setBackgroundColor(mContext.getResources().getColor(R.color.setp_chart_bg));
			mXYRenderer.setMarginsColor(mContext.getResources().getColor(R.color.setp_chart_bg));


			targetString = String.format(targetFormat,
					TextUtil.formatNum(target));
			
			mXYRenderer.setTargetValue(target);
			mXYRenderer.setTargetDescription(targetString);
			
			
			// Each branch picks a raw top, mMax, and rounds it up to two significant digits.
			// exponent is its power of ten, mNumber its leading two digits rounded up, and rval
			// the result. With no goal and no data: 15000 -> exponent 4 -> 15 -> 15000.
			if(target == 0 && maxStepOfWeek == 0){
				int mMax = 15000;
				int exponent = (int)Math.floor(Math.log10(mMax));
				int mNumber = (int)Math.ceil(mMax * Math.pow(10,-(exponent-1)));
				int rval = (int) (mNumber * Math.pow(10,exponent-1));
				mXYRenderer.setYAxisMax(rval);
				mXYRenderer.setYAxisMin(0);

				mXYRenderer.addYTextLabel(0, "0");
				mXYRenderer.addYTextLabel(rval/2, TextUtil.formatNum(rval/2));
				mXYRenderer.addYTextLabel(rval, TextUtil.formatNum(rval));
				
			}else if(target >= maxStepOfWeek){
				int mMax = 0;
				if(target/1000f >=1 && target%1000f != 0){
					mMax = (int) ((target/1000f + 2) *1000);
				}else{
					mMax = (int) ((target/1000f + 1) *1000);
				}
				int exponent = (int)Math.floor(Math.log10(mMax));
				int mNumber = (int)Math.ceil(mMax * Math.pow(10,-(exponent-1)));
				int rval = (int) (mNumber * Math.pow(10,exponent-1));
				mXYRenderer.setYAxisMax(rval);
				mXYRenderer.setYAxisMin(0);

				mXYRenderer.addYTextLabel(0, "0");
				mXYRenderer.addYTextLabel(rval/2, TextUtil.formatNum(rval/2));
				mXYRenderer.addYTextLabel(rval, TextUtil.formatNum(rval));
			}else{
				int mMax = 0;
				if(maxStepOfWeek/1000 >=1 && maxStepOfWeek%1000 != 0){
					mMax = (maxStepOfWeek/1000 + 2) *1000;
				}else{
					mMax = (maxStepOfWeek/1000 + 1) *1000;
				}
				int exponent = (int)Math.floor(Math.log10(mMax));
				int mNumber = (int)Math.ceil(mMax * Math.pow(10,-(exponent-1)));
				int rval = (int) (mNumber * Math.pow(10,exponent-1));
				mXYRenderer.setYAxisMax(rval);
				mXYRenderer.setYAxisMin(0);

				mXYRenderer.addYTextLabel(0, "0");
				mXYRenderer.addYTextLabel(rval/2, TextUtil.formatNum(rval/2));
				mXYRenderer.addYTextLabel(rval, TextUtil.formatNum(rval));
			}
		} else {
            // Sleep mode uses light and then deep colours on a fixed 0 to 12 axis. Both the goal
            // text and the goal line divide the goal by 60, so 480 gives "8.0" and a line at 8.
            mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(
    				R.color.bracelet_chart_sleep_light)));
            mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(
    				R.color.bracelet_chart_sleep_deep)));
			mXYRenderer.setYAxisMax(12);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.setYLabels(3);

			targetString = String.format(targetFormat,
					(target/6f)/10+"");

			mXYRenderer.setTargetValue(target/60f);
			mXYRenderer.setTargetDescription(targetString);
			mXYRenderer.setApplyBackgroundColor(true);
			mXYRenderer.setBackgroundColor(mContext.getResources().getColor(R.color.heart_env_chart_bg));
			mXYRenderer.setMarginsColor(mContext.getResources().getColor(R.color.heart_env_chart_bg));
		}

		// The week axis runs from 0 to 8, with the seven week_day labels at 1..7 to match the x
		// values 1..n that buildBarDataset produces. week_day therefore needs at least seven
		// entries.
		if (timeType == 2) {
			String[] weekDays = mContext.getResources().getStringArray(R.array.week_day);
			mXYRenderer.setXAxisMin(0);
			mXYRenderer.setXAxisMax(8);
			mXYRenderer.setXLabels(0);

			for (int i=1; i<=7; i++) {
				mXYRenderer.addXTextLabel(i, weekDays[i-1]);
			}

			mXYRenderer.setBarWidth(-1.80f);// 柱子的宽度
			mXYRenderer.setBarSpacing(0.6f);
		} else if (timeType == 3){

			// The month axis extends to day + 2, and only positions 1, 15 and day get "month/d"
			// labels: month 3 and day 31 give "3/1", "3/15" and "3/31".
			mXYRenderer.setXAxisMin(0);
			mXYRenderer.setXAxisMax(day + 2);
			mXYRenderer.setXLabels(0);

			mXYRenderer.addXTextLabel(1, (month+"/1") );
			mXYRenderer.addXTextLabel(15, (month+"/15") );
			mXYRenderer.addXTextLabel(day, (month+"/"+day) );

			mXYRenderer.setBarWidth(-1.00f);// 柱子的宽度
			mXYRenderer.setBarSpacing(0.6f);
		}

	}


	public GraphicalView initBarChartView() {
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        String[] titles = new String[] { "", "" };

		// Two support renderers, one per series, with colour levels enabled but given empty level
		// lists.
		SupportSeriesRender barSeriesRender = new SupportSeriesRender();
		barSeriesRender.setShowBarChartShadow(false);
		barSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
		barSeriesRender.setColorLevelValid(true);

		ArrayList<SupportColorLevel> supportColorLevelList = new ArrayList<SupportColorLevel>();

		barSeriesRender.setColorLevelList(supportColorLevelList);

		mXYRenderer.addSupportRenderer(barSeriesRender);

		SupportSeriesRender lineSeriesRenderDia = new SupportSeriesRender();
		// 设置标签的颜色外，还可以设置图标颜色渐变
		lineSeriesRenderDia.setColorLevelValid(true);
		ArrayList<SupportColorLevel> supportColorLevelListDia = new ArrayList<SupportColorLevel>();

		lineSeriesRenderDia.setColorLevelList(supportColorLevelListDia);
		mXYRenderer.addSupportRenderer(lineSeriesRenderDia);

		mXYRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		mXYRenderer.setXLabelsAlign(Paint.Align.CENTER);


		((XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(0))
				.setDisplayChartValues(false);
		((XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(1))
				.setDisplayChartValues(false);


		// The casts above depend on the two renderers added in initData. The dataset built here
		// replaces the empty one created at the start.
		mXYMultipleSeriesDataSet = buildBarDataset(titles, values);

		return ChartFactory.getBarChartView(mContext, mXYMultipleSeriesDataSet,
				mXYRenderer, BarChart.Type.STACKED);
	}


	/**
	 * 构建数据集合
	 * */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
										   List<double[]> values) {
		// Builds one series per title from the array at the same index, so values must hold at
		// least titles.length arrays. CategorySeries.toXYSeries numbers points from 1, so seven
		// values land on x = 1..7. The numbers are copied into the series, so later changes to
		// values do not reach a built dataset.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
	
	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer render, int type) {
		// Width 35 and spacing 15 are raw numbers, not sp-scaled. initData sets its own width and
		// spacing for timeType 2 and 3.
		mXYRenderer.setBarWidth(35);//柱子的宽度
        mXYRenderer.setBarSpacing(15);

		mXYRenderer.setSupportXAlign(SupportXAlign.LEFT);
		mXYRenderer.setSupportYAlign(SupportYAlign.TOP);

        // 设置目标线属性
		mXYRenderer.setTargetLineVisible(true);
		mXYRenderer.setTargetLineColor(Color.WHITE);
		mXYRenderer.setTargetLineStyle(SupportTargetLineStyle.Line_Solid);
	}

	@Override
	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
        // Chart values are switched off, as in SportWeekBarUtils, so stroke and text size only
        // matter if they are turned back on.
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setDisplayChartValues(false);
        renderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));
        renderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));
        return renderer;
	}

	public List<double[]> getValues() {
		return values;
	}

	/**
	 * Replaces the arrays that initBarChartView turns into the dataset. A view that is already
	 * built keeps its copied values.
	 */
	public void setValues(List<double[]> values) {
		this.values = values;
	}

}

/*
 * Builds an AChartEngine time chart of sleep data for a bracelet screen. initData must run first:
 * it stores the caller's date and value lists, picks two or three series, and sets axis ranges,
 * labels, background and per-series area fills on the shared mXYRenderer. It also sets a target
 * value and its description. initBarChartView then turns the stored titles, dates and values into
 * a TimeSeries dataset with buildDateDataset and wraps it in a non-zooming, non-panning
 * GraphicalView.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;
import org.achartengine.renderer.support.SupportSeriesRender;

/**
 * Keeps chart state between initData and initBarChartView, and reuses the base class's mXYRenderer
 * rather than creating a new one on each call.
 */
public class SleepDayUtils  extends BaseSupportUtils {

	
	/**
	 * One empty title per series; its length (2 or 3) is the number of series buildDateDataset
	 * reads from dates and values.
	 */
	private String[] titles;
 
	/**
	 * Holds the caller's list as passed to initData, not a copy; index i gives the x timestamps of
	 * series i.
	 */
	private List<Date[]> dates = new ArrayList<Date[]>();
	
	/**
	 * Index i holds the y values of series i; each array must be at least as long as the matching
	 * Date array.
	 */
	private List<double[]> values = new ArrayList<double[]>();



	public SleepDayUtils(Context context, int type) {
		super(context, type);
		// Keeps the context for the colour and string lookups in initData and for the toast in the
		// click listener.
		mContext = context;
	}

	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer render,
			int type) {
		
	}

	/**
	 * 
	 * @param values
	 * @param xValues
	 * @param targetValue
	 * @param Type  1: two-series chart, 2: light/deep/awake sleep chart
	 * @param time  当前时间
	 */
	public void initData(List<double[]> values,List<Date[]> xValues, float targetValue, int Type,String time) {
		this.values = values;
		this.dates = xValues;
		
		if((1 == Type)){

			titles = new String[] {  "", "" }; 
			
			int[] colors = new int[]  {Color.RED , Color.RED };
			PointStyle[] styles = new PointStyle[] {PointStyle.POINT, PointStyle.POINT};
			
			mXYRenderer =  buildRenderer(colors, styles);
			mXYRenderer.setYAxisMax(10);
			mXYRenderer.setYAxisMin(0);
			
			mXYRenderer.setYLabels(3);
			
			// The axis runs from 20 minutes before the first timestamp to 30 minutes after the
			// last; only the first Date array is used for the range.
			mXYRenderer.setXAxisMin(xValues.get(0)[0].getTime() - 20 * 60 * 1000);
			mXYRenderer.setXAxisMax(xValues.get(0)[xValues.get(0).length - 1].getTime() + 30 * 60 * 1000);
			// Turning off automatic x labels leaves only the two HH:mm text labels added below, at
			// the first and last timestamps.
			mXYRenderer.setXLabels(0);
			mXYRenderer.addXTextLabel(xValues.get(0)[0].getTime(), DateUtil.convertDateToString("HH:mm", xValues.get(0)[0]));
			mXYRenderer.addXTextLabel(xValues.get(0)[xValues.get(0).length - 1].getTime(), DateUtil.convertDateToString("HH:mm", xValues.get(0)[xValues.get(0).length -1]));
			
			mXYRenderer.setApplyBackgroundColor(true);
			mXYRenderer.setBackgroundColor(mContext.getResources().getColor( R.color.setp_chart_bg));
			mXYRenderer.setMarginsColor(mContext.getResources().getColor( R.color.setp_chart_bg));
			
			int length = mXYRenderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) mXYRenderer
						.getSeriesRendererAt(i);
			
				// Each series gets its own area fill colour, in series order.
				if (i == 0) {
					FillOutsideLine fill = new FillOutsideLine(
							FillOutsideLine.Type.BOUNDS_ALL);
					fill.setColor(Color.BLACK);
					seriesRenderer.addFillOutsideLine(fill);
				}else if(i == 1){
					FillOutsideLine fillTarget = new FillOutsideLine(
							FillOutsideLine.Type.BOUNDS_ALL);
					fillTarget.setColor(Color.BLUE);
					seriesRenderer.addFillOutsideLine(fillTarget);
				}else if(i ==2 ){
					FillOutsideLine fillTarget = new FillOutsideLine(
							FillOutsideLine.Type.BOUNDS_ALL);
					fillTarget.setColor(Color.RED);
					seriesRenderer.addFillOutsideLine(fillTarget);
				}
				
				seriesRenderer.setLineWidth(2.5f);
				
				seriesRenderer.setDisplayChartValues(false);
				seriesRenderer.setChartValuesTextSize(10);
			}
			// 设置系列渲染器 折线  线上的渲染器  
			SupportSeriesRender barSeriesRender = new SupportSeriesRender();
			
			
			mXYRenderer.addSupportRenderer(barSeriesRender);
			
			// 设置点线上的的渲染器
			SupportSeriesRender lineSeriesRenderDia = new SupportSeriesRender();
			
			
			mXYRenderer.addSupportRenderer(lineSeriesRenderDia);
		}else if(( 2 == Type)){
			// Three series (light, deep and awake sleep per the fill colours) drawn with
			// transparent line colours, so only their fills show.
			titles = new String[] {  "", "", "" }; 
			int[] colors = new int[] 
					{mContext.getResources().getColor(R.color.transparent) , mContext.getResources().getColor(R.color.transparent),  mContext.getResources().getColor(R.color.transparent) };
			PointStyle[] styles = new PointStyle[] {PointStyle.POINT, PointStyle.POINT, PointStyle.POINT};
			
			mXYRenderer =  buildRenderer(colors, styles);
			mXYRenderer.setYAxisMax(10);
			mXYRenderer.setYAxisMin(0);
			
			 
			// Automatic y labels are off; blank text labels at 0, 5 and 10 are placed on the fixed
			// 0 to 10 range instead.
			mXYRenderer.setYLabels( 0 );
			mXYRenderer.addYTextLabel(0, "");
			mXYRenderer.addYTextLabel(5, "");
			
			mXYRenderer.addYTextLabel(10, "");
			Log.i("PPP", values.size() + "values");
			// The null and empty checks run in this order so values.get(0) is reached only on a
			// non-empty list. The format pattern means time should be a date in yyyy-MM-dd form.
			if(values == null || values.isEmpty() || (values.get(0) == null) || (values.get(0).length == 0)){
				// No data: show the span from 12:00 of the given day to 12:00 of the next day
				Date todayStart =DateUtil.convertStringToDate("yyyy-MM-dd HH:mm", time + "  12:00");
				
				Date tomorrowStart = todayStart;
				 Calendar   calendar   =   Calendar.getInstance();  
				 calendar.setTime(tomorrowStart);
				 // Calendar.add rolls over month and year ends, so 31 January 12:00 becomes 1
				 // February 12:00.
				 calendar.add(calendar.DATE,1);//把日期往后增加一天.整数往后推,负数往前移动  
				 tomorrowStart=calendar.getTime();  
				Log.i("PPP", todayStart.getTime()+"===" + tomorrowStart.getTime() + "==="   +  DateUtil.convertDateToString("yyyy-MM-dd HH:mm", todayStart) + "====" 
				+ 	DateUtil.convertDateToString("yyyy-MM-dd HH:mm", tomorrowStart)  );
				// With no data the axis is padded by a fixed 40 minutes on each side of the
				// 24-hour window.
				mXYRenderer.setXAxisMin(todayStart.getTime() - 40 * 60 * 1000);
				mXYRenderer.setXAxisMax(tomorrowStart.getTime() + 40 * 60 * 1000);
				mXYRenderer.setXLabels(0);
				mXYRenderer.addXTextLabel(todayStart.getTime(), DateUtil.convertDateToString("HH:mm", todayStart));
				mXYRenderer.addXTextLabel(tomorrowStart.getTime(), DateUtil.convertDateToString("HH:mm", tomorrowStart));
			}else{
				// Pad the x axis by 1/32 of the data span on both sides
				long HH =(dates.get(0)[dates.get(0).length - 1].getTime() - dates.get(0)[0].getTime()) ;
				// HH / 32 is long division, truncated before the widening to double; an 8-hour
				// span of 28,800,000 ms gives 900,000 ms, i.e. 15 minutes of padding on each side.
				double HHH = HH / 32;
				mXYRenderer.setXAxisMin(xValues.get(0)[0].getTime() -  HHH);
				mXYRenderer.setXAxisMax(xValues.get(0)[xValues.get(0).length - 1].getTime() + HHH);
				mXYRenderer.setXLabels(0);
				
				mXYRenderer.addXTextLabel(xValues.get(0)[0].getTime(), DateUtil.convertDateToString("HH:mm", xValues.get(0)[0]));
				mXYRenderer.addXTextLabel(xValues.get(0)[xValues.get(0).length - 1].getTime(), DateUtil.convertDateToString("HH:mm", xValues.get(0)[xValues.get(0).length -1]));
			}
			mXYRenderer.setApplyBackgroundColor(true);
			mXYRenderer.setBackgroundColor(mContext.getResources().getColor( R.color.bracelet_chart_sleep_bg));
			mXYRenderer.setMarginsColor(mContext.getResources().getColor( R.color.bracelet_chart_sleep_bg));
			
			// In this branch there are three series renderers, so all three fill cases are used.
			int length = mXYRenderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) mXYRenderer
						.getSeriesRendererAt(i);
			
				if (i == 0) {
					FillOutsideLine fillLightSleep = new FillOutsideLine(
							FillOutsideLine.Type.BOUNDS_ALL);
					fillLightSleep.setColor(mContext.getResources().getColor( R.color.bracelet_chart_sleep_light));
					seriesRenderer.addFillOutsideLine(fillLightSleep);
				}else if(i == 1){
					FillOutsideLine fillDeepSleep = new FillOutsideLine(
							FillOutsideLine.Type.BOUNDS_ALL);
					fillDeepSleep.setColor(mContext.getResources().getColor( R.color.bracelet_chart_sleep_deep));
					seriesRenderer.addFillOutsideLine(fillDeepSleep);
				}else if(i ==2 ){
					FillOutsideLine fillAwakeSleep = new FillOutsideLine(
							FillOutsideLine.Type.BOUNDS_ALL);
					fillAwakeSleep.setColor(mContext.getResources().getColor( R.color.bracelet_chart_sleep_awake));
					seriesRenderer.addFillOutsideLine(fillAwakeSleep);
				}
				
				seriesRenderer.setLineWidth(2.5f);
				
				seriesRenderer.setDisplayChartValues(false);
				seriesRenderer.setChartValuesTextSize(10);
			}
			// 设置系列渲染器 折线  线上的渲染器  
			SupportSeriesRender barSeriesRender = new SupportSeriesRender();
			
			
			mXYRenderer.addSupportRenderer(barSeriesRender);
			
			// 设置点线上的的渲染器
			SupportSeriesRender lineSeriesRenderDia = new SupportSeriesRender();
			
			
			mXYRenderer.addSupportRenderer(lineSeriesRenderDia);
			
			
			SupportSeriesRender lineSeriesRenderDia1 = new SupportSeriesRender();
			mXYRenderer.addSupportRenderer(lineSeriesRenderDia1);
		}
		
		
		
        // Applies to both chart types, after the renderer has been rebuilt by buildRenderer.
        mXYRenderer.setTargetValue(targetValue);
        mXYRenderer.setTargetLineColor(Color.WHITE);
		
		// For values of 1000 or more, the thousands part becomes targetString and the last three
		// digits become some; 12345 gives 12 and "345".
		int targetString = (int) targetValue;
		String some = "";

		// An int of 1000 or more has at least four digits, so the last three stay in range.
		if (targetValue >= 1000.0f) {
			targetString = (int) (targetValue / 1000);
			String targetText = String.valueOf((int) targetValue);
			some = targetText.substring(targetText.length() - 3);
		}
		
        Log.i("MMM", "targetString" + targetString);
        // For 12345 the description ends in ".12345", since the thousands part and the last three
        // digits are joined back together.
        mXYRenderer.setTargetDescription("   " + mContext.getResources().getString(R.string.target) +"."+ targetString+some);
	}
	
	

	

	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
		XYSeriesRenderer renderer = new XYSeriesRenderer();

		renderer.setColor(color);
		renderer.setFillPoints(true);
		renderer.setDisplayChartValues(false);

		int lineWidth = DensityUtils.sp2px(mContext, 2);
		renderer.setLineWidth(lineWidth);
		renderer.setPointStyle(PointStyle.CIRCLE);
		return null;
	}

	public GraphicalView initBarChartView() {
		
		// Zoom and pan are turned off, so the chart keeps the x and y ranges set in initData.
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
		
		
		mXYRenderer.setXRoundedLabels(false);

		mXYRenderer.setZoomEnabled(false, false);
		mXYRenderer.setPanEnabled(false);

		mXYRenderer.setShowLegend(false);
		Log.i("BBB", mXYRenderer.getSupportSeriesRendererCount() + "==" + mXYRenderer.getSupportSeriesRendererCount());
		// Reads titles, dates and values as left by the most recent initData call; the "HH:mm"
		// format applies to time labels the renderer generates itself.
		GraphicalView chartView = ChartFactory.getTimeChartView(mContext, buildDateDataset(titles, dates, values), mXYRenderer, "HH:mm");
		
		chartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCurrentSeriesAndPoint gives null when the click is not near a plotted point;
				// then only the toast is shown.
				SeriesSelection seriesSelection = ((GraphicalView) v)
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					System.out.println(" data point index "
							+ seriesSelection.getPointIndex() + " was clickedX=" 
							+ seriesSelection.getXValue() + ", Y="
							+ seriesSelection.getValue()
							);
				}
				Toast.makeText(mContext, "ceshiview", Toast.LENGTH_SHORT).show();
			}
		});
		return chartView;
	}
	
	/**
	 * For each title i it pairs xValues.get(i)[k] with yValues.get(i)[k] for every k below the
	 * Date array's length, so both lists need at least titles.length entries.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series;
		double[] yV;
		Date[] xV;
		int seriesLength;

		int length = titles.length;
		
		Log.i("PPP", " titles.length;" + length);
		for (int i = 0; i < length; i++) {
			series = new TimeSeries(titles[i]);
			xV = xValues.get(i);
			yV = yValues.get(i);
			// The Date array sets the point count; extra y values are ignored.
			seriesLength = xV.length;
			Log.i("PPP", " seriesLength;" + seriesLength);
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], (double) yV[k]);
			}
			dataset.addSeries(series);
		}

		return dataset;
	}
	
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		// Series renderers are added to the existing mXYRenderer instead of a new one, after the
		// series renderers and axis text labels of any earlier call are cleared.
		mXYRenderer.removeAllRenderers();
		mXYRenderer.clearXTextLabels();
		mXYRenderer.clearYTextLabels();
		setRenderer(mXYRenderer, colors, styles);
		return mXYRenderer;
	}

	/**
	 * Adds one XYSeriesRenderer per colour, in order; styles must have at least as many entries as
	 * colors.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		int length = colors.length;
		XYSeriesRenderer r;
		for (int i = 0; i < length; i++) {
			r = new XYSeriesRenderer(); 
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			 
			renderer.addSeriesRenderer(r);
		}
	}

}

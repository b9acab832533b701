/*
 * Draws one day of sport records as bars, using a line chart in which each record becomes a filled
 * four-corner rectangle in either a walking or a running series. initBarChartView sizes the Y axis
 * from mType (0 steps, 1 mileage, 2 calories) and the user's maximum, and sets the X window to the
 * latest 30 records. It then adds the walk and run renderers and calls initChartDatas, which fills
 * pointXData, pointYData and the dataset. The touch listener later reads those same arrays to find
 * the record under the finger and show its time range and value in a popup.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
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
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.List;

/**
 * 运动卡路里、里程升级 日数据界面
 * 
 */
public class CalorieMileageDayBarUtilsTemp extends BaseSupportUtils {
	
	/**
	 * X data coordinates of every rectangle corner, four per record at indexes i*4 to i*4+3; slots
	 * for records older than the last 30 stay 0. Rebuilt by initChartDatas and read by the touch
	 * listener.
	 */
	private double pointXData[];
	/**
	 * Y value for each corner in pointXData: 0 at the two bottom corners, and the record's step,
	 * mileage or calorie value at the two top corners.
	 */
	private double pointYData[];
	
	
	public CalorieMileageDayBarUtilsTemp(Context context, int type) {
		super(context, type);
	}
	
	/**
	 * target is not read here. Each call adds labels and two series renderers to mXYRenderer
	 * rather than replacing them.
	 */
	public View initBarChartView(int target,
			final List<SportData> sportsDayDatas,
			CalorieMileageExtendInfo calorieMileageExtendInfo) {
		int yMaxAxis = 0;
		if(mType == 0) {		// 运动步数
			yMaxAxis = 5000;
			if(calorieMileageExtendInfo != null) {
				yMaxAxis = Math.max(yMaxAxis, calorieMileageExtendInfo.maxStepOfUser);
			}
			// Rounds to the nearest thousand, then adds one thousand of headroom: 7400 gives 8000,
			// 7600 gives 9000.
			yMaxAxis = (Math.round(yMaxAxis/1000f) + 1) * 1000;
			mXYRenderer.setYAxisMax(yMaxAxis);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0 , "0");
			mXYRenderer.addYTextLabel(yMaxAxis/2, TextUtil.formatNum(yMaxAxis/2));
			mXYRenderer.addYTextLabel(yMaxAxis, TextUtil.formatNum(yMaxAxis));
		}
		else if(1 == mType) {	// 里程
			yMaxAxis = 5000;
			if(calorieMileageExtendInfo != null) {
				yMaxAxis = Math.max(yMaxAxis, (int)calorieMileageExtendInfo.maxMileageOfUser);
			}
			// Works in kilometres, and yMaxAxis/1000 is integer division, so the first branch
			// applies from 11000 m up. Below that, subtracting 0.3 rounds up only from x.8 km:
			// 5000 m gives round(4.7)+1 = 6 and 7700 m gives round(7.4)+1 = 8.
			if(yMaxAxis / 1000 > 10) {
				yMaxAxis = Math.round(yMaxAxis/1000f) + 1;
			} else {
				yMaxAxis = Math.round(yMaxAxis/1000f - 0.3f) + 1;
			}
			mXYRenderer.setYAxisMax(yMaxAxis*1000);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0 , "0");
			// The middle label sits at half the axis in metres but shows kilometres, e.g. 3 for a
			// 6 km axis.
			mXYRenderer.addYTextLabel(yMaxAxis*500, TextUtil.formatNum(yMaxAxis/2f));
			mXYRenderer.addYTextLabel(yMaxAxis*1000, String.format("%d",yMaxAxis));
			// Back to metres, so yMaxAxisValue is in the same units as the plotted mileage.
			yMaxAxis *= 1000;
		}
		else if(2 == mType) {	// 卡路里
			yMaxAxis = 300;
			if(calorieMileageExtendInfo != null) {
				yMaxAxis = Math.max(yMaxAxis, (int)calorieMileageExtendInfo.maxCalorieOfUser);
			}
			// Rounds to the nearest hundred, then adds 100: the 300 floor gives 400.
			yMaxAxis = (Math.round(yMaxAxis/100f) + 1) * 100;
			mXYRenderer.setYAxisMax(yMaxAxis);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0 , "0");
			mXYRenderer.addYTextLabel(yMaxAxis/2, TextUtil.formatNum(yMaxAxis/2));
			mXYRenderer.addYTextLabel(yMaxAxis, TextUtil.formatNum(yMaxAxis));
		}
		// Captured for the touch listener, which anchors the popup at this Y value; it stays 0 if
		// mType is none of 0, 1 or 2.
		final int yMaxAxisValue = yMaxAxis;
		if(sportsDayDatas == null || sportsDayDatas.isEmpty()) {
			// With no records the window still spans 30 slots of width 3 (0 to 87), plus one slot
			// of margin on each side, labelled as the whole day.
			mXYRenderer.setXAxisMin(-3);
			mXYRenderer.setXAxisMax(90);
			mXYRenderer.addXTextLabel(0, String.format("%1$02d:00", 0));
			mXYRenderer.addXTextLabel(87, String.format("%1$02d:%2$02d", 23, 59));
		} else {
			changeTimeToDouble(sportsDayDatas.get(0).startTime);
			changeTimeToDouble(sportsDayDatas.get(sportsDayDatas.size()-1).endTime);
			// 最多显示最近30条数据
			int aa = Math.max(0, sportsDayDatas.size()-30);
			mXYRenderer.setXAxisMin(aa*3-3);
			mXYRenderer.setXAxisMax((aa+31)*3);
			// Only the first shown record gets an X label, its start time as HH:mm; if parsing
			// fails, the error is logged and the label is left out.
			try {
				mXYRenderer.addXTextLabel(aa*3, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayDatas.get(aa).startTime));
			}
			catch (Exception ee) {
				ShowLog.e(ee);
			}
				
		}

		// The dataset must exist before initChartDatas adds the walk and run series to it.
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
		
		// 设置坐标点图例颜色
		SupportSeriesRender walkSeriesRender = new SupportSeriesRender();
		// Popup styling for touched points; the touch handler passes walkSeriesRender for walk and
		// run records alike.
		walkSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
		walkSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
		walkSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10f));
		walkSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1f));
		walkSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);

		// Renderers go in walk first, then run, the same order in which initChartDatas adds
		// walkSeries and runSeries, so each series is paired with its colour.
		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk)));
		mXYRenderer.addSupportRenderer(walkSeriesRender);

		SupportSeriesRender runSeriesRender = new SupportSeriesRender();
		runSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
		runSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
		runSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10f));
		runSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1f));
		runSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);

		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_run)));
		mXYRenderer.addSupportRenderer(runSeriesRender);
		
		// Reads the walk and run renderers back by position to attach a fill in each series' own
		// colour.
		XYSeriesRenderer xyWalkRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(0);
		XYSeriesRenderer.FillOutsideLine walkLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
		walkLine.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk));
		xyWalkRenderer.addFillOutsideLine(walkLine);
		
		XYSeriesRenderer xyRunRenderer = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(1);
		XYSeriesRenderer.FillOutsideLine runLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
		runLine.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_run));
		xyRunRenderer.addFillOutsideLine(runLine);

		initChartDatas(sportsDayDatas);
		
		View chart = ChartFactory.getSupportLineChartView(mContext,
				mXYMultipleSeriesDataSet, mXYRenderer);
		
		
		chart.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GraphicalView gv = (GraphicalView) v;
				// 点击事件
				gv.onPointTouchEvent(event);
				// 将坐标转换为实际值
				double[] oPoint = gv.toRealPoint(0);
				double[] nPoint = new double[2];
				nPoint[0] = 0;
				double number = 0;
				SportData ss = null;
				// Stops at the first corner whose X exceeds the touch X. In bar 5 (corners at 15,
				// 15, 17, 17) a touch at 16 stops at index 22, the top-right corner, so number is
				// bar 5's value and i/4 is 5. A touch in the gap at 17.5 stops at index 24, a
				// bottom corner, which gives 0. A match at index 0, or no match, leaves nPoint[0]
				// at 0, and nothing is shown.
				for (int i = 0; i < pointXData.length; i++) {
					if (oPoint[0] < pointXData[i]) {
						if (i > 0) {
							nPoint[0] = oPoint[0];
							// The popup is anchored at the touch X and the top of the Y axis.
							nPoint[1] = yMaxAxisValue;
							number = pointYData[i];
							ss = sportsDayDatas.get(i/4);
						}
						break;
					}
					
				}
				
				if (nPoint[0] != 0L) {
					// 将传进来的点又转换为屏幕上的坐标
					double[] sPoint = gv.toScreenPoint(nPoint, 0);
					String show = null;
					if(mType == 0) {
						show = new StringBuilder(String.valueOf(TextUtil.formatNum((int) number))).append(mContext.getString(R.string.sports_step)).toString();
					} else if(1 == mType) {
						// Mileage is stored in metres and shown as kilometres with 2 decimals.
						show = new StringBuilder(String.valueOf(TextUtil.formatNum((float)number/1000f, 2))).append(mContext.getString(R.string.sports_mileage)).toString();
					} else if(2 == mType) {
						show = new StringBuilder(String.valueOf(TextUtil.formatNum((int) number))).append(mContext.getString(R.string.sports_calorie)).toString();
					}

					// A touch in a gap or on a zero-value record gets empty popup text instead of
					// a time range.
					if (number != 0 && ss != null) {
						try {
							String startTime = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", ss.startTime);
							String endTime = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", ss.endTime);
							
							// The text reads start-end as HH:mm, then a line break, then the value
							// with its unit.
							gv.handPointTouchEvent(walkSeriesRender, new StringBuilder(String.valueOf(startTime)).append("-").append(endTime).append("\n").append(show).toString(), new Point((float) sPoint[0], (float) sPoint[1]+150));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						gv.handPointTouchEvent(walkSeriesRender, "", new Point((float) sPoint[0], (float) sPoint[1]+150));
					}

				}

				// Every touch event on the chart is consumed.
				return true;
			}
		});
		return chart;
	}
	
	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer renderer, int type) {
		// Pan and zoom are off, so the fixed 30-slot X window and the computed Y range stay as
		// set.
		mXYRenderer.setPanEnabled(false, false);
		mXYRenderer.setZoomEnabled(false, false);
	}
	
	@Override
	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(color);
		renderer.setDisplayChartValues(false);
		renderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1f));
		renderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1f));
		renderer.setFillPoints(true);
		renderer.setLineWidth(0f);
		renderer.setPointStyle(PointStyle.POINT);
		return renderer;
	}
	
	/**
	 * 每条数据生成4个点（矩形轮廓），按运动类型加入行走或跑步序列
	 */
	private void initChartDatas(List<SportData> sportsDayDatas) {
		XYSeries walkSeries = new XYSeries("");
		XYSeries runSeries = new XYSeries("");

		// A null list counts as empty, which gives zero-length arrays and two empty series.
		int count = sportsDayDatas == null ? 0 : sportsDayDatas.size();
		pointXData = new double[count*4];
		pointYData = new double[count*4];
		// The arrays are sized for every record, but only the last 30 are filled. Record i covers
		// X i*3 to i*3+2: for i = 5 and 1200 steps the corners are (15,0), (15,1200), (17,1200),
		// (17,0).
		for(int i = Math.max(0, count-30); i < count; i++) {
			pointXData[i*4] = i * 3;
			pointXData[i*4+1] = i * 3;
			pointXData[i*4+2] = i * 3 + 2;
			pointXData[i*4+3] = i * 3 + 2;
			if(mType == 0) { 		// 步数
				pointYData[i*4]   = 0;
				pointYData[i*4+1] = sportsDayDatas.get(i).stepNum;
				pointYData[i*4+2] = sportsDayDatas.get(i).stepNum;
				pointYData[i*4+3] = 0;
			} else if(1 == mType) {	// 里程
				pointYData[i*4]   = 0;
				pointYData[i*4+1] = sportsDayDatas.get(i).mileage;
				pointYData[i*4+2] = sportsDayDatas.get(i).mileage;
				pointYData[i*4+3] = 0;
			} else if(2 == mType) { 	// 卡路里
				pointYData[i*4]   = 0;
				pointYData[i*4+1] = sportsDayDatas.get(i).caloric;
				pointYData[i*4+2] = sportsDayDatas.get(i).caloric;
				pointYData[i*4+3] = 0;
			}
			
			// A record whose type is neither 0 nor 1 keeps its corners in the arrays but joins no
			// series, so it is not drawn, yet a touch can still report its value.
			for(int j = i*4; j < i*4+4; j++) {
				if(sportsDayDatas.get(i).type == 0) {		// 行走
					walkSeries.add(pointXData[j], pointYData[j]);
				} else if(1 == sportsDayDatas.get(i).type) {	// 跑步
					runSeries.add(pointXData[j], pointYData[j]);
				}
			}
		}

		mXYMultipleSeriesDataSet.addSeries(walkSeries);
		mXYMultipleSeriesDataSet.addSeries(runSeries);
		
	}
	
	/**
	 * Converts the time of day in a yyyy-MM-dd HH:mm:ss string to minutes since midnight, e.g.
	 * 08:30:30 gives 510.5; returns -100 if parsing fails.
	 */
	private double changeTimeToDouble(String utcTime) {
		double result = -100;
		try {
			String hour = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH", utcTime);
			String minute = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "mm", utcTime);
			String second = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "ss", utcTime);
			result = (Integer.parseInt(hour)*60 + Integer.parseInt(minute) + Integer.parseInt(second)/60f);
		} catch (Exception e) {
			ShowLog.e(e);
		}
		return result;
	}
	
}

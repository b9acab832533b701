/*
 * Draws a one-day chart of sport segments as steps (mType 0), mileage (1) or calories (2).
 * initBarChartView sets the Y ceiling and labels from the user's maximum and sets the X range in
 * minutes of the day. It adds two filled series renderers, walk at index 0 and run at index 1,
 * then calls initChartDatas to fill the dataset and the point arrays. Each segment becomes four
 * points (start,0), (start,v), (end,v), (end,0), so it draws as a block. A touch listener searches
 * the point arrays to show a tooltip with the segment's time span and value.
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
 * 卡路里、里程、步数 详情日视图绘制（显示样式：线段）
 */
public class CalorieMileageDayBarUtils extends BaseSupportUtils {

	/**
	 * Four x values per segment, in minutes of the day, at indexes i*4 to i*4+3. They are written
	 * by initChartDatas and read by the touch listener, which maps an index back to its segment
	 * with index / 4.
	 */
	private double[] pointXData;
	private double[] pointYData;

	public CalorieMileageDayBarUtils(Context context, int type) {
		super(context, type);
	}

	/**
	 * 初始化Bar视图
	 */
	public View initBarChartView(int orientation, final List<SportData> sportsDayDatas,
			CalorieMileageExtendInfo calorieMileageExtendInfo) {
		int yAxisXParam = 0;
		
		// Steps: the ceiling is the larger of 5000 and the user's maximum, rounded to the nearest
		// thousand plus one thousand. For example, 7400 gives (7+1)*1000 = 8000, 7600 gives 9000,
		// and the default gives 6000.
		if (mType == 0) {
			yAxisXParam = 5000;
			if (calorieMileageExtendInfo != null) {
				yAxisXParam = Math.max(yAxisXParam, calorieMileageExtendInfo.maxStepOfUser);
			}
			yAxisXParam = (Math.round(yAxisXParam / 1000f) + 1) * 1000;
			mXYRenderer.setYAxisMax(yAxisXParam);
			mXYRenderer.setYAxisMin(0d);

			mXYRenderer.addYTextLabel(0d, "0");
			mXYRenderer.addYTextLabel(yAxisXParam / 2, TextUtil.formatNum(yAxisXParam / 2));
			mXYRenderer.addYTextLabel(yAxisXParam, TextUtil.formatNum(yAxisXParam));
		} else if (1 == mType) {
			yAxisXParam = 5000;
			if (calorieMileageExtendInfo != null) {
				yAxisXParam = Math.max(yAxisXParam, (int) calorieMileageExtendInfo.maxMileageOfUser);
			}
			// The integer division makes this true only from 11000 upward. Below that, subtracting
			// 0.3 makes a fraction under .8 round down: 5700 gives round(5.4)+1 = 6, 5800 gives
			// round(5.5)+1 = 7. For 12500, round(12.5)+1 = 14. Here yAxisXParam counts thousands.
			if (yAxisXParam / 1000 > 10) {
				yAxisXParam = Math.round(yAxisXParam / 1000f) + 1;
			} else {
				yAxisXParam = Math.round(yAxisXParam / 1000f - 0.3f) + 1;
			}
			mXYRenderer.setYAxisMax(yAxisXParam * 1000);
			mXYRenderer.setYAxisMin(0d);

			mXYRenderer.addYTextLabel(0d, "0");
			// The middle label sits at half the ceiling in raw units but shows half the thousands
			// count, for example 3.5 for a 7 ceiling.
			mXYRenderer.addYTextLabel(yAxisXParam * 500, TextUtil.formatNum(yAxisXParam / 2f));
			mXYRenderer.addYTextLabel(yAxisXParam * 1000, String.format("%d", yAxisXParam));

			// Converts back to raw units so yMaxAxis matches the mileage values used in the
			// series.
			yAxisXParam = yAxisXParam * 1000;
		} else if (2 == mType) {
			yAxisXParam = 300;
			if (calorieMileageExtendInfo != null) {
				yAxisXParam = Math.max(yAxisXParam, (int) calorieMileageExtendInfo.maxCalorieOfUser);
			}
			// Calories: the ceiling is the larger of 300 and the maximum, rounded to the nearest
			// hundred plus 100. For example, 300 gives 400 and 1260 gives 1400.
			yAxisXParam = (Math.round(yAxisXParam / 100f) + 1) * 100;
			mXYRenderer.setYAxisMax(yAxisXParam);
			mXYRenderer.setYAxisMin(0d);

			mXYRenderer.addYTextLabel(0d, "0");
			mXYRenderer.addYTextLabel(yAxisXParam / 2, TextUtil.formatNum(yAxisXParam / 2));
			mXYRenderer.addYTextLabel(yAxisXParam, TextUtil.formatNum(yAxisXParam));
		}
		// Captured for the touch listener, which anchors the tooltip at the top of the Y axis.
		final int yMaxAxis = yAxisXParam;
		// The range runs from the first segment's start to the last segment's end, which assumes
		// the list is in time order. It is padded by one twentieth of the span on each side. For
		// example, 480 (08:00) to 1080 (18:00) gives a padding of 30, an axis of 450..1110 and a
		// zoom-in limit of 120.
		if (sportsDayDatas != null && !sportsDayDatas.isEmpty()) {
			double startTime = changeTimeToDouble(sportsDayDatas.get(0).startTime);
			double endTime = changeTimeToDouble(sportsDayDatas.get(sportsDayDatas.size() - 1).endTime);
			double aa = (double) ((endTime - startTime) / 20);
			mXYRenderer.setXAxisMin(startTime - aa);
			mXYRenderer.setXAxisMax(endTime + aa);

			// Only the end labels depend on this parse. If it fails, the error is logged and the
			// axis range stays as set.
			try {
				mXYRenderer.addXTextLabel(startTime, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayDatas.get(0).startTime));
				mXYRenderer.addXTextLabel(endTime, DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sportsDayDatas.get(sportsDayDatas.size() - 1).endTime));
			} catch (Exception e) {
				ShowLog.e(e);
			}
			mXYRenderer.setPanLimits(new double[] { startTime - aa, endTime + aa, 0, 0 });
			mXYRenderer.setZoomInLimitX((double) (endTime - startTime) / 5);
			mXYRenderer.setZoomLimits(new double[] { startTime - aa, endTime + aa, 0, 0 });
		} else {
			// With no data the axis shows the whole day, 0 to 1440 minutes, with a 60-minute
			// margin on each side.
			mXYRenderer.setXAxisMin(-60d);
			mXYRenderer.setXAxisMax(1500d);

			mXYRenderer.addXTextLabel(0d, String.format("%1$02d:00", 0));
			mXYRenderer.addXTextLabel(1440d, String.format("%1$02d:00", 24));
			mXYRenderer.setPanLimits(new double[] { -60, 1500, 0, 0 });
			mXYRenderer.setZoomInLimitX(180d);
			mXYRenderer.setZoomLimits(new double[] { -60, 1500, 0, 0 });
		}

		// A new dataset is built on every call. The series added in initChartDatas must follow the
		// renderer order below: walk first, then run.
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();

		final SupportSeriesRender walkSupportSeriesRender = new SupportSeriesRender();
		walkSupportSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
		walkSupportSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
		walkSupportSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
		walkSupportSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
		walkSupportSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);
		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk)));
		mXYRenderer.addSupportRenderer(walkSupportSeriesRender);

		SupportSeriesRender runSupportSeriesRender = new SupportSeriesRender();
		runSupportSeriesRender.setClickPointBgColor(Color.parseColor("#E0F5E3"));
		runSupportSeriesRender.setClickPointTextColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_bg));
		runSupportSeriesRender.setClickPointTextSize(DensityUtils.sp2px(mContext, 10));
		runSupportSeriesRender.setClickPointLineWidth(DensityUtils.sp2px(mContext, 1));
		runSupportSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_LINE_BOX);
		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources().getColor(R.color.bracelet_chart_sport_run)));
		mXYRenderer.addSupportRenderer(runSupportSeriesRender);

		// Indexes 0 and 1 are the walk and run renderers just added. The fill in each series
		// colour turns the outlined blocks into solid areas.
		XYSeriesRenderer renderer_walk = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(0);
		XYSeriesRenderer.FillOutsideLine fill_walk = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
		fill_walk.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_walk));
		renderer_walk.addFillOutsideLine(fill_walk);
		XYSeriesRenderer renderer_run = (XYSeriesRenderer) mXYRenderer.getSeriesRendererAt(1);
		XYSeriesRenderer.FillOutsideLine fill_run = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
		fill_run.setColor(mContext.getResources().getColor(R.color.bracelet_chart_sport_run));
		renderer_run.addFillOutsideLine(fill_run);

		initChartDatas(sportsDayDatas);

		View _chartView = ChartFactory.getSupportLineChartView(mContext, mXYMultipleSeriesDataSet, mXYRenderer);
		_chartView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GraphicalView graphicalView = (GraphicalView) v;
				graphicalView.onPointTouchEvent(event);// 更新活动点的坐标
				// 获取触摸点的实际坐标
				double[] source = graphicalView.toRealPoint(0);

				double[] target = new double[2];
				SportData paointSportData = null;
				double pointY = 0;

				// Finds the first point to the right of the touch. A touch inside segment i stops
				// at index i*4+2, which gives that segment's value. For example, with segments
				// 480–540 and 600–660, a touch at 500 stops at index 2 (segment 0). A touch at 570
				// stops at index 4, whose y is 0, so an empty tooltip is shown. Before the first
				// point, or past the last, target stays zero.
				for (int index = 0; index < pointXData.length; index++) {
					if (source[0] < pointXData[index]) {
						if (index > 0) {
							target[0] = source[0];
							target[1] = yMaxAxis;
							pointY = pointYData[index];
							paointSportData = sportsDayDatas.get(index / 4);
						}
						break;
					}
				}

				if (target[0] != 0) {
					// 将实际坐标转化为屏幕坐标
					target = graphicalView.toScreenPoint(target, 0);

					String txt = null;
					if (mType == 0) {
						txt = TextUtil.formatNum((int) pointY) + mContext.getString(R.string.sports_step);
					} else if (1 == mType) {
						// Mileage is divided by 1000 and shown with two decimals.
						txt = TextUtil.formatNum((float) pointY/1000, 2) + mContext.getString(R.string.sports_mileage);
					} else if (2 == mType) {
						txt = TextUtil.formatNum((int) pointY) + mContext.getString(R.string.sports_calorie);
					}

					// 设置当触控到某个范围时，显示提示框
					if (pointY == 0 || paointSportData == null) {
						// The tooltip is anchored at the touch x and 100 pixels below the screen y
						// of the axis maximum. An empty text is used for gaps between segments.
						graphicalView.handPointTouchEvent(walkSupportSeriesRender, "", new Point(
								((float) target[0]), ((float) target[1]) + 100));
					} else {
						try {
							graphicalView.handPointTouchEvent(walkSupportSeriesRender,
									DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", paointSportData.startTime)
									+ "-"
											+ DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", paointSportData.endTime) + "\n"
											+ txt, new Point(((float) target[0]), ((float) target[1]) + 100));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Always consumes the touch so the chart keeps receiving the rest of the gesture.
				return true;
			}
		});

		return _chartView;
	}

	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer render, int orientation) {
		// Panning and zooming are turned off whatever the orientation, so the pan and zoom limits
		// set above have no visible effect.
		mXYRenderer.setPanEnabled(false, false);
		mXYRenderer.setZoomEnabled(false, false);
	}

	@Override
	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
		XYSeriesRenderer xYSeriesRenderer = new XYSeriesRenderer();
		xYSeriesRenderer.setColor(color);
		// Values are never drawn on the chart; they appear only in the touch tooltip.
		xYSeriesRenderer.setDisplayChartValues(false);// 不显示点的值
		xYSeriesRenderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));
		xYSeriesRenderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));
		xYSeriesRenderer.setFillPoints(true);
		xYSeriesRenderer.setLineWidth(0);
		xYSeriesRenderer.setPointStyle(PointStyle.POINT);
		return xYSeriesRenderer;
	}

	private void initChartDatas(List<SportData> sportsDayDatas) {
		XYSeries walkSeries = new XYSeries("");
		XYSeries runSeries = new XYSeries("");
		// A null list gives empty arrays. Both series are still added, so the dataset always has
		// two series to match the two renderers.
		int count = sportsDayDatas == null ? 0 : sportsDayDatas.size();
		pointXData = new double[count * 4];
		pointYData = new double[count * 4];
		for (int i = 0; i < count; i++) {

			// For example, 1200 steps from 08:00 to 08:30 becomes (480,0), (480,1200), (510,1200),
			// (510,0).
			pointXData[i * 4] = changeTimeToDouble(sportsDayDatas.get(i).startTime);
			pointXData[i * 4 + 1] = changeTimeToDouble(sportsDayDatas.get(i).startTime);
			pointXData[i * 4 + 2] = changeTimeToDouble(sportsDayDatas.get(i).endTime);
			pointXData[i * 4 + 3] = changeTimeToDouble(sportsDayDatas.get(i).endTime);

			if (mType == 0) {
				pointYData[i * 4] = 0;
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

			for (int j = i * 4; j < (i * 4) + 4; j++) {
				// Type 0 goes to the walk series and type 1 to the run series. Segments of any
				// other type stay in the arrays, so touches still find them, but they are not
				// drawn.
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
	 * 将时间(yyyy-MM-dd HH:mm:ss)转化为当天的分钟数，解析失败返回-100
	 */
	private double changeTimeToDouble(String sportTime) {
		// If parsing fails the result is -100, which lies outside the 0–1440 day range. On success
		// the seconds become a fraction of a minute: 08:30:30 gives 480 + 30 + 0.5 = 510.5.
		double x = -100;
		try {
			String hour = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH", sportTime);
			String minute = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "mm", sportTime);
			String second = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "ss", sportTime);
			x = Integer.parseInt(hour) * 60 + Integer.parseInt(minute) + Integer.parseInt(second) / 60.0f;
		} catch (Exception e) {
			ShowLog.e(e);
		}

		return x;
	}

}

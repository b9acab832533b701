/*
 * Builds a line chart View of one day of heart-rate records, plotting the size values for type 0
 * or the surface temperature for type 1. It follows the same sequence as the environment chart:
 * base styling, then an X axis of minutes of the day. Next come a Y range and labels from defaults
 * widened by the user's extremes, then points from initChartDatas. Zero readings are plotted at
 * Double.MAX_VALUE instead of 0.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportColorLevel;
import org.achartengine.renderer.support.SupportSeriesRender;

public class HeartRateChartUtil extends BaseSupportUtils {

	private static final int COLOR_WHITE = Color.parseColor("#ffffff");

	/**
	 * @param type
	 *            heart rate data type<br>
	 *            0:body size<br>
	 *            1:surface temperature
	 */
	public HeartRateChartUtil(Context context, int type) {
		super(context, type);
		this.mContext = context;
	}

	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer renderer,
			int type) {
		renderer.setPointSize(DensityUtils.sp2px(mContext, 2));

		// X spans -55 to 1444, padding only 5 past minute 1439 on the right.
		mXYRenderer.setXAxisMax(23 * 60 + 59 + 5);
		mXYRenderer.setXAxisMin(0 * 60 - 55);

		mXYRenderer.addXTextLabel(0, "00:00");
		mXYRenderer.addXTextLabel(12 * 60, "12:00");
		mXYRenderer.addXTextLabel(23 * 60, "23:59");
	}

	public View initLineGraphView(List<HeartRateData> heartRateDatas,
			HeartRateExtendInfo heartRateExtendInfo) {
		final int temperatureUnit = BraceletSql.getInstance(mContext)
				.getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);// 温度单位:1:摄氏温度,2:华氏温度

		// Defaults 40 to 140 widen to the user's max; a user min of 0 is ignored, so only a
		// nonzero minimum can lower the bound.
		if (mType == 0) {// 心率最大、最小值
			int normalMax = 140;
			int normalMin = 40;

			if (null != heartRateExtendInfo) {

				normalMax = Math.max(normalMax, heartRateExtendInfo.maxSizeOfUser);

				if (0 != heartRateExtendInfo.minSizeOfUser) {
					normalMin = Math.min(normalMin,
							heartRateExtendInfo.minSizeOfUser);
				}
			}

			// Rounded outward to multiples of 10: max 143 gives 150, min 35 gives 30, and the
			// midpoint label is then 90.
			normalMax = (int) Math.ceil((normalMax * (Math.pow(10, -1))));
			normalMax *= Math.pow(10, 1);

			normalMin = (int) Math.floor((normalMin * (Math.pow(10, -1))));
			normalMin *= Math.pow(10, 1);

			mXYRenderer.setYAxisMax(normalMax);
			mXYRenderer.setYAxisMin(normalMin);

			mXYRenderer.addYTextLabel(normalMin, TextUtil.formatNum(normalMin));
			mXYRenderer.addYTextLabel(normalMin + (normalMax - normalMin) / 2,
					TextUtil.formatNum(normalMin
							+ (normalMax - normalMin) / 2));
			mXYRenderer.addYTextLabel(normalMax, TextUtil.formatNum(normalMax));

		} else if (1 == mType) {// 体表温度最大、最小值
			int normalMax = 40;
			int normalMin = 30;

			if (2 == temperatureUnit) {
				normalMax = 104;
				normalMin = 86;
			}

			if (null != heartRateExtendInfo) {
				normalMax = Math.max(normalMax,
						(int) heartRateExtendInfo.maxSurfaceTemOfUser);

				// The user's min is skipped when it is 0. When the unit is 2 it is also skipped if
				// it is exactly 32, the Fahrenheit value of 0 °C.
				if (0 != heartRateExtendInfo.minSurfaceTemOfUser) {
					if (2 != temperatureUnit
							|| 32 != heartRateExtendInfo.minSurfaceTemOfUser) {
						normalMin = Math
								.min(normalMin,
										(int) heartRateExtendInfo.minSurfaceTemOfUser);
					}
				}
			}

			// Same outward rounding as the environment chart. Max 41.5 truncates to 41 and rounds
			// up to 50. Min 86 gives floor(8.6) = 8, so 80. Max 104 gives 110.
			int digitNum = (int) Math.floor(Math.log10(Math.abs(normalMax)));
			if (Math.abs(normalMax) > 99) {
				normalMax = (int) Math
						.ceil((normalMax * (Math.pow(10, -(digitNum - 1)))));
				normalMax *= Math.pow(10, digitNum - 1);
			} else {
				normalMax = (int) Math.ceil((normalMax * (Math.pow(10,
						-digitNum))));
				normalMax *= Math.pow(10, digitNum);
			}

			digitNum = (int) Math.floor(Math.log10(Math.abs(normalMin)));
			if (Math.abs(normalMin) > 99) {
				normalMin = (int) Math
						.floor((normalMin * (Math.pow(10, -(digitNum - 1)))));
				normalMin *= Math.pow(10, digitNum - 1);
			} else {
				normalMin = (int) Math.floor((normalMin * (Math.pow(10,
						-digitNum))));
				normalMin *= Math.pow(10, digitNum);
			}

			mXYRenderer.setYAxisMax(normalMax);
			mXYRenderer.setYAxisMin(normalMin);

			// The midpoint is computed in float, and each label passes 1 as the second formatNum
			// argument, unlike the type 0 branch.
			mXYRenderer.addYTextLabel(normalMin,
					TextUtil.formatNum(normalMin, 1));
			mXYRenderer.addYTextLabel(normalMin + (normalMax - normalMin)
					/ (float) 2,
					TextUtil.formatNum(normalMin + (normalMax - normalMin)
							/ (float) 2, 1));
			mXYRenderer.addYTextLabel(normalMax,
					TextUtil.formatNum(normalMax, 1));

		}
		// Types other than 0 and 1 reach here with the base's default Y range of 0 to 50.
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
		SupportSeriesRender lineSeriesRender = new SupportSeriesRender();
		lineSeriesRender.setColorLevelValid(true);
		final ArrayList<SupportColorLevel> supportRenderList = new ArrayList<SupportColorLevel>();
		// One white color level spanning the Y range just set.
		final SupportColorLevel supportRender = new SupportColorLevel(
				mXYRenderer.getYAxisMin(), mXYRenderer.getYAxisMax(),
				COLOR_WHITE);
		supportRenderList.add(supportRender);
		lineSeriesRender.setColorLevelList(supportRenderList);

		final XYSeries series = initChartDatas(mType, heartRateDatas);

		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext
				.getResources().getColor(R.color.bracelet_chart_line)));
		mXYRenderer.addSupportRenderer(lineSeriesRender);
		mXYMultipleSeriesDataSet.addSeries(series);

		return ChartFactory.getLineChartView(mContext, mXYMultipleSeriesDataSet,
				mXYRenderer);

	}

	/**
	 * Same styling as the environment chart's series renderer.
	 */
	@Override
	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
		final XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(color);
		renderer.setFillPoints(true);
		renderer.setDisplayChartValues(false);
		renderer.setLineWidth(DensityUtils.sp2px(mContext, 2));
		renderer.setPointStyle(PointStyle.CIRCLE);
		return renderer;
	}

	/**
	 * 获得心率数据
	 * 
	 * @param type
	 *            heart rate data type<br>
	 *            0:body size<br>
	 *            1:surface temperature
	 * @param heartRateDatas
	 *            心率原始数据
	 * @return 图表数据
	 */
	private XYSeries initChartDatas(int type, List<HeartRateData> heartRateDatas) {
		// x is the minute of the day, with hours from characters 11-12 and minutes from 14-15 of
		// testTime. A null or empty list returns an empty series. A zero reading is placed at
		// Double.MAX_VALUE, far above any Y axis set here.
		final XYSeries series = new XYSeries("");
		if (null != heartRateDatas && !heartRateDatas.isEmpty()) {
			for (HeartRateData heartRate : heartRateDatas) {
				int xAxisData = Integer.parseInt(heartRate.testTime.substring(
						11, 13)) * 60
						+ Integer.parseInt(heartRate.testTime
								.substring(14, 16));
				if (type == 0) {
					// 值为0时以 Double.MAX_VALUE 代替
					final double bodySize = (0 == heartRate.size) ? Double.MAX_VALUE
							: heartRate.size;
					series.add(xAxisData, bodySize);
				} else if (1 == type) {
					// 值为0时以 Double.MAX_VALUE 代替
					final double surfaceTem = (0.0f == heartRate.surfaceTem) ? Double.MAX_VALUE
							: heartRate.surfaceTem;
					series.add(xAxisData, surfaceTem);
				}

			}
		}

		return series;
	}

}

/*
 * Builds a line chart View of one day of environment readings, showing temperature, humidity or
 * pressure depending on the type. The base constructor styles the shared renderer, and
 * setRespectiveRender fixes the X axis to minutes of the day with three time labels.
 * initLineGraphView reads the user's temperature and pressure units and derives the Y range and
 * its labels. It then turns the readings into points through initChartDatas and returns an
 * achartengine line chart view.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.EnvironmentExtendInfo;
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

public class EnvironmentChartUtil extends BaseSupportUtils {

	/**
	 * Opaque white, used for the single color level spanning the whole Y range.
	 */
	private static final int COLOR_WHITE = Color.parseColor("#ffffff");

	/**
	 * @param type
	 *            environment data type<br>
	 *            2:environment temperature<br>
	 *            3:humidity<br>
	 *            4:pressure
	 */
	public EnvironmentChartUtil(Context context, int type) {
		super(context, type);
		this.mContext = context;
	}

	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer renderer,
			int type) {
		// renderer is the same object as mXYRenderer, passed in by initRender.
		renderer.setPointSize(DensityUtils.sp2px(mContext, 2));

		// X is the minute of the day, as built in initChartDatas. The range is padded to -55
		// through 1494 around the minutes 0 through 1439.
		mXYRenderer.setXAxisMax(23 * 60 + 59 + 55);
		mXYRenderer.setXAxisMin(0 * 60 - 55);

		// Only these X labels appear, since the base sets the automatic X label count to zero.
		mXYRenderer.addXTextLabel(0, "00:00");
		mXYRenderer.addXTextLabel(12 * 60, "12:00");
		mXYRenderer.addXTextLabel(23 * 60, "23:59");
	}

	public View initLineGraphView(List<EnvironmentData> environmentDatas,
			EnvironmentExtendInfo environmentExtendInfo) {
		final int temperatureUnit = BraceletSql.getInstance(mContext)
				.getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);// 温度单位:1:摄氏温度,2:华氏温度
		final int pressureUnit = BraceletSql.getInstance(mContext)
				.getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);// 气压/海拔类型

		// Starts from -10 to 40, or 14 to 104 when the unit is 2, widened to the user's extremes
		// truncated to int, then rounded outward below.
		if (2 == mType) {// 环境温度最大、最小值
			int normalMax = 40;
			int normalMin = -10;

			if (2 == temperatureUnit) {
				normalMax = 104;
				normalMin = 14;
			}

			if (null != environmentExtendInfo) {
				normalMax = Math.max(normalMax, (int) environmentExtendInfo.maxTemperatureOfUser);
				normalMin = Math.min(normalMin,
						(int) environmentExtendInfo.minTemperatureOfUser);
			}

			// Bounds are rounded outward to one significant digit, or two once beyond 99. Max 43:
			// digitNum 1, ceil(4.3) = 5, giving 50. Max 104: digitNum 2, ceil(10.4) = 11, giving
			// 110. Min -10: floor(-1.0) = -1, giving -10. Min 14: floor(1.4) = 1, giving 10.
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

			// Labels sit at min, integer midpoint and max; -10 to 50 gives -10, 20 and 50.
			mXYRenderer.addYTextLabel(normalMin, TextUtil.formatNum(normalMin));
			mXYRenderer.addYTextLabel(normalMin + (normalMax - normalMin) / 2,
					TextUtil.formatNum(normalMin
							+ (normalMax - normalMin) / 2));
			mXYRenderer.addYTextLabel(normalMax, TextUtil.formatNum(normalMax));
		} else if (3 == mType) {// 湿度最大、最小值
			mXYRenderer.setYAxisMax(100);
			mXYRenderer.setYAxisMin(20);
			mXYRenderer.setYLabels(3);
		} else if (4 == mType) {// 压力范围
			int normalMax = 1200;
			int normalMin = 750;
			if (null != environmentExtendInfo) {
				normalMax = Math.max(normalMax,
						(int) environmentExtendInfo.maxPressOfUser);
				normalMin = Math.min(normalMin,
						(int) environmentExtendInfo.minPressOfUser);
				// Raises the max by one when the int cast cut a fraction off the user's maximum:
				// 1234.5 becomes 1234, then 1235, and rounding below yields 1240.
				if (environmentExtendInfo.maxPressOfUser > normalMax) {
					normalMax++;
				}
			}

			// Type 2 discards the widened range for a fixed -1000 to 10000.
			if (2 == pressureUnit) {
				normalMax = 10000;
				normalMin = -1000;
			}

			// 取整到10的倍数
			int digitNum = 1;
			// Example: 1235 gives ceil(123.5) = 124, so 1240; 745 gives floor(74.5) = 74, so 740.
			normalMax = (int) Math.ceil((normalMax * (Math.pow(10, -digitNum))));
			normalMax *= Math.pow(10, digitNum);

			normalMin = (int) Math
					.floor((normalMin * (Math.pow(10, -digitNum))));
			normalMin *= Math.pow(10, digitNum);

			mXYRenderer.setYAxisMax(normalMax);
			mXYRenderer.setYAxisMin(normalMin);

			mXYRenderer.addYTextLabel(normalMin, TextUtil.formatNum(normalMin));
			mXYRenderer.addYTextLabel(normalMin + (normalMax - normalMin) / 2,
					TextUtil.formatNum(normalMin
							+ (normalMax - normalMin) / 2));
			mXYRenderer.addYTextLabel(normalMax, TextUtil.formatNum(normalMax));
		}
		// A new dataset is made per call, while series and support renderers are appended to the
		// shared mXYRenderer.
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
		SupportSeriesRender lineSeriesRender = new SupportSeriesRender();
		lineSeriesRender.setColorLevelValid(true);
		ArrayList<SupportColorLevel> supportRenderList = new ArrayList<SupportColorLevel>();
		// Built after the Y axis is set, so the one white level covers exactly that range.
		SupportColorLevel supportRender = new SupportColorLevel(
				mXYRenderer.getYAxisMin(), mXYRenderer.getYAxisMax(),
				COLOR_WHITE);
		supportRenderList.add(supportRender);
		lineSeriesRender.setColorLevelList(supportRenderList);

		final XYSeries series = initChartDatas(mType, environmentDatas);

		// achartengine pairs series renderers with dataset series by index, so this renderer
		// styles the series added below.
		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext
				.getResources().getColor(R.color.bracelet_chart_line)));
		mXYRenderer.addSupportRenderer(lineSeriesRender);
		mXYMultipleSeriesDataSet.addSeries(series);

		return ChartFactory.getLineChartView(mContext, mXYMultipleSeriesDataSet,
				mXYRenderer);

	}

	/**
	 * Filled circle points, no value labels, and a line width of 2 sp converted to pixels.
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
	 * 获得环境数据
	 * 
	 * @param type
	 *            environment data type<br>
	 *            2:environment temperature<br>
	 *            3:humidity<br>
	 *            4:pressure
	 * @param environmentDatas
	 *            环境原始数据
	 * @return 图表数据
	 */
	private XYSeries initChartDatas(int type, List<EnvironmentData> environmentDatas) {
		final XYSeries series = new XYSeries("");
		for (EnvironmentData environment : environmentDatas) {
			int xAxisData = Integer.parseInt(environment.testTime.substring(11,
					13)) * 60
					+ Integer.parseInt(environment.testTime.substring(14, 16));
			if (2 == type) {
				series.add(xAxisData, environment.temperature);
			} else if (3 == type) {
				series.add(xAxisData, environment.humidity);
			} else if (4 == type) {
				series.add(xAxisData, environment.press);
			}

		}
		return series;
	}

}

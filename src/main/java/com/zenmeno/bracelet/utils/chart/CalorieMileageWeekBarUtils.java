/*
 * Builds a weekly bar chart view for one of three metrics chosen by the type given to the
 * constructor: 0 plots steps, 1 mileage and 2 calories. initBarChartView sizes the Y axis from the
 * target and the user's daily maximum and sets the target line text. It then registers series
 * renderers, fills the dataset via initChartDatas and passes dataset and renderer to ChartFactory
 * as a stacked chart. It overrides the setRespectiveRender and getSimpleSeriesRender hooks of
 * BaseSupportUtils, whose context, type and renderer fields it uses.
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
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.List;

public class CalorieMileageWeekBarUtils extends BaseSupportUtils {

	public CalorieMileageWeekBarUtils(Context context, int type) {
		super(context, type);
	}

	public View initBarChartView(int target, List<CalorieMileageSummaryInfo> calorieMileageDatas,
			CalorieMileageExtendInfo calorieMileageExtendInfo) {
		String targetFormat = mContext.getResources().getString(
				R.string.target_dec);

		String targetString = null;
		if (mType == 0) {
			int yMax = 14000;
			if (calorieMileageExtendInfo != null) {
				yMax = Math.max(yMax, calorieMileageExtendInfo.maxStepOfDayUser);
			}
			// Rounds the larger of target and day maximum to thousands and adds one thousand of
			// headroom: 14000 gives 15000, and a target of 14600 gives 16000.
			yMax = ((int) Math.round(Math.max(yMax, target)/1000f) + 1) * 1000;
			mXYRenderer.setYAxisMax(yMax);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0, "0");
			mXYRenderer.addYTextLabel(yMax / 2,
					TextUtil.formatNum(yMax / 2));
			mXYRenderer.addYTextLabel(yMax, TextUtil.formatNum(yMax));

			targetString = String.format(targetFormat,
					TextUtil.formatNum(target));

		} else if (1 == mType) {
			int yMax = 11000;
			if (calorieMileageExtendInfo != null) {
				yMax = Math.max(yMax, (int) calorieMileageExtendInfo.maxMileageOfDayUser);
			}
			yMax = Math.max(yMax, target);
			if (yMax / 1000 > 10) {
				// From here yMax counts thousands: 11000 gives 11, rounded plus one is 12.
				yMax = (int) Math.round(yMax / 1000f) + 1;
			} else {
				yMax = (int) Math.round(yMax / 1000f - 0.3f) + 1;
			}

			// Axis values stay in raw units, so the top is scaled back by 1000 and the mid label
			// sits at yMax * 500, e.g. 6000 labelled 6 for a top of 12000.
			mXYRenderer.setYAxisMax(yMax * 1000);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0, "0");
			mXYRenderer
					.addYTextLabel(yMax * 500, TextUtil.formatNum(yMax / 2f));
			mXYRenderer.addYTextLabel(yMax * 1000, String.format("%d", yMax));

			// The target is shown in thousands with one decimal: 8250 becomes round(82.5) = 83,
			// then 8.3.
			targetString = String.format(
					targetFormat,
					new StringBuilder().append(
							(float) (Math.round(target / 100f) / 10f))
							.toString());

		} else if (2 == mType) {
			int yMax = 500;
			if (calorieMileageExtendInfo != null) {
				yMax = Math.max(yMax, (int) calorieMileageExtendInfo.maxCalorieOfDayUser);
			}
			yMax = Math.max(yMax, target);
			// Power of ten of the leading digit, e.g. 2 for 500 and 3 for 1234.
			int biggestBit = (int) Math.floor(Math.log10(yMax));
			if (yMax > 400) {

				// Scales to the leading digit and subtracts 0.3, so only a fraction of 0.8 or more
				// rounds up, then adds one step: 500 gives 4.7, 5, 6, so 600; 1234 gives 0.934, 1,
				// 2, so 2000.
				yMax = (int) Math.round(yMax * Math.pow(10, -biggestBit) - 0.3) + 1;
				yMax = (int) (yMax * Math.pow(10, biggestBit));
			} else if (yMax > 100) {
				yMax = (int) Math.round(yMax * Math.pow(10, -1)) + 2;
				yMax = (int) (yMax * Math.pow(10, 1));
			} else {
				yMax = (int) Math.round(yMax * Math.pow(10, -1)) + 1;
				yMax = (int) (yMax * Math.pow(10, 1));
			}
			
			mXYRenderer.setYAxisMax(yMax);
			mXYRenderer.setYAxisMin(0);
			mXYRenderer.addYTextLabel(0, "0");
			mXYRenderer.addYTextLabel(yMax / 2, TextUtil.formatNum(yMax / 2));
			mXYRenderer.addYTextLabel(yMax, TextUtil.formatNum(yMax));

			targetString = String.format(targetFormat,
					TextUtil.formatNum(target));
		}
		// The target value places the white line drawn by setRespectiveRender.
		mXYRenderer.setTargetValue(target);
		mXYRenderer.setTargetDescription(targetString);

		// A new dataset on each call; initChartDatas adds its series to this field.
		mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();

		// Only steps have two series; the run renderer is added before the walk one so renderers
		// pair by index with runSeries being added before walkSeries in initChartDatas.
		if (mType == 0) {
			SupportSeriesRender runSeriesRender = new SupportSeriesRender();
			runSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
			mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources()
						.getColor(R.color.bracelet_chart_sport_run)));
			mXYRenderer.addSupportRenderer(runSeriesRender);
		}
		SupportSeriesRender walkSeriesRender = new SupportSeriesRender();
		walkSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
		mXYRenderer.addSeriesRenderer(getSimpleSeriesRender(mContext.getResources()
				.getColor(R.color.bracelet_chart_sport_walk)));
		mXYRenderer.addSupportRenderer(walkSeriesRender);

		initChartDatas(calorieMileageDatas);

		View bar = ChartFactory.getSupportBarChartView(
				mContext,
				mXYMultipleSeriesDataSet, mXYRenderer, SupportBarChart.Type.STACKED);
		return bar;
	}

	@Override
	protected void setRespectiveRender(XYMultipleSeriesRenderer mRenderer,
			int index) {
		mXYRenderer.setBarWidth(DensityUtils.sp2px(mContext, 20));
		mXYRenderer.setBarSpacing(DensityUtils.sp2px(mContext, 5));

		// The range -0.5 to 6.5 centres seven slots on x values 0 to 6, the indices used by
		// initChartDatas, with half a slot of margin at each edge.
		mXYRenderer.setXAxisMin(-0.5);
		mXYRenderer.setXAxisMax(6.5);

		// 截取周一至周日
		String[] dayOfWeek = mContext.getResources().getStringArray(
				R.array.week_day);
		// Labels go at x indices 0 upward, one per entry of the week_day array.
		for (int j = 0, length = dayOfWeek.length; j < length; j++) {
			mRenderer.addXTextLabel(j, dayOfWeek[j]);
		}

		mXYRenderer.setTargetLineVisible(true);
		mXYRenderer.setTargetLineColor(Color.WHITE);
		mXYRenderer.setTargetLineStyle(SupportTargetLineStyle.Line_Solid);
	}

	@Override
	protected XYSeriesRenderer getSimpleSeriesRender(int color) {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(color);
		// Values are not printed on the bars.
		seriesRenderer.setDisplayChartValues(false);
		seriesRenderer.setPointStrokeWidth(DensityUtils.sp2px(mContext, 1));
		seriesRenderer.setChartValuesTextSize(DensityUtils.sp2px(mContext, 1));
		return seriesRenderer;
	}

	private void initChartDatas(List<CalorieMileageSummaryInfo> calorieMileageDatas) {
		// The list position becomes the x value, so entries must be in day order and at most seven
		// fit the axis; an empty list leaves both series empty.
		XYSeries walkSeries = new XYSeries("");
		XYSeries runSeries = new XYSeries("");

		// 按类型（步数、里程、卡路里）填充每日数据
		for (int i = 0; i < calorieMileageDatas.size(); i++) {
			if (mType == 0) {
				walkSeries.add(i, calorieMileageDatas.get(i).walkStep);
				// runSeries carries totalStep and walkSeries carries walkStep.
				runSeries.add(i, calorieMileageDatas.get(i).totalStep);
			} else if (1 == mType) {
				walkSeries.add(i, calorieMileageDatas.get(i).totalMileage);
			} else if (2 == mType) {
				walkSeries.add(i, calorieMileageDatas.get(i).totalCalorie);
			}
		}

		// runSeries is charted only for steps; for the other types it stays empty and unused.
		if (mType == 0) {
			mXYMultipleSeriesDataSet.addSeries(runSeries);
		}
		mXYMultipleSeriesDataSet.addSeries(walkSeries);
	}
}

/*
 * Holds the shared achartengine renderer setup for the app's line charts. Each constructor stores
 * the context and chart type, creates the XYMultipleSeriesRenderer and calls initRender.
 * initRender applies common text sizes, a transparent background, white labels and grid, margins,
 * and disabled pan and zoom. It then hands the same renderer to the subclass's
 * setRespectiveRender. Subclasses later fill mXYMultipleSeriesDataSet and build the line renderer
 * through getSimpleSeriesRender.
 */
package com.zenmeno.bracelet.utils.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.zenmeno.bracelet.utils.DensityUtils;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class BaseSupportUtils {

	private static final String TAG = BaseSupportUtils.class.getSimpleName();
	protected Context mContext;
	protected int mType;
	protected XYMultipleSeriesRenderer mXYRenderer;
	protected DisplayMetrics dm;
	protected XYMultipleSeriesDataset mXYMultipleSeriesDataSet;

	protected OnClickPointListener mOnClickPointListener;
	protected OnPanListener mOnPanListener;

	public interface OnClickPointListener {
		void onClickPoint(String point);
	}

	public interface OnPanListener {
		void onPan(long xMax, long xMin, boolean isPan);
	}

	/**
	 * @param type
	 *            chart data type<br>
	 *            0:body size<br>
	 *            1:surface temperature<br>
	 *            2:environment temperature<br>
	 *            3:humidity<br>
	 *            4:pressure
	 */
	protected BaseSupportUtils(Context context, int type) {
		// mContext and mType must be set before initRender, because it and the subclass's
		// setRespectiveRender read them while subclass fields are not yet initialised.
		this.mContext = context;
		this.mType = type;
		mXYRenderer = new XYMultipleSeriesRenderer();
		initRender();
	}

	/**
	 * @param type
	 *            chart data type<br>
	 *            0:body size<br>
	 *            1:surface temperature<br>
	 *            2:environment temperature<br>
	 *            3:humidity<br>
	 *            4:pressure
	 */
	protected BaseSupportUtils(Context context, int type, int nums) {
		this.mContext = context;
		this.mType = type;
		// The renderer is created with nums as its number of Y scales.
		mXYRenderer = new XYMultipleSeriesRenderer(nums);
		initRender();
	}

	/**
	 * Y轴Label左对齐并用文本形式标注
	 */
	protected void initRender() {
		final float textSize = DensityUtils.sp2px(mContext, 12);

		mXYRenderer.setAxisTitleTextSize(textSize);
		mXYRenderer.setChartTitleTextSize(textSize);
		mXYRenderer.setLabelsTextSize(textSize);
		mXYRenderer.setLegendTextSize(textSize);

		mXYRenderer.setBackgroundColor(Color.TRANSPARENT);
		mXYRenderer.setMarginsColor(Color.TRANSPARENT);
		mXYRenderer.setApplyBackgroundColor(true);

		mXYRenderer.setXLabelsColor(Color.WHITE);
		mXYRenderer.setYLabelsColor(0, Color.WHITE);

		mXYRenderer.setShowGrid(true);
		mXYRenderer.setGridColor(Color.parseColor("#99ffffff"));
		// Zero automatic label counts leave only the text labels that subclasses add with
		// addXTextLabel and addYTextLabel.
		mXYRenderer.setYLabels(0);
		mXYRenderer.setXLabels(0);
		mXYRenderer.setShowCustomTextGridY(true);

		final int top = DensityUtils.sp2px(mContext, 15);
		final int left = DensityUtils.sp2px(mContext, 30);
		final int bottom = DensityUtils.sp2px(mContext, 2f);
		final int right = DensityUtils.sp2px(mContext, 30);
		mXYRenderer.setMargins(new int[] { top, left, bottom, right });

		// Default ranges, X -1 to 20 and Y 0 to 50; subclasses reset X in setRespectiveRender and
		// Y while building the view, and types they don't branch on keep this Y range.
		mXYRenderer.setXAxisMax(20);
		mXYRenderer.setXAxisMin(-1);
		mXYRenderer.setYAxisMin(0);
		mXYRenderer.setYAxisMax(50);

		mXYRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mXYRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mXYRenderer.setYLabelsPadding(DensityUtils.sp2px(mContext, 30));

		mXYRenderer.setAntialiasing(true);
		mXYRenderer.setFitLegend(true);
		mXYRenderer.setShowAxes(false);
		mXYRenderer.setShowLegend(false);

		// The chart stays fixed in place; only clicks are enabled, with a selectable buffer of 20
		// around points.
		mXYRenderer.setPanEnabled(false, false);
		mXYRenderer.setZoomEnabled(false, false);
		mXYRenderer.setClickEnabled(true);
		mXYRenderer.setSelectableBuffer(20);

		// Called last so that subclass settings override the defaults above.
		setRespectiveRender(mXYRenderer, mType);
	}

	/**
	 * 设置对应的图表最大最小值以及坐标轴显示倍率
	 * 
	 * @param renderer
	 *            chart renderer
	 * @param type
	 *            chart data type<br>
	 *            0:body size<br>
	 *            1:surface temperature<br>
	 *            2:environment temperature<br>
	 *            3:humidity<br>
	 *            4:pressure
	 */
	abstract protected void setRespectiveRender(
			XYMultipleSeriesRenderer renderer, int type);

	/**
	 * Builds the per-series line renderer that subclasses add to mXYRenderer.
	 */
	abstract protected XYSeriesRenderer getSimpleSeriesRender(int color);

}

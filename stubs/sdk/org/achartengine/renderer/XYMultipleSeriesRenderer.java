// Stand-in for achartengine's XYMultipleSeriesRenderer (with the "support" settings of the fork the
// app used: support renderers, target line, centre line, label tick marks): the look of one XY
// chart. The X range is shared by every scale; each scale has its own Y range (NaN: taken from the
// data). Settings for things these charts never show (axes, titles, legend, zoom) are accepted and
// change nothing; antialiasing and clicks are always on.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;
import org.achartengine.renderer.support.SupportXAlign;
import org.achartengine.renderer.support.SupportYAlign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
    private final List<SupportSeriesRender> mSupportRenderers = new ArrayList<>();
    private double mMinX = Double.NaN;
    private double mMaxX = Double.NaN;
    private final double[] mMinY;
    private final double[] mMaxY;
    private final Map<Double, String> mXTextLabels = new TreeMap<>();
    private final Map<Double, String> mYTextLabels = new TreeMap<>();
    private int mYLabels = 5;
    private float mLabelsTextSize = 10;
    private int mXLabelsColor = Color.LTGRAY;
    private int mYLabelsColor = Color.LTGRAY;
    private Align mXLabelsAlign = Align.CENTER;
    private Align mYLabelsAlign = Align.CENTER;
    private float mYLabelsPadding;
    private float mXLabelsLineWidth;
    private int mBackgroundColor;
    private boolean mApplyBackgroundColor;
    private int mMarginsColor = Color.TRANSPARENT;
    private boolean mShowGrid;
    private boolean mShowCustomTextGridY;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private int[] mMargins = {20, 30, 10, 20};
    private boolean mPanX = true;
    private double[] mPanLimits;
    private int mSelectableBuffer = 15;
    private float mBarWidth = -1;
    private double mBarSpacing;
    private float mPointSize = 3;
    private double mTargetValue;
    private String mTargetDescription;
    private boolean mTargetLineVisible;
    private int mTargetLineColor = Color.WHITE;
    private SupportTargetLineStyle mTargetLineStyle = SupportTargetLineStyle.Line_Dash;
    private SupportXAlign mSupportXAlign = SupportXAlign.RIGHT;
    private SupportYAlign mSupportYAlign = SupportYAlign.TOP;
    private boolean mDisplayCenterline;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        mMinY = new double[scaleNumber];
        mMaxY = new double[scaleNumber];
        Arrays.fill(mMinY, Double.NaN);
        Arrays.fill(mMaxY, Double.NaN);
    }

    // series renderers, one per series of the dataset, same index

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public void addSupportRenderer(SupportSeriesRender renderer) {
        mSupportRenderers.add(renderer);
    }

    public SupportSeriesRender getSupportRendererAt(int index) {
        return index < mSupportRenderers.size() ? mSupportRenderers.get(index) : null;
    }

    public int getSupportSeriesRendererCount() {
        return mSupportRenderers.size();
    }

    public void removeAllSupportRenderers() {
        mSupportRenderers.clear();
    }

    // ranges

    public void setXAxisMin(double min) {
        mMinX = min;
    }

    public void setXAxisMax(double max) {
        mMaxX = max;
    }

    public double getXAxisMin(int scale) {
        return mMinX;
    }

    public double getXAxisMax(int scale) {
        return mMaxX;
    }

    public void setYAxisMin(double min) {
        setYAxisMin(min, 0);
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }

    public void setYAxisMin(double min, int scale) {
        mMinY[scale] = min;
    }

    public void setYAxisMax(double max, int scale) {
        mMaxY[scale] = max;
    }

    public double getYAxisMin() {
        return getYAxisMin(0);
    }

    public double getYAxisMax() {
        return getYAxisMax(0);
    }

    public double getYAxisMin(int scale) {
        return mMinY[scale];
    }

    public double getYAxisMax(int scale) {
        return mMaxY[scale];
    }

    // labels and grid; the text labels belong to scale 0

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        mXTextLabels.clear();
    }

    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public void addYTextLabel(double y, String text) {
        mYTextLabels.put(y, text);
    }

    public void clearYTextLabels() {
        mYTextLabels.clear();
    }

    public Map<Double, String> getYTextLabels() {
        return mYTextLabels;
    }

    /** Every chart here sets 0: only its text labels are written on the X axis. */
    public void setXLabels(int count) {
    }

    /** Evenly spread Y labels of scale 0, written when the chart has no Y text labels. */
    public void setYLabels(int count) {
        mYLabels = count;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setYLabelsColor(int scale, int color) {
        if (scale == 0) {
            mYLabelsColor = color;
        }
    }

    public int getYLabelsColor() {
        return mYLabelsColor;
    }

    public void setXLabelsAlign(Align align) {
        mXLabelsAlign = align;
    }

    public Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public void setYLabelsAlign(Align align) {
        setYLabelsAlign(align, 0);
    }

    public void setYLabelsAlign(Align align, int scale) {
        if (scale == 0) {
            mYLabelsAlign = align;
        }
    }

    public Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    /** Y labels are written this far left of the plot. */
    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    /** Width of the tick marks at the X text labels; 0 draws none. */
    public void setXLabelsLineWidth(float width) {
        mXLabelsLineWidth = width;
    }

    public float getXLabelsLineWidth() {
        return mXLabelsLineWidth;
    }

    public void setShowGrid(boolean show) {
        mShowGrid = show;
    }

    public boolean isShowGrid() {
        return mShowGrid;
    }

    public void setShowCustomTextGridY(boolean show) {
        mShowCustomTextGridY = show;
    }

    public boolean isShowCustomTextGridY() {
        return mShowCustomTextGridY;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    // colours and margins

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    /** {top, left, bottom, right} in pixels. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    // touch

    public void setPanEnabled(boolean enabled) {
        setPanEnabled(enabled, enabled);
    }

    /** Only horizontal panning is offered. */
    public void setPanEnabled(boolean x, boolean y) {
        mPanX = x;
    }

    public boolean isPanXEnabled() {
        return mPanX;
    }

    /** {minX, maxX, minY, maxY}: panning keeps the X range within minX..maxX. */
    public void setPanLimits(double[] limits) {
        mPanLimits = limits;
    }

    public double[] getPanLimits() {
        return mPanLimits;
    }

    /** How far (in pixels) a click may be from a point to select it. */
    public void setSelectableBuffer(int buffer) {
        mSelectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return mSelectableBuffer;
    }

    // bars and points

    /** Bar width in pixels, at most 4/5 of the gap between two bars; 0 or less: the gap / (1 + spacing). */
    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public double getBarSpacing() {
        return mBarSpacing;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    // target line (a horizontal line at a value of scale 0, with its description) and centre line

    public void setTargetValue(double value) {
        mTargetValue = value;
    }

    public double getTargetValue() {
        return mTargetValue;
    }

    public void setTargetDescription(String description) {
        mTargetDescription = description;
    }

    public String getTargetDescription() {
        return mTargetDescription;
    }

    public void setTargetLineVisible(boolean visible) {
        mTargetLineVisible = visible;
    }

    public boolean isTargetLineVisible() {
        return mTargetLineVisible;
    }

    public void setTargetLineColor(int color) {
        mTargetLineColor = color;
    }

    public int getTargetLineColor() {
        return mTargetLineColor;
    }

    public void setTargetLineStyle(SupportTargetLineStyle style) {
        mTargetLineStyle = style;
    }

    public SupportTargetLineStyle getTargetLineStyle() {
        return mTargetLineStyle;
    }

    public void setSupportXAlign(SupportXAlign align) {
        mSupportXAlign = align;
    }

    public SupportXAlign getSupportXAlign() {
        return mSupportXAlign;
    }

    public void setSupportYAlign(SupportYAlign align) {
        mSupportYAlign = align;
    }

    public SupportYAlign getSupportYAlign() {
        return mSupportYAlign;
    }

    /** A vertical line down the middle of the plot, where a panned chart's chosen point lands. */
    public void setDisplayCenterline(boolean display) {
        mDisplayCenterline = display;
    }

    public boolean isDisplayCenterline() {
        return mDisplayCenterline;
    }

    // not shown on these charts

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setFitLegend(boolean fit) {
    }

    public void setShowAxes(boolean show) {
    }

    public void setYTitle(String title, int scale) {
    }

    public void setYAxisAlign(Align align, int scale) {
    }

    public void setXRoundedLabels(boolean rounded) {
    }

    public void setAntialiasing(boolean antialiasing) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setZoomLimits(double[] limits) {
    }

    public void setZoomInLimitX(double limit) {
    }
}

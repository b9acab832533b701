// Stand-in for achartengine's GraphicalView (with the touch, tooltip and pan calls of the fork the
// app used): a View that draws an XY chart from its dataset and renderer and answers the point
// calls. One routine draws every chart: background, Y labels and grid, X labels, each series as
// bars or as a line (fills to the baseline, the line, the points), the target line, the centre
// line and the tooltip box. A drag pans the X range where the renderer allows it; a click selects
// the nearest point.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.CombinedXYChart.XYCombinedChartDef;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;
import org.achartengine.renderer.support.SupportXAlign;
import org.achartengine.renderer.support.SupportYAlign;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws the chart itself from a dataset, a renderer and the chart definitions passed to a
 * package-private constructor, where achartengine's GraphicalView is built from a chart object and
 * has that chart do the drawing.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final XYCombinedChartDef[] mDefs;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mTouchX, mTouchY, mDownX, mLastX;
    private boolean mPanning;
    private SeriesSelection mSelection;
    private SupportSeriesRender mTipRender;
    private String mTip;
    private Point mTipAnchor;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            XYCombinedChartDef[] defs) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mDefs = defs;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The drawing area: the view less the margins and the room for the lines of the X labels. */
    private RectF plot() {
        int[] m = mRenderer.getMargins();
        int lines = 0;
        for (String label : mRenderer.getXTextLabels().values()) {
            lines = Math.max(lines, label.split("\n").length);
        }
        float labels = lines == 0 ? 0 : (lines + 0.5f) * mRenderer.getLabelsTextSize();
        return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2] - labels);
    }

    /** {minX, maxX, minY, maxY} of a scale: the renderer's, or the data's where it sets none. */
    private double[] range(int scale) {
        XYMultipleSeriesRenderer r = mRenderer;
        double[] range = {r.getXAxisMin(0), r.getXAxisMax(0), r.getYAxisMin(scale), r.getYAxisMax(scale)};
        for (int k = 0; k < 4; k++) {
            if (!Double.isNaN(range[k])) {
                continue;
            }
            boolean max = k % 2 == 1;
            double v = max ? -Double.MAX_VALUE : Double.MAX_VALUE;
            for (int s = 0; s < mDataset.getSeriesCount(); s++) {
                XYSeries series = mDataset.getSeriesAt(s);
                for (int i = 0; (k < 2 || series.getScaleNumber() == scale) && i < series.getItemCount(); i++) {
                    double d = k < 2 ? series.getX(i) : series.getY(i);
                    if (series.getY(i) != Double.MAX_VALUE) {
                        v = max ? Math.max(v, d) : Math.min(v, d);
                    }
                }
            }
            range[k] = Math.abs(v) == Double.MAX_VALUE ? k % 2 : v;
        }
        for (int k = 0; k < 4; k += 2) {
            if (range[k + 1] == range[k]) {
                range[k + 1]++;
            }
        }
        return range;
    }

    private static float sx(double x, double[] range, RectF plot) {
        return (float) (plot.left + (x - range[0]) * plot.width() / (range[1] - range[0]));
    }

    private static float sy(double y, double[] range, RectF plot) {
        return (float) (plot.bottom - (y - range[2]) * plot.height() / (range[3] - range[2]));
    }

    public double[] toScreenPoint(double[] realPoint, int scale) {
        RectF plot = plot();
        double[] range = range(scale);
        return new double[] {sx(realPoint[0], range, plot), sy(realPoint[1], range, plot)};
    }

    public double[] toRealPoint(float screenX, float screenY, int scale) {
        RectF plot = plot();
        double[] range = range(scale);
        return new double[] {range[0] + (screenX - plot.left) * (range[1] - range[0]) / plot.width(),
                range[2] + (plot.bottom - screenY) * (range[3] - range[2]) / plot.height()};
    }

    /** The last touch handed to onPointTouchEvent, in data values. */
    public double[] toRealPoint(int scale) {
        return toRealPoint(mTouchX, mTouchY, scale);
    }

    public void onPointTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
    }

    /** Shows the text (lines split at "\n") in a box at the anchor, in the render's click-point look; "" hides it. */
    public void handPointTouchEvent(SupportSeriesRender render, String text, Point anchor) {
        mTipRender = render;
        mTip = text;
        mTipAnchor = anchor;
        invalidate();
    }

    /** Pans the X range so that the value at screen x1 comes to screen x2. */
    public void setPanPoint(float x1, float y1, float x2, float y2) {
        panBy(toRealPoint(x1, y1, 0)[0] - toRealPoint(x2, y2, 0)[0]);
    }

    /** The point the last click selected, or null when it was on none. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return mSelection;
    }

    private void panBy(double dx) {
        double min = mRenderer.getXAxisMin(0);
        double max = mRenderer.getXAxisMax(0);
        double[] limits = mRenderer.getPanLimits();
        if (limits != null) {
            dx = Math.max(limits[0] - min, Math.min(limits[1] - max, dx));
        }
        mRenderer.setXAxisMin(min + dx);
        mRenderer.setXAxisMax(max + dx);
        invalidate();
    }

    /**
     * This always consumes the event and calls performClick itself, but only on a lift that did
     * not pan. achartengine passes the event to its touch handler when panning or zooming is on,
     * and otherwise to View.onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mPanning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRenderer.isPanXEnabled() && (mPanning || Math.abs(x - mDownX) > mTouchSlop)) {
                    mPanning = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    panBy(toRealPoint(mLastX, 0, 0)[0] - toRealPoint(x, 0, 0)[0]);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mPanning) {
                    mSelection = select(x, event.getY());
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private SeriesSelection select(float x, float y) {
        SeriesSelection selection = null;
        double best = mRenderer.getSelectableBuffer();
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double[] p = toScreenPoint(new double[] {series.getX(i), series.getY(i)}, series.getScaleNumber());
                double d = Math.hypot(p[0] - x, p[1] - y);
                if (series.getY(i) != Double.MAX_VALUE && d <= best) {
                    best = d;
                    selection = new SeriesSelection(i, series.getX(i), series.getY(i));
                }
            }
        }
        return selection;
    }

    /**
     * No axes, titles, legend or zoom buttons are drawn, because the renderer here ignores those
     * settings. achartengine's XY charts draw them when their renderer asks for them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = mRenderer;
        Paint paint = mPaint;
        RectF plot = plot();
        double[] range = range(0);
        float text = r.getLabelsTextSize();
        canvas.drawColor(r.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(text);
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        // Y labels of scale 0: the text labels, or evenly spread values when there are none
        Map<Double, String> yLabels = r.getYTextLabels();
        boolean grid = r.isShowCustomTextGridY();
        if (yLabels.isEmpty() && r.getYLabels() > 1) {
            yLabels = new TreeMap<>();
            grid = r.isShowGrid();
            for (int i = 0; i < r.getYLabels(); i++) {
                double v = range[2] + i * (range[3] - range[2]) / (r.getYLabels() - 1);
                yLabels.put(v, v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v));
            }
        }
        paint.setTextAlign(r.getYLabelsAlign());
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            if (label.getKey() >= range[2] && label.getKey() <= range[3]) {
                float y = sy(label.getKey(), range, plot);
                if (grid) {
                    paint.setColor(r.getGridColor());
                    canvas.drawLine(plot.left, y, plot.right, y, paint);
                }
                paint.setColor(r.getYLabelsColor());
                canvas.drawText(label.getValue(), plot.left - r.getYLabelsPadding(), y + text / 3, paint);
            }
        }

        // X labels, with a tick mark each where the renderer asks for one
        paint.setTextAlign(r.getXLabelsAlign());
        paint.setColor(r.getXLabelsColor());
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            if (label.getKey() >= range[0] && label.getKey() <= range[1]) {
                float x = sx(label.getKey(), range, plot);
                if (r.getXLabelsLineWidth() > 0) {
                    paint.setStrokeWidth(r.getXLabelsLineWidth());
                    canvas.drawLine(x, plot.bottom, x, plot.bottom - text / 2, paint);
                }
                String[] lines = label.getValue().split("\n");
                for (int i = 0; i < lines.length; i++) {
                    canvas.drawText(lines[i], x, plot.bottom + text * (i + 1.2f), paint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(plot);
        for (XYCombinedChartDef def : mDefs) {
            int[] index = def.getSeriesIndex();
            int count = index.length == 0 ? mDataset.getSeriesCount() : index.length;
            for (int k = 0; k < count; k++) {
                int s = index.length == 0 ? k : index[k];
                if (s < mDataset.getSeriesCount() && s < r.getSeriesRendererCount()) {
                    drawSeries(canvas, plot, s, "Bar".equals(def.getType()));
                }
            }
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        float target = sy(r.getTargetValue(), range, plot);
        if (r.isTargetLineVisible() && target >= plot.top && target <= plot.bottom) {
            paint.setColor(r.getTargetLineColor());
            if (r.getTargetLineStyle() == SupportTargetLineStyle.Line_Dash) {
                paint.setPathEffect(new DashPathEffect(new float[] {text / 2, text / 2}, 0));
            }
            canvas.drawLine(plot.left, target, plot.right, target, paint);
            paint.setPathEffect(null);
            if (r.getTargetDescription() != null) {
                boolean left = r.getSupportXAlign() == SupportXAlign.LEFT;
                paint.setTextAlign(left ? Align.LEFT : Align.RIGHT);
                canvas.drawText(r.getTargetDescription(), left ? plot.left : plot.right,
                        r.getSupportYAlign() == SupportYAlign.TOP ? target - text / 3 : target + text, paint);
            }
        }
        if (r.isDisplayCenterline()) {
            paint.setColor(r.getGridColor());
            canvas.drawLine(plot.centerX(), plot.top, plot.centerX(), plot.bottom, paint);
        }
        if (mTip != null && mTip.length() > 0 && mTipRender != null) {
            drawTip(canvas, plot, mTipRender);
        }
    }

    /** One series as bars or as a line; a missing value (Double.MAX_VALUE) is never drawn. */
    private void drawSeries(Canvas canvas, RectF plot, int index, boolean bar) {
        XYSeries series = mDataset.getSeriesAt(index);
        XYSeriesRenderer sr = mRenderer.getSeriesRendererAt(index);
        SupportSeriesRender support = mRenderer.getSupportRendererAt(index);
        double[] range = range(series.getScaleNumber());
        float base = Math.max(plot.top, Math.min(plot.bottom, sy(0, range, plot)));
        Paint paint = mPaint;
        paint.setStyle(Paint.Style.FILL);

        // {screen x, screen y, colour} of each value; null where a missing value breaks the line
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < series.getItemCount(); i++) {
            double y = series.getY(i);
            if (y != Double.MAX_VALUE) {
                int color = support == null ? sr.getColor() : support.getLevelColor(y, sr.getColor());
                points.add(new double[] {sx(series.getX(i), range, plot), sy(y, range, plot), color});
            } else if (support != null && support.isRenderNullValues()) {
                points.add(null);
            }
        }

        if (bar) {
            float slot = plot.width();
            double last = Double.NaN;
            for (double[] p : points) {
                if (p != null) {
                    if (p[0] - last > 0) {
                        slot = (float) Math.min(slot, p[0] - last);
                    }
                    last = p[0];
                }
            }
            float width = mRenderer.getBarWidth() > 0 ? Math.min(mRenderer.getBarWidth(), slot * 0.8f)
                    : (float) (slot / (1 + mRenderer.getBarSpacing()));
            for (double[] p : points) {
                if (p != null) {
                    paint.setColor((int) p[2]);
                    canvas.drawRect((float) p[0] - width / 2, (float) Math.min(p[1], base),
                            (float) p[0] + width / 2, (float) Math.max(p[1], base), paint);
                }
            }
            return;
        }

        for (XYSeriesRenderer.FillOutsideLine fill : sr.getFillOutsideLine()) {
            Path path = new Path();
            double[] last = null;
            for (int i = 0; i <= points.size(); i++) {
                double[] p = i < points.size() ? points.get(i) : null;
                if (p != null) {
                    if (last == null) {
                        path.moveTo((float) p[0], base);
                    }
                    path.lineTo((float) p[0], (float) p[1]);
                } else if (last != null) {
                    path.lineTo((float) last[0], base);
                    path.close();
                }
                last = p;
            }
            canvas.save();
            if (fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE) {
                canvas.clipRect(plot.left, plot.top, plot.right, base);
            }
            paint.setColor(fill.getColor());
            canvas.drawPath(path, paint);
            canvas.restore();
        }

        if (sr.getLineWidth() > 0) {
            paint.setStrokeWidth(sr.getLineWidth());
            for (int i = 1; i < points.size(); i++) {
                double[] a = points.get(i - 1);
                double[] b = points.get(i);
                if (a != null && b != null) {
                    paint.setColor((int) b[2]);
                    canvas.drawLine((float) a[0], (float) a[1], (float) b[0], (float) b[1], paint);
                }
            }
        }

        float size = mRenderer.getPointSize();
        paint.setStrokeWidth(sr.getPointStrokeWidth());
        for (double[] p : points) {
            if (p == null) {
                continue;
            }
            float x = (float) p[0];
            float y = (float) p[1];
            paint.setColor((int) p[2]);
            switch (sr.getPointStyle()) {
                case POINT:
                    canvas.drawPoint(x, y, paint);
                    break;
                case CIRCLE:
                    paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x, y, size, paint);
                    paint.setStyle(Paint.Style.FILL);
                    break;
                default:
                    canvas.drawCircle(x, y, size, paint);
                    paint.setColor(sr.getInnerCircleColor());
                    canvas.drawCircle(x, y, size / 2, paint);
                    break;
            }
        }
    }

    /** The box of handPointTouchEvent, kept inside the view, and for the *_LINE types a line down the plot. */
    private void drawTip(Canvas canvas, RectF plot, SupportSeriesRender tip) {
        Paint paint = mPaint;
        SupportSelectedChartType type = tip.getSelectedChartType();
        float size = tip.getClickPointTextSize();
        float x = mTipAnchor.getX();
        paint.setStrokeWidth(tip.getClickPointLineWidth());
        paint.setTextSize(size);
        paint.setTextAlign(Align.CENTER);
        if (type == SupportSelectedChartType.SHOW_LINE_BOX || type == SupportSelectedChartType.SHOW_LINE) {
            paint.setColor(tip.getClickPointTextColor());
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
        if (type == SupportSelectedChartType.SHOW_LINE) {
            return;
        }
        String[] lines = mTip.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        width += size;
        float height = lines.length * size * 1.2f + size;
        float left = Math.max(0, Math.min(getWidth() - width, x - width / 2));
        float top = Math.max(0, Math.min(getHeight() - height, mTipAnchor.getY() - height / 2));
        paint.setColor(tip.getClickPointBgColor());
        canvas.drawRect(left, top, left + width, top + height, paint);
        paint.setColor(tip.getClickPointTextColor());
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, left + width, top + height, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], left + width / 2, top + size * (1.2f * i + 1.4f), paint);
        }
    }
}

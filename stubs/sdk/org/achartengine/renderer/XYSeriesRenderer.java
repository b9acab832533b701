// Stand-in for achartengine's XYSeriesRenderer (with the inner circle colour of the fork the app
// used): how one series is drawn. Values are never written on these charts, so the chart-value
// settings change nothing here.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int mColor = Color.BLUE;
    private float mLineWidth = 1;
    private float mPointStrokeWidth = 1;
    private boolean mFillPoints;
    private PointStyle mPointStyle = PointStyle.POINT;
    private int mInnerCircleColor = Color.WHITE;
    private final List<FillOutsideLine> mFills = new ArrayList<>();

    /** Fills the area between the series' line and the baseline (y 0, or the plot's edge). */
    public static class FillOutsideLine {
        /** Both fill between the line and the baseline; BOUNDS_ABOVE only where the line is above it. */
        public enum Type {
            BOUNDS_ALL, BOUNDS_ABOVE
        }

        private final Type mType;
        private int mColor = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            mType = type;
        }

        public Type getType() {
            return mType;
        }

        public void setColor(int color) {
            mColor = color;
        }

        public int getColor() {
            return mColor;
        }
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** 0 draws no line, only the fills and points. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setPointStrokeWidth(float width) {
        mPointStrokeWidth = width;
    }

    public float getPointStrokeWidth() {
        return mPointStrokeWidth;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setInnerCircleColor(int color) {
        mInnerCircleColor = color;
    }

    public int getInnerCircleColor() {
        return mInnerCircleColor;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        mFills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLine() {
        return mFills;
    }

    public void setDisplayChartValues(boolean display) {
    }

    public void setChartValuesTextSize(float size) {
    }
}

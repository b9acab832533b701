// Stand-in for SupportSeriesRender of the achartengine fork the app used: the settings of one
// series beside its XYSeriesRenderer (same index): colour levels, missing values and the look of
// the box GraphicalView.handPointTouchEvent shows. The bar shadow is not drawn here.
package org.achartengine.renderer.support;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class SupportSeriesRender {
    private SupportSelectedChartType mSelectedChartType = SupportSelectedChartType.SHOW_BOX;
    private int mClickPointBgColor = Color.WHITE;
    private int mClickPointTextColor = Color.BLACK;
    private int mClickPointTextSize = 20;
    private int mClickPointLineWidth = 1;
    private boolean mColorLevelValid;
    private List<SupportColorLevel> mColorLevelList = new ArrayList<>();
    private boolean mRenderNullValues;

    public void setSelectedChartType(SupportSelectedChartType type) {
        mSelectedChartType = type;
    }

    public SupportSelectedChartType getSelectedChartType() {
        return mSelectedChartType;
    }

    public void setClickPointBgColor(int color) {
        mClickPointBgColor = color;
    }

    public int getClickPointBgColor() {
        return mClickPointBgColor;
    }

    public void setClickPointTextColor(int color) {
        mClickPointTextColor = color;
    }

    public int getClickPointTextColor() {
        return mClickPointTextColor;
    }

    public void setClickPointTextSize(int size) {
        mClickPointTextSize = size;
    }

    public int getClickPointTextSize() {
        return mClickPointTextSize;
    }

    public void setClickPointLineWidth(int width) {
        mClickPointLineWidth = width;
    }

    public int getClickPointLineWidth() {
        return mClickPointLineWidth;
    }

    public void setColorLevelValid(boolean valid) {
        mColorLevelValid = valid;
    }

    public void setColorLevelList(List<SupportColorLevel> list) {
        mColorLevelList = list;
    }

    /** The colour of the first level holding the value, or the given colour when none does. */
    public int getLevelColor(double value, int color) {
        if (mColorLevelValid && mColorLevelList != null) {
            for (SupportColorLevel level : mColorLevelList) {
                if (level.contains(value)) {
                    return level.getColor();
                }
            }
        }
        return color;
    }

    /** True: a line breaks at a missing value (Double.MAX_VALUE); false: it joins the values around it. */
    public void setIsRenderNullValues(boolean render) {
        mRenderNullValues = render;
    }

    public boolean isRenderNullValues() {
        return mRenderNullValues;
    }

    public void setShowBarChartShadow(boolean show) {
    }
}

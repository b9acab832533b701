// Stand-in for achartengine's XYSeries: (x, y) points kept in x order, on one Y scale.
// A y of Double.MAX_VALUE means "no value" and is never drawn. The title would name the series in a
// legend, which these charts never show.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final int mScaleNumber;
    private final List<Double> mX = new ArrayList<>();
    private final List<Double> mY = new ArrayList<>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        mScaleNumber = scaleNumber;
    }

    /** Points may come in any order (callers fill it from maps); they are kept sorted by x. */
    public synchronized void add(double x, double y) {
        int i = mX.size();
        while (i > 0 && mX.get(i - 1) > x) {
            i--;
        }
        mX.add(i, x);
        mY.add(i, y);
    }

    public int getScaleNumber() {
        return mScaleNumber;
    }

    public synchronized int getItemCount() {
        return mX.size();
    }

    public synchronized double getX(int index) {
        return mX.get(index);
    }

    public synchronized double getY(int index) {
        return mY.get(index);
    }
}

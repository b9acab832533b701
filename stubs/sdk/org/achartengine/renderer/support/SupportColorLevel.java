// Stand-in for SupportColorLevel of the achartengine fork the app used: the colour of a series'
// values between min and max (both included).
package org.achartengine.renderer.support;

public class SupportColorLevel {
    private final double mMin;
    private final double mMax;
    private final int mColor;

    public SupportColorLevel(double min, double max, int color) {
        mMin = min;
        mMax = max;
        mColor = color;
    }

    public boolean contains(double value) {
        return value >= mMin && value <= mMax;
    }

    public int getColor() {
        return mColor;
    }
}

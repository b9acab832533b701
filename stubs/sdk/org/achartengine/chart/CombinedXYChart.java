// Stand-in for achartengine's CombinedXYChart: only its chart definitions are named by the app.
package org.achartengine.chart;

public class CombinedXYChart {

    /** Draws the given series ("Bar" or "Line"); with no index given, every series of the dataset. */
    public static class XYCombinedChartDef {
        private final String mType;
        private final int[] mSeriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            mType = type;
            mSeriesIndex = seriesIndex;
        }

        public String getType() {
            return mType;
        }

        public int[] getSeriesIndex() {
            return mSeriesIndex;
        }
    }
}

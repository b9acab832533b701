// Stand-in for achartengine's BarChart: only its Type is named by the app.
package org.achartengine.chart;

public class BarChart {
    /** STACKED draws the bars of every series at the same x, each from the baseline, later series in front. */
    public enum Type {
        STACKED
    }
}

// Stand-in for SupportBarChart of the achartengine fork the app used: only its Type is named.
package org.achartengine.chart;

public class SupportBarChart {
    /** STACKED draws the bars of every series at the same x, each from the baseline, later series in front. */
    public enum Type {
        STACKED
    }
}

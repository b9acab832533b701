// Stand-in for achartengine's PointStyle (with the CIRCLE_POINT of the fork the app used): how a
// line series marks its points.
package org.achartengine.chart;

public enum PointStyle {
    /** A dot as wide as the series' point stroke width. */
    POINT,
    /** A circle of the renderer's point size, filled or not as the series says. */
    CIRCLE,
    /** A filled circle with an inner circle of the series' inner circle colour. */
    CIRCLE_POINT
}

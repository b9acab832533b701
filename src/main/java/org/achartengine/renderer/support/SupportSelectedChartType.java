/*
 * Selection display modes for charts, each holding a fixed integer code in nativeInt.
 */
package org.achartengine.renderer.support;

public enum SupportSelectedChartType {
	SHOW_BOX(0), SHOW_DIFF_COLOR(1), BOTH(2), SHOW_LINE_BOX(3), SHOW_LINE(4);
	final int nativeInt;

	SupportSelectedChartType(int ni) {
		nativeInt = ni;
	}
}

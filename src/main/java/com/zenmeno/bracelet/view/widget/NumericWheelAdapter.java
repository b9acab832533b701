package com.zenmeno.bracelet.view.widget;

/**
 * Numbers from minValue to maxValue in steps of one, optionally formatted, e.g. "%02d".
 */
public class NumericWheelAdapter extends BigNumberWheelAdapter {

	public NumericWheelAdapter(int minValue, int maxValue) {
		super(minValue, maxValue);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		super(minValue, maxValue, format);
	}
}

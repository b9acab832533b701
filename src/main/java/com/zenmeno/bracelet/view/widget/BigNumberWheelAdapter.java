/*
 * Supplies wheel items as evenly spaced integers from minValue upward in steps of unit. The item
 * text is optionally formatted. getItem and getItemsCount share the same step arithmetic.
 * getMaximumLength sizes the wheel from the widest value's digit count.
 */
package com.zenmeno.bracelet.view.widget;

public class BigNumberWheelAdapter implements WheelAdapter {
	private static final int DEFAULT_MIN_VALUE = 0;
	private int unit = 1;
	public static final int DEFAULT_MAX_VALUE = 9;

	private int minValue;
	private int maxValue;

	private String format;

	public BigNumberWheelAdapter(int minValue, int maxValue, int unit) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unit = unit;
	}

	public BigNumberWheelAdapter(int minValue, int maxValue, int unit,
			String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unit = unit;
		this.format = format;
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel minimum value
	 * @param maxValue
	 *            the wheel maximum value
	 * @param format
	 *            the format string
	 */
	public BigNumberWheelAdapter(int minValue, int maxValue, String format) {
		// unit is not assigned here, so it keeps its field default of 1, as do the two- and
		// no-argument constructors that chain here.
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * Constructor
	 */
	public BigNumberWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel minimum value
	 * @param maxValue
	 *            the wheel maximum value
	 */
	public BigNumberWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// With minValue 10, maxValue 50 and unit 5, index 2 gives 10 + 5 * 2 = 20.
			int value = minValue + unit * index;
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		// Out-of-range indexes yield null, which WheelAdapter allows.
		return null;
	}

	@Override
	public int getItemsCount() {
		// Integer division drops a partial step. With minValue 0, maxValue 9 and unit 4 there are
		// 9 / 4 + 1 = 3 items (0, 4, 8), so maxValue itself is not always reachable.
		return (maxValue - minValue) / unit + 1;
	}

	@Override
	public int getMaximumLength() {
		// With minValue -120 and maxValue 50, max is 120, which is 3 digits, and the minus sign
		// below makes it 4.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}

/*
 * Serves a fixed list of strings to a wheel: its size, the string at an index, and the longest
 * string's length for sizing the view.
 */
package com.zenmeno.bracelet.view.widget;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the given strings in order.
 */
public class StringWheelAdapter implements WheelAdapter {
	private List<String> items;

	public StringWheelAdapter(List<String> items) {
		this.items = items;
	}

	public StringWheelAdapter(String[] items) {
		this(Arrays.asList(items));
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// Indexes outside the list give null, which WheelView skips when drawing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int maxLen = 0;
		for (String item : items) {
			maxLen = Math.max(maxLen, item.length());
		}
		return maxLen;
	}
}

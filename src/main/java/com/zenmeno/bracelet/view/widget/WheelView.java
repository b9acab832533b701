/*
 * Draws a vertical picker of adapter items, with the current one centred between two grey lines
 * and enlarged. Drags build up a pixel offset, and each half item height crossed moves the current
 * item one step through setCurrentItem. That method wraps or rejects the index and tells every
 * changing listener. The adapter's longest item sets the view's width.
 */
package com.zenmeno.bracelet.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: shows the items around the current one, the centre one highlighted. Dragging
 * moves the current item one step for each item height and tells the changing listeners.
 */
public class WheelView extends View {
	/**
	 * Rows that fit the measured height; onDraw paints one more row above and below so a dragged
	 * item can slide into view.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	/**
	 * Listeners are called in the order they were added, once per step, so a long drag reports
	 * every item passed.
	 */
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private final float textSize;
	/** Distance in pixels the items are dragged away from their resting place. */
	private float offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are converted from dp and sp; at density 1 an item is 36 px high and the view asks
		// for 180 px.
		itemHeight = (int) (36 * density);
		textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise. The
	 * change is shown at once; animated is accepted for the callers' sake.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo keeps negative indexes in range: -1 with 10 items gives (-1 + 10)
			// % 10 = 9, and 12 gives 2.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		// Width is a '0' glyph times the longest item length (at least 2) plus 2, so two-character
		// items get four digit widths plus padding.
		int len = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		int width = (int) (paint.measureText("0") * (len + 2)) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// With 5 visible items i runs from -3 to 3; the count test also ends the loop at once when
		// there is no adapter or no item, before getItem is called.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1 && count > 0; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setTextSize(i == 0 ? textSize * 1.2f : textSize);
			// drawText takes a baseline, so subtracting half of ascent plus descent puts the
			// text's vertical middle on the row's centre.
			float y = centerY + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down brings the previous item into the centre, dragging up the next one.
				while (offset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
					// Example with 36 px items: an offset of 20 passes 18, becomes -16, and the
					// previous item is centred.
					offset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (offset < -itemHeight / 2f && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
					offset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				// At a non-cyclic end the loops stop, so this clamp keeps the items within half a
				// row of rest.
				offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
				invalidate();
				break;
			default:
				// Any other action, such as lifting the finger, snaps the items back to rest
				// without changing the current item.
				offset = 0;
				invalidate();
				break;
		}
		return true;
	}
}

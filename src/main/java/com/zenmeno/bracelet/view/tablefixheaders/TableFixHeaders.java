package com.zenmeno.bracelet.view.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of the adapter's cells. Row -1 is the header row and column -1 the header column; both
 * stay in place while the body is dragged under them.
 */
public class TableFixHeaders extends ViewGroup {
	private TableAdapter adapter;
	/** Row and column of each child, in child order. */
	private final List<int[]> cells = new ArrayList<int[]>();
	/** Left edge of column c at lefts[c + 1], top edge of row r at tops[r + 1]; the last entry is the full size. */
	private int[] lefts = {0};
	private int[] tops = {0};
	private int offsetX;
	private int offsetY;
	private float lastX;
	private float lastY;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TableAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		offsetX = 0;
		offsetY = 0;
		fill();
	}

	/**
	 * Shows the given body row and column at the top left corner of the body.
	 */
	public void scrollToPosition(int row, int column) {
		offsetX = lefts[column + 1] - lefts[1];
		offsetY = tops[row + 1] - tops[1];
		layoutCells();
	}

	private void fill() {
		removeAllViews();
		cells.clear();
		int rows = adapter.getRowCount();
		int columns = adapter.getColumnCount();
		lefts = new int[columns + 2];
		for (int column = -1; column < columns; column++) {
			lefts[column + 2] = lefts[column + 1] + adapter.getWidth(column);
		}
		tops = new int[rows + 2];
		for (int row = -1; row < rows; row++) {
			tops[row + 2] = tops[row + 1] + adapter.getHeight(row);
		}
		// The body is added first and the headers last, so the headers are drawn over it.
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				addCell(row, column);
			}
		}
		for (int column = 0; column < columns; column++) {
			addCell(-1, column);
		}
		for (int row = 0; row < rows; row++) {
			addCell(row, -1);
		}
		addCell(-1, -1);
		requestLayout();
	}

	private void addCell(int row, int column) {
		View view = adapter.getView(row, column, null, this);
		addView(view);
		cells.add(new int[]{row, column});
		view.measure(MeasureSpec.makeMeasureSpec(lefts[column + 2] - lefts[column + 1], MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(tops[row + 2] - tops[row + 1], MeasureSpec.EXACTLY));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(lefts[lefts.length - 1], widthMeasureSpec),
				resolveSize(tops[tops.length - 1], heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutCells();
	}

	/** Places the cells for the current offsets, which are first kept within the table. */
	private void layoutCells() {
		offsetX = Math.max(0, Math.min(offsetX, lefts[lefts.length - 1] - getWidth()));
		offsetY = Math.max(0, Math.min(offsetY, tops[tops.length - 1] - getHeight()));
		for (int i = 0; i < getChildCount(); i++) {
			int[] cell = cells.get(i);
			int left = cell[1] < 0 ? 0 : lefts[cell[1] + 1] - offsetX;
			int top = cell[0] < 0 ? 0 : tops[cell[0] + 1] - offsetY;
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				offsetX -= (int) (event.getX() - lastX);
				offsetY -= (int) (event.getY() - lastY);
				layoutCells();
				break;
			default:
				break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}

package com.zenmeno.bracelet.view;

import android.content.Context;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows instead of scrolling.
 */
public class LGridView extends GridView {

    public LGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

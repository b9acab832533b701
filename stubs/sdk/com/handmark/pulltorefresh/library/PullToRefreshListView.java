// Stand-in for the PullToRefresh library's PullToRefreshListView: a ListView whose first row is the
// pull header (so item positions count it, as the library's do) and whose last row is the footer.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        getRefreshableView().addHeaderView(frame(mHeader), null, false);
        getRefreshableView().addFooterView(frame(mFooter), null, false);
    }

    /** A GONE label in a frame leaves a row of no height. */
    private static View frame(View label) {
        FrameLayout frame = new FrameLayout(label.getContext());
        frame.addView(label);
        return frame;
    }

    @Override
    protected boolean isReadyForPull(boolean start) {
        ListView list = getRefreshableView();
        int children = list.getChildCount();
        if (children == 0) {
            return true;
        }
        return start ? list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0
                : list.getLastVisiblePosition() == list.getCount() - 1
                        && list.getChildAt(children - 1).getBottom() <= list.getHeight();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}

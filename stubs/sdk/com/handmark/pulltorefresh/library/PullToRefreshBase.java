// Stand-in for the PullToRefresh library's PullToRefreshBase: a vertical layout holding the
// refreshable view. A drag down from its top (or up from its end) that the mode allows shows the
// header (or footer) label; released beyond a sixth of the height it shows the refreshing label
// and reports the pull to the OnRefreshListener2 until onRefreshComplete. The mode comes from
// setMode or from a ptrMode attribute in the layout (0 disabled, 1 pullFromStart, 2 pullFromEnd,
// 3 both); it is PULL_FROM_START otherwise.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header or footer: shows the label of the pull's state, and the last-updated label under it. */
    protected static final class Label extends TextView implements ILoadingLayout {
        private CharSequence mPull = "Pull to refresh";
        private CharSequence mRelease = "Release to refresh";
        private CharSequence mRefreshing = "Loading";
        private CharSequence mLastUpdated;

        Label(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            show(null);
        }

        /** null hides the label. */
        void show(CharSequence state) {
            setText(mLastUpdated == null || state == null ? state : state + "\n" + mLastUpdated);
            setVisibility(state == null ? GONE : VISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated = label;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPull = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshing = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mRelease = releaseLabel;
        }
    }

    protected final Label mHeader;
    protected final Label mFooter;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    private Label mPulling;
    private boolean mRefreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) {
                mMode = Mode.values()[attrs.getAttributeIntValue(i, 1)];
            }
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new Label(context);
        mFooter = new Label(context);
        mRefreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Whether the refreshable view shows its start (start) or its end, so a pull there may begin. */
    protected abstract boolean isReadyForPull(boolean start);

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** The stand-in has no over-scroll effect to turn on or off. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.show(null);
        mFooter.show(null);
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** Sets the texts of the header (includeStart) and of the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<Label> labels = new ArrayList<>();
        if (includeStart) {
            labels.add(mHeader);
        }
        if (includeEnd) {
            labels.add(mFooter);
        }
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (Label l : labels) {
                    l.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (Label l : labels) {
                    l.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (Label l : labels) {
                    l.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (Label l : labels) {
                    l.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = null;
        }
        return startsPull(event);
    }

    /** Whether the event moves far enough from the start, or the end, where the mode allows a pull. */
    private boolean startsPull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null && !mRefreshing) {
            float dy = event.getY() - mDownY;
            if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPull(true)) {
                mPulling = mHeader;
            } else if (-dy > mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPull(false)) {
                mPulling = mFooter;
            }
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached on a down only when the refreshable view took none of it: the moves are watched here.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || !startsPull(event)) {
            return mMode != Mode.DISABLED && event.getActionMasked() != MotionEvent.ACTION_UP;
        }
        boolean far = Math.abs(event.getY() - mDownY) > getHeight() / 6f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mPulling.show(far ? mPulling.mRelease : mPulling.mPull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (far && event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                    mRefreshing = true;
                    mPulling.show(mPulling.mRefreshing);
                    if (mPulling == mHeader) {
                        mListener.onPullDownToRefresh(this);
                    } else {
                        mListener.onPullUpToRefresh(this);
                    }
                } else {
                    mPulling.show(null);
                }
                mPulling = null;
                break;
            default:
                break;
        }
        return true;
    }
}

/*
 * Inflates a row layout once and reuses it through the row view's tag, so a recycled row keeps
 * both its views and its lookup cache. QuickAdapter.getView calls get with the list's convertView,
 * and the subclass's convert then fills the row through the setters. Each setter looks its view up
 * by id through a cache, so findViewById runs only on the first successful lookup of an id in a
 * row. Each setter then casts the cached view to the type it needs.
 */
package com.zenmeno.bracelet.utils.baseadapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeno.bracelet.BraceletApp;

/**
 * Holds one row view of a QuickAdapter and caches its child views by id. Every setter returns
 * the helper so calls can be chained.
 */
public class BaseAdapterHelper {
    /**
     * Filled lazily by getView; an id that findViewById cannot find is stored as null and is
     * searched for again on the next call.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final Context context;
    /**
     * Package-private so that QuickAdapter.getView can hand this row view back to the list.
     */
    final View convertView;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        // Inflating against the parent without attaching it gives the row the parent's layout
        // params, while the list still adds the view itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this helper again when the list passes the same view back for
        // reuse.
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must have been made by this class, or the cast fails. A reused view
     * keeps the layout it was first inflated from, whatever layoutId is passed.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        return (BaseAdapterHelper) convertView.getTag();
    }

    /**
     * T is inferred from the caller's assignment. Writing TextView t = getView(id) for an id that
     * names an ImageView throws ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setText(int viewId, int resId) {
        TextView view = getView(viewId);
        view.setText(resId);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseAdapterHelper setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        // Resolves the colour resource through the stored context on every call, instead of taking
        // an already resolved colour.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Loads the image at imageUrl into the ImageView through the app's ImageLoader.
     */
    public BaseAdapterHelper setImageBitmap(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        // Universal Image Loader fetches the image in the background and sets it on the view,
        // using the options shared through BraceletApp.
        ImageLoader.getInstance().displayImage(imageUrl, view, BraceletApp.imageLoaderOptions);
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * true shows the view, false hides it (GONE).
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        return setVisible(viewId, visible ? View.VISIBLE : View.GONE);
    }

    public BaseAdapterHelper setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, for example a CheckBox, or the cast throws.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }
}

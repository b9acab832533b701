/*
 * Adapts a private copy of the list for an AdapterView. For each row, getView gets a new or
 * recycled BaseAdapterHelper and passes it, together with the item, to the subclass's convert. The
 * mutators change only the copy and then call notifyDataSetChanged, so the list asks for its rows
 * again.
 */
package com.zenmeno.bracelet.utils.baseadapterhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a copy of the given list; each row is inflated from layoutResId once and filled by
 * convert through a BaseAdapterHelper.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Copying keeps later changes to the caller's list out of the adapter, and the adapter's
        // changes out of the caller's list. Null gives an empty adapter.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so after remove the items below it get new ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
        convert(helper, getItem(position));
        // On reuse this is the same view the list passed in as convertView.
        return helper.convertView;
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void remove(T element) {
        // Removes only the first equal element. An element that is absent changes nothing, but the
        // list is still notified.
        data.remove(element);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> elements) {
        // A null elements makes addAll throw after the data has already been cleared, and before
        // the list is notified.
        data.clear();
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}

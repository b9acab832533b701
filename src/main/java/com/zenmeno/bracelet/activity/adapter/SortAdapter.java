/*
 * Shows SortModel rows in letter order, with a header letter above the first row of each letter
 * group. getView calls getPositionForSection to find out whether a row starts its group;
 * updateListView swaps in a new list and redraws.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.SortModel;

import java.util.List;

/**
 * Letter-sorted list of names; the first row of each letter shows the letter above the name.
 */
public class SortAdapter extends BaseAdapter {
    protected List<SortModel> list;
    protected Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Shows the given list instead.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, parent, false);
        }
        SortModel model = list.get(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        // A row gets the header only when it is the first one with its letter: with letters A, A,
        // B, the header shows at positions 0 and 2 and is hidden at 1.
        if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(model.getName());
        return convertView;
    }

    /**
     * The first position sorted under the given letter, or -1 when there is none.
     */
    public int getPositionForSection(char section) {
        // The scan runs from the top, so the first match is the group's first row; this needs each
        // letter's rows to sit together in the list.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Adds each member's head picture to the letter-sorted name list, keeping the letter headers and
 * names that SortAdapter fills in.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.SortModel;

import java.util.List;

/**
 * Letter-sorted list of group members, each with the head picture.
 */
public class MemberAdapter extends SortAdapter {

    public MemberAdapter(Context mContext, List<SortModel> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds and fills the row first; the picture view is then made visible, and
        // ImageLoader loads imagePath into it with the app's shared options.
        View view = super.getView(position, convertView, parent);
        ImageView headImg = (ImageView) view.findViewById(R.id.headImg);
        headImg.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(list.get(position).imagePath, headImg, BraceletApp.imageLoaderOptions);
        return view;
    }
}

/*
 * Fills a list of exam reports row by row from the list given at construction, which it keeps by
 * reference, so later changes to that list show after notifyDataSetChanged. Each row shows the
 * report's creation time, nickname, health index and conclusion, plus a mark on unread reports.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.json.ExamReport;

import java.util.ArrayList;

/**
 * Exam reports: time, name, health index and conclusion, with a mark on unread ones.
 */
public class ExamReportAdapter extends BaseAdapter {
    private ArrayList<ExamReport> mData;
    private Context mContext;

    public ExamReportAdapter(ArrayList<ExamReport> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows handed back by the list are reused, so the layout is inflated only for new rows and
        // every field is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.exam_report_item, parent, false);
        }
        ExamReport report = mData.get(position);
        ((TextView) convertView.findViewById(R.id.exam_report_time)).setText(report.createTime);
        ((TextView) convertView.findViewById(R.id.exam_report_name)).setText(report.nickName);
        ((TextView) convertView.findViewById(R.id.exam_report_index)).setText(String.valueOf(report.healthIndex));
        ((TextView) convertView.findViewById(R.id.exam_report_conclusion)).setText(report.conclusion);
        // Only isRead 0 shows the mark; INVISIBLE keeps its space, so the row layout does not
        // shift between read and unread reports.
        convertView.findViewById(R.id.exam_report_unread).setVisibility(report.isRead == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

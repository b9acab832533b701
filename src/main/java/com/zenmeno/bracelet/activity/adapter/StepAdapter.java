/*
 * Binds a list of step summary records to rows of a single row layout, in one of two modes chosen
 * by the type field. In day mode (1) a row hides its right-hand column and shows a start–end clock
 * range. It also shows one step count, walking or running, picked by the record's type. In every
 * other mode a row shows a preformatted period label with walking and running counts side by side.
 * Views are recycled through a ViewHolder stored in the row's tag.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.SportsSummaryInfo;
import com.zenmeno.bracelet.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class StepAdapter extends BaseAdapter {

	/**
	 * Kept by reference; getDataList returns this same list, so changes made by callers show up
	 * after the adapter is notified.
	 */
	private List<SportsSummaryInfo> dataList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Any value other than 1 takes the week/month branch.
	 */
	private int type = 0; // 0 为周、月  1 为日

	public StepAdapter(Context context, List<SportsSummaryInfo> dataList) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public StepAdapter(Context context, List<SportsSummaryInfo> dataList, int type) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}

	public List<SportsSummaryInfo> getDataList() {
		return dataList;
	}
	/**
	 * 0 为周、月  1 为日
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setDataList(List<SportsSummaryInfo> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Both modes share one layout; day mode only hides the right column and widens the
			// time text.
			convertView = inflater.inflate(R.layout.step_item, null);
			holder = new ViewHolder();
			holder.steptime_tv = (TextView) convertView.findViewById(R.id.step_time);
			holder.stepmiddle_tv = (TextView) convertView.findViewById(R.id.stepmiddle_tv);
			holder.stepright_tv = (TextView) convertView.findViewById(R.id.stepright_tv);
			holder.frist_tv = (TextView) convertView.findViewById(R.id.stepfrist_tv);
			holder.stepmiddle_ll = (LinearLayout) convertView.findViewById(R.id.stepmiddle_ll);
			holder.stepright_ll = (LinearLayout) convertView.findViewById(R.id.stepright_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SportsSummaryInfo sportsSummary = dataList.get(position);
		if (type == 1) {
			holder.stepright_ll.setVisibility(View.GONE);
			// The -1 values are MATCH_PARENT, and weight 3 widens the time text while the right
			// column is gone.
			holder.steptime_tv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 3));
			holder.steptime_tv.setText("15:29-16:34");
			// Timestamps are parsed with the full pattern and reformatted to hours and minutes,
			// e.g. a time part of 15:29:00 becomes 15:29.
			Date start = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", sportsSummary.startTime);
			Date end = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", sportsSummary.endTime);
			holder.steptime_tv.setText(DateUtil.convertDateToString("HH:mm", start)
					+ "-" + DateUtil.convertDateToString("HH:mm", end));
			// Type 0 means walking; any other value is shown as running with runStep.
			if (sportsSummary.type == 0) {
				holder.frist_tv.setText(context.getResources().getString(R.string.walk));
				holder.stepmiddle_tv.setText("" + sportsSummary.walkStep);
			} else {
				holder.frist_tv.setText(context.getResources().getString(R.string.run));
				holder.stepmiddle_tv.setText("" + sportsSummary.runStep);
			}
		}else {
			// Restored explicitly because a recycled holder may have been hidden in day mode.
			holder.stepright_ll.setVisibility(View.VISIBLE);
			holder.steptime_tv.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 2.8f));
			holder.frist_tv.setText(R.string.walk);
			// An empty timeshow clears the text from the row's previous bind.
			if (!TextUtils.isEmpty(sportsSummary.timeshow)) {
				holder.steptime_tv.setText(sportsSummary.timeshow);
			} else {
				holder.steptime_tv.setText("");
			}
			// Concatenating with an empty string passes a CharSequence, so setText does not treat
			// the step count as a resource id.
			holder.stepmiddle_tv.setText("" + sportsSummary.walkStep);
			holder.stepright_tv.setText("" + sportsSummary.runStep);
		}
		return convertView;
	}

	class ViewHolder {
		
		public TextView steptime_tv;
		public TextView stepmiddle_tv;
		public TextView stepright_tv;
		public TextView frist_tv;
		public LinearLayout stepright_ll;
		public LinearLayout stepmiddle_ll;
	}

}

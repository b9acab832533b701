/*
 * Binds a list of sleep summary records to list rows in one of two modes, chosen by the type
 * field. In day mode (1) each row hides its right-hand column and shows a start–end clock range.
 * It also shows one duration, labelled by the record's sleep type. In every other mode a row shows
 * a preformatted period label with separate light and deep sleep durations. Rows are recycled
 * through a ViewHolder kept in the view's tag, so each bind must rewrite every field it uses.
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
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.utils.DateUtil;

import java.util.List;
import java.util.Locale;

public class SleepAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; a null list makes getCount report zero rows.
	 */
	private List<SleepSummaryInfo> dataList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only the value 1 selects day mode; every other value takes the week/month branch.
	 */
	private int type = 0; // 0 为周、月  1 为日

	public SleepAdapter(Context context, List<SleepSummaryInfo> dataList) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public SleepAdapter(Context context, List<SleepSummaryInfo> dataList, int type) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
	}

	/**
	 * Only swaps the reference; the list view redraws after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setDataList(List<SleepSummaryInfo> dataList) {
		this.dataList = dataList;
	}
	/**
	 * 0 为周、月  1 为日
	 */
	public void setType(int type) {
		this.type = type;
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is chosen only when a row is first inflated, so a recycled row keeps the
		// layout it was inflated with.
		if (convertView == null) {
			if (type == 1) {
				convertView = inflater.inflate(R.layout.sleep_item_day, null);
			}else {
				convertView = inflater.inflate(R.layout.sleep_item, null);
			}

			// The child lookups run once per inflated row and are cached in the holder for later
			// binds.
			holder = new ViewHolder();
			holder.sleeptime_tv = (TextView) convertView.findViewById(R.id.sleep_time);
			holder.lightsleep_hour = (TextView) convertView.findViewById(R.id.lightsleep_hour);
			holder.lightsleep_min = (TextView) convertView.findViewById(R.id.lightsleep_min);
			holder.deepsleep_hour = (TextView) convertView.findViewById(R.id.deepsleep_hour);
			holder.deepsleep_minu = (TextView) convertView.findViewById(R.id.deepsleep_minu);
			holder.frist_tv = (TextView) convertView.findViewById(R.id.frist_tv);
			holder.sleepright_ll = (LinearLayout) convertView.findViewById(R.id.sleepright_ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SleepSummaryInfo sleepSummary = dataList.get(position);
		if (type == 1) {
			holder.sleepright_ll.setVisibility(View.GONE);
			// The -1 values are MATCH_PARENT for width and height, and weight 3 lets the time text
			// take the space freed by the hidden right column.
			holder.sleeptime_tv.setLayoutParams(new LinearLayout.LayoutParams(-1,-1,3));
			try {
				// In 12-hour mode each time goes through getTwelveHourFormat; otherwise the stored
				// timestamp is cut down to hours and minutes, e.g. a time part of 23:10:00 shows
				// as 23:10.
				if (AppConstants.timeFormat == 12) {
					holder.sleeptime_tv.setText(DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sleepSummary.startTime, 1)
							+ "-" + DateUtil.getTwelveHourFormat("yyyy-MM-dd HH:mm:ss", sleepSummary.endTime, 1));
				}else {
					holder.sleeptime_tv.setText(DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepSummary.startTime)
							+ "-" + DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepSummary.endTime));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Despite their names, these hold whichever duration matches the record type; an
			// unknown type leaves both at 0.
			int lightSleepH = 0, lightSleepM = 0;
			// type：0 浅睡、1 深睡、2 清醒、3 未佩戴
			if (1 == sleepSummary.type) {
				holder.frist_tv.setText(R.string.deep_sleep);
				// Minutes are split into hours and remainder, e.g. 135 gives 2 and 15.
				lightSleepH = sleepSummary.deepSleepTime / 60;
				lightSleepM = sleepSummary.deepSleepTime % 60;
			} else if (sleepSummary.type == 0) {
				holder.frist_tv.setText(R.string.light_sleep);
				lightSleepH = sleepSummary.lightSleepTime / 60;
				lightSleepM = sleepSummary.lightSleepTime % 60;
			} else if (2 == sleepSummary.type) {
				holder.frist_tv.setText(R.string.wide_awake);
				lightSleepH = sleepSummary.awokeTime / 60;
				lightSleepM = sleepSummary.awokeTime % 60;
			} else if (3 == sleepSummary.type) {
				holder.frist_tv.setText(R.string.wide_notWaring);
				lightSleepH = sleepSummary.awokeTime / 60;
				lightSleepM = sleepSummary.awokeTime % 60;
			}
			holder.lightsleep_hour.setText("" + lightSleepH);
			holder.lightsleep_min.setText("" + lightSleepM);
		}else {
			// An empty timeshow clears the text from the row's previous bind.
			if (!TextUtils.isEmpty(sleepSummary.timeshow)) {
				holder.sleeptime_tv.setText(sleepSummary.timeshow);
			} else {
				holder.sleeptime_tv.setText("");
			}
			// Set explicitly because the holder may have been hidden by a bind in day mode.
			holder.sleepright_ll.setVisibility(View.VISIBLE);
			// In locales whose name contains ru_ru the time text keeps its current layout params;
			// in all others it gets weight 2.8.
			if (!(Locale.getDefault().toString().toLowerCase().contains("ru_ru"))) {
				holder.sleeptime_tv.setLayoutParams(new LinearLayout.LayoutParams(-1,-1,2.8f));
			}
			holder.frist_tv.setText(R.string.light_sleep);
			// Same minute split as in day mode, e.g. 95 minutes shows as 1 and 35.
			int lightSleepH = sleepSummary.lightSleepTime / 60;
			int lightSleepM = sleepSummary.lightSleepTime % 60;
			holder.lightsleep_hour.setText("" + lightSleepH);
			holder.lightsleep_min.setText("" + lightSleepM);

			// Deep sleep goes into its own pair of fields, which day mode leaves hidden.
			int deepSleepH = sleepSummary.deepSleepTime / 60;
			int deepSleepM = sleepSummary.deepSleepTime % 60;
			holder.deepsleep_hour.setText("" + deepSleepH);
			holder.deepsleep_minu.setText("" + deepSleepM);
		}
		return convertView;
	}

	class ViewHolder {
		
		public TextView sleeptime_tv;
		public TextView lightsleep_hour;
		public TextView lightsleep_min;
		public TextView deepsleep_hour;
		public TextView deepsleep_minu;
		public TextView frist_tv;
		public LinearLayout sleepright_ll;
		public LinearLayout stepmiddle_ll;
	}

}

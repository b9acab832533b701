/*
 * Binds a list of alarm clocks to rows showing the alarm time, its repeat days, and either an
 * on/off toggle or a selection icon. The choice between toggle and icon is fixed per adapter by
 * the isDelete flag given to the constructor. ViewHolder applies that choice once when a row is
 * inflated, and getView then fills in the per-alarm data. Toggle taps are not handled here: they
 * are passed with the row position to the registered OnClickCallBack.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.AlarmClock;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.List;

public class AlarmClockAdapter extends BaseAdapter {

    private List<AlarmClock> datas;

    private Context context;

    /**
     * Fixed for the adapter's lifetime because there is no setter, so recycled rows inflated under
     * one mode never need their visibility switched.
     */
    private boolean isDelete = false;

    private OnClickCallBack onClickCallBack;

    public AlarmClockAdapter(List<AlarmClock> datas, Context context, boolean isDelete) {
        this.datas = datas;
        this.context = context;
        this.isDelete = isDelete;
        // Read once here and reused by every getView call for the repeat-days text.
        weeks = context.getResources().getStringArray(R.array.week_day);
    }

    public void setOnClickListener(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    private String weeks[];

    @Override
    public int getCount() {
        return datas.isEmpty() ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when the list has no recycled view, and the holder is cached in
        // the view tag so lookups are not repeated on rebind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_clock, null);
            holder = new ViewHolder(convertView, isDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlarmClock alarmClock = datas.get(position);
        String time = alarmClock.getTime(context);

        // Only times longer than five characters get a styled part. For the listed CJK language
        // codes the first two characters are passed to TextUtil.formatStringColor with
        // Color.BLACK; otherwise everything from index 5 is. For a time such as "08:30 PM",
        // substring(5) gives " PM".
        if (time.length() > 5) {
            String[] s;
            switch (AppConstants.lanCode) {
                case "zh-cn":
                case "zh-hk":
                case "ko-kr":
                case "ja-jp":
                    s = new String[]{time.substring(0, 2)};
                    break;
                default:
                    s = new String[]{time.substring(5)};
                    break;
            }
            SpannableStringBuilder sb = TextUtil.formatStringColor(time, Color.BLACK, s);
            holder.valueTv.setText(sb);
        } else {
            holder.valueTv.setText(time);
        }

        holder.duplicateTv.setText(AlarmClock.getDuplicates(alarmClock.duplicates, weeks, context));

        if (!isDelete) {
            // Only state 1 counts as on; any other value shows the toggle off.
            if (alarmClock.state == 1) {
                holder.tSwitch.setChecked(true);
            } else {
                holder.tSwitch.setChecked(false);
            }

            // Copied into a final local so the anonymous listener can capture it.
            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind so a recycled toggle reports the position it
            // currently shows, not the one it was first inflated for.
            holder.tSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback registered the tap is ignored. The toggle view is passed so
                    // the caller can read its checked state.
                    if (onClickCallBack != null)
                        onClickCallBack.callBack(position, finalHolder.tSwitch);
                }
            });
        } else {
            // In delete mode the alarm's tag field decides which of the two icons is shown.
            if (alarmClock.tag) {
                holder.deleteCheckBox.setImageResource(R.drawable.icon_setting_selected);
            } else {
                holder.deleteCheckBox.setImageResource(R.drawable.icon_setting_select);
            }
        }
        return convertView;
    }

    static class ViewHolder {

        public TextView valueTv;
        public TextView duplicateTv;
        public ToggleButton tSwitch;
        public ImageView deleteCheckBox;

        /**
         * Exactly one of the toggle and the icon is visible, chosen by isDelete at inflation time.
         */
        ViewHolder(View view, boolean isDelete) {
            valueTv = (TextView) view.findViewById(R.id.alarmClock_value_tv);
            duplicateTv = (TextView) view.findViewById(R.id.alarmClock_duplicate_tv);
            tSwitch = (ToggleButton) view.findViewById(R.id.alarmClockSwitch);
            deleteCheckBox = (ImageView) view.findViewById(R.id.alarmClock_checkbox);
            if (isDelete) {
                tSwitch.setVisibility(View.GONE);
                deleteCheckBox.setVisibility(View.VISIBLE);
            } else {
                tSwitch.setVisibility(View.VISIBLE);
                deleteCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the tapped row position and the toggle view that was clicked.
     */
    public interface OnClickCallBack {
        public void callBack(int position, View view);
    }
}

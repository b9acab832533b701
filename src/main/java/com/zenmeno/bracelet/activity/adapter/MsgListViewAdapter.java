/*
 * Shows pushed health-report messages as rows with a push date and a sentence built from a weekly
 * or monthly string template. The adapter keeps its own copy of the message list, filled by the
 * constructor and by replace, and replace also refreshes the view. For each row, getView reorders
 * the date for the en-us language code. setText then fills the template with the date range and a
 * masked user name plus remark, shades the text by read state, and colors the inserted parts blue.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.PushMessages;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgListViewAdapter extends BaseAdapter {

    /**
     * Callers' lists are copied in rather than kept, so later changes to them only show after
     * replace.
     */
    private List<PushMessages> datas = new ArrayList<>();

    private Context context;

    private static final int BLUE = Color.parseColor("#009688");

    /**
     * BLACK and GRAY share the same RGB and differ only in alpha, giving unread rows stronger text
     * than read ones.
     */
    private static final int BLACK = Color.parseColor("#d0000000");

    private static final int GRAY = Color.parseColor("#70000000");

    public MsgListViewAdapter(List<PushMessages> datas, Context context) {
        this.datas.clear();
        this.datas.addAll(datas);
        this.context = context;
    }

    public void replace(List<PushMessages> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_center_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PushMessages msg = datas.get(position);

        String pushDate = msg.pushDate;
        // For en-us the push date is split on "-" and rebuilt as part 1, part 2, part 0, turning
        // year-month-day into month-day-year; this needs at least three parts.
        if (AppConstants.lanCode.equals("en-us")) {
            String[] dates = pushDate.split("-");
            pushDate = append(dates[1]/*month*/, "-", dates[2]/*day*/, "-", dates[0]/*year*/);
        }

        holder.pushDate.setText(pushDate);

        setText(holder.content, msg);
        return convertView;
    }

    private void setText(TextView tv, PushMessages msg) {

        // Keeps only the text before the first space and turns dashes into dots, so the yyyy.MM.dd
        // pattern below can parse it.
        String startTime = msg.startDateScope.split(" ")[0].replace("-", ".");
        String endTime = msg.endDateScope.split(" ")[0].replace("-", ".");

        if (AppConstants.lanCode.equals("en-us")) {
            startTime = DateUtil.convertDateToString("MM.dd.yyyy", DateUtil.convertStringToDate("yyyy.MM.dd", startTime));/*month-day-year*/
            endTime = DateUtil.convertDateToString("MM.dd.yyyy", DateUtil.convertStringToDate("yyyy.MM.dd", endTime));
        }

        final String timesStr = append(startTime, "-", endTime);
        String name = msg.userName;
        // A "g_" prefix is dropped, then any name longer than two characters is cut to its first
        // two plus "***", so "abcdef" becomes "ab***".
        if (name.startsWith("g_")) {
            name = name.substring(2);
        } else {
            name = msg.userName;
        }
        if (name.length() > 2) {
            name = name.substring(0, 2) + "***";
        }

        // The default remark is written into the message object itself, so later binds of the same
        // item already see it.
        if (msg.remarkName == null || msg.remarkName.equals("")) {
            msg.remarkName = "我";
        }
        name = append(name, msg.remarkName);
        String s;
        if (msg.dateType == 1)/*周报*/ {
            s = context.getString(R.string._health_report_week);
        } else/*月报*/ {
            s = context.getString(R.string._health_report_month);
        }

        // The template's literal placeholders "yyyy" and "xxxx" are replaced by the date range and
        // the name, and those same strings are passed on so formatStringColor2 can color them.
        s = s.replace("yyyy", timesStr).replace("xxxx", name);

        if (msg.read == 0) {
            tv.setTextColor(BLACK);
        } else {
            tv.setTextColor(GRAY);
        }
        SpannableStringBuilder style = TextUtil.formatStringColor2(s, BLUE, new String[]{timesStr, name});
        tv.setText(style);
    }

    public String append(String... strs) {
        // The constructor argument is only the builder's initial capacity, set to the number of
        // parts rather than characters; the builder grows as needed.
        StringBuilder sb = new StringBuilder(strs.length);
        for (String item : strs) {
            sb.append(item);
        }
        return sb.toString();
    }

    static class ViewHolder {
        public TextView pushDate;
        public TextView content;

        ViewHolder(View view) {
            pushDate = (TextView) view.findViewById(R.id.notice_time);
            content = (TextView) view.findViewById(R.id.notice_message);
        }
    }
}

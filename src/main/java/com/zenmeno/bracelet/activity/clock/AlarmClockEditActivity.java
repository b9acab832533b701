/*
 * Shows the shared clock list with checkboxes so the user can tick clocks and delete them. Each
 * tick is stored in the clock's tag. The delete button turns the ticked clocks into slot numbers
 * in deleteClocks and uses the base class either to clear all clocks or to start the one-by-one
 * chain. The adapter is refreshed after each deletion reply.
 */
package com.zenmeno.bracelet.activity.clock;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.AlarmClockAdapter;
import com.zenmeno.bracelet.entity.AlarmClock;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.view.ListViewForScrollView;

public class AlarmClockEditActivity extends AlarmClockBaseActivity{
    private ListView         mAlarmClockLv;
    private AlarmClockAdapter adapter;
    private RelativeLayout    deleteLayout;

    @Override
    protected int getResId() {
        return R.layout.activity_alarm_clock;
    }

    @Override
    protected void preInitView() {
        super.preInitView();
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(Color.WHITE);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setTextColor(Color.BLACK);
        showHead.setText(R.string.edit);
        mAlarmClockLv = (ListView) findViewById(R.id.alarmClock_lv);
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        deleteLayout.setVisibility(View.VISIBLE);

        // The adapter is given the static datas list itself, so removals in the base class appear
        // once it is notified.
        adapter = new AlarmClockAdapter(datas, this, true);
        mAlarmClockLv.setAdapter(adapter);

        // Sizes the list to its current rows, for use inside a scroll view.
        ListViewForScrollView.setListViewHeightBasedOnChildren(mAlarmClockLv);
    }

    @Override
    protected void initViewListener() {
        mAlarmClockLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView im = (ImageView) view.findViewById(R.id.alarmClock_checkbox);
                AlarmClock clock = datas.get(position);
                // Toggles the tick and swaps the icon to match.
                if (clock.tag) {
                    im.setImageResource(R.drawable.icon_setting_select);
                    clock.tag = false;
                } else {
                    im.setImageResource(R.drawable.icon_setting_selected);
                    clock.tag = true;
                }
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double-click guard keeps rapid taps from starting overlapping deletions.
                if (!CommonMethod.isFastDoubleClick()) {
                    if (datas.size() > 0) {
                        deleteAlarmClock();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ticks are cleared on every return, in step with the base class emptying deleteClocks.
        for(AlarmClock alarmClock : datas){
            alarmClock.tag = false;
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void deleteNotifyData(boolean isAll) {
        super.deleteNotifyData(isAll);
        // Redraws after the base class removes an entry; for isAll, the list is empty and the
        // screen is finishing.
        adapter.notifyDataSetChanged();
    }

    private void deleteAlarmClock(){
        // 删除全部闹钟 || 删除部分
        int deleteTotle = 0;
        for (int i = 0; i < datas.size(); i++) {
            AlarmClock clock = datas.get(i);
            if (clock.tag) {
                deleteClocks.add((byte) clock.numble);
                deleteTotle++;
            }
        }
        if(deleteTotle == datas.size()){
            deleteAllAlarmClockToBle();
        }else{
            if(deleteClocks.size() > 0){
                deleteAlarmClockToBle();
            }else{
                toast(getString(R.string.select_none_delete_clock));
            }
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }
}

/*
 * Lists the reminders from DateRemindUtil.getFutureDateRemind, turning each DateRemind into a Bean
 * of display strings that a QuickAdapter binds to dates_remind_item rows. Tapping a row opens
 * ImportantDatesRemindEdit with that reminder's id, and an empty list opens it with no id at once.
 * Whenever the editor returns, the list is rebuilt and this screen closes if it is still empty.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImportantDatesRemind extends BaseActivity {
    private ListView listView;
    /**
     * Backing list handed to the adapter; initListViewDatas clears and refills this same instance,
     * so click positions index into it.
     */
    private List<Bean> listViewDatas = new ArrayList<>();
    private QuickAdapter<Bean> adapter;

    @Override protected int getResId() {
        return R.layout.dates_remind_main;
    }

    @Override protected void preInitView() {

    }

    @Override protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override protected void initViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position matches the adapter rows because onActivityResult rebuilds this list
                // and replaces the adapter contents together.
                Bean bean = listViewDatas.get(position);
                Intent intent = new Intent(mContext, ImportantDatesRemindEdit.class);
                intent.putExtra("id", bean.id);
                // Request code 0 is the only one used, and onActivityResult checks neither it nor
                // the result code.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.important_dates_remind);
        showHead.setTextColor(0xff000000);

        // Data must be loaded before the adapter is built and before the emptiness check below.
        initListViewDatas();

        adapter = new QuickAdapter<Bean>(getApplicationContext(), R.layout.dates_remind_item, listViewDatas) {
            @Override protected void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.remind_contents, item.remindContents)
                        .setText(R.id.remind_time_distance, item.remindTimeDistance)
                        .setText(R.id.remind_cycle, item.remindCycle)
                        .setText(R.id.remind_time, item.remindTime);
            }
        };
        listView.setAdapter(adapter);

        // With no reminders, the screen goes straight to creating one; no id extra is sent, so the
        // editor treats the entry as new.
        if (listViewDatas.isEmpty()) {
            Intent intent = new Intent(mContext, ImportantDatesRemindEdit.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code is, so returning from the editor without saving still
        // refreshes the list.
        initListViewDatas();
        adapter.replaceAll(listViewDatas);

        // If there is still nothing to show after the editor returns, this screen closes as well.
        if (listViewDatas.isEmpty()) {
            finish();
        }
    }

    private void initListViewDatas() {
        // Clearing first keeps repeated calls from duplicating rows.
        listViewDatas.clear();

        List<DateRemind> dateReminds = DateRemindUtil.getFutureDateRemind(mContext);
        String distanceFormat;
        for (DateRemind dateRemind: dateReminds) {
            // An offset of 1 or less picks the singular wording: an offset of 1 uses
            // remind_time_distance_one, 5 uses remind_time_distance, and both receive the offset
            // as the format argument.
            if (DateRemindUtil.getRemindDateOff(dateRemind) <= 1) {
                distanceFormat = getString(R.string.remind_time_distance_one);
            } else {
                distanceFormat = getString(R.string.remind_time_distance);
            }
            Bean bean = new Bean(dateRemind.content,
                    String.format(distanceFormat, DateRemindUtil.getRemindDateOff(dateRemind)),
                    DateRemindUtil.getCycleDesc(mContext, dateRemind.cycleType, dateRemind.remindDate),
                    dateRemind.remindDate);
            // id is not a constructor argument; it is copied here so a row click can pass it to
            // the editor.
            bean.id = dateRemind.id;
            listViewDatas.add(bean);
        }
    }

    /**
     * Row model holding only the strings the item layout shows, plus the database id.
     */
    private class Bean {
        String remindContents;
        String remindTimeDistance;
        String remindCycle;
        String remindTime;
        public long id;

        public Bean(String remindContents, String remindTimeDistance, String remindCycle, String remindTime) {
            this.remindContents = remindContents;
            this.remindTimeDistance = remindTimeDistance;
            this.remindCycle = remindCycle;
            this.remindTime = remindTime;
        }
    }
}

/*
 * Shows the bracelet's alarm clocks as a list and lets the user add, edit, delete and switch them
 * on or off. preInitView splits the clocks passed in the launching intent into the displayed list
 * datas and the free slot numbers notSetClock, and the adapter built in initEvent is given datas.
 * Toggling a switch changes that clock's state in place and sends it through the inherited
 * setAlarmClockTpBle. The toggle and its row are remembered in view and item until setNotifyData
 * or setAlarmClockFailNotifyData settles them. On finish the caller gets RESULT_OK only when
 * isRevise is set.
 */
package com.zenmeno.bracelet.activity.clock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.AlarmClockAdapter;
import com.zenmeno.bracelet.entity.AlarmClock;
import com.zenmeno.bracelet.utils.CommonMethod;

import java.util.ArrayList;
import java.util.Collections;

/**闹钟界面
 */
public class AlarmClockActivity extends AlarmClockBaseActivity{
    public static final String TAG = "AlarmClockActivity";
    /**单个闹钟bean 用于编辑*/
    public final static String ALARM_CLOCK_DATA = "AlarmClockData";
    /**所有闹钟数据集合 用于显示 添加*/
    public final static String ALARM_CLOCK_DATAS = "AlarmClockDatas";
    private ListView mAlarmClockLv;
    /**没有闹钟时 提示*/
    private TextView mNoneTv;
    /**
     * Wraps the list; hidden in favour of mNoneTv when datas is empty.
     */
    private ScrollView mAlarmClockSl;
    private AlarmClockAdapter mAdapter;
    /**发送闹钟修改指令时 记住修改的开关*/
    private ToggleButton view;
    /**
     * Row of the toggle whose command is pending, or -1 when none is.
     */
    private int item = -1;

    @Override
    protected int getResId() {
        return R.layout.activity_alarm_clock;
    }

    @Override
    protected void preInitView() {
        super.preInitView();
        // Resets the inherited state first so clocks from an earlier launch are not counted twice.
        isRevise = false;
        datas.clear();
        notSetClock.clear();
        ArrayList<AlarmClock> allClocks = getIntent().getParcelableArrayListExtra(ALARM_CLOCK_DATAS);
        // Without any clocks in the extra, the free slot list is filled by the inherited
        // initNotSetClock instead.
        if(allClocks == null || allClocks.isEmpty()) {
            initNotSetClock();
        }else {
            for (AlarmClock clock : allClocks) {
                // State 3 marks an unused slot: such a clock is not shown, and only its number is
                // kept as free for the add screen. Example: numbers 1 and 2 with state 1 and
                // number 3 with state 3 give datas of two clocks and notSetClock of [3].
                if(clock.state != 3) datas.add(clock);
                else notSetClock.add(((byte) clock.numble));
            }
            // Rows follow the order of comp, and row positions index straight into datas.
            if(datas.size() > 1) Collections.sort(datas,comp);
        }
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(Color.WHITE);
        showHead.setText(getString(R.string.alarmclock));
        showHead.setTextColor(Color.BLACK);
        baseEnter.setVisibility(View.VISIBLE);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseEnter.setImageResource(R.drawable.act_bar_add);
        baseEnterTemp.setImageResource(R.drawable.act_bar_editor);

        mAlarmClockLv = (ListView) findViewById(R.id.alarmClock_lv);
        mNoneTv = ((TextView) findViewById(R.id.alarmClock_none));
        mAlarmClockSl = ((ScrollView) findViewById(R.id.alarmClock_sl));
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
        mAlarmClockLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the add screen in EDIT mode. The row position travels as DataListPosition
                // so the edit screen can update the same entry in datas.
                if(!CommonMethod.isFastDoubleClick()) {
                    Intent it = new Intent();
                    it.setClass(AlarmClockActivity.this,AlarmClockAddActivity.class);
                    it.putExtra(AlarmClockAddActivity.FLAGS,AlarmClockAddActivity.EDIT);
                    it.putExtra(ALARM_CLOCK_DATA,datas.get(position));
                    it.putExtra("DataListPosition",position);
                    startActivity(it);
                }
            }
        });
        mAlarmClockLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showNoticeDialog(getString(R.string.delete), getString(R.string.make_sure_to_delete_clock), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlarmClock clock = datas.get(position);
                        deleteClocks.add((byte) clock.numble);
                        deleteAlarmClockToBle((byte) clock.numble);
                    }
                },R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                },R.string.cancel);
                return true;
            }
        });
    }

    @Override
    protected void deleteNotifyData(boolean isAll) {
        super.deleteNotifyData(isAll);
        // Only a redraw is asked for after the inherited removal.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mAdapter = new AlarmClockAdapter(datas,this,false);
        mAlarmClockLv.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new AlarmClockAdapter.OnClickCallBack() {
            @Override
            public void callBack(int position, View view) {
                // Each switch tap sends its own command, with a progress dialog shown meanwhile.
                showProgressDialog(getString(R.string.please_wait),getString(R.string.loading), true);
                sendSetAlarmClockOpen(((ToggleButton) view),position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chooses the empty hint or the list on every resume, so returning from another screen
        // shows the current contents of datas.
        if(datas.isEmpty()) {
            mNoneTv.setVisibility(View.VISIBLE);
            mAlarmClockSl.setVisibility(View.GONE);
        }else {
            mNoneTv.setVisibility(View.GONE);
            mAlarmClockSl.setVisibility(View.VISIBLE);
            if(mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checked maps to state 1 and unchecked to state 2. The clock in datas is changed before
     * sending, so a failure has to undo it.
     */
    private void sendSetAlarmClockOpen(ToggleButton view, int position) {
        this.view = view;
        item = position;
        byte state;
        if(view.isChecked()) state = 0x01;
        else  state = 0x02;

        AlarmClock alarmClock = datas.get(position);
        alarmClock.state = state;

        setAlarmClockTpBle(alarmClock);
    }

    @Override
    protected void setAlarmClockFailNotifyData() {
        // Undoes the change by flipping the state back and re-syncing the toggle. Example: a
        // switch turned on sets state 1; on failure it becomes 2 and the toggle is unchecked.
        if(item != -1) {
            AlarmClock clock = datas.get(item);
            if(clock.state == 0x1) clock.state = 0x02;
            else clock.state = 0x01;
            if(view != null) view.setChecked(clock.state == 0x1);

            item = -1;
            view = null;
        }
    }

    @Override
    protected void setNotifyData() {
        super.setNotifyData();
        // On success the toggle is matched to the stored state. item and view are cleared either
        // way, so a later hook does not touch an old row.
        if(view != null && item != -1) {
            AlarmClock clock = datas.get(item);
            if(clock.state == 0x1) view.setChecked(true);
            else view.setChecked(false);
        }
        item  = -1;
        view = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.baseEnter:
                // Adding needs a free slot number and fewer than 10 clocks; otherwise only the
                // limit message is shown.
                if(notSetClock.isEmpty() || datas.size() == 10) {
                    toast(getString(R.string.alarmclock_maximum_10));
                    break;
                }
                Intent addIt = new Intent();
                addIt.setClass(this,AlarmClockAddActivity.class);
                addIt.putExtra(AlarmClockAddActivity.FLAGS,AlarmClockAddActivity.ADD);
                startActivity(addIt);
                break;
            case R.id.baseEnter_temp:
                Intent itEdit = new Intent(this,AlarmClockEditActivity.class);
                startActivity(itEdit);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        // The result is set before super.finish, because a result set afterwards would not reach
        // the caller.
        if(isRevise)setResult(RESULT_OK, new Intent());
        else setResult(RESULT_CANCELED, new Intent());
        super.finish();
    }
}

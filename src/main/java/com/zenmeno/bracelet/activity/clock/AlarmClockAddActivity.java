/*
 * Lets the user pick a time and repeat days for one alarm clock: either a new one in the first
 * free slot, or an existing one passed in from the list screen, as chosen by the FLAGS extra.
 * Wheel pickers for hour, minute and, in 12-hour format, AM/PM feed the fields hour and isAM, and
 * write minutes straight into alarmClock. On save, setTimeBytes turns the wheels into a 24-hour
 * hour byte, then the clock is sent through the inherited add or set call. When the inherited
 * hooks addNotifyData or setNotifyData run, the datas list is updated and re-sorted and the screen
 * closes.
 */
package com.zenmeno.bracelet.activity.clock;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.AlarmClock;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.SelectDialog;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.widget.NumericWheelAdapter;
import com.zenmeno.bracelet.view.widget.OnWheelChangedListener;
import com.zenmeno.bracelet.view.widget.StringWheelAdapter;
import com.zenmeno.bracelet.view.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;

/**添加/编辑闹钟界面
 */
public class AlarmClockAddActivity extends AlarmClockBaseActivity{
    private static final String TAG = "AlarmClockAddActivity";

    public static final int ADD = 0, EDIT = 1;
    /**标记添加或编辑底部跳转到该页面的标志*/
    public static final String FLAGS = "AlarmClock Add or Item Edit";
    private WheelView hourView;
    private WheelView minView;
    private WheelView ampmView;

    private RelativeLayout duplicateSelectLayout;
    private RelativeLayout saveLayout;

    private TextView duplicateTv;

    private String[] weeks;
    private AlarmClock alarmClock;
    /**标记添加或编辑*/
    private int flag = ADD;
    /**
     * Index of the edited clock in datas, read from DataListPosition; stays -1 in ADD mode.
     */
    private int position = -1;
    /**
     * Selected index of the hour wheel, not always the hour itself: in 12-hour format index 0
     * stands for 01.
     */
    private int hour;
    private boolean isAM = true;

    @Override
    protected int getResId() {
        return R.layout.activity_alarm_clock_add;
    }

    @Override
    protected void preInitView() {
        super.preInitView();
        // A missing extra falls back to ADD.
        flag = getIntent().getIntExtra(FLAGS, ADD);
        weeks = getResources().getStringArray(R.array.week_day);
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(Color.WHITE);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setTextColor(Color.BLACK);

        int lan;
        // Maps the language code to a layout choice. The four listed languages place the AM/PM
        // wheel first, and every other code places it last.
        switch (AppConstants.lanCode){
            default:
                lan = -1;
                break;
            case "zh-cn":
                lan = 0;
                break;
            case "zh-hk":
                lan = 1;
                break;
            case "ko-kr":
                lan = 2;
                break;
            case "ja-jp":
                lan = 3;
                break;
        }
        switch (lan){
            case 0: //zh-cn
            case 1: //zh-hk
            case 2: //ko-kr
            case 3: //ja-jp
                ampmView = ((WheelView) findViewById(R.id.wheel_one));
                hourView = ((WheelView) findViewById(R.id.wheel_two));
                minView = ((WheelView) findViewById(R.id.wheel_three));
                break;

            default:
                hourView = ((WheelView) findViewById(R.id.wheel_one));
                minView = ((WheelView) findViewById(R.id.wheel_two));
                ampmView = ((WheelView) findViewById(R.id.wheel_three));
                break;
        }

        duplicateSelectLayout = (RelativeLayout) findViewById(R.id.duplicate_layout);
        saveLayout = ((RelativeLayout) findViewById(R.id.save_layout));

        duplicateTv = ((TextView) findViewById(R.id.duplicate_tv));

        // The AM/PM wheel is shown only when the app's time format is 12.
        if(AppConstants.timeFormat == 12) ampmView.setVisibility(View.VISIBLE);
        else  ampmView.setVisibility(View.GONE);
    }
    @Override
    protected void initViewListener() {
        // Minutes run from 0 to 59 with two digits, so the wheel index equals the minute value.
        minView.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
        if(AppConstants.timeFormat == 12) {
            // Hours show 01 to 12 here, so the stored index is one below the shown hour;
            // setTimeBytes adds the one back.
            hourView.setAdapter(new NumericWheelAdapter(1,12,"%02d"));
            ampmView.setAdapter(new StringWheelAdapter(new String[]{getString(R.string.am), getString(R.string.pm)}));
            ampmView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    ShowLog.i(TAG, "  apm     newValue : " + newValue);
                    // Index 0 of the AM/PM wheel is AM, and any other index is PM.
                    if(newValue==0)      isAM=true;
                    else               isAM=false;
                }
            });
        }
        else                hourView.setAdapter(new NumericWheelAdapter(0,23,"%02d"));

        duplicateSelectLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);

        hourView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps the raw index. In 24-hour format this is the hour itself, since that wheel
                // runs from 0 to 23.
                AlarmClockAddActivity.this.hour=newValue;
                ShowLog.i(TAG,"  hour     newValue : "+newValue);
            }
        });

        minView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Minutes are written straight into alarmClock.timeBytes[1], so alarmClock must be
                // set before this wheel changes.
                alarmClock.timeBytes[1] = (byte) newValue;
                ShowLog.i(TAG, "  min     newValue : " + newValue);
            }
        });
    }
    @Override
    protected void initEvent() {
        super.initEvent();
        if(flag == ADD) {
            showHead.setText(R.string.add);

            // A new clock takes the first free slot number and starts at 00:00. The list screen
            // opens ADD only when notSetClock is not empty, so get(0) has an element.
            alarmClock = new AlarmClock(notSetClock.get(0),(byte) 1,(byte) 0,new byte[]{0,0,0});
        }else if(flag == EDIT) {
            // The clock arrives as a Parcelable extra, and position identifies its entry in datas
            // for setNotifyData.
            alarmClock = getIntent().getParcelableExtra(AlarmClockActivity.ALARM_CLOCK_DATA);
            position = getIntent().getIntExtra("DataListPosition", -1);

            showHead.setText(R.string.edit);

            duplicateTv.setText(AlarmClock.getDuplicates(alarmClock.duplicates,weeks,mContext));
            minView.setCurrentItem(alarmClock.getMin());
            if(AppConstants.timeFormat == 12) {
                // Builds an H:m string and reformats it to the 12-hour pattern to find the hour to
                // show. Example: timeBytes 15 and 5 give 15:5, which becomes 03:05. Hour 3 selects
                // index 2, and since 15 is at least 12, the PM item is selected.
                String timeStr = alarmClock.timeBytes[0]+":"+alarmClock.timeBytes[1];
                if(AppConstants.timeFormat == 12){
                    timeStr=DateUtil.changeTime("HH:mm","hh:mm",timeStr);
                }
                String[] timeStrs = timeStr.split(":");
                int hour=Integer.parseInt(timeStrs[0]);
                hourView.setCurrentItem(hour-1);
                if(alarmClock.timeBytes[0]>=12){
                    ampmView.setCurrentItem(1);
                    isAM=false;
                }
                else {
                    ampmView.setCurrentItem(0);
                    isAM = true;
                }
            } else {
                // In 24-hour format the hour byte is both the wheel index and the stored hour.
                hourView.setCurrentItem(alarmClock.timeBytes[0]);
                ampmView.setVisibility(View.GONE);
                hour=alarmClock.timeBytes[0];
            }
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.duplicate_layout:
                selectTime(); //弹出框选哪些天
                break;
            case R.id.save_layout:
                // ADD sends a new clock; any other flag updates the existing one.
                if(flag == ADD) saveAlarmClock();
                else setAlarmClock();
                break;
        }
    }

    private void setAlarmClock() {
        // Repeat flags are packed into duplicateBytes before an edit is sent; for a new clock this
        // happens in addNotifyData.
        alarmClock.duplicateBytes = AlarmClock.getByte(alarmClock.duplicates);
        setTimeBytes();
        ShowLog.i(TAG, alarmClock.toString());
        setAlarmClockTpBle(alarmClock);
    }

    private void saveAlarmClock() {
        setTimeBytes();
        ShowLog.i(TAG, alarmClock.toString());
        saveAlarmClockTpBle(alarmClock);
    }

    private void setTimeBytes(){
        if(AppConstants.timeFormat == 12){
            // hour+1 is evaluated as an int before the concatenation, turning the wheel index back
            // into the shown hour. Example: index 2, minute 5 and PM give 3:5 PM. Parsed as hh:mm
            // a and written as HH:mm, this becomes 15:05, so the hour byte is 15.
            String timeStr = hour+1+":"+alarmClock.timeBytes[1];
            if(!isAM){
                timeStr+=" PM";
            }else {
               timeStr+=" AM";
            }
            timeStr=DateUtil.changeTime2("hh:mm a","HH:mm",timeStr);
            String[] timeStrs = timeStr.split(":");
            alarmClock.timeBytes[0] = Byte.parseByte(timeStrs[0]);
        }else {
            // In 24-hour format the index is stored as the hour.
            alarmClock.timeBytes[0] = (byte) hour;
        }
    }

    @Override
    protected void addNotifyData() {
        super.addNotifyData();
        // Packs the chosen repeat days, then adds the clock to datas.
        alarmClock.duplicateBytes = AlarmClock.getByte(alarmClock.duplicates);
        datas.add(alarmClock);
        // Index 0 holds the same slot number that get(0) handed out when the clock was created.
        notSetClock.remove(0);  //慎用 指定删除list的位置
        if(datas.size() > 1) Collections.sort(datas,comp);
        finish();
    }

    @Override
    protected void setNotifyData() {
        super.setNotifyData();
        // Copies repeat days and time onto the list entry at position, leaving its state and
        // number as they were. The entry then shares alarmClock's timeBytes array. The list is
        // re-sorted because the new time can move the entry in the order of comp.
        AlarmClock clock  = datas.get(position);
        clock.duplicateBytes = alarmClock.duplicateBytes;
        clock.duplicates = alarmClock.duplicates;
        clock.timeBytes = alarmClock.timeBytes;
        if(datas.size() > 1) Collections.sort(datas,comp);
        finish();
    }

    /**
     * 底部弹框选择重复的天数
     */
    private void selectTime() {
        // The first dialog offers single or custom; positions 0 and 1 identify the choice.
        ArrayList<SelectDialog.Bean> beans = new ArrayList<>(2);
        beans.add(new SelectDialog.Bean(getString(R.string.single),true,0));
        beans.add(new SelectDialog.Bean(getString(R.string.custom),false,1));

        SelectDialog selectDialog = SelectDialog.newInstance(this);
        selectDialog.setDatas(beans);
        selectDialog.setTitle(getString(R.string.repeat));
        selectDialog.setIsMultiselect(false);
        selectDialog.setListener(new SelectDialog.DialogClickListener() {
            @Override
            public void OnOkClick(ArrayList<SelectDialog.Bean> selecteds) {
                // Any confirmed choice first clears all eight repeat flags, so picking custom
                // starts from no days.
                alarmClock.duplicates = new boolean[]{false, false, false, false, false, false, false, false};
                if(!selecteds.isEmpty()) {
                    // Custom opens the weekday dialog; single only updates the label.
                    if(selecteds.get(0).position == 1)  selectTime2();
                    else duplicateTv.setText(getString(R.string.single));
                }
            }

            @Override
            public void OnCancelClick() {

            }
        });
        selectDialog.show(getSupportFragmentManager(), "Select");
    }

    private void selectTime2() {
        // Weekday positions run from 6 down to 0, and the flag index is the position plus one. So
        // weeks[0] sets duplicates[7], weeks[6] sets duplicates[1], and duplicates[0] is never set
        // here.
        ArrayList<SelectDialog.Bean> beans = new ArrayList<>(7);
        beans.add(new SelectDialog.Bean(weeks[0],false,6));
        beans.add(new SelectDialog.Bean(weeks[1],false,5));
        beans.add(new SelectDialog.Bean(weeks[2],false,4));
        beans.add(new SelectDialog.Bean(weeks[3],false,3));
        beans.add(new SelectDialog.Bean(weeks[4],false,2));
        beans.add(new SelectDialog.Bean(weeks[5],false,1));
        beans.add(new SelectDialog.Bean(weeks[6],false,0));

        SelectDialog selectDialog = SelectDialog.newInstance();
        selectDialog.setDatas(beans);
        selectDialog.setTitle(getString(R.string.repeat));
        selectDialog.setIsMultiselect(true);
        selectDialog.setListener(new SelectDialog.DialogClickListener() {
            @Override
            public void OnOkClick(ArrayList<SelectDialog.Bean> selecteds) {
                // An empty selection leaves the flags as the first dialog cleared them and the
                // label unchanged.
                if(!selecteds.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (SelectDialog.Bean bean : selecteds) {
                        alarmClock.duplicates[bean.position+1] = true;
                        sb.append(bean.text).append(",");
                    }
                    // All seven days show the every-day label; otherwise the names are joined with
                    // commas and the trailing comma is cut.
                    if(selecteds.size() == 7) duplicateTv.setText(getString(R.string.every_day));
                    else {
                        sb.replace(sb.length()-1,sb.length(),"");
                        duplicateTv.setText(sb);
                    }
                }
            }

            @Override
            public void OnCancelClick() {

            }
        });
        selectDialog.show(getSupportFragmentManager(),"Select2");
    }
}

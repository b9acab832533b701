/*
 * Edits one Sedentary setting received through the "SedentaryActivity" extra: an on/off switch, a
 * set of repeat days, and a start and end time. preInitView unpacks the day flags. initEvent
 * decodes the stored time bytes into wheel state, label text and comparable millisecond values,
 * and the popup wheels and select dialogs then update that state in place. A time is accepted only
 * while the end stays after the start. onBackPressed, reached from both the header back button and
 * the system Back key, rebuilds the time bytes and the day value and returns the object with
 * RESULT_OK.
 */
package com.zenmeno.bracelet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.MyTime;
import com.zenmeno.bracelet.entity.Sedentary;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.SelectDialog;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class SedentaryActivity extends BaseActivity {

    public static final String TAG = "SedentaryActivity";

    /**
     * Pads each hour or minute to two digits, so 7 becomes "07", in both the labels and the
     * strings parsed with HH:mm.
     */
    private final DecimalFormat df = new DecimalFormat("00");

    private RelativeLayout mDuplicateLayout;
    private RelativeLayout mStartTimeLayout;
    private RelativeLayout mEndTimeLayout;

    private ToggleButton mSedentarySwitch;

    private TextView mDuplicateTv;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;

    /**
     * The object being edited; its fields are overwritten in onBackPressed and it is sent back as
     * the result.
     */
    private Sedentary mSedentary;

    private String[] weeks;

    /**
     * Eight day flags as given by Sedentary.getBooleanArray. The weekday dialog only sets indices
     * 1 to 7, and both dialogs replace the whole array rather than editing it.
     */
    private boolean[] duplicates;

    /**
     * Committed start and end as the millisecond value of a parsed HH:mm string; they are used
     * only to compare order in checkTime.
     */
    private long mStartSelectMil;
    private long mEndSelectMil;
    /**
     * Candidate values from a wheel choice, held apart so that a rejected choice leaves the
     * committed values unchanged.
     */
    private long mStartSelectMilTmp;
    private long mEndSelectMilTmp;

    /**
     * Wheel state for the start time: it sets the popup's initial position and is turned back into
     * time bytes on exit. mStartAm changes only in 12-hour mode.
     */
    private int mStartTimeHour;
    private int mStartTimeMin;
    private int mStartAm;

    private int mEndTimeHour;
    private int mEndTimeMin;
    private int mEndAm;

    @Override
    protected int getResId() {
        return R.layout.activity_sedentary;
    }

    @Override
    protected void preInitView() {
        // The same extra key is used when the result is returned in onBackPressed.
        mSedentary = this.getIntent().getParcelableExtra("SedentaryActivity");
        if (mSedentary != null) duplicates = Sedentary.getBooleanArray(mSedentary.duplicate);
        weeks = getResources().getStringArray(R.array.week_day);
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(Color.WHITE);
        showHead.setText(getString(R.string.detail));
        showHead.setTextColor(Color.BLACK);
        showHead.setFocusable(false);
        showHead.setClickable(false);
        baseBack.setImageResource(R.drawable.act_bar_back_light);

        mDuplicateLayout = (RelativeLayout) findViewById(R.id.duplicate_layout);
        mStartTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        mEndTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);

        mSedentarySwitch = (ToggleButton) findViewById(R.id.sedentarySwitch);

        mDuplicateTv = (TextView) findViewById(R.id.duplicate_tv);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);

    }

    @Override
    protected void initViewListener() {

        mDuplicateLayout.setOnClickListener(this);
        mStartTimeLayout.setOnClickListener(this);
        mEndTimeLayout.setOnClickListener(this);
        baseBack.setOnClickListener(this);

        // Switch changes are not acted on here; onBackPressed reads isChecked when saving.
        mSedentarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    @Override
    protected void initEvent() {

        // Relies on mSedentary having been read in preInitView.
        MyTime startTime = MyTime.getTime(mSedentary.startTimeBytes, mContext);
        MyTime endTime = MyTime.getTime(mSedentary.endTimeBytes, mContext);


        // The first two time bytes are read as hour and minute and joined as "H:m" text, e.g. 9
        // and 5 give "9:5", which is then parsed with the HH:mm pattern.
        mStartSelectMil = DateUtil.convertStringToDate("HH:mm",
                (int) startTime.timebytes[0] + ":" + (int) startTime.timebytes[1])
                .getTime();

        mEndSelectMil = DateUtil.convertStringToDate("HH:mm",
                (int) endTime.timebytes[0] + ":" + (int) endTime.timebytes[1])
                .getTime();

        mStartTimeHour = startTime.h;
        mStartTimeMin = startTime.m;
        mStartAm = startTime.am;

        mEndTimeHour = endTime.h;
        mEndTimeMin = endTime.m;
        mEndAm = endTime.am;

        mDuplicateTv.setText(mSedentary.getDuplicates(getResources().getStringArray(R.array.week_day), mContext));//day of week
        mStartTimeTv.setText(startTime.timeStringForTimeFormat); //時間格式
        mEndTimeTv.setText(endTime.timeStringForTimeFormat);    //時間格式

        // noticeType 1 means checked and any other value unchecked, matching the 1 or 0 written
        // back in onBackPressed.
        if (mSedentary.noticeType == 1) {
            mSedentarySwitch.setChecked(true);
        } else {
            mSedentarySwitch.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Routing through onBackPressed means the header back button also saves and returns
            // the result.
            case R.id.baseback: // goto Sedentary Main Page
                onBackPressed();
                break;
            // The repeat row opens the day chooser, not a time picker.
            case R.id.duplicate_layout:
                selectTime();
                break;
            case R.id.start_time_layout:
                showStartTimeSelect();
                break;
            case R.id.end_time_layout:
                showEndTimeSelect();
                break;
        }
    }


    private void showEndTimeSelect() {
        // The wheel opens at the current end hour, minute and AM/PM index.
        PopupWindow popupWindow = PopupWindow4Wheel.createPopupWheel4Time(mContext,
                mEndTimeHour,
                mEndTimeMin, mEndAm,
                new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        StringBuffer timeStr = new StringBuffer();
                        StringBuffer timeStrTmp = new StringBuffer();

                        // Only a 12-hour setting takes the case branch. Any other value uses the
                        // 24-hour layout, where the first wheel index is the hour and the second
                        // the minute, e.g. indices 18 and 30 give "18:30".
                        switch (AppConstants.timeFormat) {
                            default:
                                timeStr.append(df.format(oneIndex)).append(":").append(df.format(twoIndex));
                                mEndSelectMilTmp = DateUtil.convertStringToDate("HH:mm", timeStr.toString()).getTime();
                                // The end must be strictly later than the committed start. On
                                // rejection the method returns before the label or fields change.
                                if (checkTime(mStartSelectMil, mEndSelectMilTmp)) {
                                    mEndSelectMil = mEndSelectMilTmp;
                                    mEndTimeHour = oneIndex;
                                    mEndTimeMin = twoIndex;
                                } else
                                    return;
                                break;

                            case 12:
                                // In these languages the wheels run AM/PM, hour, minute, so
                                // oneIndex 0 means AM and twoValue holds the hour. The label puts
                                // the localized AM/PM word first.
                                switch (AppConstants.lanCode) {
                                    case "zh-cn":
                                    case "zh-hk":
                                    case "ko-kr":
                                    case "ja-jp":
                                        timeStr.append(oneIndex == 0 ? getString(R.string.am) : getString(R.string.pm))
                                                .append(" ").append(df.format(Integer.parseInt(twoValue))).append(":").append(df.format(threeIndex));

                                        // A separate "hh:mm AM/PM" string is built for conversion
                                        // because the label holds localized text. E.g. PM, hour
                                        // "3", minute 5 gives "03:05 PM", which is converted to
                                        // the 24-hour HH:mm form before parsing.
                                        timeStrTmp.append(df.format(Integer.parseInt(twoValue))).append(":")
                                                .append(df.format(threeIndex)).append(" ").append((oneIndex == 0 ? "AM" : "PM"));

                                        mEndSelectMilTmp = DateUtil.convertStringToDate("HH:mm", DateUtil.changeTime2("hh:mm a", "HH:mm", timeStrTmp.toString())).getTime();

                                        if (checkTime(mStartSelectMil, mEndSelectMilTmp)) {
                                            mEndSelectMil = mEndSelectMilTmp;
                                            mEndAm = oneIndex;
                                            mEndTimeHour = Integer.parseInt(twoValue);
                                            mEndTimeMin = threeIndex;
                                        } else
                                            return;
                                        break;

                                    // Other languages order the wheels hour, minute, AM/PM, so
                                    // threeIndex picks AM or PM and the label ends with it.
                                    default:
                                        timeStr.append(df.format(Integer.parseInt(oneValue))).append(":")
                                                .append(df.format(twoIndex)).append(" ");

                                        // Copies the shared "hh:mm " prefix before timeStr gets
                                        // its localized suffix, so only the conversion string has
                                        // the literal AM/PM.
                                        timeStrTmp.append(timeStr).append((threeIndex == 0 ? "AM" : "PM"));

                                        timeStr.append((threeIndex == 0 ? getString(R.string.am) : getString(R.string.pm)));
                                        mEndSelectMilTmp = DateUtil.convertStringToDate("HH:mm", DateUtil.changeTime2("hh:mm a", "HH:mm", timeStrTmp.toString())).getTime();

                                        if (checkTime(mStartSelectMil, mEndSelectMilTmp)) {
                                            mEndSelectMil = mEndSelectMilTmp;
                                            mEndTimeHour = Integer.parseInt(oneValue);
                                            mEndTimeMin = twoIndex;
                                            mEndAm = threeIndex;
                                        } else
                                            return;
                                        break;
                                }
                                break;
                        }
                        // Reached only when the choice was accepted.
                        mEndTimeTv.setText(timeStr);
                    }
                });

        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    /**
     * Mirrors showEndTimeSelect with the roles swapped: the candidate start is checked against the
     * committed end, and only then copied into the start fields and label.
     */
    private void showStartTimeSelect() {
        PopupWindow popupWindow = PopupWindow4Wheel.createPopupWheel4Time(mContext,
                mStartTimeHour,
                mStartTimeMin, mStartAm,
                new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        StringBuffer timeStr = new StringBuffer();
                        StringBuffer timeStrTmp = new StringBuffer();

                        switch (AppConstants.timeFormat) {
                            default:
                                timeStr.append(df.format(oneIndex)).append(":").append(df.format(twoIndex));
                                mStartSelectMilTmp = DateUtil.convertStringToDate("HH:mm", timeStr.toString()).getTime();
                                // An equal start and end counts as invalid here too.
                                if (checkTime(mStartSelectMilTmp, mEndSelectMil)) {
                                    mStartSelectMil = mStartSelectMilTmp;
                                    mStartTimeHour = oneIndex;
                                    mStartTimeMin = twoIndex;
                                } else
                                    return;
                                break;

                            case 12:
                                switch (AppConstants.lanCode) {
                                    case "zh-cn":
                                    case "zh-hk":
                                    case "ko-kr":
                                    case "ja-jp":
                                        timeStr.append(oneIndex == 0 ? getString(R.string.am) : getString(R.string.pm))
                                                .append(" ").append(df.format(Integer.parseInt(twoValue))).append(":").append(df.format(threeIndex));
                                        timeStrTmp.append(df.format(Integer.parseInt(twoValue))).append(":")
                                                .append(df.format(threeIndex)).append(" ").append((oneIndex == 0 ? "AM" : "PM"));
                                        mStartSelectMilTmp = DateUtil.convertStringToDate("HH:mm",
                                                DateUtil.changeTime2("hh:mm a", "HH:mm", timeStrTmp.toString()))
                                                .getTime();
                                        if (checkTime(mStartSelectMilTmp, mEndSelectMil)) {
                                            mStartSelectMil = mStartSelectMilTmp;
                                            mStartAm = oneIndex;
                                            mStartTimeHour = Integer.parseInt(twoValue);
                                            mStartTimeMin = threeIndex;
                                        } else
                                            return;
                                        break;

                                    default:
                                        timeStr.append(df.format(Integer.parseInt(oneValue))).append(":")
                                                .append(df.format(twoIndex)).append(" ");
                                        timeStrTmp.append(timeStr).append((threeIndex == 0 ? "AM" : "PM"));
                                        timeStr.append((threeIndex == 0 ? getString(R.string.am) : getString(R.string.pm)));
                                        mStartSelectMilTmp = DateUtil.convertStringToDate("HH:mm",
                                                DateUtil.changeTime2("hh:mm a", "HH:mm", timeStrTmp.toString()))
                                                .getTime();

                                        if (checkTime(mStartSelectMilTmp, mEndSelectMil)) {
                                            mStartSelectMil = mStartSelectMilTmp;
                                            mStartTimeHour = Integer.parseInt(oneValue);
                                            mStartTimeMin = twoIndex;
                                            mStartAm = threeIndex;
                                        } else
                                            return;
                                        break;
                                }
                                break;
                        }
                        mStartTimeTv.setText(timeStr);
                    }
                });

        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    /**
     * Returns true only when time2 is strictly after time1; otherwise it shows an error toast and
     * returns false. So 09:00 to 09:00 and 10:00 to 09:30 are both rejected, and an end earlier on
     * the clock than the start never passes.
     */
    private boolean checkTime(long time1, long time2) {
        boolean checkIsOk = true;
        if (time2 <= time1) {
            checkIsOk = false;
            Toast.makeText(mContext, R.string.reportShare_time_error1, Toast.LENGTH_SHORT).show();
        }
        return checkIsOk;
    }

    /**
     * Single-choice dialog. Position 0 sets the label to the today text and clears every day flag.
     * Position 1 opens the multi-select weekday dialog with a fresh all-false array. An empty
     * selection changes nothing.
     */
    private void selectTime() {
        ArrayList<SelectDialog.Bean> beans = new ArrayList<>(2);
        beans.add(new SelectDialog.Bean(getString(R.string.today_text), true, 0));
        beans.add(new SelectDialog.Bean(getString(R.string.custom), false, 1));

        SelectDialog selectDialog = SelectDialog.newInstance(this);
        selectDialog.setDatas(beans);
        selectDialog.setTitle(getString(R.string.remind_cyc));
        selectDialog.setIsMultiselect(false);
        selectDialog.setListener(new SelectDialog.DialogClickListener() {
            @Override
            public void OnOkClick(ArrayList<SelectDialog.Bean> selecteds) {
                // A fresh eight-slot array each time, so earlier day choices are not carried into
                // the new selection.
                boolean[] duplicatesTmp = {false, false, false, false, false, false, false, false};
                if (!selecteds.isEmpty()) {
                    if (selecteds.get(0).position == 1) {
                        setDuplicate(duplicatesTmp);
                    } else {
                        mDuplicateTv.setText(getString(R.string.today_text));
                        duplicates = duplicatesTmp;
                    }
                }
            }

            @Override
            public void OnCancelClick() {

            }
        });
        selectDialog.show(getSupportFragmentManager(), "Select");
    }

    /**
     * Lists the seven week_day names with positions 6 down to 0, so weeks[0] has position 6 and
     * weeks[6] position 0.
     */
    private void setDuplicate(boolean[] duplicatesTmp) {
        ArrayList<SelectDialog.Bean> beans = new ArrayList<>(7);
        beans.add(new SelectDialog.Bean(weeks[0], false, 6));
        beans.add(new SelectDialog.Bean(weeks[1], false, 5));
        beans.add(new SelectDialog.Bean(weeks[2], false, 4));
        beans.add(new SelectDialog.Bean(weeks[3], false, 3));
        beans.add(new SelectDialog.Bean(weeks[4], false, 2));
        beans.add(new SelectDialog.Bean(weeks[5], false, 1));
        beans.add(new SelectDialog.Bean(weeks[6], false, 0));

        SelectDialog selectDialog = SelectDialog.newInstance();
        selectDialog.setDatas(beans);
        selectDialog.setTitle(getString(R.string.remind_cyc));
        selectDialog.setIsMultiselect(true);
        selectDialog.setListener(new SelectDialog.DialogClickListener() {
            @Override
            public void OnOkClick(ArrayList<SelectDialog.Bean> selecteds) {
                if (!selecteds.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (SelectDialog.Bean bean : selecteds) {
                        // position + 1 maps each day to flag index 7 down to 1, e.g. weeks[0] sets
                        // index 7 and weeks[6] index 1. Index 0 stays false.
                        duplicatesTmp[bean.position + 1] = true;
                        sb.append(bean.text).append(",");
                    }
                    ShowLog.i(TAG, Arrays.toString(duplicatesTmp).toString());
                    // Choosing all seven shows the every-day text. Otherwise the names are joined
                    // with commas and the trailing comma is cut, so two days show as "A,B".
                    if (selecteds.size() == 7) {
                        mDuplicateTv.setText(getString(R.string.every_day));
                    } else {
                        sb.replace(sb.length() - 1, sb.length(), "");
                        mDuplicateTv.setText(sb);
                    }
                    // Committed only for a non-empty selection; cancelling or choosing nothing
                    // keeps the previous flags.
                    duplicates = duplicatesTmp;
                }
            }

            @Override
            public void OnCancelClick() {

            }
        });
        selectDialog.show(getSupportFragmentManager(), "Select");
    }

    @Override
    public void onBackPressed() {
        // MyTime is rebuilt from the wheel fields, which only change on accepted choices, so a
        // time rejected by checkTime is not saved.
        MyTime startTime = new MyTime(mContext, mStartAm, mStartTimeHour, mStartTimeMin);
        MyTime endTime = new MyTime(mContext, mEndAm, mEndTimeHour, mEndTimeMin);

        mSedentary.noticeType = (mSedentarySwitch.isChecked() ? 1 : 0);
        // The eight flags are packed back into the single duplicate value.
        mSedentary.duplicate = Sedentary.getByte(duplicates);//day of week
        mSedentary.startTimeBytes = startTime.timebytes;
        mSedentary.endTimeBytes = endTime.timebytes;

        Intent intent = new Intent();
        intent.putExtra("SedentaryActivity", mSedentary);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the edited object.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}

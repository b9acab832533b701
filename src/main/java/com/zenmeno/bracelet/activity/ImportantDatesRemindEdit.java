/*
 * Lets the user create or change one date reminder, made up of a date, a repeat cycle and a text,
 * and saves it through BraceletSql. A long extra "id" selects an existing record, which initEvent
 * loads into the fields. Id 0 means a new record that starts from today with cycle type 0.
 * remindDate, cycleType and cycleTime form the working state; the two wheel popups opened from
 * onClick change it, and it is written out when the finish label is pressed. Changing the date
 * resets the cycle. Saving checks the text and the date before it inserts or updates, then
 * finishes.
 */
package com.zenmeno.bracelet.activity;

import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.util.Date;

public class ImportantDatesRemindEdit extends BaseActivity {
    private RelativeLayout timeRelativeLayout, cycleRelativeLayout, contentsRelativeLayout;
    private TextView timeTv, cycleTv, finishTv;
    private EditText contentEt;

    private String timeFormat;// 日期（中文显示带“年月日”）
    private int cycleType = 0;// 循环类型
    private int cycleTime = 0;// 循环时长
    /**
     * 0 means a new reminder; any other value makes saving update that row instead of inserting.
     */
    private long id = 0;// 数据库中id
    /**
     * Working date in yyyy-MM-dd, the format this class compares and stores; defaults to today for
     * new reminders.
     */
    private String remindDate = DateUtil.convertDateToString("yyyy-MM-dd", new Date());

    @Override protected int getResId() {
        return R.layout.dates_remind_edit;
    }

    @Override protected void preInitView() {
        timeFormat = getString(R.string.date_remind_year_month_day);

        // Without the extra, id stays 0, which is how the list screen asks for a new reminder.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getLongExtra("id", 0);
        }

        DateUtil.getDayOfWeek("yyyy-MM-dd", "2015-10-25");
    }

    @Override protected void initView() {
        timeRelativeLayout = (RelativeLayout) findViewById(R.id.time_relativelayout);
        cycleRelativeLayout = (RelativeLayout) findViewById(R.id.cycle_relativelayout);
        contentsRelativeLayout = (RelativeLayout) findViewById(R.id.contents_relativelayout);

        timeTv = (TextView) findViewById(R.id.time_tv);
        cycleTv = (TextView) findViewById(R.id.cycle_tv);
        contentEt = (EditText) findViewById(R.id.contents_et);
        finishTv = (TextView) findViewById(R.id.finished_tv);
    }

    @Override protected void initViewListener() {
        timeRelativeLayout.setOnClickListener(this);
        cycleRelativeLayout.setOnClickListener(this);
        contentsRelativeLayout.setOnClickListener(this);
        finishTv.setOnClickListener(this);
    }

    @Override protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.important_dates_remind);
        showHead.setTextColor(0xff000000);

        if (0 != id) {
            // 有id时，说明是已有数据修改，需要显示修改前数据
            DateRemind dateRemind = BraceletSql.getInstance(mContext).getDateRemind(AppConstants.CUR_USER_ID, id);
            remindDate = dateRemind.remindDate;
            cycleType = dateRemind.cycleType;
            cycleTime = dateRemind.cycleTime;
            contentEt.setText(dateRemind.content);
            // Puts the cursor after the fifth character, or at the end of shorter text, so
            // setSelection never gets an index past the text length.
            if (dateRemind.content.length() > 5) {
                contentEt.setSelection(5);
            } else {
                contentEt.setSelection(dateRemind.content.length());
            }
        }

        // Runs for both new and loaded reminders, so the labels show either today's defaults or
        // the stored values.
        timeTv.setText(DateUtil.changeTime("yyyy-MM-dd", timeFormat, remindDate));
        cycleTv.setText(DateRemindUtil.getCycleDesc(mContext, cycleType, remindDate));
    }

    @Override public void onClick(View v) {

        // Every click first hides the soft keyboard and resets softKeyboardHeight to 0, the value
        // both popups below pass as their y offset.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
        AppConstants.softKeyboardHeight = 0;

        try {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.time_relativelayout:
                    // 设置提醒时间
                    String curSelectDate = DateUtil.changeTime(timeFormat, "yyyy-MM-dd", timeTv.getText().toString());
                    int year = Integer.parseInt(curSelectDate.substring(0, 4));
                    int month = Integer.parseInt(curSelectDate.substring(5, 7));
                    int day = Integer.parseInt(curSelectDate.substring(8, 10));
                    PopupWindow timePopupWindow = PopupWindow4Wheel.createPopupWheelYearMonthDayForUS(
                            mContext,
                            year,
                            month,
                            day,
                            new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override public void choice(int mCurIndex1, String value1, int mCurIndex2, String value2,
                                                             int mCurIndex3, String value3) {
                                    try {
                                        // In en-us the month wheel yields a name from
                                        // AppConstants.MONTHS, which is replaced by its index plus
                                        // one, so the third entry becomes "3".
                                        if ("en-us".equals(AppConstants.lanCode)) {
                                            for (int i = 0; i < 12; i++) {
                                                if (AppConstants.MONTHS[i].equals(value2)) {
                                                    value2 = String.valueOf(i + 1);
                                                    break;
                                                }
                                            }
                                        }

                                        // The values are joined as yyyy-M-d and normalised, so
                                        // month "3" and day "7" come out as "-03-07", matching
                                        // remindDate's format for the comparison below.
                                        String remindDateTemp = DateUtil.changeTime("yyyy-M-d", "yyyy-MM-dd",
                                                value1 + "-" + value2 + "-" + value3);

                                        // Only a real date change resets the cycle: cycleType
                                        // returns to 0, and cycleTime and both labels are
                                        // recomputed, because the cycle description is derived
                                        // from the date.
                                        if (!remindDateTemp.equals(remindDate)) {
                                            remindDate = remindDateTemp;
                                            cycleType = 0;
                                            cycleTime = DateRemindUtil.getCycleTime(cycleType, remindDate);
                                            timeTv.setText(DateUtil.changeTime("yyyy-MM-dd", timeFormat, remindDate));
                                            cycleTv.setText(DateRemindUtil.getCycleDesc(mContext, cycleType, remindDate));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override public void cancel() {
                                }
                            });
                    timePopupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
                            AppConstants.softKeyboardHeight);
                    break;
                case R.id.cycle_relativelayout:
                    // 设置循环方式
                    PopupWindow cyclePopupWindow = PopupWindow4Wheel.createPopupWheelRemindCycle(mContext, false, cycleType / 2,
                            remindDate, new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override public void choice(int index1, String value1, int index2, String value2,
                                                             int index3, String value3) {
                                    cycleType = index1 * 2;
                                    cycleTv.setText(value1);
                                    // cycleTime is recomputed from the new type and the unchanged
                                    // remindDate.
                                    cycleTime = DateRemindUtil.getCycleTime(cycleType, remindDate);
                                }

                                @Override public void cancel() {
                                }
                            });
                    cyclePopupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
                            AppConstants.softKeyboardHeight);
                    break;
                case R.id.finished_tv:
                    String content = contentEt.getText().toString().trim();
                    // Each failed check shows a toast and breaks out of the switch, so nothing is
                    // saved and the activity stays open.
                    if ("".equals(content)) {
                        Toast.makeText(mContext, R.string.content_empty, Toast.LENGTH_SHORT).show();
                        break;
                    } else if (DateUtil.compareDate("yyyy-MM-dd", remindDate, DateUtil.getNowTime("yyyy-MM-dd")) < 1 &&
                            0 == cycleType) {
                        Toast.makeText(mContext, R.string.time_empty, Toast.LENGTH_SHORT).show();
                        break;
                    } else if (DateUtil.betweenDate("yyyy-MM-dd", remindDate, DateUtil.getNowTime("yyyy-MM-dd"), "dd") > 90) {
                        Toast.makeText(mContext, R.string.time_empty, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // A fresh DateRemind is built from the working state for both insert and
                    // update, and uploadTag is set to 0 on every save.
                    DateRemind dateRemind = new DateRemind();
                    dateRemind.BUserId = AppConstants.CUR_USER_ID;
                    dateRemind.remindDate = remindDate;
                    dateRemind.cycleType = cycleType;
                    dateRemind.cycleTime = cycleTime;
                    dateRemind.content = content;
                    dateRemind.uploadTag = 0;
                    if (0 == id) {
                        dateRemind.id = 0;
                        BraceletSql.getInstance(mContext).insertDateRemind(dateRemind);
                    } else {
                        dateRemind.id = id;
                        BraceletSql.getInstance(mContext).updateDateRemind(dateRemind);
                    }
                    // When ImportantDatesRemind started this screen, finishing triggers its
                    // onActivityResult, which reloads the list.
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

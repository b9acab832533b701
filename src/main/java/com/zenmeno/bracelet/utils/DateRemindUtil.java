/*
 * Keeps recurring date reminders current and describes their cycles, using cycleType 0 for
 * one-off, 1 for weekly and 2 for monthly, with dates as yyyy-MM-dd strings. getFutureDateRemind
 * first calls handleDateRemind, which moves each past reminder of the current user forward by its
 * cycle and saves it with uploadTag 0, and then reads the reminders dated today or later. The
 * other methods derive display text, the stored cycle value and day distances from cycleType and
 * remindDate.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.DateRemind;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 定期提醒工具类
 */
public class DateRemindUtil {

    /**
     * 获取今天及之后的定期提醒
     */
    public static List<DateRemind> getFutureDateRemind(Context context) {
        String nowDate = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
        // Stale recurring reminders must be rolled forward before the query below, or they would
        // fall outside the today-or-later range.
        handleDateRemind(context, nowDate);
        List<DateRemind> futureDateRemidnList = BraceletSql.getInstance(context).getDateRemindGtEqDate(AppConstants.CUR_USER_ID, nowDate);
        return futureDateRemidnList;
    }

    /**
     * 更换旧的定期提醒时间
     */
    public static void handleDateRemind(Context context, String nowDate) {
        try {
            List<DateRemind> oldDateRemidnList = BraceletSql.getInstance(context).getDateRemindLittleDate(AppConstants.CUR_USER_ID, nowDate);
            int off;
            for (DateRemind dateRemind : oldDateRemidnList) {
                String date = dateRemind.remindDate;
                // off counts months from the original remindDate, not from the last candidate, and
                // is kept across passes of the while loop so each monthly step reaches further
                // out.
                off = 0;
                while (DateUtil.compareDate("yyyy-MM-dd", date, nowDate) < 0) {
                    if (dateRemind.cycleType != 0) {
                        if (1 == dateRemind.cycleType) {
                            // Weekly example: a reminder 19 days in the past steps forward 7, 14
                            // and then 21 days, and stops 2 days after today.
                            date = DateUtil.addDate("yyyy-MM-dd", date, "dd", 7);
                        } else if (2 == dateRemind.cycleType) {
                            // 按月推后，直到日期与提醒的日相同
                            do {
                                off++;
                                // Offsets whose result has a day part (characters 8-10) other than
                                // cycleTime are rejected, and the next month offset is tried.
                                date = DateUtil.addDate("yyyy-MM-dd", dateRemind.remindDate, "MM", off);
                            } while (Integer.parseInt(date.substring(8, 10)) != dateRemind.cycleTime);
                        }
                    } else {
                        // One-off reminders keep their past date and are not rewritten.
                        break;
                    }
                }
                if (!date.equals(dateRemind.remindDate)) {
                    dateRemind.remindDate = date;
                    // uploadTag 0 marks the moved reminder as a local change, which DownloadTask's
                    // reminder upload picks up.
                    dateRemind.uploadTag = 0;
                    BraceletSql.getInstance(context).updateDateRemind(dateRemind);
                }
            }
        } catch (Exception e) {
            // A failure ends the loop, and reminders rewritten before it keep their new dates.
            ShowLog.e(e);
        }
    }

    /**
     * 获取定期提醒周期说明
     */
    public static String getCycleDesc(Context context, int cycleType, String remindDate) {
        String cycleDesc = null;
        // Entries 0, 1 and 2 of remind label one-off, weekly and monthly; week_day is indexed by
        // day of week minus one, so it expects values 1 to 7.
        String[] oneArr = context.getResources().getStringArray(R.array.remind);
        String[] twoArr = context.getResources().getStringArray(R.array.week_day);
        if (cycleType == 0) {
            cycleDesc = oneArr[0];
        } else if (1 == cycleType) {
            int dayOfWeek = DateUtil.getDayOfWeek("yyyy-MM-dd", remindDate);
            // Only a default locale that is exactly zh_CN gets the short form; any other locale
            // gets the English wording.
            if (Locale.getDefault().toString().equals(Locale.CHINA.toString())) {
                cycleDesc = oneArr[1] + "(" + twoArr[dayOfWeek - 1] + ")";
            } else {
                cycleDesc = oneArr[1] + "(every " + twoArr[dayOfWeek - 1] + ")";
            }
        } else if (2 == cycleType) {
            int dayOfMonth = DateUtil.getDayOfMonth("yyyy-MM-dd", remindDate);
            if (Locale.getDefault().toString().equals(Locale.CHINA.toString())) {
                cycleDesc = oneArr[2] + "(" + dayOfMonth + context.getString(R.string.date_day) + ")";
            } else {
                cycleDesc = oneArr[2] + "(same date)";
            }

        }
        return cycleDesc;
    }

    /**
     * 获取周期周期相关数据
     */
    public static int getCycleTime(int cycleType, String remindDate) {
        // -1 marks a one-off reminder; the monthly value is the day that handleDateRemind and
        // getRemindDateNextCycle match against.
        int cycleTime = -1;
        if (1 == cycleType) {
            cycleTime = DateUtil.getDayOfWeek("yyyy-MM-dd", remindDate);
        } else if (2 == cycleType) {
            cycleTime = DateUtil.getDayOfMonth("yyyy-MM-dd", remindDate);
        }
        return cycleTime;
    }

    /**
     * 计算下次提醒距今天间隔天数
     */
    public static int getRemindDateOff(DateRemind dateRemind) {
        // A null reminder gives -1; otherwise the result is DateUtil's day count between
        // remindDate and today.
        return dateRemind != null ? (int) DateUtil.betweenDate("yyyy-MM-dd", dateRemind.remindDate, DateUtil.getNowTime("yyyy-MM-dd"), "dd") : -1;
    }

    /**
     * 计算到下一个周期的间隔天数
     */
    public static int getRemindDateNextCycle(DateRemind dateRemind) {
        // Stays 0 for a null or one-off reminder; weekly gives 7.
        int off = 0;
        int cycleTime = 0;
        if (dateRemind != null) {
            String date = dateRemind.remindDate;
            if (1 == dateRemind.cycleType) {
                cycleTime = 7;
            } else if (2 == dateRemind.cycleType) {
                String preDate = null;
                do {
                    off++;
                    // Tries month offsets from remindDate until one lands on day cycleTime, then
                    // returns the days between that date and remindDate; from the 15th of a 30-day
                    // month with cycleTime 15, this gives 30.
                    preDate = DateUtil.addDate("yyyy-MM-dd", dateRemind.remindDate, "MM", off);
                } while (Integer.parseInt(preDate.substring(8, 10)) != dateRemind.cycleTime);
                off = (int) DateUtil.betweenDate("yyyy-MM-dd", preDate, dateRemind.remindDate, "dd");
                cycleTime = off;
            }
        }
        return cycleTime;
    }

}

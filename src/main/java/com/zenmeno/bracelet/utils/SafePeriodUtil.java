/*
 * Builds one month of per-day cycle markers. It shifts a base month by an offset, then walks every
 * day of the resulting month. Each day is placed in a repeating cycle counted from a start date
 * and tagged as a menses day, a window day or another day. The result is a list of WomenSafePeriod
 * objects, one per day, in calendar order.
 */
package com.zenmeno.bracelet.utils;

import com.zenmeno.bracelet.entity.WomenSafePeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SafePeriodUtil {
    private int year;
    private int month;
    private int day;
    private Calendar cal;

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public SafePeriodUtil() {
    }

    /***
     * 1.获取日历
     * 2.标记月经model
     */
    public List<WomenSafePeriod> getCalendar(int year, int month,int day,int averagecyc,int averagemenses, int curCalendarID) {
        int newYear = year;
        int cMonth = month + curCalendarID - 1;

        // Multiples of 12 land on December. cMonth 0 (January with offset 0) gives December of
        // year-1, and cMonth 12 gives December of year.
        if (cMonth % 12 == 0) { //正好是12的倍数
            if (cMonth < 0) {
                newYear = cMonth / 12 + year - 1;
                cMonth = 12;
            } else {
                newYear = cMonth / 12 + year - 1;
                cMonth = 12;
            }
        } else {
            // Above 12 the remainder is the month, so 14 gives February of year+1.
            if (cMonth > 12) {
                newYear = year + cMonth / 12;
                if (cMonth % 12 == 0) {
                    cMonth = 1;
                } else {
                    cMonth = cMonth % 12;
                }
            } else if (cMonth <= 0) {
                newYear = year + cMonth / 12 - 1;
                if (cMonth % 12 == 0) {
                    cMonth = 1;
                } else {
                    cMonth = 12 + cMonth % 12;
                }
            }
        }

        // Both dates go through Date.UTC the same way at midnight, so their difference is an exact
        // number of 86400000 ms days.
        Date mensesDate = new Date(Date.UTC(year,month-1,day,0,0,0));
        int mensesDateDay = mensesDate.getDay();//0~6

        List<WomenSafePeriod> womenSafePeriods = new ArrayList<>();
        ShowLog.i("getCalendar", "curMonth = " + month+",cMonth = " + cMonth );
        // The pattern yyyy-M matches the unpadded month string built here, e.g. 2024-3.
        int myMonthDay = DateUtil.getDaysOfMonth("yyyy-M", newYear + "-" + cMonth);
        for (int i = 1; i <=myMonthDay; i++) {
            WomenSafePeriod womenSafePeriod = new WomenSafePeriod();
            Date myDate = new Date(Date.UTC(newYear,cMonth-1,i,0,0,0));
            // Days before the start date give a negative myTime. Adding averagecyc before the
            // second modulo folds it into range, so cycle 28 and -3 days gives 25. A zero
            // averagecyc makes the double arithmetic NaN, which the int cast turns into 0.
            double myTime = Math.floor((myDate.getTime() - mensesDate.getTime()) / 86400000L);
            // 当天在周期中的位置（0 ~ averagecyc-1）
            int someDate = (int) ((myTime % averagecyc+averagecyc) % averagecyc);
            // Branches are tested in order, so where the menses days overlap the window, the
            // menses tags win. With cycle 28 and 5 menses days: day 0 gets mensesTag 3, days 1-4
            // get 4 (both flag 3), days 9-18 get flag and tag 2, and days 5-8 and 19-27 get flag
            // and tag 1.
            if (someDate >= 0 && someDate <= (averagemenses - 1)) {
                if (someDate==0) {
                    womenSafePeriod.mensesTag = 3;
                } else {
                    womenSafePeriod.mensesTag = 4;
                }
                womenSafePeriod.dayNum = i;
                womenSafePeriod.flag = 3;
                womenSafePeriods.add(womenSafePeriod);

            } else if (someDate >= averagecyc-19 && someDate <= averagecyc-10) {
                womenSafePeriod.dayNum = i;
                womenSafePeriod.flag = 2;
                womenSafePeriod.mensesTag = 2;
                womenSafePeriods.add(womenSafePeriod);
                
            } else if (someDate>=averagemenses && someDate <=averagecyc-20 ) {
                womenSafePeriod.dayNum = i;
                womenSafePeriod.flag = 1;
                womenSafePeriod.mensesTag = 1;
                womenSafePeriods.add(womenSafePeriod);
                
            } else {
                womenSafePeriod.dayNum = i;
                womenSafePeriod.flag = 1;
                womenSafePeriod.mensesTag = 1;
                womenSafePeriods.add(womenSafePeriod);
            }

        }

        return womenSafePeriods;
    }

}

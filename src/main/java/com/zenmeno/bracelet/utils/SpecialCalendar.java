package com.zenmeno.bracelet.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Month facts for the calendar grids (weeks start on Sunday).
 */
public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /** the days of month 1 to 12 (0 stands for the December before) */
    public int getDaysOfMonth(boolean isLeapYear, int month) {
        if (month == 2) {
            return isLeapYear ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    /** the weekday of the month's first day: 0 Sunday … 6 Saturday */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Date getFirstDayOfWeek(Date date) {
        return DateUtil.getFirstDayOfWeek(date);
    }

    public static Date getLastDayOfWeek(Date date) {
        return DateUtil.addDate(DateUtil.getFirstDayOfWeek(date), "dd", 6);
    }
}

package com.zenmeno.bracelet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers. Patterns are SimpleDateFormat patterns ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"...);
 * units are "yyyy", "MM", "dd", "HH", "mm" or "ss". A text that does not match its pattern
 * throws IllegalArgumentException.
 */
public class DateUtil {

    public static Date convertStringToDate(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String convertDateToString(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getNowTime(String pattern) {
        return convertDateToString(pattern, new Date());
    }

    /** the text in pattern from, rewritten in pattern to */
    public static String changeTime(String from, String to, String time) {
        return convertDateToString(to, convertStringToDate(from, time));
    }

    /** as changeTime, with English AM/PM markers ("03:07 PM") whatever the language */
    public static String changeTime2(String from, String to, String time) {
        try {
            return new SimpleDateFormat(to, Locale.ENGLISH).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** the time in 12-hour form: "hh:mm a" for type 1, "h:mm a" for type 0 */
    public static String getTwelveHourFormat(String pattern, String time, int type) {
        return changeTime(pattern, type == 1 ? "hh:mm a" : "h:mm a", time);
    }

    /** 5 gives "05" */
    public static String change(int i) {
        return i < 10 ? "0" + i : "" + i;
    }

    private static int field(String unit) {
        switch (unit) {
            case "yyyy":
                return Calendar.YEAR;
            case "MM":
                return Calendar.MONTH;
            case "dd":
                return Calendar.DATE;
            case "HH":
                return Calendar.HOUR_OF_DAY;
            case "mm":
                return Calendar.MINUTE;
            default:
                return Calendar.SECOND;
        }
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static Date addDate(Date date, String unit, int amount) {
        Calendar c = calendar(date);
        c.add(field(unit), amount);
        return c.getTime();
    }

    public static String addDate(String pattern, String date, String unit, int amount) {
        return convertDateToString(pattern, addDate(convertStringToDate(pattern, date), unit, amount));
    }

    /** the whole units ("dd", "HH", "mm" or "ss") between the two times, never negative */
    public static long betweenDate(String pattern, String date1, String date2, String unit) {
        long ms = Math.abs(convertStringToDate(pattern, date2).getTime() - convertStringToDate(pattern, date1).getTime());
        switch (unit) {
            case "dd":
                return ms / 86400000L;
            case "HH":
                return ms / 3600000L;
            case "mm":
                return ms / 60000L;
            default:
                return ms / 1000L;
        }
    }

    /** -1, 0 or 1 as date1 is before, equal to or after date2 */
    public static int compareDate(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /** as compareDate(Date, Date); a text that is missing or does not match the pattern (a stamp not yet stored) is the earliest */
    public static int compareDate(String pattern, String date1, String date2) {
        return Long.compare(stamp(pattern, date1), stamp(pattern, date2));
    }

    private static long stamp(String pattern, String date) {
        try {
            return convertStringToDate(pattern, date).getTime();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    public static long getTimeMS(String pattern, String time) {
        return convertStringToDate(pattern, time).getTime();
    }

    /** Calendar.DAY_OF_WEEK: 1 Sunday … 7 Saturday */
    public static int getDayOfWeek(Date date) {
        return calendar(date).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfWeek(String pattern, String date) {
        return getDayOfWeek(convertStringToDate(pattern, date));
    }

    public static int getDayOfMonth(String pattern, String date) {
        return calendar(convertStringToDate(pattern, date)).get(Calendar.DAY_OF_MONTH);
    }

    /** the number of days of the month of date */
    public static int getDaysOfMonth(String pattern, String date) {
        return calendar(convertStringToDate(pattern, date)).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getLastDayOfMonth(String pattern, String date) {
        Calendar c = calendar(convertStringToDate(pattern, date));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return convertDateToString(pattern, c.getTime());
    }

    /** the Sunday that starts the week of date */
    public static Date getFirstDayOfWeek(Date date) {
        return addDate(date, "dd", 1 - getDayOfWeek(date));
    }

    public static String getFirstDayOfWeek(String pattern, String date) {
        return convertDateToString(pattern, getFirstDayOfWeek(convertStringToDate(pattern, date)));
    }

    /** the Saturday that ends the week of date */
    public static String getLastDayOfWeek(String pattern, String date) {
        return addDate(pattern, getFirstDayOfWeek(pattern, date), "dd", 6);
    }

    /** the 7 days, Sunday to Saturday, of the week of date, in pattern */
    public static List<String> getAllDaysOfWeek(String pattern, String date) {
        List<String> days = new ArrayList<>();
        String first = getFirstDayOfWeek(pattern, date);
        for (int i = 0; i < 7; i++) {
            days.add(addDate(pattern, first, "dd", i));
        }
        return days;
    }

    /** every day of the month of date, in pattern */
    public static List<String> getAllDaysOfMonth(String pattern, String date) {
        List<String> days = new ArrayList<>();
        Calendar c = calendar(convertStringToDate(pattern, date));
        int n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= n; i++) {
            c.set(Calendar.DAY_OF_MONTH, i);
            days.add(convertDateToString(pattern, c.getTime()));
        }
        return days;
    }

    /** the 24 hours of the day as "yyyy-MM-dd HH:00:00" */
    public static List<String> getAllHourOfDay(String pattern, String date) {
        List<String> hours = new ArrayList<>();
        String day = changeTime(pattern, "yyyy-MM-dd", date);
        for (int i = 0; i < 24; i++) {
            hours.add(day + " " + change(i) + ":00:00");
        }
        return hours;
    }

    /** true when the time is on the hour (minutes and seconds 0) */
    public static boolean isWholePointTime(String pattern, String time) {
        Calendar c = calendar(convertStringToDate(pattern, time));
        return c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
    }
}

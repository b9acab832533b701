package com.zenmeno.bracelet.utils;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Chinese lunar dates for the calendar grid (ICU's Chinese calendar), with holidays and solar terms.
 */
public class LunarCalendar {
    /** "MMdd name", lunar month and day */
    public static String[] lunarHoliday = {"0101 春节", "0115 元宵", "0505 端午", "0707 七夕", "0815 中秋", "0909 重阳", "1208 腊八"};
    /** "MMdd name" */
    public static String[] solarHoliday = {"0101 元旦", "0308 妇女节", "0501 劳动节", "0601 儿童节", "1001 国庆节"};
    private static final String NUM = "一二三四五六七八九十冬腊";
    private static final String DAY_TENS = "初十廿三";
    /** solar holidays and solar terms of the year shown, "MMdd" to name */
    public Map<String, String> holidays;
    /** the leap month (1 to 12) of the lunar year of the last date asked, 0 if none */
    public int leapMonth;
    private int year;

    /** solarHoliday and the solar terms of year */
    public Map<String, String> addTrems(SolarTremsUtil solarTremsUtil, int year) {
        Map<String, String> map = solarTremsUtil.getSolarTerms(year);
        for (String h : solarHoliday) {
            map.put(h.substring(0, 4), h.substring(5));
        }
        return map;
    }

    /** the lunar year of the last date asked */
    public int getYear() {
        return year;
    }

    /**
     * The lunar text of the date: the day ("初八"); unless isDay, the month ("腊月") on its first day,
     * and with type 1 a holiday or solar term on its day.
     */
    public String getLunarDate(int year, int month, int day, boolean isDay, int type) {
        ChineseCalendar cc = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        int ext = cc.get(ChineseCalendar.EXTENDED_YEAR);
        this.year = ext - 2637;
        int m = cc.get(ChineseCalendar.MONTH) + 1;
        int d = cc.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        ChineseCalendar c = new ChineseCalendar();
        c.clear();
        c.set(ChineseCalendar.EXTENDED_YEAR, ext);
        c.set(ChineseCalendar.DAY_OF_MONTH, 1);
        leapMonth = 0;
        for (int i = 0; i < 13 && c.get(ChineseCalendar.EXTENDED_YEAR) == ext; i++, c.add(ChineseCalendar.MONTH, 1)) {
            if (c.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                leapMonth = c.get(ChineseCalendar.MONTH) + 1;
            }
        }
        if (!isDay && type == 1) {
            String md = DateUtil.change(month) + DateUtil.change(day);
            if (holidays != null && holidays.containsKey(md)) {
                return holidays.get(md);
            }
            for (String h : lunarHoliday) {
                if (!leap && h.startsWith(DateUtil.change(m) + DateUtil.change(d))) {
                    return h.substring(5);
                }
            }
        }
        if (!isDay && d == 1) {
            return (leap ? "闰" : "") + (m == 1 ? "正" : NUM.charAt(m - 1)) + "月";
        }
        return d % 10 == 0 ? (d == 10 ? "初十" : NUM.charAt(d / 10 - 1) + "十") : DAY_TENS.charAt(d / 10) + "" + NUM.charAt(d % 10 - 1);
    }

    /** the zodiac animal of the lunar year */
    public String animalsYear(int year) {
        return "鼠牛虎兔龙蛇马羊猴鸡狗猪".charAt(((year - 4) % 12 + 12) % 12) + "";
    }

    /** the stem-branch (ganzhi) name of the lunar year */
    public String cyclical(int year) {
        int n = ((year - 4) % 60 + 60) % 60;
        return "甲乙丙丁戊己庚辛壬癸".charAt(n % 10) + "" + "子丑寅卯辰巳午未申酉戌亥".charAt(n % 12);
    }
}

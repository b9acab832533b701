package com.zenmeno.bracelet.utils;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The 24 solar terms: the days (China time) on which the sun's ecliptic longitude passes a
 * multiple of 15 degrees, from a low-precision solar position.
 */
public class SolarTremsUtil {
    /** from the spring equinox (0 degrees) on */
    private static final String[] NAMES = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑",
            "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"};

    /** the sun's apparent longitude in degrees at the time ms */
    private static double longitude(long ms) {
        double n = ms / 86400000.0 - 10957.5;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        return ((280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) % 360 + 360) % 360;
    }

    /** the solar terms of the year: "MMdd" to name */
    public Map<String, String> getSolarTerms(int year) {
        Map<String, String> terms = new TreeMap<>();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        while (c.get(Calendar.YEAR) == year) {
            int from = (int) (longitude(c.getTimeInMillis()) / 15);
            String day = DateUtil.change(c.get(Calendar.MONTH) + 1) + DateUtil.change(c.get(Calendar.DAY_OF_MONTH));
            c.add(Calendar.DATE, 1);
            int to = (int) (longitude(c.getTimeInMillis()) / 15);
            if (to != from) {
                terms.put(day, NAMES[to]);
            }
        }
        return terms;
    }
}

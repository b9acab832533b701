package com.zenmeno.bracelet.utils;

import java.nio.charset.Charset;

public class StringHelper {
    /** GB2312 codes (row * 100 + column) where the pinyin initials of the level-1 hanzi change */
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
            3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** the pinyin initial of each hanzi and the other characters as they are, upper-cased: "张san" gives "ZSAN" */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            int code = b.length == 2 ? ((b[0] & 0xff) - 0xA0) * 100 + (b[1] & 0xff) - 0xA0 : 0;
            int i = 0;
            while (i < LETTERS.length() && code >= BOUNDS[i + 1]) {
                i++;
            }
            sb.append(code >= BOUNDS[0] && i < LETTERS.length() ? LETTERS.charAt(i) : c);
        }
        return sb.toString().toUpperCase();
    }
}

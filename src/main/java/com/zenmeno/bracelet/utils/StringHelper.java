package com.zenmeno.bracelet.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StringHelper {

    /** the pinyin initial of each hanzi and the other characters as they are, upper-cased: "张san" gives "ZSAN" */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        return sb.toString().toUpperCase();
    }
}

/*
 * Static helpers for display text: colouring chosen substrings, folding full-width characters to
 * ASCII, formatting numbers with comma grouping, converting between px and dp, and hiding the soft
 * keyboard.
 */
package com.zenmeno.bracelet.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.Locale;

public class TextUtil {

    /**
     * change color of some text
     *
     * @param srcString
     * @param color
     * @param specialStr
     * @return
     */
    public static SpannableStringBuilder formatStringColor(String srcString, int color, String[] specialStr) {

        SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder(srcString);

        // Only the first occurrence of each substring is styled, and each one must occur in
        // srcString, since a missing one gives indexOf -1 and setSpan rejects that range. This
        // variant also sets the size to 20 dp.
        for (String sub : specialStr) {
            fontStyleBuilder.setSpan(new ForegroundColorSpan(color), srcString.indexOf(sub), srcString.indexOf(sub) + sub.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fontStyleBuilder.setSpan(new AbsoluteSizeSpan(20, true), srcString.indexOf(sub), srcString.indexOf(sub) + sub.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return fontStyleBuilder;
    }

    /**
     * change color of some text
     *
     * @param srcString
     * @param color
     * @param specialStr
     * @return
     */
    public static SpannableStringBuilder formatStringColor2(String srcString, int color, String[] specialStr) {

        SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder(srcString);

        for (String sub : specialStr) {
            // 第二个参数是要改变颜色的第一个字符(数)的index
            fontStyleBuilder.setSpan(new ForegroundColorSpan(color), srcString.indexOf(sub), srcString.indexOf(sub) + sub.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return fontStyleBuilder;
    }

    /**
     * 全角角换半角
     *
     * @param input
     * @return
     */
    public static String toDBC(String input) {
        // 12288 is the ideographic space U+3000, mapped to an ASCII space. U+FF01 to U+FF5E are
        // full-width forms of '!' to '~' and shift down by 65248, e.g. full-width 'A' (65313)
        // becomes 65.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 按千分位格式化整数
     *
     * @param num
     * @return
     */
    public static String formatNum(int num) {
        // Locale.ENGLISH makes the group separator a comma and the decimal mark a dot on every
        // device.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        // The "0,000" pattern would zero-pad small values, e.g. 42 to "0,042", so it is used only
        // above 999 in magnitude; with it, -1234567 gives "-1,234,567".
        String style = "0";
        if (Math.abs(num) > 999) {
            style = "0,000";
        }
        df.applyPattern(style);
        return df.format(num);
    }

    public static String formatNum(float num) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        // Up to two decimals, with trailing zeros dropped, so 12.5f gives "12.5". From 1000 up the
        // pattern becomes "0,000.##", so 1234.567f gives "1,234.57".
        String style = "0.##";
        if ((int)num > 999) {
            style = "0,00" + style;
        }
        df.applyPattern(style);
        return df.format(num);
    }

    public static String formatNum(float num, int decimal) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder("0");
        // Adds the dot and `decimal` zeros, so decimal 2 gives "0.00", and with 1234.5f the result
        // is "1,234.50". decimal must be 0 to 7, or the append runs past ".0000000" and throws.
        sb.append(".0000000", 0, decimal+1);
        String style = sb.toString();
        if ((int)num > 999) {
            style = "0,00" + style;
        }
        df.applyPattern(style);
        return df.format(num);
    }

    /**
     * px转dip
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds non-negative values to the nearest whole number, e.g.
        // 45 px at density 2.0 becomes 22.5 + 0.5, which gives 23.
        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * dip转px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        // The same rounding in the other direction: 15 dp at density 1.5 gives 23 px.
        return (int) (dpValue * scale + 0.5f);

    }

    /**
     * 隐藏键盘
     * <p/>
     * TextUtil.hideSoftInputFromWindow(this,myEditText);
     */
    public static void hideSoftInputFromWindow(Activity activity, EditText et) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm
                .hideSoftInputFromWindow(et.getWindowToken(),
                        0);
    }
}

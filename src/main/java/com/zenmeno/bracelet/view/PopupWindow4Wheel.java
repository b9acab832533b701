/*
 * Builds PopupWindows holding up to three WheelView columns for picking values such as weight,
 * height, step goals, times and dates, and reports the pick through PopupWheelLinster. Each preset
 * method builds WheelAdapters and a starting index for every column, then passes them to one of
 * four builder methods. Each builder inflates popup_wheel_dateortime, hides the second and third
 * columns when their adapter is null, and wires the cancel and confirm buttons. The plain builder
 * leaves the columns independent, and the height builder swaps the second column's range when the
 * first column moves. The two date builders rebuild the day column, and in one case also the month
 * column, whenever an earlier column changes. On confirm the listener gets each column's current
 * index and label, and either button then dismisses the popup.
 */
package com.zenmeno.bracelet.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.view.widget.BigNumberWheelAdapter;
import com.zenmeno.bracelet.view.widget.NumericWheelAdapter;
import com.zenmeno.bracelet.view.widget.OnWheelChangedListener;
import com.zenmeno.bracelet.view.widget.StringWheelAdapter;
import com.zenmeno.bracelet.view.widget.WheelAdapter;
import com.zenmeno.bracelet.view.widget.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 滚轮彈窗工廠
 *
 */
public final class PopupWindow4Wheel {
    /**
     * 创建 Weight Wheel 彈窗
     *
     * @param curKiloWeight
     * @param curDecimalWeigth
     * @param minWeight
     * @param maxWeight
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelWeight(Context context, int curKiloWeight, int curDecimalWeigth, final int minWeight, int maxWeight, PopupWheelLinster choiceLinster) {
        // The first column lists whole values from minWeight to maxWeight. curKiloWeight goes
        // unchanged to createPopupWheel as that column's starting item, so callers must pass a
        // position in this list, not the weight itself.
        NumericWheelAdapter weightWheelAdapter = new NumericWheelAdapter(minWeight, maxWeight);
        // The second column holds the digits 0 to 9 with the ".%d" pattern and starts at
        // curDecimalWeigth. There is no third adapter, so -1 is passed as its index.
        NumericWheelAdapter minuteWheelAdapter = new NumericWheelAdapter(0, 9, ".%d");
        // Neither column is cyclic. The null third adapter makes the builder hide that column.
        return createPopupWheel(context, weightWheelAdapter, false, curKiloWeight, minuteWheelAdapter, curDecimalWeigth, null, -1, choiceLinster);
    }

    /**
     * 创建 StepLength Wheel 彈窗
     *
     * @param curIntCm
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelStepLengthMetric(Context context, int curIntCm, PopupWheelLinster choiceLinster) {
        // Only one column is shown. curIntCm is used as the starting item with no offset applied,
        // unlike the step presets further down, which subtract the first value and divide by the
        // step.
        BigNumberWheelAdapter stepLengthWheelAdapter = new BigNumberWheelAdapter(20, 200, 1);
        return createPopupWheel(context, stepLengthWheelAdapter, false, curIntCm, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建 StepLength Wheel 彈窗
     *
     * @param curFeet
     * @param curDecimalInch
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelStepLengthBritish(Context context, int curFeet, int curDecimalInch, PopupWheelLinster choiceLinster) {
        // Same two-column layout as the weight popup: the first column runs from 0 to 5 and starts
        // at curFeet, and the second holds the ".%d" digit and starts at curDecimalInch.
        NumericWheelAdapter weightWheelAdapter = new NumericWheelAdapter(0, 5);
        NumericWheelAdapter minuteWheelAdapter = new NumericWheelAdapter(0, 9, ".%d");
        return createPopupWheel(context, weightWheelAdapter, false, curFeet, minuteWheelAdapter, curDecimalInch, null, -1, choiceLinster);
    }

    /**
     * 创建男女彈出窗
     *
     * @param context
     * @param curTag
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelSex(Context context, int curTag, PopupWheelLinster choiceLinster) {
        // Two labels read from resources, female first and male second. curTag is the starting
        // index, so 0 selects the first label and 1 the second, and the confirm callback returns
        // the index in the same order.
        StringWheelAdapter sexWheelAdapter = new StringWheelAdapter(new String[]{context.getResources().getString(R.string.female), context.getResources().getString(R.string.male)});
        return createPopupWheel(context, sexWheelAdapter, false, curTag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建显示女性经期彈出窗
     *
     * @param context
     * @param curTag
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelShowFemaleMenstrual(Context context, int curTag, PopupWheelLinster choiceLinster) {
        // Same single-column pattern. Index 0 is the show label and index 1 the not-show label.
        StringWheelAdapter sexWheelAdapter = new StringWheelAdapter(new String[]{context.getResources().getString(R.string.show_female_menstrual), context.getResources().getString(R.string.not_show_female_menstrual)});
        return createPopupWheel(context, sexWheelAdapter, false, curTag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建心率检测周期彈出窗
     *
     * @param context
     * @param curTag
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelHeartRateCycle(Context context, int curTag, PopupWheelLinster choiceLinster) {
        // These are fixed labels, not resources. curTag indexes into them, so 1 starts on "15",
        // and the callback returns both the index and the label text.
        StringWheelAdapter sexWheelAdapter = new StringWheelAdapter(new String[]{"7", "15", "30"});
        return createPopupWheel(context, sexWheelAdapter, false, curTag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建温度范围彈出窗
     *
     * @param context
     * @param curTag
     * @param unit
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelTempRange(Context context, int curTag, int unit, PopupWheelLinster choiceLinster) {
        // Chooses between two fixed lists of three labels.
        String[] s;
        // Only a unit of exactly 1 picks the first list. Any other value, 0 included, falls to the
        // else branch and picks the second list.
        if (unit == 1) {
            s = new String[]{"4", "5", "6"};
        } else {
            s = new String[]{"7", "9", "11"};
        }
        StringWheelAdapter sexWheelAdapter = new StringWheelAdapter(s);
        return createPopupWheel(context, sexWheelAdapter, false, curTag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建时制彈出窗
     *
     * @param context
     * @param curTimeFormat
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelTimeFormat(Context context, int curTimeFormat, PopupWheelLinster choiceLinster) {
        // Maps the clock setting to an item index. Only 24 gives index 0; every other value, not
        // just 12, gives index 1.
        int tag;
        if (curTimeFormat == 24) {
            tag = 0;
        } else {
            tag = 1;
        }
        // The label order here must match the tag mapping above: index 0 is the 24-hour label and
        // index 1 the 12-hour label.
        StringWheelAdapter wheelAdapter = new StringWheelAdapter(new String[]{context.getString(R.string.timeformat_24), context.getString(R.string.timeformat_12)});
        return createPopupWheel(context, wheelAdapter, false, tag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建睡眠目标 Wheel 彈窗
     *
     * @param context
     * @param curTime
     * @param curMinute
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelSleepTarget(Context context, int curTime, int curMinute, PopupWheelLinster choiceLinster) {
        // Hours start at 5, so curTime - 5 turns an hour count into its index; for example, 7
        // hours gives index 2. Each label appends the localized hour or minute word after the
        // number.
        NumericWheelAdapter hourWheelAdapter = new NumericWheelAdapter(5, 10, "%d " + context.getResources().getString(R.string.hour));
        BigNumberWheelAdapter miniteWheelAdapter = new BigNumberWheelAdapter(0, 30, 30, "%d " + context.getResources().getString(R.string.minute));
        // The minute index is curMinute / 30, so 0 gives 0 and 30 gives 1. A value such as 45 is
        // truncated to 1 by integer division.
        return createPopupWheel(context, hourWheelAdapter, false, curTime - 5, miniteWheelAdapter, curMinute / 30, null, -1, choiceLinster);
    }

    /**
     * 创建单位彈出窗
     *
     * @param context
     * @param curTag
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelUnit(Context context, int curTag, PopupWheelLinster choiceLinster) {
        // Index 0 is the metric label and index 1 the British label.
        StringWheelAdapter sexWheelAdapter = new StringWheelAdapter(new String[]{context.getResources().getString(R.string.unit_metric), context.getResources().getString(R.string.unit_british)});
        return createPopupWheel(context, sexWheelAdapter, false, curTag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建提醒彈出窗
     *
     * @param context
     * @param curNotice
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPoputWheelNotice(Context context, int curNotice, PopupWheelLinster choiceLinster) {
        // Index 0 is the cancel label and index 1 the confirm label. curNotice selects the
        // starting item.
        StringWheelAdapter sexWheelAdapter = new StringWheelAdapter(new String[]{context.getResources().getString(R.string.notict_cancel), context.getResources().getString(R.string.notice_sure)});
        return createPopupWheel(context, sexWheelAdapter, false, curNotice, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建 Height Wheel 彈窗
     *
     * @param curIntCm
     * @param curDecimalCm
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelHeight(Context context, int curIntCm, int curDecimalCm, int minCm, int maxCm, PopupWheelLinster choiceLinster) {
        // The whole-number column runs from minCm to maxCm. This preset routes to the height
        // builder, not createPopupWheel, so the decimal column's range can follow the first column
        // while the user scrolls.
        NumericWheelAdapter heightWheelAdapter = new NumericWheelAdapter(minCm, maxCm);
        NumericWheelAdapter decimalWheelAdapter = null;
        // When curDecimalCm is -1 the decimal adapter stays null and the builder hides the second
        // column, leaving a one-column picker.
        if (-1 != curDecimalCm) {
            // By default the decimals run from .00 to .99 with two digits. A starting curIntCm of
            // 0 narrows them to 80–99, and 6 narrows them to 0–50. These are the same cut-offs the
            // height builder's change listener applies later.
            decimalWheelAdapter = new NumericWheelAdapter(0, 99, ".%1$02d");
            if (curIntCm == 0) {
                decimalWheelAdapter = new NumericWheelAdapter(80, 99, ".%1$02d");
            } else if (6 == curIntCm) {
                decimalWheelAdapter = new NumericWheelAdapter(0, 50, ".%1$02d");
            }
        }
        // isCyclic is true, so both visible columns wrap around.
        return createPopupWheelHeight(context, heightWheelAdapter, true, curIntCm, decimalWheelAdapter, curDecimalCm, null, -1, choiceLinster);
    }

    /**
     * 创建 Age Wheel 彈窗
     *
     * @param curAge
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelAge(Context context, int curAge, int dayDefault, PopupWheelLinster choiceLinster) {
        // A single cyclic column of the numbers 1 to 130, starting at item curAge.
        NumericWheelAdapter heightWheelAdapter = new NumericWheelAdapter(1, 130);
        return createPopupWheel(context, heightWheelAdapter, true, curAge, null, dayDefault, null, -1, choiceLinster);
    }

    /**
     * 创建心率提醒彈出窗
     *
     * @param context
     * @param curInt
     * @param curDecimal
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelHeartRateNotice(Context context, int curInt, int curDecimal, PopupWheelLinster choiceLinster) {
        // curInt is used as the starting item with no offset. The column is not cyclic.
        BigNumberWheelAdapter heightWheelAdapter = new BigNumberWheelAdapter(80, 150, 5);
        return createPopupWheel(context, heightWheelAdapter, false, curInt, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建心率测量频率彈出窗
     *
     * @param context
     * @param curTag
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelHeartRateMenuseFreq(Context context, int curTag, PopupWheelLinster choiceLinster) {
        // Seven fixed labels, with curTag as the starting index; for example, 3 starts on "15".
        StringWheelAdapter wheelAdapter = new StringWheelAdapter(new String[]{"0", "5", "10", "15", "20", "30", "60"});
        return createPopupWheel(context, wheelAdapter, false, curTag, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建计步目标步數彈窗
     *
     * @param context
     * @param curInt
     * @param curDecimal
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelStep(Context context, int curInt, int curDecimal, PopupWheelLinster choiceLinster) {
        // (curInt - 2000) / 1000 turns a step goal into an index counted from 2000 in steps of
        // 1000, the same numbers passed to the adapter. For example, 8000 gives 6, and integer
        // division also sends 8500 to 6.
        BigNumberWheelAdapter heightWheelAdapter = new BigNumberWheelAdapter(2000, 20000, 1000);
        return createPopupWheel(context, heightWheelAdapter, true, (curInt - 2000) / 1000, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建基础代謝彈窗
     *
     * @param context
     * @param curInt
     * @param gender
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelBasicMetabolic(Context context, int curInt, int gender, PopupWheelLinster choiceLinster) {

        BigNumberWheelAdapter heightWheelAdapter = null;
        // Gender 1 uses the 1000–3000 list and gender 0 the 800–2500 list. curInt is rewritten
        // from a value into an index on that list, so 1500 becomes 5 for gender 1 and 7 for gender
        // 0.
        if (gender == 1) {
            heightWheelAdapter = new BigNumberWheelAdapter(1000, 3000, 100);
            curInt = (curInt - 1000) / 100;
        } else if (gender == 0) {
            heightWheelAdapter = new BigNumberWheelAdapter(800, 2500, 100);
            curInt = (curInt - 800) / 100;
        }

        // The rewritten curInt is passed as the first index, and the column is cyclic.
        return createPopupWheel(context, heightWheelAdapter, true, curInt, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建计步提醒步數彈窗
     *
     * @param context
     * @param curInt
     * @param curDecimal
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelStepNotice(Context context, int curInt, int curDecimal, PopupWheelLinster choiceLinster) {
        BigNumberWheelAdapter heightWheelAdapter = new BigNumberWheelAdapter(5000, 20000, 5000);
        // The index is (curInt - 5000) / 5000, so 5000 gives 0 and 15000 gives 2. The column is
        // not cyclic.
        return createPopupWheel(context, heightWheelAdapter, false, (curInt - 5000) / 5000, null, -1, null, -1, choiceLinster);
    }

    /**
     * 创建 Date Wheel
     *
     * @param year
     * @param month
     * @param day
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelYearMonthDayForUS(Context context, int year, int month, int day, PopupWheelLinster choiceLinster) {
        // Joins year and month into text so DateUtil.getDaysOfMonth can size the starting day
        // column to that month's length.
        String dayString = String.format("%1$2d-%2$2d", year, month);
        int rangeDay = DateUtil.getDaysOfMonth("yyyy-MM", dayString);

        // Years run from 2014 to 2049, and the starting index is year - 2014; for example, 2016
        // gives 2.
        NumericWheelAdapter yearWheelAdapter = new NumericWheelAdapter(2014, 2049);
        WheelAdapter monthWheelAdapter;
        // AppConstants.lanCode decides the month labels: "en-us" uses the names in
        // AppConstants.MONTHS, and any other code uses the numbers 1 to 12. In both cases index 0
        // is the first month, so month - 1 is the index.
        if ("en-us".equals(AppConstants.lanCode)) {
            monthWheelAdapter = new StringWheelAdapter(AppConstants.MONTHS);
        } else {
            monthWheelAdapter = new NumericWheelAdapter(1, 12);
        }
        // Day labels run from 1 to the month length found above, so day - 1 is the starting index.
        NumericWheelAdapter dayWheelAdapter = new NumericWheelAdapter(1, rangeDay);
        // Goes to the adapter overload of createPopupWheelYearMonthDay, which resizes the day
        // column when the year or month changes. That overload takes the month from the wheel
        // index plus one, so the month-name labels never reach DateUtil.
        return createPopupWheelYearMonthDay(context, yearWheelAdapter, true, year - 2014, monthWheelAdapter, month - 1, dayWheelAdapter, day - 1, choiceLinster);
    }


    /**
     * 创建 Date Wheel
     *
     * @param nowYear
     * @param oneIndex
     * @param twoIndex
     * @param threeIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelFemaleYearMonthDay(Context context, int nowYear, int oneIndex, int twoIndex, int threeIndex, PopupWheelLinster choiceLinster) {
        NumericWheelAdapter yearWheelAdapter;
        int flag;
        // This test is true only for month index 0. In that case the year column offers nowYear -
        // 1 and nowYear, and flag 1 selects nowYear; otherwise only nowYear is offered, and flag 0
        // selects it.
        if (((twoIndex + 1) == 1)) {
            yearWheelAdapter = new NumericWheelAdapter(nowYear - 1, nowYear);
            flag = 1;
        } else {
            yearWheelAdapter = new NumericWheelAdapter(nowYear, nowYear);
            flag = 0;
        }

        // Today's date as year, dash and unpadded month. The substring(0, 4) calls below take its
        // year part.
        String currentDay = DateUtil.convertDateToString("yyyy-M", new Date());
        // By default the months run from 1 up to twoIndex + 1, the month given by the caller.
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(1, twoIndex + 1, "%1$02d");
        // nowYear - 1 + flag equals nowYear in both branches. If that year is today's year, the
        // month column is rebuilt to end at today's month.
        if (currentDay.substring(0, 4).equalsIgnoreCase((nowYear - 1 + flag) + "")) {
            monthWheelAdapter = new NumericWheelAdapter(1, Integer.parseInt(DateUtil.convertDateToString("M", new Date())), "%1$02d");
        }
        // By default the days run from 1 to 31 with two-digit labels.
        NumericWheelAdapter dayWheelAdapter = new NumericWheelAdapter(1, 31, "%1$02d");
        // When nowYear and month twoIndex + 1 compare equal to today's year and month under the
        // "yyyy-M" pattern, the day column ends at today's day of the month.
        if (DateUtil.compareDate("yyyy-M", currentDay, nowYear + "-" + (twoIndex + 1)) == 0) {
            dayWheelAdapter = new NumericWheelAdapter(1, Integer.parseInt(DateUtil.convertDateToString("d", new Date())), "%1$02d");
        }
        // flag becomes the year index, while twoIndex and threeIndex go through unchanged. The
        // builder's listeners then keep months and days from going past today as the user scrolls.
        return createPopupWheelFemaleYearMonthDay(context, yearWheelAdapter, true, flag, monthWheelAdapter, twoIndex, dayWheelAdapter, threeIndex, choiceLinster);
    }

    /**
     * 创建 Date Wheel for 分享运动记录
     *
     * @param nowYear
     * @param oneIndex
     * @param twoIndex
     * @param threeIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelShareReportYearMonthDay(Context context, int nowYear, int oneIndex, int twoIndex, int threeIndex, PopupWheelLinster choiceLinster) {
        // Years run from 2015 to nowYear, so oneIndex + 2015 is the year at that index; index 0 is
        // 2015.
        NumericWheelAdapter yearWheelAdapter = new NumericWheelAdapter(2015, nowYear);
        String currentDay = DateUtil.convertDateToString("yyyy-M", new Date());
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(1, 12, "%1$02d");
        // If the year at oneIndex is today's year, the month column ends at today's month instead
        // of 12.
        if (currentDay.substring(0, 4).equalsIgnoreCase((oneIndex + 2015) + "")) {
            monthWheelAdapter = new NumericWheelAdapter(1, Integer.parseInt(DateUtil.convertDateToString("M", new Date())), "%1$02d");
        }
        NumericWheelAdapter dayWheelAdapter = new NumericWheelAdapter(1, 31, "%1$02d");
        // If the selected year and month compare equal to today's, the day column ends at today's
        // day of the month.
        if (DateUtil.compareDate("yyyy-M", currentDay, (oneIndex + 2015) + "-" + (twoIndex + 1)) == 0) {
            dayWheelAdapter = new NumericWheelAdapter(1, Integer.parseInt(DateUtil.convertDateToString("d", new Date())), "%1$02d");
        }
        // Uses the builder that clamps months and days to today, with oneIndex as the starting
        // year index.
        return createPopupWheelFemaleYearMonthDay(context, yearWheelAdapter, true, oneIndex, monthWheelAdapter, twoIndex, dayWheelAdapter, threeIndex, choiceLinster);
    }


    /**
     * 创建 Date Wheel
     *
     * @param nowYear
     * @param oneIndex
     * @param twoIndex
     * @param threeIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelYearMonthDay(Context context, int nowYear, int oneIndex, int twoIndex, int threeIndex, PopupWheelLinster choiceLinster) {
        // Today's year and month are read once and used both for the year range and for the caps
        // below.
        String currentDay = DateUtil.convertDateToString("yyyy-M", new Date());
        // Year labels start at 2013, so oneIndex maps to year 2013 + oneIndex.
        int year = 2013 + oneIndex;
        // The year column ends at the current year parsed from today's date, so it gains one entry
        // each new year. nowYear is not read in this method.
        NumericWheelAdapter yearWheelAdapter = new NumericWheelAdapter(2013, Integer.parseInt(currentDay.substring(0, 4)));
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(1, 12, "%1$02d");
        // If the selected year is the current one, the month column stops at today's month.
        if (currentDay.substring(0, 4).equalsIgnoreCase(year + "")) {
            monthWheelAdapter = new NumericWheelAdapter(1, Integer.parseInt(DateUtil.convertDateToString("M", new Date())), "%1$02d");
        }
        NumericWheelAdapter dayWheelAdapter = new NumericWheelAdapter(1, 31, "%1$02d");
        // If the selected year and month equal today's, the day column stops at today's day.
        if (DateUtil.compareDate("yyyy-M", currentDay, year + "-" + (twoIndex + 1)) == 0) {
            dayWheelAdapter = new NumericWheelAdapter(1, Integer.parseInt(DateUtil.convertDateToString("d", new Date())), "%1$02d");
        }
        // Like the other two date presets, this uses the builder whose listeners clamp months and
        // days to today.
        return createPopupWheelFemaleYearMonthDay(context, yearWheelAdapter, true, oneIndex, monthWheelAdapter, twoIndex, dayWheelAdapter, threeIndex, choiceLinster);
    }

    /**
     * 创建年份 Wheel
     *
     * @param oneIndex
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelYear(Context context, int oneIndex, int twoIndex, PopupWheelLinster choiceLinster) {
        // A cyclic column of the years 2014 to 2100, starting at item oneIndex.
        NumericWheelAdapter yearWheelAdapter = new NumericWheelAdapter(2014, 2100);
        return createPopupWheel(context, yearWheelAdapter, true, oneIndex, null, twoIndex, null, -1, choiceLinster);
    }

    /**
     * 创建 20 到 45 的数字 Wheel
     *
     * @param oneIndex
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelMonth(Context context, int oneIndex, int twoIndex, PopupWheelLinster choiceLinster) {
        // A single cyclic column of the numbers 20 to 45, starting at item oneIndex.
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(20, 45);
        return createPopupWheel(context, monthWheelAdapter, true, oneIndex, null, twoIndex, null, -1, choiceLinster);
    }

    /**
     * 创建 2 到 12 的数字 Wheel
     *
     * @param oneIndex
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheel2To12(Context context, int oneIndex, int twoIndex, PopupWheelLinster choiceLinster) {
        // A single cyclic column of the numbers 2 to 12, starting at item oneIndex.
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(2, 12);
        return createPopupWheel(context, monthWheelAdapter, true, oneIndex, null, twoIndex, null, -1, choiceLinster);
    }

    /**
     * 创建 15 到 60 的数字 Wheel
     *
     * @param oneIndex
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheel15To60(Context context, int oneIndex, int twoIndex, PopupWheelLinster choiceLinster) {
        // A single cyclic column of the numbers 15 to 60, starting at item oneIndex.
        NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(15, 60);
        return createPopupWheel(context, monthWheelAdapter, true, oneIndex, null, twoIndex, null, -1, choiceLinster);
    }

    /**
     * 创建 Time Wheel
     *
     * @param hourIndex
     * @param minuteIndex
     * @param otherIndex    上午/下午 下標
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheel4Time(Context context, int hourIndex, int minuteIndex, int otherIndex, PopupWheelLinster choiceLinster) {
        PopupWindow window;
        // Minutes 0 to 59 are shared by both clock modes, with minuteIndex used directly as the
        // item.
        NumericWheelAdapter minuteWheelAdapter = new NumericWheelAdapter(0, 59);
        // Only an AppConstants.timeFormat of 12 gives hours 1 to 12 plus an am/pm column. Any
        // other value gives hours 0 to 23 and no third column.
        if (AppConstants.timeFormat == 12) {
            // In 12-hour mode hourIndex is a clock hour, so hourIndex - 1 is its item; for
            // example, 1 gives 0 and 12 gives 11.
            NumericWheelAdapter hourWheelAdapter = new NumericWheelAdapter(1, 12);
            StringWheelAdapter amWheelAdapter = new StringWheelAdapter(new String[]{context.getString(R.string.am), context.getString(R.string.pm)});
            // For the four language codes listed, the am/pm column comes first, ahead of hours and
            // minutes; for every other code it comes last. The callback's positions shift with the
            // layout, so the listener must read am/pm from the first slot for those codes and from
            // the third otherwise.
            switch (AppConstants.lanCode) {
                case "zh-cn":
                case "zh-hk":
                case "ko-kr":
                case "ja-jp":
                    window = createPopupWheel(context, amWheelAdapter, false, otherIndex, hourWheelAdapter, hourIndex - 1, minuteWheelAdapter, minuteIndex, choiceLinster);
                    break;
                default:
                    window = createPopupWheel(context, hourWheelAdapter, false, hourIndex - 1, minuteWheelAdapter, minuteIndex, amWheelAdapter, otherIndex, choiceLinster);
                    break;
            }
        } else {
            // In 24-hour mode hourIndex is used unchanged, because the labels start at 0.
            NumericWheelAdapter hourWheelAdapter = new NumericWheelAdapter(0, 23);
            window = createPopupWheel(context, hourWheelAdapter, false, hourIndex, minuteWheelAdapter, minuteIndex, null, -1, choiceLinster);
        }
        return window;
    }

    /**
     * 最後調用的
     *
     * @param oneAdapter
     * @param oneIndex
     * @param twoAdapter
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheel(Context context, final WheelAdapter oneAdapter, boolean isCyclic, int oneIndex, final WheelAdapter twoAdapter, int twoIndex, final WheelAdapter threeAdapter, int threeIndex, final PopupWheelLinster choiceLinster) {
        // The generic builder behind most presets. All three WheelViews come from one inflated
        // layout: the first is always shown, and the second and third appear only with a non-null
        // adapter. The single isCyclic flag applies to every visible column.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_wheel_dateortime, null);
        final WheelView oneWheel = (WheelView) view.findViewById(R.id.wheel_one);
        oneWheel.setAdapter(oneAdapter);
        oneWheel.setCyclic(isCyclic);
        // A negative start index is clamped to 0, which is why callers can pass -1 for columns
        // they leave out.
        oneWheel.setCurrentItem(oneIndex < 0 ? 0 : oneIndex, false);

        final WheelView twoWheel = (WheelView) view.findViewById(R.id.wheel_two);
        if (null != twoAdapter) {
            twoWheel.setAdapter(twoAdapter);
            twoWheel.setCyclic(isCyclic);
            twoWheel.setCurrentItem(twoIndex < 0 ? 0 : twoIndex, false);
        } else {
            // A hidden column still exists, and the confirm handler still reads its current item.
            // For such a column it reports the index with a null string.
            twoWheel.setVisibility(View.GONE);
        }

        final WheelView threeWheel = (WheelView) view.findViewById(R.id.wheel_three);
        if (null != threeAdapter) {
            threeWheel.setAdapter(threeAdapter);
            threeWheel.setCyclic(isCyclic);
            // Only the third column is set visible explicitly when it has an adapter.
            threeWheel.setVisibility(View.VISIBLE);
            threeWheel.setCurrentItem(threeIndex < 0 ? 0 : threeIndex, false);
        } else {
            threeWheel.setVisibility(View.GONE);
        }

        // The popup is full width and as tall as its content. It is focusable, outside touches are
        // disabled, and it uses an empty BitmapDrawable as its background.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.default_popwindow_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Button btCancle = (Button) view.findViewById(R.id.popup_wheel_cancle);
        Button btConfirm = (Button) view.findViewById(R.id.popup_wheel_confirm);
        // One listener serves both buttons and tells them apart by view id. A null choiceLinster
        // only means nothing is reported; the popup is still dismissed.
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popup_wheel_cancle:
                        if (null != choiceLinster) {
                            choiceLinster.cancel();
                        }
                        break;
                    case R.id.popup_wheel_confirm:
                        if (null != choiceLinster) {
                            // The indexes are read when confirm is pressed, so they reflect any
                            // scrolling done since the popup was built.
                            int oneIndex = oneWheel.getCurrentItem();
                            int twoIndex = twoWheel.getCurrentItem();
                            int threeIndex = threeWheel.getCurrentItem();
                            // Labels come from the adapters captured at build time, which this
                            // builder never replaces. A column without an adapter reports its
                            // index with a null string.
                            choiceLinster.choice(oneIndex, oneAdapter.getItem(oneIndex), twoIndex, null != twoAdapter ? twoAdapter.getItem(twoIndex) : null, threeIndex, null != threeAdapter ? threeAdapter.getItem(threeIndex) : null);
                        }
                        break;
                    default:
                        break;
                }
                // Dismissal happens after the callback, so the listener runs while the popup is
                // still showing.
                popupWindow.dismiss();
            }
        };

        // Both buttons share the listener above.
        btCancle.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);
        return popupWindow;
    }

    /**
     * 最後調用的
     *
     * @param oneAdapter
     * @param oneIndex
     * @param twoAdapter
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelHeight(Context context, final WheelAdapter oneAdapter, boolean isCyclic, int oneIndex, WheelAdapter twoAdapter, int twoIndex, WheelAdapter threeAdapter, int threeIndex, final PopupWheelLinster choiceLinster) {
        // Same as createPopupWheel, except that a listener on the first column swaps the second
        // column's adapter. twoAdapterFinal only records whether a second column existed when the
        // popup was built.
        final WheelAdapter twoAdapterFinal = twoAdapter;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_wheel_dateortime, null);
        final WheelView oneWheel = (WheelView) view.findViewById(R.id.wheel_one);
        oneWheel.setAdapter(oneAdapter);
        oneWheel.setCyclic(isCyclic);
        oneWheel.setCurrentItem(oneIndex < 0 ? 0 : oneIndex, false);

        final WheelView twoWheel = (WheelView) view.findViewById(R.id.wheel_two);
        if (null != twoAdapter) {
            twoWheel.setAdapter(twoAdapter);
            twoWheel.setCyclic(isCyclic);
            twoWheel.setCurrentItem(twoIndex < 0 ? 0 : twoIndex, false);
        } else {
            twoWheel.setVisibility(View.GONE);
        }

        // 按整数位调整小数位的可选范围
        oneWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Rules keyed on the first column's index: index 0 limits the decimals to 80–99,
                // index 6 limits them to 0–50, and other indexes use 0–99. A pair of old and new
                // indexes matched by none of the branches leaves the second column as it is.
                WheelAdapter twoAdapter = new NumericWheelAdapter(0, 99, ".%1$02d");
                if (newValue == 0) {
                    // The 80–99 list replaces whatever the second column held.
                    twoAdapter = new NumericWheelAdapter(80, 99, ".%1$02d");
                    twoWheel.setAdapter(twoAdapter);
                    // Moving from 1 to 0 shifts the item down by 80: item 85 on the full list
                    // (.85) becomes item 5 on the 80–99 list. Items below 80 drop to item 0, which
                    // is .80.
                    if (1 == oldValue) {
                        twoWheel.setCurrentItem(twoWheel.getCurrentItem() - 80 >= 0 ? twoWheel.getCurrentItem() - 80 : 0);
                    } else if (6 == oldValue) {
                        // Moving from 6 to 0 resets to item 0, which is .80.
                        twoWheel.setCurrentItem(0);
                    }
                } else if (6 == newValue) {
                    // Index 6 allows only .00 to .50.
                    twoAdapter = new NumericWheelAdapter(0, 50, ".%1$02d");
                    twoWheel.setAdapter(twoAdapter);
                    // From any index other than 0, an item above 50 is pulled down to 50.
                    if (0 != oldValue && twoWheel.getCurrentItem() > 50) {

                        twoWheel.setCurrentItem(50);
                    } else if (0 == oldValue) {
                        // Coming from 0, the item is always set to 50, the top of the new list.
                        twoWheel.setCurrentItem(50);
                    }
                } else if (1 == newValue && 0 == oldValue) {
                    // Moving from 0 to 1 restores the full 0–99 list.
                    twoWheel.setAdapter(twoAdapter);
                    // Adding 80 undoes the shift made when entering index 0, so item 5 (.85)
                    // becomes item 85 again.
                    twoWheel.setCurrentItem(twoWheel.getCurrentItem() + 80);
                } else if (5 == newValue && 6 == oldValue) {
                    // Moving from 6 to 5 restores the full 0–99 list.
                    twoWheel.setAdapter(twoAdapter);
                    // The current item is reapplied unchanged, because items 0 to 50 stand for the
                    // same decimals on both lists.
                    twoWheel.setCurrentItem(twoWheel.getCurrentItem());
                }
            }
        });

        final WheelView threeWheel = (WheelView) view.findViewById(R.id.wheel_three);
        if (null != threeAdapter) {
            threeWheel.setAdapter(threeAdapter);
            threeWheel.setCyclic(isCyclic);
            threeWheel.setVisibility(View.VISIBLE);
            threeWheel.setCurrentItem(threeIndex < 0 ? 0 : threeIndex, false);
        } else {
            threeWheel.setVisibility(View.GONE);
        }

        // The popup settings match those in createPopupWheel.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.default_popwindow_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Button btCancle = (Button) view.findViewById(R.id.popup_wheel_cancle);
        Button btConfirm = (Button) view.findViewById(R.id.popup_wheel_confirm);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popup_wheel_cancle:
                        if (null != choiceLinster) {
                            choiceLinster.cancel();
                        }
                        break;
                    case R.id.popup_wheel_confirm:
                        if (null != choiceLinster) {
                            int oneIndex = oneWheel.getCurrentItem();
                            int twoIndex = twoWheel.getCurrentItem();
                            int threeIndex = threeWheel.getCurrentItem();
                            // The label is read through twoWheel.getAdapter() because the listener
                            // above may have replaced the adapter captured at build time. Reading
                            // the old one would pair the new index with the wrong list.
                            choiceLinster.choice(oneIndex, oneAdapter.getItem(oneIndex), twoIndex, null != twoAdapterFinal ? twoWheel.getAdapter().getItem(twoIndex) : null, threeIndex, null != threeAdapter ? threeWheel.getAdapter().getItem(threeIndex) : null);
                        }
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        };

        btCancle.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);
        return popupWindow;
    }

    /**
     * 最後調用的
     *
     * @param oneAdapter
     * @param oneIndex
     * @param twoAdapter
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelFemaleYearMonthDay(Context context, final WheelAdapter oneAdapter, boolean isCyclic, int oneIndex, final WheelAdapter twoAdapter, final int twoIndex, final WheelAdapter threeAdapter, int threeIndex, final PopupWheelLinster choiceLinster) {
        // A date builder whose columns are cyclic only when they hold more than five items. Its
        // change listeners rebuild the month and day columns so they stop at today's month and day
        // when the selected year, or year and month, is today's.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_wheel_dateortime, null);
        final WheelView oneWheel = (WheelView) view.findViewById(R.id.wheel_one);
        oneWheel.setAdapter(oneAdapter);

        // A two-year list, for example, stays non-cyclic, while a twelve-month list wraps.
        if (oneAdapter.getItemsCount() > 5) {
            oneWheel.setCyclic(true);
        } else {
            oneWheel.setCyclic(false);
        }
        oneWheel.setCurrentItem(oneIndex < 0 ? 0 : oneIndex, false);

        final WheelView twoWheel = (WheelView) view.findViewById(R.id.wheel_two);
        if (null != twoAdapter) {
            twoWheel.setAdapter(twoAdapter);
            if (twoAdapter.getItemsCount() > 5) {
                twoWheel.setCyclic(true);
            } else {
                twoWheel.setCyclic(false);
            }
            twoWheel.setCurrentItem(twoIndex < 0 ? 0 : twoIndex, false);
        } else {
            twoWheel.setVisibility(View.GONE);
        }

        final WheelView threeWheel = (WheelView) view.findViewById(R.id.wheel_three);
        if (null != threeAdapter) {
            threeWheel.setAdapter(threeAdapter);
            if (threeAdapter.getItemsCount() > 5) {
                threeWheel.setCyclic(true);
            } else {
                threeWheel.setCyclic(false);
            }
            threeWheel.setVisibility(View.VISIBLE);
            threeWheel.setCurrentItem(threeIndex < 0 ? 0 : threeIndex, false);
        } else {
            threeWheel.setVisibility(View.GONE);
        }

        // When the year changes, the month column is rebuilt first. The day column is then rebuilt
        // for the resulting year and month, in that order, because the day count depends on the
        // new month.
        oneWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Today's date in the yyyy-MM-dd form, so fixed substrings give year (0–4), month
                // (5–7) and day (8–10).
                String currentDay = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
                WheelAdapter twoAdapter = new NumericWheelAdapter(1, 12, "%1$02d");
                // The year label at the new index is compared with the first four characters of
                // today's date. This only matches when the label text is exactly the four-digit
                // year.
                if (currentDay.substring(0, 4).equals(oneWheel.getAdapter().getItem(newValue))) {
                    twoAdapter = new NumericWheelAdapter(1, Integer.parseInt(currentDay.substring(5, 7)), "%1$02d");
                    twoWheel.setAdapter(twoAdapter);
                    // A month index past the new last month is pulled back. For example, with
                    // today's month "05", index 10 becomes 4; parseInt accepts the leading zero.
                    twoWheel.setCurrentItem(twoWheel.getCurrentItem() > Integer.parseInt(currentDay.substring(5, 7)) - 1 ? Integer.parseInt(currentDay.substring(5, 7)) - 1 : twoWheel.getCurrentItem());
                } else {
                    // Any other year gets the full 1–12 list and keeps its month index.
                    twoWheel.setAdapter(twoAdapter);
                }
                // Cyclic mode is recomputed because the month count may have dropped to five or
                // fewer.
                if (twoAdapter.getItemsCount() > 5) {
                    twoWheel.setCyclic(true);
                } else {
                    twoWheel.setCyclic(false);
                }

                //调整日的显示
                String selectYearMonth = oneWheel.getAdapter().getItem(oneWheel.getCurrentItem()) + "-" + twoWheel.getAdapter().getItem(twoWheel.getCurrentItem());
                // Today's date is read again before the day count is worked out.
                currentDay = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
                // The year label, a dash and the month label are joined and sized with the
                // "yyyy-MM" pattern. The month labels use the "%1$02d" pattern, so the joined text
                // can equal the first seven characters of today's date.
                int dayCount = DateUtil.getDaysOfMonth("yyyy-MM", selectYearMonth);
                // In today's year and month, the day count is today's day of the month instead of
                // the month length.
                if (selectYearMonth.equalsIgnoreCase(currentDay.substring(0, 7))) {
                    dayCount = Integer.parseInt(currentDay.substring(8, 10));
                }
                WheelAdapter threeAdapter = new NumericWheelAdapter(1, dayCount, "%1$02d");
                threeWheel.setAdapter(threeAdapter);
                // A selected day past the new count is pulled to the last day. For example, index
                // 30 (the 31st) becomes 29 when the month has 30 days.
                if (threeWheel.getCurrentItem() > dayCount - 1) {
                    threeWheel.setCurrentItem(dayCount - 1);
                }
                // A short count, such as three days early in the current month, makes the day
                // column non-cyclic.
                if (threeAdapter.getItemsCount() > 5) {
                    threeWheel.setCyclic(true);
                } else {
                    threeWheel.setCyclic(false);
                }
            }
        });

        // A month change rebuilds only the day column. It uses the current year label and the
        // month label at the new index, with the same today cap as the year listener.
        twoWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String selectYearMonth = oneWheel.getAdapter().getItem(oneWheel.getCurrentItem()) + "-" + twoWheel.getAdapter().getItem(newValue);
                String currentDay = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
                int dayCount = DateUtil.getDaysOfMonth("yyyy-MM", selectYearMonth);
                if (selectYearMonth.equalsIgnoreCase(currentDay.substring(0, 7))) {
                    dayCount = Integer.parseInt(currentDay.substring(8, 10));
                }
                WheelAdapter threeAdapter = new NumericWheelAdapter(1, dayCount, "%1$02d");
                threeWheel.setAdapter(threeAdapter);
                if (threeWheel.getCurrentItem() > dayCount - 1) {
                    threeWheel.setCurrentItem(dayCount - 1);
                }
                if (threeAdapter.getItemsCount() > 5) {
                    threeWheel.setCyclic(true);
                } else {
                    threeWheel.setCyclic(false);
                }
            }
        });

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.default_popwindow_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Button btCancle = (Button) view.findViewById(R.id.popup_wheel_cancle);
        Button btConfirm = (Button) view.findViewById(R.id.popup_wheel_confirm);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popup_wheel_cancle:
                        if (null != choiceLinster) {
                            choiceLinster.cancel();
                        }
                        break;
                    case R.id.popup_wheel_confirm:
                        if (null != choiceLinster) {
                            int oneIndex = oneWheel.getCurrentItem();
                            int twoIndex = twoWheel.getCurrentItem();
                            int threeIndex = threeWheel.getCurrentItem();
                            // Labels are read through each wheel's current adapter, because the
                            // listeners above replace the month and day adapters. The null checks
                            // still use the build-time adapters, so a column that started hidden
                            // reports null.
                            choiceLinster.choice(oneIndex, oneAdapter.getItem(oneIndex), twoIndex, null != twoAdapter ? twoWheel.getAdapter().getItem(twoIndex) : null, threeIndex, null != threeAdapter ? threeWheel.getAdapter().getItem(threeIndex) : null);
                        }
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        };

        btCancle.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);
        return popupWindow;
    }

    /**
     * 最後調用的
     *
     * @param oneAdapter
     * @param oneIndex
     * @param twoAdapter
     * @param twoIndex
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelYearMonthDay(Context context, final WheelAdapter oneAdapter, boolean isCyclic, int oneIndex, final WheelAdapter twoAdapter, final int twoIndex, final WheelAdapter threeAdapter, int threeIndex, final PopupWheelLinster choiceLinster) {
        // A date builder without today limits: changing the year or month only resizes the day
        // column to that month's length. The first column's cyclic flag is not set here, while the
        // second and third use isCyclic.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_wheel_dateortime, null);
        final WheelView oneWheel = (WheelView) view.findViewById(R.id.wheel_one);
        oneWheel.setAdapter(oneAdapter);
        oneWheel.setCurrentItem(oneIndex < 0 ? 0 : oneIndex, false);

        final WheelView twoWheel = (WheelView) view.findViewById(R.id.wheel_two);
        if (null != twoAdapter) {
            twoWheel.setAdapter(twoAdapter);
            twoWheel.setCyclic(isCyclic);
            twoWheel.setCurrentItem(twoIndex < 0 ? 0 : twoIndex, false);
        } else {
            twoWheel.setVisibility(View.GONE);
        }

        final WheelView threeWheel = (WheelView) view.findViewById(R.id.wheel_three);
        if (null != threeAdapter) {
            threeWheel.setAdapter(threeAdapter);
            threeWheel.setCyclic(isCyclic);
            threeWheel.setVisibility(View.VISIBLE);
            threeWheel.setCurrentItem(threeIndex < 0 ? 0 : threeIndex, false);
        } else {
            threeWheel.setVisibility(View.GONE);
        }

        // The month is taken as the wheel index plus one, not from its label, so it works the same
        // whether the labels are numbers or names. Index 1, for example, becomes month 2 in the
        // joined text.
        oneWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                //调整日的显示
                String selectYearMonth = oneWheel.getAdapter().getItem(oneWheel.getCurrentItem()) + "-" + (twoWheel.getCurrentItem() + 1);
                // dayCount is that month's length from DateUtil. Unlike the other date builder, it
                // is not capped at today.
                int dayCount = DateUtil.getDaysOfMonth("yyyy-MM", selectYearMonth);
                // The rebuilt day list has no format pattern, matching the one built by
                // createPopupWheelYearMonthDayForUS.
                WheelAdapter threeAdapter = new NumericWheelAdapter(1, dayCount);
                threeWheel.setAdapter(threeAdapter);
                // A selected day past the new month's end is pulled to its last day; for example,
                // index 30 becomes 27 for a 28-day month.
                if (threeWheel.getCurrentItem() > dayCount - 1) {
                    threeWheel.setCurrentItem(dayCount - 1);
                }
            }
        });

        // The same resizing happens on a month change, with newValue + 1 as the month.
        twoWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String selectYearMonth = oneWheel.getAdapter().getItem(oneWheel.getCurrentItem()) + "-" + (newValue + 1);
                int dayCount = DateUtil.getDaysOfMonth("yyyy-MM", selectYearMonth);
                WheelAdapter threeAdapter = new NumericWheelAdapter(1, dayCount);
                threeWheel.setAdapter(threeAdapter);
                if (threeWheel.getCurrentItem() > dayCount - 1) {
                    threeWheel.setCurrentItem(dayCount - 1);
                }
            }
        });

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.default_popwindow_anim_style);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        Button btCancle = (Button) view.findViewById(R.id.popup_wheel_cancle);
        Button btConfirm = (Button) view.findViewById(R.id.popup_wheel_confirm);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popup_wheel_cancle:
                        if (null != choiceLinster) {
                            choiceLinster.cancel();
                        }
                        break;
                    case R.id.popup_wheel_confirm:
                        if (null != choiceLinster) {
                            int oneIndex = oneWheel.getCurrentItem();
                            int twoIndex = twoWheel.getCurrentItem();
                            int threeIndex = threeWheel.getCurrentItem();
                            // Month and day labels are read through the wheels' current adapters,
                            // because the listeners swap the day adapter.
                            choiceLinster.choice(oneIndex, oneAdapter.getItem(oneIndex), twoIndex, null != twoAdapter ? twoWheel.getAdapter().getItem(twoIndex) : null, threeIndex, null != threeAdapter ? threeWheel.getAdapter().getItem(threeIndex) : null);
                        }
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        };

        btCancle.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);
        return popupWindow;
    }

    /**
     * 創建提醒周期滾輪彈窗
     *
     * @param context
     * @param isCyclic
     * @param cycleType
     * @param remindDate
     * @param choiceLinster
     * @return
     */
    public static PopupWindow createPopupWheelRemindCycle(Context context, boolean isCyclic, int cycleType, String remindDate, final PopupWheelLinster choiceLinster) {
        // Loads the remind string array from resources and overwrites items 1 and 2 with texts
        // that DateRemindUtil.getCycleDesc builds from remindDate for cycle types 1 and 2.
        String[] oneArr = context.getResources().getStringArray(R.array.remind);
        oneArr[1] = DateRemindUtil.getCycleDesc(context, 1, remindDate);
        oneArr[2] = DateRemindUtil.getCycleDesc(context, 2, remindDate);
        // Only items 0 and 2 reach the wheel, so wheel index 1 shows the type-2 text. cycleType is
        // used directly as the starting index, and the returned index follows the wheel order, not
        // the array order.
        List<String> twoArr = new ArrayList<>();
        twoArr.add(oneArr[0]);
        twoArr.add(oneArr[2]);

        final WheelAdapter oneAdapter = new StringWheelAdapter(twoArr);
        // isCyclic is passed through unchanged to the generic builder.
        return createPopupWheel(context, oneAdapter, isCyclic, cycleType, null, -1, null, -1, choiceLinster);
    }

    /**
     * Wheel 彈出窗選中結果的回調接口
     */
    public interface PopupWheelLinster {
        /**
         * 取消.不回調任何參數
         */
        public void cancel();

        /**
         * 回調 Wheel 的 item .int 下標, String 值
         *
         * @param one
         * @param oneString
         * @param two
         * @param twoString
         * @param three
         * @param threeString
         */
        public void choice(int one, String oneString, int two, String twoString, int three, String threeString);
    }
}

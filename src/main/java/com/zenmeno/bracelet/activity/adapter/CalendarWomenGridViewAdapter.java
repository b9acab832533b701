/*
 * Builds a one-month calendar grid with lunar-date labels and colors each in-month day by women's
 * cycle data. The constructor turns the current year and month plus a month offset into a target
 * year and month. It then calls getCalendar, which asks SpecialCalendar for the month length and
 * starting weekday, and getweek, which fills dayNumber with "day.label" strings and records the
 * header fields and today's cell. getView splits those strings and paints each cell. It highlights
 * the day stored in the global AppConstants year, month and day, marks today, and colors matching
 * WomenSafePeriod entries. chageLinery writes that global selection and refreshes the grid.
 */
package com.zenmeno.bracelet.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.WomenSafePeriod;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.LunarCalendar;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SolarTremsUtil;
import com.zenmeno.bracelet.utils.SpecialCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarWomenGridViewAdapter extends BaseAdapter {
    private boolean isLeapyear = false; // 是否为闰年
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 某月第一天是星期几
    private int lastDaysOfMonth = 0; // 上一个月的总天数
    private Context context;
    /**
     * 42 slots cover six weeks of seven cells; each holds "day.label".
     */
    private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
    public SolarTremsUtil solarTremsUtil = new SolarTremsUtil();
    private SpecialCalendar sc = null;
    private LunarCalendar lc = null;
    private Resources res = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

    /**
     * Stays -1 unless today's date falls inside the displayed month.
     */
    private int currentFlag = -1; // 用于标记今天

    private String showYear = ""; // 用于在头部显示的年份

    private String showMonth = ""; // 用于在头部显示的月份

    private String animalsYear = ""; // 生肖年

    private String leapMonth = ""; // 闰哪一个月

    private String cyclical = ""; // 天干地支
    // 系统当期日期
    private String sysDate = "";
    // 系统年
    private String sys_year = "";
    // 系统月
    private String sys_month = "";
    // 系统日
    private String sys_day = "";

    private String leapYear = ""; // 农历年

    private int stepYear; // 用户滑动后的年，再滑的时候，需要得到此值
    private int stepMonth; // 用户滑动后的月，再滑的时候，需要得到此值
    private int jumpMonth = 0;// 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

    Date baseDate = null;

    /**
     * Incremented by getweek for leading and in-month cells only, and returned by getCount.
     * Trailing next-month cells therefore never reach the grid: a month starting at weekday index
     * 3 with 30 days gives 33 cells.
     */
    private int count = 0;
    //数据集合
    private List<WomenSafePeriod> womenSafePeriods;

    /**
     * The "yyyy-M-d" pattern leaves month and day unpadded, so the sys_ fields can be compared
     * directly with String.valueOf(year/month/day) in getweek.
     */
    public CalendarWomenGridViewAdapter() {
        Date date = new Date();
        sysDate = sdf.format(date);
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
    }

    public CalendarWomenGridViewAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c, List<WomenSafePeriod> womenSafePeriods) {
        this();
        this.context = context;
        sc = new SpecialCalendar();
        lc = new LunarCalendar();

        this.res = rs;
        this.womenSafePeriods = womenSafePeriods;


        this.jumpMonth = jumpMonth;
        this.jumpYear = jumpYear;

        // Both branches below recompute stepYear from year_c and the combined month count alone.
        // For example, month_c 12 with jumpMonth 1 gives 13, so stepYear becomes year_c+1 and
        // stepMonth 1. Month 24 falls into the multiple-of-12 case: year_c+1 and December.
        stepYear = year_c + jumpYear;
        stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            //往下一个月滑动
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            //往上一个月滑动
            stepYear = year_c - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
            if (stepMonth % 12 == 0) {

            }
        }
        // The holiday table for the target year is set on lc before getCalendar builds the month's
        // labels.
        lc.holidays = lc.addTrems(solarTremsUtil, stepYear);
        getCalendar(stepYear, stepMonth);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the selected date globally. getView compares it with zero-padded day and month
     * strings and an unpadded year, so single-digit day and month values must be given as "05" to
     * match.
     */
    public void chageLinery(String year, String month, String day) {
        AppConstants.year = year;
        AppConstants.month = month;
        AppConstants.day = day;
        notifyDataSetChanged();
    }

    // 得到某年的某月的天数且这月的第一天是星期几
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
        lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上月的总天数
        getweek(year, month);
    }

    // 将一个月中的每一天的值添加入数组dayNuber中
    private void getweek(int year, int month) {
        int j = 1;
        String lunarDay = "";
        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) { // 前一个月
                // First visible number of the previous month. With lastDaysOfMonth 31 and
                // dayOfWeek 3, cells 0 to 2 get 29, 30 and 31.
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                lunarDay = "上个月";
                dayNumber[i] = (temp + i) + "." + lunarDay;
                count++;
            } else if (i < daysOfMonth + dayOfWeek) {
                // Unpadded day number, matching the unpadded sys_day from the constructor.
                String day = i - dayOfWeek + 1 + ""; // 得到的日期
                // lc.getYear is read right after this call so that leapYear reflects the lunar
                // year of this day.
                lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false, 1);
                leapYear = lc.getYear() + "";

                dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay;

                // 对于当前月才去标记当前日期
                if (sys_year.equals(String.valueOf(year)) && sys_month.equals(String.valueOf(month)) && sys_day.equals(day)) {
                    currentFlag = i;
                }
                // These header fields are rewritten for every in-month day, so they end up holding
                // the values computed for the month's last day.
                setShowYear(year + "");
                setShowMonth(month + "");
                setAnimalsYear(lc.animalsYear(Integer.valueOf(leapYear)));
                setLeapMonth(lc.leapMonth == 0 ? "" : String.valueOf(lc.leapMonth));
                setCyclical(lc.cyclical(Integer.valueOf(leapYear)));

                count++;
            } else {
                lunarDay = "下个月";
                dayNumber[i] = (j) + "." + lunarDay;
                j++;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.womencalendar_gridview_item, null);
            holdView = new HoldView();
            holdView.ll = (LinearLayout) convertView.findViewById(R.id.calendar_gridview_tv_layout);
            holdView.tv1 = (TextView) convertView.findViewById(R.id.gridview_item_specil_calendar_tv);
            holdView.tv2 = (TextView) convertView.findViewById(R.id.gridview_item_lunar_calendar_tv);
            holdView.view_new = (View) convertView.findViewById(R.id.view_new);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // Splits the "day.label" string built in getweek; index 0 is the day number and index 1 is
        // the lunar or placeholder label.
        String[] dayItem = dayNumber[position].split("\\.");
        String s1 = dayItem[0]; // 天
        String s2;
        if (TextUtils.equals(AppConstants.POSTLANGCHECKID, "21")) {
            //如果是台湾
            s2 = CommonMethod.getTaiWan(dayItem[1]);
        } else {
            s2 = dayItem[1];
        }

        if (!TextUtils.isEmpty(s1)) {
            holdView.tv1.setText(s1);
            holdView.tv1.setTextSize(16);
            holdView.tv1.setTextColor(Color.BLACK);

        }
        // Only cells between the first and last day of the month stay visible; leading cells are
        // made invisible but keep their slot so the weekday columns line up.
        if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
            // 当前月信息显示
            convertView.setVisibility(View.VISIBLE);
            holdView.tv1.setVisibility(View.VISIBLE);
            int detail_month = stepMonth;// 日期详细信息显示的当月的月份
            int detail_day = position - dayOfWeek + 1;// 日期详细信息显示的当月的具体日期

            String dateStr = "";
            if (detail_day < 10) {// 日转化成01,02,03,04格式的数字
                if (detail_month < 10) {// 月转化成01,02,03格式
                    dateStr = stepYear + "-0" + stepMonth + "-0" + detail_day;
                } else {
                    dateStr = stepYear + "-" + stepMonth + "-0" + detail_day;
                }
            } else {// 日为两位数
                if (detail_month < 10) {//月为01,02,03格式的月份
                    dateStr = stepYear + "-0" + stepMonth + "-" + detail_day;
                } else {
                    dateStr = stepYear + "-" + stepMonth + "-" + detail_day;
                }
            }
            holdView.tv1.getPaint().setFakeBoldText(true);
        } else {
            holdView.tv2.setVisibility(View.INVISIBLE);
            holdView.tv1.setVisibility(View.INVISIBLE);
            convertView.setVisibility(View.INVISIBLE);
        }

        // Columns 0 and 6 are recolored after the black set above, so this color wins for those
        // cells.
        if (position % 7 == 0 || position % 7 == 6) {// 判断周末 突出显示
            holdView.tv1.setTextColor(res.getColor(R.color.standsun_period));
            holdView.tv2.setTextColor(res.getColor(R.color.standsun_period));
        }

        // Both day and month are zero-padded by change before comparing with the global selection,
        // while the year is compared unpadded; day 5 of month 3 matches only day "05" and month
        // "03".
        if (change(s1).equals(AppConstants.day) && String.valueOf(stepYear).equals(AppConstants.year) &&
                change(String.valueOf(stepMonth)).equals(AppConstants.month)) {
            ShowLog.i("date", AppConstants.year + AppConstants.month + AppConstants.day);
            holdView.ll.setBackgroundResource(R.drawable.diary_canlendar_date1);
        } else {//不是选中日
            holdView.ll.setBackgroundColor(res.getColor(R.color.white));
            holdView.ll.getBackground().setAlpha(80);
        }

        // Applied after the selection background, so today's marker replaces it when both fall on
        // the same cell.
        if (currentFlag == position) {
            //标记今天
            holdView.ll.setBackgroundResource(R.drawable.diary_canlendar_date);
        }

        int dayOfmonth;
        // Reset on every bind because recycled views may still carry the previous cell's period
        // color.
        holdView.tv2.setVisibility(View.GONE);
        holdView.view_new.setBackgroundColor(Color.TRANSPARENT);
        for (WomenSafePeriod womenSafePeriod : womenSafePeriods) {
                // The day number comes from the text set above, which is only updated when s1 is
                // non-empty.
                dayOfmonth = Integer.parseInt(holdView.tv1.getText().toString());
            // Every entry is checked without breaking, so if several entries share a dayNum the
            // last match sets the color.
            if (dayOfmonth == womenSafePeriod.dayNum && womenSafePeriod.flag == 1) {
                holdView.view_new.setBackgroundColor(res.getColor(R.color.testsafe_period));
            } else if (dayOfmonth == womenSafePeriod.dayNum && womenSafePeriod.flag == 2) {
                holdView.view_new.setBackgroundColor(res.getColor(R.color.testpailuan_period));
            } else if (dayOfmonth == womenSafePeriod.dayNum && womenSafePeriod.flag == 3) {
                String selectDate = stepYear + "-" + stepMonth + "-" + dayOfmonth;// 用户选择的日期
                String selectMonth = stepYear + "-" + stepMonth;// 用户选择的月份
                // Flag 3 days get one color when the displayed month is later than the current
                // month or the date is after today, and a different color otherwise.
                if (CommonMethod.isBigMonth2(selectMonth, sysDate)) {
                    holdView.view_new.setBackgroundColor(res.getColor(R.color.testnextyujing_period));

                } else if (DateUtil.compareDate("yyyy-MM-dd", selectDate, sysDate) > 0) {
                    holdView.view_new.setBackgroundColor(res.getColor(R.color.testnextyujing_period));
                } else {
                    holdView.view_new.setBackgroundColor(res.getColor(R.color.testyuejing_period));
                }

            }
        }


        return convertView;
    }

    public void matchScheduleDate(int year, int month, int day) {    }

    /**
     * 点击每一个item时返回item中的日期
     *
     * @param position
     * @return
     */
    public String getDateByClickItem(int position) {
        // Returns the raw "day.label" string, so callers must split off the day number themselves.
        return dayNumber[position];
    }

    /**
     * 在点击gridView时，得到这个月中第一天的位置
     *
     * @return
     */
    public int getStartPositon() {
        // Adds 7 to the grid index of the month's first day; with dayOfWeek 3 this returns 10.
        return dayOfWeek+7;
    }

    /**
     * 在点击gridView时，得到这个月中最后一天的位置
     *
     * @return
     */
    public int getEndPosition() {
        // Same offset for the last day: dayOfWeek 3 and 30 days give 3+30+7-1 = 39.
        return (dayOfWeek + daysOfMonth + 7) - 1;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getCyclical() {
        return cyclical;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    /**
     * Uses substring containment, so partial text matches; an empty argument matches any entry,
     * since contains("") is true.
     */
    public boolean isHave(String string) {
        for (String item : LunarCalendar.lunarHoliday) {
            if (item.contains(string))
                return true;
        }
        for (String item : LunarCalendar.solarHoliday) {
            if (item.contains(string))
                return true;
        }
        return false;
    }

    class HoldView {
        public LinearLayout ll;
        // 天
        public TextView tv1;
        // 农历日历
        public TextView tv2;

        public View view_new;
    }

    /**
     * Pads values below 10 with a leading zero, so "5" becomes "05". Non-numeric input makes
     * Integer.valueOf throw NumberFormatException.
     */
    private String change(String string) {
        int a = Integer.valueOf(string).intValue();
        if (a < 10) {
            string = "0" + string;
        }
        return string;
    }

}

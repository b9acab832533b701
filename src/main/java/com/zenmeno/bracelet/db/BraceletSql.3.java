package com.zenmeno.bracelet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.SportsJson;
import com.zenmeno.bracelet.entity.SportsSummaryInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.ShowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every query method opens the database first and calls closeDatabase in finally, so the handle is
 * not kept between calls. Errors are printed, and whatever was collected before the failure is
 * still returned.
 */
public class BraceletSql {

    private static volatile BraceletSql sql;  //本类的实例化对象变量
    private SQLiteDatabase mDatabase;


    /**
     * 从数据库里获取一天运动数据(总的)
     *
     * @param userId
     * @param day
     * @param braceletType
     */
    public SportData getStepCountByDay(String userId, String day, int braceletType) {
        SportData sports = new SportData();
        openDatabase();
        Cursor cur = null;
        ShowLog.i("从本地数据库里获取一天运动数据", "userId=" + userId + ",date=" + day);
        try {
            //获取运动总数
            cur = mDatabase.rawQuery("select sum(step),sum(calorie),sum(mileage) from bracelet_sportTable where userId = ? and endTime like ?",
                    new String[]{String.valueOf(userId), day + "%"});
            // An aggregate query without group by always returns exactly one row, even when no
            // records match; the sums are then NULL.
            if (cur.moveToNext()) {
                sports.stepNum = cur.getInt(0);
                sports.caloric = cur.getFloat(1);
                // mileage is stored in units 1000 times smaller than the value returned here; a
                // stored sum of 2500 becomes 2.5.
                sports.mileage = cur.getFloat(2) / 1000;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();

            closeDatabase();
        }
        return sports;
    }


    /**
     * 获取一天的分时段运动数据
     *
     * @param date
     */
    public ArrayList<SportsSummaryInfo> getSportsDetailByDay(long userId, String date, int braceletType) {
        ArrayList<SportsSummaryInfo> listDaySports = new ArrayList<SportsSummaryInfo>();
        openDatabase();

        Cursor cur = null;
        try {
            // Rows are matched by the end-time prefix, so a record that ends after midnight
            // belongs to the later day. The newest start comes first.
            cur = mDatabase.rawQuery("select type,startTime,endTime,step,braceletType,calorie from bracelet_sportTable where userId = ? and endTime like ? order by startTime desc",
                    new String[]{userId + "", date + "%"});
            while (cur.moveToNext()) {
                SportsSummaryInfo sportsSummaryInfo = new SportsSummaryInfo();
                sportsSummaryInfo.type = cur.getInt(0);
                sportsSummaryInfo.startTime = cur.getString(1);
                sportsSummaryInfo.endTime = cur.getString(2);
                sportsSummaryInfo.calorie = cur.getFloat(cur.getColumnIndex("calorie"));
                sportsSummaryInfo.braceletType = cur.getInt(cur.getColumnIndex("braceletType"));
                // Type 0 goes to walkStep, and any other type goes to runStep.
                if (cur.getInt(0) == 0) {
                    sportsSummaryInfo.walkStep = cur.getInt(3);
                } else {
                    sportsSummaryInfo.runStep = cur.getInt(3);
                }
                listDaySports.add(sportsSummaryInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
        return listDaySports;
    }


    /**
     * 获取一个周或者一个月的总计数据
     *
     * @param context
     * @param startTime:开始时间
     * @param days:天数
     * @param timeType：计数时间标志，2表示周，3表示月
     */
    public List<SportsSummaryInfo> getSportsByDays(Context context, long userId, String startTime, int days, int timeType) {
        List<SportsSummaryInfo> listSports = new ArrayList<SportsSummaryInfo>();
        openDatabase();
        Cursor cur = null;
        try {
            if (timeType == 2) {//一周数据
                String[] weekDays = context.getResources().getStringArray(R.array.week_day);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dat = sdf.parse(startTime);
                Calendar ca = Calendar.getInstance();
                ca.setTime(dat);
                // This moves the calendar to the last day of the range, startTime + days - 1.
                ca.add(Calendar.DATE, days - 1);
                for (int i = 0; i < days; i++) {
                    if (i != 0) {
                        ca.add(Calendar.DATE, -1);
                    }
                    SportsSummaryInfo sportsSummary = new SportsSummaryInfo();
                    dat = ca.getTime();
                    String day = sdf.format(dat);

                    cur = mDatabase.rawQuery("select sum(step),type from bracelet_sportTable where userId = '" + userId + "' and endTime like '" + day + "%' group by type", null);
                    while (cur.moveToNext()) {
                        if (cur.getInt(1) == 0) {
                            sportsSummary.walkStep = cur.getInt(0);
                        } else {
                            sportsSummary.runStep = cur.getInt(0);
                        }
                    }
                    sportsSummary.summaryDate = day;
                    // The calendar starts on the last day and walks backward, so the list is
                    // newest first. The labels are taken in reverse to match: with days = 7, entry
                    // 0 is the last day and gets weekDays[6]. week_day must have at least days
                    // entries.
                    sportsSummary.timeshow = weekDays[days - 1 - i];
                    listSports.add(sportsSummary);
                    cur.close();
                }
            } else if (timeType == 3) {//一个月数据
                String start_year = startTime.split("-")[0];
                String start_month = startTime.split("-")[1];
                String start_day = startTime.split("-")[2];
                // This loop also runs from the last day down to day 1, so month entries are newest
                // first as well. Only the year and month of startTime are used.
                for (int i = days - 1; i >= 0; i--) {
                    SportsSummaryInfo sportsSummary = new SportsSummaryInfo();
                    String day = start_year + "-" + start_month + "-" + DateUtil.change(i + 1);
                    cur = mDatabase.rawQuery("select sum(step),type from bracelet_sportTable where userId = ? and endTime like ? group by type",
                            new String[]{userId + "", day + "%"});
                    while (cur.moveToNext()) {
                        if (cur.getInt(1) == 0) {
                            sportsSummary.walkStep = cur.getInt(0);
                        } else {
                            sportsSummary.runStep = cur.getInt(0);
                        }
                    }
                    // parseInt drops the leading zero of the month, so month "03" with i + 1 = 15
                    // gives the label "3/15".
                    sportsSummary.timeshow = Integer.parseInt(start_month) + "/" + (i + 1);
                    sportsSummary.summaryDate = day;
                    listSports.add(sportsSummary);
                    cur.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
        return listSports;

    }

    /**
     * 获取多天的卡路里和里程的总计数据
     *
     * @param days
     */
    public List<CalorieMileageSummaryInfo> getCalorieMileageByDays(long userId, List<String> days) {
        List<CalorieMileageSummaryInfo> listCalMile = new ArrayList<CalorieMileageSummaryInfo>();
        openDatabase();
        Cursor cur = null;
        try {
            // One entry is produced for each input string, in input order. Days without records
            // still get an entry with all values zero.
            for (String s : days) {
                // This closes the previous day's cursor before the variable is reassigned.
                if (cur != null) {
                    cur.close();
                }
                String sql = "select sum(calorie),sum(mileage),sum(step),type from bracelet_sportTable where userId = ? " +
                        " and date(endTime) = ? " +
                        " group by type";
                cur = mDatabase.rawQuery(sql, new String[]{userId + "", s});
                CalorieMileageSummaryInfo info = new CalorieMileageSummaryInfo();
                while (cur.moveToNext()) {
                    int type = cur.getInt(cur.getColumnIndex("type"));
                    // Only type 0 (walk) and type 1 (run) are read; rows of other types do not
                    // count toward any total.
                    if (0 == type) {
                        info.walkCalorie = cur.getFloat(0);
                        info.walkMileage = cur.getFloat(1);
                        info.walkStep = cur.getInt(2);
                    } else if (1 == type) {
                        info.runCalorie = cur.getFloat(0);
                        info.runMileage = cur.getFloat(1);
                        info.runStep = cur.getInt(2);
                    }
                }
                info.totalCalorie = info.walkCalorie + info.runCalorie;
                info.totalMileage = info.walkMileage + info.runMileage;
                info.totalStep = info.walkStep + info.runStep;

                // These hold the same values as walkStep and runStep.
                info.walkTotalStep = info.walkStep;
                info.runTotalStep = info.runStep;

                info.summaryDate = s;
                listCalMile.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
        return listCalMile;
    }


    /**
     * 通过日期获取卡路里和里程的总计数据(综合信息：用户、当天、本周、本月的总计和峰值)
     *
     * @param userId
     * @param day
     */
    public CalorieMileageExtendInfo getCalorieMileageExtendByDay(long userId, String day) {
        CalorieMileageExtendInfo CalMileExt = new CalorieMileageExtendInfo();
        // day must be in yyyy-MM-dd form, because it is compared with SQLite date() output and
        // used as the base date for the week and month modifiers.
        CalMileExt.testTime = day;
        openDatabase();
        Cursor cur = null;
        try {
            String sql = "select max(calorie),max(mileage),max(step) from bracelet_sportTable where userId = ?";
            cur = mDatabase.rawQuery(sql, new String[]{userId + ""});
            while (cur.moveToNext()) {
                CalMileExt.maxCalorieOfUser = cur.getFloat(0);
                CalMileExt.maxMileageOfUser = cur.getFloat(1);
                CalMileExt.maxStepOfUser = cur.getInt(2);
            }
            // This takes the largest per-day total over all of the user's days, not the largest
            // single record as in the query above.
            String sql1 = "select max(calorieday),max(mileageday),max(stepday) from " +
                    "(select sum(calorie) as calorieday," +
                    "sum(mileage) as mileageday," +
                    "sum(step) as stepday " +
                    "from bracelet_sportTable where userId = ? " +
                    " group by date(endTime)" +
                    ")";

            // The same cursor variable is reused for each query, so it must be closed before it is
            // reassigned. If a query throws, fields filled by earlier queries keep their values,
            // later ones stay at their defaults, and the object is still returned.
            cur.close();
            cur = mDatabase.rawQuery(sql1, new String[]{userId + ""});
            while (cur.moveToNext()) {
                CalMileExt.maxCalorieOfDayUser = cur.getFloat(0);
                CalMileExt.maxMileageOfDayUser = cur.getFloat(1);
                CalMileExt.maxStepOfDayUser = cur.getInt(2);
            }

            cur.close();
            cur = mDatabase.rawQuery("select sum(calorie),sum(mileage),sum(step), max(calorie),max(mileage),max(step) from bracelet_sportTable " +
                            "where date(endTime) = ?" +
                            " and userId = ?",
                    new String[]{String.valueOf(day), userId + ""});

            while (cur.moveToNext()) {
                CalMileExt.sumCalorieOfDay = cur.getFloat(0);
                CalMileExt.sumMileageOfDay = cur.getFloat(1);
                CalMileExt.sumStepOfDay = cur.getInt(2);
                CalMileExt.maxCalorieOfDay = cur.getFloat(3);
                CalMileExt.maxMileageOfDay = cur.getFloat(4);
                CalMileExt.maxStepOfDay = cur.getInt(5);
            }

            // 本周（周日至周六）的总计和每天峰值
            cur.close();
            cur = mDatabase.rawQuery("select sum(calorieday),sum(mileageday),sum(stepday), "
                            + "max(calorieday),max(mileageday),max(stepday) from ("
                            + "select sum(calorie) as calorieday,"
                            + "sum(mileage) as mileageday,"
                            + "sum(step) as stepday,"
                            + "date(starttime) from bracelet_sportTable where date(starttime) in "
                            + "(select date(starttime) from bracelet_sportTable"
                            + " where date(starttime) "
                            + " between date(?, 'weekday 6', '-6 day') and date(?, 'weekday 6'))"
                            + " and userId = " + userId + " group by date(endTime))",
                    new String[]{String.valueOf(day), String.valueOf(day)});
            while (cur.moveToNext()) {
                CalMileExt.sumCalorieOfWeek = cur.getFloat(0);
                CalMileExt.sumMileageOfWeek = cur.getFloat(1);
                CalMileExt.sumStepOfWeek = cur.getInt(2);
                CalMileExt.maxCalorieOfWeek = cur.getFloat(3);
                CalMileExt.maxMileageOfWeek = cur.getFloat(4);
                CalMileExt.maxStepOfWeek = cur.getInt(5);
            }


            // 本月的总计和每天峰值
            cur.close();
            cur = mDatabase.rawQuery("select sum(calorieday),sum(mileageday),sum(stepday),"
                            + "max(calorieday),max(mileageday),max(stepday) from ("
                            + "select sum(calorie) as calorieday,"
                            + "sum(mileage) as mileageday,"
                            + "sum(step) as stepday,"
                            + "date(endTime)"
                            + " from bracelet_sportTable"
                            + " where date(endTime) in "
                            + "(select date(endTime) from bracelet_sportTable"
                            + " where date(endTime) "
                            + "between date(?, 'start of month') and date(?, 'start of month','+1 month','-1 day'))"
                            + " and userId = " + userId + " group by date(endTime))"
                    , new String[]{String.valueOf(day), String.valueOf(day)});

            while (cur.moveToNext()) {
                CalMileExt.sumCalorieOfMonth = cur.getFloat(0);
                CalMileExt.sumMileageOfMonth = cur.getFloat(1);
                CalMileExt.sumStepOfMonth = cur.getInt(2);
                CalMileExt.maxCalorieOfMonth = cur.getFloat(3);
                CalMileExt.maxMileageOfMonth = cur.getFloat(4);
                CalMileExt.maxStepOfMonth = cur.getInt(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
        return CalMileExt;
    }


    /**
     * 根据上传标志和用户查询运动数据
     *
     * @return list
     */
    public ArrayList<SportData> querySportsBySyn(String syn, String userId) {
        ArrayList<SportData> list = new ArrayList<SportData>();
        openDatabase();
        Cursor cur = null;
        try {
            // Rows are ordered by ascending startTime, so the upload order follows the start
            // times.
            String sql = "select * from bracelet_sportTable"
                    + " where uploadTag = ? and "
                    + "userId = ? order by "
                    + "startTime asc";
            cur = mDatabase.rawQuery(sql, new String[]{syn, userId});
            while (cur.moveToNext()) {
                SportData sports = new SportData();
                sports.type = cur.getInt(cur.getColumnIndex("type"));
                sports.startTime = cur.getString(cur.getColumnIndex("startTime"));
                sports.durationTime = cur.getInt(cur.getColumnIndex("durationTime"));
                sports.stepNum = cur.getInt(cur.getColumnIndex("step"));
                sports.mileage = cur.getFloat(cur.getColumnIndex("mileage"));
                sports.caloric = cur.getFloat(cur.getColumnIndex("calorie"));
                sports.BUserId = cur.getInt(cur.getColumnIndex("userId"));
                sports.endTime = cur.getString(cur.getColumnIndex("endTime"));
                sports.uploadTag = cur.getInt(cur.getColumnIndex("uploadTag"));

                list.add(sports);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
        return list;
    }


    /**
     * 根据上传标志查询运动数据
     *
     * @return list
     */
    public ArrayList<SportsJson> querySportsJsonBySyn(String syn) {
        ArrayList<SportsJson> list = new ArrayList<SportsJson>();
        openDatabase();
        Cursor cur = null;
        try {
            // There is no userId filter here, so rows of every user with this upload tag are
            // returned.
            String sql = "select * from bracelet_sportTable"
                    + " where uploadTag = ?";
            cur = mDatabase.rawQuery(sql, new String[]{syn});
            while (cur.moveToNext()) {
                SportsJson sports = new SportsJson();
                sports.type = cur.getInt(cur.getColumnIndex("type"));
                // The "20" prefix is added to startTime only in this method; querySportsBySyn
                // returns startTime as stored.
                sports.startTime = "20" + cur.getString(cur.getColumnIndex("startTime"));
                sports.durationTime = cur.getInt(cur.getColumnIndex("durationTime"));
                sports.stepNum = cur.getInt(cur.getColumnIndex("step"));
                sports.mbUserId = cur.getInt(cur.getColumnIndex("userId"));
                list.add(sports);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }
        return list;
    }


    /**
     * 条件查询同步数据
     *
     * @param userId
     */
    public List<SportData> getSportDataListByUserId(long userId, int uploadTag, int braceletType) {
        List<SportData> list = new ArrayList<SportData>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_sportTable"
                    + " where userId = ?" +
                    " and uploadTag = ?" +
                    " order by startTime";

            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", uploadTag + ""});
            while (cursor.moveToNext()) {
                SportData sportData = getSportsFromCursor(cursor);
                list.add(sportData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return list;
    }


    /**
     * 数据同步
     * 根据上传标志来删除上传完的数据
     *
     * @param uploadTag
     */
    public void deleteSportBySynchro(int uploadTag) {
        openDatabase();
        try {
            // This deletes rows of every user that carry this tag.
            String sql = "delete from bracelet_sportTable where  "
                    + "uploadTag"
                    + "=?";
            mDatabase.execSQL(sql, new Object[]{uploadTag});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }


    /**
     * 查询一天内的运动峰值数据
     *
     * @param userId 用户ID
     * @param date   日期String（yyyy-MM-dd)
     * @return int
     */
    public int getSportsMaxByDay(long userId, String date) {
        int max = 0;
        openDatabase();
        Cursor cursor = null;
        try {
            // This filters on startTime, while most queries here filter on endTime. A record that
            // crosses midnight counts toward its start day.
            cursor = mDatabase.rawQuery("select max(step)" +
                    " from bracelet_sportTable where userId = ?"
                    + " and startTime like ?", new String[]{userId + "", date + "%"});
            while (cursor.moveToNext()) {
                max = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return max;
    }


    /**
     * 获取一天的运动表数据
     *
     * @param date 指定日期(yyy-MM-dd)
     * @param userId：用户ID
     * @return List<SportData>
     */
    public List<SportData> getSportsByDay(long userId, String date) {
        List<SportData> sportsList = new ArrayList<SportData>();
        openDatabase();
        Cursor cursor = null;

        try {
            // Records are matched by the date part of endTime and returned oldest start first.
            String sql = "select * from bracelet_sportTable"
                    + " where userId = ? and "
                    + "date(endTime)" + " = ? "
                    + " order by startTime asc";

            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", date});

            while (cursor.moveToNext()) {
                SportData sports = getSportsFromCursor(cursor);
                sportsList.add(sports);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }
        return sportsList;
    }


    /**
     * 获取一天按小时分组的运动数据
     *
     * @param date：yyy-MM-dd
     * @param userId：用户ID
     * @return 以小时开始时间为键的运动数据
     */
    public Map<String, List<SportData>> getSportsByDays(long userId, String date) {
        // Keys are fixed-width "yyyy-MM-dd HH:00:00" strings, so the TreeMap's string order is
        // also chronological order. Each list holds at most one entry per type, because the query
        // groups by hour and type.
        Map<String, List<SportData>> sportsMap = new TreeMap<String, List<SportData>>();

        openDatabase();
        Cursor cursor = null;

        try {
            // 跨小时的记录按时长比例拆分到各个小时，再按小时和类型汇总
            String sql = "select userId,type,uploadTag,startTime,endTime,durationTime,sum(step) as step,sum(mileage) as mileage,sum(calorie) as calorie from" +
                    "(SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',startTime) as startTime,strftime('%Y-%m-%d %H:59:59',startTime) as endTime,3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime) as durationTime,step * (3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime)) / durationTime as step,mileage * (3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime)) / durationTime as mileage,calorie * (3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime)) / durationTime as calorie from bracelet_sportTable where strftime('%H',startTime) != strftime('%H',endTime) and userId = ? " +
                    "union SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',endTime) as startTime,strftime('%Y-%m-%d %H:59:59',endTime) as endTime,strftime('%M',endTime) * 60 + strftime('%S',endTime) as durationTime,step * (strftime('%M',endTime) * 60 + strftime('%S',endTime)) / durationTime as step,mileage * (strftime('%M',endTime) * 60 + strftime('%S',endTime)) / durationTime as mileage,calorie * (strftime('%M',endTime) * 60 + strftime('%S',endTime)) / durationTime as calorie from bracelet_sportTable where strftime('%H',startTime) != strftime('%H',endTime) and userId = ? " +
                    "union SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',startTime, '+1 hour') as startTime,strftime('%Y-%m-%d %H:59:59',startTime, '+1 hour') as endTime,durationTime,step * 3600 / durationTime as step,mileage * 3600 / durationTime as mileage,calorie * 3600 / durationTime as calorie from bracelet_sportTable where strftime('%H',endTime) - strftime('%H',startTime) > 1 and userId = ? " +
                    "union SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',startTime) as startTime,strftime('%Y-%m-%d %H:59:59',startTime) as endTime,durationTime,step,mileage,calorie from bracelet_sportTable where strftime('%H',startTime) == strftime('%H',endTime) and userId = ? " +
                    ")where date(startTime)= ? group by startTime,type order by startTime asc,type asc";


            cursor = mDatabase.rawQuery(sql, new String[]{ userId+"",userId+"",userId+"",userId+"",date});
            while (cursor.moveToNext()) {
                SportData sports = getSportsFromCursor(cursor);
                if (sportsMap.containsKey(sports.startTime)) {
                    sportsMap.get(sports.startTime).add(sports);
                } else {
                    List<SportData> sportsList = new ArrayList<SportData>();
                    sportsList.add(sports);
                    sportsMap.put(sports.startTime, sportsList);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            closeDatabase();
        }

        return sportsMap;
    }


    /**
     * 获取指定某天的计数近似值
     * 根据时间区间计数
     *
     * @param date
     */
    public SportsSummaryInfo getSportsCountByDay(long userId, String date) {
        SportsSummaryInfo sportsSummary = new SportsSummaryInfo();
        openDatabase();
        Cursor cur = null;
        try {
            // This reads bracelet_sleepTable, not the sport table. walkStep and runStep receive
            // summed durationTime per type, not step counts.
            cur = mDatabase.rawQuery("select sum(durationTime),type from bracelet_sleepTable where userId = ?"
                    + " and startTime like ? group by type", new String[]{userId + "", date + "%"});
            while (cur.moveToNext()) {
                if (cur.getInt(1) == 0) {
                    sportsSummary.walkStep = cur.getInt(0);
                } else {
                    sportsSummary.runStep = cur.getInt(0);
                }
                // summaryDate is set only when at least one row matched; otherwise it keeps its
                // default.
                sportsSummary.summaryDate = date;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            closeDatabase();
        }

        return sportsSummary;
    }

}

package com.zenmeno.bracelet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.FemaleHistoryInfo;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.ShowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is data access for the sport, sleep and female-period tables. Every public method opens the
 * database on entry and closes it in finally, and exceptions are logged and swallowed, so callers
 * get 0, an empty list or a default object instead of an error.
 */
public class BraceletSql {

    /**
     * volatile makes a write to the shared instance visible to other threads.
     */
    private static volatile BraceletSql sql;

    private SQLiteDatabase mDatabase;

    /**
     * 查询 一天或者一段时间的总的运动步数（确定一天或者一段时间）
     * <p>
     * type 2,3查询运动
     */
    public int getSumSportsByDays(long userId, int type, String startTime, String endTime) {
        int sum = 0;
        openDatabase();
        String sql;
        Cursor cursor = null;
        try {
            // Types 2 and 3 run the same query. Any other type leaves cursor null, so the method
            // returns 0.
            if (type == 3) {
                sql = "SELECT sum(step) FROM  bracelet_sportTable WHERE   date(startTime)>=? and date(startTime)<=? and [userId] = ? ;";
                cursor = mDatabase.rawQuery(sql, new String[]{startTime, endTime, String.valueOf(userId)});
            } else if (type == 2) {
                sql = "SELECT sum(step) FROM  bracelet_sportTable WHERE  date(startTime)>=? and date(startTime)<=?  and [userId] = ? ;";
                cursor = mDatabase.rawQuery(sql, new String[]{startTime, endTime, String.valueOf(userId)});
            }
            // The null check covers types other than 2 and 3. When a query did run, the aggregate
            // row always exists, and a sum over no rows is read here as 0.
            if (cursor != null && cursor.moveToFirst()) {
                sum = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the database it reads from.
            closeDatabase();
        }
        return sum;
    }

    public int getMaxSportsByDays(long userId, String startTime, String endTime) {
        int max = 0;
        String sql;
        openDatabase();
        Cursor cursor = null;
        try {
            // The inner query totals steps per calendar day of startTime, and the outer one picks
            // the largest daily total. A row is counted only if its start date is on or after
            // startTime and its end date is on or before endTime.
            sql = "select max(step) from\t(select date(startTime),sum(step) step from bracelet_sportTable" +
                    "  where date(startTime)>=? and date(endTime)<=? and  " +
                    "userId = ? group by date(startTime))";
            cursor = mDatabase.rawQuery(sql, new String[]{startTime, endTime, userId + ""});
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return max;
    }

    /**
     * 根据时间段查询与此时间段有交集的运动数据
     */
    public List<SportData> getSportDataByTimeSegment(long userId, String startTime, String endTime) {
        List<SportData> sportDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // The subquery drops rows that start after the requested end or end before the
            // requested start, so every remaining row overlaps the window, including rows that
            // only partly overlap it. The returned endTime is pushed 15 minutes past the stored
            // value.
            String sql = "select userId,type,startTime,durationTime,step," +
                    "mileage,calorie,uploadTag,datetime(endTime, '+15 minutes') as endTime  from bracelet_sportTable" +
                    " where userId = ?  and id not in ( select id from bracelet_sportTable" +
                    " where userId = ?  and (datetime(startTime) > datetime(?) or datetime(endTime) < datetime(?)))  order by startTime;";

            // The argument order must match the placeholders. The two userIds come first, then
            // endTime for the "starts after" test, then startTime for the "ends before" test.
            // Swapping the last two would select only rows lying outside the window.
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", userId + "", endTime, startTime});
            while (cursor.moveToNext()) {
                SportData sportData = getSportsFromCursor(cursor);
                sportDataList.add(sportData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sportDataList;
    }

    /**
     * A null cursor gives a null entry rather than an exception.
     */
    private SportData getSportsFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        SportData sports = new SportData();
        sports.BUserId = cursor.getLong(cursor.getColumnIndex("userId"));
        sports.type = cursor.getInt(cursor.getColumnIndex("type"));
        sports.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        sports.durationTime = cursor.getInt(cursor.getColumnIndex("durationTime"));
        sports.stepNum = cursor.getInt(cursor.getColumnIndex("step"));
        sports.mileage = cursor.getFloat(cursor.getColumnIndex("mileage"));
        sports.caloric = cursor.getFloat(cursor.getColumnIndex("calorie"));
        sports.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        sports.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        sports.uploadToQQHealthTag = cursor.getInt(cursor.getColumnIndex("uploadToQQHealthTag"));
        sports.braceletType = cursor.getInt(cursor.getColumnIndex("braceletType"));
        return sports;
    }

    public void insertSleep(List<SleepData> sleepList) {
        openDatabase();
        String sql = "insert into bracelet_sleepTable"
                + "(userId,type,startTime,durationTime,belongDate,endTime,uploadTag,braceletType)" +
                "values(" + "?,?,?,?,?,?,?,?)";
        SleepData sleepData = null;
        // Batching the inserts in one transaction means the list is stored all together or not at
        // all.
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < sleepList.size(); i++) {
                sleepData = sleepList.get(i);
                // 只存储时间不为 0 的睡眠数据
                if (sleepData.durationTime != 0) {
                    mDatabase.execSQL(sql, new Object[]{sleepList.get(i).BUserId, sleepList.get(i).type, sleepList.get(i).startTime, sleepList.get(i).durationTime, sleepList.get(i).belongDate, sleepList.get(i).endTime, sleepList.get(i).uploadTag, sleepList.get(i).braceletType});
                }
            }
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql","insert sleep data success");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    // 此方法只针对没有时间重合的数据可以去重
    public void deleteSleepRepeatData(long userId) {
        openDatabase();

        // For each user this keeps only the lowest id in each group sharing startTime,
        // durationTime, type and braceletType. Rows that differ in any of those four columns all
        // survive, even if their time ranges overlap.
        String sql = "delete from bracelet_sleepTable" +
                " where userId = ? and id not in " +
                "(select min(id) from bracelet_sleepTable where userId = ? group by " +
                "startTime,durationTime,type,braceletType);";
        mDatabase.beginTransaction();
        try {
            mDatabase.execSQL(sql, new Object[]{userId, userId});
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "睡眠数据去重--> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 将该用户的睡眠数据全部标记为已上传（uploadTag = 1）
     */
    public void updateSleepSynchro(long userId,int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // This marks every sleep row of the user as uploaded, whatever its bracelet type.
            String sql = "UPDATE bracelet_sleepTable SET uploadTag = 1 WHERE userId" +
                    " = ? ";
            mDatabase.execSQL(sql , new Object[]{userId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 根据用户ID和所属日期查询睡眠数据
     */
    public List<SleepData> getSleepDataByDay(long userId, String date) {
        List<SleepData> sleepList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // belongDate is matched as a prefix. Passing a shorter string, such as only year and
            // month, returns every day that starts with it.
            cursor = mDatabase.rawQuery("select * from bracelet_sleepTable where userId = ?" +
                    " and belongDate like ?" + " order by " +
                    "startTime asc", new String[]{String.valueOf(userId), date + "%"});
            while (cursor.moveToNext()) {
                SleepData sleep = getSleepFromCursor(cursor);
                sleepList.add(sleep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sleepList;

    }

    public List<SleepSummaryInfo> getSleepByDay(long userId, String date,int braceletType) {

        List<SleepSummaryInfo> sleepDayList = new ArrayList<>();
        openDatabase();
        String sql;
        Cursor cursor = null;
        try {
            // Unlike the other sleep queries, this matches belongDate exactly, so a stored value
            // with extra trailing characters is not found. Results run latest start first.
            sql = "select type,startTime,endTime,durationTime from bracelet_sleepTable" + " where userId =" + userId + " and belongDate = ? order by startTime desc";
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(date)});
            while (cursor.moveToNext()) {
                SleepSummaryInfo sleeps = new SleepSummaryInfo();
                // Type 1 fills deepSleepTime, 0 fills lightSleepTime and 2 fills awokeTime. Rows
                // of any other type are skipped and not added to the list.
                if (cursor.getInt(0) == 1) {
                    sleeps.deepSleepTime = cursor.getInt(3);
                    sleeps.startTime = cursor.getString(1);
                    sleeps.endTime = cursor.getString(2);
                    sleeps.type = cursor.getInt(0);
                    sleepDayList.add(sleeps);
                } else if (cursor.getInt(0) == 0) {
                    sleeps.lightSleepTime = cursor.getInt(3);
                    sleeps.startTime = cursor.getString(1);
                    sleeps.endTime = cursor.getString(2);
                    sleeps.type = cursor.getInt(0);
                    sleepDayList.add(sleeps);
                } else if (cursor.getInt(0) == 2) {
                    sleeps.awokeTime = cursor.getInt(3);
                    sleeps.startTime = cursor.getString(1);
                    sleeps.endTime = cursor.getString(2);
                    sleeps.type = cursor.getInt(0);
                    sleepDayList.add(sleeps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sleepDayList;
    }

    /**
     * 查询某一天的浅睡和深睡总时长
     */
    public SleepSummaryInfo getSleepCountByDay(String userId, String date,int braceletType) {
        SleepSummaryInfo sleepSummary = new SleepSummaryInfo();
        openDatabase();
        Cursor cursor = null;
        // Grouping by type gives at most one row per type. Only the type 0 and type 1 totals are
        // kept, and any awake total is read but ignored.
        String sql = "select sum(durationTime),type from bracelet_sleepTable" + " where userId = ?"
                + " and belongDate like ? group by type";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), date + "%"});
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) == 0) {
                    sleepSummary.lightSleepTime = cursor.getInt(0);
                    ShowLog.i("BraceletSql", "light time --> " + sleepSummary.lightSleepTime);
                } else if (cursor.getInt(1) == 1) {
                    sleepSummary.deepSleepTime = cursor.getInt(0);
                    ShowLog.i("BraceletSql", "deep time --> " + sleepSummary.deepSleepTime);
                }
                // belongDate is set only when at least one row matched. With no data the summary
                // comes back with its default values.
                sleepSummary.belongDate = date;
            }
            ShowLog.i("BraceletSql", "query sleep data by data, sql --> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return sleepSummary;
    }

    public List<SleepSummaryInfo> getSleepsByDays(Context context, long userId, String startTime, int days, int timeType,int braceletType) {
        String[] weekDays = context.getResources().getStringArray(R.array.week_day);
        List<SleepSummaryInfo> listSleeps = new ArrayList<SleepSummaryInfo>();
        openDatabase();
        Cursor cursor = null;
        try {
            if (timeType == 2) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(startTime);
                Calendar ca = Calendar.getInstance();
                ca.setTime(date);
                // The calendar starts on the last day of the range and then steps back one day per
                // pass, so the list runs newest first. For example, with days = 7, i = 0 is
                // startTime + 6 and i = 6 is startTime itself.
                ca.add(Calendar.DAY_OF_MONTH, days - 1);
                for (int i = 0; i < days; i++) {
                    if (i != 0) {
                        ca.add(Calendar.DAY_OF_MONTH, -1);

                    }
                    date = ca.getTime();
                    String day = sdf.format(date);
                    String sql = "select sum(durationTime),type from bracelet_sleepTable" + " where userId = ?"
                            + " and belongDate like ? group by type order by belongDate desc";
                    cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), day + "%"});
                    SleepSummaryInfo sleeps = new SleepSummaryInfo();
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(1) == 1) {
                            sleeps.deepSleepTime = cursor.getInt(0);
                        } else if (cursor.getInt(1) == 0) {
                            sleeps.lightSleepTime = cursor.getInt(0);
                        }
                    }
                    sleeps.belongDate = day;
                    // The labels are taken in reverse to match the backward walk. With days = 7, i
                    // = 0 gets weekDays[6] and i = 6 gets weekDays[0]. week_day must hold at least
                    // days entries.
                    sleeps.timeshow = weekDays[days-1-i];
                    listSleeps.add(sleeps);
                }
            } else if (timeType == 3) {
                // In month mode only the year and month of startTime are used. The loop runs from
                // day number days down to 1, so entries also come newest first. For example, days
                // = 30 with month "05" yields labels "5/30" down to "5/1".
                String start_year = startTime.split("-")[0];
                String start_month = startTime.split("-")[1];
                String s = startTime.split("-")[2];
                for (int i = days - 1; i >= 0; i--) {
                    SleepSummaryInfo sleeps = new SleepSummaryInfo();
                    String day = start_year + "-" + start_month + "-" + DateUtil.change(i + 1);

                    String sql = "select sum(durationTime),type,belongDate from bracelet_sleepTable" + " where userId = ?"
                            + " and belongDate like ?" + " group by type " + " order by belongDate desc ";
                    cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), day + "%"});
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(1) == 1) {
                            sleeps.deepSleepTime = cursor.getInt(0);
                        } else if (cursor.getInt(1) == 0) {
                            sleeps.lightSleepTime = cursor.getInt(0);
                        }
                    }
                    sleeps.belongDate = day;
                    // Integer.parseInt drops a leading zero from the month, so "05" becomes 5 in
                    // the label.
                    sleeps.timeshow = Integer.parseInt(start_month) + "/" + (i + 1);
                    listSleeps.add(sleeps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return listSleeps;
    }

    /**
     * 查询一天或者一段时间总的睡眠时间（确定一天或者一段时间）
     */
    public int getSumSleepsByDays(long userId, String startTime, String endTime,int braceletType) {
        int sum = 0;
        openDatabase();
        String sql;
        Cursor cursor = null;
        try {
            // Only types 0 and 1 are summed, so awake time is excluded. belongDate is compared as
            // text, inclusive at both ends, so both bounds must use the same date format as the
            // stored values.
            sql = "SELECT sum(durationTime) FROM  bracelet_sleepTable WHERE  belongDate>= ? and belongDate" +
                    "<= ? and (type=? or type=?) and userId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{startTime, endTime, String.valueOf(0), String.valueOf(1), String.valueOf(userId)});
            if (cursor.moveToFirst()) {
                sum = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sum;
    }

    /**
     * 根据同步标志取出睡眠数据
     */
    public ArrayList<SleepData> querySleepsBySyn(String syn, String userId) {
        ArrayList<SleepData> list = new ArrayList<>();
        openDatabase();
        Cursor cursor  = null;
        try {
            // Rows built here carry type, times, duration, user and uploadTag only. belongDate and
            // braceletType stay at their defaults.
            cursor  = mDatabase.rawQuery("select * from bracelet_sleepTable where userId=? and " +
                    "uploadTag=? order by "
                    + "startTime asc", new String[]{String.valueOf(userId), String.valueOf(syn)});
            while (cursor.moveToNext()) {
                SleepData sleep = new SleepData();
                sleep.type = cursor.getInt(cursor.getColumnIndex("type"));
                sleep.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
                sleep.durationTime = cursor.getInt(cursor.getColumnIndex("durationTime"));
                sleep.BUserId = cursor.getLong(cursor.getColumnIndex("userId"));
                sleep.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                sleep.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
                list.add(sleep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 根据userID取出睡眠数据
     *
     * @param userId    用户ID
     * @param uploadTag 标识是否已上传服务器 0:未上传;1:已上传
     */
    public List<SleepData> getSleepDataListByUserId(long userId, int uploadTag,int braceletType) {
        String sql = "select * from bracelet_sleepTable where userId = ? and uploadTag = ?"
                + " order by startTime";
        List<SleepData> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{"" + userId, "" + uploadTag});
            while (cursor.moveToNext()) {
                SleepData sleepData = getSleepFromCursor(cursor);
                list.add(sleepData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * 根据时间段查询与此时间段有交集的清醒数据（type = 2）
     */
    public List<SleepData> getSleepDataByTimeSegment(long userId, String startTime, String endTime) {
        String sql;
        List<SleepData> sleepDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // This uses the same overlap test as the sport query. The subquery looks at every
            // type, but the outer filter keeps only type 2 rows, so just overlapping awake
            // segments come back, oldest first.
            sql = "select * from bracelet_sleepTable where userId = ? and type = 2 " +
                    " and id not in ( select id from bracelet_sleepTable" +
                    " where userId = ?  and (datetime(startTime) > datetime(?) " +
                    "or datetime(endTime) < datetime(?)))  order by startTime;";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + userId, "" + userId, endTime, startTime});
            while (cursor.moveToNext()) {
                SleepData sleepData = getSleepFromCursor(cursor);
                sleepDataList.add(sleepData);
            }
        } catch (Exception e) {
            ShowLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return sleepDataList;
    }

    /**
     * A null cursor gives a null entry rather than an exception.
     */
    private SleepData getSleepFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        SleepData sleep = new SleepData();
        sleep.BUserId = cursor.getLong(cursor.getColumnIndex("userId"));
        sleep.type = cursor.getInt(cursor.getColumnIndex("type"));
        sleep.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        sleep.durationTime = cursor.getInt(cursor.getColumnIndex("durationTime"));
        sleep.belongDate = cursor.getString(cursor.getColumnIndex("belongDate"));
        sleep.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        sleep.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        sleep.braceletType = cursor.getInt(cursor.getColumnIndex("braceletType"));
        return sleep;
    }

    /**
     * 插入经期数据，同一用户同一年月已有记录时更新该记录
     */
    public void insertFemalePeriod(FemaleHistoryInfo info) {
        openDatabase();
        ShowLog.i("insertFemalePeriod", "插入数据 info.yearMonth = " + info.yearMonth);
        Cursor cursor = null;
        String sql;
        mDatabase.beginTransaction();
        try {
            // This is a prefix match on yearMonth, done inside the same transaction as the write
            // that follows, so the check and the insert-or-update commit together.
            cursor = mDatabase.rawQuery("select * from bracelet_femaleHistoryTable where "
                    + "userId=? and yearMonth like ?", new String[]{String.valueOf(info.userId), info.yearMonth + "%"});
            if (cursor.getCount() < 1) {
                sql = "insert into bracelet_femaleHistoryTable(userId,femaleHis," +
                        "yearMonth,uploadTag,braceletType)values(?,?,?,?,?)";
                mDatabase.execSQL(sql, new Object[]{info.userId, info.femaleHis, info.yearMonth, info.uploadTag, info.braceletType});
            } else {
                // An update rewrites every row that matches the prefix and leaves uploadTag as it
                // was. Only a fresh insert takes uploadTag from info.
                sql = "UPDATE bracelet_femaleHistoryTable SET femaleHis=?,braceletType=? WHERE userId=? and yearMonth like ?";
                mDatabase.execSQL(sql, new Object[]{info.femaleHis, info.braceletType, info.userId, info.yearMonth + "%"});
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * 更新经期数据  ----- 拿着info 找到 userid 和year month一样的一条数据，更新其经期数据
     */
    public void updateFemalePeriod(FemaleHistoryInfo info) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Only femaleHis changes here. braceletType and uploadTag stay as they were on the
            // matching rows.
            mDatabase.execSQL("UPDATE bracelet_femaleHistoryTable SET femaleHis=?" + " WHERE "
                    + "userId=? and yearMonth like ?",
                    new Object[]{String.valueOf(info.femaleHis), String.valueOf(info.userId), info.yearMonth + "%"});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }

    }

    /**
     * 更新经期上传标志位
     */
    public void updateFemalPeriodType(long userId,int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Only rows of the given braceletType are marked as uploaded. Rows of the same user
            // with other bracelet types keep their tag.
            String sql = "UPDATE bracelet_femaleHistoryTable SET uploadTag = 1 WHERE userId = ? and "
                    + "braceletType = ?";
            mDatabase.execSQL(sql , new Object[]{userId,braceletType});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
}

package com.zenmeno.bracelet.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.EnvironmentExtendInfo;
import com.zenmeno.bracelet.entity.HeartRateENVData;
import com.zenmeno.bracelet.entity.HeartRateENVExtendInfo;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.utils.ChartDataUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every query method calls openDatabase on entry and closeDatabase in its finally block, so the
 * database is closed again after each call.
 */
public class BraceletSql {
    private static volatile BraceletSql sql = null;
    private SQLiteDatabase mDatabase;

    public EnvironmentData getEnvironmentByUserId(long bUserId) {
        EnvironmentData environmentData = null;
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_environmentTable where bUserId = ? order by testTime desc";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            // Rows are newest first, so the break keeps only the latest one. The method returns
            // null when the user has no rows or the query fails.
            while (cursor.moveToNext()) {
                environmentData = getEnvironmentFromCursor(cursor);
                break;
            }
        } catch (Exception e) {
            // Errors are only printed, so callers cannot tell a failed query from an empty result.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return environmentData;
    }

    public List<EnvironmentData> getEnvironmentListByUserId(long bUserId, int uploadTag, int braceletType) {
        List<EnvironmentData> environmentDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Rows come oldest first and only those with exactly the given uploadTag and
            // braceletType are returned.
            String sql = "select * from bracelet_environmentTable where bUserId = ? and uploadTag = ? and braceletType = ? order by testTime";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", uploadTag + "", braceletType + ""});
            while (cursor.moveToNext()) {
                EnvironmentData environmentData = getEnvironmentFromCursor(cursor);
                environmentDataList.add(environmentData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return environmentDataList;
    }

    public List<EnvironmentData> getEnvironmentListByUserId(long userId, String testTime) {
        List<EnvironmentData> environmentList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // testTime is compared with date(testTime), so it must be a bare day string in the
            // form "YYYY-MM-DD".
            cursor = mDatabase.rawQuery("select * from bracelet_environmentTable where bUserId = ?"
                            + " and date(testTime) = ? order by testTime desc",
                    new String[]{userId + "", testTime});
            while (cursor.moveToNext()) {
                EnvironmentData environmentData = getEnvironmentFromCursor(cursor);
                environmentList.add(environmentData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return environmentList;
    }

    /**
     * testTime must be a day in the form "YYYY-MM-DD" to match date(testTime). The result always
     * carries testTime, even when no query succeeds.
     */
    public EnvironmentExtendInfo getEnvironmentExtendInfoByDay(final long bUserId, final String testTime) {
        EnvironmentExtendInfo environmentExtendInfo = new EnvironmentExtendInfo();
        openDatabase();
        Cursor cursor = null;
        try {
            environmentExtendInfo.testTime = testTime;
            // An aggregate without GROUP BY always yields exactly one row, so each loop below runs
            // once. When no row matches, max and min are NULL. Zero readings are left out of every
            // range.
            String sql = "select max(temperature),min(temperature) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and temperature != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxTemperatureOfDay = cursor.getFloat(0);
                environmentExtendInfo.minTemperatureOfDay = cursor.getFloat(1);
                break;
            }
            sql = "select max(humidity),min(humidity) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and humidity != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxHumidityOfDay = cursor.getInt(0);
                environmentExtendInfo.minHumidityOfDay = cursor.getInt(1);
                break;
            }
            sql = "select max(press),min(press) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and press != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxPressOfDay = cursor.getFloat(0);
                environmentExtendInfo.minPressOfDay = cursor.getFloat(1);
                break;
            }
            sql = "select max(altitude),min(altitude) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and altitude != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxAltitudeOfDay = cursor.getInt(0);
                environmentExtendInfo.minAltitudeOfDay = cursor.getInt(1);
                break;
            }

            // From here on the ranges cover all of the user's rows, not just the given day.
            sql = "select max(temperature),min(temperature) from bracelet_environmentTable where bUserId = ? and temperature != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxTemperatureOfUser = cursor.getFloat(0);
                environmentExtendInfo.minTemperatureOfUser = cursor.getFloat(1);
                break;
            }
            sql = "select max(humidity),min(humidity) from bracelet_environmentTable where bUserId = ? and humidity != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxHumidityOfUser = cursor.getInt(0);
                environmentExtendInfo.minHumidityOfUser = cursor.getInt(1);
                break;
            }
            sql = "select max(press),min(press) from bracelet_environmentTable where bUserId = ? and press != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxPressOfUser = cursor.getFloat(0);
                environmentExtendInfo.minPressOfUser = cursor.getFloat(1);
                break;
            }
            sql = "select max(altitude),min(altitude) from bracelet_environmentTable where bUserId = ? and altitude != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxAltitudeOfUser = cursor.getInt(0);
                environmentExtendInfo.minAltitudeOfUser = cursor.getInt(1);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return environmentExtendInfo;
    }

    private EnvironmentData getEnvironmentFromCursor(Cursor cursor) {
        EnvironmentData environmentData = new EnvironmentData();
        environmentData.BUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
        environmentData.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
        environmentData.temperature = cursor.getFloat(cursor.getColumnIndex("temperature"));
        environmentData.humidity = cursor.getInt(cursor.getColumnIndex("humidity"));
        environmentData.press = cursor.getFloat(cursor.getColumnIndex("press"));
        environmentData.altitude = cursor.getInt(cursor.getColumnIndex("altitude"));
        environmentData.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        environmentData.braceletType = cursor.getInt(cursor.getColumnIndex("braceletType"));
        return environmentData;
    }

    public List<HeartRateENVData> getHeartRateEnvironmentListByUserId(long userId, String testTime) {
        List<HeartRateENVData> heartRateENVDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // The two LEFT JOINs joined by UNION give every heart-rate row and every environment
            // row of the day, matched on time and user. UNION drops the duplicate row produced
            // when both sides match. The leading testTime column is taken from the table that
            // drives each half, so it is never NULL.
            String sql = "select * from " +
                    "(" +
                    "select t1.testTime,t1.*,t2.temperature,t2.humidity,t2.press,t2.altitude from bracelet_heartRateTable t1 left JOIN bracelet_environmentTable t2 on t1.testTime=t2.testTime and t1.bUserId=t2.bUserId " +
                    "where t1.bUserId = ? and date(t1.testTime) = ? " +
                    "union " +
                    "select t3.testTime,t4.*,t3.temperature,t3.humidity,t3.press,t3.altitude from bracelet_environmentTable t3 left JOIN bracelet_heartRateTable t4 on t3.testTime=t4.testTime and t3.bUserId=t4.bUserId " +
                    "where t3.bUserId = ?  and date(t3.testTime) = ?" +
                    ") " +
                    "order by testTime desc";

            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", testTime, userId + "", testTime});
            while (cursor.moveToNext()) {
                // Rows are read with tag 0, so only testTime, the user id, uploadTag and the
                // heart-rate columns are copied into each entry.
                HeartRateENVData heartRateENVData = getHeartRateENVFromCursor(cursor, 0);
                heartRateENVDataList.add(heartRateENVData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return heartRateENVDataList;
    }

    public TreeMap<String, HeartRateENVData> getHeartRateENVListByUserId(long userId, String startTime, String endTime) {
        // TreeMap orders entries by key text. That matches time order only while every testTime
        // uses the same zero-padded format.
        TreeMap<String, HeartRateENVData> heartRateENVTreeMap = new TreeMap<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Both bounds are inclusive and are compared as text against datetime(), so startTime
            // and endTime must use the same "YYYY-MM-DD HH:MM:SS" form.
            String sql = "select * from bracelet_heartRateTable where bUserId = ? and datetime(testTime) >= ? and datetime(testTime) <= ?  order by testTime asc";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", startTime, endTime});
            while (cursor.moveToNext()) {
                HeartRateENVData heartRateENVData = getHeartRateENVFromCursor(cursor, 0);
                // The map key is testTime cut to the minute, so a time in the form "yyyy-MM-dd
                // HH:mm:ss" becomes "yyyy-MM-dd HH:mm:00". Heart-rate rows in the same minute
                // share one key, and since rows come in ascending order the last one in that
                // minute wins. A testTime shorter than 16 characters throws here; the catch then
                // returns whatever the map already holds.
                heartRateENVTreeMap.put(heartRateENVData.testTime.substring(0, 16) + ":00", heartRateENVData);
            }

            sql = "select * from bracelet_environmentTable where bUserId = ? and datetime(testTime) >= ? and datetime(testTime) <= ?  order by testTime asc";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", startTime, endTime});
            while (cursor.moveToNext()) {
                HeartRateENVData heartRateENVData = getHeartRateENVFromCursor(cursor, 1);
                // An environment row whose minute already has a heart-rate entry only copies its
                // four environment values into that entry. Otherwise it is stored as its own entry
                // with only environment fields set.
                if (heartRateENVTreeMap.containsKey(heartRateENVData.testTime.substring(0, 16) + ":00")) {
                    HeartRateENVData temp = heartRateENVTreeMap.get(heartRateENVData.testTime.substring(0, 16) + ":00");
                    temp.temperature = heartRateENVData.temperature;
                    temp.humidity = heartRateENVData.humidity;
                    temp.press = heartRateENVData.press;
                    temp.altitude = heartRateENVData.altitude;
                } else {
                    heartRateENVTreeMap.put(heartRateENVData.testTime.substring(0, 16) + ":00", heartRateENVData);
                }
            }

            sql = "select * from bracelet_sportTable " +
                    "where userId = ? and id not in (select id from bracelet_sportTable where userId = ? and datetime(endTime) < ? or datetime(startTime) > ?) " +
                    " order by startTime asc";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", userId + "", startTime, endTime});
            List<SportData> sportsList = new ArrayList<>();
            while (cursor.moveToNext()) {
                SportData sportData = getSportsFromCursor(cursor);
                sportsList.add(sportData);
            }
            // Each key of the returned map becomes the testTime of one entry, and the step counts
            // of all sessions under that key are added up.
            Map<String, List<SportData>> sportsDayDataMap = ChartDataUtil.getAllSports(sportsList);
            for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDataMap.entrySet()) {
                HeartRateENVData heartRateENVData = new HeartRateENVData();
                heartRateENVData.testTime = sportsDayData.getKey();
                heartRateENVData.BUserId = userId;
                for (SportData sportData : sportsDayData.getValue()) {
                    heartRateENVData.stepNum += sportData.stepNum;
                }
                // Each sports key is cut to the minute the same way, so it too needs at least 16
                // characters. Only stepNum is merged into an existing entry; the other fields of
                // that entry are kept.
                if (heartRateENVTreeMap.containsKey(heartRateENVData.testTime.substring(0, 16) + ":00")) {
                    HeartRateENVData temp = heartRateENVTreeMap.get(heartRateENVData.testTime.substring(0, 16) + ":00");
                    temp.stepNum = heartRateENVData.stepNum;
                } else {
                    heartRateENVTreeMap.put(heartRateENVData.testTime.substring(0, 16) + ":00", heartRateENVData);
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
        return heartRateENVTreeMap;
    }

    public HeartRateENVExtendInfo getHeartRateENVExtendInfoByDay(final long bUserId, final String testTime) {
        HeartRateENVExtendInfo heartRateENVExtendInfo = new HeartRateENVExtendInfo();
        HeartRateExtendInfo heartRateExtendInfo = getHeartRateExtendInfoByDay(bUserId, testTime);
        // This call opens and closes the database by itself, so the merge below runs after both
        // lookups have finished.
        EnvironmentExtendInfo environmentExtendInfo = getEnvironmentExtendInfoByDay(bUserId, testTime);

        heartRateENVExtendInfo.testTime = testTime;
        heartRateENVExtendInfo.maxSizeOfDay = heartRateExtendInfo.maxSizeOfDay;
        heartRateENVExtendInfo.maxSizeOfUser = heartRateExtendInfo.maxSizeOfUser;
        heartRateENVExtendInfo.minSizeOfDay = heartRateExtendInfo.minSizeOfDay;
        heartRateENVExtendInfo.minSizeOfUser = heartRateExtendInfo.minSizeOfUser;
        heartRateENVExtendInfo.maxSurfaceTemOfDay = heartRateExtendInfo.maxSurfaceTemOfDay;
        heartRateENVExtendInfo.maxSurfaceTemOfUser = heartRateExtendInfo.maxSurfaceTemOfUser;
        heartRateENVExtendInfo.minSurfaceTemOfDay = heartRateExtendInfo.minSurfaceTemOfDay;
        heartRateENVExtendInfo.minSurfaceTemOfUser = heartRateExtendInfo.minSurfaceTemOfUser;

        heartRateENVExtendInfo.maxTemperatureOfDay = environmentExtendInfo.maxTemperatureOfDay;
        heartRateENVExtendInfo.maxTemperatureOfUser = environmentExtendInfo.maxTemperatureOfUser;
        heartRateENVExtendInfo.minTemperatureOfDay = environmentExtendInfo.minTemperatureOfDay;
        heartRateENVExtendInfo.minTemperatureOfUser = environmentExtendInfo.minTemperatureOfUser;
        heartRateENVExtendInfo.maxHumidityOfDay = environmentExtendInfo.maxHumidityOfDay;
        heartRateENVExtendInfo.maxHumidityOfUser = environmentExtendInfo.maxHumidityOfUser;
        heartRateENVExtendInfo.minHumidityOfDay = environmentExtendInfo.minHumidityOfDay;
        heartRateENVExtendInfo.minHumidityOfUser = environmentExtendInfo.minHumidityOfUser;
        heartRateENVExtendInfo.maxPressOfDay = environmentExtendInfo.maxPressOfDay;
        heartRateENVExtendInfo.maxPressOfUser = environmentExtendInfo.maxPressOfUser;
        heartRateENVExtendInfo.minPressOfDay = environmentExtendInfo.minPressOfDay;
        heartRateENVExtendInfo.minPressOfUser = environmentExtendInfo.minPressOfUser;
        heartRateENVExtendInfo.maxAltitudeOfDay = environmentExtendInfo.maxAltitudeOfDay;
        heartRateENVExtendInfo.maxAltitudeOfUser = environmentExtendInfo.maxAltitudeOfUser;
        heartRateENVExtendInfo.minAltitudeOfDay = environmentExtendInfo.minAltitudeOfDay;
        heartRateENVExtendInfo.minAltitudeOfUser = environmentExtendInfo.minAltitudeOfUser;

        return heartRateENVExtendInfo;
    }

    /**
     * tag 0: row of the heart rate table, tag 1: row of the environment table
     */
    private HeartRateENVData getHeartRateENVFromCursor(Cursor cursor, int tag) {
        HeartRateENVData heartRateEnvironment = new HeartRateENVData();
        // uploadTag is read for both tags, so both tables must have that column. Fields that
        // belong to the other tag stay at their default values.
        heartRateEnvironment.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        if (tag == 0) {
            heartRateEnvironment.BUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
            heartRateEnvironment.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
            heartRateEnvironment.size = cursor.getInt(cursor.getColumnIndex("size"));
            heartRateEnvironment.result = cursor.getInt(cursor.getColumnIndex("result"));
            heartRateEnvironment.type = cursor.getInt(cursor.getColumnIndex("type"));
            heartRateEnvironment.surfaceTem = cursor.getFloat(cursor.getColumnIndex("surfaceTem"));
            heartRateEnvironment.measureType = cursor.getInt(cursor.getColumnIndex("measureType"));

        } else if (1 == tag) {
            heartRateEnvironment.BUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
            heartRateEnvironment.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
            heartRateEnvironment.temperature = cursor.getFloat(cursor.getColumnIndex("temperature"));
            heartRateEnvironment.humidity = cursor.getInt(cursor.getColumnIndex("humidity"));
            heartRateEnvironment.press = cursor.getFloat(cursor.getColumnIndex("press"));
            heartRateEnvironment.altitude = cursor.getInt(cursor.getColumnIndex("altitude"));
        }
        return heartRateEnvironment;
    }

    /**
     * 更新所有表的userId，同时给userTable更新accountId
     *
     * @param oldUserId 旧的userId
     * @param newUserId 新的UserId
     * @param accountId 给userTable更新accountId
     */
    public void updateAllUserId(long oldUserId, long newUserId, long accountId) {
        // All updates run in one transaction. If any statement throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every table, so the ids are never left half
        // changed.
        openDatabase();
        mDatabase.beginTransaction();
        try {
            /********update userId*******/
            String sql;
            // The user table row gets the new accountId and uploadTag 1. The data tables below get
            // uploadTag 0.
            sql = "upDate bracelet_userTable set accountId = ?,userId = ?, uploadTag = 1 "
                    + "where userId = ?";
            ShowLog.i("BraceletSql","bracelet_userTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{accountId, newUserId, oldUserId});
            sql = "upDate bracelet_sportTable set userId = ?, uploadTag = 0 "
                    + "where userId = ?";
            ShowLog.i("BraceletSql","bracelet_sportTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "upDate bracelet_sleepTable set userId = ?, uploadTag = 0 "
                    + "where userId = ?";
            ShowLog.i("BraceletSql","bracelet_sleepTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            // These tables key the user by bUserId rather than userId.
            sql = "upDate bracelet_heartRateTable set bUserId = ?, uploadTag = 0 "
                    + "where bUserId = ?";
            ShowLog.i("BraceletSql","bracelet_heartRateTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "upDate bracelet_environmentTable set bUserId = ?, uploadTag = 0 "
                    + "where bUserId= ?";
            ShowLog.i("BraceletSql","bracelet_environmentTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "upDate bracelet_femaleHistoryTable set userId = ?, uploadTag = 0 "
                    + "where userId = ?";
            ShowLog.i("BraceletSql","bracelet_femaleHistoryTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            // bracelet_dataState and bracelet_mainData keep their uploadTag. bracelet_mainData
            // also takes the new accountId.
            sql = "upDate bracelet_dataState set userId = ? "
                    + "where userId = ?";
            ShowLog.i("BraceletSql","bracelet_dataState sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "upDate bracelet_dateRemindTable set bUserId = ?, uploadTag = 0 "
                    + "where bUserId = ?";
            ShowLog.i("BraceletSql","bracelet_dateRemindTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "upDate bracelet_mainData set accountId = ?,bUserId = ? "
                    + "where bUserId = ?";
            ShowLog.i("BraceletSql","bracelet_mainData sql="+sql);
            mDatabase.execSQL(sql, new Object[]{accountId, newUserId, oldUserId});
            sql = "upDate scale_userTable set bUserId = ?, uploadTag = 0  "
                    + "where bUserId = ?";
            ShowLog.i("BraceletSql","scale_userTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "upDate meter_userTable set bUserId = ?, uploadTag = 0  "
                    + "where bUserId = ?";
            ShowLog.i("BraceletSql","meter_userTable sql="+sql);
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});

            mDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction has to run before closeDatabase, so the transaction is finished on
            // the same open connection.
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

}

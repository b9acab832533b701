package com.zenmeno.bracelet.db;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.FemaleHistoryInfo;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.json.MenstruateJson;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the bracelet tables: female history, heart rate, environment and main data.
 * Every public method calls openDatabase() on entry and closeDatabase() in its finally block, so
 * no cursor or transaction outlives a call.
 */
public class BraceletSql {

    private SQLiteDatabase mDatabase;


    /**
     * Volatile, so a reference stored here by one thread is visible to every other thread.
     */
    private static volatile BraceletSql sql;


    /**
     * ///////////////////////////////////////////female////////////////////////////////////////////////
     */

    /**
     * 获取某月的经期记录
     */
    public FemaleHistoryInfo getFemalPeriod(long userId, String yearMonth) {
        FemaleHistoryInfo info = null;
        openDatabase();
        Cursor cursor = null;
        ShowLog.i("getFemalPeriod", "yearMonth = " + yearMonth);
        try {
            // The LIKE prefix match accepts any yearMonth that starts with the given text. Only
            // the first matching row is read, and null is returned when nothing matches or the
            // query throws.
            String sql = "select * from bracelet_femaleHistoryTable where userId = ? and yearMonth like ?";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", yearMonth + "%"});
            ShowLog.i("getFemalPeriod", "cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToNext()) {
                info = new FemaleHistoryInfo();
                info.userId = cursor.getInt(cursor.getColumnIndex("userId"));
                info.femaleHis = cursor.getString(cursor.getColumnIndex("femaleHis"));
                info.yearMonth = cursor.getString(cursor.getColumnIndex("yearMonth"));
                info.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return info;
    }

    /**
     * 获取未上传的经期记录
     */
    public List<MenstruateJson> getMenstruateJsonListByUserId(long userId, int braceletType) {
        List<MenstruateJson> menstruateJsonList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // A row with uploadTag 0 has not been uploaded yet. The upload tag methods set it to
            // 1.
            String sql = "select * from bracelet_femaleHistoryTable where userId = ? and uploadTag = 0 and braceletType = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", braceletType + ""});
            while (cursor.moveToNext()) {
                MenstruateJson menstruateJson = getMenstruateJsonFromCursor(cursor);
                menstruateJsonList.add(menstruateJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return menstruateJsonList;
    }

    private MenstruateJson getMenstruateJsonFromCursor(Cursor cursor) {
        MenstruateJson menstruateJson = new MenstruateJson();
        menstruateJson.BUserId = cursor.getLong(cursor.getColumnIndex("userId"));
        menstruateJson.data = cursor.getString(cursor.getColumnIndex("femaleHis"));
        menstruateJson.yearMonth = cursor.getString(cursor.getColumnIndex("yearMonth"));
        menstruateJson.braceletType = cursor.getInt(cursor.getColumnIndex("braceletType"));
        return menstruateJson;
    }


    /**
     * ///////////////////////////////////////////heartRate////////////////////////////////////////////////
     */

    /**
     * 保存心率数据到心率表
     */
    public void insertHeartRates(List<HeartRateData> heartRates) {
        openDatabase();
        // All rows go in as one unit. setTransactionSuccessful is reached only after the whole
        // loop, so one failing insert makes endTransaction roll back the entire list. Only
        // SQLException is caught; any other exception still runs the finally block and then
        // propagates.
        mDatabase.beginTransaction();
        String sql = "insert into bracelet_heartRateTable (bUserId, testTime, size, result, uploadTag, type, surfaceTem ,measureType,braceletType)values(?,?,?,?,?,?,?,?,?)";
        try {
            for (HeartRateData heartRate : heartRates) {
                mDatabase.execSQL(sql, new Object[]{heartRate.BUserId, heartRate.testTime,
                        heartRate.size, heartRate.result, heartRate.uploadTag, heartRate.type, heartRate.surfaceTem, heartRate.measureType, heartRate.braceletType});
            }
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "insert heart rate list success");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    public void deletHeartRateRepeatData(long userId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // For each group of equal testTime, size and surfaceTem, only the row with the highest
            // id survives. For example, ids 5, 8 and 9 with identical values leave only 9. The
            // user id is bound twice, once for the outer delete and once for the subquery.
            String sql = "delete from bracelet_heartRateTable where bUserId = ? and id not in (select max(id) from bracelet_heartRateTable  where bUserId = ? group by testTime ,size,surfaceTem);";
            mDatabase.execSQL(sql, new Object[]{userId, userId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新心率上传标记位
     */
    public void updateHeartRateUploadTag(long bUserId, int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Marks every heart rate row of this user as uploaded, whatever its bracelet type.
            String sql = "UPDATE bracelet_heartRateTable  SET uploadTag = 1 WHERE bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{bUserId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    public List<HeartRateData> getHeartRateListByUserId(long bUserId, int uploadTag, int braceletType) {
        List<HeartRateData> heartRates = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Rows are returned oldest first.
            String sql = "select * from bracelet_heartRateTable where bUserId = ? and uploadTag = ?order by testTime";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", uploadTag + ""});
            while (cursor.moveToNext()) {
                HeartRateData heartRate = getHeartRateFromCursor(cursor);
                heartRates.add(heartRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return heartRates;
    }


    public List<HeartRateData> getHeartRateListByUserId(long localId, String date) {
        List<HeartRateData> heartRates = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // date(testTime) yields YYYY-MM-DD, so date must use that exact form. A testTime that
            // SQLite cannot parse gives NULL and never matches. Rows are returned newest first.
            cursor = mDatabase.rawQuery("select * from bracelet_heartRateTable  where bUserId = ? and date(testTime) = ? order by testTime desc",
                    new String[]{localId + "", date + ""});
            while (cursor.moveToNext()) {
                HeartRateData heartRate = getHeartRateFromCursor(cursor);
                heartRates.add(heartRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return heartRates;
    }

    /**
     * 获取心率附加信息
     *
     * @param bUserId  用户本地id
     * @param testTime 测量的时间
     */
    public HeartRateExtendInfo getHeartRateExtendInfoByDay(long bUserId, String testTime) {
        HeartRateExtendInfo heartRateExtendInfo = new HeartRateExtendInfo();
        openDatabase();
        Cursor cursor = null;
        try {
            // testTime here is a day in YYYY-MM-DD form, compared against date(testTime) in the
            // first two queries.
            heartRateExtendInfo.testTime = testTime;
            // Zero readings are excluded, so they never pull the minimum down to 0. An aggregate
            // query always returns exactly one row; when nothing matches, both columns are NULL.
            String sql1 = "select max(size),min(size) from bracelet_heartRateTable where bUserId = ? and date(testTime) = ? and size != 0";
            cursor = mDatabase.rawQuery(sql1, new String[]{bUserId + "", testTime});
            if (cursor.moveToNext()) {
                heartRateExtendInfo.maxSizeOfDay = cursor.getInt(0);
                heartRateExtendInfo.minSizeOfDay = cursor.getInt(1);
            }
            // The same cursor variable is reused for four queries. Each one is closed before the
            // next query, and the last is closed in finally.
            cursor.close();

            String sql2 = "select max(surfaceTem),min(surfaceTem) from bracelet_heartRateTable where bUserId = ? and date(testTime) = ? and surfaceTem != 0";
            cursor = mDatabase.rawQuery(sql2, new String[]{bUserId + "", testTime});
            if (cursor.moveToNext()) {
                heartRateExtendInfo.maxSurfaceTemOfDay = cursor.getFloat(0);
                heartRateExtendInfo.minSurfaceTemOfDay = cursor.getFloat(1);
            }
            cursor.close();

            // The last two queries cover the user's whole history, not only this day.
            String sql3 = "select max(size),min(size) from bracelet_heartRateTable where bUserId = ? and size != 0";
            cursor = mDatabase.rawQuery(sql3, new String[]{bUserId + ""});
            if (cursor.moveToNext()) {
                heartRateExtendInfo.maxSizeOfUser = cursor.getInt(0);
                heartRateExtendInfo.minSizeOfUser = cursor.getInt(1);
            }
            cursor.close();

            String sql4 = "select max(surfaceTem),min(surfaceTem) from bracelet_heartRateTable where bUserId = ? and surfaceTem != 0";
            cursor = mDatabase.rawQuery(sql4, new String[]{bUserId + ""});
            if (cursor.moveToNext()) {
                heartRateExtendInfo.maxSurfaceTemOfUser = cursor.getFloat(0);
                heartRateExtendInfo.minSurfaceTemOfUser = cursor.getFloat(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return heartRateExtendInfo;
    }

    /**
     * 获取一段时间内的心率数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public List<HeartRateData> getHeartRateDataByTimeSegment(long localId, String startTime, String endTime) {
        List<HeartRateData> heartRateList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Both bounds are inclusive and compared as text against datetime(), which yields
            // YYYY-MM-DD HH:MM:SS. A bound given as a date alone sorts before every time on that
            // day. Used as endTime, it therefore leaves that whole day out.
            String sql = "select * from bracelet_heartRateTable where bUserId = ?  and datetime(testTime) >= ? and datetime(testTime) <= ? order by testTime asc";
            cursor = mDatabase.rawQuery(sql, new String[]{localId + "", startTime, endTime});
            while (cursor.moveToNext()) {
                HeartRateData heartRate = getHeartRateFromCursor(cursor);
                heartRateList.add(heartRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return heartRateList;
    }

    private HeartRateData getHeartRateFromCursor(Cursor cursor) {
        HeartRateData heartRate = new HeartRateData();
        heartRate.BUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
        heartRate.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
        heartRate.size = cursor.getInt(cursor.getColumnIndex("size"));
        heartRate.result = cursor.getInt(cursor.getColumnIndex("result"));
        heartRate.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        heartRate.type = cursor.getInt(cursor.getColumnIndex("type"));
        heartRate.surfaceTem = cursor.getFloat(cursor.getColumnIndex("surfaceTem"));
        heartRate.measureType = cursor.getInt(cursor.getColumnIndex("measureType"));
        heartRate.braceletType = cursor.getInt(cursor.getColumnIndex("braceletType"));
        return heartRate;
    }



    /////////////////////environment//////////////////////////////////////

    public void insertEnvironmentDatas(List<EnvironmentData> environmentDatas) {
        openDatabase();
        mDatabase.beginTransaction();
        // Same all-or-nothing transaction as insertHeartRates.
        String sql = "insert into bracelet_environmentTable (bUserId, testTime, temperature, humidity, press, altitude, uploadTag,braceletType) values(?,?,?,?,?,?,?,?)";
        try {
            for (int i = 0; i < environmentDatas.size(); i++) {
                EnvironmentData environmentData = environmentDatas.get(i);
                mDatabase.execSQL(sql, new Object[]{environmentData.BUserId, environmentData.testTime,
                        environmentData.temperature, environmentData.humidity, environmentData.press, environmentData.altitude, environmentData.uploadTag, environmentData.braceletType});
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 插入首页数据
     */
    public void insertMainData(MainData mainData) {
        openDatabase();
        Cursor cursor = null;
        String selectSql = "select * from bracelet_mainData where bUserId = ? and accountId = ? and belongDate = ? and braceletType = ?";
        String[] selectArgs = new String[]{mainData.bUserId + "", mainData.accountId + "", mainData.belongDate + "", mainData.type + ""};
        ShowLog.i("BraceletSql", "插入首页数据到数据库 查询selectSql=" + selectSql);
        // The existence check and the write share one transaction, so the choice between update
        // and insert and the write itself commit together.
        mDatabase.beginTransaction();
        try {
            cursor = mDatabase.rawQuery(selectSql, selectArgs);
            // Existence is judged on user, account, belongDate and type. The update below matches
            // only user, account and bracelet type. Every such row therefore takes these values,
            // including this belongDate.
            if (cursor.getCount() > 0) {
                //已经有数据
                String updateSql = "update bracelet_mainData set step = ?,calorie = ?,sleepTime = ?,heartRateSize = ?," +
                        "surfaceTem = ?,humidity = ?,temperature = ?,press = ?,mileage = ?,belongDate = ?" +
                        " where bUserId = ? and accountId = ? and braceletType = ?";
                ShowLog.i("BraceletSql", "插入首页数据到数据库  更新updateSql=" + updateSql);
                // Values are bound as strings here but as raw objects in the insert branch. SQLite
                // column affinity decides how each value is stored.
                mDatabase.execSQL(updateSql, new Object[]{mainData.step + "", mainData.calorie + "", mainData.sleepTime + "", mainData.heartRateSize + "",
                        mainData.surfaceTem + "", mainData.humidity + "", mainData.temperature + "", mainData.press + "", mainData.mileage + "", mainData.belongDate + "",
                        mainData.bUserId + "", mainData.accountId + "", mainData.type + ""});
            } else {
                //第一次插入数据
                String sql = "insert into bracelet_mainData(bUserId,accountId,braceletType,step,calorie,sleepTime,heartRateSize,surfaceTem,humidity,temperature,press,mileage,belongDate)" +
                        " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // mainData.type is written to the braceletType column.
                mDatabase.execSQL(sql, new Object[]{mainData.bUserId, mainData.accountId, mainData.type, mainData.step, mainData.calorie, mainData.sleepTime, mainData.heartRateSize, mainData.surfaceTem,
                        mainData.humidity, mainData.temperature, mainData.press, mainData.mileage, mainData.belongDate});
                ShowLog.i("BraceletSql", "插入首页数据到数据库  插入sql=" + sql);
            }
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新里程数据
     *
     * @param mileage      里程
     * @param braceletType 手环类型
     */
    public void insertMainDataMileage(int mileage, long bUserId, long accountId, int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // The values are written into the SQL text as quoted literals, not bound. Only
            // existing rows change; if the user, account and type have no row yet, nothing is
            // created.
            String updateSql = "update bracelet_mainData set mileage= '" + mileage + "' where bUserId='" + bUserId + "' and accountId='" + accountId + "' and braceletType='" + braceletType + "'";
            ShowLog.i("BraceletSql", "插入首页数据到数据库  更新updateSql=" + updateSql);
            mDatabase.execSQL(updateSql);
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取首页数据
     */
    public MainData getMainData(long bUserId, long accountId, String belongDate, int braceletType) {
        openDatabase();
        Cursor cursor = null;
        MainData mainData = null;
        try {
            String selectSql = "select * from bracelet_mainData where bUserId = ? and accountId = ? and belongDate = ? and braceletType = ?";
            cursor = mDatabase.rawQuery(selectSql, new String[]{bUserId + "", accountId + "", belongDate + "", braceletType + ""});
            ShowLog.i("BraceletSql", "从数据库获取当天的首页数据 count = " + cursor.getCount());
            // If several rows match, the last one read is returned. null means no row matched or
            // the query failed.
            while (cursor.moveToNext()) {
                mainData = new MainData();
                mainData = getMainData(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return mainData;
    }

    private MainData getMainData(Cursor cursor) {
        MainData mainData = new MainData();
        mainData.bUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
        mainData.accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
        mainData.step = cursor.getInt(cursor.getColumnIndex("step"));
        mainData.calorie = cursor.getInt(cursor.getColumnIndex("calorie"));
        mainData.sleepTime = cursor.getInt(cursor.getColumnIndex("sleepTime"));
        mainData.heartRateSize = cursor.getInt(cursor.getColumnIndex("heartRateSize"));
        mainData.surfaceTem = cursor.getInt(cursor.getColumnIndex("surfaceTem"));
        mainData.humidity = cursor.getInt(cursor.getColumnIndex("humidity"));
        mainData.temperature = cursor.getInt(cursor.getColumnIndex("temperature"));
        mainData.press = cursor.getInt(cursor.getColumnIndex("press"));
        // mileage is read as a float, while insertMainDataMileage writes it from an int.
        mainData.mileage = cursor.getFloat(cursor.getColumnIndex("mileage"));
        mainData.belongDate = cursor.getString(cursor.getColumnIndex("belongDate"));
        return mainData;
    }


    public void clearEnvironment() {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Deletes environment rows of every user, not one.
            String sql = "delete from bracelet_environmentTable;";
            mDatabase.execSQL(sql);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    public void deleteEnvironmentRepeatData(long bUserId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Keeps the highest id per group of testTime, temperature, humidity, press and
            // braceletType. Altitude is not part of the group, so rows that differ only in
            // altitude count as duplicates. For example, ids 3 and 7 with altitudes 10 and 12
            // leave only id 7.
            String sql = "delete from bracelet_environmentTable where bUserId = ? and id not in (select max(id) from bracelet_environmentTable where bUserId = ? group by testTime,temperature,humidity,press,braceletType);";
            mDatabase.execSQL(sql, new Object[]{bUserId, bUserId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
    public void updateEnvironmentUploadTag(long bUserId,int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Unlike the heart rate version, this only marks rows of the given bracelet type.
            String sql = "UPDATE bracelet_environmentTable  SET uploadTag = 1 WHERE bUserId = ? and braceletType = ?";
            mDatabase.execSQL(sql, new Object[]{bUserId,braceletType});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
    public void updateEnvironmentAlt(List<EnvironmentData> environmentDataList) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Resetting uploadTag to 0 queues the row for upload again with its new altitude. Rows
            // match on user and testTime only, so every bracelet type with that time is changed.
            String sql = "UPDATE bracelet_environmentTable SET uploadTag = 0,altitude = ? WHERE bUserId = ? and testTime = ?";
            for (EnvironmentData environmentData: environmentDataList) {
                mDatabase.execSQL(sql, new Object[]{environmentData.altitude,environmentData.BUserId,environmentData.testTime});
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

}

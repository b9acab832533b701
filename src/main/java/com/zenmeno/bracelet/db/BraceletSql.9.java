package com.zenmeno.bracelet.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;
import com.zenmeno.bracelet.entity.MeterData;
import com.zenmeno.bracelet.entity.MeterUser;
import com.zenmeno.bracelet.entity.ScaleData;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;

/**
 * Local storage for body-fat scale users and records and for blood pressure meter users and
 * records. Every public method opens the database and closes it in its finally block. Read methods
 * log errors and return an empty list, map or object instead of throwing.
 */
public class BraceletSql {

    private volatile static BraceletSql sql = null;
    private SQLiteDatabase mDatabase;

    public LongSparseArray<ScaleUser> getScaleUserInfoByUploadTag(long accountId, int uploadTag) {
        // Rows are filtered by the userId of the account's main user, not by accountId itself.
        // This lookup runs before this method opens the database.
        long bUserId = getMainUserInfo(accountId).userId;
        LongSparseArray<ScaleUser> map = new LongSparseArray<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from scale_userTable where bUserId = '" + bUserId
                    + "' and uploadTag = '" + uploadTag + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ScaleUser info = getScaleUserFromCursor(cursor);
                // Keyed by scaleUserId. If two rows share a scaleUserId, the later row replaces
                // the earlier one.
                map.put(info.scaleUserId, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return map;
    }

    /**
     * 根据cursor获得ScaleUser对象
     *
     * @param cursor cursor
     * @return ScaleUser
     */
    private ScaleUser getScaleUserFromCursor(Cursor cursor) {
        ScaleUser user = new ScaleUser();
        // Every column read here must be present in the select * result of scale_userTable.
        user.bUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
        user.scaleUserId = cursor.getLong(cursor.getColumnIndex("scaleUserId"));
        user.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        user.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        user.age = cursor.getInt(cursor.getColumnIndex("age"));
        user.height = cursor.getInt(cursor.getColumnIndex("height"));
        user.weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        user.weight_goal = cursor.getFloat(cursor.getColumnIndex("weight_goal"));
        user.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        user.isDel = cursor.getInt(cursor.getColumnIndex("isDel"));
        user.isMain = cursor.getInt(cursor.getColumnIndex("isMain"));
        return user;
    }

    /**
     * 更新scaleData到数据库【根据【scaleUserId】和【测量时间】判断】
     *
     * @param data 体脂秤数据对象
     */
    public void insertScaleData(ScaleData data) {
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        String selectSql = "select * from scale_historyTable where scaleUserId='" + data.scaleUserId
                + "' and testTime=?";
        ShowLog.i("BraceletSql", "插入体脂秤数据到数据库 查询" + "selectSql=" + selectSql);
        try {
            cursor = mDatabase.rawQuery(selectSql, new String[]{String.valueOf(data.testTime)});
            // A record counts as the same one when scaleUserId and testTime both match. Then all
            // of its measurement fields are overwritten; otherwise a new row is inserted. The
            // check and the write run in one transaction.
            if (cursor.getCount() > 0) {   //库中已存在,执行更新
                String updateSql = "update scale_historyTable"
                        + " set testWeight='" + data.testWeight + "',"
                        + "bmi='" + data.bmi + "',"
                        + "fatRate='" + data.fatRate + "',"
                        + "muscleRate='" + data.muscleRate + "',"
                        + "waterRate='" + data.waterRate + "',"
                        + "baseMetabolize='" + data.baseMetabolize + "',"
                        + "boneMass='" + data.boneMass + "',"
                        + "visceralFat='" + data.visceralFat + "',"
                        + "uploadTag='" + data.uploadTag + "',"
                        + "isDel='" + data.isDel + "' "
                        + "where scaleUserId='" + data.scaleUserId + "' and "
                        + "testTime=?";
                ShowLog.i("BraceletSql", "插入体脂秤数据到数据库  更新" + "updateSql=" + updateSql);
                // testTime is bound as a string, which matches how it is bound in the lookup
                // above, so the update hits the same rows.
                mDatabase.execSQL(updateSql, new Object[]{String.valueOf(data.testTime)});
            } else {    //不存在,执行插入
                String sql = "insert into scale_historyTable("
                        + "scaleUserId,"
                        + "testTime,"
                        + "uploadTag,"
                        + "isDel,"
                        + "testWeight,"
                        + "bmi,"
                        + "fatRate,"
                        + "muscleRate,"
                        + "waterRate,"
                        + "baseMetabolize,"
                        + "boneMass,"
                        + "visceralFat) values(?,?,?,?,?,?,?,?,?,?,?,?)";
                // The values must follow the column order listed above, one for each of the twelve
                // placeholders.
                mDatabase.execSQL(sql, new Object[]{
                        data.scaleUserId, data.testTime, data.uploadTag, data.isDel,
                        data.testWeight, data.bmi, data.fatRate, data.muscleRate,
                        data.waterRate, data.baseMetabolize, data.boneMass, data.visceralFat
                });
                ShowLog.i("BraceletSql", "插入体脂秤数据到数据库  插入" + "sql=" + sql);
            }
            // Marked successful only after the update or insert completes. An exception before
            // this point leaves the transaction unmarked, so endTransaction rolls it back.
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", data.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The transaction must end before closeDatabase runs, because it belongs to the open
            // connection.
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 查询体脂称数据
     *
     * @param scaleUserId 体脂称用户id
     * @param uploadTag   查询条件-上传标志（仅0和1时作为条件）
     * @return datas
     */
    public ArrayList<ScaleData> queryScaleDataList(long scaleUserId, int uploadTag) {
        ArrayList<ScaleData> datas = new ArrayList<>();
        openDatabase();
        String sql = null;
        // Only 0 and 1 filter on upload state. Any other value, such as -1, returns every
        // non-deleted record of the user. Results are newest first.
        if (uploadTag == 0 || uploadTag == 1) {
            sql = "select * from scale_historyTable"
                    + " where scaleUserId='" + scaleUserId + "' and "
                    + "uploadTag='" + uploadTag
                    + "'and isDel='0' order by testTime"
                    + " desc";
        } else {
            sql = "select * from scale_historyTable"
                    + " where scaleUserId='" + scaleUserId
                    + "'and isDel='0' order by testTime"
                    + " desc";
        }
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ScaleData scaleData = getScaleDataFromCursor(cursor);
                datas.add(scaleData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        ShowLog.i("BraceletSql", "query ScaleDatas size--> " + datas.size());
        return datas;
    }

    /**
     * 查询最后一条体脂称数据
     *
     * @param scaleUserId 体脂称用户id
     * @return data
     */
    public ScaleData queryLastScaleData(long scaleUserId) {
        ScaleData data = new ScaleData();
        openDatabase();
        // Sorted newest first, so the first row is the latest record. When there is no record, an
        // empty ScaleData is returned rather than null.
        String sql = "select * from scale_historyTable where scaleUserId='" + scaleUserId + "'and isDel='0'" + "order by testTime desc";
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                data = getScaleDataFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return data;
    }

    /**
     * 根据cursor获得scaleData对象
     *
     * @param cursor cursor
     * @return scaleData体脂称数据对象
     */
    private ScaleData getScaleDataFromCursor(Cursor cursor) {
        ScaleData data = new ScaleData();
        data.scaleUserId = cursor.getLong(cursor.getColumnIndex("scaleUserId"));
        data.testWeight = cursor.getFloat(cursor.getColumnIndex("testWeight"));
        data.bmi = cursor.getFloat(cursor.getColumnIndex("bmi"));
        data.fatRate = cursor.getFloat(cursor.getColumnIndex("fatRate"));
        data.muscleRate = cursor.getFloat(cursor.getColumnIndex("muscleRate"));
        data.waterRate = cursor.getFloat(cursor.getColumnIndex("waterRate"));
        data.baseMetabolize = cursor.getFloat(cursor.getColumnIndex("baseMetabolize"));
        data.boneMass = cursor.getFloat(cursor.getColumnIndex("boneMass"));
        data.visceralFat = cursor.getInt(cursor.getColumnIndex("visceralFat"));
        // testTime is read back as a string, the same form used when it is bound in the lookups.
        data.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
        data.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        data.isDel = cursor.getInt(cursor.getColumnIndex("isDel"));
        return data;
    }

    /**
     * 插入血压计用户
     * <p/>
     * 根据MeterUserId字段 判断是否是同一用户
     *
     * @param user 血压计用户对象
     */
    public void insertTonometerUser(MeterUser user) {
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        String selectSql = "select * from meter_userTable"
                + " where meterUserId='" + user.meterUserId + "'";
        try {
            cursor = mDatabase.rawQuery(selectSql, null);
            // A user counts as existing when meterUserId matches. The update also requires bUserId
            // to match, so a match under another bUserId changes nothing. nickName is bound as a
            // parameter, while the other values are written into the statement text.
            if (cursor.getCount() > 0) {   //库中已存在,执行更新
                String updateSql = "update meter_userTable"
                        + " set sex='" + user.sex + "',"
                        + "age='" + user.age + "',"
                        + "nickName=?,"
                        + "height='" + user.height + "',"
                        + "weight='" + user.weight + "',"
                        + "uploadTag='" + user.uploadTag + "',"
                        + "isDel='" + user.isDel + "',"
                        + "isMain='" + user.isMain + "' "
                        + "where bUserId='" + user.bUserId + "' and "
                        + "meterUserId='" + user.meterUserId + "'";
                ShowLog.i("BraceletSql", "更新血压计用户" + "  updateSql=" + updateSql);
                mDatabase.execSQL(updateSql, new Object[]{user.nickName});
            } else {    //不存在,执行插入
                // The insert and the temporary id assignment below share this transaction. A
                // failure in either leaves no new row behind.
                String sql = "insert into meter_userTable("
                        + "bUserId,"
                        + "meterUserId,"
                        + "uploadTag,"
                        + "isDel,"
                        + "nickName,"
                        + "isMain,"
                        + "sex,"
                        + "age,"
                        + "height,"
                        + "weight) values(?,?,?,?,?,?,?,?,?,?)";
                // The values must follow the column order of the ten columns listed above.
                mDatabase.execSQL(sql, new Object[]{
                        user.bUserId, user.meterUserId, user.uploadTag, user.isDel,
                        user.nickName, user.isMain, user.sex, user.age, user.height,
                        user.weight
                });
                ShowLog.i("BraceletSql", "添加血压计用户" + " insert=" + sql);

                // 本地新建用户暂用负的自增id作为meterUserId
                if (user.meterUserId == 0) {
                    String sql1 = "select id from meter_userTable"
                            + " where bUserId = ? "
                            + " and meterUserId = ?";
                    // Close the first cursor before reusing the variable. The finally block only
                    // closes whichever cursor is assigned last.
                    cursor.close();
                    // The lookup binds meterUserId, which is still 0 here, so it finds rows that
                    // have not yet been renumbered for this bUserId.
                    cursor = mDatabase.rawQuery(sql1, new String[]{"" + user.bUserId, "" + user.meterUserId});
                    if (cursor.moveToNext()) {
                        user.meterUserId = -cursor.getLong(cursor.getColumnIndex("id"));
                    }
                    // This renumbers every row of this bUserId whose meterUserId is still 0, not
                    // only the row just inserted. After it runs, no row of that bUserId keeps
                    // meterUserId 0.
                    String sql2 = "UPDATE meter_userTable set meterUserId = -id where meterUserId = 0 "
                            + "and bUserId = ?";
                    mDatabase.execSQL(sql2, new Object[]{user.bUserId});
                }
            }
            // Reached only after the temporary id, if one was needed, is written. The id set on
            // user is the one stored in the table.
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", user.toString());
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
     * 删除血压计用户
     * <p/>
     * 根据MeterUserId字段 判断是否是同一用户
     *
     * @param isCompletely 是否是彻底删除用户
     * @param meterUserId  血压计用户id
     */
    public void deleteTonometerUser(boolean isCompletely, long meterUserId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            if (isCompletely) {
                String sql = "delete from meter_userTable where "
                        + "meterUserId = ?";
                mDatabase.execSQL(sql, new Object[]{meterUserId});
            } else {
                // A soft delete keeps the row but marks it deleted and not yet uploaded.
                // getMeterUserInfoByUploadTag does not filter on isDel, so it still returns this
                // user when asked for uploadTag 0. A complete delete removes only the user row and
                // leaves meter_historyTable untouched.
                String sql = "UPDATE meter_userTable SET isDel = 1,"
                        + "uploadTag = 0 where meterUserId = ?";
                mDatabase.execSQL(sql, new Object[]{meterUserId});
            }
            ShowLog.e("BraceletSql", "execute delete meterUser");
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 查询血压计用户
     *
     * @param userId      手环用户id
     * @param meterUserId 血压计用户id
     * @return TonometerUser
     */
    public MeterUser queryTonometerUser(long userId, long meterUserId) {
        MeterUser user = new MeterUser();
        openDatabase();
        // Soft-deleted users are not returned. If no row matches, the result is an empty
        // MeterUser, not null.
        String sql = "select * from meter_userTable where meterUserId"
                + "='" + meterUserId + "' and isDel='0'";
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                user = getTonometerUserFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        ShowLog.i("BraceletSql", "query TonometerUser --> " + user.toString());
        return user;
    }

    /**
     * 按上传标志获取血压计用户信息
     *
     * @param accountId 账户id
     * @param uploadTag 上传标志
     * @return 血压计用户信息LongSparseArray
     */
    public LongSparseArray<MeterUser> getMeterUserInfoByUploadTag(long accountId, int uploadTag) {
        long bUserId = getMainUserInfo(accountId).userId;
        LongSparseArray<MeterUser> map = new LongSparseArray<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from meter_userTable where "
                    + "bUserId = '" + bUserId + "' and "
                    + "uploadTag = '" + uploadTag + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MeterUser info = getTonometerUserFromCursor(cursor);
                // Keyed by meterUserId. Rows with a duplicate id keep only the last one read.
                map.put(info.meterUserId, info);
            }
            ShowLog.i("BraceletSql", "getMeterUserInfoByUploadTag");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return map;
    }

    /**
     * 根据cursor获得TonometerUser对象
     *
     * @param cursor cursor
     * @return TonometerUser
     */
    private MeterUser getTonometerUserFromCursor(Cursor cursor) {
        MeterUser user = new MeterUser();
        user.bUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
        user.meterUserId = cursor.getLong(cursor.getColumnIndex("meterUserId"));
        user.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        user.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        user.age = cursor.getInt(cursor.getColumnIndex("age"));
        user.height = cursor.getInt(cursor.getColumnIndex("height"));
        user.weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        user.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        user.isDel = cursor.getInt(cursor.getColumnIndex("isDel"));
        user.isMain = cursor.getInt(cursor.getColumnIndex("isMain"));
        return user;
    }

    /**
     * 更新血压计数据到数据库【根据【meterUserId】和【测量时间】判断】
     *
     * @param data 血压计数据对象
     */
    public void insertTonometerData(MeterData data) {
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        // Only rows with isDel 0 count as existing. A soft-deleted record with the same
        // meterUserId and testTime does not block a new insert. The update below, however, matches
        // on meterUserId and testTime alone.
        String selectSql = "select * from meter_historyTable where "
                + "meterUserId='" + data.meterUserId + "'and "
                + "isDel='0' and "
                + "testTime=?";
        try {
            cursor = mDatabase.rawQuery(selectSql, new String[]{String.valueOf(data.testTime)});
            if (cursor.getCount() > 0) {   //库中已存在,执行更新
                String updateSql = "update meter_historyTable"
                        + " set highPressure='" + data.highPressure + "',"
                        + "lowPressure='" + data.lowPressure + "',"
                        + "heartRate='" + data.heartRate + "',"
                        + "uploadTag='" + data.uploadTag + "',"
                        + "isDel='" + data.isDel + "' "
                        + "where meterUserId='" + data.meterUserId + "' "
                        + "and testTime=?";
                ShowLog.i("BraceletSql", "更新血压计数据" + " updateSql=" + updateSql);
                mDatabase.execSQL(updateSql, new Object[]{String.valueOf(data.testTime)});
            } else {    //不存在,执行插入
                String sql = "insert into meter_historyTable"
                        + "(meterUserId,"
                        + "testTime,"
                        + "uploadTag,"
                        + "highPressure,"
                        + "lowPressure,"
                        + "heartRate,"
                        + "isDel) values(?,?,?,?,?,?,?)";
                mDatabase.execSQL(sql, new Object[]{
                        data.meterUserId, data.testTime, data.uploadTag, data.highPressure,
                        data.lowPressure, data.heartRate, data.isDel
                });
                ShowLog.i("BraceletSql", "插入血压计数据" + " insert=" + sql);
            }
            ShowLog.i("BraceletSql", "MeterData =" + data.toString());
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

    public ArrayList<MeterData> queryTonometerDataList(long meterUserId, int uploadTag) {
        ArrayList<MeterData> datas = new ArrayList<>();
        openDatabase();
        String sql = null;
        // Same rule as queryScaleDataList: only uploadTag 0 or 1 adds a filter, and any other
        // value returns every non-deleted record, newest first.
        if (uploadTag == 0 || uploadTag == 1) {
            sql = "select * from meter_historyTable" +
                    " where meterUserId='" + meterUserId +
                    "' and uploadTag='" + uploadTag + "'" +
                    " and isDel='0' " +
                    "order by testTime desc";
        } else {
            sql = "select * from meter_historyTable" +
                    " where meterUserId='" + meterUserId +
                    "' and isDel='0' " +
                    "order by testTime desc";
        }
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MeterData tonometerData = getTonometerDataFromCursor(cursor);
                datas.add(tonometerData);
            }
            ShowLog.i("BraceletSql", "queryTonometerDataList   SQL --> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        ShowLog.i("BraceletSql", "query TonometerData size--> " + datas.size());
        return datas;
    }

    public MeterData queryLastTonometerData(long meterUserId) {
        MeterData data = new MeterData();
        openDatabase();
        // The first row of a newest-first query is the latest record. With no rows, an empty
        // MeterData is returned.
        String sql = "select * from meter_historyTable where "
                + "meterUserId='" + meterUserId + "' and "
                + "isDel='0'" + "order by "
                + "testTime desc";
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                data = getTonometerDataFromCursor(cursor);
            }
            ShowLog.i("BraceletSql", "queryLastTonometerData   SQL --> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        ShowLog.i("BraceletSql", "query TonometerData size--> " + data.toString());
        return data;
    }

    /**
     * 获取所有血压计用户（主用户排在首位）
     *
     * @return ArrayList<MeterUser>
     */
    public ArrayList<MeterUser> getAllTonometerUser(long bUserId) {
        ArrayList<MeterUser> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Only non-deleted users of this bUserId are listed, in the order the query returns
            // them. The main user is moved to the front below.
            String sql = "select * from meter_userTable WHERE isDel = 0 and " +
                    "bUserId = '" + bUserId + "'";
            ShowLog.i("BraceletSql", "get all MeterUser sql = " + sql);
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MeterUser info = getTonometerUserFromCursor(cursor);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        // Moves the first user with isMain 1 to the front. If no row has isMain 1, index stays 0,
        // and the first user is removed and put back in the same place, so the query order is
        // kept.
        if (list.size() > 0 && list.get(0).isMain != 1) {
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isMain == 1) {
                    index = i;
                    break;
                }
            }
            MeterUser info = list.get(index);
            list.remove(info);
            list.add(0, info);
            return list;
        } else {
            return list;
        }
    }

    /**
     * 获取血压计主用户
     *
     * @return MeterUser
     */
    public MeterUser getMainMeterUser(long bUserId) {
        MeterUser info = null;
        openDatabase();
        Cursor cursor = null;
        try {
            // If several rows have isMain 1, only the first one read is returned. If none do, the
            // result is null, unlike the query methods that return empty objects.
            String sql = "select * from meter_userTable where " +
                    "bUserId = '" + bUserId + "' and " +
                    "isMain='1'";
            cursor = mDatabase.rawQuery(sql, null);
            ShowLog.i("getMainMeterUser", "cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToNext()) {
                info = getTonometerUserFromCursor(cursor);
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
     * 根据cursor获得TonometerData对象
     *
     * @param cursor cursor
     * @return TonometerData
     */
    private MeterData getTonometerDataFromCursor(Cursor cursor) {
        MeterData data = new MeterData();
        data.meterUserId = cursor.getLong(cursor.getColumnIndex("meterUserId"));
        data.highPressure = cursor.getInt(cursor.getColumnIndex("highPressure"));
        data.lowPressure = cursor.getInt(cursor.getColumnIndex("lowPressure"));
        data.heartRate = cursor.getInt(cursor.getColumnIndex("heartRate"));
        data.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
        data.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
        return data;
    }

    /**
     * 更新体脂秤用户的Id
     * 根据旧ScaleUserId字段和新ScaleUserId字段，更新体脂秤用户信息ScaleUserId
     * 以及体脂秤历史记录表的ScaleUserId，并将上传标志置为1
     *
     * @param oldScaleUserId 旧的体脂秤用户id
     * @param newScaleUserId 新的体脂秤用户id
     */
    public void updateScaleUserId(long oldScaleUserId, long newScaleUserId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Both tables are renumbered in one transaction, so a user and their history rows
            // never end up with different scaleUserIds. If either statement throws SQLException,
            // neither change is committed. Every affected row is also marked uploadTag 1.
            String sql1 = "update scale_userTable"
                    + " set scaleUserId = ? , "
                    + "uploadTag = 1"
                    + " where scaleUserId = ? ";
            mDatabase.execSQL(sql1, new Object[]{newScaleUserId, oldScaleUserId});

            String sql2 = "update scale_historyTable"
                    + " set scaleUserId = ? , "
                    + "uploadTag = 1"
                    + " where scaleUserId = ?";
            mDatabase.execSQL(sql2, new Object[]{newScaleUserId, oldScaleUserId});
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "数据与服务器同步后更新ScaleUserId:" + newScaleUserId);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

}

package com.zenmeno.bracelet.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;
import com.zenmeno.bracelet.entity.DataState;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;

public class BraceletSql {
    private static volatile BraceletSql sql;
    private SQLiteDatabase mDatabase;

    //***********************数据状态表操作***********************
    public DataState getDataState(long userId) {
        // Returned even when no row matches, with BUserId and every update time left at their
        // field defaults, so callers never get null.
        DataState state = new DataState();
        Cursor cursor = null;
        openDatabase();
        try {
            // Only the first matching row is read; any further rows for the same userId are
            // ignored.
            cursor = mDatabase.rawQuery("select * from bracelet_dataState where userId='" + userId + "'", null);
            if (cursor.moveToNext()) {
                state.BUserId = userId;
                state.sportUpdateTime = cursor.getString(cursor.getColumnIndex("sportUpdateTime"));
                state.sleepUpdateTime = cursor.getString(cursor.getColumnIndex("sleepUpdateTime"));
                state.environmentUpdateTime = cursor.getString(cursor.getColumnIndex("environmentUpdateTime"));
                state.heartRateUpdateTime = cursor.getString(cursor.getColumnIndex("heartRateUpdateTime"));
                state.menstruateUpdateTime = cursor.getString(cursor.getColumnIndex("menstruateUpdateTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return state;
    }

    /**
     * Every write in this class runs inside a transaction that is committed only if
     * setTransactionSuccessful is reached. An exception skips that call, so endTransaction rolls
     * the work back.
     */
    public void replaceDataState(DataState state) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // A row that clashes on a unique or primary key is deleted and inserted again, so this
            // inserts or overwrites in one statement.
            String sql = "replace into bracelet_dataState(userId,sportUpdateTime,sleepUpdateTime,environmentUpdateTime,heartRateUpdateTime,menstruateUpdateTime)values(?,?,?,?,?,?)";
            mDatabase.execSQL(sql, new Object[]{state.BUserId, state.sportUpdateTime, state.sleepUpdateTime,
                    state.environmentUpdateTime, state.heartRateUpdateTime, state.menstruateUpdateTime});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction has to run before closeDatabase, because the transaction belongs to
            // the open handle.
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * The map's keys are never read: userId comes from each value's BUserId. All rows share one
     * transaction, so one failing row rolls back the whole batch. An empty map commits nothing.
     */
    public void replaceDataState(LongSparseArray<DataState> dataStateSArray) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "replace into bracelet_dataState(userId,sportUpdateTime,sleepUpdateTime,environmentUpdateTime,heartRateUpdateTime,menstruateUpdateTime)values(?,?,?,?,?,?)";
            int size = dataStateSArray.size();
            DataState state;
            for (int i = 0; i < size; i++) {
                state = dataStateSArray.valueAt(i);
                mDatabase.execSQL(sql, new Object[]{state.BUserId, state.sportUpdateTime, state.sleepUpdateTime,
                        state.environmentUpdateTime, state.heartRateUpdateTime, state.menstruateUpdateTime});
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    //***********************心率和体温表操作***********************
    public HeartRateData getNewestHeartRateAndSurfaceTemp(long userId, String date, int braceletType) {
        openDatabase();
        Cursor cursor = null;
        HeartRateData data = null;
        String sql = "select * from bracelet_heartRateTable where bUserId = '" + userId
                + "' and testTime like ? order by testTime desc";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{date + "%"});
            if (cursor.moveToFirst()) {
                data = new HeartRateData();
                data.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
                data.size = cursor.getInt(cursor.getColumnIndex("size"));
                data.result = cursor.getInt(cursor.getColumnIndex("result"));
                data.type = cursor.getInt(cursor.getColumnIndex("type"));
                data.surfaceTem = cursor.getFloat(cursor.getColumnIndex("surfaceTem"));
            }
            ShowLog.i("BraceletSql", "获取 " + date + " 日的最后一次心率数据,sql --> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return data;
    }

    //***********************环境数据表操作***********************
    public EnvironmentData getNewestEnvironmentData(long userId, String date) {
        openDatabase();
        Cursor cursor = null;
        EnvironmentData data = null;
        String sql = "select * from bracelet_environmentTable where bUserId = '" + userId
                + "' and testTime like ? order by testTime desc";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{date + "%"});
            if (cursor.moveToFirst()) {
                data = new EnvironmentData();
                data.testTime = cursor.getString(cursor.getColumnIndex("testTime"));
                data.temperature = cursor.getFloat(cursor.getColumnIndex("temperature"));
                data.humidity = cursor.getInt(cursor.getColumnIndex("humidity"));
                data.press = cursor.getFloat(cursor.getColumnIndex("press"));
            }

            ShowLog.i("BraceletSql", "获取 " + date + " 日的最后一次环境数据,sql --> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return data;
    }

    //***********************日期提醒表操作***********************
    public void insertDateRemind(DateRemind dateRemind) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "insert into bracelet_dateRemindTable (id, bUserId, remindDate, cycleType, cycleTime, content, uploadTag, isDel)values(?,?,?,?,?,?,?,?)";
            // rows inserted with id 0 get the negated auto id
            String idSql = "UPDATE bracelet_dateRemindTable set id = -id_ where id = 0";
            mDatabase.execSQL(sql, new Object[]{dateRemind.id, dateRemind.BUserId, dateRemind.remindDate, dateRemind.cycleType, dateRemind.cycleTime,
                    dateRemind.content, dateRemind.uploadTag, dateRemind.isDel});
            mDatabase.execSQL(idSql);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * The id rewrite runs once, after all inserts. It therefore changes every row still holding id
     * 0, including any left from earlier calls. An empty list commits only the rewrite.
     */
    public void insertDateRemind(List<DateRemind> remindList) {
        openDatabase();
        mDatabase.beginTransaction();
        String sql = "insert into bracelet_dateRemindTable (id, bUserId, remindDate, cycleType, cycleTime, content, uploadTag, isDel)values(?,?,?,?,?,?,?,?)";
        try {
            for (DateRemind dateRemind : remindList) {
                mDatabase.execSQL(sql, new Object[]{dateRemind.id, dateRemind.BUserId, dateRemind.remindDate, dateRemind.cycleType, dateRemind.cycleTime,
                        dateRemind.content, dateRemind.uploadTag, dateRemind.isDel});
            }

            String idSql = "UPDATE bracelet_dateRemindTable set id = -id_ where id = 0";
            mDatabase.execSQL(idSql);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Applies to every reminder of the user, whatever its id.
     */
    public void updateDateRemindUploadTag(long bUserId, int tag) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "UPDATE bracelet_dateRemindTable SET uploadTag = ? WHERE bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{tag, bUserId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * The match uses both id and bUserId, so ids only need to be unique per user. A missing oldId
     * changes nothing and still commits.
     */
    public void updateDateRemindId(long bUserId, long oldId, long newId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "UPDATE bracelet_dateRemindTable SET id = ? WHERE id = ? and bUserId= ?";
            mDatabase.execSQL(sql, new Object[]{newId, oldId, bUserId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Any edit resets uploadTag to 0, which makes the row match getDateRemindByUploadTag(bUserId,
     * 0) again. The id and bUserId fields are only used to select the row and are not changed.
     */
    public void updateDateRemind(DateRemind dateRemind) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "UPDATE bracelet_dateRemindTable SET remindDate = ?, cycleType = ?, cycleTime = ?, content = ?, uploadTag = 0 WHERE id = ? and bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{dateRemind.remindDate, dateRemind.cycleType, dateRemind.cycleTime,
                    dateRemind.content, dateRemind.id, dateRemind.BUserId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }


    /**
     * Returns false when the query throws. The return inside try still runs the finally block, so
     * the cursor and database are closed either way.
     */
    public boolean isExistDateRemind(DateRemind dateRemind) {
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_dateRemindTable where bUserId = ? and id = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + dateRemind.BUserId, "" + dateRemind.id});
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return false;
    }

    /**
     * Returns a new, empty DateRemind rather than null when no row matches.
     */
    public DateRemind getDateRemind(long bUserId, long id) {
        DateRemind dateRemind = new DateRemind();
        Cursor cursor = null;
        openDatabase();
        try {
            String sql = "select * from bracelet_dateRemindTable where bUserId= ? and id = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + bUserId, "" + id});
            if (cursor.moveToNext()) {
                dateRemind = getDateRemindFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return dateRemind;
    }

    public List<DateRemind> getDateRemind(long bUserId, int upLoadTag, int braceletType) {
        List<DateRemind> remindList = new ArrayList<>();
        Cursor cursor = null;
        openDatabase();
        try {
            String sql = "select * from bracelet_dateRemindTable where bUserId= ? and uploadTag = ? and braceletType = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + bUserId, "" + upLoadTag, "" + braceletType});
            while (cursor.moveToNext()) {
                remindList.add(getDateRemindFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return remindList;
    }

    /**
     * Keyed by reminder id. If two rows share an id, the later row overwrites the earlier one. An
     * empty table gives an empty map.
     */
    public LongSparseArray<DateRemind> getDateRemindByUploadTag(long bUserId, int uploadTag) {
        LongSparseArray<DateRemind> map = new LongSparseArray<>();
        Cursor cursor = null;
        openDatabase();
        try {
            String sql = "select * from bracelet_dateRemindTable where bUserId = ? and uploadTag = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + bUserId, "" + uploadTag});

            DateRemind remind;
            while (cursor.moveToNext()) {
                remind = getDateRemindFromCursor(cursor);
                map.put(remind.id, remind);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        return map;
    }

    //***********************提示设置表操作***********************
    public void insertNotice(NoticeData data) {
        openDatabase();
        mDatabase.beginTransaction();

        String sql = "insert into bracelet_notice (userId, noticeStep, noticeHeartRate, noticeHeartRateChangeCycle, noticeTempRange, noticeTempRangeBritish,noticePhone,noticeLose,noticeSedentary)values(?,?,?,?,?,?,?,?,?)";

        // Also sets the user row's uploadTag to 0. If no user row matches, the update changes
        // nothing and the notice insert still commits.
        String stepLengthSql = "UPDATE bracelet_userTable SET stepLength = ?, stepLength_e = ?,runStepLength = ?,runStepLength_e = ?,uploadTag = 0 WHERE userId = ?";
        try {
            mDatabase.execSQL(sql, new Object[]{data.userId, data.noticeStep, data.noticeHeartRate, data.heartRateChangeCycle,
                    data.noticeTempRange, data.noticeTempRange_b, data.noticePhone, data.noticeLose, data.noticeSedentary});

            mDatabase.execSQL(stepLengthSql, new Object[]{data.stepLength, data.stepLength_b,
                    data.runStepLength, data.runStepLength_b, data.userId});

            ShowLog.i("BraceletSql", "insert notice success, sql -> " + sql);
            ShowLog.i("BraceletSql", "insert notice success, notice -> " + data.toString());
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * The step lengths of 0 are written into the user table as well, replacing the values it held
     * before.
     */
    public void insertDefaultNoticeData(long bUserId) {
        NoticeData data = new NoticeData();
        data.userId = bUserId;
        data.noticeStep = 10000;
        data.stepLength = 0;
        data.stepLength_b = 0;
        data.runStepLength = 0;
        data.runStepLength_b = 0;
        data.noticeHeartRate = 100;  //心率
        data.heartRateChangeCycle = 7; //心率不变化周期
        data.noticeTempRange = 4;    //体温范围
        data.noticeTempRange_b = 7;    //体温范围
        insertNotice(data);
    }


    /**
     * Returns a new NoticeData when either table lacks a row for the user, because the join then
     * yields nothing.
     */
    public NoticeData queryNoticeDataByUserId(long bUserId) {
        NoticeData data = new NoticeData();
        openDatabase();
        Cursor cursor = null;
        // notice settings joined with the step lengths of the user table
        String sql = "select bracelet_notice.*,userTable.stepLength_e,userTable.stepLength,userTable.runStepLength,userTable.runStepLength_e from bracelet_notice,bracelet_userTable as userTable where bracelet_notice.userId = ? and userTable.userId = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(bUserId), String.valueOf(bUserId)});

            if (cursor.moveToFirst()) {
                data = getNoticeDataFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            closeDatabase();
        }
        ShowLog.i("BraceletSql", "query notice data --> " + data.toString());
        return data;
    }

    /**
     * Only SQLException is caught. Any other exception leaves through finally, so the transaction
     * is rolled back and the database closed before the exception reaches the caller.
     */
    public void updateNoticeData(NoticeData data) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "UPDATE bracelet_notice SET noticeStep = ?, noticeHeartRate = ?, noticeHeartRateChangeCycle = ?, noticeTempRange = ?, noticeTempRangeBritish = ?,noticePhone = ?, noticeLose = ?, noticeSedentary = ? WHERE userId = ?";

            // Both user-table updates set uploadTag to 0, as insertNotice does.
            String stepLengthSql = "UPDATE bracelet_userTable SET stepLength = ?, stepLength_e = ?, uploadTag = 0 WHERE userId = ?";
            String runStepLengthSql = "UPDATE bracelet_userTable SET runStepLength = ?, runStepLength_e = ?, uploadTag = 0 WHERE userId = ?";

            mDatabase.execSQL(sql, new Object[]{data.noticeStep, data.noticeHeartRate,
                    data.heartRateChangeCycle, data.noticeTempRange, data.noticeTempRange_b,
                    data.noticePhone, data.noticeLose, data.noticeSedentary, data.userId});

            mDatabase.execSQL(stepLengthSql, new Object[]{data.stepLength, data.stepLength_b, data.userId});

            mDatabase.execSQL(runStepLengthSql, new Object[]{data.runStepLength, data.runStepLength_b, data.userId});
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "udate notice data : ");
            ShowLog.i("BraceletSql", data.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Expects the cursor from queryNoticeDataByUserId, because the step-length columns come from
     * the joined user table. The _b fields are read from the _e columns and from
     * noticeTempRangeBritish.
     */
    private NoticeData getNoticeDataFromCursor(Cursor cursor) {
        NoticeData data = new NoticeData();
        data.userId = cursor.getLong(cursor.getColumnIndex("userId"));
        data.noticeStep = cursor.getInt(cursor.getColumnIndex("noticeStep"));
        data.stepLength = cursor.getFloat(cursor.getColumnIndex("stepLength"));
        data.stepLength_b = cursor.getFloat(cursor.getColumnIndex("stepLength_e"));

        data.runStepLength = cursor.getFloat(cursor.getColumnIndex("runStepLength"));
        data.runStepLength_b = cursor.getFloat(cursor.getColumnIndex("runStepLength_e"));

        data.noticeHeartRate = cursor.getInt(cursor.getColumnIndex("noticeHeartRate"));
        data.heartRateChangeCycle = cursor.getInt(cursor.getColumnIndex("noticeHeartRateChangeCycle"));
        data.noticeTempRange = cursor.getInt(cursor.getColumnIndex("noticeTempRange"));
        data.noticeTempRange_b = cursor.getInt(cursor.getColumnIndex("noticeTempRangeBritish"));
        data.noticePhone = cursor.getInt(cursor.getColumnIndex("noticePhone"));
        data.noticeLose = cursor.getInt(cursor.getColumnIndex("noticeLose"));
        data.noticeSedentary = cursor.getInt(cursor.getColumnIndex("noticeSedentary"));

        return data;
    }
}

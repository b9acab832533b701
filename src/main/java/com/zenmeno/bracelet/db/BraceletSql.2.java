package com.zenmeno.bracelet.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;

public class BraceletSql {

    private SQLiteDatabase mDatabase;
    private static volatile BraceletSql sql;

    /**
     * 设置单位
     * @param unitTag
     * @param accountId
     */
    public void setUnit(int unitTag, long accountId) {
        openDatabase();
        // Changes every non-deleted user of the account, not a single user. It also resets
        // uploadTag to '0', as the other user setters do.
        String sqlstr = "UPDATE bracelet_userTable SET unitTag = '" + unitTag
                + "', uploadTag = '0' where accountId = '" + accountId
                + "' and isDel = 0";
        ShowLog.i("BraceletSql", "set unit, sql is --> " + sqlstr);
        // Without setTransactionSuccessful, endTransaction rolls the update back, so a caught
        // SQLException leaves the rows unchanged. closeDatabase runs only after the transaction
        // has ended.
        mDatabase.beginTransaction();
        try {
            mDatabase.execSQL(sqlstr);
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "set unit code success");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 设置气压海拔
     * @param preAltType
     * @param accountId
     */
    public void setPressAltitude(int preAltType, long accountId) {
        openDatabase();
        // Like setUnit, this updates all non-deleted users of the account and resets uploadTag.
        String sqlstr = "UPDATE bracelet_userTable SET preAltType = '"
                + preAltType + "', uploadTag = '0' where accountId = '"
                + accountId + "' and isDel = 0";
        ShowLog.i("BraceletSql", "set PressAltitude, sql is --> " + sqlstr);
        mDatabase.beginTransaction();
        try {
            mDatabase.execSQL(sqlstr);
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "set unit code success");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    public void setUserInfoMileageTarget(float mileageTarget, long userId, long accountId) {
        openDatabase();
        // Unlike the unit and altitude setters, this leaves uploadTag and isDel out of the
        // statement. The float is written in Java's string form, e.g. 5.0f becomes '5.0'.
        String sql = "UPDATE bracelet_userTable SET mileageTarget"
                + " = '" + mileageTarget + "' where userId = '" + userId
                + "' and accountId = '" + accountId
                + "'";
        mDatabase.beginTransaction();
        try {
            mDatabase.execSQL(sql);
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新用户基本信息
     */
    public void updateUser(UserInfo info) {
        openDatabase();
        mDatabase.beginTransaction();
        ShowLog.i("BraceletSql", "updateUser info.braceletType  = " + info.braceletType);
        try {
            String sql = "UPDATE bracelet_userTable SET "
                    + "accountId=?,userId=?,"
                    + "sex=?,age=?,"
                    + "height=?,height_e=?,"
                    + "weight=?,weight_e=?,"
                    + "menstruationDate=?,menstruationDays=?,"
                    + "menstruationCycle=?,braceletName=?,"
                    + "braceletAddr=?,braceletRemarksName=?,"
                    + "sportsTarget=?,sleepTarget=?,"
                    + "mileageTarget=?,calorieTarget=?,"
                    + "mainUserTag=?,unitTag=?,"
                    + "preAltType=?,"
                    + "updateUserInfoTag=?,updateMenstrualTag"
                    + "=?,isDel=?,uploadTag=?, "
                    + "braceletType=?, stepLength = ?, "
                    + "stepLength_e = ?, runStepLength = ?, "
                    + "runStepLength_e = ?, timeFormat = ?, "
                    + "mobile = ?, email = ?, "
                    + "firmwareVersion = ? "
                    + "WHERE userId = ?";
            // Arguments bind to the placeholders by position, so a column added to the SET list
            // needs its value at the same position here. The last value binds the WHERE userId.
            // The row is matched on userId alone, whatever its accountId, and accountId is itself
            // overwritten.
            mDatabase.execSQL(sql, new Object[]{info.accountId, info.userId, info.sex, info.age, info.height, info.height_e,
                    info.weight, info.weight_e, info.menstruationDate, info.menstruationDays,
                    info.menstruationCycle, info.braceletName, info.braceletAddr, info.braceletRemarksName,
                    info.sportsTarget, info.sleepTarget, info.mileageTarget, info.calorieTarget,
                    info.mainUserTag, info.unitTag, info.preAltType, info.updateUserInfoTag, info.updateMenstrualTag,
                    info.isDel, info.uploadTag, info.braceletType, info.stepLength, info.stepLength_e, info.runStepLength,
                    info.runStepLength_e, info.timeFormat, info.mobile, info.email, info.firmwareVersion, info.userId});
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "修改用户信息 : " + info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 查询该账号下所有未删除的用户，主用户排在第一位
     */
    public List<UserInfo> getAllUserInfo(long accountId) {
        List<UserInfo> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_userTable WHERE "
                    + "isDel = 0 and "
                    + "accountId = " + accountId;
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                UserInfo info = getUserInfoFromCursor(cursor);

                list.add(info);
            }
            ShowLog.i("BraceletSql", "get all user size = " + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        // Moves the main user (mainUserTag 1) to the front while the rest keep their order, e.g.
        // [A, B(main), C] becomes [B, A, C]. With no main user, index stays 0 and the list is
        // unchanged. An empty list, including one left by a failed query, is returned as is.
        if (list.size() > 0) {
            if (list.get(0).mainUserTag != 1) {
                int index = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).mainUserTag == 1) {
                        index = i;
                        break;
                    }
                }
                UserInfo info = list.get(index);
                // This is the Object overload of remove, not remove(int).
                list.remove(info);
                list.add(0, info);
            }
        }
        return list;
    }

    /**
     * 根据账号id查找注册在该账号上的用户
     */
    public List<UserInfo> getUserInfoByAccountId(long accountId) {
        List<UserInfo> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Returns only non-deleted users, sorted by braceletName.
            String sql = "select * from bracelet_userTable where "
                    + "accountId = '" + accountId + "' and isDel = '"
                    + "0' order by braceletName;";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                UserInfo info = getUserInfoFromCursor(cursor);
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
        return list;
    }

    /**
     * 根据accountId返回表中所有数据
     */
    public List<UserInfo> getUserInfoByAll(long accountId) {
        List<UserInfo> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            // Includes deleted rows, because isDel is not part of the filter.
            String sql = "select * from bracelet_userTable where "
                    + "accountId = '" + accountId + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                UserInfo userInfo = getUserInfoFromCursor(cursor);
                list.add(userInfo);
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
     * Keys are userId, so a later row with the same userId replaces an earlier one. Deleted rows
     * are included, because isDel is not filtered.
     */
    public LongSparseArray<UserInfo> getUserInfoByUploadTag(long accountId, int uploadTag) {
        LongSparseArray<UserInfo> map = new LongSparseArray<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_userTable where "
                    + "accountId = '" + accountId + "' and "
                    + "uploadTag = '" + uploadTag + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                UserInfo userInfo = getUserInfoFromCursor(cursor);
                map.put(userInfo.userId, userInfo);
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
     * 获取用户基本信息
     */
    public UserInfo getUserInfo(long userId, long accountId) {
        UserInfo info = null;
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_userTable where "
                    + "userId = '" + userId + "' and "
                    + "accountId = '" + accountId + "'";
            cursor = mDatabase.rawQuery(sql, null);
            // Only the first matching row is read. null is returned when none matches or the query
            // throws.
            if (cursor.moveToNext()) {
                info = getUserInfoFromCursor(cursor);
                ShowLog.i("BraceletSql", "get userInfo : " + info.toString());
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
     * 获取当前登录账号下的主用户
     */
    public UserInfo getMainUserInfo(long accountId) {
        UserInfo info = null;
        openDatabase();
        Cursor cursor = null;
        try {
            // Deleted rows are not excluded. If several rows carry mainUserTag 1, the first one
            // returned wins. null is returned when none matches.
            String sql = "select * from bracelet_userTable where "
                    + "accountId = '" + accountId
                    + "' and mainUserTag='1'";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                info = getUserInfoFromCursor(cursor);
                ShowLog.i("BraceletSql", "getMainUserInfo : accountid = " + info.accountId
                        + " userId = " + info.userId + " device address = " + info.braceletAddr);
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
     * 获得当前数据库的游标中的userInfo
     *
     * @param cursor
     * @return
     */
    private UserInfo getUserInfoFromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a column absent from the result, so the cursor must come
        // from a select * on bracelet_userTable. The narrower selects in
        // getCurrentUserTagByAccountId read their columns directly instead.
        UserInfo userInfo = new UserInfo();
        userInfo.accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
        userInfo.userId = cursor.getLong(cursor.getColumnIndex("userId"));
        userInfo.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        userInfo.age = cursor.getInt(cursor.getColumnIndex("age"));
        userInfo.height = cursor.getInt(cursor.getColumnIndex("height"));
        userInfo.height_e = cursor.getFloat(cursor.getColumnIndex("height_e"));
        userInfo.weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        userInfo.weight_e = cursor.getFloat(cursor.getColumnIndex("weight_e"));
        userInfo.menstruationDate = cursor.getString(cursor.getColumnIndex("menstruationDate"));
        userInfo.menstruationDays = cursor.getInt(cursor.getColumnIndex("menstruationDays"));
        userInfo.menstruationCycle = cursor.getInt(cursor.getColumnIndex("menstruationCycle"));
        userInfo.braceletName = cursor.getString(cursor.getColumnIndex("braceletName"));
        userInfo.braceletAddr = cursor.getString(cursor.getColumnIndex("braceletAddr"));
        userInfo.braceletRemarksName = cursor.getString(cursor.getColumnIndex("braceletRemarksName"));
        userInfo.sportsTarget = cursor.getInt(cursor.getColumnIndex("sportsTarget"));
        userInfo.sleepTarget = cursor.getInt(cursor.getColumnIndex("sleepTarget"));
        userInfo.mileageTarget = cursor.getFloat(cursor.getColumnIndex("mileageTarget"));
        userInfo.calorieTarget = cursor.getInt(cursor.getColumnIndex("calorieTarget"));
        userInfo.mainUserTag = cursor.getInt(cursor.getColumnIndex("mainUserTag"));
        userInfo.unitTag = cursor.getInt(cursor.getColumnIndex("unitTag"));
        userInfo.updateUserInfoTag = cursor.getInt(cursor.getColumnIndex("updateUserInfoTag"));
        userInfo.updateMenstrualTag = cursor.getInt(cursor.getColumnIndex("updateMenstrualTag"));
        userInfo.isDel = cursor.getInt(cursor.getColumnIndex("isDel"));
        userInfo.preAltType = cursor.getInt(cursor.getColumnIndex("preAltType"));
        userInfo.braceletType = cursor.getInt(cursor.getColumnIndex("braceletType"));
        userInfo.stepLength = cursor.getInt(cursor.getColumnIndex("stepLength"));
        userInfo.stepLength_e = cursor.getInt(cursor.getColumnIndex("stepLength_e"));
        userInfo.runStepLength = cursor.getInt(cursor.getColumnIndex("runStepLength"));
        userInfo.runStepLength_e = cursor.getInt(cursor.getColumnIndex("runStepLength_e"));
        userInfo.timeFormat = cursor.getInt(cursor.getColumnIndex("timeFormat"));
        userInfo.firmwareVersion = cursor.getInt(cursor.getColumnIndex("firmwareVersion"));
        userInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        userInfo.email = cursor.getString(cursor.getColumnIndex("email"));
        return userInfo;
    }

    /**
     * 查找账号下的当前用户（没有则取主用户），并把该账号下其他用户的单位同步为该用户的单位
     *
     * @param accountId
     * @return 当前用户的userId，未找到时为0
     */
    public long getCurrentUserTagByAccountId(long accountId) {
        openDatabase();
        Cursor cursor = null;
        // A userId of 0 means no current or main user was found, and the caller gets it back as
        // is. unitTag stays 1 when neither query matches.
        long userId = 0;
        int unitTag = 1;
        try {
            // 先查找currentUserTag为1的用户
            cursor = mDatabase.rawQuery("select userId,unitTag"
                    + " from bracelet_userTable where accountId"
                    + " = '" + accountId + "' and currentUserTag = '"
                    + "1'", null);
            if (cursor.moveToFirst()) {
                userId = cursor.getLong(cursor.getColumnIndex("userId"));
                unitTag = cursor.getInt(cursor.getColumnIndex("unitTag"));
            }

            // 没有当前用户时，取主用户
            if (0 == userId) {
                // The first cursor is closed before the variable is reused. Otherwise it would
                // leak, because the finally block closes only the latest one.
                cursor.close();
                cursor = mDatabase.rawQuery("select userId,unitTag from "
                        + "bracelet_userTable where accountId"
                        + " = '" + accountId + "' and mainUserTag = '"
                        + "1'", null);
                if (cursor.moveToFirst()) {
                    userId = cursor.getLong(cursor.getColumnIndex("userId"));
                    unitTag = cursor.getInt(cursor.getColumnIndex("unitTag"));
                }
            }

            // 单位与该用户不同的用户，更新为该用户的单位
            String sql = "update bracelet_userTable set "
                    + "unitTag = ?, uploadTag = 0" + " where "
                    + "accountId = ? and unitTag"
                    + " != (select unitTag from bracelet_userTable where "
                    + "accountId = ? and userId = ?" + ");";
            mDatabase.execSQL(sql, new Object[]{unitTag, accountId, accountId, userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return userId;
    }

    /**
     * 设置用户的当前用户标记
     */
    public void setCurrentUsrTagByUserId(long userId, int currentUserTag, long accountId) {
        openDatabase();
        mDatabase.beginTransaction();
        // Sets the flag on this user only, and other rows keep theirs.
        // getCurrentUserTagByAccountId takes whichever row with currentUserTag 1 comes first.
        String sql = "UPDATE bracelet_userTable SET currentUserTag='"
                + currentUserTag + "' WHERE userId='" + userId + "' and "
                + "accountId = '" + accountId + "'";
        ShowLog.i("BraceletSql", "update updateUserInfoTag, sql --> " + sql);
        try {
            mDatabase.execSQL(sql);
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "update userInfo tag success");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 根据用户id更新手环地址
     */
    public void updateBraceletAddress(long userId, String braceletName, String braceletAddress,
                                      String braceletRemarkName, long accountId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Also resets uploadTag to 0. Bound arguments follow the order braceletName, remarks
            // name, address, which differs from the parameter order.
            String sql = "UPDATE bracelet_userTable SET braceletName"
                    + "=?,braceletRemarksName=?,braceletAddr"
                    + "=?,uploadTag=0" + " WHERE userId"
                    + "=? and accountId = ?";
            mDatabase.execSQL(sql, new Object[]{braceletName, braceletRemarkName, braceletAddress, userId, accountId});
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "update address success, sql--> " + sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 更新单位
     *
     * @param userId
     * @param unitTag
     * @param accountId
     */
    public void updateUnit(long userId, int unitTag, long accountId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            mDatabase.execSQL("UPDATE bracelet_userTable SET unitTag"
                    + "='" + unitTag + "', uploadTag = '0' WHERE "
                    + "userId='" + userId + "' and accountId"
                    + " = '" + accountId + "'");
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取主用户的单位
     *
     * @param userId
     * @return
     */
    public int getUnit(long userId, long accountId) {
        openDatabase();
        int unit = 1;
        Cursor cursor = null;
        try {
            // The result depends only on accountId and mainUserTag; userId is not part of the
            // query. 1 is returned when there is no main user or the query throws.
            String sql = "select unitTag from "
                    + "bracelet_userTable WHERE mainUserTag='1' and "
                    + "accountId = '" + accountId + "'";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                unit = cursor.getInt(cursor.getColumnIndex("unitTag"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return unit;
    }

    /**
     * 获取主用户的气压海拔
     *
     * @param userId
     * @return
     */
    public int getPreAltType(long userId, long accountId) {
        openDatabase();
        int type = 1;
        Cursor cursor = null;
        try {
            // As in getUnit, userId is not part of the query. 1 is returned when there is no main
            // user or the query throws.
            String sql = "select preAltType from "
                    + "bracelet_userTable WHERE mainUserTag='1' and "
                    + "accountId = '" + accountId + "'";
            cursor = mDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                type = cursor.getInt(cursor.getColumnIndex("preAltType"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return type;
    }

    /**
     * 插入运动数据，步数为0的数据不插入
     *
     * @param sportsList
     */
    public void insertSport(List<SportData> sportsList) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Rows with stepNum 0 are skipped. All inserts share one transaction, so an exception
            // on any row rolls back the whole batch. An empty list commits nothing.
            for (int i = 0; i < sportsList.size(); i++) {
                if (sportsList.get(i).stepNum != 0) {
                    String sql = "insert into bracelet_sportTable("
                            + "userId,"
                            + "type,"
                            + "startTime,"
                            + "durationTime,"
                            + "step,"
                            + "mileage,"
                            + "calorie,"
                            + "endTime,"
                            + "uploadTag,"
                            + "uploadToQQHealthTag,"
                            + "braceletType)"
                            + "values(?,?,?,?,?,?,?,?,?,?,?)";
                    // Values must stay in the same order as the column list: BUserId goes to
                    // userId, stepNum to step and caloric to calorie.
                    mDatabase.execSQL(sql, new Object[]{sportsList.get(i).BUserId,
                            sportsList.get(i).type, sportsList.get(i).startTime,
                            sportsList.get(i).durationTime, sportsList.get(i).stepNum,
                            sportsList.get(i).mileage, sportsList.get(i).caloric,
                            sportsList.get(i).endTime, sportsList.get(i).uploadTag,
                            sportsList.get(i).uploadToQQHealthTag, sportsList.get(i).braceletType});
                }
            }
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", "insert sport data success");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取同步到QQ运动的数据
     *
     * @param userId
     * @param dateStrings
     * @return
     */
    public List<SportData> getSportDataForQQHealth(long userId, String[] dateStrings) {
        openDatabase();
        List<SportData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The bound is length - 1, so the last entry of dateStrings is never queried. Arrays
            // of length 0 or 1 give an empty list.
            for (int i = 0; i < dateStrings.length - 1; i++) {
                // An aggregate without GROUP BY always returns exactly one row, even when no row
                // matches the date; the sums and startTime are then NULL. startTime is a bare
                // column beside the aggregates, so SQLite takes it from one of the matching rows,
                // and ORDER BY does not choose which. Each date string is matched as a prefix
                // through LIKE.
                cursor = mDatabase.rawQuery("select sum(step),sum(calorie)"
                                + ",sum(mileage),sum(durationTime)"
                                + ",startTime from bracelet_sportTable"
                                + " where userId = '" + userId + "'"
                                + " and startTime like '" + dateStrings[i] + "%'"
                                + " order by startTime asc ", null);
                if (cursor.moveToNext()) {
                    SportData data = new SportData();
                    data.stepNum = cursor.getInt(0);
                    data.caloric = cursor.getFloat(1);
                    // The summed mileage is divided by 1000, e.g. 2500 becomes 2.5.
                    data.mileage = cursor.getFloat(2) / 1000;
                    data.durationTime = cursor.getLong(3);
                    data.startTime = cursor.getString(4);
                    // Drops dates with no matching rows, where startTime is NULL, and dates whose
                    // steps sum to 0.
                    if (data.stepNum != 0 && data.startTime != null) {
                        list.add(data);
                    }
                }
                // Closed on each pass because the variable is reassigned on the next one. The
                // finally block covers a cursor left open by an exception.
                cursor.close();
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

    public void updateSport(long userId, int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Marks every sport row of this user with uploadTag 1; braceletType does not narrow
            // the update.
            String sql = "UPDATE bracelet_sportTable SET uploadTag = 1"
                    + " WHERE userId = ?";
            mDatabase.execSQL(sql, new Object[]{userId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 去除重复数据
     *
     * @param userId
     */
    public void deleteSportRepeatData(long userId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // For this user, keeps only the row with the lowest id in each group of equal
            // startTime, durationTime, step and type. For example, ids 5 and 9 sharing those four
            // values leave 5. Rows that differ only in mileage or calorie count as duplicates.
            String sql = "delete from bracelet_sportTable where "
                    + "userId = ? and "
                    + "id not in (select min(id) from "
                    + "bracelet_sportTable where userId"
                    + " = ? group by startTime,"
                    + "durationTime,"
                    + "step,type);";
            ShowLog.i("BraceletSql", "删除运动重复数据");
            mDatabase.execSQL(sql, new Object[]{userId, userId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }
}

package com.zenmeno.bracelet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.ConfigUrl;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide access point to the bracelet database. Every public method pairs one openDatabase
 * with one closeDatabase in its finally block, so all callers share a single connection.
 */
public class BraceletSql {
    private static final String TAG = "BraceletSql";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BraceletSql sql;
    private DataBaseHelper baseHelper;
    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private BraceletSql(Context context) {
        baseHelper = new DataBaseHelper(context);
    }

    /**
     * Only the context from the first call is passed to the helper. Contexts from later calls are
     * ignored.
     */
    public static BraceletSql getInstance(Context context) {
        if (sql == null) {
            synchronized (BraceletSql.class) {
                if (sql == null) {
                    sql = new BraceletSql(context);
                }
            }
        }
        return sql;
    }

    /**
     * Reference-counted open. Only the call that takes the count from 0 to 1 fetches the writable
     * database, and later callers reuse mDatabase. Each open must be matched by exactly one
     * closeDatabase, or the connection stays open or closes while another caller still uses it.
     */
    private void openDatabase() {
        synchronized (BraceletSql.class) {
            if (mOpenCounter.incrementAndGet() == 1) {
                mDatabase = baseHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Locks the same class monitor as openDatabase, so a count change and the open or close it
     * triggers cannot interleave with another thread. Only the call that brings the count back to
     * 0 closes the database.
     */
    private synchronized void closeDatabase() {
        synchronized (BraceletSql.class) {
            if (mOpenCounter.decrementAndGet() == 0) {
                mDatabase.close();
            }
        }
    }

    /**
     * 插入配置文件中的Url
     *
     * @param configUrl
     */
    public void insertConfigUrl(ConfigUrl configUrl) {
        openDatabase();
        // If setTransactionSuccessful is not reached, endTransaction rolls back. Errors are only
        // printed, so the caller cannot tell a failed insert from a successful one.
        mDatabase.beginTransaction();
        try {
            // Each call adds a new row, even when the name already exists.
            final String sql = "insert into t_service_url (name,url) values(?,?)";
            mDatabase.execSQL(sql, new Object[]{configUrl.name, configUrl.url});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 删除配置文件的Url
     */
    public void deleteConfigUrl() {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Removes every stored url, not just one name.
            final String sql = "delete from t_service_url";
            mDatabase.execSQL(sql);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 查询配置文件的Url
     *
     * @param key
     */
    public String getServiceUrlByKey(String key) {
        openDatabase();
        // Returns an empty string when no row matches the key or the query fails. With duplicate
        // names, the first row the cursor returns wins.
        String url = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM t_service_url WHERE name = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{key});
            if (cursor.moveToNext()) {
                url = cursor.getString(cursor.getColumnIndex("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return url;
    }

    /**
     * 账户是否存在
     *
     * @param accountId
     * @return
     */
    public boolean isExistAccount(long accountId) {
        boolean isExistAccount = false;
        Cursor cursor = null;
        openDatabase();
        mDatabase.beginTransaction();
        try {
            final String sql = "select * from bracelet_accountTable where accountId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + accountId});
            if (cursor.getCount() > 0) {
                isExistAccount = true;
            } else {
                isExistAccount = false;
            }
            ShowLog.i(TAG, "account is exist : " + isExistAccount);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDatabase.endTransaction();
            closeDatabase();
        }
        return isExistAccount;
    }

    public void insertAccount(AccountInfo accountInfo) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // The 19 placeholders map by position to the value array below. A column added here
            // needs its value at the same position.
            final String sql = "insert into bracelet_accountTable(source,accountId,sessionID,accountHeadAddress,accountName,password,userId,sex," +
                    "age,height,height_e,weight,weight_e,menstruationDate,menstruationDays,menstruationCycle," +
                    "isAutoUpload,mobile,email)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            mDatabase.execSQL(sql,
                    new Object[]{accountInfo.source, accountInfo.accountId, accountInfo.sessionID, accountInfo.accountHeadAddress,
                                 accountInfo.accountName, accountInfo.password, accountInfo.userId, accountInfo.sex,
                                 accountInfo.age, accountInfo.height, accountInfo.height_e, accountInfo.weight,
                                 accountInfo.weight_e, accountInfo.menstruationDate, accountInfo.menstruationDays, accountInfo.menstruationCycle,
                                 accountInfo.isAutoUpload, accountInfo.mobile, accountInfo.email});
            ShowLog.i(TAG, "insertAccount : " + accountInfo.toString());
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    public void updateAccount(AccountInfo accountInfo) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // accountId comes last because it fills the WHERE placeholder. The id itself is never
            // changed, and when no row has that id nothing is written or inserted.
            final String sql = "UPDATE bracelet_accountTable SET source =?,sessionID =?,accountHeadAddress =?,accountName =?,password =?," +
                    "userId =?,sex =?,age = ?,height =?,height_e =?,weight =?,weight_e =?," +
                    "menstruationDate = ?,menstruationDays =?,menstruationCycle =?,isAutoUpload =?," +
                    "mobile =?,email =? WHERE accountId = ?";
            mDatabase.execSQL(sql,
                    new Object[]{accountInfo.source, accountInfo.sessionID,
                                 accountInfo.accountHeadAddress, accountInfo.accountName, accountInfo.password,
                                 accountInfo.userId, accountInfo.sex, accountInfo.age, accountInfo.height,
                                 accountInfo.height_e, accountInfo.weight, accountInfo.weight_e,
                                 accountInfo.menstruationDate, accountInfo.menstruationDays, accountInfo.menstruationCycle,
                                 accountInfo.isAutoUpload, accountInfo.mobile, accountInfo.email, accountInfo.accountId});
            ShowLog.i(TAG, "updateAccount : " + accountInfo.toString());
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 设置后台上传标记
     *
     * @param isAutoUpload
     * @param accountId
     */
    public void updateAccountAutoUploadTag(long accountId, int isAutoUpload) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            final String sql = "UPDATE bracelet_accountTable SET isAutoUpload = ? WHERE accountId = ?";
            mDatabase.execSQL(sql, new Object[]{isAutoUpload, accountId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取后台上传标记
     *
     * @param accountId
     */
    public int getAccountAutoUploadTag(long accountId) {
        openDatabase();
        // -1 means no row or a failed query, so it cannot be confused with a stored flag.
        int isAutoUpload = -1;
        Cursor cursor = null;
        try {
            final String sql = "select isAutoUpload from bracelet_accountTable WHERE accountId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + accountId});
            if (cursor.moveToNext()) {
                isAutoUpload = cursor.getInt(cursor.getColumnIndex("isAutoUpload"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return isAutoUpload;
    }

    /**
     * 修改头像地址
     *
     * @param accountId
     * @param accountHeadAddress
     */
    public void updateAccountHeadAddress(long accountId, String accountHeadAddress) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            final String sql = "UPDATE bracelet_accountTable SET accountHeadAddress = ? WHERE accountId = ?";
            mDatabase.execSQL(sql, new Object[]{accountHeadAddress, accountId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 根据账户id删除账户信息
     *
     * @param accountId
     */
    public void deleteAccountInfo(String accountId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "delete from bracelet_accountTable where accountId = ?";
            mDatabase.execSQL(sql, new Object[]{accountId});
            sql = "delete from bracelet_userTable where accountId = ?";
            mDatabase.execSQL(sql, new Object[]{accountId});
            ShowLog.w(TAG, "execute delete Account Info");
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 根据用户来源标记删除账户信息
     */
    public void deleteAccountInfoBySource(int source) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "delete from bracelet_accountTable where source = ?";
            mDatabase.execSQL(sql, new Object[]{source});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 获取账号信息
     *
     * @param accountId 账户id
     * @return
     */
    public AccountInfo getAccountInfoById(long accountId) {
        // Never returns null. When nothing matches, the caller gets a fresh AccountInfo with
        // default fields.
        AccountInfo accountInfo = new AccountInfo();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_accountTable where accountId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId)});
            if (cursor.moveToNext()) {
                accountInfo = getAccountInfoFromCursor(cursor);
            }
            ShowLog.i(TAG, "getAccountInfoById : " + accountInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return accountInfo;
    }

    /**
     * 获取账号信息
     *
     * @param accountName 账户名
     * @return
     */
    public AccountInfo getAccountInfoByName(String accountName, int source) {
        AccountInfo accountInfo = new AccountInfo();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_accountTable where accountName = ? and source = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{accountName, String.valueOf(source)});
            if (cursor.moveToNext()) {
                accountInfo = getAccountInfoFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return accountInfo;
    }

    /**
     * @Description 获取所有的账户信息
     */
    public List<AccountInfo> getAllAccountInfo() {
        // Ordered by source. The list is empty, not null, when there are no rows or the query
        // fails.
        List<AccountInfo> accountInfos = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            final String sql = "select * from bracelet_accountTable order by source";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AccountInfo accountInfo = getAccountInfoFromCursor(cursor);
                accountInfos.add(accountInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return accountInfos;
    }

    /**
     * 游标操作
     *
     * @param cursor
     * @return
     */
    private AccountInfo getAccountInfoFromCursor(Cursor cursor) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.source = cursor.getInt(cursor.getColumnIndex("source"));
        accountInfo.accountId = cursor.getInt(cursor.getColumnIndex("accountId"));
        accountInfo.sessionID = cursor.getString(cursor.getColumnIndex("sessionID"));
        accountInfo.accountHeadAddress = cursor.getString(cursor.getColumnIndex("accountHeadAddress"));
        accountInfo.accountName = cursor.getString(cursor.getColumnIndex("accountName"));
        accountInfo.password = cursor.getString(cursor.getColumnIndex("password"));
        accountInfo.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        accountInfo.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        accountInfo.age = cursor.getInt(cursor.getColumnIndex("age"));
        accountInfo.height = cursor.getInt(cursor.getColumnIndex("height"));
        accountInfo.height_e = cursor.getFloat(cursor.getColumnIndex("height_e"));
        accountInfo.weight = cursor.getFloat(cursor.getColumnIndex("weight"));
        accountInfo.weight_e = cursor.getFloat(cursor.getColumnIndex("weight_e"));
        accountInfo.menstruationDate = cursor.getString(cursor.getColumnIndex("menstruationDate"));
        accountInfo.menstruationDays = cursor.getInt(cursor.getColumnIndex("menstruationDays"));
        accountInfo.menstruationCycle = cursor.getInt(cursor.getColumnIndex("menstruationCycle"));
        accountInfo.isAutoUpload = cursor.getInt(cursor.getColumnIndex("isAutoUpload"));
        accountInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        accountInfo.email = cursor.getString(cursor.getColumnIndex("email"));
        return accountInfo;
    }

    /**
     * 修改 上传到后台基础数据更新标记
     *
     * @param userId
     * @param updateTag
     */
    public void updateUserBasicUpdateTag(int updateTag, long userId, long accountId) {
        openDatabase();
        mDatabase.beginTransaction();
        String sql = "UPDATE bracelet_userTable SET updateUserInfoTag = '" + updateTag + "' WHERE userId = '" + userId + "' and accountId = '" + accountId + "'";
        try {
            mDatabase.execSQL(sql);
            mDatabase.setTransactionSuccessful();
            ShowLog.i(TAG, "update updateUserInfoTag success tag = " + updateTag);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 插入用户信息
     *
     * @param userInfo
     */
    public long insertUserInfo(UserInfo userInfo) {
        // Stays 0 if the insert or the lookup fails. Exceptions are swallowed, so 0 is the only
        // failure signal.
        long id = 0;
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            String sql = "insert into bracelet_userTable(accountId,userId,sex,age,height,height_e,weight,weight_e,menstruationDate,menstruationDays," +
                    "menstruationCycle,braceletName,braceletAddr,braceletRemarksName,sportsTarget,sleepTarget,mileageTarget,calorieTarget,"
                    + "mainUserTag,unitTag,preAltType,updateUserInfoTag,updateMenstrualTag,isDel,uploadTag,preAltType,braceletType,stepLength,stepLength_e,runStepLength,"
                    + "runStepLength_e,timeFormat,mobile,email,firmwareVersion)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The 35 values line up by position with the 35 columns above.
            mDatabase.execSQL(sql, new Object[]{
                    userInfo.accountId, userInfo.userId, userInfo.sex, userInfo.age, userInfo.height, userInfo.height_e,
                    userInfo.weight, userInfo.weight_e, userInfo.menstruationDate, userInfo.menstruationDays,
                    userInfo.menstruationCycle, userInfo.braceletName, userInfo.braceletAddr, userInfo.braceletRemarksName, userInfo.sportsTarget,
                    userInfo.sleepTarget, userInfo.mileageTarget, userInfo.calorieTarget, userInfo.mainUserTag, userInfo.unitTag,
                    userInfo.preAltType, userInfo.updateUserInfoTag, userInfo.updateMenstrualTag, userInfo.isDel, userInfo.uploadTag,
                    userInfo.preAltType, userInfo.braceletType, userInfo.stepLength, userInfo.stepLength_e, userInfo.runStepLength,
                    userInfo.runStepLength_e, userInfo.timeFormat, userInfo.mobile, userInfo.email, userInfo.firmwareVersion});
            ShowLog.i(TAG, "insertUserInfo : " + userInfo.toString());
            // Runs inside the same transaction, so the row just inserted is already visible here.
            sql = "select id from bracelet_userTable where userId = ? and accountId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + userInfo.userId, "" + userInfo.accountId});
            if (cursor.moveToNext()) {
                // Returns the negated row id. Example: row id 7 gives -7, and when the user was
                // inserted with userId 0, the update below stores -7 as its userId, so the
                // returned value equals the local user id.
                id = -cursor.getLong(cursor.getColumnIndex("id"));
            }
            // users without a user id yet get the negated row id as a local user id
            sql = "UPDATE bracelet_userTable set userId = -id where userId = 0 and accountId = ?";
            mDatabase.execSQL(sql, new Object[]{userInfo.accountId});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDatabase.endTransaction();
            closeDatabase();
        }
        return id;
    }

    /**
     * 查询 备注名是否存在
     *
     * @param remarksName
     * @param accountId
     * @return
     */
    public boolean queryRemarkName(String remarksName, long accountId) {
        openDatabase();
        Cursor cursor = null;
        // Counts only users with isDel = 0, so a remark name used by a soft-deleted user may be
        // used again.
        String sql = "select count(*) from bracelet_userTable where accountId =? and braceletRemarksName =? and isDel = 0";
        int countNum = 0;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{accountId + "", remarksName});
            if (cursor.moveToFirst()) {
                countNum = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return countNum > 0;
    }

    /**
     * 修改用户ID
     *
     * @param oldUserId
     * @param newUserId
     */
    public void updateUserId(long oldUserId, long newUserId, long accountId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "update bracelet_userTable set userId = ? ,uploadTag = 1 where userId = ?  and accountId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId, accountId});
            sql = "update bracelet_sportTable set userId = ? ,uploadTag = 0 where userId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "update bracelet_sleepTable set userId = ? ,uploadTag = 0 where userId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "update bracelet_heartRateTable set bUserId = ? ,uploadTag = 0 where bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "update bracelet_environmentTable set bUserId = ? ,uploadTag = 0 where bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "update bracelet_femaleHistoryTable set userId = ? ,uploadTag = 0 where userId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            sql = "update bracelet_dateRemindTable set bUserId = ? ,uploadTag = 0 where bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{newUserId, oldUserId});
            // The main data rows are also reassigned to the given accountId.
            sql = "update bracelet_mainData set accountId = ?, bUserId = ? where bUserId = ?";
            mDatabase.execSQL(sql, new Object[]{accountId, newUserId, oldUserId});
            mDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 修改上传服务器标记
     *
     * @param userId
     * @param uploadTag
     */
    public void updateUploadTag(long accountId, long userId, int uploadTag) {
        openDatabase();
        String sql = "update bracelet_userTable set uploadTag = " + uploadTag + " where userId = '" + userId + "' and accountId = '" + accountId + "'";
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
     * 删除用户信息
     *
     * @param bUserInfo
     */
    public void deleteUser(UserInfo bUserInfo) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Removes every user row with this userId, in any account. This is a hard delete;
            // softDeleteUser keeps the row instead.
            String sql = "delete from bracelet_userTable where userId = '" + bUserInfo.userId + "'";
            mDatabase.execSQL(sql);
            ShowLog.i(TAG, "execute delete sql = " + sql);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 软删除用户
     *
     * @param bUserInfo
     */
    public void softDeleteUser(UserInfo bUserInfo) {
        openDatabase();
        mDatabase.beginTransaction();
        // Keeps the row but sets isDel = 1, which hides it from queryRemarkName. It also resets
        // uploadTag to 0. This applies only within the user's own account.
        String sql = "UPDATE bracelet_userTable SET isDel = 1,uploadTag = 0 WHERE " + "userId = '" + bUserInfo.userId + "' and accountId = '" + bUserInfo.accountId + "'";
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

}

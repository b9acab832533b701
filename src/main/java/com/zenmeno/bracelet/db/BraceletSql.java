/*
 * Keeps one shared SQLite connection from DataBaseHelper behind a process-wide singleton and
 * offers typed reads and writes for accounts, bracelet users, sport, sleep, heart-rate,
 * environment, period, reminder, notice, scale, blood-pressure meter, push message, report, care
 * and app-usage tables. Public operations wrap their database work in openDatabase and
 * closeDatabase. These share a reference counter, so overlapping callers reuse one writable
 * handle, and it is closed only when the last caller releases it. Most writes run inside a
 * transaction that is marked successful only after every statement has run, so a caught exception
 * rolls the batch back while the caller sees a normal return. Reads turn cursor rows into entity
 * objects through private getXxxFromCursor helpers. Many rows carry an uploadTag that sync code
 * sets between 0 and 1 and that user-id migrations reset.
 */
package com.zenmeno.bracelet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.AppUsage;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.entity.ConfigUrl;
import com.zenmeno.bracelet.entity.DataState;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.EnvironmentExtendInfo;
import com.zenmeno.bracelet.entity.FamilyRelation;
import com.zenmeno.bracelet.entity.FemaleHistoryInfo;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.HeartRateENVData;
import com.zenmeno.bracelet.entity.HeartRateENVExtendInfo;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.MeterData;
import com.zenmeno.bracelet.entity.MeterUser;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.ScaleData;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.SportsJson;
import com.zenmeno.bracelet.entity.SportsSummaryInfo;
import com.zenmeno.bracelet.entity.UpdateDate;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.ExamReport;
import com.zenmeno.bracelet.entity.json.MenstruateJson;
import com.zenmeno.bracelet.entity.json.PushMessages;
import com.zenmeno.bracelet.utils.ChartDataUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BraceletSql {
    private static final String TAG = "BraceletSql";
    /**
     * Lazily created singleton. Because it is volatile, a thread that reads it outside the lock in
     * getInstance sees a fully constructed instance.
     */
    private static volatile BraceletSql sql;
    /**
     * Built once in the constructor. getWritableDatabase on it supplies the shared handle that is
     * stored in mDatabase.
     */
    private DataBaseHelper baseHelper;
    /**
     * Every method uses this handle. It is valid only between a caller's openDatabase and its
     * matching closeDatabase, and it is reassigned only when the open count rises from 0 to 1.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. A value of 0 means the handle
     * has been closed or was never opened.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Private, so instances come only from getInstance. The context is handed to DataBaseHelper
     * and kept there.
     */
    private BraceletSql(Context context) {
        baseHelper = new DataBaseHelper(context);
    }

    /**
     * Double-checked locking. The first null test avoids taking the class lock on every call, and
     * the second test inside the lock stops two threads that both saw null from building two
     * instances. Only the first caller's context is used; once the instance exists, later context
     * arguments are ignored.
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
     * Takes one reference on the shared handle. Each call must be paired with exactly one
     * closeDatabase, normally in a finally block. Otherwise the count never returns to 0 and the
     * handle stays open, while an extra close would close it under another caller.
     */
    private void openDatabase() {
        synchronized (BraceletSql.class) {
            // Only the step from 0 to 1 fetches the handle, so nested users share it. For example,
            // getScaleUserInfoByUploadTag first calls getMainUserInfo. Example: two threads open
            // and the count is 2; one closes, the count is 1, and the handle is still open.
            if (mOpenCounter.incrementAndGet() == 1) {
                mDatabase = baseHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Releases one reference under the same class monitor that openDatabase uses. A concurrent
     * open therefore cannot slip in between the counter change and the closing of the handle.
     */
    private synchronized void closeDatabase() {
        synchronized (BraceletSql.class) {
            // The handle closes only when the last reference goes. With a count of 2, the first
            // close just leaves 1 and the handle stays usable.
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
        // Adds one name/url pair inside a transaction. Nothing here checks for an existing name,
        // so calling it twice with the same name leaves two rows, and getServiceUrlByKey reads
        // whichever one its query yields first.
        openDatabase();
        mDatabase.beginTransaction();
        try {
            final String sql = "insert into t_service_url (name,url) values(?,?)";
            mDatabase.execSQL(sql, new Object[]{configUrl.name, configUrl.url});
            // Marking success is the last step in the try. If execSQL throws, this step is skipped
            // and endTransaction rolls the insert back.
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs before closeDatabase, so the commit or rollback happens on a
            // handle this call still holds a reference to.
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 删除配置文件的Url
     */
    public void deleteConfigUrl() {
        // Deletes every service url row, because there is no name filter.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Returns the url stored under the given name. The variable keeps its empty initial value
        // when no row matches or when the query throws, so those two cases look the same to the
        // caller.
        openDatabase();
        String url = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM t_service_url WHERE name = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{key});
            // Only the first matching row is read, even if the name occurs more than once.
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
        // Reports whether any account row has this accountId. The read runs in a transaction that
        // is committed after logging; on an exception the result stays false.
        boolean isExistAccount = false;
        Cursor cursor = null;
        openDatabase();
        mDatabase.beginTransaction();
        try {
            final String sql = "select * from bracelet_accountTable where accountId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + accountId});
            // Any count above 0 means the account exists, so duplicate accountId rows also give
            // true.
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

    /**
     * Inserts one account row with nineteen bound values. The Object array must follow the column
     * list position by position, so a new column has to be added at the same index in both.
     * Existence is not checked here; isExistAccount is the separate check for that.
     */
    public void insertAccount(AccountInfo accountInfo) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

    /**
     * Overwrites every stored field of the account whose accountId matches; accountId is only the
     * key and is bound last. If no row matches, nothing changes and no row is created.
     */
    public void updateAccount(AccountInfo accountInfo) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Changes only the isAutoUpload flag of one account. The parameter order is (accountId,
        // isAutoUpload), but the bind array is (isAutoUpload, accountId) to follow the SQL
        // placeholders.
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
        // Returns the stored flag, or -1 when the account has no row or the read throws. So -1
        // means "not found" unless -1 itself was stored.
        openDatabase();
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
        // Replaces only accountHeadAddress for the matching account; all other columns keep their
        // values.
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
        // Deletes the account row and every bracelet user row with that accountId in one
        // transaction, so either both deletes commit or neither does. Sport, sleep and other data
        // rows keyed by user id are not touched here.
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
        // Removes every account row with the given source. Unlike deleteAccountInfo, it leaves the
        // bracelet user rows in place.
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
        // Never returns null. A blank AccountInfo is created first and replaced only when a row is
        // found, so a missing account and a failed read both give the blank object.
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
        // Looks up by the pair of accountName and source, so the same name under another source is
        // a different account. Like getAccountInfoById, it returns a blank object rather than null
        // when nothing matches.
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
        // Returns every account row ordered by source. An empty list means either no rows or a
        // failed query.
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
        // Maps the cursor's current row to an AccountInfo without moving the cursor. Every column
        // read here must be in the result set; each caller selects * from bracelet_accountTable.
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
        // Sets updateUserInfoTag for the one user identified by userId and accountId. Only
        // SQLException is caught; any other runtime exception still passes through finally, which
        // rolls back and releases the handle before it propagates.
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
        // Inserts a bracelet user and returns the negated primary key of the row found for this
        // userId and accountId. It returns 0 when that lookup finds nothing or an exception
        // occurs. The insert, lookup and renumbering share one transaction, so they commit
        // together.
        long id = 0;
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            String sql = "insert into bracelet_userTable(accountId,userId,sex,age,height,height_e,weight,weight_e,menstruationDate,menstruationDays," +
                    "menstruationCycle,braceletName,braceletAddr,braceletRemarksName,sportsTarget,sleepTarget,mileageTarget,calorieTarget,"
                    + "mainUserTag,unitTag,preAltType,updateUserInfoTag,updateMenstrualTag,isDel,uploadTag,preAltType,braceletType,stepLength,stepLength_e,runStepLength,"
                    + "runStepLength_e,timeFormat,mobile,email,firmwareVersion)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The values follow the column list one for one, including the repeated preAltType
            // entry. Any change to the list must be made at the same index here.
            mDatabase.execSQL(sql, new Object[]{
                    userInfo.accountId, userInfo.userId, userInfo.sex, userInfo.age, userInfo.height, userInfo.height_e,
                    userInfo.weight, userInfo.weight_e, userInfo.menstruationDate, userInfo.menstruationDays,
                    userInfo.menstruationCycle, userInfo.braceletName, userInfo.braceletAddr, userInfo.braceletRemarksName, userInfo.sportsTarget,
                    userInfo.sleepTarget, userInfo.mileageTarget, userInfo.calorieTarget, userInfo.mainUserTag, userInfo.unitTag,
                    userInfo.preAltType, userInfo.updateUserInfoTag, userInfo.updateMenstrualTag, userInfo.isDel, userInfo.uploadTag,
                    userInfo.preAltType, userInfo.braceletType, userInfo.stepLength, userInfo.stepLength_e, userInfo.runStepLength,
                    userInfo.runStepLength_e, userInfo.timeFormat, userInfo.mobile, userInfo.email, userInfo.firmwareVersion});
            ShowLog.i(TAG, "insertUserInfo : " + userInfo.toString());
            // Reads the id of the row just written, found by the same userId and accountId. For a
            // new user whose userId is 0, this finds the row still at 0, before the update below
            // rewrites it.
            sql = "select id from bracelet_userTable where userId = ? and accountId = ?";
            cursor = mDatabase.rawQuery(sql, new String[]{"" + userInfo.userId, "" + userInfo.accountId});
            if (cursor.moveToNext()) {
                // Example: a new row with id 7 makes the method return -7. That is the same value
                // the next statement stores as that row's userId.
                id = -cursor.getLong(cursor.getColumnIndex("id"));
            }
            // users without a user id yet get the negated row id as a local user id
            sql = "UPDATE bracelet_userTable set userId = -id where userId = 0 and accountId = ?";
            // Every row of this account still holding userId 0 is rewritten, each to the negation
            // of its own id, not only the row just inserted.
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
        // Counts non-deleted users of the account that already use this remark name; true means
        // the name is taken. Soft-deleted rows (isDel 1) do not block reuse of a name.
        openDatabase();
        Cursor cursor = null;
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
        // Moves one user from oldUserId to newUserId across the user table and every per-user data
        // table in a single transaction. The user row is narrowed by accountId, but the data
        // tables match on the old id alone. The moved user row is set to uploadTag 1, while the
        // moved data rows are reset to 0, which the sleep query documents as "not uploaded".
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
            // Summary rows carry no upload flag here. They take the new accountId together with
            // the new user id.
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
        // Sets the user row's uploadTag to the given value for one userId within one accountId.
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
        // Hard delete by userId alone: a user row with this userId is removed under every account.
        // softDeleteUser keeps the row and flags it instead.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Marks the user as deleted without removing the row and clears uploadTag. The row is
        // still returned by getUserInfoByUploadTag(accountId, 0), but getAllUserInfo and
        // getUserInfoByAccountId no longer list it.
        openDatabase();
        mDatabase.beginTransaction();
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

    /**
     * 设置单位
     * @param unitTag
     * @param accountId
     */
    public void setUnit(int unitTag, long accountId) {
        // Applies one unit value to every non-deleted user of the account at once and clears their
        // uploadTag, so they read as not uploaded. Soft-deleted users keep their old unit.
        openDatabase();
        String sqlstr = "UPDATE bracelet_userTable SET unitTag = '" + unitTag
                + "', uploadTag = '0' where accountId = '" + accountId
                + "' and isDel = 0";
        ShowLog.i("BraceletSql", "set unit, sql is --> " + sqlstr);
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
        // Same pattern as setUnit for the pressure/altitude setting: every live user of the
        // account gets the value and uploadTag 0.
        openDatabase();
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

    /**
     * Changes only the mileage target of one user. Unlike setUnit, it leaves uploadTag alone, so
     * this change by itself does not mark the row as not uploaded.
     */
    public void setUserInfoMileageTarget(float mileageTarget, long userId, long accountId) {
        openDatabase();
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
        // Rewrites every column of the user row matched by userId, including accountId and the
        // upload and delete flags. The match uses userId alone, so a userId present under two
        // accounts would have both rows overwritten with this info. The last bound value is
        // info.userId, for the WHERE clause.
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
        // Lists the account's non-deleted users, then moves the main user (mainUserTag 1) to index
        // 0 in memory. The SQL itself has no ORDER BY, so the other users stay in table order.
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

        // Example: rows come back as A(tag 0), B(tag 1), C(tag 0). index becomes 1, and B is
        // removed and reinserted at the front, giving B, A, C. If no row has tag 1, index stays 0
        // and the first element is taken out and put back in the same place, so the order is
        // unchanged.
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
        // Same filter as getAllUserInfo (live users of the account), but ordered by braceletName
        // and without moving the main user to the front.
        List<UserInfo> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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
        // Returns every user row of the account, soft-deleted ones included, in table order.
        List<UserInfo> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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
     * Maps userId to user for the account's rows with the given uploadTag, deleted rows included.
     * LongSparseArray keys are unique, so if two rows share a userId, the one read later replaces
     * the earlier one.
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
        // Returns the row matching both userId and accountId, or null when none exists or the read
        // fails. Only the first match is used.
        UserInfo info = null;
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_userTable where "
                    + "userId = '" + userId + "' and "
                    + "accountId = '" + accountId + "'";
            cursor = mDatabase.rawQuery(sql, null);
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
        // Returns the first row of the account with mainUserTag 1, whether or not it is
        // soft-deleted, or null if there is none. getScaleUserInfoByUploadTag and
        // getMeterUserInfoByUploadTag turn that null into an empty map.
        UserInfo info = null;
        openDatabase();
        Cursor cursor = null;
        try {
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
        // Maps the current row to a UserInfo without moving the cursor. Every caller selects *
        // from bracelet_userTable, so each column named here exists; with a narrower select,
        // getColumnIndex would return -1 for the missing ones.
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
        // Finds the account's current user, falling back to the main user, and returns its userId,
        // or 0 if neither exists. As a side effect, it copies that user's unitTag onto the
        // account's other users. No transaction is opened, so the update commits by itself as soon
        // as execSQL returns.
        openDatabase();
        Cursor cursor = null;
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
                // The first cursor is closed before the variable is reused, so only one cursor is
                // open at a time; the finally block closes whichever one is current.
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
            // Bind order follows the SQL: the unit, the account for the outer filter, then account
            // and userId for the subquery. Example: current user 12 has unitTag 2 and two others
            // have 1; both change to 2 with uploadTag 0, and rows already at 2 are untouched. When
            // no user was found and no row has userId 0, the subquery yields NULL, "unitTag !=
            // NULL" is never true, and nothing is updated.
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
        // Sets currentUserTag on one user only; other rows of the account keep their tags.
        // getCurrentUserTagByAccountId reads the first row with tag 1 that its query returns, so
        // setting a new current user does not by itself clear the old one.
        openDatabase();
        mDatabase.beginTransaction();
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
        // Stores the paired bracelet's name, remark name and address for one user of one account,
        // and clears uploadTag. Parameter order differs from bind order: the remark name is bound
        // second and the address third, to follow the SET clause.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Unit change for a single user, unlike setUnit, which covers the whole account. uploadTag
        // is cleared in the same way.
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
        // Reads the unit of the account's main user (mainUserTag 1). It defaults to 1 when there
        // is no main user or the read fails, and the first matching row wins.
        openDatabase();
        int unit = 1;
        Cursor cursor = null;
        try {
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
        // Same lookup as getUnit, but for preAltType; it also defaults to 1.
        openDatabase();
        int type = 1;
        Cursor cursor = null;
        try {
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
        // Stores a batch of sport records in one transaction, so a failure on any record rolls
        // back the whole batch. Records with stepNum 0 are dropped; a batch where every record has
        // 0 steps commits nothing.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
                    // BUserId fills userId, stepNum fills step and caloric fills calorie, in the
                    // column order of the statement above.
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
        // Builds one daily total for each entry of dateStrings by summing the user's sport rows
        // whose startTime text begins with that entry. Only days that have steps are kept.
        openDatabase();
        List<SportData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Every entry of dateStrings is queried. An empty array gives an empty list.
            for (int i = 0; i < dateStrings.length; i++) {
                // Without GROUP BY, the sums come back as a single row even when nothing matches.
                // The sums are then NULL and read as 0, and startTime is NULL, which the check
                // below filters out. The startTime returned is taken from one of the matched rows.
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
                    // Stored mileage is divided by 1000 for the result; a summed 2500 becomes 2.5.
                    data.mileage = cursor.getFloat(2) / 1000;
                    data.durationTime = cursor.getLong(3);
                    data.startTime = cursor.getString(4);
                    // Days with zero steps or no rows are left out, so the list can be shorter
                    // than dateStrings and its positions do not line up with it.
                    if (data.stepNum != 0 && data.startTime != null) {
                        list.add(data);
                    }
                }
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

    /**
     * Marks every sport row of the user as uploaded (uploadTag 1) in one statement, whatever each
     * row's bracelet type.
     */
    public void updateSport(long userId, int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Removes duplicate sport rows of one user, keeping the lowest id in each group with equal
        // startTime, durationTime, step and type. Example: ids 3, 8 and 12 share those four
        // values, so 8 and 12 are deleted and 3 stays. Mileage, calorie and endTime are not
        // compared.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

    /**
     * 从数据库里获取一天运动数据(总的)
     *
     * @param userId
     * @param day
     * @param braceletType
     */
    public SportData getStepCountByDay(String userId, String day, int braceletType) {
        // Totals steps, calories and mileage for one day, selecting rows whose endTime text begins
        // with day. A record that starts on the previous day but ends on this one therefore counts
        // here. Mileage is divided by 1000, and with no rows the sums are NULL and read as 0.
        SportData sports = new SportData();
        openDatabase();
        Cursor cur = null;
        ShowLog.i("从本地数据库里获取一天运动数据", "userId=" + userId + ",date=" + day);
        try {
            //获取运动总数
            cur = mDatabase.rawQuery("select sum(step),sum(calorie),sum(mileage) from bracelet_sportTable where userId = ? and endTime like ?",
                    new String[]{String.valueOf(userId), day + "%"});
            if (cur.moveToNext()) {
                sports.stepNum = cur.getInt(0);
                sports.caloric = cur.getFloat(1);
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
        // Lists each sport record of a day, latest start first, matched on the endTime prefix.
        // Each record fills either walkStep or runStep depending on its type.
        ArrayList<SportsSummaryInfo> listDaySports = new ArrayList<SportsSummaryInfo>();
        openDatabase();

        Cursor cur = null;
        try {
            cur = mDatabase.rawQuery("select type,startTime,endTime,step,braceletType,calorie from bracelet_sportTable where userId = ? and endTime like ? order by startTime desc",
                    new String[]{userId + "", date + "%"});
            while (cur.moveToNext()) {
                SportsSummaryInfo sportsSummaryInfo = new SportsSummaryInfo();
                sportsSummaryInfo.type = cur.getInt(0);
                sportsSummaryInfo.startTime = cur.getString(1);
                sportsSummaryInfo.endTime = cur.getString(2);
                sportsSummaryInfo.calorie = cur.getFloat(cur.getColumnIndex("calorie"));
                sportsSummaryInfo.braceletType = cur.getInt(cur.getColumnIndex("braceletType"));
                // Type 0 counts as walking; any other type value goes to runStep.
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
        // Builds per-day walk and run step totals for a week (timeType 2) or a month (timeType 3);
        // any other timeType returns an empty list. Both branches go from the last day back to the
        // first, so the list is in descending day order.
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
                // Moves the calendar to the last day first. Example with days 7: pass 0 queries
                // start+6 and labels it weekDays[6], each later pass steps back one day, and pass
                // 6 queries the start day with label weekDays[0]. The week_day array must hold at
                // least days entries.
                ca.add(Calendar.DATE, days - 1);
                for (int i = 0; i < days; i++) {
                    if (i != 0) {
                        ca.add(Calendar.DATE, -1);
                    }
                    SportsSummaryInfo sportsSummary = new SportsSummaryInfo();
                    dat = ca.getTime();
                    String day = sdf.format(dat);

                    // Rows are grouped by type. Type 0 fills walkStep and any other type writes
                    // runStep, so with several non-zero types the group read last wins.
                    cur = mDatabase.rawQuery("select sum(step),type from bracelet_sportTable where userId = '" + userId + "' and endTime like '" + day + "%' group by type", null);
                    while (cur.moveToNext()) {
                        if (cur.getInt(1) == 0) {
                            sportsSummary.walkStep = cur.getInt(0);
                        } else {
                            sportsSummary.runStep = cur.getInt(0);
                        }
                    }
                    sportsSummary.summaryDate = day;
                    sportsSummary.timeshow = weekDays[days - 1 - i];
                    listSports.add(sportsSummary);
                    cur.close();
                }
            } else if (timeType == 3) {//一个月数据
                // The month branch takes only the year and month of startTime. The day strings are
                // rebuilt for day numbers 1 through days.
                String start_year = startTime.split("-")[0];
                String start_month = startTime.split("-")[1];
                String start_day = startTime.split("-")[2];
                for (int i = days - 1; i >= 0; i--) {
                    SportsSummaryInfo sportsSummary = new SportsSummaryInfo();
                    // Day number i + 1 is formatted by DateUtil.change and appended to the year
                    // and month. As i runs from days - 1 down to 0, the loop walks from the last
                    // day to the first.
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
                    // Integer.parseInt drops a leading zero, so month text 03 with i 4 gives the
                    // label 3/5.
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
        // For each day string, sums calorie, mileage and steps of the user's sport rows whose
        // endTime falls on that day, split by type 0 (walk) and type 1 (run); other types are
        // ignored. One summary is added per input day, in input order, even when the day has no
        // rows. Mileage is summed as stored, without the division by 1000 used in
        // getStepCountByDay.
        List<CalorieMileageSummaryInfo> listCalMile = new ArrayList<CalorieMileageSummaryInfo>();
        openDatabase();
        Cursor cur = null;
        try {
            for (String s : days) {
                // Closes the previous day's cursor before the next query, so at most one cursor is
                // open at a time.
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
                // Totals add the walk and run figures. Example: walk 120.5 calories and run 80
                // give totalCalorie 200.5, and 3000 walk steps with 1500 run steps give totalStep
                // 4500.
                info.totalCalorie = info.walkCalorie + info.runCalorie;
                info.totalMileage = info.walkMileage + info.runMileage;
                info.totalStep = info.walkStep + info.runStep;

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
        // Collects, for one user and one day: the all-time largest single record, the largest
        // daily totals, the day's totals and largest records, and the totals and largest daily
        // values for the week and month containing the day. Every query reuses one cursor variable
        // and closes it before the next query.
        CalorieMileageExtendInfo CalMileExt = new CalorieMileageExtendInfo();
        CalMileExt.testTime = day;
        openDatabase();
        Cursor cur = null;
        try {
            // Single-record maxima over all of the user's sport rows. One aggregate row comes back
            // even when the user has no rows, and its NULLs read as 0.
            String sql = "select max(calorie),max(mileage),max(step) from bracelet_sportTable where userId = ?";
            cur = mDatabase.rawQuery(sql, new String[]{userId + ""});
            while (cur.moveToNext()) {
                CalMileExt.maxCalorieOfUser = cur.getFloat(0);
                CalMileExt.maxMileageOfUser = cur.getFloat(1);
                CalMileExt.maxStepOfUser = cur.getInt(2);
            }
            // The inner query totals each day of endTime, and the outer max picks the best day.
            // Example: daily step totals of 4000, 9000 and 6500 give maxStepOfDayUser 9000.
            String sql1 = "select max(calorieday),max(mileageday),max(stepday) from " +
                    "(select sum(calorie) as calorieday," +
                    "sum(mileage) as mileageday," +
                    "sum(step) as stepday " +
                    "from bracelet_sportTable where userId = ? " +
                    " group by date(endTime)" +
                    ")";

            cur.close();
            cur = mDatabase.rawQuery(sql1, new String[]{userId + ""});
            while (cur.moveToNext()) {
                CalMileExt.maxCalorieOfDayUser = cur.getFloat(0);
                CalMileExt.maxMileageOfDayUser = cur.getFloat(1);
                CalMileExt.maxStepOfDayUser = cur.getInt(2);
            }

            cur.close();
            // The day's totals and largest single records, for rows whose date(endTime) equals
            // day. day must be in year-month-day text for the comparison to hold.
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
            // 'weekday 6' moves day forward to the next Saturday, or keeps it if day already is
            // one, and '-6 day' steps back to the Sunday before. The range is therefore the
            // Sunday-to-Saturday week around day. The inner query sums each date in that range,
            // and the outer query adds those daily sums and takes their maximum.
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
            // 'start of month' gives the first day, and '+1 month','-1 day' from there gives the
            // last day, so the range is the whole calendar month of day. Example: in a 30-day
            // month the range runs from day 1 to day 30. The outer query then adds and compares
            // the per-day sums, as in the week query.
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
        // Lists one user's sport rows with the given uploadTag, oldest first. Both arguments
        // arrive as strings and are bound as text.
        ArrayList<SportData> list = new ArrayList<SportData>();
        openDatabase();
        Cursor cur = null;
        try {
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
        // Returns the sport rows with the given uploadTag for every user, not just one. The text
        // 20 is prepended to each stored startTime, and mbUserId is taken from userId.
        ArrayList<SportsJson> list = new ArrayList<SportsJson>();
        openDatabase();
        Cursor cur = null;
        try {
            String sql = "select * from bracelet_sportTable"
                    + " where uploadTag = ?";
            cur = mDatabase.rawQuery(sql, new String[]{syn});
            while (cur.moveToNext()) {
                SportsJson sports = new SportsJson();
                sports.type = cur.getInt(cur.getColumnIndex("type"));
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
        // Same selection as querySportsBySyn, but with numeric arguments and the shared
        // getSportsFromCursor mapping, which also reads endTime, mileage, calorie and the upload
        // flags.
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
        // Deletes every sport row carrying the given uploadTag, for all users. No explicit
        // transaction is opened, so the single DELETE commits by itself.
        openDatabase();
        try {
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
        // Largest single-record step count among the user's rows whose startTime text begins with
        // date. When none match, max() returns NULL, which reads as 0.
        int max = 0;
        openDatabase();
        Cursor cursor = null;
        try {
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
        // All sport rows whose date(endTime) equals date, returned as full SportData objects
        // ordered by startTime.
        List<SportData> sportsList = new ArrayList<SportData>();
        openDatabase();
        Cursor cursor = null;

        try {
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
        // Returns the day's sport data bucketed by clock hour. Keys are hour-start strings, and
        // each value holds one SportData per type. The TreeMap keeps keys in string order, which
        // for this fixed-width format is time order.
        Map<String, List<SportData>> sportsMap = new TreeMap<String, List<SportData>>();

        openDatabase();
        Cursor cursor = null;

        // The four SELECTs cover four cases. The first is the part of a record that crosses an
        // hour boundary, from its start to the end of its first hour. The second is the part from
        // the start of its last hour to its end. The third is one full hour right after the start
        // hour, when the start and end hours differ by more than one. The fourth is a record that
        // starts and ends within the same hour, kept whole. UNION rather than UNION ALL merges
        // identical result rows before the outer sum.
        try {
            // 跨小时的记录按时长比例拆分到各个小时，再按小时和类型汇总
            String sql = "select userId,type,uploadTag,startTime,endTime,durationTime,sum(step) as step,sum(mileage) as mileage,sum(calorie) as calorie from" +
                    "(SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',startTime) as startTime,strftime('%Y-%m-%d %H:59:59',startTime) as endTime,3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime) as durationTime,step * (3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime)) / durationTime as step,mileage * (3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime)) / durationTime as mileage,calorie * (3600 - strftime('%M',startTime) * 60 - strftime('%S',startTime)) / durationTime as calorie from bracelet_sportTable where strftime('%H',startTime) != strftime('%H',endTime) and userId = ? " +
                    "union SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',endTime) as startTime,strftime('%Y-%m-%d %H:59:59',endTime) as endTime,strftime('%M',endTime) * 60 + strftime('%S',endTime) as durationTime,step * (strftime('%M',endTime) * 60 + strftime('%S',endTime)) / durationTime as step,mileage * (strftime('%M',endTime) * 60 + strftime('%S',endTime)) / durationTime as mileage,calorie * (strftime('%M',endTime) * 60 + strftime('%S',endTime)) / durationTime as calorie from bracelet_sportTable where strftime('%H',startTime) != strftime('%H',endTime) and userId = ? " +
                    "union SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',startTime, '+1 hour') as startTime,strftime('%Y-%m-%d %H:59:59',startTime, '+1 hour') as endTime,durationTime,step * 3600 / durationTime as step,mileage * 3600 / durationTime as mileage,calorie * 3600 / durationTime as calorie from bracelet_sportTable where strftime('%H',endTime) - strftime('%H',startTime) > 1 and userId = ? " +
                    "union SELECT userId,type,uploadTag,strftime('%Y-%m-%d %H:00:00',startTime) as startTime,strftime('%Y-%m-%d %H:59:59',startTime) as endTime,durationTime,step,mileage,calorie from bracelet_sportTable where strftime('%H',startTime) == strftime('%H',endTime) and userId = ? " +
                    ")where date(startTime)= ? group by startTime,type order by startTime asc,type asc";


            // userId is bound once for each of the four branches, and date last, for the outer
            // date(startTime) filter. Example: a record from 10:45:00 to 11:15:00 with
            // durationTime 1800 and 600 steps splits into the 10:00 hour with 900 seconds and 300
            // steps, and the 11:00 hour with 900 seconds and 300 steps.
            cursor = mDatabase.rawQuery(sql, new String[]{ userId+"",userId+"",userId+"",userId+"",date});
            while (cursor.moveToNext()) {
                SportData sports = getSportsFromCursor(cursor);
                // Rows arrive ordered by hour and then by type, so each hour's list holds its
                // types in ascending order.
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
        // Sums durationTime per type from the sleep table, for rows whose startTime begins with
        // date. The type 0 total goes to walkStep and any other type's total to runStep, with the
        // group read last winning. summaryDate is set only when at least one group exists.
        SportsSummaryInfo sportsSummary = new SportsSummaryInfo();
        openDatabase();
        Cursor cur = null;
        try {
            cur = mDatabase.rawQuery("select sum(durationTime),type from bracelet_sleepTable where userId = ?"
                    + " and startTime like ? group by type", new String[]{userId + "", date + "%"});
            while (cur.moveToNext()) {
                if (cur.getInt(1) == 0) {
                    sportsSummary.walkStep = cur.getInt(0);
                } else {
                    sportsSummary.runStep = cur.getInt(0);
                }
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

    /**
     * 查询 一天或者一段时间的总的运动步数（确定一天或者一段时间）
     * <p>
     * type 2,3查询运动
     */
    public int getSumSportsByDays(long userId, int type, String startTime, String endTime) {
        // Total steps of the user between two dates inclusive, compared on date(startTime). Types
        // 2 and 3 run the same query; any other type leaves the cursor null and returns 0.
        int sum = 0;
        openDatabase();
        String sql;
        Cursor cursor = null;
        try {
            if (type == 3) {
                sql = "SELECT sum(step) FROM  bracelet_sportTable WHERE   date(startTime)>=? and date(startTime)<=? and [userId] = ? ;";
                cursor = mDatabase.rawQuery(sql, new String[]{startTime, endTime, String.valueOf(userId)});
            } else if (type == 2) {
                sql = "SELECT sum(step) FROM  bracelet_sportTable WHERE  date(startTime)>=? and date(startTime)<=?  and [userId] = ? ;";
                cursor = mDatabase.rawQuery(sql, new String[]{startTime, endTime, String.valueOf(userId)});
            }
            if (cursor != null && cursor.moveToFirst()) {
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
     * Largest daily step total in the range: the inner query sums steps per start date and the
     * outer query takes the max. A record counts only if it starts on or after startTime's date
     * and ends on or before endTime's date. Example: daily totals of 5000 and 7200 give 7200.
     */
    public int getMaxSportsByDays(long userId, String startTime, String endTime) {
        int max = 0;
        String sql;
        openDatabase();
        Cursor cursor = null;
        try {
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
        // Returns the user's sport records that overlap the window, oldest first. The NOT IN
        // subquery removes records that start after endTime or end before startTime; every record
        // left touches the window at least at one instant. The returned endTime is the stored
        // value plus 15 minutes, while the overlap test uses the stored value.
        List<SportData> sportDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select userId,type,startTime,durationTime,step," +
                    "mileage,calorie,uploadTag,uploadToQQHealthTag,braceletType,datetime(endTime, '+15 minutes') as endTime  from bracelet_sportTable" +
                    " where userId = ?  and id not in ( select id from bracelet_sportTable" +
                    " where userId = ?  and (datetime(startTime) > datetime(?) or datetime(endTime) < datetime(?)))  order by startTime;";

            // Bind order: userId twice, then endTime for the "starts after" test and startTime for
            // the "ends before" test. Example: for a window from 10:00 to 11:00, a record from
            // 09:30 to 10:10 is kept and one from 11:05 to 11:20 is dropped.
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
     * Maps the current row to a SportData; it returns null only for a null cursor. The select must
     * include every column read here, including both upload flags and braceletType;
     * getSportDataByTimeSegment lists them explicitly.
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

    /**
     * Stores a batch of sleep segments in one transaction; any failure rolls back the whole batch.
     */
    public void insertSleep(List<SleepData> sleepList) {
        openDatabase();
        String sql = "insert into bracelet_sleepTable"
                + "(userId,type,startTime,durationTime,belongDate,endTime,uploadTag,braceletType)" +
                "values(" + "?,?,?,?,?,?,?,?)";
        SleepData sleepData = null;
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
        // Keeps the lowest id among the user's rows that share startTime, durationTime, type and
        // braceletType, and deletes the rest. Rows that overlap in time but differ in any of those
        // four columns all survive.
        openDatabase();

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
        // Marks every sleep row of the user as uploaded, across all bracelet types.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Full sleep rows whose belongDate text begins with date, oldest start first. belongDate,
        // not startTime, decides which day a segment belongs to.
        List<SleepData> sleepList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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

    /**
     * Segments with exactly this belongDate, latest start first. Each becomes a SleepSummaryInfo
     * that fills the field matching its type; rows of any type other than 0, 1 or 2 are left out.
     */
    public List<SleepSummaryInfo> getSleepByDay(long userId, String date,int braceletType) {

        List<SleepSummaryInfo> sleepDayList = new ArrayList<>();
        openDatabase();
        String sql;
        Cursor cursor = null;
        try {
            sql = "select type,startTime,endTime,durationTime from bracelet_sleepTable" + " where userId =" + userId + " and belongDate = ? order by startTime desc";
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(date)});
            while (cursor.moveToNext()) {
                SleepSummaryInfo sleeps = new SleepSummaryInfo();
                // Type 1 is stored as deep sleep, type 0 as light sleep and type 2 as awake time,
                // each taking the segment's durationTime.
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
        // Totals light (type 0) and deep (type 1) sleep for rows whose belongDate begins with
        // date. belongDate on the result is set only when some row exists, so an empty day returns
        // an object without it.
        SleepSummaryInfo sleepSummary = new SleepSummaryInfo();
        openDatabase();
        Cursor cursor = null;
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

    /**
     * Weekly or monthly per-day light and deep sleep totals, built the same way as
     * getSportsByDays(Context, ...). Days are visited from last to first, and weekly labels come
     * from the week_day array, which is read before the handle is opened.
     */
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
                // Example: with days 7, the calendar starts at start+6 with label weekDays[6], and
                // the last pass reaches the start day with weekDays[0].
                ca.add(Calendar.DAY_OF_MONTH, days - 1);
                for (int i = 0; i < days; i++) {
                    if (i != 0) {
                        ca.add(Calendar.DAY_OF_MONTH, -1);

                    }
                    date = ca.getTime();
                    String day = sdf.format(date);
                    String sql = "select sum(durationTime),type from bracelet_sleepTable" + " where userId = ?"
                            + " and belongDate like ? group by type order by belongDate desc";
                    // The previous day's cursor is closed before each new query, so only one
                    // cursor is open at a time.
                    if (cursor != null) {
                        cursor.close();
                    }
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
                    sleeps.timeshow = weekDays[days-1-i];
                    listSleeps.add(sleeps);
                }
            } else if (timeType == 3) {
                // Only the year and month of startTime are used. Day strings are rebuilt for day
                // numbers 1 through days, formatted by DateUtil.change.
                String start_year = startTime.split("-")[0];
                String start_month = startTime.split("-")[1];
                String s = startTime.split("-")[2];
                for (int i = days - 1; i >= 0; i--) {
                    SleepSummaryInfo sleeps = new SleepSummaryInfo();
                    String day = start_year + "-" + start_month + "-" + DateUtil.change(i + 1);

                    String sql = "select sum(durationTime),type,belongDate from bracelet_sleepTable" + " where userId = ?"
                            + " and belongDate like ?" + " group by type " + " order by belongDate desc ";
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), day + "%"});
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(1) == 1) {
                            sleeps.deepSleepTime = cursor.getInt(0);
                        } else if (cursor.getInt(1) == 0) {
                            sleeps.lightSleepTime = cursor.getInt(0);
                        }
                    }
                    sleeps.belongDate = day;
                    // The label is the month without a leading zero, a slash, and the day number;
                    // month 11 with i 0 gives 11/1.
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
        // Sums light and deep sleep (types 0 and 1) for belongDate between startTime and endTime
        // inclusive; awake segments (type 2) are excluded. The comparison is on stored text, so
        // both bounds must share belongDate's format for text order to match calendar order.
        int sum = 0;
        openDatabase();
        String sql;
        Cursor cursor = null;
        try {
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
        // Sleep rows of one user with the given uploadTag, oldest first. belongDate and
        // braceletType are not copied into the results.
        ArrayList<SleepData> list = new ArrayList<>();
        openDatabase();
        Cursor cursor  = null;
        try {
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
        // Same selection as querySleepsBySyn, but with numeric arguments and the full
        // getSleepFromCursor mapping.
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
        // Awake segments (type 2) that overlap the window; the NOT IN subquery drops segments that
        // start after endTime or end before startTime. Bind order: userId twice, then endTime,
        // then startTime. Failures are logged through ShowLog.e instead of printStackTrace.
        String sql;
        List<SleepData> sleepDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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
     * Maps the current row to a SleepData, or returns null for a null cursor. Every column read
     * here must be in the select, as with select *.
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
        // Upserts one month of period history for a user. Rows are found with yearMonth LIKE
        // 'value%', so a stored yearMonth that merely starts with the given value counts as the
        // same month. With no match, a row is inserted with the given uploadTag. Otherwise
        // femaleHis and braceletType of every matching row are replaced, and uploadTag is left as
        // it was.
        openDatabase();
        ShowLog.i("insertFemalePeriod", "插入数据 info.yearMonth = " + info.yearMonth);
        Cursor cursor = null;
        String sql;
        mDatabase.beginTransaction();
        try {
            cursor = mDatabase.rawQuery("select * from bracelet_femaleHistoryTable where "
                    + "userId=? and yearMonth like ?", new String[]{String.valueOf(info.userId), info.yearMonth + "%"});
            // A count below 1 means no match. The cursor stays open until finally, where it is
            // closed after endTransaction.
            if (cursor.getCount() < 1) {
                sql = "insert into bracelet_femaleHistoryTable(userId,femaleHis," +
                        "yearMonth,uploadTag,braceletType)values(?,?,?,?,?)";
                mDatabase.execSQL(sql, new Object[]{info.userId, info.femaleHis, info.yearMonth, info.uploadTag, info.braceletType});
            } else {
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
        // Replaces femaleHis on the user's rows whose yearMonth begins with info.yearMonth, with
        // all values bound as strings. Nothing is inserted when no row matches; insertFemalePeriod
        // covers that case.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Marks a user's period rows of one bracelet type as uploaded. Here the type does narrow
        // the update, unlike the sport and sleep variants.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

    /**
     * ///////////////////////////////////////////female////////////////////////////////////////////////
     */

    /**
     * 获取某月的经期记录
     */
    public FemaleHistoryInfo getFemalPeriod(long userId, String yearMonth) {
        // Returns the first period row of the user whose yearMonth starts with the given text, or
        // null when there is none. braceletType is not copied.
        FemaleHistoryInfo info = null;
        openDatabase();
        Cursor cursor = null;
        ShowLog.i("getFemalPeriod", "yearMonth = " + yearMonth);
        try {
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
        // Returns the period rows not yet uploaded (uploadTag 0) for one user and bracelet type,
        // converted straight into the upload JSON type.
        List<MenstruateJson> menstruateJsonList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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

    /**
     * femaleHis becomes MenstruateJson.data and userId becomes BUserId.
     */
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
        // Stores every heart-rate record in one transaction, without filtering zero values. Only
        // SQLException is caught; any other runtime exception passes through finally, which rolls
        // back and releases the handle before it propagates.
        openDatabase();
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

    /**
     * Removes duplicate heart-rate rows of one user, keeping the highest id per testTime, size and
     * surfaceTem. Example: ids 4 and 9 with equal values keep 9, whereas the sport and sleep
     * clean-ups keep the lowest id.
     */
    public void deletHeartRateRepeatData(long userId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
        // Marks every heart-rate row of the user as uploaded, for all bracelet types.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

    /**
     * Heart-rate rows of one user with the given uploadTag, ordered by testTime.
     */
    public List<HeartRateData> getHeartRateListByUserId(long bUserId, int uploadTag, int braceletType) {
        List<HeartRateData> heartRates = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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


    /**
     * Readings from one calendar day, newest first. date must be in year-month-day text to equal
     * date(testTime).
     */
    public List<HeartRateData> getHeartRateListByUserId(long localId, String date) {
        List<HeartRateData> heartRates = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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
        // Fills the day and all-time maxima and minima of heart rate (size) and surface
        // temperature for one user. Each query excludes zero readings, so a 0 never becomes the
        // minimum. When no non-zero reading exists, max and min are NULL and read as 0.
        HeartRateExtendInfo heartRateExtendInfo = new HeartRateExtendInfo();
        openDatabase();
        Cursor cursor = null;
        try {
            heartRateExtendInfo.testTime = testTime;
            String sql1 = "select max(size),min(size) from bracelet_heartRateTable where bUserId = ? and date(testTime) = ? and size != 0";
            cursor = mDatabase.rawQuery(sql1, new String[]{bUserId + "", testTime});
            if (cursor.moveToNext()) {
                heartRateExtendInfo.maxSizeOfDay = cursor.getInt(0);
                heartRateExtendInfo.minSizeOfDay = cursor.getInt(1);
            }
            cursor.close();

            String sql2 = "select max(surfaceTem),min(surfaceTem) from bracelet_heartRateTable where bUserId = ? and date(testTime) = ? and surfaceTem != 0";
            cursor = mDatabase.rawQuery(sql2, new String[]{bUserId + "", testTime});
            if (cursor.moveToNext()) {
                heartRateExtendInfo.maxSurfaceTemOfDay = cursor.getFloat(0);
                heartRateExtendInfo.minSurfaceTemOfDay = cursor.getFloat(1);
            }
            cursor.close();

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
        // Readings whose datetime(testTime) lies between startTime and endTime inclusive, oldest
        // first. The bounds are compared as text against datetime() output, so they must be
        // written in that same form.
        List<HeartRateData> heartRateList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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

    /**
     * Maps one heart-rate row and reads every listed column. Callers select * or
     * bracelet_heartRateTable.* so all of them are present.
     */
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
        // Stores all environment readings in one transaction. As in insertHeartRates, only
        // SQLException is caught.
        openDatabase();
        mDatabase.beginTransaction();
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
        // Keeps at most one summary row per user, account, day and bracelet type: an existing row
        // is updated, otherwise a row is inserted. The existence check and the write share one
        // transaction.
        openDatabase();
        Cursor cursor = null;
        // mainData.type fills the braceletType column, both in this lookup and in the insert
        // below.
        String selectSql = "select * from bracelet_mainData where bUserId = ? and accountId = ? and belongDate = ? and braceletType = ?";
        String[] selectArgs = new String[]{mainData.bUserId + "", mainData.accountId + "", mainData.belongDate + "", mainData.type + ""};
        ShowLog.i("BraceletSql", "插入首页数据到数据库 查询selectSql=" + selectSql);
        mDatabase.beginTransaction();
        try {
            cursor = mDatabase.rawQuery(selectSql, selectArgs);
            // Existence is judged on user, account, belongDate and type. The update below matches
            // the same four columns, so only that day's row takes these values.
            if (cursor.getCount() > 0) {
                //已经有数据
                String updateSql = "update bracelet_mainData set step = ?,calorie = ?,sleepTime = ?,heartRateSize = ?," +
                        "surfaceTem = ?,humidity = ?,temperature = ?,press = ?,mileage = ?,belongDate = ?" +
                        " where bUserId = ? and accountId = ? and belongDate = ? and braceletType = ?";
                ShowLog.i("BraceletSql", "插入首页数据到数据库  更新updateSql=" + updateSql);
                // All values are bound as strings. belongDate is written back to the same value it
                // is matched on, so the row keeps its day.
                mDatabase.execSQL(updateSql, new Object[]{mainData.step + "", mainData.calorie + "", mainData.sleepTime + "", mainData.heartRateSize + "",
                        mainData.surfaceTem + "", mainData.humidity + "", mainData.temperature + "", mainData.press + "", mainData.mileage + "", mainData.belongDate + "",
                        mainData.bUserId + "", mainData.accountId + "", mainData.belongDate + "", mainData.type + ""});
            } else {
                //第一次插入数据
                String sql = "insert into bracelet_mainData(bUserId,accountId,braceletType,step,calorie,sleepTime,heartRateSize,surfaceTem,humidity,temperature,press,mileage,belongDate)" +
                        " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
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
        // Works on the summary row that insertMainData keeps per user, account, bracelet type and
        // day.
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // The values are written into the SQL text as quoted literals, not bound; today's date
            // is bound. Only today's existing row changes; if the user, account and type have no
            // row for today yet, nothing is created.
            String updateSql = "update bracelet_mainData set mileage= '" + mileage + "' where bUserId='" + bUserId + "' and accountId='" + accountId + "' and braceletType='" + braceletType + "' and belongDate = ?";
            ShowLog.i("BraceletSql", "插入首页数据到数据库  更新updateSql=" + updateSql);
            mDatabase.execSQL(updateSql, new Object[]{DateUtil.getNowTime("yyyy-MM-dd")});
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
        // Returns the summary row for one user, account, day and bracelet type, or null when none
        // exists. The loop keeps the last row read, so among duplicate rows the last one in cursor
        // order would win.
        openDatabase();
        Cursor cursor = null;
        MainData mainData = null;
        try {
            String selectSql = "select * from bracelet_mainData where bUserId = ? and accountId = ? and belongDate = ? and braceletType = ?";
            cursor = mDatabase.rawQuery(selectSql, new String[]{bUserId + "", accountId + "", belongDate + "", braceletType + ""});
            ShowLog.i("BraceletSql", "从数据库获取当天的首页数据 count = " + cursor.getCount());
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

    /**
     * Maps the summary row. braceletType is not read back, and calorie, surfaceTem, humidity,
     * temperature and press are read as ints.
     */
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
        mainData.mileage = cursor.getFloat(cursor.getColumnIndex("mileage"));
        mainData.belongDate = cursor.getString(cursor.getColumnIndex("belongDate"));
        return mainData;
    }


    /**
     * Deletes the environment rows of every user.
     */
    public void clearEnvironment() {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

    /**
     * Keeps the highest id per testTime, temperature, humidity, press and braceletType for one
     * user. Altitude is not compared, so rows that differ only in altitude collapse into the one
     * with the highest id.
     */
    public void deleteEnvironmentRepeatData(long bUserId) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
    /**
     * Marks one user's environment rows of one bracelet type as uploaded.
     */
    public void updateEnvironmentUploadTag(long bUserId,int braceletType) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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
    /**
     * Writes altitudes back by user and testTime and clears uploadTag on each matched row, so it
     * reads as not uploaded. A reading without a matching row changes nothing, and the whole list
     * commits or rolls back together.
     */
    public void updateEnvironmentAlt(List<EnvironmentData> environmentDataList) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

    /**
     * Newest environment row of the user by testTime, or null when there is none. The loop body
     * runs at most once because of the break.
     */
    public EnvironmentData getEnvironmentByUserId(long bUserId) {
        EnvironmentData environmentData = null;
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_environmentTable where bUserId = ? order by testTime desc";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentData = getEnvironmentFromCursor(cursor);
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

        return environmentData;
    }

    /**
     * Rows of one user with the given uploadTag and bracelet type, oldest first.
     */
    public List<EnvironmentData> getEnvironmentListByUserId(long bUserId, int uploadTag, int braceletType) {
        List<EnvironmentData> environmentDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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

    /**
     * Readings from one calendar day, newest first. testTime here is year-month-day text compared
     * with date(testTime).
     */
    public List<EnvironmentData> getEnvironmentListByUserId(long userId, String testTime) {
        List<EnvironmentData> environmentList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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
     * Eight aggregate queries fill the day and all-time max and min of temperature, humidity,
     * pressure and altitude for one user. Each skips zero values, so a zero reading never sets a
     * minimum. With no non-zero value, both results are NULL and read as 0.
     */
    public EnvironmentExtendInfo getEnvironmentExtendInfoByDay(final long bUserId, final String testTime) {
        EnvironmentExtendInfo environmentExtendInfo = new EnvironmentExtendInfo();
        openDatabase();
        Cursor cursor = null;
        try {
            environmentExtendInfo.testTime = testTime;
            String sql = "select max(temperature),min(temperature) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and temperature != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            // An aggregate without GROUP BY returns exactly one row, so this while-with-break
            // reads just that row.
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxTemperatureOfDay = cursor.getFloat(0);
                environmentExtendInfo.minTemperatureOfDay = cursor.getFloat(1);
                break;
            }
            cursor.close();
            sql = "select max(humidity),min(humidity) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and humidity != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxHumidityOfDay = cursor.getInt(0);
                environmentExtendInfo.minHumidityOfDay = cursor.getInt(1);
                break;
            }
            cursor.close();
            sql = "select max(press),min(press) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and press != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxPressOfDay = cursor.getFloat(0);
                environmentExtendInfo.minPressOfDay = cursor.getFloat(1);
                break;
            }
            cursor.close();
            sql = "select max(altitude),min(altitude) from bracelet_environmentTable where bUserId = ? and date(testTime) = ? and altitude != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + "", testTime});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxAltitudeOfDay = cursor.getInt(0);
                environmentExtendInfo.minAltitudeOfDay = cursor.getInt(1);
                break;
            }

            cursor.close();
            sql = "select max(temperature),min(temperature) from bracelet_environmentTable where bUserId = ? and temperature != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxTemperatureOfUser = cursor.getFloat(0);
                environmentExtendInfo.minTemperatureOfUser = cursor.getFloat(1);
                break;
            }
            cursor.close();
            sql = "select max(humidity),min(humidity) from bracelet_environmentTable where bUserId = ? and humidity != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxHumidityOfUser = cursor.getInt(0);
                environmentExtendInfo.minHumidityOfUser = cursor.getInt(1);
                break;
            }
            cursor.close();
            sql = "select max(press),min(press) from bracelet_environmentTable where bUserId = ? and press != 0";
            cursor = mDatabase.rawQuery(sql, new String[]{bUserId + ""});
            while (cursor.moveToNext()) {
                environmentExtendInfo.maxPressOfUser = cursor.getFloat(0);
                environmentExtendInfo.minPressOfUser = cursor.getFloat(1);
                break;
            }
            cursor.close();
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

    /**
     * Maps one environment row. Every column read here must be in the select, which the callers
     * satisfy with select *.
     */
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

    /**
     * Joins one day's heart-rate and environment readings taken at the same testTime. The first
     * half keeps every heart-rate reading with any matching environment values, and the second
     * keeps every environment reading with any matching heart-rate values. UNION merges the rows
     * both halves produce, which together act as a full outer join. Rows are mapped with tag 0,
     * the heart-rate layout.
     */
    public List<HeartRateENVData> getHeartRateEnvironmentListByUserId(long userId, String testTime) {
        List<HeartRateENVData> heartRateENVDataList = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from " +
                    "(" +
                    "select t1.testTime,t1.*,t2.temperature,t2.humidity,t2.press,t2.altitude from bracelet_heartRateTable t1 left JOIN bracelet_environmentTable t2 on t1.testTime=t2.testTime and t1.bUserId=t2.bUserId " +
                    "where t1.bUserId = ? and date(t1.testTime) = ? " +
                    "union " +
                    "select t3.testTime,t4.*,t3.temperature,t3.humidity,t3.press,t3.altitude from bracelet_environmentTable t3 left JOIN bracelet_heartRateTable t4 on t3.testTime=t4.testTime and t3.bUserId=t4.bUserId " +
                    "where t3.bUserId = ?  and date(t3.testTime) = ?" +
                    ") " +
                    "order by testTime desc";

            // Bind order: user and day for the first half, then user and day again for the second.
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", testTime, userId + "", testTime});
            while (cursor.moveToNext()) {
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

    /**
     * Builds a per-minute timeline between startTime and endTime. Heart-rate readings go in first,
     * then environment readings are merged into the same minute, then step totals from sport
     * records are added. Keys are testTime cut to the minute, so the TreeMap returns entries in
     * time order.
     */
    public TreeMap<String, HeartRateENVData> getHeartRateENVListByUserId(long userId, String startTime, String endTime) {
        TreeMap<String, HeartRateENVData> heartRateENVTreeMap = new TreeMap<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from bracelet_heartRateTable where bUserId = ? and datetime(testTime) >= ? and datetime(testTime) <= ?  order by testTime asc";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", startTime, endTime});
            while (cursor.moveToNext()) {
                HeartRateENVData heartRateENVData = getHeartRateENVFromCursor(cursor, 0);
                // substring(0, 16) keeps the text up to the minute, so 'yyyy-MM-dd HH:mm:42' gives
                // the key 'yyyy-MM-dd HH:mm:00'. Two readings in the same minute share a key, and
                // the later one replaces the earlier.
                heartRateENVTreeMap.put(heartRateENVData.testTime.substring(0, 16) + ":00", heartRateENVData);
            }

            cursor.close();
            sql = "select * from bracelet_environmentTable where bUserId = ? and datetime(testTime) >= ? and datetime(testTime) <= ?  order by testTime asc";
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", startTime, endTime});
            while (cursor.moveToNext()) {
                HeartRateENVData heartRateENVData = getHeartRateENVFromCursor(cursor, 1);
                // An environment reading whose minute already has an entry copies only its four
                // environment fields into that entry. Otherwise it becomes the entry for that
                // minute.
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

            cursor.close();
            sql = "select * from bracelet_sportTable " +
                    "where userId = ? and id not in (select id from bracelet_sportTable where userId = ? and datetime(endTime) < ? or datetime(startTime) > ?) " +
                    " order by startTime asc";
            // Sport records are kept unless they end before startTime or start after endTime. Bind
            // order is userId twice, then startTime, then endTime.
            cursor = mDatabase.rawQuery(sql, new String[]{userId + "", userId + "", startTime, endTime});
            List<SportData> sportsList = new ArrayList<>();
            while (cursor.moveToNext()) {
                SportData sportData = getSportsFromCursor(cursor);
                sportsList.add(sportData);
            }
            // ChartDataUtil.getAllSports groups the records. Each group's stepNum values are added
            // into one entry, keyed the same way as the other entries.
            Map<String, List<SportData>> sportsDayDataMap = ChartDataUtil.getAllSports(sportsList);
            for (Map.Entry<String, List<SportData>> sportsDayData : sportsDayDataMap.entrySet()) {
                HeartRateENVData heartRateENVData = new HeartRateENVData();
                heartRateENVData.testTime = sportsDayData.getKey();
                heartRateENVData.BUserId = userId;
                for (SportData sportData : sportsDayData.getValue()) {
                    heartRateENVData.stepNum += sportData.stepNum;
                }
                // Steps either overwrite the stepNum of an existing minute entry or create a new
                // entry. A key shorter than 16 characters would make substring throw; the catch
                // then lets the map built so far be returned.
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

    /**
     * Combines heart-rate and environment extremes by calling the two extend-info methods and
     * copying their fields. It takes no database reference itself; each helper opens and closes
     * its own, so the two reads run as separate queries.
     */
    public HeartRateENVExtendInfo getHeartRateENVExtendInfoByDay(final long bUserId, final String testTime) {
        HeartRateENVExtendInfo heartRateENVExtendInfo = new HeartRateENVExtendInfo();
        HeartRateExtendInfo heartRateExtendInfo = getHeartRateExtendInfoByDay(bUserId, testTime);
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
        // uploadTag is read for both layouts. The other fields depend on tag, and the fields of
        // the other layout keep the defaults of a new HeartRateENVData.
        HeartRateENVData heartRateEnvironment = new HeartRateENVData();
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
        // Moves oldUserId to newUserId in the user table and in every table keyed by a bracelet
        // user id, and writes accountId into the user and summary rows, all in one transaction.
        // Compared with updateUserId, it also covers the data-state, scale-user and meter-user
        // tables and does not narrow the user row by accountId. Data rows get uploadTag 0, while
        // the user row gets 1.
        openDatabase();
        mDatabase.beginTransaction();
        try {
            /********update userId*******/
            String sql;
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
            // Data-state rows only move to the new id; no upload flag is set on them here.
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
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    //***********************数据状态表操作***********************
    public DataState getDataState(long userId) {
        // Returns the user's last-update times, or an empty DataState when the user has no row.
        // BUserId is set only when a row is found.
        DataState state = new DataState();
        Cursor cursor = null;
        openDatabase();
        try {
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
     * REPLACE INTO inserts the row and first deletes any existing row it would collide with on a
     * uniqueness constraint. Whether an older row for the user is overwritten therefore depends on
     * the table's keys.
     */
    public void replaceDataState(DataState state) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "replace into bracelet_dataState(userId,sportUpdateTime,sleepUpdateTime,environmentUpdateTime,heartRateUpdateTime,menstruateUpdateTime)values(?,?,?,?,?,?)";
            mDatabase.execSQL(sql, new Object[]{state.BUserId, state.sportUpdateTime, state.sleepUpdateTime,
                    state.environmentUpdateTime, state.heartRateUpdateTime, state.menstruateUpdateTime});
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * Writes each DataState in the array in one transaction. The array's keys are not used; each
     * row's userId comes from the state's BUserId.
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
        // Latest heart-rate reading of the user whose testTime starts with date, or null. Only
        // testTime, size, result, type and surfaceTem are filled in.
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
        // Latest environment reading of the user whose testTime starts with date, or null. Only
        // testTime, temperature, humidity and pressure are filled in.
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
        // A reminder passed in with a non-zero id keeps that id. After the insert, every row still
        // at id 0, including older ones, is renumbered. The insert and the renumbering commit
        // together.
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
     * Batch form of insertDateRemind. All inserts run first and the renumbering runs once at the
     * end, inside one transaction, so an exception on any reminder rolls back the whole list.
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
     * Sets uploadTag to tag on every reminder of the user.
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
     * Replaces a reminder's id, for example turning local id -5 into 42. The row is matched by the
     * old id and the user.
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
     * Edits the date, cycle and content of one reminder found by id and user, and clears
     * uploadTag. isDel is not changed here.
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
     * Returns true when a reminder with this user and id exists, and false both when it is missing
     * and when the query fails. The returns inside try still run finally, so the cursor and the
     * handle are released on every path.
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

    public DateRemind getDateRemind(long bUserId, long id) {
        // Returns a blank DateRemind rather than null when the reminder is missing, so a missing
        // reminder and a failed read look the same.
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

    /**
     * Reminders of one user with the given uploadTag and braceletType.
     */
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
     * Reminders of one user with the given uploadTag, keyed by id. Equal ids collapse to the row
     * read last.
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
        // Inserts the user's notice settings and, in the same transaction, writes the four step
        // lengths into the user row and clears its uploadTag. Both tables therefore change
        // together or not at all.
        openDatabase();
        mDatabase.beginTransaction();

        String sql = "insert into bracelet_notice (userId, noticeStep, noticeHeartRate, noticeHeartRateChangeCycle, noticeTempRange, noticeTempRangeBritish,noticePhone,noticeLose,noticeSedentary)values(?,?,?,?,?,?,?,?,?)";

        String stepLengthSql = "UPDATE bracelet_userTable SET stepLength = ?, stepLength_e = ?,runStepLength = ?,runStepLength_e = ?,uploadTag = 0 WHERE userId = ?";
        try {
            mDatabase.execSQL(sql, new Object[]{data.userId, data.noticeStep, data.noticeHeartRate, data.heartRateChangeCycle,
                    data.noticeTempRange, data.noticeTempRange_b, data.noticePhone, data.noticeLose, data.noticeSedentary});

            // stepLength_b and runStepLength_b are stored in the stepLength_e and runStepLength_e
            // columns.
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

    public void insertDefaultNoticeData(long bUserId) {
        // Builds default notice settings for a user, with all step lengths set to 0, and stores
        // them through insertNotice. The user row's step lengths are therefore also reset to 0,
        // and its uploadTag is cleared.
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


    public NoticeData queryNoticeDataByUserId(long bUserId) {
        // Reads the notice row and the user's step lengths in one query, filtering both tables by
        // the same userId. With no notice row the join yields nothing, and a blank NoticeData is
        // returned.
        NoticeData data = new NoticeData();
        openDatabase();
        Cursor cursor = null;
        // notice settings joined with the step lengths of the user table
        String sql = "select bracelet_notice.*,userTable.stepLength_e,userTable.stepLength,userTable.runStepLength,userTable.runStepLength_e from bracelet_notice,bracelet_userTable as userTable where bracelet_notice.userId = ? and userTable.userId = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(bUserId), String.valueOf(bUserId)});

            // Only the first joined row is used. If several user rows shared the userId, the join
            // would return one row per user row.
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
     * Updates the notice settings and both step-length pairs of the user row in one transaction; a
     * SQLException rolls back all three statements. Nothing is inserted when no notice row exists.
     */
    public void updateNoticeData(NoticeData data) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            String sql = "UPDATE bracelet_notice SET noticeStep = ?, noticeHeartRate = ?, noticeHeartRateChangeCycle = ?, noticeTempRange = ?, noticeTempRangeBritish = ?,noticePhone = ?, noticeLose = ?, noticeSedentary = ? WHERE userId = ?";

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
     * Reverse of the writes: the stepLength_e and runStepLength_e columns fill stepLength_b and
     * runStepLength_b, and noticeTempRangeBritish fills noticeTempRange_b.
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

	/**
	 * 插入基础代谢数据
	 */
	public void insertBasicMetabolicData(long bUserId, long accountId, int metabolic) {
		// Adds a basal metabolism row for a user and account without checking for an existing one;
		// updateBasicMetabolic changes an existing row instead.
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "insert into basic_metabolic (bUserId,accountId,basicMetabolic) values (?,?,?)";
		try {
			mDatabase.execSQL(sql, new Object[]{bUserId, accountId, metabolic});
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "insert basic metabolic data, userId = " + bUserId + " , accountId = " + accountId + " , metabolic = " + metabolic);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 查询基础代谢数据
	 */
	public int queryBasicMetabolicByIds(long bUserId, long accountId) {
		// Reads the first stored value for the user and account, or returns 0 when there is none.
		openDatabase();
		int metabolic = 0;
		String sql = "SELECT * from basic_metabolic where bUserId = ? and accountId = ?";
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(bUserId), String.valueOf(accountId)});
			if (cursor.moveToFirst()) {
				metabolic = cursor.getInt(cursor.getColumnIndex("basicMetabolic"));
			}
			ShowLog.i("BraceletSql", "query basic metabolic data, userId = " + bUserId + " , accountId = " + accountId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return metabolic;
	}

	/**
	 * 更新基础代谢数据
	 */
	public void updateBasicMetabolic(long bUserId, long accountId, int basicMetabolic) {
		// Changes the value on existing rows for this user and account. It creates nothing, so the
		// row must have been inserted with insertBasicMetabolicData first.
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "UPDATE basic_metabolic SET basicMetabolic = ? WHERE bUserId = ? and accountId = ?";
		try {
			mDatabase.execSQL(sql, new Object[]{basicMetabolic, bUserId, accountId});
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "updata basic metabolic data, userId = " + bUserId + " , accountId = " + accountId + " , meatabolic = " + basicMetabolic);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	//----------------------基础代谢数据操作 end---------------------

	//----------------------工作日 提醒 数据操作start---------------------
	public List<DateRemind> getDateRemindLittleDate(long BUserId, String remindDate) {
		// Reminders of the user whose date part is on or before remindDate, in table order.
		// remindDate must be in year-month-day text to compare correctly with date().
		List<DateRemind> list = new ArrayList<DateRemind>();
		openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from bracelet_dateRemindTable where bUserId= ? and date(remindDate) <= ?";
			cursor = mDatabase.rawQuery(sql, new String[]{"" + BUserId, remindDate});
			while (cursor.moveToNext()) {
				DateRemind dateRemind = getDateRemindFromCursor(cursor);
				list.add(dateRemind);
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
	 * Reminders dated on or after remindDate, ordered by remindDate.
	 */
	public List<DateRemind> getDateRemindGtEqDate(long BUserId, String remindDate) {
		List<DateRemind> list = new ArrayList<DateRemind>();
		openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from bracelet_dateRemindTable where bUserId= ? and date(remindDate) >= ? order by remindDate";
			cursor = mDatabase.rawQuery(sql, new String[]{"" + BUserId, remindDate});
			while (cursor.moveToNext()) {
				DateRemind dateRemind = getDateRemindFromCursor(cursor);
				list.add(dateRemind);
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
	 * Maps one reminder row; every column comes from select *.
	 */
	private DateRemind getDateRemindFromCursor(Cursor cursor) {
		DateRemind dateremind = new DateRemind();
		dateremind.id = cursor.getLong(cursor.getColumnIndex("id"));
		dateremind.BUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
		dateremind.remindDate = cursor.getString(cursor.getColumnIndex("remindDate"));
		dateremind.cycleType = cursor.getInt(cursor.getColumnIndex("cycleType"));
		dateremind.cycleTime = cursor.getInt(cursor.getColumnIndex("cycleTime"));
		dateremind.content = cursor.getString(cursor.getColumnIndex("content"));
		dateremind.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
		dateremind.isDel = cursor.getInt(cursor.getColumnIndex("isDel"));
		return dateremind;
	}


	//获取静息心率
	public TreeMap<String, HeartRateData> getRestingHeartRate(long BUserId, String startTime, String endTime) {
		// Resting heart rate: readings inside the window that fall strictly within one of the
		// user's type 2 sleep segments and not within any of the user's sport records extended 15
		// minutes past their end. Results are keyed by minute, so readings in the same minute keep
		// only the one read last.
		TreeMap<String, HeartRateData> list = new TreeMap<String, HeartRateData>();
		openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select bracelet_heartRateTable.* from bracelet_heartRateTable, bracelet_sleepTable as sleepView where bUserId = ? " +
					" and datetime(testTime) > datetime(?) and datetime(testTime) < datetime(?) and sleepView.userId = ? and sleepView.type = 2" +
					" and datetime(testTime) > datetime(sleepView.startTime) and datetime(testTime) < datetime(sleepView.endTime)" +
					" and bracelet_heartRateTable.id not in " +
					"(select DISTINCT bracelet_heartRateTable.id from bracelet_heartRateTable,bracelet_sportTable as sportView where sportView.userId = ?" +
					" and bUserId = ?" +
					" and datetime(testTime) > datetime(sportView.startTime) and datetime(testTime) < datetime(sportView.endTime, '+15 minutes'));";
			// Bind order: the user for the readings, the window start and end, the user for the
			// sleep rows, then the user for the sport rows and for the readings in the exclusion
			// subquery.
			cursor = mDatabase.rawQuery(sql, new String[]{"" + BUserId, startTime, endTime, "" + BUserId, "" + BUserId, "" + BUserId});
			while (cursor.moveToNext()) {
				HeartRateData heartRateData = getHeartRateFromCursor(cursor);
				list.put(heartRateData.testTime.substring(0, 16) + ":00", heartRateData);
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
	//----------------------工作日 提醒 数据操作 end---------------------

	//----------------------推送消息数据操作start---------------------
	public void insertPushMessage(PushMessages message) {
		// Stores one pushed report message. Nothing here checks for duplicates;
		// deletePushMsgRepeatData removes them.
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "insert into bracelet_healthReportPush (accountId,bUserId,dateType,startDateScope,endDateScope,pushDate,userName,remarkName,read,url) values(?,?,?,?,?,?,?,?,?,?)";
			mDatabase.execSQL(sql, new Object[]{message.accountId, message.bUserId, message.dateType, message.startDateScope, message.endDateScope, message.pushDate,
					message.userName, message.remarkName, message.read, message.url});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Sets the read flag on the message matched by account, user, date type, both scope bounds and
	 * push date. All seven values are bound as strings.
	 */
	public void updatePushMessageRead(PushMessages message) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "UPDATE bracelet_healthReportPush SET read = ? where accountId = ? and bUserId = ? and dateType = ? and startDateScope = ? and endDateScope = ? and pushDate = ?";
			mDatabase.execSQL(sql, new String[]{String.valueOf(message.read), String.valueOf(message.accountId),
					String.valueOf(message.bUserId), String.valueOf(message.dateType), message.startDateScope, message.endDateScope,
					message.pushDate});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * All messages of an account with the given dateType, newest pushDate first.
	 */
	public List<PushMessages> getPushMessages(long accountId, int dateType, int start, int end) {
		List<PushMessages> list = new ArrayList<PushMessages>();
		openDatabase();
		Cursor cursor = null;
		String sql = "select * from bracelet_healthReportPush where accountId = ? and dateType = ? order by pushDate desc";
		try {
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(dateType)});
			while (cursor.moveToNext()) {
				PushMessages sports = getPushMessagesFromCursor(cursor);
				list.add(sports);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		ShowLog.i("BraceletSql", "getPushMessages : " + list.size());
		return list;
	}

	/**
	 * 删除推送哪儿信息表中重复的数据
	 */
	public void deletePushMsgRepeatData(long accountId) {
		// Keeps the lowest id per user, dateType and pushDate within the account and deletes the
		// other rows, so rows that differ only in scope or url still count as duplicates.
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "delete from bracelet_healthReportPush where accountId = ? and id not in (select min(id) from bracelet_healthReportPush where accountId = ? group by bUserId,dateType,pushDate);";
			mDatabase.execSQL(sql, new Object[]{accountId, accountId});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Deletes the message matched on the same six fields that updatePushMessageRead uses.
	 */
	public void deletePushMessagesData(PushMessages messages) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "delete from bracelet_healthReportPush where accountId = ? and bUserId = ? and dateType = ? and startDateScope = ? and endDateScope = ? and pushDate = ?";
			mDatabase.execSQL(sql, new String[]{String.valueOf(messages.accountId),
					String.valueOf(messages.bUserId), String.valueOf(messages.dateType), messages.startDateScope, messages.endDateScope, messages.pushDate});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Deletes every message of a user, across all accounts.
	 */
	public void deletePushMessagesDatas(long bUserId) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "delete from bracelet_healthReportPush where bUserId = ?";
			mDatabase.execSQL(sql, new String[]{String.valueOf(bUserId)});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}


	/**
	 * Maps one message row; it returns null only for a null cursor.
	 */
	private PushMessages getPushMessagesFromCursor(Cursor cursor) {
		if (cursor == null)
			return null;

		PushMessages messages = new PushMessages();
		messages.accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
		messages.bUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
		messages.dateType = cursor.getInt(cursor.getColumnIndex("dateType"));
		messages.startDateScope = cursor.getString(cursor.getColumnIndex("startDateScope"));
		messages.endDateScope = cursor.getString(cursor.getColumnIndex("endDateScope"));
		messages.pushDate = cursor.getString(cursor.getColumnIndex("pushDate"));
		messages.userName = cursor.getString(cursor.getColumnIndex("userName"));
		messages.remarkName = cursor.getString(cursor.getColumnIndex("remarkName"));
		messages.read = cursor.getInt(cursor.getColumnIndex("read"));
		messages.url = cursor.getString(cursor.getColumnIndex("url"));

		return messages;
	}
	//----------------------推送消息数据操作end---------------------

	//----------------------个人信息数据操作begin---------------------
	//时间格式更新
	public void updateUserTimeFormat(int timeFormat, long bUserId, long accountId) {
		// Stores the time format for one user of one account; uploadTag is not touched.
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "UPDATE bracelet_userTable SET timeFormat = '" + timeFormat + "' WHERE userId = '" + bUserId + "' and accountId = '" + accountId + "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "update updateMenstrualTag success tag = " + timeFormat);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Reads the time format, defaulting to 24 when the user has no row or the read fails.
	 */
	public int queryUserTimeFormat(long bUserId, long accountId) {
		openDatabase();
		int timeFormat = 24;
		Cursor cursor = null;
		try {
			String sql = "select timeFormat from bracelet_userTable WHERE userId='" + bUserId + "' and accountId = '" + accountId + "'";
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				timeFormat = cursor.getInt(cursor.getColumnIndex("timeFormat"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return timeFormat;
	}

	/**
	 * Stores the firmware version for one user of one account; uploadTag is not touched.
	 */
	public void updateUserFirmwareVersion(int firmwareVersion, long bUserId, long accountId) {
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "UPDATE bracelet_userTable SET firmwareVersion = '" + firmwareVersion + "' WHERE userId = '" + bUserId + "' and accountId = '" + accountId + "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "update firmware version success,userid = " + bUserId + ", version = " + firmwareVersion);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Reads the firmware version, returning 100000 when the user has no row or the read fails.
	 */
	public int queryUserFirmwareVersion(long bUserId, long accountId) {
		openDatabase();
		int version = 100000;
		Cursor cursor = null;
		try {
			String sql = "select firmwareVersion from bracelet_userTable WHERE userId='" + bUserId + "' and accountId = '" + accountId + "'";
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				version = cursor.getInt(cursor.getColumnIndex("firmwareVersion"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return version;
	}

	//----------------------个人信息数据操作end---------------------

	//----------------------体脂秤数据操作begin---------------------
	//增加体脂秤用户
	public void insertScaleUser(ScaleUser user) {
		// Upserts a scale user. The existence check uses scaleUserId alone, but the update also
		// requires bUserId, so an existing row under another bracelet user is left unchanged. A
		// new user with scaleUserId 0 gets the negated row id, written both to the table and back
		// into user.
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		String selectSql = "select * from scale_userTable where scaleUserId='" + user.scaleUserId + "'";
		try {
			cursor = mDatabase.rawQuery(selectSql, null);
			if (cursor.getCount() > 0) {
				//已有，更新
				String updateSql = "update scale_userTable set " + "sex=?,age=?," + "nickName=?,"
						+ "height=?,weight=?,weight_goal=?,"
						+ "uploadTag=?,isDel=?,isMain=?"
						+ " where bUserId=? and scaleUserId=?";
				ShowLog.i("BraceletSql", "体脂秤用户数据更新 updateSql=" + updateSql);
				mDatabase.execSQL(updateSql, new Object[]{user.sex, user.age, user.nickName, user.height, user.weight, user.weight_goal,
						user.uploadTag, user.isDel, user.isMain, user.bUserId, user.scaleUserId});
			} else {
				String sql = "insert into scale_userTable(bUserId,scaleUserId,uploadTag,isDel,nickName,isMain,sex,age,height,weight,weight_goal) values(?,?,?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[]{user.bUserId, user.scaleUserId, user.uploadTag, user.isDel, user.nickName, user.isMain, user.sex, user.age,
						user.height, user.weight, user.weight_goal});
				ShowLog.i("BraceletSql", "插入体脂秤用户数据 insert=" + sql);
				// Example: an inserted row with id 15 sets user.scaleUserId to -15, and every row
				// of this bUserId still at 0 gets the negation of its own id.
				if (user.scaleUserId == 0) {
					String find = "select id from scale_userTable where bUserId = ?  and scaleUserId = ?";
					// The existence cursor is closed before the variable is reused for the id
					// lookup; finally closes the current one.
					cursor.close();
					cursor = mDatabase.rawQuery(find, new String[]{"" + user.bUserId, "" + user.scaleUserId});
					if (cursor.moveToNext()) {
						user.scaleUserId = -cursor.getLong(cursor.getColumnIndex("id"));
					}
					String update = "UPDATE scale_userTable set scaleUserId = -id where scaleUserId = 0 and bUserId = ?";
					mDatabase.execSQL(update, new Object[]{user.bUserId});
				}
			}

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

	//删除指定体脂秤用户
	public void deleteScaleUser(boolean isCompletely, long scaleUserId) {
		// When isCompletely is true the row is removed. When false, the row stays with isDel 1 and
		// uploadTag 0, so it still appears in upload queries by tag but not in getAllScaleUser.
		openDatabase();
		mDatabase.beginTransaction();
		String sql = null;
		try {
			if (isCompletely) {
				sql = "delete from scale_userTable where scaleUserId = ?";
				mDatabase.execSQL(sql, new Object[]{scaleUserId});
			} else {
				//标记删除
				sql = "UPDATE scale_userTable SET isDel = 1,uploadTag = 0 where scaleUserId = ?";
				mDatabase.execSQL(sql, new Object[]{scaleUserId});
			}

			ShowLog.e("BraceletSql", "execute delete ScaleUser");
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	//查询指定体脂秤用户数据
	public ScaleUser queryScaleUser(long bUserId, long scaleUserId) {
		// Looks up by scaleUserId, deleted rows included. A blank ScaleUser is returned when
		// nothing matches.
		ScaleUser user = new ScaleUser();
		openDatabase();
		String sql = "select * from scale_userTable where scaleUserId='" + scaleUserId + "'";
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				user = getScaleUserFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		ShowLog.i("BraceletSql", "query ScaleUser --> " + user.toString());
		return user;
	}

	//获取当前账号注册的所有体脂秤用户数据
	public ArrayList<ScaleUser> getAllScaleUser(long bUserId) {
		// Live scale users of a bracelet user, with the main one (isMain 1) moved to the front by
		// the same reorder that getAllUserInfo uses.
		ArrayList<ScaleUser> list = new ArrayList<ScaleUser>();
		openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from scale_userTable WHERE isDel = 0" + " and bUserId = '" + bUserId + "'";
			ShowLog.i("BraceletSql", "get all ScaleUser sql = " + sql);
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ScaleUser info = getScaleUserFromCursor(cursor);
				list.add(info);
				ShowLog.i("BraceletSql", "ScaleUser scaleUserId= " + info.scaleUserId + "   bUserId= " + info.bUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		// Example: isMain values 0, 0, 1 move the third user to index 0. With no main user the
		// list keeps its order.
		if (list.size() > 0 && list.get(0).isMain != 1) {
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isMain == 1) {
					index = i;
					break;
				}
			}
			ScaleUser info = list.get(index);
			list.remove(info);
			list.add(0, info);
		} else {
			return list;
		}
		return list;
	}

	//获取当前账号注册的主用户
	public ScaleUser getMainScaleUser(long bUserId) {
		// First scale user of the bracelet user with isMain 1, deleted or not, or null.
		ScaleUser info = null;
		openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from scale_userTable where bUserId = '" + bUserId + "' and isMain='1'";
			cursor = mDatabase.rawQuery(sql, null);
			ShowLog.i("getMainScaleUser", "cursor.getCount() = " + cursor.getCount());
			if (cursor.moveToNext()) {
				info = getScaleUserFromCursor(cursor);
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

	//----------------------体脂秤数据操作end---------------------

    public LongSparseArray<ScaleUser> getScaleUserInfoByUploadTag(long accountId, int uploadTag) {
        // Scale users of the account's main bracelet user with the given uploadTag, keyed by
        // scaleUserId. getMainUserInfo opens and closes the handle by itself before this method
        // takes its own reference. With no main user, an empty map is returned without reading the
        // scale table.
        UserInfo mainUserInfo = getMainUserInfo(accountId);
        if (mainUserInfo == null) {
            return new LongSparseArray<>();
        }
        long bUserId = mainUserInfo.userId;
        LongSparseArray<ScaleUser> map = new LongSparseArray<>();
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from scale_userTable where bUserId = '" + bUserId
                    + "' and uploadTag = '" + uploadTag + "'";
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ScaleUser info = getScaleUserFromCursor(cursor);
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
        // Maps one scale user row; every column comes from select *.
        ScaleUser user = new ScaleUser();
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
        // Upserts a weighing by scaleUserId and testTime. An existing row gets all measured
        // values, uploadTag and isDel overwritten; otherwise a new row is inserted. The lookup and
        // the write share one transaction.
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        String selectSql = "select * from scale_historyTable where scaleUserId='" + data.scaleUserId
                + "' and testTime=?";
        ShowLog.i("BraceletSql", "插入体脂秤数据到数据库 查询" + "selectSql=" + selectSql);
        try {
            cursor = mDatabase.rawQuery(selectSql, new String[]{String.valueOf(data.testTime)});
            // Any count above 0 counts as existing, and every matching row is updated.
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
                mDatabase.execSQL(sql, new Object[]{
                        data.scaleUserId, data.testTime, data.uploadTag, data.isDel,
                        data.testWeight, data.bmi, data.fatRate, data.muscleRate,
                        data.waterRate, data.baseMetabolize, data.boneMass, data.visceralFat
                });
                ShowLog.i("BraceletSql", "插入体脂秤数据到数据库  插入" + "sql=" + sql);
            }
            mDatabase.setTransactionSuccessful();
            ShowLog.i("BraceletSql", data.toString());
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
     * 查询体脂称数据
     *
     * @param scaleUserId 体脂称用户id
     * @param uploadTag   查询条件-上传标志（仅0和1时作为条件）
     * @return datas
     */
    public ArrayList<ScaleData> queryScaleDataList(long scaleUserId, int uploadTag) {
        // An uploadTag of 0 or 1 filters on that flag; any other value returns all non-deleted
        // weighings. Both cases return the newest first.
        ArrayList<ScaleData> datas = new ArrayList<>();
        openDatabase();
        String sql = null;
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
        // Newest non-deleted weighing, or a blank ScaleData when there is none.
        ScaleData data = new ScaleData();
        openDatabase();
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
        // Maps one weighing row; visceralFat is read as an int.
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
        // Upserts a blood-pressure meter user the way insertScaleUser upserts a scale user.
        // Existence is checked by meterUserId, the update is narrowed by bUserId, and a new user
        // with meterUserId 0 gets a negated row id. nickName is the only bound value in the
        // update.
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
        String selectSql = "select * from meter_userTable"
                + " where meterUserId='" + user.meterUserId + "'";
        try {
            cursor = mDatabase.rawQuery(selectSql, null);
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
                    // Closes the existence cursor before reusing the variable. The found id is
                    // negated into user.meterUserId, and the UPDATE does the same for every row of
                    // this bUserId still at 0.
                    cursor.close();
                    cursor = mDatabase.rawQuery(sql1, new String[]{"" + user.bUserId, "" + user.meterUserId});
                    if (cursor.moveToNext()) {
                        user.meterUserId = -cursor.getLong(cursor.getColumnIndex("id"));
                    }
                    String sql2 = "UPDATE meter_userTable set meterUserId = -id where meterUserId = 0 "
                            + "and bUserId = ?";
                    mDatabase.execSQL(sql2, new Object[]{user.bUserId});
                }
            }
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
        // Hard delete when isCompletely is true; otherwise a soft delete that sets isDel to 1 and
        // clears uploadTag.
        openDatabase();
        mDatabase.beginTransaction();
        try {
            if (isCompletely) {
                String sql = "delete from meter_userTable where "
                        + "meterUserId = ?";
                mDatabase.execSQL(sql, new Object[]{meterUserId});
            } else {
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
        // Non-deleted meter user with this meterUserId, or a blank MeterUser.
        MeterUser user = new MeterUser();
        openDatabase();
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
        // Same flow as getScaleUserInfoByUploadTag, for meter users: resolve the account's main
        // bracelet user, then key its meter users with the given uploadTag by meterUserId.
        UserInfo mainUserInfo = getMainUserInfo(accountId);
        if (mainUserInfo == null) {
            return new LongSparseArray<>();
        }
        long bUserId = mainUserInfo.userId;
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
        // Maps one meter user row; every column comes from select *.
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
        // Upserts a reading keyed by meterUserId and testTime among non-deleted rows. When one
        // exists, its pressures, heart rate, uploadTag and isDel are overwritten; otherwise a row
        // is inserted.
        openDatabase();
        mDatabase.beginTransaction();
        Cursor cursor = null;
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

    /**
     * An uploadTag of 0 or 1 filters on that flag; any other value returns all non-deleted
     * readings. Newest first.
     */
    public ArrayList<MeterData> queryTonometerDataList(long meterUserId, int uploadTag) {
        ArrayList<MeterData> datas = new ArrayList<>();
        openDatabase();
        String sql = null;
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

    /**
     * Newest non-deleted reading, or a blank MeterData.
     */
    public MeterData queryLastTonometerData(long meterUserId) {
        MeterData data = new MeterData();
        openDatabase();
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
        // Live meter users of the bracelet user, with the main one moved to index 0 by the same
        // reorder that getAllScaleUser uses.
        ArrayList<MeterUser> list = new ArrayList<>();
        openDatabase();
        Cursor cursor = null;
        try {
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
        // First meter user with isMain 1, deleted or not, or null.
        MeterUser info = null;
        openDatabase();
        Cursor cursor = null;
        try {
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
        // Maps one reading row; isDel is not copied.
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
        // Replaces a scale user's id in both the user and history tables in one transaction, and
        // sets uploadTag 1 on both.
        openDatabase();
        mDatabase.beginTransaction();
        try {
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

	/**
	 * 更新血压仪用户id
	 *
	 */
	public void updateMeterUserId(long oldMeterUserId,long newMeterUserId) {

		// Meter counterpart of updateScaleUserId: both tables move from the old id to the new one
		// and get uploadTag 1, in one transaction.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			String sql = "update meter_userTable set meterUserId = ? , uploadTag = 1 where meterUserId = ? ";
			mDatabase.execSQL(sql, new Object[] {  newMeterUserId , oldMeterUserId});

			String sql1 = "update meter_historyTable set meterUserId = ? , uploadTag = 1 where meterUserId = ?";
			mDatabase.execSQL(sql1, new Object[] {  newMeterUserId , oldMeterUserId});
			// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "数据与服务器同步后更新ScaleUserId:" + newMeterUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// 结束事务 判断事务的提交和回滚状态
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 更新体脂称用户上传标记
	 *
	 * @param scaleUserId
	 */
	public void updateScaleUserUploadTag(long scaleUserId, int UploadTag) {
		// Sets uploadTag on the scale user rows with this scaleUserId.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update scale_userTable set uploadTag = '" + UploadTag + "' where scaleUserId = '" + scaleUserId
				+ "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateScaleUserUploadTag 上传同步数据标记:" + scaleUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 更新体脂称历史上传标记
	 *
	 * @param scaleUserId
	 */
	public void updateScaleDataUploadTag(long scaleUserId, int UploadTag) {
		// Sets uploadTag on every weighing of the scale user.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update scale_historyTable set uploadTag = '" + UploadTag + "' where scaleUserId = '"
				+ scaleUserId + "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateScaleDataUploadTag 上传同步数据标记:" + scaleUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 更新血压仪历史上传标记
	 *
	 * @param meterUserId
	 * @param UploadTag
	 */
	public void updateMeterDataUploadTag(long meterUserId, int UploadTag) {
		// Sets uploadTag on every reading of the meter user.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update meter_historyTable set uploadTag = '" + UploadTag + "' where meterUserId = '" + meterUserId
				+ "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateMeterDataUploadTag 上传同步数据标记:" + meterUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 更新血压仪用户上传标记
	 *
	 * @param meterUserId
	 * @param UploadTag
	 */
	public void updateMeterUserUploadTag(long meterUserId, int UploadTag) {
		// Sets uploadTag on the meter user rows with this meterUserId.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update meter_userTable set uploadTag = '" + UploadTag + "' where meterUserId = '" + meterUserId
				+ "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateMeterUserUploadTag 上传同步数据标记:" + meterUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 删除血压仪重复的测量数据
	 *
	 * @param meterUserId
	 */
	public void deleteMeterRepeatData(long meterUserId) {

		// Keeps the lowest id per testTime for the meter user, so readings at the same time count
		// as duplicates whatever their values.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			String sql = "delete from meter_historyTable where meterUserId = ? and id not in (select min(id) from meter_historyTable where meterUserId = ? group by testTime);";
			mDatabase.execSQL(sql, new Object[] { meterUserId, meterUserId });
			ShowLog.i("删除血压计重复数据", "sql = " + sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 删除体脂称重复的测量数据
	 *
	 * @param scaleUserId
	 */
	public void deleteScaleRepeatData(long scaleUserId) {

		// Same clean-up for weighings: one row per testTime, lowest id kept.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			String sql = "delete from scale_historyTable where scaleUserId = ? and id not in (select min(id) from scale_historyTable where scaleUserId = ? group by testTime);";
			mDatabase.execSQL(sql, new Object[] { scaleUserId, scaleUserId });
			ShowLog.i("删除体脂秤重复数据", "sql = " + sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 查询昵称是否重复
	 *
	 * @param nickName
	 */
	public boolean queryNickName(String nickName, long bUserId, int type) {

		// Returns true when a live scale user (type 2) or meter user (type 3) of the bracelet user
		// already has this nickname.
		openDatabase();
		Cursor cursor = null;
		int count = 0;
		String sql = "";
		switch (type) {
		case 2:
			sql = "select count(*) from scale_userTable where bUserId =? and nickName = ? and isDel = 0";
			break;
		case 3:
			sql = "select count(*) from meter_userTable where bUserId =? and nickName = ? and isDel = 0";
			break;
		default:
			break;
		}
		try {
			cursor = mDatabase.rawQuery(sql, new String[] { bUserId+"",nickName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 添加定点使用表数据
	 *
	 * @param startTime
	 * @param endTime
	 */
	public void insertAppUsage(long loginId,long startTime, long endTime) {
		// Records one usage interval for a login id; startTime and endTime are bound as the given
		// longs.
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "insert into app_usage(accountId,startTime,endTime) values(?,?,?)";
		try {
			mDatabase.execSQL(sql, new Object[] { loginId,startTime, endTime });
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "insert app usage data [accountId = " + loginId + ", startTime = "
					+ startTime + ", endTime = " + endTime + "]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 获取app使用数据
	 */
	public List<AppUsage> getAppUsage() {
		// Returns all usage rows except those with accountId 0; startTime and endTime are read
		// back as strings.
		openDatabase();
		Cursor cursor = null;
		List<AppUsage> appUsageList = new ArrayList<AppUsage>();
		String sql = "select * from app_usage";
		try {
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				 long   accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
				if(accountId != 0){
					AppUsage appUsage = new AppUsage();
					appUsage.loginID = accountId;
					appUsage.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
					appUsage.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
					appUsageList.add(appUsage);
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
		return appUsageList;
	}

	/**
	 * Empties the whole usage table.
	 */
	public void deleteAppUsage() {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			String sql = "delete from app_usage";
			mDatabase.execSQL(sql);
			// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束事务 判断事务的提交和回滚状态
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 经期数据保存
	 */
	public void updateUserMenstruationDate(long userId , String menstruationDate ,int menstruationDays , int menstruationCycle) {
		// 开启本地数据库
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		// Writes the period start, length and cycle into every user row with this userId, across
		// accounts, without touching uploadTag.
		try {
			String sqls = "UPDATE bracelet_userTable SET menstruationDate=?,menstruationDays=?,menstruationCycle=? WHERE userId = ?";
			mDatabase.execSQL(sqls , new Object[] { menstruationDate , menstruationDays , menstruationCycle , userId});
			// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", " update User MenstruationDate success ");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束事务 判断事务的提交和回滚状态
			mDatabase.endTransaction();
			// 关闭数据库
			closeDatabase();
		}
	}


	/**
	 * 保存体检报告数据
	 */
	public void saveExamReport(ExamReport examReport) {
		// Upserts an exam report by code. On update every column is rewritten, code included,
		// which is bound to its own value.
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		String selectSql = "select * from exam_reportTable where code = ?";
		try {
			cursor = mDatabase.rawQuery(selectSql , new String[] { String.valueOf(examReport.code) });
			if (cursor.getCount() > 0) {
				String sql = "UPDATE exam_reportTable SET userId=?,code=?,conclusion=?,createTime=?,nickName=?,lanCode=?,healthIndex=?,star=?,isRead=?WHERE code = ?";
				mDatabase.execSQL(sql, new Object[] {
						examReport.userId,
						examReport.code,
						examReport.conclusion,
						examReport.createTime,
						examReport.nickName,
						examReport.lanCode,
						examReport.healthIndex,
						examReport.star,
						examReport.isRead,
						examReport.code
				});
				ShowLog.i("BraceletSql", "更新体检报告");
			} else {
				String sql = "insert into exam_reportTable(userId,code,conclusion,createTime,nickName,lanCode,healthIndex,star,isRead)values(?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[]{
						examReport.userId,
						examReport.code,
						examReport.conclusion,
						examReport.createTime,
						examReport.nickName,
						examReport.lanCode,
						examReport.healthIndex,
						examReport.star,
						examReport.isRead
				});
				ShowLog.i("BraceletSql", "插入体检报告");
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
	 * All reports of a user, in table order.
	 */
	public List<ExamReport> queryExamReportList(long userId) {
		openDatabase();
		Cursor cursor = null;
		List<ExamReport> examReport = new ArrayList<ExamReport>();
		String sql = "select * from exam_reportTable where userId = '" + userId + "'";
		try {
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				examReport.add(getExamReportFromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return examReport;
	}

	/**
	 * Maps one report row; nickName and lanCode are read as strings, and isRead, star and
	 * healthIndex as ints.
	 */
	private ExamReport getExamReportFromCursor(Cursor cursor) {
		ExamReport data = new ExamReport();
		data.userId = cursor.getLong(cursor
			.getColumnIndex("userId"));
		data.code = cursor.getString(cursor
			.getColumnIndex("code"));
		data.conclusion = cursor.getString(cursor
			.getColumnIndex("conclusion"));
		data.createTime = cursor.getString(cursor
			.getColumnIndex("createTime"));
		data.lanCode = cursor.getString(cursor
			.getColumnIndex("lanCode"));
		data.nickName = cursor.getString(cursor
			.getColumnIndex("nickName"));
		data.isRead = cursor.getInt(cursor
			.getColumnIndex("isRead"));
		data.star = cursor.getInt(cursor
			.getColumnIndex("star"));
		data.healthIndex = cursor.getInt(cursor
			.getColumnIndex("healthIndex"));
		return data;
	}

	/**
	 * 保存增量更新时间
	 */
	public void saveUpdateDate(UpdateDate updateDate) {
		// Upserts a user's incremental-update times: the row for this userId is updated when
		// present, otherwise inserted.
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		String selectSql = "select * from update_dateTable where userId ='" + updateDate.userId + "'";
		try {
			cursor = mDatabase.rawQuery(selectSql , null);
			if (cursor.getCount() > 0) {
				String sql = "UPDATE update_dateTable SET userId=?,examReport=?,careUser=?WHERE userId = ?";
				mDatabase.execSQL(sql, new Object[] {
						updateDate.userId,
						updateDate.examReportUpdateTime,
						updateDate.careUserUpdateTime,
						updateDate.userId
				});
				ShowLog.i("BraceletSql", "保存增量更新时间");
			} else {
				String sql = "insert into update_dateTable(userId,examReport,careUser)values(?,?,?)";
				mDatabase.execSQL(sql, new Object[]{
						updateDate.userId,
						updateDate.examReportUpdateTime,
						updateDate.careUserUpdateTime
				});
				ShowLog.i("BraceletSql", "插入增量更新时间");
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
	 * 查询增量更新时间
	 */
	public UpdateDate queryUpdateDate(long userId){
		// Returns the stored times for a user, or null when there is no row.
		openDatabase();
		Cursor cursor = null;
		UpdateDate updateDate = null;
		String sql = "select * from update_dateTable where userId = '" + userId + "'";
		try {
			cursor = mDatabase.rawQuery(sql, null);
			// moveToFirst followed by break makes this loop read only the first row.
			while (cursor.moveToFirst()) {
				updateDate = new UpdateDate();
				updateDate.userId = cursor.getLong(cursor.getColumnIndex("userId"));
				updateDate.examReportUpdateTime = cursor.getString(cursor.getColumnIndex("examReport"));
				updateDate.careUserUpdateTime = cursor.getString(cursor.getColumnIndex("careUser"));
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
		return updateDate;
	}


	/**
	 * 保存亲友关怀信息
	 *
	 */
	public void saveCareUser( FamilyRelation familyRelation) {
		// Upserts a care relation by its uniqueId. On update every other field is overwritten,
		// isDel included.
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		String selectSql = "SELECT * FROM careTable WHERE uniqueId='" + familyRelation.id + "'";
		try {
			cursor = mDatabase.rawQuery(selectSql , null);
			if (cursor.getCount() > 0) {
				// 存在此数据则更新
				String sql = "UPDATE careTable SET userId = ?,careId = ?, isDel = ?, imagePath = ?, imageThumbPath = ?, nickName = ?, careUserName = ? WHERE uniqueId = ?";
				mDatabase.execSQL(sql, new Object[] { familyRelation.userId, familyRelation.relationUserId,
						familyRelation.isDel, familyRelation.imagePathUrl, familyRelation.imagePathThumbUrl,
						familyRelation.remarkName, familyRelation.accountName, familyRelation.id });
				ShowLog.i("BraceletSql", "更新亲友信息 : " + familyRelation.toString());
			} else {
				String sql = "INSERT INTO careTable (uniqueId,userId,careId,isDel,imagePath,imageThumbPath,nickName,careUserName)VALUES(?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[] { familyRelation.id,familyRelation.userId, familyRelation.relationUserId,
						familyRelation.isDel,familyRelation.imagePathUrl, familyRelation.imagePathThumbUrl,
						familyRelation.remarkName, familyRelation.accountName});
				ShowLog.i("BraceletSql", "插入亲友信息 : " + familyRelation.toString());
			}
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();// 结束事务
			closeDatabase();
		}
	}

	/**
	 * All care relations stored for a user, whatever their isDel value, which is not copied into
	 * the results.
	 */
	public ArrayList<FamilyRelation> queryCareUsers(long userId) {
		ArrayList<FamilyRelation> familyRelationList = new ArrayList<FamilyRelation>();
		openDatabase();
		Cursor cursor = null;
		try {
			String sql ="SELECT * FROM careTable WHERE userId = ?";
			cursor = mDatabase.rawQuery(sql,new String[]{ String.valueOf(userId)});
			while (cursor.moveToNext()) {
				FamilyRelation familyRelation = new FamilyRelation();
				familyRelation.userId = cursor.getLong(cursor.getColumnIndex("userId"));
				familyRelation.id = cursor.getLong(cursor.getColumnIndex("uniqueId"));
				familyRelation.remarkName = cursor.getString(cursor.getColumnIndex("nickName"));
				familyRelation.accountName = cursor.getString(cursor.getColumnIndex("careUserName"));
				familyRelation.relationUserId = cursor.getLong(cursor.getColumnIndex("careId"));
				familyRelation.imagePathUrl = cursor.getString(cursor.getColumnIndex("imagePath"));
				familyRelation.imagePathThumbUrl = cursor.getString(cursor.getColumnIndex("imageThumbPath"));
				familyRelationList.add(familyRelation);
			}
			ShowLog.i("BraceletSql" , "查询亲友列表 size: "+familyRelationList.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return familyRelationList;
	}

	/**
	 * Removes one care relation by uniqueId.
	 */
	public void deleteCareUser(long uniqueId) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "delete from careTable where uniqueId = ?";
			mDatabase.execSQL(sql, new Object[] {uniqueId });
			ShowLog.i("BraceletSql", "删除亲友信息");
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	// 保存账户信息
	public void saveAccountMobile(long accountId, String mobile) {
		// Updates the mobile number only when the account row exists. A missing account is not
		// created, and the transaction still commits.
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		try {
			String sql = "select * from bracelet_accountTable where accountId = ?";
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId)});
			if (cursor.getCount() > 0) {
				String sql1 = "UPDATE bracelet_accountTable SET mobile =? WHERE accountId = ?";
				mDatabase.execSQL(sql1, new Object[] {mobile, accountId});
			}
			ShowLog.i("BraceletSql", "saveAccountMobile : " + mobile + " - " + accountId);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();// 结束事务
			closeDatabase();
		}
	}

	/**
	 * Email counterpart of saveAccountMobile, with the same update-if-present flow.
	 */
	public void saveAccountEmail(final long accountId, String email) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		try {
			String sql = "select * from bracelet_accountTable where accountId = ?";
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId)});
			if (cursor.getCount() > 0) {
				String sql1 = "UPDATE bracelet_accountTable SET email =? WHERE accountId = ?";
				mDatabase.execSQL(sql1, new Object[] {email, accountId});
			}
			ShowLog.i("BraceletSql", "saveAccountEmail : " + email + " - " + accountId);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();// 结束事务
			closeDatabase();
		}
	}
}

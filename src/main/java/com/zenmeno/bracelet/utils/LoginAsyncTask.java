/*
 * Runs an account login off the main thread. It first checks the stored session for the account
 * and source, and sends a fresh login request chosen by source only when the server rejects that
 * session. After a successful fresh login it saves the current account through AccountManagerUtil,
 * uploads local users not yet uploaded, and merges the server's bracelet users into the database.
 * While the session is still valid, it only uploads pending users and restores the stored account.
 * onPostExecute then selects the current user, creating a main user if none exists, and reports
 * the result code to the callback.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.AddUserInfoDataJson;
import com.zenmeno.bracelet.entity.json.AddUserInfoJson;
import com.zenmeno.bracelet.entity.json.LoginReturnJson;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.entity.json.UserInfoJson;
import com.zenmeno.bracelet.entity.json.UserInfoJsonByReturn;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录任务
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "LoginAsyncTask";
    private Context context;
    /**
     * Typed as Object so that any login source can pass its own body. Only a UserLoginRequestBody
     * has its password read in the constructor and hashed before sending.
     */
    private Object userLoginRequestBody;
    private int source;
    /**
     * Plain-text password copied in the constructor before doInBackground replaces the body's
     * password with its MD5 signature. This copy is what gets hashed, and for sources 0 and 2 it
     * is also what is saved as the current account password.
     */
    private String password;
    private String accountName = "";

    /**
     * Optional; when null, both onPreLogin and onPostLogin are skipped.
     */
    private LoginCompleteCallback loginCompleteCallback;

    //登录接口，按登录来源(source)索引
    private String[] restKeys = {"client.user_login", "client.authorized_login", "client.third_account_login",
            "client.authorized_info_login", "client.authorized_info_login", "client.authorized_info_login",};

    /**
     * @param userLoginRequestBody 登录请求体，普通登录为 {@link UserLoginRequestBody}
     */
    public LoginAsyncTask(Context context, String accountName, int source, Object userLoginRequestBody, LoginCompleteCallback loginCompleteCallback) {
        this.context = context;
        this.userLoginRequestBody = userLoginRequestBody;
        this.accountName = accountName;
        if (userLoginRequestBody instanceof UserLoginRequestBody) {
            this.password = ((UserLoginRequestBody) userLoginRequestBody).password;
        }
        this.source = source;
        this.loginCompleteCallback = loginCompleteCallback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the callback is notified before any
        // request starts.
        if (loginCompleteCallback != null) {
            loginCompleteCallback.onPreLogin( );
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays -100 when the session check returns empty content or anything throws. Otherwise it
        // becomes the login response code, or 0 when the stored session is still valid.
        int result = -100;
        try {
            //设置登录标签
            Remember.putBoolean( "Relogged", false );

            //检验sessionID是否有效
            AccountInfo accountInfo = BraceletSql.getInstance( context ).getAccountInfoByName( accountName, source );
            // Verifies the stored session for this account and source with the server. A response
            // code of 0 means the session is still valid and no new login is sent.
            String checkContent = BraceletHelper.getInstance( ).checkSessionId( context, accountInfo.accountId, accountInfo.sessionID );
            if (!TextUtils.isEmpty( checkContent )) {
                ReturnDataJson<ReturnDataBaseJson> checkData = ReturnDataJson.fromJson( checkContent, ReturnDataBaseJson.class );
                ShowLog.i( TAG, "checkSessionId.code ：" + checkData.code );
                if (checkData.code != 0) {
                    //需要登录
                    //md5加密
                    if (userLoginRequestBody instanceof UserLoginRequestBody) {
                        ((UserLoginRequestBody) userLoginRequestBody).password = SignatureTool.signByMD5( password );
                    }

                    // restKeys is indexed by source: 0 uses "client.user_login", 1
                    // "client.authorized_login", 2 "client.third_account_login", and 3 to 5 share
                    // "client.authorized_info_login". A source of 6 or more throws, is caught
                    // below and ends as -100.
                    String content = BraceletHelper.getInstance( ).getUserLogin( context, restKeys[source], userLoginRequestBody );
                    if (!TextUtils.isEmpty( content )) {
                        ReturnDataJson<LoginReturnJson> returnData = ReturnDataJson.fromJson( content, LoginReturnJson.class );
                        result = returnData.code;
                        ShowLog.i( TAG, "login.code : " + result );
                        if (returnData.code == 0) {
                            // Relogged becomes true only after a fresh successful login. The
                            // session-reuse branch leaves it false, as set at the start of
                            // doInBackground.
                            Remember.putBoolean( "Relogged", true );//设置登陆标识
                            AccountManagerUtil.saveCurSessionID( returnData.data.sessionId );
                            AccountManagerUtil.saveCurAccountId( returnData.data.id );
                            AccountManagerUtil.saveCurAccountAutoUploadTag( returnData.data.isAutoUpload );
                            // Sources 0 and 2 keep the account name and plain-text password given
                            // to this task. Every other source stores the server nickname and an
                            // empty password.
                            if (source == 0 || 2 == source) {
                                AccountManagerUtil.saveCurAccountName( accountName );
                                AccountManagerUtil.saveCurAccountPassword( password );
                            } else {
                                AccountManagerUtil.saveCurAccountName( returnData.data.nickname );
                                AccountManagerUtil.saveCurAccountPassword( "" );
                            }
                            AccountManagerUtil.saveCurAccountHeadPicUrl( returnData.data.imagePath );
                            // The user merge runs after these saves. replaceAccountInfo builds the
                            // account row from Remember values and AppConstants.SESSIONID rather
                            // than from this response.
                            AccountManagerUtil.saveCurAccountSource( source );

                            //保存更新手环用户(恢复原因)
                            replaceAccountAndUserInfo( context, returnData.data );
                        }
                    }
                } else {
                    // Session still valid: pending local users are uploaded, but the returned
                    // array is ignored because no server users are merged on this path.
                    uploadUserInfo( context, accountInfo.accountId );
                    // The stored account record replaces the current-account settings only when
                    // its id differs from the active account id or no session id is held in
                    // memory.
                    if (accountInfo.accountId != AppConstants.CUR_ACCOUNT_ID || TextUtils.isEmpty( AppConstants.SESSIONID )) {
                        AccountManagerUtil.saveCurSessionID( accountInfo.sessionID );
                        AccountManagerUtil.saveCurAccountId( accountInfo.accountId );
                        AccountManagerUtil.saveCurAccountName( accountInfo.accountName );
                        AccountManagerUtil.saveCurAccountPassword( accountInfo.password );
                        AccountManagerUtil.saveCurAccountHeadPicUrl( accountInfo.accountHeadAddress );
                        AccountManagerUtil.saveCurAccountSource( accountInfo.source );
                    }
                    result = 0;
                }
            }
        } catch (Exception e) {
            ShowLog.e( e );
            result = -100;
        }

        ShowLog.i( TAG, "login result ：" + result );
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        //切换当前用户
        long curUserId = BraceletSql.getInstance( context ).getCurrentUserTagByAccountId( AppConstants.CUR_ACCOUNT_ID );
        AccountManagerUtil.saveCurUserId( curUserId );

        UserInfo userInfo = BraceletSql.getInstance( context ).getUserInfo( AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID );
        // No stored user matches the current ids, so resetBasicUserInfo is called and the
        // account's main user is then read and made current.
        if (userInfo == null) {
            ShowLog.e( TAG, " 当前用户 && 主用户不存在 -> 新建G1主用户" );
            AccountManagerUtil.resetBasicUserInfo( context );
            userInfo = BraceletSql.getInstance( context ).getMainUserInfo( AppConstants.CUR_ACCOUNT_ID );
            AccountManagerUtil.saveCurUserId( userInfo.userId );
        }
        AccountManagerUtil.saveCurBraceletType( userInfo.braceletType );//设置当前手环类型

        if (loginCompleteCallback != null) {
            loginCompleteCallback.onPostLogin( result );
        }
    }

    /**
     * 恢复原因 使用账户
     * 存在 更新
     * 不存在 插入
     *
     * @param context
     * @param loginReturnJson
     * @throws Exception
     */
    private void replaceAccountAndUserInfo(Context context, LoginReturnJson loginReturnJson) throws Exception {
        // Read before uploadUserInfo runs, so it holds only users uploaded earlier. Users sent in
        // this call get tag 1 afterwards and stay out of this array.
        LongSparseArray<UserInfo> uploadUserInfoSArray = BraceletSql.getInstance( context ).getUserInfoByUploadTag( loginReturnJson.id, 1 );

        //上传未上传用户
        LongSparseArray<UserInfo> notUploadUserInfoSArray = uploadUserInfo( context, loginReturnJson.id );

        // Each server user is matched by id. Ids found in the pending array were just sent from
        // this device and are skipped. Ids found in the uploaded array are updated, and all others
        // go to replaceUserInfo as new rows.
        for (UserInfoJsonByReturn userInfoJson : loginReturnJson.braceletUsers) {
            if (notUploadUserInfoSArray.get( userInfoJson.id ) == null) {//非新增用户
                if (uploadUserInfoSArray.get( userInfoJson.id ) == null) {//不存在于数据库
                    replaceUserInfo( context, loginReturnJson.id, userInfoJson, false );
                } else {
                    replaceUserInfo( context, loginReturnJson.id, userInfoJson, true );
                }
            }
        }
        // Runs after the loop, because replaceAccountInfo stores an empty mobile and email.
        // Non-empty server values then overwrite those blanks; empty ones are not written.
        if (!TextUtils.isEmpty( loginReturnJson.mobile )) {
            BraceletSql.getInstance( context ).saveAccountMobile( loginReturnJson.id, loginReturnJson.mobile );
        }
        if (!TextUtils.isEmpty( loginReturnJson.email )) {
            BraceletSql.getInstance( context ).saveAccountEmail( loginReturnJson.id, loginReturnJson.email );
        }
    }

    /**
     * 上传用户(去除新增用户)
     *
     * @param context
     * @param accountId
     * @return
     */
    private LongSparseArray<UserInfo> uploadUserInfo(Context context, long accountId) throws Exception {
        // Upload tag 0 marks users not yet sent. When there are none, no request is made and the
        // empty array is returned.
        LongSparseArray<UserInfo> notUploadUserInfoSArray = BraceletSql.getInstance( context ).getUserInfoByUploadTag( accountId, 0 );
        if (notUploadUserInfoSArray.size( ) >= 1) {
            List<UserInfoJson> userInfoJsonList = new ArrayList<>( );
            String mobile = null;
            String email = null;
            for (int i = 0, nSize = notUploadUserInfoSArray.size( ); i < nSize; i++) {
                UserInfo userInfo = notUploadUserInfoSArray.valueAt( i );
                UserInfoJson userInfoJson = new UserInfoJson( );
                userInfoJson.BUserId = userInfo.userId;
                userInfoJson.braceletName = userInfo.braceletName;
                userInfoJson.braceletAddr = userInfo.braceletAddr;
                // A user without a bracelet address is sent with an empty bracelet name.
                if (userInfoJson.braceletAddr == null || "".equals( userInfoJson.braceletAddr )) {
                    userInfoJson.braceletName = "";
                }
                userInfoJson.remarksName = userInfo.braceletRemarksName;
                userInfoJson.age = userInfo.age;
                userInfoJson.sex = userInfo.sex;
                userInfoJson.height = userInfo.height;
                userInfoJson.height_e = userInfo.height_e;
                userInfoJson.weight = userInfo.weight;
                userInfoJson.weight_e = userInfo.weight_e;
                userInfoJson.menstruationDate = userInfo.menstruationDate;
                userInfoJson.menstruationDays = userInfo.menstruationDays;
                userInfoJson.menstruationCycle = userInfo.menstruationCycle;
                userInfoJson.sportsTarget = userInfo.sportsTarget;
                userInfoJson.sleepTarget = userInfo.sleepTarget;
                userInfoJson.calorieTarget = userInfo.calorieTarget;
                userInfoJson.mileageTarget = userInfo.mileageTarget;
                userInfoJson.unitTag = userInfo.unitTag;
                userInfoJson.isDel = userInfo.isDel;
                userInfoJson.preAltType = 1;
                userInfoJson.braceletType = userInfo.braceletType;
                userInfoJson.stepLength = userInfo.stepLength;
                userInfoJson.stepLength_e = userInfo.stepLength_e;
                userInfoJson.runStepLength = userInfo.runStepLength;
                userInfoJson.runStepLength_e = userInfo.runStepLength_e;
                userInfoJson.timeFormat = userInfo.timeFormat;
                userInfoJson.firmwareVersion = userInfo.firmwareVersion;

                //如果主用户有值, 覆盖账户手机号、邮箱
                if (userInfo.mainUserTag == 1) {
                    mobile = userInfo.mobile;
                    email = userInfo.email;
                    ShowLog.i( TAG, " main user save mobile : " + mobile );
                    userInfoJson.mobile = mobile;
                    userInfoJson.email = email;
                }

                userInfoJsonList.add( userInfoJson );

            }
            String url = ServiceUrlsUtil.getInstance( context ).search( "bracelet.save_bracelet_user" );
            String content = BraceletHelper.getInstance( ).saveBraceletUser( url, accountId, userInfoJsonList );
            if (!TextUtils.isEmpty( content )) {
                AddUserInfoDataJson dataJson = (AddUserInfoDataJson) JsonUtils.parseJson2Obj( content, AddUserInfoDataJson.class );
                // On an empty response or a non-zero code nothing changes locally, and the pending
                // users keep tag 0, so the next call sends them again.
                if (dataJson.code == 0) {
                    List<AddUserInfoJson> uploadUserInfo = dataJson.data;
                    for (AddUserInfoJson addUser : uploadUserInfo) {
                        // Server ids are mapped back by clientId. For example, a pending user
                        // keyed 5 that is answered with BUserId 123 gets userId 123 both in memory
                        // and in the database, and the tag update below then targets user 123.
                        if (notUploadUserInfoSArray.get( addUser.clientId ) != null) {
                            notUploadUserInfoSArray.get( addUser.clientId ).userId = addUser.BUserId;
                            BraceletSql.getInstance( context ).updateUserId( addUser.clientId, addUser.BUserId, accountId );
                        }
                    }
                    // Runs after the id mapping so that updateUploadTag uses the server ids. Users
                    // marked deleted (isDel 1) are removed locally instead of being tagged.
                    for (int i = 0, nSize = notUploadUserInfoSArray.size( ); i < nSize; i++) {
                        UserInfo userInfo = notUploadUserInfoSArray.valueAt( i );
                        if (1 == userInfo.isDel) {
                            BraceletSql.getInstance( context ).deleteUser( userInfo );
                        } else {
                            BraceletSql.getInstance( context ).updateUploadTag( accountId, userInfo.userId, 1 );
                        }
                    }
                    if (!TextUtils.isEmpty( mobile )) {
                        BraceletSql.getInstance( context ).saveAccountMobile( accountId, mobile );
                    }

                    if (!TextUtils.isEmpty( email )) {
                        BraceletSql.getInstance( context ).saveAccountEmail( accountId, email );
                    }
                }
            }
        }
        // Returned whether or not the upload succeeded. Its keys stay the ones read from the
        // database even where userId values were replaced.
        return notUploadUserInfoSArray;
    }

    /**
     * 恢复原因更新用户表
     *
     * @param context
     * @param accountId
     * @param userInfoJson
     * @param exist
     */
    private void replaceUserInfo(Context context, long accountId, UserInfoJsonByReturn userInfoJson, boolean exist) {
        // Builds a local row from a server user and marks it as already uploaded (uploadTag 1),
        // with fixed values for preAltType and the update tags.
        UserInfo info = new UserInfo( );
        info.accountId = accountId;
        info.userId = userInfoJson.id;
        info.age = userInfoJson.age;
        info.sex = userInfoJson.sex;
        info.height = userInfoJson.height;
        info.height_e = userInfoJson.height_e;
        info.weight = userInfoJson.weight;
        info.weight_e = userInfoJson.weight_e;
        info.braceletName = userInfoJson.braceletName;
        info.braceletAddr = userInfoJson.braceletAddr;
        // As in the upload path, a row without a bracelet address gets an empty bracelet name.
        if (info.braceletAddr == null || "".equals( info.braceletAddr )) {
            info.braceletName = "";
        }
        info.braceletRemarksName = userInfoJson.remarksName;
        info.menstruationDate = userInfoJson.menstruationDate;
        info.menstruationDays = userInfoJson.menstruationDays;
        info.menstruationCycle = userInfoJson.menstruationCycle;
        info.sportsTarget = userInfoJson.sportsTarget;
        info.sleepTarget = userInfoJson.sleepTarget;
        info.mileageTarget = userInfoJson.mileageTarget;
        info.calorieTarget = userInfoJson.calorieTarget;
        info.isDel = userInfoJson.isDel;
        info.mainUserTag = userInfoJson.isMain;
        info.unitTag = userInfoJson.unitTag;
        info.preAltType = 1;
        info.braceletType = userInfoJson.braceletType;
        info.stepLength = userInfoJson.stepLength;
        info.stepLength_e = userInfoJson.stepLength_e;
        info.uploadTag = 1;
        info.updateUserInfoTag = 2;
        info.updateMenstrualTag = 1;
        info.timeFormat = userInfoJson.timeFormat;
        info.runStepLength = userInfoJson.runStepLength;
        info.runStepLength_e = userInfoJson.runStepLength_e;
        info.firmwareVersion = userInfoJson.firmwareVersion;
        // A non-empty bracelet name overrides the server bracelet type. A name containing "g1" in
        // any case, such as "MyG1Band", gives 1, and any other name gives 0. An empty name,
        // including one blanked for a missing address, keeps the server value.
        if (!TextUtils.isEmpty( info.braceletName )) {
            if (info.braceletName.toLowerCase( ).contains( "g1" )) {
                info.braceletType = 1;
            } else {
                info.braceletType = 0;
            }
        }

        // Existing rows are updated even when marked deleted. A missing row is inserted only when
        // isDel is 0, so deleted server users are never added.
        if (exist) {
            BraceletSql.getInstance( context ).updateUser( info );
        } else {
            if (info.isDel == 0) {
                BraceletSql.getInstance( context ).insertUserInfo( info );
            }
        }

        //账户
        if (userInfoJson.isMain == 1) {
            // Only the main user (isMain 1) rewrites the account row.
            replaceAccountInfo( context, accountId, userInfoJson );
        }
    }

    /**
     * 恢复原因更新账户表
     *
     * @param context
     * @param accountId
     * @param userInfoJson
     */
    private void replaceAccountInfo(Context context, long accountId, UserInfoJsonByReturn userInfoJson) {
        // The row takes the task's source, the in-memory session id and Remember values for name,
        // head picture and password, not fields from the response. Mobile and email start empty.
        AccountInfo accountInfo = new AccountInfo( );
        accountInfo.source = source;
        accountInfo.accountId = accountId;
        accountInfo.sessionID = AppConstants.SESSIONID;
        accountInfo.accountName = Remember.getString( "accountName", "" );
        accountInfo.accountHeadAddress = Remember.getString( "headPicUrl", "" );
        accountInfo.password = Remember.getString( "accountPassword", "" );
        accountInfo.userId = userInfoJson.id;
        accountInfo.age = userInfoJson.age;
        accountInfo.sex = userInfoJson.sex;
        accountInfo.height = userInfoJson.height;
        accountInfo.height_e = userInfoJson.height_e;
        accountInfo.weight = userInfoJson.weight;
        accountInfo.weight_e = userInfoJson.weight_e;
        accountInfo.menstruationDate = userInfoJson.menstruationDate;
        accountInfo.menstruationDays = userInfoJson.menstruationDays;
        accountInfo.menstruationCycle = userInfoJson.menstruationCycle;
        accountInfo.isAutoUpload = AppConstants.CUR_ACCOUNT_AUTO_UPLOAD_TAG;
        accountInfo.mobile = "";
        accountInfo.email = "";

        // For sources 1 and 3, any stored account with the same source is deleted before the
        // insert, so only this new one remains for that source. Other sources can keep several
        // accounts.
        if (BraceletSql.getInstance( context ).isExistAccount( accountId )) {
            BraceletSql.getInstance( context ).updateAccount( accountInfo );
        } else {
            //第三账户登陆不允许多账户登陆
            if (3 == source || 1 == source) {
                BraceletSql.getInstance( context ).deleteAccountInfoBySource( source );
            }
            BraceletSql.getInstance( context ).insertAccount( accountInfo );
        }
    }

    /**
     * onPreLogin is called before the background work. onPostLogin receives 0 on success, -100
     * when there is no response or an exception, or otherwise the server's login code.
     */
    public interface LoginCompleteCallback {
        void onPostLogin(int resultCode);

        void onPreLogin();
    }
}

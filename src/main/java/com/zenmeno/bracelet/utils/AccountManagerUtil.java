/*
 * Keeps the current account's session state in two places: static fields on AppConstants for
 * in-process reads, and keyed entries written through Remember. Each saveCur* setter updates
 * whichever of the two it covers. logoutCurAccountHandle uses these setters to fall back to the
 * account-0 user. It first finds or creates that user's row in BraceletSql, then empties the name,
 * password, session and head picture and points the current user id and bracelet type at that row.
 * Last, it disconnects the app's service if one exists.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;

/**
 * 很多在切换账号时候所做的事情
 */

public class AccountManagerUtil {


    public static void saveCurAccountId(long accountId) {
        AppConstants.CUR_ACCOUNT_ID = accountId;
        Remember.putLong("current_account_id", accountId);
    }

    /**
     * Only the AppConstants field is set here; unlike most setters, nothing goes through Remember.
     */
    public static void saveCurAccountAutoUploadTag(int autoUploadTag) {
        AppConstants.CUR_ACCOUNT_AUTO_UPLOAD_TAG = autoUploadTag;
    }

    /**
     * The reverse of the setter above: only Remember gets the value, and no AppConstants field
     * changes.
     */
    public static void saveCurAccountSource(int source) {
        Remember.putInt("current_account_source", source);
    }

    public static void saveCurAccountName(String accountName) {
        AppConstants.ACCOUNT_NAME = accountName;
        Remember.putString("accountName", accountName);
    }

    public static void saveCurAccountPassword(String accountPassword) {
        AppConstants.ACCOUNT_PASSWORD = accountPassword;
        Remember.putString("accountPassword", accountPassword);
    }

    /**
     * As with the source, only Remember receives the picture URL.
     */
    public static void saveCurAccountHeadPicUrl(String accountHeadPicUrl) {
        Remember.putString("headPicUrl", accountHeadPicUrl);
    }

    public static void saveCurUserId(long userId) {
        AppConstants.CUR_USER_ID = userId;
        Remember.putLong("current_user_id", userId);
    }

    public static void saveCurSessionID(String sessionID) {
        AppConstants.SESSIONID = sessionID;
        Remember.putString("current_session_id", sessionID);
    }

    public static void saveCurBraceletType(int braceletType) {
        AppConstants.braceletType = braceletType;
        Remember.putInt("braceletType", braceletType);
    }

    /**
     * Returns its argument unchanged so a caller can store and use the flag in one expression.
     */
    public static boolean saveIsShowMsgCenterRedDot(boolean isShow){
        AppConstants.isShowMessage = isShow;
        Remember.putBoolean("is_show_message_red_dot",isShow);
        return isShow;
    }

    /**
     * 处理退出|切换账号之后的操作
     */
    public static void logoutCurAccountHandle(Context ctx) {
        long userId;
        int braceletType;

        //该方法在用户退出时候调用
        long currentUserId = BraceletSql.getInstance(ctx).getCurrentUserTagByAccountId(0);
        // A result of 0 for account id 0 means no user row exists yet. A default row is then
        // created and its returned id used, and bracelet type 1 matches what resetBasicUserInfo
        // stores.
        if (0 == currentUserId) {

            // 如果用户刚安装应用，未登陆过，用户信息为空，还没有手环类型
            braceletType = 1;
            userId = AccountManagerUtil.resetBasicUserInfo(ctx);
        } else {
            // Otherwise the main user of account 0 supplies both the id and the bracelet type that
            // stay current after logout.
            UserInfo userInfo = BraceletSql.getInstance(ctx).getMainUserInfo(0);
            userId = userInfo.userId;
            braceletType = userInfo.braceletType;
        }

        // Account id 0 and empty name, password, session and picture put the app in the
        // account-less state, while the user id stays on the account-0 user found above.
        saveCurBraceletType(braceletType);
        saveCurSessionID("");
        saveCurAccountId(0);
        saveCurAccountName("");
        saveCurAccountPassword("");
        saveCurAccountHeadPicUrl("");
        saveCurUserId(userId);

        // The service may not exist, so disconnect is only attempted when getService() returns
        // one.
        if(BraceletApp.getService()!=null) {
            BraceletApp.getService().disconnect();
        }
    }

    /**
     * 重置用户信息，加入数据库的数据，主要针对用户和游客切换
     *
     * @return 此数据的id
     */
    public static long resetBasicUserInfo(Context ctx) {
        // Builds a default profile for user id 0: height 173, weight 68, a 10000-step target and a
        // 480 sleep target, flagged as main user. The value insertUserInfo returns is what
        // logoutCurAccountHandle uses as the user id.
        UserInfo userinfo = new UserInfo();
        userinfo.userId = 0;
        userinfo.sex = 1;
        userinfo.age = 20;
        userinfo.weight = 68f;
        userinfo.height = 173;
        userinfo.height_e =  CommonMethod.transferMetricToBritish(1, userinfo.height);
        userinfo.weight_e = CommonMethod.transferMetricToBritish(3, userinfo.weight);
        userinfo.mainUserTag = 1;

        // 生物钟
        userinfo.sleepTarget = 480;
        userinfo.sportsTarget = 10000;
        userinfo.unitTag = 1;
        userinfo.updateUserInfoTag = 2;
        userinfo.updateMenstrualTag = 1;
        userinfo.braceletRemarksName = ctx.getResources().getString(R.string.me);
        userinfo.isDel = 0;
        // Height is passed in metres here, so 173 becomes 1.73f, together with weight 68 and the
        // 10000-step target. The distance call below takes the height as 173 with the same step
        // target.
        userinfo.calorieTarget = CommonMethod.getStandardCalorie(
                userinfo.height / 100f, userinfo.weight, userinfo.sportsTarget);
        userinfo.mileageTarget = CommonMethod.getDistance(userinfo.height,
                userinfo.sportsTarget);
        userinfo.uploadTag = 0;

        userinfo.braceletType = 1;
        userinfo.menstruationCycle = 28;// 经期周期
        // The cycle date defaults to today as a yyyy-MM-dd string, with a 28-day cycle and a 5-day
        // length.
        userinfo.menstruationDate = DateUtil.getNowTime("yyyy-MM-dd");// 经期日期
        userinfo.menstruationDays = 5;// 经期天数

        return BraceletSql.getInstance(ctx).insertUserInfo(userinfo);
    }
}

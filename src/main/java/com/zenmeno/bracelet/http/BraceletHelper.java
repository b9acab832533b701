/*
 * Sends the app's requests to its server over OkHttp and hands back each reply's JSON text. Each
 * public method builds a request body, either a JSON object made by body or a request object as
 * given. It takes the address by key from ServiceUrlsUtil unless the caller passes one, and goes
 * through post and then send; only getServiceUrl uses the fixed BASE_URL. Every call blocks until
 * the reply comes. The QQ health methods send form fields instead and, like getWeiXinData, catch
 * failures rather than throw them.
 */
package com.zenmeno.bracelet.http;

import android.content.Context;
import android.text.TextUtils;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.constants.ConfigUrlConstants;
import com.zenmeno.bracelet.entity.FamilyAdd;
import com.zenmeno.bracelet.entity.SleepDataForQQHealth;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.json.AccountInfoJsonByRegistered;
import com.zenmeno.bracelet.entity.json.GetDataListJson;
import com.zenmeno.bracelet.entity.json.HeadImageJson;
import com.zenmeno.bracelet.entity.json.PasswordJson;
import com.zenmeno.bracelet.entity.json.PushMessages;
import com.zenmeno.bracelet.entity.json.ResetPasswordJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.entity.json.SaveFeedbackJson;
import com.zenmeno.bracelet.entity.json.UserInfoJson;
import com.zenmeno.bracelet.entity.json.ValidVerifyCodeJson;
import com.zenmeno.bracelet.entity.json.VerifyCodeJson;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.ShowLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云端接口。每个方法同步发送一个请求(须在工作线程中调用), 返回服务器回复的 Json 文本。
 * 接口地址按 key 由 ServiceUrlsUtil 查得, 只有 client.get_service_urls 的地址来自 ConfigUrlConstants。
 * 请求以 Json 为请求体 POST, 当前会话 id 放在请求头 sessionId 中; 密码由调用者先做 MD5。
 */
public class BraceletHelper {
    private static final String TAG = "BraceletHelper";
    /**
     * Content type of every JSON body built by post.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static BraceletHelper mInstance;

    /**
     * Created on first use; synchronized, so threads calling at the same time get the same
     * instance.
     */
    public static synchronized BraceletHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BraceletHelper();
        }
        return mInstance;
    }

    /**
     * Serializes body with JsonUtils, so a request object's fields, or a body map's keys, become
     * the JSON fields.
     */
    private static String post(String url, Object body) throws IOException {
        return send(url, RequestBody.create(JSON, JsonUtils.parseObj2Json(body)));
    }

    private static String send(String url, RequestBody body) throws IOException {
        // A null or malformed address fails here with an IOException before any request is made.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("no service url: " + url);
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).post(body);
        // The session header is added only once a session id is set, so requests made before login
        // go without it.
        if (!TextUtils.isEmpty(AppConstants.SESSIONID)) {
            builder.header("sessionId", AppConstants.SESSIONID);
        }
        // execute blocks the calling thread until the reply arrives.
        Response response = OkHttpUtils.getClient().newCall(builder.build()).execute();
        try {
            // A status outside 2xx becomes an IOException carrying the code and address, so
            // callers handle it like a network failure.
            if (!response.isSuccessful()) {
                throw new IOException("response code " + response.code() + ": " + url);
            }
            String content = response.body().string();
            ShowLog.i(TAG, url + " --> " + content);
            return content;
        } finally {
            // The reply is closed in every case, after the body is read or after a failed status,
            // to release its connection.
            response.close();
        }
    }

    /**
     * Each keyed method resolves its address here at call time, through ServiceUrlsUtil with the
     * given context.
     */
    private static String search(Context context, String key) {
        return ServiceUrlsUtil.getInstance(context).search(key);
    }

    /**
     * Pairs the arguments as key, value, key, value into a map that keeps their order:
     * body("type", 0) gives {"type":0}. An odd count leaves the last key without a value and
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> body(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * data of a ReturnDataJson&lt;String&gt; reply, or an IOException when the code is not 0.
     */
    private static String stringData(String content) throws IOException {
        ReturnDataJson<String> result = ReturnDataJson.fromJson(content, String.class);
        // A reply that parses to null, as a null text does, or that carries any code but 0, counts
        // as a failure.
        if (result == null || result.code != 0) {
            throw new IOException("service error: " + content);
        }
        return result.data;
    }

    /**
     * 获取全部接口地址(唯一一个固定地址)
     */
    public String getServiceUrl(String key) throws IOException {
        // The address is BASE_URL, then /api/, then the key; no ServiceUrlsUtil lookup is made
        // here.
        return post(ConfigUrlConstants.BASE_URL + "/api/" + key, null);
    }

    public String getVersion(String url) throws IOException {
        return post(url, body("appID", "YOUR_APP_ID"));
    }

    public String getVersion(Context context) throws IOException {
        // Looks up the version address under client.get_version and posts the same body.
        return getVersion(search(context, ConfigUrlConstants.CONFIG_VERSION));
    }

    /**
     * S3 固件版本
     */
    public String getBraceletVersion(String url) throws IOException {
        // The S3 call: type 0, with the bracelet.get_bracelet_version key as the fallback.
        return getBraceletVersion(url, ConfigUrlConstants.CONFIG_BRACELET_GET_VERSION, 0);
    }

    /**
     * @param restKey looked up when url is empty
     * @param type    0 S3, 1 G1
     */
    public String getBraceletVersion(String url, String restKey, int type) throws IOException {
        // An empty or null url is replaced by the address stored under restKey, looked up with the
        // application context.
        if (TextUtils.isEmpty(url)) {
            url = search(BraceletApp.getInstance(), restKey);
        }
        return post(url, body("type", type));
    }

    public String setInstallCount(Context context) throws IOException {
        return post(search(context, "client.install_count"), body("appID", "YOUR_APP_ID"));
    }

    public String checkSessionId(Context context, long accountId, String sessionId) throws IOException {
        // Both ids also go in the body; the header, if set, carries the current session as well.
        return post(search(context, "client.check_session"), body("accountId", accountId, "sessionId", sessionId));
    }

    public String getUserLogin(Context context, String restKey, Object body) throws IOException {
        return post(search(context, restKey), body);
    }

    public String logOut(Context context) throws IOException {
        // The body is null; the session header, if set, is the only account detail sent.
        return post(search(context, "client.logout"), null);
    }

    /**
     * @param tag 0 不自动上传, 1 自动上传
     */
    public String updateAutoUploadTag(Context context, int tag) throws IOException {
        return post(search(context, "client.update_auto_upload"), body("isAutoUpload", tag));
    }

    public String getUserRegister(Context context, AccountInfoJsonByRegistered info) throws IOException {
        return post(search(context, "client.register"), info);
    }

    public String saveBraceletUser(String url, long accountId, List<UserInfoJson> users) throws IOException {
        // The users go as a JSON array under braceletUsers, next to the account id.
        return post(url, body("accountId", accountId, "braceletUsers", users));
    }

    public String sendVerifyCode(Context context, VerifyCodeJson info) throws IOException {
        return post(search(context, "client.send_verify_code"), info);
    }

    public String validVerifyCode(String url, ValidVerifyCodeJson info) throws IOException {
        return post(url, info);
    }

    public String GetChangePassword(String url, String oldPassword, String newPassword) throws IOException {
        PasswordJson json = new PasswordJson();
        json.oldPassword = oldPassword;
        json.newPassword = newPassword;
        return post(url, json);
    }

    public String resetPassword(String url, String loginName, String password) throws IOException {
        ResetPasswordJson json = new ResetPasswordJson();
        json.loginName = loginName;
        json.password = password;
        return post(url, json);
    }

    public String getNationList(String url) throws IOException {
        return post(url, null);
    }

    public String saveFeedback(String url, SaveFeedbackJson info) throws IOException {
        return post(url, info);
    }

    /**
     * 上传一组数据(运动、心率、环境、睡眠、经期、定期提醒、使用时长), 请求体为 Json 数组
     */
    public String saveData(Context context, String restKey, List<?> list) throws IOException {
        return post(search(context, restKey), list);
    }

    /**
     * @param part null for bracelet.get_data_state (the account is the session's)
     */
    public String getDataList(Context context, String restKey, GetDataListJson part) throws IOException {
        return post(search(context, restKey), part);
    }

    /**
     * @param body RankingJson or ShowGroupHistoryRankingReq
     */
    public String rankingGroupOperate(Context context, String restKey, Object body) throws IOException {
        return post(search(context, restKey), body);
    }

    public String setHeadImage(Context context, String restKey, HeadImageJson headImage) throws IOException {
        return post(search(context, restKey), headImage);
    }

    /**
     * @param type the kinds shared, e.g. "1,2,3,4,5"
     */
    public String getReportShareUrl(String url, long userId, String startTime, String endTime, String type,
                                    int unitTag) throws IOException {
        // All six values go as one JSON object in this order.
        return post(url, body("userId", userId, "startTime", startTime, "endTime", endTime, "type", type,
                "unitTag", unitTag));
    }

    /**
     * 微信设备二维码内容; null when it can not be had
     */
    public String getWeiXinData(String deviceName, String deviceAddress, int deviceType) {
        // Any failure, whether network, status or a non-zero reply code, is logged and turned into
        // null, so callers test for null instead of catching.
        try {
            return stringData(post(search(BraceletApp.getInstance(), "bracelet.get_weixin_qrcode"),
                    body("deviceName", deviceName, "deviceAddress", deviceAddress, "deviceType", deviceType)));
        } catch (Exception e) {
            ShowLog.e(TAG, e);
            return null;
        }
    }

    /**
     * 综合体检页面地址
     */
    public String gethealthCheck(String url) throws IOException {
        // Sends the current user and the language code; the page address is the reply's data
        // field, and a non-zero code throws.
        return stringData(post(url, body("bUserId", AppConstants.CUR_USER_ID, "lanCode", AppConstants.lanCode)));
    }

    /**
     * @param time the currentTime of the last reply ("" the first time)
     */
    public String queryFamilyRelationList(Context context, String time) throws IOException {
        return post(search(context, "client.get_family_relation_list"), body("updateTime", time));
    }

    public String saveFamilyRelation(Context context, FamilyAdd param) throws IOException {
        return post(search(context, "client.save_family_relation"), param);
    }

    public String deleteFamilyRelation(Context context, long id) throws IOException {
        return post(search(context, "client.delete_family_relation"), body("id", id));
    }

    public String getExamReportListUrl(Context context, long accountId, String date) throws IOException {
        return post(search(context, "bracelet.get_exam_report_list"), body("accountId", accountId, "updateTime", date));
    }

    /**
     * @param dateType 1 week, 2 month
     * @param pushDate the newest local report's pushDate ("" for all)
     */
    public String getHealthReportPushUrl(Context context, int dateType, String pushDate, long accountId)
            throws IOException {
        return post(search(context, "bracelet.get_health_report_push_list"),
                body("dateType", dateType, "pushDate", pushDate, "accountId", accountId));
    }

    public String deleteHealthReport(Context context, PushMessages msg) throws IOException {
        return post(search(context, "bracelet.delete_health_report"), msg);
    }

    /**
     * 上传崩溃报告
     */
    public String saveCrashLog(Context context, String fileName, String report) throws IOException {
        return post(search(context, "client.save_crash_log"), body("fileName", fileName, "content", report));
    }

    /**
     * QQ 健康: 上报步数; the reply, or "" when it fails
     */
    public static String uploadStepToQQHealth(String accessToken, String appId, String openId, SportData data) {
        // Mileage and calories are cut to whole numbers, so 1234.9 becomes 1234; the time goes as
        // the text of startTime.
        return postToQQHealth("qq.health.report_steps", qqForm(accessToken, appId, openId)
                .add("time", data.startTime)
                .add("distance", String.valueOf((int) data.mileage))
                .add("steps", String.valueOf(data.stepNum))
                .add("duration", String.valueOf(data.durationTime))
                .add("calories", String.valueOf((int) data.caloric)));
    }

    /**
     * QQ 健康: 上报睡眠; the reply, or "" when it fails
     */
    public static String uploadSleepToQQHealth(String accessToken, String appId, String openId,
                                               SleepDataForQQHealth data) {
        // Each value is sent as its String.valueOf text, detail included, so an object there goes
        // as its toString.
        return postToQQHealth("qq.health.report_sleep", qqForm(accessToken, appId, openId)
                .add("start_time", String.valueOf(data.startTime))
                .add("end_time", String.valueOf(data.endTime))
                .add("total_time", String.valueOf(data.mTotleSleepTime))
                .add("light_sleep", String.valueOf(data.mTotleLightSleepTime))
                .add("deep_sleep", String.valueOf(data.mTotleDeepSleepTime))
                .add("awake_time", String.valueOf(data.mTotleAwakeTime))
                .add("detail", String.valueOf(data.detail)));
    }

    private static FormBody.Builder qqForm(String accessToken, String appId, String openId) {
        // String.valueOf turns a null token or openid into the text "null"; appId is added as it
        // is.
        return new FormBody.Builder().add("access_token", String.valueOf(accessToken))
                .add("oauth_consumer_key", appId).add("openid", String.valueOf(openId)).add("pf", "qzone");
    }

    private static String postToQQHealth(String key, FormBody.Builder form) {
        try {
            // Looks up the QQ address by key with the application context and posts the form; any
            // exception is logged and turned into "", so the upload never throws to its caller.
            return send(search(BraceletApp.getInstance(), key), form.build());
        } catch (Exception e) {
            ShowLog.e(TAG, e);
            return "";
        }
    }
}

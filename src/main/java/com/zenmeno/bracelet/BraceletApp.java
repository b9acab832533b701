/*
 * Sets up the whole app when the process starts and holds app-wide state in static fields.
 * `onCreate` runs a fixed sequence: logging, network-error subscription, image loading,
 * preferences, the locale-based overseas flag, repair of the stored account, then the Bluetooth
 * service, which is started and bound. After that it registers the auto-upload receiver,
 * configures push messages, starts crash reporting and begins activity tracking. The language
 * field and `AppConstants.isOverSeasVersion` are recomputed when the configuration changes.
 * Push-notification clicks go either to the report screen or to login, depending on the stored
 * account id. A receiver starts an upload task whenever the network is connected and the current
 * account has auto-upload set.
 */
package com.zenmeno.bracelet;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.activity.report.ReportActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkSubscribe;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CrashHandler;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taobao.accs.utl.ALog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BraceletApp extends Application {
    private static final String TAG = BraceletApp.class.getSimpleName();

    /**
     * Set at the start of `onCreate`, so it is null only before the Application object is created.
     */
    private static BraceletApp braceletApp = null;

    public static BraceletApp getInstance() {
        return braceletApp;
    }

    /**
     * Stays null until `onServiceConnected` runs, which happens asynchronously after
     * `bindService`. Callers of `getService` must allow for null.
     */
    private static BLEService mService;

    public static BLEService getService() {
        return mService;
    }

    /**
     * The same placeholder drawable is shown while loading, on failure and for an empty URI.
     * RGB_565 uses 2 bytes per pixel and has no alpha channel.
     */
    public static DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.user_login_photo)
            .showImageOnFail(R.drawable.user_login_photo)
            .showImageForEmptyUri(R.drawable.user_login_photo)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public static final String AUTO_UPLOAD_RECEIVER_ACTION = "com.zenmeno.bracelet.autoUpload";

    public String language;

    @Override
    public void onCreate() {
        super.onCreate();

        braceletApp = BraceletApp.this;
        
        // 1. 初始化ShowLog
        ShowLog.init(getApplicationContext());

        // 2. 注册网络错误监听
        NetworkSubscribe.getInstance().registerNetworkErrorSubscribe();

        // 3. 初始化imageloader
        initImageLoader();

        // 4. 初始化Remember存取系统
        Remember.init(getApplicationContext(), "hesvitband");

        // 5. 当前系统语言
		language = Locale.getDefault().toString();

        // 6. 检查当前账户信息是否完整
        checkAccount();

        // 7. 判断系统语言国内外版本
        AppConstants.isOverSeasVersion = !language.contains("zh_CN");

        // 8. 绑定蓝牙BLEService
        bindService();

        // 9. 注册自动上传
        registerAutoUploadReceiver();

        // 10. 启动推送操作
        pushOperator();
        
        // Any exception from crash-handler setup or from sending earlier reports is swallowed, so
        // app startup continues without crash reporting.
        try {
            // 11. 初始化崩溃处理，并上传之前的崩溃报告
            CrashHandler.getInstance().init(getApplicationContext());
            CrashHandler.getInstance().sendPreviousReportsToServer();
		} catch (Exception e) {
		}
        
        // 12. 初始化Activity生命周期监听
        ActivityLifecycle.getInstance().init(this);
	}

	// 若当前SharedPref中有account_id，则检查数据库中对应的账户信息是否完整，
    // 不完整时从SharedPref中补全并写回数据库
    private void checkAccount() {
        // Reads `Remember`, so it must run after `Remember.init` in `onCreate`. A missing
        // `current_account_id` yields id 0.
        AccountInfo accountInfo = BraceletSql.getInstance(braceletApp).getAccountInfoById(Remember.getLong("current_account_id", 0));
        // Repair only happens for a real account (non-zero id) whose stored name is empty. The
        // name, password and head-picture URL are copied from preferences back into the database
        // and the account helper.
        if (0 != accountInfo.accountId &&TextUtils.isEmpty(accountInfo.accountName)) {
            accountInfo.accountName = Remember.getString("accountName", "");
            accountInfo.password = Remember.getString("accountPassword", "");
            accountInfo.accountHeadAddress = Remember.getString("headPicUrl", "");
            BraceletSql.getInstance(braceletApp).updateAccount(accountInfo);
            AccountManagerUtil.saveCurAccountHeadPicUrl(accountInfo.accountHeadAddress);
            AccountManagerUtil.saveCurAccountName(accountInfo.accountName);
            AccountManagerUtil.saveCurAccountPassword(accountInfo.password);
        }

        // Runs for every account, including id 0, so the saved session id always matches what the
        // database holds.
        AccountManagerUtil.saveCurSessionID(accountInfo.sessionID);
    }

    // 初始化imageloader，设置缓存地址，
    // 并关闭UniversalImageLoader的日志
    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(braceletApp);

        // The disk cache is unlimited in size, so cached images grow without eviction by size.
        ImageLoaderConfiguration termalCacheConfiguration = new ImageLoaderConfiguration.Builder(braceletApp)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(2 * 1024 * 1024) // 2 Mb
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir)).build();
        ImageLoader.getInstance().init(termalCacheConfiguration);

        // Turns off Universal Image Loader's own log output, including its debug logs.
        L.writeLogs(false);
        L.writeDebugLogs(false);
    }

    public static boolean isLogin() {
        // A null or empty `AppConstants.SESSIONID` counts as logged out.
        return !TextUtils.isEmpty(AppConstants.SESSIONID);
    }

    @Override
	public void onConfigurationChanged(
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 修改系统语言后，根据Locate语言判断当前系统语言，设置语言状态
		if (!language.equals(newConfig.locale.toString())) {
			this.language = newConfig
					.locale.toString();
			AppConstants.isOverSeasVersion = !language.contains("zh_CN");
		}

	}

    private void bindService() {
        Intent intent = new Intent(this, BLEService.class);
        // The service is started as well as bound, so it keeps running independently of this
        // binding. `BIND_AUTO_CREATE` creates it if it is not already running.
        startService(intent);
        bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    private void pushOperator() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Log输出控制，推出工程时，一定要置为false
        mPushAgent.setDebugMode(false);
        // Sets the quiet-hours window for push notifications, with start and end given as hour and
        // minute: 23:00 to 07:00.
        mPushAgent.setNoDisturbMode(23, 0, 7, 0);
        ALog.setUseTlog(false);
        ALog.setPrintLog(false);

        // On success the device token goes into `AppConstants.TOKEN_ID`. A failure is ignored, so
        // the token stays unset.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回device token
                AppConstants.TOKEN_ID = deviceToken;
                Log.w(TAG, "token id: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                // The `Handler` is created on the calling thread's looper, and the click-tracking
                // call is posted to it.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(uMessage);
                    }
                });
            }

            /**
             * 通知栏回调，含有dateType的消息会显示消息中心红点
             * */

            @Override
            public Notification getNotification(Context context,
                                                UMessage uMessage) {
                // Any message carrying a "dateType" extra turns on the message-centre red dot
                // before the default notification is built.
                if (uMessage != null && uMessage.extra != null && uMessage.extra.get("dateType") != null) {
                    AppConstants.isShowMessage = AccountManagerUtil.saveIsShowMsgCenterRedDot(true);
                }
                return super.getNotification(context, uMessage);
            }
        };
        // 使用自定义的MessageHandler
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, final UMessage uMessage) {
                /**
                 * 接口：void openActivity(Context ctx, UMessage msg)
                 功能：打开消息中含有的Activity。
                 使用场景：含有打开Activity的消息
                 *
                 */
                if (uMessage.extra != null && uMessage.extra.get("dateType") != null) {
                    // The extra is parsed as an integer. A non-numeric value throws
                    // `NumberFormatException`.
                    int dateType = Integer.parseInt(uMessage.extra.get("dateType"));
                    startReportActivity(context, dateType, uMessage);
                } else {
                    // 其他格式不处理，传给默认方法
                    startDefaultActivity(context, uMessage);
                }
            }

            @Override
            public void launchApp(Context context, final UMessage uMessage) {
                /**
                 * 接口：void launchApp(Context ctx, UMessage msg)
                 功能：打开该应用。
                 使用场景：没有打开Activity或URL的消息
                 *
                 */
                if (uMessage.extra != null && uMessage.extra.get("dateType") != null) {
                    int dateType = Integer.parseInt(uMessage.extra.get("dateType"));
                    startReportActivity(context, dateType, uMessage);
                } else {
                    // 其他格式不处理，传给默认方法
                    startDefaultActivity(context, uMessage);
                }
            }

            // 启动报表Activity，如果当前activity为空，则启动当前程序
            private void startReportActivity(Context context, int dateType, UMessage uMessage) {
                // With no current activity, the app is launched normally instead of opening a
                // screen directly.
                if (ActivityLifecycle.getInstance().currentActivity() == null) {
                    super.launchApp(context, uMessage);
                } else {
                    // The flag marks the launch as coming from a push, so the opened screen can
                    // tell it apart from a normal start.
                    Remember.putBoolean("is_push_launch_app", true);

                    Intent it = new Intent();
                    // `FLAG_ACTIVITY_NEW_TASK` is needed because the context passed here need not
                    // be an Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The account id is reread from preferences. A value of 0 sends the user to
                    // login, and any other value opens the report screen with the dateType extra.
                    AppConstants.CUR_ACCOUNT_ID = Remember.getLong("current_account_id", 0);

                    // 若当前没有登录账户
                    if (AppConstants.CUR_ACCOUNT_ID == 0) {
                        // 跳轉到login
                        it.setClass(context, LoginActivity.class);
                        context.startActivity(it);

                    } else {
                        it.putExtra("dateType", dateType);
                        it.setClass(context, ReportActivity.class);
                        context.startActivity(it);
                    }
                }
            }

            // 默认启动方式，如果当前activity为空，则启动当前程序
            private void startDefaultActivity(Context context, UMessage uMessage) {
                // Falls back to the library's default handling: it launches the app if none of its
                // activities is current, otherwise it opens the activity named in the message.
                if (ActivityLifecycle.getInstance().currentActivity() == null) {
                    super.launchApp(context, uMessage);
                } else {
                    super.openActivity(context, uMessage);
                }
            }
        };
        //使用自定义的NotificationClickHandler
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    // 服务绑定配置
    private ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ShowLog.i(TAG, "service disconnect");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The binder is cast to the service's local binder. If the cast fails the
                // exception is swallowed, and `mService` stays null and the timeouts are not set.
                mService = ((BLEService.LocalBinder) service).getService();
                // 设置蓝牙连接超时时间为12秒，蓝牙自动断开时间为绑定服务后５分钟
                mService.setConnectionTimes(12000);
                mService.setAutoDisconnectBLETimes(300000);

            } catch (ClassCastException e) {

            }

        }
    };

    private void registerAutoUploadReceiver() {
        IntentFilter filter = new IntentFilter();
        // Fires on every connectivity change and on the app's own auto-upload action.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(AUTO_UPLOAD_RECEIVER_ACTION);
        registerReceiver(autoUploadReceiver, filter);
    }

    // 自动上传广播接收器，在onTerminate中解注册
    // 逻辑：wifi或者移动数据连接，并且当前账户开启了自动上传时上传数据
    public BroadcastReceiver autoUploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobileInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // A zero tag for `AppConstants.CUR_ACCOUNT_ID` means auto-upload is off, and then
                // nothing is uploaded.
                long accountId = BraceletSql.getInstance(context)
                        .getAccountAutoUploadTag(
                                AppConstants.CUR_ACCOUNT_ID);

                // Either Wi-Fi or mobile data counts as online. When offline, only the explicit
                // auto-upload action produces a network-error broadcast, and plain connectivity
                // broadcasts do nothing.
                if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {

                    if (0 != accountId) {

                        List<UserInfo> userlist = BraceletSql.getInstance(
                                context).getUserInfoByAccountId(
                                AppConstants.CUR_ACCOUNT_ID);
                        ArrayList<Long> selectedBUserIds = new ArrayList<Long>();
                        // Collects the id of every user under the current account. If the account
                        // has no users, the task is given an empty list.
                        for (UserInfo user : userlist) {
                            selectedBUserIds.add(user.userId);
                        }
                        // The task is constructed with these user ids and the value 5. Its
                        // listener callbacks are empty, so success and failure are not reported.
                        new UploadTask(context, selectedBUserIds,
                                5, new UploadTask.OnUploadListener() {

                            @Override
                            public void onPreUpload() {
                            }

                            @Override
                            public void onPostUpload(boolean isSuccessed,
                                                     int errorCode) {
                            }
                        });

                    }
                } else if (intent != null && intent.getAction() != null
                        && intent.getAction().equals(AUTO_UPLOAD_RECEIVER_ACTION)) {
                    // 仅针对自动上传的网络提示
                    sendBroadcast(new Intent("action_net_error"), "android.permission.BLUETOOTH");
                }

            }
        }
    };

    // 取消注册自动上传广播
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The receiver registered in `onCreate` is removed here.
        unregisterReceiver(autoUploadReceiver);
    }
}

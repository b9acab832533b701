/*
 * Splash screen: it goes full screen, derives a language code from the device locale, and plays a
 * three-step shrink-and-fade animation. It then tries to log in with stored credentials while the
 * animation plays. Every result is turned into a message for MyHandler. Message 1 runs a download
 * and then posts message 0. Message 0 waits until the animation has ended and then opens the page
 * to go to. The activity and its handler share the isAnimateEnd flag, which the animation's end
 * listener sets, and several static AppConstants fields that later pages read.
 */
package com.zenmeno.bracelet.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBodyFatActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.activity.main.MainTonometerActivity;
import com.zenmeno.bracelet.activity.report.ReportActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.json.AuthorizedInfoLoginRequestBody;
import com.zenmeno.bracelet.entity.json.AuthorizedLoginRequestBody;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DownloadTask;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.androidplayer.Player;
import com.zenmeno.bracelet.utils.androidplayer.actions.property.PropertyAction;
import com.zenmeno.bracelet.utils.androidplayer.listeners.PlayerEndListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 欢迎页
 */


public class StartActivity extends BaseActivity {


    /**
     * All navigation is sent to this handler as messages. 0 means go to the next page, and 1 means
     * download data and then go to the next page. Any callback or delay can post to it, and the
     * routing logic stays in one place.
     */
    private final Handler handler = new MyHandler(this);

    /**
     * Only playerEndListener sets this flag. Message 0 keeps posting itself again every 100 ms
     * until the flag is true, so the page never changes before the animation chain has finished.
     */
    private boolean isAnimateEnd = false;



    /**
     * Passed to Player in setAnimate. It is called once the last chained action has ended.
     */
    private PlayerEndListener playerEndListener = new PlayerEndListener() {
        @Override
        public void onEnd() {
            isAnimateEnd = true;
        }
    };

    @Override
    protected int getResId() {
        return R.layout.activity_start;
    }

    @Override
    protected void preInitView() {
        //去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initView() {
        // Only index 0 of guide_iv_array is used as the splash background. The TypedArray is
        // recycled right after that single read.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.guide_iv_array);
        findViewById(R.id.start_iv).setBackgroundResource(typedArray.getResourceId(0,0));
        typedArray.recycle();

        TextView start_bottom_tv = (TextView)findViewById(R.id.start_bottom_tv);

        // getLanguage gives the bare language code, so "ru" becomes "ru-ru". Any language not
        // listed falls back to "en-us".
        String lan = Locale.getDefault().getLanguage();
        if (lan.contains("zh")){
            AppConstants.lanCode = "zh-cn";
        }else if (lan.contains("ru")){
            AppConstants.lanCode = "ru-ru";
        }else if (lan.contains("de")){
            AppConstants.lanCode = "de-de";
        }else if (lan.contains("ja")){
            AppConstants.lanCode = "ja-jp";
        }else if (lan.contains("ko")){
            AppConstants.lanCode = "ko-kr";
        }else if (lan.contains("es")){
            AppConstants.lanCode = "es-es";
        }else {
            AppConstants.lanCode = "en-us";
        }
        // Chinese text gets 15 and every other language gets 12. This runs before the Hong Kong
        // and Taiwan override below, so those locales still get 15.
        if(AppConstants.lanCode.contains("zh-cn")){
            start_bottom_tv.setTextSize(15);
        }else{
            start_bottom_tv.setTextSize(12);
        }
        // This second pass reads the full locale string. For example, zh_TW first maps to "zh-cn"
        // and size 15, then "zh_tw" matches here and the code is changed to "zh-hk".
        lan = Locale.getDefault().toString().toLowerCase();
        if(lan.contains("zh_hk")||lan.contains("zh_tw")){
            AppConstants.lanCode = "zh-hk";
        }

        // Asks for READ_PHONE_STATE with request code 15 only when it is not yet granted. The
        // request is asynchronous, and nothing in this method waits for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_PHONE_STATE},
                    15);
        }

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initEvent() {

        // The animation starts before the login work so that the two overlap. The navigation still
        // waits for isAnimateEnd, so a fast login cannot cut the animation short.
        setAnimate();

        // With no network there is no login attempt, and message 0 is posted after 2000 ms.
        if (CommonMethod.isNetworkAccessiable(mContext)) {

                // This flag is set whenever the network is reachable, even if the credential check
                // below then skips the login.
                AppConstants.mainRefreshTag = true;
                String accountName = Remember.getString("accountName", "");
                String password = Remember.getString("accountPassword", "");
                // If either the stored name or the stored password is empty, the login is skipped
                // and the app goes to the next page after 1500 ms.
                if (accountName.isEmpty() || password.isEmpty()) {
                    handler.sendEmptyMessageDelayed(0, 1500L);
                }else {
                    //登录
                    final int accountSource = Remember.getInt("current_account_source", 0);
                    Object entity = null;
                    switch (accountSource) {
                        case 0:
                        case 2:
                            //账号登录
                            entity = new UserLoginRequestBody();
                            ((UserLoginRequestBody)entity).loginName = accountName;
                            ((UserLoginRequestBody)entity).password = password;
                            break;

                        case 1:
                            entity = new AuthorizedLoginRequestBody();
                            ((AuthorizedLoginRequestBody)entity).source = 1;
                            ((AuthorizedLoginRequestBody)entity).code = "";
                            break;

                        case 3:
                            entity = new AuthorizedInfoLoginRequestBody();
                            ((AuthorizedInfoLoginRequestBody)entity).source = 3;
                            break;
                    }


                    // The login outcome decides the next step. Result 0 posts message 1, which
                    // downloads and then navigates. Result 102 opens LoginActivity with the
                    // account name and request code 1090. Any other result posts message 0 and
                    // navigates straight away.
                    new LoginAsyncTask(mContext, accountName, accountSource, entity, new LoginAsyncTask.LoginCompleteCallback() {

                        @Override
                        public void onPreLogin() {

                        }

                        @Override
                        public void onPostLogin(int result) {
                            if (0 == result) {
                                handler.sendEmptyMessage(1);
                            } else {

                                if (102 == result) {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.putExtra("accountName", accountName);
                                    intent.putExtra("requestCode", 1090);
                                    // The splash does not go on from here. Navigation resumes in
                                    // onActivityResult when LoginActivity returns.
                                    startActivityForResult(intent, 1090);
                                } else {
                                    //其他错误
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }).execute();
                }

        } else {
            //网络不通
            handler.sendEmptyMessageDelayed(0, 2000L);
        }

    }


    /**
     * Whatever the request code or result code, this posts message 0 at once. That message still
     * waits for the animation flag before it changes page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.sendEmptyMessageDelayed(0, 0L);
    }

    /**
     * Builds three property actions chained with then(). The splash image scales to 0 over 1000
     * ms. The middle text turns -180 degrees, shrinks to 0.1, moves 200 left and fades over 750
     * ms. The bottom text moves 500 down and fades over 750 ms. The end listener marks the chain
     * as finished.
     */
    private void setAnimate(){
        PropertyAction startIvAction = PropertyAction.newPropertyAction(findViewById(R.id.start_iv))
                .scaleX(0).scaleY(0).duration(1000).interpolator(new AccelerateDecelerateInterpolator())
                .build();
        PropertyAction middleAction = PropertyAction.newPropertyAction(findViewById(R.id.start_middle_tv))
                .rotation(-180).scaleX(0.1f).scaleY(0.1f).translationX(-200).duration(750)
                .alpha(0).build();
        PropertyAction bottomAction = PropertyAction.newPropertyAction(findViewById(R.id.start_bottom_tv))
                .translationY(500).duration(750).alpha(0).build();
        Player.init().setPlayerEndListener(playerEndListener).animate(startIvAction).then().animate(middleAction).then()
                .animate(bottomAction).play();
    }

    /**
     * Holds the activity through a WeakReference. handleMessage drops any message that arrives
     * after the activity has been collected.
     */
    private class MyHandler extends Handler {

        private final WeakReference<StartActivity> mActivity;

        public MyHandler(StartActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                final StartActivity activity = mActivity.get();
                switch(msg.what){
                    case 0:
                        // The message polls instead of blocking. It posts itself again every 100
                        // ms until the flag is set, and only then goes on.
                        if(!activity.isAnimateEnd){
                            //等到动画结束才跳转
                            activity.handler.sendEmptyMessageDelayed(0, 100L);
                            return;
                        }
                        Intent intent = new Intent();

                        //是否是推送消息打开的app ,如果是就直接转换到对应的页面
                        boolean isPaunchApp =  Remember.getBoolean("is_push_launch_app",false);
                        // When the push-launch flag is set, the app goes to LoginActivity if
                        // CUR_ACCOUNT_ID is 0, otherwise to ReportActivity with dateType 1. It
                        // returns early and skips both the usage upload and the device-type
                        // routing below.
                        if(isPaunchApp){
                            //账号为0，请先登录
                            if (0 == AppConstants.CUR_ACCOUNT_ID) {
                                intent.setClass(activity.mContext, LoginActivity.class);
                            }else{
                                intent.putExtra("dateType",1);
                                intent.setClass(activity.mContext, ReportActivity.class);
                            }
                            activity.startActivity(intent);
                            activity.finish();
                            return;
                        }


                        //上传app应用使用情况
                        new UploadTask(StartActivity.this, null, 4, new UploadTask.OnUploadListener() {

                            @Override
                            public void onPreUpload() {

                            }

                            @Override
                            public void onPostUpload(boolean isSuccessed, int result) {
                                //如果上传app应用使用情况成功,那么清空本地应用使用情况数据
                                if (isSuccessed) {
                                    //清空app应用使用情况
                                    BraceletSql.getInstance(StartActivity.this).deleteAppUsage();
                                }
                            }


                        });

                        // The stored braceletType picks the main page, with 0, 1, 2 and 3 each
                        // mapping to one activity. Types 2 and 3 also load the current sub-user id
                        // into AppConstants before that page opens. A value outside 0 to 3 sets no
                        // target class.
                        AppConstants.braceletType = Remember.getInt("braceletType", 0);
                        if (0 == AppConstants.braceletType) {
                            //S3手环
                            intent.setClass(activity.mContext, MainBraceletS3Activity.class);
                        } else if (1 == AppConstants.braceletType) {
                            //G1手环
                            intent.setClass(activity.mContext, MainBraceletG1Activity.class);
                        } else if (2 == AppConstants.braceletType){
                            //bodyFat
                            intent.setClass(activity.mContext, MainBodyFatActivity.class);
                            AppConstants.CUR_BODY_FAT_USER_ID = Remember.getLong("current_body_fat_user_id", 0);
                        }else if (3 == AppConstants.braceletType){
                            //tonometer
                            AppConstants.CUR_TONOMETER_USER_ID = Remember.getLong("current_tonometer_user_id", 0);
                            intent.setClass(activity.mContext, MainTonometerActivity.class);
                        }

                        activity.startActivity(intent);
                        // Finishing the activity takes the splash off the back stack, so Back from
                        // the main page does not return here.
                        activity.finish();

                        break;
                    // The DownloadTask callback posts message 0 whether or not the download
                    // succeeded. So a failed download still leads to the normal page change.
                    case 1:
                        //从服务器下载数据，完成后跳转

                        new DownloadTask(activity, new DownloadTask.OnDownloadListener() {


                            @Override
                            public void onPreDownload() {

                            }

                            @Override
                            public void onPostDownload(boolean isSuccessed) {
                                activity.handler.sendEmptyMessage(0);
                            }

                        });
                        break;
                }

            }
        }
    }
}

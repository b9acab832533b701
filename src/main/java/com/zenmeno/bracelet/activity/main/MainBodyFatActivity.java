/*
 * Shows the latest body-fat scale reading for the selected scale user and runs a Bluetooth
 * measurement from the toolbar. Service callbacks never touch views. Each one becomes a message
 * code for the static handler, which updates the progress dialog, the connect and receive timers
 * and the onMeasure flag on the handler's thread. A successful reading is held in mBodyFat and
 * checked after a two-second delay. saveData then rounds it, stores it, tries an upload and
 * redraws the eight metric tiles. onStart must create the service and timer manager, and initData
 * must load mScaleUser, before a measurement can start.
 */
package com.zenmeno.bracelet.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BodyFatItemActivity;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.UserSettingActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.BodyFat;
import com.zenmeno.bracelet.entity.ScaleData;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.BodyFatScaleService;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TimerManager;
import com.zenmeno.bracelet.utils.UpdateManager;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.view.MainPageItemViewNew;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页
 */
public class MainBodyFatActivity extends MainActivity {

    private static final String TAG = "MainBodyFatActivity";

    /**
     * Scale user whose records are displayed. It is copied from AppConstants.CUR_BODY_FAT_USER_ID
     * in initData and is the key refreshUIViewByMainData uses to fetch the latest record.
     */
    private long mCurScaleUserId = 0;

    /**
     * The eight metric tiles. Each shows one field of the latest ScaleData and, when tapped, opens
     * BodyFatItemActivity with its own code.
     */
    private MainPageItemViewNew mWeigthView;
    private MainPageItemViewNew mBMIView;
    private MainPageItemViewNew mFatPercentageView;
    private MainPageItemViewNew mVisceralFatView;
    private MainPageItemViewNew mMuscleProportionView;
    private MainPageItemViewNew mBoneWeigthView;
    private MainPageItemViewNew mMoistureView;
    private MainPageItemViewNew mBasalMetabolismView;

    /**
     * Turns a raw BodyFat into a stored ScaleData row for mScaleUser, then uploads and redraws. It
     * is called only from the delayed check in the handler, after zero readings have been
     * rejected.
     */
    private void saveData(BodyFat bodyFat) {
        ShowLog.e(TAG, bodyFat.toString());
        ScaleData scaleData = new ScaleData();
        scaleData.scaleUserId = mScaleUser.scaleUserId;
        // Math.rint rounds to the nearest whole number with ties to even. After scaling this keeps
        // two decimals, e.g. a weight of 65.237 becomes 6523.7, rounds to 6524 and is stored as
        // 65.24.
        scaleData.testWeight = (float) (Math.rint(bodyFat.weight * 100) / 100);
        scaleData.muscleRate = (float) (Math.rint(bodyFat.muscle * 100) / 100);
        // Bone mass keeps one decimal. A tie goes to the even digit: 2.25 becomes 22.5, rounds to
        // 22 and is stored as 2.2.
        scaleData.boneMass = (float) (Math.rint(bodyFat.bone * 10) / 10);
        scaleData.waterRate = (float) (Math.rint(bodyFat.water * 100) / 100);
        scaleData.baseMetabolize = (float) (Math.rint(bodyFat.heat * 100) / 100);
        scaleData.fatRate = (float) (Math.rint(bodyFat.fat * 100) / 100);
        // Visceral fat is copied without rounding.
        scaleData.visceralFat = bodyFat.visceral;

        // BMI uses the already rounded weight and the user's height, treated as centimetres and
        // divided into metres. Example: 70.0 kg at 175 gives 70 / 3.0625 = 22.857. Because this is
        // float division, a zero height yields Infinity rather than throwing.
        float bmi = scaleData.testWeight / ((mScaleUser.height / 100f) * (mScaleUser.height / 100f));
        // One decimal: 228.57 rounds to 229, giving a BMI of 22.9.
        bmi = (float) (Math.rint(bmi * 10) / 10);
        scaleData.bmi = bmi;

        scaleData.testTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        scaleData.uploadTag = 0;
        scaleData.isDel = 0;
        // The row is inserted before any upload is attempted, so it stays stored locally even if
        // the upload is skipped or fails.
        BraceletSql.getInstance(mContext).insertScaleData(scaleData);

        // Runs after the insert so the upload can include the new row. It returns without doing
        // anything when offline or not logged in.
        uploadData();

        // Redraws last, so queryLastScaleData returns the row just inserted.
        refreshUIViewByMainData();
    }

    /**
     * Tries to send scale data to the server. It does nothing without network access or a saved
     * account name, and it never reports failure to the user.
     */
    private void uploadData() {
        if (!CommonMethod.isNetworkAccessiable(mContext)) {
            ShowLog.i(TAG, " Network error");
            return;
        }

        String accountName = Remember.getString("accountName", "");
        if (TextUtils.isEmpty(accountName)) {
            ShowLog.i(TAG, " not login");
            return;
        }

        // The upload covers every scale user under the current account, not only the one just
        // measured.
        ArrayList<ScaleUser> scaleUsers = BraceletSql.getInstance(mContext).getAllScaleUser(mCurrentUserInfo.userId);
        ArrayList<Long> ss = new ArrayList<>();
        for (ScaleUser s : scaleUsers) {
            ss.add(s.scaleUserId);
        }

        // The listener only logs the outcome. No retry happens here, and uploadTag is not changed
        // in this class.
        new UploadTask(mContext, ss, 2, new UploadTask.OnUploadListener() {
            @Override
            public void onPreUpload() {
            }

            @Override
            public void onPostUpload(boolean isSuccessed, int code) {
                ShowLog.i(TAG, " Upload SacleData: " + isSuccessed);
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.activity_main_body_fat;
    }

    @Override
    protected void preInitView() {

    }

    /**
     * Binds the eight tiles plus the user-name header. initViewListener dereferences these fields,
     * so this must run first.
     */
    @Override
    protected void initView() {
        mWeigthView = (MainPageItemViewNew) findViewById(R.id.main_item_weigth);
        mBMIView = (MainPageItemViewNew) findViewById(R.id.main_item_bmi);
        mFatPercentageView = (MainPageItemViewNew) findViewById(R.id.main_item_fat_percentage);
        mVisceralFatView = (MainPageItemViewNew) findViewById(R.id.main_item_visceral_fat);
        mMuscleProportionView = (MainPageItemViewNew) findViewById(R.id.main_item_muscle_proportion);
        mBoneWeigthView = (MainPageItemViewNew) findViewById(R.id.main_item_bone_weigth);
        mMoistureView = (MainPageItemViewNew) findViewById(R.id.main_item_moisture);
        mBasalMetabolismView = (MainPageItemViewNew) findViewById(R.id.main_item_basal_metabolism);

        // These two fields are declared in the parent activity and are filled here.
        mUserInfoLayout = (LinearLayout) findViewById(R.id.person_layout);
        mUserNameTv = (TextView) findViewById(R.id.main_page_person_name_tv);
    }

    /**
     * Every listener is this activity, so all taps arrive in onClick and are told apart by view
     * id.
     */
    @Override
    protected void initViewListener() {
        mWeigthView.setOnClickListener(this);
        mBMIView.setOnClickListener(this);
        mFatPercentageView.setOnClickListener(this);
        mVisceralFatView.setOnClickListener(this);
        mMuscleProportionView.setOnClickListener(this);
        mBoneWeigthView.setOnClickListener(this);
        mMoistureView.setOnClickListener(this);
        mBasalMetabolismView.setOnClickListener(this);
        mUserInfoLayout.setOnClickListener(this);

        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

        // Keeps the display awake while this window is shown, including during a measurement.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setVisibility(View.INVISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_more);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_rotate);
        baseEnterTemp.setVisibility(View.VISIBLE);
        showHead.setText(R.string.body_fat);
        showHead.setTextColor(Color.BLACK);
        // Both manager and getVersionInfo come from the parent activity.
        manager = new UpdateManager(this);
        getVersionInfo();
    }

    /**
     * Creates the scale service once. Later calls, from onStart or the measure button, reuse the
     * existing instance.
     */
    private void initService() {
        if (mService == null) {
            // Each callback only posts a message code to mHandler. Views, dialogs and timers are
            // then touched on the handler's thread, whichever thread the service calls back on.
            mService = new BodyFatScaleService(mContext, new BodyFatScaleService.BodyFatScaleListener() {

                @Override
                public void foundDeviceSuccess() { //找到设备
                    mHandler.sendEmptyMessage(STATE_FOUND_DEVICE_SUCCESS);
                }

                @Override
                public void connectError() { //连接错误
                    mHandler.sendEmptyMessage(STATE_CONNECT_ERROR);
                }

                @Override
                public void onDiscoverServices() { //发现服务
                    mHandler.sendEmptyMessage(STATE_DISCOVER_SERVICES);
                }

                @Override
                public void onConnected() {//已连接
                    mHandler.sendEmptyMessage(STATE_CONNECTED);
                }

                @Override
                public void onDisconnected() { //已断开
                    mHandler.sendEmptyMessage(STATE_DISCONNECTED);
                }

                @Override
                public void startMeasure() { //开始测量
                    mHandler.sendEmptyMessage(START_MEASURE);
                }

                @Override
                public void onMeasureSuccess(BodyFat bodyFat) { //测量成功
                    // Takes a message from the handler's pool and carries the BodyFat in obj,
                    // where the success case reads it back.
                    Message msg = mHandler.obtainMessage();
                    msg.what = STATE_MEASURE_SUCCESS;
                    msg.obj = bodyFat;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onMeasureFail(int errorCode) { //测量失败
                    // Only codes 1 to 4 are forwarded. Any other code is dropped, so the dialog
                    // and timers stay as they were.
                    switch (errorCode) {
                        case 1: //基本错误
                            mHandler.sendEmptyMessage(STATE_MEASURE_ERROR_BASIC_INFO);
                            break;
                        case 2: //设备错误
                            mHandler.sendEmptyMessage(STATE_MEASURE_ERROR_DEVICE_ERROR);
                            break;
                        case 3: //连接错误
                            mHandler.sendEmptyMessage(STATE_MEASURE_ERROR_CONNECT_ERROR);
                            break;
                        case 4: //体脂错误
                            mHandler.sendEmptyMessage(STATE_MEASURE_ERROR_BODY_FAT_ERROR);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {
        // Loads the logged-in account saved under "current_account_id". It defaults to 0 when none
        // is saved, and uploadData later reads its userId.
        mCurrentUserInfo = BraceletSql.getInstance(mContext).getMainUserInfo(Remember.getLong("current_account_id", 0));

        mCurScaleUserId = AppConstants.CUR_BODY_FAT_USER_ID;
        // mScaleUser must not be null: the next two lines and every measurement dereference it.
        mScaleUser = BraceletSql.getInstance(mContext).queryScaleUser(0, mCurScaleUserId);
        ShowLog.i(TAG, "mScaleUser = " + mScaleUser.toString());
        mUserNameTv.setText(mScaleUser.nickName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so records added elsewhere appear without a new
        // measurement.
        refreshUIViewByMainData();
    }

    /**
     * Fills the tiles from the newest stored record. With no record yet, the tiles keep whatever
     * they already show.
     */
    private void refreshUIViewByMainData() {
        ScaleData scaleData = BraceletSql.getInstance(mContext).queryLastScaleData(mCurScaleUserId);
        if (scaleData != null) {
            ShowLog.e(TAG, scaleData.toString());
            // String concatenation uses Float.toString, so 65.24f is shown as "65.24" and 70.0f as
            // "70.0".
            mWeigthView.setData("" + scaleData.testWeight);
            mBMIView.setData("" + scaleData.bmi);
            mBasalMetabolismView.setData("" + scaleData.baseMetabolize);
            mBoneWeigthView.setData("" + scaleData.boneMass);
            mFatPercentageView.setData("" + scaleData.fatRate);
            mMoistureView.setData("" + scaleData.waterRate);
            mVisceralFatView.setData("" + scaleData.visceralFat);
            mMuscleProportionView.setData("" + scaleData.muscleRate);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // action_set and action_share live in the popup built by getDetailsPick, which
            // registers this activity as their listener.
            case R.id.action_set:// more
                if (shareDeletepopwindWind != null) {
                    shareDeletepopwindWind.dismiss();
                }
                Intent it = new Intent(this, MoreActivity.class);
                startActivity(it);
                break;

            case R.id.action_share: //分享
                // Sharing is refused when offline, and a toast says why.
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                    return;
                }

                // baseEnter stays disabled until ShareUtils calls back, which blocks a second
                // share while one is open.
                if (!CommonMethod.isFastDoubleClick()) {
                    baseEnter.setClickable(false);

                    new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                        @Override
                        public void onShareComplete() {
                            baseEnter.setClickable(true);
                        }
                    }, 1);
                }
                break;

            // Request code 10 has no case in onActivityResult, so whatever that screen returns is
            // ignored.
            case R.id.person_layout: //用户信息
                Intent intent = new Intent(this, UserSettingActivity.class);
                startActivityForResult(intent, 10);
                break;

            // The extra "BodyFatItemActivity" tells the detail screen which metric to show. The
            // codes run 100 to 107 in the order weight, BMI, fat rate, visceral fat, muscle, bone,
            // water and basal metabolism.
            case R.id.main_item_weigth: //体重 100
                Intent weigthIt = new Intent(this, BodyFatItemActivity.class);
                weigthIt.putExtra("BodyFatItemActivity", 100);
                startActivity(weigthIt);
                break;
            case R.id.main_item_bmi: //BMI 101
                Intent bmiIt = new Intent(this, BodyFatItemActivity.class);
                bmiIt.putExtra("BodyFatItemActivity", 101);
                startActivity(bmiIt);
                break;
            case R.id.main_item_fat_percentage: //脂肪率 102
                Intent fpIt = new Intent(this, BodyFatItemActivity.class);
                fpIt.putExtra("BodyFatItemActivity", 102);
                startActivity(fpIt);
                break;
            case R.id.main_item_visceral_fat: //内脏脂肪 103
                Intent vfIt = new Intent(this, BodyFatItemActivity.class);
                vfIt.putExtra("BodyFatItemActivity", 103);
                startActivity(vfIt);
                break;
            case R.id.main_item_muscle_proportion: //肌肉比例 104
                Intent mpIt = new Intent(this, BodyFatItemActivity.class);
                mpIt.putExtra("BodyFatItemActivity", 104);
                startActivity(mpIt);
                break;
            case R.id.main_item_bone_weigth: //骨量 105
                Intent bwIt = new Intent(this, BodyFatItemActivity.class);
                bwIt.putExtra("BodyFatItemActivity", 105);
                startActivity(bwIt);
                break;
            case R.id.main_item_moisture: //体内水分 106
                Intent mIt = new Intent(this, BodyFatItemActivity.class);
                mIt.putExtra("BodyFatItemActivity", 106);
                startActivity(mIt);
                break;
            case R.id.main_item_basal_metabolism: //估算基础代谢 107
                Intent bmIt = new Intent(this, BodyFatItemActivity.class);
                bmIt.putExtra("BodyFatItemActivity", 107);
                startActivity(bmIt);
                break;

            // Opens the share/settings popup anchored to the "+" button.
            case R.id.baseEnter: // + 号
                shareDeletePopwind(getDetailsPick(), baseEnter);
                break;

            case R.id.baseEnter_temp: //测量
                // Ignores rapid repeated taps on the measure button.
                if (CommonMethod.isFastDoubleClick()) {
                    return;
                }
                // While a measurement is running, a tap only re-shows the dialog with the last
                // stage text. progressResId of 0 means no stage has been shown yet.
                if (onMeasure) { //正在测量
                    if (progressResId != 0) {
                        showProgressDialog(getString(R.string.please_wait), getString(progressResId), true);
                    }
                    ShowLog.i("BodyFatScaleService", "measuring: " + onMeasure);
                    return;
                }
                // Both checks must pass. checkBlePermission may start a permission request and
                // return false, so the user has to tap again after granting.
                if (checkBLE() && checkBlePermission()) {
                    // When the service does not exist yet, this tap only creates it. A second tap
                    // starts the measurement.
                    if (mService == null) {
                        initService();
                        return;
                    }

                    // Setting onMeasure first blocks re-entry through the branch above until the
                    // handler clears it.
                    onMeasure = true;
                    // Clearing mBodyFat resets the duplicate-result guard in the handler, so the
                    // first result of this run is always accepted.
                    mBodyFat = null;
                    showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                    progressResId = R.string.connecting;

                    // Passes the stored sex, height and age of the selected scale user to the
                    // service.
                    mService.startMeasure(1, mScaleUser.sex, 1, mScaleUser.height, mScaleUser.age, 1);
                    ShowLog.i("BodyFatScaleService", "__sex: " + mScaleUser.sex + "__height: " + mScaleUser.height + "__age: " + mScaleUser.age);

                    // mTimerManager is only set in onStart, so before then no connect timer is
                    // started.
                    if (mTimerManager != null) {
                        mTimerManager.startConnectTimer();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * + 号弹出的popwindow
     */
    private View getDetailsPick() {
        // Builds a fresh popup view on every "+" tap, with share and settings wired to onClick and
        // the help entry hidden.
        View view = LayoutInflater.from(mContext).inflate(R.layout.action_details_popwindow, null);
        LinearLayout action_share = (LinearLayout) view.findViewById(R.id.action_share);
        LinearLayout action_set = (LinearLayout) view.findViewById(R.id.action_set);
        LinearLayout action_help = (LinearLayout) view.findViewById(R.id.action_help);

        action_share.setOnClickListener(this);
        action_set.setOnClickListener(this);
        action_help.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 1 is the Bluetooth-enable request. On success onStart is called directly, which
            // re-runs initService (a no-op if the service exists) and fetches the timer manager
            // again.
            case 1:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    onStart();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // Refusing Bluetooth posts an ExitEvent on the default EventBus instead of
                    // finishing this activity here.
                    EventBus.getDefault().post(new ExitEvent());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service and timer manager are ready before the user can tap measure, and the
        // handler's timer calls need mTimerManager.
        initService();
        mTimerManager = TimerManager.getInstance(mHandler);
    }

    //蓝牙
    private boolean checkBlePermission() {
        // Before Android 6.0 (API 23), location permission is granted at install, so the check
        // passes at once. From 6.0 on, a missing grant starts an asynchronous request and returns
        // false for this tap.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                // 申请权限
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // A grant does nothing here, so the measurement starts on the next tap. A denial
                // is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    ShowLog.e(TAG, "没有给予权限，搜索设备失败！");
                }
                break;
            }
        }
    }

    /**
     * Created when the activity is constructed, so its Looper is the one of the constructing
     * thread.
     */
    private MainBodyFatActivity.MyHandler mHandler = new MyHandler(this);
    /**
     * Message codes sent by the service listener. They must stay distinct from each other and from
     * 888 and 999, which handleMessage also handles.
     */
    public static final int STATE_CONNECTED = 1;//已连接
    public static final int STATE_DISCONNECTED = 2;//已断开
    public static final int STATE_FOUND_DEVICE_SUCCESS = 3;//找到设备
    public static final int STATE_CONNECT_ERROR = 4;//连接错误
    public static final int START_MEASURE = 5; //开始测量
    public static final int STATE_MEASURE_ERROR_DEVICE_ERROR = 6; //设备错误
    public static final int STATE_MEASURE_ERROR_BASIC_INFO = 7; //基本错误
    public static final int STATE_MEASURE_ERROR_CONNECT_ERROR = 8; //连接错误
    public static final int STATE_MEASURE_ERROR_BODY_FAT_ERROR = 9; //体脂错误
    public static final int STATE_MEASURE_SUCCESS = 10; //测量成功
    public static final int STATE_DISCOVER_SERVICES = 11; //发现服务


    /**
     * Last result accepted by the handler. It serves as the duplicate guard and is the object the
     * delayed check validates and saves.
     */
    private BodyFat mBodyFat;
    private TimerManager mTimerManager;
    private BodyFatScaleService mService;
    /**
     * True from the measure tap until a disconnect, an error, a timeout or the delayed check
     * clears it. It gates the measure button.
     */
    private boolean onMeasure = false;
    private ScaleUser mScaleUser;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 202;

    /**
     * String resource of the last progress stage shown, re-displayed when the user taps measure
     * mid-run.
     */
    private int progressResId = 0;

    /**
     * Static, holding the activity only weakly, so queued messages do not keep a destroyed
     * activity alive. Messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainBodyFatActivity> activity;

        public MyHandler(MainBodyFatActivity owner) {
            activity = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainBodyFatActivity host = activity.get();
            if (host == null) {
                return;
            }
            switch (msg.what) {
                // Connecting and discovering services both mark a run as active and stop both
                // timers. Neither changes the dialog.
                case STATE_CONNECTED:
                    host.onMeasure = true;
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
                // A disconnect ends the run. This also happens after the delayed check calls
                // disconnect, so this toast can follow a success toast.
                case STATE_DISCONNECTED:
                    host.onMeasure = false;
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.disconnected, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
                case STATE_DISCOVER_SERVICES:
                    host.onMeasure = true;
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;

                // Finding the device only stops the timers. onMeasure is left unchanged.
                case STATE_FOUND_DEVICE_SUCCESS://扫描到设备
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
                case STATE_CONNECT_ERROR://连接错误
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.connection_failed, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    host.onMeasure = false;
                    break;
                // Weighing has begun. The dialog switches to the gauging text, and the receive
                // timer replaces the connect timer.
                case START_MEASURE: //开始测量
                    host.showProgressDialog(host.getString(R.string.please_wait), host.getString(R.string.gauging), true);
                    host.progressResId = R.string.gauging;
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.startReceiveTimer();
                    host.onMeasure = true;
                    break;
                // Each measurement-failure case ends the run: it clears onMeasure, closes the
                // dialog, shows its own message and stops both timers.
                case STATE_MEASURE_ERROR_DEVICE_ERROR: //测量失败 : 设备错误
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.device_error, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    host.onMeasure = false;
                    break;
                case STATE_MEASURE_ERROR_BASIC_INFO: //测量失败 : 基本错误
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.basic_error_try_again, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    host.onMeasure = false;
                    break;
                case STATE_MEASURE_ERROR_CONNECT_ERROR:  //连接错误
                    host.onMeasure = false;
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.ble_connect_error, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
                case STATE_MEASURE_ERROR_BODY_FAT_ERROR: //体脂错误
                    host.onMeasure = false;
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.data_check_error_try_again, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
                // A result arrived. The dialog shows the receiving text and both timers stop
                // before the duplicate check.
                case STATE_MEASURE_SUCCESS:
                    host.onMeasure = true;
                    host.showProgressDialog(host.getString(R.string.please_wait), host.getString(R.string.receiving_data), true);
                    host.progressResId = R.string.receiving_data;
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();

                    BodyFat bodyFat = (BodyFat) msg.obj;
                    ShowLog.e(TAG, bodyFat.toString());
                    // If the same result arrives again, it is ignored because BodyFat.equals
                    // matches the one already held. The return exits handleMessage with nothing
                    // left to do.
                    if (host.mBodyFat != null && host.mBodyFat.equals(bodyFat)) {
                        return;
                    }
                    host.mBodyFat = bodyFat;
                    // The two-second delay lets further results arrive first. The runnable reads
                    // host.mBodyFat when it runs, not the object from this message.
                    host.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (host.mService != null) {
                                host.mService.disconnect();
                            }
                            // A zero weight, water or fat counts as a failed sync and nothing is
                            // saved. For example, weight 65.2 with water 0 shows sync_fail.
                            if (host.mBodyFat != null && (host.mBodyFat.weight == 0 || host.mBodyFat.water == 0 || host.mBodyFat.fat == 0)) {
                                Toast.makeText(host.mContext, R.string.sync_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(host.mContext, R.string.sync_success, Toast.LENGTH_SHORT).show();
                                host.saveData(host.mBodyFat);
                            }

                            // The dialog closes and onMeasure is cleared whichever branch ran,
                            // which re-enables the measure button.
                            host.dismissProgressDialog();
                            host.onMeasure = false;
                        }
                    }, 2000);
                    break;
                // Code 888 ends the run with the measurement-failure message and disconnects the
                // service. The timers are not cancelled here.
                case 888:
                    host.onMeasure = false;
                    host.dismissProgressDialog();
                    Toast.makeText(host.mContext, R.string.measurement_failure, Toast.LENGTH_SHORT).show();
                    host.mService.disconnect();
                    break;
                // Code 999 ends the run with the connect-timeout message, resets the service's
                // scanning flag and stops only the receive timer.
                case 999:
                    host.onMeasure = false;
                    host.dismissProgressDialog();
                    host.mService.scanning = false;
                    Toast.makeText(host.mContext, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
                // Any other code ends the run and stops both timers, without a toast or closing
                // the dialog.
                default:
                    host.onMeasure = false;
                    ShowLog.e(TAG, " error ");
                    host.mTimerManager.cancelConnectTimer();
                    host.mTimerManager.cancelReceiveTimer();
                    break;
            }
        }
    }
}

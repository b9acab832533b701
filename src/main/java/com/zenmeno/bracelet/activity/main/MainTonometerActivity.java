/*
 * Drives the blood-pressure meter's main screen: a button press checks Bluetooth and location
 * permission, connects through MeterBluetoothService and starts a measurement. Each
 * BloodPressureListener callback becomes a Message on MyHandler, so all state changes and view
 * updates run in one place on the handler's thread. The onMeasure flag, shared by the click
 * handler, the message cases and onRestart, marks that a connection or measurement is under way
 * and blocks a second start. A finished reading is shown, saved with BraceletSql and uploaded
 * after a 3-second delay, and the last saved reading is reloaded from SQLite when the screen
 * starts or comes back while idle.
 */
package com.zenmeno.bracelet.activity.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.TonometerHistoryActivity;
import com.zenmeno.bracelet.activity.UserSettingActivity;
import com.zenmeno.bracelet.bluetoothlegatt.BloodPressureListener;
import com.zenmeno.bracelet.bluetoothlegatt.MeterBluetoothService;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.MeterData;
import com.zenmeno.bracelet.entity.MeterUser;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TimerManager;
import com.zenmeno.bracelet.utils.UpdateManager;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.view.MeterRoundView;
import com.zenmeno.bracelet.view.VerticalScaleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 血压计 主页面
 * @see TimerManager 计时器
 * @see MeterBluetoothService 血压计服务类
 */
public class MainTonometerActivity extends MainActivity {
    /**
     * Request codes that pair startActivityForResult and requestPermissions with their result
     * callbacks further down.
     */
    private static final int REQUEST_ENABLE_BT = 0xc9;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 0xca;

    // 没有连接设备
    public static final int STATE_DISCONNECTED = 0x02;
    // 已经连接设备
    public static final int STATE_CONNECTED = 0x01;
    // 搜索设备失败
    public static final int STATE_FOUND_DEVICE_FAIL = 0x04;
    // 测量完成
    public static final int START_MEASURE_SUCCESS = 0x06;
    // 测量错误
    public static final int START_MEASURE_ERROR = 0x05;
    // 正在测量
    public static final int START_MEASURE_MEASURING = 0x07;
    // init socket error
    public static final int START_SOCKET_CONNECT_ERROR = 0x08;
    // 搜索设备成功
    public static final int STATE_FOUND_DEVICE_SUCCESS = 0x09;

    /**
     * Bundle keys used to pass reading values and the failure code from the listener callbacks to
     * MyHandler.
     */
    public static final String HIGH = "high";
    public static final String LOW = "low";
    public static final String RATE = "rate";
    public static final String ERROR_CODE = "errorCode";

    /**
     * Created anew each time the more button is tapped; action_set dismisses the latest one before
     * opening MoreActivity.
     */
    protected PopupWindow shareDeletepopwindWind = null;
    private Button btnStart;
    private TextView ivResult;
    private LinearLayout layoutResult;
    private VerticalScaleView verticalScaleView;
    private MeterRoundView meterRoundView;
    private RelativeLayout niceNameLayout;
    private ImageView hintImageView;
    /**
     * Built lazily by initService and rebuilt after a socket connection error; the start button
     * only creates it on a null value and returns, so the user has to tap again to measure.
     */
    private MeterBluetoothService bluetoothService;
    /**
     * Created in the constructor so it exists before initEvent hands it to
     * TimerManager.getInstance.
     */
    private MyHandler handler;
    private TextView tvHigh, tvLow, tvRate;
    private TextView userNameTxt;
    private TimerManager mTimer;
    /**
     * Replaced with a fresh object on each start press, then filled by the success message and
     * saved; also holds the last stored reading loaded by showDataFromSQLite for display.
     */
    private MeterData meterData; // 当前要上传的数据
    /**
     * True from the moment a connect starts until a disconnect, failure or the delayed save clears
     * it; while true the start button only shows the connecting dialog, and onRestart skips
     * reloading from SQLite.
     */
    private boolean onMeasure = false;
    /**
     * Posted by the start button when the service was created less than 6 seconds earlier, and
     * removed in onDestroy so it cannot connect after the screen is gone.
     */
    private final Runnable mDelayedConnect = new Runnable() {
        @Override
        public void run() {
            bluetoothService.connect(); // 方式过快导致连接失败
        }
    };
    /**
     * Set when the start button finds no live connection, so that the later STATE_CONNECTED
     * message starts the measurement by itself.
     */
    private boolean toMeasure = false;

    private static final String TAG = "MainTonometerActivity";
    /**
     * Time the current service instance was created, used by the start button to hold back the
     * first connect until 6 seconds have passed.
     */
    private long initStartTime = 0;

    /**
     * A Handler built with no Looper argument binds to the thread that creates it, which for an
     * activity is the main thread.
     */
    public MainTonometerActivity() {
        handler = new MyHandler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_main_tonometer;
    }

    @Override
    protected void preInitView() {
    }

    @Override
    protected void initView() {
        meterRoundView = (MeterRoundView) findViewById(R.id.id_test_round_view);
        hintImageView = (ImageView) findViewById(R.id.id_hint_bg);
        niceNameLayout = (RelativeLayout) findViewById(R.id.id_user_layout);
        userNameTxt = (TextView) findViewById(R.id.userNameTxt);
        btnStart = (Button) findViewById(R.id.id_button);
        verticalScaleView = (VerticalScaleView) findViewById(R.id.id_test_scale_view);
        ivResult = (TextView) findViewById(R.id.id_result_date);
        layoutResult = (LinearLayout) findViewById(R.id.id_result_layout);

        tvHigh = (TextView) findViewById(R.id.id_high);
        tvLow = (TextView) findViewById(R.id.id_low);
        tvRate = (TextView) findViewById(R.id.id_rate);

        baseHead.setBackgroundResource(R.color.white);//背景色
        baseBack.setImageResource(R.drawable.act_bar_up);//左侧返回键图标
        baseBack.setVisibility(View.INVISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_more);//右侧功能键图标
        baseEnter.setVisibility(View.VISIBLE);
        showHead.setText(R.string.blood_pressuremeter);//标题
        showHead.setTextColor(Color.BLACK);//标题颜色

        meterRoundView.setRate(0);
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        niceNameLayout.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        layoutResult.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * The timer is built after initService and before the SQLite read, and it receives the same
     * handler, so its messages reach the switch in MyHandler.
     */
    @Override
    protected void initEvent() {
        manager = new UpdateManager(this);
        getVersionInfo();
        initService();
        mTimer = TimerManager.getInstance(handler);
        showDataFromSQLite();
    }

    /**
     * Does nothing while a service exists; the socket-error case sets the field to null first so a
     * new instance and a new start time are made.
     */
    private void initService() {
        if (bluetoothService == null) {
            initStartTime = new Date().getTime();
            ShowLog.i(TAG, " initService :" + initStartTime);
            // Every callback only posts a message to handler and touches no view, so whatever
            // thread the service calls from, the UI work happens in MyHandler.
            bluetoothService = new MeterBluetoothService(this, new BloodPressureListener() {
                @Override
                public void onConnecting() {

                }

                @Override
                public void onConnected() {
                    handler.sendEmptyMessage(STATE_CONNECTED);
                }

                @Override
                public void onMeasuring(int high, int low) {
                    // Both pressure values go into the bundle; the handler joins them into one
                    // value for the live gauge.
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    msg.what = START_MEASURE_MEASURING;
                    bundle.putInt(HIGH, high);
                    bundle.putInt(LOW, low);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void onMeasureSuccess(int high, int low, int rate) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    msg.what = START_MEASURE_SUCCESS;
                    bundle.putInt(HIGH, high);
                    bundle.putInt(LOW, low);
                    bundle.putInt(RATE, rate);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void onMeasureFail(byte errorCode) {
                    // Failure code travels as a byte so the handler can pick a message text from
                    // it.
                    Message msg = new Message();
                    msg.what = START_MEASURE_ERROR;
                    Bundle data = new Bundle();
                    data.putByte(ERROR_CODE, errorCode);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                @Override
                public void onDisconnected() {
                    handler.sendEmptyMessage(STATE_DISCONNECTED);
                }

                @Override
                public void onScanFail() {
                    handler.sendEmptyMessage(STATE_FOUND_DEVICE_FAIL);//返回没有搜索到设备
                }

                @Override
                public void onSocketConError() {
                    handler.sendEmptyMessage(START_SOCKET_CONNECT_ERROR);//断开重连
                }

                @Override
                public void onScanSuccess() {
                    handler.sendEmptyMessage(STATE_FOUND_DEVICE_SUCCESS);
                }
            });
        }
    }

    // 初始化的时候显示数据    从SQLite获取
    private void showDataFromSQLite() {
        // The saved current user id falls back to 0, and that id picks the user whose name and
        // latest reading are shown.
        long meterId = Remember.getLong("current_tonometer_user_id", 0);
        ShowLog.i(TAG, "CURRENT_TONOMETER_USER_ID = " + meterId);
        MeterUser user = BraceletSql.getInstance(this).queryTonometerUser(0, meterId);
        // May leave meterData null when the user has no stored reading; showUI then leaves the
        // result fields as they are.
        meterData = BraceletSql.getInstance(this).queryLastTonometerData(user.meterUserId);
        userNameTxt.setText(user.nickName);
        showUI();
        // Always returns the views to the idle start state, hiding any finished result display.
        setVisible(0);
    }

    /**
     * Reloading is skipped mid-measurement because it would replace meterData, which the pending
     * save still fills and writes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ShowLog.i(TAG, "onRestart -> onMeasure: " + onMeasure);
        if (!onMeasure) {
            showDataFromSQLite();
        }
    }

    /**
     * Holds the activity only weakly and drops each message once the activity has been collected,
     * so queued messages do not keep a destroyed screen alive.
     */
    private class MyHandler extends Handler {
        private final WeakReference<MainTonometerActivity>
                activity;

        public MyHandler(MainTonometerActivity activity) {
            this.activity = new WeakReference<MainTonometerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainTonometerActivity act = activity.get();
            if (act != null) {
                switch (msg.what) {
                    case STATE_DISCONNECTED:// 设备断开连接
                        mTimer.cancelConnectTimer();
                        dismissProgressDialog();
                        Toast.makeText(MainTonometerActivity.this, R.string.disconnected, Toast
                                .LENGTH_SHORT).show();
                        // A disconnect after a finished reading keeps the result view; only an
                        // unfinished session falls back to the start state.
                        if (!btnStart.getText().toString().equals(getString(R.string.basic_complete))) {
                            setVisible(0);
                        }
                        onMeasure = false;
                        break;
                    case STATE_CONNECTED: // 连接成功
                        // With toMeasure set by the start button, the measurement starts as soon
                        // as the link is up; otherwise only the dialog is shown.
                        onMeasure = true;
                        showProgressDialog(getString(R.string.please_wait), getString(R.string.gauging), true);
                        mTimer.cancelConnectTimer();
                        if (toMeasure) {
                            setVisible(1);
                            bluetoothService.startMeasure();
                        }
                        break;
                    case STATE_FOUND_DEVICE_FAIL: //连接或搜索设备失败
                        mTimer.cancelConnectTimer();
                        dismissProgressDialog();
                        Toast.makeText(MainTonometerActivity.this, R.string.connect_time_out, Toast
                                .LENGTH_SHORT).show();
                        onMeasure = false;
                        break;
                    case START_MEASURE_ERROR:// 测量错误
                        mTimer.cancelConnectTimer();
                        dismissProgressDialog();
                        byte errorCode = msg.getData().getByte(ERROR_CODE);
                        String message;
                        // Code 0x0B gives the low-battery text and 0x0E the device-fault text;
                        // every other code, listed or not, gives the same re-measure text.
                        switch (errorCode) {
                            case 0x0B:
                                message = "电池电量低,请更换电池";
                                break;
                            case 0x0E:
                                message = "血压计异常，请联系经销商";
                                break;
                            case 0x01:
                            case 0x02:
                            case 0x03:
                            case 0x05:
                            case 0x0c:
                                message = "测量错误,请根据说明书,重新戴好CUFF,保持安静,重新量测";
                                break;
                            default:
                                message = "测量错误,请根据说明书,重新戴好CUFF,保持安静,重新量测";
                        }
                        Toast.makeText(MainTonometerActivity.this, message, Toast.LENGTH_SHORT).show();
                        setVisible(0);
                        onMeasure = false;
                        break;
                    // Handled like a failed connect: the dialog closes and the start button works
                    // again.
                    case 999:// 连接超时
                        Toast.makeText(mContext, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                        onMeasure = false;
                        break;
                    case START_MEASURE_SUCCESS: // 测量完成
                        mTimer.cancelConnectTimer();
                        Bundle bundle = msg.getData();
                        int high = bundle.getInt(HIGH);
                        int low = bundle.getInt(LOW);
                        int rate = bundle.getInt(RATE);
                        // A success with no prior start press or stored reading gets an empty
                        // MeterData, without the user id and test time the start button sets.
                        if (meterData == null) {
                            meterData = new MeterData();
                        }
                        // A report whose three values equal what meterData already holds is
                        // dropped, so repeated success reports from the meter are neither shown
                        // nor saved twice; for example a second 120/80/72 after the first was
                        // copied in stops here.
                        if (meterData.highPressure == high
                                && meterData.lowPressure == low
                                && meterData.heartRate == rate) {
                            ShowLog.w(TAG, " duplicate data: " + meterData.toString());
                            break;
                        }
                        // Stays true through the 3-second wait so a start press or onRestart
                        // cannot disturb meterData before the save runs.
                        onMeasure = true;
                        showProgressDialog(getString(R.string.please_wait), getString(R.string.receiving_data), true);
                        meterData.highPressure = high;
                        meterData.lowPressure = low;
                        meterData.heartRate = rate;
                        // 1.更新UI
                        // 2.更新数据库
                        // 3.上传到服务器
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After the wait the result view is shown, the gauges get the
                                // final values, the reading is stored and uploaded, and the text
                                // fields are refreshed, in that order.
                                dismissProgressDialog();
                                setVisible(2);
                                onMeasure = false;
                                verticalScaleView.setScale(meterData.lowPressure);
                                meterRoundView.setRate(meterData.heartRate);
                                BraceletSql.getInstance(MainTonometerActivity.this).insertTonometerData(meterData);
                                uploadData();
                                showUI();
                            }
                        }, 3000);
                        break;
                    case START_SOCKET_CONNECT_ERROR:
                        // 释放服务后重新初始化
                        bluetoothService.recyle();
                        // Cleared after recyle so initService builds a new service; the new start
                        // time makes the next connect wait its full 6 seconds again.
                        bluetoothService = null;
                        initService();
                        onMeasure = false;
                        break;
                    case START_MEASURE_MEASURING: // 正在测量 data received
                        onMeasure = true;
                        mTimer.cancelConnectTimer();
                        dismissProgressDialog();
                        bundle = msg.getData();
                        high = bundle.getInt(HIGH);
                        low = bundle.getInt(LOW);
                        btnStart.setVisibility(View.INVISIBLE);
                        hintImageView.setVisibility(View.INVISIBLE);
                        meterRoundView.setVisibility(View.VISIBLE);
                        // Combines the two bytes as high times 256 plus low, so high 0 and low 150
                        // give 150, and high 1 and low 4 give 260.
                        verticalScaleView.setScale(high * 256 + low);
                        meterRoundView.setRate(high * 256 + low);
                        meterRoundView.setRate(high * 256 + low);
                        break;
                    // Finding the device counts as busy and stops the connect timer, but the
                    // dialog stays up until connect or measure messages arrive.
                    case STATE_FOUND_DEVICE_SUCCESS:
                        onMeasure = true;
                        mTimer.cancelConnectTimer();
                        break;
                }
            }
        }
    }

    // 数据同步
    private void uploadData() {
        // Skips the upload, with only a log line, when there is no network or no saved account
        // name.
        boolean networkAvailable = CommonMethod.isNetworkAccessiable(mContext);
        if (!networkAvailable) {
            ShowLog.i(TAG, " Network error");
        } else {
            String accountName = Remember.getString("accountName", "");
            if (TextUtils.isEmpty(accountName)) {
                ShowLog.i(TAG, " not login");
            } else {
                // Resolves the stored account id to the main user record and gathers the ids of
                // all tonometer users under it, so the upload covers every user of this account
                // and not only the one just measured.
                long MainUserId = Remember.getLong("current_account_id", 0);
                MainUserId = BraceletSql.getInstance(mContext).getMainUserInfo(MainUserId).userId;
                ArrayList<MeterUser> allUsers = BraceletSql.getInstance(mContext).getAllTonometerUser(MainUserId);
                ArrayList<Long> userIds = new ArrayList<>();
                for (MeterUser user : allUsers) {
                    userIds.add(user.meterUserId);
                }
                // 上传数据
                new UploadTask(mContext, userIds, 3, new UploadTask.OnUploadListener() {
                    @Override
                    public void onPreUpload() {

                    }

                    @Override
                    public void onPostUpload(boolean success, int resCode) {
                        ShowLog.i(TAG, "Upload MeterData: " + success);
                    }
                });
            }

        }
    }

    @Override
    public void shareDeletePopwind(View view, View local_parent) {
        // Width comes from a dimension resource and height wraps the content of the inflated menu.
        shareDeletepopwindWind = new PopupWindow(view,
                getResources().getDimensionPixelSize(
                        R.dimen.set_popwind_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDeletepopwindWind.setFocusable(true);// 取得焦点
        // A background drawable lets touches outside the popup dismiss it together with
        // setOutsideTouchable.
        shareDeletepopwindWind.setBackgroundDrawable(new BitmapDrawable());
        shareDeletepopwindWind.setTouchable(true);
        shareDeletepopwindWind.setOutsideTouchable(true);
        // The x offset is 35dp minus the popup width, so the popup's right edge lies 35dp right of
        // the anchor's left edge; with a width of 300 px and 35dp at 105 px the offset is -195 px,
        // and y drops 20 px.
        shareDeletepopwindWind.setContentView(view);
        // 设置PopupWindow 显示在X,Y轴偏移量在控件颜色下方
        shareDeletepopwindWind.showAsDropDown(local_parent, DensityUtils
                        .dp2px(mContext, 35)
                        - getResources().getDimensionPixelSize(
                        R.dimen.set_popwind_width), 20);
        shareDeletepopwindWind.update();
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.baseEnter:// 详情popwind
                View detailsPick = getDetailsPick();
                shareDeletePopwind(detailsPick, baseEnter);
                break;
            case R.id.action_share:
                boolean networkAccessiable = CommonMethod.isNetworkAccessiable(mContext);
                if (!networkAccessiable) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                } else {
                    // Share is blocked while the network is down or on a fast double tap, and the
                    // more button stays disabled until the share callback reports completion.
                    if (!CommonMethod.isFastDoubleClick()) {
                        baseEnter.setClickable(false);
                        new ShareUtils(MainTonometerActivity.this, new ShareUtils.ShareCompleteCallback() {
                            @Override
                            public void onShareComplete() {
                                baseEnter.setClickable(true);
                            }
                        }, 1);
                    }
                }
                break;
            case R.id.action_set:
                if (shareDeletepopwindWind != null) {
                    shareDeletepopwindWind.dismiss();
                }
                it = new Intent(MainTonometerActivity.this, MoreActivity.class);
                startActivity(it);
                break;
            case R.id.id_user_layout:
                startActivity(new Intent(MainTonometerActivity.this, UserSettingActivity.class));
                break;
            case R.id.id_button:
                if (!CommonMethod.isFastDoubleClick()) {
                    // The same button serves two states: while it reads the complete text a press
                    // only resets the screen, otherwise it starts a session.
                    if (!btnStart.getText().toString().equals(getString(R.string.basic_complete))) {
                        if (onMeasure) {
                            ShowLog.i(TAG, "measuring: true");
                            showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                            return;
                        }
                        // The checks run in order: Bluetooth on, service present, then permission,
                        // and each failure ends this press without setting onMeasure.
                        if (!checkBLE()) {
                            return;
                        }
                        if (bluetoothService == null) {
                            initService();
                            return;
                        }
                        if (!checkBlePermission()) {
                            return;
                        }

                        // The connect timer is started before any connect call so that a scan or
                        // connect that never reports back still ends in a timeout.
                        showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                        onMeasure = true;
                        mTimer.startConnectTimer();
                        // A new record carries the current user id and a test time formatted as
                        // yyyy-MM-dd HH:mm:ss; the pressures are filled in only when the success
                        // message arrives.
                        meterData = new MeterData();
                        meterData.meterUserId = Remember.getLong("current_tonometer_user_id", 0);
                        meterData.testTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                        meterData.isDel = 0;
                        // Connection state values are compared as the literals 0x01, 0x00 and
                        // 0x02; any other value leaves the dialog up and onMeasure set until the
                        // timer or a later message clears it.
                        int state = bluetoothService.getConnectionState();
                        if (state == 0x01) { // 已连接
                            dismissProgressDialog();
                            setVisible(1);
                            bluetoothService.startMeasure();
                        } else if (state == 0x00) { // 没有连接
                            toMeasure = true;
                            long initLastTime = new Date().getTime();
                            long suppInitTime = 6000;
                            // The first connect waits until 6 seconds after the service was
                            // created; for example, 2500 ms after creation the connect is posted
                            // 3500 ms later, while at 7000 ms it runs at once.
                            if (initLastTime - initStartTime > suppInitTime) {
                                ShowLog.i(TAG, " init complete");
                                bluetoothService.connect(); // 方式过快导致连接失败
                            } else {
                                ShowLog.w(TAG, " init not complete：" + (suppInitTime - (initLastTime - initStartTime)));
                                handler.postDelayed(mDelayedConnect, suppInitTime - (initLastTime - initStartTime));
                            }
                        } else if (state == 0x02) { // 连接中...
                            toMeasure = true;
                        }
                    } else {
                        // Pressing while the button shows the complete text returns to the idle
                        // state without connecting.
                        setVisible(0);
                    }
                }
                break;
            case R.id.id_result_layout:
                startActivity(new Intent(MainTonometerActivity.this, TonometerHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Only on Android 6.0 and above is coarse location checked; a missing grant starts the system
     * request and returns false, so the press ends and the user must tap again once it is granted.
     */
    private boolean checkBlePermission() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                flag = false;
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
        return flag;
    }

    /**
     * 显示测量数据
     */
    private void showUI() {
        // Nothing changes when meterData is null; a missing test time leaves only the label.
        if (meterData != null) {
            tvHigh.setText(String.valueOf(meterData.highPressure));
            tvLow.setText(String.valueOf(meterData.lowPressure));
            tvRate.setText(String.valueOf(meterData.heartRate));
            if (meterData.testTime != null) {
                ivResult.setText(getString(R.string.test_time_) + meterData.testTime);
            } else {
                ivResult.setText(getString(R.string.test_time_));
            }
        }
    }

    /**
     * Flag 0 is idle with the start button and the hint, 1 is measuring with only the round gauge,
     * 2 is finished with the gauge, the result and the button relabelled to complete, which the
     * click handler and the disconnect case test for; other values do nothing.
     */
    private void setVisible(int flag) {
        switch (flag) {
            case 0: // gauge st  启动测量状态
                layoutResult.setVisibility(View.VISIBLE);
                ivResult.setVisibility(View.VISIBLE);
                hintImageView.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.VISIBLE);
                meterRoundView.setVisibility(View.GONE);
                btnStart.setText(R.string.start_gauge);
                verticalScaleView.setScale(0);
                break;
            case 1: // gauging
                meterRoundView.setVisibility(View.VISIBLE);
                layoutResult.setVisibility(View.INVISIBLE);
                ivResult.setVisibility(View.INVISIBLE);
                btnStart.setVisibility(View.INVISIBLE);
                hintImageView.setVisibility(View.GONE);
                meterRoundView.setRate(0);
                break;
            case 2:    //gauge end
                meterRoundView.setVisibility(View.VISIBLE);
                layoutResult.setVisibility(View.VISIBLE);
                ivResult.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.VISIBLE);
                btnStart.setText(R.string.basic_complete);
                hintImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new menu view on every call and wires share and set to this activity's onClick,
     * keeping the help entry hidden.
     */
    private View getDetailsPick() {
        View viewGrid = LayoutInflater.from(mContext).inflate(
                R.layout.action_details_popwindow, null);
        LinearLayout action_share = (LinearLayout) viewGrid.findViewById(R.id.action_share);
        LinearLayout action_set = (LinearLayout) viewGrid.findViewById(R.id.action_set);
        LinearLayout action_help = (LinearLayout) viewGrid.findViewById(R.id.action_help);
        action_share.setOnClickListener(this);
        action_set.setOnClickListener(this);
        action_help.setVisibility(View.GONE);
        return viewGrid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is only set in initEvent, hence the null check.
        if (mTimer != null) {
            mTimer.cancelConnectTimer();
        }
        // The posted result of a finished reading still runs, so the reading is stored.
        handler.removeCallbacks(mDelayedConnect);
        // Queued timeout messages are removed so they do not show a toast after the screen is
        // gone.
        handler.removeMessages(TimerManager.TIME_OUT);
        if (bluetoothService != null)
            bluetoothService.recyle();
    }

    /**
     * Returns true only when the device has a Bluetooth adapter and it is switched on; if it is
     * off the system enable screen is opened and false is returned, so the current start press
     * ends.
     */
    @Override
    protected boolean checkBLE() {
        boolean flag = false;
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context
                .BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = null;
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.manual_restart_ble, Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Only the enable request is handled: acceptance runs onStart again, while refusal posts an
     * ExitEvent on the default EventBus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    onStart();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ExitEvent());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // 请求被中断时 grantResults 为空
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denied or interrupted request is only logged; the start button will ask
                    // again on the next press.
                    ShowLog.e(TAG, "没有给予权限，搜索设备失败！");
                }
                break;
        }
    }
}

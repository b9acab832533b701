/*
 * Drives the bracelet's main dashboard. It loads the current user and today's stored figures from
 * the local database, fills the step, distance, calorie, sleep, heart-rate, environment and
 * cycle/reminder tiles, and talks to the bracelet through the background service. Bluetooth work
 * runs as a queue of named commands in mCommandList: getCommandList fills it for the current
 * COMMAND_TYPE, sendNextCommand sends the head command, and mGattUpdateReceiver handles each
 * reply, stores its data, removes the head and sends the next one. When the queue runs dry,
 * sendNextCommand ends the run with uploads, a toast and COMMAND_TYPE reset to 0. Disconnects,
 * timeouts and check errors clear the queue and reset COMMAND_TYPE, so a later run starts fresh.
 */
package com.zenmeno.bracelet.activity.main;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltezo.ble.entity.Environment;
import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BraceletSetActivity;
import com.zenmeno.bracelet.activity.HeartRateENVActivity;
import com.zenmeno.bracelet.activity.ImportantDatesRemind;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.SleepDataShowActivity;
import com.zenmeno.bracelet.activity.SportsActivity;
import com.zenmeno.bracelet.activity.UserSettingActivity;
import com.zenmeno.bracelet.activity.WomenSafetyActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.FileUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UpdateManager;
import com.zenmeno.bracelet.utils.UploadDataDialog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.UploadToQQHealthTask;
import com.zenmeno.bracelet.view.DescriptionDialogByMain;
import com.zenmeno.bracelet.view.MainPageItemViewNew;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 共同支架的手环的activity
 */
public class MainBraceletS3Activity extends MainActivity {

    private static final String TAG = "MainBraceletS3Activity";

    /**
     * Bottom banner image; initView hands it to setBottomLayout, and a click on it calls
     * toMedical.
     */
    private ImageView mBottomImage;
    /**
     * Dashboard tiles bound in initView. Every tile is routed through onClick by its view id, and
     * the setters below change only its data, unit, name or image.
     */
    private MainPageItemViewNew mStepView;
    private MainPageItemViewNew mMileageView;
    private MainPageItemViewNew mCaloricView;
    private MainPageItemViewNew mSleepView;
    private MainPageItemViewNew mHeartRateView;
    private MainPageItemViewNew mHandSurfaceTempView; // 手表面温度
    private MainPageItemViewNew mWristHumidityView; // 腕部湿度
    private MainPageItemViewNew mWristTempView; // 腕部温度
    private MainPageItemViewNew mPressureView; // 气压/海拔
    private MainPageItemViewNew mFemaleMenstrualView; // 女性经期

    /**
     * Every id looked up in initView must exist in this layout, or findViewById returns null and
     * the listener setup in initViewListener fails on it.
     */
    @Override
    protected int getResId() {
        return R.layout.activity_main_nnnnnew;
    }

    @Override
    protected void initView() {

        // These casts assume the layout's view types match; a different type throws
        // ClassCastException here.
        mUserIconImg = (ImageView) findViewById(R.id.main_page_person_icon_img);
        mUserNameTv = (TextView) findViewById(R.id.main_page_person_name_tv);
        mBraceletNameTv = (TextView) findViewById(R.id.main_page_bracelet_name_tv);

        mUserInfoLayout = (LinearLayout) findViewById(R.id.person_layout);
        mStepView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_step);
        mMileageView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_mileage);
        mCaloricView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_carolie);
        mSleepView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_sleep);
        mHeartRateView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_heart_rate);
        mHandSurfaceTempView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_surface_temp);
        mWristHumidityView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_wrist_humidity);
        mWristTempView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_wrist_temp);
        mPressureView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_pressure);
        mFemaleMenstrualView = (MainPageItemViewNew) findViewById(R.id.main_page_item_new_female_menstrual);
        mBatteryImg = (ImageView) findViewById(R.id.main_page_battery_img);
        mBottomImage = (ImageView) findViewById(R.id.bottom_img);

        setBottomLayout(mBottomImage);

    }

    @Override
    protected void initViewListener() {

        // All clickable views, the head bar buttons and the tiles alike, share this activity as
        // listener, so a view added here also needs a matching case in onClick.
        baseBack.setOnClickListener(this);
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);

        mUserIconImg.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mUserInfoLayout.setOnClickListener(this);

        mStepView.setOnClickListener(this);
        mMileageView.setOnClickListener(this);
        mCaloricView.setOnClickListener(this);
        mSleepView.setOnClickListener(this);
        mHeartRateView.setOnClickListener(this);
        mHandSurfaceTempView.setOnClickListener(this);
        mWristHumidityView.setOnClickListener(this);
        mWristTempView.setOnClickListener(this);
        mPressureView.setOnClickListener(this);
        mFemaleMenstrualView.setOnClickListener(this);
        mBottomImage.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

        // The keep-screen-on flag holds only while this window is shown, so the screen stays on
        // during syncs run from this page.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /** 获取后台服务 **/
        mService = BraceletApp.getService();

        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_up);
        baseEnter.setImageResource(R.drawable.act_bar_more);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_rotate);
        baseEnterTemp.setVisibility(View.VISIBLE);
        showHead.setText(R.string.app_name);
        showHead.setTextColor(Color.BLACK);
        // 初始化蓝牙
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService can return null on a device without Bluetooth; the adapter is then left
        // unset here, and the check at the end of this method closes the screen.
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        manager = new UpdateManager(this);

        // Version and firmware info are requested before the Bluetooth check below, so they are
        // requested even when the screen is about to close.
        getVersionInfo();

        getFirmWareInfo();

        // Without an adapter this screen cannot talk to the bracelet, so it shows a toast and
        // finishes.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each guard returns early. Bluetooth must pass checkBLE, a registration flow marked "yes"
        // skips the sync, and in this class showDeviceList is set false when a share starts and
        // true again in onResume.
        if (!checkBLE()) {
            return;
        }

        if ("yes".equals(isGotoRegister)) {
            return;
        }

        if (!showDeviceList) {
            return;
        }

        // A user counts as unbound when there is no user record or braceletName is empty or the
        // literal string "null". The address is then cleared, so later clicks see no bracelet.
        if (mCurrentUserInfo == null || TextUtils.isEmpty(mCurrentUserInfo.braceletName)
                || "null".equals(mCurrentUserInfo.braceletName))// 如果没绑定手环
        {
            ShowLog.i(TAG, "not band bracelet");
            mDeviceAddress = null;
            showBindDialog();
        } else {
            mDeviceAddress = mCurrentUserInfo.braceletAddr;

            // The first visit, or the first after user settings return OK, builds the
            // first-connect queue (type 1). Later visits build the sync queue (type 5) only when
            // AppConstants.mainRefreshTag is set; otherwise they use type 0, which adds no
            // commands.
            if (firstTimeToMainPage) {
                firstTimeToMainPage = false;
                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                COMMAND_TYPE = 1;
                getCommandList();
            } else {
                ShowLog.i(TAG, "AppConstants.mainRefreshTag = " + AppConstants.mainRefreshTag);
                if (AppConstants.mainRefreshTag) {
                    COMMAND_TYPE = 5;
                } else {
                    COMMAND_TYPE = 0;
                }
                getCommandList();
            }

            // getCommandList leaves a non-empty queue untouched, so this dialog also shows when
            // commands from an earlier run are still pending.
            if (!mCommandList.isEmpty()) {
                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
            }

            // The connection check runs 500 ms later on mHandler. State 1001 starts a connect to
            // mDeviceAddress and leaves the queue to the connect broadcast. State 1002 sends the
            // head command at once. Any other state only shows the disconnected icon.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mService != null) {
                        if (mService.getConnectionState() == 1001) {
                            // connectBLE exceptions are only printed; the icon update after the
                            // call is skipped when it throws.
                            try {
                                /** 连接蓝牙设备 **/
                                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting),
                                        true);
                                mService.connectBLE(mDeviceAddress, false, 0);
                                mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mService.getConnectionState() == 1002) {
                            mUserIconImg.setImageResource(R.drawable.home_icon_goloband);
                            ShowLog.i(TAG, " device already connected");
                            sendNextCommand();
                        } else {
                            mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                            ShowLog.i(TAG, " device is connecting");
                        }
                    } else {
                        mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                        ShowLog.w(TAG, " the service is null ");
                    }

                }
            }, 500);
        }

    }

    /**
     * Resetting showDeviceList here lets the next onStart sync again after a share.
     */
    @Override
    protected void onResume() {

        super.onResume();
        baseBack.setClickable(true);
        showDeviceList = true;

        // Creates default notice data for the user when none is loaded, before any step-length
        // reply writes into mNoticeData.
        if (ifNoticeDataIsNull(mNoticeData)) {
            createDefaultNoticeDataForUser(mCurrentUserId);
        }

        // From Android 13 the flagged form is used, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering these actions. Older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        baseBack.setClickable(false);

        // Must mirror the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException. Replies broadcast while this screen is
        // paused do not reach this receiver.
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Expects a stored user for the remembered user and account ids, which default to 0 when
     * nothing is remembered; the record's fields are read without a null check.
     */
    @Override
    protected void initData() {

        /** 初始化变量 **/
        mCurrentUserId = Remember.getLong("current_user_id", 0);
        AppConstants.CUR_ACCOUNT_ID = Remember.getLong("current_account_id", 0);
        // 加载用户信息
        mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserId, AppConstants.CUR_ACCOUNT_ID);

        ShowLog.i(TAG, " current user id = " + mCurrentUserId + "  current accout id = " + AppConstants.CUR_ACCOUNT_ID);

        mDeviceName = mCurrentUserInfo.braceletName;
        mDeviceAddress = mCurrentUserInfo.braceletAddr;
        firmwareVersion = mCurrentUserInfo.firmwareVersion;

        AppConstants.CUR_USER_ID = mCurrentUserInfo.userId;
        AppConstants.timeFormat = mCurrentUserInfo.timeFormat;

        // Sleep totals are looked up by the date initDate returns and steps by sysDate.
        // refreshUIView later reads both results when no main-page record exists for today.
        String lastDate = initDate();
        mNoticeData = BraceletSql.getInstance(mContext).queryNoticeDataByUserId(mCurrentUserInfo.userId);
        mSleepCountInfo = BraceletSql.getInstance(mContext).getSleepCountByDay(String.valueOf(mCurrentUserId),
                lastDate, 0);
        mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(String.valueOf(mCurrentUserId), sysDate,
                0);

        // Fills the tiles from today's stored main-page record, falling back to the step and sleep
        // summaries loaded just above.
        refreshUIViewByMainData();
    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first; the cases below then act on the same view id.
        super.onClick(v);

        int id = v.getId();
        switch (id) {
        // Each popup menu entry dismisses the popup, when it is shown, before acting.
        case R.id.action_set:
            if (shareDeletepopwindWind != null) {
                shareDeletepopwindWind.dismiss();
            }
            Intent it = new Intent(MainBraceletS3Activity.this, MoreActivity.class);

            // MoreActivity receives the current bracelet address under "oldBraceletAddr".
            it.putExtra("oldBraceletAddr", mDeviceAddress);

            startActivity(it);
            break;
        case R.id.action_care:
            toCare();
            break;
        case R.id.action_medical_record:
            toMedicalRecord();
            break;
        case R.id.action_share:
            if (shareDeletepopwindWind != null) {
                shareDeletepopwindWind.dismiss();
            }

            if (!CommonMethod.isNetworkAccessiable(mContext)) {
                Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                return;
            }

            // isFastDoubleClick filters repeated taps. baseEnter stays disabled until the share
            // callback re-enables it, and setting showDeviceList false makes onStart skip syncing
            // when the screen comes back from sharing, because onStart runs before onResume resets
            // it.
            if (!CommonMethod.isFastDoubleClick()) {
                baseEnter.setClickable(false);

                showDeviceList = false;

                new ShareUtils(MainBraceletS3Activity.this, new ShareUtils.ShareCompleteCallback() {
                    @Override
                    public void onShareComplete() {
                        baseEnter.setClickable(true);
                    }
                }, 0);
            }
            break;
        case R.id.action_help:
            if (shareDeletepopwindWind != null) {
                shareDeletepopwindWind.dismiss();
            }
            showNoticeDialogByMain();

            break;
        // On this screen the back button uploads data instead of leaving; a fast double tap is
        // ignored.
        case R.id.baseback:
            if (!CommonMethod.isFastDoubleClick()) {
                uploadData();
            }
            break;

        // Request code 10 brings the result to onActivityResult, which hides the bracelet name and
        // battery and, on RESULT_OK, forces a fresh first-connect run.
        case R.id.person_layout:
            Intent intent2 = new Intent();
            intent2.setClass(MainBraceletS3Activity.this, UserSettingActivity.class);
            startActivityForResult(intent2, 10);
            break;

        // The three sports tiles open the same screen with sportsType 0, 1 or 2 and the matching
        // user target. mileageTarget is cast to int, so a target of 5.8 arrives as 5.
        case R.id.main_page_item_new_step:
            Intent sportsIntent = new Intent(MainBraceletS3Activity.this, SportsActivity.class);
            sportsIntent.putExtra("sportsType", 0);
            sportsIntent.putExtra("target", mCurrentUserInfo.sportsTarget);
            startActivity(sportsIntent);
            break;

        case R.id.main_page_item_new_mileage:
            ShowLog.i(TAG, "to mileage modle");
            Intent mileageIntent = new Intent(MainBraceletS3Activity.this, SportsActivity.class);
            mileageIntent.putExtra("sportsType", 1);
            mileageIntent.putExtra("target", (int) mCurrentUserInfo.mileageTarget);
            startActivity(mileageIntent);
            break;

        case R.id.main_page_item_new_carolie:
            ShowLog.i(TAG, "to carolie modle");
            Intent caloricIntent = new Intent(MainBraceletS3Activity.this, SportsActivity.class);
            caloricIntent.putExtra("sportsType", 2);
            caloricIntent.putExtra("target", mCurrentUserInfo.calorieTarget);
            startActivity(caloricIntent);
            break;

        case R.id.main_page_item_new_sleep:
            ShowLog.i(TAG, "to sleep modle");
            Intent sleepIntent = new Intent(MainBraceletS3Activity.this, SleepDataShowActivity.class);
            sleepIntent.putExtra("target", mCurrentUserInfo.sleepTarget);
            startActivity(sleepIntent);
            break;

        // The heart-rate and environment tiles share HeartRateENVActivity and differ only in
        // "type": 0 heart rate, 1 surface temperature, 2 wrist temperature, 3 wrist humidity, 4
        // pressure.
        case R.id.main_page_item_new_heart_rate:
            ShowLog.i(TAG, "to heart rate modle");
            Intent heartRateIntent = new Intent(MainBraceletS3Activity.this, HeartRateENVActivity.class);
            heartRateIntent.putExtra("type", 0);
            startActivity(heartRateIntent);
            break;

        case R.id.main_page_item_new_surface_temp:
            ShowLog.i(TAG, "to surface temp modle");
            Intent surfaceTempIntent = new Intent(MainBraceletS3Activity.this, HeartRateENVActivity.class);
            surfaceTempIntent.putExtra("type", 1);
            startActivity(surfaceTempIntent);
            break;

        case R.id.main_page_item_new_wrist_humidity:
            ShowLog.i(TAG, "to wrist humidity modle");
            Intent wristHumidityIntent = new Intent(MainBraceletS3Activity.this, HeartRateENVActivity.class);
            wristHumidityIntent.putExtra("type", 3);
            startActivity(wristHumidityIntent);
            break;

        case R.id.main_page_item_new_wrist_temp:
            ShowLog.i(TAG, "to wrist temp modle");
            Intent wristTempIntent = new Intent(MainBraceletS3Activity.this, HeartRateENVActivity.class);
            wristTempIntent.putExtra("type", 2);
            startActivity(wristTempIntent);
            break;

        case R.id.main_page_item_new_pressure:
            ShowLog.i(TAG, "to pressure modle");
            Intent pressureIntent = new Intent(MainBraceletS3Activity.this, HeartRateENVActivity.class);
            pressureIntent.putExtra("type", 4);
            startActivity(pressureIntent);
            break;

        // Nothing happens without the service. Users with sex 0 aged 10 to 60 open the cycle
        // screen. Users with sex 1 open date reminders once a bracelet is bound and firmware is at
        // least 100003. Other users get no response. Both screens return with request code 11,
        // which rebuilds the cycle/reminder command queue.
        case R.id.main_page_item_new_female_menstrual:
            if (mService != null) {
                if (mCurrentUserInfo.sex == 0 && mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60) // female
                {
                    Intent femaleIntent = new Intent(MainBraceletS3Activity.this, WomenSafetyActivity.class);
                    startActivityForResult(femaleIntent, 11);
                } else if (1 == mCurrentUserInfo.sex) {
                    if (TextUtils.isEmpty(mDeviceAddress)) {
                        showBindDialog();
                    } else {
                        // Below 100003 a notice is shown instead, and its OK button only dismisses
                        // it.
                        if (firmwareVersion < 100003)// 不支持重要日期固件版本
                        {
                            showNoticeDialog(getString(R.string.notices),
                                    getString(R.string.firmware_version_not_support),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissNoticeDialog();
                                        }
                                    }, R.string.ok, null, R.string.cancel);
                        } else {
                            Intent remindIntent = new Intent(mContext, ImportantDatesRemind.class);
                            startActivityForResult(remindIntent, 11);
                        }
                    }
                }
            }
            break;

        case R.id.bottom_img:
            toMedical();
            break;

        case R.id.baseEnter:
            shareDeletePopwind(getDetailsPick(), baseEnter);
            break;

        // A manual refresh while a manual sync (type 2) is running only shows the progress dialog
        // again and queues nothing.
        case R.id.baseEnter_temp:// 刷新
            if (COMMAND_TYPE == 2) {
                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                return;
            }

            if (checkBLE()) {
                if (mService == null) {
                    return;
                }

                // Unbound users are asked to bind. Otherwise the sync queue is built and
                // mainRefreshTag is set; sendNextCommand clears that tag when the queue empties.
                if (TextUtils.isEmpty(mCurrentUserInfo.braceletName) || "null".equals(mCurrentUserInfo.braceletName)) {
                    showBindDialog();
                } else {
                    showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                    AppConstants.mainRefreshTag = true;
                    COMMAND_TYPE = 2;
                    getCommandList();

                    // When not connected, the connect broadcast later builds the queue and sends
                    // from it. When connected, the head command is sent now. connectBLE exceptions
                    // are only printed.
                    if (mService != null) {
                        if (mService.getConnectionState() != 1002) {
                            try {
                                mService.connectBLE(mDeviceAddress, false, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            sendNextCommand();
                        }
                    }
                }
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request 1 is the Bluetooth-enable prompt. On RESULT_OK, onStart runs again to continue
        // the startup checks; otherwise an ExitEvent is posted on the default EventBus.
        switch (requestCode) {
        case 1:
            // 用户同意打开蓝牙时重新执行onStart()，否则发送退出事件
            if (resultCode == Activity.RESULT_OK) {
                onStart();
            } else {
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new ExitEvent());
            }
            break;

        // Name and battery stay hidden until later updates show them. On RESULT_OK, mBatteryLevel
        // -1 makes setBatteryWidget hide the icon for a not-charging state, and
        // firstTimeToMainPage with COMMAND_TYPE 1 send the next onStart down the first-connect
        // path.
        case 10: {
            mBraceletNameTv.setVisibility(View.GONE);
            mBatteryImg.setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                mBatteryLevel = -1;
                firstTimeToMainPage = true;
                COMMAND_TYPE = 1;
            }
        }
            break;

        // The user is reloaded so that edited cycle or reminder settings reach the command.
        // COMMAND_TYPE 3 fills the queue with the cycle/reminder commands, but only when the queue
        // is empty.
        case 11: {
            ShowLog.i(TAG, "return to send set female menstrual");
            mBatteryImg.setVisibility(View.INVISIBLE);
            mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserInfo.userId,
                    mCurrentUserInfo.accountId);
            COMMAND_TYPE = 3;
            getCommandList();
        }
            break;
        default:
            break;
        }
    }

    /**
     * Type 0 shows the days until the next period from CommonMethod.getNextMensesday. Any other
     * type shows the nearest future reminder's day offset and content, or a generic label with 0
     * days when no reminder exists.
     */
    private void setFemaleViewData(int type) {
        mFemaleMenstrualView.setVisibility(View.VISIBLE);
        ShowLog.i(TAG, "setFemaleViewData UserInfo:" + mCurrentUserInfo.toString());
        int day = 0;
        if (type == 0) {
            mFemaleMenstrualView.setName(R.string.female_menstrual_next_day);
            mFemaleMenstrualView.setImage(R.drawable.home_icon_female);
            day = CommonMethod.getNextMensesday(mCurrentUserInfo);
        } else {
            mFemaleMenstrualView.setImage(R.drawable.home_icon_male);
            List<DateRemind> lists = DateRemindUtil.getFutureDateRemind(mContext);
            if (!lists.isEmpty()) {
                day = DateRemindUtil.getRemindDateOff(lists.get(0));
                mFemaleMenstrualView.setName(lists.get(0).content);
            } else {
                mFemaleMenstrualView.setName(R.string.remind_important_days);
            }
        }

        // Offsets of 1 or less, including 0 and negatives, take the singular R.string.day, for
        // example 1 day. Offsets of 2 and above take R.string.days, for example 3 days.
        if (day <= 1) {
            mFemaleMenstrualView.setUnit(R.string.day);
        } else {
            mFemaleMenstrualView.setUnit(R.string.days);
        }
        mFemaleMenstrualView.setData(day);
    }

    /**
     * Name and battery visibility are decided twice. The bound check sets them first, and the
     * service connection state then overrides them, so the connection check wins. With no service
     * both are hidden.
     */
    private void setUserInfoView() {
        /** 显示用户信息【用户头像】 **/
        mUserNameTv.setText(mCurrentUserInfo.braceletRemarksName);

        if (TextUtils.isEmpty(mCurrentUserInfo.braceletName) || "null".equals(mCurrentUserInfo.braceletName)) {
            /** 设置手环名称 **/
            mBraceletNameTv.setText(getString(R.string.no_band));
            mBatteryImg.setVisibility(View.GONE);
            mBraceletNameTv.setVisibility(View.VISIBLE);
        } else {
            mBraceletNameTv.setVisibility(View.GONE);
        }

        if (mService != null) {
            if (mService.getConnectionState() != 1002) {
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);

                mBatteryImg.setVisibility(View.GONE);
                mBraceletNameTv.setVisibility(View.VISIBLE);
            } else {
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband);

                mBatteryImg.setVisibility(View.VISIBLE);
                mBraceletNameTv.setVisibility(View.GONE);
            }
        } else {
            mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);

            mBatteryImg.setVisibility(View.GONE);
            mBraceletNameTv.setVisibility(View.GONE);
        }
    }

    /**
     * 显示电量
     * 
     * @param state 电池状态
     */
    private void setBatteryWidget(int state) {

        // In state 0, mBatteryLevel 0 to 5 picks the 0% to 100% image in 20% steps; any other
        // level, such as the -1 set after user settings, hides the icon. State 1 shows the
        // charging image and state 2 the full image; any other state leaves the icon as it was.
        if (state == 0)// not charging
        {
            switch (mBatteryLevel) {
            case 0:
                mBatteryImg.setVisibility(View.VISIBLE);
                mBatteryImg.setImageResource(R.drawable.battery00);
                break;
            case 1:
                mBatteryImg.setVisibility(View.VISIBLE);
                mBatteryImg.setImageResource(R.drawable.battery20);
                break;
            case 2:
                mBatteryImg.setVisibility(View.VISIBLE);
                mBatteryImg.setImageResource(R.drawable.battery40);
                break;
            case 3:
                mBatteryImg.setVisibility(View.VISIBLE);
                mBatteryImg.setImageResource(R.drawable.battery60);
                break;
            case 4:
                mBatteryImg.setVisibility(View.VISIBLE);
                mBatteryImg.setImageResource(R.drawable.battery80);
                break;
            case 5:
                mBatteryImg.setVisibility(View.VISIBLE);
                mBatteryImg.setImageResource(R.drawable.battery100);
                break;
            default:
                mBatteryImg.setVisibility(View.INVISIBLE);
                break;
            }
        } else if (state == 1) // charging
        {
            mBatteryImg.setVisibility(View.VISIBLE);
            mBatteryImg.setImageResource(R.drawable.battery_charge);
        } else if (state == 2) // full battery
        {
            mBatteryImg.setVisibility(View.VISIBLE);
            mBatteryImg.setImageResource(R.drawable.battery100);
        }
    }

    private void setStepView(int step) {
        mStepView.setData(step);
    }

    /**
     * Imperial users get the value converted by transferMetricToBritish and rounded to one
     * decimal; zero skips the conversion. Both paths then round through BigDecimal to two places
     * and then to one, half up. For example, 1.249f (stored just under 1.249) becomes 1.25 and
     * then 1.3, where a single one-place rounding would give 1.2.
     */
    private void setMileageView(float mileage) {
        if (mCurrentUserInfo.unitTag == 1) // 公制
        {
            mMileageView.setUnit(R.string.sports_mileage);
        } else // 英制
        {
            mMileageView.setUnit(R.string.british_mi);
            if (mileage != 0f) {
                mileage = (float) Math.round(CommonMethod.transferMetricToBritish(2, mileage) * 10) / 10;
            }
        }
        BigDecimal b = new BigDecimal(mileage);
        mileage = b.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        ShowLog.i(TAG, "mileage --> " + mileage);
        mMileageView.setData(mileage);
    }

    /**
     * The value is divided by 10, so 35 is shown as 3.5. Only the unit label follows unitTag; no
     * metric-to-imperial conversion is applied here.
     */
    private void setMileageView2(float mileage) {
        if (mCurrentUserInfo.unitTag == 1) // 公制
        {
            mMileageView.setUnit(R.string.sports_mileage);
        } else // 英制
        {
            mMileageView.setUnit(R.string.british_mi);
        }

        mMileageView.setData(mileage / 10);
    }

    private void setCalorieView(int calorie) {
        mCaloricView.setData(calorie);
    }

    /**
     * A heart-rate count of 0 shows -1.0 with unit 0. This method also refreshes currentDay from
     * sdf and date, which refreshUIView then reads. Surface temperature is shown as given; only
     * its unit label follows unitTag.
     */
    private void setHeartRateAndSurfaceTempView(int heartSize, float surfaceTem) {
        currentDay = sdf.format(date);
        if (heartSize == 0) {
            mHeartRateView.setData(-1.0);// 无心率数据
            mHeartRateView.setUnit(0);
        } else {
            mHeartRateView.setData(heartSize);
            mHeartRateView.setUnit(R.string.cycles_per_minute);
        }
        if (mCurrentUserInfo.unitTag == 1) // 公制
        {
            mHandSurfaceTempView.setUnit(R.string.temperature);
        } else {
            mHandSurfaceTempView.setUnit(R.string.temperature_british);
        }
        mHandSurfaceTempView.setData(surfaceTem);
    }

    // 腕部湿度，腕部温度，气压/海拔
    private void setEnvironmentView(int humidity, int temperature, float press) {
        // Humidity and wrist temperature are shown as given; only the temperature unit label
        // changes with unitTag (1 metric).
        mWristHumidityView.setData(humidity);

        if (mCurrentUserInfo.unitTag == 1) // 公制
        {
            mWristTempView.setUnit(R.string.temperature);

        } else {
            mWristTempView.setUnit(R.string.temperature_british);

        }
        mWristTempView.setData(temperature);

        // preAltType 2 shows altitude from CommonMethod.getAltitude, using press / 10 and 20 as
        // arguments, and a pressure of 0 gives altitude 0 without calling it. preAltType 1 and any
        // other value show the pressure itself.
        int type = mCurrentUserInfo.preAltType;
        if (type == 1) {
            mPressureView.setData(press);
            mPressureView.setUnit(R.string.airPressure);
            mPressureView.setName(R.string.pressure);
        } else if (type == 2) {
            int altitude;
            if (press == 0) {
                altitude = 0;
            } else {
                altitude = (CommonMethod.getAltitude(((float) press / 10), 20));
            }
            mPressureView.setData(altitude);
            mPressureView.setUnit(R.string.altitude);
            mPressureView.setName(R.string.altitude_name);
        }else{
            mPressureView.setData(press);
            mPressureView.setUnit(R.string.airPressure);
            mPressureView.setName(R.string.pressure);
        }

    }

    /**
     * Converts minutes to hours, truncated to one decimal. 450 minutes gives 7.5, and 455 gives
     * 7.583, then 75 / 10 = 7.5; the value is never rounded up.
     */
    private void setSleepView(int totalSleep) {
        float sleep = ((float) totalSleep / 60);
        sleep = (float) ((int) (sleep * 10)) / 10;
        mSleepView.setData(sleep);
        ShowLog.i(TAG, "sleep is " + sleep + ",resource is " + totalSleep);
    }

    /**
     * The later button only dismisses the dialog; the update button opens BraceletSetActivity with
     * "update_firmware" set to true.
     */
    private void showNoticeFirmwareDialog() {
        showNoticeDialog(getString(R.string.need_to_update_firmware_title),
                getString(R.string.need_to_update_firmware_message), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                }, R.string.soft_update_later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, BraceletSetActivity.class);
                        intent.putExtra("update_firmware", true);
                        startActivity(intent);
                    }
                }, R.string.soft_update_updatebtn);
    }

    /**
     * Sends the head command without removing it; the receiver removes it when the matching reply
     * arrives and calls back here. Commands the current firmware cannot take are removed and
     * skipped by a recursive call, so the recursion depth is bounded by the queue length. An empty
     * queue ends the run.
     */
    private void sendNextCommand() {

        if (mService == null) {
            return;
        }

        // The head is only read here, not removed, so a reply handler is what polls it.
        if (mCommandList.peek() != null) {
            String id = mCommandList.peek();
            switch (id) {
            case "query_state":
                ShowLog.i(TAG, "send query weltezo state");
                mService.sendQueryWeltezoStateComm();
                break;

            case "basic_info":
                // Weight is cast to int, so 65.9 is sent as 65.
                mService.sendSetBasicInfoComm(mCurrentUserInfo.height, (int) mCurrentUserInfo.weight);
                break;

            case "query_version":
                mService.sendQueryVersionComm();
                break;

            // Firmware above 100002 is asked for its step length; older firmware skips the step.
            // firmwareVersion may already have been updated by an earlier version reply in the
            // same queue.
            case "query_step_length":
                if (firmwareVersion > 100002) {
                    mService.sendQueryStepLength();
                } else {
                    mCommandList.poll();
                    sendNextCommand();
                }
                break;

            case "query_unit":
                mService.sendQueryUnitComm();
                break;

            case "qurey_battery":
                mService.sendQueryBatteryComm();
                break;

            // For sex 0, the cycle command is turned on only for ages 10 to 60 with
            // updateMenstrualTag 1, sending the cycle length and the days to the next period;
            // every other sex-0 case sends the off command. Other users get reminder data only
            // when AppConstants.braceletType is 0 and firmware is above 100002; otherwise the step
            // is skipped.
            case "set_female_menstrual_or_important_data_notice":
                if (mCurrentUserInfo.sex == 0) // female
                {
                    if (mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60) {
                        if (mCurrentUserInfo.updateMenstrualTag == 1) {
                            int day = CommonMethod.getNextMensesday(mCurrentUserInfo);
                            mService.sendSetFemaleMenstrualOnComm(mCurrentUserInfo.menstruationCycle, day);
                            ShowLog.i(TAG, "set female on, cycle --> " + mCurrentUserInfo.menstruationCycle
                                    + ", next day --> " + day);
                        } else {
                            mService.sendSetFemaleMenstrualOffComm();
                            ShowLog.i(TAG, "set female off");
                        }
                    } else {
                        mService.sendSetFemaleMenstrualOffComm();
                        ShowLog.i(TAG, "set female off");
                    }
                } else {
                    if (AppConstants.braceletType == 0 && firmwareVersion > 100002) {
                        sendImportantData();
                    } else {
                        mCommandList.poll();
                        sendNextCommand();
                    }
                }
                break;

            case "time_sync":
                mService.sendTimeSyncComm();
                break;

            // Each of the four history syncs changes the progress text, and each success broadcast
            // stores the data and advances the queue.
            case "sync_sports_data":
                mService.sendSyncSportsDatas(true);
                showProgressDialog(getString(R.string.please_wait), getString(R.string.sync_sport), true);
                break;

            case "sync_sleep_data":
                mService.sendSyncSleepDatas(true);
                showProgressDialog(getString(R.string.please_wait), getString(R.string.sync_sleep), true);
                break;

            case "sync_heart_rate_data":
                mService.sendSyncHeartRateDatas(true);
                showProgressDialog(getString(R.string.please_wait), getString(R.string.sync_pulse_history), true);
                break;

            case "sync_environment_data":
                mService.sendSyncEnvironmentDatas(true);
                showProgressDialog(getString(R.string.please_wait), getString(R.string.sync_temp_humidity_and_pressure),
                        true);
                break;

            // Firmware from 100002 up is asked for main-page data. Older firmware refreshes from
            // today's local step summary and moves on without waiting for a reply.
            case "query_main_page_data":
                if (firmwareVersion >= 100002) {
                    mService.sendQueryMainPageData();
                } else {
                    mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(
                            String.valueOf(mCurrentUserId), sysDate, 0);
                    refreshUIView();
                    mCommandList.poll();
                    sendNextCommand();
                }
                break;

            // Firmware from 100007 up reports its time format. Older firmware skips the step and
            // stores 24 as the time format for the current user and account; the next command is
            // sent before that value is stored.
            case "query_time_format":
                if (firmwareVersion >= 100007) {
                    mService.sendQueryTimeFormatComm();
                } else {
                    mCommandList.poll();
                    sendNextCommand();
                    AppConstants.timeFormat = 24;
                    BraceletSql.getInstance(mContext).updateUserTimeFormat(AppConstants.timeFormat,
                            AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                }
                ShowLog.i(TAG, "braceletType : s3\tfirmwareVersion: " + firmwareVersion);

                break;

            default:
                break;
            }
        } else {
            // The queue is empty, so the run is finished. Types 1 and 2 end with a success toast
            // and type 5 ends silently. All three send the auto-upload check and, when the
            // remembered login flag is set, start the health upload task for the remembered user.
            // mainRefreshTag and COMMAND_TYPE are cleared, so a later onStart builds no sync queue
            // unless a refresh or first connect asks for one.
            int strId = 0;
            AppConstants.mainRefreshTag = false;

            switch (COMMAND_TYPE) {
            case 2:
                strId = R.string.sync_success;
                autoUploadDatas();
                if (Remember.getBoolean("have_logged_to_qq", false)) {
                    new UploadToQQHealthTask(getApplicationContext(), Remember.getLong("current_user_id", 0)).excute();
                }

                break;
            case 1:
                strId = R.string.sync_success;
                autoUploadDatas();
                if (Remember.getBoolean("have_logged_to_qq", false)) {
                    new UploadToQQHealthTask(getApplicationContext(), Remember.getLong("current_user_id", 0)).excute();
                }
                break;
            case 5:
                autoUploadDatas();
                if (Remember.getBoolean("have_logged_to_qq", false)) {
                    new UploadToQQHealthTask(getApplicationContext(), Remember.getLong("current_user_id", 0)).excute();
                }
                break;
            default:
                break;
            }

            COMMAND_TYPE = 0;

            if (strId != 0) {
                Toast.makeText(mContext, strId, Toast.LENGTH_SHORT).show();
            }
            dismissProgressDialog();
        }
    }

    /**
     * Uses only the nearest future reminder. A non-negative day offset sends the reminder with its
     * next cycle. A negative offset sends the off command for cycleType 0, still sends the
     * reminder for cycleType 2, and sends nothing for any other cycleType. With no reminders the
     * off command is sent.
     */
    private void sendImportantData() {
        List<DateRemind> list = DateRemindUtil.getFutureDateRemind(mContext);
        DateRemind info;
        int cycle;
        int day;
        if (list.size() > 0) {
            info = list.get(0);
            cycle = DateRemindUtil.getRemindDateNextCycle(info);
            day = DateRemindUtil.getRemindDateOff(info);
            ShowLog.i(TAG, "send import time remind, data info " + info.toString());
            if (day >= 0) {
                mService.sendSetImportantDataComm(cycle, day);
            } else {
                if (info.cycleType == 0) {
                    ShowLog.i(TAG, "no important data send 0");
                    mService.sendSetFemaleMenstrualOffComm();
                } else if (info.cycleType == 2) {
                    mService.sendSetImportantDataComm(cycle, day);
                }
            }
        } else {
            ShowLog.i(TAG, "no important data send 0");
            mService.sendSetFemaleMenstrualOffComm();
        }

    }

    /**
     * Fills the queue only when it is empty, so a request made mid-run does not mix queues. Types
     * 2 and 5 both use the sync queue, and type 0 or any unknown type adds nothing.
     */
    private void getCommandList() {
        if (mCommandList.size() <= 0) {
            ShowLog.w(TAG, " 【 蓝牙通讯指令序列 】： " + COMMAND_TYPE);
            switch (COMMAND_TYPE) {
            case 1:
                mCommandList.addAll(queue.getMainPageFirstConnectCommandQueue());
                break;
            case 2:
                mCommandList.addAll(queue.getSyncDataCommandQueue());
                break;
            case 3:
                mCommandList.addAll(queue.getSetFemaleMenstrualCommandQueue(false));
                break;
            case 4:
                mCommandList.addAll(queue.getBatteryCommandQueue());
                break;
            case 5:
                mCommandList.addAll(queue.getSyncDataCommandQueue());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Cancelling the description dialog also dismisses the progress dialog, and touches outside it
     * do not cancel it.
     */
    private void showNoticeDialogByMain() {

        /** 显示说明对话框 **/
        DescriptionDialogByMain myDialog = new DescriptionDialogByMain(MainBraceletS3Activity.this);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        myDialog.show();

    }

    /**
     * The app data directory is copied to the cache "data" folder on every call, before the
     * network and login checks. Without a network only a toast is shown. Without a login, a dialog
     * offers to open LoginActivity, and its cancel-labelled positive button does nothing.
     */
    private void uploadData() {

        FileUtil.copyDataToCacheDir("data/data/com.zenmeno.bracelet",
                FileUtil.getDiskCacheDir(mContext, "data"));

        if (!CommonMethod.isNetworkAccessiable(mContext)) {
            Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
        } else {
            if (!BraceletApp.isLogin()) {
                (new CustomerDialog.Builder(MainBraceletS3Activity.this, 4))
                .setTitle(getString(R.string.nologin))
                .setMessage(getString(R.string.remindlogin))
                .setPositiveButton(getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .setNegativeButton(getString(R.string.login_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        Intent loginIntent = new Intent(MainBraceletS3Activity.this, LoginActivity.class);
                        startActivity(loginIntent);
                    }
                })
                .create().show();

            } else {
                selectBraceletUser();
            }

        }
    }

    /**
     * 手环账号选择对话框
     */
    private void selectBraceletUser() {
        // Only the negative click uploads: the selected bracelet user ids go to UploadTask, which
        // shows a progress dialog in onPreUpload and dismisses it when done.
        UploadDataDialog updataDialog = new UploadDataDialog(new UploadDataDialog.DialogClickListener() {

            @Override
            public void OnPositiveClick() {
            }

            @Override
            public void OnNegativeClick(List<Long> selectedBUserIds) {
                new UploadTask(mContext, selectedBUserIds, new UploadTask.OnUploadListener() {
                    @Override
                    public void onPreUpload() {
                        showProgressDialog(getString(R.string.upload_title), getString(R.string.uploading), true);
                    }

                    @Override
                    public void onPostUpload(boolean isSuccess, int errorCode) {
                        ShowLog.i(TAG, "onPostUpload()-->isSuccess-->" + isSuccess + "\n");
                        ShowLog.i(TAG, "onPostUpload()-->errorCode-->" + errorCode + "\n");
                        dismissProgressDialog();
                        // Error codes 403 and 100 are handled the same way. MoreActivity opens
                        // with FLAG_ACTIVITY_CLEAR_TOP, the current account is logged out, a
                        // forbidden toast shows and this screen finishes, skipping the success or
                        // failure toast.
                        if (403 == errorCode) {// 注销当前账号
                            Intent loginIntent = new Intent(mContext, MoreActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(loginIntent);
                            AccountManagerUtil.logoutCurAccountHandle(mContext);
                            Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        else if(100 == errorCode){// 注销当前账号
                            Intent loginIntent = new Intent(mContext, MoreActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(loginIntent);
                            AccountManagerUtil.logoutCurAccountHandle(mContext);
                            Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        if (isSuccess) {
                            Toast.makeText(mContext, R.string.upload_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.upload_failure, Toast.LENGTH_SHORT).show();
                        }
                    }});
            }
        });
        updataDialog.show(getSupportFragmentManager(), "UploadData");
    }

    /**
     * Sends the auto-upload broadcast only when the current account's auto-upload tag is 1.
     */
    private void autoUploadDatas() {

        // 账号开启自动上传时，发送自动上传广播
        if (1 == BraceletSql.getInstance(mContext)
                .getAccountAutoUploadTag(AppConstants.CUR_ACCOUNT_ID)) {
            Intent intent = new Intent("com.zenmeno.bracelet.autoUpload");
            sendBroadcast(intent);
        }
    }

    /**
     * onUserInteraction runs on every touch, key or trackball event delivered to this activity, so
     * the ActivityLifecycle call repeats on each one.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ActivityLifecycle.getInstance().popAllUpActivity(MainBraceletS3Activity.class);
    }

    /**
     * Today's main-page record takes priority; without it the screen falls back to the local step
     * summary through refreshUIView. Firmware from 100007 up shows the stored mileage divided by
     * 10. Older firmware derives distance from height and steps, rounds it to a whole number and
     * divides by 1000, so 1234.6 becomes 1.235, which setMileageView shows as 1.2 for metric
     * units.
     */
    private void refreshUIViewByMainData() {
        MainData mainDatas = BraceletSql.getInstance(this).getMainData(AppConstants.CUR_USER_ID,
                AppConstants.CUR_ACCOUNT_ID, DateUtil.getNowTime("yyyy-MM-dd"), 0);
        if (mainDatas != null) {
            int totalStep = mainDatas.step;
            float totalMileage = 0;
            if (firmwareVersion >= 100007) {
                setMileageView2(mainDatas.mileage);
            } else {
                totalMileage = CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height, totalStep);
                totalMileage = (float) (Math.round(totalMileage)) / 1000;
                setMileageView(totalMileage);
            }

            int totalCaloric = mainDatas.calorie;

            // The integer and decimal digits of sleepTime / 10f become hours and tenths of an hour
            // in minutes. For example, 75 gives "7.5", and 7 * 60 + 5 * 6 = 450 minutes; 70 gives
            // "7.0" and 420. Only one digit after the point is expected.
            int totalSleep = Integer.parseInt(String.valueOf(mainDatas.sleepTime / 10f).split("\\.")[0]) * 60
                    + Integer.parseInt(String.valueOf(mainDatas.sleepTime / 10f).split("\\.")[1]) * 6;

            // Surface temperature and pressure are divided by 10 before display, so 365 becomes
            // 36.5.
            float surTem = mainDatas.surfaceTem / 10f;
            setUserInfoView();
            setFemaleMenstrualView();
            setStepView(totalStep);
            setSleepView(totalSleep);
            setCalorieView(totalCaloric);
            setHeartRateAndSurfaceTempView(mainDatas.heartRateSize, surTem);
            setEnvironmentView(mainDatas.humidity, mainDatas.temperature, (float) mainDatas.press / 10);
        }else{
            mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(
                    String.valueOf(mCurrentUserId), sysDate, 0);
            refreshUIView();
        }
    }
    
    /**
     * Chooses the tile mode: the cycle for sex 0 aged 10 to 60, date reminders for sex 1, and
     * otherwise INVISIBLE, which hides the tile but keeps its space.
     */
    private void setFemaleMenstrualView(){
        if (mCurrentUserInfo.sex == 0 && mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60) {
            setFemaleViewData(0);
        } else if (1 == mCurrentUserInfo.sex) {
            setFemaleViewData(1);
        } else {
            mFemaleMenstrualView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 没有主页数据时，按本地统计数据刷新界面
     */
    private void refreshUIView() {
        // Clears mainRefreshTag, so a later onStart does not build the sync queue unless a refresh
        // is requested again. Distance is the height-and-steps figure divided by 10, rounded,
        // divided by 100 and rounded to one place. For example, 1234.6 gives 123, then 1.23, then
        // 1.2.
        AppConstants.mainRefreshTag = false;
        int totalStep = mStepCountInfo.stepNum;
        float totalMileage = 0;
        totalMileage = (float) Math.round(
                CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height, totalStep) / 10) / 100;
        totalMileage = new BigDecimal(totalMileage).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        int totalCaloric = (int) mStepCountInfo.caloric;
        // The calorie tile shows getCalorieNew of the stored caloric value, height and weight, not
        // the raw summary value.
        float calorieNew = CommonMethod.getCalorieNew(totalCaloric, mCurrentUserInfo.height, mCurrentUserInfo.weight);
        // Sleep is the sum of deep and light sleep minutes from the summary loaded in initData.
        int totalSleep = mSleepCountInfo.deepSleepTime + mSleepCountInfo.lightSleepTime;
        setUserInfoView();
        setFemaleMenstrualView();
        HeartRateData mHeartRateData = BraceletSql.getInstance(mContext).getNewestHeartRateAndSurfaceTemp(
                Remember.getLong("current_user_id", 0), currentDay, 0);
        currentDay = sdf.format(date);
        EnvironmentData environment = BraceletSql.getInstance(mContext).getNewestEnvironmentData(
                Remember.getLong("current_user_id", 0), currentDay);
        setStepView(totalStep);
        setSleepView(totalSleep);
        setMileageView(totalMileage);
        setCalorieView((int) calorieNew);
        // With no stored heart-rate or environment record the tiles get zeros, and a heart rate of
        // 0 shows as no data.
        if (mHeartRateData != null) {
            setHeartRateAndSurfaceTempView(mHeartRateData.size, mHeartRateData.surfaceTem);

        } else {
            setHeartRateAndSurfaceTempView(0, 0);
        }
        if (environment != null) {
            setEnvironmentView(environment.humidity, (int) environment.temperature, environment.press);
        } else {
            setEnvironmentView(0, 0, 0);
        }
    }

    /**
     * Converts each reading into a database row for the current user, with altitude derived from
     * press / 10 and uploadTag 0; an empty input list gives an empty result.
     */
    private List<EnvironmentData> getEnvironmentDataList(List<Environment> list) {
        List<EnvironmentData> data = new ArrayList<EnvironmentData>();
        Environment e;
        EnvironmentData Environment;
        for (int i = 0; i < list.size(); i++) {
            e = list.get(i);
            Environment = new EnvironmentData();
            Environment.BUserId = mCurrentUserInfo.userId;
            Environment.humidity = e.humidity;
            Environment.press = e.press;
            Environment.altitude = CommonMethod.getAltitude(((float) Environment.press / 10), 20);
            Environment.temperature = e.temperature;
            Environment.testTime = e.testTime;
            Environment.uploadTag = 0;
            data.add(Environment);
        }
        return data;
    }

    /**
     * Builds the popup for the more button. Share, settings and help are always wired to onClick,
     * while the medical record and care entries and their separators appear, and are wired, only
     * when AppConstants.lanCode is zh-cn or zh-hk.
     */
    private View getDetailsPick() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.action_details_popwindow, null);

        View action_share = view.findViewById(R.id.action_share);
        View action_set = view.findViewById(R.id.action_set);
        View action_help = view.findViewById(R.id.action_help);
        View line = view.findViewById(R.id.line0);
        View action_medical_record = view.findViewById(R.id.action_medical_record);
        View action_care = view.findViewById(R.id.action_care);
        View line1 = view.findViewById(R.id.line1);

        if (AppConstants.lanCode.equals("zh-cn") || AppConstants.lanCode.equals("zh-hk")) {
            line.setVisibility(View.VISIBLE);
            action_medical_record.setVisibility(View.VISIBLE);
            action_medical_record.setOnClickListener(this);

            line1.setVisibility(View.VISIBLE);
            action_care.setVisibility(View.VISIBLE);
            action_care.setOnClickListener(this);
        } else {
            line.setVisibility(View.GONE);
            action_medical_record.setVisibility(View.GONE);

            line1.setVisibility(View.GONE);
            action_care.setVisibility(View.GONE);
        }

        action_share.setOnClickListener(this);
        action_set.setOnClickListener(this);
        action_help.setOnClickListener(this);

        return view;
    }

    /**
     * Routes each service broadcast by its action. Most reply handlers end with poll followed by
     * sendNextCommand, which is what moves the command queue forward. Intents without an action
     * are ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getAction() == null) {
                return;
            }
            final String action = intent.getAction();

            switch (action) {
            case "action_net_error": {
                // A network error toasts only when a second one comes within 2000 ms of the
                // recorded time. For example, a first error at 0 ms records 0, one at 1500 ms
                // toasts, and one at 2500 ms records 2500 instead.
                if (firstTimeCancel + 2000 > System.currentTimeMillis()) {
                    Toast.makeText(context, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                } else {
                    firstTimeCancel = System.currentTimeMillis();
                }
            }
                break;
            // A data or frame check failure aborts the run: the dialog is dismissed, COMMAND_TYPE
            // is reset and the queue is cleared, so the next run starts from a new queue.
            case "com.zenmeno.ble.action_receive_data_check_error": {
                /** 数据校验失败 **/
                dismissProgressDialog();
                COMMAND_TYPE = 0;
                mCommandList.clear();
                Toast.makeText(mContext, R.string.sync_fail, Toast.LENGTH_SHORT).show();
            }
                break;

            case "com.zenmeno.ble.action_frame_check_error": {
                /** 帧校验失败 **/
                dismissProgressDialog();
                COMMAND_TYPE = 0;
                mCommandList.clear();
                Toast.makeText(mContext, R.string.sync_fail, Toast.LENGTH_SHORT).show();
            }
                break;

            case "com.zenmeno.ble.action_receive_sync_sports_data_success": {

                /** 同步运动数据 **/
                List<Sports> datas = mService.getSprotsData();
                // A null list still advances the queue; after each insert, deleteRepeatData runs
                // over the stored rows.
                if (datas != null) {
                    ShowLog.i(TAG, "sync sports data success, length --> " + datas.size());
                    BraceletSql.getInstance(mContext).insertSport(getSportDataList(datas, 0));
                    deleteRepeatData();
                } else {
                    ShowLog.i(TAG, "sports data is null, send next comm");
                }

                mCommandList.poll();
                sendNextCommand();
            }
                break;
            case "com.zenmeno.ble.action_receive_main_page_data": {
                // For firmware from 100007 up, today's stored mileage is copied onto the new
                // record before it is inserted, and then the G1 query is sent without polling. The
                // head stays query_main_page_data until the G1 reply removes it. Older firmware
                // stores the record, refreshes and advances at once.
                MainPageData pageData = (MainPageData) intent.getSerializableExtra("data_after_analyze");
                MainData datas = null;
                if (pageData != null) {
                    datas = getMainData(pageData, 0);
                }

                if (firmwareVersion >= 100007) {
                    MainData oldDatas = BraceletSql.getInstance(MainBraceletS3Activity.this).getMainData(
                            Remember.getLong("current_user_id", 0), Remember.getLong("current_account_id", 0),
                            DateUtil.getNowTime("yyyy-MM-dd"), 0);
                    if (oldDatas != null && datas != null) {
                        datas.mileage = oldDatas.mileage;
                    }
                    if (datas != null) {
                        BraceletSql.getInstance(MainBraceletS3Activity.this.mContext).insertMainData(datas);
                    }
                    refreshUIViewByMainData();
                    mService.sendQueryMainPageG1Data();
                } else {
                    if (datas != null) {
                        BraceletSql.getInstance(MainBraceletS3Activity.this.mContext).insertMainData(datas);
                    }
                    refreshUIViewByMainData();
                    mCommandList.poll();
                    sendNextCommand();
                }
            }
                break;
            // The G1 reply carries mileage, which is stored through insertMainDataMileage and
            // shown through setMileageView2; this reply is what removes query_main_page_data from
            // the queue.
            case "com.zenmeno.ble.action_receive_main_page_data_g1":
                MainPageData pageData = (MainPageData) intent.getSerializableExtra("data_after_analyze");
                if (pageData != null) {
                    BraceletSql.getInstance(MainBraceletS3Activity.this.mContext).insertMainDataMileage(pageData.mileage,
                            MainBraceletS3Activity.this.mCurrentUserInfo.userId,
                            MainBraceletS3Activity.this.mCurrentUserInfo.accountId, 0);
                    setMileageView2(pageData.mileage);
                }

                mCommandList.poll();
                sendNextCommand();
                break;

            case "com.zenmeno.ble.action_receive_sync_sleep_data_success": {
                /** 同步睡眠数据 **/
                ArrayList<Sleep> sleeps = mService.getSleepData();

                if (sleeps != null) {
                    ShowLog.i(TAG, "sync sleep data success, length --> " + sleeps.size());
                    BraceletSql.getInstance(mContext).insertSleep(getSleepDataList(sleeps, 0));
                    deleteRepeatData();
                } else {
                    ShowLog.i(TAG, "sleep data is null, send next comm");
                }

                mCommandList.poll();
                sendNextCommand();

            }
                break;
            case "com.zenmeno.ble.action_receive_sync_heart_rate_success": {
                // 同步心率数据

                ArrayList<HeartRate> heartRateDatas = mService.getHeartRateData();
                if (heartRateDatas != null) {

                    ShowLog.i(TAG, "sync heart rate data success, length --> " + heartRateDatas.size());
                    BraceletSql.getInstance(mContext).insertHeartRates(getHeartRateDataList(heartRateDatas, 0));
                    deleteRepeatData();
                } else {
                    ShowLog.i(TAG, "heart rate data is null, send next comm");
                }
                mCommandList.poll();
                sendNextCommand();
            }
                break;

            case "com.zenmeno.ble.action_receive_sync_environment_data_success": {

                // 同步环境数据

                List<Environment> environmentDatas = mService.getEnvironmentData();
                if (environmentDatas != null) {
                    ShowLog.i(TAG, "sync environment data success, length --> " + environmentDatas.size());
                    BraceletSql.getInstance(mContext).insertEnvironmentDatas(
                            getEnvironmentDataList(environmentDatas));
                    deleteRepeatData();
                } else {
                    ShowLog.i(TAG, "environment data is null, send next comm");
                }

                mCommandList.poll();
                sendNextCommand();
            }
                break;

            // On connect, the bound name and address are written back to the database and the user
            // panel is redrawn. A pending COMMAND_TYPE builds its queue, if empty, and starts
            // sending; with type 0 the connecting dialog is only dismissed.
            case "com.zenmeno.ble.action_device_connect": {
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband);
                mBatteryImg.setVisibility(View.VISIBLE);

                ShowLog.i(TAG, "device connected");
                mCurrentUserInfo.braceletName = mDeviceName;
                mCurrentUserInfo.braceletAddr = mDeviceAddress;
                BraceletSql.getInstance(mContext).updateBraceletAddress(mCurrentUserId, mCurrentUserInfo.braceletName,
                        mCurrentUserInfo.braceletAddr, mCurrentUserInfo.braceletRemarksName,
                        Remember.getLong("current_account_id", 0));

                setUserInfoView();

                if (COMMAND_TYPE != 0) {
                    getCommandList();
                    sendNextCommand();
                } else {
                    dismissProgressDialog();
                }
            }
                break;

            case "com.zenmeno.ble.action_receive_sync_time": {
                boolean success = intent.getBooleanExtra("data_after_analyze", false);
                ShowLog.i(TAG, "time sync:" + success);
                mCommandList.poll();
                sendNextCommand();
            }
                break;
            // Disconnect, connection timeout and resend timeout all clear the queue and reset
            // COMMAND_TYPE. Disconnect also dismisses any notice dialog, and the two timeouts show
            // a toast.
            case "com.zenmeno.ble.action_device_disconnect": {
                ShowLog.i(TAG, "device disconnected");
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                mBatteryImg.setVisibility(View.INVISIBLE);
                dismissProgressDialog();
                dismissNoticeDialog();
                COMMAND_TYPE = 0;
                mCommandList.clear();
            }
                break;
            case "com.zenmeno.ble.action_device_connection_timeout": {
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                mBatteryImg.setVisibility(View.INVISIBLE);
                dismissProgressDialog();
                COMMAND_TYPE = 0;

                Toast.makeText(mContext, R.string.connection_failed, Toast.LENGTH_SHORT).show();
                mCommandList.clear();
            }
                break;
            case "com.zenmeno.ble.action_resend_command_timeout": {
                dismissProgressDialog();
                COMMAND_TYPE = 0;
                mCommandList.clear();
                Toast.makeText(mContext, R.string.resend_comm_time_out, Toast.LENGTH_SHORT).show();
            }
                break;
            // A false state reply stops the run and shows the firmware update dialog instead of
            // advancing.
            case "com.zenmeno.ble.action_receive_query_weltezo_state": {

                boolean success = intent.getBooleanExtra("data_after_analyze", false);
                if (success) {
                    mCommandList.poll();
                    sendNextCommand();
                } else {
                    dismissProgressDialog();
                    showNoticeFirmwareDialog();
                    COMMAND_TYPE = 0;
                    mCommandList.clear();
                }
                ShowLog.i(TAG, "bracelet works fine " + success);
            }
                break;
            case "com.zenmeno.ble.action_receive_set_basic_info": {
                boolean success = intent.getBooleanExtra("data_after_analyze", false);
                ShowLog.i(TAG, "set basic info " + success);
                mCommandList.poll();
                // The head is removed at once, but the next command is sent 1500 ms later on
                // mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendNextCommand();
                    }
                }, 1500);

            }
                break;
            case "com.zenmeno.ble.action_receive_query_version": {
                String version = intent.getStringExtra("data_after_analyze");
                // The new firmwareVersion is saved to Remember and the database. Later commands in
                // the same queue read it, such as the step-length and main-page version checks.
                firmwareVersion = getVersionNumberByVersionString(version);
                Remember.putInt("current_firmware_version_in_bracelet", firmwareVersion);
                BraceletSql.getInstance(mContext).updateUserFirmwareVersion(firmwareVersion,
                        AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                mCommandList.poll();
                sendNextCommand();

            }
                break;
            case "com.zenmeno.ble.action_receive_query_unit": {
                // The unit defaults to 0 when the extra is missing. Because
                // mCurrentUserInfo.unitTag changes here, later tile setters switch between metric
                // (1) and imperial labels.
                int unit = intent.getIntExtra("data_after_analyze", 0);
                ShowLog.i(TAG, "unit code is " + unit);
                mCurrentUserInfo.unitTag = unit;
                BraceletSql.getInstance(mContext)
                .setUnit(mCurrentUserInfo.unitTag, Remember.getLong("current_account_id", 0));
                mCommandList.poll();
                sendNextCommand();

            }
                break;
            case "com.zenmeno.ble.action_receive_query_environment_show_type": {
                // The environment display type is only logged; it does not change preAltType.
                int type = intent.getIntExtra("data_after_analyze", 0);
                String msg = "";
                if (type == 1) {
                    msg = "query environment type is pressure";
                } else if (type == 2) {
                    msg = "query environment type is altitude";
                }
                ShowLog.i(TAG, msg);
                mCommandList.poll();
                sendNextCommand();

            }
                break;

            case "com.zenmeno.ble.action_receive_query_battery": {
                // The battery map must hold Integer values under "battery_level" and
                // "battery_state", since a missing key throws on unboxing. A null map still
                // advances the queue.
                SerializableMap serializableMap = (SerializableMap) intent
                        .getSerializableExtra("data_after_analyze");

                if (serializableMap != null) {

                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    HashMap<String, Object> batteryStateMap = (HashMap) serializableMap.getMap();

                    mBatteryLevel = (Integer) batteryStateMap.get("battery_level");
                    int state = (Integer) batteryStateMap.get("battery_state");

                    ShowLog.i(TAG, "receive query battery : level --> " + mBatteryLevel + " : state --> " + state);
                    setBatteryWidget(state);
                }
                mCommandList.poll();
                sendNextCommand();
            }
                break;
            case "com.zenmeno.ble.action_receive_set_female_menstrual": {
                boolean success = intent.getBooleanExtra("data_after_analyze", false);
                ShowLog.i(TAG, "set female menstrual or important " + success);
                mCommandList.poll();
                sendNextCommand();
            }
                break;

            case "com.zenmeno.ble.action_receive_step_length": {
                // Walking step length defaults to -1 when absent and is stored as received. Run
                // step length is reset to 0 and set only when present. Both get imperial copies
                // through transferMetricToBritish(1, ...), and then the notice data is saved and
                // setMileageTarget runs.
                int length = intent.getIntExtra("stepLength", -1);
                float length_b = CommonMethod.transferMetricToBritish(1, length);
                ShowLog.i(TAG, "step length --> " + length);
                mNoticeData.stepLength = length;
                mNoticeData.stepLength_b = length_b;

                int runLength = intent.getIntExtra("runStepLength", -1);
                ShowLog.i(TAG, "step runStepLength --> " + runLength);
                mNoticeData.runStepLength = 0;
                mNoticeData.runStepLength_b = 0;
                if (runLength != -1) {
                    float runLength_b = CommonMethod.transferMetricToBritish(1, runLength);
                    mNoticeData.runStepLength = runLength;
                    mNoticeData.runStepLength_b = runLength_b;
                }
                BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
                setMileageTarget();

                mCommandList.poll();
                sendNextCommand();
            }
                break;
            case "com.zenmeno.ble.action_receive_time_format ":
                // The format defaults to 24. After it is stored, AppConstants.timeFormat is read
                // back from the database rather than taken from the extra.
                int format = intent.getIntExtra("data_after_analyze", 24);
                BraceletSql.getInstance(mContext).updateUserTimeFormat(format, AppConstants.CUR_USER_ID,
                        AppConstants.CUR_ACCOUNT_ID);

                AppConstants.timeFormat = BraceletSql.getInstance(mContext).queryUserTimeFormat(
                        AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

                mCommandList.poll();
                sendNextCommand();
                break;
            default:
                break;
            }
        }
    };
}

/*
 * Runs the home screen for a paired wristband. It loads the current user and today's figures from
 * the local database and preferences, fills ten summary tiles, and keeps the band link going
 * through the app-wide BLEService. Work with the band runs as a queue of command names in
 * mCommandList, picked by COMMAND_TYPE through getCommandList. sendNextCommand sends the head
 * without removing it; mGattUpdateReceiver removes the head when the matching reply broadcast
 * arrives and calls sendNextCommand again, until an empty queue triggers the finishing step.
 * Synced records are converted, inserted and de-duplicated, and the tiles are redrawn from the
 * stored data, while two background threads fetch app and firmware version details from the
 * server.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltezo.ble.entity.Environment;
import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.bluetoothlegatt.DeviceListActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.constants.ConfigUrlConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.UpdateVersionData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.WomenSafePeriod;
import com.zenmeno.bracelet.entity.json.UpdateFirmwareDataJson;
import com.zenmeno.bracelet.entity.json.UpdateFirmwareVersionData;
import com.zenmeno.bracelet.entity.json.UpdateVersionDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommandQueue;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.FileConstant;
import com.zenmeno.bracelet.utils.FileUtil;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SafePeriodUtil;
import com.zenmeno.bracelet.utils.ScreenManager;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UpdateManager;
import com.zenmeno.bracelet.utils.UploadDataDialog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.UploadToQQHealthTask;
import com.zenmeno.bracelet.view.DescriptionDialogByMain;
import com.zenmeno.bracelet.view.MainPageItemViewNew;
import com.umeng.message.IUmengRegisterCallback;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "NewApi", "SimpleDateFormat", "HandlerLeak" })
public class BraceletMainActivity extends BaseActivity {
    private static final String TAG = "BraceletMainActivity";
    // Request code for UserSettingActivity; onActivityResult either reconnects for a newly chosen
    // user or resumes the current user's refresh or battery query.
    private final int SWITCH_USER = 10;
    // Request code shared by WomenSafetyActivity and ImportantDatesRemind; either one returning
    // triggers a fresh reload of the user row and a resend of the cycle or reminder setting.
    private final int REQUEST_MENSTRUAL = 11;
    private ImageView mBatteryImg, mUserIconImg;
    private TextView mUserNameTv, mBraceletNameTv;
    private LinearLayout mUserInfoLayout;
    private MainPageItemViewNew mStepView, mMileageView, mCaloricView, mSleepView, mHeartRateView, mHandSurfaceTempView, mWristHumidityView, mWristTempView, mPressureView,
            mFemaleMenstrualView;
    private boolean afterSetBraceletState = true;
    
    // COMMAND_TYPE values select both the queue built by getCommandList and the finishing action
    // in sendNextCommand. The literal 5 assigned elsewhere also selects the sync queue but has no
    // finishing action.
    private static final int SYNC_DATA = 2;
    private static final int SET_FEMALE_MENSTRUAL_OR_NOTICE_IMPORTANT_DAY = 3;
    public static final String ACTION_TIMER_OUT = "com.cnlaunch.bracelet.action_time_out";
    // Static, so it outlives this activity instance. The first onStart that reaches the connect
    // step clears it, and a confirmed user switch sets it again so the next start shows the
    // connecting dialog.
    public static boolean firstTimeToMainPage = true;
    
  
    // Firmware version number read from the server by getFirmWareInfo on a background thread;
    // stays 0 until that request succeeds.
    private int serverVersion = 0;
    // Version of the connected band, parsed from the query_version reply. It stays 0 until that
    // reply arrives, and it gates which commands sendNextCommand sends or skips.
    private int firmwareVersion = 0;

    // Time of the first back press; a second press less than 2000 ms later exits the app.
    private long firstTimeCancel = 0;  
    // Preference value "yes" means the registration screen should open; onStart resets it to "no"
    // on any start after the first.
    private String isGotoRegister;
    private String sysDate = "";
    private int current_year, current_month, current_day;
    private int selectYear, selectMonth, selectDay;
    private SleepSummaryInfo mSleepCountInfo;
    private SportData mStepCountInfo;
    private NoticeData mNoticeData;
    
    // Pending command names. The head is the command whose reply is awaited; null or empty means
    // no sequence is running.
    private LinkedList<String> mCommandList;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // Created once with the activity and never reassigned, so sysDate and currentDay keep naming
    // the day the activity was created even if the screen stays open past midnight.
    private Date date = new Date();
    private List<WomenSafePeriod> womenSafePeriods;
    private int compareMonth;
    private UserInfo mCurrentUserInfo;
    private long mCurrentUserId = 0;
    private BluetoothAdapter mBluetoothAdapter;
    private BLEService mService;
    private String mDeviceName, mDeviceAddress;
    private static final int DEFAULT = 0;
    private static final int FIRST_CONNECT = 1;
    // Starts as FIRST_CONNECT; DEFAULT means no sequence is wanted, so the connect broadcast does
    // not start one.
    private int COMMAND_TYPE = FIRST_CONNECT;
    private static final int SEND_SYNC_TIME = 103;
    private static final int SEND_SET_FEMALE_MENSTRUAL = 105;
    private static final int RECONNECT_BLE_FAIL = 106;
    
    private static final int QUERY_BATTERY = 4;
    private final static int QUERY_BRACELET_STATE = 107;
    private final static int SET_BRACELET_STATE = 108;
    private final static int QUERY_DATA_UNIT = 109;
    private final static int QUERY_MAIN_DATA = 110;
    private final static int QUERY_BRACELET_PRESSURE_ALTITUDE = 1011;
    private final static int SET_BASIC_DATA = 5;
    private final static int QUERY_VERSION = 102;
    private final static int UPDATE_DATA = 101;
    private final static int SEND_COMMAND_TIME_OUT = 104;
   
    private int mUnit = 1;
    private SafePeriodUtil safePeriod;
    // Message codes for mHandler; only soft_Haveupdate has a case, the others fall through the
    // switch without effect.
    private final static int soft_Haveupdate = 501;
    private final static int soft_noupdate = 504;
	
	private final int REQUEST_ENABLE_BT = 1;
	public final int REQUEST_DEVICE = 100;
	
	// Source of the prebuilt command-name lists returned by getCommandList.
	private CommandQueue queue = new CommandQueue();
	
	// Reloads the current user, notice settings and today's counts from the database, then redraws
	// the tiles. The user row is looked up with both the stored user id and account id, and its
	// bracelet name and address become the target for the next connection.
	private void initData() {
        sysDate = sdf.format(date);
        mCurrentUserId = Remember.getLong("current_user_id", 0);
        ShowLog.i(TAG,  "current user id = " + mCurrentUserId);
        mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserId, Remember.getLong("current_account_id", 0));
        mNoticeData = BraceletSql.getInstance(mContext).queryNoticeDataByUserId(mCurrentUserInfo.userId);
        mDeviceName = mCurrentUserInfo.braceletName;
        mDeviceAddress = mCurrentUserInfo.braceletAddr;
        AppConstants.CUR_USER_ID = mCurrentUserInfo.userId;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String lastDate = sysDate;
        // From 18:00 onward the sleep summary is read for tomorrow's date, matching
        // getSleepDataList, which files sessions starting after 18:00 under the next day. At 20:30
        // on day D the query uses D+1; at 17:59 it uses D.
        if(hour >= 18){
            Date addDate = DateUtil.addDate(date, "dd", 1);
            lastDate = sdf.format(addDate);
            ShowLog.i(TAG, "last date --> " + lastDate);
        }
        mSleepCountInfo = BraceletSql.getInstance(mContext).getSleepCountByDay(String.valueOf(mCurrentUserId), lastDate, 0);
        mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(String.valueOf(mCurrentUserId), sysDate, 0);
        // A known version from 1 to 100000 draws from the detailed sport and sleep tables. A value
        // of 0, meaning no version reply yet, or any higher version uses the stored main-page row.
        // For example 100000 uses refreshUIView, while 0 or 100001 uses refreshUIViewByMainData.
        if (firmwareVersion <= 100000 && firmwareVersion != 0) {
            refreshUIView();
        }else {
            refreshUIViewByMainData();
        }
    }

    // Lists every action the receiver switch handles; a new case there only runs if its action is
    // also added here.
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenmeno.ble.action_device_connect");
        intentFilter.addAction("com.zenmeno.ble.action_device_connecting");
        intentFilter.addAction("com.zenmeno.ble.action_device_disconnect");
        intentFilter.addAction("com.zenmeno.ble.action_device_connection_timeout");
        intentFilter.addAction("com.zenmeno.ble.action_resend_command_timeout");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_weltezo_state");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_basic_info");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_version");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_unit");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_environment_show_type");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_battery");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_female_menstrual");
        intentFilter.addAction("com.zenmeno.ble.action_receive_sync_time");
        intentFilter.addAction("com.zenmeno.ble.action_receive_step_length");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_sports_data_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_sleep_data_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_heart_rate_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_environment_data_success");
		intentFilter.addAction("com.zenmeno.ble.action_frame_check_error");
		intentFilter.addAction("com.zenmeno.ble.action_receive_main_page_data");
		intentFilter.addAction("com.zenmeno.ble.action_receive_data_check_error");
        return intentFilter;
    }

    // Tag 0 shows days until the next period from the user's cycle data. Any other tag shows the
    // first upcoming reminder's text and days away, or a fixed prompt and 0 days when none is
    // pending.
    private void setFemaleViewData(int tag) {
        int nextMensesday = 0;
        if (tag == 0) {
            mFemaleMenstrualView.setName(R.string.female_menstrual_next_day);
            mFemaleMenstrualView.setImage(R.drawable.home_icon_female);
            nextMensesday = CommonMethod.getNextMensesday(mCurrentUserInfo);
        }else {
            mFemaleMenstrualView.setImage(R.drawable.home_icon_male);
            List<DateRemind> dateReminds = DateRemindUtil.getFutureDateRemind(mContext);
            if (!dateReminds.isEmpty()) {
                nextMensesday = DateRemindUtil.getRemindDateOff(dateReminds.get(0));
                mFemaleMenstrualView.setName(dateReminds.get(0).content);
            } else {
                mFemaleMenstrualView.setName(R.string.remind_important_days);
            }
        }
        // The singular unit covers 0, 1 and any negative day count; 2 or more uses the plural.
        if (nextMensesday <= 1) {
            mFemaleMenstrualView.setUnit(R.string.day);
        } else {
            mFemaleMenstrualView.setUnit(R.string.days);
        }
        mFemaleMenstrualView.setData((int)nextMensesday);
    }


    // Shows "me" for the main user or when no remark name is set, and the literal string "null"
    // counts as unset. The icon and battery image follow the service state: 1002 shows the linked
    // icon and battery, any other value the unlinked icon. When there is no service they are left
    // unchanged.
    private void setUserInfoView() {
        if (mCurrentUserInfo.mainUserTag == 1 || mCurrentUserInfo.braceletRemarksName == null
                || "".equals(mCurrentUserInfo.braceletRemarksName)
                || "null".equals(mCurrentUserInfo.braceletRemarksName)) {
            mUserNameTv.setText(getResources().getString(R.string.me));
        } else {
            mUserNameTv.setText(mCurrentUserInfo.braceletRemarksName);
        }
        if (mCurrentUserInfo.braceletName == null || "".equals(mCurrentUserInfo.braceletName)
                || "null".equals(mCurrentUserInfo.braceletName)) {
            mBraceletNameTv.setText(getResources().getString(R.string.no_band));
            mBatteryImg.setVisibility(View.GONE);
        } else {
            mBraceletNameTv.setText(mCurrentUserInfo.braceletName);
        }
        if (mService != null) {
            if (mService.getConnectionState() != 1002) {
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                mBatteryImg.setVisibility(View.INVISIBLE);
            } else {
                mUserIconImg.setImageResource(R.drawable.home_icon_goloband);
                mBatteryImg.setVisibility(View.VISIBLE);
            }
        }
    }

    // type is the battery state reported by the band. State 0 draws the stored level, where 0 to 5
    // picks one of six images and any other value, such as the initial -1, hides the image. State
    // 1 shows the charging image and state 2 the full image. Other states leave the image as it
    // was.
    private void setBatteryWidget(int type) {
        if (type == 0) {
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
        }
        else if (type == 1) {
            mBatteryImg.setVisibility(View.VISIBLE);
            mBatteryImg.setImageResource(R.drawable.battery_charge);
        }
        else if (type == 2) {
            mBatteryImg.setVisibility(View.VISIBLE);
            mBatteryImg.setImageResource(R.drawable.battery100);
        } 
    }

    // Cleared when sharing starts, so the onStart that runs on return from the share screen stops
    // before reconnecting; onResume sets it back right after.
    private boolean showDeviceList = true;
    // Copy of the "exit_current_app" preference read in onStart; onBackPressed uses it to skip the
    // double-press check.
    private boolean exit = false;
    
    // Runs the start-up sequence each time the screen becomes visible. It can exit, open
    // registration, ask for Bluetooth, open the device list when no band is bound, or queue
    // commands and connect after a one-second delay. onActivityResult calls this again after
    // Bluetooth is enabled, so every step must tolerate running twice.
    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
        exit = Remember.getBoolean("exit_current_app", false);
        // The flag is reset before onBackPressed so that it fires only once; with exit true,
        // onBackPressed ends the app without the double-press check.
        if(exit){
            Remember.putBoolean("exit_current_app", false);
            onBackPressed();
        }else{
            isGotoRegister = Remember.getString("is_goto_register", "");
            String firstStart = Remember.getString("firstStart", "");
            // On the very first start only "firstStart" is written, so a pending registration
            // request survives. On every later start a leftover "yes" is changed to "no", which
            // means registration can open only on that first start.
            if(!"false".equals(firstStart)){
                Remember.putString("firstStart", "false");
            }else{
                if("yes".equals(isGotoRegister)){
                    isGotoRegister = "no";
                    Remember.putString("is_goto_register", "no");
                }
            }
            if("yes".equals(isGotoRegister)){
                Intent intent = new Intent(mContext, RegisteredActivity.class);
                startActivity(intent);
            }
            // Runs even when the registration screen was just launched, so the user data and tiles
            // are ready when the user returns.
            initData();
            // Stops here when Bluetooth is off, because checkBLE has opened the enable dialog and
            // the REQUEST_ENABLE_BT result will call onStart again.
            if(!checkBLE() || ("yes".equals(isGotoRegister))){
                return;
            }
            if (!showDeviceList)
            {
                return;
            }
            // No bound band, including the literal name "null", sends the user to pick one; the
            // REQUEST_DEVICE result then connects.
            if (mCurrentUserInfo == null
                    || mCurrentUserInfo.braceletName == null
                    || "".equals(mCurrentUserInfo.braceletName) 
                    || "null".equals(mCurrentUserInfo.braceletName)) {
                ShowLog.i(TAG, "not band bracelet");
                mDeviceAddress = null;
                Intent intent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(intent, REQUEST_DEVICE);
                return;
            }
            else
            {
                mDeviceAddress = mCurrentUserInfo.braceletAddr;
            }

            // On the first visit no list is built here. The connect broadcast builds the
            // FIRST_CONNECT queue once the link is up, because COMMAND_TYPE is no longer DEFAULT.
            if (firstTimeToMainPage) {
                showProgressDialog(getResources().getString(R.string.please_wait),
                        getResources().getString(R.string.connecting), true);
                COMMAND_TYPE = FIRST_CONNECT;
                firstTimeToMainPage = false;
            }
            else
            {
                ShowLog.i(TAG, "AppConstants.mainRefreshTag = " + AppConstants.mainRefreshTag);
                // mainRefreshTag set by a manual refresh that did not finish picks the literal 5,
                // which runs the sync queue again. Otherwise only the battery is queried.
                if (AppConstants.mainRefreshTag)
                {
                    showProgressDialog(getResources().getString(R.string.please_wait),
                            getResources().getString(R.string.connecting), true);
                    COMMAND_TYPE = 5;
                }
                else
                {
                    COMMAND_TYPE = QUERY_BATTERY;
                }
                mCommandList = getCommandList();
            }
            // The one-second delay runs before the state check. Any state other than 1001 takes
            // the already-linked path and sends the next queued command, which returns at once
            // when the service is null. State 1001 starts a connection, and the connect broadcast
            // then starts the queue.
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mService == null
                            || mService.getConnectionState() != 1001)
                    {
                        mUserIconImg.setImageResource(R.drawable.home_icon_goloband);
                        ShowLog.i(TAG, "onstart device already connected");
                        sendNextCommand();
                        return;
                    }

                    try
                    {
                        mService.connectBLE(mDeviceAddress, true, 0);
                        mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    // Returns true only when an adapter exists and it is already on.
    // Otherwise the system enable dialog is opened and the result arrives as REQUEST_ENABLE_BT.
    private boolean checkBLE() {
        // The local adapter below shadows the mBluetoothAdapter field, so this check does not
        // touch the field set in initEvent.
        boolean result = false;
        BluetoothManager bluetoothManager = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter no dialog opens and false is returned; initEvent has already called
        // finish in that case.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Ask user to enabled bluetooth
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                result = true;
            }
        }  
        return result;
    }
    
    // Sends the command at the head of mCommandList. The head is only peeked; the reply handler in
    // mGattUpdateReceiver removes it and calls back here, so exactly one command is in flight.
    // Commands that the band's version cannot take are removed and skipped at once by recursion.
    // An empty queue runs the finishing step for COMMAND_TYPE, and a band in firmware upgrade
    // blocks sending altogether.
    private void sendNextCommand() {
        if (mService == null) {
            return;
        }
        if (!mService.getIsUpgradingState()) {
            if (mCommandList != null && mCommandList.peek() != null) {
                String command = mCommandList.peek();
                // The case labels must match, character for character, the strings CommandQueue
                // puts into its lists; an unmatched name is neither sent nor removed, so the
                // sequence stops there.
                switch (command) {
                case "query_state":
                    ShowLog.i(TAG, "send query weltezo state");
                    mService.sendQueryWeltezoStateComm();
                    break;
                case "basic_info":
                    // Weight is cast to int, so 65.8 is sent as 65.
                    mService.sendSetBasicInfoComm(mCurrentUserInfo.height, (int) mCurrentUserInfo.weight);
                    break;
                case "query_version":
                    mService.sendQueryVersionComm();
                    break;
                case "query_step_length":
                    // Step length is queried only above 100002. At exactly 100002 the command is
                    // removed and the next one is sent at once.
                    if (firmwareVersion > 100002) {
                        mService.sendQueryStepLength();
                    }
                    else {
                        mCommandList.poll();
                        sendNextCommand();
                    }
                    break;
                case "query_unit":
                    mService.sendQueryUnitComm();
                    break;
                case "query_environment_type":
                    if (firmwareVersion > 100002) {
                        mService.sendQueryEnvironmentShowTypeComm();
                    }
                    else {
                        mCommandList.poll();
                        sendNextCommand();
                    }
                    break;
                case "qurey_battery":
                    mService.sendQueryBatteryComm();
                    break;
                case "set_female_menstrual_or_important_data_notice":
                    // Non-female users get the next important-date reminder, which needs a version
                    // above 100002. Females aged 10 to 60 get the cycle switched on or off
                    // according to updateMenstrualTag. Everyone else gets it switched off, so a
                    // 61-year-old female sends the off command.
                    if (mCurrentUserInfo.sex != 0) {
                        if (firmwareVersion > 100002) {
                            sendImportantData();
                        }
                        else {
                            mCommandList.poll();
                            sendNextCommand();
                        }
                    } else if (mCurrentUserInfo.age >= 10
                            && mCurrentUserInfo.age <= 60) {
                        if (mCurrentUserInfo.updateMenstrualTag == 1) {
                            int nextMensesday = CommonMethod
                                    .getNextMensesday(mCurrentUserInfo);
                            mService.sendSetFemaleMenstrualOnComm(
                                    mCurrentUserInfo.menstruationCycle, nextMensesday);
                            ShowLog.i(TAG,
                                    "set female on, cycle --> " + mCurrentUserInfo.menstruationCycle + ", next day --> " + nextMensesday);
                        } else {
                            mService.sendSetFemaleMenstrualOffComm();
                            ShowLog.i(TAG, "set female off");
                        }
                    } else {
                        mService.sendSetFemaleMenstrualOffComm();
                        ShowLog.i(TAG, "set female off");
                    }
                    // The auto-upload broadcast runs right after the cycle or reminder command is
                    // sent, before its reply arrives.
                    autoUploadDatas();
                    break;
                case "time_sync":
                    mService.sendTimeSyncComm();
                    break;
                case "sync_sports_data":
                    // Each sync command shows its own progress text; the dialog stays up until the
                    // queue drains or a failure broadcast dismisses it.
                    mService.sendSyncSportsDatas(true);
                    showProgressDialog(this.getResString(R.string.please_wait), this.getResString(R.string.sync_sport), true);
                    break;
                case "sync_sleep_data":
                    mService.sendSyncSleepDatas(true);
                    showProgressDialog(this.getResString(R.string.please_wait), this.getResString(R.string.sync_sleep), true);
                    break;
                case "sync_heart_rate_data":
                    mService.sendSyncHeartRateDatas(true);
                    showProgressDialog(this.getResString(R.string.please_wait), this.getResString(R.string.sync_pulse_history), true);
                    break;
                case "sync_environment_data":
                    mService.sendSyncEnvironmentDatas(true);
                    showProgressDialog(this.getResString(R.string.please_wait), this.getResString(R.string.sync_temp_humidity_and_pressure), true);
                    break;
                case "query_main_page_data":
                    // The threshold here is 100002 inclusive, unlike the step-length and
                    // environment checks. Older bands have today's steps read from the local table
                    // and drawn with refreshUIView instead of asking the band.
                    if (firmwareVersion >= 100002) {
                        mService.sendQueryMainPageData();
                    } else {
                        mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(String.valueOf(mCurrentUserId), sysDate, 0);
                        refreshUIView();
                    mCommandList.poll();
                        sendNextCommand();
                    }
                    break;
                }
                
            } else {
                // Empty or missing queue: the sequence has finished. A manual sync shows a success
                // toast and starts both uploads, a first connect starts only the health upload,
                // and the literal 5 and battery queries only close the dialog. COMMAND_TYPE
                // returns to DEFAULT in every case.
                AppConstants.mainRefreshTag = false;
                int toastTextID = 0;
                switch (COMMAND_TYPE) {
                case SYNC_DATA:
                    toastTextID = R.string.sync_success;
                    autoUploadDatas();
                    // The health upload runs only when the "have_logged_to_qq" preference is true,
                    // and it uses the stored current user id.
                    if (Remember.getBoolean("have_logged_to_qq", false)) {
                        UploadToQQHealthTask uploadToQQTask = new UploadToQQHealthTask(
                                getApplicationContext(), Remember.getLong(
                                        "current_user_id", 0));
                        uploadToQQTask.excute();
                    }
                    break;
                case FIRST_CONNECT:
                    if (Remember.getBoolean("have_logged_to_qq", false)) {
                        UploadToQQHealthTask uploadToQQTask = new UploadToQQHealthTask(
                                getApplicationContext(), Remember.getLong(
                                        "current_user_id", 0));
                        uploadToQQTask.excute();
                    }
                    break;
                default:
                    break;
                }
                COMMAND_TYPE = DEFAULT;
                if (toastTextID != 0) {
                    Toast.makeText(mContext, toastTextID, Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }
        } else {
            // While the band upgrades, a first-connect sequence is dropped quietly; any other
            // sequence shows a notice whose button drops it.
            if (COMMAND_TYPE == FIRST_CONNECT) {
                dismissProgressDialog();
                dismissNoticeDialog();
                COMMAND_TYPE = DEFAULT;
                mCommandList = null;
            } else {
                showNoticeDialog(getResString(R.string.notices),
                        getResString(R.string.upgrading_please_wait),
                        new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                dismissNoticeDialog();
                                dismissProgressDialog();
                                COMMAND_TYPE = DEFAULT;
                                mCommandList = null;
                            }
                        }, R.string.ok, null, R.string.ok);
            }
        }
    }

    private String getResString(int stringId) {
        return getResources().getString(stringId);
    }

    // Fires the auto-upload broadcast only when the current account's auto-upload flag in the
    // database is exactly 1.
    private void autoUploadDatas() {
        if (1 == BraceletSql.getInstance(mContext).getAccountAutoUploadTag(
                AppConstants.CUR_ACCOUNT_ID)) {
            Intent intent = new Intent("com.zenmeno.bracelet.autoUpload");
            sendBroadcast(intent);
        }
    }
    
    // Returns the existing list whenever it still holds commands, so a new COMMAND_TYPE only takes
    // effect once the old list has drained or been set to null. For DEFAULT or any unlisted type
    // the result is an empty list, which sendNextCommand treats as finished.
    private LinkedList<String> getCommandList() {
        LinkedList<String> mCommandList = null;
        
        if (this.mCommandList != null && this.mCommandList.size() > 0) {
            mCommandList = this.mCommandList;
        } else {
            mCommandList = new LinkedList<String>();
            switch (COMMAND_TYPE) {
            case FIRST_CONNECT:
                mCommandList = queue.getMainPageFirstConnectCommandQueue();
                break;
            case SYNC_DATA:
                mCommandList = queue.getSyncDataCommandQueue();
                break;
            case 5:
                mCommandList = queue.getSyncDataCommandQueue();
                break;
            case SET_FEMALE_MENSTRUAL_OR_NOTICE_IMPORTANT_DAY:
                mCommandList = queue.getSetFemaleMenstrualCommandQueue(false);
                break;
            case QUERY_BATTERY:
                mCommandList = queue.getBatteryCommandQueue();
                break;
            default:
                break;
            }
        }
        return mCommandList;
    }

    // Fills the shared mNoticeData object in place with the default goals and ranges, then inserts
    // it as a new row for the given user.
    private void createDefaultNoticeDataForUser(long userId) {
        mNoticeData.userId = userId;
        mNoticeData.noticeStep = 10000;
        mNoticeData.stepLength = 0;
        mNoticeData.stepLength_b = 0;
        mNoticeData.noticeHeartRate = 100;
        mNoticeData.heartRateChangeCycle = 7;
        mNoticeData.noticeTempRange = 4;
        mNoticeData.noticeTempRange_b = 7;
        BraceletSql.getInstance(mContext).insertNotice(mNoticeData);
    }

    // Treats notice data as unset when all six range and step-length fields are zero. noticeStep
    // is not checked, so a row with only a step goal still counts as unset.
    private boolean ifNoticeDataIsNull(NoticeData data) {
        boolean result = false;
        if (data.stepLength == 0 && data.stepLength_b == 0 && data.noticeTempRange_b == 0
                && data.noticeTempRange == 0 && data.heartRateChangeCycle == 0 && data.noticeHeartRate == 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
            if (resultCode == Activity.RESULT_OK) {
                onStart();
            } else {
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        case REQUEST_DEVICE: // Device list activity callback
            // The picked name and address are stored in the fields only. They are written to the
            // user row and the database when the connect broadcast arrives, and the 500 ms delay
            // comes before connectBLE.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String address = data.getExtras().getString(
                        DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                if (!address.equals(mDeviceAddress)) {
                    mDeviceAddress = address;
                }
                mDeviceName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                mDeviceAddress = address;
                ShowLog.i(TAG, "result address is = " + mDeviceAddress);
                showProgressDialog(getResources().getString(R.string.please_wait),
                        getResources().getString(R.string.connecting), false);
                COMMAND_TYPE = FIRST_CONNECT;
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mService.connectBLE(mDeviceAddress, true, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } else {
                dismissProgressDialog();
            }
            break;
        case SWITCH_USER:
            mBatteryImg.setVisibility(View.INVISIBLE);
            if (resultCode == Activity.RESULT_OK) {
                ShowLog.i(TAG, "exchange bracelet, disconnect current bracelet");
                // Resetting the level to -1 hides the battery image until a new battery reply
                // arrives, and initData reloads everything for the newly chosen user.
                mBatteryLevel = -1;
                mService.disconnect();
                firstTimeToMainPage = true;
                COMMAND_TYPE = FIRST_CONNECT;
                initData();
            } else {
                if (AppConstants.mainRefreshTag) {
                    showProgressDialog(getResources().getString(R.string.please_wait),
                            getResources().getString(R.string.connecting), false);
                    COMMAND_TYPE = 5;
                } else {
                    COMMAND_TYPE = QUERY_BATTERY;
                }
                // The list is only built here. Sending happens the next time sendNextCommand runs,
                // such as from onStart's delayed runnable.
                mCommandList = getCommandList();
            }
            break;
        case REQUEST_MENSTRUAL:
            mBatteryImg.setVisibility(View.INVISIBLE);
            //update main activity view data after function female menstrual set
            mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserInfo.userId, mCurrentUserInfo.accountId);
            ShowLog.i(TAG, "return to send set female menstrual");
            showProgressDialog(getResources().getString(R.string.please_wait), getResources().getString(R.string.connecting), false);
            COMMAND_TYPE = SET_FEMALE_MENSTRUAL_OR_NOTICE_IMPORTANT_DAY;
            mCommandList = getCommandList();
            sendNextCommand();
            break;
        default:
            break;
        }
    }

    // Sends the nearest upcoming reminder's cycle and days-away to the band. When there are no
    // reminders, or the first one is past with cycleType 0, the off command is sent. A past
    // reminder with cycleType 2 is still sent with its negative day count, and any other cycleType
    // sends nothing.
    private void sendImportantData() {
        List<DateRemind> futureDateRemind = DateRemindUtil.getFutureDateRemind(mContext);
        if (futureDateRemind.size() > 0) {
            DateRemind info = futureDateRemind.get(0);
            int dateCycle = DateRemindUtil.getRemindDateNextCycle(info);
            int nextTimes = DateRemindUtil.getRemindDateOff(info);
            ShowLog.i(TAG, "send import time remind, data info " + info.toString());
            if (nextTimes >= 0) {
                mService.sendSetImportantDataComm(dateCycle, nextTimes);
            } else {
                if (info.cycleType == 0) {
                    ShowLog.i(TAG, "no important data send 0");
                    mService.sendSetFemaleMenstrualOffComm();
                } else if (info.cycleType == 2){
                    mService.sendSetImportantDataComm(dateCycle, nextTimes);
                }
            }
        } else {
            ShowLog.i(TAG, "no important data send 0");
            mService.sendSetFemaleMenstrualOffComm();
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int tag = v.getId();
        switch (tag) {
        case R.id.baseback:
            if (!CommonMethod.isFastDoubleClick()) {
                uploadData();
            }
            break;
        // The overflow button inflates a fresh menu view and popup on every press.
        case R.id.baseEnter:
            shareDeletePopwind(getDetailsPick(), baseEnter);
            break;
        // Manual sync. mainRefreshTag is set before the queue is built, so an interrupted sync is
        // retried on the next start. The queue is sent now when the state is 1002, or after the
        // connect broadcast otherwise.
        case R.id.baseEnter_temp:
            if (mService.getIsUpgradingState()) {
                Toast.makeText(mContext, R.string.device_updating, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mCurrentUserInfo.braceletName != null
                    && !"".equals(mCurrentUserInfo.braceletName)
                    && !"null".equals(mCurrentUserInfo.braceletName)) {
                showProgressDialog(getResources().getString(R.string.please_wait),
                        getResources().getString(R.string.connecting), false);
                AppConstants.mainRefreshTag = true;
                COMMAND_TYPE = SYNC_DATA;
                mCommandList = getCommandList();
                if (mService.getConnectionState() != 1002) {
                    try {
                        mService.connectBLE(mDeviceAddress, true, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sendNextCommand();
                }

            } else {
                // The "cancel" text sits on the positive button, which does nothing, and the "ok"
                // text on the negative button opens the device list.
                new CustomerDialog.Builder(this, 4)
                        .setTitle(getResources().getString(R.string.progress_title_band_bracelet))
                        .setMessage(
                                getResources().getString(
                                        R.string.progress_message_if_band_bracelet))
                        .setPositiveButton(getResources().getString(R.string.cancel),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.ok),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        Intent intent = new Intent(mContext, DeviceListActivity.class);
                                        startActivityForResult(intent, REQUEST_DEVICE);
                                    }
                                }).create().show();
            }
            break;
        case R.id.action_set:
            if (shareDeletepopwindWind != null) {
                shareDeletepopwindWind.dismiss();
            }
            startActivity(new Intent(this, MoreActivity.class));
            break;
        case R.id.action_share:
            if (shareDeletepopwindWind != null) {
                shareDeletepopwindWind.dismiss();
            }
            if (!CommonMethod.isNetworkAccessiable(mContext)) {
                Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                return;
            }
            // Turning showDeviceList off stops the next onStart from reconnecting when the share
            // screen closes; the overflow button is re-enabled only by the share completion
            // callback.
            if(!CommonMethod.isFastDoubleClick()) {
                baseEnter.setClickable(false);
                showDeviceList = false;
                new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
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
        case R.id.person_layout:
            // Blocked when there is no service as well as during an upgrade, and both cases show
            // the same upgrading toast.
            if (mService == null || mService.getIsUpgradingState()) {
                Toast.makeText(mContext, R.string.device_updating, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, UserSettingActivity.class);
            startActivityForResult(intent, SWITCH_USER);
            break;
        case R.id.main_page_item_new_step:
            // Go to walk modle
            ShowLog.i(TAG, "to walk modle");
            Intent walkIntent = new Intent(this, SportsActivity.class);
            // sportsType 0, 1 and 2 select steps, mileage and calories, each passed with its own
            // target; the mileage target is cast to int.
            walkIntent.putExtra("sportsType", 0);
            walkIntent.putExtra("target", mCurrentUserInfo.sportsTarget);
            startActivity(walkIntent);
            break;
        case R.id.main_page_item_new_mileage:
            // Go to mileage modle
            ShowLog.i(TAG, "to mileage modle");
            Intent mileageIntent = new Intent(this, SportsActivity.class);
            mileageIntent.putExtra("sportsType", 1);
            mileageIntent.putExtra("target", (int)mCurrentUserInfo.mileageTarget);
            startActivity(mileageIntent);
            break;
        case R.id.main_page_item_new_carolie:
            // Go to carolie modle
            ShowLog.i(TAG, "to carolie modle");
            Intent carolieIntent = new Intent(this, SportsActivity.class);
            carolieIntent.putExtra("sportsType", 2);
            carolieIntent.putExtra("target", mCurrentUserInfo.calorieTarget);
            startActivity(carolieIntent);
            break;
        case R.id.main_page_item_new_sleep:
            // Go to sleep modle
            ShowLog.i(TAG, "to sleep modle");
            Intent sleepIntent = new Intent(this, SleepDataShowActivity.class);
            sleepIntent.putExtra("target", mCurrentUserInfo.sleepTarget);
            startActivity(sleepIntent);
            break;
        case R.id.main_page_item_new_heart_rate:
            // Go to heart rate modle
            ShowLog.i(TAG, "to heart rate modle");
            Intent heartRateIntent = new Intent(this, HeartRateENVActivity.class);
            heartRateIntent.putExtra("type", 0);
            startActivity(heartRateIntent);
            break;
        case R.id.main_page_item_new_surface_temp:
            // Go to surface temperature modle
            ShowLog.i(TAG, "to surface temp modle");
            Intent surfaceTempIntent = new Intent(this, HeartRateENVActivity.class);
            surfaceTempIntent.putExtra("type", 1);
            startActivity(surfaceTempIntent);
            break;
        case R.id.main_page_item_new_wrist_humidity:
            // Go to wrist humidity modle
            ShowLog.i(TAG, "to wrist humidity modle");
            Intent wristHIntent = new Intent(this, HeartRateENVActivity.class);
            // The type extra is 1 for surface temperature, 3 for humidity, 2 for wrist temperature
            // and 4 for pressure, so the numbers do not follow tile order.
            wristHIntent.putExtra("type", 3);
            startActivity(wristHIntent);
            break;
        case R.id.main_page_item_new_wrist_temp:
            // Go to wrist temp modle
            ShowLog.i(TAG, "to wrist temp modle");
            Intent wristTIntent = new Intent(this, HeartRateENVActivity.class);
            wristTIntent.putExtra("type", 2);
            startActivity(wristTIntent);
            break;
        case R.id.main_page_item_new_pressure:
            // Go to pressure modle
            ShowLog.i(TAG, "to pressure modle");
            Intent pressureIntent = new Intent(this, HeartRateENVActivity.class);
            pressureIntent.putExtra("type", 4);
            startActivity(pressureIntent);
            break;
        case R.id.main_page_item_new_female_menstrual:
            // Go to female menstrual modle
            ShowLog.i(TAG, "to female menstrual modle");
            if (mService.getIsUpgradingState()) {
                Toast.makeText(mContext, R.string.device_updating, Toast.LENGTH_SHORT).show();
                return;
            }
            // Uses the same rules as the tile's content. Females aged 10 to 60 edit cycle data;
            // male users need a bound address and version 100003 or later for reminders; anyone
            // else gets no action.
            if (mCurrentUserInfo.sex == 0
                    && (mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60)) {
                Intent menstrualIntent = new Intent(this, WomenSafetyActivity.class);
                startActivityForResult(menstrualIntent, REQUEST_MENSTRUAL);
            } else if (1 == mCurrentUserInfo.sex) {
                if (mDeviceAddress == null || "".equals(mDeviceAddress)) {
                    showNeedBindDialog();
                    return;
                }
                if (firmwareVersion < 100003) {
                    showNoticeDialog(getResources().getString(R.string.notices), getResources()
                            .getString(R.string.firmware_version_not_support),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    dismissNoticeDialog();
                                }
                            }, R.string.ok, null, R.string.cancel);
                } else {
                    Intent remindIntent = new Intent(mContext, ImportantDatesRemind.class);
                    startActivityForResult(remindIntent, REQUEST_MENSTRUAL);
                }

            }
            break;
        default:
            break;
        }
    }
    
    // Same bind prompt as the one inlined for the sync button. Its "ok" text opens the device
    // list, and the result arrives as REQUEST_DEVICE.
    private void showNeedBindDialog() {
        new CustomerDialog.Builder(this, 4).setTitle(getResources().getString(R.string.progress_title_band_bracelet))
                .setMessage(getResources().getString(R.string.progress_message_if_band_bracelet))
                .setPositiveButton(getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialoginterface, int i) {
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.ok),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialoginterface, int i) {
                                Intent intent = new Intent(mContext, DeviceListActivity.class);
                                startActivityForResult(intent, REQUEST_DEVICE);
                            }
                        }).create().show();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_main_nnnnnew;
    }

    @Override
    protected void preInitView() {
        sysDate = sdf.format(date);
    }

    @Override
    protected void initView() {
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
    }

    @Override
    protected void initViewListener() {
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
    }

    @SuppressLint("NewApi")
    @Override
    protected void initEvent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mService = BraceletApp.getService(); 
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_up);
        baseEnter.setImageResource(R.drawable.act_bar_more);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_rotate);
        baseEnterTemp.setVisibility(View.VISIBLE);
        showHead.setText(R.string.app_name);
        showHead.setTextColor(Color.BLACK);
        
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        manager = new UpdateManager(this);
        getVersionInfo();
        getFirmWareInfo();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
    }

   
    @Override
    public void onBackPressed() {
        if(exit){
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
            super.onBackPressed();
        }else {
            if (firstTimeCancel + 2000 > System.currentTimeMillis()) {
                mService.disconnect();
                ScreenManager.getScreenManager().popAllActivityExceptMain(BraceletMainActivity.class);
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(getPackageName());
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), R.string.click_again_to_exit, Toast.LENGTH_SHORT)
                        .show();
                firstTimeCancel = System.currentTimeMillis();
            }
        }
    }

    private PopupWindow shareDeletepopwindWind = null;

    // Each item's clicks go to this activity's onClick, which dismisses the popup before acting.
    private View getDetailsPick() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.action_details_popwindow, null);
        LinearLayout action_share = (LinearLayout) view.findViewById(R.id.action_share);
        LinearLayout action_set = (LinearLayout) view.findViewById(R.id.action_set);
        LinearLayout action_help = (LinearLayout) view.findViewById(R.id.action_help);
        action_share.setOnClickListener(this);
        action_set.setOnClickListener(this);
        action_help.setOnClickListener(this);
        return view;
    }
    
    // The popup is focusable with a background drawable, so a touch outside closes it. The x
    // offset of 35 dp minus the popup width moves it left of the anchor: with a 150 px width and
    // 2x density it sits 80 px left, and 20 px below.
    private void shareDeletePopwind(View view, View local_parent) {
        shareDeletepopwindWind = new PopupWindow(view, getResources().getDimensionPixelSize(
                R.dimen.set_popwind_width), LayoutParams.WRAP_CONTENT);
        shareDeletepopwindWind.setFocusable(true);
        // 设置允许在外点击消失
        shareDeletepopwindWind.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击屏幕其他地方弹出框消失
        shareDeletepopwindWind.setTouchable(true);
        shareDeletepopwindWind.setOutsideTouchable(true);
        shareDeletepopwindWind.setContentView(view);
        // 设置菜单显示的位置
        shareDeletepopwindWind.showAsDropDown(local_parent, DensityUtils.dp2px(mContext, 35)
                - getResources().getDimensionPixelSize(R.dimen.set_popwind_width), 20);
        shareDeletepopwindWind.update();
    }


    // Touching outside does not close the help dialog; cancelling it, for example with back, also
    // dismisses any progress dialog.
    private void showNoticeDialogByMain() {
        DescriptionDialogByMain myDialog = new DescriptionDialogByMain(this);
        // 点击非dialog区域不关闭
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                dismissProgressDialog();
            }
        });
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    // Progress dialogs opened through this helper always use true as the third argument.
    protected void setProgressDialogTitle(String title, String message) {
        showProgressDialog(title, message, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Called on every touch or key event while this screen is in front.
        ScreenManager.getScreenManager().popAllUpActivity(BraceletMainActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseBack.setClickable(true);
        showDeviceList = true;
        ShowLog.i(TAG, "onResume");
        if (ifNoticeDataIsNull(mNoticeData)) {
            createDefaultNoticeDataForUser(mCurrentUserId);
        }
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ShowLog.i(TAG, "onRestart");
    }

    @Override
    protected void onPause() {
        // While paused the receiver is off, so band replies that arrive during this time are not
        // delivered here.
        super.onPause();
        baseBack.setClickable(false);
        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
        ShowLog.i(TAG, "activity pause");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closes a still-open device picker when this screen leaves view.
        if(DeviceListActivity.getInstance() != null){
            DeviceListActivity.getInstance().finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShowLog.i(TAG, "activity destroy");
    }

    // -1 until the first battery reply; any value outside 0 to 5 hides the battery image.
    private int mBatteryLevel = -1;
    private void uploadData() {
        // The app data directory is copied into the cache before the network and login checks, so
        // the copy happens even when the upload stops there.
        FileUtil.copyDataToCacheDir("data/data/com.zenmeno.bracelet", FileUtil.getDiskCacheDir(mContext, "data"));
        if (!CommonMethod.isNetworkAccessiable(mContext)) {
            Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            return;
        }else if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
            .setTitle(getResources().getString(R.string.nologin))
            .setMessage(getResources().getString(R.string.remindlogin))
            .setPositiveButton(getResources().getString(R.string.base_cancel),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    })
            .setNegativeButton(getResources().getString(R.string.login_btn),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(BraceletMainActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {
            selectBraceletUser();
        }
    }

    // Only the negative button starts work: it receives the chosen band user ids and runs
    // UploadTask, which shows a progress dialog before it starts and a success or failure toast
    // when it ends.
    private void selectBraceletUser() {
        UploadDataDialog updataDialog = new UploadDataDialog(new UploadDataDialog.DialogClickListener() {
            @Override
            public void OnPositiveClick() {
            }

            @Override
            public void OnNegativeClick(List<Long> selectedBUserIds) {
                new UploadTask(mContext, selectedBUserIds, new UploadTask.OnUploadListener() {
                    @Override
                    public void onPreUpload() {
                        showProgressDialog(getResources().getString(R.string.upload_title),
                                getResources()
                                        .getString(R.string.uploading), false);
                    }

                    @Override
                    public void onPostUpload(boolean isSuccessed, int errorCode) {
                        dismissProgressDialog();
                        if (isSuccessed) {
                            Toast.makeText(mContext, R.string.upload_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.upload_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        updataDialog.show(getSupportFragmentManager(), "UploadData");
    }
    
    private List<byte[]> getFirmwareSourceData() {
        // The file name is built from the server version, so serverVersion 100005 gives
        // FILE_FIREWARE + "SmartRing_0_100005.bin"; the read stays empty until getFirmWareInfo has
        // run.
        String FILE_PATH = FileConstant.FILE_FIREWARE + "SmartRing_0_" + serverVersion + ".bin";
        ShowLog.i(TAG, "path --> " + FILE_PATH);
        List<byte[]> hex = CommonMethod.getFromFile(FILE_PATH);
        return hex;
    }
    
    // Latest app version data from the server, written by the getVersionInfo thread before it
    // posts soft_Haveupdate.
    private UpdateVersionData datas = null;
    private UpdateManager manager = null;
    // Created with the activity on the main thread, so the update prompt and the delayed connect
    // runnables posted here run on the UI thread.
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case soft_Haveupdate:
            	manager.checkUpdate(datas,false);
                break;
            }
        }
    };

    public Handler handler = new Handler();

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    // 检测最新的版本
    public void getVersionInfo() {
        // Network work runs on a new thread. A response with code 0 stores the version data and
        // asks UpdateManager whether it is newer; only then is the flag set and the prompt posted
        // to mHandler. Code other than 0 posts 401, an empty body posts 400, and exceptions are
        // only printed. Without a network only a toast is shown.
        if (CommonMethod.isNetworkAccessiable(this)) {
            new Thread() {
                public void run() {
                    try {
                        String url = ServiceUrlsUtil.getInstance(BraceletMainActivity.this).search(ConfigUrlConstants.CONFIG_VERSION);
                        String content = BraceletHelper.getInstance().getVersion(
                                url);
                        ShowLog.i(TAG, "content===" + content);
                        
                        if (!TextUtils.isEmpty(content)) {
                            UpdateVersionDataJson versionDataJson = (UpdateVersionDataJson) JsonUtils
                                    .parseJson2Obj(content, UpdateVersionDataJson.class);
                            if(versionDataJson.code == 0){
                                datas = versionDataJson.data;
                                ShowLog.i(TAG, "datas===" + String.valueOf(datas));
                                // 当发现新版本时
                                if (manager.isUpdate(datas)) {
                                    // 判断新版本
                                    AppConstants.isShowUpdate = true;
                                    mHandler.sendEmptyMessage(soft_Haveupdate);
                                    
                                } else {
                                    AppConstants.isShowUpdate = false;
                                }
                            }else{
                                mHandler.sendEmptyMessage(401);
                            }

                        }else{
                            mHandler.sendEmptyMessage(400);
                        }
                    } catch (Exception e) {
                        
                        e.printStackTrace();
                    }
                    
                }
            }.start();
        } else {
            Toast.makeText(this, R.string.pleasechecknet,
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Fetches the newest firmware version and download link on a background thread and saves both
    // to preferences as well as serverVersion. Nothing happens without a network or on an empty or
    // non-zero-code response.
    public void getFirmWareInfo() {
        ShowLog.i(TAG, "get firmware version");
        if (CommonMethod.isNetworkAccessiable(this)) {
            new Thread() {
                public void run() {
                    ShowLog.i(TAG, "get firmware version thread start");
                    try {
                        String url = ServiceUrlsUtil.getInstance(mContext).search(ConfigUrlConstants.CONFIG_BRACELET_GET_VERSION);
                        String content = BraceletHelper.getInstance().getBraceletVersion(url);
                        ShowLog.i(TAG, "get bracelet firmware version, content --> " + content);
                        if (!TextUtils.isEmpty(content)) {
                            UpdateFirmwareDataJson firmwareDataJason = (UpdateFirmwareDataJson) JsonUtils.parseJson2Obj(content, UpdateFirmwareDataJson.class);
                            if(firmwareDataJason.code == 0){
                                UpdateFirmwareVersionData firmwareData = firmwareDataJason.data;
                                String firmwareDownLoadurl = firmwareData.url;
                                Remember.putString("newest_firmware_url", firmwareDownLoadurl);
                                serverVersion = firmwareData.versionNumber;
                                Remember.putInt("current_firmware_version_in_server", serverVersion);
                                ShowLog.i(TAG, "get firmware info in server, version : " + serverVersion + ", download url : " + firmwareDownLoadurl);
                                if (CommonMethod.ifFirmwarePackageExist(mContext, 0)) // 如果本地已存在最新固件
                                {
                                    ShowLog.i(TAG, "local has newest firmware no need to download");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }
            }.start();
        }
    }

    // Shown when the state query returns false. "Later" only closes the notice; "update" opens the
    // band settings screen with update_firmware set.
    private void showNoticeFirmwareDialog() {
        showNoticeDialog(getResources().getString(R.string.need_to_update_firmware_title),
                getResources().getString(R.string.need_to_update_firmware_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dismissNoticeDialog();
                    }
                }, R.string.soft_update_later,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        final Intent intent = new Intent(mContext, BraceletSetActivityNew.class);
                        intent.putExtra("update_firmware", true);
                        startActivity(intent);
                    }
                }, R.string.soft_update_updatebtn);
    }
    // Like the notice above, but "later" also saves today's sysDate as the last reminder date.
    private void showIfUpdateFirmwareDialog() {
        showNoticeDialog(getResources().getString(R.string.firmware_update_title),
                getResources().getString(R.string.firmware_update_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Remember.putString("last_time_notice_firmware_update",
                                sysDate);
                        dismissNoticeDialog();
                    }
                }, R.string.soft_update_later,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        final Intent intent = new Intent(mContext, BraceletSetActivityNew.class);
                        intent.putExtra("update_firmware", true);
                        startActivity(intent);
                    }
                }, R.string.soft_update_updatebtn);
    }

    // A unitTag of 1 shows metric units. Any other value shows the imperial unit, and when
    // transferUnit is set and the value is non-zero it is converted and rounded to one decimal.
    private void setMileageView(float mileage, boolean transferUnit) {
        if (mCurrentUserInfo.unitTag == 1) {
            mMileageView.setUnit(R.string.sports_mileage);
        } else {
            mMileageView.setUnit(R.string.british_mi);
            if (transferUnit && mileage != 0) {
                mileage = Math.round(CommonMethod.transferMetricToBritish(2, mileage) * 10) / 10.0f;
            }
        }
        BigDecimal bd = new BigDecimal(mileage);
        // Rounds half up twice, first to two places and then to one. 2.349f is stored as about
        // 2.3489999, which becomes 2.35 and then 2.4, where a single rounding would give 2.3.
        mileage = bd.setScale(2, 4).setScale(1, 4).floatValue();
        System.out.println("mileage ---> " + mileage);
        mMileageView.setData(mileage);
    }
    
    private void setStepView(int step) {
        mStepView.setData(step);
    }
    
    private void setCalorieView(int calorie) {
        mCaloricView.setData(calorie);
    }

    private String currentDay = "";

    // A heart rate of 0 shows -1.0 with unit 0 rather than a measured value. Imperial users get
    // surface temperature converted and cut to a whole number only when transferUnit is set;
    // callers passing false show the value unconverted under the imperial unit.
    private void setHeartRateAndSurfaceTempView(int size, float surfaceTem, boolean transferUnit) {
        // Also resets currentDay from the fixed date field.
        currentDay = sdf.format(date);
        if (size == 0) {
            mHeartRateView.setData(-1.0);
            mHeartRateView.setUnit(0);
        } else {
            mHeartRateView.setData(size);
            mHeartRateView.setUnit(R.string.cycles_per_minute);
        }
        if (mCurrentUserInfo.unitTag == 1) {
            mHandSurfaceTempView.setUnit(R.string.temperature);
        } else {
            mHandSurfaceTempView.setUnit(R.string.temperature_british);
            if (transferUnit && surfaceTem != 0) {
                surfaceTem = (int) CommonMethod.transferMetricToBritish(4, surfaceTem);
            } else if (transferUnit && surfaceTem == 0) {
                surfaceTem = 0;
            }
        }
        mHandSurfaceTempView.setData(surfaceTem);
    }

    // Humidity is always shown as given. Wrist temperature is converted for imperial users only
    // when transferUnit is set and humidity, temperature and pressure are all non-zero. For
    // preAltType 2 the stored pressure is divided by ten before getAltitude, and zero pressure
    // shows altitude 0.
    private void setEnvironmentView(int humidity, int temperature, float press, boolean transferUnit) {
        mWristHumidityView.setData(humidity);
        if (mCurrentUserInfo.unitTag == 1) {
            mWristTempView.setUnit(R.string.temperature);
        } else {
            if (transferUnit && humidity != 0 && temperature != 0 && press != 0) {
                temperature = (int) CommonMethod.transferMetricToBritish(4, temperature);
            }
            mWristTempView.setUnit(R.string.temperature_british);
        }
        mWristTempView.setData(temperature);
        // preAltType 2 shows altitude, anything else shows pressure
        int code = mCurrentUserInfo.preAltType;
        if (code == 1) {
            mPressureView.setData(press);
            mPressureView.setUnit(R.string.airPressure);
            mPressureView.setName(R.string.pressure);
        } else if (code == 2) {
            int altitude;
            if (press == 0) {
                altitude = 0;
            } else {
                altitude = CommonMethod.getAltitude(press / 10.0f, 20);
            }
            mPressureView.setData(altitude);
            mPressureView.setUnit(R.string.altitude);
            mPressureView.setName(R.string.altitude_name);
        } else {
            mPressureView.setData(press);
            mPressureView.setUnit(R.string.airPressure);
            mPressureView.setName(R.string.pressure);
        }
    }

    private void setSleepView(int totalSleep) {
        // Converts minutes to hours and cuts, not rounds, to one decimal: 455 minutes gives 7.583,
        // then 75, then 7.5.
        float sleep = ((float)totalSleep)/60;
        sleep = (int)(sleep*10)/10.0f;
        mSleepView.setData(sleep);
        ShowLog.i(TAG, "sleep is " + sleep + "," + "resource is " + totalSleep);
    }

    private int getVersionNumberByVersionString(String versionString) {
        // Drops the first character and every dot, then parses the rest as an int, so "x1.2.3"
        // gives 123. Any non-digit left over makes parseInt throw.
        int versionNumber = Integer.parseInt(versionString.substring(1, versionString.length()).replaceAll("\\.", ""));
        return versionNumber;
    }
	
	// Handles every band reply and link event from the service. Reply cases remove the queue head
	// and call sendNextCommand, which keeps the one-at-a-time chain going. Link loss, timeouts and
	// check errors clear the queue and COMMAND_TYPE so that no later reply continues an abandoned
	// sequence.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.zenmeno.ble.action_device_connect":
				ShowLog.i(TAG, "device connected");
				mUserIconImg.setImageResource(R.drawable.home_icon_goloband);
				mBatteryImg.setVisibility(View.VISIBLE);
				// The picked name and address become the bound band only once the link is
				// confirmed, and they are written to the database with the current remark name.
				mCurrentUserInfo.braceletName = mDeviceName;
				mCurrentUserInfo.braceletAddr = mDeviceAddress;
				BraceletSql.getInstance(mContext).updateBraceletAddress(
						mCurrentUserId, mCurrentUserInfo.braceletName,
						mCurrentUserInfo.braceletAddr,
						mCurrentUserInfo.braceletRemarksName,
						Remember.getLong("current_account_id", 0));
				setUserInfoView();
				// A sequence starts on connect only when one was requested; a plain reconnect with
				// DEFAULT leaves the queue idle.
				if (COMMAND_TYPE != DEFAULT) {
					mCommandList = getCommandList();
					sendNextCommand();
				}
				break;
			case "com.zenmeno.ble.action_device_connecting":
				ShowLog.i(TAG, "device connecting");		
				break;
			case "com.zenmeno.ble.action_device_disconnect":
				ShowLog.i(TAG, "device disconnected");
				mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
				mBatteryImg.setVisibility(View.INVISIBLE);
				dismissProgressDialog();
				dismissNoticeDialog();
				COMMAND_TYPE = DEFAULT;
				mCommandList = null;
				break;
			case "com.zenmeno.ble.action_device_connection_timeout":
				mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
				mBatteryImg.setVisibility(View.INVISIBLE);
				dismissProgressDialog();
				COMMAND_TYPE = DEFAULT;
				Toast.makeText(mContext, R.string.connection_failed,
						Toast.LENGTH_SHORT).show();
				mCommandList = null;
				break;
			case "com.zenmeno.ble.action_resend_command_timeout":
				dismissProgressDialog();
				COMMAND_TYPE = DEFAULT;
				mCommandList = null;
				Toast.makeText(mContext, R.string.resend_comm_time_out,
						Toast.LENGTH_SHORT).show();
				break;
			case "com.zenmeno.ble.action_receive_query_weltezo_state":
				boolean result = intent.getBooleanExtra(
						"data_after_analyze", false);
				// A true state reply moves on. False stops the sequence and offers the firmware
				// update instead.
				if (result) {
					if (mCommandList != null) {
						mCommandList.poll();
					}
					sendNextCommand();
				} else {
					dismissProgressDialog();
					showNoticeFirmwareDialog();
					COMMAND_TYPE = DEFAULT;
					mCommandList.clear();
				}
				ShowLog.i(TAG, "bracelet works fine " + result);
				break;
			case "com.zenmeno.ble.action_receive_set_basic_info":
				result = intent.getBooleanExtra(
						"data_after_analyze", false);
				ShowLog.i(TAG, "set basic info " + result);
				mCommandList.poll();
				// The next command waits 1.5 seconds after the basic-info reply instead of being
				// sent at once.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendNextCommand();
					}
				}, 1500L);
				break;
			case "com.zenmeno.ble.action_receive_query_version":
				String version = intent
						.getStringExtra("data_after_analyze");
				ShowLog.i(TAG, "version is " + version + ", server version is "
						+ serverVersion);
				// The parsed version gates later commands in the same queue, so query_version must
				// come before the gated commands in each list.
				firmwareVersion = getVersionNumberByVersionString(version);
				if (serverVersion > firmwareVersion) {
					
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_query_unit":
				int unitCode = intent.getIntExtra(
						"data_after_analyze", 0);
				ShowLog.i(TAG, "unit code is " + unitCode);
				// The unit from the band overrides the user's stored unit for the whole current
				// account.
				mCurrentUserInfo.unitTag = unitCode;
				BraceletSql.getInstance(mContext).setUnit(
						mCurrentUserInfo.unitTag,
						Remember.getLong("current_account_id", 0));
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_query_environment_show_type":
				int pressureOrAltitudeTag = intent.getIntExtra(
						"data_after_analyze", 0);
				String typeTag = "";
				// The pressure or altitude choice is only logged here; preAltType, which picks the
				// tile, is not updated from it.
				if (pressureOrAltitudeTag == 1) {
					typeTag = "query environment type is pressure";
				} else if (pressureOrAltitudeTag == 2) {
					typeTag = "query environment type is altitude";
				}
				ShowLog.i(TAG, typeTag);
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_query_battery":
				SerializableMap myMap = (SerializableMap) intent
						.getSerializableExtra("data_after_analyze");
				HashMap<String, Object> batteryMap = (HashMap<String, Object>) myMap
						.getMap();

				// The level is stored before setBatteryWidget runs, because state 0 reads
				// mBatteryLevel to pick the image.
				mBatteryLevel = (Integer) batteryMap.get("battery_level");
				int batteryState = (Integer) batteryMap.get("battery_state");
				ShowLog.i(TAG, "receive query battery : level --> " + mBatteryLevel + " : state --> "
						+ batteryState);
				setBatteryWidget(batteryState);
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_set_female_menstrual":
				result = intent.getBooleanExtra(
						"data_after_analyze", false);
				ShowLog.i(TAG, "set female menstrual or important " + result);
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_sync_time":
				result = intent.getBooleanExtra(
						"data_after_analyze", false);
				ShowLog.i(TAG, "time sync " + result);
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_step_length":
				int stepLength = intent.getIntExtra(
						"data_after_analyze", -1);
				ShowLog.i(TAG, "step length --> " + stepLength);
				// The band's metric step length is converted to the imperial figure and cut to a
				// whole number. Defaults are created first when the notice row is empty, so the
				// other ranges are not left at zero.
				float stepLength_B = CommonMethod.transferMetricToBritish(1,
						stepLength);
				stepLength_B = (int) stepLength_B;
				if (ifNoticeDataIsNull(mNoticeData)) {
					createDefaultNoticeDataForUser(mCurrentUserId);
				}
				mNoticeData.stepLength = stepLength;
				mNoticeData.stepLength_b = stepLength_B;
				BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_sync_sports_data_success":
				// Each sync reply takes the records the service has collected, converts them for
				// the current user, inserts them and then removes duplicates. A null list still
				// advances the queue.
				List<Sports> sports = mService.getSprotsData();
				if (sports != null) {
					ShowLog.i(TAG, "sync sports data success, length --> "
							+ sports.size());
					List<SportData> sportDataList = getSportDataList(sports);
					// insert sports data
					BraceletSql.getInstance(mContext).insertSport(
							sportDataList);
					deleteRepeatData();
				} else {
					ShowLog.i(TAG, "sports data is null, send next comm");
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_sync_sleep_data_success":
				List<Sleep> sleeps = mService.getSleepData();
				if (sleeps != null) {
					ShowLog.i(TAG, "sync sleep data success, length --> "
							+ sleeps.size());
					List<SleepData> sleepDataList = getSleepDataList(sleeps);
					// insert sleep data
					BraceletSql.getInstance(mContext).insertSleep(
							sleepDataList);
					deleteRepeatData();
				} else {
					ShowLog.i(TAG, "sleep data is null, send next comm");
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_sync_heart_rate_success":
				List<HeartRate> heartRates = mService.getHeartRateData();
				if (heartRates != null) {
					ShowLog.i(TAG, "sync heart rate data success, length --> "
							+ heartRates.size());
					List<HeartRateData> heartRateDataList = getHeartRateDataList(heartRates);
					// insert heart rate data
					BraceletSql.getInstance(mContext).insertHeartRates(
							heartRateDataList);
					deleteRepeatData();
				} else {
					ShowLog.i(TAG, "heart rate data is null, send next comm");
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_sync_environment_data_success":
				List<Environment> environments = mService.getEnvironmentData();
				if (environments != null) {
					ShowLog.i(TAG,
							"sync environment data success, length --> "
									+ environments.size());
					List<EnvironmentData> environmentDataList = getEnvironmentDataList(environments);
					// insert environment data
					BraceletSql.getInstance(mContext).insertEnvironmentDatas(
							environmentDataList);
					deleteRepeatData();
				} else {
					ShowLog.i(TAG, "environment data is null, send next comm");
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_frame_check_error":
				dismissProgressDialog();
				COMMAND_TYPE = DEFAULT;
				mCommandList = null;
				Toast.makeText(mContext, R.string.sync_fail,
						Toast.LENGTH_SHORT).show();
				// Ends the same way as break, since no code follows the switch.
				return;
			case "com.zenmeno.ble.action_receive_main_page_data":
				MainPageData analyzeData = (MainPageData) intent
						.getSerializableExtra("data_after_analyze");
				// The band's main-page figures are stored as today's row and the tiles are redrawn
				// from the database, not straight from the reply.
				MainData mainData = getMainData(analyzeData);
				BraceletSql.getInstance(mContext).insertMainData(mainData);
				refreshUIViewByMainData();
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_data_check_error":
				dismissProgressDialog();
	            COMMAND_TYPE = DEFAULT;
	            mCommandList = null;
	            Toast.makeText(mContext, R.string.sync_fail, Toast.LENGTH_SHORT).show();
	            break;
			default:
				break;
			}
		}
	};
	// Draws the tiles from today's stored main-page row for the user and account in preferences.
	// When there is no row it falls back to refreshUIView with a freshly read step count. Heart
	// rate and environment values are passed with transferUnit false; mileage uses true.
	private void refreshUIViewByMainData() {
		MainData mainData = BraceletSql.getInstance(this).getMainData(Remember.getLong("current_user_id", 0), Remember.getLong("current_account_id", 0), DateUtil.getNowTime("yyyy-MM-dd"), 0);
		if (mainData != null) {
			int totalStep = mainData.step;
	        // The distance from the step count is rounded to a whole number before the division,
	        // so a result of 2345.6 becomes 2346 and then 2.346.
	        float totalMileage = Math.round(CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height
	                , totalStep)) / 1000.0f;
	        int totalCaloric = mainData.calorie;
	        // sleepTime is read as tenths of an hour. The whole part of sleepTime/10 gives hours
	        // and the first decimal gives 6-minute steps: 75 becomes "7.5", then 7*60 + 5*6 = 450
	        // minutes, and 0 becomes "0.0", which is 0.
	        int totalSleep = Integer.parseInt(String.valueOf(mainData.sleepTime/10.0f).split("\\.")[0])*60 + Integer.parseInt(String.valueOf(mainData.sleepTime/10.0f).split("\\.")[1]) * 6;
	        // Surface temperature and, below, pressure are stored times ten, so each is divided by
	        // ten for display.
	        float surTem = mainData.surfaceTem/10.0f;
	        
	        ShowLog.i(TAG, "total sleep is : " +totalSleep);
	        setUserInfoView();
	        ShowLog.i(TAG, "sex = " + mCurrentUserInfo.sex + " age = " + mCurrentUserInfo.age);
	        mFemaleMenstrualView.setVisibility(View.VISIBLE);
	        if (mCurrentUserInfo.sex == 0
	                && (mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60)) {
	            setFemaleViewData(0);
	        } else if (1 == mCurrentUserInfo.sex) {
	            setFemaleViewData(1);
	        } else {
	            mFemaleMenstrualView.setVisibility(View.INVISIBLE);
	        }
	        setStepView(totalStep);
	        setSleepView(totalSleep);
	        setMileageView(totalMileage, true);
	        setCalorieView(totalCaloric);
	        setHeartRateAndSurfaceTempView(mainData.heartRateSize, surTem, false);
	        setEnvironmentView(mainData.humidity, mainData.temperature, mainData.press/10.0f, false);

		} else {
	        mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(String.valueOf(mCurrentUserId), sysDate, 0);
			refreshUIView();
		}
	}
	
	// Copies the reply's figures into a new row for the current account and user, dated with
	// today's date.
	private MainData getMainData(MainPageData data) {
		MainData mainData = new MainData();
		mainData.accountId = mCurrentUserInfo.accountId;
		mainData.bUserId = mCurrentUserInfo.userId;
		mainData.step = data.step;
		mainData.calorie = data.calorie;
		mainData.sleepTime = data.sleepTime;
		mainData.heartRateSize = data.heartRateSize;
		mainData.surfaceTem = data.surfaceTem;
		mainData.humidity = data.humidity;
		mainData.temperature = data.temperature;
		mainData.press = data.press;
		mainData.belongDate = DateUtil.getNowTime("yyyy-MM-dd");
		
		return mainData;
	}
	
	// Draws the tiles from the detailed tables: today's step totals, the sleep summary chosen in
	// initData and the newest heart rate and environment rows for currentDay. Missing heart rate
	// or environment rows are drawn as zeros.
	private void refreshUIView() {
		AppConstants.mainRefreshTag = false;
		int totalStep = mStepCountInfo.stepNum;
        // The distance is divided by 10, rounded, then divided by 100: 2345.6 gives 234.56, then
        // 235, then 2.35.
        float totalMileage = Math.round(CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height
                , totalStep) / 10.0f) / 100.0f;
        // new BigDecimal(float) keeps the binary value, so 2.35f, about 2.3499999, rounds half up
        // to 2.3 rather than 2.4.
        BigDecimal bd = new BigDecimal(totalMileage);
        totalMileage = bd.setScale(1, 4).floatValue();
        int totalCaloric = (int)mStepCountInfo.caloric;
        // The calorie tile shows a figure recalculated from the stored calories, height and
        // weight, not the stored total itself.
        float calorieNew = CommonMethod.getCalorieNew(totalCaloric, mCurrentUserInfo.height, mCurrentUserInfo.weight);
        ShowLog.i(TAG, "totalCaloric --> " + totalCaloric + " calc caloric --> " + calorieNew);
        int totalSleep = mSleepCountInfo.deepSleepTime
                + mSleepCountInfo.lightSleepTime;
        ShowLog.i(TAG, "total sleep is : " +totalSleep);
        setUserInfoView();
        ShowLog.i(TAG, "sex = " + mCurrentUserInfo.sex + " age = " + mCurrentUserInfo.age);
        mFemaleMenstrualView.setVisibility(View.VISIBLE);
        if (mCurrentUserInfo.sex == 0
                && (mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60)) {
            setFemaleViewData(0);
        } else if (1 == mCurrentUserInfo.sex) {
            setFemaleViewData(1);
        } else {
            mFemaleMenstrualView.setVisibility(View.INVISIBLE);
        }
        // currentDay is set on the next line, before the heart rate and environment queries.
        currentDay = sdf.format(date);
        // Both lookups use the current user id from preferences and the day the activity was
        // created.
        HeartRateData heartRateData = BraceletSql.getInstance(mContext)
                .getNewestHeartRateAndSurfaceTemp(
                        Remember.getLong("current_user_id", 0),
                        currentDay, 0);
        EnvironmentData environmentData = BraceletSql.getInstance(
                mContext).getNewestEnvironmentData(Remember
                .getLong("current_user_id", 0), currentDay);
        setStepView(totalStep);
        setSleepView(totalSleep);
        setMileageView(totalMileage, true);
		setCalorieView((int)calorieNew);
		if (heartRateData!=null) 
			setHeartRateAndSurfaceTempView(heartRateData.size, heartRateData.surfaceTem, true);
		else 
			setHeartRateAndSurfaceTempView(0, 0, true);
		if (environmentData!=null) 
			setEnvironmentView(environmentData.humidity, (int)environmentData.temperature, environmentData.press, true);
		else 
			setEnvironmentView(0, 0, 0, true);
	}
	
	// Runs duplicate removal on all four data tables for the current user, whichever kind of data
	// was just inserted.
	private void deleteRepeatData() {
		BraceletSql.getInstance(mContext).deleteSportRepeatData(
				AppConstants.CUR_USER_ID);
		BraceletSql.getInstance(mContext).deleteSleepRepeatData(
				AppConstants.CUR_USER_ID);
		BraceletSql.getInstance(mContext).deletHeartRateRepeatData(
				AppConstants.CUR_USER_ID);
		BraceletSql.getInstance(mContext).deleteEnvironmentRepeatData(
				AppConstants.CUR_USER_ID);
	}

	// Entries with zero steps are dropped. Mileage is computed locally from the user's height and
	// step count, and every row starts with both upload tags at 0.
	private List<SportData> getSportDataList(List<Sports> list) {
		List<SportData> data = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Sports s = list.get(i);
			if (s.countStep == 0) {
				continue;
			}
			SportData sport = new SportData();
			sport.stepNum = s.countStep;
			sport.type = s.type;
			sport.BUserId = mCurrentUserInfo.userId;
			sport.uploadTag = 0;
			sport.uploadToQQHealthTag = 0;
			sport.startTime = s.startTime;
			sport.durationTime = s.durationTime;
			sport.endTime = s.endTime;
			sport.mileage = CommonMethod.getDistanceKeepDecimal(mContext,
					mCurrentUserInfo.height, s.countStep);
			sport.caloric = s.calorie;
			data.add(sport);
		}
		return data;
	}

	// Files each sleep session under a date, using 18:00 on its start day as the cut-off. A
	// session that crosses the cut-off is split in two: it is cut at the cut-off string, and each
	// part's length is getSpendTime divided by 60.
	private List<SleepData> getSleepDataList(List<Sleep> list) {
		List<SleepData> data = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Sleep s = list.get(i);
			SleepData sleep = new SleepData();
			sleep.BUserId = mCurrentUserInfo.userId;
			sleep.durationTime = s.durationTime;
			sleep.startTime = s.startTime;
			// Cut-off is the start date with time 18:00:00.
			String day = sleep.startTime.substring(0, 10) + " 18:00:00";
			sleep.endTime = DateUtil.addDate("yyyy-MM-dd HH:mm:ss", sleep.startTime, "mm", sleep.durationTime);
			// Start before the cut-off: a session from 17:00 lasting 120 minutes ends at 19:00 and
			// crosses it, so a 17:00 to 18:00 record is filed under day D and an 18:00 to 19:00
			// record under D+1.
			if (DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", day, sleep.startTime) > 0) {
				String endTime = sleep.endTime;
				
				if(DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", sleep.endTime, day)>0){
					SleepData sleep1 = new SleepData();
					sleep1.BUserId = mCurrentUserInfo.userId;
					sleep1.startTime = s.startTime;
					sleep1.endTime = day;
					sleep1.durationTime = CommonMethod.getSpendTime(sleep1.startTime, day)/60;
					sleep1.type = s.type;
					sleep1.belongDate = sleep1.startTime.substring(0, 10);
					sleep1.uploadTag = 0;
					data.add(sleep1);
					sleep = new SleepData();
					// The second part uses AppConstants.CUR_USER_ID, which initData sets to the
					// same user id as the first part.
					sleep.BUserId = AppConstants.CUR_USER_ID;
					sleep.startTime = day;
					sleep.endTime = endTime;
					sleep.belongDate = DateUtil.addDate("yyyy-MM-dd", sleep.startTime.substring(0, 10),"dd",1);
					sleep.durationTime = CommonMethod.getSpendTime(day, endTime)/60;
					sleep.type = s.type;
					sleep.uploadTag = 0;
					data.add(sleep);
				}else{
					// Entirely before the cut-off, so the session stays whole and belongs to its
					// start day.
					sleep.belongDate = sleep.startTime.substring(0, 10);
					sleep.type = s.type;
					sleep.uploadTag = 0;
					data.add(sleep);
				}
			} else {
				// Starting at or after the cut-off files the whole session under the next day. If
				// the start time fails to parse, belongDate stays unset, but the record is still
				// added.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date d;
				try {
					d = df.parse(sleep.startTime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					cal.add(Calendar.DATE, 1);
					String day1 = df.format(cal.getTime());
					sleep.belongDate = day1.substring(0, 10);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sleep.type = s.type;
				sleep.uploadTag = 0;
				data.add(sleep);
			}
		}
		return data;
	}

	// Resting readings, type 0, are graded from the rate alone; every other type is graded with
	// the user's age as well.
	private List<HeartRateData> getHeartRateDataList(List<HeartRate> list) {
		List<HeartRateData> data = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			HeartRate h = list.get(i);
			HeartRateData heartRate = new HeartRateData();
			heartRate.BUserId = mCurrentUserInfo.userId;
			heartRate.size = h.size;
			heartRate.type = h.type;
			heartRate.measureType = h.measureType;
			if (heartRate.type == 0) {
				heartRate.result = CommonMethod
						.getHearRageLevel(heartRate.size);
			} else {
				heartRate.result = CommonMethod.getHearRageSportLevel(
						heartRate.size, mCurrentUserInfo.age);
			}
			heartRate.surfaceTem = h.surfaceTem;
			heartRate.testTime = h.testTime;
			heartRate.uploadTag = 0;
			data.add(heartRate);
		}
		return data;
	}

	// Altitude is derived for each record from the stored pressure divided by ten, the same way
	// the pressure tile does it.
	private List<EnvironmentData> getEnvironmentDataList(List<Environment> list) {
		List<EnvironmentData> data = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Environment e = list.get(i);
			EnvironmentData environment = new EnvironmentData();
			environment.BUserId = mCurrentUserInfo.userId;
			environment.humidity = e.humidity;
			environment.press = e.press;
			environment.altitude = CommonMethod.getAltitude(
					environment.press / 10.0f, 20);
			environment.temperature = e.temperature;
			environment.testTime = e.testTime;
			environment.uploadTag = 0;
			data.add(environment);
		}
		return data;
	}
}

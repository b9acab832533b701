/*
 * Runs the bracelet settings screen. It loads the current user and that user's notice settings
 * from the local database, shows one of two settings layouts chosen by the bracelet type (0 or 1),
 * and lets the user bind, unbind, upgrade firmware and change reminders. Every exchange with the
 * bracelet goes through a list of command names: COMMAND_TYPE picks which CommandQueue list
 * getCommandList appends, sendNextCommand sends the command at the head of mCommandList, and
 * BleServiceReceive removes that head when the matching broadcast reply arrives and calls
 * sendNextCommand again. When the list runs empty, sendNextCommand shows the success toast for
 * COMMAND_TYPE and resets it to DEFAULT. Child screens return their edits through
 * onActivityResult, which only stores pending values and sets the COMMAND_TYPE that the next
 * connection pass turns into commands.
 */
package com.zenmeno.bracelet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.NoticeThresHold;
import com.weltezo.ble.entity.NoticeThresHoldG1;
import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.clock.AlarmClockActivity;
import com.zenmeno.bracelet.activity.clock.AlarmClockBaseActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.bluetoothlegatt.DeviceListActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.AlarmClock;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.Sedentary;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommandQueue;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DownloadFirmwareThread;
import com.zenmeno.bracelet.utils.FileConstant;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.view.InputDialog;
import com.zenmeno.bracelet.view.MainPageItemViewNew;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks for every settings row itself, so each listener set in initViewListener arrives
 * at the single switch on view id in onClick.
 */
public class BraceletSetActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Values for COMMAND_TYPE. Each one selects the CommandQueue list that getCommandList appends
     * and the toast that sendNextCommand shows once mCommandList is empty. DEFAULT, DO_NOTHING,
     * SET_IF_SHOW_FEMALE_MENSTRUAL and SET_TIME_FORMAT have no case in getCommandList, so it
     * appends nothing for them. Their commands are either queued directly or sent directly at the
     * click site.
     */
    private static final int DEFAULT = 0;
    private static final int FIRST_CONNECT = 1;
    private static final int SET_NOTICE_STEP = 2;
    private static final int SET_UNIT = 3;
    private static final int SET_NOTICE_HEART_RATE = 4;
    private static final int SET_NOTICE_TEMP_RANGE = 5;
    private static final int SET_IF_SHOW_FEMALE_MENSTRUAL = 6;
    private static final int SET_BASIC_METABOLIC = 7;
    private static final int DO_NOTHING = 8;
    private static final int SET_NOTICE_PHONE = 9;
    private static final int SET_NOTICE_LOSE = 10;
    private static final int SET_NOTICE_SEDENTARY = 11;
    private static final int QUERY_NOTICE_ALARM_CLOCK = 12;
    private static final int SET_TIME_FORMAT = 13;
    private static final int QUERY_NOTICE_SEDENTARY_DETAILED = 14;
    private static final int SET_NOTICE_SEDENTARY_DETAILED = 15;
    private static final int SET_HEARTRATE_MENUSE_FREQ = 16;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Most child
     * results only store pending values and set COMMAND_TYPE; the bracelet is told about the
     * change when startConnectDevice next builds and sends a command list.
     */
    private static final int REQUEST_ENABLE_BT = 101;
    private static final int REQUEST_DEVICE = 102;
    public static final int REQUEST_NOTICE_STEP = 103;
    public static final int REQUEST_HEART_RATE_NOTICE = 104;
    public static final int REQUEST_NOTICE_SLEEP = 105;
    public static final int REQUEST_NOTICE_TEMP_RANGE = 106;
    public static final int REQUEST_BASIC_CAROLIE = 107;
    private static final int REQUEST_NOTICE_PHONE = 108;
    private static final int REQUEST_NOTICE_LOSE = 109;
    private static final int REQUEST_NOTICE_SEDENTARY = 110;
    public static final int REQUEST_NOTICE_ALARM_CLOCK_NOTICE = 111;
    public static final int REQUEST_NOTICE_SEDENTARY_DETAILED = 112;

    private static final String TAG = "BraceletSetActivity";

    /**
     * Set from BraceletApp.getService() in initEvent. Several paths call it without a null check,
     * including the time-format popup, the PIN dialog listener and the receiver cases, so those
     * paths require it to be set.
     */
    private BLEService mService;
    /**
     * Receives the bracelet's broadcast replies. It is registered in onStart with getIntentFilter
     * and removed in onStop or onDestroy. isUnregisterReceiver records which of these happened
     * last, so the receiver is never registered or removed twice in a row.
     */
    private BleServiceReceive mReceiver = new BleServiceReceive();
    /**
     * Supplies the ordered lists of command names for each operation. Inside getCommandList a
     * local variable has the same name, so the field is reached there as this.queue.
     */
    private CommandQueue queue = new CommandQueue();

    /**
     * Address and name picked in DeviceListActivity during a bind. bindSuccess copies them into
     * mCurrentUserInfo and the database once the connection (and, for type 1, the PIN check)
     * succeeds.
     */
    private String mDeviceAddress;
    private String mDeviceName;

    // for upgrade firmware
    private int serverVersionS3 = 0;
    /**
     * Newest firmware numbers stored for each bracelet type, read from Remember in
     * getFirmwareVersion. serverVersion holds the number for the current type and is compared with
     * firmwareVersion to decide whether an upgrade is offered. All start at 0, so with nothing
     * stored no upgrade is ever offered.
     */
    private int serverVersionG1 = 0;
    private int serverVersion = 0;
    private int firmwareVersion = 0;
    /**
     * Upgrade progress dialog, built by showFirmwareUpgradeDialog on the first progress broadcast.
     * It is set back to null on upgrade success, and by the failure broadcasts when it is showing,
     * so the next upgrade builds a fresh dialog together with its bar and percent view.
     */
    private Dialog mUpgradeDialog;
    private ProgressBar mUpgradeProgressBar;
    private TextView mUpgradeProgressTv;

    /**
     * isBind mirrors whether the stored user has a bracelet name (see refreshBracelet). isInBind
     * is true from the moment a device is picked in DeviceListActivity until bindSuccess runs or a
     * disconnect, timeout or resend-timeout broadcast clears it, and it changes what the connect
     * broadcast does. ifToUpgrade comes from the launching intent; it makes the end of a command
     * run open the firmware prompt.
     */
    private boolean isBind = false;
    private boolean isInBind = false;
    private boolean ifToUpgrade = false;

    private long mCurrentUserId;
    private long mCurrentAccountId;

    private UserInfo mCurrentUserInfo;
    /**
     * Pending bracelet commands by name, with the head being the one in flight. Only the
     * receiver's handlers, or a command skipped inside sendNextCommand, remove the head. An entry
     * therefore stays until its reply arrives or a disconnect or timeout clears the whole list.
     */
    private LinkedList<String> mCommandList = new LinkedList<>();

    /**
     * Current operation. It starts as FIRST_CONNECT so the first connection runs the full
     * first-connect list. It returns to DEFAULT when a run finishes or the link fails, and becomes
     * DO_NOTHING when a child screen is cancelled; in both cases getCommandList adds nothing.
     */
    private int COMMAND_TYPE = FIRST_CONNECT;

    /**
     * Wanted state of the menstrual reminder. It is set by the popup or by the first-connect
     * menstrual command, read when the set command is sent, and turned into updateMenstrualTag
     * when the reply is stored.
     */
    private boolean showFemaleMenstrual = false;

    /**
     * Filled from the state-query reply; false ends the run and prompts for a firmware update. In
     * showIfUpgradeDialog it also chooses the upgrade call: startFirmwareUpgrade when true,
     * sendFirmwareUpgradeComm when false.
     */
    private boolean mCurrentBraceletState = false; // false is restart,
    // true is work fine
    private boolean isUpgrading = false;

    /**
     * Reminder switches for a type 1 bracelet, each 0 or 1, as last reported by the bracelet or
     * last chosen. All three go out together in one setSetNoticeG1Comm call, so changing one
     * switch resends the other two unchanged.
     */
    private int phoneNotice = 0;
    private int loseNotice = 0;
    private int sedentaryNotice = 0;
    /**
     * Value picked last in a reminder popup (1 for the confirm label, otherwise 0). It also sets
     * the starting position of the next popup. In the detailed sedentary flow, getCommandList
     * compares it with sedentaryNotice to tell whether the on/off switch changed along with the
     * details.
     */
    private int noticeType = 0;
    /**
     * Bracelet type, 0 or 1. It selects the visible layout, the firmware keys read from Remember,
     * and which commands sendNextCommand sends or skips. The initial 1 is replaced from the user
     * record in preInitView, and from DeviceListActivity when binding.
     */
    private int mBraceletType = 1;
    /**
     * Up to ten alarm clocks, collected one reply at a time by the alarm query. A click on the
     * alarm row with any count other than 10 queries them all again before opening the editor.
     */
    private ArrayList<AlarmClock> alarmClocks = new ArrayList<>(10);
    /**
     * Working state for getNextClock. week is the day being examined (0 to 6, wrapped by
     * nextWeek), mToday is the day the scan started on, and tag stays true until the scan wraps
     * back round to today.
     */
    private boolean tag;
    private int week;
    private int mToday;
    /**
     * Detailed sedentary settings read from the bracelet. It is null until a query reply parses,
     * and a click on the sedentary row starts that query while it is still null.
     */
    private Sedentary sedentary;

    /**
     * Set from the launching intent. It makes refreshUI open the device list once when nothing is
     * bound. homeType records AppConstants.braceletType at launch (-1 when not launched for
     * scanning) so onBackPressed can tell whether the global type has changed since.
     */
    private boolean isShowScanDialog = false;
    private int homeType = -1;

    @Override
    protected int getResId() {
        return R.layout.activity_bracelet_setting;
    }

    @Override
    protected void preInitView() {
        // Loads the state that later steps read: the current user, whose stored address, name and
        // type decide isBind and the layout, and the same user's notice row. initView reads
        // mCurrentUserInfo, so it depends on this having loaded it.
        mCurrentAccountId = Remember.getLong("current_account_id", 0L);
        mCurrentUserId = Remember.getLong("current_user_id", 0L);
        mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(
                mCurrentUserId, mCurrentAccountId);
        mDeviceAddress = mCurrentUserInfo.braceletAddr;
        mDeviceName = mCurrentUserInfo.braceletName;
        mBraceletType = mCurrentUserInfo.braceletType;
        // Clears uploadTag on the in-memory user; uploadData and the menstrual reply also zero it
        // before saving the user.
        mCurrentUserInfo.uploadTag = 0;
        mNoticeData = BraceletSql.getInstance(mContext).queryNoticeDataByUserId(mCurrentUserId);

        // Seeds mTempRange and mTempRangeBritish, the values the set_temp_range command sends,
        // from the stored notice row. The threshold reply and the temperature screen's result
        // replace them later.
        mTempRange = mNoticeData.noticeTempRange;
        mTempRangeBritish = mNoticeData.noticeTempRange_b;

        mTimeFormat = mCurrentUserInfo.timeFormat;

        // The user record's firmware number is overwritten at once by getFirmwareVersion for type
        // 0 or 1. It survives only for any other type.
        firmwareVersion = mCurrentUserInfo.firmwareVersion;
        getFirmwareVersion();
    }

    /**
     * Reads both stored server numbers. For type 0 or 1 it then takes the bracelet's firmware
     * number and the server number for that type. Any other type leaves firmwareVersion and
     * serverVersion unchanged.
     */
    private void getFirmwareVersion() {
        serverVersionG1 = Remember.getInt(
                "current_firmware_version_in_server_g1", 0);
        serverVersionS3 = Remember.getInt(
                "current_firmware_version_in_server", 0);
        switch (mBraceletType) {
            case 0:
                firmwareVersion = Remember.getInt(
                        "current_firmware_version_in_bracelet", 0);
                serverVersion = serverVersionS3;
                break;
            case 1:
                firmwareVersion = Remember.getInt(
                        "current_firmware_version_in_bracelet_g1", 0);
                serverVersion = serverVersionG1;
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.bracelet_setting);
        showHead.setTextColor(Color.BLACK);

        mBraceletNameTv = (TextView) findViewById(R.id.bracelet_setting_page_new_bracelet_name_tv);
        mBraceletVersionTv = (TextView) findViewById(R.id.bracelet_setting_page_new_bracelet_version_tv);

        mBraceletNoticeUpgradeTv = (TextView) findViewById(R.id.bracelet_setting_page_new_upgrade_now_tv);
        mBraceletNoticeUpgradeImg = (ImageView) findViewById(R.id.bracelet_setting_page_new_update_widget_img);

        mBindBraceletBtn = (Button) findViewById(R.id.bracelet_setting_page_new_band_bracelet_btn);
        mStepView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_step_view);
        mUnitView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_unit_view);
        mCalorieView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_carolie_view);
        mSleepView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_sleep_view);
        mUpgradeLayout = (LinearLayout) findViewById(R.id.bracelet_setting_page_new_bracelet_upgrade_layout);
        mS3Layout = (RelativeLayout) findViewById(R.id.setting_s3_rl);
        mS3TimeFormatView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_s3_time_format_view);
        mS3HeartRateView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_s3_heart_rate_view);
        mTempView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_temp_view);
        mFemaleMenstrualView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_female_menstrual_view);

        mG1Layout = (RelativeLayout) findViewById(R.id.setting_g1_rl);
        mG1HeartRateView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_g1_heart_rate_view);
        mPhoneView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_phone_view);
        mSedentaryView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_sedentary_view);
        mAlarmClockView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_alarm_clock_view);
        mG1TimeFormatView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_g1_time_format_view);

        // Row styling comes first, then refreshView shows only the layout that matches
        // mBraceletType.
        setWidgetStyle();
        refreshView(mBraceletType);
    }

    private int mTimeFormat;

    @Override
    protected void initViewListener() {
        // Every row shares this activity as its click listener, so all routing happens in the id
        // switch of onClick.
        mBraceletNoticeUpgradeTv.setOnClickListener(this);
        mBindBraceletBtn.setOnClickListener(this);
        mStepView.setOnClickListener(this);
        mUnitView.setOnClickListener(this);
        mCalorieView.setOnClickListener(this);
        mSleepView.setOnClickListener(this);
        mG1HeartRateView.setOnClickListener(this);
        mS3HeartRateView.setOnClickListener(this);
        mTempView.setOnClickListener(this);
        mFemaleMenstrualView.setOnClickListener(this);
        mUpgradeLayout.setOnClickListener(this);

        mPhoneView.setOnClickListener(this);
        mSedentaryView.setOnClickListener(this);
        mAlarmClockView.setOnClickListener(this);
        mG1TimeFormatView.setOnClickListener(this);
        mS3TimeFormatView.setOnClickListener(this);
        mBraceletNoticeUpgradeImg.setOnClickListener(this);
        baseBack.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        mService = BraceletApp.getService();

        // A user without a notice row gets a default row inserted and read back, so later code can
        // read mNoticeData fields.
        if (mNoticeData.userId == null) {
            BraceletSql.getInstance(mContext).insertDefaultNoticeData(mCurrentUserInfo.userId);
            mNoticeData = BraceletSql.getInstance(mContext).queryNoticeDataByUserId(mCurrentUserInfo.userId);
        }

        // update_firmware=true sets COMMAND_TYPE to DEFAULT, so startConnectDevice queues nothing.
        // sendNextCommand then finds the list empty, and because ifToUpgrade is set it goes
        // straight to the firmware prompt. Otherwise a DEFAULT left over from an earlier run
        // becomes FIRST_CONNECT again.
        ifToUpgrade = getIntent().getBooleanExtra(
                "update_firmware", false);
        isShowScanDialog = getIntent().getBooleanExtra("show_scan_dialog", false);
        if (isShowScanDialog) {
            homeType = AppConstants.braceletType;
        }
        if (ifToUpgrade) {
            COMMAND_TYPE = DEFAULT;
        } else if (COMMAND_TYPE == DEFAULT) {
            COMMAND_TYPE = FIRST_CONNECT;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The alarm reply counter is reset and the receiver is registered before refreshUI can
        // start a connection, so replies to that connection reach BleServiceReceive.
        alarmClockQueryIndex = 0;
        isUnregisterReceiver = false;
        registerReceiver(mReceiver, getIntentFilter());
        // The connecting dialog is shown on every start. refreshUI closes it when nothing is bound
        // and no bind is in progress; otherwise the end of the command run or a failure broadcast
        // closes it.
        if (!isProgressDialogShowing()) {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
        }
        refreshBracelet();
        // While an upgrade is running, the screen only restores the bound header and the upgrade
        // dialog. COMMAND_TYPE becomes DEFAULT and refreshUI is not called, so no command list is
        // built and no connection is started.
        if (mService != null && isUpgrading) {
            if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
                mUpgradeDialog.show();
            }
            mBraceletNameTv.setText(mCurrentUserInfo.braceletName);
            mBindBraceletBtn.setBackgroundResource(R.drawable.btn_g_down);
            mBindBraceletBtn.setText(R.string.unbind_bluetooth);
            mBraceletNoticeUpgradeTv.setText(R.string.device_update_updatebtn);
            refreshWidget();
            COMMAND_TYPE = DEFAULT;
            isBind = true;
        } else {
            // Outside an upgrade, a dialog left over from a finished upgrade is dropped. With
            // Bluetooth off, checkBLE launches the system enable request and only the locally
            // stored rows are drawn; the REQUEST_ENABLE_BT result then does the reconnect.
            if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) { // 升级完成后不再显示
                mUpgradeDialog.dismiss();
                mUpgradeDialog = null;
            }
            if (checkBLE()) {
                refreshUI();
            } else {
                refreshWidget();
            }
        }
    }

    /**
     * Derives isBind from the stored bracelet name: an empty name, or the literal text "null",
     * means unbound. Only the header, version text, upgrade icon and bind button change here; the
     * settings rows are drawn by refreshWidget and refreshUI.
     */
    private void refreshBracelet() {
        if (TextUtils.isEmpty(mCurrentUserInfo.braceletName)
                || "null".equals(mCurrentUserInfo.braceletName)) {
            isBind = false;
            mBraceletNameTv.setText(getString(R.string.no_band));
            mBindBraceletBtn.setBackgroundResource(R.drawable.btn_y_nor);
            mBindBraceletBtn.setText(R.string.bind_bluetooth);
            mBraceletNoticeUpgradeTv.setText(" ");
            mBraceletNoticeUpgradeTv.setClickable(false);
            mBraceletVersionTv.setText("");
            mBraceletNoticeUpgradeImg.setVisibility(View.GONE);
        } else {
            isBind = true;
            mBraceletNameTv.setText(mCurrentUserInfo.braceletName);
            mBindBraceletBtn.setBackgroundResource(R.drawable.btn_g_down);
            mBindBraceletBtn.setText(R.string.unbind_bluetooth);
        }
    }

    /**
     * View references found in initView. The S3 rows are used for bracelet type 0 and the G1 rows
     * for type 1, following refreshView.
     */
    private Button mBindBraceletBtn;
    private TextView mBraceletNameTv;
    private TextView mBraceletVersionTv;
    private TextView mBraceletNoticeUpgradeTv;
    private ImageView mBraceletNoticeUpgradeImg;
    private MainPageItemViewNew mStepView;
    private MainPageItemViewNew mUnitView;
    private MainPageItemViewNew mCalorieView;
    private MainPageItemViewNew mSleepView;
    private LinearLayout mUpgradeLayout;

    // for S3
    private RelativeLayout mS3Layout;
    private MainPageItemViewNew mS3TimeFormatView;
    private MainPageItemViewNew mS3HeartRateView;
    private MainPageItemViewNew mTempView;
    private MainPageItemViewNew mFemaleMenstrualView;
    // for G1
    private RelativeLayout mG1Layout;
    private MainPageItemViewNew mG1HeartRateView;
    private MainPageItemViewNew mPhoneView;
    private MainPageItemViewNew mSedentaryView;
    private MainPageItemViewNew mAlarmClockView;
    private MainPageItemViewNew mG1TimeFormatView;

    @Override
    protected void onStop() {
        super.onStop();
        // The no-argument unregisterReceiver keeps the receiver during an upgrade, so progress and
        // success broadcasts still reach this activity while it is stopped. onDestroy removes it
        // in that case.
        unregisterReceiver();
    }

    /**
     * Sets text size 16 on each row. The menstrual row is visible only for sex 0 aged 10 to 60
     * inclusive, the same rule applied by refreshView, sendNextCommand and setMenstruationDate.
     * Otherwise it is INVISIBLE, so it still takes up its space.
     */
    private void setWidgetStyle() {
        mStepView.setDataTextSize(16);
        mStepView.setUnitTextSize(16);
        mStepView.setNameTextSize(16);

        mUnitView.setDataTextSize(16);
        mUnitView.setUnitTextSize(16);
        mUnitView.setNameTextSize(16);
        mCalorieView.setDataTextSize(16);
        mCalorieView.setUnitTextSize(16);
        mCalorieView.setNameTextSize(16);

        mSleepView.setDataTextSize(16);
        mSleepView.setUnitTextSize(16);
        mSleepView.setNameTextSize(16);
        mG1HeartRateView.setDataTextSize(16);
        mG1HeartRateView.setUnitTextSize(16);
        mG1HeartRateView.setNameTextSize(16);
        mS3HeartRateView.setDataTextSize(16);
        mS3HeartRateView.setUnitTextSize(16);
        mS3HeartRateView.setNameTextSize(16);
        mTempView.setDataTextSize(16);
        mTempView.setUnitTextSize(16);
        mTempView.setNameTextSize(16);
        mPhoneView.setDataTextSize(16);
        mPhoneView.setUnit("");

        mSedentaryView.setDataTextSize(16);
        mSedentaryView.setUnit("");
        mAlarmClockView.setDataTextSize(16);
        mAlarmClockView.setUnit("");
        mG1TimeFormatView.setDataTextSize(16);
        mG1TimeFormatView.setNameTextSize(16);
        mG1TimeFormatView.setUnit("");

        mS3TimeFormatView.setDataTextSize(16);
        mS3TimeFormatView.setNameTextSize(16);
        mS3TimeFormatView.setUnit("");

        if (mCurrentUserInfo.sex == 0 && mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60) {
            mFemaleMenstrualView.setDataTextSize(16);
            mFemaleMenstrualView.setUnitTextSize(16);
            mFemaleMenstrualView.setNameTextSize(16);
            mFemaleMenstrualView.setVisibility(View.VISIBLE);
        } else {
            mFemaleMenstrualView.setDataTextSize(16);
            mFemaleMenstrualView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the first character and every dot, then parses the rest as a decimal number. For
     * example "x1.2.3" becomes "123", which gives 123. A null or empty string, or any other
     * non-digit after the first character, throws, and the version handler in the receiver does
     * not catch it.
     */
    private int getVersionNumberByVersionString(String versionStr) {
        return Integer
                .parseInt(versionStr.substring(1, versionStr.length()).replaceAll("\\.",
                        ""));
    }

    /**
     * The upgrade icon is only ever made visible here, never hidden. refreshBracelet (when
     * unbound) and the upgrade-success broadcast hide it. The upgrade text and the whole upgrade
     * row accept clicks only when a newer server build is known.
     */
    private void setVersionWidget(String version, boolean ifFindNewestFirmware) {
        mBraceletVersionTv.setText(version);
        mBraceletVersionTv.setVisibility(View.VISIBLE);
        int currentTextColor = ifFindNewestFirmware ? R.color.dialog_notselector
                : R.color.gray;
        int updateHaveOrNo = ifFindNewestFirmware ? R.string.device_update_updatebtn
                : R.string.soft_update_notext;
        if (ifFindNewestFirmware) {
            mBraceletNoticeUpgradeImg.setVisibility(View.VISIBLE);
        }
        mBraceletNoticeUpgradeTv.setClickable(ifFindNewestFirmware);
        mBraceletNoticeUpgradeTv.setText(updateHaveOrNo);
        mBraceletNoticeUpgradeTv.setTextColor(ContextCompat.getColor(mContext, currentTextColor));
        mUpgradeLayout.setClickable(ifFindNewestFirmware);
    }

    private void setSleepWidget() {
        mSleepView.setData(getSleepString(mCurrentUserInfo.sleepTarget));
        mSleepView.setName(getResources().getString(R.string.sleep_count_set));
        mSleepView.setUnit("");
    }

    private void setHeartRateChangeCycleWidget() {
        mS3HeartRateView.setName(R.string.notice_heart_rate);
        mG1HeartRateView.setName(R.string.notice_heart_rate);
    }

    /**
     * getCalorieString may compute and insert a value, so redrawing this row can write to the
     * database.
     */
    private void setBasicCalorieWidget() {
        mCalorieView.setData(getCalorieString());
        mCalorieView.setName(getResources().getString(R.string.basal_metabolism));
        mCalorieView.setUnit("");
    }

    /**
     * Unit code 1 shows the metric label; any other code, including the 0 default of an unparsed
     * reply, shows the British label.
     */
    private void setUnitWidget(int unitType) {
        String unit = unitType == 1 ? getResources().getString(R.string.unit_metric) :
                getResources().getString(R.string.unit_british);
        mUnitView.setData(unit);
        mUnitView.setName(R.string.switch_unit);
        mUnitView.setUnit("");
    }

    /**
     * Code 1 shows the "show" label. Code 2, and the 0 used for an unrecognised reply, both show
     * the "do not show" label.
     */
    private void setFemaleMenstrualWidget(int type) {
        String state = type == 1 ? getResources().getString(R.string.show_female_menstrual) :
                getResources().getString(R.string.not_show_female_menstrual);
        mFemaleMenstrualView.setData(state);
        mFemaleMenstrualView.setName(R.string.menstrual_period);
        mFemaleMenstrualView.setUnit("");
    }

    /**
     * Only 1 counts as on; any other value shows the cancel label.
     */
    private void setPhoneWidget(int type) {
        String state = type == 1 ? getResources().getString(R.string.notice_sure) :
                getResources().getString(R.string.notict_cancel);
        mPhoneView.setData(state);
    }

    /**
     * Only 0 counts as off here and anything else shows as on, which is the opposite default from
     * setPhoneWidget.
     */
    private void setSedentaryWidget(int type) {
        if (type == 0) {
            mSedentaryView.setData(getString(R.string.notict_cancel));
        } else {
            mSedentaryView.setData(getString(R.string.notice_sure));
        }
    }

    /**
     * Above 10000 the pattern "0,000" groups thousands, so 12000 gives "12,000" followed by the
     * step suffix. At or below 10000 the locale's default DecimalFormat is used. A step of 0 means
     * no reminder and shows that label instead.
     */
    private void setStepNoticeWidget(int step) {
        DecimalFormat df = new DecimalFormat();
        if (step > 10000) {
            df.applyPattern("0,000");
        }
        String stepNotice = df.format(step);

        StringBuilder builder = new StringBuilder();
        builder.append(stepNotice).append(
                getResources().getString(R.string.sports_step));
        if (step == 0) {
            mStepView.setData(getResources().getString(R.string.no_remind));
        } else {
            mStepView.setData(builder.toString());
        }

        mStepView.setUnit("");
    }

    /**
     * 0 shows the no-reminder label. Otherwise a value such as 120 becomes "120" plus the
     * per-minute suffix. Both layouts' heart-rate rows are written, so the one that is visible is
     * always current.
     */
    private void setHeartRateNoticeWidget(int heartRate) {
        StringBuilder builder = new StringBuilder();
        builder.append(heartRate).append(
                getResources().getString(R.string.cycles_per_minute));
        if (heartRate == 0) {
            mG1HeartRateView.setData(getResources().getString(R.string.no_remind));
            mS3HeartRateView.setData(getResources().getString(R.string.no_remind));
        } else {
            mG1HeartRateView.setData(builder.toString());
            mS3HeartRateView.setData(builder.toString());
        }
        mG1HeartRateView.setUnit("");
        mS3HeartRateView.setUnit("");
    }

    /**
     * unitType 1 appends the metric suffix and 2 the British one; any other value appends nothing.
     * The number is printed exactly as given, with no conversion.
     */
    private void setTempNoticeWidget(int unitType, int temp) {
        StringBuilder builder = new StringBuilder();
        builder.append(temp);
        if (unitType == 1) {
            builder.append(getResources().getString(R.string.temperature));
        } else if (unitType == 2) {
            builder.append(getResources().getString(
                    R.string.temperature_british));
        }

        // 128 表示不提醒
        if (temp == 128 || temp == 0) {
            // Besides the 128 marker in the code comment, a value of 0 also shows the no-reminder
            // label.
            mTempView.setData(getResources().getString(R.string.no_remind));
        } else {
            mTempView.setData(builder.toString());
        }

        mTempView.setName(getResources().getString(R.string.notice_temp));
        mTempView.setUnit("");
    }

    /**
     * Returns true only when an adapter exists and is enabled. When it exists but is disabled, the
     * system enable request is launched and false is returned, leaving the reconnect to
     * REQUEST_ENABLE_BT in onActivityResult. With no adapter it returns false without any prompt.
     */
    private boolean checkBLE() {
        boolean ifBleEnabled = false;

        final BluetoothManager bluetoothManager = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager != null ? bluetoothManager
                .getAdapter() : null;
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled() == false) {
                Intent btOn = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(btOn, REQUEST_ENABLE_BT);
            } else {
                ifBleEnabled = true;
            }
        }

        return ifBleEnabled;
    }

    /**
     * Splits minutes into hours and the remainder. For example 450 gives h=7 and m=30, so "7" +
     * hour + "30" + minute. 480 gives only the hour part, and 0 gives an empty string.
     */
    private String getSleepString(int units) {
        StringBuilder builder = new StringBuilder();
        String hour = getResources().getString(R.string.hour);
        String minute = getResources().getString(R.string.minute);

        int h = units / 60;// 小时
        int m = units % 60;// 分
        if (h != 0) {
            builder.append(h).append(hour);
        }
        if (m != 0) {
            builder.append(m).append(minute);
        }

        return builder.toString();
    }

    /**
     * A stored value of 0 counts as missing. The rate is then computed from sex, weight, height
     * and age and inserted, so later calls read it back. Values above 10000 are grouped as in
     * setStepNoticeWidget, and the kcal suffix is appended.
     */
    private String getCalorieString() {
        int mCalorie = BraceletSql.getInstance(mContext)
                .queryBasicMetabolicByIds(mCurrentUserInfo.userId,
                        mCurrentUserInfo.accountId);
        if (mCalorie == 0) {
            mCalorie = CommonMethod.calculateBasalMetabolicRate(mContext,
                    mCurrentUserInfo.sex, mCurrentUserInfo.weight,
                    mCurrentUserInfo.height, mCurrentUserInfo.age);
            BraceletSql.getInstance(mContext).insertBasicMetabolicData(
                    mCurrentUserInfo.userId, mCurrentUserInfo.accountId,
                    mCalorie);
        }

        DecimalFormat df = new DecimalFormat();
        if (mCalorie > 10000) {
            df.applyPattern("0,000");
        }
        String calorieStr = df.format(mCalorie);

        return calorieStr
                + getResources().getString(R.string.kal);
    }

    private NoticeData mNoticeData;

    /**
     * Calls refreshWidget first, then either starts the command run for a bound device or, when
     * unbound, closes the wait dialog (unless a bind is in progress) and opens the device list
     * once if the launch asked for it. The sleep, calorie, time-format, alarm, phone and sedentary
     * rows are drawn from local data in either case.
     */
    private void refreshUI() {
        refreshWidget();

        if (isBind) {
            startConnectDevice();
        } else {
            if (!isInBind) {
                dismissProgressDialog();
            }
            if (isShowScanDialog) {
                isShowScanDialog = false;
                Intent intent = new Intent(this, DeviceListActivity.class);
                this.startActivityForResult(intent, REQUEST_DEVICE);
            }
        }

        setSleepWidget();
        setHeartRateChangeCycleWidget();
        setBasicCalorieWidget();
        setTimeFormatWidget();
        setAlarmClockWidget();

        setPhoneWidget(mNoticeData.noticePhone);
        setSedentaryWidget(mNoticeData.noticeSedentary);
    }

    /**
     * Draws the rows that need no connection, from mNoticeData and the user record. The
     * temperature row uses the metric or British stored range according to unitTag; any other
     * unitTag leaves that row as it was.
     */
    private void refreshWidget() {
        setStepNoticeWidget(mNoticeData.noticeStep);
        setUnitWidget(mCurrentUserInfo.unitTag);
        setHeartRateNoticeWidget(mNoticeData.noticeHeartRate);
        setHeartRateChangeCycleWidget();
        setTimeFormatWidget();
        if (mCurrentUserInfo.unitTag == 1) {
            setTempNoticeWidget(mCurrentUserInfo.unitTag, mNoticeData.noticeTempRange);
        } else if (mCurrentUserInfo.unitTag == 2) {
            setTempNoticeWidget(mCurrentUserInfo.unitTag, mNoticeData.noticeTempRange_b);
        }
    }

    /**
     * The list is built only when it is empty, so a pending run is resumed rather than doubled.
     * Connection state 1001 leads to connectBLE, whose connect broadcast later calls
     * sendNextCommand. State 1002 sends the head after 500 ms, and any other state does nothing.
     * During an upgrade, or with no service, only the upgrade dialog is shown again. Exceptions
     * from the service are printed and not passed on.
     */
    private void startConnectDevice() {
        if (isBind) {
            try {
                if (mService != null && !isUpgrading) {

                    if (mCommandList.size() <= 0) {
                        getCommandList();
                    }
                    if (mService.getConnectionState() == 1001) {
                        mService.connectBLE(mCurrentUserInfo.braceletAddr,
                                false, mBraceletType);
                    } else if (mService.getConnectionState() == 1002) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendNextCommand();
                            }
                        }, 500);
                    }
                } else {
                    if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
                        mUpgradeDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends and never replaces, so callers that need a fresh run clear mCommandList first. Types
     * without a case return before addAll. Every queue except FIRST_CONNECT is requested with
     * false as its first argument. The heart-rate queue also receives firmwareVersion.
     */
    private void getCommandList() {
        LinkedList<String> queue = null;
        switch (COMMAND_TYPE) {
            case FIRST_CONNECT:
                queue = this.queue.getFirstConnectCommandQueue(mBraceletType);
                break;
            case SET_NOTICE_STEP:
                queue = this.queue.getSetNoticeStepCommandQueue(false, mBraceletType);
                break;
            case SET_BASIC_METABOLIC:
                queue = this.queue.getSetBasicMetabolicCommandQueue(false, mBraceletType);
                break;
            case SET_UNIT:
                queue = this.queue.getSetUnitCommandQueue(false, mBraceletType);
                break;
            case SET_NOTICE_HEART_RATE:
                queue = this.queue.getSetHeartRateNoticeCommandQueue(false, firmwareVersion, mBraceletType);
                break;
            case SET_NOTICE_TEMP_RANGE:
                queue = this.queue.getSetTempRangeCommandQueue(false, mBraceletType);
                break;
            case SET_NOTICE_PHONE:
                queue = this.queue.getSetPhoneCommandQueue(false);
                break;
            case SET_NOTICE_LOSE:
                queue = this.queue.getSetLoseCommandQueue(false);
                break;
            case SET_NOTICE_SEDENTARY:
                queue = this.queue.getSetSedentaryCommandQueue(false);
                break;
            case SET_HEARTRATE_MENUSE_FREQ:
                queue = this.queue.getSetHeartRateMenuseFreqCommandQueue(false, mBraceletType);
                break;
            case QUERY_NOTICE_ALARM_CLOCK:
                queue = this.queue.getQueryAlarmClockCommandQueue(false);
                break;
            case QUERY_NOTICE_SEDENTARY_DETAILED:
                queue = this.queue.getQuerySedentaryDetailedCommandQueue(false);
                break;
            case SET_NOTICE_SEDENTARY_DETAILED:
                // The flag passed to CommandQueue says whether the on/off switch changed along
                // with the details. sedentaryNotice is then updated so the next comparison starts
                // from the new state.
                queue = this.queue.getSetSedentaryDetailedCommandQueue(false, noticeType != sedentaryNotice);
                if (noticeType != sedentaryNotice) {
                    sedentaryNotice = noticeType;
                }
                break;
            default:
                return;
        }
        mCommandList.addAll(queue);
    }

    /**
     * Pending values from child screens, sent by the set commands. They hold -1 (0 for
     * mBasicMetabolic) until a child screen returns. The set-notice reply copies a pending value
     * into mNoticeData only for the matching COMMAND_TYPE.
     */
    private int mNoticeStep = -1;
    private float mStepLength = -1;
    private float mRunStepLength = -1;
    private float mStepLengthBritish = -1;
    private float mRunStepLengthBritish = -1;
    private int mHeartRateMenuseFreq = -1;
    private int mHeartRateNotice = -1;
    private int mHeartRateCycle = -1;
    private int mTempRange = -1;
    private int mTempRangeBritish = -1;
    private int mUnitCode = -1;
    private int mBasicMetabolic = 0;

    /**
     * Sends the command named by the head of the list. For a command that goes to the bracelet,
     * the head is left in place here because the reply handler removes it. A command this type or
     * firmware cannot take is removed and the method calls itself, so a run of skipped commands is
     * walked straight through. An unknown name reaches default, sends nothing and keeps the head,
     * so nothing advances until the list is cleared.
     */
    private void sendNextCommand() {
        if (mCommandList.peek() != null) {
            switch (mCommandList.peek()) {
                case "query_state":
                    ShowLog.i(TAG, "send query weltezo state");
                    mService.sendQueryWeltezoStateComm();
                    break;
                case "basic_info":
                    mService.sendSetBasicInfoComm(mCurrentUserInfo.height,
                            (int) mCurrentUserInfo.weight);
                    break;
                case "query_version":
                    mService.sendQueryVersionComm();
                    break;
                case "query_unit":
                    mService.sendQueryUnitComm();
                    break;
                case "set_unit":
                    mService.sendSetUnitComm(mUnitCode);
                    break;
                case "query_female_menstrual":
                    mService.sendQueryFemaleMenstrualComm();
                    break;
                case "set_female_menstrual_or_important_data_notice": {
                    // For sex 0 aged 10 to 60, updateMenstrualTag decides whether the reminder is
                    // switched on or off. For sex 0 outside that range it is switched off. For any
                    // other sex, type 0 above 100002 gets an important-date reminder instead;
                    // otherwise the command is skipped. In every branch that sends, the head stays
                    // until a reply arrives.
                    if (mCurrentUserInfo.sex == 0
                            && mCurrentUserInfo.age >= 10
                            && mCurrentUserInfo.age <= 60) {

                        if (mCurrentUserInfo.updateMenstrualTag == 1) {
                            int nextMensesday = CommonMethod
                                    .getNextMensesday(mCurrentUserInfo);
                            mService.sendSetFemaleMenstrualOnComm(
                                    mCurrentUserInfo.menstruationCycle,
                                    nextMensesday);
                            ShowLog.i(TAG,
                                    "set female on, cycle --> "
                                            + mCurrentUserInfo.menstruationCycle
                                            + ", next day --> " + nextMensesday);
                            // Records what was sent, so that the set-menstrual reply stores
                            // updateMenstrualTag as 1 or 0 to match.
                            showFemaleMenstrual = true;
                        } else {
                            mService.sendSetFemaleMenstrualOffComm();
                            ShowLog.i(TAG, "set female off");
                            showFemaleMenstrual = false;
                        }
                    } else {
                        if (mCurrentUserInfo.sex == 0) {
                            mService.sendSetFemaleMenstrualOffComm();
                            ShowLog.i(TAG, "set female off");
                            showFemaleMenstrual = false;
                        } else {
                            showFemaleMenstrual = false;
                            if (mBraceletType == 0 && firmwareVersion > 100002) {
                                //调用查询提醒
                                sendImportantData();
                            } else {
                                mCommandList.poll();
                                this.sendNextCommand();
                            }
                        }
                    }
                }
                break;
                case "time_sync":
                    mService.sendTimeSyncComm();
                    break;
                case "query_notice":
                    // Type 1, or type 0 above 100002, queries the thresholds. Older type 0
                    // firmware has no such query, so fixed values are shown instead (10000 steps,
                    // 100 per minute, and temperature code 4 for metric or 7 otherwise) and the
                    // command is skipped. These values are only drawn, not saved.
                    if (mBraceletType == 1 || mBraceletType == 0 && firmwareVersion > 100002) {
                        mService.sendQueryNotice();
                    } else {

                        setStepNoticeWidget(10000);
                        setHeartRateNoticeWidget(100);
                        if (mCurrentUserInfo.unitTag == 1) {
                            setTempNoticeWidget(mCurrentUserInfo.unitTag, 4);
                        } else {
                            setTempNoticeWidget(mCurrentUserInfo.unitTag, 7);
                        }

                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "set_heart_rate_notice":
                    // Sends the pending heart-rate value together with the stored step and
                    // temperature values, so only the heart-rate part changes. set_notice and
                    // set_temp_range reuse the same notice command, each with a different pending
                    // part.
                    if (mBraceletType == 1 || mBraceletType == 0 && firmwareVersion > 100002) {
                        if (mCurrentUserInfo.unitTag == 1) {
                            mService.sendSetNoticeComm(mHeartRateNotice,
                                    mNoticeData.noticeStep, mNoticeData.noticeTempRange, mCurrentUserInfo.unitTag);
                        } else {
                            mService.sendSetNoticeComm(mHeartRateNotice,
                                    mNoticeData.noticeStep, mNoticeData.noticeTempRange_b, mCurrentUserInfo.unitTag);
                        }
                    } else {
                        setHeartRateNoticeWidget(100);
                        if (mCurrentUserInfo.unitTag == 1) {
                            setTempNoticeWidget(mCurrentUserInfo.unitTag, 4);
                        } else {
                            setTempNoticeWidget(mCurrentUserInfo.unitTag, 7);
                        }

                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "set_heart_rate_menuse_freq":
                    // The measuring-frequency commands exist only on type 1; type 0 skips both of
                    // them.
                    if (mBraceletType == 1) {
                        mService.sendSetHeartRateMenuseFreqComm(mHeartRateMenuseFreq);
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "query_heartrate_menuse_freq":
                    if (mBraceletType == 1) {
                        mService.sendQueryHeartRateMenuseFreqComm();
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "query_step_length":
                    if (mBraceletType == 1 || mBraceletType == 0 && firmwareVersion > 100002) {
                        mService.sendQueryStepLength();
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "set_notice":
                    // Sends the pending step threshold together with the stored heart-rate value
                    // and the temperature value for the current unit.
                    if (mCurrentUserInfo.unitTag == 1) {
                        mService.sendSetNoticeComm(mNoticeData.noticeHeartRate,
                                mNoticeStep, mNoticeData.noticeTempRange, mCurrentUserInfo.unitTag);
                    } else {
                        mService.sendSetNoticeComm(mNoticeData.noticeHeartRate,
                                mNoticeStep, mNoticeData.noticeTempRange_b, mCurrentUserInfo.unitTag);
                    }
                    break;

                case "query_notice_g1":
                    mService.sendQueryNoticeG1();
                    break;

                case "set_step_length":
                    // Type 1 always gets both walking and running lengths. Type 0 above 100002
                    // gets only the walking length below 100007, as the code comment notes, and
                    // both lengths from 100007 on. Anything else is skipped.
                    if (mBraceletType == 1) {
                        mService.sendSetStepLengthComm(mStepLength, mRunStepLength);
                    } else if (mBraceletType == 0 && firmwareVersion > 100002) {
                        if (firmwareVersion < 100007) { // v1.0.0.7 以上有跑步步长
                            mService.sendSetStepLengthComm(mStepLength);
                        } else {
                            mService.sendSetStepLengthComm(mStepLength, mRunStepLength);
                        }
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "set_temp_range":
                    // Only type 0 above 100002 sends this. Type 1 and older type 0 firmware are
                    // skipped, and the default code for the unit is drawn instead.
                    if (mBraceletType == 0 && firmwareVersion > 100002) {
                        if (mCurrentUserInfo.unitTag == 1) {
                            mService.sendSetNoticeComm(mNoticeData.noticeHeartRate,
                                    mNoticeData.noticeStep, mTempRange, mCurrentUserInfo.unitTag);
                        } else {
                            mService.sendSetNoticeComm(mNoticeData.noticeHeartRate,
                                    mNoticeData.noticeStep, mTempRangeBritish, mCurrentUserInfo.unitTag);
                        }
                    } else {
                        if (mCurrentUserInfo.unitTag == 1) {
                            setTempNoticeWidget(mCurrentUserInfo.unitTag, 4);
                        } else {
                            setTempNoticeWidget(mCurrentUserInfo.unitTag, 7);
                        }
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "set_basic_metabolic":
                    // The basal rate is sent only by type 0 above 100003; every other case is
                    // skipped.
                    if (mBraceletType == 0 && firmwareVersion > 100003) {
                        ShowLog.i(TAG, "ready to send set basic metabolic, value --> " + mBasicMetabolic);
                        mService.sendSetBasicMetabolicComm(mBasicMetabolic);
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;

                case "set_if_show_female_menstrual":
                    // Uses showFemaleMenstrual as set by the popup, and computes the next start
                    // day from the user's stored cycle.
                    if (showFemaleMenstrual) {
                        int nextDay = CommonMethod
                                .getNextMensesday(mCurrentUserInfo);
                        mService.sendSetFemaleMenstrualOnComm(
                                mCurrentUserInfo.menstruationCycle, nextDay);
                    } else {
                        mService.sendSetFemaleMenstrualOffComm();
                    }
                    break;

                case "query_basic_calorie":
                    mService.sendQueryBasicMetabolicComm();
                    break;

                case "query_main_page_data":
                    mService.sendQueryMainPageData();
                    break;
                case "query_main_page_data_g1":
                    // Type 1, or type 0 from 100007 on, returns the extra main-page data; older
                    // type 0 firmware skips it.
                    if (mBraceletType == 1 || mBraceletType == 0 && firmwareVersion >= 100007) {
                        mService.sendQueryMainPageG1Data();
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                    }
                    break;
                // All three reminder commands send the same combined switch state; the command
                // name only records which switch the user changed.
                case "set_notice_phone":
                    mService.setSetNoticeG1Comm(phoneNotice, loseNotice, sedentaryNotice);
                    break;
                case "set_notice_lose":
                    mService.setSetNoticeG1Comm(phoneNotice, loseNotice, sedentaryNotice);
                    break;
                case "set_notice_sedentary":
                    mService.setSetNoticeG1Comm(phoneNotice, loseNotice, sedentaryNotice);
                    break;

                case "query_alarmclock":
                    // Empties the local list first, then asks for slot 1. The receiver requests
                    // slots 2 to 10 one at a time and removes this head after the tenth reply or
                    // after a failed one.
                    cleanAlarmClock();
                    mService.sendQueryAlarmClockComm(1);
                    break;
                case "query_sedentary_detailed":
                    mService.sendQuerySedentaryComm();
                    break;
                case "set_sedentary_detailed":
                    // Only onActivityResult sets SET_NOTICE_SEDENTARY_DETAILED, and it does so
                    // after storing the edited sedentary object that is sent here.
                    mService.sendySedentaryComm(sedentary.duplicate, sedentary.startTimeBytes, sedentary.endTimeBytes);
                    break;
                case "query_time_format":
                    // Bracelets that cannot report a time format are treated as 24-hour: the
                    // global value, the user row and the row on screen are all set to 24.
                    if (mBraceletType == 1 || mBraceletType == 0 && firmwareVersion >= 100007) {
                        mService.sendQueryTimeFormatComm();
                    } else {
                        mCommandList.poll();
                        this.sendNextCommand();
                        AppConstants.timeFormat = 24;
                        BraceletSql.getInstance(mContext).updateUserTimeFormat(AppConstants.timeFormat, AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                        setTimeFormatWidget();
                    }
                    ShowLog.i(TAG, "braceletType : " + mBraceletType + "\t firmwareVersion: " + firmwareVersion);
                    break;
                default:
                    break;
            }
        } else {
            // The list is empty, so the run for COMMAND_TYPE is complete. Several types share the
            // same generic success text. Types without a case, including DEFAULT and
            // QUERY_NOTICE_ALARM_CLOCK, show no toast.
            int strId = 0;
            switch (COMMAND_TYPE) {
                case FIRST_CONNECT:
                    strId = R.string.connect_success;
                    break;
                case SET_NOTICE_STEP:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                case SET_UNIT:
                    strId = R.string.set_unit_success;
                    break;
                case SET_BASIC_METABOLIC:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                case SET_NOTICE_HEART_RATE:
                    strId = R.string.set_heart_rate_success;
                    break;
                case SET_NOTICE_TEMP_RANGE:
                    strId = R.string.set_temp_range_success;
                    break;
                case SET_IF_SHOW_FEMALE_MENSTRUAL:
                    if (showFemaleMenstrual) {
                        strId = R.string.set_female_menstrual_on_success;
                    } else {
                        strId = R.string.set_female_menstrual_off_success;
                    }
                    break;
                case SET_HEARTRATE_MENUSE_FREQ:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                case SET_NOTICE_PHONE:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                case SET_NOTICE_LOSE:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                case SET_NOTICE_SEDENTARY:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                case SET_NOTICE_SEDENTARY_DETAILED:
                    strId = R.string.personInfo_uploadHeadSuccess;
                    break;
                default:
                    break;
            }

            // COMMAND_TYPE is reset before the dialogs close and the firmware prompt opens, so any
            // later list build starts from DEFAULT unless a new action sets it.
            COMMAND_TYPE = DEFAULT;
            if (strId != 0) {
                Toast.makeText(mContext, strId, Toast.LENGTH_SHORT).show();
            }
            dismissProgressDialog();
            dismissNoticeDialog();
            if (ifToUpgrade) {
                showNoticeFirmwareDialog();
            }
        }
    }

    /**
     * Uses only the nearest future date from DateRemindUtil. A non-negative offset is sent
     * together with its cycle. A negative offset is sent only for cycleType 2, switches the
     * reminder off for cycleType 0, and sends nothing for any other cycleType. With no dates at
     * all, the reminder is switched off.
     */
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
                if (info.cycleType == 0) {//不需要提醒
                    ShowLog.i(TAG, "no important data send 0");
                    mService.sendSetFemaleMenstrualOffComm();
                } else if (info.cycleType == 2) {//需要提醒
                    mService.sendSetImportantDataComm(dateCycle, nextTimes);
                }
            }
        } else {
            ShowLog.i(TAG, "no important data send 0");
            mService.sendSetFemaleMenstrualOffComm();
        }
    }

    /**
     * Builds the package path from the type and the server number read fresh from Remember. For
     * example, type 1 with 100007 gives FILE_FIREWARE, the fixed prefix, then "1_100007.bin". It
     * returns the file as a list of byte arrays from CommonMethod.getFromFile. The local
     * serverVersion hides the field of the same name.
     */
    private List<byte[]> getFirmwareSourceData() {
        int serverVersion = 0;
        switch (mBraceletType) {
            case 1:
                serverVersion = Remember
                        .getInt("current_firmware_version_in_server_g1",
                                0);
                break;
            case 0:
                serverVersion = Remember
                        .getInt("current_firmware_version_in_server",
                                0);
                break;
            default:
                break;
        }

        String FILE_PATH = FileConstant.FILE_FIREWARE + "SmartRing_"
                + mBraceletType + "_" + serverVersion + ".bin";
        ShowLog.i(TAG, "path --> " + FILE_PATH);
        return CommonMethod.getFromFile(FILE_PATH);
    }

    private void showNeedBindDialog() {
        // The positive slot is labelled cancel and does nothing. The negative slot is labelled OK
        // and opens the device list, whose result comes back as REQUEST_DEVICE.
        new CustomerDialog.Builder(this, 4)
                .setTitle(getString(R.string.progress_title_band_bracelet))
                .setMessage(getString(R.string.progress_message_if_band_bracelet))
                .setPositiveButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setNegativeButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(mContext,
                                        DeviceListActivity.class);
                                startActivityForResult(intent, REQUEST_DEVICE);
                            }
                        }).create().show();
    }

    /**
     * 固件包版本过低，无法使用此功能
     */
    private void showNotSupportDialog() {
        // Shown for the step, heart-rate and temperature rows on type 0 below 100003. Only the OK
        // button has a listener.
        showNoticeDialog(getResources().getString(R.string.notices),
                getResources().getString(R.string.firmware_version_not_support),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                }, R.string.ok, null, R.string.cancel);
    }

    /**
     * 固件包版本过低，无法使用此功能
     */
    private void showNotSupportDialog2() {
        // Shown for the basal-rate row on type 0 below 100004.
        showNoticeDialog(getResources().getString(R.string.notices),
                getResources().getString(R.string.firmware_version_not_support2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                }, R.string.ok, null, R.string.cancel);
    }

    /**
     * 固件包版本过低，无法使用此功能
     */
    private void showNotSupportDialog3() {
        // Shown for the time-format rows on type 0 below 100007.
        showNoticeDialog(getResources().getString(R.string.notices),
                getString(R.string.firmware_version_not_support3),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                }, R.string.ok, null, R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.baseback:
                onBackPressed();
                break;
            case R.id.bracelet_setting_page_new_band_bracelet_btn:
                // While a bind is in progress, the bind button does nothing.
                if (!isInBind) {
                    if (isBind) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.unbind_bluetooth)
                                .setMessage(
                                        R.string.comfirme_unbind_bluetooth)
                                .setPositiveButton(
                                        R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // After confirming: the button is locked for 2 s,
                                                // the clocks are cleared, the link is dropped and
                                                // Bluetooth restarted, pending commands are
                                                // discarded, and the address and name are blanked in
                                                // memory and in the database. refreshBracelet must
                                                // run before refreshUI, because it is what sets
                                                // isBind to false from the blank name. uploadData is
                                                // called with tag true, so the wait dialog closes
                                                // after the upload, or at once when there is no
                                                // account.
                                                dialog.dismiss();
                                                showProgressDialog(
                                                        getString(R.string.please_wait),
                                                        getString(R.string.loading),
                                                        true);
                                                delayClick(mBindBraceletBtn);
                                                cleanAlarmClock();
                                                if (mService != null) {
                                                    mService.disconnect();
                                                    mService.reStartBluetooth();
                                                }
                                                mCommandList.clear();

                                                mCurrentUserInfo.braceletAddr = "";
                                                mCurrentUserInfo.braceletName = "";
                                                BraceletSql
                                                        .getInstance(mContext)
                                                        .updateBraceletAddress(
                                                                mCurrentUserId,
                                                                "",
                                                                "",
                                                                mCurrentUserInfo.braceletRemarksName,
                                                                Remember.getLong("current_account_id", 0));
                                                refreshBracelet();
                                                refreshUI();
                                                Toast.makeText(
                                                        mContext,
                                                        R.string.unbind_bluetooth_success,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                uploadData(mCurrentUserInfo, true);
                                            }
                                        })
                                .setNegativeButton(
                                        R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    } else {
                        // Unbound: the device list opens only once Bluetooth is on. Otherwise
                        // checkBLE's enable request leads to the device list through
                        // REQUEST_ENABLE_BT.
                        if (checkBLE()) {
                            Intent intent = new Intent(this,
                                    DeviceListActivity.class);
                            this.startActivityForResult(intent, REQUEST_DEVICE);
                        }
                    }
                }

                break;
            case R.id.bracelet_setting_page_new_upgrade_now_tv:
            case R.id.bracelet_setting_page_new_bracelet_upgrade_layout:
                // Acts only when bound and the server number is newer. A package already on disk
                // goes straight to the confirmation dialog. Otherwise it is downloaded, after the
                // storage permission (request code 15) if that is missing. mHandler shows the
                // dialog on message 1000001 and a failure toast on 1000002. During an upgrade, the
                // progress dialog is shown again instead.
                if (isBind) {
                    if (serverVersion > firmwareVersion) {
                        if (!isUpgrading) {
                            if (CommonMethod.ifFirmwarePackageExist(mContext, mBraceletType)) {
                                showIfUpgradeDialog();
                            } else {
                                ShowLog.i(TAG, "firmware package not exist,to download");
                                if (CommonMethod.isNetworkAccessiable(mContext)) {
                                    showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
                                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {

                                        // The wait dialog is closed before the permission prompt;
                                        // onRequestPermissionsResult starts the download once
                                        // access is granted.
                                        dismissProgressDialog();
                                        ActivityCompat.requestPermissions(this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                15);
                                    } else {
                                        new DownloadFirmwareThread(mContext, mHandler, mBraceletType).run();
                                    }
                                } else {
                                    dismissNoticeDialog();
                                    dismissProgressDialog();
                                    Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
                                mUpgradeDialog.show();
                            }
                        }
                    }
                } else {
                    showNeedBindDialog();
                }

                break;
            case R.id.bracelet_setting_page_new_auto_check_cycle:
                if (!isBind) {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_step_view:
                if (isBind) {
                    if (mBraceletType == 0 && firmwareVersion < 100003) {
                        showNotSupportDialog();
                    } else {
                        Intent intent = new Intent(this,
                                StepNoticeActivity.class);
                        intent.putExtra("userId", mCurrentUserInfo.userId);
                        startActivityForResult(intent, REQUEST_NOTICE_STEP);
                    }
                } else {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_unit_view:
                if (isBind) {
                    // The wheel index is unitTag - 1, so metric (1) starts at index 0. The choice
                    // is matched by its label text, and any label other than the metric one counts
                    // as British (2). Only a real change builds the SET_UNIT list and sends its
                    // head straight away.
                    final int defaultUnit = mCurrentUserInfo.unitTag;
                    PopupWindow unitPopup = PopupWindow4Wheel
                            .createPoputWheelUnit(mContext, defaultUnit - 1,
                                    new PopupWindow4Wheel.PopupWheelLinster() {

                                        @Override
                                        public void cancel() {
                                        }

                                        @Override
                                        public void choice(int oneId,
                                                           String oneName, int twoId, String twoName,
                                                           int threeId, String threeName) {
                                            // DEFAULT is only a starting value here; both branches
                                            // below replace it.
                                            int currentUnit = DEFAULT;

                                            if (oneName
                                                    .equals(getResources()
                                                            .getString(
                                                                    R.string.unit_metric))) {
                                                currentUnit = 1;
                                            } else {
                                                currentUnit = 2;
                                            }

                                            mUnitCode = currentUnit;
                                            if (defaultUnit != currentUnit) {
                                                COMMAND_TYPE = SET_UNIT;
                                                getCommandList();
                                                showProgressDialog(getString(R.string.please_wait),
                                                        getString(R.string.loading), true);
                                                sendNextCommand();
                                            }
                                        }
                                    });
                    unitPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                } else {
                    showNeedBindDialog();
                }

                break;
            case R.id.bracelet_setting_page_new_carolie_view:
                if (isBind) {
                    if (mBraceletType == 0 && firmwareVersion < 100004) {
                        showNotSupportDialog2();
                    } else {
                        Intent intentCarolie = new Intent(this,
                                BasicCarolieActivity.class);
                        intentCarolie.putExtra("userId", mCurrentUserInfo.userId);
                        startActivityForResult(intentCarolie, REQUEST_BASIC_CAROLIE);
                    }

                } else {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_sleep_view:
                // Sleep targets are stored locally only, so this row opens even when no bracelet
                // is bound.
                Intent intentSleepNotice = new Intent(this,
                        SleepNoticeActivity.class);
                intentSleepNotice.putExtra("userId", mCurrentUserInfo.userId);
                startActivityForResult(intentSleepNotice, REQUEST_NOTICE_SLEEP);
                break;
            case R.id.bracelet_setting_page_s3_heart_rate_view:
            case R.id.bracelet_setting_page_g1_heart_rate_view:
                if (isBind) {
                    // Needs a live link. If the state is not 1002, the first-connect list is
                    // queued and the bracelet reconnected, and the screen does not open on this
                    // tap.
                    if (mBraceletType == 0 && firmwareVersion < 100003) {
                        showNotSupportDialog();
                    } else {
                        if (checkBLE() && mService != null) {
                            if (mService.getConnectionState() != 1002) {
                                try {
                                    showProgressDialog(getString(R.string.please_wait),
                                            getString(R.string.connecting), true);
                                    COMMAND_TYPE = FIRST_CONNECT;
                                    getCommandList();
                                    mService.connectBLE(mCurrentUserInfo.braceletAddr, false, mBraceletType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Intent intentHeart = new Intent(this,
                                        HeartRateNoticeActivity.class);
                                intentHeart.putExtra("userId", mCurrentUserInfo.userId);
                                intentHeart.putExtra("braceletType", mBraceletType);
                                intentHeart.putExtra("firmwareVersion", firmwareVersion);
                                ShowLog.i(TAG, "mHeartRateMenuseFreq = " + mHeartRateMenuseFreq);
                                // On type 1 above 100001 the measuring frequency must be known
                                // before HeartRateNoticeActivity opens. While it is still -1, the
                                // list is cleared, the sedentary-detail query run starts instead,
                                // and the method returns without opening the screen.
                                if (mBraceletType == 1 && firmwareVersion > 100001) {
                                    if (mHeartRateMenuseFreq == -1) {
                                        showProgressDialog(getString(R.string.please_wait),
                                                getString(R.string.connecting), true);
                                        COMMAND_TYPE = QUERY_NOTICE_SEDENTARY_DETAILED;
                                        mCommandList.clear();
                                        getCommandList();
                                        sendNextCommand();
                                        return;
                                    }
                                    intentHeart.putExtra("heartRateMenuseFreq", mHeartRateMenuseFreq);
                                }
                                startActivityForResult(intentHeart, REQUEST_HEART_RATE_NOTICE);
                            }
                        } else {
                            Toast.makeText(mContext, R.string.manual_restart_ble, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_temp_view:
                if (isBind) {
                    if (mBraceletType == 0 && firmwareVersion < 100003) {
                        showNotSupportDialog();
                    } else {
                        Intent intentReferTemp = new Intent(this,
                                TempRangeNoticeActivity.class);
                        intentReferTemp.putExtra("userId", mCurrentUserInfo.userId);
                        startActivityForResult(intentReferTemp, REQUEST_NOTICE_TEMP_RANGE);
                    }

                } else {
                    showNeedBindDialog();
                }

                break;
            case R.id.bracelet_setting_page_s3_time_format_view:
            case R.id.bracelet_setting_page_g1_time_format_view:
                if (isBind) {
                    // Type 0 below 100007 cannot change its clock format.
                    if (mBraceletType == 0 && firmwareVersion < 100007) {
                        showNotSupportDialog3();
                    } else {
                        PopupWindow timeFormatPopup = PopupWindow4Wheel.createPoputWheelTimeFormat(mContext,
                                AppConstants.timeFormat, new PopupWindow4Wheel.PopupWheelLinster() {

                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void choice(int oneId, String oneName, int twoId, String twoName, int threeId, String threeName) {
                                        // Sends the opposite format directly, outside the command
                                        // list, and only when the choice differs from
                                        // AppConstants.timeFormat. SET_TIME_FORMAT then makes the
                                        // time-format reply save mTimeFormat instead of reading
                                        // the reply as a query result.
                                        if (oneName.equals(getString(R.string.timeformat_24)) && AppConstants.timeFormat == 12) {
                                            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
                                            mService.sendTimeFormatComm(24);
                                            mTimeFormat = 24;
                                            COMMAND_TYPE = SET_TIME_FORMAT;
                                        } else if (oneName.equals(getString(R.string.timeformat_12)) && AppConstants.timeFormat == 24) {
                                            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
                                            mService.sendTimeFormatComm(12);
                                            mTimeFormat = 12;
                                            COMMAND_TYPE = SET_TIME_FORMAT;
                                        }
                                    }
                                });
                        timeFormatPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                    }


                } else {
                    showNeedBindDialog();
                }

                break;
            case R.id.bracelet_setting_page_new_female_menstrual_view:
                if (isBind) {
                    openShowMenstrualPopupWindow();
                } else {
                    showNeedBindDialog();
                }

                break;

            case R.id.bracelet_setting_page_alarm_clock_view:
                if (isBind) {
                    // Nothing happens when Bluetooth is off or there is no service. Without a
                    // link, the bracelet is reconnected with the first-connect list first.
                    if (checkBLE() && mService != null) {
                        if (mService.getConnectionState() != 1002) {
                            try {
                                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                                COMMAND_TYPE = FIRST_CONNECT;
                                getCommandList();
                                mService.connectBLE(mCurrentUserInfo.braceletAddr, false, mBraceletType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // AlarmClockActivity opens only with all ten slots loaded. Any other
                            // count clears the clocks and the list and restarts the ten-step query
                            // from slot 1.
                            if (mService.getConnectionState() == 1002
                                    && (alarmClocks.isEmpty() || alarmClocks.size() != 10)) {
                                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                                alarmClockQueryIndex = 0;
                                COMMAND_TYPE = QUERY_NOTICE_ALARM_CLOCK;
                                alarmClocks.clear();
                                mCommandList.clear();
                                getCommandList();
                                sendNextCommand();
                                return;
                            }
                            Intent intentCarolie = new Intent(this, AlarmClockActivity.class);
                            intentCarolie.putExtra("userId", mCurrentUserInfo.userId);
                            intentCarolie.putParcelableArrayListExtra("AlarmClockDatas", alarmClocks);
                            startActivityForResult(intentCarolie, REQUEST_NOTICE_ALARM_CLOCK_NOTICE);
                        }
                    }


                } else {
                    showNeedBindDialog();
                }
                break;

            case R.id.bracelet_setting_page_new_phone_view:
                if (isBind) {
                    // The CALL_PHONE permission is required first. Request code 17 is handled in
                    // onRequestPermissionsResult, which opens the same popup once it is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        dismissProgressDialog();
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                17);
                    } else {
                        PopupWindow noticePhonePopup = PopupWindow4Wheel.createPoputWheelNotice(mContext, noticeType,
                                new PopupWindow4Wheel.PopupWheelLinster() {

                                    @Override
                                    public void cancel() {
                                    }

                                    @Override
                                    public void choice(int oneId, String oneName, int twoId, String twoName, int threeId, String threeName) {
                                        if (oneName.equals(getResources().getString(R.string.notice_sure))) {
                                            noticeType = 1;
                                        } else {
                                            noticeType = 0;
                                        }
                                        // Only a change is sent. phoneNotice is updated before the
                                        // send, because the set command reads all three switch
                                        // fields.
                                        if (phoneNotice != noticeType) {
                                            phoneNotice = noticeType;
                                            showProgressDialog(getResources().getString(R.string.please_wait),
                                                    getResources().getString(R.string.loading), true);
                                            COMMAND_TYPE = SET_NOTICE_PHONE;
                                            getCommandList();
                                            sendNextCommand();
                                        }
                                    }
                                });
                        noticePhonePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                    }

                } else {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_sedentary_view:
                if (isBind) {
                    // Firmware below 100002 has only an on/off switch, which the setSedentary
                    // popup handles. Newer firmware edits the detailed settings, and while
                    // sedentary is null those settings are queried first and the method returns.
                    if (firmwareVersion < 100002) {
                        ShowLog.i("the firmwareVersion is 100000 not have sedentary detailed");
                        setSedentary();
                    } else {
                        if (checkBLE() && mService != null) {
                            if (mService.getConnectionState() != 1002) {
                                try {
                                    showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                                    COMMAND_TYPE = FIRST_CONNECT;
                                    getCommandList();
                                    mService.connectBLE(mCurrentUserInfo.braceletAddr, false, mBraceletType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (sedentary == null) {
                                    showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                                    COMMAND_TYPE = QUERY_NOTICE_SEDENTARY_DETAILED;
                                    mCommandList.clear();
                                    getCommandList();
                                    sendNextCommand();
                                    return;
                                }
                                Intent s = new Intent(this, SedentaryActivity.class);
                                s.putExtra("SedentaryActivity", sedentary);
                                startActivityForResult(s, REQUEST_NOTICE_SEDENTARY_DETAILED);
                            }
                        } else {
                            Toast.makeText(mContext, R.string.manual_restart_ble, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_lose_view:
                if (isBind) {
                    PopupWindow noticeLosePopup = PopupWindow4Wheel.createPoputWheelNotice(mContext, noticeType,
                            new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override
                                public void cancel() {

                                }

                                @Override
                                public void choice(int oneId, String oneName, int twoId, String twoName, int threeId, String threeName) {
                                    if (oneName.equals(getResources().getString(R.string.notice_sure))) {
                                        noticeType = 1;
                                    } else {
                                        noticeType = 0;
                                    }
                                    // Same flow as the phone switch: loseNotice is updated before
                                    // sending, because the combined command reads it.
                                    if (loseNotice != noticeType) {
                                        loseNotice = noticeType;
                                        COMMAND_TYPE = SET_NOTICE_LOSE;
                                        getCommandList();
                                        showProgressDialog(getResources().getString(R.string.please_wait),
                                                getResources().getString(R.string.loading), true);
                                        sendNextCommand();
                                    }
                                }
                            });
                    noticeLosePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                } else {
                    showNeedBindDialog();
                }
                break;
            case R.id.bracelet_setting_page_new_pressure_view:
                if (!isBind) {
                    showNeedBindDialog();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 15 is the storage request from the upgrade row, and a grant starts the firmware
        // download. Code 17 is the phone request, and a grant opens the phone reminder popup. A
        // refusal or empty result only shows a toast.
        if (requestCode == 15) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请点击->设置->权限->打开->存储空间权限", Toast.LENGTH_SHORT).show();
            } else {
                new DownloadFirmwareThread(mContext, mHandler, mBraceletType).run();
            }
        } else if (requestCode == 17) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_error_need_call_phone_permission, Toast.LENGTH_SHORT).show();
            } else {
                PopupWindow noticePhonePopup = PopupWindow4Wheel.createPoputWheelNotice(mContext, noticeType,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void choice(int oneId, String oneName, int twoId, String twoName, int threeId, String threeName) {
                                if (oneName.equals(getResources().getString(R.string.notice_sure))) {
                                    noticeType = 1;
                                } else {
                                    noticeType = 0;
                                }
                                if (phoneNotice != noticeType) {
                                    phoneNotice = noticeType;
                                    showProgressDialog(getResources().getString(R.string.please_wait),
                                            getResources().getString(R.string.loading), true);
                                    COMMAND_TYPE = SET_NOTICE_PHONE;
                                    getCommandList();
                                    sendNextCommand();
                                }
                            }
                        });
                noticePhonePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
            }
        }
    }

    /**
     * Blocks repeated taps on the bind button for 2000 ms. The re-enable is posted to mHandler, so
     * it runs on the main thread.
     */
    private void delayClick(final Button bindBtn) {

        bindBtn.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindBtn.setClickable(true);
            }
        }, 2000);
    }

    /**
     * The wheel starts at 0 when the row currently shows the "show" label, otherwise at 1. Nothing
     * is sent when the picked label equals the current row text. The set list is appended
     * directly, because getCommandList has no case for SET_IF_SHOW_FEMALE_MENSTRUAL. The wait
     * dialog here passes false as its last argument.
     */
    private void openShowMenstrualPopupWindow() {
        final String ifShow = mFemaleMenstrualView.getData();
        int default_value = ifShow.equals(getResources().getString(R.string.show_female_menstrual)) ? 0 : 1;
        PopupWindow sexPopup = PopupWindow4Wheel.createPoputWheelShowFemaleMenstrual(mContext, default_value,
                new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void choice(int oneId, String oneName, int twoId, String twoName, int threeId, String threeName) {
                        if (!ifShow.equals(oneName)) {
                            showFemaleMenstrual = oneName
                                    .equals(getString(R.string.show_female_menstrual));
                            showProgressDialog(getResources().getString(R.string.please_wait),
                                    getResources().getString(R.string.loading), false);
                            COMMAND_TYPE = SET_IF_SHOW_FEMALE_MENSTRUAL;
                            mCommandList
                                    .addAll(queue
                                            .getSetIfShowFemaleMenstrualCommandQueue(false));
                            sendNextCommand();
                        }
                    }
                });
        sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    /**
     * Maps a temperature code to its partner in the other unit: 4 and 7, 5 and 9, 6 and 11, in
     * either direction. Any other code, including 0 and 128, gives DEFAULT (0), which
     * setTempNoticeWidget shows as no reminder.
     */
    private int getTempRangeWithCurrentUnitTag(int noticeTempRange) {

        int temp = DEFAULT;
        switch (noticeTempRange) {
            case 4:
                temp = 7;
                break;
            case 5:
                temp = 9;
                break;
            case 6:
                temp = 11;
                break;
            case 7:
                temp = 4;
                break;
            case 9:
                temp = 5;
                break;
            case 11:
                temp = 6;
                break;
            default:
                break;
        }

        return temp;
    }

    /**
     * Copies the reading into a row for the current user, stamped with today's date as yyyy-MM-dd.
     * type is 0 for the first main-page reply and 1 for the type 1 reply.
     */
    private MainData getMainData(MainPageData data, int type) {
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
        mainData.type = type;
        mainData.mileage = data.mileage;

        return mainData;
    }

    /**
     * Count of alarm replies received in the current query. It is reset in onStart, when a query
     * starts from the alarm row, on a failed reply and after the tenth reply.
     */
    private int alarmClockQueryIndex;

    private class BleServiceReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.zenmeno.ble.action_device_connect":
                    // Ignored during an upgrade. A type 1 bind first asks the bracelet for a PIN,
                    // and the generate reply then shows the input dialog. Any other bind completes
                    // at once, while a plain reconnect redraws the screen. In both non-PIN cases
                    // the head of the list that was already built is then sent.
                    if (!isUpgrading) {
                        if (isInBind && mBraceletType == 1) {
                            mService.sendGeneratePinWordComm();
                        } else {
                            if (isInBind) {
                                bindSuccess();
                            } else {
                                refreshBracelet();
                                refreshUI();
                            }
                            sendNextCommand();
                        }
                    }
                    break;

                case "com.zenmeno.ble.action_device_disconnect":

                    isUpgrading = false; // 无论是升级还是绑定，一旦断开需要退出升级状态
                    // Any disconnect ends the run: the flags are cleared, the dialogs closed,
                    // COMMAND_TYPE set to DEFAULT and the list emptied. A later connection
                    // therefore starts with nothing queued unless something sets COMMAND_TYPE
                    // again.
                    isInBind = false;
                    dismissProgressDialog();
                    dismissNoticeDialog();
                    COMMAND_TYPE = DEFAULT;
                    mCommandList.clear();

                    break;

                case "com.zenmeno.ble.action_receive_sync_time":
                    boolean timeSyncResult = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    // The result is only logged; the head is removed whether it succeeded or not.
                    ShowLog.i(TAG, "time sync " + timeSyncResult);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_query_version":
                    String version = intent
                            .getStringExtra("data_after_analyze");
                    boolean ifFindNewestFirmware = false;
                    ShowLog.i(TAG, "version is " + version
                            + ", server version is " + serverVersion);

                    // Parses the reported version and stores it under the key for the type. Type 0
                    // offers an upgrade whenever the server number is larger. Type 1 offers one
                    // only above 100001. For example, type 0 with server 100007 and bracelet
                    // 100005 shows the upgrade button. Later version checks in sendNextCommand
                    // read this updated value.
                    firmwareVersion = getVersionNumberByVersionString(version);
                    if (mBraceletType == 0) {
                        Remember.putInt(
                                "current_firmware_version_in_bracelet",
                                firmwareVersion);
                        ifFindNewestFirmware = serverVersion > firmwareVersion;
                    } else {
                        ifFindNewestFirmware = firmwareVersion > 100001
                                && serverVersion > firmwareVersion;
                        Remember.putInt(
                                "current_firmware_version_in_bracelet_g1",
                                firmwareVersion);
                    }

                    setVersionWidget(version, ifFindNewestFirmware);
                    BraceletSql.getInstance(mContext).updateUserFirmwareVersion(firmwareVersion, AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_query_weltezo_state":
                    // false stops the run at once: the remaining commands are dropped and the
                    // firmware-update prompt is shown.
                    mCurrentBraceletState = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    if (mCurrentBraceletState) {
                        mCommandList.poll();
                        sendNextCommand();
                    } else {
                        dismissProgressDialog();
                        showNoticeFirmwareDialog();
                        COMMAND_TYPE = DEFAULT;
                        mCommandList.clear();
                    }
                    ShowLog.i(TAG,
                            "bracelet works fine " + mCurrentBraceletState);
                    break;

                case "com.zenmeno.ble.action_receive_set_basic_info":
                    boolean setBasicInfoResult = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    ShowLog.i(TAG, "set basic info " + setBasicInfoResult);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_query_unit":
                    // The unit reported by the bracelet replaces the local one, both in memory and
                    // in the account's stored row. A reply without the extra gives 0, which
                    // setUnitWidget shows as British.
                    int unitCode = intent.getIntExtra(
                            "data_after_analyze", 0);
                    ShowLog.i(TAG, "unit code is " + unitCode);

                    mCurrentUserInfo.unitTag = unitCode;
                    BraceletSql
                            .getInstance(mContext)
                            .setUnit(
                                    mCurrentUserInfo.unitTag,
                                    Remember.getLong("current_account_id", 0));
                    setUnitWidget(unitCode);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_set_unit":
                    boolean setUnitResult = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    // The result flag is only logged; mUnitCode is stored either way. The
                    // temperature row is redrawn for the new unit, and the head is removed after a
                    // 2 s delay before the next command is sent.
                    ShowLog.i(TAG, "set unit " + setUnitResult);

                    mCurrentUserInfo.unitTag = mUnitCode;
                    setUnitWidget(mCurrentUserInfo.unitTag);
                    BraceletSql
                            .getInstance(mContext)
                            .setUnit(
                                    mCurrentUserInfo.unitTag,
                                    Remember.getLong("current_account_id", 0));
                    if (mCurrentUserInfo.unitTag == 1) {
                        setTempNoticeWidget(mCurrentUserInfo.unitTag,
                                mNoticeData.noticeTempRange);
                    } else {
                        setTempNoticeWidget(mCurrentUserInfo.unitTag,
                                mNoticeData.noticeTempRange_b);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCommandList.poll();
                            sendNextCommand();
                        }
                    }, 2 * 1000);
                    break;

                case "com.zenmeno.ble.action_receive_query_environment_show_type":
                    // The display type is only logged: 1 and 2 get their own message, and any
                    // other value logs an empty line.
                    int environmentType = intent.getIntExtra(
                            "data_after_analyze", 0);
                    String type = "";
                    if (environmentType == 1) {
                        type = "query environment type is pressure";
                    } else if (environmentType == 2) {
                        type = "query environment type is altitude";
                    }

                    ShowLog.i(TAG, type);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_query_female_menstrual":
                    // A map type of 1 means on and 2 means off; any other value leaves state at 0.
                    // The int casts unbox the map values, so a missing type key throws.
                    SerializableMap sMap = (SerializableMap) intent
                            .getSerializableExtra("data_after_analyze");
                    Map<String, Object> map = sMap.getMap();
                    String femaleState = "";
                    int state = DEFAULT;
                    if ((int) map.get("female_menstrual_type") == 1) {

                        femaleState = "on";
                        state = 1;
                    } else if ((int) map.get("female_menstrual_type") == 2) {
                        femaleState = "off";
                        state = 2;
                    }

                    String femaleString = "female state is " + femaleState
                            + ",cycle is " + map.get("female_menstrual_cycle")
                            + ", next day is "
                            + map.get("female_menstrual_next_day");
                    ShowLog.i(TAG, femaleString);

                    setFemaleMenstrualWidget(state);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_set_female_menstrual":
                    boolean setFemaleMenstrualResult = intent
                            .getBooleanExtra("data_after_analyze",
                                    false);
                    ShowLog.i(TAG, "set female menstrual "
                            + setFemaleMenstrualResult);

                    // Turns the flag into the widget's 1/2 codes and into updateMenstrualTag 1/0,
                    // then saves the user with uploadTag 0.
                    int show = showFemaleMenstrual ? 1 : 2;
                    mCurrentUserInfo.updateMenstrualTag = showFemaleMenstrual ? 1
                            : 0;
                    mCurrentUserInfo.uploadTag = 0;
                    BraceletSql.getInstance(mContext).updateUser(
                            mCurrentUserInfo);

                    setFemaleMenstrualWidget(show);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_device_connection_timeout":
                    // Clears the bind, the wait dialog, the upgrade dialog and the run.
                    // isUpgrading is left unchanged here.
                    isInBind = false;
                    dismissProgressDialog();
                    if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
                        mUpgradeDialog.dismiss();
                        mUpgradeDialog = null;
                    }
                    COMMAND_TYPE = DEFAULT;

                    Toast.makeText(mContext, R.string.connection_failed,
                            Toast.LENGTH_SHORT).show();
                    mCommandList.clear();

                    break;
                case "com.zenmeno.ble.action_resend_command_timeout":
                    // Same reset as a connection timeout, but isUpgrading is also cleared.
                    dismissProgressDialog();
                    isUpgrading = false;
                    isInBind = false;
                    if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
                        mUpgradeDialog.dismiss();
                        mUpgradeDialog = null;
                    }
                    COMMAND_TYPE = DEFAULT;
                    mCommandList.clear();

                    Toast.makeText(mContext, R.string.resend_comm_time_out,
                            Toast.LENGTH_SHORT).show();

                    break;
                case "com.zenmeno.ble.action_receive_data_check_error":
                    // Same reset, but isInBind is left as it is; the toast reuses the
                    // resend-timeout text.
                    dismissProgressDialog();
                    isUpgrading = false;

                    ShowLog.d(TAG, "data check error,exit");
                    if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
                        mUpgradeDialog.dismiss();
                        mUpgradeDialog = null;
                    }
                    COMMAND_TYPE = DEFAULT;
                    mCommandList.clear();

                    Toast.makeText(mContext, R.string.resend_comm_time_out,
                            Toast.LENGTH_SHORT).show();
                    break;

                case "com.zenmeno.ble.action_receive_main_page_data":
                    MainPageData mainPageData = (MainPageData) intent
                            .getSerializableExtra("data_after_analyze");
                    MainData data = getMainData(mainPageData, 0);
                    BraceletSql.getInstance(mContext).insertMainData(data);

                    mCommandList.poll();
                    sendNextCommand();
                    break;
                case "com.zenmeno.ble.action_receive_main_page_data_g1":
                    // Type 1 stores a full main-data row. Type 0 stores only the mileage, with
                    // type 0 as the last argument.
                    MainPageData mainPageData1 = (MainPageData) intent
                            .getSerializableExtra("data_after_analyze");
                    if (mBraceletType == 1) {
                        MainData data1 = getMainData(mainPageData1, 1);
                        BraceletSql.getInstance(mContext).insertMainData(data1);
                    } else {
                        BraceletSql.getInstance(mContext).insertMainDataMileage(mainPageData1.mileage, mCurrentUserId, mCurrentAccountId, 0);
                    }
                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_upgrade_firmware_success":
                    // Clears the upgrade state and hides the upgrade icon. The post-upgrade list
                    // is appended directly, without changing COMMAND_TYPE, and
                    // AppConstants.mainRefreshTag is set before the first command is sent.
                    isUpgrading = false;
                    mBraceletNoticeUpgradeImg.setVisibility(View.GONE);
                    ShowLog.i(TAG, "upgrade firmware success");
                    dismissProgressDialog();
                    dismissNoticeDialog();
                    ifToUpgrade = false;
                    if (mUpgradeDialog != null) {
                        mUpgradeDialog.dismiss();
                    }
                    mUpgradeDialog = null;
                    showProgressDialog(getString(R.string.please_wait),
                            getString(R.string.loading), true);

                    mCommandList.addAll(queue
                            .getAfterFirmwareUpgradeCommandQueue(mBraceletType));
                    AppConstants.mainRefreshTag = true;
                    sendNextCommand();

                    break;
                case "com.zenmeno.ble.action_receive_request_upgrade_success":
                    // Marks the upgrade as started; progress broadcasts follow.
                    isUpgrading = true;
                    dismissNoticeDialog();
                    ShowLog.i(TAG, " system restart ");
                    break;
                case "com.zenmeno.ble.action_firmware_upgrade_progress":
                    // Every progress broadcast keeps isUpgrading set, so onStop keeps the receiver
                    // and the back key stays blocked.
                    isUpgrading = true;
                    int progress = intent.getIntExtra(
                            "data_after_analyze", 0);
                    showFirmwareUpgradeDialog(progress);
                    break;
                case "com.zenmeno.ble.action_receive_low_power":
                    // Cancels the upgrade state and asks the user to charge. Closing that notice
                    // also closes the upgrade dialog but keeps its reference.
                    isUpgrading = false;
                    ifToUpgrade = false;
                    dismissProgressDialog();
                    dismissNoticeDialog();
                    showNoticeDialog(
                            getString(R.string.notices),
                            getString(R.string.need_charge),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dismissNoticeDialog();
                                    if (mUpgradeDialog != null) {
                                        mUpgradeDialog.dismiss();
                                    }
                                }
                            }, R.string.soft_update_later, null,
                            R.string.cancel);
                    break;
                case "com.zenmeno.ble.action_receive_notice_threshold_data":
                    NoticeThresHold notice = (NoticeThresHold) intent
                            .getSerializableExtra("data_after_analyze");
                    ShowLog.i(TAG, "NoticeThresHold:" + notice.toString() + "\tbraceletType:" + mBraceletType);
                    // getType gives the unit of the reported temperature. For type 1 the British
                    // code is derived: 0 gives 0, 4 gives 7, 5 gives 9, 6 gives 11, and 128 (no
                    // reminder) zeroes both pending fields. Other types use the reverse map. A
                    // code outside the map leaves the derived field at its previous value. When
                    // the reported unit differs from the user's, getTempRangeWithCurrentUnitTag
                    // converts the code for display.
                    mNoticeData.noticeHeartRate = notice.getHeartRate();
                    mNoticeData.noticeStep = notice.getStep();
                    if (notice.getType() == 1) {
                        mNoticeData.noticeTempRange = notice.getTemp();
                        mTempRange = mNoticeData.noticeTempRange;
                        switch (notice.getTemp()) {
                            case 0:
                                mTempRangeBritish = 0;
                                break;
                            case 4:
                                mTempRangeBritish = 7;
                                break;
                            case 5:
                                mTempRangeBritish = 9;
                                break;
                            case 6:
                                mTempRangeBritish = 11;
                                break;
                            case 128:
                                mTempRange = 0;
                                mTempRangeBritish = 0;
                                break;
                        }
                        mNoticeData.noticeTempRange_b = mTempRangeBritish;
                    } else {
                        mNoticeData.noticeTempRange_b = notice.getTemp();
                        mTempRangeBritish = mNoticeData.noticeTempRange_b;
                        switch (notice.getTemp()) {
                            case 0:
                                mTempRange = 0;
                                break;
                            case 7:
                                mTempRange = 4;
                                break;
                            case 9:
                                mTempRange = 5;
                                break;
                            case 11:
                                mTempRange = 6;
                                break;
                            case 128:
                                mTempRange = 0;
                                mTempRangeBritish = 0;
                                break;
                        }
                        mNoticeData.noticeTempRange = mTempRange;
                    }
                    BraceletSql.getInstance(mContext).updateNoticeData(
                            mNoticeData);

                    setStepNoticeWidget(notice.getStep());
                    setHeartRateNoticeWidget(notice.getHeartRate());
                    if (notice.getType() == mCurrentUserInfo.unitTag) {
                        setTempNoticeWidget(notice.getType(),
                                notice.getTemp());
                    } else {
                        setTempNoticeWidget(mCurrentUserInfo.unitTag,
                                getTempRangeWithCurrentUnitTag(notice.getTemp()));
                    }
                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_set_notice_threshold_data":
                    boolean setNoticeResult = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    ShowLog.i(TAG, "set notice " + setNoticeResult);

                    // Which pending value gets saved depends on COMMAND_TYPE, because the same
                    // reply answers step, heart-rate and temperature changes. For any other type,
                    // such as a first-connect run, only the redraw and the save happen.
                    if (COMMAND_TYPE == SET_NOTICE_HEART_RATE) {
                        mNoticeData.heartRateChangeCycle = mHeartRateCycle;
                        mNoticeData.noticeHeartRate = mHeartRateNotice;
                    } else if (COMMAND_TYPE == SET_NOTICE_STEP) {
                        mNoticeData.noticeStep = mNoticeStep;
                    } else if (COMMAND_TYPE == SET_NOTICE_TEMP_RANGE) {
                        mNoticeData.noticeTempRange = mTempRange;
                        mNoticeData.noticeTempRange_b = mTempRangeBritish;
                    }

                    setStepNoticeWidget(mNoticeData.noticeStep);
                    setHeartRateNoticeWidget(mNoticeData.noticeHeartRate);
                    setHeartRateChangeCycleWidget();
                    if (mCurrentUserInfo.unitTag == 1) {
                        setTempNoticeWidget(mCurrentUserInfo.unitTag,
                                mNoticeData.noticeTempRange);
                    } else if (mCurrentUserInfo.unitTag == 2) {
                        setTempNoticeWidget(mCurrentUserInfo.unitTag,
                                mNoticeData.noticeTempRange_b);
                    }

                    BraceletSql.getInstance(mContext).updateNoticeData(
                            mNoticeData);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_heartrate_menusefreq":
                    // A reply without the extra is stored as 60.
                    mHeartRateMenuseFreq = intent.getIntExtra("heartrateMenuseFreq", 60);
                    mCommandList.poll();
                    sendNextCommand();
                    break;
                case "com.zenmeno.ble.action_receive_set_heartrate_menusefreq":
                    mCommandList.poll();
                    sendNextCommand();
                    break;
                case "com.zenmeno.ble.action_receive_step_length":


                    // Stores the reported walking length and its British conversion. The running
                    // length is reset to 0 and filled only when the reply carries one; a missing
                    // extra reads as -1. The mileage target is then recomputed from height and
                    // step target and saved.
                    int stepLength = intent.getIntExtra("stepLength", -1);
                    float stepBritish = CommonMethod.transferMetricToBritish(1, stepLength);
                    ShowLog.i(TAG, "step length --> " + stepLength);
                    mNoticeData.stepLength = stepLength;
                    mNoticeData.stepLength_b = stepBritish;

                    int runStepLength = intent.getIntExtra("runStepLength", -1);
                    ShowLog.i(TAG, "step runStepLength --> " + runStepLength);
                    mNoticeData.runStepLength = 0;
                    mNoticeData.runStepLength_b = 0;
                    if (runStepLength != -1) {
                        float runbritish = CommonMethod.transferMetricToBritish(1, runStepLength);
                        mNoticeData.runStepLength = runStepLength;
                        mNoticeData.runStepLength_b = runbritish;
                    }

                    BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);

                    mCurrentUserInfo.mileageTarget = CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height, mCurrentUserInfo.sportsTarget);
                    BraceletSql.getInstance(mContext).setUserInfoMileageTarget(mCurrentUserInfo.mileageTarget,
                            mCurrentUserInfo.userId, mCurrentUserInfo.accountId);
                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_set_step_length":
                    boolean setStepLengthResult = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    ShowLog.i(TAG, "set step length " + setStepLengthResult);

                    // Stores the pending lengths whatever the result flag says, then removes the
                    // head after a 2 s delay.
                    mNoticeData.stepLength = mStepLength;
                    mNoticeData.stepLength_b = mStepLengthBritish;
                    mNoticeData.runStepLength = mRunStepLength;
                    mNoticeData.runStepLength_b = mRunStepLengthBritish;
                    BraceletSql.getInstance(mContext).updateNoticeData(
                            mNoticeData);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCommandList.poll();
                            sendNextCommand();
                        }
                    }, 2 * 1000);

                    break;
                case "com.zenmeno.ble.action_receive_set_basic_metabolic":
                    boolean setBasicMetabolicResult = intent.getBooleanExtra(
                            "data_after_analyze", false);
                    // The basal rate is saved and redrawn only on success; the head is removed
                    // either way.
                    if (setBasicMetabolicResult) {
                        BraceletSql.getInstance(mContext)
                                .updateBasicMetabolic(mCurrentUserInfo.userId,
                                        mCurrentUserInfo.accountId,
                                        mBasicMetabolic);
                        setBasicCalorieWidget();
                    }
                    mCommandList.poll();
                    sendNextCommand();


                    break;

                case "com.zenmeno.ble.action_receive_notice_threshold_data_g1":
                    NoticeThresHoldG1 noticeG1 = (NoticeThresHoldG1) intent
                            .getSerializableExtra("data_after_analyze");
                    ShowLog.i(TAG, "NoticeThresHold G1:" + noticeG1.toString());
                    // Refreshes the three switches that the combined set command sends, and the
                    // switch kept inside the detailed sedentary object when it exists, then saves
                    // them.
                    phoneNotice = noticeG1.getPhone();
                    loseNotice = noticeG1.getLose();
                    sedentaryNotice = noticeG1.getSedentary();

                    setPhoneWidget(phoneNotice);
                    setSedentaryWidget(sedentaryNotice);

                    if (sedentary != null) {
                        sedentary.noticeType = sedentaryNotice;
                    }

                    mNoticeData.noticePhone = noticeG1.getPhone();
                    mNoticeData.noticeLose = noticeG1.getLose();
                    mNoticeData.noticeSedentary = noticeG1.getSedentary();

                    BraceletSql.getInstance(mContext).updateNoticeData(
                            mNoticeData);
                    ShowLog.i(TAG, "save notice, " + mNoticeData.toString());

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_set_notice_threshold_data_g1":
                    // Saves the switch values that were just sent, since the reply carries no data
                    // that is read here.
                    mNoticeData.noticePhone = phoneNotice;
                    mNoticeData.noticeLose = loseNotice;
                    mNoticeData.noticeSedentary = sedentaryNotice;
                    BraceletSql.getInstance(mContext).updateNoticeData(
                            mNoticeData);
                    setPhoneWidget(phoneNotice);
                    setSedentaryWidget(sedentaryNotice);

                    mCommandList.poll();
                    sendNextCommand();
                    break;

                case "com.zenmeno.ble.action_receive_alarm_clock":
                    // Each reply adds one slot. A missing or wrongly typed extra clears the
                    // clocks, resets the counter and skips to the next command.
                    alarmClockQueryIndex++;
                    ShowLog.i(TAG, " query alarmClock index : " + alarmClockQueryIndex);
                    com.weltezo.ble.entity.AlarmClock tmp = null;
                    try {
                        tmp = (com.weltezo.ble.entity.AlarmClock) intent.getSerializableExtra("data_after_analyze");
                    } catch (ClassCastException e) {
                        ShowLog.e(TAG, " query alarm clock failed ");
                    }
                    if (tmp == null) {
                        cleanAlarmClock();
                        alarmClockQueryIndex = 0;
                        mCommandList.poll();
                        sendNextCommand();
                        return;
                    }
                    AlarmClock alarmClock = new AlarmClock(tmp.numble, tmp.state, tmp.duplicate, tmp.time);
                    alarmClocks.add(alarmClock);
                    // Slots are numbered from 1. After reply n, with n below 10, slot n+1 is
                    // requested; for example the third reply asks for slot 4. The tenth reply
                    // redraws the row and moves on.
                    if (alarmClockQueryIndex < 10) {
                        mService.sendQueryAlarmClockComm(alarmClockQueryIndex + 1);
                    } else {
                        setAlarmClockWidget();
                        alarmClockQueryIndex = 0;
                        mCommandList.poll();
                        sendNextCommand();
                    }
                    break;

                // The action name ends with a space, as in getIntentFilter; both must change
                // together.
                case "com.zenmeno.ble.action_receive_time_format ":
                    switch (COMMAND_TYPE) {
                        // Reply to a change made by the user: on success mTimeFormat is saved and
                        // the global value read back; either way the wait dialog closes. The head
                        // is not removed here, because this send did not go through the list.
                        case SET_TIME_FORMAT:
                            boolean tag = intent.getBooleanExtra(
                                    "data_after_analyze", false);
                            if (tag) {
                                BraceletSql.getInstance(mContext).updateUserTimeFormat(mTimeFormat, AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                                AppConstants.timeFormat = BraceletSql.getInstance(mContext).queryUserTimeFormat(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                                setAlarmClockWidget();
                                dismissProgressDialog();
                                Toast.makeText(mContext, getString(R.string.personInfo_uploadHeadSuccess), Toast.LENGTH_SHORT).show();

                            } else {
                                dismissProgressDialog();
                                Toast.makeText(mContext, getString(R.string.personInfo_uploadHeadFail), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            // Reply to query_time_format. A missing extra counts as 24.
                            int timeFormat = intent.getIntExtra("data_after_analyze", 24);
                            BraceletSql.getInstance(mContext).updateUserTimeFormat(timeFormat, AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                            AppConstants.timeFormat = BraceletSql.getInstance(mContext).queryUserTimeFormat(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                            mCommandList.poll();
                            sendNextCommand();
                            break;
                    }
                    setTimeFormatWidget();
                    break;
                // The action name ends with a space, matching getIntentFilter.
                case "com.zenmeno.ble.action_receive_sedentary ":
                    switch (COMMAND_TYPE) {
                        case SET_NOTICE_SEDENTARY_DETAILED:
                            boolean setSedentaryDetailed = intent.getBooleanExtra(
                                    "data_after_analyze", true);
                            ShowLog.i(TAG, "\u4e45\u5750\u63d0\u9192\u8be6\u7ec6\u8bbe\u7f6e: " + setSedentaryDetailed);
                            break;
                        default:
                            try {
                                // Builds a new Sedentary holding the current sedentaryNotice and
                                // the reported schedule. A wrongly typed extra leaves sedentary
                                // null, so the next click on the row queries again.
                                com.weltezo.ble.entity.Sedentary sedentaryTmp = (com.weltezo.ble.entity.Sedentary) intent.getSerializableExtra("data_after_analyze");
                                sedentary = new Sedentary(sedentaryNotice,
                                        sedentaryTmp.duplicate, sedentaryTmp.startTimeBytes,
                                        sedentaryTmp.endTimeBytes);
                            } catch (ClassCastException e) {
                                ShowLog.i(TAG, "\u4e45\u5750\u63d0\u9192\u8be6\u7ec6\u67e5\u8be2\u5931\u8d25!");
                                sedentary = null;
                            }
                            break;
                    }
                    // During first-connect or default runs on firmware above 100001, a
                    // measuring-frequency query is added to the end of the list, so it runs after
                    // everything else already queued.
                    if ((COMMAND_TYPE == FIRST_CONNECT || COMMAND_TYPE == DEFAULT) && firmwareVersion > 100001) {
                        mCommandList.poll();
                        mCommandList.add("query_heartrate_menuse_freq");
                    } else {
                        mCommandList.poll();
                    }
                    sendNextCommand();
                    break;
                case "com.zenmeno.ble.action_receive_generate_pin_word":
                    boolean result = intent.getBooleanExtra("data_after_analyze", false);
                    // On success the PIN input dialog is shown through mHandler. On failure the
                    // link is dropped and Bluetooth restarted.
                    if (result) {
                        dismissProgressDialog();
                        mHandler.sendEmptyMessage(SHOW_PIN_WORD_DIALOG);
                    } else {
                        dismissProgressDialog();
                        mService.disconnect();
                        mService.reStartBluetooth();
                    }
                    break;
                case "com.zenmeno.ble.action_receive_verify_pin_word":
                    boolean verifyResult = intent.getBooleanExtra("data_after_analyze", false);
                    // A correct PIN completes the bind and then starts the first-connect list that
                    // was built when the device was picked.
                    if (verifyResult) {
                        bindSuccess();
                        sendNextCommand();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(mContext, R.string.braceletSet_pwdError, Toast.LENGTH_SHORT).show();
                        mService.disconnect();
                        mService.reStartBluetooth();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the PIN dialog's result. The text "cancel" abandons the bind: the link is dropped
     * and Bluetooth restarted. Any other string is sent as the PIN, and the verify reply decides
     * what happens next.
     */
    private class InputTextLinster implements InputDialog.OnCustomDialogListener {
        public void back(String str) {
            if ("cancel".equals(str)) {
                Toast.makeText(mContext, R.string.braceletSet_pwdError, Toast.LENGTH_SHORT).show();
                if (mService != null) {
                    mService.disconnect();
                    mService.reStartBluetooth();
                }
                dismissProgressDialog();
            } else {
                showProgressDialog(getResources().getString(R.string.please_wait),
                        getResources().getString(R.string.connecting), true);
                mService.sendVerifyPinWordComm(str);
            }
        }
    }

    protected static final int SHOW_PIN_WORD_DIALOG = 1001;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PIN_WORD_DIALOG:
                    new InputDialog(BraceletSetActivity.this, getString(R.string.braceletSet_sendPwdtitle),
                            new InputTextLinster());
                    break;
                case 1000001:
                    showIfUpgradeDialog();
                    break;
                case 1000002:
                    dismissNoticeDialog();
                    dismissProgressDialog();
                    Toast.makeText(mContext, R.string.download_firmware_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent resultIntent) {
        // Apart from the enable-Bluetooth, device, sleep and basal-rate results, a result only
        // stores pending values and sets COMMAND_TYPE. getCommandList turns that into commands
        // when startConnectDevice next runs with an empty list. A cancelled child sets DO_NOTHING,
        // so no list is built.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Once Bluetooth is on, a bound device is reconnected with the first-connect list,
                // and when nothing is stored the device list opens. Refusing posts ExitEvent.
                if (resultCode == RESULT_OK) {
                    if (isBind) {
                        try {
                            COMMAND_TYPE = FIRST_CONNECT;
                            getCommandList();
                            mService.connectBLE(mCurrentUserInfo.braceletAddr,
                                    false, mBraceletType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.isEmpty(mCurrentUserInfo.braceletName)
                            || "null"
                            .equals(mCurrentUserInfo.braceletName)) {
                        Intent intent = new Intent(BraceletSetActivity.this,
                                DeviceListActivity.class);
                        this.startActivityForResult(intent, REQUEST_DEVICE);
                    }
                } else {
                    Toast.makeText(
                            BraceletSetActivity.this,
                            R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ExitEvent());
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_DEVICE:
                // The type defaults to 1 if the device list gave none. isInBind marks the pending
                // bind, so the connect broadcast calls bindSuccess (or asks for a PIN on type 1).
                // connectBLE receives true as its second argument here and false on ordinary
                // reconnects.
                if (resultCode == RESULT_OK) {
                    showProgressDialog(getResources().getString(R.string.please_wait),
                            getResources().getString(R.string.connecting), true);
                    COMMAND_TYPE = FIRST_CONNECT;
                    try {
                        mBraceletType = resultIntent.getIntExtra(
                                "device_type", 1);
                        getCommandList();
                        mDeviceAddress = resultIntent
                                .getStringExtra("device_address");
                        mDeviceName = resultIntent
                                .getStringExtra("device_name");
                        isInBind = true;
                        mService.connectBLE(mDeviceAddress, true,
                                mBraceletType);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_NOTICE_STEP:
                if (resultCode == RESULT_OK) {
                    // Results that arrive while unbound are ignored and leave COMMAND_TYPE
                    // unchanged.
                    if (isBind) {
                        mNoticeStep = resultIntent.getIntExtra("stepNotice", 0);
                        mStepLength = resultIntent.getFloatExtra("stepLength", 0);
                        mStepLengthBritish = resultIntent.getFloatExtra("stepLengthBritish", 0);
                        mRunStepLength = resultIntent.getFloatExtra("runStepLength", 0);
                        mRunStepLengthBritish = resultIntent.getFloatExtra("runStepLengthBritish", 0);
                        COMMAND_TYPE = SET_NOTICE_STEP;
                        ShowLog.i(TAG, "notice step " + mNoticeData.noticeStep
                                + ", length " + mNoticeData.stepLength
                                + ", british length " + mStepLengthBritish
                                + ", run step length " + mRunStepLength
                                + ", british run step length "
                                + mRunStepLengthBritish);
                    }
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_HEART_RATE_NOTICE:
                if (resultCode == RESULT_OK) {
                    if (isBind) {
                        int setType = resultIntent.getIntExtra("setType", 0);
                        // setType 1 changes only the measuring frequency. Types 2 and 3 also carry
                        // the threshold and cycle, and both select SET_NOTICE_HEART_RATE. Any
                        // other setType leaves COMMAND_TYPE as it was.
                        switch (setType) {
                            case 1:
                                mHeartRateMenuseFreq = resultIntent.getIntExtra("heartRateMenuseFreq", 60);
                                COMMAND_TYPE = SET_HEARTRATE_MENUSE_FREQ;
                                break;
                            case 2:
                                mHeartRateMenuseFreq = resultIntent.getIntExtra("heartRateMenuseFreq", 60);
                                mHeartRateNotice = resultIntent.getIntExtra("heartRateNotice", 0);
                                mHeartRateCycle = resultIntent.getIntExtra("heartRateCycle", 0);
                                COMMAND_TYPE = SET_NOTICE_HEART_RATE;
                                break;
                            case 3:
                                mHeartRateMenuseFreq = resultIntent.getIntExtra("heartRateMenuseFreq", 60);
                                mHeartRateNotice = resultIntent.getIntExtra("heartRateNotice", 0);
                                mHeartRateCycle = resultIntent.getIntExtra("heartRateCycle", 0);
                                COMMAND_TYPE = SET_NOTICE_HEART_RATE;
                                break;
                        }

                        ShowLog.i(TAG, "heart rate notice = " + mHeartRateNotice
                                + ", cycle = " + mHeartRateCycle + ",mHeartRateMenuseFreq = " + mHeartRateMenuseFreq);
                    }
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_NOTICE_SLEEP:
                if (resultCode == RESULT_OK) {
                    COMMAND_TYPE = DO_NOTHING;

                    // The sleep screen saves its own value, so only a reread and a redraw are
                    // needed here.
                    mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserId, mCurrentAccountId);
                    setSleepWidget();

                    Toast.makeText(mContext, R.string.personInfo_uploadHeadSuccess, Toast.LENGTH_SHORT).show();
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_NOTICE_TEMP_RANGE:
                if (resultCode == RESULT_OK) {
                    mTempRange = resultIntent.getIntExtra("notice_temp_range", 0);
                    mTempRangeBritish = resultIntent.getIntExtra("notice_temp_range_british", 0);
                    ShowLog.i(TAG, "change temp range result --> "
                            + mTempRange + " : " + mTempRangeBritish);
                    COMMAND_TYPE = SET_NOTICE_TEMP_RANGE;
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_BASIC_CAROLIE:
                if (resultCode == RESULT_OK) {
                    // The basal rate is saved locally and redrawn at once, and COMMAND_TYPE
                    // becomes DO_NOTHING, so no list is built for it here. The wait dialog is
                    // shown here and not closed in this method.
                    mBasicMetabolic = resultIntent.getIntExtra("basicMetabolic", 0);
                    ShowLog.i(TAG, "change basic metabolic result --> " + mBasicMetabolic);
                    COMMAND_TYPE = DO_NOTHING;
                    showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
                    Toast.makeText(mContext, R.string.personInfo_uploadHeadSuccess, Toast.LENGTH_SHORT).show();
                    BraceletSql.getInstance(mContext).updateBasicMetabolic(mCurrentUserInfo.userId, mCurrentUserInfo.accountId, mBasicMetabolic);
                    setBasicCalorieWidget();
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            case REQUEST_NOTICE_ALARM_CLOCK_NOTICE:
                // Whatever the result code, and bound or not, the clocks are queried again, so the
                // row reflects what the editor wrote.
                if (isBind) {
                    ShowLog.i(TAG, " alarm clock is revise ");
                    COMMAND_TYPE = QUERY_NOTICE_ALARM_CLOCK;
                } else {
                    COMMAND_TYPE = QUERY_NOTICE_ALARM_CLOCK;
                }
                break;
            case REQUEST_NOTICE_SEDENTARY_DETAILED:
                // An edited object that differs replaces sedentary and is sent. noticeType takes
                // its switch value, so getCommandList can tell whether the switch changed too. An
                // unchanged or missing object triggers a re-query instead.
                if (resultCode == RESULT_OK && isBind) {
                    Sedentary s3 = resultIntent.getParcelableExtra("SedentaryActivity");
                    if (s3 != null && !sedentary.equals(s3)) {
                        ShowLog.i(TAG, " sedentary is change ");
                        noticeType = s3.noticeType;
                        sedentary = s3;
                        COMMAND_TYPE = SET_NOTICE_SEDENTARY_DETAILED;
                    } else {
                        ShowLog.i(TAG, " sedentary is not change ");
                        COMMAND_TYPE = QUERY_NOTICE_SEDENTARY_DETAILED;
                    }
                } else {
                    COMMAND_TYPE = DO_NOTHING;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 shows the S3 layout and applies the same sex-and-age rule to the menstrual row; type
     * 1 shows the G1 layout. Any other type changes nothing.
     */
    private void refreshView(int mBraceletType) {
        switch (mBraceletType) {
            case 0:
                mG1Layout.setVisibility(View.GONE);
                mS3Layout.setVisibility(View.VISIBLE);
                if (mCurrentUserInfo.sex == 0 && mCurrentUserInfo.age <= 60 && mCurrentUserInfo.age >= 10) {
                    mFemaleMenstrualView.setVisibility(View.VISIBLE);
                } else {
                    mFemaleMenstrualView.setVisibility(View.INVISIBLE);

                }
                break;
            case 1:
                mS3Layout.setVisibility(View.GONE);
                mG1Layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setMenstruationDate() {
        // For sex 0 aged 10 to 60 on type 0, missing values get defaults: today's date, 5 days and
        // a 28-day cycle; values already present are kept. Everyone else has all three cleared.
        if (mCurrentUserInfo.sex == 0 && mCurrentUserInfo.age <= 60
                && mCurrentUserInfo.age >= 10
                && mBraceletType == 0) {

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String sysDate = sDateFormat.format(new java.util.Date());
            if (mCurrentUserInfo.menstruationDate == null
                    || "null".equals(mCurrentUserInfo.menstruationDate)
                    || "".equals(mCurrentUserInfo.menstruationDate)) {
                mCurrentUserInfo.menstruationDate = sysDate;
            }

            if (mCurrentUserInfo.menstruationDays == 0) {
                mCurrentUserInfo.menstruationDays = 5;
            }
            if (mCurrentUserInfo.menstruationCycle == 0) {
                mCurrentUserInfo.menstruationCycle = 28;
            }
        } else {
            mCurrentUserInfo.menstruationDate = "";
            mCurrentUserInfo.menstruationDays = 0;
            mCurrentUserInfo.menstruationCycle = 0;
        }

    }

    /**
     * Saves the user locally first, including the current time format and firmware number. With no
     * stored account name nothing is uploaded. Otherwise an UploadTask is created for this user
     * id. tag true closes the wait dialog in that case or in onPostUpload; tag false leaves the
     * dialog to the caller.
     */
    public void uploadData(final UserInfo user, final boolean tag) {
        ShowLog.i(TAG, "uploadData:" + user);
        user.timeFormat = AppConstants.timeFormat;
        user.firmwareVersion = firmwareVersion;
        user.uploadTag = 0;
        BraceletSql.getInstance(this).updateUser(user);
        final String mAccountName = Remember.getString(
                "accountName", "");
        if (TextUtils.isEmpty(mAccountName)) {
            if (tag) {
                dismissProgressDialog();
            }
        } else {
            List<Long> userIds = new ArrayList<>();
            userIds.add(user.userId);
            new UploadTask(mContext, userIds, 1,
                    new UploadTask.OnUploadListener() {
                        @Override
                        public void onPreUpload() {
                        }

                        @Override
                        public void onPostUpload(boolean isSuccessed, int code) {
                            ShowLog.i(TAG, "user uploadData onPostUpload:" + isSuccessed);
                            if (tag) {
                                dismissProgressDialog();
                            }
                        }
                    });
        }
    }

    private void setTimeFormatWidget() {
        // Only 12 shows the 12-hour label; any other value shows 24.
        if (AppConstants.timeFormat == 12) {
            mS3TimeFormatView.setData(getString(R.string.timeformat_12));
            mG1TimeFormatView.setData(getString(R.string.timeformat_12));
        } else {
            mS3TimeFormatView.setData(getString(R.string.timeformat_24));
            mG1TimeFormatView.setData(getString(R.string.timeformat_24));
        }
    }

    /**
     * Empties the list and redraws the row, which then shows "--:--".
     */
    private void cleanAlarmClock() {
        if (alarmClocks != null) {
            alarmClocks.clear();
        }
        setAlarmClockWidget();
    }

    /**
     * Prepares the scan state that getNextClock depends on (tag true, with week and mToday both
     * set to today's index) before searching. It then shows the next due alarm's time, or "--:--"
     * when there is none.
     */
    private void setAlarmClockWidget() {
        String tmpTitle = "--:--";
        if (alarmClocks != null && !alarmClocks.isEmpty()) {
            tag = true;
            week = DateUtil.getDayOfWeek(new Date()) - 1;
            mToday = week;
            long cMS = DateUtil.getTimeMS("HH:mm", DateUtil.getNowTime("HH:mm"));
            AlarmClock nextClock = getNextClock(cMS);
            if (nextClock != null) {
                tmpTitle = nextClock.getTime(mContext);
            }
            mAlarmClockView.setData(tmpTitle);
        } else {
            mAlarmClockView.setData(tmpTitle);
        }
    }

    /**
     * Sorts alarmClocks with AlarmClockBaseActivity.comp and keeps the clocks isRespond accepts
     * for day week. On today it returns the first one later than now; on a later day, the first
     * accepted one. If the day yields nothing, nextWeek advances and the method calls itself.
     * Today plus at most six further days are tried before nextWeek clears tag on wrapping back,
     * which stops the recursion.
     */
    private AlarmClock getNextClock(long cMS) {
        ArrayList<AlarmClock> clocks = new ArrayList<AlarmClock>();
        AlarmClock nextClock = null;
        AlarmClock firstClock = null;
        if (alarmClocks.size() > 1) {
            Collections.sort(alarmClocks, AlarmClockBaseActivity.comp);
        }
        for (AlarmClock clock : alarmClocks) {
            if (isRespond(clock, cMS)) {
                clocks.add(clock);
            }
        }
        if (!clocks.isEmpty()) {
            // The loop relies on the sort noted in the code comment. firstClock keeps this call's
            // earliest accepted clock for today in case none later is found.
            if (week == mToday) {
                for (AlarmClock clock : clocks) { // 已经是有序的
                    if (clock.getMS() > cMS) {
                        return clock;
                    }
                }
                firstClock = clocks.get(0);
            } else {
                nextClock = clocks.get(0);
            }
        }
        if (nextClock == null) {
            // 进入下一天
            nextWeek();
            // tag is false once the scan has come back round to today. The firstClock fallback can
            // only use a clock found by this call itself.
            if (tag) {
                return getNextClock(cMS);
            } else if (firstClock != null) {
                nextClock = firstClock;
                week = mToday;
            }
        }

        return nextClock;
    }

    private boolean isRespond(AlarmClock clock, long cMS) {
        boolean tag = false;
        // Only clocks with state 1 can fire.
        if (clock.state == 1) {
            if (clock.duplicateBytes == 0) { // 非重复闹钟
                // A one-shot clock counts on any later day, but on today only if its time is still
                // ahead of cMS.
                if ((week != mToday) || clock.getMS() > cMS) {
                    tag = true;
                }
            } else {
                // Repeating clocks keep one bit per day in duplicateBytes. Day 3 gives the mask
                // 1<<3 = 8, so a value of 0x0A (bits 1 and 3) fires on days 1 and 3.
                byte day = (byte) (1 << week);
                if ((clock.duplicateBytes & day) != 0) {
                    tag = true;
                }
            }
        }
        return tag;
    }

    private void nextWeek() {
        switch (week) {
            case 6:
                week = 0;
                break;
            default:
                week++;
                break;
        }
        // When the advanced day equals today's index again, read fresh from the clock, the whole
        // week has been scanned and tag is cleared.
        if (week == DateUtil.getDayOfWeek(new Date()) - 1) {
            tag = false;
        }
    }

    /**
     * The on/off sedentary popup for firmware below 100002. Only a change is sent, and
     * sedentaryNotice is updated before the combined command reads it.
     */
    private void setSedentary() {
        PopupWindow noticeSedentaryPopup = PopupWindow4Wheel.createPoputWheelNotice(mContext, noticeType,
                new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void choice(int oneId, String oneName, int twoId, String twoName, int threeId,
                                       String threeName) {
                        if (oneName.equals(getResources().getString(R.string.notice_sure))) {
                            noticeType = 1;
                        } else {
                            noticeType = 0;
                        }
                        if (sedentaryNotice != noticeType) {
                            sedentaryNotice = noticeType;
                            COMMAND_TYPE = SET_NOTICE_SEDENTARY;
                            getCommandList();
                            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
                            sendNextCommand();
                        }
                    }
                });
        noticeSedentaryPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    private void bindSuccess() {
        // Completes a bind. firmwareVersion is reset to 100000, which fails the newer-firmware
        // checks in sendNextCommand until the version reply in the same run updates it. The
        // address, name and type go into memory and the database, and the menstrual defaults are
        // set before the save. The screen is redrawn and the user uploaded without closing the
        // wait dialog.
        refreshView(mBraceletType);
        isInBind = false;
        isBind = true;
        firmwareVersion = 100000;
        if (mBraceletType == 0) {
            serverVersion = serverVersionS3;
        } else if (mBraceletType == 1) {
            serverVersion = serverVersionG1;
        }
        mCurrentUserInfo.braceletAddr = mDeviceAddress;
        mCurrentUserInfo.braceletName = mDeviceName;
        mCurrentUserInfo.braceletType = mBraceletType;
        mCurrentUserInfo.firmwareVersion = firmwareVersion;

        setMenstruationDate();
        BraceletSql.getInstance(mContext).updateBraceletAddress(
                mCurrentUserId, mCurrentUserInfo.braceletName,
                mCurrentUserInfo.braceletAddr,
                mCurrentUserInfo.braceletRemarksName,
                Remember.getLong("current_account_id", 0));
        AccountManagerUtil.saveCurBraceletType(mBraceletType);
        refreshBracelet();
        refreshUI();

        uploadData(mCurrentUserInfo, false);
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked during an upgrade. When launched for scanning and the global bracelet
        // type has changed since launch, a main screen chosen by the type recorded at launch is
        // opened before finishing.
        if (isUpgrading) {
            Toast.makeText(mContext, R.string.upgrading_please_wait,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (homeType == -1 || homeType == AppConstants.braceletType) {
                super.onBackPressed();
            } else {
                switch (homeType) {
                    case 0:
                        startActivity(new Intent(this, MainBraceletG1Activity.class));
                        break;
                    case 1:
                        startActivity(new Intent(this, MainBraceletS3Activity.class));
                        break;
                    default:
                        break;
                }
                finish();
            }
        }
    }


    /**
     * The first call only builds and shows the dialog, so the progress from that first broadcast
     * is not drawn. Later calls update the bar and the percent text. The screen is kept on once
     * the dialog is built.
     */
    private void showFirmwareUpgradeDialog(int progress) {
        dismissProgressDialog();
        if (mUpgradeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
            mUpgradeProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
            mUpgradeProgressTv = (TextView) v.findViewById(R.id.update_num);
            builder.setView(v);
            mUpgradeDialog = builder.create();
            mUpgradeDialog.setCanceledOnTouchOutside(false);
            mUpgradeDialog.setCancelable(false);

            mUpgradeDialog.show();
        } else {
            mUpgradeProgressBar.setProgress(progress);
            mUpgradeProgressTv.setText(progress + "%");
        }
    }

    /**
     * Puts the stored release remark for the type in front of the message. Confirming keeps the
     * screen on and starts the upgrade with the package bytes. Any exception closes the wait
     * dialog and shows the failure toast.
     */
    private void showIfUpgradeDialog() {
        String remark = "";
        switch (mBraceletType) {
            case 1:
                remark = Remember.getString(
                        "current_firmware_remark_g1", "");
                break;
            case 0:
                remark = Remember
                        .getString("current_firmware_remark", "");
                break;
            default:
                break;
        }

        dismissNoticeDialog();
        showNoticeDialog(
                getString(R.string.firmware_update_title),
                remark + getString(R.string.firmware_update_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                        dismissProgressDialog();
                    }
                },
                R.string.soft_update_later,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            showProgressDialog(getString(R.string.please_wait),
                                    getString(R.string.loading), false);
                            if (mCurrentBraceletState) {
                                mService.startFirmwareUpgrade(getFirmwareSourceData());
                            } else {
                                mService.sendFirmwareUpgradeComm(getFirmwareSourceData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            Toast.makeText(mContext, R.string.personInfo_uploadHeadFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.soft_update_updatebtn);

    }

    /**
     * Shown when the bracelet reports a bad state, or at the end of a run launched for upgrading.
     * With the package on disk it always uses sendFirmwareUpgradeComm; otherwise it downloads the
     * package when the network is reachable.
     */
    private void showNoticeFirmwareDialog() {
        dismissNoticeDialog();
        showNoticeDialog(
                getString(R.string.need_to_update_firmware_title),
                getString(R.string.need_to_update_firmware_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                },
                R.string.soft_update_later,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (CommonMethod.ifFirmwarePackageExist(mContext, mBraceletType)) {
                                showProgressDialog(getString(R.string.please_wait),
                                        getString(R.string.loading), false);
                                mService.sendFirmwareUpgradeComm(getFirmwareSourceData());
                            } else {
                                ShowLog.i(TAG, "firmware package not exist,to download");
                                if (CommonMethod.isNetworkAccessiable(mContext)) {
                                    showProgressDialog(getString(R.string.please_wait),
                                            getString(R.string.loading), true);
                                    new DownloadFirmwareThread(mContext, mHandler, mBraceletType).run();
                                } else {
                                    dismissNoticeDialog();
                                    dismissProgressDialog();
                                    Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, R.string.soft_update_updatebtn);
    }

    /**
     * A no-argument overload with its own checks. It does nothing during an upgrade or when the
     * receiver is already removed.
     */
    public void unregisterReceiver() {
        if (!isUnregisterReceiver && !isUpgrading) {
            unregisterReceiver(mReceiver);
            isUnregisterReceiver = true;
        }
    }

    /**
     * Starts true, so onDestroy does not remove a receiver that onStart never registered.
     */
    private boolean isUnregisterReceiver = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver that onStop kept during an upgrade, if it is still registered.
        if (!isUnregisterReceiver) {
            unregisterReceiver(mReceiver);
            isUnregisterReceiver = true;
        }
    }

    /**
     * Lists every action BleServiceReceive handles; the strings must match the service's
     * broadcasts exactly, including the trailing spaces on the time-format and sedentary actions.
     * Several actions are added twice.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenmeno.ble.action_device_connect");
        intentFilter.addAction("com.zenmeno.ble.action_device_disconnect");
        intentFilter.addAction("com.zenmeno.ble.action_receive_sync_time");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_version");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_query_weltezo_state");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_generate_pin_word");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_verify_pin_word");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_basic_info");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_unit");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_query_environment_show_type");
        intentFilter.addAction("com.zenmeno.ble.action_receive_query_female_menstrual");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_female_menstrual");
        intentFilter
                .addAction("com.zenmeno.ble.action_device_connection_timeout");
        intentFilter
                .addAction("com.zenmeno.ble.action_resend_command_timeout");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_data_check_error");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_main_page_data");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_main_page_data_g1");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_upgrade_firmware_success");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_notice_threshold_data");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_set_notice_threshold_data");
        intentFilter.addAction("com.zenmeno.ble.action_receive_step_length");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_step_length");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_unit");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_upgrade_firmware_success");
        intentFilter
                .addAction("com.zenmeno.ble.action_firmware_upgrade_progress");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_request_upgrade_success");
        intentFilter.addAction("com.zenmeno.ble.action_receive_low_power");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_set_basic_metabolic");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_notice_threshold_data_g1");
        intentFilter
                .addAction("com.zenmeno.ble.action_receive_set_notice_threshold_data_g1");
        intentFilter.addAction("com.zenmeno.ble.action_receive_alarm_clock");
        intentFilter.addAction("com.zenmeno.ble.action_receive_time_format ");
        intentFilter.addAction("com.zenmeno.ble.action_receive_sedentary ");
        intentFilter.addAction("com.zenmeno.ble.action_receive_generate_pin_word");
        intentFilter.addAction("com.zenmeno.ble.action_receive_verify_pin_word");
        intentFilter.addAction("com.zenmeno.ble.action_receive_heartrate_menusefreq");
        intentFilter.addAction("com.zenmeno.ble.action_receive_set_heartrate_menusefreq");

        return intentFilter;
    }
}

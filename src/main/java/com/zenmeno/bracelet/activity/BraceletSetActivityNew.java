/*
 * Runs the bracelet settings screen. It shows the bound band's name and firmware version, plus the
 * step, unit, calorie, sleep, heart-rate, temperature, pressure and menstrual rows, and sends
 * changes to the band through the shared BLE service. Each device exchange works through a list of
 * command keys that CommandQueue builds for the current COMMAND_TYPE. sendNextCommand issues the
 * key at the head of the list. For each reply, the broadcast receiver updates the database and
 * widgets, polls the head and calls sendNextCommand again, until the empty list ends the run with
 * a toast chosen by COMMAND_TYPE. Child screens return values through onActivityResult, and the
 * following onResume starts the matching queue so those values reach the band.
 */
package com.zenmeno.bracelet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.NoticeThresHold;
import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.bluetoothlegatt.DeviceListActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.DownloadFirmwareThread;
import com.zenmeno.bracelet.utils.CommandQueue;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateRemindUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.FileConstant;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.MainPageItemViewNew;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for every setting row itself; onClick first forwards each click to the base class
 * and then dispatches on the view id.
 */
public class BraceletSetActivityNew extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult for the child setting screens and matched
	 * again in onActivityResult.
	 */
	public static final int REQUEST_NOTICE_STEP = 103;
	public static final int REQUEST_HEART_RATE_NOTICE = 104;
	public static final int REQUEST_NOTICE_SLEEP = 105;
	public static final int REQUEST_NOTICE_TEMP_RANGE = 106;
	public static final int REQUEST_BASIC_CAROLIE = 107;

	/**
	 * Command types select both the queue built in getCommandList and the toast shown when that
	 * queue empties. DEFAULT, DO_NOTHING and SET_IF_SHOW_FEMALE_MENSTRUAL fall to the default
	 * branch of getCommandList, so they yield an empty list there.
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

	private static final String TAG = "BraceletSetActivityNew";
	/**
	 * Private request codes for the Bluetooth-enable prompt and the device picker; both results
	 * are handled in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 101;
	private static final int REQUEST_DEVICE = 102;

	private TextView mBraceletNameTv, mBraceletVersionTv, mBraceletNoticeUpgradeTv, mAutoCheckCycleTv;
	private ImageView mBraceletNoticeUpgradeImg;
	private Button mBindBraceletBtn;
	private BleServiceReceive mReceiver = new BleServiceReceive();
	/**
	 * Builds the ordered lists of string keys, such as "query_version" or "set_unit", that
	 * sendNextCommand turns into service calls.
	 */
	private CommandQueue queue = new CommandQueue();
	private BLEService mService;
	private Dialog mUpgradeDialog;
	/**
	 * The head of this list is the command whose reply is awaited. It is set to null after a
	 * disconnect, a timeout or a check error, and sendNextCommand treats null the same as an empty
	 * list.
	 */
	private LinkedList<String> mCommandList;
	/**
	 * Plain integers compared with each other. firmwareVersion stays 0 until the band answers
	 * "query_version", so every firmware-gated row reports "not supported" before that reply.
	 */
	private int serverVersion = 0;
	private int firmwareVersion = 0;
	private String mDeviceAddress, mDeviceName;
	private boolean isBind = false;
	private boolean ifToUpgrade = false;
	/**
	 * Starts at FIRST_CONNECT, so the first onResume runs the full first-connect queue once the
	 * band connects.
	 */
	private int COMMAND_TYPE = FIRST_CONNECT;
	private UserInfo mCurrentUserInfo;
	private long mCurrentUserId, mCurrentAccountId;
	private NoticeData mNoticeData;

	private MainPageItemViewNew mStepView, mUnitView, mCalorieView, mSleepView, mHeartRateView, mTempView,
			mPressureView, mFemaleMenstrualView;
	private LinearLayout mUpgradeLayout;
	private LinearLayout lastLayout;
	private boolean showFemaleMenstrual = false;
	/**
	 * Set from the state-query reply. When an upgrade is confirmed, it decides between
	 * startFirmwareUpgrade and sendFirmwareUpgradeComm.
	 */
	private boolean mCurrentBraceletState = false;
	/**
	 * Values of -1 mean that no child screen has returned a value yet. These fields hold pending
	 * values until the band confirms, and the receiver then copies them into mNoticeData.
	 */
	private int mNoticeStep = -1;
	private float mStepLength = -1, mStepLengthBritish = -1;
	private int mHeartRateNotice = -1;
	private int mHeartRateCycle = -1;
	private int mTempRange = -1;
	private int mTempRangeBritish = -1;
	private int mUnitCode = -1;
	/**
	 * Basal metabolic value returned by the calorie screen; it is sent to the band and stored
	 * locally.
	 */
	private int mBasicMetabolic = 0;

	// firmware upgrade
	private TextView mUpgradeErrorTv;
	private TextView mUpgradeProgressTv;
	private ProgressBar mUpgradeProgressBar;
	/**
	 * Snapshot of the service's upgrading flag, taken in onStop and read in onRestart.
	 */
	private boolean isUpgrading = false;

	@Override
	protected int getResId() {
		return R.layout.activity_bracelet_setting_new;
	}

	@Override
	protected void preInitView() {
		// Both ids default to 0 when nothing is stored; together they select the user row that
		// holds the bracelet name and address.
		mCurrentAccountId = Remember.getLong("current_account_id", 0);
		mCurrentUserId = Remember.getLong("current_user_id", 0);
		mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserId, mCurrentAccountId);
		mDeviceName = mCurrentUserInfo.braceletName;
		mDeviceAddress = mCurrentUserInfo.braceletAddr;
		ShowLog.i(TAG, "current UserId is " + mCurrentUserId + " current bracelet name is " + mDeviceName
				+ " current bracelet address is " + mDeviceAddress);
		// get server firmware version
		serverVersion = Remember.getInt("current_firmware_version_in_server", 0);
		// Loads the stored notice thresholds so the pending temperature ranges start from the
		// saved metric and imperial values.
		mNoticeData = BraceletSql.getInstance(mService).queryNoticeDataByUserId(mCurrentUserId);
		mTempRange = mNoticeData.noticeTempRange;
		mTempRangeBritish = mNoticeData.noticeTempRange_b;
	}

	@Override
	protected void initView() {
		// set title
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setText(R.string.bracelet_setting);
		showHead.setTextColor(Color.BLACK);

		mBraceletNameTv = (TextView) findViewById(R.id.bracelet_setting_page_new_bracelet_name_tv);
		mBraceletVersionTv = (TextView) findViewById(R.id.bracelet_setting_page_new_bracelet_version_tv);
		mBraceletNoticeUpgradeTv = (TextView) findViewById(R.id.bracelet_setting_page_new_upgrade_now_tv);
		mAutoCheckCycleTv = (TextView) findViewById(R.id.bracelet_setting_page_new_auto_check_cycle);
		mBraceletNoticeUpgradeImg = (ImageView) findViewById(R.id.bracelet_setting_page_new_update_widget_img);

		mBindBraceletBtn = (Button) findViewById(R.id.bracelet_setting_page_new_band_bracelet_btn);

		mStepView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_step_view);
		mUnitView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_unit_view);
		mCalorieView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_carolie_view);
		mSleepView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_sleep_view);
		mHeartRateView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_heart_rate_view);
		mTempView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_temp_view);
		mPressureView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_pressure_view);
		mFemaleMenstrualView = (MainPageItemViewNew) findViewById(R.id.bracelet_setting_page_new_female_menstrual_view);

		mUpgradeLayout = (LinearLayout) findViewById(R.id.bracelet_setting_page_new_bracelet_upgrade_layout);
		lastLayout = (LinearLayout) findViewById(R.id.lastLayout);

		// Besides setting text sizes, this call decides whether the menstrual row and its
		// container are visible.
		setWidgetStyle(16);

	}

	@Override
	protected void initViewListener() {
		mBraceletNoticeUpgradeTv.setOnClickListener(this);
		mAutoCheckCycleTv.setOnClickListener(this);
		mBindBraceletBtn.setOnClickListener(this);

		mStepView.setOnClickListener(this);
		mUnitView.setOnClickListener(this);
		mCalorieView.setOnClickListener(this);
		mSleepView.setOnClickListener(this);
		mHeartRateView.setOnClickListener(this);
		mTempView.setOnClickListener(this);
		mPressureView.setOnClickListener(this);
		mFemaleMenstrualView.setOnClickListener(this);

		mUpgradeLayout.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// The service reference is shared with every device call in this class. If the notice
		// query returns an object whose userId is null, no row exists yet for this user, so a
		// default row is inserted.
		mService = BraceletApp.getService();

		NoticeData noticeData = BraceletSql.getInstance(mContext).queryNoticeDataByUserId(mCurrentUserInfo.userId);
		if (noticeData.userId == null) {
			BraceletSql.getInstance(mContext).insertDefaultNoticeData(mCurrentUserInfo.userId);
		}

		// When the caller asks for a firmware update, the upgrade dialog opens once, after the
		// connect queue finishes in sendNextCommand.
		ifToUpgrade = getIntent().getBooleanExtra("update_firmware", false);

	}

	private void setWidgetStyle(int size) {
		mStepView.setDataTextSize(size);
		mStepView.setUnitTextSize(size);
		mStepView.setNameTextSize(size);

		mUnitView.setDataTextSize(size);
		mUnitView.setUnitTextSize(size);
		mUnitView.setNameTextSize(size);

		mCalorieView.setDataTextSize(size);
		mCalorieView.setUnitTextSize(size);
		mCalorieView.setNameTextSize(size);

		mSleepView.setDataTextSize(size);
		mSleepView.setUnitTextSize(size);
		mSleepView.setNameTextSize(size);

		mHeartRateView.setDataTextSize(size);
		mHeartRateView.setUnitTextSize(size);
		mHeartRateView.setNameTextSize(size);

		mTempView.setDataTextSize(size);
		mTempView.setUnitTextSize(size);
		mTempView.setNameTextSize(size);

		mPressureView.setDataTextSize(size);
		mPressureView.setUnitTextSize(size);
		mPressureView.setNameTextSize(size);

		// The menstrual row is shown only for sex 0 with age 10 through 60 inclusive. For example,
		// age 10 shows the row and age 61 hides both the row and its container.
		if (mCurrentUserInfo.sex == 0) {
			if (mCurrentUserInfo.age >= 10 && mCurrentUserInfo.age <= 60) {
				mFemaleMenstrualView.setDataTextSize(size);
				mFemaleMenstrualView.setUnitTextSize(size);
				mFemaleMenstrualView.setNameTextSize(size);
				lastLayout.setVisibility(View.VISIBLE);
				mFemaleMenstrualView.setVisibility(View.VISIBLE);
			} else {
				lastLayout.setVisibility(View.GONE);
				mFemaleMenstrualView.setVisibility(View.GONE);
			}
		} else {
			lastLayout.setVisibility(View.GONE);
			mFemaleMenstrualView.setVisibility(View.GONE);
		}

	}

	/**
	 * Drops the first character and removes every dot, then parses the rest. For example, "v1.0.3"
	 * becomes "1.0.3", then "103", then 103. Any other non-digit left in the string makes parseInt
	 * throw NumberFormatException.
	 */
	private int getVersionNumberByVersionString(String versionString) {
		int versionNumber = Integer.parseInt(versionString.substring(1, versionString.length()).replaceAll("\\.", ""));
		return versionNumber;
	}

	/**
	 * Shows the reported version. When upgrade is true, the upgrade text and layout become
	 * clickable and the update icon becomes visible; otherwise they are disabled, the text reads
	 * as up to date, and the icon is hidden but keeps its space.
	 */
	private void setVersionWidget(String version, boolean upgrade) {
		mBraceletVersionTv.setText(version);
		mBraceletVersionTv.setVisibility(View.VISIBLE);
		int visible = upgrade ? View.VISIBLE : View.INVISIBLE;
		int text = upgrade ? R.string.device_update_updatebtn : R.string.device_updated;
		int color = upgrade ? R.color.dialog_notselector : R.color.gray;
		ShowLog.i(TAG, "show new version " + upgrade);
		mBraceletNoticeUpgradeTv.setClickable(upgrade);
		mBraceletNoticeUpgradeTv.setText(text);
		mBraceletNoticeUpgradeTv.setTextColor(getResources().getColor(color));
		mUpgradeLayout.setClickable(upgrade);
		mBraceletNoticeUpgradeImg.setVisibility(visible);
	}

	private void setSleepWidget() {
		// The sleep target is stored in minutes and formatted by getSleepString.
		mSleepView.setData(getSleepString(mCurrentUserInfo.sleepTarget));
		mSleepView.setName(getResources().getString(R.string.sleep_count_set));
		mSleepView.setUnit("");
	}

	private void setHeartRateChangeCycleWidget() {
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.heart_rate_change_cycle));
		builder.append(mNoticeData.heartRateChangeCycle);
		builder.append(getResources().getString(R.string.days));
		// Sets only the row name; the heart-rate value text comes from setHeartRateNoticeWidget.
		mHeartRateView.setName(R.string.notice_heart_rate);
	}

	private void setBasicCalorieWidget() {
		mCalorieView.setData(getCalorieString());
		mCalorieView.setName(getResources().getString(R.string.basal_metabolism));
		mCalorieView.setUnit("");
	}

	/**
	 * Code 1 shows the metric label; every other code, including 0 and 2, shows the imperial
	 * label.
	 */
	private void setUnitWidget(int unitCode) {
		String s = (unitCode == 1) ? getResources().getString(R.string.unit_metric)
				: getResources().getString(R.string.unit_british);

		mUnitView.setData(s);
		mUnitView.setName(R.string.switch_unit);
		mUnitView.setUnit("");
	}

	/**
	 * Environment type 1 shows the pressure label; any other value shows the altitude label.
	 */
	private void setEnvironmentTypeWidget(int unitCode) {
		String s = (unitCode == 1) ? getResources().getString(R.string.pressure)
				: getResources().getString(R.string.altitude_name);
		mPressureView.setData(s);
		mPressureView.setName(R.string.pressure_altitude);
		mPressureView.setUnit("");
	}

	/**
	 * 1 shows the "show" label; 2, 0 or any other value shows the "not shown" label.
	 */
	private void setFemaleMenstrualWidget(int switches) {
		String s = (switches == 1) ? getResources().getString(R.string.show_female_menstrual)
				: getResources().getString(R.string.not_show_female_menstrual);
		mFemaleMenstrualView.setData(s);
		mFemaleMenstrualView.setName(R.string.menstrual_period);
		mFemaleMenstrualView.setUnit("");
	}

	private void setStepNoticeWidget(int step) {
		// Without a pattern, DecimalFormat uses the default locale's format. Above 10000 the
		// explicit "0,000" pattern is applied, so 12345 becomes "12,345". A step value of 0 shows
		// the no-reminder text instead of a number.
		DecimalFormat df = new DecimalFormat();
		if (step > 10000) {
			df.applyPattern("0,000");
		}
		String stepString = df.format(step);
		StringBuilder builder = new StringBuilder();
		builder.append(stepString);
		builder.append(getResources().getString(R.string.sports_step));
		if (step == 0) {
			mStepView.setData(getResources().getString(R.string.no_remind));
		} else {
			mStepView.setData(builder.toString());
		}
		mStepView.setUnit("");
	}

	/**
	 * A heart-rate threshold of 0 shows the no-reminder text; any other value is shown followed by
	 * the per-minute suffix.
	 */
	private void setHeartRateNoticeWidget(int heartRate) {
		StringBuilder builder = new StringBuilder();
		builder.append(heartRate);
		builder.append(getResources().getString(R.string.cycles_per_minute));
		if (heartRate == 0) {
			mHeartRateView.setData(getResources().getString(R.string.no_remind));
		} else {
			mHeartRateView.setData(builder.toString());
		}
		mHeartRateView.setUnit("");
	}

	/**
	 * unitType 1 appends the metric suffix and 2 the imperial suffix; any other type appends none.
	 * Values 0 and 128 both show the no-reminder text.
	 */
	private void setTempNoticeWidget(int unitType, int temp) {
		ShowLog.e(TAG, "unitCode -- >" + unitType);
		StringBuilder builder = new StringBuilder();
		builder.append(temp);
		if (unitType == 1) {
			builder.append(getResources().getString(R.string.temperature));
		} else if (unitType == 2) {
			builder.append(getResources().getString(R.string.temperature_british));
		}
		if (temp == 0 || temp == 128) {
			mTempView.setData(getResources().getString(R.string.no_remind));
		} else {
			mTempView.setData(builder.toString());
		}
		mTempView.setName(getResources().getString(R.string.notice_temp));
		mTempView.setUnit("");
	}

	/**
	 * Sets only the step row's name; the row's data text comes from setStepNoticeWidget.
	 */
	private void setStepLengthNoticeWidget(int stepLength) {
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.step_length));
		builder.append(stepLength);
		mStepView.setName(R.string.notice_step);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isUpgrading) {
			COMMAND_TYPE = FIRST_CONNECT;
			isUpgrading = false;
		}
		ShowLog.i(TAG, "restart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, getIntentFilter());
		}
		// Shown on each resume and closed when the queue completes, when connection fails, or when
		// no device is bound.
		if (!isProgressDialogShowing()) {
			showProgressDialog(getResources().getString(R.string.please_wait),
					getResources().getString(R.string.connecting), true);
		}
		// During an upgrade no queue is started. The upgrade dialog is re-shown, the screen is
		// marked bound with placeholder values, and COMMAND_TYPE is set to DEFAULT.
		if (mService != null && mService.getIsUpgradingState()) {
			if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
				mUpgradeDialog.show();
			}
			mBraceletNameTv.setText(mDeviceName);
			mBindBraceletBtn.setBackgroundResource(R.drawable.btn_g_down);
			mBindBraceletBtn.setText(R.string.unbind_bluetooth);
			refreshWidget();
			COMMAND_TYPE = DEFAULT;
			isBind = true;
		} else {
			if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
				mUpgradeDialog.dismiss();
				mUpgradeDialog = null;
			}
			// DEFAULT becomes FIRST_CONNECT, but a SET_* type left by onActivityResult is kept, so
			// its queue is the one sent after reconnecting.
			if (COMMAND_TYPE == DEFAULT) {
				COMMAND_TYPE = FIRST_CONNECT;
			}
			// If Bluetooth is off, checkBLE has already started the enable prompt; placeholder
			// values are shown until its result arrives.
			if (checkBLE()) {
				refreshUI();
			} else {
				refreshWidget();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Registration in onResume and unregistration here are paired, so band replies that arrive
		// while the screen is stopped are not handled here.
		isUpgrading = mService.getIsUpgradingState();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * check that bluetooth is available and enabled, asking the user to enable
	 * it otherwise
	 */
	private boolean checkBLE() {
		// Returns true only when an adapter exists and is enabled. With no adapter it returns
		// false without prompting; when the adapter is disabled, it starts the enable request and
		// returns false.
		boolean result = false;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				result = true;
			}
		}
		return result;
	}

	private String getSleepString(int time) {
		StringBuilder builder = new StringBuilder();
		String h = getResources().getString(R.string.hour);
		String m = getResources().getString(R.string.minute);
		// Splits the total minutes into hours and minutes and omits any zero part. For example,
		// 450 gives "7" + hour text + "30" + minute text, 60 gives only "1" + hour text, and 0
		// gives an empty string.
		int hour = time / 60;
		int minutes = time % 60;
		if (hour != 0) {
			builder.append(hour);
			builder.append(h);
		}
		if (minutes != 0) {
			builder.append(minutes);
			builder.append(m);
		}
		return builder.toString();
	}

	private String getCalorieString() {
		// A stored value of 0 means none has been saved. The rate is then calculated from sex,
		// weight, height and age and saved, so later calls read it back. Values above 10000 use
		// the "0,000" grouping pattern.
		int calorie = BraceletSql.getInstance(mContext).queryBasicMetabolicByIds(mCurrentUserInfo.userId, mCurrentUserInfo.accountId);
		if (calorie == 0) {
			calorie = CommonMethod.calculateBasalMetabolicRate(mContext, mCurrentUserInfo.sex, mCurrentUserInfo.weight,
					mCurrentUserInfo.height, mCurrentUserInfo.age);
			BraceletSql.getInstance(mContext).insertBasicMetabolicData(mCurrentUserInfo.userId,
					mCurrentUserInfo.accountId, calorie);
		}
		DecimalFormat df = new DecimalFormat();
		if (calorie > 10000) {
			df.applyPattern("0,000");
		}
		String calorieString = df.format(calorie);
		return calorieString + getResources().getString(R.string.kal);
	}

	/**
	 * refresh ui when create the activity and after unbind bluetooth
	 */
	private void refreshUI() {
		// The name counts as unbound when it is null, empty or the literal text "null". That last
		// case covers a name stored as that string.
		if (mDeviceName != null && !"".equals(mDeviceName) && !"null".equals(mDeviceName)) {
			mBraceletNameTv.setText(mDeviceName);
			mBindBraceletBtn.setBackgroundResource(R.drawable.btn_g_down);
			mBindBraceletBtn.setText(R.string.unbind_bluetooth);
			isBind = true;
			// Bound: connects or resends through startConnectDevice, which builds the queue for
			// the current COMMAND_TYPE.
			startConnectDevice();
		} else {
			String title = getResources().getString(R.string.no_band);
			mBraceletNameTv.setText(title);
			mBindBraceletBtn.setBackgroundResource(R.drawable.btn_y_nor);
			mBindBraceletBtn.setText(R.string.bind_bluetooth);
			mBraceletNoticeUpgradeTv.setText(" ");
			mBraceletNoticeUpgradeTv.setClickable(false);
			mBraceletVersionTv.setText("");
			mBraceletNoticeUpgradeImg.setVisibility(View.INVISIBLE);
			isBind = false;
			refreshWidget();
			dismissProgressDialog();
		}
		// These rows depend only on local data, so they are refreshed in both the bound and the
		// unbound case.
		setSleepWidget();
		setHeartRateChangeCycleWidget();
		setBasicCalorieWidget();

	}

	/**
	 * Placeholder values shown before the band reports real ones: step 10000, heart rate 100, and
	 * temperature code 4 for metric or 7 for imperial. A unitTag other than 1 or 2 leaves the
	 * temperature row unchanged.
	 */
	private void refreshWidget() {
		setStepNoticeWidget(10000);
		setUnitWidget(mCurrentUserInfo.unitTag);
		setHeartRateNoticeWidget(100);
		setHeartRateChangeCycleWidget();
		if (mCurrentUserInfo.unitTag == 1) {
			setTempNoticeWidget(mCurrentUserInfo.unitTag, 4);
		} else if (mCurrentUserInfo.unitTag == 2) {
			setTempNoticeWidget(mCurrentUserInfo.unitTag, 7);
		}
	}

	/**
	 * start connect to device
	 */
	private void startConnectDevice() {
		// Runs only when a device is bound. The queue is built first so the connect broadcast can
		// start it. With connection state 1001 the service connects and the receiver's connect
		// case calls sendNextCommand; with 1002 the queue starts at once; any other state sends
		// nothing.
		if (isBind) {
			try {
				if (mService != null && !mService.getIsUpgradingState()) {
					mCommandList = getCommandList();
					if (mService.getConnectionState() == 1001) {
						mService.connectBLE(mDeviceAddress, true, 0);
					} else if (mService.getConnectionState() == 1002) {
						sendNextCommand();
					}
				} else {
					// While the service is upgrading, no queue is built and only the upgrade
					// progress dialog is brought back.
					if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
						mUpgradeDialog.show();
					}
				}
			} catch (Exception e) {
				ShowLog.i(TAG, "device address error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps COMMAND_TYPE to a queue. Types without a case return an empty list, which makes
	 * sendNextCommand finish at once with no device traffic.
	 */
	private LinkedList<String> getCommandList() {
		LinkedList<String> list = new LinkedList<>();
		switch (COMMAND_TYPE) {
			case FIRST_CONNECT: {
				list = queue.getFirstConnectCommandQueue(0);
				break;
			}
			case SET_NOTICE_STEP: {
				list = queue.getSetNoticeStepCommandQueue(false, 0);
				break;
			}
			case SET_UNIT: {
				list = queue.getSetUnitCommandQueue(false, 0);
				break;
			}
			case SET_NOTICE_HEART_RATE: {
				// Only the heart-rate queue depends on firmwareVersion, so it must be built after
				// the version reply has set that field.
				list = queue.getSetHeartRateNoticeCommandQueue(false, firmwareVersion, 0);
				break;
			}
			case SET_NOTICE_TEMP_RANGE: {
				list = queue.getSetTempRangeCommandQueue(false, 0);
				break;
			}
			case SET_BASIC_METABOLIC: {
				list = queue.getSetBasicMetabolicCommandQueue(false, 0);
				break;
			}
			default:
				break;
		}
		return list;
	}

	private void sendNextCommand() {
		// Completion branch: reached when the list is null or empty. It picks the toast for the
		// finished command type, resets to DEFAULT, closes the progress dialog and, at most once,
		// opens the upgrade prompt.
		if (mCommandList == null || mCommandList.peek() == null) {
			int s = 0;
			switch (COMMAND_TYPE) {
				case FIRST_CONNECT:
					s = R.string.connect_success;
					break;
				case SET_NOTICE_STEP:
					s = R.string.personInfo_uploadHeadSuccess;
					break;
				case SET_UNIT:
					s = R.string.set_unit_success;
					break;
				case SET_NOTICE_HEART_RATE:
					s = R.string.set_heart_rate_success;
					break;
				case SET_NOTICE_TEMP_RANGE:
					s = R.string.set_temp_range_success;
					break;
				case SET_IF_SHOW_FEMALE_MENSTRUAL:
					if (showFemaleMenstrual) {
						s = R.string.set_female_menstrual_on_success;
					} else {
						s = R.string.set_female_menstrual_off_success;
					}
					break;
				case SET_BASIC_METABOLIC:
					s = R.string.personInfo_uploadHeadSuccess;
					break;
				default:
					break;
			}
			// Reset before the toast, so later events see no active operation; s stays 0 for
			// DEFAULT and DO_NOTHING, so no toast is shown.
			COMMAND_TYPE = DEFAULT;
			if (s != 0) {
				Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
			}
			dismissProgressDialog();
			if (ifToUpgrade) {
				showIfUpgradeDialog();
				ifToUpgrade = false;
			}
		} else {
			// Dispatches on the head key without removing it. Commands that need a reply leave the
			// key in place for the receiver to poll. Commands handled locally poll and recurse
			// here, and an unrecognised key sends nothing, so the list does not advance.
			switch (mCommandList.peek()) {
				case "query_state": {
					ShowLog.i(TAG, "send query weltezo state");
					mService.sendQueryWeltezoStateComm();
					break;
				}
				case "basic_info": {
					mService.sendSetBasicInfoComm(mCurrentUserInfo.height, (int) mCurrentUserInfo.weight);
					break;
				}
				case "query_version": {
					mService.sendQueryVersionComm();
					break;
				}
				case "query_unit": {
					mService.sendQueryUnitComm();
					break;
				}
				case "set_unit": {
					mService.sendSetUnitComm(mUnitCode);
					break;
				}
				case "query_female_menstrual": {
					mService.sendQueryFemaleMenstrualComm();
					break;
				}
				case "set_female_menstrual_or_important_data_notice": {
					// For sex 0 aged 11 through 59 with updateMenstrualTag 1, the cycle and next
					// day are sent. Other ages, or a tag other than 1, send the off command, and
					// showFemaleMenstrual records which was sent.
					if (mCurrentUserInfo.sex == 0) {
						if (mCurrentUserInfo.age <= 10 || mCurrentUserInfo.age >= 60) {
							mService.sendSetFemaleMenstrualOffComm();
							ShowLog.i(TAG, "set female off");
							showFemaleMenstrual = false;
						} else {
							if (mCurrentUserInfo.updateMenstrualTag == 1) {
								int nextMensesday = CommonMethod.getNextMensesday(mCurrentUserInfo);
								mService.sendSetFemaleMenstrualOnComm(mCurrentUserInfo.menstruationCycle, nextMensesday);
								ShowLog.i(TAG, "set female on, cycle --> " + mCurrentUserInfo.menstruationCycle
										+ ", next day --> " + nextMensesday);
								showFemaleMenstrual = true;
							} else {
								mService.sendSetFemaleMenstrualOffComm();
								ShowLog.i(TAG, "set female off");
								showFemaleMenstrual = false;
							}
						}
					} else {
						// For other sexes the slot carries the important-date reminder when
						// firmware is above 100002; older firmware skips the key locally.
						showFemaleMenstrual = false;
						if (firmwareVersion > 100002) {
							sendImportantData();
						} else {
							mCommandList.poll();
							sendNextCommand();
						}
					}
					break;
				}
				case "time_sync": {
					mService.sendTimeSyncComm();
					break;
				}
				case "set_heart_rate_notice": {
					// Sends the new heart-rate threshold with the stored step threshold and the
					// temperature code for the user's unit; tag 1 uses the metric code, anything
					// else the imperial code.
					if (firmwareVersion > 100002) {
						if (mCurrentUserInfo.unitTag == 1) {
							mService.sendSetNoticeComm(mHeartRateNotice, mNoticeData.noticeStep,
									mNoticeData.noticeTempRange, mCurrentUserInfo.unitTag);
						} else {
							mService.sendSetNoticeComm(mHeartRateNotice, mNoticeData.noticeStep,
									mNoticeData.noticeTempRange_b, mCurrentUserInfo.unitTag);
						}

					} else {
						// Older firmware has no threshold command, so placeholder values are shown
						// and the key is skipped without waiting for a reply.
						setHeartRateNoticeWidget(100);
						if (mCurrentUserInfo.unitTag == 1) {
							setTempNoticeWidget(mCurrentUserInfo.unitTag, 4);
						} else {
							setTempNoticeWidget(mCurrentUserInfo.unitTag, 7);
						}

						mCommandList.poll();
						sendNextCommand();
					}
					break;
				}
				case "set_notice": {
					// Sends the pending step threshold with the stored heart rate and temperature;
					// the reply is handled in the set-threshold case of the receiver.
					if (mCurrentUserInfo.unitTag == 1) {
						mService.sendSetNoticeComm(mNoticeData.noticeHeartRate, mNoticeStep,
								mNoticeData.noticeTempRange, mCurrentUserInfo.unitTag);
					} else {
						mService.sendSetNoticeComm(mNoticeData.noticeHeartRate, mNoticeStep,
								mNoticeData.noticeTempRange_b, mCurrentUserInfo.unitTag);
					}
					break;
				}
				case "query_notice": {
					// Firmware above 100002 is queried for its thresholds; older firmware gets
					// placeholders and the key is skipped.
					if (firmwareVersion > 100002) {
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
						sendNextCommand();
					}
					break;
				}
				case "set_temp_range": {
					// Sends the pending metric or imperial range, chosen by the user's unit, with
					// the stored heart rate and step thresholds.
					if (firmwareVersion > 100002) {
						if (mCurrentUserInfo.unitTag == 1) {
							mService.sendSetNoticeComm(mNoticeData.noticeHeartRate, mNoticeData.noticeStep,
									mTempRange, mCurrentUserInfo.unitTag);
						} else {
							mService.sendSetNoticeComm(mNoticeData.noticeHeartRate, mNoticeData.noticeStep,
									mTempRangeBritish, mCurrentUserInfo.unitTag);
						}
					} else {
						if (mCurrentUserInfo.unitTag == 1) {
							setTempNoticeWidget(mCurrentUserInfo.unitTag, 4);
						} else {
							setTempNoticeWidget(mCurrentUserInfo.unitTag, 7);
						}
						mCommandList.poll();
						sendNextCommand();
					}
					break;
				}
				case "query_step_length": {
					// Older firmware cannot report a step length, so only the row label is
					// refreshed and the key is skipped.
					if (firmwareVersion > 100002) {
						mService.sendQueryStepLength();
					} else {
						setStepLengthNoticeWidget(10000);
						mCommandList.poll();
						sendNextCommand();
					}
					break;
				}
				case "set_step_length": {
					// Sends the metric length; the imperial value returned by the step screen is
					// stored locally when the reply arrives.
					if (firmwareVersion > 100002) {
						mService.sendSetStepLengthComm(mStepLength);
					} else {
						mCommandList.poll();
						sendNextCommand();
					}
					break;
				}
				case "query_environment_type": {
					mService.sendQueryEnvironmentShowTypeComm();
					break;
				}
				case "query_main_page_data":
					mService.sendQueryMainPageData();
					break;
				case "set_if_show_female_menstrual": {
					// Uses the flag set by the menstrual popup, so switching on sends the cycle
					// and next day while switching off sends only the off command.
					if (showFemaleMenstrual) {
						int nextDay = CommonMethod.getNextMensesday(mCurrentUserInfo);
						mService.sendSetFemaleMenstrualOnComm(mCurrentUserInfo.menstruationCycle, nextDay);
					} else {
						mService.sendSetFemaleMenstrualOffComm();
					}
					break;
				}
				case "query_basic_calorie":
					mService.sendQueryBasicMetabolicComm();
					break;
				case "set_basic_metabolic": {
					// This command needs firmware above 100003; a lower version skips it locally.
					if (firmwareVersion > 100003) {
						ShowLog.i(TAG, "ready to send set basic metabolic, value --> " + mBasicMetabolic);
						mService.sendSetBasicMetabolicComm(mBasicMetabolic);
					} else {
						mCommandList.poll();
						sendNextCommand();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	private void sendImportantData() {
		// Uses only the first future reminder. A non-negative day offset is sent as is. A negative
		// offset sends the off command for cycle type 0 and the reminder for cycle type 2; any
		// other cycle type sends nothing. An empty list sends the off command.
		List<DateRemind> dateRemindList = DateRemindUtil.getFutureDateRemind(mContext);
		if (dateRemindList.size() > 0) {
			DateRemind dateRemind = dateRemindList.get(0);
			int cycle = DateRemindUtil.getRemindDateNextCycle(dateRemind);
			int nextDay = DateRemindUtil.getRemindDateOff(dateRemind);

			ShowLog.i(TAG, "send import time remind, data info " + dateRemind.toString());
			if (nextDay >= 0) {
				mService.sendSetImportantDataComm(cycle, nextDay);
			} else if (dateRemind.cycleType == 0) {
				ShowLog.i(TAG, "no important data send 0");
				mService.sendSetFemaleMenstrualOffComm();
			} else if (dateRemind.cycleType == 2) {
				mService.sendSetImportantDataComm(cycle, nextDay);
			}

		} else {
			ShowLog.i(TAG, "no important data send 0");
			mService.sendSetFemaleMenstrualOffComm();
		}
	}

	private List<byte[]> getFirmwareSourceData() {
		// The package path is a fixed prefix followed by serverVersion and ".bin", so it must
		// match the file DownloadFirmwareThread saved for that version.
		String FILE_PATH = FileConstant.FILE_FIREWARE + "SmartRing_0_" + serverVersion + ".bin";
		ShowLog.i(TAG, "path --> " + FILE_PATH);
		return CommonMethod.getFromFile(FILE_PATH);
	}

	private void showNeedBindDialog() {
		// The positive button carries the cancel label and does nothing; the negative button
		// carries the ok label and opens the device picker.
		new CustomerDialog.Builder(this, 4)
				.setTitle(getResources().getString(R.string.progress_title_band_bracelet))
				.setMessage(getResources().getString(R.string.progress_message_if_band_bracelet))
				.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, DeviceListActivity.class);
						startActivityForResult(intent, REQUEST_DEVICE);
					}
				}).create().show();
	}

	/**
	 * Shown when firmware is below 100003 for the step, heart-rate and temperature rows.
	 */
	private void showNotSupportDialog() {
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
	 * Shown when firmware is below 100004 for the calorie row.
	 */
	private void showNotSupportDialog2() {
		showNoticeDialog(getResources().getString(R.string.notices),
				getResources().getString(R.string.firmware_version_not_support2),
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
		case R.id.bracelet_setting_page_new_band_bracelet_btn: {
			// Binding and unbinding are blocked during an upgrade. When bound, a confirmation
			// dialog handles unbinding; when unbound, the device picker opens once Bluetooth is
			// enabled.
			if (!mService.getIsUpgradingState()) {
				if (isBind) {
					AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.unbind_bluetooth)
							.setMessage(R.string.comfirme_unbind_bluetooth)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									// Disconnects and restarts Bluetooth, clears the stored name
									// and address, and then refreshUI redraws the screen as
									// unbound.
									mService.disconnect(); boolean success = true;
									mService.reStartBluetooth();
									if (success) {
										BraceletSql.getInstance(mContext).updateBraceletAddress(mCurrentUserId, "", "",
												mCurrentUserInfo.braceletRemarksName,
												Remember.getLong("current_account_id", 0));
										mDeviceAddress = "";
										mDeviceName = "";
										refreshUI();
										Toast.makeText(mContext, R.string.unbind_bluetooth_success, Toast.LENGTH_SHORT)
												.show();
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				} else {
					// If Bluetooth is off, checkBLE starts the enable request; onActivityResult
					// then opens the picker when the request succeeds.
					if (checkBLE()) {
						Intent intent = new Intent(this, DeviceListActivity.class);
						startActivityForResult(intent, REQUEST_DEVICE);
					}
				}
			} else {
				Toast.makeText(mContext, R.string.upgrading_please_wait, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.bracelet_setting_page_new_bracelet_upgrade_layout:
		case R.id.bracelet_setting_page_new_upgrade_now_tv: {

			// The upgrade is offered only when the bound band reports a version below the
			// server's. The package is downloaded first if it is missing, and the handler
			// continues the flow.
			if (!isBind) {
				showNeedBindDialog();
				break;
			}

			if (serverVersion > firmwareVersion) {
				if (!mService.getIsUpgradingState()) {
					if (CommonMethod.ifFirmwarePackageExist(mContext, 0)) {
						showIfUpgradeDialog();
					} else {
						ShowLog.i(TAG, "firmware package not exist,to download");
						if (CommonMethod.isNetworkAccessiable(mContext)) {
							showProgressDialog(getResources().getString(R.string.please_wait),
									getResources().getString(R.string.loading), false);
							new DownloadFirmwareThread(mContext, mHandler, 0).run();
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
			break;
		}

		// This row only prompts for binding; a bound band gets no action.
		case R.id.bracelet_setting_page_new_auto_check_cycle: {
			if (!isBind) {
				showNeedBindDialog();
			}
			break;
		}

		case R.id.bracelet_setting_page_new_step_view:
			// Shared gating for device rows: an upgrade brings back the progress dialog, an
			// unbound band gets the bind prompt, firmware below 100003 gets the not-supported
			// notice, and otherwise the child screen opens.
			if (mService.getIsUpgradingState()) {
				if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
					mUpgradeDialog.show();
				}
			} else {
				if (!isBind) {
					showNeedBindDialog();
					break;
				}
				if (firmwareVersion < 100003) {
					showNotSupportDialog();
					break;
				}
				Intent intent = new Intent(this, StepNoticeActivity.class);
				intent.putExtra("userId", mCurrentUserInfo.userId);
				startActivityForResult(intent, REQUEST_NOTICE_STEP);
			}
			break;
		case R.id.bracelet_setting_page_new_unit_view: {
			if (mService.getIsUpgradingState()) {
				if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
					mUpgradeDialog.show();
				}
			} else {
				if (!isBind) {
					showNeedBindDialog();
					break;
				}

				final int unitIndex = mCurrentUserInfo.unitTag - 1;

				final int defaultUnit = mCurrentUserInfo.unitTag;
				// The wheel index is the unit code minus one, so code 1 preselects index 0.
				PopupWindow unitPopup = PopupWindow4Wheel.createPoputWheelUnit(mContext, defaultUnit - 1,
						new PopupWindow4Wheel.PopupWheelLinster() {

							@Override
							public void cancel() {

							}

							@Override
							public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue,
									int threeIndex, String threeValue) {
								// The code is taken from the chosen label: the metric label gives
								// 1 and anything else gives 2. Only a change from the current unit
								// starts the SET_UNIT queue.
								int code = (oneValue.equals(getResources().getString(R.string.unit_metric))) ? 1 : 2;
								mUnitCode = code;
								if (defaultUnit != code) {
									COMMAND_TYPE = SET_UNIT;
									mCommandList = getCommandList();
									showProgressDialog(getResources().getString(R.string.please_wait),
											getResources().getString(R.string.loading), false);
									sendNextCommand();
								}
							}
						});
				unitPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
			}
			break;
		}
		case R.id.bracelet_setting_page_new_carolie_view: {
			if (mService.getIsUpgradingState()) {
				if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
					mUpgradeDialog.show();
				}
			} else {
				if (!isBind) {
					showNeedBindDialog();
					break;
				}
				if (firmwareVersion < 100004) {
					showNotSupportDialog2();
					break;
				}
				Intent carolieIntent = new Intent(this, BasicCarolieActivity.class);
				carolieIntent.putExtra("userId", mCurrentUserInfo.userId);
				startActivityForResult(carolieIntent, REQUEST_BASIC_CAROLIE);
			}
			break;
		}
		case R.id.bracelet_setting_page_new_sleep_view: {
			// This row opens without bind or firmware checks, since the sleep target is stored
			// only locally.
			Intent intent = new Intent(this, SleepNoticeActivity.class);
			intent.putExtra("userId", mCurrentUserInfo.userId);
			startActivityForResult(intent, REQUEST_NOTICE_SLEEP);
			break;
		}
		case R.id.bracelet_setting_page_new_heart_rate_view: {
			if (mService.getIsUpgradingState()) {
				if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
					mUpgradeDialog.show();
				}
			} else {
				if (!isBind) {
					showNeedBindDialog();
					break;
				}
				if (firmwareVersion < 100003) {
					showNotSupportDialog();
					break;
				}
				Intent heartRateIntent = new Intent(this, HeartRateNoticeActivity.class);
				heartRateIntent.putExtra("userId", mCurrentUserInfo.userId);
				startActivityForResult(heartRateIntent, REQUEST_HEART_RATE_NOTICE);
			}
			break;
		}
		case R.id.bracelet_setting_page_new_temp_view: {
			if (mService.getIsUpgradingState()) {
				if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
					mUpgradeDialog.show();
				}
			} else {
				if (!isBind) {
					showNeedBindDialog();
					break;
				}
				if (firmwareVersion < 100003) {
					showNotSupportDialog();
					break;
				}
				Intent setTempRangeIntent = new Intent(this, TempRangeNoticeActivity.class);
				setTempRangeIntent.putExtra("userId", mCurrentUserInfo.userId);
				startActivityForResult(setTempRangeIntent, REQUEST_NOTICE_TEMP_RANGE);
			}
			break;
		}
		case R.id.bracelet_setting_page_new_pressure_view: {
			// This row only prompts for binding; a bound band gets no action here.
			if (!isBind) {
				showNeedBindDialog();
				break;
			}
			break;
		}
		case R.id.bracelet_setting_page_new_female_menstrual_view: {
			// Uses the same upgrade and bind checks as the other device rows, without a firmware
			// check, before the show/hide wheel opens.
			if (mService.getIsUpgradingState()) {
				if (mUpgradeDialog != null && !mUpgradeDialog.isShowing()) {
					mUpgradeDialog.show();
				}
			} else {
				if (!isBind) {
					showNeedBindDialog();
					break;
				}
				openShowMenstrualPopupWindow();
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * "Later" closes both dialogs. "Update" keeps the screen on and sends the package by the path
	 * that mCurrentBraceletState selects; any exception while reading or sending closes the
	 * progress dialog and shows a failure toast.
	 */
	private void showIfUpgradeDialog() {
		showNoticeDialog(getResources().getString(R.string.firmware_update_title),
				getResources().getString(R.string.firmware_update_message),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissNoticeDialog();
						dismissProgressDialog();
					}
				}, R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							showProgressDialog(getResources().getString(R.string.please_wait),
									getResources().getString(R.string.loading), false);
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

	private void openShowMenstrualPopupWindow() {

		// The wheel starts from the currently displayed label. Only a different choice sets
		// showFemaleMenstrual, builds the list directly instead of through getCommandList, and
		// starts sending.
		final String ifShow = mFemaleMenstrualView.getData();
		int showIndex = getResources().getString(R.string.show_female_menstrual).equals(ifShow) ? 0 : 1;
		PopupWindow sexPopup = PopupWindow4Wheel.createPoputWheelShowFemaleMenstrual(mContext, showIndex,
				new PopupWindow4Wheel.PopupWheelLinster() {
					@Override
					public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
							String threeValue) {
						if (!ifShow.equals(oneValue)) {
							showFemaleMenstrual = oneValue
									.equals(getResources().getString(R.string.show_female_menstrual));
							showProgressDialog(getResources().getString(R.string.please_wait),
									getResources().getString(R.string.loading), false);
							COMMAND_TYPE = SET_IF_SHOW_FEMALE_MENSTRUAL;
							mCommandList = queue.getSetIfShowFemaleMenstrualCommandQueue(false);
							sendNextCommand();
						}
					}

					@Override
					public void cancel() {

					}
				});
		sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	/**
	 * Reverses getSleepString: digits before the hour text are hours, and digits between the hour
	 * and minute text are minutes. For example, "7" + hour text + "30" + minute text gives 7 * 60
	 * + 30 = 450.
	 */
	private int getSleepTimeFromString(String s) {
		String hourString = getResources().getString(R.string.hour);
		int hourStingLength = hourString.length();
		String minutesString = getResources().getString(R.string.minute);
		int minutesStringLength = minutesString.length();
		int hourIndex = s.indexOf(hourString);
		int minutesIndex = s.indexOf(minutesString);
		int hour_int = 0, minutes_int = 0;
		if (s.contains(hourString)) {
			hour_int = Integer.parseInt(s.substring(0, hourIndex));
		}
		if (s.contains(minutesString)) {
			minutes_int = Integer.parseInt(s.substring(hourIndex + hourStingLength, minutesIndex));
		}
		return hour_int * 60 + minutes_int;
	}

	/**
	 * Opens the sleep wheel at the displayed target. The first two characters of each chosen
	 * value, trimmed, are parsed as hours and minutes, saved as the user's sleepTarget, and the
	 * row is redrawn.
	 */
	private void showSleepTargetPopupWindow() {
		String data = mSleepView.getData();
		int minutes = getSleepTimeFromString(data);
		int hour = minutes / 60;
		int minute = minutes % 60;

		PopupWindow sleepTargetPopup = PopupWindow4Wheel.createPopupWheelSleepTarget(mContext, hour, minute,
				new PopupWindow4Wheel.PopupWheelLinster() {
					@Override
					public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
							String threeValue) {
						String hourString = oneValue.substring(0, 2).trim();
						String minutesString = twoValue.substring(0, 2).trim();
						int totleMinutes = Integer.parseInt(hourString) * 60 + Integer.parseInt(minutesString);
						mCurrentUserInfo.sleepTarget = totleMinutes;
						BraceletSql.getInstance(mContext).updateUser(mCurrentUserInfo);
						setSleepWidget();
					}

					@Override
					public void cancel() {

					}
				});
		sleepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	/**
	 * Opens the basic-metabolic wheel. A choice is parsed as an integer into mTempRange, shown in
	 * the temperature row, and sent through the heart-rate notice queue under
	 * SET_NOTICE_TEMP_RANGE.
	 */
	private void showCaroliePopupWindow() {
		int sex = mCurrentUserInfo.sex;
		PopupWindow tempRangeWindow = PopupWindow4Wheel.createPopupWheelBasicMetabolic(mContext, 0, sex,
				new PopupWindow4Wheel.PopupWheelLinster() {
					@Override
					public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
							String threeValue) {
						ShowLog.i(TAG, "temp range is " + oneValue);
						COMMAND_TYPE = SET_NOTICE_TEMP_RANGE;
						mTempRange = Integer.parseInt(oneValue);
						setTempNoticeWidget(mCurrentUserInfo.unitTag, mTempRange);
						mCommandList = queue.getSetHeartRateNoticeCommandQueue(false, firmwareVersion, 0);
						sendNextCommand();
					}

					@Override
					public void cancel() {

					}
				});
		tempRangeWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	/**
	 * Converts a temperature range code between units in pairs: 4 and 7, 5 and 9, 6 and 11, in
	 * either direction. Any other code, including 0 and 128, gives 0, which the temperature row
	 * shows as no reminder.
	 */
	private int getTempRangeWithCurrentUnitTag(int noticeTempRange) {
		int temp = 0;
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
	 * Copies the band's summary into a database entity and stamps it with today's date in
	 * yyyy-MM-dd form.
	 */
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

	/**
	 * Shown when the state query reports false. "Update" sends the package by the
	 * state-independent path if it exists, and otherwise downloads it and lets the handler start
	 * the upgrade.
	 */
	private void showNoticeFirmwareDialog() {
		showNoticeDialog(getResources().getString(R.string.need_to_update_firmware_title),
				getResources().getString(R.string.need_to_update_firmware_message),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissNoticeDialog();
					}
				}, R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (CommonMethod.ifFirmwarePackageExist(mContext, 0)) {
								mService.sendFirmwareUpgradeComm(getFirmwareSourceData());
							} else {
								ShowLog.i(TAG, "firmware package not exist,to download");
								if (CommonMethod.isNetworkAccessiable(mContext)) {
									showProgressDialog(getResources().getString(R.string.please_wait),
											getResources().getString(R.string.loading), false);
									new DownloadFirmwareThread(mContext, mHandler, 0).run();
								} else {
									dismissNoticeDialog();
									dismissProgressDialog();
									Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, R.string.soft_update_updatebtn);
	}

	/**
	 * Each action that the receiver handles must be listed here, or its broadcasts never reach
	 * onReceive while the screen is resumed.
	 */
	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenmeno.ble.action_device_connect");
		intentFilter.addAction("com.zenmeno.ble.action_device_connecting");
		intentFilter.addAction("com.zenmeno.ble.action_device_disconnect");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_time");
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_version");
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_weltezo_state");
		intentFilter.addAction("com.zenmeno.ble.action_receive_transfer_weltezo_to_use_mode");
		intentFilter.addAction("com.zenmeno.ble.action_receive_generate_pin_word");
		intentFilter.addAction("com.zenmeno.ble.action_receive_verify_pin_word");
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_basic_info");
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_unit");
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_environment_show_type");
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_female_menstrual");
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_female_menstrual");
		intentFilter.addAction("com.zenmeno.ble.action_device_connection_timeout");
		intentFilter.addAction("com.zenmeno.ble.action_resend_command_timeout");
		intentFilter.addAction("com.zenmeno.ble.action_receive_data_check_error");
		intentFilter.addAction("com.zenmeno.ble.action_receive_main_page_data");
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_connect_blank");
		intentFilter.addAction("com.zenmeno.ble.action_receive_upgrade_firmware_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_notice_threshold_data");
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_notice_threshold_data");
		intentFilter.addAction("com.zenmeno.ble.action_receive_step_length");
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_step_length");
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_unit");
		intentFilter.addAction("com.zenmeno.ble.action_receive_upgrade_firmware_success");
		intentFilter.addAction("com.zenmeno.ble.action_firmware_upgrade_progress");
		intentFilter.addAction("com.zenmeno.ble.action_receive_low_power");
		// basic metabolic
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_basic_metabolic");
		return intentFilter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// On success while bound, the first-connect list is set and the saved address is
		// reconnected. If the user refuses, DO_NOTHING makes the next onResume run an empty queue,
		// which only closes the progress dialog.
		case REQUEST_ENABLE_BT: {
			if (resultCode == Activity.RESULT_OK) {
				if (isBind) {
					try {
						mCommandList = queue.getFirstConnectCommandQueue(0);
						mService.connectBLE(mDeviceAddress, true, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent(this, DeviceListActivity.class);
					startActivityForResult(intent, REQUEST_DEVICE);
				}
			} else {
				COMMAND_TYPE = DO_NOTHING;
			}
			break;
		}
		case REQUEST_DEVICE: {
			// The picker returns the chosen address and name. Both are saved by the connect
			// broadcast, which also starts the first-connect list built here.
			if (resultCode != Activity.RESULT_OK) {
				COMMAND_TYPE = DO_NOTHING;
				break;
			}
			mCommandList = queue.getFirstConnectCommandQueue(0);
			COMMAND_TYPE = FIRST_CONNECT;
			try {
				showProgressDialog(getResources().getString(R.string.please_wait),
						getResources().getString(R.string.connecting), false);
				mDeviceAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				mDeviceName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
				mService.connectBLE(mDeviceAddress, true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case REQUEST_NOTICE_STEP: {
			// Pending values are kept only when bound; the next onResume then runs the
			// SET_NOTICE_STEP queue, and the set-threshold reply copies them into mNoticeData.
			if (resultCode == Activity.RESULT_OK) {
				if (isBind) {
					mNoticeStep = data.getIntExtra("stepNotice", 0);
					mStepLength = data.getFloatExtra("stepLength", 0);
					mStepLengthBritish = data.getFloatExtra("stepLengthBritish", 0);
					COMMAND_TYPE = SET_NOTICE_STEP;
					ShowLog.i(TAG, "step " + mNoticeData.noticeStep + ", length " + mNoticeData.stepLength
							+ ", british length " + mStepLengthBritish);
				}
			} else {
				COMMAND_TYPE = DO_NOTHING;
			}
			break;
		}
		case REQUEST_HEART_RATE_NOTICE: {
			// Stores the pending threshold and cycle; the set-threshold reply copies them into
			// mNoticeData only when COMMAND_TYPE is still SET_NOTICE_HEART_RATE.
			if (resultCode == Activity.RESULT_OK) {
				if (isBind) {
					mHeartRateNotice = data.getIntExtra("heartRateNotice", 0);
					mHeartRateCycle = data.getIntExtra("heartRateCycle", 0);
					COMMAND_TYPE = SET_NOTICE_HEART_RATE;
					ShowLog.i(TAG, "heart rate notice " + mHeartRateNotice + ", cycle " + mHeartRateCycle);
				}
			} else {
				COMMAND_TYPE = DO_NOTHING;
			}
			break;
		}
		case REQUEST_NOTICE_SLEEP: {
			// The sleep screen saves its own value, so the user is reloaded and no device command
			// is queued.
			if (resultCode == Activity.RESULT_OK) {
				COMMAND_TYPE = DO_NOTHING;
				mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserId, mCurrentAccountId);
				setSleepWidget();
				Toast.makeText(mContext, R.string.personInfo_uploadHeadSuccess, Toast.LENGTH_SHORT).show();
			} else {
				COMMAND_TYPE = DO_NOTHING;
			}
			break;
		}
		case REQUEST_NOTICE_TEMP_RANGE: {
			// Unlike the step and heart-rate results, this one is not gated on isBind before
			// setting SET_NOTICE_TEMP_RANGE.
			if (resultCode == Activity.RESULT_OK) {
				mTempRange = data.getIntExtra("notice_temp_range", 0);
				mTempRangeBritish = data.getIntExtra("notice_temp_range_british", 0);
				ShowLog.i(TAG, "change temp range result --> " + mTempRange + " : " + mTempRangeBritish);
				COMMAND_TYPE = SET_NOTICE_TEMP_RANGE;
			} else {
				COMMAND_TYPE = DO_NOTHING;
			}
			break;
		}
		case REQUEST_BASIC_CAROLIE: {
			// Saves the value locally and shows success at once. DO_NOTHING means the progress
			// dialog shown here is closed by the empty queue run from onResume.
			if (resultCode == Activity.RESULT_OK) {
				mBasicMetabolic = data.getIntExtra("basicMetabolic", 0);
				ShowLog.i(TAG, "change basic metabolic result --> " + mBasicMetabolic);
				COMMAND_TYPE = DO_NOTHING;
				showProgressDialog(getResources().getString(R.string.please_wait), getResources().getString(R.string.loading), false);
				Toast.makeText(mContext, R.string.personInfo_uploadHeadSuccess, Toast.LENGTH_SHORT).show();
				BraceletSql.getInstance(mContext).updateBasicMetabolic(mCurrentUserInfo.userId, mCurrentUserInfo.accountId, mBasicMetabolic);
				setBasicCalorieWidget();
			} else {
				COMMAND_TYPE = DO_NOTHING;
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * The first call only builds and shows the dialog, so its progress value is not drawn. Each
	 * later call updates the bar and label; for example, 42 shows "42%".
	 */
	private void showFirmwareUpgradeDialog(int progress) {
		dismissProgressDialog();
		if (mUpgradeDialog == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
			mUpgradeErrorTv = (TextView) v.findViewById(R.id.firmware_upgrade_error_tv);
			mUpgradeProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
			mUpgradeProgressTv = (TextView) v.findViewById(R.id.update_num);
			builder.setView(v);
			mUpgradeDialog = builder.create();
			mUpgradeDialog.setCanceledOnTouchOutside(false);
			mUpgradeDialog.show();
		} else {
			mUpgradeProgressBar.setProgress(progress);
			mUpgradeProgressTv.setText(progress + "%");
		}
	}

	/**
	 * Created on the activity's thread, so download results and the delayed set-unit step run on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// firmware download finished
			case 1000001: {
				showProgressDialog(getResources().getString(R.string.please_wait),
						getResources().getString(R.string.loading), false);
				try {
					mService.startFirmwareUpgrade(getFirmwareSourceData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// firmware download failed
			case 1000002: {
				dismissNoticeDialog();
				dismissProgressDialog();
				Toast.makeText(mContext, R.string.download_firmware_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * broadcast receiver to receive message from ble service
	 */
	private class BleServiceReceive extends BroadcastReceiver {
		/**
		 * Most reply cases update state, then poll the head key and call sendNextCommand; this
		 * chain is what moves the command list forward one reply at a time.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.zenmeno.ble.action_device_connect": {
				// mainRefreshTag is set only when the connected address differs from the saved
				// one, meaning a new band. The name and address are then saved and the queue
				// starts.
				isBind = true;
				AppConstants.mainRefreshTag = !mDeviceAddress.equals(mCurrentUserInfo.braceletAddr);
				BraceletSql.getInstance(mContext).updateBraceletAddress(mCurrentUserId, mDeviceName, mDeviceAddress,
						mCurrentUserInfo.braceletRemarksName, Remember.getLong("current_account_id", 0));
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_device_connecting": {
				break;
			}
			case "com.zenmeno.ble.action_device_disconnect": {
				// A disconnect abandons the operation: dialogs close, the type resets and the list
				// is dropped, so no success toast appears.
				dismissProgressDialog();
				dismissNoticeDialog();
				COMMAND_TYPE = DEFAULT;
				mCommandList = null;
				break;
			}
			case "com.zenmeno.ble.action_receive_sync_time": {
				boolean timeSyncResult = intent.getBooleanExtra("data_after_analyze", false);
				ShowLog.i(TAG, "time sync " + timeSyncResult);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_query_version": {
				String version = intent.getStringExtra("data_after_analyze");
				ShowLog.i(TAG, "version is " + version + ", server version is " + serverVersion);
				// Parses the reported version, compares it with the server version to decide
				// whether to offer an upgrade, and moves to the next command.
				firmwareVersion = getVersionNumberByVersionString(version);
				boolean b = serverVersion > firmwareVersion;
				setVersionWidget(version, b);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_query_weltezo_state": {
				// A false state stops the queue: the firmware prompt opens, the type resets and
				// the list is cleared without a success toast.
				mCurrentBraceletState = intent.getBooleanExtra("data_after_analyze", false);
				if (mCurrentBraceletState) {
					mCommandList.poll();
					sendNextCommand();
				} else {
					dismissProgressDialog();
					showNoticeFirmwareDialog();
					COMMAND_TYPE = DEFAULT;
					mCommandList.clear();
				}
				ShowLog.i(TAG, "bracelet works fine " + mCurrentBraceletState);
				break;
			}
			case "com.zenmeno.ble.action_receive_transfer_weltezo_to_use_mode":
				break;
			case "com.zenmeno.ble.action_receive_set_basic_info": {
				boolean setBasicInfoResult = intent.getBooleanExtra("data_after_analyze", false);
				ShowLog.i(TAG, "set basic info " + setBasicInfoResult);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_generate_pin_word":
				break;
			case "com.zenmeno.ble.action_receive_verify_pin_word":
				break;
			case "com.zenmeno.ble.action_receive_query_unit": {
				// The band's unit overrides the local setting and is saved for the current account
				// before the next command.
				int unitCode = intent.getIntExtra("data_after_analyze", 0);
				ShowLog.i(TAG, "unit code is " + unitCode);
				mCurrentUserInfo.unitTag = unitCode;
				BraceletSql.getInstance(mContext).setUnit(mCurrentUserInfo.unitTag,
						Remember.getLong("current_account_id", 0));
				setUnitWidget(unitCode);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_set_unit": {
				boolean setUnitResult = intent.getBooleanExtra("data_after_analyze", false);
				ShowLog.i(TAG, "set unit " + setUnitResult);
				// The pending unit is adopted whatever the reply result is. The temperature row
				// switches to the stored value for that unit, and the next command waits 2000 ms.
				mCurrentUserInfo.unitTag = mUnitCode;
				setUnitWidget(mCurrentUserInfo.unitTag);
				BraceletSql.getInstance(mContext).setUnit(mCurrentUserInfo.unitTag,
						Remember.getLong("current_account_id", 0));
				if (mCurrentUserInfo.unitTag == 1) {
					setStepLengthNoticeWidget((int) mNoticeData.stepLength);
					setTempNoticeWidget(mCurrentUserInfo.unitTag, mNoticeData.noticeTempRange);
				} else {
					setTempNoticeWidget(mCurrentUserInfo.unitTag, mNoticeData.noticeTempRange_b);
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCommandList.poll();
						sendNextCommand();
					}
				}, 2000);
				break;
			}
			case "com.zenmeno.ble.action_receive_query_environment_show_type": {
				// Type 1 logs pressure and type 2 altitude; the widget shows altitude for any
				// value other than 1.
				int environmentType = intent.getIntExtra("data_after_analyze", 0);
				String s = "";
				if (environmentType == 1) {
					s = "query environment type is pressure";
				} else if (environmentType == 2) {
					s = "query environment type is altitude";
				}
				setEnvironmentTypeWidget(environmentType);
				ShowLog.i(TAG, s);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_query_female_menstrual": {
				SerializableMap sMap = (SerializableMap) intent.getSerializableExtra("data_after_analyze");
				Map<String, Object> map = sMap.getMap();
				String femaleState = "";
				int switches = 0;
				// Type 1 gives switch 1 and type 2 gives switch 2; any other type leaves 0, which
				// the widget shows as the "not shown" label.
				if ((int) map.get("female_menstrual_type") == 1) {
					femaleState = "on";
					switches = 1;
				} else if ((int) map.get("female_menstrual_type") == 2) {
					femaleState = "off";
					switches = 2;
				}
				String femaleString = "female state is " + femaleState + "," + "cycle is "
						+ map.get("female_menstrual_cycle") + ", next day is " + map.get("female_menstrual_next_day");
				ShowLog.i(TAG, femaleString);
				setFemaleMenstrualWidget(switches);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_set_female_menstrual": {
				boolean setFemaleMenstrualResult = intent.getBooleanExtra("data_after_analyze", false);
				ShowLog.i(TAG, "set female menstrual " + setFemaleMenstrualResult);
				// The local flag, not the reply, decides what is shown and saved: on saves
				// updateMenstrualTag 1 with switch 1, and off saves 0 with switch 2.
				int show = showFemaleMenstrual ? 1 : 2;
				int menstrualTag = showFemaleMenstrual ? 1 : 0;
				mCurrentUserInfo.updateMenstrualTag = menstrualTag;
				BraceletSql.getInstance(mContext).updateUser(mCurrentUserInfo);
				setFemaleMenstrualWidget(show);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_device_connection_timeout": {
				// A connection timeout closes the progress dialog and, during an upgrade, the
				// upgrade dialog too, then abandons the list.
				dismissProgressDialog();
				if (mService.getIsUpgradingState() && mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
					mUpgradeDialog.dismiss();
					mUpgradeDialog = null;
				}
				COMMAND_TYPE = DEFAULT;
				Toast.makeText(mContext, R.string.connection_failed, Toast.LENGTH_SHORT).show();
				mCommandList = null;
				break;
			}
			case "com.zenmeno.ble.action_resend_command_timeout":
				// A resend timeout ends the run the same way as a connection timeout, with a
				// resend-timeout toast.
				dismissProgressDialog();
				if (mService.getIsUpgradingState() && mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
					mUpgradeDialog.dismiss();
					mUpgradeDialog = null;
				}
				COMMAND_TYPE = DEFAULT;
				mCommandList = null;
				Toast.makeText(mContext, R.string.resend_comm_time_out, Toast.LENGTH_SHORT).show();
				break;
			case "com.zenmeno.ble.action_receive_data_check_error":
				// A data check error is handled like a resend timeout and shows the same toast.
				dismissProgressDialog();
				ShowLog.e(TAG, "data check error,exit");
				if (mService.getIsUpgradingState() && mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
					mUpgradeDialog.dismiss();
					mUpgradeDialog = null;
				}
				COMMAND_TYPE = DEFAULT;
				mCommandList = null;
				Toast.makeText(mContext, R.string.resend_comm_time_out, Toast.LENGTH_SHORT).show();
				break;
			case "com.zenmeno.ble.action_receive_main_page_data":
				// The band's summary is stored as today's main data before the next command.
				MainPageData mainPageData = (MainPageData) intent.getSerializableExtra("data_after_analyze");
				MainData data = getMainData(mainPageData);
				BraceletSql.getInstance(mContext).insertMainData(data);
				mCommandList.poll();
				sendNextCommand();
				break;
			case "com.zenmeno.ble.action_receive_set_connect_blank":
				break;
			case "com.zenmeno.ble.action_receive_upgrade_firmware_success": {
				// After a successful upgrade the upgrade dialog is released and the post-upgrade
				// queue re-reads the band. mainRefreshTag is set so that the flag is raised.
				dismissProgressDialog();
				dismissNoticeDialog();
				ifToUpgrade = false;
				mUpgradeDialog.dismiss();
				mUpgradeDialog = null;
				showProgressDialog(getResources().getString(R.string.please_wait),
						getResources().getString(R.string.loading), true);
				mCommandList = queue.getAfterFirmwareUpgradeCommandQueue(0);
				AppConstants.mainRefreshTag = true;
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_notice_threshold_data": {
				NoticeThresHold notice = (NoticeThresHold) intent.getSerializableExtra("data_after_analyze");
				ShowLog.i(TAG, notice.toString());
				mNoticeData.noticeHeartRate = notice.getHeartRate();
				mNoticeData.noticeStep = notice.getStep();
				// Type 1 carries a metric code and derives the imperial one; other types do the
				// reverse, and 128 clears both. For example, type 1 with temp 5 stores 5 and 9.
				// With user unit 2, getTempRangeWithCurrentUnitTag(5) gives 9 for display.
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
					default:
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
					default:
						break;
					}
					mNoticeData.noticeTempRange = mTempRange;
				}
				BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
				setStepNoticeWidget(notice.getStep());
				setHeartRateNoticeWidget(notice.getHeartRate());
				if (notice.getType() == mCurrentUserInfo.unitTag) {
					setTempNoticeWidget(notice.getType(), notice.getTemp());
				} else {
					setTempNoticeWidget(mCurrentUserInfo.unitTag, getTempRangeWithCurrentUnitTag(notice.getTemp()));
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_set_notice_threshold_data": {
				boolean setNoticeResult = intent.getBooleanExtra("data_after_analyze", false);
				ShowLog.i(TAG, "set notice " + setNoticeResult);
				// Only the fields of the active operation take the pending values; the reply
				// result is logged but not checked. The rows are then redrawn and saved.
				if (COMMAND_TYPE == SET_NOTICE_HEART_RATE) {
					mNoticeData.heartRateChangeCycle = mHeartRateCycle;
					mNoticeData.noticeHeartRate = mHeartRateNotice;
				} else if (COMMAND_TYPE == SET_NOTICE_STEP) {
					mNoticeData.noticeStep = mNoticeStep;
					mNoticeData.stepLength = mStepLength;
					mNoticeData.stepLength_b = mStepLengthBritish;

				} else if (COMMAND_TYPE == SET_NOTICE_TEMP_RANGE) {
					mNoticeData.noticeTempRange = mTempRange;
					mNoticeData.noticeTempRange_b = mTempRangeBritish;
				}
				setStepNoticeWidget(mNoticeData.noticeStep);
				setHeartRateNoticeWidget(mNoticeData.noticeHeartRate);
				setHeartRateChangeCycleWidget();
				if (mCurrentUserInfo.unitTag == 1) {
					setTempNoticeWidget(mCurrentUserInfo.unitTag, mNoticeData.noticeTempRange);
				} else if (mCurrentUserInfo.unitTag == 2) {
					setTempNoticeWidget(mCurrentUserInfo.unitTag, mNoticeData.noticeTempRange_b);
				}
				BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_step_length": {
				// A missing extra gives -1. The imperial length is converted from metric and
				// truncated to a whole number before both are stored.
				int length = intent.getIntExtra("data_after_analyze", -1);
				ShowLog.i(TAG, "step length --> " + length);
				float british = (int) CommonMethod.transferMetricToBritish(1, length);
				setStepLengthNoticeWidget(length);
				mNoticeData.stepLength = length;
				mNoticeData.stepLength_b = british;
				BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_set_step_length": {
				// Stores the pending metric and imperial lengths whatever the reply result is,
				// then moves to the next command.
				boolean setStepLengthResult = intent.getBooleanExtra("data_after_analyze", false);
				ShowLog.i(TAG, "set step length " + setStepLengthResult);
				mNoticeData.stepLength = mStepLength;
				mNoticeData.stepLength_b = mStepLengthBritish;
				setStepLengthNoticeWidget((int) mNoticeData.stepLength);
				BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_receive_set_basic_metabolic": {
				boolean setBasicMetabolicResult = intent.getBooleanExtra("data_after_analyze", false);
				// The metabolic value is saved and redrawn only when the band reports success; the
				// queue advances in either case.
				if (setBasicMetabolicResult) {
					BraceletSql.getInstance(mContext).updateBasicMetabolic(mCurrentUserInfo.userId,
							mCurrentUserInfo.accountId, mBasicMetabolic);
					setBasicCalorieWidget();
				}
				mCommandList.poll();
				sendNextCommand();
				break;
			}
			case "com.zenmeno.ble.action_firmware_upgrade_progress": {
				// Progress updates go straight to the upgrade dialog and do not touch the command
				// list.
				int progress = intent.getIntExtra("data_after_analyze", 0);
				showFirmwareUpgradeDialog(progress);
				System.out.println("firmware upgrade progress --> " + progress);
				break;
			}
			case "com.zenmeno.ble.action_receive_low_power": {
				// Low battery cancels the pending upgrade prompt. The dialog's button closes the
				// notice and, if present, the upgrade dialog.
				ShowLog.i(TAG, "low power, pls upgrade later");
				dismissProgressDialog();
				dismissNoticeDialog();
				ifToUpgrade = false;
				showNoticeDialog(getResources().getString(R.string.notices),
						getResources().getString(R.string.need_charge),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissNoticeDialog();
								if (mUpgradeDialog != null) {
									mUpgradeDialog.dismiss();
								}
							}
						}, R.string.soft_update_later, null, R.string.cancel);
				break;
			}
			default:
				break;
			}
		}
	}
}

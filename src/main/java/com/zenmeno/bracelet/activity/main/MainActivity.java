/*
 * Abstract base for the app's main screen; subclasses supply initData() and share the BLE, user
 * and command-state fields declared here. Every onStart reads stored flags, may open the
 * registration screen, then calls initData(). onResume fetches the BLE service and the user's
 * firmware version, except when AppConstants.braceletType is 2 or 3. App and firmware version
 * checks run on worker threads. An available update is posted to mHandler on the main thread,
 * which asks for storage permission if needed and resumes in onRequestPermissionsResult. The
 * helpers that turn device records into stored records read mCurrentUserInfo, so a subclass must
 * set it before calling them.
 */
package com.zenmeno.bracelet.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.activity.BraceletSetActivity;
import com.zenmeno.bracelet.activity.ExamReportActivity;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.activity.RegisteredActivity;
import com.zenmeno.bracelet.activity.ShowWebViewActivity;
import com.zenmeno.bracelet.activity.care.CareActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.entity.SportData;
import com.zenmeno.bracelet.entity.UpdateVersionData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.UpdateFirmwareDataJson;
import com.zenmeno.bracelet.entity.json.UpdateFirmwareVersionData;
import com.zenmeno.bracelet.entity.json.UpdateVersionDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommandQueue;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UpdateManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class MainActivity extends BaseActivity {

	/**
	 * Added by makeGattUpdateIntentFilter to the same filter as the BLE actions, so one receiver
	 * also gets network-error broadcasts.
	 */
	public static final String ACTION_NET_ERROR = "action_net_error";

	/**
	 * Values for COMMAND_TYPE, the kind of device exchange in progress; it starts as
	 * FIRST_CONNECT.
	 */
	protected static final int DEFAULT = 0;
	protected static final int FIRST_CONNECT = 1;
	protected static final int SYNC_DATA = 2;
	protected static final int SET_FEMALE_MENSTRUAL_OR_NOTICE_IMPORTANT_DAY = 3;
	protected static final int QUERY_BATTERY = 4;
	protected static final int SET_BASIC_DATA = 5;
	protected int COMMAND_TYPE = FIRST_CONNECT;

	protected final static String TAG = "MainActivity";
	protected BLEService mService;
	protected String mDeviceName; // 設備名
	protected String mDeviceAddress; // 設備地址
	/**
	 * Static, so the flag is shared by every instance and survives activity recreation within the
	 * process.
	 */
	public static boolean firstTimeToMainPage = true;
	protected UserInfo mCurrentUserInfo;
	protected long mCurrentUserId = 0;

	protected final int SWITCH_USER = 10;
	protected final int REQUEST_MENSTRUAL = 11;
	/**
	 * Read from the database on each onResume; getSportDataList passes it to the distance
	 * calculation.
	 */
	protected int firmwareVersion = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 until then.
	 */
	protected long firstTimeCancel = 0;

	/**
	 * Today's date as yyyy-MM-dd, formatted from the date field, which is captured when the
	 * activity object is built.
	 */
	protected String sysDate = "";
	@SuppressLint("SimpleDateFormat")
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	protected Date date = new Date();

	protected final int REQUEST_ENABLE_BT = 1;

	protected ImageView mBatteryImg;
	protected ImageView mUserIconImg;
	protected LinearLayout mUserInfoLayout;
	protected TextView mUserNameTv;
	protected TextView mBraceletNameTv;
	protected SportData mStepCountInfo;
	protected SleepSummaryInfo mSleepCountInfo;
	protected NoticeData mNoticeData;

	//關於藍牙
	protected BluetoothAdapter mBluetoothAdapter;
	protected CommandQueue queue = new CommandQueue();
	protected LinkedList<String> mCommandList = new LinkedList<String>();

	/** 软件升级 */
	protected static final int soft_Haveupdate = 501;
	/**
	 * Written by the getVersionInfo worker thread and read later on the main thread by mHandler
	 * and onRequestPermissionsResult.
	 */
	protected UpdateVersionData datas = null;
	protected UpdateManager manager = null;

	/**
	 * Stays -1 until the device reports a battery level.
	 */
	protected int mBatteryLevel = -1;  //剛開跑程式，默認是-1
	protected boolean showDeviceList = true; // 用於显示搜索設備對話框
	protected String isGotoRegister; // 進入註冊頁面標誌
	protected String currentDay = "";

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 15 is the request code used in mHandler when asking for storage permission, so this
		// finishes an update that was waiting for that grant.
		if(requestCode==15){
			if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				manager.checkUpdate(datas, false);
			} else {
				Toast.makeText(this, "请点击->设置->权限->打开->存储空间权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void preInitView() {
		// Fills sysDate before the view is built, so it is set before onStart runs.
		sysDate = sdf.format(date);
	}

	/**
	 * 從啟動頁進入主頁面：讀取sharepreference裏面存儲的標識（is_goto_register和firstStart），
	 * 需要時跳轉到註冊頁面，然後初始化數據
	 */
	@Override
	public void onStart(){
		super.onStart();
		// Stored flags: is_goto_register asks for the registration screen, and firstStart is
		// "false" after the first launch.
		isGotoRegister = Remember.getString("is_goto_register", "");
		String firstStart = Remember.getString("firstStart", "");//判斷是否時第一次登錄程序
		// On the first start only the marker is written, so a "yes" register flag is honoured. On
		// later starts a leftover "yes" is reset to "no" in memory and in storage, so registration
		// is not shown again.
		if(!"false".equals(firstStart)){
			Remember.putString("firstStart", "false");
		}else{
			if("yes".equals(isGotoRegister)){
				isGotoRegister = "no";
				Remember.putString("is_goto_register", "no");
			}
		}
		if("yes".equals(isGotoRegister)){//看註冊完後的流程
			Intent intent = new Intent(mContext, RegisteredActivity.class);
			startActivity(intent);
		}
		//初始化數據
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Types 2 and 3 skip this block, so mService and firmwareVersion keep their previous
		// values for those bracelets.
		if (AppConstants.braceletType != 2 && AppConstants.braceletType != 3) {
			mService = BraceletApp.getService(); //在MainActivity裏面是運動手環的時候，獲取服務
			firmwareVersion = BraceletSql.getInstance(mContext).queryUserFirmwareVersion(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
			showAutoUploadButton();
		}
	}


	protected void showAutoUploadButton() {
		// An account auto-upload tag of 1 hides the base back button. Any other value shows it
		// with the upload icon.
		if (1==BraceletSql.getInstance(mContext).getAccountAutoUploadTag(AppConstants.CUR_ACCOUNT_ID)) {
			baseBack.setVisibility(View.INVISIBLE);
		} else {
			baseBack.setVisibility(View.VISIBLE);
			baseBack.setImageResource(R.drawable.act_bar_up);
		}
	}

	/** 退出操作 **/
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, a press 1500 ms after the toast posts
		// ExitEvent and finishes; a press 2500 ms after shows the toast again and restarts the
		// window. The first press never exits because firstTimeCancel starts at 0.
		if (firstTimeCancel + 2000 > System.currentTimeMillis()) {
			EventBus.getDefault().post(new ExitEvent());
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();
			firstTimeCancel = System.currentTimeMillis();
		}
	}

	/** 設置同步數據時間，時間標識向後面一天 */
	protected String initDate() {
		// Hour 18 or later makes the result the day after sysDate. At hour 17 it stays sysDate.
		// The day comes from the date field captured at construction, while the hour is read from
		// the current clock.
		sysDate = sdf.format(date);
		Calendar calendar = Calendar.getInstance();
		int lastHour = calendar.get(Calendar.HOUR_OF_DAY);
		String lastDate = sysDate;
		// 判斷是否需要設置同步數據時間，標識向後面一天，每天18點以前同步的數據要加到這天，18點以後數據要到第二天
		if (lastHour >= 18) {
			Date date2 = DateUtil.addDate(date, "dd", 1); // 將當前的時間向後推一天
			lastDate = sdf.format(date2);
			ShowLog.i(TAG, "last date --> " + lastDate);
		}
		return lastDate;
	}

	/** 創建初始提醒數據（userId，步數，步長，跑步步長，心率，測溫範圍） **/
	protected void createDefaultNoticeDataForUser(long userId) {
		// mNoticeData must already be non-null. The defaults are written to the database as a new
		// notice row.
		mNoticeData.userId = userId;
		mNoticeData.noticeStep = 10000;
		mNoticeData.stepLength = 0;
		mNoticeData.stepLength_b = 0;
		mNoticeData.runStepLength = 0;
		mNoticeData.runStepLength_b = 0;
		mNoticeData.noticeHeartRate = 100;
		mNoticeData.heartRateChangeCycle = 7;
		mNoticeData.noticeTempRange = 4; // 默認是4
		mNoticeData.noticeTempRange_b = 7;
		BraceletSql.getInstance(mContext).insertNotice(mNoticeData);
	}

	/** 判斷數據是否是初始化產生的數據（注意：這裏將站姿的時間排除了，因爲默認值是0） **/
	protected boolean ifNoticeDataIsNull(NoticeData data) {
		boolean result = false;
		// True only when all six fields are 0. Rows made by createDefaultNoticeDataForUser have a
		// non-zero noticeHeartRate and temperature range, so they return false.
		if (data.stepLength == 0 && data.stepLength_b == 0 && data.noticeTempRange_b == 0
				&& data.noticeTempRange == 0 && data.heartRateChangeCycle == 0 && data.noticeHeartRate == 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Drops the first character, removes every dot and parses the rest. For example "V1.2.3"
	 * becomes "1.2.3", then "123", then 123. Any other non-digit character throws
	 * NumberFormatException.
	 */
	public static int getVersionNumberByVersionString(String versionString) {
		return Integer.parseInt(versionString.substring(1, versionString.length()).replaceAll("\\.", ""));
	}

	/**
	 * 在連接前檢查是否有BLE，以及是否打開了。 若是沒有打開，則會引導用戶打開
	 */
	protected boolean checkBLE() {
		boolean isAvilable = false;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Returns true only when an adapter exists and is on. If it is off, the enable dialog is
		// started with REQUEST_ENABLE_BT and false is returned, so the outcome arrives later
		// through the activity result.
		if (bluetoothManager != null) {
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			if (adapter == null) {
				// Device does not support Bluetooth
				Toast.makeText(mContext, R.string.manual_restart_ble, Toast.LENGTH_SHORT).show();
			} else {
				if (!adapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				} else {
					isAvilable = true;
				}
			}
		}
		return isAvilable;
	}

	protected static IntentFilter makeGattUpdateIntentFilter() {
		// A new filter on each call. The BLE service broadcasts these actions, and the step
		// comments give the order of replies while connecting.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenmeno.ble.action_device_connect"); // 藍牙連接成功action
		intentFilter.addAction("com.zenmeno.ble.action_device_disconnect"); // 藍牙斷開action
		intentFilter.addAction("com.zenmeno.ble.action_device_connection_timeout"); // 藍牙連接超時
		intentFilter.addAction("com.zenmeno.ble.action_resend_command_timeout"); // 数据重发
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_weltezo_state"); // 设备确认是Hesvit手环 ---> step0
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_basic_info");

		intentFilter.addAction("com.zenmeno.ble.action_receive_query_version"); // 设备版本 ---> step1
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_unit"); // 单位 ---> step2
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_environment_show_type"); // 温度单位 ---> step3
		intentFilter.addAction("com.zenmeno.ble.action_receive_query_battery"); // 电池电量
		intentFilter.addAction("com.zenmeno.ble.action_receive_set_female_menstrual");
		// 獲取手環時間
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_time");

		intentFilter.addAction("com.zenmeno.ble.action_receive_step_length");
		// 成功獲取運動，睡眠，心率，環境數據
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_sports_data_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_sleep_data_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_heart_rate_success");
		intentFilter.addAction("com.zenmeno.ble.action_receive_sync_environment_data_success");
		intentFilter.addAction("com.zenmeno.ble.action_frame_check_error");
		intentFilter.addAction("com.zenmeno.ble.action_receive_main_page_data"); // 同步手环主页的数据
		intentFilter.addAction("com.zenmeno.ble.action_receive_data_check_error"); // 数据校验错误
		intentFilter.addAction("com.zenmeno.ble.action_receive_main_page_data_g1"); // g1 同步手环主页的数据
		intentFilter.addAction("com.zenmeno.ble.action_receive_bracelet_type");
		//心跳包
		intentFilter.addAction("com.zenmeno.ble.action_receive_heart_beat");
		intentFilter.addAction("com.zenmeno.ble.action_receive_time_format ");
		intentFilter.addAction("com.zenmeno.ble.action_receive_notice_threshold_data_g1");
		//網絡異常
		intentFilter.addAction(ACTION_NET_ERROR);

		return intentFilter;
	}

	/**
	 * Created on the thread that builds the activity, which is the main thread, so worker threads
	 * can post here to touch UI and request permissions.
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case soft_Haveupdate:
				// 需要存储卡权限
				int hasWriteContactsPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Without the permission, the check stops here and continues in
				// onRequestPermissionsResult with request code 15. Otherwise the update runs at
				// once.
				if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
					break;
				}
				manager.checkUpdate(datas, false);
				break;
			}
		}
	};

	//獲取ota升級所需信息
	public void getFirmWareInfo() {
		// Type 0 and type 1 each start their own thread, so they finish in no fixed order.
		getFirmWareInfo(0);
		getFirmWareInfo(1);
	}

	//獲取ota升級所需信息
	public void getFirmWareInfo(final int type) {
		// With no network, nothing is fetched and the stored values stay unchanged.
		if (CommonMethod.isNetworkAccessiable(this)) {
			new Thread() {
				public void run() {
					try {
						String url = ServiceUrlsUtil.getInstance(mContext).search("bracelet.get_bracelet_version");
						String content = BraceletHelper.getInstance().getBraceletVersion(url, "bracelet.get_bracelet_version", type);
						if (!TextUtils.isEmpty(content)) {
							UpdateFirmwareDataJson firmwareDataJason = (UpdateFirmwareDataJson) JsonUtils.parseJson2Obj(content, UpdateFirmwareDataJson.class);
							// Stored only when the server code is 0. Type 1 writes the keys ending
							// in _g1, so both firmware lines stay in storage side by side. Any
							// exception, including a parse failure, is printed and ignored.
							if (firmwareDataJason.code == 0) {
								UpdateFirmwareVersionData firmwareData = firmwareDataJason.data;
								switch (type) {
									case 0:
										Remember.putString("newest_firmware_url", firmwareData.url); // 固件下载路径
										Remember.putString("current_firmware_remark", firmwareData.remark);
										Remember.putInt("current_firmware_version_in_server", firmwareData.versionNumber);
										break;
									case 1:
										Remember.putString("newest_firmware_url_g1", firmwareData.url); // 固件下载路径
										Remember.putString("current_firmware_remark_g1", firmwareData.remark);
										Remember.putInt("current_firmware_version_in_server_g1", firmwareData.versionNumber);
										break;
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

	//獲取新版本信息
	public void getVersionInfo() {
		if (CommonMethod.isNetworkAccessiable(this)) {
			new Thread() {
				public void run() {
					try {
						String content = BraceletHelper.getInstance().getVersion(mContext);
						ShowLog.i(TAG, "app version content:" + content);
						if (!TextUtils.isEmpty(content)) {
							UpdateVersionDataJson versionDataJson = (UpdateVersionDataJson) JsonUtils.parseJson2Obj(content,
									UpdateVersionDataJson.class);
							if (versionDataJson.code == 0) {
								datas = versionDataJson.data;
								// manager must be set before this runs; if it is null, the
								// exception is caught below and no update is flagged.
								if (manager.isUpdate(datas)) {
									AppConstants.isShowUpdate = true;
									// AppConstants.isShowUpdate records the result for other
									// screens. Only a newer version posts soft_Haveupdate to the
									// main thread.
									mHandler.sendEmptyMessage(soft_Haveupdate);
								} else {
									AppConstants.isShowUpdate = false;
								}
							} else {
								mHandler.sendEmptyMessage(401);
							}
						} else {
							mHandler.sendEmptyMessage(400);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	//把運動數據list<Sports>轉成list<SportData>形式
	public List<SportData> getSportDataList(List<Sports> list, int type) {
		List<SportData> data = new ArrayList<SportData>();
		Sports s;
		SportData sport;
		for (int i = 0; i < list.size(); i++) {
			s = list.get(i);
			// Entries with zero steps are skipped, so the result may be shorter than the input.
			if (0 != s.countStep) {
				sport = new SportData();
				sport.stepNum = s.countStep;
				sport.type = s.type;
				sport.BUserId = mCurrentUserInfo.userId;
				sport.uploadTag = 0;
				sport.uploadToQQHealthTag = 0;
				sport.startTime = s.startTime;
				sport.durationTime = s.durationTime;
				sport.endTime = s.endTime;
				// Distance comes from the user's height, the step count, the sport type and
				// firmwareVersion; calories are copied as they stand.
				sport.mileage = CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height, s.countStep, s.type, firmwareVersion);
				sport.caloric = s.calorie;
				sport.braceletType = type;
				data.add(sport);
			}
		}
		return data;
	}

	//把睡眠數據list<Sleep>轉成list<SleepData>形式，跨過18點的睡眠拆成兩條，18點以後的歸到第二天
	public ArrayList<SleepData> getSleepDataList(ArrayList<Sleep> list, int type) {
		ArrayList<SleepData> data = new ArrayList<SleepData>();
		Sleep s;
		SleepData sleep;
		for (int i = 0; i < list.size(); i++) {
			s = list.get(i);
			sleep = new SleepData();
			sleep.BUserId = mCurrentUserInfo.userId;
			sleep.durationTime = s.durationTime;
			sleep.braceletType = type;
			sleep.startTime = s.startTime;
			// The 18:00 mark on the start day is the cut-off between sleep days, and the end time
			// is the start plus durationTime minutes.
			String day = sleep.startTime.substring(0, 10) + " 18:00:00";
			sleep.endTime = DateUtil.addDate("yyyy-MM-dd HH:mm:ss", sleep.startTime, "mm", sleep.durationTime);
			// Case one is a record starting before 18:00 that runs past it. It is split at 18:00;
			// getSpendTime is divided by 60 to give minutes, like durationTime. For example, a
			// 16:00 start lasting 180 minutes ends at 19:00. It becomes 16:00 to 18:00 (120
			// minutes, start day) and 18:00 to 19:00 (60 minutes, next day).
			if (DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", day, sleep.startTime) > 0) {
				SleepData sleep1;
				String endTime = sleep.endTime;
				if (DateUtil.compareDate("yyyy-MM-dd HH:mm:ss", sleep.endTime, day) > 0) {
					sleep1 = new SleepData();
					sleep1.braceletType = type;
					sleep1.BUserId = mCurrentUserInfo.userId;
					sleep1.startTime = s.startTime;
					sleep1.endTime = day;
					sleep1.durationTime = CommonMethod.getSpendTime(sleep1.startTime, day) / 60;
					sleep1.type = s.type;
					sleep1.belongDate = sleep1.startTime.substring(0, 10);
					sleep1.uploadTag = 0;
					data.add(sleep1);
					sleep = new SleepData();
					sleep.braceletType = type;
					sleep.BUserId = AppConstants.CUR_USER_ID;
					sleep.startTime = day;
					sleep.endTime = endTime;
					sleep.belongDate = DateUtil.addDate("yyyy-MM-dd", sleep.startTime.substring(0, 10), "dd", 1);
					sleep.durationTime = CommonMethod.getSpendTime(day, endTime) / 60;
					sleep.type = s.type;
					sleep.uploadTag = 0;
					data.add(sleep);
				} else {
					// A record that ends by 18:00 is kept whole and belongs to its start day.
					sleep.belongDate = sleep.startTime.substring(0, 10);
					sleep.type = s.type;
					sleep.uploadTag = 0;
					data.add(sleep);
				}
			} else {
				// A record starting at or after 18:00 belongs to the next day. If the start time
				// fails to parse, belongDate is left unset but the record is still added.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d = df.parse(sleep.startTime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					cal.add(Calendar.DATE, 1);
					sleep.belongDate = df.format(cal.getTime()).substring(0, 10);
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

	//把心率數據ArrayList<HeartRate>轉成ArrayList<HeartRateData>形式
	public ArrayList<HeartRateData> getHeartRateDataList(ArrayList<HeartRate> list, int type) {
		ArrayList<HeartRateData> data = new ArrayList<HeartRateData>();
		HeartRate h;
		HeartRateData heartRate;
		for (int i = 0; i < list.size(); i++) {
			h = list.get(i);
			heartRate = new HeartRateData();
			heartRate.BUserId = mCurrentUserInfo.userId;
			heartRate.size = h.size;
			heartRate.type = h.type;
			heartRate.measureType = h.measureType;
			heartRate.braceletType = type;
			// Type 0 is rated by heart rate alone; any other type is rated with the user's age as
			// well.
			if (0 == heartRate.type) {
				heartRate.result = CommonMethod.getHearRageLevel(heartRate.size);
			} else {
				heartRate.result = CommonMethod.getHearRageSportLevel(heartRate.size, mCurrentUserInfo.age);
			}

			heartRate.surfaceTem = h.surfaceTem;
			heartRate.testTime = h.testTime;
			heartRate.uploadTag = 0;
			data.add(heartRate);
		}
		return data;
	}

	//把主頁批量數據MainPageData轉成MainData格式
	public MainData getMainData(MainPageData data, int type) {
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
		// belongDate is the phone's date at conversion time, not a date from the device data.
		mainData.belongDate = DateUtil.getNowTime("yyyy-MM-dd");
		mainData.type = type;
		mainData.mileage = data.mileage;
		return mainData;
	}


	//刪除運動、睡眠、心率、環境的重複數據
	public void deleteRepeatData() {
		// Removes duplicate rows for the current user in four tables: sports, sleep, heart rate
		// and environment.
		BraceletSql.getInstance(mContext).deleteSportRepeatData(AppConstants.CUR_USER_ID);
		BraceletSql.getInstance(mContext).deleteSleepRepeatData(AppConstants.CUR_USER_ID);
		BraceletSql.getInstance(mContext).deletHeartRateRepeatData(AppConstants.CUR_USER_ID);
		BraceletSql.getInstance(mContext).deleteEnvironmentRepeatData(AppConstants.CUR_USER_ID);
	}

	/**
	 * Kept in a field so toMedicalRecord and toCare can dismiss the menu before leaving.
	 */
	protected PopupWindow shareDeletepopwindWind = null;
	/** 在local_parent下方彈出菜單 */
	public void shareDeletePopwind(View view, View local_parent) {
		// 划出menu
		shareDeletepopwindWind = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		shareDeletepopwindWind.setFocusable(true);
		// The background drawable lets outside touches dismiss the popup along with
		// setOutsideTouchable. It is shown 20 pixels below local_parent.
		shareDeletepopwindWind.setBackgroundDrawable(new BitmapDrawable());
		shareDeletepopwindWind.setTouchable(true);
		shareDeletepopwindWind.setOutsideTouchable(true);
		shareDeletepopwindWind.setContentView(view);
		shareDeletepopwindWind.showAsDropDown(local_parent, 0, 20);
		shareDeletepopwindWind.update();
	}

	/** 根據运动目标设置并存儲用户的里程目标 */
	protected void setMileageTarget() {
		// The mileage target is derived from the user's height and step target, then saved for
		// this user and account.
		mCurrentUserInfo.mileageTarget = CommonMethod.getDistanceKeepDecimal(mContext, mCurrentUserInfo.height, mCurrentUserInfo.sportsTarget);
		BraceletSql.getInstance(mContext).setUserInfoMileageTarget(mCurrentUserInfo.mileageTarget, mCurrentUserInfo.userId,
				mCurrentUserInfo.accountId);
	}


	/** 未绑定手环，提示 */
	protected void showBindDialog() {
		// OK opens the bracelet settings with show_scan_dialog set, so the scan dialog appears;
		// cancel only closes.
		showNoticeDialog(getString(R.string.bind_bluetooth), getString(R.string.progress_message_if_band_bracelet), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(mContext, BraceletSetActivity.class);
				it.putExtra("show_scan_dialog", true);
				startActivity(it);
			}
		}, R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, R.string.cancel);
	}

	/** 跳转到医疗网页 */
	protected void toMedical() {
		// 要先判断用戶是否登陸，只有在登陸狀態才能去
		if (BraceletApp.isLogin()) {
			Intent intent = new Intent(mContext, ShowWebViewActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else {
			// Logged out, a dialog appears instead. The positive button is labelled cancel and
			// does nothing, and the negative button opens the login screen.
			new CustomerDialog.Builder(this, 4).setTitle(getResources().getString(R.string.nologin))
			.setMessage(getResources().getString(R.string.remindlogin))
			.setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {// 取消
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
				}
			}).setNegativeButton(getResources().getString(R.string.login_btn), new DialogInterface.OnClickListener() {// 確定
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);// 跳转登录页
					startActivity(loginIntent);
				}
			}).create().show();
		}
	}

	// 体检报告
	protected void toMedicalRecord() {
		if (shareDeletepopwindWind != null) {
			shareDeletepopwindWind.dismiss();
		}
		// 要先判断用戶是否登陸，只有在登陸狀態才能去
		if (BraceletApp.isLogin()) { // 登錄狀態
			Intent it = new Intent(this, ExamReportActivity.class);
			// The current account id is passed under the extra key ExamReportActivity.
			it.putExtra("ExamReportActivity", AppConstants.CUR_ACCOUNT_ID);
			startActivity(it);
		} else {
			new CustomerDialog.Builder(this, 4).setTitle(getString(R.string.nologin)).setMessage(getString(R.string.remindlogin))
			.setPositiveButton(getString(R.string.base_cancel), new DialogInterface.OnClickListener() {// 取消
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
				}
			}).setNegativeButton(getString(R.string.login_btn), new DialogInterface.OnClickListener() {// 確定
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);// 跳转登录页
					startActivity(loginIntent);
				}
			}).create().show();
		}
	}

	// 关爱
	protected void toCare() {
		if (shareDeletepopwindWind != null) {
			shareDeletepopwindWind.dismiss();
		}
		if (BraceletApp.isLogin()) { // 登錄狀態
			Intent it = new Intent(this, CareActivity.class);
			startActivity(it);
		} else {
			new CustomerDialog.Builder(this, 4).setTitle(getString(R.string.nologin)).setMessage(getString(R.string.remindlogin))
			.setPositiveButton(getString(R.string.base_cancel), new DialogInterface.OnClickListener() {// 取消
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
				}
			}).setNegativeButton(getString(R.string.login_btn), new DialogInterface.OnClickListener() {// 確定
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);// 跳转登录页
					startActivity(loginIntent);
				}
			}).create().show();
		}
	}

	/**------------------------這裏也是區域化設置的地方------------------------*/
	protected void setBottomLayout(ImageView layout) {
		// The bottom logo shows for zh-cn only with bracelet type 0 or 1, and for zh-hk with any
		// type. Any other language hides it but keeps its space.
		if (AppConstants.lanCode.equals("zh-cn") && (AppConstants.braceletType == 1 || AppConstants.braceletType == 0)) {// 大陆地区底部显示logo
			layout.setVisibility(View.VISIBLE);
			layout.setImageResource(R.drawable.index_bg_bottom);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_bg_bottom);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			Display d = getWindowManager().getDefaultDisplay(); // 為獲取屏幕寬、高
			// The bitmap is decoded only to read its size. The height is set to screen width times
			// image height divided by image width, which keeps the aspect ratio. For example, a
			// 720x180 image on a 1080-pixel-wide screen gets height 270.
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (d.getWidth() * height) / width));
		} else if (AppConstants.lanCode.equals("zh-hk")) { //適用於香港
			layout.setVisibility(View.VISIBLE);
			layout.setImageResource(R.drawable.index_bg_bottomhk);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.index_bg_bottomhk);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			Display d = getWindowManager().getDefaultDisplay(); // 為獲取屏幕寬、高
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (d.getWidth() * height) / width));
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called from onStart every time the activity becomes visible, after the registration check.
	 */
	protected abstract void initData();
}

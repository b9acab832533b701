/*
 * Runs the home dashboard for a G1 bracelet. It shows today's steps, distance, calories, sleep,
 * heart rate and surface temperature, and drives a one-at-a-time command exchange with the BLE
 * service. onStart or the refresh button picks COMMAND_TYPE, getCommandList fills mCommandList
 * with command keys, and sendNextCommand sends the key at the head. Each reply arrives as a
 * broadcast in mGattUpdateReceiver, which stores the result, polls the head and calls
 * sendNextCommand again until the queue is empty; error, timeout and disconnect broadcasts clear
 * the queue and reset COMMAND_TYPE to 0. Tile values come from the database, preferring today's
 * main_data row and otherwise the step and sleep count rows.
 */
package com.zenmeno.bracelet.activity.main;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltezo.ble.entity.Bracelet;
import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.NoticeThresHoldG1;
import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BraceletSetActivity;
import com.zenmeno.bracelet.activity.HeartRateENVActivity;
import com.zenmeno.bracelet.activity.LoginActivity;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.SleepDataShowActivity;
import com.zenmeno.bracelet.activity.SportsActivity;
import com.zenmeno.bracelet.activity.UserSettingActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.FileUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UpdateManager;
import com.zenmeno.bracelet.utils.UploadDataDialog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.UploadToQQHealthTask;
import com.zenmeno.bracelet.view.DescriptionDialogByMain;
import com.zenmeno.bracelet.view.MainItemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * mService, mCommandList, COMMAND_TYPE, queue, mHandler, mCurrentUserInfo and the dialog helpers
 * are inherited rather than declared here, so their state is shared with MainActivity. This
 * subclass only supplies the G1 layout, the G1 command queues and the reply handling.
 */
public class MainBraceletG1Activity extends MainActivity {
	private static final String TAG = "MainBraceletG1Activity";

	private ImageView mBottomImage;
	/**
	 * Each tile gets its icon, name and fixed unit once in initView. Its value is written only by
	 * the set*View helpers, and a click on it opens the matching detail screen in onClick.
	 */
	private MainItemView mStepView; // 步数
	private MainItemView mMileageView; // 距离
	private MainItemView mCaloricView; // 卡路里
	private MainItemView mSleepView; // 睡眠
	private MainItemView mHeartRateView; // 心率
	private MainItemView mHandSurfaceTempView; // 手表表面温度


	@Override
	protected int getResId() {
		// Every id looked up in initView must exist in this layout, because the casts and the
		// setImage calls that follow would fail on a missing view.
		return R.layout.activity_new_main;
	}

	@Override
	protected void initView() {
		mUserIconImg = (ImageView) findViewById(R.id.main_page_person_icon_img);
		mUserNameTv = (TextView) findViewById(R.id.main_page_person_name_tv);
		mBraceletNameTv = (TextView) findViewById(R.id.main_page_bracelet_name_tv);
		mUserInfoLayout = (LinearLayout) findViewById(R.id.person_layout);
		mStepView = (MainItemView) findViewById(R.id.main_item_step);
		mMileageView = (MainItemView) findViewById(R.id.main_item_mileage);
		mCaloricView = (MainItemView) findViewById(R.id.main_item_caloric);
		mSleepView = (MainItemView) findViewById(R.id.main_item_sleep);
		mHeartRateView = (MainItemView) findViewById(R.id.main_item_heartRate);
		mHandSurfaceTempView = (MainItemView) findViewById(R.id.main_item_handSurfaceTemp);
		mBatteryImg = (ImageView) findViewById(R.id.main_page_battery_img);
		mBottomImage = (ImageView) findViewById(R.id.bottom_img);

		// Fixed units are set here only where they never change; the mileage, heart rate and
		// temperature units are chosen on each fill, because they depend on unitTag or on whether
		// a reading exists.
		mStepView.setImage(R.drawable.home_icon_sport_step);
		mStepView.setName(R.string.you_had_go);
		mStepView.setUnit(R.string.sports_step);
		mMileageView.setImage(R.drawable.home_icon_sport_mileage);
		mMileageView.setName(R.string.distance_about);
		mCaloricView.setImage(R.drawable.home_icon_sport_calorie);
		mCaloricView.setName(R.string.caloric);
		mCaloricView.setUnit(R.string.kal);
		mSleepView.setImage(R.drawable.home_icon_sleep);
		mSleepView.setName(R.string.sleep_count);
		mSleepView.setUnit(R.string.suggest_hour);
		mHeartRateView.setImage(R.drawable.home_icon_heartrate);
		mHeartRateView.setName(R.string.heart_rate);
		mHandSurfaceTempView.setImage(R.drawable.home_icon_shelltemp);
		mHandSurfaceTempView.setName(R.string.hand_surface_temp);
		setBottomLayout(mBottomImage);
	}

	@Override
	protected void initViewListener() {
		// Every listener is this activity, so all taps funnel into onClick, which dispatches on
		// the view id.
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
		mBottomImage.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// Keeps the screen on for as long as this window is shown, including while a sync dialog
		// is up.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mService = BraceletApp.getService();
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_up);
		baseEnter.setImageResource(R.drawable.act_bar_more);
		baseEnter.setVisibility(View.VISIBLE);
		baseEnterTemp.setImageResource(R.drawable.act_bar_rotate);
		baseEnterTemp.setVisibility(View.VISIBLE);
		showHead.setText(R.string.app_name);
		showHead.setTextColor(Color.BLACK);
		// getVersionInfo and getFirmWareInfo below run before the adapter check, so they run even
		// on a device that is then closed for lacking Bluetooth.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		manager = new UpdateManager(this);
		getVersionInfo();
		getFirmWareInfo();
		// Without a Bluetooth adapter the device is not supported, so leave.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// showDeviceList is set to false while a share is in progress and reset in onResume, which
		// runs after onStart. Returning from the share screen therefore skips this reconnect once.
		if (checkBLE()) {
			if (!"yes".equals(isGotoRegister)&&showDeviceList) {
				// A bracelet counts as bound only when its name is non-empty and is not the
				// literal text "null"; otherwise the bind dialog is shown.
				if (mCurrentUserInfo != null
						&& !TextUtils.isEmpty(mCurrentUserInfo.braceletName)
						&& !"null".equals(mCurrentUserInfo.braceletName)) {
					//直接开启蓝牙连接， 避免需要再去设置中选择设备的情况
					mBraceletNameTv.setVisibility(View.GONE);
					mDeviceAddress = mCurrentUserInfo.braceletAddr;
					// The first visit builds the full first-connect queue (type 1). Later visits
					// use the sync queue (type 5) when mainRefreshTag is set, or type 0, for which
					// getCommandList adds nothing. Because getCommandList fills only an empty
					// queue, a queue left over from an earlier run is kept as it is.
					if (firstTimeToMainPage) {
						firstTimeToMainPage = false;
						showProgressDialog(getString(R.string.please_wait),
								getString(R.string.connecting), true);
						COMMAND_TYPE = 1; // 连接设备时进行的操作
						mCommandList.clear();
						getCommandList();
					}else{
						ShowLog.i(TAG, "AppConstants.mainRefreshTag = " + AppConstants.mainRefreshTag);
						if (AppConstants.mainRefreshTag) {
							COMMAND_TYPE = 5; // 刷新数据操作
						} else {
							COMMAND_TYPE = 0; // 只进行连接设备操作
						}
						getCommandList();
					}
					// The progress dialog is shown only when there is queued work; a plain
					// reconnect with type 0 runs without a dialog.
					if (!mCommandList.isEmpty())
						showProgressDialog(getString(R.string.please_wait),
								getString(R.string.connecting), true);

					// The connection check waits 500 ms and re-reads the service from BraceletApp.
					// When not connected it starts connectBLE, and the queue then starts from the
					// connect broadcast. When already connected it starts the queue at once. Any
					// other state just waits for that broadcast.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Connect
							mService = BraceletApp.getService();
							if (mService != null) {
								if (mService.getConnectionState() == 1001) { // 未连接
									try {
										showProgressDialog(
												getString(R.string.please_wait),
												getString(R.string.connecting),
												true);
										mService.connectBLE(mDeviceAddress,
												false, 1);
										mUserIconImg
												.setImageResource(R.drawable.home_icon_goloband_no);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (mService.getConnectionState() == 1002) { // 已连接
									mUserIconImg
											.setImageResource(R.drawable.home_icon_goloband);
									ShowLog.i(TAG, " device already connected");
									sendNextCommand();
								} else {
									mUserIconImg
											.setImageResource(R.drawable.home_icon_goloband_no);
									ShowLog.i(TAG, " device is connecting");
								}
							} else {
								mUserIconImg
										.setImageResource(R.drawable.home_icon_goloband_no);
								ShowLog.w(TAG, " the service is null ");
							}
						}
					}, 500);
				} else {
					// With no bound bracelet the address is cleared, so later refresh or connect
					// paths have nothing to connect to until the user binds one.
					ShowLog.i(TAG, "not band bracelet");
					mDeviceAddress = null;
					showBindDialog();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		baseBack.setClickable(true);
		// onResume runs after onStart, so resetting the flag here lets the next visit reconnect
		// again after a share has blocked it once.
		showDeviceList = true;
		// Default thresholds are created when none exist, because the step-length and notice
		// replies below write straight into mNoticeData.
		if (ifNoticeDataIsNull(mNoticeData)) {
			createDefaultNoticeDataForUser(mCurrentUserId);
		}
		// Registered on every resume and unregistered on every pause, so replies that arrive while
		// the activity is paused are not handled here.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		baseBack.setClickable(false);
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// Both ids default to 0 when unset. getUserInfo must return a row for these ids, since the
		// lines below read its fields without a null check.
		mCurrentUserId = Remember.getLong("current_user_id", 0L);
		AppConstants.CUR_ACCOUNT_ID = Remember.getLong(
				"current_account_id", 0L);
		mCurrentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(
				mCurrentUserId, AppConstants.CUR_ACCOUNT_ID);
		ShowLog.i(TAG, " current user id = " + mCurrentUserId
				+ "  current accout id = " + AppConstants.CUR_ACCOUNT_ID);
		mDeviceName = mCurrentUserInfo.braceletName;
		mDeviceAddress = mCurrentUserInfo.braceletAddr;
		firmwareVersion = mCurrentUserInfo.firmwareVersion;
		AppConstants.CUR_USER_ID = mCurrentUserInfo.userId;
		AppConstants.timeFormat = mCurrentUserInfo.timeFormat;
		// Sleep counts are read for the date returned by initDate, while step counts use sysDate.
		String lastDate = initDate();
		mNoticeData = BraceletSql.getInstance(mContext)
				.queryNoticeDataByUserId(mCurrentUserInfo.userId);
		mSleepCountInfo = BraceletSql.getInstance(mContext)
				.getSleepCountByDay(String.valueOf(mCurrentUserId), lastDate, 1);
		mStepCountInfo = BraceletSql.getInstance(mContext)
				.getStepCountByDay(String.valueOf(mCurrentUserId), sysDate, 1);
		refreshUIViewByMainData();
	}

	/**
	 * 根据用户账号id 和用户id设置 用户的全局信息
	 */
	private void setUserInfoView() {
		// Label and battery visibility are decided in two steps. The first block sets the "no
		// band" text for an unbound user. The service block then overrides visibility in every
		// branch: not connected shows the label and hides the battery; connected hides the label
		// and shows the battery; no service hides both.
		mUserNameTv.setText(mCurrentUserInfo.braceletRemarksName);
		if (TextUtils.isEmpty(mCurrentUserInfo.braceletName)
				|| "null".equals(mCurrentUserInfo.braceletName)) {
			mBraceletNameTv.setText(getString(R.string.no_band));
			mBraceletNameTv.setVisibility(View.VISIBLE);
			mBatteryImg.setVisibility(View.GONE);
		} else {
			mBraceletNameTv.setVisibility(View.GONE);
		}
		if (mService != null) {
			// Reads the static BLEService.CONNECTION_STATE rather than calling getConnectionState
			// on the instance; 1002 is the value this file treats as connected.
			if (BLEService.CONNECTION_STATE != 1002) {
				mUserIconImg
						.setImageResource(R.drawable.home_icon_goloband_no);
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
	 * 根据电池电量设置电池状态视图
	 * 
	 * @param type
	 *            充电状态为1，电池电量0-5， 此外，电池图标隐藏
	 */
	private void setBatteryWidget(int type) {
		// With type 0, mBatteryLevel 0 to 5 maps to the 0% to 100% images in 20% steps; for
		// example, level 3 shows battery60. Any other level, such as the -1 set after returning
		// from user settings, hides the icon with INVISIBLE. A type other than 0, 1 or 2 leaves
		// the icon unchanged.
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
		} else if (type == 1) {
			// 充电状态
			mBatteryImg.setVisibility(View.VISIBLE);
			mBatteryImg.setImageResource(R.drawable.battery_charge);
		} else if (type == 2) {
			// 充电完成
			mBatteryImg.setVisibility(View.VISIBLE);
			mBatteryImg.setImageResource(R.drawable.battery100);
		}
	}

	/**
	 * 步数内容设置
	 * 
	 * @param step
	 */
	private void setStepView(int step) {
		mStepView.setData(step);
	}

	/**
	 * 设置里程view
	 * 
	 * @param mileage
	 * @param transferUnit
	 *            长度是否从公制转换为英制
	 */
	private void setMileageView(float mileage, boolean transferUnit) {
		// unitTag 1 keeps the metric unit. Any other tag switches to miles and converts only when
		// transferUnit is true and the value is non-zero, rounding the converted value to one
		// decimal.
		if (mCurrentUserInfo.unitTag == 1) {
			mMileageView.setUnit(R.string.sports_mileage);
		} else {
			mMileageView.setUnit(R.string.british_mi);
			if (transferUnit && mileage != 0)
				mileage = Math.round(CommonMethod
						.transferMetricToBritish(2, mileage) * 10) / 10f;
		}
		// new BigDecimal(float) takes the exact binary value, which is then rounded half-up to two
		// decimals and again to one. For example, 1.249f (about 1.2489999) becomes 1.25 and then
		// 1.3, whereas a single rounding to one decimal would give 1.2.
		BigDecimal bd = new BigDecimal(mileage);
		mileage = bd.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		ShowLog.i(TAG, "mileage --> " + mileage);
		mMileageView.setData(mileage);
	}

	/**
	 * 卡路里
	 * 
	 * @param calorie
	 */
	private void setCalorieView(int calorie) {
		mCaloricView.setData(calorie);
	}

	/**
	 * 心率和表面手温
	 * 
	 * @param size
	 * @param surfaceTem
	 */

	private void setHeartRateAndSurfaceTempView(int size, float surfaceTem,
			boolean isTag) {
		// Refreshes currentDay from the shared date field on every fill; refreshUIView uses
		// currentDay for its heart-rate query.
		currentDay = sdf.format(date);

		// A size of 0 means no reading, so the tile receives -1.0 and unit id 0 instead of a count
		// and the per-minute unit.
		if (size == 0) {
			mHeartRateView.setData(-1.0);
			mHeartRateView.setUnit(0);
		} else {
			mHeartRateView.setData(size);
			mHeartRateView
					.setUnit(R.string.cycles_per_minute);
		}

		// Only the temperature unit label follows unitTag; the value is passed on unconverted.
		if (mCurrentUserInfo.unitTag == 1) {
			mHandSurfaceTempView.setUnit(R.string.temperature);
		} else {
			mHandSurfaceTempView.setUnit(R.string.temperature_british);
		}

		mHandSurfaceTempView.setData(surfaceTem);
	}

	/**
	 * 设置睡眠
	 */
	private void setSleepView(int totalSleep) {
		// Converts minutes to hours and truncates to one decimal instead of rounding. For example,
		// 455 minutes gives 7.583 and shows 7.5, and 479 minutes gives 7.98 and shows 7.9.
		float sleep = (float) (totalSleep / 60f);
		sleep = (int) (sleep * 10) / 10f;
		mSleepView.setData(sleep);
		ShowLog.i(TAG, "sleep is " + sleep + ",resource is " + totalSleep);
	}

	private void showNoticeFirmwareDialog() {
		// Shown when the bracelet-state query answers false, after the queue has been aborted.
		// "Later" only closes the dialog; "update" opens BraceletSetActivity with update_firmware
		// set to true.
		showNoticeDialog(getString(R.string.need_to_update_firmware_title),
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
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(mContext,
								BraceletSetActivity.class);
						intent.putExtra("update_firmware", true);
						startActivity(intent);
					}
				}, R.string.soft_update_updatebtn);
	}

	/**
	 * g1发送下一个进行连接的操作指令
	 */
	private void sendNextCommand() {
		// peek leaves the key in the queue. It is removed only by the receiver after the matching
		// reply arrives, so each command stays at the head until it is answered, and calling this
		// method again before then re-sends the same command.
		if (mService != null) {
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
				case "query_step_length":
					mService.sendQueryStepLength();
					break;
				case "query_unit":
					mService.sendQueryUnitComm();
					break;
				case "qurey_battery":
					mService.sendQueryBatteryComm();
					break;
				case "time_sync":
					mService.sendTimeSyncComm();
					break;
				case "sync_sports_data":
					// The three history syncs also swap the progress text, so the dialog shows
					// which history is being transferred.
					mService.sendSyncSportsDatas(true);
					showProgressDialog(getString(R.string.please_wait),
							getString(R.string.sync_sport), true);
					break;
				case "sync_sleep_data":
					mService.sendSyncSleepDatas(true);
					showProgressDialog(getString(R.string.please_wait),
							getString(R.string.sync_sleep), true);
					break;
				case "sync_heart_rate_data":
					mService.sendSyncHeartRateDatas(true);
					showProgressDialog(getString(R.string.please_wait),
							getString(R.string.sync_pulse_history), true);
					break;
				case "query_main_page_data_g1":
					mService.sendQueryMainPageG1Data();
					break;
				case "query_bracelet":
					mService.sendQueryBracelet();
					break;
				case "query_time_format":
					mService.sendQueryTimeFormatComm();
					break;
				case "query_notice_g1":
					mService.sendQueryNoticeG1();
					break;
				default:
					break;
				}
			} else {
				// An empty queue means the run is over. Types 1, 2 and 5 all toast success,
				// trigger the auto-upload broadcast and, when the have_logged_to_qq preference is
				// true, start UploadToQQHealthTask. Type 0 or 4 only closes the dialog.
				AppConstants.mainRefreshTag = false; // 操作结束，下次连接设备时不进行刷新操作
				int s = 0;
				switch (COMMAND_TYPE) {
				case 1: // 首次连接设备
					s = R.string.sync_success;
					autoUploadDatas();
					if(Remember.getBoolean("have_logged_to_qq",false)){
						new UploadToQQHealthTask(
								getApplicationContext(),
								Remember.getLong(
										"current_user_id", 0L)).excute();
					}
					break;
				case 2: // 同步数据操作
					s = R.string.sync_success;
					autoUploadDatas();
					if(Remember.getBoolean("have_logged_to_qq",false)){
						new UploadToQQHealthTask(
								getApplicationContext(),
								Remember.getLong(
										"current_user_id", 0L)).excute();
					}
					break;
				case 5: // 刷新数据操作
					s = R.string.sync_success;
					autoUploadDatas();
					if(Remember.getBoolean("have_logged_to_qq",false)){
						new UploadToQQHealthTask(
								getApplicationContext(),
								Remember.getLong(
										"current_user_id", 0L)).excute();
					}
					break;
				default:
					break;
				}
				// Resetting to 0 means a later connect broadcast will not rebuild a queue until a
				// new operation sets the type.
				COMMAND_TYPE = 0;
				if (s != 0)
					Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		}
	}

	/**
	 * 根据选择的操作指令生成对应的组列表
	 */
	private void getCommandList() {
		// The queue is filled only when empty, so a call during a running exchange does not
		// duplicate commands. Types 2 and 5 share the G1 sync queue, and type 4 uses the battery
		// queue. Any other type, including 0, returns and leaves the queue empty.
		if (mCommandList.size() <= 0) {
			LinkedList<String> list = new LinkedList<>();
			switch (COMMAND_TYPE) {
			case 1:
				list = queue.getMainPageFirstConnectCommandQueueForG1();
				break;
			case 2:
				list = queue.getSyncDataCommandQueueForG1();
				break;
			case 4:
				list = queue.getBatteryCommandQueue();
				break;
			case 5:
				list = queue.getSyncDataCommandQueueForG1();
				break;
			default:
				return;
			}
			mCommandList.addAll(list);
		}
	}


	/**
	 * Each reply handler polls the head before calling sendNextCommand. Reversing that order would
	 * re-send the command that was just answered.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				switch (intent.getAction()) {
				// The first network error only records its time. A second one within 2000 ms shows
				// the toast. For example, errors at 0 ms and 1500 ms toast once; the stamp is not
				// renewed when the toast is shown, so the window stays anchored to the first
				// error.
				case "action_net_error":
					if (firstTimeCancel + 2000 > System.currentTimeMillis()) {
						Toast.makeText(context,
								R.string.pleasechecknet, Toast.LENGTH_SHORT)
								.show();
					} else {
						firstTimeCancel = System.currentTimeMillis();
					}
					break;
				// On connect, the name and address from initData or onStart are saved to the user
				// row and the database. A queued operation then starts; with type 0 only the
				// dialog is closed.
				case "com.zenmeno.ble.action_device_connect":
					ShowLog.i(TAG, "device connected");
					mUserIconImg.setImageResource(R.drawable.home_icon_goloband);
					mBatteryImg.setVisibility(View.VISIBLE);
					mCurrentUserInfo.braceletName = mDeviceName;
					mCurrentUserInfo.braceletAddr = mDeviceAddress;
					BraceletSql.getInstance(mContext).updateBraceletAddress(mCurrentUserId,
							mCurrentUserInfo.braceletName, mCurrentUserInfo.braceletAddr,
							mCurrentUserInfo.braceletRemarksName,Remember.getLong("current_account_id",0L));
					setUserInfoView();
					if (COMMAND_TYPE != 0) {
						getCommandList();
						sendNextCommand();
					}else{
						dismissProgressDialog();
					}
					break;
				// A disconnect abandons whatever run was in progress; the next operation starts
				// with an empty queue.
				case "com.zenmeno.ble.action_device_disconnect":
					ShowLog.i(TAG, "device disconnected");
					mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
					mBatteryImg.setVisibility(View.INVISIBLE);
					dismissProgressDialog();
					dismissNoticeDialog();
					COMMAND_TYPE = 0;
					mCommandList.clear();
					break;
				case "com.zenmeno.ble.action_receive_query_weltezo_state":
					boolean state = intent.getBooleanExtra(
							"data_after_analyze", false);
					// A true state lets the queue continue; a false state aborts the whole run and
					// offers a firmware update instead.
					if (state) {
						mCommandList.poll();
						sendNextCommand();
					} else {
						dismissProgressDialog();
						showNoticeFirmwareDialog();
						COMMAND_TYPE = 0;
						mCommandList.clear();
					}
					ShowLog.i(TAG, "bracelet works fine " + state);
					break;
				case "com.zenmeno.ble.action_receive_set_basic_info":
					boolean setBasicInfoResult = intent.getBooleanExtra(
							"data_after_analyze", false);
					ShowLog.i(TAG, "set basic info " + setBasicInfoResult);
					// The queue advances whatever result was reported, and the next command waits
					// 1500 ms instead of being sent at once.
					mCommandList.poll();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendNextCommand();
						}
					}, 1500);
					break;
				case "com.zenmeno.ble.action_receive_query_version":
					String version = intent.getStringExtra("data_after_analyze");
					// The parsed version is saved both to preferences and to the user row, so it
					// is available before the next query.
					firmwareVersion = getVersionNumberByVersionString(version);
					Remember.putInt(
							"current_firmware_version_in_bracelet_g1",
							firmwareVersion);
					BraceletSql.getInstance(mContext).updateUserFirmwareVersion(
							firmwareVersion, AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_query_unit":
					// A missing extra gives 0. The code stores the value into unitTag, which later
					// decides metric (1) or imperial display for mileage and temperature.
					int unitCode = intent.getIntExtra("data_after_analyze", 0);
					ShowLog.i(TAG, "unit code is " + unitCode);
					mCurrentUserInfo.unitTag = unitCode;
					BraceletSql.getInstance(mContext).setUnit(mCurrentUserInfo.unitTag,
							Remember.getLong("current_account_id",0L));
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_query_battery":
					SerializableMap mapBattery = (SerializableMap) intent
							.getSerializableExtra("data_after_analyze");
					if (mapBattery != null) {
						HashMap<String, Object> batteryInfo = (HashMap<String, Object>) mapBattery
								.getMap();
						// Both map entries are unboxed from Integer, so both keys must be present.
						// A null map skips the widget update but the queue still advances.
						mBatteryLevel = (Integer) batteryInfo.get("battery_level");
						int batteryState = (Integer) batteryInfo.get("battery_state");
						ShowLog.i(TAG, "receive query battery : level --> "
								+ mBatteryLevel + " : state --> " + batteryState);
						setBatteryWidget(batteryState);
					}
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_step_length":
					// The imperial step length is computed from stepLength even when it falls back
					// to -1. The run step lengths are reset to 0 and filled in only when the extra
					// is present.
					int stepLength = intent.getIntExtra("stepLength", -1);
					float stepBritish = CommonMethod.transferMetricToBritish(1, stepLength);
					ShowLog.i(TAG, "step length --> " + stepLength);
					mNoticeData.stepLength = stepLength;
					mNoticeData.stepLength_b = stepBritish;
					int runStepLength = intent.getIntExtra("runStepLength", -1);
					ShowLog.i(TAG, "step runStepLength --> " + runStepLength);
					mNoticeData.runStepLength = 0f;
					mNoticeData.runStepLength_b = 0f;
					if (runStepLength != -1) {
						float runbritish = CommonMethod
								.transferMetricToBritish(1, runStepLength);
						mNoticeData.runStepLength = runStepLength;
						mNoticeData.runStepLength_b = runbritish;
					}
					BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
					// setMileageTarget runs after the new step lengths are saved, so it sees the
					// updated values.
					setMileageTarget();
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_notice_threshold_data_g1":
					NoticeThresHoldG1 noticeG1 = (NoticeThresHoldG1) intent.getSerializableExtra("data_after_analyze");
					ShowLog.i(TAG, "NoticeThresHold G1:" + noticeG1.toString());
					// Only the phone, loss and sedentary flags are copied from the reply; the
					// other fields of mNoticeData keep their values before the record is saved.
					mNoticeData.noticePhone = noticeG1.getPhone();
					mNoticeData.noticeLose = noticeG1.getLose();
					mNoticeData.noticeSedentary = noticeG1.getSedentary();
					BraceletSql.getInstance(mContext).updateNoticeData(mNoticeData);
					ShowLog.i("ee","save notice, " + mNoticeData.toString());
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_bracelet_type":
					Bracelet bracelet = (Bracelet) intent.getSerializableExtra("data_after_analyze");
					// The bracelet type is only logged; the queue advances even when the extra is
					// missing.
					if(bracelet != null ){
						ShowLog.i(TAG,"braceletType:"+bracelet.toString());
					}
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_sync_sports_data_success":
					// The synced records are read from the service getters rather than from the
					// intent, converted with tag 1, inserted, and then de-duplicated by
					// deleteRepeatData. A null list still advances the queue.
					List<Sports> sport = mService.getSprotsData();
					if (sport != null) {
						ShowLog.i(TAG,
								"sync sports data success, length --> "
										+ sport.size());
						BraceletSql.getInstance(mContext).insertSport(
								getSportDataList(sport, 1));
						deleteRepeatData();
					} else {
						ShowLog.i(TAG, "sports data is null, send next comm");
					}
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_sync_sleep_data_success":
					// Same pattern as the sports sync: read from the service, insert with tag 1,
					// then deleteRepeatData.
					ArrayList<Sleep> sleep = mService.getSleepData();
					if (sleep != null) {
						ShowLog.i(TAG,
								"sync sleep data success, length --> "
										+ sleep.size());
						BraceletSql.getInstance(mContext).insertSleep(
								getSleepDataList(sleep, 1));
						deleteRepeatData();
					} else {
						ShowLog.i(TAG, "sleep data is null, send next comm");
					}
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_sync_heart_rate_success":
					// Same pattern for heart rate history; a null result is logged and the queue
					// still advances.
					ArrayList<HeartRate> heart = mService.getHeartRateData();
					if (heart != null) {
						ShowLog.i(TAG, "sync heart rate data success, length --> " + heart.size());
						BraceletSql.getInstance(mContext).insertHeartRates(
								getHeartRateDataList(heart, 1));
						deleteRepeatData();
					} else {
						ShowLog.i(TAG, "heart rate data is null, send next comm");
					}
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_sync_time":
					boolean syncTimeResult = intent.getBooleanExtra(
							"data_after_analyze", false);
					ShowLog.i(TAG, "time sync " + syncTimeResult);
					// The time-sync result is only logged; the queue advances even on false.
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_time_format ":
					// A missing extra defaults to 24. The global format is re-read from the
					// database after the update, so AppConstants.timeFormat holds the stored
					// value.
					int timeFormat = intent.getIntExtra("data_after_analyze", 24);
					BraceletSql.getInstance(mContext).updateUserTimeFormat(timeFormat,AppConstants.CUR_USER_ID,AppConstants.CUR_ACCOUNT_ID);
					AppConstants.timeFormat = BraceletSql.getInstance(mContext).queryUserTimeFormat(AppConstants.CUR_USER_ID,AppConstants.CUR_ACCOUNT_ID);
					mCommandList.poll();
					sendNextCommand();
					break;
				case "com.zenmeno.ble.action_receive_main_page_data_g1":
					// The reply is converted with tag 1 and stored. The tiles are refreshed from
					// the database whether or not a reply arrived, because refreshUIViewByMainData
					// falls back to the count tables.
					MainPageData data = (MainPageData) intent.getSerializableExtra("data_after_analyze");
					if(data != null){
						MainData mainData = getMainData(data,1);
						BraceletSql.getInstance(mContext).insertMainData(mainData);
					}
					refreshUIViewByMainData();
					mCommandList.poll();
					sendNextCommand();
					break;
				// This case and the three error cases below all abort the run the same way: close
				// the dialog, reset the type to 0, clear the queue and toast.
				case "com.zenmeno.ble.action_device_connection_timeout":
					mUserIconImg.setImageResource(R.drawable.home_icon_goloband_no);
					mBatteryImg.setVisibility(View.INVISIBLE);
					dismissProgressDialog();
					COMMAND_TYPE = 0;
					Toast.makeText(mContext, R.string.connection_failed,
							Toast.LENGTH_SHORT).show();
					mCommandList.clear();
					break;
				case "com.zenmeno.ble.action_resend_command_timeout":
					dismissProgressDialog();
					COMMAND_TYPE = 0;
					mCommandList.clear();
					Toast.makeText(mContext, R.string.resend_comm_time_out,
							Toast.LENGTH_SHORT).show();
					break;
					case "com.zenmeno.ble.action_frame_check_error":
						dismissProgressDialog();
						COMMAND_TYPE = 0;
						mCommandList.clear();
						Toast.makeText(mContext, R.string.sync_fail,
								Toast.LENGTH_SHORT).show();
						break;
					case "com.zenmeno.ble.action_receive_data_check_error":
						dismissProgressDialog();
                        COMMAND_TYPE = 0;
						mCommandList.clear();
						Toast.makeText(mContext, R.string.sync_fail,
								Toast.LENGTH_SHORT).show();
						break;
				// A heartbeat only closes the progress dialog and leaves the queue as it is.
				case "com.zenmeno.ble.action_receive_heart_beat":
					dismissProgressDialog();

					break;
				default:
					break;
				}
			}
		}
	};



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1: on success onStart is called directly to rerun the connect flow; otherwise an
		// ExitEvent is posted.
		switch (requestCode) {
		case 1: // 请求打开蓝牙
			if (resultCode == Activity.RESULT_OK) {
				onStart();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new ExitEvent());
			}
			break;
		// Request 10 comes from the user-settings screen started in onClick. On success, level -1
		// hides the battery icon, and the flag and type 1 make the next onStart run the full
		// first-connect queue again.
		case 10: // 从用户设置返回
			mBraceletNameTv.setVisibility(View.GONE);
			mBatteryImg.setVisibility(View.GONE);
			if (resultCode == Activity.RESULT_OK) {
				mBatteryLevel = -1;
				firstTimeToMainPage = true;
				COMMAND_TYPE = 1;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// super.onClick runs first, so MainActivity also sees every tap before the dispatch below.
		super.onClick(view);
		int tag = view.getId();
		switch (tag) {
		case R.id.action_set:
			// The popup-menu items close the popup before acting; shareDeletepopwindWind is null
			// when the popup has never been built.
			if (shareDeletepopwindWind != null)
				shareDeletepopwindWind.dismiss();
			Intent it = new Intent(this, MoreActivity.class);
			it.putExtra("oldBraceletAddr", mDeviceAddress);
			startActivity(it);
			break;
			case R.id.action_care://健康专家
				toCare();
				break;
			case R.id.action_medical_record://医疗
				toMedicalRecord();
				break;
		case R.id.action_share:
			if (shareDeletepopwindWind != null)
				shareDeletepopwindWind.dismiss();
			// Sharing needs a network and ignores fast double taps. baseEnter stays disabled until
			// the share callback fires, and showDeviceList stops the next onStart from
			// reconnecting.
			if (!CommonMethod.isNetworkAccessiable(mContext)) {
				Toast.makeText(mContext, R.string.pleasechecknet,
						Toast.LENGTH_SHORT).show();
			} else {
				if (!CommonMethod.isFastDoubleClick()) {
					baseEnter.setClickable(false);
					showDeviceList = false;
					new ShareUtils(MainBraceletG1Activity.this,
							new ShareUtils.ShareCompleteCallback() {
								@Override
								public void onShareComplete() {
									baseEnter.setClickable(true);
								}
							},0);
				}
			}
			break;
		case R.id.action_help:
			if (shareDeletepopwindWind != null)
				shareDeletepopwindWind.dismiss();
			showNoticeDialogByMain();
			break;
		case R.id.baseback:
			if (!CommonMethod.isFastDoubleClick()) {
				// The back arrow triggers a manual data upload instead of navigating.
				uploadData();
			}
			break;
		case R.id.person_layout:
			Intent intent = new Intent(this, UserSettingActivity.class);
			startActivityForResult(intent, 10);
			break;
			case R.id.bottom_img:
				toMedical();
				break;
		case R.id.main_item_step:
			ShowLog.i(TAG, "to walk modle");
			Intent sportsIntent = new Intent(this, SportsActivity.class);
			sportsIntent.putExtra("sportsType", 0);
			sportsIntent.putExtra("target", mCurrentUserInfo.sportsTarget);
			startActivity(sportsIntent);
			break;
		case R.id.main_item_mileage:
			ShowLog.i(TAG, "to mileage modle");
			Intent mileageIntent = new Intent(this, SportsActivity.class);
			mileageIntent
					.putExtra("sportsType", 1);
			// The mileage target is cast to int and truncates, so a target of 5.8 is sent as 5.
			mileageIntent
					.putExtra("target", (int) mCurrentUserInfo.mileageTarget);
			startActivity(mileageIntent);
			break;
		case R.id.main_item_caloric:
			ShowLog.i(TAG, "to carolie modle");
			Intent caloricIntent = new Intent(this, SportsActivity.class);
			caloricIntent
					.putExtra("sportsType", 2);
			caloricIntent.putExtra("target", mCurrentUserInfo.calorieTarget);
			startActivity(caloricIntent);
			break;
		case R.id.main_item_sleep:
			ShowLog.i(TAG, "to sleep modle");
			Intent sleepIntent = new Intent(this, SleepDataShowActivity.class);
			sleepIntent.putExtra("target", mCurrentUserInfo.sleepTarget);
			startActivity(sleepIntent);
			break;
		case R.id.main_item_heartRate:
			ShowLog.i(TAG, "to heart rate modle");
			Intent heartRateIntent = new Intent(this,
					HeartRateENVActivity.class);
			heartRateIntent.putExtra("type", 0);
			startActivity(heartRateIntent);
			break;
		case R.id.main_item_handSurfaceTemp:
			ShowLog.i(TAG, "to surface temp modle");
			Intent surfaceTempIntent = new Intent(this,
					HeartRateENVActivity.class);
			surfaceTempIntent.putExtra("type", 1);
			startActivity(surfaceTempIntent);
			break;
		case R.id.baseEnter:
			shareDeletePopwind(getDetailsPick(), baseEnter);
			break;
		case R.id.baseEnter_temp:
			// Type 2 means a refresh is already running, so a second tap only shows the dialog
			// again and queues nothing.
			if (COMMAND_TYPE == 2) {
				showProgressDialog(getString(R.string.please_wait),
						getString(R.string.connecting), true);
				return;
			}
			if (checkBLE()) {
				if (mCurrentUserInfo.braceletName == null
						|| "".equals(mCurrentUserInfo.braceletName)
						|| "null".equals(mCurrentUserInfo.braceletName)) {
					showBindDialog();
					return;
				}
				showProgressDialog(getString(R.string.please_wait),
						getString(R.string.connecting), true);
				// The refresh sets mainRefreshTag and type 2 before building the queue. When the
				// service reports not connected, it connects and the connect broadcast starts the
				// queue. In the else branch, which also covers a null service, sendNextCommand
				// runs, and it does nothing without a service.
				AppConstants.mainRefreshTag = true;
				COMMAND_TYPE = 2;
				getCommandList();
				if (mService != null
						&& mService.getConnectionState() != 1002) {
					try {
						mService.connectBLE(mDeviceAddress, false, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sendNextCommand();
				}
			}
			break;
		default:
			break;
		}
	}

	private void showNoticeDialogByMain() {

		// The dialog is titleless and ignores outside touches; cancelling it with back also closes
		// any progress dialog.
		DescriptionDialogByMain myDialog = new DescriptionDialogByMain(this);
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

	/**
	 * 备份数据并上传
	 */
	private void uploadData() {
		// The data directory is copied to the cache before any check, so the copy happens even
		// when the upload then stops for no network or no login.
		FileUtil.copyDataToCacheDir("data/data/com.zenmeno.bracelet",
				FileUtil.getDiskCacheDir(mContext, "data"));

		if (!CommonMethod.isNetworkAccessiable(mContext)) {
			Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT)
					.show();
		} else if (!BraceletApp.isLogin()) {
			// Without a login, the dialog's cancel button does nothing and the login button opens
			// LoginActivity.
			new CustomerDialog.Builder(this,4)
					.setTitle(
							getResources().getString(
									R.string.nologin))
					.setMessage(
							getResources().getString(
									R.string.remindlogin))
					.setPositiveButton(
							getResources().getString(
									R.string.base_cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.login_btn),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									startActivity(new Intent(
											MainBraceletG1Activity.this,
											LoginActivity.class));
								}
							}).create().show();
		} else {
			selectBraceletUser();
		}
	}

	/**
	 * 手动上传时，选择需要上传的手环
	 */
	private void selectBraceletUser() {

		// Only the negative button starts an upload, receiving the selected bracelet user ids; the
		// positive button does nothing.
		UploadDataDialog updataDialog = new UploadDataDialog(
				new UploadDataDialog.DialogClickListener() {

					@Override
					public void OnPositiveClick() {
					}

					@Override
					public void OnNegativeClick(List<Long> selectedBUserIds) {
						new UploadTask(mContext, selectedBUserIds, new UploadTask.OnUploadListener() {

								@Override
								public void onPreUpload() {
									showProgressDialog(getString(R.string.upload_title),
											getString(R.string.uploading), true);
								}

								@Override
								public void onPostUpload(boolean isSuccess, int errorCode) {
									ShowLog.i(TAG, "onPostUpload()-->isSuccess-->" + isSuccess + "\n");
									ShowLog.i(TAG, "onPostUpload()-->errorCode-->" + errorCode + "\n");
									dismissProgressDialog();
									// Codes 403 and 100 are handled the same way: open
									// MoreActivity with CLEAR_TOP, log out the current account,
									// toast and finish this screen. Any other code toasts success
									// or failure from isSuccess.
									if (403 == errorCode) {
										Intent loginIntent = new Intent(mContext, MoreActivity.class);
										loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(loginIntent);
										AccountManagerUtil.logoutCurAccountHandle(mContext);
										Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
										finish();
									} else if (100 == errorCode) {
										Intent loginIntent = new Intent(mContext, MoreActivity.class);
										loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(loginIntent);
										AccountManagerUtil.logoutCurAccountHandle(mContext);
										Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
										finish();
									} else {
										if (isSuccess) {
											Toast.makeText(mContext, R.string.upload_success, Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mContext, R.string.upload_failure, Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						);
					}
				});
		updataDialog.show(getSupportFragmentManager(), "UploadData");
	}

	/**
	 * 判断是否设置了自动上传，若有则进行后台自动上传数据
	 */
	private void autoUploadDatas() {
		// The upload itself is left to whatever receives the autoUpload broadcast; here it is sent
		// only when the account's stored tag is 1.
		if (1 == BraceletSql.getInstance(mContext).getAccountAutoUploadTag(
				AppConstants.CUR_ACCOUNT_ID)) {
			Intent intent = new Intent("com.zenmeno.bracelet.autoUpload");
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key press calls popAllUpActivity with this class.
		ActivityLifecycle.getInstance().popAllUpActivity(MainBraceletG1Activity.class);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 根据当天日期，从数据库的main_data 表中搜索对应的数据，用于更新ui视图
	 */
	private void refreshUIViewByMainData() {
		// Looks up today's main_data row by a yyyy-MM-dd date and tag 1 for the current user and
		// account.
		MainData mainData = BraceletSql.getInstance(this).getMainData(AppConstants.CUR_USER_ID,AppConstants.CUR_ACCOUNT_ID,DateUtil.getNowTime("yyyy-MM-dd"), 1);
		if (mainData != null) {
			ShowLog.i(TAG,"MainData: " + mainData.toString());
			int totalCaloric = mainData.calorie;
			// sleepTime is divided by 10 and its text is split at the dot: the whole part counts
			// as hours (60 min each) and the first decimal digit as tenths (6 min each). For
			// example, 75 becomes "7.5", which gives 7*60 + 5*6 = 450 minutes.
			int totalSleep = Integer.parseInt(String.valueOf(mainData.sleepTime / 10f).split("\\.")[0]) * 60
							+ Integer.parseInt(String.valueOf(mainData.sleepTime / 10f).split("\\.")[1]) * 6;
			// Surface temperature and mileage are divided by 10, for example 342 to 34.2. Mileage
			// is passed with transferUnit false, so the value is shown without unit conversion.
			float surTem = mainData.surfaceTem / 10f;
			setUserInfoView();
			setStepView(mainData.step);
			setSleepView(totalSleep);
			setMileageView(mainData.mileage/10f,false);
			setCalorieView((int)totalCaloric);
			setHeartRateAndSurfaceTempView(mainData.heartRateSize,surTem,false);
		} else {
			// Without a main_data row, the step counts are reloaded for sysDate. The sleep counts
			// loaded in initData are reused as they are.
			mStepCountInfo = BraceletSql.getInstance(mContext).getStepCountByDay(String.valueOf(mCurrentUserId), sysDate, 1);
			refreshUIView();
		}
	}

	/**
	 * 根据本地数据库 stepCount表 和 sleepCount表 进行ui的更新
	 */
	private void refreshUIView() {
		// Clears mainRefreshTag, so the next onStart on an existing connection does not queue a
		// sync.
		AppConstants.mainRefreshTag = false;
		// 卡路里需要换算一下
		int totalCaloric = (int) mStepCountInfo.caloric;
		// The stored calorie count is recalculated from the user's height and weight before
		// display.
		float calorieNew = CommonMethod.getCalorieNew(totalCaloric, mCurrentUserInfo.height,mCurrentUserInfo.weight);
		// Total sleep is deep plus light minutes; setSleepView turns that into hours.
		int totalSleep = mSleepCountInfo.deepSleepTime
				+ mSleepCountInfo.lightSleepTime;
		int totalStep = mStepCountInfo.stepNum;

		// The distance from getDistanceKeepDecimal is divided by 10, rounded, divided by 100, then
		// rounded half-up to one decimal. For example, 12345 becomes 1234.5, then 1235, then
		// 12.35, then 12.4. It is then passed with transferUnit true for imperial users.
		float totalMileage = Math.round(CommonMethod.getDistanceKeepDecimal(
				mContext, mCurrentUserInfo.height, totalStep) / 10f) / 100f;
		totalMileage = new BigDecimal(totalMileage).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		setUserInfoView();
		HeartRateData heartRateData = BraceletSql.getInstance(mContext)
				.getNewestHeartRateAndSurfaceTemp(AppConstants.CUR_USER_ID, currentDay,1);
		currentDay = sdf.format(date);
		setStepView(mStepCountInfo.stepNum);
		setSleepView(totalSleep);
		setMileageView(totalMileage, true);
		setCalorieView((int) calorieNew);
		// With no heart-rate row, 0 and 0f are passed, which shows the no-reading state on the
		// heart-rate tile.
		if (heartRateData != null)
			setHeartRateAndSurfaceTempView(heartRateData.size,
					heartRateData.surfaceTem, true);
		else
			setHeartRateAndSurfaceTempView(0, 0f, true);
	}

	/**
	 * 设备菜单
	 *
	 * @return
	 */
	private View getDetailsPick() {
		// The popup's clicks go to onClick. The medical-record and care items, with their
		// separator lines, are shown and wired only for lanCode zh-cn or zh-hk. Elsewhere they are
		// hidden and get no listener, while share, settings and help are always wired.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.action_details_popwindow, null);
		View action_share = view.findViewById(R.id.action_share);
		View action_set = view.findViewById(R.id.action_set);
		View action_help = view.findViewById(R.id.action_help);
		View action_medical_record = view.findViewById(R.id.action_medical_record);
        View line= view.findViewById(R.id.line0);
        View action_care= view.findViewById(R.id.action_care);//健康专家
		View line1= view.findViewById(R.id.line1);
		if(AppConstants.lanCode.equals("zh-cn")||AppConstants.lanCode.equals("zh-hk")){
			line.setVisibility(View.VISIBLE);
			action_medical_record.setVisibility(View.VISIBLE);
			action_medical_record.setOnClickListener(this);
			line1.setVisibility(View.VISIBLE);
			action_care.setVisibility(View.VISIBLE);
			action_care.setOnClickListener(this);
		}else{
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
}

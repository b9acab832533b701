package com.zenmeno.bracelet.bluetoothlegatt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.BluetootDataHelper;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.ShowLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Obtain and analyze the reading data from bracelet.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {

	private final static String TAG = BluetoothLeService.class.getSimpleName();

	private static BluetoothManager mBluetoothManager;
	private static BluetoothAdapter mBluetoothAdapter;
	public static BluetoothLeService bluetoothLeService;
	private BluetoothGatt mBluetoothGatt;

	private int mConnectionState = STATE_DISCONNECTED;

	public int getmConnectionState() {
		return mConnectionState;
	}

	/**
	 * the Device has connected.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.zenmeno.bracelet.bluetoothlegatt.ACTION_GATT_CONNECTED";
	/**
	 * the Device has disconnect.
	 */
	public static final String ACTION_GATT_DISCONNECTED = "com.zenmeno.bracelet.bluetoothlegatt.ACTION_GATT_DISCONNECTED";
	/**
	 * BLE service has discover.
	 */
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.zenmeno.bracelet.bluetoothlegatt.ACTION_GATT_SERVICES_DISCOVERED";
	/**
	 * data has been read from characteristic.
	 */
	public static final String ACTION_DATA_AVAILABLE = "com.zenmeno.bracelet.bluetoothlegatt.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.zenmeno.bracelet.bluetoothlegatt.EXTRA_DATA";

	public final static UUID UUID_BRACELETREAD = UUID
			.fromString(SampleGattAttributes.BRACELETUUIDREAD);

	public final static UUID UUID_BRACELET_WRITE = UUID
			.fromString(SampleGattAttributes.BRACELETWRITEDATE);

	public BluetoothGattCharacteristic readGattCharacteristic = null;
	public BluetoothGattCharacteristic writeGattCharacteristic = null;

	private Handler mHandler;
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	private String address = null;// BLE address
	private MyGattCallback mGattCallback;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		timerOut.cancel();
		super.onDestroy();
	}

	/**
	 * Returns the shared static instance and creates one with new only when none exists. The
	 * application context of the argument becomes the base context of a new instance.
	 */
	public static BluetoothLeService getInstance(Context context) {
		if (bluetoothLeService == null) {
			bluetoothLeService = new BluetoothLeService();
			bluetoothLeService.attachBaseContext(context.getApplicationContext());
		}
		return bluetoothLeService;
	}


	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		getApplicationContext().sendBroadcast(intent);
		ShowLog.i(TAG, "send broadcast");
	}

	/**
	 * read data here!
	 */
	@SuppressLint("NewApi")
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		// Frames from the read characteristic go to mHandler through BluetootDataHelper. The
		// broadcast sent for them carries no EXTRA_DATA.
		if (UUID_BRACELETREAD.equals(characteristic.getUuid())) {
			final byte[] protoComm = characteristic.getValue();
			ShowLog.i(" BluetoothLeService : ",
					"accept data " + bytesToHexString(protoComm));

			// Every frame from the read characteristic restarts the 5-minute inactivity countdown.
			// A TimerTask cannot be scheduled twice, so a new one is created each time.
			if (timer != null) {

				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				// start timer
				startTimer = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
				mTimerTask = new MyTimerTask();
				timer.schedule(mTimerTask, DISCONNECT_TIME);

			}

			if(protoComm.length>4){
	            	 // Only frames longer than four bytes are considered, and byte 4 must equal
	            	 // AppConstants.nowCommand. The cast keeps the byte's sign, so a byte of 0x80
	            	 // or above compares as a negative int.
	            	 if (AppConstants.nowCommand == (int)protoComm[4]) {
	            		 BluetootDataHelper.getInstance().receiveDataProcessing(mHandler, protoComm);
	            	}
			}
		} else {

			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(
						data.length);
				for (byte byteChar : data)
					stringBuilder.append(String.format("%02X ", byteChar));
				// The extra holds the raw bytes as text, then a newline, then uppercase hex. For
				// example, bytes 41 42 give "AB\n41 42 ".
				intent.putExtra(EXTRA_DATA, new String(data) + "\n"
						+ stringBuilder.toString());
			}
		}
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		
		// Unbinding closes the GATT client. A later connect opens a new one.
		close();
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	@SuppressLint("NewApi")
	public boolean initialize() {
		boolean initReturnFlag = true;
		
		// The manager is cached in a static field once. The adapter is read again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			ShowLog.e(TAG, "无法获得 BluetoothAdapter.");
			initReturnFlag = false;
		}

		return initReturnFlag;
	}

	private BluetoothDevice device;

	private String mBluetoothDeviceAddress;

	private class MyGattCallback extends BluetoothGattCallback {
		@SuppressLint("NewApi")
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			String intentAction;

			if (newState == BluetoothProfile.STATE_CONNECTED) {

				intentAction = ACTION_GATT_CONNECTED;
				mConnectionState = STATE_CONNECTED;

				ShowLog.i(TAG, "GATT connected");
				// discoverServices() is called inside this log argument, so deleting or disabling
				// the log line also stops service discovery. It uses the mBluetoothGatt field, not
				// the gatt parameter.
				ShowLog.i(TAG,
						"MyGattCallback尝试开始service搜索:"
								+ mBluetoothGatt.discoverServices());
				broadcastUpdate(intentAction);

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				// Only mBluetoothDeviceAddress is cleared here. The address field stays set so
				// disconnect(0) can reconnect.
				mBluetoothDeviceAddress = null;

				intentAction = ACTION_GATT_DISCONNECTED;
				mConnectionState = STATE_DISCONNECTED;

				ShowLog.i(TAG, "GATT disConnected");
				broadcastUpdate(intentAction); // 发广播

			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The connect timeout is cancelled only after successful service discovery. If
			// discovery fails, the 10-second task still fires and disconnects.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 已连接上，超时连接监控

				if(timerOut!=null){
					if(mTimerOutTask!=null){
						mTimerOutTask.cancel();
					}
					
					ShowLog.i(TAG, "已连接上设备，超时连接监控结束！");
				}
				
				
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				ShowLog.i(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			ShowLog.i("BLUEtoothLeservice", "--onCharacteristicRead--");
			if (status == BluetoothGatt.GATT_SUCCESS) {

				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			ShowLog.i("BLUEtoothLeservice", "--onCharacteristicChanged--");

			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}

	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;

	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public boolean connect(String address) {
		this.address = address;
		boolean connectReturnFlag = false;
		if (mBluetoothAdapter == null || address == null) {

			ShowLog.e(TAG, "BluetoothAdapter没有初始化或未指明的地址");
			Toast.makeText(getApplicationContext(), "没有设备连接，请去设置中绑定设备！",
					Toast.LENGTH_SHORT).show();
			return connectReturnFlag;
		}

		device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Toast.makeText(getApplicationContext(), "没有找到设备连接，请去设置中重新绑定设备！",
					Toast.LENGTH_SHORT).show();
			ShowLog.e(TAG, "设备没有找到。不能连接.");
			return false;
		}

		// 重新连接，以防连接异常
		if (mGattCallback != null) {
			mGattCallback = null;
			mGattCallback = new MyGattCallback();
		} else {
			mGattCallback = new MyGattCallback();
		}

		// Any previous client is closed before a new one is opened. A failure while closing is
		// only logged and does not stop the new connect.
		if (mBluetoothGatt != null) {
			try {
				mBluetoothGatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBluetoothGatt = null;
		}

		// autoConnect is false, so this is a direct connection attempt. The result arrives later
		// through mGattCallback.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback); // connect!

		ShowLog.i(TAG, "试图创建一个新的连接.");
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;

		// 超时连接控制
		if (timerOut != null) {
			
			if(mTimerOutTask!=null){
				mTimerOutTask.cancel();
			}
	
			mTimerOutTask = new MyTimeOutTimerTask();
			timerOut.schedule(mTimerOutTask, 10000);
			ShowLog.i(TAG, "超时连接监控开始，10秒未连接后，断开连接，不再搜索！");
		}

		connectReturnFlag = true;
		return connectReturnFlag;
	}

	/**
	 * These values match BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING and
	 * STATE_CONNECTED, which are 0, 1 and 2.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;


	/**
	 * 1000 * 60 * 5 = 300000 ms.
	 */
	private int DISCONNECT_TIME = 1000 * 60 * 5;// 5分钟自动断开
	private Timer timer = new Timer();
	private MyTimerTask mTimerTask;// 5分钟
	
	// 超时连接控制
	private Timer timerOut = new Timer();
	private MyTimeOutTimerTask mTimerOutTask;


	class MyTimeOutTimerTask extends TimerTask {

		@Override
		public void run() {
			
			// This runs on the Timer thread. Tag 1 prevents auto-reconnect and cancels the
			// inactivity task.
			disconnect(1);
			mConnectionState = STATE_DISCONNECTED;
			// 发广播
			broadcastUpdate(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		}

	}

	private String startTimer = null;

	class MyTimerTask extends TimerTask {

		@Override
		public void run() { // 断开连接
			// This only disconnects an established link. A connection still in progress is left to
			// the 10-second timeout.
			if (mConnectionState == STATE_CONNECTED) {
				disconnect(0);

				mConnectionState = STATE_DISCONNECTED;
			}
		}
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	@SuppressLint("SimpleDateFormat")
	public void disconnect(int tag) {

		// The state is marked disconnected before anything else, so writeCharacteristic and
		// MyTimerTask stop acting at once, even when there is no gatt.
		mConnectionState = STATE_DISCONNECTED;

		if (mBluetoothGatt == null) {

			ShowLog.w(TAG, "BluetoothAdapter 没有初始化11111111");
			mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
			return;
		}

		// close() releases the client right after disconnect. The timeout task therefore sends
		// ACTION_GATT_DISCONNECTED itself instead of waiting for the callback.
		mBluetoothGatt.disconnect();
		close();

		// 自动重连
		ShowLog.w(TAG, "startTimer = " + startTimer);
		// Tag 0 comes from the inactivity task. It reconnects only if now is before startTimer
		// plus 5 minutes. For example, startTimer 10:00:00 gives a deadline of 10:05:00.
		// startTimer has only whole seconds, so milliseconds are dropped.
		if (tag == 0) {
			if (startTimer != null) {
				try {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date StartTime = df.parse(startTimer);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(StartTime);
					calendar.add(Calendar.MINUTE, 5);
					// 距上次计时开始未满5分钟则重新连接
					StartTime = calendar.getTime();
					Date nowTime = new Date();
					ShowLog.i("",
							"CommonMethod.getNowTime() = "
									+ DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
					if (nowTime.getTime() < StartTime.getTime()) {
						AppConstants.isAutoConnect = true;
						connect(address);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {

			if (timer != null) {
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
			}
		}
		return;
	}

	/**
	 * 
	 * 
	 * @return Return true if disable or enable success , return false other
	 * */
	public boolean reStartBluetooth() {
		boolean reStartReturnFlag = false;
		if (mBluetoothAdapter != null) {
			ShowLog.i(TAG, "disable bluetooth");
			// The 500 ms sleep blocks the calling thread. If it is interrupted, this returns false
			// and leaves Bluetooth disabled.
			mBluetoothAdapter.disable();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();

				return reStartReturnFlag;
			}
			ShowLog.i(TAG, "enable bluetooth");
			mBluetoothAdapter.enable();
			reStartReturnFlag = true;

		}

		return reStartReturnFlag;
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure
	 * resources are released properly.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	@SuppressLint("NewApi")
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			ShowLog.w(TAG, "BluetoothAdapter 没有初始化2222222222222");
			return;
		}

		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Request a write on a given {@code BluetoothGattCharacteristic}. The write
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to write to.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {

		BluetoothGatt gatt;
		synchronized (this){

			// Writes are dropped silently unless the state is STATE_CONNECTED. Only the checks are
			// under the lock; the write itself runs after it.
			if (mConnectionState != STATE_CONNECTED) {

				return;
			}
			// A missing gatt while marked connected is handled as disconnect(1), with no
			// reconnect, and the adapter is fetched again.
			gatt = mBluetoothGatt;
			if (mBluetoothAdapter == null || gatt == null) {
		    	
				ShowLog.w(TAG, "BluetoothAdapter 没有初始化3333333333333333");
				disconnect(1);
				mConnectionState = STATE_DISCONNECTED;
				mBluetoothAdapter = mBluetoothManager.getAdapter();

		    	return;
		    }
	
			
		}
		gatt.writeCharacteristic(characteristic);
		ShowLog.i("BlueService 317 ", "send value: = " + bytesToHexString(characteristic.getValue()) );

	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			ShowLog.e(TAG, "BluetoothAdapter not initialized");
			return;
		}

		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		// Only the bracelet read characteristic gets its notification descriptor written.
		if (UUID_BRACELETREAD.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));

			if (descriptor != null) {
				descriptor
						.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);

				if (enabled && !AppConstants.isAutoConnect) {

					if (timer != null) {
						if (mTimerTask != null) {
							mTimerTask.cancel();
						}

						// 开始计时
						startTimer = DateUtil
								.getNowTime("yyyy-MM-dd HH:mm:ss");
						mTimerTask = new MyTimerTask();
						timer.schedule(mTimerTask, DISCONNECT_TIME); // ms
					}
				}

			}
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void displayGattServices(
			List<BluetoothGattService> gattServices) {

		if (gattServices == null)
			return;
		// The list is rebuilt on each call, with one inner list per service in discovery order.
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();

			ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

			for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (UUID_BRACELETREAD.equals(gattCharacteristic.getUuid())) {

					readGattCharacteristic = gattCharacteristic;

					final int charaProp = gattCharacteristic.getProperties();

					/* read feature */
					if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {

						// If there is an active notification on a
						// characteristic, clear
						// it first so it doesn't update the data field on the
						// user interface.
						if (mNotifyCharacteristic != null) {
							setCharacteristicNotification(mNotifyCharacteristic,
									false);
							mNotifyCharacteristic = null;
						}
						readCharacteristic(gattCharacteristic);
					}

					/* notification feature */
					if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
						mNotifyCharacteristic = gattCharacteristic;
						setCharacteristicNotification(gattCharacteristic, true);
					}
				}

				// The write characteristic is only recorded here. Nothing is written to it during
				// discovery.
				if (UUID_BRACELET_WRITE.equals(gattCharacteristic.getUuid())) {
					writeGattCharacteristic = gattCharacteristic;
				}

				charas.add(gattCharacteristic);
			}
			mGattCharacteristics.add(charas);
		}

	}

	
	/**
	 * Bytes to HexString
	 * 
	 * @param src
	 * @return the bytes as space-separated hex, or null if src is null or empty
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input returns null, not an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// The mask maps a signed byte to 0–255. For example, -1 becomes 255, which is "ff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading zero, so 10 gives "0a". The output is lowercase
			// with a trailing space.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv + " ");
		}
		return stringBuilder.toString();
	}

}

/*
 * Runs as a bound Android service that holds one GATT connection to a band, sends it protocol
 * frames built by ProtocalTool, and reports the results to the app as permission-protected
 * broadcasts. Each send method stores the frame, its type byte and a state code, then calls
 * writeComm, which writes to the write characteristic and starts a send-command timer. Replies
 * that arrive as notifications on the read characteristic go to WeltezoDataHelper, and a
 * successful parse clears the pending state. BluetoothGATTCallBack handles connecting, service
 * discovery and reconnect counting. WeltezoDataReceiver moves the multi-step sync and
 * firmware-upgrade exchanges forward and resends the last frame on timeouts or length errors, but
 * it only gets those actions once registeReceiver has run.
 */
package com.zenmeno.bracelet.hesvitble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zenmeno.bracelet.hesvitble.entity.Environment;
import com.zenmeno.bracelet.hesvitble.entity.HeartRate;
import com.zenmeno.bracelet.hesvitble.entity.Sleep;
import com.zenmeno.bracelet.hesvitble.entity.Sports;
import com.zenmeno.bracelet.hesvitble.tools.WeltezoDataHelper;
import com.zenmeno.bracelet.hesvitble.tools.ProtocalTool;
import com.zenmeno.bracelet.hesvitble.tools.TimerManager;
import com.zenmeno.bracelet.hesvitble.tools.Tool;
import com.zenmeno.bracelet.utils.ShowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEService extends Service {
    /**
     * Action names for the broadcasts about connection, sync results and upgrade progress. Every
     * sendBroadcast call in this class passes RECEIVE_BROADCAST_PERMISSION, so only receivers that
     * hold that permission get them.
     */
    public static final String ACTION_DATA_LENGTH_ERROR = "com.zenmeno.ble.action_data_length_error";

    public static final String ACTION_FRAME_CHECK_ERROR = "com.zenmeno.ble.action_frame_check_error";

    public static final String ACTION_FIRMWARE_UPGRADE_PROGRESS = "com.zenmeno.ble.action_firmware_upgrade_progress";

    public static final String ACTION_DEVICE_CONNECTED = "com.zenmeno.ble.action_device_connect";

    public static final String ACTION_DEVICE_DISCONNECTED = "com.zenmeno.ble.action_device_disconnect";

    public static final String ACTION_DEVICE_CONNECTING = "com.zenmeno.ble.action_device_connecting";

    public static final String ACTION_RECEIVE_SYNC_SPORTS_DATA_SUCCESS = "com.zenmeno.ble.action_receive_sync_sports_data_success";

    public static final String ACTION_RECEIVE_SYNC_SLEEP_DATA_SUCCESS = "com.zenmeno.ble.action_receive_sync_sleep_data_success";

    public static final String ACTION_RECEIVE_SYNC_HEART_RATE_SUCCESS = "com.zenmeno.ble.action_receive_sync_heart_rate_success";

    public static final String ACTION_RECEIVE_SYNC_ENVIRONMENT_DATA_SUCCESS = "com.zenmeno.ble.action_receive_sync_environment_data_success";

    public static final String ACTION_RECEIVE_QUERY_BATTERY = "com.zenmeno.ble.action_receive_query_battery";

    public static final String ACTION_RECEIVE_QUERY_VERSION = "com.zenmeno.ble.action_receive_query_version";

    public static final String ACTION_RECEIVE_QUERY_WELTEZO_STATE = "com.zenmeno.ble.action_receive_query_weltezo_state";

    public static final String ACTION_RECEIVE_TRANSFER_WELTEZO_TO_USE_MODE = "com.zenmeno.ble.action_receive_transfer_weltezo_to_use_mode";

    public static final String ACTION_RECEIVE_GENERATE_PIN_WORD = "com.zenmeno.ble.action_receive_generate_pin_word";

    public static final String ACTION_RECEIVE_VERIFY_PIN_WORD = "com.zenmeno.ble.action_receive_verify_pin_word";

    public static final String ACTION_RECEIVE_QUERY_BASIC_INFO = "com.zenmeno.ble.action_receive_query_basic_info";

    public static final String ACTION_RECEIVE_SET_BASIC_INFO = "com.zenmeno.ble.action_receive_set_basic_info";

    public static final String ACTION_RECEIVE_QUERY_UNIT = "com.zenmeno.ble.action_receive_query_unit";

    public static final String ACTION_RECEIVE_NOTICE_THRESHOLD_DATA = "com.zenmeno.ble.action_receive_notice_threshold_data";

    public static final String ACTION_RECEIVE_SET_NOTICE_THRESHOLD_DATA = "com.zenmeno.ble.action_receive_set_notice_threshold_data";

    public static final String ACTION_RECEIVE_STEP_LENGTH = "com.zenmeno.ble.action_receive_step_length";

    public static final String ACTION_RECEIVE_SET_STEP_LENGTH = "com.zenmeno.ble.action_receive_set_step_length";

    public static final String ACTION_RECEIVE_SET_UNIT = "com.zenmeno.ble.action_receive_set_unit";

    public static final String ACTION_RECEIVE_QUERY_ENVIRONMENT_SHOW_TYPE = "com.zenmeno.ble.action_receive_query_environment_show_type";

    public static final String ACTION_RECEIVE_SET_ENVIRONMENT_SHOW_TYPE = "com.zenmeno.ble.action_receive_set_environment_show_type";

    public static final String ACTION_RECEIVE_QUERY_FEMALE_MENSTRUAL = "com.zenmeno.ble.action_receive_query_female_menstrual";

    public static final String ACTION_RECEIVE_SET_FEMALE_MENSTRUAL = "com.zenmeno.ble.action_receive_set_female_menstrual";

    public static final String ACTION_RECEIVE_UPGRADE_FIRMWARE_SUCCESS = "com.zenmeno.ble.action_receive_upgrade_firmware_success";

    public static final String ACTION_RECEIVE_DATA = "com.zenmeno.ble.action_receive_data";

    public static final String ACTION_RECEIVE_LOW_POWER = "com.zenmeno.ble.action_receive_low_power";

    public static final String ACTION_DEVICE_CONNECTION_TIME_OUT = "com.zenmeno.ble.action_device_connection_timeout";

    public static final String ACTION_RESEND_COMMAND_TIMEOUT = "com.zenmeno.ble.action_resend_command_timeout";

    public static final String ACTION_RECEIVE_SYNC_TIME = "com.zenmeno.ble.action_receive_sync_time";

    public static final String ACTION_RECEIVE_SET_CONNECT_BLANK = "com.zenmeno.ble.action_receive_set_connect_blank";

    /**
     * Extra key for the raw characteristic bytes that ACTION_RECEIVE_DATA broadcasts carry.
     */
    public static final String RECEIVE_DATA = "receive_data";

    public static final String RECEIVE_BROADCAST_PERMISSION = "com.zenmeno.bracelet.permission.BLE_BROADCAST";

    public static final String FEMALE_MENSTRUAL_NEXT_DAY = "female_menstrual_next_day";

    public static final String FEMALE_MENSTRUAL_CYCLE = "female_menstrual_cycle";

    public static final String FEMALE_MENSTRUAL_TYPE = "female_menstrual_type";

    public static final String ACTION_RECEIVE_QUERY_MAIN_PAGE_DATA = "com.zenmeno.ble.action_receive_query_main_page_data";


    private static final String TAG = "BLEService";

    /**
     * Codes for CONNECTION_STATE. connectBLE(boolean) returns early only when the state is
     * STATE_CONNECTED.
     */
    public final static int STATE_DISCONNECTED = 1001;
    public final static int STATE_CONNECTED = 1002;
    public final static int STATE_CONNECTING = 1003;

    /**
     * Because this field is static, every BLEService object shares it, including the one
     * getInstance creates, and getConnectionState reads it.
     */
    private static int CONNECTION_STATE = STATE_DISCONNECTED;

    /**
     * Message code that connectBLE posts to mHandler when no device can be resolved; the handler's
     * switch does nothing for it.
     */
    private static final int CONNECT_DEVICE_ERROR = 101;


    /**
     * Codes stored in CURRENT_STATE. The only distinction the code acts on is STATE_DEFAULT versus
     * any other value: after service discovery, a non-default state makes onServicesDiscovered
     * write currentComm again.
     */
    private static final int STATE_DEFAULT = 10001;
    private static final int STATE_SYNC_TIME = 10002;
    private static final int STATE_QUERY_BATTERY = 10003;
    private static final int STATE_QUERY_VERSION = 10004;
    private static final int STATE_QUERY_WELTEZO_STATE = 10005;
    private static final int STATE_TRANSFER_WELTEZO_TO_USE_MODE = 10006;
    private static final int STATE_GENERATE_PIN_WORD = 10007;
    private static final int STATE_VERIFY_PIN_WORD = 10008;
    private static final int STATE_QUERY_BASIC_INFO = 10009;
    private static final int STATE_SET_BASIC_INFO = 10010;
    private static final int STATE_QUERY_UNIT = 10011;
    private static final int STATE_SET_UNIT = 10012;
    private static final int STATE_QUERY_ENVIRONMENT_SHOW_TYPE = 10013;
    private static final int STATE_SET_ENVIRONMENT_SHOW_TYPE = 10014;
    private static final int STATE_QUERY_FEMALE_MENSTRUAL = 10015;
    private static final int STATE_SET_FEMALE_MENSTRUAL = 10016;
    private static final int STATE_REQUEST_SYNC_SPORTS = 10017;
    private static final int STATE_ALLOW_TO_SYNC_SPORTS = 10018;
    private static final int STATE_SEND_RECEIVE_DATA_CORRECT = 10019;
    private static final int STATE_SEND_SYNC_DATA_CORRECT = 10020;
    private static final int STATE_SEND_DELETE_DATA_COMM = 10021;
    private static final int STATE_REQUEST_SYNC_SLEEP = 10022;
    private static final int STATE_ALLOW_TO_SYNC_SLEEP = 10023;
    private static final int STATE_REQUEST_SYNC_HEART_RATE = 10024;
    private static final int STATE_ALLOW_TO_SYNC_HEART_RATE = 10025;
    private static final int STATE_REQUEST_SYNC_ENVIRONMENT = 10026;
    private static final int STATE_ALLOW_TO_SYNC_ENVIRONMENT = 10027;
    private static final int STATE_QUERY_MAIN_PAGE_DATA = 10028;
    private static final int STATE_SET_CONNECT_BLANK = 10029;

    private static final int STATE_REQUEST_UPGRADE_FIRMWARE = 10030;
    private static final int STATE_START_UPGRADE_FIRMWARE = 10031;

    private static final int STATE_SEND_FIRMWARE_LENGTH = 10032;
    private static final int STATE_SEND_FIRMWARE_DATA = 10033;
    private static final int STATE_QUERY_NOTICE = 10034;
    private static final int STATE_QUERY_STEP_LENGTH = 10035;
    private static final int STATE_SET_NOTICE = 10036;
    private static final int STATE_SET_STEP_LENGTH = 10037;
    private static final int STATE_SET_BASIC_CALORIE = 10038;

    /**
     * Set to STATE_DEFAULT when a reply parses, when resends run out, after an upgrade succeeds
     * and when reconnecting finally fails or times out.
     */
    private int CURRENT_STATE = STATE_DEFAULT;


    /**
     * Filled in by setDefaultService after each discovery. writeComm needs writeCharacteristic.
     * notificationCharacteristic records which characteristic has notifications turned on, so they
     * can be turned off again.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic notificationCharacteristic;

    /**
     * Posts the CONNECT_DEVICE_ERROR message and runs the delayed Bluetooth re-enable in
     * reStartBluetooth.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_DEVICE_ERROR:
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Tag bytes for firmware packets. Packet n gets byteList[n % 10], so the tags repeat every ten
     * packets; for example, packet 12 uses byteList[2].
     */
    private static final byte[] byteList = {(byte) 0x19, (byte) 0x29, (byte) 0x39, (byte) 0x49, (byte) 0x59, (byte) 0x69, (byte) 0x79, (byte) 0x89, (byte) 0x99, (byte) 0xA9};

    /**
     * The last frame sent and its type byte. Every resend and reconnect writes currentComm again.
     * currentCommType picks the sync list and result action, and it is passed to ProtocalTool to
     * build the allow and acknowledge frames.
     */
    private byte currentCommType;
    private byte[] currentComm;

    /**
     * The object getInstance hands out; it is created on the first call.
     */
    private BLEService service = null;

    /**
     * onBind returns this, so a client in the same process gets this service object through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();

    private BluetoothAdapter adapter = null;
    private BluetoothManager manager = null;
    private BluetoothGatt bluetoothGatt;

    /**
     * The address connectBLE(boolean) resolves. disconnect clears it to an empty string.
     */
    private String deviceAddress = "";
    private BluetoothDevice device = null;


    /**
     * goUpgrade marks an upgrade waiting on the connection-interval confirmation.
     * defaultConnectionBlank is the interval, in the caller's units, sent before an upgrade; it is
     * 15 unless a setter changes it.
     */
    private boolean enableResumeUpgrade = false;
    private boolean goUpgrade = false;
    private int defaultConnectionBlank = 15;

    /**
     * Set by each startSync call. When true, the end of that sync also sends the sync-data-correct
     * frame.
     */
    private boolean ifDeleteDataAfterSync = false;

    /**
     * automatic disconnect ble
     */
    private boolean autoDisconnectBLE = false;

    /**
     * One receiver serves the whole service. registeReceiver registers it and onDestroy
     * unregisters it.
     */
    private WeltezoDataReceiver receiver = new WeltezoDataReceiver();

    /**
     * These hold the firmware packets, the index of the next packet to send and that packet's tag.
     * sendFirmwareUpgradeDatasComm keeps upgradeTag equal to byteList[upgradeNumber % 10].
     */
    private List<byte[]> dataList;
    private int upgradeNumber = 0;
    private byte upgradeTag = (byte) 0x00;

    /**
     * Set by both upgrade entry points. It is cleared on success, on a low-power refusal or when
     * resends run out during an upgrade, and callers read it through getIsUpgradingState.
     */
    private boolean isUpgrading = false;

    /**
     * Records gathered during the current sync, one list per type. Each list is created or cleared
     * when the allow frame for that type is sent, so the getters return only the latest sync of
     * that type, or null before the first one.
     */
    private List<Sports> mSportsData;
    private List<Sleep> mSleepData;
    private List<HeartRate> mHeartRateData;
    private List<Environment> mEnvironmentData;

    private TimerManager timerManager;

    private BluetoothGATTCallBack callBack = null;

    /**
     * CURRENT_RECONNECT_TIMES is checked against MAX_RECONNECT_TIMES. With the default of 3,
     * connectBLE(String, boolean) starts it at 1, so two reconnects run (at counts 1 and 2) and
     * the next failure gives up. After a successful connection it is 0, so a later drop gets three
     * attempts.
     */
    private int MAX_RECONNECT_TIMES = 3;
    private int CURRENT_RECONNECT_TIMES = 0;

    /**
     * CURRENT_SEND_COMMAND_TIMES starts at 1 and counts writes of currentComm. With the default
     * maximum of 6, the first write is followed by five resends (at counts 1 to 5) before
     * ACTION_RESEND_COMMAND_TIMEOUT goes out.
     */
    private int CURRENT_SEND_COMMAND_TIMES = 1;
    private int MAX_SEND_COMMAND_TIMES = 6;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // BluetoothManager.getAdapter returns null on hardware without Bluetooth, so
        // connectBLE(boolean) and setCharacteristicNotification check adapter before using it.
        adapter = manager.getAdapter();
        timerManager = TimerManager.getInstance(BLEService.this);
    }

    /**
     * Only senders holding the app's own signature permission reach the receiver. onDestroy
     * unregisters it, and Android throws IllegalArgumentException when unregistering a receiver
     * that is not registered.
     */
    public void registeReceiver() {
        registerReceiver(receiver, getIntentFilter(), RECEIVE_BROADCAST_PERMISSION, null);
    }

    /**
     * Undoes registeReceiver. Until the receiver is registered again, timeouts, sync steps and
     * upgrade steps are no longer handled.
     */
    public void unRegisteReceiver() {
        this.unregisterReceiver(receiver);
    }

    /**
     * Lists exactly the actions WeltezoDataReceiver.onReceive switches on. A case added there
     * without an addAction here would never be delivered, so the two lists must change together.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmeno.ble.action_receive_data_length");
        filter.addAction("com.zenmeno.ble.action_receive_sync_data_correct");
        filter.addAction("com.zenmeno.ble.action_receive_sync_data_end");
        filter.addAction("com.zenmeno.ble.action_receive_sync_data_length_error");
        filter.addAction("com.zenmeno.ble.action_receive_frame_check_error");

        filter.addAction("com.zenmeno.ble.action_receive_request_upgrade_success");
        filter.addAction("com.zenmeno.ble.action_receive_start_upgrade_firmware");
        filter.addAction("com.zenmeno.ble.action_receive_upgrade_firmware_length");
        filter.addAction("com.zenmeno.ble.action_receive_upgrade_firmware_correct");
        filter.addAction("com.zenmeno.ble.action_receive_upgrade_firmware_error_frame_error");
        filter.addAction("com.zenmeno.ble.action_upgrade_firmware_success");
        filter.addAction("com.zenmeno.ble.action_receive_data_length_error");
        filter.addAction("com.zenmeno.ble.action_receive_refuse_to_upgrade_low_power");

        filter.addAction("com.zenmeno.ble.action_connection_timeout");
        filter.addAction("com.zenmeno.ble.action_send_command_timeout");

        filter.addAction("com.zenmeno.ble.action_auto_disconnect_ble");
        filter.addAction("com.zenmeno.ble.action_receive_set_connect_blank");
        return filter;
    }

    @Override
    public void onDestroy() {
        // Closes the GATT client, drops the device, unregisters the receiver and cancels the
        // auto-disconnect, connect and send-command timers.
        super.onDestroy();
        if (bluetoothGatt != null) {
            ShowLog.i(TAG, "service destroy, close bluetooth GATT client");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        if (device != null) {
            device = null;
        }
        unregisterReceiver(receiver);
        timerManager.cancelAutoDisconnectBLETimer();
        timerManager.cancelConnectTimer();
        timerManager.cancelSendCommandTimer();
    }

    /**
     * Values of zero or less are ignored and the current maximum is kept. The same rule applies to
     * setMaxSendCommandTimes below.
     */
    public void setMaxReconnectTimes(int times) {
        if (times > 0) {
            this.MAX_RECONNECT_TIMES = times;
        }
    }

    public void setMaxSendCommandTimes(int times) {
        if (times > 0) {
            this.MAX_SEND_COMMAND_TIMES = times;
        }
    }

    /**
     * These three setters pass the value straight to TimerManager, which decides its units and
     * limits.
     */
    public void setConnectionTimes(int times) {
        timerManager.setMaxConnectTime(times);
    }

    public void setSendCommandTimeoutTimes(int times) {
        timerManager.setMaxSendCommandTimes(times);
    }

    public void setAutoDisconnectBLETimes(int times) {
        timerManager.setAutoDisconnectTimes(times);
    }

    /**
     * Resolves deviceAddress to a device, closes any earlier GATT client and opens a new one with
     * a fresh callback, then starts the connect timer. The connection_timeout case in the receiver
     * handles that timer's expiry. The flag only controls the ACTION_DEVICE_CONNECTING broadcast,
     * and reconnects pass false.
     */
    private void connectBLE(boolean isSendCancelConnectBroadcast) {
        if (CONNECTION_STATE == STATE_CONNECTED) {
            ShowLog.i(TAG, "already connected");
        } else {
            if (adapter != null && deviceAddress != null) {
                device = adapter.getRemoteDevice(deviceAddress);
                if (device != null) {
                    if (isSendCancelConnectBroadcast) {
                        sendBroadcast(new Intent(ACTION_DEVICE_CONNECTING), RECEIVE_BROADCAST_PERMISSION);
                    }
                    // The state is set before connectGatt so that getConnectionState reports
                    // connecting while the attempt is in progress.
                    CONNECTION_STATE = STATE_CONNECTING;
                    ShowLog.i(TAG, "attempt to connect device " + deviceAddress);
                    if (callBack != null) {
                        callBack = null;
                    }
                    // The earlier client is closed first so the service keeps a single open GATT
                    // client, and events from the discarded callback's client stop.
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    callBack = new BluetoothGATTCallBack();
                    // autoConnect false requests a direct connection attempt. The outcome arrives
                    // in BluetoothGATTCallBack.onConnectionStateChange.
                    bluetoothGatt = device.connectGatt(BLEService.this, false, callBack);
                    timerManager.startConnectTimer();
                } else {
                    ShowLog.w(TAG,"connect device error");
                    // On this path the failure goes only to the log and mHandler; no broadcast is
                    // sent to listeners.
                    mHandler.sendEmptyMessage(CONNECT_DEVICE_ERROR);
                }
            } else {
                ShowLog.w(TAG,"connect device error");
                mHandler.sendEmptyMessage(CONNECT_DEVICE_ERROR);
            }
        }
    }

    /**
     * Stores the auto-disconnect choice before checking the address. TextUtils.isEmpty rejects
     * both null and empty strings. Starting the counter at 1 makes this first attempt count toward
     * MAX_RECONNECT_TIMES.
     */
    public void connectBLE(String address, boolean autoDisconnectBLE) throws Exception {
        this.autoDisconnectBLE = autoDisconnectBLE;
        if (TextUtils.isEmpty(address)) {
            throw new Exception("illegal parameter");
        }
        this.deviceAddress = address;
        CURRENT_RECONNECT_TIMES = 1;
        connectBLE(true);
    }


    /**
     * 断开手环连接
     */
    public boolean disconnect() {
        // A value far above the default maximum of 3 makes the reconnect checks in
        // onConnectionStateChange and the timeout handler take the give-up branch. Disconnecting
        // on purpose therefore starts no reconnect.
        CURRENT_RECONNECT_TIMES = 999999999;
        timerManager.cancelAutoDisconnectBLETimer();
        timerManager.cancelConnectTimer();
        timerManager.cancelSendCommandTimer();
        // After the address is cleared, a later writeComm cannot reconnect: connectBLE(String,
        // boolean) throws on the empty address, and writeComm only prints the exception.
        deviceAddress = "";
        if (bluetoothGatt != null) {
            ShowLog.i(TAG, "attempt to disconnect device");
            bluetoothGatt.disconnect();
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            // Here the broadcast and state change happen directly instead of waiting for a
            // disconnect callback from the client that was just closed.
            sendBroadcast(new Intent(ACTION_DEVICE_DISCONNECTED), RECEIVE_BROADCAST_PERMISSION);
            CONNECTION_STATE = STATE_DISCONNECTED;
        } else {
            ShowLog.i(TAG, "bluetooth gatt is null");
        }
        return true;
    }

    /**
     * 重启蓝牙
     */
    public void reStartBluetooth() {
        // Turns the adapter off and, 200 ms later on mHandler, turns it back on.
        if (adapter != null) {
            adapter.disable();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.enable();
            }
        }, 200);
    }

    public BLEService getInstance(Context context) {
        if (service == null) {
            service = new BLEService();
        }
        return service;
    }

    /**
     * Turns local notification delivery on or off. For the read characteristic it also writes
     * ENABLE_NOTIFICATION_VALUE to the client configuration descriptor, which the band needs
     * before it sends notifications. It does nothing when there is no adapter or GATT client.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (adapter == null || bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        if (UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_READ_UUID).equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(WeltezoBandAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Only data on the read characteristic counts as a reply. Any such data cancels the
     * send-command timer so the pending frame is not resent. When WeltezoDataHelper reports a
     * successful parse, the state returns to default and the resend count to 1. On failure the
     * state stays set, so a reconnect would write currentComm again.
     */
    private void handleReceiveData(BluetoothGattCharacteristic characteristic) {
        if (UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_READ_UUID).equals(characteristic.getUuid())) {
            timerManager.cancelSendCommandTimer();
            boolean handleState = WeltezoDataHelper.getInstance(getApplicationContext()).handleReceiveData(characteristic.getValue());
            if (handleState) {
                CURRENT_STATE = STATE_DEFAULT;
                CURRENT_SEND_COMMAND_TIMES = 1;
            }
        } else {
            ShowLog.i(TAG, "receive characteristic incorrect");
        }
    }

    /**
     * Puts the bytes on the write characteristic, writes them and starts the send-command timer;
     * the send_command_timeout case resends when that timer expires. With no client or write
     * characteristic it reconnects to the stored address instead. If CURRENT_STATE is not default,
     * onServicesDiscovered then writes the frame.
     */
    public void writeComm(byte[] b) {
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(b);
        }
        if (bluetoothGatt != null && writeCharacteristic != null) {
            boolean sendState = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            ShowLog.i(TAG, "write value = " + Tool.bytesToHexString(b) + sendState);
            try {
                timerManager.startSendCommandTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ShowLog.i(TAG, "bluetoothGatt is null");
            try {
                connectBLE(deviceAddress, autoDisconnectBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public int getConnectionState() {
        return CONNECTION_STATE;
    }

    /**
     * Hands bound clients a direct reference to the running service. The reference only works for
     * clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }


    /**
     * ======================================== add some protocal's method ========================================
     */

    private void setDefaultService() {

        // Walks every discovered service and characteristic and keeps the read and write
        // characteristics by UUID; if several match, the last one found is kept. This runs on
        // every discovery, so after a reconnect the fields refer to the new client's
        // characteristics.
        List<BluetoothGattService> services = bluetoothGatt.getServices();
        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_READ_UUID).equals(characteristic.getUuid())) {
                    readCharacteristic = characteristic;
                    // Properties are tested flag by flag. A characteristic with PROPERTY_READ is
                    // read once, and any notification set up earlier is turned off. One with
                    // PROPERTY_NOTIFY gets notifications enabled. A combination runs both.
                    int charaProp = characteristic.getProperties();
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                        if (notificationCharacteristic != null) {
                            setCharacteristicNotification(notificationCharacteristic, false);
                            notificationCharacteristic = null;
                        }
                        bluetoothGatt.readCharacteristic(readCharacteristic);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notificationCharacteristic = characteristic;
                        setCharacteristicNotification(characteristic, true);
                    }
                } else if (UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_WRITE_UUID).equals(characteristic.getUuid())) {
                    writeCharacteristic = characteristic;
                }
            }
        }
    }

    /**
     * Every send method follows the same order: build the frame, store it and its type byte, set
     * CURRENT_STATE, then call writeComm. That order matters because writeComm may reconnect, and
     * both resends and reconnects replay whatever currentComm holds at that moment.
     */
    public void sendTimeSyncComm() {
        currentComm = ProtocalTool.getTimeSyncProtocal();
        currentCommType = (byte) 0xCA;
        CURRENT_STATE = STATE_SYNC_TIME;
        writeComm(currentComm);
    }

    public void sendQueryBatteryComm() {
        currentComm = ProtocalTool.getQueryBatteryProtocal();
        currentCommType = (byte) 0xC9;
        CURRENT_STATE = STATE_QUERY_BATTERY;
        writeComm(currentComm);
    }

    public void sendQueryVersionComm() {
        currentComm = ProtocalTool.getQueryVersionProtocal();
        currentCommType = (byte) 0XA4;
        CURRENT_STATE = STATE_QUERY_VERSION;
        writeComm(currentComm);
    }

    public void sendQueryWeltezoStateComm() {
        currentComm = ProtocalTool.getQueryWeltezoStateProtocal();
        currentCommType = (byte) 0xA2;
        CURRENT_STATE = STATE_QUERY_WELTEZO_STATE;
        writeComm(currentComm);
    }

    public void sendTransferWeltezoToUseModeComm() {
        currentComm = ProtocalTool.getTransferWeltezoToUseModeProtocal();
        currentCommType = (byte) 0XAD;
        CURRENT_STATE = STATE_TRANSFER_WELTEZO_TO_USE_MODE;
        writeComm(currentComm);
    }

    public void sendGeneratePinWordComm() {
        currentComm = ProtocalTool.getGeneratePinWordProtocal();
        currentCommType = (byte) 0xB4;
        CURRENT_STATE = STATE_GENERATE_PIN_WORD;
        writeComm(currentComm);
    }

    /**
     * Tool converts the PIN string to bytes before framing; Tool decides which formats are
     * accepted.
     */
    public void sendVerifyPinWordComm(String pinString) {
        byte[] pinBytes = Tool.transferPinStringToBytes(pinString);
        currentComm = ProtocalTool.getVerifyPinWordProtocal(pinBytes);
        currentCommType = (byte) 0XB5;
        CURRENT_STATE = STATE_VERIFY_PIN_WORD;
        writeComm(currentComm);
    }

    /**
     * Shares type byte B2 with sendSetBasicInfoComm. The query passes 1 as the first argument and
     * the set passes 2 along with the two values.
     */
    public void sendQueryBasicInfoComm() {
        currentComm = ProtocalTool.getBasicInfoProtocal((byte) 1);
        currentCommType = (byte) 0XB2;
        CURRENT_STATE = STATE_QUERY_BASIC_INFO;
        writeComm(currentComm);
    }

    public void sendSetBasicInfoComm(int height, int weight) {
        // Only the first byte that Tool.getBytes returns is sent for each of height and weight.
        byte heightByte = Tool.getBytes(height, false)[0];
        byte weightByte = Tool.getBytes(weight, false)[0];
        currentComm = ProtocalTool.getBasicInfoProtocal((byte) 2, heightByte, weightByte);
        currentCommType = (byte) 0XB2;
        CURRENT_STATE = STATE_SET_BASIC_INFO;
        writeComm(currentComm);
    }

    /**
     * Writes the two interval bytes. When goUpgrade is set, the band's confirmation of this write
     * starts the upgrade in WeltezoDataReceiver.
     */
    private void sendSetCommandBlankComm(byte timeBlankbyte1, byte timeBlankbyte2) {
        currentComm = ProtocalTool.getSetCommandBlankProtocal(timeBlankbyte1, timeBlankbyte2);
        currentCommType = (byte) 0XBA;
        CURRENT_STATE = STATE_SET_CONNECT_BLANK;
        writeComm(currentComm);
    }

    /**
     * @param time sent to the band in steps of 1.25
     */
    public void sendSetCommandBlankComm(int time) {
        // Stores the value so later upgrades reuse it. For example, 15 becomes 15 / 1.25 = 12, and
        // 11 becomes 8.8, which the int cast truncates to 8. The first two bytes of that number
        // are sent.
        defaultConnectionBlank = time;
        byte[] b = Tool.getBytes((int) (time / 1.25), false);
        sendSetCommandBlankComm(b[0], b[1]);
    }

    /**
     * Only stores the interval for the next upgrade's connection-interval frame; nothing is sent.
     * Values of zero or less are ignored.
     */
    public void setConnectionBlank(int second) {
        if (second > 0) {
            defaultConnectionBlank = second;
        }
    }


    /**
     * Query and set share type B3; the overload of getUnitProtocal that takes a unit code builds
     * the set frame.
     */
    public void sendQueryUnitComm() {
        currentComm = ProtocalTool.getUnitProtocal();
        currentCommType = (byte) 0XB3;
        CURRENT_STATE = STATE_QUERY_UNIT;
        writeComm(currentComm);
    }


    /**
     * Query and set of the notice thresholds share type 92.
     */
    public void sendQueryNotice() {
        currentComm = ProtocalTool.getQueryNoticeProtocal();
        currentCommType = (byte) 0X92;
        CURRENT_STATE = STATE_QUERY_NOTICE;
        writeComm(currentComm);
    }

    /**
     * Only the first byte of heartRate is sent. Every byte Tool.getBytes returns for step is
     * passed on. Tool.getTempRange packs temp and type into one byte.
     */
    public void sendSetNoticeComm(int heartRate, int step, int temp, int type) {
        byte heartRateByte = Tool.getBytes(heartRate, false)[0];
        byte[] stepBytes = Tool.getBytes(step, false);
        byte tempRange = Tool.getTempRange(temp, type);

        currentComm = ProtocalTool.getSetNoticeProtocal(heartRateByte, stepBytes, tempRange);
        currentCommType = (byte) 0X92;
        CURRENT_STATE = STATE_SET_NOTICE;
        writeComm(currentComm);
    }


    /**
     * Query and set of the step length share type 91.
     */
    public void sendQueryStepLength() {
        currentComm = ProtocalTool.getQueryStepLengthProtocal();
        currentCommType = (byte) 0X91;
        CURRENT_STATE = STATE_QUERY_STEP_LENGTH;
        writeComm(currentComm);
    }

    public void sendSetStepLengthComm(float stepLength) {
        // The float is truncated toward zero before framing, so 72.9 is sent as 72.
        currentComm = ProtocalTool.getSetStepLengthProtocal((int) stepLength);
        currentCommType = (byte) 0X91;
        CURRENT_STATE = STATE_SET_STEP_LENGTH;
        writeComm(currentComm);
    }

    public void sendSetUnitComm(int unitCode) {
        currentComm = ProtocalTool.getUnitProtocal(unitCode);
        currentCommType = (byte) 0XB3;
        CURRENT_STATE = STATE_SET_UNIT;
        writeComm(currentComm);
    }


    /**
     * query environment show type
     */
    public void sendQueryEnvironmentShowTypeComm() {
        // Query and set share type B8; passing a type code selects the set frame.
        currentComm = ProtocalTool.getEnvironmentShowTypeProtocal();
        currentCommType = (byte) 0XB8;
        CURRENT_STATE = STATE_QUERY_ENVIRONMENT_SHOW_TYPE;
        writeComm(currentComm);
    }

    /**
     * set environment show type
     */
    public void sendSetEnvironmentShowTypeComm(int typeCode) {
        currentComm = ProtocalTool.getEnvironmentShowTypeProtocal(typeCode);
        currentCommType = (byte) 0XB8;
        CURRENT_STATE = STATE_SET_ENVIRONMENT_SHOW_TYPE;
        writeComm(currentComm);
    }


    /**
     * The query and both set variants share type B1.
     */
    public void sendQueryFemaleMenstrualComm() {
        currentComm = ProtocalTool.getFemaleMenstrualProtocal();
        currentCommType = (byte) 0XB1;
        CURRENT_STATE = STATE_QUERY_FEMALE_MENSTRUAL;
        writeComm(currentComm);
    }

    public void sendSetFemaleMenstrualOnComm(int menstrualCycle, int menstrualNextDay) {
        currentComm = ProtocalTool.getFemaleMenstrualProtocal(true, menstrualCycle, menstrualNextDay);
        currentCommType = (byte) 0XB1;
        CURRENT_STATE = STATE_SET_FEMALE_MENSTRUAL;
        writeComm(currentComm);
    }

    public void sendSetFemaleMenstrualOffComm() {
        // Turning the feature off sends the same set frame with false and zero for both cycle and
        // next day.
        currentComm = ProtocalTool.getFemaleMenstrualProtocal(false, 0, 0);
        currentCommType = (byte) 0XB1;
        CURRENT_STATE = STATE_SET_FEMALE_MENSTRUAL;
        writeComm(currentComm);
    }


    /**
     * Reacts to connection changes, discovery, reads, notifications and writes. The disconnected
     * branch and the receiver's timeout branch both lock the service, so their reconnect counting
     * and client replacement cannot interleave.
     */
    private class BluetoothGATTCallBack extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    ShowLog.i(TAG, "device connected");
                    // A working link resets the counter, so a later drop gets the full set of
                    // attempts: 0, 1 and 2 with the default of 3.
                    CURRENT_RECONNECT_TIMES = 0;
                    // Uses the stored client when there is one and falls back to the callback's
                    // own client when the field has been cleared.
                    if (bluetoothGatt != null) {
                        ShowLog.i(TAG, "discover services");
                        bluetoothGatt.discoverServices();
                    } else {
                        ShowLog.i(TAG, "gatt is null, use callback gatt");
                        gatt.discoverServices();
                    }
                    break;

                case BluetoothGatt.STATE_CONNECTING:
                    ShowLog.i(TAG, "device connecting");
                    sendBroadcast(new Intent(ACTION_DEVICE_CONNECTING), RECEIVE_BROADCAST_PERMISSION);
                    CONNECTION_STATE = STATE_CONNECTING;
                    break;

                case BluetoothGatt.STATE_DISCONNECTED:
                    synchronized (BLEService.this) {
                        ShowLog.i(TAG, "device disconnected");
                        CONNECTION_STATE = STATE_DISCONNECTED;
                        // The state is set to disconnected first, so connectBLE(false) does not
                        // return early as already connected. The counter goes up after the new
                        // attempt starts.
                        if (CURRENT_RECONNECT_TIMES < MAX_RECONNECT_TIMES) {
                            ShowLog.i(TAG, "attempt to reconnect ble, times " + CURRENT_RECONNECT_TIMES);
                            connectBLE(false);
                            CURRENT_RECONNECT_TIMES++;
                        } else {
                            // After the last attempt the client is closed, listeners get
                            // ACTION_DEVICE_DISCONNECTED, the pending frame is dropped by
                            // resetting CURRENT_STATE, and the counter goes back to 0.
                            if (bluetoothGatt != null) {
                                bluetoothGatt.close();
                                bluetoothGatt = null;
                            }
                            ShowLog.i(TAG, "reconnect fail,device disconnected");
                            sendBroadcast(new Intent(ACTION_DEVICE_DISCONNECTED), RECEIVE_BROADCAST_PERMISSION);
                            CURRENT_STATE = STATE_DEFAULT;
                            CURRENT_RECONNECT_TIMES = 0;
                        }
                    }
                    break;

                case BluetoothGatt.STATE_DISCONNECTING:
                    ShowLog.i(TAG, "device disconnecting");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ShowLog.i(TAG, "device service discover");
            // Connection is reported here rather than on the connected state change because frames
            // can only be written once setDefaultService has bound the characteristics. Cancelling
            // the connect timer here means service discovery falls inside the connection timeout.
            timerManager.cancelConnectTimer();
            sendBroadcast(new Intent(ACTION_DEVICE_CONNECTED), RECEIVE_BROADCAST_PERMISSION);
            CONNECTION_STATE = STATE_CONNECTED;
            // Must run before the resend below, since writeComm needs writeCharacteristic from the
            // new client.
            setDefaultService();
            CURRENT_RECONNECT_TIMES = 0;
            // A non-default state means a frame was pending when the link dropped, or it was sent
            // while disconnected, so it is written again over the new link.
            if (BLEService.this.CURRENT_STATE != STATE_DEFAULT) {
                ShowLog.i(TAG, "reconnect to send comm");
                BLEService.this.writeComm(currentComm);
            }
            // While an upgrade is pending, the connection interval is set first, and the band's
            // confirmation starts the upgrade in WeltezoDataReceiver. This write replaces
            // currentComm, so a command resent just above is no longer the one kept for retries.
            if (goUpgrade) {
                sendSetCommandBlankComm(defaultConnectionBlank);
            }
            // Starts the countdown that leads to the auto_disconnect_ble case. Completed writes
            // and descriptor reads reset it.
            if (autoDisconnectBLE) {
                timerManager.startAutoDisconnectBLETimer();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Broadcasts the value read, limited to this app's package and the permission. Unlike
            // onCharacteristicChanged it does not pass the value to handleReceiveData, so a read
            // does not clear the pending frame or its timer.
            super.onCharacteristicRead(gatt, characteristic, status);
            ShowLog.i(TAG, "characteristic read,value = " + Tool.bytesToHexString(characteristic.getValue()));
            Intent intent = new Intent(ACTION_RECEIVE_DATA);
            intent.setPackage(getPackageName());
            intent.putExtra(RECEIVE_DATA, characteristic.getValue());
            sendBroadcast(intent, RECEIVE_BROADCAST_PERMISSION);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            ShowLog.i(TAG, "characteristic changed,value = " + Tool.bytesToHexString(characteristic.getValue()));
            Intent intent = new Intent(ACTION_RECEIVE_DATA);
            intent.setPackage(getPackageName());
            intent.putExtra(RECEIVE_DATA, characteristic.getValue());
            sendBroadcast(intent, RECEIVE_BROADCAST_PERMISSION);
            // The raw broadcast goes out before parsing, so listeners see every notification,
            // whether or not the parse succeeds.
            handleReceiveData(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // While auto-disconnect is on, each completed write resets the countdown, so the link
            // stays up while frames keep going out.
            if (autoDisconnectBLE) {
                timerManager.resetAutoDisconnectBLETimer();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (autoDisconnectBLE) {
                timerManager.resetAutoDisconnectBLETimer();
            }
            ShowLog.i(TAG, "descriptor read");
        }
    }


    /**
     * Each action leads to exactly one broadcast of syncIntent at the end of onReceive. Branches
     * that only send the next frame leave its action unset.
     */
    private class WeltezoDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent syncIntent = new Intent();
            switch (intent.getAction()) {

                // A sync runs one step per band reply. A length above 0 is answered with the allow
                // command; a length of 0 reports the sync as done at once. Each record is saved
                // and acknowledged, and the end reports the result with the action for the
                // current sync type.
                case "com.zenmeno.ble.action_receive_data_length":
                    // For example, a length of 5 sends the allow frame, which clears the list for
                    // currentCommType. A length of 0 sends the success action for that type with
                    // true and no records collected.
                    if (intent.getIntExtra("data_after_analyze", 0) > 0) {
                        sendAllowSyncDatasComm();
                    } else {
                        syncIntent = setIntentAction(syncIntent);
                        syncIntent.putExtra("data_after_analyze", true);
                    }
                    break;
                case "com.zenmeno.ble.action_receive_sync_data_correct":
                    // The record is stored before the acknowledgement goes out, so it is already
                    // in the list when the band sends the next one.
                    saveData(intent);
                    sendReceiveDataCorrectComm();
                    break;
                case "com.zenmeno.ble.action_receive_sync_data_end":
                    // The sync-data-correct frame is sent only when the caller asked to delete
                    // after sync. The success action passes on the boolean flag from the incoming
                    // intent.
                    if (ifDeleteDataAfterSync) {
                        sendSyncDataCorrectComm();
                    }
                    syncIntent = setIntentAction(syncIntent);
                    syncIntent.putExtra("data_after_analyze", intent.getBooleanExtra("data_after_analyze", false));
                    break;
                case "com.zenmeno.ble.action_receive_sync_data_length_error":
                    ShowLog.w(TAG, "sync data length check error");
                    // Only reported; unlike the data_length_error case below, nothing is resent
                    // here.
                    syncIntent.setAction(ACTION_DATA_LENGTH_ERROR);
                    break;

                case "com.zenmeno.ble.action_receive_set_connect_blank":
                    // Continues an upgrade once the band confirms the connection interval. Without
                    // goUpgrade the confirmation is ignored.
                    if (goUpgrade) {
                        ShowLog.i(TAG, "to upgrade ...");
                        sendFirmwareUpgradeComm();
                    }
                    break;
                case "com.zenmeno.ble.action_receive_data_length_error":
                    // 数据包长度不对
                    if (CURRENT_SEND_COMMAND_TIMES < MAX_SEND_COMMAND_TIMES) {
                        CURRENT_SEND_COMMAND_TIMES++;
                        writeComm(currentComm);
                    } else {
                        syncIntent.setAction(ACTION_RESEND_COMMAND_TIMEOUT);
                        CURRENT_STATE = STATE_DEFAULT;
                        CURRENT_SEND_COMMAND_TIMES = 1;
                    }
                    break;
                case "com.zenmeno.ble.action_receive_frame_check_error":
                    // 数据包帧校验错误
                    ShowLog.w(TAG, "receive data frame check error");
                    syncIntent.setAction(ACTION_FRAME_CHECK_ERROR);
                    break;
                case "com.zenmeno.ble.action_connection_timeout":
                    // Uses the same reconnect counter and lock as the disconnected callback.
                    // Before connectBLE(false) opens a new client, the current one is disconnected
                    // and closed.
                    synchronized (BLEService.this) {
                        ShowLog.e(TAG, "receive connection time out");
                        timerManager.cancelConnectTimer();
                        if (CURRENT_RECONNECT_TIMES < MAX_RECONNECT_TIMES) {
                            ShowLog.i(TAG, "reconnect,times -> " + CURRENT_RECONNECT_TIMES);
                            if (bluetoothGatt != null) {
                                bluetoothGatt.disconnect();
                                if (bluetoothGatt != null) {
                                    bluetoothGatt.close();
                                }
                                bluetoothGatt = null;
                            }
                            connectBLE(false);
                            CURRENT_RECONNECT_TIMES++;

                        } else {
                            ShowLog.i(TAG, "disConnect");
                            if (bluetoothGatt != null) {
                                bluetoothGatt.disconnect();
                                if (bluetoothGatt != null) {
                                    bluetoothGatt.close();
                                }
                                bluetoothGatt = null;
                            }
                            // When retries run out, only ACTION_DEVICE_CONNECTION_TIME_OUT is
                            // sent, not ACTION_DEVICE_DISCONNECTED, and the pending frame is
                            // dropped.
                            syncIntent.setAction(ACTION_DEVICE_CONNECTION_TIME_OUT);
                            CURRENT_STATE = STATE_DEFAULT;
                            CONNECTION_STATE = STATE_DISCONNECTED;
                            CURRENT_RECONNECT_TIMES = 0;
                        }
                    }
                    break;
                case "com.zenmeno.ble.action_send_command_timeout":
                    ShowLog.i(TAG, "send command time out");
                    // The timer is cancelled before resending because writeComm starts it again
                    // for the new write.
                    timerManager.cancelSendCommandTimer();
                    if (CURRENT_SEND_COMMAND_TIMES < MAX_SEND_COMMAND_TIMES) {
                        ShowLog.i(TAG, "resend time " + CURRENT_SEND_COMMAND_TIMES);
                        CURRENT_SEND_COMMAND_TIMES++;
                        BLEService.this.writeComm(currentComm);
                    } else {
                        ShowLog.i(TAG, "resent command end, send send command time out broadcast");
                        syncIntent.setAction(ACTION_RESEND_COMMAND_TIMEOUT);
                        // When resends run out during an upgrade, the packet index and its tag go
                        // back to the start and isUpgrading is cleared, so the next upgrade sends
                        // from the first packet.
                        if (isUpgrading) {
                            isUpgrading = false;
                            upgradeNumber = 0;
                            upgradeTag = byteList[upgradeNumber % 10];
                        }
                        CURRENT_STATE = STATE_DEFAULT;
                        CURRENT_SEND_COMMAND_TIMES = 1;
                    }
                    break;

                case "com.zenmeno.ble.action_receive_request_upgrade_success":
                    // Only marks the upgrade as pending. The next service discovery sends the
                    // connection interval, and the band's confirmation of it leads to the start
                    // frame.
                    goUpgrade = true;
                    break;

                case "com.zenmeno.ble.action_receive_start_upgrade_firmware":
                    // The band accepted the start frame. The index and tag restart at packet 0,
                    // and the packet count is sent first.
                    upgradeNumber = 0;
                    upgradeTag = byteList[upgradeNumber % 10];
                    ShowLog.i(TAG, "-------------------" + byteList[0]);
                    sendFirmwareUpgradeLengthComm();
                    break;

                case "com.zenmeno.ble.action_receive_upgrade_firmware_length":
                    // The band accepted the count, so the first packet, at index 0, goes out.
                    sendFirmwareUpgradeDatasComm();
                    break;

                case "com.zenmeno.ble.action_receive_upgrade_firmware_correct":
                    // upgradeNumber counts the packets already sent. If it is 0, no packet has
                    // gone out yet, so the count frame is sent again.
                    if (upgradeNumber == 0) {
                        upgradeTag = byteList[upgradeNumber % 10];
                        sendFirmwareUpgradeLengthComm();
                        break;
                    }
                    // Once every packet is acknowledged, for example upgradeNumber 40 of 40, the
                    // finish frame is sent instead of another packet.
                    if (upgradeNumber == dataList.size()) {
                        ShowLog.i(TAG, "firmware upgrade finish");
                        sendFirmwareUpgradeFinishComm();
                        break;
                    }
                    // Progress is the share of packets sent, truncated. For example, 13 of 40
                    // gives 32.5, which is reported as 32. It is broadcast along with sending the
                    // next packet.
                    int progress = (int) (((float) upgradeNumber / (float) dataList.size()) * 100);
                    syncIntent.setAction(ACTION_FIRMWARE_UPGRADE_PROGRESS);
                    syncIntent.putExtra("data_after_analyze", progress);
                    sendFirmwareUpgradeDatasComm();
                    break;

                case "com.zenmeno.ble.action_receive_upgrade_firmware_error_frame_error":
                    ShowLog.w(TAG, "帧序号错误,发送上一条");
                    // The index is one past the last packet sent, so subtracting 2 points at the
                    // packet before that one, and it is stopped at 0. For example, after packet 7
                    // the index is 8, so packet 6 is sent again and packet 7 follows.
                    upgradeNumber = Math.max(upgradeNumber - 2, 0);
                    // The tag is recomputed so it matches the rewound index.
                    upgradeTag = byteList[upgradeNumber % 10];
                    sendFirmwareUpgradeDatasComm();
                    break;

                case "com.zenmeno.ble.action_upgrade_firmware_success":
                    ShowLog.i(TAG, "success--service");
                    // Clears all upgrade state, including goUpgrade, so the next upgrade starts
                    // from its request.
                    upgradeNumber = 0;
                    upgradeTag = 0x00;
                    isUpgrading = false;
                    CURRENT_STATE = STATE_DEFAULT;
                    goUpgrade = false;
                    syncIntent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_SUCCESS);
                    break;

                case "com.zenmeno.ble.action_auto_disconnect_ble":
                    ShowLog.i(TAG, "receive auto disconnect ble,to disconnect ble");
                    // disconnect clears the address and blocks reconnects. After this, a frame
                    // sent without a new connectBLE(String, boolean) call cannot reopen the link.
                    disconnect();
                    if (autoDisconnectBLE) {
                        timerManager.cancelAutoDisconnectBLETimer();
                    }
                    break;

                case "com.zenmeno.ble.action_receive_refuse_to_upgrade_low_power":
                    // The band refused because of low power. isUpgrading is cleared and listeners
                    // get ACTION_RECEIVE_LOW_POWER.
                    isUpgrading = false;
                    syncIntent.setAction(ACTION_RECEIVE_LOW_POWER);
                    break;

                default:
                    break;
            }

            // Goes out with RECEIVE_BROADCAST_PERMISSION for every action handled, including those
            // that set no action.
            sendBroadcast(syncIntent, RECEIVE_BROADCAST_PERMISSION);
        }

    }

    /**
     * send allow to sync comm
     */
    private void sendAllowSyncDatasComm() {
        // Builds the allow frame from the type byte that the startSync call left, and creates or
        // empties the matching list, dropping records from an earlier sync. For a type outside the
        // four sync types, the state and lists stay as they are, but the frame is still written.
        currentComm = ProtocalTool.getAllowToSyncProtocal(currentCommType);
        switch (currentCommType) {
            case (byte) 0XC1:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_SPORTS;
                if (mSportsData == null) {
                    mSportsData = new ArrayList<>();
                } else {
                    mSportsData.clear();
                }
                break;
            case (byte) 0XC2:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_SLEEP;
                if (mSleepData == null) {
                    mSleepData = new ArrayList<>();
                } else {
                    mSleepData.clear();
                }
                break;

            case (byte) 0XC5:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_ENVIRONMENT;
                if (mEnvironmentData == null) {
                    mEnvironmentData = new ArrayList<>();
                } else {
                    mEnvironmentData.clear();
                }
                break;

            case (byte) 0XCC:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_HEART_RATE;
                if (mHeartRateData == null) {
                    mHeartRateData = new ArrayList<>();
                } else {
                    mHeartRateData.clear();
                }
                break;
        }
        writeComm(currentComm);
    }

    /**
     * send receive data correct
     */
    private void sendReceiveDataCorrectComm() {
        // Acknowledges one record, using the same type byte as the running sync.
        currentComm = ProtocalTool.getReceiveDataCorrectProtocal(currentCommType);
        CURRENT_STATE = STATE_SEND_RECEIVE_DATA_CORRECT;
        writeComm(currentComm);
    }

    /**
     * send sync data correct
     */
    private void sendSyncDataCorrectComm() {
        // Sent only at the end of a sync whose caller asked for deletion.
        currentComm = ProtocalTool.getReceiveSyncDataCorrectProtocal(currentCommType);
        CURRENT_STATE = STATE_SEND_SYNC_DATA_CORRECT;
        writeComm(currentComm);
    }

    public void sendDeleteDataComm(byte dataType) {
        // Leaves currentCommType unchanged, so saveData and setIntentAction still use the type of
        // the last frame that set it.
        currentComm = ProtocalTool.getDeleteDataProtocal(dataType);
        CURRENT_STATE = STATE_SEND_DELETE_DATA_COMM;
        writeComm(currentComm);
    }

    public void startSyncSprotsDatas(boolean ifDeleteDataAfterSync) {
        // Stores the delete choice for the end of this sync, then asks the band for its record
        // count; WeltezoDataReceiver carries the sync from there. The three methods below work the
        // same way for their types.
        this.ifDeleteDataAfterSync = ifDeleteDataAfterSync;
        currentComm = ProtocalTool.getSyncSportsDataProtocal();
        currentCommType = (byte) 0XC1;
        CURRENT_STATE = STATE_REQUEST_SYNC_SPORTS;
        writeComm(currentComm);
    }

    public void startSyncSleepDatas(boolean ifDeleteDataAfterSync) {
        this.ifDeleteDataAfterSync = ifDeleteDataAfterSync;
        currentComm = ProtocalTool.getSyncSleepDataProtocal();
        currentCommType = (byte) 0XC2;
        CURRENT_STATE = STATE_REQUEST_SYNC_SLEEP;
        writeComm(currentComm);
    }

    public void startSyncHeartRateDatas(boolean ifDeleteDataAfterSync) {
        this.ifDeleteDataAfterSync = ifDeleteDataAfterSync;
        currentComm = ProtocalTool.getSyncHeartRateDataProtocal();
        currentCommType = (byte) 0XCC;
        CURRENT_STATE = STATE_REQUEST_SYNC_HEART_RATE;
        writeComm(currentComm);
    }

    public void startSyncEnvironmentDatas(boolean ifDeleteDataAfterSync) {
        this.ifDeleteDataAfterSync = ifDeleteDataAfterSync;
        currentComm = ProtocalTool.getSyncEnvironmentDataProtocal();
        currentCommType = (byte) 0XC5;
        CURRENT_STATE = STATE_REQUEST_SYNC_ENVIRONMENT;
        writeComm(currentComm);
    }

    /**
     * Requests the band to start a firmware upgrade with the given data packets.
     *
     * @throws Exception if the data list is null or empty
     */
    public void startFirmwareUpgrade(List<byte[]> dataList, boolean enableResumeUpgrade) throws Exception {
        // Only the request frame is sent here. The band's acceptance sets goUpgrade, and the
        // connection interval that leads to the start frame goes out at the next service
        // discovery.
        if (dataList == null || dataList.size() <= 0) {
            throw new Exception("data source error");
        }
        ShowLog.i(TAG, "firmware");
        this.enableResumeUpgrade = enableResumeUpgrade;
        this.dataList = dataList;
        this.isUpgrading = true;
        sendFirmwareUpgradeRequestComm();
    }

    private void sendFirmwareUpgradeRequestComm() {
        currentComm = ProtocalTool.getRequestUpgradeFirmwareProtocal();
        currentCommType = (byte) 0XC6;
        CURRENT_STATE = STATE_REQUEST_UPGRADE_FIRMWARE;
        writeComm(currentComm);
    }

    private void sendFirmwareUpgradeComm() {
        currentComm = ProtocalTool.getStartUpgradeFirmwareProtocal();
        currentCommType = (byte) 0XA1;
        CURRENT_STATE = STATE_START_UPGRADE_FIRMWARE;
        ShowLog.i(TAG, "send firmware upgrade comm");
        writeComm(currentComm);
    }

    /**
     * Sets the connection blank first; the upgrade starts once the band confirms it.
     *
     * @throws Exception if the data list is null or empty
     */
    public void sendFirmwareUpgradeComm(List<byte[]> dataList, boolean enableResumeUpgrade) throws Exception {
        // Unlike startFirmwareUpgrade, this sends no request frame. goUpgrade is set straight
        // away, so the band's confirmation of this interval write starts the upgrade.
        if (dataList == null || dataList.size() <= 0) {
            throw new Exception("data source error");
        }
        this.enableResumeUpgrade = enableResumeUpgrade;
        this.dataList = dataList;
        goUpgrade = true;
        isUpgrading = true;
        sendSetCommandBlankComm(defaultConnectionBlank);


    }

    private void sendFirmwareUpgradeLengthComm() {
        // The frame carries the number of packets, not their byte size; for example, 40 packets
        // send 40.
        currentComm = ProtocalTool.getSendFirmwareUpgradeDataLengthProtocal(dataList.size());
        ShowLog.i(TAG, "send firmware length " + dataList.size());
        currentCommType = (byte) 0XA1;
        CURRENT_STATE = STATE_SEND_FIRMWARE_LENGTH;
        writeComm(currentComm);
    }

    private void sendFirmwareUpgradeDatasComm() {
        // Sends the packet at upgradeNumber with its tag, then advances both, so afterward
        // upgradeNumber counts packets sent. Callers must keep the index below dataList.size();
        // the acknowledge handler checks for the end before calling.
        ShowLog.i(TAG, "send number - " + upgradeNumber + " - ");
        currentComm = ProtocalTool.getFirmwareUpgradeProtocalByData(dataList.get(upgradeNumber), upgradeTag);
        currentCommType = (byte) 0XA1;
        CURRENT_STATE = STATE_SEND_FIRMWARE_DATA;
        writeComm(currentComm);
        upgradeNumber++;
        upgradeTag = byteList[upgradeNumber % 10];
    }

    private void sendFirmwareUpgradeFinishComm() {
        ShowLog.i(TAG, "send finish comm");
        // Does not change CURRENT_STATE, so it stays at STATE_SEND_FIRMWARE_DATA until a reply
        // parses or the success action resets it.
        currentComm = ProtocalTool.getSendFirmwareUpgradeFinishProtocal();
        currentCommType = (byte) 0XA1;
        writeComm(currentComm);
    }

    public void sendQueryMainPageData() {
        // Type B7. Like the other single-frame commands, a failed parse keeps the state set for a
        // replay after reconnecting.
        currentComm = ProtocalTool.getQueryMainPageDataProtocal();
        currentCommType = (byte) 0XB7;
        CURRENT_STATE = STATE_QUERY_MAIN_PAGE_DATA;
        ShowLog.i(TAG, "send query main page data comm");
        writeComm(currentComm);
    }

    /**
     * query basic calorie
     */
    public void sendQueryBasicCalorieComm() {
        // Type 93. The state set here only serves to mark the frame as pending for a replay after
        // reconnecting.
        currentComm = ProtocalTool.getQueryBasicCalorieProtocal();
        currentCommType = (byte) 0X93;
        CURRENT_STATE = STATE_SET_BASIC_CALORIE;
        ShowLog.i(TAG,"send query basic calorie comm");
        writeComm(currentComm);
    }


    /**
     * ======================================== filter sync data ========================================
     */

    public boolean getIsUpgradingState() {
        return isUpgrading;
    }

    private Intent setIntentAction(Intent intent) {
        // Maps the sync type byte to its success action. Any other type leaves the intent's action
        // unchanged, which for the receiver's new intent means it has none.
        switch (currentCommType) {
            case (byte) 0XC1:
                intent.setAction(ACTION_RECEIVE_SYNC_SPORTS_DATA_SUCCESS);
                break;
            case (byte) 0XC2:
                intent.setAction(ACTION_RECEIVE_SYNC_SLEEP_DATA_SUCCESS);
                break;
            case (byte) 0XC5:
                intent.setAction(ACTION_RECEIVE_SYNC_ENVIRONMENT_DATA_SUCCESS);
                break;
            case (byte) 0XCC:
                intent.setAction(ACTION_RECEIVE_SYNC_HEART_RATE_SUCCESS);
                break;
        }
        return intent;
    }

    /**
     * save sync data
     */
    private void saveData(Intent dataIntent) {
        // Casts the serialized record to the class for the current sync type. This relies on
        // sendAllowSyncDatasComm having created the list earlier in the same sync.
        switch (currentCommType) {
            case (byte) 0XC1:
                Sports sports = (Sports) dataIntent.getSerializableExtra("data_after_analyze");
                mSportsData.add(sports);

                break;
            case (byte) 0XC2:
                Sleep sleep = (Sleep) dataIntent.getSerializableExtra("data_after_analyze");
                mSleepData.add(sleep);
                break;
            case (byte) 0XC5:
                Environment environment = (Environment) dataIntent.getSerializableExtra("data_after_analyze");
                mEnvironmentData.add(environment);
                break;
            case (byte) 0XCC:
                HeartRate heartRate = (HeartRate) dataIntent.getSerializableExtra("data_after_analyze");
                mHeartRateData.add(heartRate);
                break;
        }
    }

    /**
     * These getters return the live lists, not copies. The next sync of the same type empties them
     * in place.
     */
    public List<Sports> getSprotsData() {
        return mSportsData;
    }

    public List<Sleep> getSleepData() {
        return mSleepData;
    }

    public List<HeartRate> getHeartRateData() {
        return mHeartRateData;
    }

    public List<Environment> getEnvironmentData() {
        return mEnvironmentData;
    }


}

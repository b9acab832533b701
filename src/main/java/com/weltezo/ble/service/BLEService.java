/*
 * Keeps one GATT link to a band and runs a request and reply command protocol over it, with one
 * write characteristic and one notified characteristic. CONNECTION_STATE moves from 1001 to 1003
 * in connectBLE, and to 1002 in onServicesDiscovered once the write characteristic is found. Drops
 * and failures send it back to 1001 through reconnectBLE, which makes up to three attempts. Most
 * send methods record the frame in currentComm, its type byte in currentCommType and a State
 * constant in CURRENT_STATE before calling writeComm. That lets timeout and check-error broadcasts
 * resend the same frame. Notifications go to the data helper, and its result broadcasts reach the
 * inner receiver, which steps data sync and firmware upgrade forward.
 */
package com.weltezo.ble.service;

import android.annotation.SuppressLint;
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.weltezo.ble.entity.Environment;
import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.weltezo.ble.tools.HeartBeatTimerManager;
import com.weltezo.ble.tools.WeltezoDataHelper;
import com.weltezo.ble.tools.ProtocalTool;
import com.zenmeno.bracelet.utils.ShowLog;
import com.weltezo.ble.tools.TimerManager;
import com.weltezo.ble.tools.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that owns the one GATT link to the band. It sends the protocol commands, retries
 * them on timeout or check errors, and collects synced records. Results from WeltezoDataHelper
 * arrive as broadcasts, and outcomes are sent out as broadcasts too.
 */
public class BLEService extends Service implements Action, State {

    private static final String TAG = "BLEService";
    /**
     * Returned by every onBind call. Clients in the same process cast it to LocalBinder to reach
     * this instance directly.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter = null;
    private BluetoothGatt bluetoothGatt;
    private TimerManager timerManager;
    /**
     * Holds the address in upper case, because BluetoothAdapter.getRemoteDevice rejects addresses
     * with lower-case hex digits.
     */
    private String deviceAddress = "";
    private int mDeviceType = 0; //0 S3, 1 G1
    /**
     * When true, a newly ready connection first sets the connection blank, and the
     * set-connect-blank reply then starts the upgrade command. Both are skipped while it is false.
     */
    private boolean goUpgrade = false;
    /**
     * Set by each sync request; when true, the end of a sync sends the sync-data-correct frame to
     * the band.
     */
    private boolean ifDeleteDataAfterSync = false;
    private final WeltezoDataReceiver receiver = new WeltezoDataReceiver();
    /**
     * Index of the next packet in dataList to send. It is 0 before any packet goes out and equals
     * dataList.size() after the last one.
     */
    private int upgradeNumber = 0;
    /**
     * Tag carried by the next packet, kept equal to byteList[upgradeNumber % 10] whenever the
     * upgrade steps move upgradeNumber.
     */
    private byte upgradeTag = 0;
    /**
     * Set by both upgrade entry methods. Cleared on upgrade success, on a low-power refusal, or
     * when either resend path runs out of tries.
     */
    private boolean isUpgrading = false;
    // frame tags cycled through the firmware upgrade packets
    private static final byte[] byteList = {(byte) 0x19, (byte) 0x29, (byte) 0x39, (byte) 0x49,
            (byte) 0x59, (byte) 0x69, (byte) 0x79, (byte) 0x89, (byte) 0x99, (byte) 0xA9,};
    /**
     * Firmware packets in send order. The list passed in is held as is, and packet upgradeNumber
     * is read from it on each send.
     */
    private List<byte[]> dataList;
    /**
     * Last frame handed to writeComm. Both resend paths write it again unless they are in the ack
     * state.
     */
    private byte[] currentComm;
    /**
     * Type byte of the exchange in progress. It picks which sync list is reset, which success
     * action is broadcast, and which allow, ack and resend frames are built. Heartbeat and
     * incoming-call sends leave it unchanged.
     */
    private byte currentCommType;

    /**
     * Limits whole-sync restarts after a total-length error. The counter is incremented before the
     * check, so after connectBLE resets it to 0, errors 1 and 2 restart the sync and error 3 gives
     * up.
     */
    private static final int MAX_RESEND_TIMES = 3;
    /**
     * reconnectBLE tries while the counter is 0, 1 or 2, so three attempts are made before it
     * falls back to disconnect.
     */
    private static final int MAX_RECONNECT_TIMES = 3;
    /**
     * requestResendComm checks before incrementing. A counter reset to 0 by a fresh reply allows
     * three resends, and the fourth failure broadcasts the resend timeout.
     */
    private static final int MAX_SEND_COMMAND_TIMES = 3;
    /**
     * Limit for requestResendCommForCheckData, counted the same way as the send limit, so three
     * resends happen before the data-check-error broadcast.
     */
    private static final int MAX_DATA_CHECK_ERROR_TIMES = 3;
    /**
     * Static, so it survives across service instances. Replies do not reset it; only
     * reSetCurrentDataCheckErrorTimes does, which the check-data path also calls when it gives up.
     */
    private static int CURRENT_DATA_CHECK_ERROR_TIMES = 0;

    /**
     * Reset to 0 by connectBLE, by a successful discovery and by silentConn. It is set to 999 on a
     * GATT error status so that reconnectBLE stops at once.
     */
    private int CURRENT_RECONNECT_TIMES = 0;
    /**
     * Starts at 1 and is reset to 0 by every notification from the read characteristic, so a fresh
     * reply gives the full three resends.
     */
    private int CURRENT_SEND_COMMAND_TIMES = 1;
    /**
     * Starts at 1 until the first connectBLE sets it to 0. Before that, only one sync restart fits
     * under MAX_RESEND_TIMES.
     */
    private int CURRENT_RESEND_TIMES = 1;

    /**
     * Found by setDefaultService. While it is null the link is not usable, and writeComm
     * disconnects instead of writing.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Public and static, so other classes read it directly. It is 1001 when idle or after a
     * disconnect, 1003 while connectBLE is connecting, and 1002 once discovery has found the write
     * characteristic.
     */
    public static int CONNECTION_STATE = 1001;
    /**
     * Holds the State constant of the last send. It goes back to 10001 on disconnect, on a
     * finished upgrade and when a retry path gives up.
     */
    public static int CURRENT_STATE = 10001;
    /**
     * Sent as 15 / 1.25 = 12 units by sendSetCommandBlankComm(int).
     */
    private static final int defaultConnectionBlank = 15; //default connection blank in ms

    /**
     * Set by connectBLE when braceletType is 1. It lets silentConn restart the reconnect cycle
     * after the retries are used up.
     */
    private boolean silentConn = false;
    /**
     * Keeps the disconnect broadcast to one per connectBLE call; connectBLE clears it again.
     */
    private boolean activeDisConnTag = false;

    /**
     * While true, reconnectBLE disconnects instead of retrying and silentConn does nothing. A
     * successful service discovery clears it.
     */
    private boolean isBandRequest = false;

    /**
     * These four lists collect records during a sync. sendAllowSyncDatasComm creates or clears
     * them, saveData appends to them, and getData swaps in the helper's list at sync end.
     */
    private ArrayList<Sports> mSportsData;
    private ArrayList<Sleep> mSleepData;
    private ArrayList<HeartRate> mHeartRateData;
    private ArrayList<Environment> mEnvironmentData;

    /**
     * Created lazily on the first type-1 connection with mHandler. It is paused while connecting
     * or disconnected, and resumed after most writes to a type-1 band.
     */
    private HeartBeatTimerManager heartBeatTimerManager;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 1004 sends a heartbeat only while CONNECTION_STATE is 1002; any other what
            // value is ignored.
            switch (msg.what) {
                case 1004:
                    if (CONNECTION_STATE == 1002) {
                        sendHeartBeatComm();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The base implementation returns false, so onRebind is not called when clients bind
        // again.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShowLog.init(this);
        // If the system has no BluetoothManager, adapter stays null, checkBle returns false and
        // connectBLE disconnects instead of connecting.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
        timerManager = TimerManager.getInstance(this);
        // The app's own signature permission is required of the sender, so only broadcasts from
        // apps signed with the app's key reach these receivers.
        registerReceiver(receiver, getIntentFilter(), "com.zenmeno.bracelet.permission.BLE_BROADCAST", null);
        // The call-state actions get their own receiver, which acts only while CONNECTION_STATE is
        // 1002.
        registerReceiver(callReceiver, getIncomingCallFilter(), "com.zenmeno.bracelet.permission.BLE_BROADCAST", null);

    }

    /**
     * Lists the helper's parsing results, the timer broadcasts and the upgrade steps handled by
     * the inner receiver. ACTION_STATE_CHANGED and the incoming-phone action are received here but
     * fall through without effect.
     */
    private IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        //receive the result of this time service helper's data analyze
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
        filter.addAction("com.zenmeno.ble.action_data_check_error");
        filter.addAction("com.zenmeno.ble.action_connection_timeout");
        filter.addAction("com.zenmeno.ble.action_send_command_timeout");
        filter.addAction("com.zenmeno.ble.action_auto_disconnect_ble");
        filter.addAction("com.zenmeno.ble.action_receive_set_connect_blank");
        filter.addAction("com.zenmeno.ble.action_receive_incoming_phone");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Static so code without a service instance can clear the check-error count before starting a
     * new exchange.
     */
    public static void reSetCurrentDataCheckErrorTimes() {
        CURRENT_DATA_CHECK_ERROR_TIMES = 0;
    }

    /**
     * be called to set the maximum time of the connect timer
     *
     * @param times
     */
    public void setConnectionTimes(int times) {
        timerManager.setMaxConnectTime(times);
    }

    /**
     * be called to set the auto disconnect ble timer's times
     *
     * @param times
     */
    public void setAutoDisconnectBLETimes(int times) {
        timerManager.setAutoDisconnectTimes(times);
    }

    /**
     * be called to connect band, according to the address
     *
     * @param address
     * @param isBandRequest pause auto-reconnect because of request
     * @param braceletType  the type of bracelet , 0：S3  ,1 ：G1
     * @throws Exception
     */
    public void connectBLE(final String address, boolean isBandRequest, int braceletType) throws Exception {
        // Paused so no heartbeat is written while the link is being rebuilt.
        if (heartBeatTimerManager != null) {
            heartBeatTimerManager.pauseTimer();
        }
        // Cancels the connect timer so a timeout from an earlier attempt cannot fire during this
        // one.
        timerManager.cancelConnectTimer();
        this.isBandRequest = isBandRequest;
        this.mDeviceType = braceletType;
        if (mDeviceType == 1) {
            silentConn = true;
        }
        // A null or empty address throws before deviceAddress or any counter is changed.
        // isBandRequest and the device type have already been stored by then.
        if (TextUtils.isEmpty(address)) {
            throw new Exception("illegal parameter");
        }
        this.deviceAddress = address.toUpperCase();
        // A fresh request gets all three reconnect attempts and a full sync-restart budget, and
        // the disconnect broadcast may fire again.
        this.CURRENT_RECONNECT_TIMES = 0;
        this.CURRENT_RESEND_TIMES = 0;
        this.activeDisConnTag = false;
        // The private overload does nothing unless CONNECTION_STATE is 1001, so calling this while
        // connecting or connected only updates the fields above.
        connectBLE();
    }

    /**
     * Shared by every connectGatt call. Its methods react according to CONNECTION_STATE rather
     * than to which connection reported.
     */
    private final BluetoothGattCallback callBack = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status, whatever newState is, sets the reconnect count to 999. Since
            // 999 is not below 3, reconnectBLE goes straight to disconnect and then silentConn.
            // For a type-1 band silentConn resets the count to 0 and starts over.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        ShowLog.i(TAG, "state: device connected ");
                        // A connect report is acted on only while connecting (1003). Reports
                        // arriving in other states are ignored.
                        if (CONNECTION_STATE == 1003) {
                            if (bluetoothGatt == null) {
                                bluetoothGatt = gatt;
                            }
                            if (bluetoothGatt != null) {
                                // Discovery waits 2000 ms. The state is checked again inside
                                // because a disconnect or timeout in that window sets it back to
                                // 1001.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShowLog.i(TAG, " delay 2000 ms -> to discover services ");
                                        if (CONNECTION_STATE == 1003 && bluetoothGatt != null) {
                                            bluetoothGatt.discoverServices();
                                        }
                                    }
                                }, 2000);
                            }
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        ShowLog.w(TAG, "state: device disconnected");
                        timerManager.cancelAutoDisconnectBLETimer();
                        timerManager.cancelConnectTimer();
                        timerManager.cancelSendCommandTimer();
                        CURRENT_STATE = 10001;
                        // A drop while not 1001 is unexpected, so the state is reset and a
                        // reconnect starts. When disconnect() has already set 1001, the GATT is
                        // only closed, which is how an active disconnect ends.
                        if (CONNECTION_STATE != 1001) {
                            CONNECTION_STATE = 1001;
                            gattClose();
                            reconnectBLE();
                        } else {
                            gattClose();
                        }
                        break;
                    default:
                        break;
                }

            } else {
                ShowLog.e(TAG, " the status error " + status);
                CURRENT_RECONNECT_TIMES = 999;
                reconnectBLE();
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ShowLog.i(TAG, " service discover " + status);
            // Discovery results outside a connect attempt, or with an error status, return early.
            // The connect timer started in connectBLE keeps running in that case.
            if (CONNECTION_STATE != 1003) {
                ShowLog.w(TAG, " return  --> CONNECTION_STATE : " + CONNECTION_STATE);
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                ShowLog.w(TAG, " return  --> the status error ");
                return;
            }
            setDefaultService();
            // Without a write characteristic the link is left at 1003 and the connect timer is not
            // cancelled.
            if (writeCharacteristic == null) {
                ShowLog.w(TAG, " return  --> the writeCharacteristic is null");
                return;
            }
            timerManager.cancelConnectTimer();
            timerManager.cancelSendCommandTimer();
            CURRENT_RECONNECT_TIMES = 0;
            // Cleared so that later drops reconnect automatically again.
            isBandRequest = false;
            CONNECTION_STATE = 1002;
            // The connect broadcast waits 300 ms and is sent only if the link is still 1002. When
            // an upgrade is pending, the blank is set first, and its reply starts the upgrade
            // through the receiver.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CONNECTION_STATE == 1002) {
                        sendBleBroadcast("com.zenmeno.ble.action_device_connect");
                        if (goUpgrade) {
                            sendSetCommandBlankComm(defaultConnectionBlank);      //upgrade: change the connection blank first
                        }
                    }
                }
            }, 300);
            switch (mDeviceType) {
                case 0:
                    //S3 band does not need to send heart beat command
                    if (heartBeatTimerManager != null) {
                        heartBeatTimerManager.pauseTimer();
                    }
                    break;
                case 1:
                    //G1 band needs periodic heart beat commands to check the status of the bluetooth connection
                    if (heartBeatTimerManager == null) {
                        heartBeatTimerManager = HeartBeatTimerManager.getInstance(mHandler);
                    }
                    heartBeatTimerManager.startTimer();
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Null values are skipped. Every other notification is logged and passed on, whichever
            // characteristic it came from.
            if (characteristic != null && characteristic.getValue() != null) {
                ShowLog.i(TAG, "characteristic changed, value = " + Tool.bytesToHexString(characteristic.getValue()));
                handleReceiveData(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // For a type-1 band, any written frame longer than four bytes whose byte 4 is not -65
            // resumes the heartbeat timer.
            if (mDeviceType == 1) {
                if (characteristic != null && characteristic.getValue() != null && characteristic.getValue().length > 4 && characteristic.getValue()[4] != -65) {
                    if (heartBeatTimerManager != null) {
                        heartBeatTimerManager.resumeTimer();
                    }
                }
            }
        }
    };

    /**
     * Every path into a new connection passes through here, so the heartbeat is paused first.
     */
    private void connectBLE() {
        if (heartBeatTimerManager != null) {
            heartBeatTimerManager.pauseTimer();
        }
        if (CONNECTION_STATE == 1001) {
            // A missing adapter or address ends in disconnect, which broadcasts once and leaves
            // the state at 1001.
            if (adapter == null || TextUtils.isEmpty(deviceAddress)) {
                ShowLog.w(TAG, "connect device error");
                disconnect();
                return;
            }
            final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
            if (device == null) {
                ShowLog.w(TAG, "connect device error");
                disconnect();
                return;
            }
            ShowLog.w(TAG, "attempt to connect device " + deviceAddress);
            // CONNECTION_STATE becomes 1003 before the delay, so repeat calls in the 800 ms window
            // take the "connecting or connected" branch. gattClose then drops any earlier GATT
            // object.
            CONNECTION_STATE = 1003;
            gattClose();
            // The connect timer covers the 800 ms delay as well as the connection itself.
            timerManager.startConnectTimer();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CONNECTION_STATE == 1003) {
                        ShowLog.w(TAG, "delay 800 ms: " + deviceAddress);
                        // autoConnect is false, so this is a direct connection attempt. The 1003
                        // check skips it if a disconnect or timeout came during the delay.
                        bluetoothGatt = device.connectGatt(BLEService.this, false, callBack);
                    }
                }
            }, 800);
        } else {
            ShowLog.w(TAG, " device is connecting or connected");
        }
    }

    /**
     * Synchronized because it is entered from GATT callbacks, from the receiver's timeout case and
     * from silentConn.
     */
    private synchronized void reconnectBLE() {
        timerManager.cancelConnectTimer();
        if (isBandRequest) {
            ShowLog.i(TAG, "isBindRequest -> stop connect");
            disconnect();
            return;
        }
        // Also ensures adapter is non-null before startLeScan below.
        if (!checkBle()) {
            ShowLog.w(TAG, " checkBle is false ");
            disconnect();
            return;
        }
        // The count moves from 0 to 1 to 2 to 3 across attempts. On the fourth call 3 is not below
        // 3, so the else branch gives up.
        if (CURRENT_RECONNECT_TIMES < MAX_RECONNECT_TIMES) {
            ShowLog.i(TAG, "reconnect,times -> " + CURRENT_RECONNECT_TIMES);
            // On API 19 the device is connected again at once, with no scan first.
            if (Build.VERSION.SDK_INT == 19) {
                CURRENT_RECONNECT_TIMES++;
                connectBLE();
                return;
            }
            // A one-second LE scan runs before each attempt, and its results are not used. If a
            // scan is already running, it is stopped and the attempt starts at once.
            if (!isScanning) {
                ShowLog.w(TAG, " to startLeScan 1000 ms ");
                adapter.startLeScan(leScanCallback);
                isScanning = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                        CURRENT_RECONNECT_TIMES++;
                        connectBLE();
                    }
                }, 1000);
            } else {
                stopScan();
                CURRENT_RECONNECT_TIMES++;
                connectBLE();
            }
        } else {
            ShowLog.w(TAG, " reconnect times than 3 ");
            // disconnect broadcasts, and silentConn may then restart the cycle for a type-1 band.
            disconnect();
            silentConn();
        }
    }

    /**
     * be called to disconnect ble
     */
    public void disconnect() {
        ShowLog.i(TAG, "attempt to disconnect device");
        timerManager.cancelAutoDisconnectBLETimer();
        timerManager.cancelConnectTimer();
        timerManager.cancelSendCommandTimer();
        if (heartBeatTimerManager != null) {
            heartBeatTimerManager.pauseTimer();
        }
        CURRENT_STATE = 10001;
        // Set to 1001 before bluetoothGatt.disconnect, so the STATE_DISCONNECTED callback takes
        // the close-only branch instead of reconnecting. The GATT is closed there, not here.
        CONNECTION_STATE = 1001;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        if (!activeDisConnTag) {
            activeDisConnTag = true;
            sendBleBroadcast("com.zenmeno.ble.action_device_disconnect");
        }
    }


    /**
     * silent reconnect band for G1
     */
    private void silentConn() {
        // All four conditions must hold. Because the count is reset to 0, each exhausted cycle
        // starts another full three-attempt cycle for as long as they hold.
        if (silentConn && !isBandRequest && checkBle() && mDeviceType == 1) {
            CURRENT_RECONNECT_TIMES = 0;
            ShowLog.w(TAG, " silent conn ");
            gattClose();
            reconnectBLE();
        }
    }

    /**
     * stops automatic reconnection
     */
    public void reStartBluetooth() {
        // Only sets the flag. The next reconnectBLE then disconnects instead of retrying, until a
        // successful discovery or a connectBLE call with false clears it.
        isBandRequest = true;
    }

    /**
     * clear gatt connect
     */
    private void gattClose() {
        // Disconnects, refreshes the device cache through Tool and closes the GATT, then sets the
        // field to null. Later writes then see no GATT and disconnect.
        ShowLog.w(TAG, " gatt close ");
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            Tool.refreshDeviceCache(bluetoothGatt);
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }
    }

    private boolean isScanning = false;
    /**
     * Scan results are ignored. The callback only stops a scan that keeps reporting after
     * isScanning was cleared.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            if (!isScanning) {
                stopScan();
            }
        }
    };

    private void stopScan() {
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        // The flag is cleared even when adapter is null, so a later reconnectBLE may start a new
        // scan.
        isScanning = false;
        ShowLog.i(TAG, "scan finish");
    }

    private boolean checkBle() {
        return adapter != null && adapter.isEnabled();
    }


    private void handleReceiveData(BluetoothGattCharacteristic characteristic) {

        // Only notifications whose UUID matches the S3 read constant are handled. Any reply resets
        // the send-retry count to 0.
        if ((UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_READ_UUID)).equals(characteristic.getUuid())) {
            CURRENT_SEND_COMMAND_TIMES = 0;
            // The send timer is cancelled for frames longer than four bytes unless byte 4 is -65.
            // Those frames leave the timer running.
            if (characteristic.getValue().length > 4 && characteristic.getValue()[4] != -65) {
                timerManager.cancelSendCommandTimer();
            }
            // The helper parses the bytes and reports through the broadcasts handled by the inner
            // receiver.
            WeltezoDataHelper.getInstance(getApplicationContext()).handleReceiveData(characteristic.getValue());
        }
    }

    /**
     * write data to the ble module
     *
     * @param b is the data to be sent
     */
    public void writeComm(byte[] b) {
        if (writeCharacteristic != null) {
            // The value is stored on the shared characteristic before the write. A null
            // characteristic falls through to the disconnect below.
            writeCharacteristic.setValue(b);
        }
        try {
            // The send timer is started for every command except while CURRENT_STATE is
            // STATE_SEND_HEART_BEAT, the state sendHeartBeatComm sets.
            if (CURRENT_STATE != STATE_SEND_HEART_BEAT) {
                timerManager.startSendCommandTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bluetoothGatt != null && writeCharacteristic != null) {
            // On false the frame was not queued. The timer is cancelled and, 50 ms later,
            // requestResendComm counts this as one of the three resend tries.
            final boolean success = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            ShowLog.i(TAG, "write value = " + Tool.bytesToHexString(b) + " --- " + success);
            if (!success) {
                timerManager.cancelSendCommandTimer();
                mHandler.postDelayed(requestResendRunnable, 50);
            }
        } else {
            ShowLog.w(TAG, "Gatt or Characteristic is null");
            disconnect();
        }
    }

    /**
     * No send timer and no resend when the write returns false. Used for the heartbeat and the
     * sync-data-correct frame.
     */
    public void writeCommWithNoTimer(byte[] b) {
        if (bluetoothGatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(b);
            final boolean success = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            ShowLog.i(TAG, "write value = " + Tool.bytesToHexString(b) + " --- " + success);
        } else {
            ShowLog.w(TAG, "Gatt or Characteristic is null");
            disconnect();
        }

    }

    public int getConnectionState() {
        return CONNECTION_STATE;
    }

    public boolean getIsUpgradingState() {
        return isUpgrading;
    }

    /**
     * Clears the write characteristic first, so a failed or partial discovery leaves it null and
     * onServicesDiscovered stops there.
     */
    private void setDefaultService() {
        writeCharacteristic = null;
        if (bluetoothGatt == null) {
            ShowLog.w(TAG, " error : bluetoothGatt is null ！");
            return;
        }
        final List<BluetoothGattService> services = bluetoothGatt.getServices();
        if (services == null || services.isEmpty()) {
            ShowLog.w(TAG, " error : getServices is empty ！");
            return;
        }
        // Scans every characteristic of every service. When several match a UUID, the last one
        // found wins.
        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                switch (mDeviceType) {
                    case 0:
                        if ((UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_READ_UUID)).equals(characteristic.getUuid())) {
                            ShowLog.i(TAG, "READ UUID S3 - Properties: " + characteristic.getProperties());
                            // Notification is enabled locally and also written to the client
                            // configuration descriptor, when the band has one, so the band sends
                            // notifications.
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(WeltezoBandAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bluetoothGatt.writeDescriptor(descriptor);
                            }
                        } else if ((UUID.fromString(WeltezoBandAttributes.WELTEZO_BAND_WRITE_UUID)).equals(characteristic.getUuid())) {
                            writeCharacteristic = characteristic;
                        }
                        break;
                    case 1:
                        if ((UUID.fromString(WeltezoBandAttributes.READ_G1_UUID)).equals(characteristic.getUuid())) {
                            ShowLog.i(TAG, "READ UUID G1 - Properties: " + characteristic.getProperties());
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(WeltezoBandAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bluetoothGatt.writeDescriptor(descriptor);
                            }
                        } else if ((UUID.fromString(WeltezoBandAttributes.WRITE_G1_UUID)).equals(characteristic.getUuid())) {
                            writeCharacteristic = characteristic;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Most commands follow this pattern: build the frame, record its type byte and state, then
     * writeComm. The state chooses how resends behave, and the type byte is read by the receiver.
     */
    public void sendTimeSyncComm() {
        if (mDeviceType == 0) {
            currentComm = ProtocalTool.getTimeSyncProtocal();
        } else {
            currentComm = ProtocalTool.getTimeSyncProtocalG1();
        }
        currentCommType = -54;
        CURRENT_STATE = STATE_SYNC_TIME;
        writeComm(currentComm);
    }

    public void sendQueryBatteryComm() {
        currentComm = ProtocalTool.getQueryBatteryProtocal();
        currentCommType = -55;
        CURRENT_STATE = STATE_QUERY_BATTERY;
        writeComm(currentComm);
    }

    public void sendQueryVersionComm() {
        currentComm = ProtocalTool.getQueryVersionProtocal();
        currentCommType = -92;
        CURRENT_STATE = STATE_QUERY_VERSION;
        writeComm(currentComm);
    }

    public void sendQueryWeltezoStateComm() {
        currentComm = ProtocalTool.getQueryWeltezoStateProtocal();
        currentCommType = -94;
        CURRENT_STATE = STATE_QUERY_WELTEZO_STATE;
        writeComm(currentComm);
    }

    public void sendTransferWeltezoToUseModeComm() {
        currentComm = ProtocalTool.getTransferWeltezoToUseModeProtocal();
        currentCommType = -83;
        CURRENT_STATE = STATE_TRANSFER_WELTEZO_TO_USE_MODE;
        writeComm(currentComm);
    }

    public void sendGeneratePinWordComm() {
        currentComm = ProtocalTool.getGeneratePinWordProtocal();
        currentCommType = -76;
        CURRENT_STATE = STATE_GENERATE_PIN_WORD;
        writeComm(currentComm);
    }

    public void sendVerifyPinWordComm(String pinString) {
        // Tool converts the PIN text into bytes before the frame is built.
        byte[] pinBytes = Tool.transferPinStringToBytes(pinString);
        currentComm = ProtocalTool.getVerifyPinWordProtocal(pinBytes);
        currentCommType = -75;
        CURRENT_STATE = STATE_VERIFY_PIN_WORD;
        writeComm(currentComm);
    }

    public void sendQueryBasicInfoComm() {
        currentComm = ProtocalTool.getBasicInfoProtocal((byte) (1));
        currentCommType = -78;
        CURRENT_STATE = STATE_QUERY_BASIC_INFO;
        writeComm(currentComm);
    }

    public void sendSetBasicInfoComm(int height, int weight) {
        // Only the first byte from Tool.getBytes is sent for height and weight.
        byte heightByte = (Tool.getBytes(height, false))[0];
        byte weightByte = (Tool.getBytes(weight, false))[0];
        currentComm = ProtocalTool.getBasicInfoProtocal((byte) (2), heightByte, weightByte);
        currentCommType = -78;
        CURRENT_STATE = STATE_SET_BASIC_INFO;
        writeComm(currentComm);
    }

    /**
     * Sets STATE_SET_CONNECT_BLANK, and the band's reply arrives as the set-connect-blank
     * broadcast the upgrade flow waits for.
     */
    private void sendSetCommandBlankComm(byte timeBlankbyte1, byte timeBlankbyte2) {
        currentComm = ProtocalTool.getSetCommandBlankProtocal(timeBlankbyte1, timeBlankbyte2);
        currentCommType = -70;
        CURRENT_STATE = STATE_SET_CONNECT_BLANK;
        writeComm(currentComm);
    }

    public void sendSetCommandBlankComm(int timeBlank) {
        // the band expects the blank in units of 1.25 ms
        byte[] b = Tool.getBytes((int) (timeBlank / 1.25), false);
        sendSetCommandBlankComm(b[0], b[1]);
    }

    public void sendQueryUnitComm() {
        currentComm = ProtocalTool.getUnitProtocal();
        currentCommType = -77;
        CURRENT_STATE = STATE_QUERY_UNIT;
        writeComm(currentComm);
    }

    public void sendQueryNotice() {
        currentComm = ProtocalTool.getQueryNoticeProtocal();
        currentCommType = -110;
        CURRENT_STATE = STATE_QUERY_NOTICE;
        writeComm(currentComm);
    }

    public void sendSetNoticeComm(int heartRate, int step, int temp, int type) {
        byte heartRate_b = (Tool.getBytes(heartRate, false))[0];
        byte[] step_b = Tool.getBytes(step, false);
        // The temperature threshold goes through Tool.getTempRange with the unit type.
        byte temp_b = Tool.getTempRange(temp, type);
        currentComm = ProtocalTool.getSetNoticeProtocal(heartRate_b, step_b, temp_b);
        currentCommType = -110;
        CURRENT_STATE = STATE_SET_NOTICE;
        writeComm(currentComm);
    }

    public void sendSetHeartRateMenuseFreqComm(int heartRateMenuseFreq) {
        byte heartRateMenuseFreqByte = (Tool.getBytes(heartRateMenuseFreq, false))[0];
        currentComm = ProtocalTool.getSetHeartRateMenuseFreqProtocal(heartRateMenuseFreqByte);
        currentCommType = -101;
        CURRENT_STATE = STATE_SEND_HEARTRATE_FREQ;
        writeComm(currentComm);
    }

    public void sendQueryHeartRateMenuseFreqComm() {
        currentComm = ProtocalTool.getQueryHeartRateMenuseFreqProtocal();
        currentCommType = -101;
        CURRENT_STATE = STATE_SEND_QUERY_HEARTRATE_FREQ;
        writeComm(currentComm);
    }

    public void sendQueryNoticeG1() {
        currentComm = ProtocalTool.getQueryNoticeG1Protocal();
        currentCommType = -107;
        CURRENT_STATE = STATE_QUERY_NOTICE_DATA;
        writeComm(currentComm);
    }

    public void setSetNoticeG1Comm(int phone, int lose, int sedentary) {
        byte phone_b = (Tool.getBytes(phone, false))[0];
        byte lose_b = (Tool.getBytes(0, false))[0];
        byte sedentary_b = (Tool.getBytes(sedentary, false))[0];
        currentComm = ProtocalTool.getSetNoticeG1Protocal(phone_b, sedentary_b, lose_b);
        currentCommType = -110;
        CURRENT_STATE = STATE_SET_NOTICE_DATA;
        writeComm(currentComm);
    }

    public void sendSetBasicMetabolicComm(int metabolic) {
        byte[] metabolic_b = Tool.getBasicMetabolicForHour(metabolic);
        currentComm = ProtocalTool.getSetBasicMetabolicProtocal(metabolic_b);
        currentCommType = -109;
        CURRENT_STATE = STATE_SET_BASIC_METABOLIC;
        writeComm(currentComm);
    }

    public void sendQueryStepLength() {
        currentComm = ProtocalTool.getQueryStepLengthProtocal();
        currentCommType = -111;
        CURRENT_STATE = STATE_QUERY_STEP_LENGTH;
        writeComm(currentComm);
    }

    public void sendSetStepLengthComm(float length) {
        // The cast truncates, so a length of 65.9 is sent as 65.
        currentComm = ProtocalTool.getSetStepLengthProtocal((int) length);
        currentCommType = -111;
        CURRENT_STATE = STATE_SET_STEP_LENGTH;
        writeComm(currentComm);
    }

    public void sendSetStepLengthComm(float length, float runLength) {
        currentComm = ProtocalTool.getSetStepLengthProtocal((int) length, (int) runLength);
        currentCommType = -111;
        CURRENT_STATE = STATE_SET_STEP_LENGTH;
        writeComm(currentComm);
    }

    public void sendSetUnitComm(int unitCode) {
        currentComm = ProtocalTool.getUnitProtocal(unitCode);
        currentCommType = -77;
        CURRENT_STATE = STATE_SET_UNIT;
        writeComm(currentComm);
    }

    public void sendQueryEnvironmentShowTypeComm() {
        currentComm = ProtocalTool.getEnvironmentShowTypeProtocal();
        currentCommType = -72;
        CURRENT_STATE = STATE_QUERY_ENVIRONMENT_SHOW_TYPE;
        writeComm(currentComm);
    }

    public void sendSetEnvironmentShowTypeComm(int typeCode) {
        currentComm = ProtocalTool.getEnvironmentShowTypeProtocal(typeCode);
        currentCommType = -72;
        CURRENT_STATE = STATE_SET_ENVIRONMENT_SHOW_TYPE;
        writeComm(currentComm);
    }

    public void sendQueryFemaleMenstrualComm() {
        currentComm = ProtocalTool.getFemaleMenstrualProtocal();
        currentCommType = -79;
        CURRENT_STATE = STATE_QUERY_FEMALE_MENSTRUAL;
        writeComm(currentComm);
    }

    public void sendSetFemaleMenstrualOnComm(int menstrualCycle, int menstrualNextDay) {
        currentComm = ProtocalTool.getFemaleMenstrualProtocal(true, menstrualCycle, menstrualNextDay);
        currentCommType = -79;
        CURRENT_STATE = STATE_SET_FEMALE_MENSTRUAL;
        writeComm(currentComm);
    }

    public void sendSetFemaleMenstrualOffComm() {
        // Turning the reminder off sends zero for both the cycle and the next day.
        currentComm = ProtocalTool.getFemaleMenstrualProtocal(false, 0, 0);
        currentCommType = -79;
        CURRENT_STATE = STATE_SET_FEMALE_MENSTRUAL;
        writeComm(currentComm);
    }

    /**
     * there is no feedback on the female_menstrual ,so need use this method to update the cycle and nextDay
     *
     * @param cycle
     * @param nextDay
     */
    public void sendSetImportantDataComm(int cycle, int nextDay) {
        currentComm = ProtocalTool.getSetImportantDataProtocal(cycle, nextDay);
        currentCommType = -79;
        CURRENT_STATE = STATE_SET_IMPORTANT_DATA;
        writeComm(currentComm);
    }


    /**
     * invoke this method to start sync data
     *
     * @param deleteDataAfterSync whether the data is deleted on the band after sync
     */
    public void sendSyncSportsDatas(boolean deleteDataAfterSync) {
        // A sync runs in this order. The request's reply gives a total length, the allow frame
        // starts the transfer, each record is acknowledged, and an end broadcast finishes it. All
        // of these read currentCommType, so it must stay the sync type until the end.
        ifDeleteDataAfterSync = deleteDataAfterSync;
        currentComm = ProtocalTool.getSyncSportsDataProtocal();
        currentCommType = -63;
        CURRENT_STATE = STATE_REQUEST_SYNC_SPORTS;
        writeComm(currentComm);
    }

    public void sendSyncSleepDatas(boolean deleteDataAfterSync) {
        ifDeleteDataAfterSync = deleteDataAfterSync;
        currentComm = ProtocalTool.getSyncSleepDataProtocal();
        currentCommType = -62;
        CURRENT_STATE = STATE_REQUEST_SYNC_SLEEP;
        writeComm(currentComm);
    }

    public void sendSyncHeartRateDatas(boolean deleteDataAfterSync) {
        ifDeleteDataAfterSync = deleteDataAfterSync;
        currentComm = ProtocalTool.getSyncHeartRateDataProtocal();
        currentCommType = -52;
        CURRENT_STATE = STATE_REQUEST_SYNC_HEART_RATE;
        writeComm(currentComm);
    }

    public void sendSyncEnvironmentDatas(boolean deleteDataAfterSync) {
        ifDeleteDataAfterSync = deleteDataAfterSync;
        currentComm = ProtocalTool.getSyncEnvironmentDataProtocal();
        currentCommType = -59;
        CURRENT_STATE = STATE_REQUEST_SYNC_ENVIRONMENT;
        writeComm(currentComm);
    }

    /**
     * invoke this method to start upgrade firmware
     *
     * @param sourceData
     * @throws Exception
     */
    public void startFirmwareUpgrade(List<byte[]> sourceData) throws Exception {
        // Sends the upgrade request directly. The reply causes a disconnect and reconnect with
        // goUpgrade set, and the new connection then sets the blank before the upgrade starts.
        if (null == sourceData || sourceData.size() <= 0) {
            throw new Exception("data source error");
        }
        ShowLog.i(TAG, "firmware");
        dataList = sourceData;
        isUpgrading = true;
        sendFirmwareUpgradeRequestComm();
    }

    private void sendFirmwareUpgradeRequestComm() {
        currentComm = ProtocalTool.getRequestUpgradeFirmwareProtocal();
        currentCommType = -58;
        CURRENT_STATE = STATE_REQUEST_UPGRADE_FIRMWARE;
        writeComm(currentComm);
    }

    private void sendFirmwareUpgradeComm() {
        currentComm = ProtocalTool.getStartUpgradeFirmwareProtocal();
        currentCommType = -95;
        CURRENT_STATE = STATE_START_UPGRADE_FIRMWARE;
        ShowLog.i(TAG, "send firmware upgrade comm");
        writeComm(currentComm);
    }

    /**
     * set the connection blank, then start to upgrade
     *
     * @param sourceData
     * @throws Exception
     */
    public void sendFirmwareUpgradeComm(List<byte[]> sourceData) throws Exception {
        // Unlike startFirmwareUpgrade, this stays on the current connection and sets the 15 ms
        // blank first. The set-connect-blank reply then calls sendFirmwareUpgradeComm.
        if (null == sourceData || sourceData.size() <= 0) {
            throw new Exception("data source error");
        }
        dataList = sourceData;
        goUpgrade = true;
        isUpgrading = true;
        sendSetCommandBlankComm(15); // connection blank -> 15ms
    }

    private void sendFirmwareUpgradeLengthComm() {
        // Announces the packet count, dataList.size(), before any packet is sent.
        currentComm = ProtocalTool.getSendFirmwareUpgradeDataLengthProtocal(dataList.size());
        ShowLog.i(TAG, "send firmware length " + dataList.size());
        currentCommType = -95;
        CURRENT_STATE = STATE_SEND_FIRMWARE_LENGTH;
        writeComm(currentComm);
    }

    private void sendFirmwareUpgradeDatasComm() {
        ShowLog.i(TAG, "send number - " + upgradeNumber + " - ");
        // Requires upgradeNumber below dataList.size(), or get throws. Packet n goes out with the
        // current tag, then upgradeNumber becomes n + 1. After packet 9 it is 10 and the tag wraps
        // to byteList[0].
        currentComm = ProtocalTool.getFirmwareUpgradeProtocalByData(dataList.get(upgradeNumber), upgradeTag);
        currentCommType = -95;
        CURRENT_STATE = STATE_SEND_FIRMWARE_DATA;
        writeComm(currentComm);
        upgradeNumber++;
        upgradeTag = byteList[upgradeNumber % 10];
    }

    private void sendFirmwareUpgradeFinishComm() {
        ShowLog.i(TAG, "send finish comm");
        // CURRENT_STATE is left at STATE_SEND_FIRMWARE_DATA, so a timeout resends this finish
        // frame.
        currentComm = ProtocalTool.getSendFirmwareUpgradeFinishProtocal();
        currentCommType = -95;
        writeComm(currentComm);
    }

    public void sendQueryMainPageData() {
        currentComm = ProtocalTool.getQueryMainPageDataProtocal();
        currentCommType = -73;
        CURRENT_STATE = STATE_QUERY_MAIN_PAGE_DATA;
        ShowLog.i(TAG, "send query main page data comm");
        writeComm(currentComm);
    }

    public void sendQueryMainPageG1Data() {
        currentComm = ProtocalTool.getQueryMainPageDataG1Protocal();
        currentCommType = -66;
        CURRENT_STATE = STATE_QUERY_MAIN_PAGE_DATA_G1;
        ShowLog.i(TAG, "send query main page data comm");
        writeComm(currentComm);
    }

    public void sendQueryBracelet() {
        currentComm = ProtocalTool.getBraceletTypeProtocal();
        currentCommType = -108;
        CURRENT_STATE = STATE_QUERY_BRACELET_TYPE_DATA;
        ShowLog.i(TAG, "send query bracelet type data comm");
        writeComm(currentComm);
    }

    public void sendQueryBasicMetabolicComm() {
        currentComm = ProtocalTool.getQueryBasicCalorieProtocal();
        currentCommType = -109;
        CURRENT_STATE = STATE_QUERY_BASIC_METABOLIC;
        ShowLog.i(TAG, "send query basic metabolic comm");
        writeComm(currentComm);
    }


    private void sendAllowSyncDatasComm() {
        // The allow frame is built from the sync type. The matching list is emptied so that only
        // this sync's records collect in it.
        currentComm = ProtocalTool.getAllowToSyncProtocal(currentCommType);

        switch (currentCommType) {
            case -62:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_SLEEP;
                if (null == mSleepData) {
                    mSleepData = new ArrayList<Sleep>();
                } else {
                    mSleepData.clear();
                }
                break;
            case -52:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_HEART_RATE;
                if (null == mHeartRateData) {
                    mHeartRateData = new ArrayList<HeartRate>();
                } else {
                    mHeartRateData.clear();
                }
                break;
            case -59:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_ENVIRONMENT;
                if (null == mEnvironmentData) {
                    mEnvironmentData = new ArrayList<Environment>();
                } else {
                    mEnvironmentData.clear();
                }
                break;
            case -63:
                CURRENT_STATE = STATE_ALLOW_TO_SYNC_SPORTS;
                if (null == mSportsData) {
                    mSportsData = new ArrayList<Sports>();
                } else {
                    mSportsData.clear();
                }
                break;
            default:
                break;
        }
        writeComm(currentComm);
    }

    private void sendReceiveDataCorrectComm() {
        // Acknowledges one record. The state makes the resend paths send a resend request rather
        // than this ack again.
        currentComm = ProtocalTool.getReceiveDataCorrectProtocal(currentCommType);
        CURRENT_STATE = STATE_SEND_RECEIVE_DATA_CORRECT;
        writeComm(currentComm);
    }

    private void sendSyncDataCorrectComm() {
        // Sent without a timer because nothing further is awaited after a sync ends.
        currentComm = ProtocalTool.getReceiveSyncDataCorrectProtocal(currentCommType);
        CURRENT_STATE = STATE_SEND_SYNC_DATA_CORRECT;
        writeCommWithNoTimer(currentComm);
    }

    public void sendHeartBeatComm() {
        // currentCommType is not changed, so a later ack or resend still uses the last command's
        // type.
        currentComm = ProtocalTool.getHeartBeatProtocal();
        CURRENT_STATE = STATE_SEND_HEART_BEAT;
        // CURRENT_STATE is set to STATE_SEND_HEART_BEAT so the timer and resend paths skip this
        // write.
        writeCommWithNoTimer(currentComm);
    }

    public void sendIncomingPhoneComm(boolean ring) {
        // 1 is sent for ringing and 2 for any other call state. currentCommType is left as it was.
        currentComm = ProtocalTool.getIncomingPhoneNoticeProtocal(ring ? 1 : 2);
        CURRENT_STATE = SEND_INCOMING_PHONE_NOTICE;
        writeComm(currentComm);
    }

    public void sendQueryAlarmClockComm(int number) {
        currentComm = ProtocalTool.getQueryAlarmClockProtocal(number);
        currentCommType = -104;
        CURRENT_STATE = STATE_SEND_QUERY_ALARM_CLOCK;
        writeComm(currentComm);
    }

    public void sendCleanAllAlarmClockComm() {
        currentComm = ProtocalTool.getCleanAllAlarmClockCommProtocal();
        currentCommType = -104;
        CURRENT_STATE = STATE_SEND_CLEAN_ALARM_CLOCK;
        writeComm(currentComm);
    }

    public void sendSetAlarmClockComm(byte number, byte state, byte duplicate, byte[] times) {
        currentComm = ProtocalTool.getAlarmClockCommProtocal(number, state, duplicate, times);
        currentCommType = -104;
        CURRENT_STATE = STATE_SEND_SET_ALARM_CLOCK;
        writeComm(currentComm);
    }

    public void sendTimeFormatComm(int timeFormat) {
        currentCommType = -103;
        currentComm = ProtocalTool.getTimeFormatCommProtocal(timeFormat);
        CURRENT_STATE = STATE_SEND_SET_TIME_FORMAT;
        writeComm(currentComm);
    }

    public void sendQueryTimeFormatComm() {
        currentCommType = -103;
        // The builder is given -1 to make the query form of the time-format frame.
        currentComm = ProtocalTool.getTimeFormatCommProtocal(-1);
        CURRENT_STATE = STATE_SEND_QUERY_TIME_FORMAT;
        writeComm(currentComm);
    }

    public void sendQuerySedentaryComm() {
        currentCommType = -102;
        currentComm = ProtocalTool.getQuerySedentaryCommProtocal();
        CURRENT_STATE = STATE_SEND_QUERY_SEDENTARY;
        writeComm(currentComm);
    }

    public void sendySedentaryComm(byte duplicate, byte[] startTimes, byte[] endTimes) {
        currentCommType = -102;
        currentComm = ProtocalTool.getSedentaryCommProtocal(duplicate, startTimes, endTimes);
        CURRENT_STATE = STATE_SEND_SEDENTARY;
        writeComm(currentComm);
    }


    private Intent setIntentAction(final Intent intent) {
        // Maps the four sync type bytes to their success actions. Any other type leaves the intent
        // without an action.
        switch (currentCommType) {
            case -63:
                intent.setAction("com.zenmeno.ble.action_receive_sync_sports_data_success");
                break;
            case -62:
                intent.setAction("com.zenmeno.ble.action_receive_sync_sleep_data_success");
                break;
            case -52:
                intent.setAction("com.zenmeno.ble.action_receive_sync_heart_rate_success");
                break;
            case -59:
                intent.setAction("com.zenmeno.ble.action_receive_sync_environment_data_success");
                break;
        }
        return intent;
    }

    private void getData(Intent it) {
        // The "type" extra 0 to 3 picks which list is replaced by the helper's full list. A
        // missing or other type leaves all lists unchanged.
        switch (it.getIntExtra("type", -1)) {
            case 0:
                mSportsData = it.getParcelableArrayListExtra("data_list_detail");
                break;
            case 1:
                mSleepData = it.getParcelableArrayListExtra("data_list_detail");
                break;
            case 2:
                mHeartRateData = it.getParcelableArrayListExtra("data_list_detail");
                break;
            case 3:
                mEnvironmentData = it.getParcelableArrayListExtra("data_list_detail");
                break;
            default:
                break;
        }
    }

    /**
     * Works like requestResendComm but counts with the static CURRENT_DATA_CHECK_ERROR_TIMES.
     * Replies do not reset that count, so the three tries are shared across exchanges until it is
     * reset.
     */
    private final Runnable requestResendCommForCheckData = new Runnable() {
        @Override
        public void run() {
            // Nothing is resent while CURRENT_STATE is STATE_SEND_HEART_BEAT, the state set by
            // sendHeartBeatComm.
            if (CURRENT_STATE != STATE_SEND_HEART_BEAT) {
                ShowLog.w(TAG, "receive data check error : " + currentCommType);
                ShowLog.i(TAG, "recheck time " + CURRENT_DATA_CHECK_ERROR_TIMES);
                if (CURRENT_DATA_CHECK_ERROR_TIMES < MAX_DATA_CHECK_ERROR_TIMES) {
                    CURRENT_DATA_CHECK_ERROR_TIMES++;
                    if (CURRENT_STATE == STATE_SEND_RECEIVE_DATA_CORRECT) {
                        ShowLog.i(TAG, " requestResendComm   C1");
                        currentComm = ProtocalTool.getRequestResendProtocal(currentCommType);
                        writeComm(currentComm);
                    } else {
                        ShowLog.i(TAG, " requestResendComm   currentComm ");
                        writeComm(currentComm);
                    }
                } else {
                    // Giving up also drops upgrade progress, so a later upgrade restarts from
                    // packet 0.
                    if (isUpgrading) {
                        isUpgrading = false;
                        upgradeNumber = 0;
                        upgradeTag = byteList[upgradeNumber % 10];
                    }
                    CURRENT_STATE = 10001;
                    reSetCurrentDataCheckErrorTimes();
                    ShowLog.w(TAG, "resent command end, data check error");
                    sendBleBroadcast("com.zenmeno.ble.action_receive_data_check_error");
                }
            }
        }
    };

    /**
     * Wrapped in a Runnable so writeComm and the receiver can post the retry with a delay on
     * mHandler.
     */
    private final Runnable requestResendRunnable = new Runnable() {
        @Override
        public void run() {
            requestResendComm();
        }
    };

    private void requestResendComm() {
        // Heartbeats are never resent or counted, which matches writeCommWithNoTimer sending them
        // without a timer.
        if (CURRENT_STATE != STATE_SEND_HEART_BEAT) {
            ShowLog.w(TAG, "receive data check error : " + currentCommType);
            ShowLog.i(TAG, "resend time " + CURRENT_SEND_COMMAND_TIMES);
            if (CURRENT_SEND_COMMAND_TIMES < MAX_SEND_COMMAND_TIMES) {
                CURRENT_SEND_COMMAND_TIMES++;
                // In state STATE_SEND_RECEIVE_DATA_CORRECT the last frame was an ack for received
                // data. Here the band is sent a resend request built from currentCommType instead
                // of the same ack again.
                if (CURRENT_STATE == STATE_SEND_RECEIVE_DATA_CORRECT) {
                    ShowLog.i(TAG, " requestResendComm   C1");
                    currentComm = ProtocalTool.getRequestResendProtocal(currentCommType);
                    writeComm(currentComm);
                } else {
                    ShowLog.i(TAG, " requestResendComm   currentComm ");
                    writeComm(currentComm);
                }
            } else {
                // Once the tries are used up, upgrade progress is reset, the state returns to
                // 10001 and the counter goes back to 0 before the timeout broadcast.
                if (isUpgrading) {
                    isUpgrading = false;
                    upgradeNumber = 0;
                    upgradeTag = byteList[upgradeNumber % 10];
                }
                CURRENT_STATE = 10001;
                CURRENT_SEND_COMMAND_TIMES = 0;
                ShowLog.w(TAG, "resent command end, send command time out broadcast");
                sendBleBroadcast("com.zenmeno.ble.action_resend_command_timeout");
            }
        }
    }

    private void saveData(Intent it) {
        // The "type" extra picks which list receives the record. That list must already exist,
        // which sendAllowSyncDatasComm ensures at the start of a sync.
        int type = it.getIntExtra("type", -1);
        ShowLog.i(TAG, " -----> " + type);
        switch (type) {
            case 0:
                Sports sports = (Sports) it.getSerializableExtra("data_after_analyze");
                addSportData(sports);
                break;
            case 1:
                Sleep sleep = (Sleep) it.getSerializableExtra("data_after_analyze");
                addSleepData(sleep);
                break;
            case 2:
                HeartRate heartRate = (HeartRate) it.getSerializableExtra("data_after_analyze");
                addHeartRateData(heartRate);
                break;
            case 3:
                Environment environment = (Environment) it.getSerializableExtra("data_after_analyze");
                addEnvironmentData(environment);
                break;
        }
    }

    private void addSportData(Sports sports) {
        // contains uses the entity's equals, so a record the band sends twice in one sync is kept
        // once.
        if (!mSportsData.contains(sports)) {
            mSportsData.add(sports);
        }
    }

    private void addSleepData(Sleep sleep) {
        if (!mSleepData.contains(sleep)) {
            mSleepData.add(sleep);
        }
    }

    private void addHeartRateData(HeartRate heartRate) {
        if (!mHeartRateData.contains(heartRate)) {
            mHeartRateData.add(heartRate);
        }
    }

    private void addEnvironmentData(Environment environment) {
        if (!mEnvironmentData.contains(environment)) {
            mEnvironmentData.add(environment);
        }
    }

    /**
     * Empties the lists in place, so any list a caller got from the getters is emptied too.
     */
    private void clearData() {
        if (mSportsData != null) {
            mSportsData.clear();
        }
        if (mSleepData != null) {
            mSleepData.clear();
        }
        if (mHeartRateData != null) {
            mHeartRateData.clear();
        }
        if (mEnvironmentData != null) {
            mEnvironmentData.clear();
        }
    }

    /**
     * These return the live lists. They can be cleared by the next sync or replaced at sync end.
     */
    public ArrayList<Sports> getSprotsData() {
        return mSportsData;
    }

    public ArrayList<Sleep> getSleepData() {
        return mSleepData;
    }

    public ArrayList<HeartRate> getHeartRateData() {
        return mHeartRateData;
    }

    public ArrayList<Environment> getEnvironmentData() {
        return mEnvironmentData;
    }

    /**
     * Turns helper, timer and upgrade broadcasts into the next protocol step. A case that sets it
     * has that intent broadcast after the switch.
     */
    private class WeltezoDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Intent it = null;
                switch (intent.getAction()) {
                    case "com.zenmeno.ble.action_receive_data_length":
                        int length = intent.getIntExtra("data_after_analyze", 0);
                        ShowLog.i(TAG, "receive data length is " + length);
                        // Old records are cleared before the new sync. A zero length ends the sync
                        // at once, with a true result and no allow frame.
                        clearData();
                        if (length > 0) {
                            sendAllowSyncDatasComm();
                        } else {
                            it = new Intent();
                            it = setIntentAction(it);
                            it.putExtra("data_after_analyze", true);
                        }
                        break;
                    case "com.zenmeno.ble.action_receive_sync_data_correct":
                        saveData(intent);
                        // The record is stored before the ack is written, so it is kept even if
                        // the ack later fails.
                        sendReceiveDataCorrectComm();
                        break;
                    case "com.zenmeno.ble.action_receive_sync_data_end":
                        // With deletion requested, the end-of-sync frame is sent without a timer.
                        // The success broadcast then carries the helper's result flag.
                        if (ifDeleteDataAfterSync) {
                            sendSyncDataCorrectComm();
                        }
                        boolean syncSportsResult = intent.getBooleanExtra("data_after_analyze", false);
                        it = new Intent();
                        it = setIntentAction(it);
                        getData(intent);
                        it.putExtra("data_after_analyze", syncSportsResult);
                        ShowLog.i(TAG, "receive sync data end");
                        break;
                    case "com.zenmeno.ble.action_receive_sync_data_length_error":
                        ShowLog.w(TAG, "total data length check error");
                        timerManager.cancelSendCommandTimer();
                        // For example, after connectBLE the counter is 0. The first error makes it
                        // 1 and restarts the sync, and the third error makes it 3 and gives up.
                        // Restarts always pass true, so records are deleted after that sync.
                        CURRENT_RESEND_TIMES++;
                        if (CURRENT_RESEND_TIMES < MAX_RESEND_TIMES) {
                            byte type = intent.getByteExtra("commandType", (byte) 0);
                            switch (type) {
                                case -62:
                                    sendSyncSleepDatas(true);
                                    break;
                                case -52:
                                    sendSyncHeartRateDatas(true);
                                    break;
                                case -59:
                                    sendSyncEnvironmentDatas(true);
                                    break;
                                case -63:
                                    sendSyncSportsDatas(true);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            CURRENT_STATE = 10001;
                            CURRENT_RESEND_TIMES = 0;
                            ShowLog.w(TAG, "resent command end, data length check error");
                            sendBleBroadcast("com.zenmeno.ble.action_receive_data_check_error");
                        }
                        break;
                    case "com.zenmeno.ble.action_receive_frame_check_error":
                    case "com.zenmeno.ble.action_data_check_error":
                        // The timer is cancelled first so a timeout cannot add a second retry. The
                        // check-data retry runs 20 ms later.
                        timerManager.cancelSendCommandTimer();
                        mHandler.postDelayed(requestResendCommForCheckData, 20);
                        break;
                    case "com.zenmeno.ble.action_receive_data_length_error":
                        ShowLog.w(TAG, "curr data length check error");
                        // Length errors on a single frame share the send-timeout retry count, not
                        // the check-error count.
                        timerManager.cancelSendCommandTimer();
                        mHandler.postDelayed(requestResendRunnable, 20);
                        break;
                    case "com.zenmeno.ble.action_send_command_timeout":
                        ShowLog.w(TAG, " send command timeout ");
                        timerManager.cancelSendCommandTimer();
                        mHandler.postDelayed(requestResendRunnable, 20);
                        break;
                    case "com.zenmeno.ble.action_connection_timeout":
                        ShowLog.w(TAG, " connect timeout ");
                        // The state is forced to 1001 so the reconnect's connectBLE does not skip
                        // with "connecting or connected".
                        gattClose();
                        CONNECTION_STATE = 1001;
                        reconnectBLE();
                        break;
                    case "com.zenmeno.ble.action_auto_disconnect_ble":
                        ShowLog.i(TAG, "receive auto disconnect ble,to disconnect ble");
                        disconnect();
                        break;
                    case "com.zenmeno.ble.action_receive_request_upgrade_success":
                        // The GATT is disconnected while CONNECTION_STATE is still not 1001. The
                        // disconnect callback therefore reconnects, and the new connection sets
                        // the blank because goUpgrade is true.
                        goUpgrade = true;
                        timerManager.cancelAutoDisconnectBLETimer();
                        timerManager.cancelConnectTimer();
                        timerManager.cancelSendCommandTimer();
                        if (heartBeatTimerManager != null) {
                            heartBeatTimerManager.pauseTimer();
                        }
                        CURRENT_STATE = 10001;
                        CURRENT_RECONNECT_TIMES = 0;
                        if (bluetoothGatt != null) {
                            bluetoothGatt.disconnect();
                        }
                        break;
                    case "com.zenmeno.ble.action_receive_start_upgrade_firmware":
                        // Starts from packet 0 and sends the packet count first. The band's reply
                        // to it arrives as the upgrade-firmware-length case.
                        upgradeNumber = 0;
                        upgradeTag = byteList[upgradeNumber % 10];
                        ShowLog.i(TAG, "--------- " + byteList[0]);
                        sendFirmwareUpgradeLengthComm();
                        break;
                    case "com.zenmeno.ble.action_receive_upgrade_firmware_correct":
                        // Zero means no packet has gone out yet, so the count is sent again. When
                        // upgradeNumber equals the list size, every packet has been acknowledged
                        // and the finish frame goes out.
                        if (upgradeNumber == 0) {
                            upgradeTag = byteList[upgradeNumber % 10];
                            sendFirmwareUpgradeLengthComm();
                        } else if (upgradeNumber == dataList.size()) {
                            ShowLog.i(TAG, " 升级完成 ");
                            sendFirmwareUpgradeFinishComm();
                        } else {
                            // Computed before the next packet is sent. For example, with 200
                            // packets and upgradeNumber 50 the progress is 25.
                            int progress = (int) (((float) upgradeNumber / (float) dataList.size()) * 100);
                            it = new Intent();
                            it.setAction("com.zenmeno.ble.action_firmware_upgrade_progress");
                            it.putExtra("data_after_analyze", progress);
                            sendFirmwareUpgradeDatasComm();
                        }
                        break;
                    case "com.zenmeno.ble.action_receive_upgrade_firmware_length":
                        // The count was accepted, so packet 0 is sent and the packet-by-packet
                        // replies begin.
                        sendFirmwareUpgradeDatasComm();
                        break;
                    case "com.zenmeno.ble.action_receive_upgrade_firmware_error_frame_error":
                        ShowLog.w(TAG, "帧序号错误,发送上一条");
                        // The step back is two because sendFirmwareUpgradeDatasComm has already
                        // moved upgradeNumber past the packet it just sent. For example, after
                        // packet 5 is sent upgradeNumber is 6, and 6 - 2 = 4, so packet 4 is sent
                        // again with tag byteList[4]. It goes back no further than packet 0.
                        upgradeNumber = Math.max(upgradeNumber - 2, 0);
                        upgradeTag = byteList[upgradeNumber % 10];
                        sendFirmwareUpgradeDatasComm();
                        break;
                    case "com.zenmeno.ble.action_receive_set_connect_blank":
                        // The blank reply starts an upgrade only when one is pending. Otherwise it
                        // is ignored.
                        if (goUpgrade) {
                            ShowLog.i(TAG, "传输间隔修改完成 -> 开始升级");
                            sendFirmwareUpgradeComm();
                        }
                        break;
                    case "com.zenmeno.ble.action_upgrade_firmware_success":
                        ShowLog.i(TAG, " 升级成功 ");
                        // Clears all upgrade state, so a new connection does not set the blank
                        // again. The GATT cache is refreshed through Tool before success is
                        // broadcast.
                        upgradeNumber = 0;
                        upgradeTag = 0;
                        isUpgrading = false;
                        CURRENT_STATE = 10001;
                        goUpgrade = false;
                        if (bluetoothGatt != null) {
                            Tool.refreshDeviceCache(bluetoothGatt);
                        }
                        it = new Intent();
                        it.setAction("com.zenmeno.ble.action_receive_upgrade_firmware_success");
                        break;
                    case "com.zenmeno.ble.action_receive_refuse_to_upgrade_low_power":
                        // Only isUpgrading is cleared here. goUpgrade stays as it was.
                        isUpgrading = false;
                        it = new Intent();
                        it.setAction("com.zenmeno.ble.action_receive_low_power");
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        break;
                    default:
                        break;
                }
                if (it != null) {
                    // Receivers must hold the BLUETOOTH permission to get these results.
                    sendBroadcast(it, "android.permission.BLUETOOTH");
                }
            }
        }
    }

    private void sendBleBroadcast(String str) {
        ShowLog.i(TAG, str);
        // Uses the same BLUETOOTH permission as the receiver's result broadcasts.
        sendBroadcast(new Intent(str), "android.permission.BLUETOOTH");
    }

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Call changes are ignored unless the link is 1002.
                if (CONNECTION_STATE != 1002) {
                    return;
                }
                switch (intent.getAction()) {
                    case "com.zenmeno.ble.action_receive_incoming_phone":
                        // Each notice is written 800 ms later. The link state is not checked again
                        // when it runs.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendIncomingPhoneComm(true);
                            }
                        }, 800);
                        break;
                    case "com.zenmeno.ble.action_receive_offhook_phone":
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendIncomingPhoneComm(false);
                            }
                        }, 800);
                        ShowLog.i(TAG, "off hook");
                        break;
                    case "com.zenmeno.ble.action_receive_idle_phone":
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendIncomingPhoneComm(false);
                            }
                        }, 800);
                        ShowLog.i(TAG, "idle");
                        break;
                }
            }
        }
    };

    /**
     * Only the three call-state actions reach callReceiver.
     */
    private IntentFilter getIncomingCallFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmeno.ble.action_receive_incoming_phone");
        filter.addAction("com.zenmeno.ble.action_receive_offhook_phone");
        filter.addAction("com.zenmeno.ble.action_receive_idle_phone");
        return filter;
    }
}

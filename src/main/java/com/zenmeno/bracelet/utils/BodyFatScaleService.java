/*
 * Finds a Bluetooth LE device advertising the name "Electronic Scale", connects over GATT and
 * sends it an 8-byte measurement command built from user parameters. It then listens for
 * notifications and turns them into results or error codes for a listener. startMeasure either
 * scans or connects. Once connected, service discovery locates the write and read characteristics
 * and the command is written. The write callback enables notifications, and
 * onCharacteristicChanged parses the reply. Unexpected disconnects trigger reconnects, bounded by
 * curConnectNum, until a notification marks the measurement done. Connection state is a static
 * field, so every instance sees the same value.
 */
package com.zenmeno.bracelet.utils;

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
import android.os.Handler;
import android.os.Message;

import com.zenmeno.bracelet.entity.BodyFat;

import java.util.List;
import java.util.UUID;

/**
 *
 * 体脂秤的连接与读取数据
 */

public class BodyFatScaleService {
    private static final String TAG = "BodyFatScaleService";
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;
    /**
     * Static, so it is shared by all instances. writeComm sets it to connected once the
     * characteristics are found, not when the GATT link comes up.
     */
    private static int CURRENT_STATE = STATE_DISCONNECTED;

    private BluetoothGattCharacteristic mWriteChract;
    private BluetoothGattCharacteristic mReadChract;

    private static final String WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final String READ_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";

    private static final String DEVICE_NAME = "Electronic Scale";

    private BluetoothGatt mGatt;

    private BluetoothAdapter mAdapter;
    public boolean scanning = false;
    private int mScanId = 0;
    private Context mContext;
    private BodyFatScaleListener mListener;

    //重连机制：设备意外断开时，重连
    private static final int RECONNECT_MAX_NUM = 4;//最大重连次数
    /**
     * 此事之前的连接次数
     */
    private int curConnectNum = 0;
    /**
     * 连接之后是否发送测量指令
     */
    private boolean toMeasure = false;
    /**
     * 设备地址
     */
    private String mAddress;
    /**
     * 只找第一个
     */
    private boolean ifFoundDevice = false;
    /**
     * 是否测量成功
     */
    private boolean isMeasureSuccess=false;


    private int mGroup;
    private int mSex;
    private int mLevel;
    private int mHeight;
    private int mAge;
    private int mUnit;

    /**
     * Used only for postDelayed timers (scan timeout and delayed rescan); no messages are handled.
     * The no-argument constructor binds it to the looper of the thread that first loads this
     * class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Standard Client Characteristic Configuration Descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the scale push onCharacteristicChanged updates.
     */
    protected static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * The adapter is fetched once here; every scan and connect afterwards goes through it.
     */
    public BodyFatScaleService(Context context, BodyFatScaleListener listener) {
        mContext = context;
        mListener = listener;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context
                .BLUETOOTH_SERVICE);
        mAdapter = manager.getAdapter();
    }


    /**
     * 如果已经在扫描，就不再扫描
     */
    public void startScan() {
        // Each scan gets an id so a timeout only stops the scan that scheduled it. If a device is
        // found and startScan runs again within 12 seconds, mScanId has moved on and the older
        // timer returns without stopping the new scan.
        ShowLog.i(TAG, "scanning: " + scanning);

        ShowLog.i(TAG, "scanCallback is null: " + (scanCallback == null));
        if (!scanning) {
            ifFoundDevice = false;
            scanning = true;
            mAdapter.startLeScan(scanCallback);

            final int scanId = ++mScanId;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanId != mScanId) {
                        return;
                    }
                    ShowLog.i(TAG, " stopLeScan ");
                    mAdapter.stopLeScan(scanCallback);
                    scanning = false;
                }
            }, 12 * 1000);
        }

    }


    /**
     * 搜索设备的回调，找到设备之后，去连接
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // onLeScan fires repeatedly for the same advertiser, so ifFoundDevice limits handling
            // to the first match per scan. The scan is stopped before connecting, and the address
            // is kept for later reconnects.
            if (DEVICE_NAME.equals(device.getName())) {
                if (!ifFoundDevice) {
                    ShowLog.i(TAG, "DEVICE_NAME: " + device.getName());
                    ShowLog.i(TAG, "found device: " + device.getAddress());
                    ifFoundDevice = true;

                    //找到设备之后要反馈信息
                    mAddress = device.getAddress();
                    mAdapter.stopLeScan(scanCallback);
                    scanning = false;

                    if (mListener != null) {
                        mListener.foundDeviceSuccess();
                    }

                    connectDevice(mAddress);
                }
            }


        }
    };

    /**
     * Walks every service and keeps the characteristics whose lowercase UUID string matches the
     * constants; if several match, the last one seen wins. Must run after service discovery,
     * otherwise getServices is empty and writeComm reports a connect error.
     */
    private void setDefaultCharacteristic() {
        List<BluetoothGattService> services = mGatt.getServices();
        for (BluetoothGattService service : services) {

            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

            for (BluetoothGattCharacteristic characteristic : characteristics) {

                String uuid = characteristic.getUuid().toString();
                switch (uuid) {
                    case READ_UUID:
                        ShowLog.i(TAG, "set read character");
                        mReadChract = characteristic;
                        break;
                    case WRITE_UUID:
                        ShowLog.i(TAG, "set write character");
                        mWriteChract = characteristic;
                        break;
                }

            }
        }
    }

    /**
     * Parameters are stored so a reconnect can rebuild the same command through writeComm().
     * Resetting curConnectNum gives this measurement a fresh reconnect budget. Clearing
     * isMeasureSuccess makes disconnects before a reply trigger reconnects. With no known address
     * it scans first; the scan callback then connects.
     */
    public void startMeasure(int group, int sex, int level, int height, int age, int unit) {
        mGroup = group;
        mSex = sex;
        mLevel = level;
        mHeight = height;
        mAge = age;
        mUnit = unit;

        curConnectNum = 0;
        isMeasureSuccess=false;

        if (CURRENT_STATE == STATE_DISCONNECTED) {
            ShowLog.i(TAG, "device not connect,to connect device");
            ShowLog.i(TAG, "mAddress：" + mAddress);

            if (mAddress == null || "".equals(mAddress)) {//设备列表为空，没有找到设备
                startScan();
            } else {
                connectDevice(mAddress);
            }

        } else if (CURRENT_STATE == STATE_CONNECTED) {
            ShowLog.i(TAG, "device connect,to writeComm");
            byte[] protocol = getScaleProtocol(mGroup, mSex, mLevel, mHeight, mAge,
                    mUnit);
            writeComm(protocol);
        }
    }

    /**
     * All GATT events for connections opened by connectDevice arrive here, on a binder thread
     * rather than the handler's thread.
     */
    private BluetoothGattCallback callBack = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED://连接成功
                    //确保gatt是正常的
                    ShowLog.i(TAG, "device connected, to discover service");
                    // connectDevice normally assigns mGatt from connectGatt's return value; this
                    // covers the case where it is still null.
                    if (mGatt == null) {
                        mGatt = gatt;
                    }

                    mGatt.discoverServices();

                    if (mListener != null) {
                        // Called right after discovery is requested, before services are actually
                        // known.
                        mListener.onDiscoverServices();
                    }

                    break;
                case BluetoothProfile.STATE_DISCONNECTED://断开
                    ShowLog.w(TAG, "device disconnected");
                    ShowLog.i(TAG, "isMeasureSuccess: "+isMeasureSuccess);
                    ShowLog.i(TAG, "curConnectNum: "+curConnectNum);

                    // Cleared so a stale discovery result from the dropped link doesn't send a
                    // command; connectDevice sets it again when reconnecting.
                    toMeasure = false;

                    //测量没成功的话，马上重连
                    if (!isMeasureSuccess) {
                        connectDevice(mAddress);

                    } else {
                        curConnectNum=0;
                        // The state check makes onDisconnected fire only on the transition from
                        // connected.
                        if (CURRENT_STATE != STATE_DISCONNECTED) {
                            CURRENT_STATE = STATE_DISCONNECTED;
                            if (mListener != null) {
                                mListener.onDisconnected();
                            }
                        }
                    }


                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (mGatt == null) {
                mGatt = gatt;
            }

            ShowLog.i(TAG, "service discover");

            setDefaultCharacteristic();

            ShowLog.i(TAG, "toMeasure："+toMeasure);

            // toMeasure is true only for links opened by connectDevice that haven't dropped since,
            // so discovery on such a link sends the stored command automatically.
            if (toMeasure) {
                writeComm();
            }



        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            ShowLog.i(TAG, "on read : " + bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            ShowLog.i(TAG, "on write : " + bytesToHexString(characteristic.getValue()));

            // Notifications on the read characteristic are enabled only after the command write
            // completes. Enabling takes two steps: the local flag, then the descriptor write that
            // tells the scale.
            mGatt.setCharacteristicNotification(mReadChract, true);
            BluetoothGattDescriptor descriptor = mReadChract
                    .getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean result = mGatt.writeDescriptor(descriptor);
                ShowLog.i(TAG, "write descriptor " + result);
            }

            // Skipped once a notification has arrived, so a late write callback doesn't report a
            // new measurement start.
            if (mListener != null && !isMeasureSuccess) {
                mListener.startMeasure();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            ShowLog.e(TAG, "on change : " + bytesToHexString(characteristic.getValue()));

            // Set before the length check, so any notification, even a short one, stops further
            // automatic reconnects.
            isMeasureSuccess=true;

            byte[] response = characteristic.getValue();

            // Payloads under 8 bytes are logged and dropped; dealWithResponse only acts on exactly
            // 8 or 16 bytes.
            if (response.length < 8) {//给到的数据不够
                ShowLog.e(TAG, "receive response error");
            } else {
                dealWithResponse(response);
            }

        }
    };

    /**
     * 按当前用户参数发送测量指令
     */
    private void writeComm() {
        byte[] protocol = getScaleProtocol(mGroup, mSex, mLevel, mHeight, mAge,
                mUnit);
        writeComm(protocol);
    }

    /**
     * If any of the gatt handle or the two characteristics is missing, it reports connectError and
     * tears the link down. Otherwise it marks the service connected, notifies onConnected and
     * writes the command. The write result only queues the operation; completion arrives in
     * onCharacteristicWrite.
     */
    private void writeComm(byte[] value) {

        if (mGatt == null || mWriteChract == null || mReadChract == null) {
            ShowLog.e(TAG, " gatt | mWriteChract | mReadChract is null ");
            CURRENT_STATE = STATE_DISCONNECTED;

            if (mListener != null) {
                mListener.connectError();
            }
            disconnect();
        } else {
            if (mListener != null) {
                mListener.onConnected();
            }
            CURRENT_STATE = STATE_CONNECTED;

            mWriteChract.setValue(value);

            try {
                boolean result = mGatt.writeCharacteristic(mWriteChract);
                ShowLog.i(TAG, "write comm " + result);
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.connectError();
                }
                disconnect();
            }

        }
    }


    /**
     * Checks the stored mAddress, not the argument, for emptiness; all callers pass mAddress.
     * Attempts are counted before the device lookup. Starting from 0, calls one to five connect
     * and raise curConnectNum to 5. The sixth call sees 5 > 4 and gives up with connectError. So
     * RECONNECT_MAX_NUM 4 allows five attempts.
     */
    private void connectDevice(String address) {

        if (curConnectNum > RECONNECT_MAX_NUM) {//超过
            ShowLog.e(TAG, " curConnectNum is:" + curConnectNum);
            curConnectNum = 0;
            if (mListener != null) {
                mListener.connectError();
            }
            disconnect();

            CURRENT_STATE = STATE_DISCONNECTED;
        } else {
            if (mAddress == null || "".equals(mAddress)) {
                ShowLog.e(TAG, " mAddress is empty ");
                disconnect();
                // disconnect() has just cleared the address and stopped scanning, so a fresh scan
                // starts after 800 ms to find the device again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                }, 800);

            } else {
                //开始连接机制
                curConnectNum++;

                BluetoothDevice device = mAdapter.getRemoteDevice(address);
                if (device == null) {
                    CURRENT_STATE = STATE_DISCONNECTED;
                    if (mListener != null) {
                        mListener.connectError();
                    }
                    disconnect();
                    CURRENT_STATE = STATE_DISCONNECTED;
                    // Clearing the address makes the next startMeasure scan instead of retrying
                    // this address.
                    mAddress = "";
                    return;
                }

                toMeasure = true;
                // Any previous GATT client is closed before opening a new one, so only one
                // connection handle is held at a time.
                if (mGatt != null) {
                    mGatt.close();
                }
                mGatt = device.connectGatt(mContext, false, callBack);

                ShowLog.i(TAG, " to connect device");
            }
        }


    }

    /**
     * Besides closing the link, it clears the remembered address, so the next measurement rescans.
     * It also sets isMeasureSuccess so the disconnect callback doesn't schedule a reconnect. The
     * handle is nulled so later calls take the reconnect path.
     */
    public void disconnect() {
        ShowLog.i(TAG, " to disconnect device");
        CURRENT_STATE = STATE_DISCONNECTED;
        mAddress = "";
        scanning = false;
        isMeasureSuccess=true;

        if (mGatt != null) {
            mGatt.disconnect();

            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
        }

    }


    /**
     * Byte 0 is the 0xFE header, bytes 1-6 are the parameters truncated to their low 8 bits, and
     * byte 7 is the XOR of bytes 1-6. Example: group 1, sex 1, level 0, height 170, age 30, unit 1
     * gives FE 01 01 00 AA 1E 01 and checksum 0x01^0x01^0x00^0xAA^0x1E^0x01 = 0xB5. A height over
     * 255 wraps, e.g. 300 is sent as 44.
     */
    private byte[] getScaleProtocol(int group, int sex, int level, int height, int age, int
            unit) {
        byte[] protocol = new byte[8];
        protocol[0] = (byte) 0xFE;
        protocol[1] = (byte) group;
        protocol[2] = (byte) sex;
        protocol[3] = (byte) level;
        protocol[4] = (byte) height;
        protocol[5] = (byte) age;
        protocol[6] = (byte) unit;

        protocol[7] = (byte) (protocol[1] ^
                protocol[2] ^
                protocol[3] ^
                protocol[4] ^
                protocol[5] ^
                protocol[6]);
        return protocol;
    }

    /**
     * 16-byte payloads are parsed into a BodyFat result. 8-byte payloads are matched on header
     * byte 0 (0xFE or 0xFD) and code byte 1 (0x31 or 0x33) to one of four error codes. Any other
     * length, header or code is ignored without a callback.
     */
    private void dealWithResponse(byte[] value) {
        if (value.length == 16) {
            BodyFat bodyFat = new BodyFat(value);
            ShowLog.i(TAG, bodyFat.toString());
            if (mListener != null) {
                mListener.onMeasureSuccess(bodyFat);
            }
        } else if (value.length == 8) {
            if (value[0] == (byte) 0xFE) {
                switch (value[1]) {
                    case 0x31:
                        if (mListener != null) {
                            mListener.onMeasureFail(BodyFatScaleListener.ERROR_CONNECT_ERROR);
                        }
                        break;
                    case 0x33:
                        if (mListener != null) {
                            mListener.onMeasureFail(BodyFatScaleListener.ERROR_DEVICE_ERROR);
                        }
                        break;
                }
            } else if (value[0] == (byte) 0xFD) {
                switch (value[1]) {
                    case 0x31:
                        if (mListener != null) {
                            mListener.onMeasureFail(BodyFatScaleListener.ERROR_BASIC_INFO);
                        }
                        break;
                    case 0x33:
                        if (mListener != null) {
                            mListener.onMeasureFail(BodyFatScaleListener.ERROR_BODY_FAT_ERROR);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns null rather than an empty string for null or empty input. Each byte is masked to
     * 0-255 and zero-padded to two lowercase digits, e.g. {0x0A, 0xFF} becomes "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Callbacks come from scan and GATT callback threads, not necessarily the main thread. The
     * ERROR_ constants are the codes passed to onMeasureFail.
     */
    public interface BodyFatScaleListener {
        int ERROR_BASIC_INFO = 1;
        int ERROR_DEVICE_ERROR = 2;
        int ERROR_CONNECT_ERROR = 3;
        int ERROR_BODY_FAT_ERROR = 4;

        void foundDeviceSuccess();

        void onDiscoverServices();

        void startMeasure();

        void onConnected();

        void onMeasureSuccess(BodyFat bodyFat);

        void onMeasureFail(int errorCode);

        void onDisconnected();

        void connectError();
    }



}

/*
 * Connects to a blood-pressure meter over classic Bluetooth RFCOMM and turns its byte frames into
 * BloodPressureListener calls. connect and startMeasure reuse a known address or call startScan.
 * startScan first looks for a bonded device named "Bluetooth BP" and otherwise starts discovery,
 * where the broadcast receiver matches the same name. A BluetoothThread opens the socket and
 * reports connecting and connected. It then reads 10-byte chunks, strips their trailing zeros and
 * parses them in dealWithResponse; an IOException closes the socket and reports disconnected.
 * startMeasure writes the start command, and recyle closes the socket and unregisters the
 * receiver.
 */
package com.zenmeno.bracelet.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenmeno.bracelet.bluetoothlegatt.BloodPressureListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * 血压连接蓝牙类
 * 血压连接不一定需要连接BLE，不需要实现BLE连接的那一套实现
 */
public class BluetoothService {
    /**蓝牙适配器*/
    private BluetoothAdapter mAdapter;
    /**
     * Used by init to register the receiver and cleared by recyle.
     */
    private Context mContext;

    /**连接设备的地址*/
    private String mAddress;
    /**连接设备的socket*/
    private volatile BluetoothSocket socket;
    /**血压设备的连接监听器*/
    private BloodPressureListener mListener;
    /**连接的线程*/
    private BluetoothThread mThread;


    public BluetoothService(Context context,BloodPressureListener listener){
        this.mContext = context;
        this.mListener = listener;
        // Created unstarted; connectToDevice starts it, or replaces it once it has finished.
        this.mThread = new BluetoothThread();
        init();
    }

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    /**
     * Static, so every instance shares one value. It holds one of the STATE_ constants and is
     * written by the connection thread and by recyle.
     */
    public static volatile int CONNECTION_STATE = 0;

    /**
     * Device error codes; onMeasureFail receives the raw code byte from a failure frame, which
     * callers can compare with these.
     */
    public static final byte ERROR_WEAK_SIGNAL = 0x01;

    public static final byte ERROR_SIGNAL_INTERFERENCE = 0x02;

    public static final byte ERROR_LONG_TIME_TO_AERATED = 0x03;

    public static final byte ERROR_RESULT_ERROR = 0x05;

    public static final byte ERROR_LOW_POWER = 0x0B;

    public static final byte ERROR_CORRECTION = 0x0C;

    public static final byte ERROR_DEVICES_ERROR = 0x0E;

    /**
     * 是否搜索到设备
     */
    private boolean findDevice = false;
    /**
     * 系统广播接收者，连接设备时候
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()) {
                // Discovery is cancelled before connecting, and findDevice is set so the later
                // discovery-finished broadcast does not report a failure.
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.e("ee","name --> "+device.getName()+" address --> "+device.getAddress());
                    //此处代表找到名字为 Bluetooth BP的设备，可以换为自己想连的设备名字
                    if("Bluetooth BP".equals(device.getName())){
                        mAddress = device.getAddress();
                        mAdapter.cancelDiscovery();
                        connectToDevice(mAddress);
                        findDevice = true;
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.e("ee","discovery finish");
                    // findDevice is set by either the bonded-device check or the found-device
                    // branch, so only a discovery that ended without a match reports onScanFail.
                    if(!findDevice){
                        mListener.onScanFail();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始扫描设备
     */
    public void startScan() {
        // Without a default adapter this does nothing and calls no listener method.
        if(mAdapter != null){
            Set<BluetoothDevice> paireDevices = mAdapter.getBondedDevices();
            for(BluetoothDevice dev:paireDevices){
                if("Bluetooth BP".equals(dev.getName())) {
                    Log.i("ee", "find bonded device, to connect");
                    mAddress = dev.getAddress();
                    connectToDevice(mAddress);
                    findDevice = true;
                    //找到不再继续查询，实际情况可以再搜索多个须连接的设备后选择
                    return ;
                }
            }
            // Bonded devices are checked first so a paired meter connects without discovery;
            // findDevice is reset so the receiver decides the outcome.
            mAdapter.startDiscovery();
            findDevice = false;
        }
    }

    public int getConnectionState() {
        return CONNECTION_STATE;
    }

    /**
     * 连接设备入口
     */
    public void connect(){
        // A previously found address is reused; otherwise a scan has to find one first.
        if(!"".equals(mAddress)&&mAddress!=null){
            connectToDevice(mAddress);
        }else{
            startScan();
        }
    }

    /**
     * 回收
     */
    public void recyle(){
        // The field is read once into a local because the connection thread may set it to null at
        // any time.
        BluetoothSocket s = this.socket;
        if(s!=null){
            try {
                // The field and the state are reset only after close returns without an exception.
                s.close();
                this.socket = null;
                CONNECTION_STATE = STATE_DISCONNECTED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // the receiver init() registered; mContext is cleared so a second recyle() skips it
        if(mContext!=null){
            mContext.unregisterReceiver(mBluetoothReceiver);
            mContext = null;
        }
    }

    /**
     * 连接设备
     * @param address 设备地址
     */
    private void connectToDevice(String address){
        mAdapter.getRemoteDevice(address);
        BluetoothSocket s = this.socket;
        // A connection is attempted only when no connected socket exists. A thread in any state
        // other than NEW or TERMINATED is left alone, so calls made during a running attempt start
        // nothing.
        if (s == null ||!s.isConnected() ) {
            // 线程只能启动一次，结束后重新创建
            if (this.mThread.getState() == Thread.State.TERMINATED) {
                this.mThread = new BluetoothThread();
            }
            if (this.mThread.getState() == Thread.State.NEW) {
                this.mThread.start();
            }
        } else {
            Log.e("ee", "already connected");
        }
    }

    private int receiveHeartRate = 0;

    /**
     * 系统连接线程
     */
    private class BluetoothThread extends Thread{
        @Override
        public void run() {
            BluetoothSocket s = null;
            try {
                // Uses the mAddress set before the thread was started.
                BluetoothDevice device = mAdapter.getRemoteDevice(mAddress);
                mListener.onConnecting();
                CONNECTION_STATE = STATE_CONNECTING;
                // The socket is published before connect() so other methods see it while the
                // connection is still being made, and each listener call comes before the matching
                // state change.
                s = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                socket = s;
                //连接硬件设备
                s.connect();
                Log.e("ee", "connect to device");
                mListener.onConnected();
                CONNECTION_STATE = STATE_CONNECTED;
                InputStream inputStream = s.getInputStream();
                // The loop ends only when a read throws, and each read's bytes are parsed as one
                // message.
                while (true) {
                    // A fresh zeroed buffer each pass leaves unfilled positions at 0, which
                    // removeExtraZero then trims away.
                    byte[] data = new byte[10];
                    inputStream.read(data);
                    //接受血压计硬件返回的数据
                    dealWithResponse(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close is only logged; the listener still gets onDisconnected and the
                // state returns to disconnected.
                try {
                    if (s != null) {
                        s.close();
                    }
                    socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mListener.onDisconnected();
                CONNECTION_STATE = STATE_DISCONNECTED;
            }
        }
    }

    /**
     * 处理接受的字节
     * @param data 接收的数据
     */
    private void dealWithResponse(byte[] data){
        data = removeExtraZero(data);
        if(data!=null) {
            Log.e("ee","receive "+bytesToHexString(data));
            // A lone 0xA5 byte is only counted, up to five times, after which the counter goes
            // back to 0; nothing reaches the listener.
            if(data.length == 1 && data[0] == (byte)0xA5) {
                if(receiveHeartRate < 5) {
                    Log.e("eee", "ready to start");
                    receiveHeartRate++;
                } else {
                    receiveHeartRate = 0;
                }
            } else if(data.length > 4) {
                //实际数据
                dispatchReceiveComm(data);
            }
        }
    }

    /**
     * 处理数据 上报UI界面
     * @param data 接收的数据
     */
    private void dispatchReceiveComm(byte[] data) {
        int length = data.length;
        // A frame must start with FD FD and end with 0D 0A; byte 2 selects the message type, and
        // the bytes from index 3 carry its values.
        if (data[0]==(byte) 0xFD&&data[1]==(byte) 0xFD&&data[length-2]==(byte) 0x0D&&data[length-1]==(byte) 0x0A) {
            switch (data[2]) {
                case 0x06: // 设备開始测量
                    Log.e("ee","device start measure");
                    break;
                // Bytes 3 and 4 are read as unsigned values and passed to onMeasuring in that
                // order.
                case (byte) 0xFB: // 实时测量数据
                    Log.e("ee","device measuring...");
                    int[] press = analyzeMeasurePressure(data[3], data[4]);
                    mListener.onMeasuring(press[0], press[1]);
                    break;
                // Bytes 3, 4 and 5 are read as unsigned values and passed to onMeasureSuccess in
                // that order.
                case (byte) 0xFC: // 设备測量结果
                    Log.e("ee","measure success");
                    int[] result = analyzeMeasureResult(data[3],data[4],data[5]);
                    mListener.onMeasureSuccess(result[0], result[1], result[2]);
                    break;
                case (byte) 0xFD: // 设备測量异常
                    Log.e("ee","measure fail");
                    // The raw error byte is passed on as is, matching the ERROR_ constants.
                    mListener.onMeasureFail(data[3]);
                    break;
                default:
                    break;
            }
        }else {
            Log.e("ee","receive data error");
        }
    }

    /**
     * 解析测量结果
     */
    private int[] analyzeMeasureResult(byte pluse, byte sbp, byte dbp) {
        int[] result = new int[3];
        int[] press = analyzeMeasurePressure(sbp, dbp);
        result[0] = toInt(pluse);
        result[1] = press[0];
        result[2] = press[1];
        return result;
    }

    /**
     * 解析返回的冲气
     */
    private int[] analyzeMeasurePressure(byte sbp, byte dbp) {
        int[] result = new int[2];
        result[0] = toInt(sbp);
        result[1] = toInt(dbp);
        return result;
    }

    /**
     * 去除多余0字节
     */
    private byte[] removeExtraZero(byte[] data) {
        int length = data.length;
        if (length > 0) {
            // curLen tracks the last index to keep. A 10-byte read holding only A5 leaves curLen
            // at 0 and returns the single byte A5. An all-zero buffer drops curLen to -1 and
            // returns null, which dealWithResponse ignores.
            int curLen = length - 1;
            for (int i = length - 1; i >= 0; i--) {
                byte b = data[i];
                if (b == 0) {
                    curLen--;
                } else {
                    break;
                }
            }
            if (curLen >= 0) {
                byte[] old = data;
                data = new byte[curLen + 1];
                System.arraycopy(old, 0, data, 0, curLen + 1);
                return data;
            }
        }
        return null;
    }

    /**
     * 发送开始指令
     */
    public void startMeasure() {
        Log.e("eee", "start");
        BluetoothSocket s = this.socket;
        if (s == null ||!s.isConnected()) {
            // Same branching as connect(), so a missing address falls through to a scan.
            if (!"".equals(mAddress)&&mAddress!=null) {
                 connect();
            } else {
                startScan();
            }
        } else {
            try {
                OutputStream os = s.getOutputStream();
                // Start command framed with the same FD FD header and 0D 0A tail as incoming
                // frames.
                os.write(new byte[] {(byte) 0xfd,(byte) 0xfd,(byte) 0xfa,(byte) 0x05,(byte) 0x0d,(byte) 0x0a});
            } catch (IOException e) {
                // A write failure is handled as a lost link: the socket is closed, the field
                // cleared and the listener told.
                try {
                    s.close();
                    this.socket = null;
                    mListener.onDisconnected();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 字节转16进制字符串
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking makes the byte unsigned, and single-digit values get a leading 0, so 0x0A
            // becomes "0a" and 0xFD becomes "fd". Null or empty input returns null.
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
     * 字节转10进制int
     */
    public static int toInt(byte src) {
        int result = 0;
        result = result << 8;
        // The result is the byte masked to 0..255, so (byte)0xA0, which is -96, becomes 160.
        result = result | (src & 0xFF);
        return result;
    }

    public void init() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Needs a non-null context; the constructor calls it, and recyle undoes the registration.
        mContext.registerReceiver(mBluetoothReceiver, getIntentFilter());
    }

    private IntentFilter getIntentFilter() {
        // Only found-device and discovery-finished broadcasts reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return filter;
    }

}

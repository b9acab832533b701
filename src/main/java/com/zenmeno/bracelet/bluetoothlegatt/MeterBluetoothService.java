/*
 * Finds a bonded or discovered classic Bluetooth device named "Bluetooth BP", opens an RFCOMM
 * socket to it and turns the frames it sends into BloodPressureListener callbacks. startScan or
 * connect picks the address. connectToDevice then closes any earlier socket and reader and posts
 * the start of a BluetoothThread, which connects, reads 10-byte chunks and passes them through
 * dealWithResponse to dispatchReceiveComm. startMeasure writes a fixed command to a connected
 * socket or starts connecting. The socket, mThread, alive and the static CONNECTION_STATE are
 * shared by the caller's thread, the Handler's thread and the reader thread. recyle() tears all of
 * this down and unregisters the discovery receiver.
 */
package com.zenmeno.bracelet.bluetoothlegatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.zenmeno.bracelet.utils.ShowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class MeterBluetoothService {
	public static final String TAG = " MeterBluetoothService ";
	private static final String DEVICE_NAME = "Bluetooth BP";
	/**
	 * Set once a matching device is chosen, so later ACTION_FOUND broadcasts are ignored and the
	 * end of discovery reports no scan failure.
	 */
	private boolean findDevice = false;
	/**
	 * Guards the reader loop: connectToDevice clears it so an older reader leaves at its next
	 * check, and the posted start sets it again.
	 */
	private boolean alive = true;
	
	public static final byte ERROR_WEAK_SIGNAL = 		0X01;
	public static final byte ERROR_SIGNAL_INTERFERENCE = 	0X02;
	public static final byte ERROR_LONG_TIME_TO_AERATED = 	0X03;
	public static final byte ERROR_RESULT_ERROR = 		0X05;
	public static final byte ERROR_LOW_POWER = 		0X0B;
	public static final byte ERROR_CORRECTION = 		0X0C;
	public static final byte ERROR_DEVICES_ERROR = 		0X0E;
	private int receiveHeartRate = 0;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_CONNECTING = 2;
	/**
	 * Static, so every instance of this service shares it; it is written by the reader thread and
	 * by recyle().
	 */
	public static int CONNECTION_STATE= STATE_DISCONNECTED;

	private String mAddress;
	private BloodPressureListener mListener;
	private Context mContext;
	private BluetoothAdapter mAdapter;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private BluetoothThread mThread;
	// Built with the service, so it posts to the Looper of the thread that built it.
	private final Handler mHandler = new Handler();
	
	public MeterBluetoothService(Context ctx, BloodPressureListener listener) {
		mContext = ctx;
		mListener = listener;
		init();
	}
	
	/**
	 * A bonded device with exactly this name is connected at once. Otherwise discovery starts and
	 * mBluetoothReceiver handles the results. Without an adapter nothing happens and no listener
	 * call is made.
	 */
	public void startScan() {
		
		if (mAdapter != null) {
			
			Set<BluetoothDevice> set = mAdapter.getBondedDevices();
			for (BluetoothDevice bond : set) {
				if (DEVICE_NAME.equals(bond.getName())) {
					Log.i(TAG, "find bonded device, to connect");
					mAddress = bond.getAddress();
					connectToDevice(mAddress);
					findDevice = true;
					return;
				}
			}
			
			mAddress = "";
			findDevice = false;
			mAdapter.startDiscovery();
		}
	}
	
	public int getConnectionState() {
		return CONNECTION_STATE;
	}
	
	public void connect() {
		if ("".equals(mAddress) || mAddress == null) {
			startScan();
		} else {
			connectToDevice(mAddress);
		}
	}
	
	/**
	 * Tears down in this order: socket, reader thread, pending reader start, receiver.
	 * CONNECTION_STATE returns to disconnected only if a socket existed and closed without error.
	 */
	public void recyle() {
		if (socket != null) {
			try {
				socket.close();
				socket = null;
				CONNECTION_STATE = STATE_DISCONNECTED;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (mThread != null) {
			mThread.stopMyThread();
		}
		mHandler.removeCallbacksAndMessages(null);
		// the receiver init() registered; mContext is cleared so a second recyle() skips it
		if (mContext != null) {
			mContext.unregisterReceiver(mBluetoothReceiver);
			mContext = null;
		}
	}
	
	private void connectToDevice(String address) {
		// The device is looked up only on the first call; later calls reuse it, whatever address
		// they pass.
		if (device == null) {
			device = mAdapter.getRemoteDevice(address);
		}
		if (socket != null) {
			Log.e(TAG, " socket already connected");
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (mThread != null) {
			mThread.stopMyThread();
		}
		// a reading thread still due from an earlier call does not start
		mHandler.removeCallbacksAndMessages(null);
		
		alive = false;
		try {
			socket = device.createRfcommSocketToServiceRecord(UUID
			 		.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (IOException e) {
			e.printStackTrace();
			// no socket to connect: reported as a failed connect, and no reading thread starts
			if (mListener != null) {
				mListener.onDisconnected();
				mListener.onSocketConError();
			}
			return;
		}
		
		// start the reading thread after a short delay
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				alive = true;
				mThread = new BluetoothThread();
				mThread.start();
			}
		};
		// The reader thread starts 2000 ms later, unless recyle() or another connect comes first.
		mHandler.postDelayed(runnable, 2000);
	}

	/**
	 * Removes the bond through the hidden removeBond method, called by reflection, for every
	 * bonded device with the expected name; failures are only logged.
	 */
	private void unpairDevice() {
		if (mAdapter == null) return ;
		Set<BluetoothDevice> deviceSet = mAdapter.getBondedDevices();
		Iterator<BluetoothDevice> iter = deviceSet.iterator();
		while (iter.hasNext()) {
			BluetoothDevice device = (BluetoothDevice) iter.next();
			if (device.getName().equals(DEVICE_NAME)) {
				try {
					ShowLog.i(TAG, "removeBond : " + DEVICE_NAME);
					Method m = device.getClass()
						.getMethod("removeBond", (Class[]) null);
					m.invoke(device, (Object[]) null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
		
	/**
	 * b is the reader's 10-byte buffer, and trimming its trailing zeros recovers what arrived. A
	 * lone 0xA5 comes through as a 1-byte array, and only arrays longer than 4 bytes are parsed as
	 * frames.
	 */
	private void dealWithResponse(byte[] b) {
		byte[] receive = null;
		receive = removeExtraZero(b);
		if (receive != null) {
			Log.e(TAG, "receive " + bytesToHexString(receive));
			
			// check if BPM start data 0xA5
			if (receive.length == 1 && receive[0] == (byte)0xA5) {
				// BPM sends out start data several times; count them up to 5, then reset
				if (receiveHeartRate < 5) {
					Log.e(TAG, "ready to start");
					receiveHeartRate++;
				} else {
					receiveHeartRate = 0;
				}
			} else if (receive.length > 4) {
				dispatchReceiveComm(receive);
			}
		} 
	}
	
	private void dispatchReceiveComm(byte[] back) {
		int len = back.length;
		
		// A frame must start with 0xFD 0xFD and end with 0x0D 0x0A; byte 2 is the type. Type 0xFC reads
		// back[5], so it needs at least 6 bytes.
		if (back[0] == (byte)0xFD && back[1] == (byte)0xFD && 
				back[len-2] == (byte)0x0D && back[len-1] == (byte)0x0A) {
			
			switch (back[2]) {
			case (byte)0x06:
				//on BPM start
				Log.e(TAG, "device start measure");
				
				break;
				
			case (byte)0xFB:
				//on BPM measuring
				Log.e(TAG, "device measuring...");
				// Example: FD FD FB 78 50 0D 0A gives onMeasuring(120, 80), each byte read
				// unsigned.
				int[] measuring = analyzeMeasurePressure(back[3], back[4]);
				if (mListener != null) {
					mListener.onMeasuring(measuring[0], measuring[1]);
				}
				break;
				
			case (byte)0xFC:
				Log.e(TAG, "measure success");
				
				// back[3] becomes the first callback argument, and back[4] and back[5] become the
				// two pressures.
				int[] result = analyzeMeasureResult(back[3], back[4], back[5]);
				if (mListener != null) {
					mListener.onMeasureSuccess(result[0], result[1], result[2]);
				}
				
				break;
				 
				// measure failed
			case (byte)0xFD:
				Log.e(TAG, "measure fail");
				
				if (mListener != null) {
					// The status byte is passed on raw; it is not matched against the ERROR_
					// constants here.
					mListener.onMeasureFail(back[3]);
				}
				break;
			}
			
		} else {
			Log.e(TAG, "receive data error");
		}
	}
	
	private int[] analyzeMeasureResult(byte a, byte b , byte c){
		int ret[] = new int[3];
		int[] pressure = analyzeMeasurePressure(b, c);
		ret[0] = toInt(a);
		ret[1] = pressure[0];
		ret[2] = pressure[1];
		
		return ret;
	}
	
	private int[] analyzeMeasurePressure (byte a, byte b) {
		int ret[] = new int[2];
		ret[0] = toInt(a);
		ret[1] = toInt(b);
		
		return ret;
	}
	
	/**
	 * Drops trailing zero bytes. Example: {0xA5, 0, 0} ends with effectiveLen 0 and returns
	 * {0xA5}. An all-zero or empty array returns null. A zero that really is the last data byte is
	 * dropped too.
	 */
	private byte[] removeExtraZero(byte[] b) {
		int len = b.length;
		if (len > 0) {
			int effectiveLen = len - 1;
			for (int index = len - 1; index >= 0 ; index--) {
				if (b[index] == 0) {
					effectiveLen--;
				} else {
					break;
				}
			}
			
			if (effectiveLen >= 0) {
				byte[] res = new byte[effectiveLen + 1];
				System.arraycopy(b, 0, res, 0, effectiveLen + 1);
				return res;
			}
		}
		return null;
	}
	
	/**
	 * Writes the fixed 6-byte command only on a connected socket; a write failure closes the
	 * socket and reports onDisconnected. Without a connection, the other two branches end in a
	 * scan or a connect, as connect() would.
	 */
	public void startMeasure() {
		Log.e(TAG, " startMeasure ");
		if (socket != null && socket.isConnected()) {
			try {
				OutputStream os = socket.getOutputStream();
				os.write(new byte[]{(byte)0xFD, (byte)0xFD, (byte)0xFA,(byte) 0x05, (byte)0x0D, (byte)0x0A});
			} catch (IOException e) {
				try {
					socket.close();
					socket = null;
					if (mListener != null) {
						mListener.onDisconnected();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		} else if ("".equals(mAddress) || mAddress == null){
			startScan();
		} else {
			connect();
		}
	}
	
	private class BluetoothThread extends Thread {
		
		/**
		 * Acts on the outer mThread, not on the thread it is called on. Clearing the field first
		 * lets the old reader see mThread != this and exit without reporting.
		 */
		public void stopMyThread () {
			BluetoothThread tmpThread = mThread;
			mThread = null;
			if (tmpThread != null) {
				tmpThread.interrupt();
			}
		}
		
		/**
		 * Runs on its own thread, so the listener calls made here arrive off the thread that
		 * created the service.
		 */
		public void run() {
			if (mListener != null) {
				mListener.onConnecting();
			}
			CONNECTION_STATE = STATE_CONNECTING;
			try {
				socket.connect();
			} catch (IOException e) {
				try {
					// fall back to the hidden createRfcommSocket on channel 1
					socket =(BluetoothSocket) device.getClass()
							.getMethod("createRfcommSocket", new Class[] {int.class}).
							invoke(device, Integer.valueOf(1));  
					// If this fallback connect also fails, bonds with the device name are removed
					// before the failure is reported.
					Thread.sleep(500);    
					socket.connect();
				}catch (Exception e1) {
					Log.e(TAG, " connect to device error: " + e1.getMessage());
					unpairDevice();
					if (mListener != null) {
						mListener.onDisconnected();
						mListener.onSocketConError();
					}
					return;
				}
			}
			
			InputStream is = null;
			try {
				Log.e(TAG, " connect to device ");
				if (mListener != null) {
					mListener.onConnected();
				}
				CONNECTION_STATE = STATE_CONNECTED;
				is = socket.getInputStream();
				
				// The loop ends when alive is false, mThread is null, or the thread is
				// interrupted. A thread stopped by stopMyThread() ends quietly; any other failure
				// takes the disconnect-and-error path.
				while (alive) {
					if (mThread == null) break;
					Thread.yield();
					if (currentThread().isInterrupted()) {
						throw new InterruptedException("Stopped by ifInterruptedStop()");
					}
	
					// A fresh zeroed buffer on each pass lets removeExtraZero find the received
					// length, since the count returned by read() is not used; one pass sees at
					// most 10 bytes.
					byte[] b = new byte[10];
					is.read(b);
					dealWithResponse(b);
				}
				
			} catch (Exception e) {
				// once stopped, the socket field and the state belong to whoever stopped this thread
				if (mThread != this) return;
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				if (mListener != null) {
					mListener.onDisconnected();
					mListener.onSocketConError();
				}
				CONNECTION_STATE = STATE_DISCONNECTED;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
			}
		}
		
	}
	
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {   
			return null;
		}

		for (int i = 0; i < src.length; i++) {
			// Masking makes the byte unsigned, and single-digit values get a leading 0, so {0x0A,
			// 0xFD} gives "0afd". Null or empty input returns null.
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
	 * 0 << 8 is 0, so the result is just the unsigned byte, 0..255; for example, (byte)0xC8 gives
	 * 200.
	 */
	public static int toInt(byte b) {
		return 0 << 8 | (b & 0xff);
	}

	public void init() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// The receiver registered here is unregistered by recyle(), which clears mContext so it is
		// not unregistered twice.
		mContext.registerReceiver(mBluetoothReceiver, getIntentFilter());

	}

	private IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		return filter;
	}
	
	private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case BluetoothDevice.ACTION_FOUND: {
				BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// DEVICE_NAME.equals puts the constant first, so a device with no name is simply
				// skipped.
				if (DEVICE_NAME.equals(bd.getName()) && !findDevice) {
					
					Log.e(TAG, "name --> " + bd.getName() + " address --> " + bd.getAddress());
					if (mListener != null) {
						mListener.onScanSuccess();
					}
					mAddress = bd.getAddress();
					// findDevice is set in this same call, so the ACTION_DISCOVERY_FINISHED that
					// follows the cancel reports no scan failure.
					mAdapter.cancelDiscovery();
					connectToDevice(mAddress);
					findDevice = true;
				}
				break;
			}

			case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
				Log.e(TAG, "discovery finish");
				if (!findDevice && mListener != null) {
					mListener.onScanFail();
				}
			}
			}
		}
	};
	
}

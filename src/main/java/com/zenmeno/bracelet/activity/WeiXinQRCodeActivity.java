/*
 * Shows a QR code for the user's bracelet and saves it to the photo gallery. initEvent takes the
 * bracelet name and address from the stored record of the current user. Then getQRCode asks
 * BraceletHelper for a string on a worker thread, and the handler turns that string into a bitmap.
 * The search button clears the screen, checks Bluetooth and opens DeviceListActivity, and the
 * device picked there replaces the shown one and triggers a fresh fetch. Worker threads report
 * back only through mHandler messages 0, 1 and 2, while resultStr and qrcode carry the data
 * between those threads and the UI thread.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.bluetoothlegatt.DeviceListActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;

/**
 * 
 * 微信二维码界面
 */
public class WeiXinQRCodeActivity extends BaseActivity {
	/**
	 * Request code for the system prompt to turn Bluetooth on; onActivityResult matches it.
	 */
	private static final int REQUEST_ENABLE_BT = 101;
	private static final int REQUEST_DEVICE = 102;
	private ImageView imageView;
	private Button btnBack;
	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * Starts as AppConstants.braceletType and is replaced by the picker's "device_type"; sent with
	 * name and address to getWeiXinData.
	 */
	private int mDeviceType;
	private Button btnSearch;
	private TextView deviceNameTxt;
	private TextView deviceAddressTxt;
	/**
	 * Set on the UI thread in message 1, read by the save thread and checked again when message 2
	 * arrives.
	 */
	private Bitmap qrcode;
	/**
	 * Written by the fetch thread before it sends message 1, and read by the handler when that
	 * message is handled.
	 */
	private String resultStr;
	private TextView tipTxt;

	@Override
	protected int getResId() {
		return R.layout.activity_weixin_qrcode;
	}

	@Override
	protected void preInitView() {

	}

	@Override
	protected void initView() {
		imageView = (ImageView) findViewById(R.id.imageView);
		tipTxt = (TextView) findViewById(R.id.tipTxt);
		deviceNameTxt = (TextView) findViewById(R.id.deviceNameTxt);
		deviceAddressTxt = (TextView) findViewById(R.id.deviceAddressTxt);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	@Override
	protected void initViewListener() {
		btnSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// The stored ids default to 0 when none are remembered; the bracelet of that user and
		// account pair seeds the device fields.
		UserInfo userInfo = BraceletSql.getInstance(mContext).getUserInfo(
				Remember.getLong("current_user_id", 0),
				Remember.getLong("current_account_id", 0));
		mDeviceName = userInfo.braceletName;
		mDeviceAddress = userInfo.braceletAddr;
		mDeviceType = AppConstants.braceletType;
		// Only an address longer than two characters starts a fetch; an empty or two-character
		// address shows the error toast instead.
		if (mDeviceAddress != null
				&& !TextUtils.isEmpty(mDeviceAddress)
				&& mDeviceAddress.length() > 2) {
			getQRCode();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.weixin_qrcode_error), 0)
					.show();
		}
		// Labels are filled on both paths, so the error path still shows whatever name and address
		// were stored.
		deviceNameTxt.setText(mDeviceName);
		deviceAddressTxt.setText(mDeviceAddress);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			// The old device, code and tip are cleared before the Bluetooth check, so they stay
			// cleared even when no picker opens.
			deviceNameTxt.setText("");
			deviceAddressTxt.setText("");
			imageView.setImageBitmap(null);
			tipTxt.setVisibility(View.GONE);
			// False when there is no adapter or when the enable prompt was launched; in the second
			// case the flow resumes in onActivityResult.
			if (checkBLE()) {
				final Intent intent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(intent, REQUEST_DEVICE);
			}
			break;
		}
	}

	/**
	 * Created on the UI thread, so worker threads post here to touch views. 0 means a device was
	 * picked, so show it and fetch. 1 means the server string arrived, so render and save the
	 * code. 2 means saving succeeded.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				deviceNameTxt.setText(mDeviceName);
				deviceAddressTxt.setText(mDeviceAddress);
				getQRCode();
				break;
			case 1:
				Log.i("获取的二维码信息", "resultStr = " + resultStr);
				qrcode = CommonMethod.generateQRCode(resultStr);
				imageView.setImageBitmap(qrcode);
				saveImageToLocal();
				break;
			case 2:
				// The tip and media scan happen only when a bitmap was produced. Message 2 arrives
				// only when the insert worked.
				if (qrcode != null) {
					tipTxt.setVisibility(View.VISIBLE);
					// Asks the media scanner to scan the external storage root so the saved image
					// shows up in gallery apps.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://"
											+ Environment
													.getExternalStorageDirectory())));
				}
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Called directly once Bluetooth is on; the picker is not reopened here.
				onStart();
			} else {
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			// falls through: returned device data is applied as well
		case REQUEST_DEVICE:
			// The device extras are read only with RESULT_OK and non-null data, which also covers
			// the fall-through from the Bluetooth prompt.
			if (resultCode == Activity.RESULT_OK && data != null) {
				mDeviceName = data.getExtras().getString("device_name");
				mDeviceAddress = data.getExtras().getString("device_address");
				mDeviceType = data.getExtras().getInt("device_type");
				// Posting message 0 makes the handler show the new device and then call getQRCode.
				mHandler.sendEmptyMessage(0);
			}
			break;
		}

	}

	/**
	 * 检测手机蓝牙是否可用，如果不可用，提示用户进行开启
	 */
	private boolean checkBLE() {
		boolean result = true;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			result = false;
		} else if (!mBluetoothAdapter.isEnabled()) {
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			result = false;
		}
		return result;
	}

	/**
	 * 获取二维码
	 */
	private void getQRCode() {
		// With no network only a toast is shown; a null server reply sends no message, so the
		// image stays empty.
		if (CommonMethod.isNetworkAccessiable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					resultStr = BraceletHelper.getInstance().getWeiXinData(
							mDeviceName, mDeviceAddress, mDeviceType);
					if (resultStr != null) {
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			Toast.makeText(this, getResources().getString(R.string.net_off), 0)
					.show();
		}
	}

	/**
	 * 保存图片到系统相册
	 */
	private void saveImageToLocal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// insertImage returns null when it fails, so message 2 is not sent and the tip
				// stays hidden.
				String savedUri = MediaStore.Images.Media.insertImage(
						getContentResolver(), qrcode, "weltezo", "weltezo");
				if (savedUri != null) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}

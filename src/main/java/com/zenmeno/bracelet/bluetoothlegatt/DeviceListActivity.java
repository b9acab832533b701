/*
 * Runs a Bluetooth LE scan for up to ten seconds and lists, once each, the devices whose name
 * contains S3 or G1, with name and address. A tap returns that device to the caller and closes the
 * screen. Devices and text rows are appended together, so a row's position is also the device's
 * index in mDevices. A static reference to the open screen is kept from preInitView until
 * onDestroy.
 */
package com.zenmeno.bracelet.bluetoothlegatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for bracelets (devices whose name holds S3 or G1) and lists them. Picking one returns
 * RESULT_OK with its address, name and "device_type" (0 S3, 1 G1).
 */
public class DeviceListActivity extends BaseActivity implements BluetoothAdapter.LeScanCallback {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    /**
     * Scan length in milliseconds: ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Cleared in onDestroy only while it still points to that screen, so an older screen being
     * destroyed does not clear a newer one.
     */
    private static DeviceListActivity instance;

    private BluetoothAdapter mBluetoothAdapter;
    private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    /**
     * The open device list, or null when there is none.
     */
    public static DeviceListActivity getInstance() {
        return instance;
    }

    @Override
    protected int getResId() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void preInitView() {
        instance = this;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.device_list);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDevices.get(position);
                Intent result = new Intent();
                result.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                result.putExtra(EXTRA_DEVICE_NAME, device.getName());
                // A name holding G1 in any case gives type 1 (G1); any other listed name, which
                // must hold S3, gives 0.
                result.putExtra("device_type", device.getName().toUpperCase().contains("G1") ? 1 : 0);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        showHead.setText(R.string.device_list_title);
        // With no adapter, or with Bluetooth off, there is nothing to scan, so the screen closes
        // at once.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            finish();
            return;
        }
        mBluetoothAdapter.startLeScan(this);
        // Stops the scan after SCAN_PERIOD; onDestroy also stops it in case the screen closes
        // first.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(DeviceListActivity.this);
            }
        }, SCAN_PERIOD);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The callback may arrive off the UI thread; both lists change on the UI thread only, so
        // they stay in step with the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = device.getName();
                // Devices without a name are skipped, and the contains check keeps a device
                // reported in several scan results from being listed twice.
                if (name != null && (name.toUpperCase().contains("S3") || name.toUpperCase().contains("G1"))
                        && !mDevices.contains(device)) {
                    mDevices.add(device);
                    mAdapter.add(name + "\n" + device.getAddress());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

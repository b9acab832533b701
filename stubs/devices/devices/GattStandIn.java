// Stand-in for a Bluetooth LE device under Robolectric (see the class comment).
package devices;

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
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stands for a Bluetooth LE peripheral under Robolectric's Bluetooth shadows: it switches the
 * adapter on, advertises its name to the LE scans running (every 500 ms while switched on), and
 * when the app calls connectGatt it connects, offers one service with a notify (read) and a write
 * characteristic, and hands every value the app writes to onWrite. Its answers reach the app as
 * notifications on the read characteristic.
 */
public abstract class GattStandIn {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final Handler handler = new Handler(Looper.getMainLooper());
    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic readCharacteristic;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean on = true;

    protected GattStandIn(Context context, String address, String name, String service,
                          String read, String write) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::connect);
        this.service = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        readCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(read),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        readCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        this.service.addCharacteristic(readCharacteristic);
        this.service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        advertise(adapter);
    }

    /** Switches the band off: it stops advertising, takes no new link and says nothing more on the open one. */
    public void switchOff() {
        on = false;
        gatt = null;
    }

    private void advertise(final BluetoothAdapter adapter) {
        if (!on) {
            return;
        }
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        handler.postDelayed(() -> advertise(adapter), 500);
    }

    /** A new gatt of the app: the link comes up a moment later, as over the air. */
    private void connect(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        final BluetoothGattCallback callback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                // over the air, after the call that changed it has returned
                handler.post(() -> callback.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                callback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] value = characteristic.getValue().clone();
                callback.onCharacteristicWrite(g, characteristic, status);
                handler.post(() -> onWrite(value));
            }
        });
        shadowGatt.addDiscoverableService(service);
        handler.postDelayed(() -> {
            if (!on) {
                return;
            }
            gatt = newGatt;
            appCallback = callback;
            shadowGatt.notifyConnection(device.getAddress());
        }, 100);
    }

    /** Sends a value to the app as a notification of the read characteristic. */
    protected void notifyApp(byte[] value) {
        if (gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected()) {
            readCharacteristic.setValue(value);
            appCallback.onCharacteristicChanged(gatt, readCharacteristic);
        }
    }

    /** A value the app wrote on the write characteristic. */
    protected abstract void onWrite(byte[] value);
}

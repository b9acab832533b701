// Stand-in for the blood-pressure meter (see the class comment).
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

/**
 * Stands for the blood-pressure meter ("Bluetooth BP") of
 * com.zenmeno.bracelet.bluetoothlegatt.MeterBluetoothService: a bonded classic device whose serial
 * socket (Robolectric's ShadowBluetoothSocket) answers the start command (FD FD FA 05 0D 0A) with
 * the start signal A5 and then the reading it was handed (FD FD FC systolic, diastolic, heart
 * rate, 0D 0A), or, when error is set, the failure frame FD FD FD error 0D 0A.
 */
public class MeterStandIn {
    public int heartRate = 72, systolic = 121, diastolic = 79, error;
    public final BluetoothDevice device;

    public MeterStandIn(Context context, String address) throws IOException {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName("Bluetooth BP");
        shadowAdapter.setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // Robolectric hands every device the same socket, the one the app will open
        final ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        Thread serve = new Thread(() -> serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder()));
        serve.setDaemon(true);
        serve.start();
    }

    private void serve(InputStream in, OutputStream out) {
        try {
            byte[] command = new byte[6];
            while (in.read(command) > 0) {
                if (command[2] == (byte) 0xFA) {
                    send(out, 0xA5);
                    if (error != 0) {
                        send(out, 0xFD, 0xFD, 0xFD, error, 0x0D, 0x0A);
                    } else {
                        send(out, 0xFD, 0xFD, 0xFC, systolic, diastolic, heartRate, 0x0D, 0x0A);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the socket
        }
    }

    /** One frame per read of the app: a pause after each. */
    private static void send(OutputStream out, int... frame) throws IOException, InterruptedException {
        byte[] b = new byte[frame.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) frame[i];
        }
        out.write(b);
        out.flush();
        Thread.sleep(200);
    }
}

// Stand-in for the S3 and G1 bracelets (see the class comment).
package devices;

import android.content.Context;

import com.weltezo.ble.service.WeltezoBandAttributes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for the bracelet (S3 or G1) that com.weltezo.ble.service.BLEService talks to. Commands
 * come in as ProtocalTool builds them (55 AA, length, frame number, command, data, check) and every
 * one is answered with a frame as WeltezoDataHelper reads it (AA 55, length, frame number D1 for
 * "correct", command, data, check). It carries the records it was handed (steps, sleep, heart
 * rate, environment) and sends them when the app syncs, one frame per record, each after the
 * app's ack of the one before; it keeps what the app sets (unit, notices, step length, alarms,
 * sedentary, time format, ...) and answers queries with it, and takes firmware frames: after an
 * upgrade it runs the version that the image carries in its first 10 bytes.
 */
public class BraceletStandIn extends GattStandIn {
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final int SPORTS = 0xC1, SLEEP = 0xC2, HEART_RATE = 0xCC, ENVIRONMENT = 0xC5;
    private static final int CORRECT = 0xD1;

    public String version = "V1.0.00.07";
    public String pin = "1234";
    public int batteryLevel = 80, batteryState = 1;
    /** Answer to the bracelet-type query: model, style, generation. */
    public int model = 1, style = 1, generation = 1;
    /** Today on the main page. */
    public int step, mileage, calorie, sleepHours, heartRate, surfaceTemp, humidity, temperature, press;

    private final Map<Integer, List<byte[]>> records = new HashMap<>();
    /** What the band keeps, by the command that sets it (data without the set/query byte). */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** Alarm clocks by number: number, state (1 on, 2 off, 3 not set), repeat days, hour, minute, second. */
    public final Map<Integer, byte[]> alarms = new HashMap<>();
    /** The data the app last sent with each command. */
    public final Map<Integer, byte[]> received = new HashMap<>();
    /** How many of the next answers go out with a wrong check byte. */
    public int badFrames;
    /** How many of the next firmware packets are answered with a frame-number error and not kept. */
    public int packetErrors;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int syncCommand, sent;

    public BraceletStandIn(Context context, String address, String name) {
        super(context, address, name, SERVICE_UUID, WeltezoBandAttributes.WELTEZO_BAND_READ_UUID,
                WeltezoBandAttributes.WELTEZO_BAND_WRITE_UUID);
        settings.put(0x91, new byte[]{70, 90}); // step length, run step length (cm)
        settings.put(0x92, new byte[]{100, 0x10, 0x27, 4}); // heart rate, steps (LE), temperature range
        settings.put(0x93, new byte[]{62, 0}); // basic metabolic per hour
        settings.put(0x95, new byte[]{1, 0, 0}); // G1: phone, sedentary, lose
        settings.put(0x99, new byte[]{1}); // 24 hours
        settings.put(0x9A, new byte[]{0x3E, 9, 0, 18, 0}); // sedentary: weekdays, 09:00 to 18:00
        settings.put(0x9B, new byte[]{10}); // heart rate every 10 minutes
        settings.put(0xB1, new byte[]{2, 28, 10}); // menstrual reminder off, cycle, next day
        settings.put(0xB2, new byte[]{(byte) 170, 65}); // height, weight
        settings.put(0xB3, new byte[]{1}); // unit
        settings.put(0xB8, new byte[]{0}); // environment shown as temperature
    }

    /** What the app last set with the command (its data after the set byte), or the band's default. */
    public byte[] setting(int command) {
        return settings.get(command);
    }

    /** A sports record: type as the band codes it (1 or 2), start yyyy-MM-dd HH:mm:ss. */
    public void addSports(int type, String start, int seconds, int steps, int calorie) {
        add(SPORTS, (byte) type, time(start), new byte[]{(byte) (seconds / 3600), (byte) (seconds / 60 % 60),
                (byte) (seconds % 60)}, le(steps, 2), le(calorie, 2));
    }

    /** A sleep record: type as the band codes it (1, 2 or 3). */
    public void addSleep(int type, String start, int minutes) {
        add(SLEEP, (byte) type, time(start), new byte[]{(byte) (minutes / 60), (byte) (minutes % 60), 0});
    }

    public void addHeartRate(int bpm, int type, int measureType, float surfaceTemp, String time) {
        add(HEART_RATE, (byte) bpm, (byte) type, (byte) measureType, le(Math.round(surfaceTemp * 10), 2), time(time));
    }

    /** The sensor values are coded back into the raw units the app converts. */
    public void addEnvironment(float temperature, int humidity, float press, String time) {
        add(ENVIRONMENT, le(Math.round((temperature + 46.85f) * 65536 / 175.72f), 2),
                le(Math.round((humidity + 6.5f) * 65536 / 125), 2), le(Math.round(press * 4096), 3), time(time));
    }

    private void add(int command, Object... parts) {
        records.computeIfAbsent(command, k -> new ArrayList<>()).add(concat(parts));
    }

    /** Bytes and byte arrays one after the other. */
    private static byte[] concat(Object... parts) {
        byte[] all = new byte[0];
        for (Object part : parts) {
            byte[] b = part instanceof Byte ? new byte[]{(Byte) part} : (byte[]) part;
            all = Arrays.copyOf(all, all.length + b.length);
            System.arraycopy(b, 0, all, all.length - b.length, b.length);
        }
        return all;
    }

    private static byte[] time(String time) {
        String[] f = time.split("\\D");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) (Integer.parseInt(f[i]) % (i == 0 ? 100 : 256));
        }
        return b;
    }

    private static byte[] le(int value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    @Override
    protected void onWrite(byte[] v) {
        int frameNo = v[3] & 0xff, command = v[4] & 0xff;
        byte[] data = Arrays.copyOfRange(v, 5, v.length - 1);
        received.put(command, data);
        if (command == 0xA1) { // firmware: start, length, packets, finish
            if (frameNo == 0xF9) {
                image.reset();
            } else if (frameNo == 0xB9) {
                version = new String(image.toByteArray(), 0, 10, StandardCharsets.US_ASCII).trim();
            } else if (data.length == 14 && packetErrors > 0) {
                packetErrors--;
                answer(0x00, command);
                return;
            } else if (data.length == 14) {
                image.write(data, 0, 14);
            }
            answer(frameNo == 0xF9 ? 0xE1 : frameNo == 0xB9 ? 0xB1 : CORRECT, command);
            return;
        }
        switch (frameNo) {
            case 0xE9: // the app lets the records come
                sent = 0;
                sendRecord();
                return;
            case 0xD1: // the app took a record
                sent++;
                sendRecord();
                return;
            case 0xC1: // the app asks for the record again
                sendRecord();
                return;
            case 0xB1: // synced: the band drops what it sent
                records.remove(command);
                return;
        }
        switch (command) {
            case SPORTS:
            case SLEEP:
            case HEART_RATE:
            case ENVIRONMENT:
                syncCommand = command;
                List<byte[]> list = records.getOrDefault(command, new ArrayList<>());
                answer(0xF9, command, le(list.isEmpty() ? 0 : list.size() * list.get(0).length, 2));
                break;
            case 0xC9:
                answer(CORRECT, command, (byte) batteryLevel, (byte) batteryState);
                break;
            case 0xA4:
                answer(CORRECT, command, Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 10));
                break;
            case 0xA2: // in use
                answer(CORRECT, command, (byte) 2);
                break;
            case 0xB5:
                byte[] typed = new byte[4];
                for (int i = 0; i < 4; i++) {
                    typed[i] = (byte) (pin.charAt(i) - '0');
                }
                answer(CORRECT, command, (byte) (Arrays.equals(typed, data) ? 1 : 0));
                break;
            case 0xB7:
                answer(CORRECT, command, le(step, 4), le(calorie, 2), (byte) sleepHours, (byte) heartRate,
                        le(surfaceTemp, 2), (byte) humidity, (byte) temperature, le(press, 2));
                break;
            case 0xBE:
                answer(CORRECT, command, le(step, 4), le(mileage, 2), le(calorie, 2), (byte) sleepHours,
                        (byte) heartRate, le(surfaceTemp, 2));
                break;
            case 0x94:
                answer(CORRECT, command, le(model, 2), (byte) style, (byte) generation);
                break;
            case 0x98: // alarm clocks: 1 set, 2 query, 3 clear all; state 3 is a slot not set
                if (data[0] == 2) {
                    answer(CORRECT, command, alarms.getOrDefault((int) data[1], new byte[]{data[1], 3, 0, 0, 0, 0}));
                    return;
                } else if (data[0] == 1) {
                    alarms.put((int) data[1], Arrays.copyOfRange(data, 1, data.length));
                } else {
                    alarms.clear();
                }
                answer(CORRECT, command);
                break;
            default:
                if (settings.containsKey(command)) {
                    // these three query with 2 and set with 1, the others the other way round
                    int query = command == 0x99 || command == 0x9A || command == 0x9B ? 2 : 1;
                    if (data[0] == query) {
                        answer(CORRECT, command, settings.get(command));
                        return;
                    }
                    settings.put(command, Arrays.copyOfRange(data, 1, data.length));
                }
                // time, use mode, PIN shown, connection blank, heartbeat, incoming call, upgrade request
                answer(CORRECT, command);
                break;
        }
    }

    private void sendRecord() {
        List<byte[]> list = records.getOrDefault(syncCommand, new ArrayList<>());
        if (sent < list.size()) {
            answer(0x19 + 0x10 * (sent % 10), syncCommand, list.get(sent));
        } else {
            answer(0xB9, syncCommand);
        }
    }

    /** AA 55, length, frame number, command, data, check (sum from the length byte on). */
    private void answer(int frameNo, int command, Object... data) {
        byte[] payload = concat(data);
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) (payload.length + 2);
        frame[3] = (byte) frameNo;
        frame[4] = (byte) command;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        if (badFrames > 0) {
            badFrames--;
            frame[frame.length - 1]++;
        }
        notifyApp(frame);
    }
}

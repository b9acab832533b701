package com.weltezo.ble.tools;

import android.bluetooth.BluetoothGatt;

import com.zenmeno.bracelet.utils.ShowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Byte and time helpers of the band protocol. Multi-byte values travel low byte first.
 */
public class Tool {
    private static final String TAG = "Tool";

    /**
     * Clears the cached services of the gatt through the hidden BluetoothGatt.refresh(), so that
     * the next connection discovers them again.
     */
    public static void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            refresh.invoke(gatt);
        } catch (Exception e) {
            ShowLog.w(TAG, "refresh device cache failed: " + e);
        }
    }

    /**
     * The four bytes of data, low byte first unless bigEndian.
     */
    public static byte[] getBytes(int data, boolean bigEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[bigEndian ? 3 - i : i] = (byte) (data >> (8 * i));
        }
        return bytes;
    }

    /**
     * Little-endian, e.g. {0x46, 0x00} gives 70.
     */
    public static int bytesToInt(byte[] b) {
        int res = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            res = (res << 8) | (b[i] & 0xff);
        }
        return res;
    }

    public static int toInt(byte b) {
        return b & 0xff;
    }

    public static String byteToHexString(byte b) {
        return String.format("%02X", b & 0xff);
    }

    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            sb.append(byteToHexString(value));
        }
        return sb.toString();
    }

    /**
     * The band sends its version as text, e.g. "V1.0.00.07", padded with zero bytes.
     */
    public static String versionBytesToHexString(byte[] b) {
        return new String(b, StandardCharsets.US_ASCII).trim();
    }

    /**
     * The PIN typed by the user, one byte per digit.
     */
    public static byte[] transferPinStringToBytes(String pin) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length && i < pin.length(); i++) {
            bytes[i] = (byte) (pin.charAt(i) - '0');
        }
        return bytes;
    }

    /**
     * The temperature range byte: the high bit is set for Fahrenheit (any type but 1, Celsius).
     */
    public static byte getTempRange(int temp, int type) {
        return (byte) (type == 1 ? temp : temp | 0x80);
    }

    /**
     * The basic metabolic rate of a day, in kcal, as kcal per hour.
     */
    public static byte[] getBasicMetabolicForHour(int metabolic) {
        return getBytes(Math.round(metabolic / 24f), false);
    }

    /**
     * Year (two digits), month, day, hour, minute, second and day of week (0 Sunday).
     */
    public static int[] getNowTimeByte() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_WEEK) - 1};
    }

    /**
     * startTime (yyyy-MM-dd HH:mm:ss) plus the duration in seconds.
     */
    public static String getEndTime(String startTime, int durationSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date start = format.parse(startTime);
            return format.format(new Date(start.getTime() + durationSeconds * 1000L));
        } catch (ParseException e) {
            ShowLog.w(TAG, "illegal start time " + startTime);
            return startTime;
        }
    }

    public static long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
}

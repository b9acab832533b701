/*
 * Feeds hand-built band frames to the data helper's handleReceiveData and checks which actions it
 * broadcasts. It also checks that every public byte[] builder of ProtocalTool gives a well-formed
 * outgoing frame. A receiver registered before each test keeps every intent in heard. The
 * heard(...) helper clears that list, passes the frames in order, idles the main looper so the
 * broadcasts arrive, and returns their action names. Order matters within one call, because the
 * helper carries sync progress from frame to frame.
 */
package com.weltezo.ble.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.entity.Sports;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The frame rules of the band protocol: what the app sends, and which frames it takes from the band. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameRulesTest {
    private static final int SPORTS = 0xC1;
    private final List<Intent> heard = new ArrayList<>();
    private WeltezoDataHelper helper;

    @Before
    public void listen() {
        Application app = RuntimeEnvironment.getApplication();
        helper = WeltezoDataHelper.getInstance(app);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {WeltezoDataHelper.ACTION_DATA_CHECK_ERROR, WeltezoDataHelper.ACTION_RECEIVE_DATA_LENGTH_ERROR,
                WeltezoDataHelper.ACTION_RECEIVE_DATA_LENGTH, WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_CORRECT,
                WeltezoDataHelper.ACTION_RECEIVE_FRAME_CHECK_ERROR, WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_END,
                WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_LENGTH_ERROR, "com.zenmeno.ble.action_receive_query_battery"}) {
            filter.addAction(action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    /** AA 55, length, frame number, command, data, check: as the band sends it. */
    private static byte[] frame(int frameNo, int command, int... data) {
        // Six bytes frame the data: two header bytes, length, frame number, command and check; two
        // data bytes give an 8-byte frame.
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) (data.length + 2);
        frame[3] = (byte) frameNo;
        frame[4] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            frame[5 + i] = (byte) data[i];
        }
        // The check byte is the sum from the length byte to the last data byte, cut to eight bits
        // by the compound byte assignment; the battery frame below sums 4 + 0xD1 + 0xC9 + 80 + 1 =
        // 495, stored as 0xEF.
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /** a walk of 2024-05-06 from 08:mm:00, 30 minutes, with these steps and 96 kcal */
    private static byte[] walk(int frameNo, int minute, int steps) {
        // Fourteen data bytes, so the length byte is 16; steps go low byte first, so 2400 = 0x0960
        // gives 0x60 then 0x09.
        return frame(frameNo, SPORTS, 1, 24, 5, 6, 8, minute, 0, 0, 30, 0, steps & 0xff, steps >> 8, 96, 0);
    }

    /** the actions heard since the last call */
    private List<String> heard(byte[]... frames) {
        heard.clear();
        for (byte[] f : frames) {
            helper.handleReceiveData(f);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : heard) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void takesOnlyWholeFramesWithTheirCheckByte() {
        byte[] battery = frame(0xD1, 0xC9, 80, 1);
        // bytes after the frame that its length byte counts are left out
        byte[] trailing = Arrays.copyOf(battery, battery.length + 3);
        byte[] wrongCheck = battery.clone();
        wrongCheck[wrongCheck.length - 1]++;
        byte[] cut = Arrays.copyOf(battery, battery.length - 1);
        // Expected in input order: the whole frame and the zero-padded one give the battery
        // action; the wrong check byte, the cut frame and the app's own query (header 55 AA) give
        // check errors; and the first five bytes alone give a length error.
        assertEquals(Arrays.asList("com.zenmeno.ble.action_receive_query_battery", "com.zenmeno.ble.action_receive_query_battery",
                WeltezoDataHelper.ACTION_DATA_CHECK_ERROR, WeltezoDataHelper.ACTION_DATA_CHECK_ERROR,
                WeltezoDataHelper.ACTION_DATA_CHECK_ERROR, WeltezoDataHelper.ACTION_RECEIVE_DATA_LENGTH_ERROR),
                heard(battery, trailing, wrongCheck, cut, ProtocalTool.getQueryBatteryProtocal(), Arrays.copyOf(battery, 5)));
        // Index 1 is the padded frame's intent, so its parsed map must still hold the first data
        // byte, 80, as the battery level.
        assertEquals(80, ((SerializableMap) heard.get(1).getSerializableExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE)).getMap().get("battery_level"));
    }

    /**
     * The sync opens with a frame announcing 28 bytes, low byte first, then takes records whose
     * frame numbers follow in turn, 0x19 then 0x29. A repeat of 0x29 is accepted again, while
     * jumping to 0x39 gives a frame check error and a short count at the end frame.
     */
    @Test
    public void syncTakesTheRecordsInTurnAndCountsThemAtTheEnd() {
        // two records of 14 bytes; the second is sent again after the app asked for it
        assertEquals(Arrays.asList(WeltezoDataHelper.ACTION_RECEIVE_DATA_LENGTH, WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_CORRECT,
                WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_CORRECT, WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_CORRECT,
                WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_END),
                heard(frame(0xF9, SPORTS, 28, 0), walk(0x19, 0, 2400), walk(0x29, 40, 1300), walk(0x29, 40, 1300), frame(0xB9, SPORTS)));
        // The end action, fifth heard, carries the parsed records; two of them show that the
        // repeated record was not counted twice.
        ArrayList<Sports> sports = heard.get(4).getParcelableArrayListExtra(WeltezoDataHelper.DATA_LIST_DETAIL);
        assertEquals(2, sports.size());
        assertEquals("2024-05-06 08:40:00", sports.get(1).startTime);
        assertEquals(1300, sports.get(1).countStep);

        // a record lost on the way: the next one is out of turn and the count falls short at the end
        assertEquals(Arrays.asList(WeltezoDataHelper.ACTION_RECEIVE_DATA_LENGTH, WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_CORRECT,
                WeltezoDataHelper.ACTION_RECEIVE_FRAME_CHECK_ERROR, WeltezoDataHelper.ACTION_RECEIVE_SYNC_DATA_LENGTH_ERROR),
                heard(frame(0xF9, SPORTS, 28, 0), walk(0x19, 0, 2400), walk(0x39, 40, 1300), frame(0xB9, SPORTS)));
    }

    @Test
    public void everyCommandFrameCountsItsLengthAndCheckByte() throws Exception {
        List<String> wrong = new ArrayList<>();
        for (Method m : ProtocalTool.class.getDeclaredMethods()) {
            if (!Modifier.isPublic(m.getModifiers()) || m.getReturnType() != byte[].class) {
                continue;
            }
            // Each parameter gets a sample by type: byte 0x5A, int 60, boolean true, otherwise a
            // 14-byte array. Invoking with a null receiver needs the method to be static.
            Object[] args = new Object[m.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                args[i] = type == byte.class ? (byte) 0x5A : type == int.class ? 60 : type == boolean.class ? true : new byte[14];
            }
            byte[] frame = (byte[]) m.invoke(null, args);
            byte check = 0;
            for (int i = 2; i < frame.length - 1; i++) {
                check += frame[i];
            }
            // Outgoing frames start 55 AA, the reverse of the band's AA 55, and their length byte
            // is the total minus header, length and check bytes, e.g. 10 for a 14-byte frame.
            if (frame[0] != 0x55 || frame[1] != (byte) 0xAA || frame[2] != frame.length - 4 || frame[frame.length - 1] != check) {
                wrong.add(m.getName() + Arrays.toString(m.getParameterTypes()));
            }
        }
        // Comparing with an empty list makes a failure name every bad method with its parameter
        // types at once.
        assertEquals(new ArrayList<String>(), wrong);
    }
}

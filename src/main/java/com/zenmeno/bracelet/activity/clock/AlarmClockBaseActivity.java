/*
 * Sends alarm commands to the band through BLEService and handles the result broadcasts for the
 * alarm screens built on it. The clock list (datas) and the free slot numbers (notSetClock) are
 * static, so every screen sees the same lists. Each send method checks the connection first and
 * calls reconnectionDevice when it is down. Otherwise it records currState, shows a progress
 * dialog and sends one command. The receiver, registered from onResume to onPause, then handles
 * the reply according to currState. Deleting several clocks is a chain: each successful reply
 * removes the head of deleteClocks and sends the next one.
 */
package com.zenmeno.bracelet.activity.clock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.Toast;

import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.entity.AlarmClock;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.Remember;

import java.util.ArrayList;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

public abstract class AlarmClockBaseActivity extends BaseActivity {

    /**
     * Sizes the initial capacity of datas; initNotSetClock supplies the same count of slot
     * numbers, 1 to 10.
     */
    public static final int MAX_CLOCK = 10;
    protected static final int DEFAULT_STATE = 99;
    protected static final int SET_SINGLE_CLOCK = 100;
    protected static final int DELETE_SINGLE_CLOCK = 101;
    protected static final int CLEAN_ALL_CLOCK = 102;
    protected static final int ADD_SINGLE_CLOCK = 103;
    /**
     * Set to true by any successful alarm reply; it is static, so it stays set across screens.
     */
    protected static boolean isRevise = false;
    /**
     * Static, so the list outlives any one activity; subclasses bind adapters to this same list
     * and see removals after notifyDataSetChanged.
     */
    protected static ArrayList<AlarmClock> datas = new ArrayList<>(MAX_CLOCK);
    /* 未被设置的闹钟编号 */
    protected static ArrayList<Byte> notSetClock = new ArrayList<>();

    /**
     * 当前操作状态:
     * SET_SINGLE_CLOCK 设置单个闹钟
     * ADD_SINGLE_CLOCK 新增单个闹钟
     * DELETE_SINGLE_CLOCK 删除单个闹钟
     * CLEAN_ALL_CLOCK 清除全部闹钟
     * DEFAULT_STATE 默认状态
     */
    protected int currState = DEFAULT_STATE;

    /**
     * 要删除的闹钟
     */
    protected ArrayList<Byte> deleteClocks = new ArrayList<>();

    protected BLEService mService;

    protected BleServiceReceive mReceiver = new BleServiceReceive();

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initEvent() {
        mService = BraceletApp.getService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending deletions are dropped each time the screen comes back, so a chain cut off while
        // paused is not resumed.
        deleteClocks.clear();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenmeno.ble.action_receive_alarm_clock");
        filter.addAction("com.zenmeno.ble.action_device_disconnect");
        filter.addAction("com.zenmeno.ble.action_device_connect");
        filter.addAction("com.zenmeno.ble.action_device_connection_timeout");
        filter.addAction("com.zenmeno.ble.action_resend_command_timeout");
        // Paired with unregisterReceiver in onPause, so replies that arrive while the screen is
        // paused never reach it.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * With isAll, clears both lists, refills slots 1 to 10 and closes the screen. Otherwise pops
     * the head of deleteClocks, appends it to the end of notSetClock and removes the first clock
     * with that number from datas. For example, deleteClocks [3,5] gives slot 3 back, drops clock
     * 3 and leaves [5].
     */
    protected void deleteNotifyData(boolean isAll) {
        if (isAll) {
            dismissProgressDialog();
            toast(getString(R.string.delete_success));
            datas.clear();
            // Must run before initNotSetClock, which only appends; without it every slot would be
            // listed twice.
            notSetClock.clear();
            initNotSetClock();
            finish();
        } else {
            if (deleteClocks != null && deleteClocks.size() > 0) {
                byte num = deleteClocks.get(0);
                deleteClocks.remove(0);
                notSetClock.add(num);
                //删除datas中相应的通知实体
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).numble == num) {
                        datas.remove(i);
                        break;
                    }
                }
            }
        }
    }

    protected void setNotifyData() {
        // The toast shows at once, but the dialog closes 200 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 200);
        toast(getString(R.string.personInfo_uploadHeadSuccess));
    }

    protected void addNotifyData() {
        dismissProgressDialog();
        toast(getString(R.string.personInfo_uploadHeadSuccess));
    }

    /**
     * Only resets the state; callers decide whether to close the dialog.
     */
    protected void setAlarmClockFailNotifyData() {
        currState = DEFAULT_STATE;
    }

    /**
     * When disconnected the command is not queued; the user has to try again once the link is
     * back.
     */
    protected void deleteAllAlarmClockToBle() {
        if (!isConnected()) {
            reconnectionDevice();
        } else {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
            currState = CLEAN_ALL_CLOCK;
            mService.sendCleanAllAlarmClockComm();
        }
    }

    protected void deleteAlarmClockToBle() {
        if (!isConnected()) {
            reconnectionDevice();
        } else if (deleteClocks.size() > 0) {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
            currState = DELETE_SINGLE_CLOCK;
            // Sends state byte 3 with zero repeat and time for the head slot. The head is removed
            // only when the reply arrives, so the next call sends the following slot. An empty
            // list takes the else branch, which ends the chain.
            mService.sendSetAlarmClockComm(deleteClocks.get(0), (byte) 3, (byte) 0, new byte[]{0, 0, 0});
        } else {
            toast(getString(R.string.delete_success));
            dismissProgressDialog();
        }
    }

    /**
     * Leaves deleteClocks untouched. On the reply, deleteNotifyData(false) then finds nothing to
     * pop, so datas and notSetClock are not changed for this number. deleteAlarmClockToBle then
     * reports success.
     */
    protected void deleteAlarmClockToBle(byte number) {
        if (!isConnected()) {
            reconnectionDevice();
        } else {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
            currState = DELETE_SINGLE_CLOCK;
            mService.sendSetAlarmClockComm(number, (byte) 3, (byte) 0, new byte[]{0, 0, 0});
        }
    }

    protected void saveAlarmClockTpBle(AlarmClock clock) {
        if (!isConnected()) {
            reconnectionDevice();
        } else if (!notSetClock.isEmpty()) {
            currState = ADD_SINGLE_CLOCK;
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
            // Sends state byte 1 with the repeat days converted by AlarmClock.getByte and the
            // clock's time bytes.
            mService.sendSetAlarmClockComm(notSetClock.get(0), (byte) 1, AlarmClock.getByte(
                    clock.duplicates), clock.timeBytes);
        } else {
            showExceedMaxValueDialog();
        }
    }

    protected void setAlarmClockTpBle(AlarmClock clock) {
        // Set before the connection check, unlike the other senders, so a failed isConnected sees
        // SET_SINGLE_CLOCK and resets it to DEFAULT_STATE.
        currState = SET_SINGLE_CLOCK;
        if (!isConnected()) {
            reconnectionDevice();
        } else {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), true);
            mService.sendSetAlarmClockComm((byte) clock.numble, (byte) clock.state,
                    clock.duplicateBytes, clock.timeBytes);
        }
    }

    /**
     * Both buttons only close the notice.
     */
    protected void showExceedMaxValueDialog() {
        showNoticeDialog(getString(R.string.notices), getString(R.string
                        .alarmclock_maximum_10),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissNoticeDialog();
                    }
                }, R.string.ok);
    }

    protected boolean isConnected() {
        // Treated as connected only when the service exists and the static CONNECTION_STATE equals
        // 1002.
        if (mService == null || BLEService.CONNECTION_STATE != 1002) {
            if (currState == SET_SINGLE_CLOCK) {
                setAlarmClockFailNotifyData();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when an adapter exists and is enabled. A disabled adapter starts the
     * system enable request with code 101, which onActivityResult handles. With no adapter it
     * returns false without any prompt.
     */
    private boolean checkBLE() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(
                Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = null;
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 101);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    protected void reconnectionDevice() {
        toast(getString(R.string.disconnected));
        if (!checkBLE()) {
            return;
        }
        try {
            // Both ids default to 0 when unset. Any exception in this block, including from a null
            // userinfo, is caught and only printed.
            long currAccountId = Remember.getLong("current_account_id",
                    0);
            long currUserId = Remember.getLong("current_user_id", 0);
            UserInfo userinfo = BraceletSql.getInstance(mContext).getUserInfo
                    (currUserId, currAccountId);

            // Only starts a connection when the service reports 1001; in any other state the user
            // sees just the disconnected toast.
            if (mService != null && mService.getConnectionState() == 1001) {
                showProgressDialog(getString(R.string.please_wait), getString(R.string.connecting), true);
                mService.connectBLE(userinfo.braceletAddr, false, userinfo.braceletType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends slots 1 to 10 in order; it does not clear first, so callers must empty the list
     * before calling it.
     */
    protected void initNotSetClock() {
        notSetClock.add((byte) 0x1);
        notSetClock.add((byte) 0x2);
        notSetClock.add((byte) 0x3);
        notSetClock.add((byte) 0x4);
        notSetClock.add((byte) 0x5);
        notSetClock.add((byte) 0x6);
        notSetClock.add((byte) 0x7);
        notSetClock.add((byte) 0x8);
        notSetClock.add((byte) 0x9);
        notSetClock.add((byte) 0xA);
    }

    /**
     * Concatenating with an empty string turns any object into text, and null becomes "null".
     */
    protected void toast(Object s) {
        Toast.makeText(this, s + "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // 101 matches the request made in checkBLE; refusing to enable Bluetooth posts ExitEvent.
        if (request == 101) {
            if (result != Activity.RESULT_OK) {
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT)
                        .show();
                EventBus.getDefault().post(new ExitEvent());
            }
        }
    }

    /**
     * 排序器
     */
    public static final Comparator<AlarmClock> comp = new Comparator<AlarmClock>() {
        // Orders by the first time byte times 60 plus the second. For example, 7 and 30 give 450,
        // which sorts before 8 and 5 at 485.
        public int compare(AlarmClock clock1, AlarmClock clock2) {
            int clock1Minute = clock1.timeBytes[0] * 60 + clock1.timeBytes[1];
            int clock2Minute = clock2.timeBytes[0] * 60 + clock2.timeBytes[1];
            if (clock1Minute < clock2Minute) {
                return -1;
            } else if (clock1Minute == clock2Minute) {
                return 0;
            } else if (clock1Minute > clock2Minute) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Every connection broadcast closes the progress dialog; alarm replies are handled according
     * to currState.
     */
    private class BleServiceReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            } else {
                switch (intent.getAction()) {
                    case "com.zenmeno.ble.action_device_connect":
                        // 当接收到设备连接成功的广播时，提示连接成功
                        dismissProgressDialog();
                        toast(getString(R.string.success_connection));
                        break;
                    case "com.zenmeno.ble.action_device_disconnect":
                        // 当接收到设备断开的广播时，关闭进度框
                        dismissProgressDialog();
                        break;
                    case "com.zenmeno.ble.action_device_connection_timeout":
                        // 当接收到连接超时的广播时，提示连接超时
                        dismissProgressDialog();
                        toast(getString(R.string.connection_failed));
                        break;
                    case "com.zenmeno.ble.action_resend_command_timeout":
                        // 当接收到重发命令超时的广播时，提示重发命令超时
                        dismissProgressDialog();
                        toast(getString(R.string.resend_comm_time_out));
                        // Only a pending single-clock edit is reset here; other states keep their
                        // value.
                        if (currState == SET_SINGLE_CLOCK) {
                            setAlarmClockFailNotifyData();
                        }
                        break;
                    case "com.zenmeno.ble.action_receive_alarm_clock":
                        // A missing flag defaults to false and is treated as a failure.
                        boolean success = intent.getBooleanExtra("data_after_analyze",
                                false);
                        if (success) {
                            isRevise = true;
                            switch (currState) {
                                case SET_SINGLE_CLOCK:
                                    setNotifyData();
                                    break;
                                case ADD_SINGLE_CLOCK:
                                    addNotifyData();
                                    break;
                                case DELETE_SINGLE_CLOCK:
                                    // Order matters: the confirmed head is popped first, then
                                    // deleteAlarmClockToBle sends the new head or, once the list
                                    // is empty, reports success and closes the dialog.
                                    deleteNotifyData(false);
                                    deleteAlarmClockToBle();
                                    break;
                                case CLEAN_ALL_CLOCK:
                                    deleteNotifyData(true);
                                    break;
                            }
                        } else {
                            dismissProgressDialog();
                            toast(getString(R.string.personInfo_uploadHeadFail));
                            switch (currState) {
                                case SET_SINGLE_CLOCK:
                                    setAlarmClockFailNotifyData();
                                    break;
                            }
                            // Any failed reply returns to the default state, whatever operation
                            // was pending.
                            currState = DEFAULT_STATE;
                        }
                        break;
                }
            }

        }
    }
}

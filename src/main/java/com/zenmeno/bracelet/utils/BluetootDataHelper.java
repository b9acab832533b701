/*
 * Builds and parses the byte frames exchanged with the bracelet over Bluetooth. Every frame built
 * here starts with 0x55 0xAA, then a length byte L, then the type or frame byte, the command and
 * its arguments, then one checksum byte. The checksum is the low 8 bits of the sum of all bytes
 * from the length byte up to the byte before it, and protoCommCheck expects a frame of L+4 bytes.
 * Incoming arrays enter through receiveDataProcessing, which checks length and checksum and then
 * hands the frame to processingCorrComm or processingErrorComm; both post it to the caller's
 * Handler. The builder methods change no fields, and callers reach them through the instance from
 * getInstance.
 */
package com.zenmeno.bracelet.utils;

import android.os.Handler;

import com.zenmeno.bracelet.entity.ProtocolComm;

public class BluetootDataHelper {
    private static final String TAG = "BluetootDataHelper";
    /**
     * Lazily created shared instance; it is set once by getInstance and never cleared.
     */
    private static BluetootDataHelper manager = null;

    public long currentTimeMills = 0;

    /**
     * Status codes posted as Message.what. Of these, DATA_RECEPTION_CORRECT, DATA_RECEPTION_ERROR,
     * CORRECT_DATA_LENGHT, CORRECT_RECEVICE_PAUS_DATA and CORRECT_RECEVICE_SPORTTYPE_DATA are
     * posted by this class. All are positive ints, so they stay apart from the command bytes used
     * as what codes, which widen to negative ints.
     */
    public static final int DATA_CHECK_ERROR = 0x11;
    public static final int DATA_CHCK_SUCESS = 0x12;
    public static final int CORRECT_DATA_LENGHT = 0x13;
    public static final int CORRECT_DATA_FRAME = 0x14;
    public static final int CORRECT_RECEVICE_PAUS_DATA = 0x15;
    public static final int FRAME_CHECK_ERROR = 0x17;
    public static final int ERROR_DATA_LENGHT = 0x16;
    public static final int CORRECT_RECEVICE_PAUS_HISTORY = 0x21;
    public static final int CORRECT_RECEVICE_SPORTTYPE_DATA = 0x31;
    public static final int DATA_RECEPTION_FINISH = 0x20;
    public static final int DATA_RECEPTION_CORRECT = 0x18;
    public static final int DATA_RECEPTION_ERROR = 0x19;

    /**
     * Command bytes placed at index 4 of outgoing frames and compared with ProtocolComm.getCommand
     * on incoming ones. Several values repeat elsewhere in the class: BATTERY equals
     * phoneToBracel_ReceiError (0xC9), and WALK equals phoneToBracel_ReceiError_notReplay (0xC1).
     * This is why processingCorrComm matches commands before it looks at frame numbers.
     */
    public static final byte COMPULSORY = (byte) 0xAD;
    public static final byte BATTERY = (byte) 0xC9;
    public static final byte SPORTTYPE = (byte) 0xCB;
    public static final byte PULSE_HISTORY = (byte) 0xCC;
    public static final byte SWITCH = (byte) 0xCE;
    public static final byte PULSE = (byte) 0xC7;
    public static final byte TIME = (byte) 0xCA;
    public static final byte BASIC_INFO = (byte) 0xB2;
    public static final byte CONNECT_BLANK = (byte) 0xBA;
    /**
     * Sub-operation bytes carried after a command byte, not commands themselves; QUERY_BASIC_INFO
     * and SET_BASIC_INFO share their values with GET_UNIT and SET_UNIT.
     */
    public static final byte QUERY_BASIC_INFO = (byte) 0x01;
    public static final byte SET_BASIC_INFO = (byte) 0x02;
    public static final byte QUERY_MAIN_DATA = (byte) 0xB7;
    public static final byte AWAKE = (byte) 0xCF;
    public static final byte RUN = (byte) 0xC2;
    public static final byte WALK = (byte) 0xC1;
    public static final byte LOWSLEEP = (byte) 0xC4;
    public static final byte DEEPSLEEP = (byte) 0xC3;
    public static final byte CLEAR = (byte) 0xC8;
    public static final byte TEMPERATURE = (byte) 0xC5;
    public static final byte FIRMWAREUPGRADE = (byte) 0xC6;
    public static final byte QUERYUSERCODEVERSION = (byte) 0xA4;
    public static final byte QUERYBOOTLOADERVERSION = (byte) 0xA3;
    public static final byte REQUESTTOUPGRADE = (byte) 0xA1;
    public static final byte BRACELETWORKINGSTATE = (byte) 0xA2;
    public static final byte GENERATE_KEY = (byte) 0xB4;
    public static final byte AUTHENTICATION_KEY = (byte) 0xB5;

    /**
     * Unit values go in byte 6 of the frame from getChangeUnitProtocalComm. QUERY_UNIT is the
     * command byte, and GET_UNIT or SET_UNIT is the sub-operation in byte 5.
     */
    public static final byte UNIT_METRIC = (byte) 0x01;
    public static final byte UNIT_BRITISH = (byte) 0x02;
    public static final byte QUERY_UNIT = (byte) 0xB3;
    public static final byte SET_UNIT = (byte) 0x02;
    public static final byte GET_UNIT = (byte) 0x01;

    public static final byte QUERY_PRESS_ALTITUDE = (byte) 0xB8;


    /**
     * Menstrual sub-operations in byte 5 (GET, SET), and the switch values or the important-date
     * marker in byte 6. ON/OFF reuse the numbers 0x01/0x02 of GET/SET, but they sit in a different
     * byte, so the two sets do not clash.
     */
    public static final byte GET_FEMALE_MENSTRUAL = (byte) 0x01;
    public static final byte SET_FEMALE_MENSTRUAL = (byte) 0x02;
    public static final byte SET_IMPORTANT_DATE = (byte) 0x03;
    public static final byte SET_FEMALE_MENSTRUAL_ON = (byte) 0x01;
    public static final byte SET_FEMALE_MENSTRUAL_OFF = (byte) 0x02;
    public static final byte QUERY_FEMALE_MENSTRUAL = (byte) 0xB1;


    public static final byte QUERY_STEP_LENGTH = (byte) 0x91;


    /**
     * Four data-type command bytes, in the order walk, run, deep sleep, light sleep.
     */
    public static byte[] flowProcess = new byte[]{WALK, RUN, DEEPSLEEP, LOWSLEEP};
    /**
     * Value written at index 3 of frames the phone starts (commands, queries and settings).
     */
    public static byte phoneToBracelet_first = (byte) 0x09;

    /**
     * Values found at index 3 of handshake frames. processingCorrComm compares incoming frame
     * numbers with braceletToPhone_length and bracelTophone_ReceiFinish. Outgoing acknowledgement
     * frames carry these same bytes, but the builders write them as literals.
     */
    public static byte braceletToPhone_length = (byte) 0xf9;
    public static byte phoneToBracelet_allowSend = (byte) 0xE9;
    public static byte phoneToBracel_ReceiCorrect_Replay = (byte) 0xD9;
    public static byte phoneToBracel_ReceiError = (byte) 0xC9;
    public static byte bracelTophone_ReceiFinish = (byte) 0xB9;
    public static final String RequestFrame = "0000";
    public static final int mustReplay = 1;
    public static final int notReplay = 0;

    public static byte phoneToBracel_ReceiCorrect_notReplay = (byte) 0xD1;
    public static byte phoneToBracel_ReceiError_notReplay = (byte) 0xC1;

    public static final int timeout = 500;


    /**
     * Lazy singleton accessor. The first call creates the instance and every later call returns
     * that same object. The method is synchronized, so callers also serialize on the class lock.
     */
    public static synchronized BluetootDataHelper getInstance() {
        if (manager == null) {
            synchronized (BluetootDataHelper.class) {
                if (manager == null) {
                    manager = new BluetootDataHelper();
                }
            }
        }
        return manager;
    }

    private BluetootDataHelper() {

    }


    /**
     * Entry point for raw bytes read from the bracelet. Arrays shorter than 6 bytes are only
     * logged and dropped; 6 is the size of the smallest frame (L = 2) built in this class. Arrays
     * that fail the header test are dropped silently. The rest are checksum-checked, and each
     * outcome is posted through mHandler. The Handler must be non-null.
     */
    public void receiveDataProcessing(Handler mHandler, byte[] protoComm) {
        if (protoComm.length < 6) {
            ShowLog.i("", "判断数据长度，小于6的丢弃");
        } else {
            if (protoComm[0] == 0xAA || protoComm[1] == (byte) 0x55) {
                // A frame whose length byte promises more bytes than the array holds also fails
                // here, so processingErrorComm receives it.
                boolean dataCheck = protoCommCheck(protoComm);
                ShowLog.i(TAG, "data check is " + dataCheck);
                if (dataCheck) {
                    processingCorrComm(mHandler, protoComm);
                } else {
                    processingErrorComm(mHandler, protoComm);
                }
            }

        }
    }

    /**
     * Acknowledgement with type 0xD9 for the given frame number. The checksum is 02 + D9 +
     * frameNo; for frameNo 0x01 that is 0xDC.
     */
    public byte[] getReviceDataCorrectReplay(byte frameNo) {
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 0x02, (byte) 0xD9, frameNo, 0x00};
        reviceDataCorrect[5] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4]);
        return reviceDataCorrect;
    }

    /**
     * Same six-byte acknowledgement shape as getReviceDataCorrectReplay, but with type 0xD1.
     */
    public byte[] getReviceDataCorrectReplayBySs(byte frameNo) {
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 0x02, (byte) 0xD1, frameNo, 0x00};
        reviceDataCorrect[5] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4]);
        return reviceDataCorrect;
    }

    /**
     * Six-byte frame with type 0xC1 carrying the frame number to be sent again. The checksum
     * covers bytes 2 to 4 as in the other acknowledgements.
     */
    public byte[] getReceiveDataErrorRequestResendComm(byte frameNo) {
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 0x02, (byte) 0xC1, frameNo, 0x00};
        reviceDataCorrect[5] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4]);
        return reviceDataCorrect;
    }

    /**
     * 固件升级时 接收错误的 数据 通知 手机重新 发送 数据包
     * m 表示 包的标识 ，n表示 从头开始  所有包的 个数
     */
    public byte[] getReviceDataCorrentReplayForFirmwareUpgrade(byte m, int n) {
        // Only the first two bytes returned by CommonMethod.getBytes for n are placed in the
        // frame, at indexes 5 and 6. The length byte is 4, so the frame is 8 bytes and the
        // checksum at index 7 sums indexes 2 to 6.
        byte[] mm = CommonMethod.getBytes(n, false);
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 4, (byte) 0xF9, m, 0x00, 0x00, 0x00};
        reviceDataCorrect[5] = mm[0];
        reviceDataCorrect[6] = mm[1];
        reviceDataCorrect[7] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4] + reviceDataCorrect[5] + reviceDataCorrect[6]);
        return reviceDataCorrect;
    }

    public byte[] sendDataForFirmwareUpgrade(byte[] m, int n) {
        // Length byte 16 gives a 20-byte frame. Index 3 takes the first byte of
        // CommonMethod.getBytes(n), index 4 is 0xA1, and indexes 5 to 18 copy m[0] to m[13], so m
        // must hold at least 14 bytes or an ArrayIndexOutOfBoundsException is thrown. The checksum
        // at index 19 sums indexes 2 to 18.
        byte[] mm = CommonMethod.getBytes(n, false);
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 16, 0, (byte) 0xA1, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11], m[12], m[13], 0x00};
        reviceDataCorrect[3] = mm[0];
        reviceDataCorrect[19] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4] + reviceDataCorrect[5] + reviceDataCorrect[6] + reviceDataCorrect[7] + reviceDataCorrect[8] + reviceDataCorrect[9] + reviceDataCorrect[10] + reviceDataCorrect[11] + reviceDataCorrect[12] + reviceDataCorrect[13] + reviceDataCorrect[14] + reviceDataCorrect[15] + reviceDataCorrect[16] + reviceDataCorrect[17]
                + reviceDataCorrect[18]);
        return reviceDataCorrect;
    }

    /**
     * Six-byte frame with type 0xB9 and packet marker m. The checksum is 02 + B9 + m, truncated to
     * a byte.
     */
    public byte[] sendReviceDataSuccessForFirmwareUpgrade(byte m) {
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 2, (byte) 0xB9, m, 0x00};
        reviceDataCorrect[5] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4]);
        return reviceDataCorrect;
    }

    /**
     * Six-byte frame with type 0xE9 (the value of phoneToBracelet_allowSend) followed by m. This
     * is the same layout getallowSendRequestProtocalComm builds for its listed types.
     */
    public byte[] sendDataForPulse(byte m) {
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 2, (byte) 0xE9, m, 0x00};
        reviceDataCorrect[5] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4]);
        return reviceDataCorrect;
    }

    /**
     * Six-byte acknowledgement with type 0xB1 and the frame number. The checksum is computed as in
     * getReviceDataCorrectReplay.
     */
    public byte[] getReviceDataCorrectNotReplay(byte frameNo) {
        byte[] reviceDataCorrect = new byte[]{(byte) 0x55, (byte) 0xAA, 0x02, (byte) 0xB1, frameNo, 0x00};
        reviceDataCorrect[5] = (byte) (reviceDataCorrect[2] + reviceDataCorrect[3] + reviceDataCorrect[4]);
        return reviceDataCorrect;
    }


    /**
     * 处理正确协议信息
     */
    public void processingCorrComm(Handler mHandler, byte[] protoComm) {
        // One ProtocolComm is built per frame and sent as Message.obj, so the handler reads the
        // parsed fields from it on the Handler's thread. Checks run in order and only the first
        // match posts.
        ProtocolComm pComm = new ProtocolComm(protoComm);
        // Most branches use the command byte itself as Message.what. A byte widens with its sign,
        // so 0xC9 arrives as -55, and handlers must compare msg.what with the same byte constants
        // to match.
        if (pComm.getCommand() == BATTERY) {
            ShowLog.e("BluetoothDataHelper", "---is BATTERY---");
            mHandler.obtainMessage(BluetootDataHelper.BATTERY, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == QUERY_UNIT) {
            ShowLog.i(TAG, "receive comm is query unit");
            mHandler.obtainMessage(BluetootDataHelper.QUERY_UNIT, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == QUERY_PRESS_ALTITUDE) {
            ShowLog.i(TAG, "receive comm is query PRESS_ALTITUDE");
            mHandler.obtainMessage(BluetootDataHelper.QUERY_PRESS_ALTITUDE, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == QUERY_FEMALE_MENSTRUAL) {
            ShowLog.i(TAG, "receive comm is query female menstrual");
            mHandler.obtainMessage(BluetootDataHelper.QUERY_FEMALE_MENSTRUAL, -1, -1, pComm).sendToTarget();
        }else if(pComm.getCommand()==BASIC_INFO){
            ShowLog.i(TAG, "receive comm is basic info");
            mHandler.obtainMessage(BluetootDataHelper.BASIC_INFO, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == QUERY_STEP_LENGTH) {
            ShowLog.i(TAG, "receive comm is step length");
            mHandler.obtainMessage(BluetootDataHelper.QUERY_STEP_LENGTH, -1, -1, pComm).sendToTarget();
        }else if (pComm.getCommand() == SPORTTYPE) {
            ShowLog.e("BluetoothDataHelper", "---------------------is SPORTTYPE------------------------");
            mHandler.obtainMessage(BluetootDataHelper.CORRECT_RECEVICE_SPORTTYPE_DATA, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == FIRMWAREUPGRADE) {
            ShowLog.e("BluetoothDataHelper", "---is FIRMWAREUPGRADE-----");
            mHandler.obtainMessage(BluetootDataHelper.FIRMWAREUPGRADE, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == PULSE) {
            ShowLog.e("BluetoothDataHelper", "---------------------is pause------------------------");
            mHandler.obtainMessage(BluetootDataHelper.CORRECT_RECEVICE_PAUS_DATA, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == TIME) {
            ShowLog.e("BluetoothDataHelper", "---------------------is TIME------------------------");
            mHandler.obtainMessage(BluetootDataHelper.TIME, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == BluetootDataHelper.QUERYUSERCODEVERSION) {
            ShowLog.e("BluetoothDataHelper", "---------------------is QUERYUSERCODEVERSION------------------------");
            mHandler.obtainMessage(BluetootDataHelper.QUERYUSERCODEVERSION, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == SWITCH) {
            ShowLog.e("BluetoothDataHelper", "---------------------is SWITCH------------------------");
            mHandler.obtainMessage(BluetootDataHelper.SWITCH, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == REQUESTTOUPGRADE) {
            ShowLog.e("BluetoothDataHelper", "---------------------is REQUESTTOUPGRADE------------------------");
            mHandler.obtainMessage(BluetootDataHelper.REQUESTTOUPGRADE, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == BluetootDataHelper.BRACELETWORKINGSTATE) {
            ShowLog.e("BluetoothDataHelper", "---------------------is BRACELETWORKINGSTATE------------------------");
            mHandler.obtainMessage(BluetootDataHelper.BRACELETWORKINGSTATE, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == COMPULSORY) {
            ShowLog.e("BluetoothDataHelper", "---------------------is COMPULSORY------------------------");
            mHandler.obtainMessage(BluetootDataHelper.COMPULSORY, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == GENERATE_KEY) {
            ShowLog.w("datahelper ", "-------GENERATE_KEY--------");
            mHandler.obtainMessage(BluetootDataHelper.GENERATE_KEY, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == AUTHENTICATION_KEY) {
            ShowLog.w("datahelper ", "-------AUTHENTICATION_KEY--------");
            mHandler.obtainMessage(BluetootDataHelper.AUTHENTICATION_KEY, -1, -1, pComm).sendToTarget();
        } else if (pComm.getCommand() == CONNECT_BLANK) {
            ShowLog.i(TAG, "receive set connect blank");
            mHandler.obtainMessage(BluetootDataHelper.CONNECT_BLANK, -1, -1, pComm).sendToTarget();
        } else if (pComm.getFrameNo() == braceletToPhone_length) {
            ShowLog.w("datahelper ", "-------leng--------");
            mHandler.obtainMessage(BluetootDataHelper.CORRECT_DATA_LENGHT, -1, -1, pComm).sendToTarget();
        } else {
            pComm.getProtocolComm();
            // Any other frame that is not the finish marker 0xB9 is posted as
            // DATA_RECEPTION_CORRECT.
            if (pComm.getFrameNo() != bracelTophone_ReceiFinish) {
                byte temp = (byte) (pComm.getFrameNo() >> 4);
                int mBufferCount = 9;
                if (mBufferCount >= 1 && mBufferCount <= 10) {
                    mHandler.obtainMessage(DATA_RECEPTION_CORRECT, -1, -1, pComm).sendToTarget();
                }

            }
            ShowLog.w("datahelper ", "-------end--------");
            // The finish frame (0xB9) is posted with what = 100, a literal code not among the
            // named constants, so handlers must test for 100 directly.
            if (pComm.getFrameNo() == bracelTophone_ReceiFinish) {
                mHandler.obtainMessage(100, -1, -1, pComm).sendToTarget();
            }

        }
    }

    /**
     * 处理错误的协议信息
     */
    public void processingErrorComm(Handler mHandler, byte[] protoComm) {
        // Unlike processingCorrComm, this posts the raw byte array as Message.obj, not a
        // ProtocolComm, so the handler for DATA_RECEPTION_ERROR must cast it to byte[].
        mHandler.obtainMessage(DATA_RECEPTION_ERROR, -1, -1, protoComm).sendToTarget();
    }

    /**
     * 检测是否是满足协议格式的数据
     *
     * @param protoComm
     * @return true-满足协议格式，false-不满足
     */
    public boolean protoCommCheck(byte[] protoComm) {
        // Returns false for null input, for an array shorter than L+4, or for a checksum mismatch.
        // Example: 55 AA 02 D9 01 DC gives L = 2, so temp2 = 6. The stored checksum is index 5
        // (0xDC), and the running sum of indexes 2 to 4 is 02 + D9 + 01 = 0xDC, so the result is
        // true. Bytes past L+4 are ignored.
        boolean flag = false;
        byte check = 0x00;
        byte checktmp;
        byte DataChect;
        int i;
        if (protoComm != null) {
            byte temp1 = protoComm[2];
            // Masking with 0xFF reads the length as 0 to 255, so a length byte of 0x80 counts as
            // 128 rather than -128.
            int temp2 = (temp1 & 0xFF) + 4;
            if (protoComm.length >= temp2) {
                DataChect = protoComm[temp2 - 1];
                check = protoComm[2];
                for (i = 3; i < temp2 - 1; i++) {
                    checktmp = protoComm[i];
                    // Byte addition wraps modulo 256, which matches the truncated checksum the
                    // builders write.
                    check += checktmp;
                }
                if (check == DataChect) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Builds a six-byte frame with type 0xE9 and the requested data type at index 4. For WALK the
     * checksum is 02 + E9 + C1 = 0xAC. A type not listed in the switch leaves indexes 4 and 5 at
     * zero.
     */
    public byte[] getallowSendRequestProtocalComm(byte type) {
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 2, (byte) 0xE9, 0x00, 0x00};
        switch (type) {
            case RUN:
                tempProtocal[4] = RUN;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case WALK:
                tempProtocal[4] = WALK;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case PULSE_HISTORY:
                tempProtocal[4] = PULSE_HISTORY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case SPORTTYPE:
                tempProtocal[4] = SPORTTYPE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);

                break;
            case DEEPSLEEP:
                tempProtocal[4] = DEEPSLEEP;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case LOWSLEEP:
                tempProtocal[4] = LOWSLEEP;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case AWAKE:
                tempProtocal[4] = AWAKE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case TEMPERATURE:
                tempProtocal[4] = TEMPERATURE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case FIRMWAREUPGRADE:
                tempProtocal[4] = FIRMWAREUPGRADE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case BATTERY:
                tempProtocal[4] = BATTERY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case COMPULSORY:
                tempProtocal[4] = COMPULSORY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
        }
        return tempProtocal;
    }

    public byte[] getRequestPausProtocalComm(byte type) {
        // Eight-byte pulse request: the length byte is 4, type goes in index 5, and index 6 stays
        // zero. The checksum at index 7 sums indexes 2 to 6.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 4, (byte) 0x09, PULSE, type, 0x00, 0x00};
        tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
        return tempProtocal;
    }

    public byte[] getRequestPausProtocalComm2(byte type) {
        // Seven-byte pulse frame whose sub-byte at index 5 is fixed at 1. The checksum is 03 + 09
        // + C7 + 01.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, PULSE, 1, 0x00};
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getRequestPausProtocalComm3(byte type) {
        // Same layout as getRequestPausProtocalComm2, with sub-byte 2.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, PULSE, 2, 0x00};
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getRequestStopPausProtocalComm(byte type) {
        // Same layout as getRequestPausProtocalComm2, with sub-byte 3.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, PULSE, 3, 0x00};
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getTimeSynProtocalComm(byte type, int[] time) {
        // time must hold at least six ints, and each is cast to a byte. That keeps only the low 8
        // bits, so 300 becomes 44. The length byte is 8, giving a 12-byte frame whose checksum at
        // index 11 sums indexes 2 to 10.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 8, (byte) 0x09, type, (byte) time[0], (byte) time[1], (byte) time[2], (byte) time[3], (byte) time[4], (byte) time[5], 0x00};
        tempProtocal[11] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8] + tempProtocal[9] + tempProtocal[10]);
        return tempProtocal;
    }

    public byte[] getConnectBlankProtocalComm(byte type, byte[] time) {
        // time must hold at least two bytes. They fill indexes 5 and 6 of this eight-byte frame,
        // after the command type at index 4.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 4, (byte) 0x09, type, time[0], time[1], (byte) 0x00};
        tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
        return tempProtocal;
    }

    public byte[] getSwitchProtocalComm(byte type) {
        // Seven-byte switch frame: SWITCH at index 4 and the on/off value type at index 5. The
        // checksum sums indexes 2 to 5.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, 0x00, 0x00, (byte) 0x00};
        tempProtocal[4] = SWITCH;
        tempProtocal[5] = type;
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getQueryUnitProtocalComm(byte type) {
        // Here type is the command byte, and the sub-operation is fixed at GET_UNIT. For type
        // QUERY_UNIT the checksum is 03 + 09 + B3 + 01 = 0xC0.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, 0x00, 0x00, (byte) 0x00};
        tempProtocal[4] = type;
        tempProtocal[5] = GET_UNIT;
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getQueryMenstrualProtocalComm(byte type) {
        // The command is fixed at QUERY_FEMALE_MENSTRUAL and the sub-operation at
        // GET_FEMALE_MENSTRUAL.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, 0x00, 0x00, (byte) 0x00};
        tempProtocal[4] = QUERY_FEMALE_MENSTRUAL;
        tempProtocal[5] = GET_FEMALE_MENSTRUAL;
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getSetFemaleMenstrualComm(boolean isOn, byte menstruationPeriod, byte menstruationCycle) {
        // Ten-byte frame with length 6. When the switch is off, period and cycle are sent as zero,
        // whatever values were passed.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 6, (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = QUERY_FEMALE_MENSTRUAL;
        tempProtocal[5] = SET_FEMALE_MENSTRUAL;
        if (isOn) {
            tempProtocal[6] = SET_FEMALE_MENSTRUAL_ON;
            tempProtocal[7] = menstruationPeriod;
            tempProtocal[8] = menstruationCycle;
        } else {
            tempProtocal[6] = SET_FEMALE_MENSTRUAL_OFF;
            tempProtocal[7] = 0;
            tempProtocal[8] = 0;
        }


        tempProtocal[9] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8]);
        return tempProtocal;
    }

    public byte[] getSetFemaleMenstrualComm(boolean isOn, byte menstruationPeriod) {
        // When isOn is false the period byte is sent as zero. The checksum is written at index 8.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 6, (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = QUERY_FEMALE_MENSTRUAL;
        tempProtocal[5] = SET_FEMALE_MENSTRUAL;
        if (isOn) {
            tempProtocal[6] = SET_FEMALE_MENSTRUAL_ON;
            tempProtocal[7] = menstruationPeriod;
        } else {
            tempProtocal[6] = SET_FEMALE_MENSTRUAL_OFF;
            tempProtocal[7] = 0;
        }


        tempProtocal[8] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8]);
        return tempProtocal;
    }

    public byte[] getSetImportantDate(byte tipsDate, byte loveDate) {
        // Uses the SET sub-operation with SET_IMPORTANT_DATE in byte 6 and the two date bytes in 7
        // and 8. The checksum at index 9 sums indexes 2 to 8.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 6, (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = QUERY_FEMALE_MENSTRUAL;
        tempProtocal[5] = SET_FEMALE_MENSTRUAL;
        tempProtocal[6] = SET_IMPORTANT_DATE;
        tempProtocal[7] = tipsDate;
        tempProtocal[8] = loveDate;


        tempProtocal[9] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]+tempProtocal[7]+tempProtocal[8]);
        return tempProtocal;
    }

    public byte[] getChangeUnitProtocalComm(int newUnit) {
        // newUnit 1 selects metric and 2 British; any other value leaves byte 6 at zero. For
        // newUnit 1 the checksum is 04 + 09 + B3 + 02 + 01 = 0xC3.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 4, (byte) 0x09, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = QUERY_UNIT;
        tempProtocal[5] = SET_UNIT;
        if (newUnit == 1) {
            tempProtocal[6] = UNIT_METRIC;
        } else if (newUnit == 2) {
            tempProtocal[6] = UNIT_BRITISH;
        }
        tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
        return tempProtocal;
    }

    public byte[] getChangePressAltitudeProtocalComm(int newUnit) {
        // Index 5 is always 0x02. newUnit 1 or 2 is copied into byte 6, and any other value leaves
        // it zero.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 4, (byte) 0x09, 0x00, 0x02, 0x00, 0x00};
        tempProtocal[4] = QUERY_PRESS_ALTITUDE;
        tempProtocal[5] = 0x02;
        if (newUnit == 1) {
            tempProtocal[6] = 0x01;
        } else if (newUnit == 2) {
            tempProtocal[6] = 0x02;
        }
        tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
        return tempProtocal;
    }

    public byte[] getSetBasicDataToBracelet(byte hight, byte age) {
        // Sends BASIC_INFO (0xB2) with sub-operation 0x02 followed by the two value bytes. The
        // length byte is 5, giving a nine-byte frame.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 5, (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = (byte) 0xB2;
        tempProtocal[5] = 0x02;
        tempProtocal[6] = hight;
        tempProtocal[7] = age;
        tempProtocal[8] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7]);
        return tempProtocal;
    }

    public byte[] getQueryStepLengthComm() {
        // Sends QUERY_STEP_LENGTH (0x91) with sub-byte 0x01. The checksum is 03 + 09 + 91 + 01 =
        // 0x9E.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 3, (byte) 0x09, 0x00, 0x01, 0x00};
        tempProtocal[4] = (byte) 0x91;
        tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
        return tempProtocal;
    }

    public byte[] getSendPwdComm(byte[] pwd, byte type) {
        // pwd must hold at least four bytes. They fill indexes 5 to 8 after the caller-chosen
        // command type, and the checksum at index 9 sums indexes 2 to 8.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 6, (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = type;
        tempProtocal[5] = pwd[0];
        tempProtocal[6] = pwd[1];
        tempProtocal[7] = pwd[2];
        tempProtocal[8] = pwd[3];

        tempProtocal[9] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8]);
        return tempProtocal;
    }

    public byte[] getSetAuthenticationKeyToBracelet(byte[] key) {
        // Same layout as getSendPwdComm with the command fixed at AUTHENTICATION_KEY (0xB5). key
        // must hold at least four bytes.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 6, (byte) 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        tempProtocal[4] = (byte) 0xB5;
        tempProtocal[5] = key[0];
        tempProtocal[6] = key[1];
        tempProtocal[7] = key[2];
        tempProtocal[8] = key[3];

        tempProtocal[9] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8]);
        return tempProtocal;
    }

    /**
     * 得到请求数据的指令
     *
     * @param type 类型 跑步 ，、静止，步行。。。。
     */
    public byte[] getRequestProtocalComm(byte type) {
        // Default six-byte request: type 0x09 (phoneToBracelet_first), the command at index 4, and
        // the checksum of indexes 2 to 4. For RUN that is 02 + 09 + C2 = 0xCD. A type not listed
        // leaves indexes 4 and 5 at zero.
        byte[] tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 2, (byte) 0x09, 0x00, 0x00};
        switch (type) {
            case BRACELETWORKINGSTATE:
                tempProtocal[4] = BRACELETWORKINGSTATE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case RUN:
                tempProtocal[4] = RUN;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case REQUESTTOUPGRADE:
                tempProtocal[4] = REQUESTTOUPGRADE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case WALK:
                tempProtocal[4] = WALK;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case PULSE:
                // PULSE swaps in an eight-byte frame with length 4, sub-byte 1 and a zero byte, so
                // its checksum sits at index 7 instead of 5.
                tempProtocal = new byte[]{(byte) 0x55, (byte) 0xAA, 4, (byte) 0x09, PULSE, 1, 0x00, 0x00};
                tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
                break;
            case PULSE_HISTORY:
                tempProtocal[4] = PULSE_HISTORY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case SPORTTYPE:
                tempProtocal[4] = SPORTTYPE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case BluetootDataHelper.QUERYUSERCODEVERSION:
                tempProtocal[4] = BluetootDataHelper.QUERYUSERCODEVERSION;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case DEEPSLEEP:
                tempProtocal[4] = DEEPSLEEP;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case LOWSLEEP:
                tempProtocal[4] = LOWSLEEP;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case AWAKE:
                tempProtocal[4] = AWAKE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case TEMPERATURE:
                tempProtocal[4] = TEMPERATURE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case FIRMWAREUPGRADE:
                tempProtocal[4] = FIRMWAREUPGRADE;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case BATTERY:
                tempProtocal[4] = BATTERY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case COMPULSORY:
                tempProtocal[4] = COMPULSORY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case GENERATE_KEY:
                tempProtocal[4] = GENERATE_KEY;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            case QUERY_MAIN_DATA:
                tempProtocal[4] = QUERY_MAIN_DATA;
                tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
                break;
            default:

        }
        return tempProtocal;
    }


    /**
     * 得到的数据是接收端接收的数据是错的 ，请求重新接收 指令
     */
    public byte[] getReceviceDataErrorComm(byte type, byte receviceFramNum) {
        // Seven-byte frame with type 0xC9: the data type at index 4 and the frame number at index
        // 5. The checksum sums indexes 2 to 5.
        byte[] receviceError = new byte[]{(byte) 0x55, (byte) 0xAA, 0x03, (byte) 0xC9, type, receviceFramNum, (byte) 0x00};
        receviceError[6] = (byte) (receviceError[2] + receviceError[3] + receviceError[4] + receviceError[5]);
        return receviceError;

    }

    public static int bytesToInt(byte[] src) {

        int value;

        // Reads two bytes little-endian: src[0] is the low byte and src[1] the high byte. Masking
        // keeps the result within 0 to 65535, so {0x34, 0x12} gives 0x1234 = 4660 and {0xFF, 0xFF}
        // gives 65535. src must hold at least two bytes.
        value = (int) ((src[0] & 0xFF)

                | ((src[1] << 8) & 0xFF00));

        return value;

    }
}

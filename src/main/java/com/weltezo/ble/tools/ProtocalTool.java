/*
 * Builds the command frames the app sends to the device as byte arrays, one static method per
 * command, with no shared state, so calls are independent and any sending order is up to the
 * caller. Every frame starts with 85, -86 (0x55 0xAA). Index 2 holds a count of the bytes from
 * index 3 up to, but not including, the last byte. Index 3 is usually 9 followed by a command code
 * at index 4, then the payload. The last byte is a checksum: the low 8 bits of the sum of indexes
 * 2 through the second-to-last.
 */
package com.weltezo.ble.tools;

/**
 * hesvit协议工具类
 */
public class ProtocalTool {
    /**
     * 43.同步时间，<br/>
     * 时间取自Tool.getNowTimeByte()的前6个值
     *
     * @return
     */
    public static byte[] getTimeSyncProtocal() {
        // nowDate must hold at least six entries, or the array literal throws
        // ArrayIndexOutOfBoundsException; each int is cast to byte, so only its low 8 bits are
        // sent.
        int[] nowDate = Tool.getNowTimeByte();
        // The count of 8 covers the 9 at index 3, command 0xCA and the six time values at indexes
        // 5 to 10; index 11 is left 0 for the checksum.
        byte[] tempBytes = new byte[]{85, -86, 8, 9, (byte) 0xCA, (byte) nowDate[0],
                (byte) nowDate[1], (byte) nowDate[2], (byte) nowDate[3], (byte) nowDate[4],
                (byte) nowDate[5], 0};
        // Java bytes are signed, so (byte) 0xCA is -54 and the int sum may be negative; casting
        // back to byte keeps the low 8 bits, which gives the same result as an unsigned sum modulo
        // 256.
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]
                + tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8] + tempBytes[9] + tempBytes[10]);
        return tempBytes;
    }

    /**
     * 43.同步时间，<br/>
     * 时间取自Tool.getNowTimeByte()的前7个值
     * G1的同步：
     *
     * @return
     */
    public static byte[] getTimeSyncProtocalG1() {
        // Unlike the plain variant, this reads seven entries, so nowDate must have at least seven.
        int[] nowDate = Tool.getNowTimeByte();
        // The seventh time value raises the count from 8 to 9 and moves the checksum slot to index
        // 12.
        byte[] tempBytes = new byte[]{85, -86, 9, 9, (byte) 0xCA, (byte) nowDate[0],
                (byte) nowDate[1], (byte) nowDate[2], (byte) nowDate[3], (byte) nowDate[4],
                (byte) nowDate[5], (byte) nowDate[6], 0};
        // The sum now runs over indexes 2 to 11 to include the extra time byte.
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]
                + tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8] + tempBytes[9] + tempBytes[10] + tempBytes[11]);
        return tempBytes;
    }

    /**
     * 查询硬件电量
     *
     * @return
     */
    public static byte[] getQueryBatteryProtocal() {
        // Worked example: the frame is 55 AA 02 09 C9 and then 2 + 9 + 0xC9 = 212, so the checksum
        // byte is 0xD4.
        return getRequestProtocalByType((byte) 0xC9);
    }

    /**
     * 查询硬件版本
     *
     * @return
     */
    public static byte[] getQueryVersionProtocal() {
        return getRequestProtocalByType((byte) 0xA4);
    }

    /**
     * 查询当前硬件所处状态(Weltezo App激活状态、死机状态等),
     * 此条命令只在硬件复位初始化完成未被App激活情况下调用
     * 硬件返回死机状态时，收到后一定要单独重发无应答数据请求
     * @return
     */
    public static byte[] getQueryWeltezoStateProtocal() {
        return getRequestProtocalByType((byte) 0xA2);
    }

    /**
     * 请求重发，
     *
     * @return
     */
    public static byte[] getRequestResendProtocal(byte type) {
        // Index 3 holds 0xC1 instead of the usual 9, and the caller's type at index 4 names what
        // is to be resent; checksum = 2 + 0xC1 + type, low 8 bits.
        byte[] tempBytes = new byte[]{85, -86, 2, (byte) 0xC1, type, 0};
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     * 硬件使用成功之后，下发命令 通知硬件中断推送模式，进入使用模式
     *
     * @return
     */
    public static byte[] getTransferWeltezoToUseModeProtocal() {
        return getRequestProtocalByType((byte) 0xAD);
    }

    /**
     * 产生Rand PinWord
     *
     * @return
     */
    public static byte[] getGeneratePinWordProtocal() {
        return getRequestProtocalByType((byte) 0xB4);
    }

    /**
     * 校验Rand PinWord
     *
     * @return
     */
    public static byte[] getVerifyPinWordProtocal(byte[] pinBytes) {
        // pinBytes needs at least four elements: only indexes 0 to 3 are copied and a shorter
        // array throws ArrayIndexOutOfBoundsException.
        byte[] tempBytes = new byte[]{85, -86, 6, 9, 0, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0xB5;
        tempBytes[5] = pinBytes[0];
        tempBytes[6] = pinBytes[1];
        tempBytes[7] = pinBytes[2];
        tempBytes[8] = pinBytes[3];
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3]
                + tempBytes[4] + tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8]);
        return tempBytes;
    }

    /**
     * 设置基础信息（单字节类型）
     *
     * @param type	类型
     * @return	返回协议
     */
    public static byte[] getBasicInfoProtocal(byte type) {
        // Single-byte form of command 0xB2; the count of 3 covers the 9, 0xB2 and type.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0xB2;
        tempBytes[5] = type;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3]
                + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 82.设置个人信息，
     * @param type      类型
     * @param height    身高：cm
     * @param weight    体重：kg
     * @return
     */
    public static byte[] getBasicInfoProtocal(byte type, byte height, byte weight) {
        // height and weight travel as raw bytes, so a value above 127 such as 200 cm is passed as
        // (byte) 200 = -56 and still goes out as 0xC8.
        byte[] tempBytes = new byte[]{85, -86, 5, 9, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0xB2;
        tempBytes[5] = type;
        tempBytes[6] = height;
        tempBytes[7] = weight;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]
                + tempBytes[5] + tempBytes[6] + tempBytes[7]);
        return tempBytes;
    }

    /**
     * 80.【ANCS】默认两字节，代表3个字节的通知，
     * 中途出现App不在响应队列，手机通知界面消失
     * 则在同步二进制后，必须重发此条协议
     * <p/>
     * set command blank protocal
     *
     * @param byte1    byte1
     * @param byte2    byte2
     * @return byte[]
     */
    public static byte[] getSetCommandBlankProtocal(byte byte1, byte byte2) {
        // byte1 and byte2 are copied unchanged after command 0xBA; the count of 4 covers 9, 0xBA
        // and the two bytes.
        byte[] tempBytes = new byte[]{85, -86, 4, 9, (byte) 0xBA, byte1, byte2, 0};
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3]
                + tempBytes[4] + tempBytes[5] + tempBytes[6]);
        return tempBytes;
    }

    /**
     * 78.获取单位 msg 5 bytes 单位符号：
     * Me：公制，Km、Kg、Cm、Ml
     * 英制：Mile、Lb、In、Oz
     *
     * @return
     */
    public static byte[] getUnitProtocal() {
        // Query and set share command 0xB3 and differ only by index 5: 1 here queries, 2 in the
        // overload below sets.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0xB3;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 77.设置单位协议
     *
     * @param unitCode 单位符号：
     *                 Me：公制，Km、Kg、Cm、Ml
     *                 英制：Mile、Lb、In、Oz
     *                 0x00-Me 0x01-英制
     * @return
     */
    public static byte[] getUnitProtocal(int unitCode) {
        byte[] tempBytes = new byte[]{85, -86, 4, 9, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0xB3;
        tempBytes[5] = 2;
        // unitCode is cast to byte, so only its low 8 bits are sent; for example, 256 becomes 0.
        tempBytes[6] = (byte) unitCode;
        tempBytes[7] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6]);
        return tempBytes;
    }

    /**
     * 查询通知协议，9字节串(具体功能由硬件实时设置)，
     * bit0-app在桌面、1-消息提醒、2-App 在前台运行、主动防丢失使能；
     * bit1-异常状态记录、2-蓝牙连接断开提醒、3-接电话提醒，4-发短信提醒，
     * bit2-久坐提醒、2-防丢失震动使能、2-睡眠标志，3-Android短信提醒；
     * bit3~4--保留；
     * bit0-蓝牙连接断开提醒、1-来电提醒、2-久坐提醒...
     *
     * @return
     */
    public static byte[] getQueryNoticeProtocal() {
        // Command 0x92 with sub-code 1 queries; getSetNoticeProtocal sends the same command with
        // sub-code 2.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0x92;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 10.设置通知协议
     *
     * @return
     */
    public static byte[] getSetNoticeProtocal(byte heartRate, byte[] step, byte tempRange) {
        // step must have at least two elements; heartRate, step[0], step[1] and tempRange fill
        // indexes 6 to 9 in that order.
        byte[] tempBytes = new byte[]{85, -86, 7, 9, 0, 0, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0x92;
        tempBytes[5] = 2;
        tempBytes[6] = heartRate;
        tempBytes[7] = step[0];
        tempBytes[8] = step[1];
        tempBytes[9] = tempRange;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] +
                tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8] + tempBytes[9]);
        return tempBytes;
    }

    /**
     * 11.查询心率监测频率协议 1字节心跳间隔 单位分钟 0x00 关闭  0x01--0xFF间隔1~255分钟
     *
     * @return
     */
    public static byte[] getQueryHeartRateMenuseFreqProtocal() {
        // Here the sub-codes are the other way round: the query puts 2 at index 5 and the setter
        // below uses 1, unlike commands 0x92 and 0xB3.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 2, 0};
        tempBytes[4] = (byte) 0x9B;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 12.设置心率监测频率协议 1字节心跳监测间隔时间 单位 分钟 最大255 自定间隔时间
     * 例如x分钟监测一次，位0x00为关闭，此时不管心率是否正常，下发一次测试协议数据
     *
     * @return
     */
    public static byte[] getSetHeartRateMenuseFreqProtocal(byte heartRateMenuseFreq) {
        // Sub-code 1 at index 5 marks a set; the interval byte goes to index 6 unchanged, so 0 is
        // passed through as is.
        byte[] tempBytes = new byte[]{85, -86, 4, 9, 0, 1, 0, 0};
        tempBytes[4] = (byte) 0x9B;
        tempBytes[6] = heartRateMenuseFreq;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6]);
        return tempBytes;
    }

    /**
     * 14.查询通知协议，1字节串，每个bit对应是否使能，依次
     * bit0-短信监听、1-未接来电监听、2-预留字段、3-久坐震动提醒,
     * bit4-强制登录界面运动记录,bit5-天气自动同步,bit6-户外距离,bit7-户外跑步分段提醒
     *
     * @return
     */
    public static byte[] getQueryNoticeG1Protocal() {
        // Command 0x95 with sub-code 1 queries; getSetNoticeG1Protocal uses sub-code 2.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0x95;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 15.设置通知协议：G1手环的电话通知、丢失提醒、久坐提醒开关
     *
     * @param phone     电话通知
     * @param lose      丢失提醒
     * @param sedentary 久坐提醒
     * @return
     */
    public static byte[] getSetNoticeG1Protocal(byte phone, byte lose, byte sedentary) {
        // The count of 6 covers 9, 0x95, sub-code 2 and the three switch bytes at indexes 6 to 8.
        byte[] tempBytes = new byte[]{85, -86, 6, 9, 0, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0x95;
        tempBytes[5] = 2;
        tempBytes[6] = phone;
        tempBytes[7] = lose;
        tempBytes[8] = sedentary;
        // Index 9 is still 0 when it is read, so the result equals the sum of indexes 2 to 8.
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] +
                tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8] + tempBytes[9]);
        return tempBytes;
    }

    /**
     * 47.设置基础代谢，2个byte
     *
     * @param metabolic 基础代谢
     * @return
     */
    public static byte[] getSetBasicMetabolicProtocal(byte[] metabolic) {
        // metabolic must hold at least two bytes; they are copied in array order to indexes 6 and
        // 7.
        byte[] tempBytes = new byte[]{85, -86, 5, 9, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0x93;
        tempBytes[5] = 2;
        tempBytes[6] = metabolic[0];
        tempBytes[7] = metabolic[1];
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] +
                tempBytes[5] + tempBytes[6] + tempBytes[7]);
        return tempBytes;
    }

    /**
     * 21.步长查询协议
     *
     * @return
     */
    public static byte[] getQueryStepLengthProtocal() {
        // Command 0x91 with sub-code 1 queries; both setter overloads send sub-code 2.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0x91;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 20.设置步长 0x00为不设置此条信息 数值为20-200
     *
     * @param length 步长
     * @return
     */
    public static byte[] getSetStepLengthProtocal(int length) {
        // 0 passes through untouched as "do not set"; any other value is clamped to 20..200, so 15
        // becomes 20, 250 becomes 200 and -5 becomes 20.
        if (length != 0) {
            if (length < 20) {
                length = 20;
            } else if (length > 200) {
                length = 200;
            }
        }
        // Only element 0 of the array from Tool.getBytes goes into the frame.
        byte stepLengthByte = Tool.getBytes(length, false)[0];
        byte[] tempBytes = new byte[]{85, -86, 4, 9, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0x91;
        tempBytes[5] = 2;
        tempBytes[6] = stepLengthByte;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6]);
        return tempBytes;
    }

    /**
     * 20.设置步长 0x00为不设置此条信息 数值为20-200
     *
     * @param length    step length
     * @param runLength run step length
     * @return protocal
     */
    public static byte[] getSetStepLengthProtocal(int length, int runLength) {
        // Each length is clamped on its own with the same rule, so (0, 250) becomes (0, 200).
        if (length != 0) {
            if (length < 20) {
                length = 20;
            } else if (length > 200) {
                length = 200;
            }
        }
        if (runLength != 0) {
            if (runLength < 20) {
                runLength = 20;
            } else if (runLength > 200) {
                runLength = 200;
            }
        }
        byte stepLengthByte = Tool.getBytes(length, false)[0];
        byte runLengthByte = Tool.getBytes(runLength, false)[0];
        // The count of 5 covers 9, 0x91, sub-code 2 and the walking and running lengths at indexes
        // 6 and 7.
        byte[] tempBytes = new byte[]{85, -86, 5, 9, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0x91;
        tempBytes[5] = 2;
        tempBytes[6] = stepLengthByte;
        tempBytes[7] = runLengthByte;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6] + tempBytes[7]);
        return tempBytes;
    }

    /**
     * 查询环境界面显示样式
     *
     * @return
     */
    public static byte[] getEnvironmentShowTypeProtocal() {
        // Command 0xB8 with sub-code 1 queries; the int overload sends sub-code 2 and a style
        // byte.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0xB8;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 设置环境界面显示样式
     *
     * @param typeCode 0x01 手机圆、定位圆
     *                 0x02 手机定位列表
     * @return
     */
    public static byte[] getEnvironmentShowTypeProtocal(int typeCode) {
        byte[] tempBytes = new byte[]{85, -86, 4, 9, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0xB8;
        tempBytes[5] = 2;
        // typeCode is cast to byte, so only its low 8 bits are sent.
        tempBytes[6] = (byte) typeCode;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6]);
        return tempBytes;
    }

    /**
     * 49.【ANCS】查询女性经期信息协议
     *
     * @return
     */
    public static byte[] getFemaleMenstrualProtocal() {
        // Command 0xB1 with sub-code 1 queries; the setters below share 0xB1 with sub-code 2.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0xB1;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 48.【ANCS】设置女性经期信息 1字节 1&2经期提醒开启or关闭
     * 1:打开，2：关闭
     * 1 字节 经期周期
     * 1 字节 下次经期天数
     *
     * @param on               是否开启
     * @param menstrualCycle   经期周期
     * @param menstrualNextDay 下次经期天数
     * @return
     */
    public static byte[] getFemaleMenstrualProtocal(boolean on, int menstrualCycle, int menstrualNextDay) {
        byte[] tempBytes = new byte[]{85, -86, 6, 9, 0, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0xB1;
        tempBytes[5] = 2;
        // The switch byte is 1 for on and 2 for off, never 0.
        if (on) {
            tempBytes[6] = 1;
        } else {
            tempBytes[6] = 2;
        }
        // Only element 0 of each Tool.getBytes result is used, one byte per field.
        tempBytes[7] = Tool.getBytes(menstrualCycle, false)[0];
        tempBytes[8] = Tool.getBytes(menstrualNextDay, false)[0];
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8]);
        return tempBytes;
    }

    /**
     * 50.【ANCS】设置重要字段协议：周期信息
     *
     * @param cycle         周期
     * @param nextNoticeDay 提醒天数
     * @return
     */
    public static byte[] getSetImportantDataProtocal(int cycle, int nextNoticeDay) {
        // This uses the same 0xB1 / sub-code 2 layout as the menstrual setter, but puts 3 at index
        // 6 where that one puts 1 or 2, so the byte at index 6 selects the meaning of the two
        // bytes after it.
        byte[] tempBytes = new byte[]{85, -86, 6, 9, 0, 0, 0, 0, 0, 0};
        tempBytes[4] = (byte) 0xB1;
        tempBytes[5] = 2;
        tempBytes[6] = 3;
        tempBytes[7] = Tool.getBytes(cycle, false)[0];
        tempBytes[8] = Tool.getBytes(nextNoticeDay, false)[0];
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8]);
        return tempBytes;
    }


    /**
     * 74.同步运动二进制
     *
     * @return
     */
    public static byte[] getSyncSportsDataProtocal() {
        // The sync and query helpers from here down all delegate to getRequestProtocalByType,
        // differing only in the command code.
        return getRequestProtocalByType((byte) 0xC1);
    }

    /**
     * 73.同步睡眠二进制
     *
     * @return
     */
    public static byte[] getSyncSleepDataProtocal() {
        return getRequestProtocalByType((byte) 0xC2);
    }

    /**
     * 83.同步心跳二进制
     *
     * @return
     */
    public static byte[] getSyncHeartRateDataProtocal() {
        return getRequestProtocalByType((byte) 0xCC);
    }

    /**
     * 68.同步环境二进制
     *
     * @return
     */
    public static byte[] getSyncEnvironmentDataProtocal() {
        return getRequestProtocalByType((byte) 0xC5);
    }

    /**
     * 55.查询主界面数据协议
     *
     * @return
     */
    public static byte[] getQueryMainPageDataProtocal() {
        return getRequestProtocalByType((byte) 0xB7);
    }

    /**
     * 查询G1主界面数据协议
     *
     * @return
     */
    public static byte[] getQueryMainPageDataG1Protocal() {
        return getRequestProtocalByType((byte) 0xBE);
    }

    /**
     * 手环类型
     *
     * @return
     */
    public static byte[] getBraceletTypeProtocal() {
        return getRequestProtocalByType((byte) 0x94);
    }

    /**
     * 查询基础代谢
     *
     * @return
     */
    public static byte[] getQueryBasicCalorieProtocal() {
        // Shares command 0x93 with getSetBasicMetabolicProtocal: sub-code 1 queries, 2 sets.
        byte[] tempBytes = new byte[]{85, -86, 3, 9, 0, 0, 0};
        tempBytes[4] = (byte) 0x93;
        tempBytes[5] = 1;
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4] + tempBytes[5]);
        return tempBytes;
    }

    /**
     * 请求升级固件的数据传输模式
     *
     * @return
     */
    public static byte[] getRequestUpgradeFirmwareProtocal() {
        return getRequestProtocalByType((byte) 0xC6);
    }

    /**
     * 51.【ANCS】STM32重启进入接收固件数据模式，
     * App收到此条指令后，发升级开始及升级包长度
     *
     * @return
     */
    public static byte[] getStartUpgradeFirmwareProtocal() {
        return getRequestProtocalByType((byte) 0xA1);
    }

    /**
     * Sends a length with command 0xA1 and (byte) 249, which is -7, at index 3 instead of 9.
     * Tool.getBytes must return at least two elements; the first two go to indexes 5 and 6 in the
     * order Tool.getBytes produces them.
     */
    public static byte[] getSendFirmwareUpgradeDataLengthProtocal(int length) {
        byte[] lengthBytes = Tool.getBytes(length, false);
        byte[] tempBytes = new byte[]{85, -86, 4, (byte) (249), (byte) 0xA1, 0, 0, 0};
        tempBytes[5] = lengthBytes[0];
        tempBytes[6] = lengthBytes[1];
        tempBytes[tempBytes.length - 1] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]
                + tempBytes[5] + tempBytes[6]);
        return tempBytes;
    }

    /**
     * 62.发固件包数据
     * @return
     */
    public static byte[] getFirmwareUpgradeProtocalByData(byte[] datas,byte frameNo) {
        // datas must have at least 14 elements and only indexes 0 to 13 are sent, so a longer
        // buffer is cut off. frameNo takes the index 3 slot that other frames fill with 9, and the
        // count of 16 covers frameNo, 0xA1 and the 14 data bytes.
        byte[] tempBytes = new byte[]{85, -86, 16, frameNo, (byte) 0xA1,
                datas[0],datas[1],datas[2],datas[3],datas[4],datas[5],
                datas[6],datas[7],datas[8],datas[9],datas[10],datas[11],
                datas[12],datas[13],0};
        // The checksum covers indexes 2 to 18 and goes to index 19, the last of the 20 bytes.
        tempBytes[19] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]
                + tempBytes[5] + tempBytes[6] + tempBytes[7] + tempBytes[8]
                + tempBytes[9] + tempBytes[10] + tempBytes[11] + tempBytes[12]
                + tempBytes[13] + tempBytes[14] + tempBytes[15] + tempBytes[16]
                + tempBytes[17] + tempBytes[18]);
        return tempBytes;
    }

    /**
     * 64.发固件升级完成信息
     *
     * @return
     */
    public static byte[] getSendFirmwareUpgradeFinishProtocal() {
        // Index 3 holds 0xB9 and index 4 holds 0xA1; with no payload the checksum is 2 + 0xB9 +
        // 0xA1 = 0x15C, kept as 0x5C.
        byte[] tempBytes = new byte[]{85, -86, 2, (byte) 0xB9, (byte) 0xA1, 0};
        tempBytes[5] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     * 59.允许向APP同步数据
     *             0x01 0x05 允许对应二进制数据开始
     *             0x02 0x06 取消对应二进制同步
     *             0x11 0X45 通知APP可以开始同步
     */
    public static byte[] getAllowToSyncProtocal(byte type) {
        // Index 3 holds 0xE9 and the caller's type at index 4 carries one of the codes listed
        // above; the type is not checked.
        byte[] tempBytes = new byte[]{85, -86, 2, (byte) 0xE9, 0, 0};
        tempBytes[4] = type;
        tempBytes[5] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     *     58.    允许向APP同步数据
     0x01  运动0x05 允许对应二进制数据开始
     0x02  睡眠     0x06 取消对应二进制同步
     0x03  心跳
     0x04  环境数据
     *
     * @param type
     * @return
     */
    public static byte[] getReceiveSyncDataCorrectProtocal(byte type) {
        // Here 0xB1 sits at index 3 with type at index 4, a different layout from the 0xB1
        // menstrual commands, which put 9 at index 3 and 0xB1 at index 4.
        byte[] tempBytes = new byte[]{85, -86, 2, (byte) 0xB1, type, 0};
        tempBytes[5] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     * 收到硬件通知，发送结果给手环
     * data 1 byte 0x41表示成功，0x42表示失败.
     *
     * @param type
     * @return
     */
    public static byte[] getReceiveDataCorrectProtocal(byte type) {
        // Index 3 is 0xD1; type is passed through, for example 0x41 gives checksum 2 + 0xD1 + 0x41
        // = 0x114, kept as 0x14.
        byte[] tempBytes = new byte[]{85, -86, 2, (byte) 0xD1, type, 0};
        tempBytes[5] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     * Shared builder for commands with no payload: count 2, then 9 and the command code, then the
     * checksum. For example, type 0xA4 gives 55 AA 02 09 A4 AF.
     */
    private static byte[] getRequestProtocalByType(byte type) {
        byte[] tempBytes = new byte[]{85, -86, 2, 9, type, 0};
        tempBytes[5] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     * 54.心跳协议
     *
     * @return
     */
    public static byte[] getHeartBeatProtocal() {
        // Produces the same bytes as getRequestProtocalByType((byte) 0xBF), built inline: checksum
        // 2 + 9 + 0xBF = 0xCA.
        byte[] tempBytes = new byte[]{85, -86, 2, 9, (byte) 0xBF, 0};
        tempBytes[5] = (byte) (tempBytes[2] + tempBytes[3] + tempBytes[4]);
        return tempBytes;
    }

    /**
     * 1、来电之前的蜂鸣器控制协议
     *
     * @param ring 0x00退出提醒|0x01第几圈
     */
    public static byte[] getIncomingPhoneNoticeProtocal(int ring) {
        // ring is cast to byte after command 0x97, so values outside 0..255 lose their high bits.
        byte[] temp = new byte[]{85, -86, 3, 9, (byte) 0x97, (byte) ring, 0};
        temp[6] = (byte) (temp[2] + temp[3] + temp[4] + temp[5]);
        return temp;
    }

    /**
     * 与App闹钟同步协议 11.  查询闹钟0x98  04  闹钟id  0~4
     *
     * @param number
     * @return
     */
    public static byte[] getQueryAlarmClockProtocal(int number) {
        // Sub-code 2 at index 5 queries the alarm whose id is at index 6; number is cast to byte
        // and not range-checked.
        byte[] protocal = new byte[]{85, -86, 4, 9, (byte) 0x98, 2, (byte) number, 0};
        protocal[7] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5] + protocal[6]);
        return protocal;
    }

    /**
     * Sub-code 1 sets one alarm. The count of 9 covers 9, 0x98, 1, number, state, duplicate and
     * three time bytes, so times must have at least three elements.
     */
    public static byte[] getAlarmClockCommProtocal(byte number, byte state, byte duplicate, byte[] times) {
        byte[] protocal = new byte[]{85, -86, 9, 9, (byte) 0x98, 1, number, state, duplicate, times[0], times[1], times[2], 0};
        protocal[protocal.length - 1] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5] + protocal[6] + protocal[7]
                + protocal[8] + protocal[9] + protocal[10] + protocal[11]);
        return protocal;
    }

    /**
     * 删除闹钟协议
     *
     * @return
     */
    public static byte[] getCleanAllAlarmClockCommProtocal() {
        // Sub-code 3 carries no alarm id, so one frame covers all alarms.
        byte[] protocal = new byte[]{85, -86, 3, 9, (byte) 0x98, 3, 0};
        protocal[6] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5]);
        return protocal;
    }

    /**
     * 更改格式
     *
     * @param timeFormat -1 查询当前格式
     *                   24 设为24小时制
     *                   其他 设为12小时制
     * @return
     */
    public static byte[] getTimeFormatCommProtocal(int timeFormat) {
        byte[] protocal;
        // -1 builds a query with sub-code 2. Any other value builds a set with sub-code 1, where
        // 24 sends 0x01 and every other value, for example 12, sends 0x02.
        if (timeFormat == -1) {
            protocal = new byte[]{85, -86, 3, 9, (byte) 0x99, 2, 0};
            protocal[6] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5]);
        } else {
            protocal = new byte[]{85, -86, 4, 9, (byte) 0x99, 1, (byte) (timeFormat == 24 ? 0x01 : 0x02), 0};
            protocal[7] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5] + protocal[6]);
        }
        return protocal;
    }

    /**
     * 查询久坐协议
     *
     * @return
     */
    public static byte[] getQuerySedentaryCommProtocal() {
        // Sub-code 2 queries command 0x9A; the setter below uses sub-code 1.
        byte[] protocal = new byte[]{85, -86, 3, 9, (byte) 0x9A, 2, 0};
        protocal[6] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5]);
        return protocal;
    }

    /**
     * 久坐闹钟
     *
     * @param duplicate  重复的星期
     * @param startTimes 久坐提醒开始时间，2字节
     * @param endTimes   久坐提醒结束时间，2字节
     * @return
     */
    public static byte[] getSedentaryCommProtocal(byte duplicate, byte[] startTimes, byte[] endTimes) {
        // The count of 8 covers 9, 0x9A, 1, duplicate and two two-byte times, so startTimes and
        // endTimes each need at least two elements.
        byte[] protocal = new byte[]{85, -86, 8, 9, (byte) 0x9A, 1, duplicate, startTimes[0], startTimes[1], endTimes[0], endTimes[1], 0};
        protocal[protocal.length - 1] = (byte) (protocal[2] + protocal[3] + protocal[4] + protocal[5] + protocal[6] + protocal[7] + protocal[8] + protocal[9] + protocal[10]);
        return protocal;
    }

}

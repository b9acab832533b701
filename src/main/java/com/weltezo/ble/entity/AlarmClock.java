/*
 * Holds one alarm entry as raw bytes: an on/off state, an index, a repeat value and a time byte
 * array. It is Serializable.
 */
package com.weltezo.ble.entity;

import java.io.Serializable;
import java.util.Arrays;

public class AlarmClock implements Serializable{

    public byte state;                                   // 闹钟状态,  0: disable ,   1:enable
    public byte numble;                              // 闹钟编号    1-10
    public byte duplicate;                           // 重复闹钟
    public byte[] time;                                // 时间字符串： 4字节,   8-数据类型bit 31-27    21-年-月-小时
    // - 分钟
    // - 12hour


    @Override
    public String toString() {
        // Arrays.toString prints the time bytes one by one, or "null" when the array is unset. The
        // state byte is left out of this text.
        return "AlarmClock{" +
                ", numble=" + numble +
                ", duplicate=" + duplicate +
                ", time='" + Arrays.toString(time) +
                '}';
    }
}

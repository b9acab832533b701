/*
 * Holds one bracelet alarm decoded from device bytes. The repeat days are kept both as a bitmask
 * byte and as an eight-slot boolean array, and the ring time as hour, minute and a zeroed seconds
 * byte. Static helpers convert between the bitmask and the array and turn the array into a
 * comma-separated day list. getTime formats the ring time from the app's time format and language.
 * Instances cross components as Parcelables.
 */
package com.zenmeno.bracelet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Description：闹钟
 */
public class AlarmClock implements Parcelable {

    /**
     * numble and state are widened from signed bytes, so a byte above 0x7F becomes a negative int.
     */
    public int numble;          //第几组闹钟
    public int state;           //闹钟状态，0：有效，1：无效，2：更新，3：删除
    /**
     * Set from duplicateBytes only in the constructor; changing one later does not update the
     * other.
     */
    public boolean[] duplicates;    //闹钟重复的星期
    public byte duplicateBytes;     //闹钟重复的星期
    /**
     * The byte constructor fills only the first two slots, and a state-3 alarm keeps all zeros.
     */
    public byte[] timeBytes = new byte[3];   //闹钟设时间
    public boolean tag = false;

    /**
     * @param numble         组号
     * @param state          是否有效
     * @param duplicateBytes bit对应重复的星期
     * @param timeBytes      闹钟响铃时间(hh:mm:ss) 0-23, 0-59, 0-59
     */
    public AlarmClock(byte numble, byte state, byte duplicateBytes, byte[] timeBytes) {
        this.numble = numble;
        this.state = state;
        this.duplicateBytes = duplicateBytes;
        this.duplicates = getBooleanArray(duplicateBytes);
        // For state 3 the incoming time is ignored, so timeBytes may then be short or null.
        // Otherwise it needs at least two elements.
        if (this.state != 3) {
            this.timeBytes[0] = timeBytes[0];  //时
            this.timeBytes[1] = timeBytes[1];  //分
            // Seconds are forced to 0 whatever the device sent.
            this.timeBytes[2] = 0;
        }
    }

    public int getMin() {
        return timeBytes[1];
    }

    /**
     * 根据时间格式显示时间
     *
     * @param context 上下文
     */
    public String getTime(Context context) {
        // Pads each part to two digits, e.g. hour 7 and minute 5 give "07:05" before any
        // conversion.
        DecimalFormat df = new DecimalFormat("00");
        String time = df.format(timeBytes[0]) + ":" + df.format(timeBytes[1]);
        // A null context, as toString passes, skips resource lookups and asks DateUtil for an
        // "hh:mm a" form. When timeFormat is not 12, the padded HH:mm string is returned
        // unchanged.
        if (context == null) {
            time = DateUtil.changeTime("HH:mm", "hh:mm a", time);
        } else if (AppConstants.timeFormat == 12) {
            time = DateUtil.changeTime("HH:mm", "hh:mm", time);
            // Chinese, Korean and Japanese put the am/pm resource before the time; the four listed
            // Western codes put it after. Any other code gets no label. Hours 0–11 pick am, so
            // hour 13 picks pm.
            switch (AppConstants.lanCode) {
                case "zh-cn":
                case "zh-hk":
                case "ko-kr":
                /*韩文*/
                case "ja-jp":
                    if (timeBytes[0] < 12) {
                        time = context.getString(R.string.am) + " " + time;
                    } else {
                        time = context.getString(R.string.pm) + " " + time;
                    }
                    break;
                case "ru-ru":
                case "es-es":
                case "de-de":
                case "en-us":
                /*俄罗斯，西班牙，德国，英文*/
                    if (timeBytes[0] < 12) {
                        time = time + " " + context.getString(R.string.am);
                    } else {
                        time = time + " " + context.getString(R.string.pm);
                    }
                    break;
                default:
                    break;
            }
        }
        return time;
    }

    /**
     * 将八位二进制转换为布尔数组
     *
     * @param value 二进制数
     * @return 布尔数组BooleanArray
     */
    public static boolean[] getBooleanArray(byte value) {
        // Reads the low bit into the last slot and then shifts right, so slot 7 is bit 0 and slot
        // 0 is bit 7. For example, 0x05 sets slots 5 and 7. Sign fill from the shift lands only on
        // bits that are already read.
        boolean[] result = new boolean[8];
        for (int i = 7; i >= 0; i--) {
            result[i] = (value & 0x1) == 1;
            value >>= 1;
        }
        return result;
    }

    /**
     * 由布尔数组返回一个字节
     *
     * @param bitArray 布尔数组
     */
    public static byte getByte(boolean[] bitArray) {
        // Inverse of getBooleanArray: slot i sets bit 7-i, so slots 5 and 7 give 4 + 1 = 5. Slot 0
        // adds 128, which wraps the byte negative. The array needs eight elements.
        byte value = 0;
        for (int i = 0; i <= 7; i++) {
            if (bitArray[i]) {
                value += (1 << (7 - i));
            }
        }
        return value;
    }

    public long getMS() {
        // Builds an unpadded string, e.g. "7:5" for 7 and 5, and has DateUtil parse it with the
        // HH:mm pattern.
        return DateUtil.getTimeMS("HH:mm", timeBytes[0] + ":" + timeBytes[1]);
    }

    /**
     * Walks slots 7 down to 1 and maps slot 7 to weeks[0] through slot 1 to weeks[6], so slot 0
     * never appears; weeks needs seven entries.
     */
    public static String getDuplicates(boolean[] duplicates, String[] weeks, Context context) {
        StringBuilder result = new StringBuilder();
        int alarmNum = 0;
        for (int i = 7; i > 0; i--) {
            if (duplicates[i]) {
                alarmNum++;
                switch (i) {
                    case 1:
                        result.append(weeks[6]).append(',');
                        break;
                    case 2:
                        result.append(weeks[5]).append(',');
                        break;
                    case 3:
                        result.append(weeks[4]).append(',');
                        break;
                    case 4:
                        result.append(weeks[3]).append(',');
                        break;
                    case 5:
                        result.append(weeks[2]).append(',');
                        break;
                    case 6:
                        result.append(weeks[1]).append(',');
                        break;
                    case 7:
                        result.append(weeks[0]).append(',');
                        break;
                }
            }
        }
        // Seven days become the every-day string and none the single string. Otherwise the
        // trailing comma is cut, e.g. slots 7 and 6 give "weeks[0],weeks[1]".
        if (alarmNum == 7) {
            result.replace(0, result.length(), context.getString(R.string.every_day));
        } else if (alarmNum == 0) {
            result.replace(0, result.length(), context.getString(R.string.single));
        } else {
            result.replace(result.length() - 1, result.length(), "");
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return "AlarmClock{" +
                "编号=" + numble +
                ", 状态=" + state +
                ", 重复=" + Arrays.toString(duplicates) +
                ", 时间(24小时制)=" + Arrays.toString(timeBytes) +
                ", 是否删除=" + tag +
                ", 时间(随时间格式变化)=" + getTime(null) +
                '}';
    }

    /**
     * Must read in exactly the order writeToParcel writes: numble, state, duplicates,
     * duplicateBytes, timeBytes, tag.
     */
    protected AlarmClock(Parcel in) {
        numble = in.readInt();
        state = in.readInt();
        duplicates = in.createBooleanArray();
        duplicateBytes = in.readByte();
        timeBytes = in.createByteArray();
        // tag travels as one byte, and any non-zero value reads back as true.
        tag = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numble);
        dest.writeInt(state);
        dest.writeBooleanArray(duplicates);
        dest.writeByte(duplicateBytes);
        dest.writeByteArray(timeBytes);
        dest.writeByte((byte) (tag ? 1 : 0));
    }

    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };
}

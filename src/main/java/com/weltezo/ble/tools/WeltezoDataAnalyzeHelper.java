/*
 * Decodes raw bracelet payloads into entity objects, with one static method per record type. Each
 * method reads fixed byte offsets with no length check, so a shorter array throws
 * ArrayIndexOutOfBoundsException. The sport, sleep, heart-rate and environment parsers obtain
 * their entity from its CREATOR with an empty Parcel and recycle the parcel before returning; the
 * others construct the entity directly. Multi-byte numbers are little-endian: byteReverseToInt
 * reads them as given, while callers of byteToInt list the bytes high to low themselves. Time
 * stamps are assembled as text shaped like 20YY-MM-DD hh:mm:ss, and raw sensor values go through
 * calculateTemp, calculateHumidity and calculatePressure.
 */
package com.weltezo.ble.tools;

import android.os.Parcel;

import com.weltezo.ble.entity.AlarmClock;
import com.weltezo.ble.entity.Bracelet;
import com.weltezo.ble.entity.Environment;
import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.NoticeThresHold;
import com.weltezo.ble.entity.NoticeThresHoldG1;
import com.weltezo.ble.entity.Sedentary;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.zenmeno.bracelet.utils.ShowLog;

import java.util.Arrays;

public class WeltezoDataAnalyzeHelper {
    private static final String TAG = "WeltezoDataAnalyzeHelper";

    /**
     * 解析运动数据
     * 手环返回数据包有效数据
     * 表示运动类型，1 字节
     * 表示其实时间 6 字节
     * 表示运动断的时间，3 字节
     * 表示运动结束后的运动步数，2 字节
     * 表示运动结束后的卡路里，2 字节
     *
     * @param datas
     * @return
     */
    public static Sports analyzeSportsData(byte[] datas) {
        Parcel parcel = Parcel.obtain();
        Sports sport = Sports.CREATOR.createFromParcel(parcel);
        StringBuilder sTime = new StringBuilder();
        int durationTime = 0;// 单位:秒
        int value = 0;
        // Shifting zero does nothing, and & binds tighter than |, so this is just the unsigned
        // value of byte 0. Types 1 and 2 map to 0 and 1; any other value leaves type as created.
        value = value << 8;
        value = value | datas[0] & 0xff;
        switch (value) {
            case 1:
                sport.type = 0;
                break;
            case 2:
                sport.type = 1;
                break;
        }

        // For a 14-byte payload (1 type, 6 time, 3 duration, 2 steps, 2 calories) this covers the
        // six time bytes: 1 is the year, 2 and 3 fall to the else branch as month and day, 4 is
        // the hour, and 5 and 6 are minutes and seconds.
        for (int i = 1; i < datas.length - 7; i++) {
            value = 0;
            value = value << 8;
            value = value | datas[i] & 0xff;
            if (i == 1) {
                // A year byte below 10 gets "200" so the year keeps four digits; otherwise it gets
                // "20".
                if (value < 10) {
                    sTime.append("200").append(value);
                } else {
                    sTime.append("20").append(value);
                }
            } else if (i == 4) {
                if (value < 10) {
                    sTime.append(" 0").append(value);
                } else {
                    sTime.append(" ").append(value);
                }
            } else if (i == 5 || i == 6) {
                if (value < 10) {
                    sTime.append(":0").append(value);
                } else if (value > 60) {
                    sTime.append(":59");
                } else {
                    sTime.append(":").append(value);
                }
            } else {
                if (value < 10) {
                    sTime.append("-0").append(value);
                } else {
                    sTime.append("-").append(value);
                }
            }

        }
        sport.startTime = sTime.toString();
        // The branches test fixed indices 7 to 9, which line up with this slice only for a 14-byte
        // payload. Example: 1, 30, 15 gives 3600 + 1800 + 15 = 5415 seconds.
        for (int i = datas.length - 7; i < datas.length - 4; i++) {
            value = 0;
            value = value << 8;
            value = value | datas[i] & 0xff;
            if (i == 7) {
                durationTime = value * 60 * 60;
            } else if (i == 8) {
                durationTime = durationTime + value * 60;
            } else if (i == 9) {
                durationTime = durationTime + value;
            }
        }
        sport.durationTime = durationTime;
        // The end time is derived from the start text and the duration in seconds.
        sport.endTime = Tool.getEndTime(sport.startTime, sport.durationTime);

        // Steps and calories are little-endian pairs: bytes 0x10, 0x27 give 0x2710 = 10000.
        byte[] countStep = new byte[]{datas[datas.length - 4], datas[datas.length - 3]};
        sport.countStep = byteReverseToInt(countStep);

        byte[] calorie = new byte[]{datas[datas.length - 2], datas[datas.length - 1]};
        sport.calorie = byteReverseToInt(calorie);
        ShowLog.i(TAG, sport.toString());
        parcel.recycle();
        return sport;
    }

    /**
     * 解析睡眠数据
     * 表示睡眠类型，1 字节
     * 表示睡眠开始时间，6 字节
     * 表示睡眠时间（小时和分钟），2 字节
     *
     * @param datas
     * @return
     */
    public static Sleep analyzeSleepData(byte[] datas) {
        Parcel parcel = Parcel.obtain();
        Sleep sleep = Sleep.CREATOR.createFromParcel(parcel);
        StringBuilder sTime = new StringBuilder();
        int value = 0;
        value = value << 8;
        value = value | datas[0] & 0xff;
        switch (value) {
            case 1:
                sleep.type = 1;// 深睡
                break;
            case 2:
                sleep.type = 0;// 浅睡
                break;
            case 3:
                sleep.type = 2;// 清醒
                break;
            default:
                sleep.type = 3;// 异常
                break;
        }

        // Covers indices 1 to length-4. For a 9-byte payload (1 type, 6 time, 2 duration) that is
        // year through minute, so the seconds byte at index 6 is not appended.
        for (int i = 1; i < datas.length - 3; i++) {
            value = 0;
            value = value << 8;
            value = value | datas[i] & 0xff;
            if (i == 1) {
                if (value < 10) {
                    sTime.append("200").append(value);
                } else {
                    sTime.append("20").append(value);
                }
            } else if (i == 4) {
                if (value < 10) {
                    sTime.append(" 0").append(value);
                } else {
                    sTime.append(" ").append(value);
                }
            } else if (i == 5 || i == 6) {
                if (value < 10) {
                    sTime.append(":0").append(value);
                } else if (value > 60) {
                    sTime.append(":59");
                } else {
                    sTime.append(":").append(value);
                }
            } else {
                if (value < 10) {
                    sTime.append("-0").append(value);
                } else {
                    sTime.append("-").append(value);
                }
            }

        }
        sleep.startTime = sTime.toString();

        // Duration comes from fixed indices 7 and 8 whatever the length; 7 hours and 45 minutes
        // give 465 minutes.
        byte[] durationTime = new byte[]{datas[7], datas[8]};
        int time = parseSleepDurationTime(durationTime);
        sleep.durationTime = time;
        ShowLog.i(TAG, sleep.toString());
        parcel.recycle();
        return sleep;
    }

    /**
     * 解析心率数据
     * 表示数据长度，1字节
     * 表示所测数据类型，1 字节
     * 表示用户所测结果类型，1 字节(customerDataType)
     * 表示可能存在的表面温度，2 字节(surFaceTem)
     * 表示测量时间，6 字节(testTime)
     *
     * @param datas
     * @return
     */
    public static HeartRate analyzeHeartRateData(byte[] datas) {
        Parcel parcel = Parcel.obtain();
        HeartRate hr = HeartRate.CREATOR.createFromParcel(parcel);
        // Java bytes are signed, and for negatives the two steps add 256: -1 becomes 128 - 1 + 128
        // = 255, the same as masking with 0xff.
        int size = datas[0];
        if (size < 0) {// if size < 0 then size += 256
            size = 128 - Math.abs(size);
            size = size + 128;
        }
        hr.size = size;
        // Type and measure type keep the signed byte value, without masking.
        hr.type = datas[1];
        hr.measureType = datas[2];
        byte[] surfaceTemp = new byte[]{datas[3], datas[4]};
        // Little-endian tenths: bytes 0x6E, 0x01 give 366, stored as 36.6.
        float surfaceTempInt = byteReverseToInt(surfaceTemp) / 10.0f;
        if (surfaceTempInt < 0) {
            surfaceTempInt = 0.0f;
        }
        hr.surfaceTem = surfaceTempInt;

        byte[] time = new byte[]{datas[5], datas[6], datas[7], datas[8], datas[9], datas[10]};
        int value;
        StringBuilder sTime = new StringBuilder();
        for (int i = 0; i < time.length; i++) {
            value = 0;
            value = value << 8;
            value = value | time[i] & 0xff;
            // Here the year always gets a bare "20" prefix, and minutes and seconds are not
            // clamped as in the sport and sleep parsers.
            if (i == 0) {
                sTime.append("20").append(value);
            } else if (i == 3) {
                if (value < 10) {
                    sTime.append(" 0").append(value);
                } else {
                    sTime.append(" ").append(value);
                }
            } else if (i == 4 || i == 5) {
                if (value < 10) {
                    sTime.append(":0").append(value);
                } else {
                    sTime.append(":").append(value);
                }
            } else {
                if (value < 10) {
                    sTime.append("-0").append(value);
                } else {
                    sTime.append("-").append(value);
                }
            }

        }
        hr.testTime = sTime.toString();
        ShowLog.i(TAG, hr.toString());
        parcel.recycle();
        return hr;
    }

    /**
     * 解析环境数据
     * 表示温度值，2 字节
     * 表示湿度值，2 字节
     * 表示气压值，3 字节
     * 表示测试时间，6 字节
     *
     * @param datas
     * @return
     */
    public static Environment analyzeEnvironmentData(byte[] datas) {
        Parcel parcel = Parcel.obtain();
        Environment environment = Environment.CREATOR.createFromParcel(parcel);
        // The payload is 13 bytes: temperature at 0-1, humidity at 2-3 and pressure at 4-6, all
        // little-endian, then six time bytes at 7-12.
        byte[] temperature = new byte[]{datas[0], datas[1]};
        int tempInt = byteReverseToInt(temperature);
        float tempResult = calculateTemp(tempInt);
        if (tempResult < 0)
            tempResult = 0.0f;
        environment.temperature = tempResult;

        byte[] humidity = new byte[]{datas[2], datas[3]};
        int humidityInt = byteReverseToInt(humidity);
        int humidityResult = calculateHumidity(humidityInt);
        // The humidity formula can yield -6 to 118 for a 16-bit raw value, so the result is
        // clamped to 0..99.
        if (humidityResult > 99)
            humidityResult = 99;
        else if (humidityResult < 0)
            humidityResult = 0;
        environment.humidity = humidityResult;
        byte[] pressure = new byte[]{datas[4], datas[5], datas[6]};
        int pressureInt = byteReverseToInt(pressure);
        float pressureResult = calculatePressure(pressureInt);
        if (pressureResult < 0)
            pressureResult = 0.0f;
        environment.press = pressureResult;
        byte[] time = new byte[]{datas[7], datas[8], datas[9], datas[10], datas[11], datas[12]};
        int value;
        StringBuilder sTime = new StringBuilder();
        for (int i = 0; i < time.length; i++) {
            value = 0;
            value = value << 8;
            value = value | time[i] & 0xff;
            if (i == 0) {
                sTime.append("20").append(value);
            } else if (i == 3) {
                if (value < 10) {
                    sTime.append(" 0").append(value);
                } else {
                    sTime.append(" ").append(value);
                }
            } else if (i == 4 || i == 5) {
                if (value < 10) {
                    sTime.append(":0").append(value);
                } else {
                    sTime.append(":").append(value);
                }
            } else {
                if (value < 10) {
                    sTime.append("-0").append(value);
                } else {
                    sTime.append("-").append(value);
                }
            }
        }
        environment.testTime = sTime.toString();
        ShowLog.i(TAG, "temperature = " + environment.temperature + " humidity = " + environment.humidity
                + " pressure = " + environment.press + " time = " + environment.testTime);
        ShowLog.i(TAG, "tempResult = " + tempResult + " humidityResult = " + humidityResult
                + " pressureResult = " + pressureResult + " time = " + environment.testTime);
        parcel.recycle();
        return environment;
    }

    /**
     * 解析首页数据
     * 0-3 表示当日总步数，4字节
     * 4-5 表示当日的卡路里，2 字节
     * 6 表示睡眠时间，1 字节
     * 7 表示最近一次心率测量结果，1 字节
     * 8-9 表示表面温度结果，2字节
     * 10 表示当前湿度值，1字节
     * 11 表示当前温度值，1字节
     * 12-13 表示当前的气压值，2字节
     *
     * @param data
     * @return
     */
    public static MainPageData analyzeMainPageData(byte[] data) {
        MainPageData mainData = new MainPageData();
        // Bytes are listed high to low for byteToInt, so the 4-byte step count is read
        // little-endian; the later pairs are reordered the same way.
        byte[] step = new byte[]{data[3], data[2], data[1], data[0]};
        mainData.step = byteToInt(step);
        ShowLog.i(TAG, "解析首页数据  mainData.step = " + mainData.step);
        byte[] calorie = new byte[]{data[5], data[4]};
        mainData.calorie = byteToInt(calorie);
        ShowLog.i(TAG, "解析首页数据  calorie = " + Arrays.toString(calorie));
        byte[] sleepTime = new byte[]{data[6]};
        mainData.sleepTime = byteToInt(sleepTime);
        ShowLog.i(TAG, "解析首页数据  mainData.sleepTime = " + mainData.sleepTime);
        byte[] heartRateSize = new byte[]{data[7]};
        mainData.heartRateSize = byteToInt(heartRateSize);
        // A heart rate outside 30..200 is treated as no reading and stored as 0; 25, for example,
        // becomes 0.
        if ((mainData.heartRateSize > 200) || (mainData.heartRateSize < 30)) {
            mainData.heartRateSize = 0;
        }
        ShowLog.i(TAG, "解析首页数据  mainData.heartRateSize = " + mainData.heartRateSize);
        byte[] surfaceTem = new byte[]{data[9], data[8]};
        // Surface temperature stays the raw integer, not divided by 10 as in analyzeHeartRateData.
        mainData.surfaceTem = byteToInt(surfaceTem);
        ShowLog.i(TAG, "解析首页数据  mainData.surfaceTem = " + mainData.surfaceTem);
        byte[] humidity = new byte[]{data[10]};
        mainData.humidity = byteToInt(humidity);
        ShowLog.i(TAG, "解析首页数据  mainData.humidity = " + mainData.humidity);
        byte[] temperature = new byte[]{data[11]};
        mainData.temperature = byteToInt(temperature);
        ShowLog.i(TAG, "解析首页数据  mainData.temperature = " + mainData.temperature);
        byte[] press = new byte[]{data[13], data[12]};
        mainData.press = byteToInt(press);
        ShowLog.i(TAG, "解析首页数据  mainData.press = " + mainData.press);
        return mainData;
    }

    /**
     * 0-3 表示当日总步数，4字节
     * 4-5 表示当日的里程，2 字节
     * 6-7 表示当日的卡路里，2 字节
     * 8 表示睡眠时间，1 字节
     * 9 表示最近一次心率测量结果，1 字节
     * 10-11 表示表面温度结果，2字节
     *
     * @param data
     * @return
     */
    public static MainPageData analyzeMainPageG1Data(byte[] data) {
        // Steps use the same little-endian layout as analyzeMainPageData, but a mileage pair sits
        // at 4-5, calories move to 6-7, and there are no environment fields.
        MainPageData mainData = new MainPageData();
        byte[] step = new byte[]{data[3], data[2], data[1], data[0]};
        mainData.step = byteToInt(step);
        ShowLog.i(TAG, "解析首页数据  mainData.step = " + mainData.step);
        byte[] mileage = new byte[]{data[5], data[4]};
        mainData.mileage = byteToInt(mileage);
        ShowLog.i(TAG, "解析首页数据  mileage = " + mainData.mileage);
        byte[] calorie = new byte[]{data[7], data[6]};
        mainData.calorie = byteToInt(calorie);
        ShowLog.i(TAG, "解析首页数据  calorie = " + mainData.calorie);
        byte[] sleepTime = new byte[]{data[8]};
        mainData.sleepTime = byteToInt(sleepTime);
        ShowLog.i(TAG, "解析首页数据  mainData.sleepTime = " + mainData.sleepTime);
        byte[] heartRateSize = new byte[]{data[9]};
        mainData.heartRateSize = byteToInt(heartRateSize);
        if ((mainData.heartRateSize > 200) || (mainData.heartRateSize < 30)) {
            mainData.heartRateSize = 0;
        }
        ShowLog.i(TAG, "解析首页数据  mainData.heartRateSize = " + mainData.heartRateSize);
        byte[] surfaceTem = new byte[]{data[11], data[10]};
        mainData.surfaceTem = byteToInt(surfaceTem);
        ShowLog.i(TAG, "解析首页数据  mainData.surfaceTem = " + mainData.surfaceTem);
        return mainData;
    }

    /**
     * 表示手环型号版本，2 字节
     * 表示款式的版本，1 字节
     * 表示手环的代际，1 字节
     *
     * @param data
     * @return
     */
    public static Bracelet analyzeBraceletData(byte[] data) {
        Bracelet bracelet = new Bracelet();
        // The model version is a little-endian pair; style and generation are single unsigned
        // bytes.
        byte[] braceletType = new byte[]{data[1], data[0]};
        bracelet.braceletType = byteToInt(braceletType);
        byte[] braceletStyle = new byte[]{data[2]};
        bracelet.braceletStyle = byteToInt(braceletStyle);
        byte[] braceletGeneration = new byte[]{data[3]};
        bracelet.braceletGeneration = byteToInt(braceletGeneration);

        return bracelet;
    }

    /**
     * 表示心率预警阈值，1 字节
     * 表示步数预警阈值，2 字节
     * 体温提醒，1 字节，最高位为1表示华氏度，否则为摄氏度
     *
     * @param data
     * @return
     */
    public static NoticeThresHold analyzeNoticeData(byte[] data) {
        NoticeThresHold noticeThresHold = new NoticeThresHold();
        int value = toInt(data[0]);
        noticeThresHold.setHeartRate(value);

        byte[] step = new byte[]{data[2], data[1]};
        value = byteToInt(step);
        noticeThresHold.setStep(value);
        // The top bit of byte 3 selects the unit: 0xE2 (226) gives type 2 and temperature 98,
        // while 38 gives type 1 and 38.
        value = toInt(data[3]);
        if (value >= 128) {
            noticeThresHold.setType(2);// 华氏度
            value = value - 128;
            noticeThresHold.setTemp(value);
        } else {
            noticeThresHold.setType(1);// 摄氏度
            noticeThresHold.setTemp(value);
        }
        return noticeThresHold;
    }

    /**
     * 一字节 数据类型说明：B = Byte
     * B0：电话提醒设置
     * B1：久坐提醒设置
     * B2：防丢失提醒设置
     *
     * @param data
     * @return
     */
    public static NoticeThresHoldG1 analyzeNoticeDataG1(byte[] data) {
        NoticeThresHoldG1 noticeThresHoldG1 = new NoticeThresHoldG1();
        // Each of the three settings is one unsigned byte, stored as 0..255.
        int value = toInt(data[0]);
        noticeThresHoldG1.setPhone(value);

        value = toInt(data[1]);
        noticeThresHoldG1.setSedentary(value);

        value = toInt(data[2]);
        noticeThresHoldG1.setLose(value);
        return noticeThresHoldG1;
    }

    // T = -46.85 + 175.72 * sigT / 65536，保留一位小数
    public static float calculateTemp(int temp_src) {
        // Raw 26214 gives 26214 * 175.72 / 65536 - 46.85 ≈ 23.44, and rounding to tenths yields
        // 23.4.
        float temp = (float) (temp_src * 175.72 / 65536.0 - 46.85);
        float temp_t = (Math.round(temp * 10)) / 10.0f;
        return temp_t;
    }

    public static int calculateHumidity(int humidity_src) {
        // Integer division truncates: raw 32768 gives 4096000 / 65536 = 62, minus 6 = 56; the
        // product fits an int for any 16-bit input.
        int h = humidity_src * 125 / 65536 - 6;
        return h;
    }

    public static int byteReverseToInt(byte[] b) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        // The loop walks from the last byte to the first, so the last byte ends up most
        // significant. Every call in this class passes two or three bytes, so the result is never
        // negative here.
        for (int i = b.length - 1; i > -1; i--) {
            res <<= 8;
            temp = b[i] & mask;
            res |= temp;
        }
        return res;
    }

    /**
     * 睡眠时长
     *
     * @param b
     * @return
     */
    public static int parseSleepDurationTime(byte[] b) {
        // Both parts are read unsigned, so hours and minutes each range 0..255.
        int hour = toInt(b[0]);
        int min = toInt(b[1]);
        int time = hour * 60 + min;
        return time;
    }

    /**
     * Returns the unsigned value 0..255; the shift of zero has no effect.
     */
    private static int toInt(byte value) {
        int v = 0;
        v = v << 8;
        v = v | value & 0xff;
        return v;
    }

    public static int byteToInt(byte[] b) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        // Big-endian: the first byte is most significant, so {0x27, 0x10} gives 10000.
        for (byte value : b) {
            res <<= 8;
            temp = value & mask;
            res |= temp;
        }
        return res;
    }

    public static float calculatePressure(int pressure_src) {
        // The raw value is divided by 4096 and rounded to one decimal: 414000 gives 101.07, stored
        // as 101.1.
        float pres = (float) ((float) pressure_src / 4096.0f);
        float temp_p = (float) ((Math.round(pres * 10)) / 10.0f);
        return temp_p;
    }

    public static AlarmClock analyzeAlarmClock(byte[] data) {
        AlarmClock alarmClock = new AlarmClock();
        // Fields are copied as signed bytes; the three time bytes are left undecoded for the
        // caller.
        alarmClock.numble = data[0];
        alarmClock.state = data[1];
        alarmClock.duplicate = data[2];
        alarmClock.time = new byte[]{data[3], data[4], data[5]};
        return alarmClock;
    }

    public static Sedentary analyzeSedentary(byte[] data) {
        Sedentary sedentary = new Sedentary();
        // Start and end times stay raw two-byte arrays; only the repeat byte is stored as a
        // number.
        sedentary.duplicate = data[0];
        sedentary.startTimeBytes = new byte[]{data[1], data[2]};
        sedentary.endTimeBytes = new byte[]{data[3], data[4]};
        return sedentary;
    }
}

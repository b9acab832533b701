/*
 * Turns raw byte frames into entity objects: each analyze method reads fixed byte positions,
 * builds multi-byte numbers with byteReverseToInt (last byte most significant) or byteToInt (first
 * byte most significant), formats date bytes into a yyyy-MM-dd HH:mm:ss style string, and clamps
 * some readings to fixed ranges. The formula methods turn raw environment sensor counts into
 * degrees, percent and pressure, and parseSleepDurationTime folds hours and minutes into minutes.
 * All methods are static and share no state beyond the log tag. No method checks the array length,
 * so a frame shorter than the positions it reads throws ArrayIndexOutOfBoundsException.
 */
package com.zenmeno.bracelet.hesvitble.tools;

import android.util.Log;

import com.zenmeno.bracelet.hesvitble.entity.Environment;
import com.zenmeno.bracelet.hesvitble.entity.HeartRate;
import com.zenmeno.bracelet.hesvitble.entity.MainPageData;
import com.zenmeno.bracelet.hesvitble.entity.NoticeThresHold;
import com.zenmeno.bracelet.hesvitble.entity.Sleep;
import com.zenmeno.bracelet.hesvitble.entity.Sports;

/**
 * 数据解析方法
 */
public class WeltezoDataAnalyzeHelper {
    /**
     * Log tag used by every Log.i call in this class.
     */
    private final static String TAG = "WeltezoDataAnalyzeHelper";// 调试用的TAG

    /**
     * 解析运动状态数据
     */
    public static Sports analyzeSportsData(byte[] datas) {
        Sports step = new Sports();
        StringBuffer sTime = new StringBuffer();

        // 运动类型 1,walk,2,run
        int type = 0;
        // The loop runs once, so type is simply byte 0 read unsigned, 0..255.
        for (int i = 0; i < 1; i++) {
            type = type << 8;
            type = type | (datas[i] & 0xff);
        }
        // Device code 1 maps to 0 (walk) and 2 maps to 1 (run); any other code leaves type at its
        // default 0, the same value as walk.
        switch (type) {
            case 1:
                step.type = 0;
                break;
            case 2:
                step.type = 1;
                break;
            default:
                break;
        }

        // 运动开始时间
        for (int j = 1; j < datas.length - 7; j++) {
            // Bytes 1 up to length-8 hold the start time, which in a 14-byte frame is bytes 1..6
            // as year, month, day, hour, minute and second; shifting a zero n leaves n as the
            // plain unsigned byte.
            int n = 0;
            n = n << 8;
            n = n | (datas[j] & 0xff);
            // The year byte is written as two digits after 20, padded with a 0 below 10: 7 gives
            // 2007 and 17 gives 2017.
            if (j == 1) {// 年(e.g.2017)
                if (n < 10) {
                    sTime.append("200" + n);
                } else {
                    sTime.append("20" + n);
                }
            } else if (j == 4) {
                // Byte 4 is the hour, preceded by a space and padded to two digits.
                if (n < 10) {
                    sTime.append(" 0" + n);
                } else {
                    sTime.append(" " + n);
                }
            } else if (j == 5 || j == 6) {
                // Bytes 5 and 6 are minute and second after a colon; any value over 60 is written
                // as 59, while 60 itself is kept.
                if (n < 10) {
                    sTime.append(":0" + n);
                } else if (n > 60) {
                    sTime.append(":59");
                } else {
                    sTime.append(":" + n);
                }
            } else {
                // Bytes 2 and 3, month and day, are preceded by a dash; bytes 17, 5, 3, 9, 7, 30
                // give 2017-05-03 09:07:30.
                if (n < 10) {
                    sTime.append("-0" + n);
                } else {
                    sTime.append("-" + n);
                }
            }
        }
        // Month, day and hour values are appended as read, with no range check.
        step.startTime = sTime.toString();
        Log.i(TAG, "step.startTime = " + step.startTime);

        // 运动时长(n:7-9:3)
        int durationTime = 0;
        // The three bytes from length-7 are hours, minutes and seconds, but only indices 7, 8 and
        // 9 are matched, so the full sum is built only for a 14-byte frame; 1, 30, 15 gives 3600 +
        // 1800 + 15 = 5415 seconds.
        for (int j = datas.length - 7; j < datas.length - 4; j++) {
            int n = 0;
            n = n << 8;
            n = n | (datas[j] & 0xff);
            Log.i(TAG, "持续时间n = " + n);
            if (j == 7) {
                durationTime = n * 60 * 60;
            } else if (j == 8) {
                durationTime += n * 60;
            } else if (j == 9) {
                durationTime += n;
            }
        }
        step.durationTime = durationTime;
        // Tool.getEndTime receives the start string and the duration in seconds.
        step.endTime = Tool.getEndTime(step.startTime, step.durationTime);
        Log.i(TAG, "计算到秒的持续时间durationTime = " + durationTime);
        Log.i(TAG, "计算到秒的结束时间endTime = " + step.endTime);

        // 计步
        byte[] count = {datas[datas.length - 4], datas[datas.length - 3]};
        // The step count is the two bytes before the last two, low byte first: 0x10, 0x27 gives
        // 0x2710 = 10000.
        step.countStep = byteReverseToInt(count);
        Log.i(TAG, "step.countStep = " + step.countStep);

        // 卡路里（二进制，Unit： cal）
        byte[] calorieCount = {datas[datas.length - 2], datas[datas.length - 1]};
        // The calorie value is the last two bytes, also low byte first.
        step.calorie = byteReverseToInt(calorieCount);
        Log.i(TAG, "step.calorie = " + step.calorie);

        return step;
    }

    /**
     * 解析睡眠数据
     */
    public static Sleep analyzeSleepData(byte[] datas) {
        Sleep sleep = new Sleep();
        StringBuffer sTime = new StringBuffer();
        StringBuffer startTime = new StringBuffer();

        // 1,低睡(浅睡);2:高睡（深睡),3:清醒
        int type = 0;
        // Byte 0 read unsigned is the device sleep code.
        for (int i = 0; i < 1; i++) {
            type = type << 8;
            type = type | (datas[i] & 0xff);
        }
        // Device codes are remapped: 1 stays 1 (shallow), 2 becomes 0 (deep), 3 becomes 2 (awake),
        // and any other code becomes 3 (undefined).
        switch (type) {
            case 1:
                sleep.type = 1;
                break;
            case 2:
                sleep.type = 0;
                break;
            case 3:
                sleep.type = 2;// 清醒是2
                break;
            default:
                sleep.type = 3;
                break;
        }

        // 睡眠开始时间
        for (int j = 1; j < datas.length - 3; j++) {
            // The start time spans bytes 1 up to length-4, so the six date-time bytes 1..6 come
            // out only for a 10-byte frame, and a longer one appends extra dash fields; the
            // formatting matches analyzeSportsData, including the 59 cap on minute and second.
            int n = 0;
            n = n << 8;
            n = n | (datas[j] & 0xff);
            if (j == 1) {// 年(e.g.2017)
                if (n < 10) {
                    sTime.append("200" + n);
                } else {
                    sTime.append("20" + n);
                }
            } else if (j == 4) {
                if (n < 10) {
                    sTime.append(" 0" + n);
                } else {
                    sTime.append(" " + n);
                }
            } else if (j == 5 || j == 6) {
                if (n < 10) {
                    sTime.append(":0" + n);
                } else if (n > 60) {
                    sTime.append(":59");
                } else {
                    sTime.append(":" + n);
                }
            } else {
                if (n < 10) {
                    sTime.append("-0" + n);
                } else {
                    sTime.append("-" + n);
                }
            }
        }
        sleep.startTime = sTime.toString();

        Log.i(TAG, "睡眠开始时间 = " + sleep.startTime);

        // 持续时间(n:7-8:2)
        byte[] durationBytes = {datas[7], datas[8]};

        // Duration always comes from bytes 7 and 8 as hours then minutes, folded into minutes: 7,
        // 25 gives 445.
        int durationTime = parseSleepDurationTime(durationBytes);

        sleep.durationTime = durationTime;
        Log.i(TAG, "睡眠时长  = " + sleep.durationTime);

        return sleep;
    }

    /**
     * 解析心率历史数据
     */
    public static HeartRate analyzeHeartRateData(byte[] datas) {
        HeartRate hr = new HeartRate();

        // 心率包编号
        int size = datas[0];
        //数组数据为负数的情况，是丢包
        if (size < 0) size += 256;
        // datas[0] is read as unsigned, e.g. -3 becomes 253.
        hr.size = size;

        // 心率类型
        int type = datas[1];
        // Bytes 1 and 2 are copied as signed values with no 0xff mask, so a byte above 127 gives a
        // negative type or measureType.
        hr.type = type;

        int measureType = datas[2];
        hr.measureType = measureType;

        // 表面温度
        byte[] surfaceTemp = {datas[3], datas[4]};
        // Surface temperature is bytes 3 and 4, low byte first, in tenths of a degree: 0x6A, 0x01
        // gives 362, which is stored as 36.2.
        float surfaceTempnt = byteReverseToInt(surfaceTemp);// 解析需要除以 10
        surfaceTempnt /= 10;
        if (surfaceTempnt < 0) surfaceTempnt = 0;
        hr.surfaceTem = surfaceTempnt;

        // 時間 yyyy-MM-dd hh:mm:ss
        byte[] time = {datas[5], datas[6], datas[7], datas[8], datas[9], datas[10]};
        StringBuffer sTime = new StringBuffer();
        // Bytes 5..10 are year, month, day, hour, minute and second; unlike the sports and sleep
        // parsers, the year is always 20 followed by the unpadded number, and minute and second
        // are not capped.
        for (int j = 0; j < time.length; j++) {
            int n = 0;
            n = n << 8;
            n = n | (time[j] & 0xff);
            if (j == 0) {// 年(e.g.2017)
                sTime.append("20" + n);
            } else if (j == 3) {
                if (n < 10) {
                    sTime.append(" 0" + n);
                } else {
                    sTime.append(" " + n);
                }
            } else if (j == 4 || j == 5) {
                if (n < 10) {
                    sTime.append(":0" + n);
                } else {
                    sTime.append(":" + n);
                }
            } else {
                if (n < 10) {
                    sTime.append("-0" + n);
                } else {
                    sTime.append("-" + n);
                }
            }
        }

        Log.i(TAG, "history pulse : size = " + size + " type = " + type + " measureType = " + measureType +
                " surfaceTemp = " + surfaceTempnt + " time = " + sTime.toString());

        hr.testTime = sTime.toString();
        return hr;
    }

    /**
     * 解析环境参数
     */
    public static Environment analyzeEnvironmentData(byte[] datas) {
        Environment environment = new Environment();

        // 环境温度(1-2:2)，保留1位小数
        byte[] temperature = {datas[0], datas[1]};
        // Ambient temperature is bytes 0 and 1, low byte first, converted by calculateTemp.
        int temp = byteReverseToInt(temperature);
        float tempResult = calculateTemp(temp);
        if (tempResult < 0) tempResult = 0;
        environment.temperature = tempResult;

        // 相对湿度(3-4:2)，不保留小数
        byte[] humidity = {datas[2], datas[3]};
        // Humidity is bytes 2 and 3, low byte first, converted by calculateHumidity with integer
        // arithmetic.
        int humidityVav = byteReverseToInt(humidity);
        int humidityResult = calculateHumidity(humidityVav);
        if (humidityResult > 99) humidityResult = 99;
        else if (humidityResult < 0) humidityResult = 0;
        environment.humidity = humidityResult;


        // 大气压(5-7:3)
        byte[] pressure = {datas[4], datas[5], datas[6]};
        // Pressure is the three bytes 4..6, lowest first, so the raw count fits in 24 bits and is
        // never negative before calculatePressure.
        int pressureVav = byteReverseToInt(pressure);
        float pressureResult = calculatePressure(pressureVav);
        if (pressureResult < 0) pressureResult = 0;
        environment.press = pressureResult;

        //时间(8-13:6)
        byte[] time = {datas[7], datas[8], datas[9], datas[10], datas[11], datas[12]};
        StringBuffer sTime = new StringBuffer();
        // Bytes 7..12 are formatted into the time string the same way as in analyzeHeartRateData.
        for (int i = 0; i < time.length; i++) {
            int a = 0;
            a = a << 8;
            a = a | (time[i] & 0xff);
            if (i == 0) {// 年(e.g.2017)
                sTime.append("20" + a);
            } else if (i == 3) {
                if (a < 10) {
                    sTime.append(" 0" + a);
                } else {
                    sTime.append(" " + a);
                }
            } else if (i == 4 || i == 5) {
                if (a < 10) {
                    sTime.append(":0" + a);
                } else {
                    sTime.append(":" + a);
                }
            } else {
                if (a < 10) {
                    sTime.append("-0" + a);
                } else {
                    sTime.append("-" + a);
                }
            }
        }
        environment.testTime = sTime.toString();

        Log.i(TAG, "temperature = " + environment.temperature + " humidity = "
                + environment.humidity + " pressure = " + environment.press + " time = " + environment.testTime);
        Log.i(TAG, "tempResult = " + tempResult + " humidityResult = " + humidityResult + " pressureResult = " + pressureResult + " time = " + environment.testTime);
        return environment;
    }


    /**
     * 解析首页数据
     */
    public static MainPageData analyzeMainPageData(byte[] b) {
        MainPageData mainData = new MainPageData();

        // 运动步数(n:0-3:4)
        byte[] step = {b[3], b[2], b[1], b[0]};
        // Reversing bytes 0..3 before byteToInt reads them low byte first, the same as
        // byteReverseToInt on the natural order: 0x10, 0x27, 0, 0 gives 10000.
        mainData.step = byteToInt(step);
        Log.i(TAG, "解析首页数据  mainData.step = " + mainData.step);

        // 卡路里(二进制,Unit: kcal)
        byte[] calorie = {b[5], b[4]};
        // Calorie is bytes 4 and 5, low byte first.
        mainData.calorie = byteToInt(calorie);
        Log.i(TAG, "解析首页数据  calorie = " + mainData.calorie);

        // 入睡时长(min)
        byte[] sleepTime = {b[6]};
        // Sleep time and heart rate are each a single unsigned byte, 0..255.
        mainData.sleepTime = byteToInt(sleepTime);
        Log.i(TAG, "解析首页数据  mainData.sleepTime = " + mainData.sleepTime);

        // 心率(次/Min)
        byte[] heartRateSize = {b[7]};
        mainData.heartRateSize = byteToInt(heartRateSize);
        // A heart rate outside 30..200 is stored as 0, so both 25 and 201 become 0.
        if (mainData.heartRateSize > 200 || mainData.heartRateSize < 30) mainData.heartRateSize = 0;
        Log.i(TAG, "解析首页数据  mainData.heartRateSize = " + mainData.heartRateSize);

        // 脸部温度
        byte[] surfaceTem = {b[9], b[8]};
        // Surface temperature is bytes 8 and 9, low byte first, kept as the raw integer with no
        // division by 10.
        mainData.surfaceTem = byteToInt(surfaceTem);
        Log.i(TAG, "解析首页数据  mainData.surfaceTem = " + mainData.surfaceTem);

        // 摘要（环境）相对湿度
        byte[] humidity = {b[10]};
        // Humidity and temperature are single unsigned bytes, and pressure is bytes 12 and 13, low
        // byte first; all three stay raw, without the formula methods.
        mainData.humidity = byteToInt(humidity);
        Log.i(TAG, "解析首页数据  mainData.humidity = " + mainData.humidity);

        // 摘要(环境)温度
        byte[] temperature = {b[11]};
        mainData.temperature = byteToInt(temperature);
        Log.i(TAG, "解析首页数据  mainData.temperature = " + mainData.temperature);

        // 摘要（环境）大气压
        byte[] press = {b[13], b[12]};
        mainData.press = byteToInt(press);
        Log.i(TAG, "解析首页数据  mainData.press = " + mainData.press);

        return mainData;
    }

    /**
     * 解析提醒阈值
     */
    public static NoticeThresHold analyzeNoticeData(byte[] b) {
        NoticeThresHold notice = new NoticeThresHold();

        // 心率阈值(一个字节,0-255)
        int heartRate = toInt(b[0]);
        // The heart rate threshold is byte 0 read unsigned.
        notice.setHeartRate(heartRate);

        // 步数阈值(二进制,Unit: step)
        byte[] stepByte = {b[2], b[1]};
        // The step threshold is bytes 1 and 2, low byte first.
        int step = byteToInt(stepByte);
        notice.setStep(step);

        // 脸部温度阈值(Unit: °C，包括正负)  大于128为负
        int tempByte = toInt(b[3]);
        // A value above 128 marks a negative temperature and gives type 2 with 128 subtracted, so
        // 133 gives type 2 and temp 5; 0..128 gives type 1 with the value unchanged, 128 included.
        if (tempByte > 128) {//负数
            notice.setType(2);
            notice.setTemp(tempByte - 128);
        } else {//正数
            notice.setType(1);
            notice.setTemp(tempByte);
        }

        return notice;
    }

    // 摘要-温度-公式
    public static float calculateTemp(int temp_src) {
        // The raw count over 2^16 is scaled onto a 175.72-degree span starting at -46.85, then
        // rounded to one decimal: 26214 gives 70.29 - 46.85 = 23.44, stored as 23.4.
        double temperature = -46.85
                + (175.72 * temp_src / (Math.pow(2, 16)));
        return Math.round((float) temperature * 10) / 10.0f; // 四舍五入，保留一位小数
    }

    // 摘要-湿度-公式
    public static int calculateHumidity(int humidity_src) {
        // All of this is int arithmetic, so the division truncates: 32768 gives 125*32768/65536 =
        // 62 (62.5 cut down), minus 6 = 56. A raw 0 gives -6, and 125 times any 16-bit count fits
        // in an int.
        int humidity = -6 + ((125 * humidity_src / (int) Math.pow(2, 16)));
        return humidity;
    }

    // 摘要-大气压-公式
    public static float calculatePressure(int pressure_src) {
        // The raw count divided by 4096 is rounded to one decimal: 4147200 gives 1012.5.
        float mbar = pressure_src / 4096.0f;
        return Math.round(mbar * 10) / 10.0f; // 四舍五入，保留一位小数
    }

    /**
     * 将byte数组倒过来通过移位运算（<<）转为int返回
     */
    public static int byteReverseToInt(byte[] b) {
        // The last byte becomes the most significant: {0x34, 0x12} gives 0x1234 = 4660. An empty
        // array gives 0, four bytes with the top bit of the last set give a negative int, and with
        // more than four bytes the trailing ones are shifted out.
        int d = 0;
        for (int i = b.length - 1; i > -1; i--) {
            d = d << 8;
            d = d | (b[i] & 0xff);
        }
        return d;
    }

    /**
     * 解析睡眠持续时间（小时、分钟转为分钟）
     */
    public static int parseSleepDurationTime(byte[] b) {
        // b[0] is hours and b[1] is minutes, both read unsigned: 1, 30 gives 90.
        int lowBit = toInt(b[1]);
        int highBit = toInt(b[0]);
        return lowBit + (highBit * 60);
    }

    /**
     * byte转成 int
     */
    private static int toInt(byte b) {
        // The result equals b & 0xff, in 0..255, because shifting a zero d changes nothing.
        int d = 0;
        d = d << 8;
        d = d | (b & 0xff);
        return d;
    }

    /**
     * 无占位解析byte数组（移位运算)
     */
    public static int byteToInt(byte[] b) {
        // The first byte becomes the most significant: {0x12, 0x34} gives 4660, and an empty array
        // gives 0.
        int d = 0;
        for (int i = 0; i < b.length; i++) {
            d = d << 8;
            d = d | (b[i] & 0xff);
        }
        return d;
    }

}

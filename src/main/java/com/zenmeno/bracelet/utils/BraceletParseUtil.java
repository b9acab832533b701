/*
 * Decodes raw byte records from the bracelet into SportData, EnvironmentData, MainData,
 * HeartRateData and SleepAll objects through static methods that share no state beyond the log
 * tag. Each parser reads fields at fixed offsets. Date bytes become a zero-padded "yyyy-MM-dd
 * HH:mm:ss" string. Multi-byte numbers are joined by byteReverseToInt, which puts the first byte
 * lowest, or by byteToInt, which puts it highest. Sensor readings pass through the calculate
 * methods and are clamped to fixed ranges. Callers must pass arrays long enough for every fixed
 * index, or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.zenmeno.bracelet.utils;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.dao.SleepAll;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.MainData;
import com.zenmeno.bracelet.entity.SportData;

/**
 * 手环数据解析类
 * 
 */
public class BraceletParseUtil {

	/**
	 * Tag passed to ShowLog by most log calls in this class.
	 */
	private static final String TAG = "BraceletParseUtil";

	/**
	 * 计步相关数据解析
	 * 
	 * @return
	 */
	public static SportData ParseStepData(byte[] b) {
		// Layout: b[0] is the activity kind and b[1..6] hold year, month, day, hour, minute and
		// second. b[7..9] hold duration hours, minutes and seconds. The last four bytes are two
		// little-endian pairs for step count and calories. Duration is read only at indexes 7 to
		// 9, so the record must be 14 bytes long.
		SportData stepData = new SportData();
		int temp = 0;
		StringBuffer sb = new StringBuffer();
		int durationTime = 0; // 持续时间转为秒的单位
		ShowLog.i("解析运动数据", "b.length = " + b.length + ",(b.length - 7) = " +(b.length - 7));
		temp = 0;
		temp <<= 8;
		// Kind byte 1 maps to type 0 and 2 maps to type 1; any other value leaves type at the
		// SportData default.
		temp |= (b[0] & 0xff);
		switch (temp) {
		case 1:
			stepData.type = 0;
			break;
		case 2:
			stepData.type = 1;
			break;
		default:
			break;
		}
		// The loop stops seven bytes from the end, which for a 14-byte record covers the six
		// date-time bytes 1 to 6.
		for (int i = 1; i < b.length - 7; i++) {
			temp = 0;
			temp <<= 8;
			temp |= (b[i] & 0xff);
			// The year byte holds two digits; e.g. 5 gives "2005" and 23 gives "2023".
			if (i == 1) {
				if (temp < 10)
					sb.append("200" + temp);
				else
					sb.append("20" + temp);
			} else if (i == 4) {
				if (temp < 10)
					sb.append(" 0" + temp);
				else
					sb.append(" " + temp);
			} else if (i == 5 || i == 6) {
				// Minute and second values above 60 are written as 59.
				if (temp < 10)
					sb.append(":0" + temp);
				else if (temp > 60)
					sb.append(":59");
				else
					sb.append(":" + temp);
			} else {
				// Indexes 2 and 3 are month and day, joined with dashes, giving e.g. "2023-04-09
				// 08:05:30".
				if (temp < 10)
					sb.append("-0" + temp);
				else
					sb.append("-" + temp);
			}
		}
		stepData.startTime = sb.toString();
		ShowLog.i(TAG, "step.startTime = " + stepData.startTime);
		// Duration bytes are summed into seconds, e.g. 1 hour, 2 minutes, 3 seconds gives 3600 +
		// 120 + 3 = 3723.
		for (int i = b.length - 7; i < b.length - 4; i++) {
			temp = 0;
			temp <<= 8;
			temp |= (b[i] & 0xff);
			ShowLog.i(TAG, "持续时间n = " + temp);
			if (i == 7) // 小时
				durationTime = temp * 60 * 60;
			else if (i == 8) // 分钟
				durationTime += temp * 60;
			else if (i == 9)
				durationTime += temp;
		}
		stepData.durationTime = durationTime;

		// End time is the start plus durationTime in seconds, computed by DateUtil.addDate with
		// the same pattern the start string was built in.
		String endTimeStr = DateUtil.addDate("yyyy-MM-dd HH:mm:ss",
				stepData.startTime, "ss", (int) stepData.durationTime);
		stepData.endTime = endTimeStr;
		ShowLog.i(TAG, "计算到秒的持续时间durationTime = " + durationTime);
		ShowLog.i(TAG, "计算到秒的结束时间endTime = " + stepData.endTime);
		// Step count is the little-endian pair just before the last two bytes, e.g. 0x10, 0x27
		// gives 10000.
		byte[] step = new byte[] { b[b.length - 4], b[b.length - 3] };
		stepData.stepNum = byteReverseToInt(step);
		ShowLog.i("总步数", "step.countStep = " + stepData.stepNum);
		byte[] calorie = new byte[] { b[b.length - 2], b[b.length - 1] };
		stepData.caloric = byteReverseToInt(calorie);
		ShowLog.i("标准卡路里", "step.calorie = " + stepData.caloric);
		return stepData;
	}

	/**
	 * 温湿度和气压数据解析 温湿度数据
	 * 
	 * @return
	 */
	public static EnvironmentData ParseTempHumidityAndPressureData(byte[] b) {
		// Layout: b[0..1] raw temperature and b[2..3] raw humidity, both little-endian, b[4..6]
		// pressure as a 3-byte little-endian value, then b[7..12] year to second. At least 13
		// bytes are needed.
		EnvironmentData tempData = new EnvironmentData();
		// 温度
		byte[] tempData1 = new byte[] { b[0], b[1] };
		int t_sensor = byteReverseToInt(tempData1);
		// e.g. a raw reading of 26000 gives 22.9 degrees; results below zero are stored as 0.
		float tempResult = calculateTemp(t_sensor);
		if (tempResult < 0) {
			tempResult = 0;
		}
		tempData.temperature = tempResult;

		// 湿度
		byte[] tempData3 = new byte[] { b[2], b[3] };
		int rh_sensor = byteReverseToInt(tempData3);
		// Humidity is kept within 0..99.
		int humidityResult = calculateHumidity(rh_sensor);
		if (humidityResult > 99) {
			humidityResult = 99;
		} else if (humidityResult < 0) {
			humidityResult = 0;
		}
		tempData.humidity = humidityResult;

		
		// 气压值
		byte[] tempData4 = new byte[] { b[4], b[5], b[6] };
		// Three bytes reach up to 16777215 before calculatePressure divides them down.
		int p_sensor = byteReverseToInt(tempData4);
		ShowLog.e(TAG, "press int = "+p_sensor);
		float press = calculatePressure(p_sensor);
		if (press < 0) {
			press = 0;
		}
		tempData.press = press;
		ShowLog.e(TAG, "press = "+press);

		// 时间
		byte[] tempData5 = new byte[] { b[7], b[8], b[9], b[10], b[11],
				b[12] };
		int temp = 0;
		StringBuffer sb = new StringBuffer();
		// Builds the same date-time string as ParseStepData from bytes 7 to 12. Here the year only
		// gets a "20" prefix without padding, and minutes and seconds are not capped.
		for (int i = 0; i < tempData5.length; i++) {
			temp = 0;
			temp <<= 8;
			temp |= (tempData5[i] & 0xff);
			if (i == 0) {
				sb.append("20" + temp);
			} else if (i == 3) {
				if (temp < 10)
					sb.append(" 0" + temp);
				else
					sb.append(" " + temp);
			} else if (i == 4 || i == 5) {
				if (temp < 10)
					sb.append(":0" + temp);
				else
					sb.append(":" + temp);
			} else {
				if (temp < 10)
					sb.append("-0" + temp);
				else
					sb.append("-" + temp);
			}
		}
		tempData.testTime = sb.toString();
		ShowLog.i(TAG, "temperature = " + tempData.temperature
				+ " humidity = " + tempData.humidity + " pressure = "
				+ tempData.press + " time = " + tempData.testTime);
		ShowLog.i(TAG, "tempResult = " + tempResult + " humidityResult = "
				+ humidityResult + " pressureResult = " + press
				+ " time = " + tempData.testTime);
		return tempData;
	}

	/**
	 * 首页部分数据的解析,步数(4个字节),消耗卡路里(2个字节),睡眠时间(一个字节),单位：分钟
	 * 
	 * @param bb
	 * @return
	 */
	public static MainData parseMainData(byte[] bb) {
		// Reads 14 fixed bytes. Multi-byte fields arrive low byte first, so each is reversed here
		// before byteToInt, which reads the high byte first.
		MainData mainData = new MainData();
		// 步数
		byte[] step = new byte[] { bb[3], bb[2], bb[1], bb[0] };
		// e.g. bytes 0x10, 0x27, 0, 0 become {0, 0, 0x27, 0x10}, which gives 10000 steps.
		mainData.step = byteToInt(step);
		ShowLog.i(TAG, "解析首页数据  mainData.step = " + mainData.step);

		// 消耗卡路里
		byte[] calorie = new byte[] { bb[5], bb[4] };
		mainData.calorie = byteToInt(calorie);
		ShowLog.i(TAG, "解析首页数据  calorie = " + calorie);

		// 睡眠时间
		byte[] sleep = new byte[] { bb[6] };
		mainData.sleepTime = byteToInt(sleep);
		ShowLog.i(TAG, "解析首页数据  mainData.sleepTime = " + mainData.sleepTime);

		// 心率
		byte[] heartRate = new byte[] { bb[7] };
		mainData.heartRateSize = byteToInt(heartRate);
		// Heart rates outside 30..200 are treated as no reading and stored as 0.
		if(mainData.heartRateSize > 200 || mainData.heartRateSize < 30){
			mainData.heartRateSize = 0;
		}
		ShowLog.i(TAG, "解析首页数据  mainData.heartRateSize = " + mainData.heartRateSize);

		
		// 表面温度
		byte[] surfaceTem = new byte[] { bb[9], bb[8] };
		mainData.surfaceTem = byteToInt(surfaceTem);
		ShowLog.i(TAG, "解析首页数据  mainData.surfaceTem = " + mainData.surfaceTem);
		
		// 湿度
		byte[] humidity = new byte[] { bb[10] };
		mainData.humidity = byteToInt(humidity);
		ShowLog.i(TAG, "解析首页数据  mainData.humidity = " + mainData.humidity);
		
		// 温度
		byte[] temperature = new byte[] { bb[11] };
		mainData.temperature = byteToInt(temperature);
		ShowLog.i(TAG, "解析首页数据  mainData.temperature = " + mainData.temperature);
		
		// 气压值
		byte[] press = new byte[] { bb[13],bb[12] };
		mainData.press = byteToInt(press);
		ShowLog.i(TAG, "解析首页数据  mainData.press = " + mainData.press);
		
		return mainData;
	}

	/**
	 * 温度的计算公式
	 * 
	 * @param t_sensor
	 * @return
	 */
	public static float calculateTemp(int t_sensor) {
		float rt = 0;
		// Scales the 16-bit reading by 175.72/65536 and subtracts 46.85, then rounds to one
		// decimal. For 26000 this gives 69.71 - 46.85 = 22.86, which rounds to 22.9.
		float temp = (float) ((t_sensor * 175.72) / 65536.0 - 46.85);
		rt = (Math.round(temp * 10) / 10.0f);
		return rt;
	}

	/**
	 * 计算湿度的公式
	 * 
	 * @param rh_sensor
	 * @return
	 */
	public static int calculateHumidity(int rh_sensor) {
		// Integer division truncates before the offset: 32768 * 125 / 65536 = 62, minus 6 gives
		// 56.
		return (rh_sensor * 125 / 65536 - 6);
	}

	/**
	 * 计算气压值的公式
	 * 
	 * @param p_sensor
	 * @return
	 */
	public static float calculatePressure(int p_sensor) {
		float rt = 0;
		// Divides by 4096 and rounds to one decimal, e.g. 413696 gives 101.0.
		float temp = p_sensor / 4096.0f;
		rt = (Math.round(temp * 10f) / 10.0f);
		return rt;
	}

	/**
	 * 历史心率数据解析
	 * 
	 * @param b
	 * @return
	 */
	public static HeartRateData ParsePulseHistoryData(byte[] b) {
		HeartRateData heartRateData = new HeartRateData();
		// 数据大小
		int size = b[0];
		if(size < 0){ // 小于0 负数的时候
			size += 256; // 转为无符号值
		}
		heartRateData.size = size;
		// 类型
		int type = b[1];
		heartRateData.type = type;
		// 测量类型
		int measureType = b[2];
		heartRateData.measureType = measureType;
		// Records are tagged with the current user id from AppConstants and with uploadTag 1.
		heartRateData.BUserId = AppConstants.CUR_USER_ID;
		heartRateData.uploadTag = 1;

		// 表面温度
		byte[] tempData1 = new byte[] { b[3], b[4] };
		int t_sensor = byteReverseToInt(tempData1);
		// Surface temperature arrives in tenths of a degree: 0x6E, 0x01 gives 366, stored as 36.6.
		float surfaceTemp = t_sensor / 10.0f;
		if (surfaceTemp < 0) {
			surfaceTemp = 0;
		}
		heartRateData.surfaceTem = surfaceTemp;

		// 时间
		byte[] tempData5 = new byte[] { b[5], b[6], b[7], b[8], b[9],
				b[10] };
		int temp = 0;
		StringBuffer sb = new StringBuffer();
		// Builds the same date-time string as the environment parser, here from bytes 5 to 10.
		for (int i = 0; i < tempData5.length; i++) {
			temp = 0;
			temp <<= 8;
			temp |= (tempData5[i] & 0xff);
			if (i == 0) {
				sb.append("20" + temp);
			} else if (i == 3) {
				if (temp < 10)
					sb.append(" 0" + temp);
				else
					sb.append(" " + temp);
			} else if (i == 4 || i == 5) {
				if (temp < 10)
					sb.append(":0" + temp);
				else
					sb.append(":" + temp);
			} else {
				if (temp < 10)
					sb.append("-0" + temp);
				else
					sb.append("-" + temp);
			}
		}
		ShowLog.i(TAG, "history pulse : size = " + size + " type = "
				+ type + " measureType = " + measureType
				+ " surfaceTemp = " + surfaceTemp + " time = " + sb.toString());
		heartRateData.testTime = sb.toString();
		return heartRateData;
	}

	/**
	 * 睡眠相关数据解析
	 * @return
	 */
	public static SleepAll ParseSleepData(byte[] b) 
	{
		SleepAll sleepData = new SleepAll();
		int temp = 0;
		StringBuffer sb = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		temp = 0;
		temp <<= 8;
		temp |= (b[0] & 0xff);
		// Device codes 1, 2 and 3 are stored as types 1, 0 and 2; any other code becomes 3.
		switch (temp) {
		case 1:
			sleepData.type = 1; // 清醒
			break;
		case 2: //浅睡
			sleepData.type = 0; // 浅睡
			break;
		case 3:
			sleepData.type = 2; // 深睡
			break;
		default:
			sleepData.type = 3; // 其它类型
			break;
		}
		// Stops three bytes from the end, so a 10-byte record yields the date-time from bytes 1 to
		// 6 in the ParseStepData format. Duration is then read from the fixed indexes 7 and 8.
		for (int i = 1; i < b.length - 3; i++) {
			temp = 0;
			temp <<= 8;
			temp |= (b[i] & 0xff);
			if (i == 1) {
				if (temp < 10)
					sb.append("200" + temp);
				else
					sb.append("20" + temp);
			} else if (i == 4) {
				if (temp < 10)
					sb.append(" 0" + temp);
				else
					sb.append(" " + temp);
			} else if (i == 5 || i == 6) {
				if (temp < 10)
					sb.append(":0" + temp);
				else if (temp > 60)
					sb.append(":59");
				else
					sb.append(":" + temp);
			} else {
				if (temp < 10)
					sb.append("-0" + temp);
				else
					sb.append("-" + temp);
			}
		}
		sleepData.startTime = sb.toString();
		ShowLog.i(TAG, "睡眠开始时间 = " + sleepData.startTime);
		// 睡眠时长
		byte[] duration = new byte[] { b[7], b[8] };
		int durationTime = parseSleepDurationTime(duration);
		sleepData.durationTime = durationTime;
		ShowLog.i(TAG, "睡眠时长  = " + sleepData.durationTime);
		return sleepData;
	}

	/**
	 * 解析睡眠时长
	 * 
	 * @param b
	 * @return
	 */
	public static int parseSleepDurationTime(byte[] b) {
		// hoursA 小时，minA 分钟
		int hoursA = toInt(b[0]);
		int minA = toInt(b[1]);
		// e.g. 7 hours and 30 minutes gives 450.
		return hoursA * 60 + minA;  // 换算成分为单位的
	}

	/**
	 * Returns the byte's unsigned value in 0..255; shifting the zero has no effect.
	 */
	private static int toInt(byte b) {
		int temp = 0;
		temp <<= 8;
		temp |= (b & 0xff);
		return temp;
	}

	/**
	 * 将字节数据解析成无符号的整型。 低字节在前，高字节在后。
	 */
	public static int byteReverseToInt(byte[] btBytes) {
		int intothe = 0;
		int intValue = 0;
		// Walks from the last byte to the first, so the first byte ends up lowest: {0x10, 0x27}
		// gives 0x2710 = 10000.
		for (int i = btBytes.length - 1; i > -1; i--) {
			intValue <<= 8;
			intothe = (0x0ff & btBytes[i]);
			intValue |= intothe;
		}
		return intValue;
	}
	
	/**
	 * Reads the first byte as the highest: {0x27, 0x10} gives 10000. With four bytes, a first byte
	 * of 0x80 or more makes the int negative.
	 */
	public static int byteToInt(byte[] btBytes) {
		int intothe = 0;
		int intValue = 0;
		for (int i = 0; i < btBytes.length; i++) {
			intValue <<= 8;
			intothe = (0x0ff & btBytes[i]);
			intValue |= intothe;
		}
		return intValue;
	}

}

package com.zenmeno.bracelet.entity;

/**
 * 主页数据 step 步数 calorie 卡路里 sleepTime 睡眠时间 heartRate 心率 humidity 湿度
 * temperature 温度 surfaceTem 体温 press 大气压 belongDate 数据所属日期
 */
public class MainData {
	
	public long bUserId;
	public long accountId;
	
	public float mileage;
	public String belongDate;
	public int step;
	public int calorie;
	public int temperature;
	public int press;
	public int surfaceTem;
	/**
	 * 剩余心率数据条数
	 */
	public int heartRateSize;
	
	/**
	 * 分钟
	 */
	public int sleepTime;
	
	public int humidity;
	public int type;

	@Override
	public String toString() {
		// The "heartRate" label here prints heartRateSize. bUserId, accountId and belongDate are
		// not included in the output.
		return "main page data [step = " + step + " calorie = " + calorie
				+ " sleepTime = " + sleepTime + " heartRate = "
				+ heartRateSize + " surfaceTem = " + surfaceTem
				+ " humidity = " + humidity + " temperature = "
				+ temperature + " press = " + press + " mileage = "
				+ mileage + " type = "+ type+"]";
	}

}

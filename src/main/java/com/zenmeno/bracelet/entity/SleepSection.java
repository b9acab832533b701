package com.zenmeno.bracelet.entity;

import java.util.List;

/**
 * 某段时间内的睡眠数据
 */
public class SleepSection {
	//最大天期
	public String maxDate;
	//最小天期
	public String minDate;
	//睡眠总时间
	public int sumSleepTime;
	//浅睡眠总时间
	public int sumLightSleepTime;
	//深睡眠总时间
	public int sumDeepSleepTime;
	//平均睡眠质量
	public int targetPercent;
	//该用户的平均睡眠时间
	public int avgSleepTime;
	//该用户的平均浅睡眠时间
	public int avgLightSleepTime;
	//该用户的平均深睡眠时间
	public int avgDeepSleepTime;
	//睡眠最多的那天睡眠时间
	public int maxSleepTime;
	
	public int deepSleepTime;
	public int lightSleepTime;
	public int mbUserId;
	//每天睡眠数据集合
	public List<SleepsSectionDatas> sleepDayDatas;
	
}

package com.zenmeno.bracelet.entity;

/**
 * 同步的单天睡眠数据
 */
public class SleepJson {
	public long mbUserId;

	/** 开始时间 ,格式:yyyyMMddHHmmss*/
	public String startTime;
	
	/** 结束时间 ,格式:yyyyMMddHHmmss*/
	public String endTime;

	public long durationTime;
	
	public int type;
	
}

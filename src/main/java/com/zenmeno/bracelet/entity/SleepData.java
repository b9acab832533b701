/*
 * Serializable record of one sleep segment: a stage code, start and end time strings, a duration,
 * the date it belongs to and two flags, on top of BaseData. toString leaves out uploadTag and
 * braceletType.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * 睡眠实体类
 * 
 */
public class SleepData extends BaseData implements Serializable {

	private static final long serialVersionUID = -1431526813142734552L;


	public int type;// 0 浅睡，1 深睡，2，苏醒
	public String startTime;
	public int durationTime; //minutes;
	public String endTime;

	public String belongDate;

	/** 0:未上传，1：已上传 */
	public int uploadTag;
	
	/**
	 * 0=老款 ，1=新款
	 */
	public int braceletType;

	@Override
	public String toString() {
		return "SleepData{" +
				"type=" + type +
				", startTime='" + startTime + '\'' +
				", durationTime=" + durationTime +
				", endTime='" + endTime + '\'' +
				", belongDate='" + belongDate + '\'' +
				'}';
	}
}

/*
 * Plain public-field holder for one sleep record: type, duration, id and start time.
 */
package com.zenmeno.bracelet.dao;

/**
 * 健康全部的睡眠数据
 * 
 */
public class SleepAll {


	public int type;

	public int durationTime;
	public int id;

	public String startTime;

}

package com.zenmeno.bracelet.entity;

public class SportsJson {
	public long mbUserId; // 手环用户ID
	public int type; // 运动数据类型
	public String startTime; // 运动开始时间
	/**
	 * This is an int of seconds, so a long duration must be narrowed to fit.
	 */
	public int durationTime; // 运动时间(秒)
	public int stepNum; // 步数
	public float caloric; // 消耗热量(千卡)
	public float distance; // 里程(米)
	public String endTime; // 运动结束时间
}

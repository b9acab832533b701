/*
 * Mutable holder of one user's reminder settings, mixing int switch or threshold values with float
 * step lengths; toString prints every field for logs.
 */
package com.zenmeno.bracelet.entity;

/**
 * 提醒设置实体类
 */
public class NoticeData {

	/**
	 * This is a boxed Long, so unlike the primitive fields it starts as null rather than 0 until
	 * assigned.
	 */
	public Long userId;
	/** 计步提醒值 */
	public int noticeStep;
	/** 步长 */
	public float stepLength;
	/** 自定义步长 */
	public float stepLength_b;
	/** 跑步步长 */
	public float runStepLength;
	/** 跑步步长 */
	public float runStepLength_b;
	public int noticeHeartRate;
	/** 心率轮询周期(每一个成员代表0.5个小时) */
	public int heartRateChangeCycle;

	/**
	 * Each _b field sits beside the field with the same base name, but nothing in this class
	 * relates their values.
	 */
	public int noticeTempRange;
	public int noticeTempRange_b;
	public int noticePhone;
	public int noticeLose;
	public int noticeSedentary;

	@Override
	public String toString() {
		return "NoticeData{" +
				"userId=" + userId +
				", noticeStep=" + noticeStep +
				", stepLength=" + stepLength +
				", stepLength_b=" + stepLength_b +
				", runStepLength=" + runStepLength +
				", runStepLength_b=" + runStepLength_b +
				", noticeHeartRate=" + noticeHeartRate +
				", heartRateChangeCycle=" + heartRateChangeCycle +
				", noticeTempRange=" + noticeTempRange +
				", noticeTempRange_b=" + noticeTempRange_b +
				", noticePhone=" + noticePhone +
				", noticeLose=" + noticeLose +
				", noticeSedentary=" + noticeSedentary +
				'}';
	}
}

/*
 * Serializable public-field record for one day's bracelet data: sport totals such as steps,
 * distance and calories, sleep totals split into deep and light sleep, sport and sleep targets
 * with percentages, and humidity, temperature and altitude readings.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * 主要手环数据
 * 
 */
public class BraceletMain implements Serializable{
	
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding fields alone does not change it.
	 */
	private static final long serialVersionUID = 1L;

	public long id;

	/** 创建时间，格式:yyyyMMddHHmmss */
	public String testTime;
	
	/** 每天总运动目标  */
	public int sportTarget;
	public int spendTime;
	public int stepNum;
	public float distance;
	public float caloric;
	public int mountainCaloric;
	public String mountainTime;
	
	/** 汇总日期 */
	public String summarySportDate;
	
	/**0代表步行,1代表跑步,2代表骑单车,4进入登山模式,5退出登山模式*/
	public int isSport;
	
	
	
	/** 睡眠天的总睡眠时间*/
	public int sleepTime;

	/** 深睡眠时间 */
	public int deepSleepTime;
	/** 浅睡眠时间 */
	public int lightSleepTime;
	/** 每天总睡眠目标  */
	public int sleepTarget;
	/** 汇总日期 */
	public String summarySleepDate;
	
	
	public int targetSportPercent;
	public int targetSleepPercent;
	
	public int size;
	
	public long mbUserId;
	
	
	public String humidity;//湿度
	public String temperature;//温度
	public int hight;//海拔
	public int result;



	
}

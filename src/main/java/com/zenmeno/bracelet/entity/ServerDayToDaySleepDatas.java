/*
 * Server reply carrying a status code, a message and a sleep section.
 */
package com.zenmeno.bracelet.entity;

/**
 * 某天睡眠数据
 */
public class ServerDayToDaySleepDatas {
	private static final long serialVersionUID = 1L;
	//代码
	public int code;												
	//返回值
	public String message = "";
	public SleepSection data;
	
	
}

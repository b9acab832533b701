/*
 * Serializable server reply wrapping one day's sleep data with a code and message.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * 睡眠数据
 */
public class ServerExamerSleepsData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;													//代码
	public String message = "";											//返回值
	public DaySleep data;
	
	
}

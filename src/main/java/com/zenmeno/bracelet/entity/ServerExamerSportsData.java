/*
 * Serializable server reply wrapping one day's sport data with a code and message.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * 运动数据
 */
public class ServerExamerSportsData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;													//代码
	public String message = "";											//返回值
	public DaySport data;
	
	

	
	
}

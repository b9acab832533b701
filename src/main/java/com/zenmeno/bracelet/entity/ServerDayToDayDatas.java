/*
 * Serializable server reply with a status code, a message and one day's sport data and totals.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * 某天运动数据
 */
public class ServerDayToDayDatas  implements Serializable {
	/**
	 * Fixed so that adding fields alone does not change the serialized class version.
	 */
	private static final long serialVersionUID = 1L;
	//代码
	public int code;													
	//返回值
	public String message = "";											
	public DayToDaySport data;
	public DayToDayTotal total;
	
}

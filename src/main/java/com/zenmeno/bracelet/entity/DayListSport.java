/*
 * Serializable wrapper around one day's list of sport records.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 某天运动数据列表
 */
public class DayListSport implements Serializable {
	public List<SportsDatas> sportsDatas;//上传服务器的当天所有数据
	
	
	
	
}

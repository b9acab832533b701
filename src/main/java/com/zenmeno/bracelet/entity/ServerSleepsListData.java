/*
 * Serializable server reply holding a list of sleep records for a period; the message starts as an
 * empty string rather than null.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的某一时间段的睡眠数据列表
 */
public class ServerSleepsListData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;													//代码
	public String message = "";													//返回值
	public List<SleepsDatas> data;
	
	
}

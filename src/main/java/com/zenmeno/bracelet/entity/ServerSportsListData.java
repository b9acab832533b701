/*
 * Serializable server reply holding the list of sport records returned after an upload; the
 * message defaults to an empty string.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 上传服务器返回的运动数据列表
 */
public class ServerSportsListData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;													//代码
	public String message = "";										//返回值
	public List<SportsDatas> data;
	
	
	
	
}

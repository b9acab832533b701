package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

/**
 * 接口返回的 data Json 数据
 *
 */
public class ReturnDataBaseJson implements Serializable{
	/**
	 * Response envelope without a data field. No serialVersionUID is declared.
	 */
	public int code; // int 返回码
	public String message; // String 返回信息
	public String currentTime; // 当前时间 yyyy-MM-dd HH:mm:ss 格式
}

package com.zenmeno.bracelet.entity.json;

import com.zenmeno.bracelet.entity.UpdateVersionData;

/**
 * 接口返回的升级 data Json 数据
 *
 */
public class UpdateVersionDataJson {
	public UpdateVersionData data;
	public int code; // int 返回码
	public String currentTime;// 当前时间 yyyy-MM-dd HH:mm:ss 格式
	public String message; // String 返回信息
	
	@Override
	public String toString() {
		// UpdateVersionData does not override toString, so only its class name and hash code
		// appear here.
		return "UpdateVersionDataJson [data=" + data + ", code=" + code
				+ ", currentTime=" + currentTime + ", message=" + message + "]";
	}
}

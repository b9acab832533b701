/*
 * Describes an app version; the name, version number and address start with fixed defaults.
 */
package com.zenmeno.bracelet.entity;

public class UpdataInfo {
	public String name = "health_golo";
	/** 版本号 */
	public int versionNumber = 0;
	/** 版本地址 */
	public String url = "";
	/** 版本更新的时间*/
	public String updateDate;
	/** 版本更新的信息*/
	public String remark;

	
}

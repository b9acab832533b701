/*
 * Bracelet user record with binding state, bracelet serial and sleep and sport targets.
 */
package com.zenmeno.bracelet.entity;

public class BraceletUserInfo {

	//手环用户id
	public int mbUserId;
	public int sessionId;
	//是否绑定手环
	public int isBind;
	//手环绑定时间,格式:yyyyMMddHHmmss
	public String bindTime;
	//手环id
	public String braceletSN;
	public int sleepTarget;
	public int sportsTarget;
	
}

/*
 * Serializable account record holding a password, the registration email or phone number, and the
 * list of bracelet users under it.
 */
package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;
import java.util.List;

/**
 * 账号信息
 *
 */
public class AccountInfoJson implements Serializable{

	
	private static final long serialVersionUID = 1L;
	
	/** 密码 */
	public String password; 
	/** 注册信息 （注册邮箱或 手机号） */
	public String regInfo;
	/**用户手环信息列表 */
	public List<UserInfoJson> braceletUsers;
	
}

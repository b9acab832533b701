/*
 * Carries registration data: a nation code, registration info and a password. It also holds three
 * user lists, one each for scale, meter and bracelet users.
 */
package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;
import java.util.List;

public class AccountInfoJsonByRegistered implements Serializable{
	private static final long serialVersionUID = 1L;
	public int nationCode;// int 国家码
	public String regInfo;// string 注册信息
	public String password;// string 密码
	public List<ScaleUserInfoJsonByRegistered> scaleUsers;// 用户集合
	public List<TonometerUserInfoJsonByRegistered> meterUsers; // 用户集合
	public List<UserInfoJsonByRegistered> braceletUsers; // 用户集合
}

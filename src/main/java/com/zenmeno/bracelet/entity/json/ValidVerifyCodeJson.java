package com.zenmeno.bracelet.entity.json;

public class ValidVerifyCodeJson {
	public String regInfo;// string 注册信息
	public String verifyCode;// String 验证码
	/**
	 * Tells whether regInfo holds a phone number or an email address.
	 */
	public int type;// int 验证方式(0是手机 1是邮箱)
}

/*
 * Server reply for login or registration, with code, message, data and current time.
 */
package com.zenmeno.bracelet.entity.json;

/**
 * 登陆，注册者
 */
public class LoginReturnDataJson {
	public int code;
	public String message;
	public LoginReturnJson data;
	public String currentTime;
}

package com.zenmeno.bracelet.entity.json;

public class UserLoginRequestBody {
	public String loginName; // String 登录帐号(手机或邮箱)
	public String password; // String 密码
	/**
	 * Preset, so callers fill in only loginName and password.
	 */
	public String appID = "YOUR_APP_ID";// String appID
}

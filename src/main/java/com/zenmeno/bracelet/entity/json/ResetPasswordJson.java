package com.zenmeno.bracelet.entity.json;

/**
 * Carries only the new password and the login name.
 */
public class ResetPasswordJson {

    public String password; // String 密码
    public String loginName; // String 登录帐号(手机或邮箱)
}

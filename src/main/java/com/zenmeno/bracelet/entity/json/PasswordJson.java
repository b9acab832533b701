package com.zenmeno.bracelet.entity.json;

/**
 * Both passwords travel together in one request body.
 */
public class PasswordJson {

    public String oldPassword; // String 旧密码
    public String newPassword; // String 新密码
}

package com.zenmeno.bracelet.entity.json;

public class VerifyCodeJson {

    /**
     * An int, so a code written with leading zeros loses them.
     */
    public int nationCode;// int 国家码
    public String regInfo;// string 注册信息
    public int type;// int 验证方式(0是手机 1是邮箱)
}

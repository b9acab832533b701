package com.zenmeno.bracelet.entity.json;

public class RegisteredReturnDataJson {
    public int code; // int 返回码
    public String message; // String 返回信息
    /**
     * A single object, unlike AddUserInfoDataJson, whose data is a list.
     */
    public RegisteredReturnJson data; // 返回账号的数据集
    public String currentTime;// 当前时间 yyyy-MM-dd HH:mm:ss 格式
}

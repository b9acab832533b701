package com.zenmeno.bracelet.entity.json;

import java.util.List;

/**
 * 接口返回的 data Json 数据
 *
 */
public class AddUserInfoDataJson {
    public int code; // int 返回码
    public String message; // String 返回信息
    /**
     * A list, so one response can carry several added users.
     */
    public List<AddUserInfoJson> data; // 返回账号的数据集
    public String currentTime;// 当前时间 yyyy-MM-dd HH:mm:ss 格式
}

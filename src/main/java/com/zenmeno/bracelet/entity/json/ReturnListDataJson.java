package com.zenmeno.bracelet.entity.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 接口返回的 Json 数据(data 为列表)
 */
public class ReturnListDataJson<T> {
    public int code; // int 返回码
    public String message; // String 返回信息
    public String currentTime; // 当前时间 yyyy-MM-dd HH:mm:ss 格式
    public List<T> data;

    /**
     * Parses a reply whose data is a list of clazz objects. A null json gives null.
     */
    public static <T> ReturnListDataJson<T> fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ReturnListDataJson.class, clazz).getType());
    }
}

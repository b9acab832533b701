package com.zenmeno.bracelet.entity.json;

import java.util.List;
import java.util.Map;

/**
 * 接口返回的 data Json 数据
 *
 */
public class CountryMapListJson {
    public int code; // int 返回码
    public String message; // String 返回信息
    public String currentTime;// 当前时间 yyyy-MM-dd HH:mm:ss 格式
    /**
     * Maps each string key to its own list of CountryListJson entries.
     */
    public Map<String, List<CountryListJson>> data; // 国家代码
}

/*
 * Wraps Gson in both directions, making a new Gson for each call. A null string parses to null,
 * and a null object serializes to "{}".
 */
package com.zenmeno.bracelet.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 解析JSON工具
 */
public class JsonUtils {

    /**
     * 将JSONObject转换为实体对象
     */
    public static <T> Object parseJson2Obj(String jsonData, Class<T> mClass) {
        return jsonData == null ? null : new Gson( ).fromJson( jsonData, mClass );
    }

    /**
     * 将T(泛型)对象转换为JSON字符串
     */
    public static String parseObj2Json(Object object) {
        return object == null ? new JsonObject( ).toString( ) : new Gson( ).toJson( object );
    }
}

/*
 * Declares the builder methods that take request parameters, either as a whole map or as a single
 * key and value.
 */
package com.zenmeno.bracelet.http.builder;

import java.util.Map;

public interface HasParamsable
{
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}

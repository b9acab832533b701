/*
 * Builds a GET request. The url, tag, headers and params held by the base builder go to
 * OtherRequest with no body and no text content, and OtherRequest puts the params into the query
 * string.
 */
package com.zenmeno.bracelet.http.builder;

import com.zenmeno.bracelet.http.request.OtherRequest;
import com.zenmeno.bracelet.http.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET 请求构建, params 拼接在 url 上
 */
public class GetBuilder extends OkHttpRequestBuilder implements HasParamsable {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        // Stores the caller's map itself and drops any params added before; later addParams calls
        // then write into that same map.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        // The map is created only on the first addParams. LinkedHashMap keeps the query parameters
        // in the order they were added, and a repeated key replaces its earlier value.
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }
}

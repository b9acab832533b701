/*
 * Holds url, tag, headers and params for the request builders; each subclass turns them into a
 * RequestCall in build().
 */
package com.zenmeno.bracelet.http.builder;

import com.zenmeno.bracelet.http.request.RequestCall;

import java.util.Map;

/**
 * 请求构建基类: 保存 url, tag, params, headers, 由子类生成 RequestCall
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    /**
     * Returns the base type, so a chain that goes on after url(...) sees only base-class methods.
     */
    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public abstract RequestCall build();
}

/*
 * Turns a method, url, query params, headers, tag and an optional body into an OkHttp Request
 * wrapped in a RequestCall. build() first adds the params to the url, then picks the body, then
 * sets the method, tag and headers.
 */
package com.zenmeno.bracelet.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 任意 method 的请求: params 拼接在 url 上; 没有 requestBody 时, content 不为空则以文本作为请求体
 */
public class OtherRequest {
    private RequestBody requestBody;
    private String content;
    private String method;
    private String url;
    private Object tag;
    private Map<String, String> params;
    private Map<String, String> headers;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a url that is not a valid http or https
        // url, so a bad url fails here.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes keys and values, so a space or '&' in a value does not
                // break the query string.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        RequestBody body = requestBody;
        // An explicit requestBody wins over content; content is sent as UTF-8 plain text only when
        // no body is given. For GET both are null, and OkHttp's method() rejects a body for GET.
        if (body == null && content != null) {
            body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader keeps every value given; it does not replace a header of the same
                // name.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return new RequestCall(builder.build());
    }
}

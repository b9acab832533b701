/*
 * Sends one prepared Request asynchronously on the shared client and hands the outcome to a
 * FileCallBack on the main thread. A network failure, a non-2xx status, or any exception while
 * writing the file goes to onError. A written file goes to onResponse.
 */
package com.zenmeno.bracelet.http.request;

import com.zenmeno.bracelet.http.OkHttpUtils;
import com.zenmeno.bracelet.http.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次可执行的请求: execute 异步发送, 结果在主线程回调
 */
public class RequestCall {
    private Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final FileCallBack callback) {
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful means a 2xx code. A 404, for example, becomes an IOException
                    // ending in "404" that reaches onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is : " + response.code());
                    }
                    // This runs on OkHttp's callback thread, so the file writing stays off the
                    // main thread; only the result is posted.
                    final File file = callback.parseNetworkResponse(response);
                    OkHttpUtils.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    // The response is closed on both success and error, which releases its
                    // connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Posting here means onError, like onResponse, always runs on the main thread.
     */
    private void sendError(final Call call, final Exception e, final FileCallBack callback) {
        OkHttpUtils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}

/*
 * Keeps one OkHttpClient with a 15 s connect timeout and a 30 s read timeout, and a Handler on the
 * main looper. get() starts a GET builder, and the request and callback classes fetch the client
 * to send calls and the Handler to post results to the UI thread.
 */
package com.zenmeno.bracelet.http;

import android.os.Handler;
import android.os.Looper;

import com.zenmeno.bracelet.http.builder.GetBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口: 共用一个 OkHttpClient, 回调交给主线程
 */
public class OkHttpUtils {
    private static final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getClient() {
        return mClient;
    }

    public static Handler getDelivery() {
        return mDelivery;
    }
}

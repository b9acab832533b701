/*
 * Singleton EventBus subscriber that turns NetworkEvent posts into UI feedback on the main thread.
 * Callers must call registerNetworkErrorSubscribe on the instance before posts reach it.
 * unregisterNetworkErrorSubscribe detaches it and drops the instance.
 */
package com.zenmeno.bracelet.enentbus;

import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description：网络报错订阅事件
 */
public class NetworkSubscribe {

    private static NetworkSubscribe mInstance = null;

    private NetworkSubscribe() {

    }

    /**
     * Double-checked creation, so concurrent first calls build only one object under the class
     * lock.
     */
    public static NetworkSubscribe getInstance() {
        if (mInstance == null) {
            synchronized (NetworkSubscribe.class) {
                if (mInstance == null) {
                    mInstance = new NetworkSubscribe();
                }
            }
        }
        return mInstance;
    }

    /**
     * Can be called repeatedly, because the isRegistered check stops a duplicate registration.
     */
    public void registerNetworkErrorSubscribe() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, which Toast and dismissProgressDialog need. For
     * any non-zero code the event must carry a non-null activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkFinished(NetworkEvent event) {
        if (event.getCode() == 0) {
            if (event.getFinishedListener() != null) {
                event.getFinishedListener().onFinish();
            }
        } else {
            event.getActivity().dismissProgressDialog();
            Toast.makeText(event.getActivity(), event.getMessage(), Toast.LENGTH_SHORT).show();
            if (event.getFinishedListener() != null) {
                event.getFinishedListener().onFinish();
            }
        }
    }

    /**
     * Clears the instance, so a later getInstance builds a new object that has to be registered
     * again.
     */
    public static void unregisterNetworkErrorSubscribe() {
        if (mInstance != null) {
            EventBus.getDefault().unregister(mInstance);
            mInstance = null;
        }
    }
}

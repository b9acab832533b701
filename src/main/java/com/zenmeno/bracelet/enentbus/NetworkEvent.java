/*
 * Event posted on the event bus to report the end of a network call, carrying the calling
 * activity, a result code, a display message and an optional completion callback. The code-based
 * constructors take their message from DecodeException.checkCode, while the message-based ones fix
 * the code at -100. NetworkSubscribe treats only code 0 as success, so every message-only event is
 * handled as an error.
 */
package com.zenmeno.bracelet.enentbus;

import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.http.DecodeException;

public class NetworkEvent {

    private BaseActivity activity;

    private int code;

    private String message;

    private OnFinishedListener finishedListener;

    public NetworkEvent(BaseActivity activity, String message) {
        this.activity = activity;
        // -100 marks an event built from a ready message rather than a result code; because it is
        // not 0, the subscriber shows it as an error.
        this.code = -100;
        this.message = message;
    }

    public NetworkEvent(BaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
        this.message = DecodeException.checkCode(code);
    }

    public NetworkEvent(BaseActivity activity, int code, OnFinishedListener finishedListener) {
        this.activity = activity;
        this.code = code;
        this.message = DecodeException.checkCode(code);
        this.finishedListener = finishedListener;
    }

    public NetworkEvent(BaseActivity activity, String message, OnFinishedListener finishedListener) {
        this.activity = activity;
        this.code = -100;
        this.message = message;
        this.finishedListener = finishedListener;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public OnFinishedListener getFinishedListener() {
        return finishedListener;
    }

    /**
     * Run by the subscriber after it handles the event, on both the success and the error path.
     */
    public interface OnFinishedListener {
        void onFinish();
    }

}

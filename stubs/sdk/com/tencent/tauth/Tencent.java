// Stand-in for the QQ SDK's Tencent: plays a QQ client that agrees to every request, with no
// network. A sign-in answers the listener (on the main thread, as QQ's result would come back) with
// a JSON holding OPEN_ID, ACCESS_TOKEN and expires_in; a share answers with an empty JSON. Nothing
// comes back through onActivityResult, since no QQ screen is started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String OPEN_ID = "stub-qq-openid";
    public static final String ACCESS_TOKEN = "stub-qq-access-token";
    private String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            answer(listener, new JSONObject().put("openid", OPEN_ID).put("access_token", ACCESS_TOKEN)
                    .put("expires_in", "7776000"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    /** Hands the answer to the listener on the main thread. */
    public static void answer(final IUiListener listener, final JSONObject response) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
    }

    /** The session's access token, which UserInfo needs. */
    public String getQQToken() {
        return mAccessToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, new JSONObject());
    }

    public void releaseResource() {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}

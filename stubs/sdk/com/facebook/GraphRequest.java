// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread and
// with no network, the profile of a stand-in user (id, name, gender, picture.data.url).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final String USER_ID = "100000000000001";
    private final GraphJSONObjectCallback mCallback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    /** accessToken: LoginResult.getAccessToken(). */
    public static GraphRequest newMeRequest(String accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /** The profile answered holds the fields the app asks for ("id,name,picture,gender"). */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me;
        try {
            me = new JSONObject().put("id", USER_ID).put("name", "Facebook user").put("gender", "male")
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}

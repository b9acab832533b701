// Stand-in for the QQ SDK's UserInfo: answers the profile of the signed-in QQ user as QQ's JSON
// (nickname, gender, figureurl_qq_2, province, city), with no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /** token: the session's access token (Tencent.getQQToken()). */
    public UserInfo(Context context, String token) {
    }

    public void getUserInfo(IUiListener listener) {
        try {
            Tencent.answer(listener, new JSONObject().put("nickname", "QQ user").put("gender", "男")
                    .put("figureurl_qq_2", "").put("province", "").put("city", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

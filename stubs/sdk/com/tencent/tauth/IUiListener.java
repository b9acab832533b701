// Stand-in for the QQ SDK's IUiListener: the app's receiver of QQ's answers (a JSONObject on completion).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

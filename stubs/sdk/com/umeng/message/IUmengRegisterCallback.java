// Stand-in for Umeng push's IUmengRegisterCallback: the answer to PushAgent.register. Newer SDKs
// call onSuccess/onFailure, older ones onRegistered; the app implements both kinds, so each has an
// empty default here.
package com.umeng.message;

public interface IUmengRegisterCallback {

    default void onSuccess(String deviceToken) {
    }

    default void onFailure(String errorCode, String errorDesc) {
    }

    default void onRegistered(String registrationId) {
    }
}

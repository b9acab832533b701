// Stand-in for the Facebook SDK's FacebookCallback: the app's receiver of a sign-in or share result.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

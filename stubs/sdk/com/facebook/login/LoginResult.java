// Stand-in for the Facebook SDK's LoginResult: the access token of a sign-in.
package com.facebook.login;

public class LoginResult {
    private final String mAccessToken;

    public LoginResult(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}

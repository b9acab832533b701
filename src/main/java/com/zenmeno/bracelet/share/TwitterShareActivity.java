package com.zenmeno.bracelet.share;

import android.content.Intent;

import com.zenmeno.bracelet.enentbus.AuthorizedLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shares to the Twitter app like SinaShareActivity. With the "isLogin" extra it is asked for a
 * Twitter sign-in, which this build has not: it posts a failed AuthorizedLoginEvent.
 */
public class TwitterShareActivity extends SinaShareActivity {

    @Override
    protected String getSharePackage() {
        return "com.twitter.android";
    }

    @Override
    protected void initEvent() {
        if (getIntent().getBooleanExtra("isLogin", false)) {
            Intent intent = new Intent();
            intent.putExtra("loginType", "Twitter");
            intent.putExtra("authMessage", "onError");
            EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
            finish();
        } else {
            super.initEvent();
        }
    }
}

// Stand-in for the Facebook SDK's FacebookSdk: nothing to set up, as no network is used.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static synchronized void sdkInitialize(Context context) {
    }
}

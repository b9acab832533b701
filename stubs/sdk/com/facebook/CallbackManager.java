// Stand-in for the Facebook SDK's CallbackManager. The stand-in starts no Facebook screen, so no
// result comes back through onActivityResult: LoginManager and ShareDialog answer their callbacks
// themselves.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

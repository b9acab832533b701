/*
 * Carries an Intent through the event bus; getIntent returns the intent given to the constructor.
 */
package com.zenmeno.bracelet.enentbus;

import android.content.Intent;

public class AuthorizedLoginEvent {
    private Intent intent;

    public AuthorizedLoginEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}

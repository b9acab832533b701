// Stand-in for the Facebook SDK's Sharer: only its Result is named by the app.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}

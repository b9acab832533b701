// Stand-in for the WeChat SDK's SendMessageToWX (old com.tencent.mm.sdk.openapi layout): a share
// to a chat or to Moments.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}

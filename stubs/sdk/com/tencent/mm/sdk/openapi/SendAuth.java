// Stand-in for the WeChat SDK's SendAuth (old com.tencent.mm.sdk.openapi layout): the sign-in
// request and its answer, whose token is the code the app sends to its server.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}

// Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk.openapi layout): a request sent to
// WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}

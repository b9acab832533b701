// Stand-in for the WeChat SDK's IWXAPIEventHandler (old com.tencent.mm.sdk.openapi layout): the
// app's receiver of WeChat's requests and answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

// Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk.openapi layout): WeChat's answer
// to a request, handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String transaction;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}

// Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk.openapi layout). Its IWXAPI
// plays an installed WeChat client that agrees to every request, with no network: like WeChat, it
// answers by starting the app's <package>.wxapi.WXEntryActivity with an intent that handleIntent
// turns into the answer (a sign-in answer carries AUTH_CODE as its token).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    /** The code a sign-in answer carries. */
    public static final String AUTH_CODE = "stub-wechat-auth-code";
    private static final String EXTRA_TYPE = "stub_wx_resp_type";
    private static final String EXTRA_TRANSACTION = "stub_wx_resp_transaction";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req instanceof SendAuth.Req ? "auth" : "message")
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
                if (type == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                if ("auth".equals(type)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.token = AUTH_CODE;
                    resp = auth;
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

/*
 * Receives WeChat SDK callbacks for both authorised login and sharing. The static
 * AppConstants.isAuthorizedLogin flag picks the mode. On start it hands the launching intent to
 * the SDK and, in login mode, sends an auth request and finishes. onResp either posts the returned
 * code as an AuthorizedLoginEvent or toasts a share result, then finishes.
 */
package com.zenmeno.bracelet.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.enentbus.AuthorizedLoginEvent;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Created in initEvent and reused by onNewIntent, so initEvent must have run before a new
	 * intent arrives.
	 */
	private IWXAPI mWechatApi;
	
	private final static int LOGIN_FAILED = 1001;

	@Override
	protected void preInitView() {
	}

	@Override
	protected void initView() {
	}


    @Override
    protected int getResId() {
        return 0;
    }




    @Override
	protected void initEvent() {
		mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
				false);
		// Dispatches any WeChat request or response carried by the intent to onReq or onResp.
		mWechatApi.handleIntent(getIntent(), this);

        // If handleIntent above already delivered a response, onResp has cleared this flag, so no
        // second auth request is sent.
        if (AppConstants.isAuthorizedLogin) {
            sendAuthRequest();
        }
	}

	@Override
	protected void initViewListener() {
	}

	@Override
	public void onReq(BaseReq req) {
		ShowLog.i(WXEntryActivity.class.getSimpleName(), "req.transaction = " + req.transaction);
	}

	@Override
	public void onResp(BaseResp resp) {
        if (AppConstants.isAuthorizedLogin) {
            // Cleared first so that later responses take the share branch rather than repeating
            // the login handling.
            AppConstants.isAuthorizedLogin = false;

            // Stays empty for every non-OK errCode, so cancellation or denial still posts an
            // event, with an empty code.
            String code = "";

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast relies on a login-mode response being the reply to the SendAuth
                    // request.
                    SendAuth.Resp response = (SendAuth.Resp) resp;
                    code = response.token;
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                default:
                    break;
            }

            Intent intent = new Intent();
            intent.putExtra("loginType", "Wechat");
            intent.putExtra("code", code);

            // The code is both persisted under "wechat_code" and carried in the posted event.
            Remember.putString("wechat_code", code);

            EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
        }

        else {
            // Maps errCode to a string resource. ERR_COMM, ERR_UNSUPPORT and any other code fall
            // to share_unknown.
            int result = 0;

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.share_success;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.share_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = R.string.share_faile;
                    break;
                default:
                    result = R.string.share_unknown;
                    break;
            }
            Toast.makeText(WXEntryActivity.this, result,
                    Toast.LENGTH_SHORT).show();
        }

        // Runs in both branches, so this activity lives only as long as one callback.
        finish();
	}

    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks WeChat for user-info authorisation. The state string is sent with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        mWechatApi.sendReq(req);

        // Finishes right after sending. The reply arrives later through handleIntent or
        // onNewIntent.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Routes callbacks delivered to an already-running instance through the same onReq and
        // onResp handlers.
        mWechatApi.handleIntent(intent, this);
    }

}

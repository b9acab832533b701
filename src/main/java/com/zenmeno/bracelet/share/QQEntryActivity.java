/*
 * Runs either a QQ authorized login or a share to QQ or QZone, chosen by the launching intent, and
 * finishes itself once the SDK reports an outcome. preInitView reads the extras, and initEvent
 * either starts the login or builds the share Bundle. The SDK reports back through
 * onActivityResult into one of two IUiListener fields. A successful login stores the token and
 * openid with Remember, requests the user profile, and posts an AuthorizedLoginEvent carrying it;
 * the listeners' failure paths post the same event type with only an error message. Share outcomes
 * only show a toast.
 */
package com.zenmeno.bracelet.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.enentbus.AuthorizedLoginEvent;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QQEntryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so one instance is shared by all QQEntryActivity instances; each preInitView
	 * replaces it and onDestroy releases it.
	 */
	private static Tencent mTencent;
	/**
	 * Selects the login branch in initEvent and decides which listener onActivityResult passes SDK
	 * results to.
	 */
	private boolean isLogin = false;
	private String mShareContent;
	private String mShareImagePath;
	private String mShareUrl;
	private String mShareType;
	/**
	 * Only read in login mode; copied into every AuthorizedLoginEvent intent, success or failure.
	 */
	private String sourceFrom;

	@Override
	protected int getResId() {
		return 0;
	}

	@Override
	protected void preInitView() {
		// Tencent类是SDK的主要实体类，提供的open api接口都定义在其中
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		Intent i = getIntent();
		// The mere presence of the isLogin extra selects login mode, even when its value is false.
		// In that case initEvent takes the share path with every share field null, so neither
		// share branch matches and nothing is sent.
		if (i.hasExtra("isLogin")) {
			isLogin = i.getBooleanExtra("isLogin", false);
			sourceFrom = i.getStringExtra("sourceFrom");
		} else {
			mShareContent = i.getStringExtra("shareContent");
			mShareImagePath = i.getStringExtra("shareImagePath");
			mShareUrl = i.getStringExtra("shareUrl");
			mShareType = i.getStringExtra("shareType");
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewListener() {

	}

	@Override
	protected void initEvent() {
		// 授权登录
		if (isLogin) {
			doLoginToQQ();
		} else {
			Bundle params = new Bundle();
			// Any other shareType, including null, builds nothing and sends nothing.
			if ("QQ".equals(mShareType)) {
				// With no usable local image (null, empty or the literal text "null"), the QQ
				// share sends a title, target URL and the default network icon. Otherwise it sends
				// only the local image file, without title or URL.
				if (TextUtils.isEmpty(mShareImagePath) || "null".equals(mShareImagePath)) {
					params.putInt("req_type", 1);
					params.putString("title", mShareContent);// 标题
					params.putString("targetUrl", mShareUrl);// 内容地址
					params.putString("summary", "");// 摘要
					// Overwrites the field, so later reads of mShareImagePath see the icon URL.
					mShareImagePath = "http://share.example/resource/images/share_icon.png";
					params.putString("imageUrl", mShareImagePath);// 网络图片地址
				} else {
					params.putInt("req_type", 5);
					params.putString("imageLocalUrl", mShareImagePath);
				}
				params.putString("appName", getString(R.string.app_name));// 应用名称
				params.putInt("cflag", 0);
				doShareToQQ(params);
			} else if ("QZone".equals(mShareType)) {
				// QZone always uses the same request type as the QQ link share. Its imageUrl is a
				// one-element list holding either the local path or the default icon URL.
				params.putInt("req_type", 1);
				params.putString("title", mShareContent); // 标题
				params.putString("summary", ""); // 摘要
				params.putString("appName", getString(R.string.app_name)); // 应用名称
				ArrayList<String> imageUrls = new ArrayList<String>();
				if (TextUtils.isEmpty(mShareImagePath) || "null".equals(mShareImagePath)) {
					mShareImagePath = "http://share.example/resource/images/share_icon.png";// 网络图片地址
				}
				imageUrls.add(mShareImagePath);
				params.putStringArrayList("imageUrl", imageUrls);
				params.putString("targetUrl", mShareUrl); // 内容地址
				doShareToQzone(params);
			}
		}
	}

	private void doLoginToQQ() {
		// The SDK answers through onActivityResult, which routes the data back to
		// qqAuthLoginListener.
		mTencent.login(this, "all", qqAuthLoginListener);
	}

	/**
	 * 登陆授权回调监听器
	 */
	private IUiListener qqAuthLoginListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			// A null or empty response shows a toast and posts a failure event, which also
			// finishes the activity.
			if (null == response) {
				Toast.makeText(mContext, "返回为空,登录失败", Toast.LENGTH_SHORT).show();
				sendAuthLoginFailed("onError");
				return;
			} else {
				JSONObject jsonResponse = (JSONObject) response;
				if (jsonResponse.length() == 0) {
					Toast.makeText(mContext, "返回为空,登录失败", Toast.LENGTH_SHORT).show();
					sendAuthLoginFailed("onError");
					return;
				}
				initOpenidAndToken(jsonResponse);
				// The session check reflects whether initOpenidAndToken managed to set the token
				// and openid.
				if (!mTencent.isSessionValid()) {
					sendAuthLoginFailed("onError");
					return;
				}
				// The final success event is posted from the profile callback, not here.
				updateUserInfo();
			}
		}

		@Override
		public void onError(UiError e) {
			// Error details go only to the log; the event carries just the text onError.
			ShowLog.w("onError: " + e.errorDetail);
			sendAuthLoginFailed("onError");
		}

		@Override
		public void onCancel() {
			ShowLog.e("onCancel");
			sendAuthLoginFailed("onCancel");
		}
	};

	/**
	 * 获取授权后返回的openid和token,储存在本地
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// All three values must be non-empty. Otherwise nothing is stored and the session stays
			// invalid, which the caller reports as a failure. A missing key throws here and is
			// swallowed the same way.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				// 保存是否绑定过QQ
				Remember.putBoolean("have_logged_to_qq", true);
				Remember.putString("qq_health_access_token", token);
				Remember.putString("qq_health_expires_in", expires);
				Remember.putString("qq_health_open_id", openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 */
	private void updateUserInfo() {
		// When the session is invalid, no request is made and no event is posted from here.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onCancel() {
					sendAuthLoginFailed("onCancel");
				}

				@Override
				public void onError(UiError error) {
					sendAuthLoginFailed("onError");
				}

				@Override
				public void onComplete(final Object response) {
					try {
						// Reparses the response's string form rather than casting it, so malformed
						// text lands in the JSONException branch and reports onError.
						JSONObject jsonObject = new JSONObject(response.toString());
						String nickName = jsonObject.optString("nickname", "");
						// Only the exact value 女 maps to 0. Any other gender, including a missing
						// one (empty default), maps to 1.
						int sex = jsonObject.optString("gender", "").equals("女") ? 0 : 1;
						String headImgUrl = jsonObject.optString("figureurl_qq_2", "");
						String province = jsonObject.optString("province", "");
						String city = jsonObject.optString("city", "");
						// The unionid extra carries the openid set during the token step.
						String unionid = mTencent.getOpenId();

						// The activity is finished before the event is built; the rest of this
						// block uses only locals and sourceFrom.
						QQEntryActivity.this.finish();

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("nickName", nickName);
						bundle.putInt("sex", sex);
						bundle.putString("headImgUrl", headImgUrl);
						bundle.putString("unionid", unionid);
						bundle.putString("province", province);
						bundle.putString("city", city);

						// "success" marks the event that carries profile extras; failure events
						// put onError or onCancel in the same extra.
						intent.putExtra("authMessage", "success");
						intent.putExtras(bundle);

						intent.putExtra("loginType", "QQ");
						intent.putExtra("sourceFrom", sourceFrom);

						EventBus.getDefault().post(new AuthorizedLoginEvent(intent));

					} catch (JSONException e) {
						sendAuthLoginFailed("onError");
						ShowLog.e(e);
					}
				}
			};
			UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取授权页面回调错误信息发给登录页面
	 */
	private void sendAuthLoginFailed(String message) {
		// Failure events carry no profile extras, only authMessage, loginType and sourceFrom.
		Intent intent = new Intent();
		intent.putExtra("authMessage", message);
		intent.putExtra("loginType", "QQ");
		intent.putExtra("sourceFrom", sourceFrom);
		EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first dispatch uses the listener for the current mode. For recognised request codes,
		// the code then falls back to handleResultData when that dispatch reports it did not
		// handle the data.
		boolean handled;
		if (isLogin) {
			handled = Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthLoginListener);
		} else {
			handled = Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
		// 10100: 登录, 10103/10104: 分享, 10102: 接口调用
		if (requestCode == 10100) {
			if (!handled && resultCode == 11101) {
				Tencent.handleResultData(data, qqAuthLoginListener);
			}
		} else if (requestCode == 10103 || requestCode == 10104) {
			if (!handled && resultCode == Activity.RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		} else if (requestCode == 10102) {
			// Unlike the other branches, this ignores handled and requests the profile again.
			if (resultCode == 11101) {
				updateUserInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, handled or not, finishes the activity after dispatch.
		this.finish();
	}

	/**
	 * Each share outcome shows a toast and finishes; no event is posted for shares.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			toastMessage(QQEntryActivity.this, getString(R.string.share_cancel));
			QQEntryActivity.this.finish();
		}

		@Override
		public void onComplete(Object response) {
			toastMessage(QQEntryActivity.this, getString(R.string.share_success));
			QQEntryActivity.this.finish();
		}

		@Override
		public void onError(UiError e) {
			// The SDK's error message is appended after the localized failure text.
			toastMessage(QQEntryActivity.this, getString(R.string.share_faile) + "  :" + e.errorMessage);
			QQEntryActivity.this.finish();
		}
	};

	public static void toastMessage(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 分享到手机QQ
	 * 
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(QQEntryActivity.this, params, qqShareListener);
				}
			}
		});
	}

	/**
	 * 分享到QQ空间
	 * 
	 * @param params
	 */
	private void doShareToQzone(final Bundle params) {
		// QZone分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(QQEntryActivity.this, params, qqShareListener);
				}
			}
		});
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTencent != null) {
        	// Releases the shared static instance; a later QQEntryActivity creates a new one in
        	// preInitView.
        	mTencent.releaseResource();
        }
    }
	
}

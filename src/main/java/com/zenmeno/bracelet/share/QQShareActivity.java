/*
 * Shares content to QQ or QZone through the Tencent SDK, then closes itself. preInitView creates
 * the Tencent instance and reads the content, image path, URL and share type from the launching
 * intent. initEvent turns those into a request Bundle for the chosen target and posts the SDK call
 * to the SDK's main handler. Results come back through onActivityResult into qqShareListener. Each
 * callback ends in toastMessage, which shows a toast, finishes the activity and broadcasts
 * SHARE_COMPLETE. mTencent and mToast are static, so every instance shares them.
 */
package com.zenmeno.bracelet.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ分享界面
 */
public class QQShareActivity extends BaseActivity implements View.OnClickListener {

	private int mExtarFlag = 0x00;
	private static Toast mToast = null;
	private static Tencent mTencent = null;
	private String mShareContent;
	private String mShareImagePath;
	private String mShareUrl;
	private String mShareType;
	/**
	 * Every outcome, whether cancel, success or error, goes through toastMessage, so the screen
	 * always closes after one share attempt.
	 */
	IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onCancel() {
            toastMessage(QQShareActivity.this, getString(R.string.share_cancel));
		}

		@Override
		public void onComplete(Object response) {
            toastMessage(QQShareActivity.this, getString(R.string.share_success));
		}

		@Override
		public void onError(UiError error) {
            toastMessage(QQShareActivity.this, getString(R.string.share_faile) + "  :" + error.errorMessage);
		}
	};

	@Override
	protected int getResId() {
		return 0;
	}

	@Override
	protected void preInitView() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext
				.getApplicationContext());
		Intent intent = getIntent();
		mShareContent = intent.getStringExtra("shareContent");
		mShareImagePath = intent.getStringExtra("shareImagePath");
		mShareUrl = intent.getStringExtra("shareUrl");
		mShareType = intent.getStringExtra("shareType");
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewListener() {
	}

	@Override
	protected void initEvent() {
		final Bundle params = new Bundle();
		if("QQ".equals(mShareType)){	
		// Because shareType is fixed at 5, the title/targetUrl/summary block below is skipped. The
		// QQ request then carries only the local image, app name, request type and cflag.
		int shareType = 5;
		if (shareType == 1) {
			params
					.putString("title",
							mShareContent);// 标题
			params.putString("targetUrl",
					mShareUrl);// 内容地址
			params
					.putString("summary", "");// 摘要
		}
		params.putString("imageLocalUrl",
				mShareImagePath);// 图片地址
		params.putString("appName",
				getString(R.string.app_name));// 应用名称
		// 分享类型
		params.putInt("req_type", shareType);
		params.putInt("cflag", mExtarFlag);

		doShareToQQ(params);
		}else if("QZone".equals(mShareType)){
			params.clear();
			params.putInt("req_type", 1);
			params.putString("title", mShareContent);// 标题
			params.putString("summary", "");// 摘要
			params.putString("targetUrl",
					mShareUrl);// 内容地址
			params.putString("appName", getString(R.string.app_name));// 应用名称
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(mShareImagePath);
			params.putStringArrayList("imageUrl", imageUrls);
			doShareToQzone(params);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK reports whether it consumed the result. As a fallback, request codes 10103 and
		// 10104 with result -1 (Activity.RESULT_OK) are passed to handleResultData with the same
		// listener.
		boolean handled = Tencent.onActivityResultData(requestCode, resultCode, data,
				qqShareListener);

		if (!handled && (requestCode == 10103 || requestCode == 10104)) {
			if (resultCode == -1) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}

	/**
	 * Runs on the UI thread because SDK callbacks may arrive on another thread. It cancels any
	 * earlier toast so only one is visible. It then finishes the given activity and broadcasts
	 * PushMsgShareUtils.SHARE_COMPLETE so other components learn the share flow ended.
	 */
	public static void toastMessage(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				mToast.show();
				activity.finish();
				activity.sendBroadcast(new Intent(PushMsgShareUtils.SHARE_COMPLETE));

			}
		});

	}

	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		com.tencent.open.utils.ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// mTencent is static and only set in preInitView, so the call is skipped if it was
				// never created.
				if (null != mTencent) {
					mTencent.shareToQQ(QQShareActivity.this, params, qqShareListener);
				}
			}
		});
	}

	private void doShareToQzone(final Bundle params) {
		// QQ分享要在主线程做
		com.tencent.open.utils.ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(QQShareActivity.this, params, qqShareListener);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the SDK resources held by the shared static instance when this screen goes away.
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}

}

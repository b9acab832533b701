/*
 * Shows a bottom popup of share targets as soon as it is constructed; when a target is tapped, it
 * saves a screen image from ScreenShotUtil and hands it to that platform. shareTo closes the
 * popup, then on a background thread saves the image to the disk cache and fills the shared text,
 * image path and URL fields. It then posts the platform code to MyHandler. The handler calls the
 * matching shareTo* method, which either sends the image to WeChat directly or starts a
 * per-platform activity with the fields as extras. Any dismissal of the popup fires
 * ShareCompleteCallback.
 */
package com.zenmeno.bracelet.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.FileUtil;
import com.zenmeno.bracelet.utils.ScreenShotUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.lang.ref.WeakReference;

/**
 * One instance serves one popup. The window is created only in the constructor and
 * closePopupWindow nulls it, so once closed the instance cannot show the menu again.
 */
public class ShareUtils implements View.OnClickListener {

	private Context mContext;
	private Activity mActivity;

	private PopupWindow popupWindow;
	private String mShareUrl = "";
	private String mShareContent;
	private String mShareImagePath;
	private int tag = 0;
	/**
	 * Created with Handler's no-argument constructor in the constructor, so it is bound to the
	 * constructing thread's looper; the shareTo* calls run there, not on the capture thread.
	 */
	private Handler handle;
	private ShareCompleteCallback mShareCompleteCallback;

	/**
	 * Passed to Util.extractThumbNail in height, width order.
	 */
	private static final int THUMB_HEIGHT = 500;
	private static final int THUMB_WIDTH = 350;

	/**
	 * These codes serve as Message.what values and as the tag argument of shareToWechat and
	 * shareToQQOrQZone, so they must stay distinct.
	 */
	private static final int WECHAT = 100;
	private static final int WECHATMOMENTS = 101;
	private static final int SINAWEIBO = 102;
	private static final int QQ = 103;
	private static final int QQZONE = 104;
	private static final int SHARE_FAILED = 105;
	private static final int FACEBOOK = 106;
	private static final int TWITTER = 107;

	private Button btnCancle;
	private LinearLayout wechat;
	private LinearLayout wechatMoments;
	private LinearLayout sinaWeibo;
	private LinearLayout qq;
	private LinearLayout qqZone;
	private LinearLayout facebook;
	private LinearLayout twitter;

	public ShareUtils(Activity activity, ShareCompleteCallback shareCompleteCallback, int tag) {
		mContext = activity;
		mActivity = activity;
		mShareCompleteCallback = shareCompleteCallback;
		handle = new MyHandler(this);

		registerBroadcastReceiver();
		initView();
		initViewListener();
		// Set after the popup is already showing; this is harmless because tag is only read later,
		// in shareTo.
		this.tag = tag;
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_share, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// window dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		btnCancle = (Button) view.findViewById(R.id.cancelBtn);
		wechat = (LinearLayout) view.findViewById(R.id.share_to_wechat);
		wechatMoments = (LinearLayout) view.findViewById(R.id.share_to_wechatmoments);
		sinaWeibo = (LinearLayout) view.findViewById(R.id.share_to_sinaweibo);
		qq = (LinearLayout) view.findViewById(R.id.share_to_qq);
		qqZone = (LinearLayout) view.findViewById(R.id.share_to_qzone);
		facebook = (LinearLayout) view.findViewById(R.id.share_to_facebook);
		twitter = (LinearLayout) view.findViewById(R.id.share_to_twitter);
		// Fires on every dismissal, including outside touches and the closes done by cancel and
		// shareTo, so the callback runs before any share has started.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mShareCompleteCallback != null) {
					mShareCompleteCallback.onShareComplete();
				}
			}
		});

		// Showing from the constructor requires the activity to be a BaseActivity, or the cast
		// throws; the y offset lifts the popup by AppConstants.softKeyboardHeight.
		popupWindow.showAtLocation(((BaseActivity) mActivity).getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	private void initViewListener() {
		btnCancle.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechatMoments.setOnClickListener(this);
		sinaWeibo.setOnClickListener(this);
		qq.setOnClickListener(this);
		qqZone.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_to_wechat:
			shareTo(WECHAT);
			break;
		case R.id.share_to_wechatmoments:
			shareTo(WECHATMOMENTS);
			break;
		case R.id.share_to_sinaweibo:
			shareTo(SINAWEIBO);
			break;
		case R.id.share_to_qq:
			shareTo(QQ);
			break;
		case R.id.share_to_qzone:
			shareTo(QQZONE);
			break;
		case R.id.share_to_facebook:
			shareTo(FACEBOOK);
			break;
		case R.id.share_to_twitter:
			shareTo(TWITTER);
			break;
		case R.id.cancelBtn:
			closePopupWindow();
			break;
		default:
			break;
		}
	}

	private void shareTo(final int platform) {
		Toast.makeText(mContext, R.string.sharing, Toast.LENGTH_SHORT).show();
		closePopupWindow();
		// Capture and file saving run off the caller's thread, and the result goes back through
		// the handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String cacheDir = FileUtil.getDiskCacheDir(mContext, "shareBitmap");
					// Example: buildTransaction(null) at 12345 ms gives shareTemp12345.png, so
					// each share writes a new file.
					String temp = "shareTemp" + buildTransaction(null) + ".png";
					ScreenShotUtil.saveScreenShot(ScreenShotUtil.takeScreenShot(mActivity, tag), cacheDir, temp);

					// The fields are assigned before the message is sent, so the handler's
					// shareTo* methods read the values from this run.
					mShareContent = mContext.getString(R.string.share_text);
					mShareImagePath = cacheDir + temp;
					mShareUrl = ServiceUrlsUtil.getInstance(mContext).search("client.get_share_url");

					handle.sendEmptyMessage(platform);
				} catch (Exception e) {
					// Any exception, from the capture, the save or the URL lookup, becomes one
					// generic failure toast.
					handle.sendEmptyMessage(SHARE_FAILED);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void registerBroadcastReceiver() {
	}

	private void closePopupWindow() {
		// Nulling the field makes repeated calls no-ops.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void shareToWechat(int tag) {
		IWXAPI mWechatApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
		mWechatApi.registerApp("YOUR_WECHAT_APP_ID");

		// Without the WeChat app installed, only a toast is shown and nothing is sent.
		if (!mWechatApi.isWXAppInstalled()) {
			Toast.makeText(mContext, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
		} else {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			WXMediaMessage msg = new WXMediaMessage();
			// Both scenes send the full image bytes plus a thumbnail; Moments also sets a title
			// from the share text and an empty description.
			if (WECHAT == tag) {
				WXImageObject imgObj = new WXImageObject();
				Bitmap bmp = BitmapFactory.decodeFile(mShareImagePath);
				imgObj.imageData = Util.bmpToByteArray(bmp, false);
				msg.mediaObject = imgObj;
				Bitmap thumbBmp = Util.extractThumbNail(mShareImagePath, THUMB_HEIGHT, THUMB_WIDTH, false);
				msg.setThumbImage(thumbBmp);
				// The bitmaps are recycled only after bmpToByteArray and setThumbImage have used
				// them.
				bmp.recycle();
				if (thumbBmp != null) {
					thumbBmp.recycle();
				}
				// Example: "img" at 12345 ms gives img12345; Moments uses the prefix "web".
				req.transaction = buildTransaction("img");
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (WECHATMOMENTS == tag) {
				WXImageObject imgObj = new WXImageObject();
				Bitmap bmp = BitmapFactory.decodeFile(mShareImagePath);
				Bitmap thumbBmp = Util.extractThumbNail(mShareImagePath, THUMB_HEIGHT, THUMB_WIDTH, false);
				imgObj.imageData = Util.bmpToByteArray(bmp, false);
				msg.mediaObject = imgObj;
				msg.title = mShareContent;
				msg.description = "";// 描述
				msg.setThumbImage(thumbBmp);
				bmp.recycle();
				if (thumbBmp != null) {
					thumbBmp.recycle();
				}
				req.transaction = buildTransaction("web");
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			req.message = msg;
			mWechatApi.sendReq(req);
		}
	}

	private void shareToSinaweibo() {
		Intent intent = new Intent(mContext, SinaShareActivity.class);
		intent.putExtra("shareContent", mShareContent);
		intent.putExtra("shareImagePath", mShareImagePath);
		intent.putExtra("shareUrl", mShareUrl);
		mContext.startActivity(intent);
	}

	private void shareToQQOrQZone(int tag) {
		// The check is by package name. QQEntryActivity is started without the isLogin extra, so
		// it takes its share path.
		if (!CommonMethod.isAppInstalled(mContext, "com.tencent.mobileqq")) {
			Toast.makeText(mContext, R.string.qq_client_inavailable, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(mContext, QQEntryActivity.class);
			intent.putExtra("shareContent", mShareContent);
			intent.putExtra("shareImagePath", mShareImagePath);
			intent.putExtra("shareUrl", mShareUrl);

			// shareType selects the QQ or QZone branch in QQEntryActivity.initEvent.
			if (QQ == tag) {
				intent.putExtra("shareType", "QQ");
			} else if (QQZONE == tag) {
				intent.putExtra("shareType", "QZone");
			}
			mContext.startActivity(intent);
		}
	}

	private void shareToFacebook() {
		Intent intent = new Intent(mContext, FacebookShareActivity.class);
		intent.putExtra("shareContent", mShareContent);
		intent.putExtra("shareImagePath", mShareImagePath);
		intent.putExtra("shareUrl", mShareUrl);
		mContext.startActivity(intent);
	}

	private void shareToTwitter() {
		Intent intent = new Intent(mContext, TwitterShareActivity.class);
		intent.putExtra("shareContent", mShareContent);
		intent.putExtra("shareImagePath", mShareImagePath);
		intent.putExtra("shareUrl", mShareUrl);
		mContext.startActivity(intent);
	}

	private String buildTransaction(final String type) {
		// Millisecond timestamp with an optional prefix, so two calls in the same millisecond
		// return the same value.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Called from the popup's dismiss listener, which runs when the menu closes and before any
	 * share has finished.
	 */
	public interface ShareCompleteCallback {
		public void onShareComplete();
	}

	private static class MyHandler extends Handler {
		/**
		 * Weak, so a pending message does not keep ShareUtils, and through it the activity,
		 * reachable; if the instance has been collected, the message is ignored.
		 */
		private final WeakReference<ShareUtils> mShareUtils;

		public MyHandler(ShareUtils shareUtils) {
			mShareUtils = new WeakReference<ShareUtils>(shareUtils);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mShareUtils.get() != null) {
				ShareUtils shareUtils = mShareUtils.get();
				switch (msg.what) {
				case WECHAT:
					shareUtils.shareToWechat(WECHAT);
					break;
				case WECHATMOMENTS:
					shareUtils.shareToWechat(WECHATMOMENTS);
					break;
				case SINAWEIBO:
					shareUtils.shareToSinaweibo();
					break;
				case QQ:
					shareUtils.shareToQQOrQZone(QQ);
					break;
				case QQZONE:
					shareUtils.shareToQQOrQZone(QQZONE);
					break;
				case SHARE_FAILED:
					// A failed capture is handled only by this toast; no callback is fired.
					Toast.makeText(shareUtils.mContext, R.string.share_faile, Toast.LENGTH_SHORT).show();
					break;
				case FACEBOOK:
					shareUtils.shareToFacebook();
					break;
				case TWITTER:
					shareUtils.shareToTwitter();
					break;
				default:
					break;
				}
			}

		}
	}

}

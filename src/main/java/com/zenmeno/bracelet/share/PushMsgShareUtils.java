/*
 * Shows a bottom popup of share targets for a URL and text, and sends the chosen target the
 * content. WeChat and WeChat Moments are sent directly through the WeChat SDK. Sina Weibo, QQ,
 * QZone, Facebook and Twitter start their share activities with the content, the URL and the text
 * "null" as image path. The constructor registers a receiver for SHARE_COMPLETE, then builds and
 * shows the popup and wires the clicks. Dismissing the popup or receiving that broadcast calls the
 * caller's ShareCompleteCallback and unregisters the receiver; clearing the field afterwards means
 * it is unregistered at most once.
 */
package com.zenmeno.bracelet.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.zenmeno.bracelet.utils.CommonMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class PushMsgShareUtils implements View.OnClickListener {

    /**
     * Broadcast action that signals a finished share; the receiver listens for it until the popup
     * is dismissed or the broadcast arrives.
     */
    public static String SHARE_COMPLETE = "com.zenmeno.bracelet.shareComplete";
    /**
     * These codes choose the WeChat scene in shareToWechat and the QQ share type in
     * shareToQQOrQZone; the values only need to differ.
     */
    private final static int WECHAT = 100;
    private final static int WECHATMOMENTS = 101;
    private final static int QQ = 103;
    private final static int QQZONE = 104;
    private PopupWindow popupWindow;

    private Button btnCancle;
    private LinearLayout wechat;
    private LinearLayout wechatMoments;
    private LinearLayout sinaWeibo;
    private LinearLayout qq;
    private LinearLayout qqZone;
    private LinearLayout facebook;
    private LinearLayout twitter;
    /**
     * Created anew on each WeChat click.
     */
    private IWXAPI mWechatApi = null;
    private Context mContext;
    private Activity mActivity;
    private String mShareUrl;
    private String mShareContent;
    /**
     * May be null; every call site checks it before invoking.
     */
    private ShareCompleteCallback mShareCompleteCallback;
    private ShareCompleteBroadcastReceiver shareCompleteBroadcastReceiver;

    public interface ShareCompleteCallback {
        public void onShareComplete();
    }

    public PushMsgShareUtils(Activity activity, ShareCompleteCallback callback, String shareUrl, String shareContnet) {
        this.mContext = activity;
        this.mActivity = activity;
        this.mShareCompleteCallback = callback;
        this.mShareUrl = shareUrl;
        this.mShareContent = shareContnet;
        // Registered first, so the receiver field is set before the popup and its dismiss listener
        // exist.
        registerBroadcastReceiver();
        initView();
        initViewListener();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_share, null);
        // Full-width popup whose height wraps its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a background drawable, lets a tap outside or Back
        // dismiss the popup, which runs onDismiss.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        btnCancle = (Button) view.findViewById(R.id.cancelBtn);
        wechat = (LinearLayout) view.findViewById(R.id.share_to_wechat);
        wechatMoments = (LinearLayout) view.findViewById(R.id.share_to_wechatmoments);
        sinaWeibo = (LinearLayout) view.findViewById(R.id.share_to_sinaweibo);
        qq = (LinearLayout) view.findViewById(R.id.share_to_qq);
        qqZone = (LinearLayout) view.findViewById(R.id.share_to_qzone);
        facebook = (LinearLayout) view.findViewById(R.id.share_to_facebook);
        twitter = (LinearLayout) view.findViewById(R.id.share_to_twitter);
        // Every way the popup closes, including the cancel button, ends up here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mShareCompleteCallback != null) {
                    mShareCompleteCallback.onShareComplete();
                }
                if (shareCompleteBroadcastReceiver != null) {
                    mContext.unregisterReceiver(shareCompleteBroadcastReceiver);
                    shareCompleteBroadcastReceiver = null;
                }
            }
        });
        // mActivity must be a BaseActivity for getRootView(); the popup sits at the bottom, lifted
        // by AppConstants.softKeyboardHeight.
        popupWindow.showAtLocation(((BaseActivity) mActivity).getRootView(), Gravity.BOTTOM, 0, AppConstants
                .softKeyboardHeight);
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
        // Each target id maps to one share method; the popup stays open after a target is chosen,
        // and only cancelBtn closes it here.
        switch (v.getId()) {
            case R.id.share_to_wechat:
                shareToWechat(WECHAT);
                break;
            case R.id.share_to_wechatmoments:
                shareToWechat(WECHATMOMENTS);
                break;
            case R.id.share_to_sinaweibo:
                shareToSinaweibo();
                break;
            case R.id.share_to_qq:
                shareToQQOrQZone(QQ);
                break;
            case R.id.share_to_qzone:
                shareToQQOrQZone(QQZONE);
                break;
            case R.id.share_to_facebook:
                shareToFacebook();
                break;
            case R.id.share_to_twitter:
                shareToTwitter();
                break;
            case R.id.cancelBtn:
                closePopupWindow();
                break;
        }
    }

    private void registerBroadcastReceiver() {
        shareCompleteBroadcastReceiver = new ShareCompleteBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SHARE_COMPLETE);
        // Highest priority, so this receiver is first in line if the broadcast is sent ordered.
        intentFilter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(shareCompleteBroadcastReceiver, intentFilter);
    }

    /**
     * Inner class so it can reach the callback and clear the outer receiver field, matching the
     * dismiss path.
     */
    private class ShareCompleteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(SHARE_COMPLETE.equals(action)){
                if(mShareCompleteCallback != null) {
                    mShareCompleteCallback.onShareComplete();
                }

                if (shareCompleteBroadcastReceiver != null) {
                    mContext.unregisterReceiver(shareCompleteBroadcastReceiver);
                    shareCompleteBroadcastReceiver = null;
                }
             }

        }
    }

    private void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Nulled after dismiss, so later cancel clicks find it null and do nothing.
            popupWindow = null;
        }
    }

    private void shareToWechat(int flag) {
        mWechatApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the WeChat app a toast is shown and no request is sent.
        if (!mWechatApi.isWXAppInstalled()) {
            Toast.makeText(mContext, mContext.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = null;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXMediaMessage msg = new WXMediaMessage();
            // Both branches build the same webpage message (URL, content as title, empty
            // description, share_icon thumbnail) and differ only in scene: chat session or Moments
            // timeline.
            if (WECHAT == flag) {
                webpage = new WXWebpageObject();
                webpage.webpageUrl = mShareUrl;
                msg.mediaObject = webpage;
                msg.title = mShareContent;
                msg.description = "";
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_icon);
                Bitmap thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_icon);
                // setThumbImage is called before recycle, while the bitmap is still valid.
                msg.setThumbImage(thumbBmp);
                bmp.recycle();
                thumbBmp.recycle();
                // The transaction tag is "web" followed by the current time in milliseconds.
                req.transaction = buildTransaction("web");
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (WECHATMOMENTS == flag) {
                webpage = new WXWebpageObject();
                webpage.webpageUrl = mShareUrl;
                msg.mediaObject = webpage;
                msg.title = mShareContent;
                msg.description = "";
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_icon);
                Bitmap thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_icon);
                msg.setThumbImage(thumbBmp);
                bmp.recycle();
                thumbBmp.recycle();
                req.transaction = buildTransaction("web");
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            // Attaches the message built above and hands the request to the WeChat app.
            req.message = msg;
            mWechatApi.sendReq(req);
        }
    }

    private void shareToSinaweibo() {
        Intent intent = new Intent(mContext, SinaShareActivity.class);
        intent.putExtra("shareContent", mShareContent);
        // The literal "null" tells the share activity there is no image, the same text
        // FacebookShareActivity.doShare checks for.
        intent.putExtra("shareImagePath", "null");
        intent.putExtra("shareUrl", mShareUrl);
        mContext.startActivity(intent);
    }

    private void shareToQQOrQZone(int flag) {
        // Checks that the QQ package is installed before starting QQEntryActivity; otherwise it
        // only shows a toast.
        if (!CommonMethod.isAppInstalled(mContext, "com.tencent.mobileqq")) {
            Toast.makeText(mContext, R.string.qq_client_inavailable, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mContext, QQEntryActivity.class);
            intent.putExtra("shareContent", mShareContent);
            intent.putExtra("shareImagePath", "null");
            intent.putExtra("shareUrl", mShareUrl);
            // shareType tells QQEntryActivity whether to share to QQ or QZone.
            if (QQ == flag) {
                intent.putExtra("shareType", "QQ");
            } else if (QQZONE == flag) {
                intent.putExtra("shareType", "QZone");
            }
            mContext.startActivity(intent);
        }
    }

    private void shareToFacebook() {
        // Starts FacebookShareActivity without "isLogin", so it takes its share path and, given
        // the "null" image path, shares a link with no upload.
        Intent intent = new Intent(mContext, FacebookShareActivity.class);
        intent.putExtra("shareContent", mShareContent);
        intent.putExtra("shareImagePath", "null");
        intent.putExtra("shareUrl", mShareUrl);
        mContext.startActivity(intent);
    }

    private void shareToTwitter() {
        // Same extras as the other targets that start an activity.
        Intent intent = new Intent(mContext, TwitterShareActivity.class);
        intent.putExtra("shareContent", mShareContent);
        intent.putExtra("shareImagePath", "null");
        intent.putExtra("shareUrl", mShareUrl);
        mContext.startActivity(intent);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond time; otherwise the type is prefixed, for
        // example "web" and 1234 give "web1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}

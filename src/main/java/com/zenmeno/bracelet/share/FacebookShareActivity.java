/*
 * Runs a headless activity that either signs the user in with Facebook or opens the Facebook share
 * dialog, chosen in onCreate by the boolean "isLogin" extra. Login asks for the public profile,
 * then a Graph "me" request reads id, name, picture and gender and posts them, or a failure
 * message, as an AuthorizedLoginEvent on EventBus before finishing. Sharing reads text, image path
 * and URL extras. With no image it shares a link with a fixed icon; otherwise it uploads the image
 * on a background thread and shares the returned image URL through a Handler on the main thread.
 * Both SDK callbacks get their results through onActivityResult, which forwards them to the shared
 * CallbackManager.
 */
package com.zenmeno.bracelet.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.enentbus.AuthorizedLoginEvent;
import com.zenmeno.bracelet.entity.ChangeHeadInfo;
import com.zenmeno.bracelet.entity.json.HeadImageJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.ShowLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FacebookShareActivity extends BaseActivity {
    private static final String TAG = "FacebookShare";

    /**
     * Created in onCreate and shared by the login and share callbacks; onActivityResult feeds it
     * the results that trigger them.
     */
    CallbackManager callbackManager;
    LoginManager loginManager;


    ShareDialog shareDialog;
    private Context mContext;
    private String mShareContent;
    private String mShareImagePath;
    private String mShareUrl;
    /**
     * Image URL returned by the upload in share(); written on the worker thread and read when the
     * Handler receives SHARE.
     */
    private String mImageUrl;
    /**
     * Message code the upload thread sends to mHandler once mImageUrl is set.
     */
    private static final int SHARE = 1;

    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the CallbackManager is created and before any login or
        // share call uses it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        mContext = this;
        // When the "isLogin" extra is absent, the default false selects sharing.
        if (getIntent().getBooleanExtra("isLogin", false)) {
            doLogin();
        } else {
            doShare();
        }
    }

    private void doLogin() {
        loginManager = LoginManager.getInstance();
        // In this branch the event carries the failure intent and the activity finishes without
        // starting login.
        if (loginManager == null) {
            ShowLog.i(TAG, "log in error");
            Intent intent = new Intent();
            intent.putExtra("loginType", "Facebook");
            intent.putExtra("authMessage", "onError");
            finish();
            EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
        } else {
            // The callback is registered before logInWithReadPermissions, so the result forwarded
            // from onActivityResult reaches it.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // On success the token drives a Graph "me" request; finishing and posting the
                    // event happen in its callback, not here.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Intent intent = new Intent();
                            intent.putExtra("loginType", "Facebook");
                            // A null profile is reported as "onError", the same message a login
                            // error sends.
                            if (object == null) {
                                ShowLog.i(TAG, "log in error: object = null");
                                finish();
                                intent.putExtra("authMessage", "onError");
                                EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
                            } else {
                                ShowLog.i(TAG, "log in success");
                                ShowLog.e(TAG, "profile --> " + object.toString());
                                // Facebook ids are too large for an int, so keep them as text
                                String id = object.optString("id");
                                String name = object.optString("name");
                                String gender = object.optString("gender");
                                // The picture field is an object holding data.url, so the URL is
                                // read two levels down.
                                String pic = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                ShowLog.e(TAG, "id --> " + id);
                                ShowLog.e(TAG, "name --> " + name);
                                ShowLog.e(TAG, "pic --> " + pic);
                                finish();

                                // These extras are the keys the AuthorizedLoginEvent carries on
                                // success: nickName, gender, headImgUrl, unionid and authMessage.
                                intent.putExtra("nickName", name);
                                intent.putExtra("gender", gender);
                                intent.putExtra("headImgUrl", pic);
                                intent.putExtra("unionid", "" + id);
                                intent.putExtra("authMessage", "success");
                                EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // Requests exactly the four fields the callback above reads.
                    parameters.putString("fields", "id,name,picture,gender");
                    request.setParameters(parameters);
                    // Runs the request asynchronously; its callback then finishes the activity and
                    // posts the event.
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    ShowLog.i(TAG, "log in cancel");
                    sendAuthLoginFailed("onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    ShowLog.i(TAG, "log in error:" + error.toString());
                    sendAuthLoginFailed("onError");
                }
            });
            Collection<String> permission = Arrays.asList("public_profile");
            loginManager.logInWithReadPermissions(this, permission);
        }
    }

    /**
     * Posts a failure event whose authMessage is s ("onCancel" or "onError") and closes the
     * activity.
     */
    private void sendAuthLoginFailed(String s) {
        Intent intent = new Intent();
        intent.putExtra("authMessage", s);
        intent.putExtra("loginType", "Facebook");
        EventBus.getDefault().post(new AuthorizedLoginEvent(intent));
        finish();
    }

    /**
     * Reads the share extras under the same keys PushMsgShareUtils sets.
     */
    private void doShare() {
        Intent i = getIntent();
        mShareContent = i.getStringExtra("shareContent");
        mShareImagePath = i.getStringExtra("shareImagePath");
        mShareUrl = i.getStringExtra("shareUrl");
        shareDialog = new ShareDialog(this);
        // Every outcome (success, cancel or error) only finishes the activity; nothing is posted
        // back.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ShowLog.i("facebook", "success");
                finish();
            }

            @Override
            public void onCancel() {
                ShowLog.i("facebook", "cancel");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                ShowLog.i("facebook", "error");
                finish();
            }
        });
        // callers pass the text "null" when there is no image to upload
        if ("null".equals(mShareImagePath)) {
            shareWithNoPic();
        } else {
            share();
        }
    }

    private void shareWithNoPic() {
        // Shows the dialog only when the SDK reports it can present link content; the image is a
        // fixed icon URL because nothing is uploaded.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentDescription(mShareContent)
                    .setImageUrl(Uri.parse("http://www.share-host.example/resource/images/share_icon.png"))
                    .setContentUrl(Uri.parse(mShareUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    private void share() {
        // Only the file name is sent with the decoded bitmap, so the path must point to a readable
        // image file.
        final File image = new File(mShareImagePath);
        final String name = image.getName();
        // The progress dialog stays up until the Handler dismisses it or finish() closes the
        // activity.
        showProgressDialog(getResources().getString(R.string.please_wait), getResources().getString(R.string
                .loading), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decoding happens on the worker thread, together with the network call, to
                    // keep both off the main thread.
                    HeadImageJson headImageJson = new HeadImageJson(name, BitmapFactory.decodeFile
                            (mShareImagePath));
                    // Uploads with the "client.save_image" method; str is the JSON reply parsed
                    // below.
                    String str = BraceletHelper.getInstance().setHeadImage(FacebookShareActivity.this,
                            "client.save_image", headImageJson);

                    ReturnDataJson<ChangeHeadInfo> userChangeHeadData = ReturnDataJson.<ChangeHeadInfo>fromJson
                            (str, ChangeHeadInfo.class);
                    // A refused upload has no data; it ends as a failed one does.
                    if (userChangeHeadData == null || userChangeHeadData.code != 0) {
                        throw new IOException("upload refused: " + str);
                    }
                    // data.imagePath is the server's URL for the uploaded image, later used as the
                    // share image.
                    mImageUrl = userChangeHeadData.data.imagePath;
                    Log.e("picture", str);
                    // Hands off to the main thread, where the share dialog must be shown.
                    mHandler.sendEmptyMessage(SHARE);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed upload closes the activity as a failed share does; closing
                    // dismisses the progress dialog.
                    finish();
                }
            }
        }).start();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only SHARE is handled; other message codes are ignored.
            switch (msg.what) {
                case SHARE:
                    dismissProgressDialog();
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentDescription(mShareContent)
                                .setImageUrl(Uri.parse(mImageUrl))
                                .setContentUrl(Uri.parse(mShareUrl))
                                .build();
                        shareDialog.show(linkContent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding delivers login and share results to the callbacks registered on
        // callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the app's version and an update check, and links to the terms and help pages, the feedback
 * screen, and a mail dialog for contacting service. A tap on the update row calls getVersionInfo,
 * which fetches version data on a worker thread and reports each outcome by posting a NetworkEvent
 * on EventBus instead of touching the UI. The update path can need storage permission (request
 * 16), and the contact path can need call permission (request 15); both requests resume in doNext.
 * The manager and datas fields are shared by the worker thread, the event's finish callback and
 * the permission callback.
 */
package com.zenmeno.bracelet.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.UpdateVersionData;
import com.zenmeno.bracelet.entity.json.UpdateVersionDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UpdateManager;

import org.greenrobot.eventbus.EventBus;

public class AboutSoftwareActivity extends BaseActivity {
    private Button baseback;
    private Button msg_btn;
    private LinearLayout releaseUpdateLayout;
    private LinearLayout termSevicelayout;
    private LinearLayout feedbackLayout;
    private LinearLayout usehelpLayout;
    private RelativeLayout contactServiceLayout;
    private TextView versionName;
    private TextView updateTxt;
    /**
     * Last version data from a successful fetch; doNext passes it to the manager after storage
     * permission is granted, so it must be set first.
     */
    private UpdateVersionData datas = null;
    /**
     * Created in initEvent; getVersionInfo and doNext use it, so they rely on initEvent having
     * run.
     */
    private UpdateManager manager = null;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int tag = v.getId();
        switch (tag) {
            case R.id.baseback:
                this.finish();
                break;
            case R.id.releaseUpdateLayout:
                // With no network only a toast is shown and no request is made.
                if (CommonMethod.isNetworkAccessiable(this)) {
                    //防止快速点击
                    if (!CommonMethod.isFastDoubleClick()) {
                        getVersionInfo();
                    }
                } else {
                    Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.termSevicelayout:
                // The int is passed as the "type" extra; 0 is used for the terms row and 1 for the
                // help row.
                showWebView(0);
                break;
            case R.id.feedbackLayout:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.usehelpLayout:
                showWebView(1);
                break;
            case R.id.contactServiceLayout:
                // The contact dialog is shown at once only if call permission is already held;
                // otherwise the answer to request 15 arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 15);
                } else {
                    showDialog();
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode,grantResults);
    }

    /**
     * Request 15 shows the contact dialog whether or not call permission was granted; on denial a
     * toast first tells the user where to enable it. Request 16 starts the update only when
     * storage permission was granted and does nothing on denial. An empty grantResults array
     * counts as not granted.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 15) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDialog();
            } else {
                Toast.makeText(this, "请点击->设置->权限->打开->拨打电话权限", Toast.LENGTH_SHORT).show();
                showDialog();
            }
        } else if (requestCode == 16) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                manager.checkUpdate(datas, false);
            }
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void preInitView() {
    }

    @Override
    protected void initView() {
        baseback = (Button) this.findViewById(R.id.baseback);
        msg_btn = (Button) this.findViewById(R.id.msg_btn);
        releaseUpdateLayout = (LinearLayout) this.findViewById(R.id.releaseUpdateLayout);
        termSevicelayout = (LinearLayout) this.findViewById(R.id.termSevicelayout);
        feedbackLayout = (LinearLayout) this.findViewById(R.id.feedbackLayout);
        usehelpLayout = (LinearLayout) this.findViewById(R.id.usehelpLayout);
        contactServiceLayout = (RelativeLayout) this.findViewById(R.id.contactServiceLayout);
        versionName = (TextView) this.findViewById(R.id.versionName);
        updateTxt = (TextView) this.findViewById(R.id.updateTxt);
        // Made visible here; initEvent then sets its text and colour from the shared update flag.
        updateTxt.setVisibility(View.VISIBLE);

        TextView about_tv_name = (TextView) findViewById(R.id.about_tv_name);
        // Example: a lanCode of "zh-cn" gives size 15, and any code not containing it gives 12.
        if (AppConstants.lanCode.contains("zh-cn")) {//中文，字号大点
            about_tv_name.setTextSize(15);
        } else {//其他语言，字号小点
            about_tv_name.setTextSize(12);
        }
    }

    @Override
    protected void initViewListener() {
        baseback.setOnClickListener(this);
        releaseUpdateLayout.setOnClickListener(this);
        termSevicelayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        usehelpLayout.setOnClickListener(this);
        contactServiceLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // For a versionName of "1.2" this shows "v1.2"; if the package lookup fails, only the
            // stack trace is printed and the view keeps its layout text.
            versionName.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The flag is static shared state, also set by getVersionInfo, so the badge and text
        // reflect the most recent check made anywhere before this screen opened.
        if (AppConstants.isShowUpdate) {
            msg_btn.setVisibility(View.VISIBLE);
            updateTxt.setTextColor(ContextCompat.getColor(this.mContext, R.color.dialog_selector));
            updateTxt.setText(R.string.soft_update_immediately);
        } else {
            msg_btn.setVisibility(View.GONE);
            updateTxt.setTextColor(ContextCompat.getColor(this.mContext, R.color.black));
            updateTxt.setText(R.string.soft_update_notext);
        }

        manager = new UpdateManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showDialog() {
        String showMessage = this.getString(R.string.about_mail_service);
        // The button labelled with the cancel string only closes the dialog; the one labelled with
        // the confirm string opens the mail chooser.
        new CustomerDialog.Builder(this)
                .setTitle(this.getString(R.string.about_contact_service))
                .setMessage(showMessage)
                .setPositiveButton(this.getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .setNegativeButton(this.getString(R.string.base_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        sendMailByIntent();
                    }

                })
                .create().show();
    }

    /**
     * Builds an ACTION_SEND intent with one fixed recipient, the feedback string as CC, an empty
     * String array as subject and an empty body, then lets the user pick the sending app through a
     * chooser.
     */
    public void sendMailByIntent() {

        String[] reciver = {"service@support.example"};

        String[] mySbuject = {};

        String myCc = this.getString(R.string.about_feedback);

        String mybody = "";

        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);

        myIntent.setType("plain/text");

        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);

        myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);

        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);

        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);

        startActivity(Intent.createChooser(myIntent, "Select"));
    }

    /**
     * Runs the network call off the main thread; every result, including an empty response, a
     * non-zero code or any exception, ends in one EventBus post, so the subscriber is the only
     * path back to the UI.
     */
    public void getVersionInfo() {
        new Thread() {
            public void run() {
                try {
                    String content = BraceletHelper.getInstance().getVersion(mContext);
                    if (!TextUtils.isEmpty(content)) {
                        UpdateVersionDataJson versionDataJson = (UpdateVersionDataJson) JsonUtils.parseJson2Obj(content, UpdateVersionDataJson.class);
                        switch (versionDataJson.code) {
                            case 0:
                                // Only code 0 carries usable data; every other code falls to the
                                // default branch and reports a service error.
                                datas = versionDataJson.data;
                                if (manager.isUpdate(datas)) {
                                    //消息提示更新
                                    AppConstants.isShowUpdate = true;
                                    // The finish callback checks storage permission; if it is
                                    // missing, request 16 is made and doNext finishes the update
                                    // after a grant; otherwise checkUpdate starts at once.
                                    EventBus.getDefault().post(new NetworkEvent(AboutSoftwareActivity.this, 0, new NetworkEvent.OnFinishedListener() {
                                        @Override
                                        public void onFinish() {
                                            if (ContextCompat.checkSelfPermission(AboutSoftwareActivity.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(AboutSoftwareActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        16);
                                            }else{
                                                manager.checkUpdate(datas, false);
                                            }
                                        }
                                    }));
                                } else {
                                    // Clearing the flag here means a later initEvent hides the
                                    // badge.
                                    AppConstants.isShowUpdate = false;
                                    EventBus.getDefault().post(new NetworkEvent(AboutSoftwareActivity.this, getString(R.string.soft_update_no)));
                                }
                                break;
                            default:
                                EventBus.getDefault().post(new NetworkEvent(AboutSoftwareActivity.this, getString(R.string.service_error)));
                                break;
                        }
                    } else {
                        EventBus.getDefault().post(new NetworkEvent(AboutSoftwareActivity.this, getString(R.string.service_error)));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetworkEvent(AboutSoftwareActivity.this, getString(R.string.service_error)));
                    ShowLog.e(e);
                }
            }
        }.start();
    }

    private void showWebView(int tag) {
        Intent intent = new Intent(mContext, ShowWebViewActivity.class);
        intent.putExtra("type", tag);
        startActivity(intent);
    }
}

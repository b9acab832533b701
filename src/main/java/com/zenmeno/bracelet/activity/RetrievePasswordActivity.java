/*
 * Lets a user who forgot their password request a verification code for an account given as an
 * email address or a mobile number. A tap on the next area reads and validates the input on the UI
 * thread, checks connectivity, shows a progress dialog and then sends the request on a new thread.
 * Each outcome of the request is reported by posting a NetworkEvent on the default EventBus rather
 * than touching views from the worker thread. On a zero result code, the event carries a finish
 * listener that closes the dialog and opens the phone or mail verification screen with the account
 * text.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.VerifyCodeJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends BaseActivity {

    private ClearEditText inputEdt;
    private Button baseback;
    private RelativeLayout nextLayout;
    /**
     * Written on the UI thread just before the request thread starts, then read by that thread and
     * by the success listener, so it must be set before retrievePwdNetworkOperation runs.
     */
    private String accountName;

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        switch (tag) {
            case R.id.baseback:
                finish();
                break;
            case R.id.nextLayout:
                // Rapid repeated taps are filtered so that one click does not start two requests.
                if (!CommonMethod.isFastDoubleClick()) {
                    retrievePwdOperation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_retrievepwd;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        baseback = (Button) findViewById(R.id.baseback);
        inputEdt = (ClearEditText) findViewById(R.id.inputEdt);
        nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
    }

    @Override
    protected void initViewListener() {
        baseback.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    /**
     * 点击检查
     */
    private void retrievePwdOperation() {
        accountName = inputEdt.getText().toString();

        // An empty field only shows a toast and nothing is sent.
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(this, getResources().getString(R.string.retrievepwd_input_empty), Toast.LENGTH_SHORT).show();
        } else {

            // The input passes if it matches either check; both flags are kept and passed on to
            // choose the verification screen later.
            boolean isEmail = CommonMethod.checkEmail(accountName);
            boolean isPhone = CommonMethod.isMobileNO2Contact(accountName);

            if (!isEmail && !isPhone) {
                // 你输入有误，请重新核对
                Toast.makeText(this, R.string.phone_or_email_form_error, Toast.LENGTH_SHORT).show();
            } else {
                if (!CommonMethod.isNetworkAccessiable(this)) {
                    // When offline, the message goes out as an event and no progress dialog is
                    // opened.
                    EventBus.getDefault().post(new NetworkEvent(this, getString(R.string.pleasechecknet)));
                } else {
                    showProgressDialog(getResources().getString(R.string.send_verifyCode_title),
                            getResources().getString(R.string.send_verifyCode_reading), false);

                    retrievePwdNetworkOperation(isEmail, isPhone);
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private void retrievePwdNetworkOperation(final boolean isEmail, final boolean isPhone) {
        new Thread() {
            @Override
            public void run() {
                try {
                    VerifyCodeJson info = new VerifyCodeJson();
                    info.regInfo = accountName;
                    // regInfo carries the account text exactly as typed, and type stays 0 here.
                    info.type = 0;
                    String content = BraceletHelper.getInstance().sendVerifyCode(mContext, info);
                    // An empty response ends the same way as a network failure.
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataBaseJson returnData =
                                (ReturnDataBaseJson) JsonUtils.parseJson2Obj(content, ReturnDataBaseJson.class);
                        // Code 0 is success. The listed codes are forwarded as a code-only event,
                        // and any other code falls back to the generic check-network message.
                        switch (returnData.code) {
                            case 0:
                                EventBus.getDefault().post(new NetworkEvent(RetrievePasswordActivity.this, returnData.code,
                                        new NetworkEvent.OnFinishedListener() {
                                            @Override
                                            public void onFinish() {
                                                dismissProgressDialog();

                                                Intent intent = new Intent();
                                                intent.putExtra("PhoneVerificationActivity", 0);
                                                intent.putExtra("data", accountName);

                                                // Input that passes both checks goes to the phone
                                                // screen, because the phone branch is tested first.
                                                if (isPhone) { //code is sent to phone
                                                    intent.setClass(mContext, PhoneVerificationActivity.class);
                                                } else if (isEmail) { //code is sent to email
                                                    intent.setClass(mContext, MailVerificationActivity.class);
                                                }
                                                startActivity(intent);
                                                // This screen is closed so that Back from the
                                                // verification screen does not return here.
                                                finish();
                                            }
                                        }));
                                break;

                            case 400:
                            case 101:
                            case 110:
                            case 111:
                            case 407:
                                EventBus.getDefault().post(new NetworkEvent(RetrievePasswordActivity.this, returnData.code));
                                break;

                            default:
                                EventBus.getDefault().post(new NetworkEvent(RetrievePasswordActivity.this, getString(R.string.pleasechecknet)));
                                break;
                        }
                    } else {
                        EventBus.getDefault().post(new NetworkEvent(RetrievePasswordActivity.this, getString(R.string.pleasechecknet)));
                    }
                } catch (Exception e) {
                    // Any exception, including a failed parse, ends in the same generic message
                    // and is logged.
                    EventBus.getDefault().post(new NetworkEvent(RetrievePasswordActivity.this, getString(R.string.pleasechecknet)));
                    ShowLog.e(e);
                }
            }
        }.start();
    }
}

/*
 * Collects a phone number and a country code and asks the server to send a verification code, then
 * opens PhoneVerificationActivity for a result. Choosing a country from CountryListActivity
 * replaces nationCode, which starts at 143, and its label. The send request runs on a background
 * thread and posts its outcome as a NetworkEvent. The success event's listener opens the
 * verification screen. When that screen returns RESULT_OK, this screen returns the phone number
 * under "data" with RESULT_OK.
 */
package com.zenmeno.bracelet.activity.care;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.activity.CountryListActivity;
import com.zenmeno.bracelet.activity.PhoneVerificationActivity;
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
 * 获取验证码界面
 *
 */
public class ContactVerifyCodeGetActivity extends BaseActivity{
    /**
     * This code identifies the verification screen's result; the country list uses the literal 99
     * instead.
     */
    public static final int REQUEST_CODE = 100;
    private RelativeLayout nextLayout;
    private RelativeLayout countryLayout;
    private TextView countryTxt;
    private ClearEditText inputEdt;
    private String phone;
    /**
     * The default code is assigned again in initView, and a country picked from the list replaces
     * it.
     */
    private int nationCode = 143;
    @Override
    protected void preInitView() {
    }

    @Override
    protected int getResId() {
        return R.layout.contact_verify_code_get_layout;
    }

    @Override
    protected void initView() {
        inputEdt = (ClearEditText) findViewById(R.id.inputEdt);
        nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
        countryLayout = (RelativeLayout) findViewById(R.id.countryLayout);
        countryTxt = (TextView) findViewById(R.id.countryTxt);
        nationCode = 143;
        showHead.setText(R.string.phone);
        showHead.setTextColor(Color.BLACK);
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);

    }

    @Override
    protected void initViewListener() {
        nextLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        baseBack.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        // No super.onClick call is made here, so the back button is handled by its own case below.
        int tag = v.getId();
        switch (tag) {
            case R.id.baseback:
                finish();
                break;
            case R.id.nextLayout:
                getVerifyCode();
                break;
            case R.id.countryLayout:
                Intent intent = new Intent(this, CountryListActivity.class);
                // The literal 99 must match the first case in onActivityResult.
                startActivityForResult(intent, 99);
                break;
        }
    }

    private void getVerifyCode() {
        // The number is kept in a field because the background thread and both result handlers
        // read it later.
        phone = inputEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_not_null, Toast.LENGTH_SHORT).show();
        } else {
            // The checks run in order: empty, then mobile format, then network. The progress
            // dialog is shown only when all three pass.
            if (!CommonMethod.isMobileNO2Contact(phone)) {
                Toast.makeText(this, R.string.emptyPhoneNumError, Toast.LENGTH_SHORT).show();
            } else {
                if (CommonMethod.isNetworkAccessiable(mContext)) {
                    showProgressDialog(getString(R.string.send_verifyCode_title), getString(R.string
                            .send_verifyCode_reading), false);
                    net();
                } else {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void net() {
        new Thread() {
            @Override
            public void run() {
                try {
                    VerifyCodeJson info = new VerifyCodeJson();
                    info.regInfo = phone;
                    // The request sends type 1 together with the number and the selected nation
                    // code.
                    info.type = 1;
                    info.nationCode = nationCode;
                    String result = BraceletHelper.getInstance().sendVerifyCode(mContext, info);
                    if (!TextUtils.isEmpty(result)) {
                        ReturnDataBaseJson resultInfo = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(result, ReturnDataBaseJson.class);
                        // Codes 400, 407, 111 and 109 are posted as code-only events, and 0 is
                        // success. Any other code posts the generic failure message.
                        switch (resultInfo.code) {
                            case 400:
                            case 407:
                            case 111:
                            case 109:
                                EventBus.getDefault().post(new NetworkEvent(ContactVerifyCodeGetActivity.this,
                                        resultInfo.code));
                                break;
                            case 0:
                                EventBus.getDefault().post(new NetworkEvent(ContactVerifyCodeGetActivity.this,
                                        resultInfo.code, new NetworkEvent.OnFinishedListener() {
                                    @Override
                                    public void onFinish() {
                                        dismissProgressDialog();
                                        Intent intent = new Intent();
                                        // The verification screen receives the value 2 under the
                                        // key "PhoneVerificationActivity" and the number under
                                        // "data".
                                        intent.putExtra("PhoneVerificationActivity", 2);
                                        intent.putExtra("data", phone);
                                        intent.setClass(mContext,
                                                PhoneVerificationActivity.class);
                                        startActivityForResult(intent, REQUEST_CODE);
                                    }
                                }));
                                break;
                            default:
                                EventBus.getDefault().post(new NetworkEvent(ContactVerifyCodeGetActivity.this,
                                        getString(R.string.get_verify_failure)));
                                break;
                        }
                    } else {
                        EventBus.getDefault().post(new NetworkEvent(ContactVerifyCodeGetActivity.this,
                                getString(R.string.get_verify_failure)));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new NetworkEvent(ContactVerifyCodeGetActivity.this,
                            getString(R.string.get_verify_failure)));
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShowLog.i("ContactVerifyCodeGetActivity", "requestCode : " +
                requestCode + "  resultCode : " + resultCode);
        switch (requestCode) {
            case 99:
                if (resultCode == RESULT_OK) {
                    // The country id arrives as a string extra and is parsed into nationCode,
                    // which the next send request uses.
                    nationCode = Integer.parseInt(data.getStringExtra("countryId"));
                    countryTxt.setText(data.getStringExtra("country"));
                }
                break;
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    // The verified number goes back to the caller under "data".
                    intent.putExtra("data", phone);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A cancelled verification is only logged, and the user stays on this screen
                    // and can request a code again.
                    ShowLog.i("ContactVerifyCodeGetActivity",
                            " give up verify code");
                }
                break;
            default:
                break;
        }
    }
}

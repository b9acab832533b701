/*
 * Checks a verification code that the server sent to a phone number and then moves on according to
 * the mode in vTag, which is read from the launching intent. preInitView sets vTag and phone, and
 * both background request threads read them. A single Timer fires MyTimerTask every second, which
 * drives a countdown on the resend button. Request threads and the timer never touch views
 * directly. They post message codes (0 success, 1 tick, 107, and the constants below) to
 * MyHandler, which shows toasts, updates the button or starts the next screen.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ValidVerifyCodeJson;
import com.zenmeno.bracelet.entity.json.VerifyCodeJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.DecodeException;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.view.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机验证页面
 */
public class PhoneVerificationActivity extends BaseActivity {
    public static final String TAG = PhoneVerificationActivity.class
            .getSimpleName();
    public static final String DATA = "data";
    /**
     * Message codes for MyHandler. Success, timer ticks and server code 107 use the raw values 0,
     * 1 and 107 instead, so new constants must not reuse those numbers.
     */
    private static final int SEND_VERIFICATION = 1001;
    private static final int CHECK_CODE_TIMEOUT = 1002;
    private static final int GET_CODE_FAILED = 1003;
    private Button baseback;
    private Button btnReAcquisition;
    private RelativeLayout nextLayout;
    private ClearEditText inputEdt;
    private String phone;
    /**
     * Mode from the intent: 0 and 2 receive the phone as a string, and 1 receives an AccountInfo.
     * It selects both the request type and where a successful check leads.
     */
    private int vTag = 0;
    /**
     * One Timer serves every countdown task. It is cancelled in onDestroy, after which it can
     * accept no new schedule.
     */
    private final Timer timer = new Timer();
    /**
     * Seconds left before resend is allowed, decremented on each tick. Starting at 90, tick 91
     * shows 0 and leaves -1, so tick 92 (about 92 s after scheduling) re-enables the button.
     */
    private int sTag = 90;
    private MyTimerTask task;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity. That lets messages from worker and timer threads run there.
     */
    private Handler handler = new MyHandler(this);
    private AccountInfo braceletAccountEntity;

    @Override
    protected int getResId() {
        return R.layout.activity_phone_verificaion;
    }

    @Override
    protected void initView() {
        baseback = (Button) findViewById(R.id.baseback);
        btnReAcquisition = (Button) findViewById(R.id.btnReAcquisition);
        nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
        inputEdt = (ClearEditText) findViewById(R.id.inputEdt);
        // The resend button stays disabled until the countdown runs out. The first tick comes one
        // second after scheduling.
        btnReAcquisition.setEnabled(false);
        task = new MyTimerTask();
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void initViewListener() {
        baseback.setOnClickListener(this);
        btnReAcquisition.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseback:
                finish();
                break;
            case R.id.nextLayout:
                // An empty code is rejected before any network work is done.
                if (TextUtils.isEmpty(inputEdt.getText().toString())) {
                    Toast.makeText(PhoneVerificationActivity.this,
                            getString(R.string.verify_code_notnull),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                showProgressDialog(getString(R.string.verifyCode_reading_title),
                        getString(R.string.verifyCode_reading), false);

                // The validation request runs off the UI thread, and its outcome comes back only
                // as a handler message.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String url = ServiceUrlsUtil.getInstance(
                                    PhoneVerificationActivity.this).search("client.valid_verify_code");
                            ValidVerifyCodeJson info = new ValidVerifyCodeJson();
                            info.regInfo = phone;
                            info.verifyCode = inputEdt.getText().toString();
                            // Modes 1 and 2 both send type 1 for validation. Any vTag outside 0 to
                            // 2 leaves info.type at its default.
                            switch (vTag) {
                                case 0:
                                    info.type = 0;
                                    break;
                                case 1:
                                    info.type = 1;
                                    break;
                                case 2:
                                    info.type = 1;
                                    break;
                            }

                            String content = BraceletHelper.getInstance()
                                    .validVerifyCode(url, info);
                            // An empty response is treated like any other failure and shown as the
                            // generic request_fail toast.
                            if (!TextUtils.isEmpty(content)) {
                                ReturnDataBaseJson returnData = (ReturnDataBaseJson)JsonUtils.parseJson2Obj(content, ReturnDataBaseJson.class);
                                // Server code 0 means success (message 0), and 107 gets its own
                                // decoded message. Every other code falls back to
                                // CHECK_CODE_TIMEOUT.
                                if (returnData.code==0) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    if (returnData.code == 107) {
                                        handler.sendEmptyMessage(107);
                                    }else{
                                        handler.sendEmptyMessage(CHECK_CODE_TIMEOUT);
                                    }
                                }
                            } else {
                                handler.sendEmptyMessage(CHECK_CODE_TIMEOUT);
                            }
                        } catch (Exception e) {
                            // This also catches failures in URL lookup and JSON parsing, so the
                            // progress dialog is always dismissed through the handler.
                            handler.sendEmptyMessage(CHECK_CODE_TIMEOUT);
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.btnReAcquisition:
                // Asks the server for a new code, then restarts the countdown. A TimerTask cannot
                // be scheduled twice, so the old one is cancelled and a fresh one is created. This
                // ensures only one task ticks and sTag is reset to 90 before it does.
                reObtainVerificationCode();
                if (task != null) {
                    task.cancel();
                }
                task = new MyTimerTask();
                sTag = 90;
                timer.schedule(task, 1000, 1000);
                break;
            default:
                break;
        }

    }

    @Override
    protected void preInitView() {
        // The mode extra is keyed by TAG and defaults to 0 when absent.
        vTag = getIntent().getIntExtra(PhoneVerificationActivity.TAG, 0);
        switch (vTag) {
            case 0:
                phone = getIntent().getStringExtra(PhoneVerificationActivity.DATA);
                break;
            case 1:
                // The account object is kept so it can be passed on to SetPasswordActivity after
                // success.
                braceletAccountEntity = (AccountInfo) getIntent().getSerializableExtra(DATA);
                phone = braceletAccountEntity.accountName;
                break;
            case 2:
                phone = getIntent().getStringExtra(PhoneVerificationActivity.DATA);
                break;
        }

    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks once the activity is gone. Messages already queued are still dropped
        // safely through the weak reference.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Sends vTag itself as the request type, so mode 2 sends 2 here while validation sends 1.
     * Empty responses, nonzero codes and exceptions all post GET_CODE_FAILED, which shows the
     * get_verify_failure toast.
     */
    private void reObtainVerificationCode() {
        new Thread() {
            @Override
            public void run() {
                try {
                    VerifyCodeJson info = new VerifyCodeJson();
                    info.regInfo = phone;
                    info.type = vTag;
                    String content = BraceletHelper.getInstance()
                            .sendVerifyCode(mContext, info);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataBaseJson returnData = (ReturnDataBaseJson)JsonUtils.parseJson2Obj(content, ReturnDataBaseJson.class);
                        if (returnData.code==0) {
                            handler.sendEmptyMessage(SEND_VERIFICATION);
                        } else {
                            handler.sendEmptyMessage(GET_CODE_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_CODE_FAILED);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(GET_CODE_FAILED);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 计时任务
     */
    private class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so it only posts message 1 and leaves the view update to
         * the handler.
         */
        @Override
        public void run() {
            // 需要做的事:发送消息
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Once the activity has been collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PhoneVerificationActivity> mActivity;

        public MyHandler(PhoneVerificationActivity activity) {
            mActivity = new WeakReference<PhoneVerificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            } else {
                PhoneVerificationActivity activity = mActivity.get();
                switch (msg.what) {
                    case GET_CODE_FAILED:
                        activity.dismissProgressDialog();
                        Toast.makeText(activity, R.string.get_verify_failure,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case CHECK_CODE_TIMEOUT:
                        activity.dismissProgressDialog();
                        Toast.makeText(activity,
                                R.string.request_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case 107:
                        activity.dismissProgressDialog();
                        Toast.makeText(activity, DecodeException.checkCode(107), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Shows the remaining seconds while sTag is 0 or more. Once it goes
                        // negative, the label is restored and the button is enabled. The task
                        // keeps ticking afterwards, and each extra tick just repeats this branch.
                        if (activity.sTag < 0) {
                            activity.btnReAcquisition.setText(activity.getString(R.string.registered_reAcquisition));
                            activity.btnReAcquisition.setEnabled(true);
                        } else {
                            String sAgeFormat = activity.getString(R.string.registered_reAcquisition_second);
                            activity.btnReAcquisition.setText(String.format(sAgeFormat, activity.sTag));
                            activity.btnReAcquisition.setEnabled(false);
                        }
                        activity.sTag--;
                        break;
                    case 0:
                        //验证码校验成功，跳转页面
                        activity.dismissProgressDialog();
                        // Mode 0 opens ResetPasswordActivity with the phone as loginName. Mode 1
                        // opens SetPasswordActivity with the account. Mode 2 returns RESULT_OK to
                        // the caller. Each mode closes this screen.
                        switch (activity.vTag) {
                            case 0:
                                Intent intent = new Intent(activity,
                                        ResetPasswordActivity.class);
                                intent.putExtra("loginName", activity.phone);
                                activity.startActivity(intent);
                                activity.finish();
                                break;
                            case 1:
                                Intent intent1 = new Intent(activity, SetPasswordActivity.class);
                                intent1.putExtra("braceletAccountEntity", activity.braceletAccountEntity);
                                activity.startActivity(intent1);
                                activity.finish();
                                break;
                            case 2:
                                activity.setResult(RESULT_OK);
                                activity.finish();
                        }
                        break;
                }
            }
        }
    }

}

/*
 * Checks the verification code the user types for an email account against the server, then opens
 * password reset or password setup. preInitView runs first and reads the mode (vTag) and the
 * address from the launching Intent. onClick checks the input and the network and shows a progress
 * dialog. It then starts a worker thread that calls the server and posts one result code to the
 * handler. The handler runs on the main thread, closes the dialog, and either moves to the next
 * screen or shows an error toast. vTag, email and braceletAccountEntity are written before the
 * request and read by both the worker and the handler.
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
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.DecodeException;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.view.ClearEditText;

import java.lang.ref.WeakReference;

/**
 * 邮箱验证界面
 * 
 *
 */
public class MailVerificationActivity extends BaseActivity {
	/**
	 * Result code for failures other than 107. The worker sends it for an empty response, an
	 * unexpected server code or any exception, and the handler shows request_fail for it.
	 */
	private static final int CHECK_CODE_TIMEOUT=1001;
	//重置密码，TAG=0 ，注册验证，TAG=1
	private int vTag=0;
	private Button baseback;
	private ClearEditText inputEdt;
	private RelativeLayout nextLayout;
	/**
	 * Sent to the server as regInfo. It comes from the account entity in registration mode and
	 * from a plain string extra otherwise.
	 */
	private String email;
	/**
	 * Only set in registration mode (vTag 1), where it is passed on to SetPasswordActivity.
	 */
	private AccountInfo braceletAccountEntity;
	
	/**
	 * Created during field initialisation, so the handler binds to the Looper of the thread that
	 * builds the activity, and handleMessage runs there.
	 */
	private Handler handler=new MyHandler(this);

	
	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a closed screen
	 * in memory. Messages that arrive after the activity is collected are ignored.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<MailVerificationActivity> mActivity;
        
        public MyHandler(MailVerificationActivity activity){
            mActivity =new WeakReference<MailVerificationActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(mActivity.get()!=null){
            	MailVerificationActivity activity=mActivity.get();
				switch (msg.what) {
				case 0:// 请求成功
					activity.dismissProgressDialog();
					// Both branches finish this screen after starting the next one, so Back does
					// not return to the code entry.
					switch (activity.vTag) {
					// 重置密码
					case 0:
						Intent intent1=new Intent(activity,ResetPasswordActivity.class);
						intent1.putExtra("loginName", activity.email);
						activity.startActivity(intent1);
						activity.finish();
						break;
					// 注册验证码
					case 1:
						Intent intent2=new Intent(activity,SetPasswordActivity.class);
						intent2.putExtra("braceletAccountEntity", activity.braceletAccountEntity);
						activity.startActivity(intent2);
						activity.finish();
						break;
					default:
						break;
					}
					break;
				case CHECK_CODE_TIMEOUT:
					activity.dismissProgressDialog();
					Toast.makeText(activity, R.string.request_fail, Toast.LENGTH_SHORT).show();
					break;
				// Server code 107 gets its own message text from DecodeException.checkCode rather
				// than the generic failure text.
				case 107:
					activity.dismissProgressDialog();
					Toast.makeText(activity, DecodeException.checkCode(107), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
            }
        }
	}
	
	@Override
	protected int getResId() {
		return R.layout.activity_mail_verificaion;
	}
	
	
	@Override
	protected void initView() {
		baseback=(Button) findViewById(R.id.baseback);
		inputEdt=(ClearEditText) findViewById(R.id.inputEdt);
		nextLayout=(RelativeLayout) findViewById(R.id.nextLayout);
	}
 
	@Override
	protected void initViewListener() {
		baseback.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.baseback:
			onBackPressed();
			break;
		case R.id.nextLayout:
			// An empty code is rejected here, before any network check or request.
			if(TextUtils.isEmpty(inputEdt.getText().toString())){
				Toast.makeText(this, getString(R.string.verify_code_notnull), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CommonMethod.isNetworkAccessiable(mContext)) {
				Toast.makeText(mContext,R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog(getString(R.string.verifyCode_reading_title), getString(R.string.verifyCode_reading), false);
			// The network call runs off the main thread, and its outcome reaches the UI only
			// through the handler.
			new Thread() {
				public void run() {
					try {
						String url = ServiceUrlsUtil.getInstance(MailVerificationActivity.this).search("client.valid_verify_code");
						ValidVerifyCodeJson info=new ValidVerifyCodeJson();
						info.regInfo=email;
						info.verifyCode=inputEdt.getText().toString();
						// vTag tells the server which flow the code belongs to: 0 for password
						// reset, 1 for registration.
						info.type=vTag;
						String content = BraceletHelper.getInstance().validVerifyCode(url, info);
						if(!TextUtils.isEmpty(content)){
							ReturnDataBaseJson returnData = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(content,ReturnDataBaseJson.class);
							// Maps the server code to a handler message. For example, 0 goes to 0
							// (navigate), 107 goes to 107, and any other code such as 5 goes to
							// CHECK_CODE_TIMEOUT.
							if (returnData.code == 0) {// 请求成功
								handler.sendEmptyMessage(0);
							} else if (returnData.code == 107) {
								handler.sendEmptyMessage(107);
							} else {
								handler.sendEmptyMessage(CHECK_CODE_TIMEOUT);
							}
						}else {
							handler.sendEmptyMessage(CHECK_CODE_TIMEOUT);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(CHECK_CODE_TIMEOUT);
						e.printStackTrace();
					}
				}
			}.start();
			break;
		}
	}

	@Override
	protected void preInitView() {
		// The mode is read from the extra named "PhoneVerificationActivity" and defaults to 0 when
		// it is absent.
		vTag=getIntent().getIntExtra("PhoneVerificationActivity", 0);
		switch (vTag) {
		case 1:
			braceletAccountEntity=(AccountInfo) getIntent().getSerializableExtra("data");
			email=braceletAccountEntity.accountName;
			break;
		// Any mode other than 1 becomes 0, so the handler only ever sees 0 or 1. In this mode the
		// "data" extra is read as the email string instead of an AccountInfo.
		default:
			vTag=0;
			email=getIntent().getStringExtra("data");
			break;
		}
	}
}

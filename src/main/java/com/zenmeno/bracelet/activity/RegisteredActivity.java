/*
 * Runs the first step of sign-up. The user enters a phone number or email, picks a country,
 * accepts the terms and asks for a verification code. registeredOperation runs local checks in
 * order and, only when all pass, starts a background request. That thread reports each outcome by
 * posting a NetworkEvent on EventBus. For code 0, the event's finish listener dismisses the
 * progress dialog, opens the phone or mail verification screen with the account entity, and closes
 * this screen. braceletAccountEntity carries the nation code from the country picker and the typed
 * account name to both the request and the next screen.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.VerifyCodeJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;

public class RegisteredActivity extends BaseActivity {
	
	private Button baseback;
	private ClearEditText inputEdt;
	private CheckBox agreeCheck;
	private TextView urlString;
	private RelativeLayout nextLayout;
	private RelativeLayout countryLayout;
	private TextView countryTxt;
	/**
	 * Holds the nation code and account name shared by the request and the verification screen.
	 */
	private AccountInfo braceletAccountEntity;

	@Override
	protected void preInitView() {
		Remember.putString("is_goto_register", "no");// 没有注册成功，就不能登录
		braceletAccountEntity = new AccountInfo();
	}
	
	@Override
	protected int getResId() {
		return R.layout.activity_registered;
	}
	
	@Override
	protected void initView() {
		baseback = (Button) findViewById(R.id.baseback);
		inputEdt = (ClearEditText) findViewById(R.id.inputEdt);
		agreeCheck = (CheckBox) findViewById(R.id.agreeCheck);
		urlString = (TextView) findViewById(R.id.urlString);
		// Underlines the terms link text and turns on anti-aliasing for its paint.
		urlString.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		urlString.getPaint().setAntiAlias(true);
		nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
		countryLayout = (RelativeLayout) findViewById(R.id.countryLayout);
		countryTxt = (TextView) findViewById(R.id.countryTxt);
		// Nation code used when the user never opens the country picker; onActivityResult replaces
		// it.
		braceletAccountEntity.nationCode = 143;
	}

	@Override
	protected void initViewListener() {
		baseback.setOnClickListener(this);
		urlString.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		
	}

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		switch (tag) {
		case R.id.baseback:
			finish();
			break;
		case R.id.nextLayout:
			registeredOperation();
			break;
		case R.id.countryLayout:
			Intent intent = new Intent(this, CountryListActivity.class);
			// This is the only startActivityForResult call here, so any RESULT_OK that
			// onActivityResult receives is taken as a country choice.
			startActivityForResult(intent, 0);
			break;
		case R.id.urlString:
			Intent it = new Intent(mContext, ShowWebViewActivity.class);
			it.putExtra("type", 0);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order: empty input, email or mobile format, terms accepted, network
	 * available. The first one that fails shows a toast and stops. The progress dialog opens only
	 * when all pass and is dismissed in the success listener.
	 */
	private void registeredOperation(){
		if(TextUtils.isEmpty(inputEdt.getText().toString())){
			Toast.makeText(this, R.string.phone_or_email_null, Toast.LENGTH_SHORT).show();
		}else {
			boolean isEmail = CommonMethod.checkEmail(inputEdt.getText().toString());
			// Both tests run independently, and the call proceeds if either is true; if both are
			// true, the phone screen is chosen later.
			boolean isPhone = CommonMethod.isMobileNO2Contact(inputEdt.getText().toString());
			if(isEmail || isPhone){
				if(!agreeCheck.isChecked()){
					Toast.makeText(this, R.string.clause_agree, Toast.LENGTH_SHORT).show();
				}else {
					if (!CommonMethod.isNetworkAccessiable(mContext)) {
						Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
					}else {
						showProgressDialog(getResources().getString(R.string.send_verifyCode_title), getResources().getString(R.string.send_verifyCode_reading), false);
						registeredNetworkOperation(isEmail, isPhone);
					}
				}
			}else {
				Toast.makeText(this, R.string.phone_or_email_form_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void registeredNetworkOperation(final boolean isEmail, final boolean isPhone){
		new Thread(){
			public void run() {
				braceletAccountEntity.accountName = inputEdt.getText().toString();
				try {
					VerifyCodeJson info = new VerifyCodeJson();
					info.regInfo = braceletAccountEntity.accountName;
					info.type = 1;
					info.nationCode = braceletAccountEntity.nationCode;
					String content = BraceletHelper.getInstance().sendVerifyCode(mContext, info);
					if(!TextUtils.isEmpty(content)){
						ReturnDataBaseJson returnData = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(content, ReturnDataBaseJson.class);
						// Codes 400, 109, 111 and 407 are forwarded unchanged for the event's
						// receiver to present. Any other code, an empty response and an exception
						// all post the same get_verify_failure text. Only code 0 carries a finish
						// listener.
						switch (returnData.code) {
						case 0:
							EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, returnData.code, new NetworkEvent.OnFinishedListener() {

								@Override
								public void onFinish() {
									dismissProgressDialog();
									Intent intent = new Intent();
									intent.putExtra("PhoneVerificationActivity", 1);
									intent.putExtra("data", braceletAccountEntity);
									// isPhone is tested first, and registeredOperation only calls
									// this when at least one of the two flags is true.
									if(isPhone){
										intent.setClass(mContext, PhoneVerificationActivity.class);
									}else if (isEmail){
										intent.setClass(mContext, MailVerificationActivity.class);
									}
									startActivity(intent);
									// Closing here means going back from the verification screen
									// does not return to this form.
									finish();
								}
							}));
							break;
						case 400:
							EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, returnData.code));
							break;
						case 109:
							EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, returnData.code));
							break;
						case 111:
							EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, returnData.code));
							break;
						case 407:
							EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, returnData.code));
							break;
						default:
							EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, getString(R.string.get_verify_failure)));
							break;
						}
					}else {
						EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, getString(R.string.get_verify_failure)));
					}
				} catch (Exception e) {
					EventBus.getDefault().post(new NetworkEvent(RegisteredActivity.this, getString(R.string.get_verify_failure)));
					ShowLog.e(e);
				}
			};
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied, and countryId must be a numeric string for parseInt
		// to succeed.
		if(resultCode == RESULT_OK){
			braceletAccountEntity.nationCode = Integer.parseInt(data.getStringExtra("countryId"));
			ShowLog.i("onActivityResult", "braceletAccountEntity.nationCode = " + braceletAccountEntity.nationCode);
			countryTxt.setText(data.getStringExtra("country"));
		}
	}
	
}

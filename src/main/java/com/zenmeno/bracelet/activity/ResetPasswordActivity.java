/*
 * Runs the final step of a password reset for the login name passed in the intent. Local checks on
 * the two password fields gate a background request that sends the MD5 of the new password to the
 * URL looked up for "client.reset_password". The outcome is posted as a NetworkEvent on EventBus.
 * On code 0, the finish listener dismisses the progress dialog and writes the new password to the
 * local account record if one exists. It also updates the saved current-account password when the
 * reset account is the active one, then closes the screen.
 */
package com.zenmeno.bracelet.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SignatureTool;
import com.zenmeno.bracelet.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;

public class ResetPasswordActivity extends BaseActivity{

	private InputMethodManager imm;
	private ClearEditText inputNewPwdEdt;
	private ClearEditText inputRePwdEdt;
	private RelativeLayout completeLayout;
	/**
	 * Used both as the server-side account in the request and as the key for the local account
	 * lookup.
	 */
	private String loginName;
			
	
	@Override
	protected int getResId() {
		return R.layout.activity_resetpwd;
	}

	@Override
	protected void preInitView() {
		loginName = getIntent().getStringExtra("loginName");
		ShowLog.i("preInitView", "loginName = " + loginName);
	}
	
	@Override
	protected void initView() {
		inputNewPwdEdt = (ClearEditText) findViewById(R.id.inputNewPwdEdt);
		inputRePwdEdt = (ClearEditText) findViewById(R.id.inputRePwdEdt); 
		completeLayout = (RelativeLayout) findViewById(R.id.completeLayout);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initViewListener() {
		completeLayout.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setText(R.string.writepassword);
		showHead.setTextColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		  int tag = v.getId();
		  switch (tag) {
		    case R.id.baseback:
		      finish();
			  break;
			case R.id.completeLayout:
				  // The keyboard is hidden whichever check later fails.
				  imm.hideSoftInputFromWindow(inputRePwdEdt.getWindowToken(), 0);
				  String newPwd = inputNewPwdEdt.getText().toString();
				  String repeatPwd = inputRePwdEdt.getText().toString();
				  // Checks run in order: empty, length 6 to 20 inclusive, both entries equal,
				  // network available. For example, "abc12" (5 characters) is rejected, and
				  // "abc123" passes the length check.
				  if (TextUtils.isEmpty(newPwd)){
					  Toast.makeText(this,this.getResources().getString(R.string.psw_not_null), Toast.LENGTH_SHORT).show();
				  }else if(newPwd.length() < 6 || newPwd.length() > 20){
					  Toast.makeText(this, this.getResources().getString(R.string.password_illegal), Toast.LENGTH_SHORT).show();
				  }else if (!repeatPwd.equals(newPwd)){
						Toast.makeText(this, this.getResources().getString(R.string.psw_not_same), Toast.LENGTH_SHORT).show();
					}else if(!CommonMethod.isNetworkAccessiable(this)){
						Toast.makeText(this, this.getResources().getString(R.string.net_off), Toast.LENGTH_SHORT).show();
					}else{
						showProgressDialog(getResources().getString(R.string.please_wait), getResources().getString(R.string.pleasewaiting), false);
						resetPwdOperation(newPwd);
					}
			default:
			  break; 
			}
	}
	
	private void resetPwdOperation(final String newPwd){
			  new Thread(){
				  @Override
				  public void run() {
					try {
						 String url = ServiceUrlsUtil.getInstance(ResetPasswordActivity.this).search("client.reset_password");
						 // Only the MD5 digest of the new password goes to the server.
						 String newMd5 = SignatureTool.signByMD5(newPwd);
						 String content = BraceletHelper.getInstance().resetPassword(url, loginName, newMd5);
						 if (!TextUtils.isEmpty(content)) {
							 ReturnDataBaseJson returnData = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(content,ReturnDataBaseJson.class);
							 // Codes 400 and 406 are forwarded unchanged; any other code, an empty
							 // response and an exception all post the net_off text.
							 switch (returnData.code) {
								case 0:
									EventBus.getDefault().post(new NetworkEvent(ResetPasswordActivity.this, returnData.code, new NetworkEvent.OnFinishedListener() {
										@Override
										public void onFinish() {
											dismissProgressDialog();
											AccountInfo braceletAccountEntity = BraceletSql.getInstance(mContext).getAccountInfoByName(loginName,0);
											// A record with an empty accountName counts as absent
											// locally, so nothing is written. Otherwise the value
											// re-read from the new-password field is saved.
											if(!TextUtils.isEmpty(braceletAccountEntity.accountName)){//本地有该账户数据时才更新
												braceletAccountEntity.password = inputNewPwdEdt.getText().toString();
												BraceletSql.getInstance(mContext).updateAccount(braceletAccountEntity);
											}
											// The saved password of the current account changes
											// only when the reset account's name equals
											// AppConstants.ACCOUNT_NAME.
											if(AppConstants.ACCOUNT_NAME.equals(braceletAccountEntity.accountName)){
												AccountManagerUtil.saveCurAccountPassword(inputNewPwdEdt.getText().toString());
											}
											finish();
										}
									}));
									break;
								case 400:
									EventBus.getDefault().post(new NetworkEvent(ResetPasswordActivity.this, returnData.code));
									break;
								case 406:
									EventBus.getDefault().post(new NetworkEvent(ResetPasswordActivity.this, returnData.code));
									break;
								default:
									EventBus.getDefault().post(new NetworkEvent(ResetPasswordActivity.this, getString(R.string.net_off)));
									break;
							}
						 }else {
							 EventBus.getDefault().post(new NetworkEvent(ResetPasswordActivity.this, getString(R.string.net_off)));
						 }
					} catch (Exception e) {
						EventBus.getDefault().post(new NetworkEvent(ResetPasswordActivity.this, getString(R.string.net_off)));
						ShowLog.e(e);
					}
				}
		  }.start();
	}
	
}

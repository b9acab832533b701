/*
 * Changes the signed-in account's password. onClick hides the keyboard, checks the old password
 * against the remembered one, checks the new password's length and its repeat, and checks the
 * network. It then calls modifyPwdOperation, which sends MD5 digests of both passwords on a worker
 * thread. On success the worker updates the local database row and the cached password before
 * posting message 0. The main-thread handler closes the progress dialog and either finishes with a
 * success toast or shows an error for the code it received.
 */
package com.zenmeno.bracelet.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.DecodeException;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SignatureTool;
import com.zenmeno.bracelet.view.ClearEditText;

import java.lang.ref.WeakReference;

/**
 * 修改密码
 * 
 *
 */
public class ModifyPasswordActivity extends BaseActivity {
	
	/**
	 * Sent for an empty response or any exception. The handler matches it with the literal 1001,
	 * so the two values must stay equal.
	 */
	private static final int RESET_PASSWORD_TIMEOUT = 1001;
	private ClearEditText oldPwdEdt;
	private ClearEditText newPwdEdt;
	private ClearEditText repeatPwdEdt;
	private Button baseback;
	private RelativeLayout completeLayout;
	/**
	 * Used by both buttons to close the soft keyboard before leaving or submitting.
	 */
	private InputMethodManager imm;
	/**
	 * Created during field initialisation, so handleMessage runs on the thread that builds the
	 * activity.
	 */
	private Handler handler=new MyHandler(this);
	
	/**
	 * Static with a weak reference, so pending messages do not keep a finished activity alive;
	 * messages for a collected activity are dropped.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<ModifyPasswordActivity> mActivity;
        
        public MyHandler(ModifyPasswordActivity activity){
            mActivity =new WeakReference<ModifyPasswordActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(mActivity.get()!=null){
            	ModifyPasswordActivity modifyPasswordActivity=mActivity.get();
				switch (msg.what) {
				case 0:// 请求成功
					modifyPasswordActivity.dismissProgressDialog();
					Toast.makeText(modifyPasswordActivity, modifyPasswordActivity.getString(R.string.pwd_change_success),Toast.LENGTH_SHORT).show();
					// Finishes only on success; every error case leaves the form open so the user
					// can retry.
					modifyPasswordActivity.finish();
					break;
				case 1001:
					modifyPasswordActivity.dismissProgressDialog();
					Toast.makeText(modifyPasswordActivity, R.string.net_off,Toast.LENGTH_SHORT).show();
					break;
				// Catch-all for server codes other than 0, 102 and 1023, with text from
				// DecodeException.checkCode.
				case 11111:
					modifyPasswordActivity.dismissProgressDialog();
					Toast.makeText(modifyPasswordActivity, DecodeException.checkCode(11111),Toast.LENGTH_SHORT).show();
					break;
				case 1023:
					modifyPasswordActivity.dismissProgressDialog();
					Toast.makeText(modifyPasswordActivity,DecodeException.checkCode(1023),Toast.LENGTH_SHORT).show();
					break;
				case 102:
					modifyPasswordActivity.dismissProgressDialog();
					Toast.makeText(modifyPasswordActivity, DecodeException.checkCode(102),Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
            }
        }
	
	}
	
	@Override
	protected int getResId() {
		return R.layout.activity_modifypwd;
	}

	@Override
	protected void preInitView() {
		
	}

	@Override
	protected void initView() {
		oldPwdEdt=(ClearEditText) findViewById(R.id.oldPwdEdt);
		newPwdEdt=(ClearEditText) findViewById(R.id.newPwdEdt);
		repeatPwdEdt=(ClearEditText) findViewById(R.id.repeatPwdEdt);
		baseback=(Button) findViewById(R.id.baseback);
		completeLayout=(RelativeLayout) findViewById(R.id.completeLayout);
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
	}

	@Override
	protected void initViewListener() {
		completeLayout.setOnClickListener(this);
		baseback.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.baseback:
			// The window token belongs to the whole window, so hiding through repeatPwdEdt closes
			// the keyboard whichever field had focus.
			imm.hideSoftInputFromWindow(repeatPwdEdt.getWindowToken(), 0);
			finish();
			break;
		case R.id.completeLayout:
			imm.hideSoftInputFromWindow(repeatPwdEdt.getWindowToken(), 0);
			final String oldPwd=oldPwdEdt.getText().toString();
			final String newPwd=newPwdEdt.getText().toString();
			final String repeatPwd=repeatPwdEdt.getText().toString();
			// The old password is compared locally by exact string equality with the value stored
			// under "accountPassword", before any request is made.
			String password=Remember.getString("accountPassword", "");
			if(!oldPwd.equals(password)){
				Toast.makeText(this, getResources().getString(R.string.Password_error),Toast.LENGTH_SHORT).show();
				return;
			}
			// Empty is tested before length so the user gets the specific empty-password message.
			if(TextUtils.isEmpty(newPwd)){
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.psw_not_null),Toast.LENGTH_SHORT).show();
				return;
			}
			// Bounds are inclusive: 6 and 20 characters pass, while 5 or 21 are rejected.
			if(newPwd.length()<6||newPwd.length()>20){
				Toast.makeText(this, getResources().getString(R.string.password_illegal), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!repeatPwd.equals(newPwd)){
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.psw_not_same),Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CommonMethod.isNetworkAccessiable(this)) {
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.net_off),
						Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog(getResources().getString(R.string.please_wait),
					getResources().getString(R.string.pleasewaiting), false);
			modifyPwdOperation(oldPwd,newPwd);
			break;
		}
	}
	
	/**
	 * Receives the raw old and new passwords; hashing happens inside the worker thread.
	 */
	private void modifyPwdOperation(final String pwd,final String newPwd){
		new Thread(){
			public void run() {
				try {
					String url = ServiceUrlsUtil.getInstance(ModifyPasswordActivity.this).search("client.change_password");
					// The server gets MD5 digests from SignatureTool, never the typed text.
					String mPwd=SignatureTool.signByMD5(pwd);
					String nPwd=SignatureTool.signByMD5(newPwd);
					String content = BraceletHelper.getInstance().GetChangePassword(url, mPwd, nPwd);
					if (!TextUtils.isEmpty(content)) {
						ReturnDataBaseJson returnData = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(content,ReturnDataBaseJson.class);
						if (returnData.code == 0) {// 请求成功
							// The local account row, looked up by AppConstants.CUR_ACCOUNT_ID, and
							// the cached password are both updated with the raw new password
							// before message 0 is sent. Both stores therefore hold the new value
							// by the time the screen closes.
							AccountInfo info=BraceletSql.getInstance(mContext).getAccountInfoById(AppConstants.CUR_ACCOUNT_ID);
							info.password =newPwd;
							//用户本地密码修改
							BraceletSql.getInstance(mContext).updateAccount(info);
							//缓存中的密码修改
							AccountManagerUtil.saveCurAccountPassword(newPwd);
							handler.sendEmptyMessage(0);
						}else if(returnData.code == 102){
							handler.sendEmptyMessage(102);
						}else if(returnData.code == 1023){
							handler.sendEmptyMessage(1023);
						}else{
							handler.sendEmptyMessage(11111);
						}
					}else {
						handler.sendEmptyMessage(RESET_PASSWORD_TIMEOUT);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(RESET_PASSWORD_TIMEOUT);					
					e.printStackTrace();
				}
			}
		}.start();
	}
 	
}

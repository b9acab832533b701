/*
 * Completes account registration. The user enters and confirms a new password for the AccountInfo
 * passed in the intent, and the account is registered together with the locally stored bracelet
 * users. registeredOperation validates the input on the UI thread and starts a worker thread that
 * builds the request, calls BraceletHelper.getUserRegister and parses the JSON reply. On code 0 it
 * writes the server-assigned ids into the local database through saveDataToSqlite and logs in with
 * LoginAsyncTask; the login callback then posts a NetworkEvent whose finish listener opens the
 * main screen for the current device type. Other outcomes post a NetworkEvent that carries a
 * failure message.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.activity.main.MainBodyFatActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.activity.main.MainTonometerActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.AccountInfoJsonByRegistered;
import com.zenmeno.bracelet.entity.json.RegisteredReturnBracleteUserJson;
import com.zenmeno.bracelet.entity.json.RegisteredReturnDataJson;
import com.zenmeno.bracelet.entity.json.RegisteredReturnJson;
import com.zenmeno.bracelet.entity.json.RegisteredReturnMeterUserJson;
import com.zenmeno.bracelet.entity.json.RegisteredReturnScaleUserJson;
import com.zenmeno.bracelet.entity.json.UserInfoJsonByRegistered;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SignatureTool;
import com.zenmeno.bracelet.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SetPasswordActivity extends BaseActivity {
	private final static String TAG = "SetPasswordActivity";
	//传递过来的Bracelet账户对象
	private AccountInfo braceletAccountEntity;

	private ClearEditText inputNewPwdEdt;
	private ClearEditText inputRePwdEdt;
	private RelativeLayout completeLayout;
	
	@Override
	protected int getResId() {
		return R.layout.activity_resetpwd;
	}
	
	@Override
	protected void preInitView() {
		// Shared by validation, the worker thread, saveDataToSqlite and the login step; its
		// password field is filled only after validation passes.
		braceletAccountEntity = (AccountInfo) getIntent().getSerializableExtra("braceletAccountEntity");
	}

	@Override
	protected void initView() {
		inputNewPwdEdt = (ClearEditText) findViewById(R.id.inputNewPwdEdt);
		inputRePwdEdt = (ClearEditText) findViewById(R.id.inputRePwdEdt);
		completeLayout = (RelativeLayout) findViewById(R.id.completeLayout);
	}

	@Override
	protected void initViewListener() {
		completeLayout.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// Restyles the BaseActivity header as a white bar with a light back icon and a black
		// title.
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setText(R.string.setPwd);
		showHead.setTextColor(Color.BLACK);
	}
	
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch(resId){
		case R.id.completeLayout:
			registeredOperation();
			break;
		default:
			break;
		}
	}
	
	private void registeredOperation(){
		String newPwd = inputNewPwdEdt.getText().toString();
		String rePwd = inputRePwdEdt.getText().toString();
		// Checks run in this order: empty password, then missing or unequal confirmation, then
		// length outside 6 to 20 characters, then no network. The first failure shows its toast
		// and stops; for example "abc" typed twice passes the match check but fails the length
		// check.
		if(TextUtils.isEmpty(newPwd)){
			Toast.makeText(this, getString(R.string.psw_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(rePwd) || !newPwd.equals(rePwd)){
			Toast.makeText(this, getString(R.string.psw_not_same), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!(newPwd.length() >= 6 && newPwd.length() <= 20)){
			Toast.makeText(this, getString(R.string.password_illegal), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonMethod.isNetworkAccessiable(mContext)) {
			Toast.makeText(mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog cannot be cancelled, so the user waits until the finish listener in
		// loginOperation dismisses it.
		showProgressDialog(getString(R.string.please_wait), getString(R.string.registered_reading), false);
		// Held in plain form: it is passed through SignatureTool.signByMD5 for the register
		// request and sent unchanged in the login request.
		braceletAccountEntity.password = newPwd;
		registeredNetworkOperation();
	}
	
	private void registeredNetworkOperation(){
		// Network and database work run off the UI thread; results reach the UI only through
		// EventBus events.
		new Thread(){
			public void run() {
				try {
					AccountInfoJsonByRegistered info = new AccountInfoJsonByRegistered();
					info.regInfo = braceletAccountEntity.accountName;
					info.password = SignatureTool.signByMD5(braceletAccountEntity.password);
					info.nationCode = braceletAccountEntity.nationCode;
					// The bracelet list must exist before setBraceletInfoToRegisteredInfo appends
					// to it; meter and scale users are sent as empty lists.
					info.braceletUsers = new ArrayList<UserInfoJsonByRegistered>();
					setBraceletInfoToRegisteredInfo(info);//将本地用户信息加入info参数中
					info.meterUsers = new ArrayList<>();
					info.scaleUsers = new ArrayList<>();
					String returnStr = BraceletHelper.getInstance().getUserRegister(mContext,info);
					if(!TextUtils.isEmpty(returnStr)){
						// The reply's code picks the path: 0 means registered, and any other value
						// passes the server's message on to the event.
						RegisteredReturnDataJson returnData = (RegisteredReturnDataJson) JsonUtils.parseJson2Obj(returnStr, RegisteredReturnDataJson.class);
						switch (returnData.code) {
						case 0://注册成功	
							saveDataToSqlite(returnData.data);
							loginOperation();
							break;
						default:							
							EventBus.getDefault().post(new NetworkEvent(SetPasswordActivity.this, returnData.message));//message服务器返回的注册失败字符串
							break;
						}
					}else{
						// An empty reply and any exception, including a JSON parse failure, both
						// report the register_failure string.
						EventBus.getDefault().post(new NetworkEvent(SetPasswordActivity.this, getString(R.string.register_failure)));
					}
		
				} catch (Exception e) {
					EventBus.getDefault().post(new NetworkEvent(SetPasswordActivity.this, getString(R.string.register_failure)));
					ShowLog.e(e);
				}
			};
		}.start();
	}

	/**
	 * Copies each local bracelet user into the request as a UserInfoJsonByRegistered and returns
	 * the id of the last user tagged as main, or 0 if none is tagged.
	 */
	private long setBraceletInfoToRegisteredInfo(AccountInfoJsonByRegistered info){
		long mainId = 0;
		List<UserInfo> braceletInfoList = BraceletSql.getInstance(mContext).getAllUserInfo(0);
		// When no local users exist, a basic user is created first and the list is read again, so
		// the request is built from that default user.
		if(braceletInfoList.isEmpty()){
			AccountManagerUtil.resetBasicUserInfo(mContext);
			braceletInfoList = BraceletSql.getInstance(mContext).getAllUserInfo(0);
		}
		for(UserInfo user:braceletInfoList){
			UserInfoJsonByRegistered tempUser = new UserInfoJsonByRegistered();
			tempUser.id = (int) user.userId;
			tempUser.braceletName = user.braceletName;
			tempUser.braceletName = user.braceletName;
			tempUser.braceletAddr = user.braceletAddr;
			// A user with no bracelet address, whether null or empty, is sent with an empty
			// bracelet name.
			if((tempUser.braceletAddr == null) || ("".equals(tempUser.braceletAddr))){
				tempUser.braceletName = "";
			}
			tempUser.remarksName = user.braceletRemarksName;
			tempUser.sex = user.sex;
			tempUser.age = user.age;
			tempUser.height = user.height;
			tempUser.height_e = user.height_e;
			tempUser.weight = user.weight;
			tempUser.weight_e = user.weight_e;
			tempUser.menstruationDate = user.menstruationDate;
			tempUser.menstruationDays = user.menstruationDays;
			tempUser.menstruationCycle = user.menstruationCycle;

			tempUser.sportsTarget = user.sportsTarget;
			tempUser.sleepTarget = user.sleepTarget;
			tempUser.mileageTarget = user.mileageTarget;
			tempUser.calorieTarget = user.calorieTarget;
			tempUser.unitTag = user.unitTag;

			tempUser.preAltType = user.preAltType;
			tempUser.isMain = user.mainUserTag;
			tempUser.braceletType = user.braceletType;
			tempUser.stepLength = user.stepLength;
			tempUser.stepLength_e = user.stepLength_e;
			tempUser.runStepLength = user.runStepLength;
			tempUser.runStepLength_e = user.runStepLength_e;
			tempUser.timeFormat = user.timeFormat;
			tempUser.firmwareVersion = user.firmwareVersion;

			// If several users carry the main tag, the last one in the list sets mainId.
			if(user.mainUserTag == 1){
				mainId = user.userId;
			}
			info.braceletUsers.add(tempUser);	
		}
		return mainId;	
	}
	
	//注册成功后进行登录操作
	private void loginOperation() {
		UserLoginRequestBody userLoginRequestBody = new UserLoginRequestBody();
		userLoginRequestBody.loginName = braceletAccountEntity.accountName;
		userLoginRequestBody.password = braceletAccountEntity.password;
		// Logs in under the account name with the plain password that was just registered;
		// LoginAsyncTask reports back through the callback below.
		new LoginAsyncTask(mContext, braceletAccountEntity.accountName, 0, userLoginRequestBody, new LoginAsyncTask.LoginCompleteCallback() {
			@Override
			public void onPreLogin() {
				
			}
			@Override
			public void onPostLogin(int result) {
				// Only result 0 marks the login as successful, but the event below is posted in
				// either case, so the page moves on to the main screen whatever the result.
				if(result == 0){
					//request success
					//修改全局变量的登录状态
					LoginActivity.isLoginSuccess = true;
				}
				EventBus.getDefault().post(new NetworkEvent(SetPasswordActivity.this, 0, new NetworkEvent.OnFinishedListener() {
					
					@Override
					public void onFinish() {
						dismissProgressDialog();
						// Any existing device service connection is dropped first, and the main
						// page is flagged as being opened for the first time.
						if (BraceletApp.getService() != null) {
							BraceletApp.getService().disconnect();
							MainActivity.firstTimeToMainPage = true;
						}
						Intent intent = new Intent();
						// AppConstants.braceletType values 0 to 3 select the S3, G1, body fat or
						// tonometer main screen.
						if (0 == AppConstants.braceletType) {
							intent.setClass(mContext, MainBraceletS3Activity.class);
						} else if (1 == AppConstants.braceletType) {
							intent.setClass(mContext, MainBraceletG1Activity.class);
						} else if (2 == AppConstants.braceletType) {
							intent.setClass(mContext, MainBodyFatActivity.class);
						} else if (3 == AppConstants.braceletType) {
							intent.setClass(mContext, MainTonometerActivity.class);
						}
						// CLEAR_TOP removes the activities above an existing instance of the
						// chosen screen, and finish closes this page as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}));
			}
		}).execute();//new LoginAsyncTask
	}

	/**
	 * Maps the server reply onto local rows. The main bracelet user supplies the account and user
	 * ids that are stored with the account. Every bracelet, scale and meter user has its server id
	 * written to the local row that matches its clientId.
	 */
	private void saveDataToSqlite(RegisteredReturnJson registeredJson){
		for(RegisteredReturnBracleteUserJson braceletJson : registeredJson.braceletUsers){
			if(braceletJson.isMain == 1){
				braceletAccountEntity.accountId = braceletJson.mbUserId;
				braceletAccountEntity.userId = braceletJson.bUserId;
				// Auto upload is turned on only when the default locale's language contains "zh".
				if(Locale.getDefault().getLanguage().contains("zh")){
					braceletAccountEntity.isAutoUpload = 1;
				}else{
					braceletAccountEntity.isAutoUpload = 0;
				}
				// Inserted once for each main user in the reply, before the id update for that
				// user.
				BraceletSql.getInstance(this).insertAccount(braceletAccountEntity);
			}
			ShowLog.i("SetPasswordActivity", "json.bUserId = " + braceletJson.bUserId +",json.clientId="+braceletJson.clientId);
			// Runs for every bracelet user, main or not, linking the local clientId to the
			// server's bUserId and mbUserId.
			BraceletSql.getInstance(mContext).updateAllUserId(braceletJson.clientId, braceletJson.bUserId, braceletJson.mbUserId);
		}
		for(RegisteredReturnScaleUserJson scaleJson : registeredJson.scaleUsers){
			ShowLog.i("SetPasswordActivity", "json.scaleUserId = " + scaleJson.scaleUserId +",json.clientId="+scaleJson.clientId);
			BraceletSql.getInstance(mContext).updateScaleUserId(scaleJson.clientId, scaleJson.scaleUserId);
		}
		for(RegisteredReturnMeterUserJson meterJson : registeredJson.meterUsers){
			ShowLog.i("SetPasswordActivity", "json.meterUserId = " + meterJson.meterUserId +",json.clientId="+meterJson.clientId);
			BraceletSql.getInstance(mContext).updateMeterUserId(meterJson.clientId, meterJson.meterUserId);
		}
	}
}

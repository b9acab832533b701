/*
 * Drives the login screen: it prefills account name, password and head image from the local
 * account table according to the requestCode extra, then logs in either with a typed phone number
 * or email plus password, or through a social authorization screen. Both paths end in the
 * two-argument loginFunction, which runs a LoginAsyncTask and reports the outcome by posting a
 * NetworkEvent; on success it sets the static isLoginSuccess flag and moves on through
 * downloadBasicData to toNext. Social results come back asynchronously as an AuthorizedLoginEvent,
 * whose loginType picks the handler that builds the request body. accountSource is shared state:
 * it is read at startup, overwritten by each login button or account pick, and sent with every
 * login. toNext, also used for Back, may open a main screen by device type or, without a
 * successful login, reset the current account to id 0, and then finishes.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.activity.main.MainBodyFatActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.activity.main.MainTonometerActivity;
import com.zenmeno.bracelet.activity.report.ReportActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.AuthorizedLoginEvent;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.AuthorizedInfoLoginRequestBody;
import com.zenmeno.bracelet.entity.json.AuthorizedLoginRequestBody;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.share.FacebookShareActivity;
import com.zenmeno.bracelet.share.QQEntryActivity;
import com.zenmeno.bracelet.share.TwitterShareActivity;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.AccountPopupWindow;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DownloadTask;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements OnClickListener{
	private ImageView headImage;
	private RelativeLayout account_layout;
	private EditText userName;
	private ImageView userName_img;
	private EditText pwd;
	private CheckBox loginTagChb;
	private TextView loginTv;
	private TextView pwd_find;
	private TextView new_register;
	private LinearLayout weixinLogin,qqLogin,facebookLogin,twitterLogin;
	
	/**
	 * Values used here: 0 is an ordinary account and 2 an authorized one, while the social buttons
	 * set 1, 3, 4 and 5. The start value is the saved current_account_source preference.
	 */
	private int accountSource = 0;//帐号来源
	/**
	 * Locally stored accounts, pruned in initEvent to sources 0 and 2; they decide whether the
	 * picker arrow shows and, in mode 1060, which names are refused as already added.
	 */
	List<AccountInfo> braceletAccountEntities;
	
	/**
	 * Static, so it outlives this instance and is read by toNext; it is set to true here when a
	 * login returns 0, and nothing in this class sets it back to false.
	 */
	public static boolean isLoginSuccess=false;
	
	/**
	 * Static handle to the live instance, assigned in preInitView.
	 */
	public static LoginActivity loginactivity;
	/**
	 * Caller-supplied mode, 0 when the extra is absent; it picks how initEvent prefills the form,
	 * whether the register link returns a result, and whether toNext resets the account.
	 */
	private int requestCode;
	@Override
	protected int getResId() {
		return R.layout.activity_login;
	}

	@Override
	protected void preInitView() {
		/** 请求Window特性  **/  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
		loginactivity = LoginActivity.this;
		accountSource = Remember.getInt("current_account_source", 0);
		requestCode = getIntent().getIntExtra("requestCode", 0);
	}

	@Override
	protected void initView() {
		headImage = (ImageView)findViewById(R.id.iv_head);
		account_layout = (RelativeLayout)findViewById(R.id.account_layout);
		userName = (EditText)findViewById(R.id.userName);
		userName_img = (ImageView)findViewById(R.id.userName_img);
		pwd = (EditText)findViewById(R.id.pwd);
		loginTagChb = (CheckBox)findViewById(R.id.loginTagChb);
		loginTv = (TextView)findViewById(R.id.login_tv);
		pwd_find = (TextView)findViewById(R.id.pwd_find);
		new_register = (TextView)findViewById(R.id.new_register);
		weixinLogin = (LinearLayout)findViewById(R.id.login_wechat);
		qqLogin = (LinearLayout)findViewById(R.id.login_qq);
		facebookLogin = (LinearLayout)findViewById(R.id.login_facebook);
		twitterLogin = (LinearLayout)findViewById(R.id.login_twitter);
		
		facebookLogin.setVisibility(View.GONE);//不显示Facebook登录
		twitterLogin.setVisibility(View.GONE);//不显示Twitter登录
		
		// Routes the toolbar back arrow through onBackPressed so it takes the same toNext path as
		// the system Back key.
		if(baseBack != null){
			baseBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginActivity.this.onBackPressed();
				}
			});
		}
	}

	@Override
	protected void initViewListener() {
		loginTv.setOnClickListener(this);
		// The arrow beside the user name opens the stored-account picker.
		userName_img.setOnClickListener(this);
		pwd_find.setOnClickListener(this);
		new_register.setOnClickListener(this);
		weixinLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		facebookLogin.setOnClickListener(this);
		twitterLogin.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setText(R.string.more_login);
		showHead.setTextColor(Color.BLACK);
		// Loads every stored account, then drops in place each entry whose source is neither 0 nor
		// 2; the iterator's own remove is used because removing through the list while iterating
		// would throw.
		braceletAccountEntities = BraceletSql.getInstance(mContext).getAllAccountInfo();
		// 只保留普通帐号和授权登录帐号
		for (Iterator<AccountInfo> iterator = braceletAccountEntities.iterator(); iterator.hasNext();) {
			AccountInfo braceletAccountEntity = (AccountInfo) iterator.next();
			if (0 != braceletAccountEntity.source && 2 != braceletAccountEntity.source) {
				iterator.remove();
			}
		}
	
		// The picker arrow appears here only when more than one account remains to switch between;
		// otherwise its visibility is left unchanged at this step.
		if (braceletAccountEntities.size() > 1) {
			userName_img.setVisibility(View.VISIBLE);
		}
		String imgurl = "";
		String accountName = "";
		String accountPass = "";

		// Mode 1010 refills name, saved password and head image of the remembered account, looked
		// up by name together with the remembered source.
		if (1010 == requestCode) {
			accountName = Remember.getString("accountName", "");
			AccountInfo braceletAccountEntity = BraceletSql.getInstance(mContext).getAccountInfoByName(accountName, accountSource);
			accountPass = braceletAccountEntity.password;
			imgurl = braceletAccountEntity.accountHeadAddress;
			// If that account is neither ordinary nor authorized, the arrow is shown whenever any
			// pruned account exists, and the name is blanked again further down.
			if (0 != braceletAccountEntity.source && 2 != braceletAccountEntity.source) {
				if (braceletAccountEntities.size() > 0) {
					userName_img.setVisibility(View.VISIBLE);
				}
			}
		} else if(1070 == requestCode){
			// Mode 1070 switches account with the source given by the caller: for sources 0 and 2
			// name and head image come from the extras, while any other source starts that social
			// login at once instead of filling the form.
			accountSource = getIntent().getIntExtra("source", 0);
			
			if (0 == accountSource || 2 == accountSource) {
				accountName = getIntent().getStringExtra("accountName");
				imgurl = getIntent().getStringExtra("headPicUrl");
			}else {//如果是授权登录的化，就进行统一登录
				if (1 == accountSource) {//微信
					gotoWXAuthRequest();
				} else if (3 == accountSource) {//QQ
					gotoQQAuthRequest();
				} else if (4 == accountSource) {//Facebook
					doFacebookLogin();
				} else if (5 == accountSource) {//Twitter
					doTwitterLogin();
				}
			}
			showHead.setText(R.string.change_account);
		}else if (1090 == requestCode){
			// Mode 1090 prefills only name and head image, so the password field stays empty.
			accountName = getIntent().getStringExtra("accountName");
			AccountInfo braceletAccountEntity = BraceletSql.getInstance(mContext).getAccountInfoByName(accountName, accountSource);
			imgurl = braceletAccountEntity.accountHeadAddress;
		}else if (1060 == requestCode) {
			// Mode 1060 adds an account, so the picker is hidden and loginFunction later refuses a
			// name already stored with the same source.
			userName_img.setVisibility(View.INVISIBLE);
		}else if (1080 == requestCode) {
			// Mode 1080 shows the picker as soon as one stored account exists, not only from two.
			if (braceletAccountEntities.size() > 0) {
				userName_img.setVisibility(View.VISIBLE);
			}
		}
		
		// Whatever mode filled the name, the checkbox is synced to the stored source, and names of
		// other sources are blanked along with the image; for example a stored entry with source 3
		// leaves the name field and head image empty.
		if (!TextUtils.isEmpty(accountName)) {
			AccountInfo braceletAccountEntity = BraceletSql.getInstance(mContext).getAccountInfoByName(accountName, accountSource);
			if (2 == braceletAccountEntity.source) {//如果是授权登录的，就把授权登录选项设为选中状态
				loginTagChb.setChecked(true);
			}else {
				loginTagChb.setChecked(false);
			}
			if (0 != braceletAccountEntity.source && 2 != braceletAccountEntity.source) {
				accountName = "";
				imgurl = "";
			}
		}
		// Applied after all branches so every mode ends with the form and head image set in one
		// place.
		ImageLoader.getInstance().displayImage(imgurl, headImage, BraceletApp.imageLoaderOptions);
		userName.setText(accountName);
		pwd.setText(accountPass);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to this screen for an ordinary account with a password showing, the password
		// is reloaded from the local table so it matches what is now stored for that name.
		if(0 == accountSource && !TextUtils.isEmpty(pwd.getText().toString().trim())) {
			AccountInfo braceletAccountEntity = BraceletSql.getInstance(mContext).getAccountInfoByName(userName.getText().toString().trim(), accountSource);
			pwd.setText(braceletAccountEntity.password);	
		}
	}
	/**
	 * Checks run in order: empty name, then empty password, each ending with a toast; the raw,
	 * untrimmed field text is what gets sent.
	 */
	private void loginFunction() {
		String accountName = userName.getText().toString();
		String password = pwd.getText().toString();
		if (TextUtils.isEmpty(accountName)) {
			Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(password)){
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
		}else{
			if (1060 == requestCode) {
				for (AccountInfo accountInfo : braceletAccountEntities) {
					if (accountName.equals(accountInfo.accountName)&&accountSource == accountInfo.source) {
						Toast.makeText(this, R.string.account_has_been_added, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} 
			// Only a name accepted as a mobile number or email reaches the network call; anything
			// else gets the login error toast.
			if (CommonMethod.isMobileNO(accountName) || CommonMethod.checkEmail(accountName)) {//用户输入的是手机号或邮箱
				UserLoginRequestBody userLoginRequestBody = new UserLoginRequestBody();
				userLoginRequestBody.loginName = accountName;
				userLoginRequestBody.password = password;

				HashMap<String, String> params = new HashMap<>();
				params.put("userId", accountName);
				params.put("loginTime", (System.currentTimeMillis()/1000)+"");
				//请求登录
				loginFunction(accountName, userLoginRequestBody);
			}else{
				Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//请求登录
	private void loginFunction(String accountName,Object userLoginRequestBody) {
		// Shared by form and social logins: the body is whichever request object the caller built,
		// and accountSource is taken as it stands when the task is created. Without network only a
		// toast is shown.
		if (CommonMethod.isNetworkAccessiable(this)) {
			new LoginAsyncTask(mContext, accountName, accountSource, userLoginRequestBody, new LoginAsyncTask.LoginCompleteCallback() {
				
				@Override
				public void onPreLogin() {
					showProgressDialog(getResources().getString(R.string.login_title), getResources().getString(R.string.login_loading), false);
				}
				
				@Override
				public void onPostLogin(int result) {
					// 0 is success; 101, 102, 1023 and 1024 are forwarded with their code, and any
					// other value is reported with the login timeout text. Only the success event
					// carries a listener, whose onFinish continues to downloadBasicData.
					switch (result) {
					case 0:
						isLoginSuccess = true;
						//下载所有与登录用户相关的数据
						AppConstants.mainRefreshTag = true;
						EventBus.getDefault().post(new NetworkEvent(LoginActivity.this, result, new NetworkEvent.OnFinishedListener() {
							
							@Override
							public void onFinish() {
								downloadBasicData();
							}
						}));
						break;
					case 101:
					case 102:
					case 1023:
					case 1024:
						EventBus.getDefault().post(new NetworkEvent(LoginActivity.this, result));
						break;
					default:
						EventBus.getDefault().post(new NetworkEvent(LoginActivity.this, getString(R.string.timeout_login)));
						break;
					}
				}
			}).execute();
		}else{
			Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The listener, once told the download ended, dismisses the login dialog, returns result 2000
	 * to a mode-1000 caller and leaves through toNext; the success flag is ignored, so the screen
	 * moves on either way.
	 */
	private void downloadBasicData() {
		new DownloadTask(mContext, new DownloadTask.OnDownloadListener() {			
			
			@Override
			public void onPreDownload() {
				
			}
			
			@Override
			public void onPostDownload(boolean isSuccessed) {
				dismissProgressDialog();
				
				// setResult has to come before toNext, because toNext ends in finish, which is
				// when the result is delivered to the caller.
				if (1000 == requestCode) {
				   setResult(2000);
				}
				toNext();
			}
			
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userName_img:
			// Looks up the account now typed, under the current source, and hands it to the picker
			// anchored on the account row.
			AccountInfo braceletAccountEntity = BraceletSql.getInstance(mContext).getAccountInfoByName(userName.getText().toString(), accountSource);
			new AccountPopupWindow(mContext,account_layout, braceletAccountEntity, new AccountPopupWindow.SelectedCompleteCallback() {
				
				@Override
				public void onSelectedComplete(String headPortraitUrl, String accountName, String accountPassword,int source) {
					// An empty name from the picker hides the arrow and leaves the form as is;
					// otherwise the pick replaces source, head image, name and password, and the
					// checkbox follows whether that stored account's source is 2.
					if ("".equals(accountName)) {
						userName_img.setVisibility(View.INVISIBLE);
				    } else {
					    accountSource = source;
					    ImageLoader.getInstance().displayImage(headPortraitUrl, headImage, BraceletApp.imageLoaderOptions);
					    userName.setText(accountName);
					    pwd.setText(accountPassword);
					    if (2 == BraceletSql.getInstance(mContext).getAccountInfoByName(accountName,accountSource).source) {//如果是授权登录的，就把授权登录选项设为选中状态
						  loginTagChb.setChecked(true);
					    }else {
						  loginTagChb.setChecked(false);
					    }
				    }
				}
			});
			break;
		case R.id.login_tv://登录
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
			// For a typed login the checkbox alone decides the source, 2 when checked and 0 when
			// not, overriding any source set by the picker or a social button.
			if (loginTagChb.isChecked()) {
				accountSource = 2;
			}else {
				accountSource = 0;
			}
			loginFunction();
			break;
		case R.id.login_wechat://微信
			// Rapid repeat taps are filtered out; the button is then made unclickable, and the
			// result handler for that login type further down makes it clickable again.
			if (!CommonMethod.isFastDoubleClick()) {
				weixinLogin.setClickable(false);
				if (CommonMethod.isNetworkAccessiable(mContext)) {
					accountSource = 1;
					gotoWXAuthRequest();
				} else {
					Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.login_qq://QQ
			if (!CommonMethod.isFastDoubleClick()) {
				qqLogin.setClickable(false);
				if (CommonMethod.isNetworkAccessiable(mContext)) {
					accountSource = 3;
					gotoQQAuthRequest();
				} else {
					Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.login_facebook://Facebook
			if (!CommonMethod.isFastDoubleClick()) {
				facebookLogin.setClickable(false);
				if (CommonMethod.isNetworkAccessiable(mContext)) {
					accountSource = 4;
					doFacebookLogin();
				} else {
					Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.login_twitter://Twitter
			if (!CommonMethod.isFastDoubleClick()) {
				twitterLogin.setClickable(false);
				if (CommonMethod.isNetworkAccessiable(mContext)) {
					accountSource = 5;
					doTwitterLogin();
				} else {
					Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.pwd_find://找回密码
			startActivity(new Intent(LoginActivity.this,RetrievePasswordActivity.class));
			break;
		case R.id.new_register://注册
			// In mode 1000 registration is left to the caller: a preference flag is stored and
			// result 2001 returned before finishing; otherwise the registration screen opens on
			// top of this one.
			if (1000 == requestCode) {
				Remember.putString("is_goto_register", "yes");
				setResult(2001);
				finish();
			}else {
				startActivity(new Intent(LoginActivity.this,RegisteredActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	private void gotoWXAuthRequest() {
		// The same id creates the API object and registers the app with the client; if the client
		// is not installed only a toast is shown and no entry screen starts.
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		if (!api.isWXAppInstalled()) {//微信客户端未安装
			Toast.makeText(mContext, mContext.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(LoginActivity.this, WXEntryActivity.class);
			// Raised only when the entry screen is actually started.
			AppConstants.isAuthorizedLogin = true;
			startActivity(intent);
		}
	}
	
	  private void gotoQQAuthRequest() {
		 Intent intent = new Intent(LoginActivity.this, QQEntryActivity.class);
		 // qqLoginOperate acts only on events whose sourceFrom equals this same value.
		 intent.putExtra("isLogin", true);//是登录
		 intent.putExtra("sourceFrom", "LoginActivity");
		 startActivity(intent);
	  }
	  
	  private void doFacebookLogin() {//Facebook登录
		 Intent intent = new Intent(LoginActivity.this, FacebookShareActivity.class);
		 intent.putExtra("isLogin", true);
		 startActivity(intent);
	  }
	  private void doTwitterLogin() {//Twitter登录
		 Intent intent = new Intent(LoginActivity.this, TwitterShareActivity.class);
		 intent.putExtra("isLogin", true);
		 startActivity(intent);
	  }

	@Override
	public void onBackPressed() {
		// Back does not simply close the screen; it runs toNext, which may open another screen
		// before finishing.
		toNext();
	}
	
	private void toNext() {
		// A push-launched start is handled first: with a logged-in account id it opens the report
		// screen with dateType 1 and returns at once, skipping everything below including finish.
		// With id 0 it clears the flag, opens the main screen for bracelet type 0 or 1, using the
		// main user's stored type for other values, then continues below.
		boolean isPushPaunchApp = Remember.getBoolean("is_push_launch_app", false);
		if (isPushPaunchApp) {
			if (0 != AppConstants.CUR_ACCOUNT_ID) {// 启动后处于登录状态 跳转到报告页面
				Intent it = new Intent(mContext, ReportActivity.class);
				
				it.putExtra("dateType", 1);
				startActivity(it);
				return;
			}else {
				Remember.putBoolean("is_push_launch_app", false);
					switch (AppConstants.braceletType) {
						case 0:
							startActivity(new Intent(mContext, MainBraceletS3Activity.class));
							break;
						case 1:
							startActivity(new Intent(mContext, MainBraceletG1Activity.class));
							break;
						default:
							UserInfo mianUser = BraceletSql.getInstance(mContext).getMainUserInfo(AppConstants.CUR_ACCOUNT_ID);
							switch (mianUser.braceletType) {
								case 0:
									startActivity(new Intent(mContext, MainBraceletS3Activity.class));
									break;
								case 1:
									startActivity(new Intent(mContext, MainBraceletG1Activity.class));
									break;
							}
					break;
				}
			}
		}
		
		//登录成功后处理启动设备
		if (isLoginSuccess) {
			// After a new login any existing service connection is dropped and the main page is
			// flagged as a first visit; device types 0 to 3 then map to four main screens, and any
			// other value opens none.
			if (BraceletApp.getService()!=null) {
				BraceletApp.getService().disconnect();
				MainActivity.firstTimeToMainPage = true;
			}
			switch (AppConstants.braceletType) {
			case 0:
				startActivity(new Intent(mContext, MainBraceletS3Activity.class));
				break;
			case 1:
				startActivity(new Intent(mContext, MainBraceletG1Activity.class));
				break;
			case 2:
				startActivity(new Intent(mContext, MainBodyFatActivity.class));
				break;
			case 3:
				startActivity(new Intent(mContext, MainTonometerActivity.class));
				break;
			}
		}
		// Leaving without a successful login falls back to local account id 0, except in modes
		// 1000 and 1060. The user id is that account's current user, or one created by resetting
		// basic user info when the lookup gives 0; stored password and session id are cleared.
		if (!isLoginSuccess
				&& 1000 != requestCode && 1060 != requestCode) {
			long userId = BraceletSql.getInstance(mContext).getCurrentUserTagByAccountId(0L);// 获取当前用户
			if (0L == userId) {
				userId = AccountManagerUtil.resetBasicUserInfo(mContext);// 重置用户信息
			} else {
				userId = BraceletSql.getInstance(mContext).getMainUserInfo(0L).userId;
			}

			AccountManagerUtil.saveCurAccountId(0L);
			AccountManagerUtil.saveCurAccountPassword("");
			AccountManagerUtil.saveCurUserId(userId);
			AccountManagerUtil.saveCurSessionID("");
		}
		finish();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void authorizedLoginSubscribe(AuthorizedLoginEvent authorizedLoginEvent) {
		Intent intent = authorizedLoginEvent.getIntent();
		String loginType = intent.getStringExtra("loginType");
		if ("Wechat".equals(loginType)) {
			wechatLoginOperate(intent);
		}else if ("QQ".equals(loginType)) {
			qqLoginOperate(intent);
		}else if ("Facebook".equals(loginType)) {
			facebookLoginOperate(intent);
		}else if ("Twitter".equals(loginType)) {
			twitterLoginOperate(intent);
		}
	}
	
	/**
	 * Events started from other screens are skipped entirely, leaving the button as it was. On
	 * success the profile fields from the extras fill the request, and the nickname is used as the
	 * account name.
	 */
	private void qqLoginOperate(Intent intent) {
		String sourceFrom = intent.getStringExtra("sourceFrom");
		if ("LoginActivity".equalsIgnoreCase(sourceFrom)) {
			qqLogin.setClickable(true);
			String authMessage = intent.getStringExtra("authMessage");
			if ("success".equalsIgnoreCase(authMessage)) {
				Bundle bundle = intent.getExtras();
				AuthorizedInfoLoginRequestBody userLoginRequestBody = new AuthorizedInfoLoginRequestBody();
				userLoginRequestBody.source = accountSource;
				userLoginRequestBody.unionid = bundle.getString("unionid");
				userLoginRequestBody.nickName = bundle.getString("nickName");
				userLoginRequestBody.headImgUrl = bundle.getString("headImgUrl");
				userLoginRequestBody.sex = bundle.getInt("sex");
				userLoginRequestBody.province = bundle.getString("province");
				userLoginRequestBody.city = bundle.getString("city");
				loginFunction(bundle.getString("nickName"), userLoginRequestBody);
			}else {
				Toast.makeText(mContext, R.string.authen_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Only an authorization code comes back here; an empty or missing one counts as failure. The
	 * code is saved in preferences and sent with the current source, and an empty account name is
	 * passed on.
	 */
	private void wechatLoginOperate(Intent intent) {
		weixinLogin.setClickable(true);
		String code = intent.getStringExtra("code");
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(mContext, R.string.authen_failure, Toast.LENGTH_SHORT).show();
		}else {
			Remember.putString("wechat_code", code);
			AuthorizedLoginRequestBody userLoginRequestBody = new AuthorizedLoginRequestBody();
			userLoginRequestBody.source = accountSource;
			userLoginRequestBody.code = code;
			loginFunction("", userLoginRequestBody);
		}
	}
	private void facebookLoginOperate(Intent intent) {
		facebookLogin.setClickable(true);
		String authMessage = intent.getStringExtra("authMessage");
		if ("success".equalsIgnoreCase(authMessage)) {
			Bundle bundle = intent.getExtras();
			AuthorizedInfoLoginRequestBody userLoginRequestBody = new AuthorizedInfoLoginRequestBody();
			userLoginRequestBody.source = accountSource;
			userLoginRequestBody.unionid = bundle.getString("unionid");
			userLoginRequestBody.nickName = bundle.getString("nickName");
			userLoginRequestBody.headImgUrl = bundle.getString("headImgUrl");
			// Gender maps to sex as female 0 and any other value 1.
			userLoginRequestBody.sex = bundle.getString("gender").equals("female") ? 0: 1;
			loginFunction(bundle.getString("nickName"), userLoginRequestBody);
			
		}else {
			Toast.makeText(mContext, R.string.authen_failure, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Only id and nickname are read, straight from the intent rather than from a Bundle, so the
	 * other profile fields of the request keep their defaults.
	 */
	private void twitterLoginOperate(Intent intent) {
		twitterLogin.setClickable(true);
		String authMessage = intent.getStringExtra("authMessage");
		if ("success".equalsIgnoreCase(authMessage)) {
			AuthorizedInfoLoginRequestBody userLoginRequestBody = new AuthorizedInfoLoginRequestBody();
			userLoginRequestBody.source = accountSource;
			userLoginRequestBody.unionid = intent.getStringExtra("unionid");
			userLoginRequestBody.nickName = intent.getStringExtra("nickName");
			loginFunction(intent.getStringExtra("nickName"), userLoginRequestBody);
		}else {
			Toast.makeText(mContext, R.string.authen_failure, Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Runs the first profile setup: sex, age, height, weight and a weight target are picked from wheel
 * popups, and the chosen values show in text views. initEvent creates the UserInfo with age 20 and
 * sex 1; the sex and age callbacks update it directly and call showNextButton. Height and weight
 * are parsed back from their text views only when Next is pressed. nextLayoutClickEvent then fills
 * in the remaining defaults, inserts the user and a default notice row, stores the current user
 * id, and opens either BasicInfoFemaleSetActivity or the main screen for
 * AppConstants.braceletType. A login link starts LoginActivity with request code 1000, and
 * onActivityResult reacts to results 2000 and 2001.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;
import com.zenmeno.bracelet.view.PopupWindow4Wheel.PopupWheelLinster;

/**
 * 基本信息设置
 */
public class BasicInfoSetActivity extends BaseActivity {
	private RelativeLayout sexLayout, ageLayout, weightTargetLayout, weightLayout,heightLayout,nextLayout;
	/**
	 * The height, weight and weight-target views hold the current values as strings; their text is
	 * parsed to seed each wheel and, for height and weight, to build the saved user.
	 */
	private TextView sexTxt,ageTxt,weightTxt, heightTxt, nextTxt,
	loginNowTv, weightTargetTv;

	
	/**
	 * Profile being built; created in initEvent and changed by the sex and age callbacks before
	 * nextLayoutClickEvent completes it.
	 */
	private UserInfo info;

	@Override
	protected int getResId() {
		return R.layout.activity_basicinfoset;
	}

	@Override
	protected void preInitView() {
	}

	@Override
	protected void initView() {

		sexLayout 					= (RelativeLayout) findViewById(R.id.sexLayout);
		ageLayout 					= (RelativeLayout) findViewById(R.id.ageLayout);
		weightLayout 				= (RelativeLayout) findViewById(R.id.weightLayout);
		heightLayout 				= (RelativeLayout) findViewById(R.id.heightLayout);
		nextLayout 					= (RelativeLayout) findViewById(R.id.nextLayout);
		weightTargetLayout 			= (RelativeLayout) this.findViewById(R.id.weightTargetLayout);
		
		sexTxt 						= (TextView) findViewById(R.id.sexTxt);
		ageTxt 						= (TextView) findViewById(R.id.ageTxt);
		weightTxt 					= (TextView) findViewById(R.id.weightTxt);
		heightTxt 					= (TextView) findViewById(R.id.heightTxt);
		nextTxt 					= (TextView) findViewById(R.id.nextTxt);
		loginNowTv 					= (TextView) findViewById(R.id.login_now_tv);
		weightTargetTv 				= (TextView) findViewById(R.id.weightTargetTxt);

	}

	@Override
	protected void initViewListener() {
		sexLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		weightTargetLayout.setOnClickListener(this);
		loginNowTv.setOnClickListener(this);

	}

	@Override
	protected void initEvent() {
		// Sex 1 matches the value the sex picker sets when the man string is chosen.
		info 		= new UserInfo();
		info.age 	= 20;
		info.sex 	= 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 is the login launch. Result 2000 jumps to the main screen chosen by
		// AppConstants.braceletType and closes setup, 2001 only hides the login link, and any
		// other result is ignored.
		if(1000 == requestCode && 2000 == resultCode){
			Intent intent = new Intent();
			if(AppConstants.braceletType == 0){
				intent.setClass(mContext, MainBraceletS3Activity.class);
			}else if(1 == AppConstants.braceletType){
				intent.setClass(mContext, MainBraceletG1Activity.class);
			}
			startActivity(intent);
			BasicInfoSetActivity.this.finish();
			
		}else if (1000 == requestCode && 2001 == resultCode) {
			loginNowTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int tag= v.getId();
		switch (tag) {
		case R.id.sexLayout:										//性别选择
			sexSelectEvent();
			break;
		case R.id.ageLayout:										//年龄选择
			ageSelectEvent();
			break;
		case R.id.heightLayout:  									//身高选择
			heightSelectEvent();
			break;
		case R.id.weightLayout:  									//体重选择
			weightSelectEvent();
			break;
		case R.id.nextLayout:   									//下一步
			nextLayoutClickEvent();
			break;
		case R.id.weightTargetLayout:
			weightTargetSelectEvent();								//体重目标选择
			break;
		case R.id.login_now_tv:   									//立即登录
			loginNowClickEvent();
			break;
		default:
			break;
		}

	}


	/**
	 * 体重目标选择操作
	 */
	private void weightTargetSelectEvent() {
		// The wheel gets the integer part minus 5 and the first decimal digit, so 60.5 opens at 55
		// and 5, with the range given as 5 to 200.
		float weightT = Float.parseFloat(weightTargetTv.getText().toString());
		PopupWindow weightPopup = PopupWindow4Wheel.createPopupWheelWeight(this, ((int)weightT)-5, Math.round((weightT-(int)weightT)*10),5,200,new PopupWheelLinster() {
			
			@Override
			public void choice(int oneCurIndex, String oneCurValue, int twoCurIndex,
					String twoCurValue, int threeCurIndex, String threeCurValue) {
				// The two wheel strings are joined, and the result must parse with
				// Float.parseFloat the next time this wheel opens.
				weightTargetTv.setText(oneCurValue+twoCurValue);
			}
			
			@Override
			public void cancel() {
				
			}
		});
		weightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	private void loginNowClickEvent() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Sends the request code as an extra as well, so LoginActivity can read the same 1000 used
		// for the result.
		intent.putExtra("requestCode", 1000);
		startActivityForResult(intent,  1000);
		
		
	}

	private void nextLayoutClickEvent() {
		// The id returned by insertUserInfo below is saved through AccountManagerUtil and is not
		// written back into info.
		info.userId = 0;
		info.weight 					= Float.parseFloat(weightTxt.getText().toString());
		// The imperial copies are derived from the metric values parsed just before them.
		info.weight_e 					= CommonMethod.transferMetricToBritish(3, info.weight);
		info.height 					= Integer.parseInt(heightTxt.getText().toString());
		info.height_e 					= CommonMethod.transferMetricToBritish(1, info.height);
		info.sportsTarget 				= 10000;
		// Uses height in metres (170 becomes 1.7) and the 10000 step target, so sportsTarget has
		// to be assigned before this line and the next.
		info.calorieTarget	 			= CommonMethod.getStandardCalorie(info.height/100f,info.weight,info.sportsTarget);
		info.mileageTarget 				= CommonMethod.getDistance(info.height, info.sportsTarget); 
		info.mainUserTag				= 1;
		// Sleep target is stored as 480.
		info.sleepTarget 				= 8*60;
		info.unitTag 					= 1;
		info.updateUserInfoTag 			= 2;
		info.updateMenstrualTag 		= 1;
		info.braceletRemarksName 		= getString(R.string.me);
		info.braceletName 				= "";
		info.braceletAddr 				= "";
		info.isDel 						= 0;
		info.uploadTag 					= 0;
		info.preAltType 				= 1;
		info.timeFormat 				= 24;
		info.firmwareVersion 			= 0;
		// Every new user gets a 28-day cycle, today's date and 5 days; the female screen
		// overwrites these values when it is shown.
		info.menstruationCycle 			= 28;
		info.menstruationDate 			= DateUtil.getNowTime("yyyy-MM-dd");
		info.menstruationDays 			= 5;
		// The record and the saved current bracelet type are both set to 1, while the routing
		// below reads AppConstants.braceletType.
		info.braceletType = 1;
		AccountManagerUtil.saveCurBraceletType(1);
		// The new row id also becomes the owner of the default notice data.
		long userId= BraceletSql.getInstance(mContext).insertUserInfo(info);
		AccountManagerUtil.saveCurUserId(userId);
		
		//创建默认提醒数据
		createDefaultNoticeData(userId);
		
		//女性用户进入经期设置
		if(info.sex == 0 && (info.age>=10&&info.age<=60)  && (AppConstants.braceletType == 0)){
			Intent intent = new Intent();
			intent.putExtra("userInfo", info);
			intent.setClass(this, BasicInfoFemaleSetActivity.class);
			startActivityForResult(intent, 0);
		}else{
			if(AppConstants.braceletType == 0){
				startActivity(new Intent(this, MainBraceletS3Activity.class));
				finish();
			}else if(1 == AppConstants.braceletType){
				startActivity(new Intent(this, MainBraceletG1Activity.class));
				finish();
			}
		}
	}

	/**
	 * 生成默认提醒数据
	 * @param userId
	 */
	private void createDefaultNoticeData(long userId) {
		// The userId ties the notice row to the user just inserted; its step value 10000 equals
		// the sportsTarget given to that user.
		NoticeData notice = new NoticeData();
		notice.userId = userId;
		notice.noticeStep = 10000;								//总步数
		notice.stepLength = 0;								//步长
		notice.stepLength_b = 0;								//步长（英制）
		notice.runStepLength = 0;							//跑步步长
		notice.runStepLength_b = 0;							//跑步步长（英制）
		notice.noticeHeartRate = 100;						//心率范围
		notice.heartRateChangeCycle = 7;
		notice.noticeTempRange = 4;						//温度范围
		notice.noticeTempRange_b = 7;						//温度范围（英制）
		BraceletSql.getInstance(mContext).insertNotice(notice);
	}

	private void heightSelectEvent() {
		// The first index is height minus 50 in a 50 to 220 range, so a height of 170 opens at
		// index 120.
		int height = Integer.parseInt(heightTxt.getText().toString());
		PopupWindow heightPopup = PopupWindow4Wheel.createPopupWheelHeight(this, height - 50, -1,50,220,new PopupWheelLinster() {
			@Override
			public void choice(int oneCurIndex, String oneCurValue, int twoCurIndex,
					String twoCurValue, int threeCurIndex, String threeCurValue) {
				heightTxt.setText(oneCurValue);
			}

			@Override
			public void cancel() {

			}
		});
		heightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	private void weightSelectEvent() {
		// Same seeding as the weight target: 72.3 opens at 67 and 3.
		float weight = Float.parseFloat(weightTxt.getText().toString());
		PopupWindow weightPopup = PopupWindow4Wheel.createPopupWheelWeight(this, ((int)weight)-5, Math.round((weight-(int)weight)*10),5,200,new PopupWheelLinster() {
			
			@Override
			public void choice(int oneCurIndex, String oneCurValue, int twoCurIndex, String twoCurValue, int threeCurIndex, String threeCurValue) {
				weightTxt.setText(oneCurValue+twoCurValue);
			}
			
			@Override
			public void cancel() {
			}
		});
		weightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);

	}

	private void ageSelectEvent() {
		// Unlike height and weight, the age is written into info as soon as it is picked.
		PopupWindow agePopup = PopupWindow4Wheel.createPopupWheelAge(this, 19, -1, new PopupWheelLinster() {
			
			@Override
			public void choice(int oneCurIndex, String oneCurValue, int twoCurIndex,
					String twoCurValue, int threeCurIndex, String threeCurValue) {
				info.age = Integer.parseInt(oneCurValue); 
				ageTxt.setText(oneCurValue);
				showNextButton();
			}
			
			@Override
			public void cancel() {
			}
		});
		agePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
		
	}

	private void sexSelectEvent() {
		PopupWindow sexPopup = PopupWindow4Wheel.createPoputWheelSex(this, 1, new PopupWheelLinster() {
			
			@Override
			public void choice(int oneCurIndex, String oneCurValue, int twoCurIndex,
					String twoCurValue, int threeCurIndex, String threeCurValue) {
				sexTxt.setText(oneCurValue);
				// Only a value equal to the basic_sex_man string gives sex 1; any other choice
				// gives 0.
				if(oneCurValue.equals(getString(R.string.basic_sex_man))){
					info.sex = 1 ;
				}else{
					info.sex = 0;
				}
				showNextButton();
			}
			
			@Override
			public void cancel() {
			}
		});
		sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}

	private void showNextButton(){
		// The label shows "next" only when Next will open the female setup screen, and "complete"
		// otherwise.
		if(info.sex == 0 && (info.age>=10&&info.age<=60) && (AppConstants.braceletType == 0)){
			nextTxt.setText(getString(R.string.basic_next));
		}else{
			nextTxt.setText(getString(R.string.basic_complete));
		}
	}

}

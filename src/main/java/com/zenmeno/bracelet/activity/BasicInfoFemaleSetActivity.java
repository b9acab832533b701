/*
 * Collects a female user's menstrual settings (last period start date, period length and cycle
 * length) through wheel popups, then saves them into the UserInfo received under the "userInfo"
 * extra. preInitView records today's date and reads the intent extras; initEvent relies on the
 * date parts it sets to show today as the initial start date. The finish button writes the three
 * values into that UserInfo, updates it through BraceletSql, and then either just closes or opens
 * the S3 main screen with the user. The back button and the hardware back key both cancel with
 * RESULT_CANCELED.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;
import com.zenmeno.bracelet.view.PopupWindow4Wheel.PopupWheelLinster;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基本信息设置 女性
 */
public class BasicInfoFemaleSetActivity extends BaseActivity{
	private RelativeLayout lastMensesLayout;//最近月经开始日期
	private RelativeLayout mensesDaysLayout;//经期天数（2-12）
	private RelativeLayout mensesCycleLayout;//月经周期（15-60）
	private RelativeLayout nextLayout;//完成
	/**
	 * Read from the "addNewUser" extra; when true, completing only closes this screen instead of
	 * opening the main screen.
	 */
	private boolean addNewUser = false;
	
	private TextView lastMensesTxt;
	private TextView mensesDaysTxt;
	private TextView mensesCycleTxt;
	private Button baseBack;
	
	/**
	 * User record handed over by the caller; it is changed in place and stored when the finish
	 * button is pressed.
	 */
	private UserInfo info;
	/**
	 * The pattern pads month and day to two digits, so month 3 becomes "03" in sysDate and its
	 * split parts.
	 */
	private final  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Today's date in the sdf form; a picked start date must compare as earlier than this value.
	 */
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	
	@Override
	protected int getResId() {
		return R.layout.activity_basicinfo_femalset;
	}

	@Override
	protected void preInitView() {
		Date date = new Date();
		// Each part keeps its zero padding; callers convert with Integer.valueOf when they need
		// numbers.
		sysDate = sdf.format(date);
		sys_year 	= sysDate.split("-")[0];
		sys_month 	= sysDate.split("-")[1];
		sys_day 	= sysDate.split("-")[2];
		info = (UserInfo) this.getIntent().getSerializableExtra("userInfo");
		addNewUser = this.getIntent().getBooleanExtra("addNewUser", false);
	}

	@Override
	protected void initView() {
		lastMensesLayout 	= (RelativeLayout) findViewById(R.id.lastMensesLayout);
		mensesDaysLayout 	= (RelativeLayout) findViewById(R.id.mensesDaysLayout);
		mensesCycleLayout 	= (RelativeLayout) findViewById(R.id.mensesCycleLayout);
		nextLayout 			= (RelativeLayout) findViewById(R.id.nextLayout);
		
		lastMensesTxt 		= (TextView) findViewById(R.id.lastMensesTxt);
		mensesDaysTxt 		= (TextView) findViewById(R.id.mensesDaysTxt);
		mensesCycleTxt 		= (TextView) findViewById(R.id.mensesCycleTxt);
		
		baseBack = (Button) findViewById(R.id.baseback);
	}

	@Override
	protected void initViewListener() {
		lastMensesLayout.setOnClickListener(this);
		mensesDaysLayout.setOnClickListener(this);
		mensesCycleLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		baseBack.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// Integer.valueOf drops the padding, so a month part "03" appears as "3" in the initial
		// text.
		lastMensesTxt.setText(Integer.valueOf(sys_year)+"-"+Integer.valueOf(sys_month)+"-"+Integer.valueOf(sys_day));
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
	public void onClick(View v) {
		super.onClick(v);
		int tag= v.getId();
		switch (tag) {
		case R.id.baseback:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.lastMensesLayout:
			// The wheel is given the current year, that year minus 2014, and today's month and day
			// each minus one (month 3 is passed as 2).
			PopupWindow sexPopup = PopupWindow4Wheel.createPopupWheelFemaleYearMonthDay(this,Integer.valueOf(sys_year), Integer.valueOf(sys_year)-2014, Integer.valueOf(sys_month)-1, Integer.valueOf(sys_day)-1, new PopupWheelLinster() {
				
				@Override
				public void choice(int oneCurIndex, String oneCurValue,
						int twoCurIndex, String twoCurValue, int threeCurIndex,
						String threeCurValue) {
					String selectDay = oneCurValue+"-"+twoCurValue+"-"+threeCurValue;
					// A non-negative result from DateUtil.compareDate shows an error toast and
					// keeps the previous text; only a negative result replaces it.
					int diff = DateUtil.compareDate("yyyy-MM-dd", selectDay, sysDate);
					if(diff>=0) Toast.makeText(BasicInfoFemaleSetActivity.this,getResources().getString(R.string.basic_selectday_error),Toast.LENGTH_SHORT).show();
					else lastMensesTxt.setText(selectDay);
				}
				
				@Override
				public void cancel() {
					
				}
			});
			sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
			break;
		case R.id.mensesDaysLayout:
			// The chosen value is stored only as text and is parsed as an integer when the finish
			// button is pressed.
			PopupWindow popup1 = PopupWindow4Wheel.createPopupWheel2To12(this,2,1, new PopupWheelLinster() {
				
				@Override
				public void choice(int oneCurIndex, String oneCurValue,
						int twoCurIndex, String twoCurValue, int threeCurIndex,
						String threeCurValue) {
					mensesDaysTxt.setText(oneCurValue);
				}
				
				@Override
				public void cancel() {
					
				}
			});
			popup1.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
			break;
		case R.id.mensesCycleLayout:
			PopupWindow popup2 = PopupWindow4Wheel.createPopupWheel15To60(this,34, 1, new PopupWheelLinster() {
				
				@Override
				public void choice(int oneCurIndex, String oneCurValue,
						int twoCurIndex, String twoCurValue, int threeCurIndex,
						String threeCurValue) {
					mensesCycleTxt.setText(oneCurValue);
				}
				
				@Override
				public void cancel() {
					
				}
			});
			popup2.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
			break;
			
		case R.id.nextLayout:
			// Integer.parseInt throws if the cycle or days text is not a whole number, so both
			// views must hold a number before completion.
			info.menstruationDate 			= lastMensesTxt.getText().toString();
			info.menstruationCycle 			= Integer.parseInt(mensesCycleTxt.getText().toString());
			info.menstruationDays 			= Integer.parseInt(mensesDaysTxt.getText().toString());
			info.uploadTag 					= 0;
			// Stores the edited user before leaving, so the next screen or the caller reads the
			// updated menstrual values.
			BraceletSql.getInstance(mContext).updateUser(info);
			Intent intent = new Intent();
			// A caller adding a user only gets this screen closed; otherwise the user is passed on
			// to the S3 main screen.
			if(addNewUser){
				finish();
			}else{
				intent.putExtra("userInfo", info);
				intent.setClass(this, MainBraceletS3Activity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event cancels, the same way the back button does; repeated
		// events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

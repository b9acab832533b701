/*
 * Shows one user's sleep goal and lets the user change it through a wheel popup, writing each
 * choice straight to the database. preInitView loads the user from the "userId" extra and the
 * remembered current account id, and records the starting goal. Leaving by the back button or the
 * back key returns RESULT_OK only if the goal now differs from that starting value. The goal is
 * kept in minutes and shown as localized hour and minute text. getSleepString and
 * getSleepTimeFromString convert between the two forms, and the popup is seeded by parsing the
 * displayed text.
 */
package com.zenmeno.bracelet.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

public class SleepNoticeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 睡眠目标布局
	 */
	private RelativeLayout mSleepTargetLayout;

	/**
	 * 睡眠目标Tv
	 */
	private TextView mSleepTargetTv;

	/**
	 * 底部返回按钮
	 */
	private Button mBackBtn;
	
	/**
	 * 用户对象
	 */
	private UserInfo mUserInfo;
	/**
	 * 睡眠提醒默认时间(分钟)
	 */
	private int defaultSleepTarget = -1;
	
	@Override
	protected int getResId() {
		return R.layout.activity_sleep_notice;
	}

	@Override
	protected void preInitView() {
		// A missing extra gives user id 0.
		long userId = getIntent().getLongExtra("userId", 0);
		mUserInfo = BraceletSql.getInstance(this).getUserInfo(userId, Remember.getLong("current_account_id", 0));
		defaultSleepTarget = mUserInfo.sleepTarget;
		// Cancelled is the default result, so a finish by any other route reports no change.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void initView() {
		mSleepTargetLayout = (RelativeLayout) findViewById(R.id.sleep_notice_page_set_layout);
		mSleepTargetTv = (TextView) findViewById(R.id.sleep_notice_page_sleep_time_tv);
		mBackBtn = (Button) findViewById(R.id.sleep_notice_page_back_btn);
	}

	@Override
	protected void initViewListener() {
		mSleepTargetLayout.setClickable(true);
		mSleepTargetLayout.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		setSleepTargetData(mUserInfo.sleepTarget);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_notice_page_back_btn:
			exitPage();
			break;
		case R.id.sleep_notice_page_set_layout:
			showSleepTargetPopupWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitPage();
			break;
		default:
			break;
		}
		// exitPage has already set the result and called finish before the default back-key
		// handling runs.
		return super.onKeyDown(keyCode, event);
	}
	
	private void exitPage(){
		if(hasChangeData()){
			setResult(Activity.RESULT_OK);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	private boolean hasChangeData(){
		// Compares with the value loaded at start. If the goal is changed and the original is
		// later chosen again, this reports no change, even though the row was rewritten with
		// uploadTag 0.
		return (defaultSleepTarget!=mUserInfo.sleepTarget);
	}
	
	private void showSleepTargetPopupWindow() {
		// The wheel starts from the displayed value parsed back into minutes; for example, 450
		// minutes seeds hour 7 and minute 30.
		int minutes = getSleepTimeFromString(mSleepTargetTv.getText().toString().trim());
		int hour = minutes / 60;
		int minute = minutes % 60;
		PopupWindow sleepTargetPopup = PopupWindow4Wheel.createPopupWheelSleepTarget(mContext, hour, minute,new PopupWindow4Wheel.PopupWheelLinster() {
					@Override
					public void choice(int oneIndex, String oneValue, int towIndex, String towValue,int threeIndex, String threeValue) {
						// Only the first two characters of each wheel value, trimmed, are parsed;
						// if they are not digits, Integer.parseInt throws NumberFormatException.
						String hourString = oneValue.substring(0, 2).trim();
						String minutesString = towValue.substring(0, 2).trim();
						int totleMinutes = Integer.parseInt(hourString)*60 + Integer.parseInt(minutesString);
						mUserInfo.sleepTarget = totleMinutes;
						// uploadTag 0 marks the row as changed locally; the update is saved
						// immediately rather than on exit.
						mUserInfo.uploadTag = 0;
						BraceletSql.getInstance(mContext).updateUser(mUserInfo);
						setSleepTargetData(mUserInfo.sleepTarget);
					}
					@Override
					public void cancel() {
					}
				});
		// The popup is anchored at the bottom of the root view, raised by the stored soft keyboard
		// height.
		sleepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
	}
	
	/**
	 * 显示睡眠目标
	 * @param time 睡眠目标(分钟)
	 */
	private void setSleepTargetData(int time) {
		mSleepTargetTv.setText(getSleepString(time));
	}
	
	/**
	 * 将睡眠目标从int转换成String
	 * @param time 睡眠目标(分钟)
	 * @return 睡眠目标字符串
	 */
	private String getSleepString(int time) {
		StringBuilder builder = new StringBuilder();
		String h = getResources().getString(R.string.hour);
		String m = getResources().getString(R.string.minute);
		int hour = time / 60;
		int minutes = time % 60;
		// Zero parts are left out: 480 shows only the hour count and hour label, 45 shows only
		// minutes, and 0 gives an empty string.
		if (hour != 0) {
			builder.append(hour);
			builder.append(h);
		}
		if (minutes != 0) {
			builder.append(minutes);
			builder.append(m);
		}
		return builder.toString();
	}
	
	/**
	 * 将UI可以直接显示的字符串转换成数据库存储的睡眠目标(分钟)
	 */
	private int getSleepTimeFromString(String s){
		int minutes = 0;
		String hourString = getResources().getString(R.string.hour);
		int hourStingLength = hourString.length();
		String minutesString = getResources().getString(R.string.minute);
		int minutesStringLength = minutesString.length();
		// With an hour label H and a minute label M, "7H30M" yields 7 * 60 + 30 = 450. "45M" has
		// no hour part, so the minutes are read from index 0, and an empty string returns 0.
		int hourIndex = s.indexOf(hourString);
		int minutesIndex = s.indexOf(minutesString);
		// 分钟数字从小时单位之后开始，没有小时部分时从开头开始
		int minutesStart = 0;
		if(s.contains(hourString)){
			// The hour number is all text before the hour label; any non-digit text there makes
			// Integer.parseInt throw NumberFormatException.
			int hour_int = Integer.parseInt(s.substring(0, hourIndex));
			minutes = hour_int*60;
			minutesStart = hourIndex+hourStingLength;
		}
		if(s.contains(minutesString)){
			int minutes_int = Integer.parseInt(s.substring(minutesStart, minutesIndex));
			minutes += minutes_int;
		}
		return minutes;
	}

}

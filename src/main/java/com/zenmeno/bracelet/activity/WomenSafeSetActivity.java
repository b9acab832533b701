/*
 * Lets the user mark the day passed in as "date" as a period start or end and set the cycle
 * length. The compare layout checks the choice and saves it into the current user's UserInfo. It
 * then finishes with result code 1001 and a "result" extra, which is an empty string on success or
 * an error text. The two checkboxes are kept mutually exclusive. The cycle row opens a wheel popup
 * whose choice is read back from mensesCycleTxt when saving.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

/**
 * 女性安全期设置界面
 */
public class WomenSafeSetActivity extends BaseActivity{
	private static final String TAG = "WomenSafeSetActivity";
	private Button baseback;
	private CheckBox startCheckbox;			//选择开始日期
	private CheckBox endCheckbox;			//选择结束日期
	private RelativeLayout compareLayout;	//对比布局
	private RelativeLayout mensesCycleLayout;//月经周期布局
	private TextView mensesCycleTxt;
	/**
	 * Parsed as "yyyy-MM-dd" in the start branch, but as "yyyy-M-d" in the end branch.
	 */
	private String date;
	private UserInfo userInfo;
	/**
	 * Used as the start day when the end branch works out the period length.
	 */
	private String lastMensesDate = null;				//上次月经开始时间
	/**
	 * When present, it bounds where a new start date may fall.
	 */
	private String lastLastMensesDate = null;			//上上次月经开始时间
	@Override
	protected int getResId() {
		return R.layout.activity_womensafe_set;
	}

	@Override
	protected void preInitView() {
		date = getIntent().getStringExtra("date");
		lastMensesDate = getIntent().getStringExtra("lastMensesDate");
		lastLastMensesDate = getIntent().getStringExtra("lastLastMensesDate");
		userInfo = BraceletSql.getInstance(this).getUserInfo(AppConstants.CUR_USER_ID,Remember.getLong("current_account_id", 0));
	}

	@Override
	protected void initView() {
		baseback = (Button)findViewById(R.id.baseback);
		startCheckbox = (CheckBox)findViewById(R.id.startCheckbox);
		endCheckbox = (CheckBox)findViewById(R.id.endCheckbox);
		compareLayout = (RelativeLayout)findViewById(R.id.compareLayout);
		mensesCycleLayout = (RelativeLayout)findViewById(R.id.mensesCycleLayout);
		mensesCycleTxt = (TextView)findViewById(R.id.mensesCycleTxt);
	}

	@Override
	protected void initViewListener() {
		mensesCycleLayout.setOnClickListener(this);
		baseback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		/**开始选择框监听*/
		startCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking one box unchecks the other, so a save always acts on a single choice.
				if(startCheckbox.isChecked()){
					endCheckbox.setChecked(false);
				}
			}
		});
		
		/**结束选择框监听*/
		endCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(endCheckbox.isChecked()){
					startCheckbox.setChecked(false);
				}
			}
		});
		
		compareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With neither box checked only a toast is shown and the screen stays open.
				if(!startCheckbox.isChecked() && !endCheckbox.isChecked()){//开始和结束都没有选择，显示toast提示
					Toast.makeText(mContext,R.string.safeperiod_cue, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					if((startCheckbox.isChecked() && !endCheckbox.isChecked())){//只是选择了开始时间
						if(DateUtil.compareDate("yyyy-MM-dd", date,DateUtil.getNowTime("yyyy-MM-dd")) > 0){//月经开始日期不能大于当前日期
							intent.putExtra("result",getString(R.string.safeperiod_startTime_error1));
						}else if (lastLastMensesDate != null && !TextUtils.isEmpty(lastLastMensesDate)) {
							// The new start must fall 15 to 60 days after this earlier start,
							// inclusive; for example 30 days later is saved, while 10 days later
							// gives error2.
							String minDay = DateUtil.addDate("yyyy-MM-dd", lastLastMensesDate, "dd", 15);
							String maxDay = DateUtil.addDate("yyyy-MM-dd", lastLastMensesDate, "dd", 60);
							ShowLog.i(TAG, "lastLastMensesDate = " + lastLastMensesDate +",minDay="+minDay+",maxDay="+maxDay);
							/**月经开始日期在上上次大姨妈开始时间上延后15天到60天之间**/
							if (DateUtil.compareDate("yyyy-MM-dd", date,minDay) >= 0
									&& DateUtil.compareDate("yyyy-MM-dd", maxDay,date) >= 0) {
								userInfo.menstruationDate = date;	//周经开始时间	
								// The cycle comes from the text view, which initEvent or the wheel
								// popup filled.
								userInfo.menstruationCycle = Integer.parseInt(mensesCycleTxt.getText().toString());
								// uploadTag is reset to 0 on every save from this screen.
								userInfo.uploadTag = 0;
								BraceletSql.getInstance(WomenSafeSetActivity.this).updateUser(userInfo);
								intent.putExtra("result","");
							}else{
								intent.putExtra("result",getString(R.string.safeperiod_startTime_error2));
							}
						} else {
							// With no earlier start known, any date up to today is accepted
							// without the window check.
							userInfo.menstruationDate = date;	//周经开始时间	
							userInfo.menstruationCycle = Integer.parseInt(mensesCycleTxt.getText().toString());
							userInfo.uploadTag = 0;
							BraceletSql.getInstance(WomenSafeSetActivity.this).updateUser(userInfo);
							intent.putExtra("result","");
						}
					}else if((endCheckbox.isChecked() && !startCheckbox.isChecked())){//只是选择了结束时间
						ShowLog.i(TAG, "lastMensesDate = " + lastMensesDate +",date = " + date);
						try {
							
							// An end day before the last start is rejected; any parse failure here
							// falls to the catch block below.
							if (DateUtil.compareDate(DateUtil.convertStringToDate("yyyy-MM-dd",lastMensesDate),DateUtil.convertStringToDate("yyyy-M-d",date)) > 0) {//月经结束日期不能早于月经开始日期
								intent.putExtra("result",getString(R.string.safeperiod_endtime_error2));
							}else if(DateUtil.compareDate("yyyy-MM-dd", date,DateUtil.getNowTime("yyyy-MM-dd")) > 0){//月经结束日期不能大于当前日期
								intent.putExtra("result",getString(R.string.safeperiod_endtime_error3));
							}else{
								// Counts days inclusively, after reformatting date to
								// "yyyy-MM-dd"; an end on the start day gives 0 + 1 = 1.
								int menstruationDays = (int) (DateUtil.betweenDate("yyyy-MM-dd",lastMensesDate,DateUtil.changeTime("yyyy-M-d","yyyy-MM-dd",date),"dd") + 1);
								// Accepts 2 to 12 days; for example an end four days after the
								// start gives 5 and is saved, while the same day gives 1 and is
								// rejected.
								if(menstruationDays < 13 && menstruationDays > 1){	//周经天数大于12天的话不让设置，小于2天也不让设置
									userInfo.menstruationDays = menstruationDays;	//周经持续天数
									userInfo.menstruationCycle = Integer.parseInt(mensesCycleTxt.getText().toString());
									userInfo.uploadTag = 0;
									BraceletSql.getInstance(mContext).updateUser(userInfo);
									intent.putExtra("result","");
								}else{
									intent.putExtra("result",getString(R.string.safeperiod_endtime_error));
								}
							}
						} catch (Exception e) {
							// A parse failure still finishes with code 1001, with the end
							// time error as the "result" extra.
							e.printStackTrace();
							intent.putExtra("result",getString(R.string.safeperiod_endtime_error));
						}
					}
					// Every path past the toast case ends here, so the caller reads the outcome
					// only from "result".
					setResult(1001, intent);	//回调给上一个界面
					finish();
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		// Shows the stored cycle length, which the save handlers later parse back as an int.
		mensesCycleTxt.setText("" + userInfo.menstruationCycle);
	}

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		switch (tag) {
		case R.id.mensesCycleLayout:
			// The wheel index is the cycle minus 15, so a cycle of 28 opens at index 13 of the 15
			// to 60 range.
			final PopupWindow popup2 = PopupWindow4Wheel.createPopupWheel15To60(
					WomenSafeSetActivity.this, Integer.parseInt(mensesCycleTxt.getText().toString()) - 15, 1,
					new PopupWindow4Wheel.PopupWheelLinster() {
						@Override
						public void cancel() {
						}

						@Override
						public void choice(int index1, String value1,
								int index2, String value2, int index3,
								String value3) {
							mensesCycleTxt.setText(value1);
						}
					});
			// Shown at the bottom, lifted by AppConstants.softKeyboardHeight.
			popup2.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
	}
}

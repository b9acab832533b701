/*
 * Lets the user edit heart-rate alarm settings and hands the edits back to the caller as an
 * activity result. preInitView takes the user id, bracelet type and firmware version from the
 * Intent, then reads the stored alarm threshold and change cycle from the database as the
 * baseline. The measuring frequency is read only for bracelet type 1 above firmware 100001.
 * initEvent copies the baseline into text views and toggles, and click handlers open wheel pickers
 * that rewrite those views. exitPage parses the views back, compares them with the baseline and
 * puts only what changed into the result Intent.
 */
package com.zenmeno.bracelet.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

/** 
*	Class description:心率报警设置页面
*/
public class HeartRateNoticeActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "HeartRateNoticeActivity" ;

	private ToggleButton mHeartRateNoticeTb, mFullHRTb;

	private Button mBackBtn;

    private RelativeLayout mHeartRateMenseFreqLayout,mHeartRateNoticeLayout, mHeartRateCycleLayout, mFullHRlayout;

    private TextView mHeartRateMenseFreqTv, mHeartRateMenseFreqUnitTv, mHeartRateNoticeTv, mHeartRateCycleTv, mHeartRateNoticeUnitTv, mFullHRTv;

    private TextView heartRateMenuseFreqTipTxt;

	private NoticeData mData;

    /**  心率手环类型 */
	private int braceletType = 0;
	/**
	 * Measuring frequency received from the caller and kept as the baseline for exitPage; it stays
	 * 0 unless the type and firmware check in preInitView passes.
	 */
	private int heartRateMenuseFreq = 0;
	/**  心率报警提示值 */
	private int heartRateNotice = 0;
	/**  心率变化周期设置值 */
	private int heartRateCycle = 0;

    private int firmwareVersion = 0;

	/**  默认心率报警状态 */
	private boolean defaultNoticeState = false;

    @Override
    protected int getResId() {
        return R.layout.activity_heart_rate_notice;
    }

    @Override
    protected void preInitView() {
		long userId = getIntent().getLongExtra("userId", 0) ;
		braceletType = getIntent().getIntExtra("braceletType",0);
        firmwareVersion = getIntent().getIntExtra("firmwareVersion",0);
        // The frequency extra defaults to 60 when absent; for other bracelets the field stays 0
        // and initEvent hides the frequency rows.
        if(braceletType == 1 && firmwareVersion > 100001){
            heartRateMenuseFreq = getIntent().getIntExtra("heartRateMenuseFreq",60);
        }
        ShowLog.i(TAG,"heartRateMenuseFreq = "+heartRateMenuseFreq);
		// The result is read directly below, so a record must exist for the user id; a missing
		// userId extra becomes 0.
		mData = BraceletSql.getInstance(this).queryNoticeDataByUserId(userId) ;

		heartRateNotice = mData.noticeHeartRate;
		// With the alarm off the cycle baseline is forced to 0, matching the "0" initEvent writes
		// into the cycle view, so an untouched page does not count as a change in exitPage.
		heartRateCycle = mData.noticeHeartRate == 0 ? 0 : mData.heartRateChangeCycle;


    }

    @Override
    protected void initView() {
		mHeartRateNoticeLayout = (RelativeLayout)findViewById(R.id.heart_rate_notice_page_heart_rate_layout);
		mHeartRateCycleLayout = (RelativeLayout)findViewById(R.id.heart_rate_notice_page_heart_rate_cycle_layout);
        mHeartRateMenseFreqLayout = (RelativeLayout)findViewById(R.id.heart_rate_menses_frequency_layout);
        mFullHRlayout = (RelativeLayout)findViewById(R.id.full_hr_layout);

        mHeartRateMenseFreqTv = (TextView)findViewById(R.id.heart_rate_menses_frequency_tv);
        mHeartRateMenseFreqUnitTv = (TextView)findViewById(R.id.mensesFrep_time_unit);
        mFullHRTv = (TextView)findViewById(R.id.full_hr_tv);
		mHeartRateNoticeTv = (TextView)findViewById(R.id.heart_rate_notice_page_heart_rate_tv);
		mHeartRateCycleTv = (TextView)findViewById(R.id.heart_rate_notice_page_heart_rate_cycle_tv);
		mHeartRateNoticeUnitTv = (TextView)findViewById(R.id.step_unit);
        heartRateMenuseFreqTipTxt = (TextView)findViewById(R.id.heartRateMenuseFreqTipTxt);

		mHeartRateNoticeTb = (ToggleButton)findViewById(R.id.heart_rate_notice_page_heart_rate_tb);
        mFullHRTb = (ToggleButton)findViewById(R.id.full_hr_tb);

		mBackBtn = (Button)findViewById(R.id.heart_rate_notice_page_back_button);
    }

    @Override
    protected void initViewListener() {
        mHeartRateMenseFreqLayout.setOnClickListener(this);
		mHeartRateNoticeLayout.setOnClickListener(this);
		mHeartRateCycleLayout.setOnClickListener(this);
        mFullHRlayout.setOnClickListener(this);

        //心率报警的开关监听
		mHeartRateNoticeTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					mHeartRateNoticeTv.setText("100");
					mHeartRateNoticeTb.setChecked(true);
					mHeartRateNoticeLayout.setClickable(true);
					mHeartRateNoticeTv.setVisibility(View.VISIBLE);
					mHeartRateNoticeUnitTv.setVisibility(View.VISIBLE);
				}
				else {
					mHeartRateNoticeTb.setChecked(false);
					mHeartRateNoticeTv.setText("0");
					mHeartRateNoticeLayout.setClickable(false);
					mHeartRateNoticeTv.setVisibility(View.INVISIBLE);
					mHeartRateNoticeUnitTv.setVisibility(View.INVISIBLE);
				}
			}
		});

		mBackBtn.setOnClickListener(this);

        // Turning full-hour heart rate on restores 60 only when the frequency text is "0", keeping
        // any other chosen value; turning it off writes "0".
        mFullHRTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(mHeartRateMenseFreqTv.getText().toString().trim().equals("0")){
                        mHeartRateMenseFreqTv.setText("60");
                    }
                }else {
                    mHeartRateMenseFreqTv.setText("0");
                }
            }
        });

        // For the "zh-cn" language code the full-hour label is replaced with a fixed Chinese
        // string.
        if(AppConstants.lanCode.equals("zh-cn")){
            mFullHRTv.setText("整点心率");
        }
    }

    @Override
    protected void initEvent() {
        // The click handlers and exitPage parse these text views as integers, so each is filled
        // with a number here.
        mHeartRateMenseFreqTv.setText(""+heartRateMenuseFreq);
		if( mData.noticeHeartRate == 0 ){
			mHeartRateNoticeTb.setChecked(false);
			mHeartRateNoticeTv.setText("0");
			mHeartRateCycleTv.setText("0");
			mHeartRateNoticeLayout.setClickable(false);
			mHeartRateNoticeTv.setVisibility(View.INVISIBLE);
			mHeartRateNoticeUnitTv.setVisibility(View.INVISIBLE);
		}else {
			mHeartRateNoticeTb.setChecked(true);
			mHeartRateNoticeTv.setText(""+mData.noticeHeartRate);
			mHeartRateCycleTv.setText(""+mData.heartRateChangeCycle);
			mHeartRateNoticeLayout.setClickable(true);
			mHeartRateNoticeTv.setVisibility(View.VISIBLE);
			mHeartRateNoticeUnitTv.setVisibility(View.VISIBLE);
            mHeartRateMenseFreqUnitTv.setVisibility(View.VISIBLE);
		}
        // The same type and firmware check as preInitView decides whether the frequency row, its
        // tip and the full-hour row are shown. The full-hour toggle mirrors whether the frequency
        // is nonzero, and its listener leaves the text unchanged because the text already agrees
        // with the toggle.
        if(braceletType == 1 && firmwareVersion > 100001){
            mHeartRateMenseFreqLayout.setVisibility(View.VISIBLE);
            heartRateMenuseFreqTipTxt.setVisibility(View.VISIBLE);
            mFullHRlayout.setVisibility(View.VISIBLE);
            if(heartRateMenuseFreq == 0){
                mFullHRTb.setChecked(false);
            }else {
                mFullHRTb.setChecked(true);
            }

        }else {
            mHeartRateMenseFreqLayout.setVisibility(View.GONE);
            heartRateMenuseFreqTipTxt.setVisibility(View.GONE);
            mFullHRlayout.setVisibility(View.GONE);
        }

        // Captured after the toggle reflects stored data, so exitPage notices a toggle flip even
        // when the threshold text ends up equal to the baseline.
        defaultNoticeState = mHeartRateNoticeTb.isChecked();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//心率点击监听
			case R.id.heart_rate_notice_page_heart_rate_layout: {
				// The wheel start index counts steps of 5 from 80, so 100 gives (100 - 80) / 5 =
				// 4. The chosen value string is written back as text for exitPage to parse.
				int index = Integer.parseInt(mHeartRateNoticeTv.getText().toString().trim());

				PopupWindow heartRateWindow = PopupWindow4Wheel.createPopupWheelHeartRateNotice(mContext, (index - 80) / 5,index, new PopupWindow4Wheel.PopupWheelLinster() {
					@Override
					public void cancel() {
					}
					@Override
					public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
						mHeartRateNoticeTv.setText(oneValue);
					}
				});

				heartRateWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);

				break;
			}
			//心率变化周期设置的点击监听
			case R.id.heart_rate_notice_page_heart_rate_cycle_layout:{
				
				// Maps the shown cycle onto the picker's start index: 7 gives 0, 15 gives 1 and 30
				// gives 2. Any other value, including 0 when the alarm is off, leaves -1.
				int cycleIndex = -1;
				int cycle = Integer.parseInt(mHeartRateCycleTv.getText().toString().trim());
				if (cycle == 7) {
					cycleIndex = 0;
				}else if(cycle == 15){
					cycleIndex = 1;
				}else if(cycle == 30){
					cycleIndex = 2;
				}
				
				PopupWindow heartRataCycleWindow = PopupWindow4Wheel.createPoputWheelHeartRateCycle(mContext, cycleIndex, new PopupWindow4Wheel.PopupWheelLinster() {
					@Override
					public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
									   String threeValue) {
						mHeartRateCycleTv.setText(oneValue);

					}
					@Override
					public void cancel() {
					}
				});
				
				heartRataCycleWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
				
				break ;
			}
			//页面返回按钮的点击监听
			case R.id.heart_rate_notice_page_back_button:{
				exitPage();
				break ;
			}

            case R.id.heart_rate_menses_frequency_layout:{
                // Maps the shown frequency onto the picker's start index: 0, 5, 10, 15, 20, 30 and
                // 60 give 0 through 6, and any other value falls back to 0.
                int value = Integer.parseInt(mHeartRateMenseFreqTv.getText().toString().trim());
                int selectIndex = 0;
                switch (value){
                    case 0:selectIndex = 0;break;
                    case 5:selectIndex = 1;break;
                    case 10:selectIndex = 2;break;
                    case 15:selectIndex = 3;break;
                    case 20:selectIndex = 4;break;
                    case 30:selectIndex = 5;break;
                    case 60:selectIndex = 6;break;
                    default:break;
                }
                PopupWindow heartRateMenseFreqWindow = PopupWindow4Wheel.createPopupWheelHeartRateMenuseFreq(mContext, selectIndex, new PopupWindow4Wheel.PopupWheelLinster(){
                    @Override
                    public void cancel() {
                    }
                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        mHeartRateMenseFreqTv.setText(oneValue);
                        mHeartRateMenseFreqUnitTv.setVisibility(View.VISIBLE);

                        // Picking 0 unchecks full-hour heart rate and any other value checks it,
                        // keeping the toggle and the frequency text in agreement.
                        if (oneValue.equals("0")) {
                            mFullHRTb.setChecked(false);
                        } else {
                            mFullHRTb.setChecked(true);
                        }
                    }
                });
                heartRateMenseFreqWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            }
		}
		
	}
	
	/**
	 * Parses the three text views, so each must hold an integer when the page closes. setType
	 * records what changed: 1 for a frequency change alone, 2 for an alarm change alone, 3 for
	 * both. For example, frequency 60 changed to 30 with the alarm untouched returns 1 with only
	 * the frequency extra. An alarm change also carries the current frequency, and with no change
	 * the result is RESULT_CANCELED without setType.
	 */
	private void exitPage() {
        int heartRateMenuse = Integer.parseInt(mHeartRateMenseFreqTv.getText().toString().trim());
        int heartRate = Integer.parseInt(mHeartRateNoticeTv.getText().toString().trim());
        int cycle = Integer.parseInt(mHeartRateCycleTv.getText().toString().trim());

        boolean isGetData = false;
        int setType = 0;
        Intent intent = new Intent();

        // setType: 1 = frequency only, 2 = notice only, 3 = both
        if(heartRateMenuse != heartRateMenuseFreq){
            setType = 1;
            intent.putExtra("heartRateMenuseFreq",heartRateMenuse);
            isGetData = true;
        }

		// An alarm change is any difference from the starting values in threshold, cycle or toggle
		// state.
		if( heartRate != heartRateNotice
				|| cycle != heartRateCycle
				|| defaultNoticeState != mHeartRateNoticeTb.isChecked()){

            if(isGetData){
                setType = 3;
            }else {
                setType = 2;
            }

			intent.putExtra("heartRateMenuseFreq",heartRateMenuse);
			intent.putExtra("heartRateNotice",heartRate);
			intent.putExtra("heartRateCycle",cycle);

            isGetData = true;
        }

        if(isGetData){
            intent.putExtra("setType",setType);
            setResult(Activity.RESULT_OK,intent);
        }else {
            setResult(Activity.RESULT_CANCELED,intent);
        }

        finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitPage();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

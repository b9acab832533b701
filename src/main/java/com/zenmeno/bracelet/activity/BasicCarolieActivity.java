/*
 * Shows a user's basal metabolic rate and lets the user change it with a wheel popup. preInitView
 * reads the user id from the intent and the current account id from storage, then loads that
 * user's info and the stored rate. If the stored rate is 0, initView computes one from sex,
 * weight, height and age and saves it. On exit by the back button or the back key, the new value
 * is returned under "basicMetabolic" with RESULT_OK only if it differs from the value the screen
 * started with; otherwise RESULT_CANCELED is set.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

public class BasicCarolieActivity extends BaseActivity {
    private static final String TAG = "BasicCarolieActivity";
    private Context mContext;
    private RelativeLayout mCalorieLayout;
    private TextView mCalorieTv;
    private Button mBackBtn;
    private UserInfo mUserInfo;
    /**
     * Holds the value the page starts with, which may be the computed default. exitPage compares
     * the user's choice with it.
     */
    private int mBasicMetabolic = 0;

    private long mAccountId;
    private long mUserId;

    /**
     * Holds the value the user last picked; it starts equal to mBasicMetabolic, so leaving without
     * a pick counts as unchanged.
     */
    private int metabolicAfterSwitch = 0;

    @Override
    protected int getResId() {
        return R.layout.activity_basic_carolie;
    }

    @Override
    protected void preInitView() {
        mContext = this;
        //获取userId， 查询基础代谢
        mUserId = getIntent().getLongExtra("userId", 0L);
        // Both ids together select the user record and the stored rate.
        mAccountId = Remember.getLong("current_account_id", 0);
        //查询对应的用户信息， 获取年龄、身高、体重、性别
        mUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mUserId, mAccountId);
        mBasicMetabolic = BraceletSql.getInstance(mContext).queryBasicMetabolicByIds(mUserId, mAccountId);
    }

    @Override
    protected void initView() {
        mCalorieLayout = (RelativeLayout) findViewById(R.id.basci_calorie_page_calorie_layout);
        mCalorieLayout.setClickable(true);
        mCalorieTv = (TextView) findViewById(R.id.basic_carolie_page_carolie_tv);
        mBackBtn = (Button) findViewById(R.id.basic_carolie_page_back_btn);

        if (mBasicMetabolic == 0) {
            ShowLog.i(TAG, "basic metabolic is 0, to generate default value by basic info");
            //use the basic data to calculate basic metabolic
            mBasicMetabolic = CommonMethod.calculateBasalMetabolicRate(mContext, mUserInfo.sex, mUserInfo.weight, mUserInfo.height, mUserInfo.age);
            // Saves the computed default, so the next visit finds a non-zero value and skips this
            // calculation.
            BraceletSql.getInstance(mContext).insertBasicMetabolicData(mUserId, mAccountId, mBasicMetabolic);
        }


        mCalorieTv.setText("" + mBasicMetabolic);
        // Setting this after any default is computed means a new default alone is not reported as
        // a change.
        metabolicAfterSwitch = mBasicMetabolic;
        ShowLog.i(TAG, "basic metabolic data is " + mBasicMetabolic);
    }

    @Override
    protected void initViewListener() {
        mCalorieLayout.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }


    @Override
    protected void initEvent() {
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
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.basic_carolie_page_back_btn:
                exitPage();
                break;
            case R.id.basci_calorie_page_calorie_layout:
                showBasicMetabolicPopupWindow();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Sets the result and finishes before the default key handling runs.
            case KeyEvent.KEYCODE_BACK:
                exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示基础代谢选择弹框
     */
    private void showBasicMetabolicPopupWindow() {
        //当前 texiview 文字
        int curCalorieData = Integer.parseInt(mCalorieTv.getText().toString().trim()) / 100 * 100;
        // The shown value is rounded down to a multiple of 100 by integer division before it is
        // handed to the wheel; for example, 1467 becomes 14, then 1400.
        PopupWindow basicMetabolocPopupWindow = PopupWindow4Wheel.createPopupWheelBasicMetabolic(mContext, curCalorieData, mUserInfo.sex, new PopupWindow4Wheel.PopupWheelLinster() {
            @Override
            public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                mCalorieTv.setText(oneValue);
                // The text view and the tracked value are updated together, so parsing the text in
                // a later popup call matches this value.
                metabolicAfterSwitch = Integer.parseInt(oneValue);
            }

            @Override
            public void cancel() {

            }
        });
        // Anchored to the base class's root view at the bottom of the screen, raised by the soft
        // keyboard height stored in AppConstants.
        basicMetabolocPopupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    private void exitPage() {
        // An unchanged value returns RESULT_CANCELED with an empty intent and no extra, so the
        // caller gets a value only when it changed.
        if (metabolicAfterSwitch != mBasicMetabolic) {
            //the value was changed, return it to the caller
            Intent intent = new Intent();
            intent.putExtra("basicMetabolic", metabolicAfterSwitch);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            //no changes for the data
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }
}

/*
 * Shows and edits the current user's daily step and sleep targets. preInitView loads the user
 * record from BraceletSql using the ids saved in Remember, and initView then fills the two text
 * views from it, so the record must be loaded first. Choosing a value in a wheel popup updates
 * mUserInfo and posts UPDATE_USER_INFO to MyHandler, which shows a progress dialog, writes the
 * record and queues FINISH_UPDATE_USER_INFO to dismiss it. The back button writes the record once
 * more before finishing.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.lang.ref.WeakReference;

public class TargetSettingActivity extends BaseActivity {
    private static final int UPDATE_USER_INFO = 1001;
    private static final int FINISH_UPDATE_USER_INFO = 1002;
    private RelativeLayout mStepTargetLayout, mSleepTargetLayout;
    private TextView mStepTargetTv, mSleepTargetTv;
    private Button mBackBtn;
    private UserInfo mUserInfo;

    private long mCurrentUserId;
    private Context mContext;
    /**
     * Created with no looper argument, so messages run on the thread that builds the activity, the
     * same one that shows and dismisses the dialog.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a finished activity reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TargetSettingActivity> mActivity;

        public MyHandler(TargetSettingActivity activity) {
            mActivity = new WeakReference<TargetSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without saving.
            if (mActivity.get() != null) {
                TargetSettingActivity activity = mActivity.get();
                switch (msg.what) {
                    case UPDATE_USER_INFO:
                        activity.showProgressDialog(
                                activity.getString(R.string.please_wait),
                                activity.getString(R.string.loading),
                                false);
                        // The database write runs inside this message; dismissal is queued as a
                        // separate message, so it runs only after this handler returns.
                        BraceletSql.getInstance(activity).updateUser(activity.mUserInfo);
                        activity.mHandler.sendEmptyMessage(FINISH_UPDATE_USER_INFO);
                        break;
                    case FINISH_UPDATE_USER_INFO:
                        activity.dismissProgressDialog();
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.target_setting_page_back_btn:
                // Saves unconditionally, even if nothing was changed.
                BraceletSql.getInstance(mContext).updateUser(mUserInfo);
                finish();
                break;
            case R.id.target_setting_page_step_target_layout:
                // the default text is shown with a thousands separator
                PopupWindow stepTargetPopup = PopupWindow4Wheel.createPopupWheelStep(mContext, Integer.parseInt(mStepTargetTv.getText().toString().replace(",", "")), 1000, new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void cancel() {

                    }

                    // value1 is the chosen step count; the mileage and calorie targets are
                    // recomputed from it so all three targets stay consistent with height and
                    // weight.
                    @Override
                    public void choice(int index1, String value1, int index2, String value2, int index3, String value3) {
                        mStepTargetTv.setText(value1);
                        mUserInfo.sportsTarget = Integer.parseInt(value1);
                        // For the calorie target, height is divided by 100f, so 170 becomes 1.7.
                        mUserInfo.mileageTarget = CommonMethod.getDistance(mUserInfo.height, mUserInfo.sportsTarget);
                        //身高单位为cm
                        mUserInfo.calorieTarget = CommonMethod.getStandardCalorie(mUserInfo.height / 100f, mUserInfo.weight, mUserInfo.sportsTarget);
                        // Saving happens through the handler so the progress dialog is shown
                        // around the write.
                        mHandler.sendEmptyMessage(UPDATE_USER_INFO);
                    }
                });
                // Anchored to the bottom of the root view, raised by the stored soft keyboard
                // height.
                stepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.target_setting_page_sleep_target_layout:
                // The text holds decimal hours, such as "7.5".
                float sleepTime = Float.parseFloat(mSleepTargetTv.getText().toString());
                int hourTime = (int) sleepTime;
                // For "7.5", hourTime is 7 and minuteTime is (0.5 * 60) = 30, which become the
                // wheel's starting positions.
                int minuteTime = (int) ((sleepTime - hourTime) * 60);
                PopupWindow sleepTargetPopup = PopupWindow4Wheel.createPopupWheelSleepTarget(mContext, hourTime, minuteTime, new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void choice(int index1, String value1, int index2, String value2, int index3, String value3) {
                        // The number is read from the first two characters of each wheel value,
                        // with spaces trimmed.
                        String hourString = value1.substring(0, 2).trim();
                        String minutesString = value2.substring(0, 2).trim();
                        // Exact total in minutes, for example 7 hours and 45 minutes gives 465.
                        int totleMinutes = Integer.parseInt(hourString) * 60 + Integer.parseInt(minutesString);
                        float hours = Float.parseFloat(hourString);
                        int minutes = Integer.parseInt(minutesString);
                        // The displayed value only has half-hour steps: any nonzero minutes add
                        // 0.5, so 7 h 45 shows "7.5" while 465 minutes is stored.
                        if (minutes != 0) {
                            hours += 0.5f;
                        }
                        mSleepTargetTv.setText(String.valueOf(hours));
                        mUserInfo.sleepTarget = totleMinutes;
                        mHandler.sendEmptyMessage(UPDATE_USER_INFO);
                    }
                });
                sleepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_target_setting;
    }

    @Override
    protected void preInitView() {
        mContext = this;
        mCurrentUserId = Remember.getLong("current_user_id", 0);
        mUserInfo = BraceletSql.getInstance(mContext).getUserInfo(mCurrentUserId, Remember.getLong("current_account_id", 0));
    }

    @Override
    protected void initView() {
        mStepTargetLayout = (RelativeLayout) findViewById(R.id.target_setting_page_step_target_layout);
        mSleepTargetLayout = (RelativeLayout) findViewById(R.id.target_setting_page_sleep_target_layout);
        mStepTargetTv = (TextView) findViewById(R.id.target_setting_page_step_target_tv);
        mSleepTargetTv = (TextView) findViewById(R.id.target_setting_page_sleep_target_tv);
        mBackBtn = (Button) findViewById(R.id.target_setting_page_back_btn);
        initViewData();
    }

    @Override
    protected void initViewListener() {
        mStepTargetLayout.setOnClickListener(this);
        mSleepTargetLayout.setOnClickListener(this);
        mStepTargetTv.setOnClickListener(this);
        mSleepTargetTv.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    /**
     * A target of 0 counts as unset and shows a default text; the stored value stays 0 until the
     * user picks one.
     */
    private void initViewData() {
        int sportsTarget = mUserInfo.sportsTarget;
        int sleepTarget = mUserInfo.sleepTarget;
        if (sportsTarget != 0) {
            mStepTargetTv.setText(String.valueOf(sportsTarget));
        } else {
            // The comma here is why the step click handler strips commas before parsing.
            mStepTargetTv.setText("10,000");
        }
        if (sleepTarget != 0) {
            // Integer division comes before the cast, so 450 minutes gives hours 7.0 and minute
            // 30, shown as "7.5"; 480 gives "8.0".
            float hours = (float) (sleepTarget / 60);
            float minute = (float) (sleepTarget % 60);
            if (minute != 0) {
                mSleepTargetTv.setText(String.valueOf(hours + 0.5));
            } else {
                mSleepTargetTv.setText(String.valueOf(hours));
            }
        } else {
            mSleepTargetTv.setText("8");
        }
    }
}

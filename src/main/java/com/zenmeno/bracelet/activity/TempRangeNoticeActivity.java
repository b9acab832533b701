/*
 * Edits one user's body-temperature range alert, shown in Celsius when the user's unitTag is 1 and
 * in Fahrenheit otherwise. preInitView loads the user's unit and stored NoticeData. initEvent
 * shows the stored value and sets the toggle. The toggle listener and the wheel popup then change
 * two working fields that always move as a pair: 4/5/6 °C with 7/9/11 °F, and 0 for off. On
 * leaving, exitPage compares the working values with the stored ones. It returns the new pair with
 * RESULT_OK, or the stored pair with RESULT_CANCELED.
 */
package com.zenmeno.bracelet.activity;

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
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

/**
 * 体温范围通知页面
 */


public class TempRangeNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The user id comes from the launching intent, with 0 as the default when the extra is
     * missing.
     */
    private long mUserId = 0;

    private RelativeLayout mTempRangeTargetLayout;
    private TextView mTempRangeTv;
    private TextView mTempUnitTv;
    private Button mBackBtn;

    private ToggleButton mTempRangeTb;

    /**
     * The stored settings as loaded. This page only reads them: they are compared in hasChangeData
     * and returned unchanged when nothing was edited.
     */
    private NoticeData mNoticeData;

    private TextView mNoticeStringTv;

    private String noticeString;

    /**
     * Copied from UserInfo.unitTag. 1 selects the Celsius strings and values, and any other value
     * selects Fahrenheit.
     */
    private int unitCode = 0;

    /**
     * The working pair that the toggle and the wheel edit. The two values are always set together,
     * and 0 in both means the alert is off.
     */
    private int mTempRange = 0;//摄氏度
    private int mTempRangeBritish = 0;  //华氏度
    /**
     * The toggle's checked state recorded after initEvent has applied the stored value.
     * hasChangeData uses it to tell whether the user flipped the switch.
     */
    private boolean defaultTempRangeState = false;//开关初始状态

    @Override
    protected int getResId() {
        return R.layout.activity_temp_range_notice;
    }

    @Override
    protected void preInitView() {

        mUserId = getIntent().getLongExtra("userId", 0);
        // Both the UserInfo and the NoticeData must exist for this user, because their fields are
        // read straight away.
        UserInfo userInfo = BraceletSql.getInstance(mContext).getUserInfo(mUserId, Remember.getLong("current_account_id", 0));
        mNoticeData = BraceletSql.getInstance(mContext).queryNoticeDataByUserId(mUserId);
        mTempRange = mNoticeData.noticeTempRange;
        mTempRangeBritish = mNoticeData.noticeTempRange_b;

        unitCode = userInfo.unitTag;

        // A default result, so that finishing by any path other than exitPage tells the caller
        // that nothing changed.
        setResult(RESULT_CANCELED);

    }

    @Override
    protected void initView() {
        mTempRangeTargetLayout = (RelativeLayout) findViewById(R.id.temp_range_notice_page_set_layout);
        mTempRangeTv = (TextView) findViewById(R.id.temp_range_notice_page_sleep_time_tv);
        mTempUnitTv = (TextView) findViewById(R.id.temp_range_notice_page_temp_unit_tv);
        mBackBtn = (Button) findViewById(R.id.temp_range_notice_page_back_btn);
        mTempRangeTb = (ToggleButton) findViewById(R.id.temp_range_notice_page_set_check_tb);
        mNoticeStringTv = (TextView) findViewById(R.id.notice_string);
    }

    @Override
    protected void initViewListener() {
        mTempRangeTargetLayout.setClickable(true);
        mTempRangeTargetLayout.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);



        // The unit label and the explanatory notice text both follow unitCode, so they always
        // match the values shown.
        if (unitCode == 1) {
            mTempUnitTv.setText(getResources().getString(R.string.temperature));
            noticeString = getResources().getString(R.string.temp_range_notice_content);
        } else {
            mTempUnitTv.setText(getResources().getString(R.string.temperature_british));
            noticeString = getResources().getString(R.string.temp_range_notice_content_british);
        }
        mNoticeStringTv.setText(noticeString);

    }

    @Override
    protected void initEvent() {

        // A stored range of 0 means off. The toggle is then unchecked, the unit label is hidden
        // and the range row cannot be clicked. Otherwise all three are enabled.
        if (unitCode == 1) {
            setTempRangeView(mNoticeData.noticeTempRange);
            if (mNoticeData.noticeTempRange == 0) {
                mTempRangeTb.setChecked(false);
                mTempUnitTv.setVisibility(View.INVISIBLE);
                mTempRangeTargetLayout.setClickable(false);
            } else {
                mTempRangeTb.setChecked(true);
                mTempUnitTv.setVisibility(View.VISIBLE);
                mTempRangeTargetLayout.setClickable(true);
            }
        } else {
            setTempRangeView(mNoticeData.noticeTempRange_b);
            if (mNoticeData.noticeTempRange_b == 0) {
                mTempRangeTb.setChecked(false);
                mTempUnitTv.setVisibility(View.INVISIBLE);
                mTempRangeTargetLayout.setClickable(false);
            } else {
                mTempRangeTb.setChecked(true);
                mTempUnitTv.setVisibility(View.VISIBLE);
                mTempRangeTargetLayout.setClickable(true);
            }
        }

        // Recorded before the listener is attached. The setChecked calls above therefore do not
        // fire the listener and do not overwrite the working values.
        defaultTempRangeState = mTempRangeTb.isChecked();

        mTempRangeTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on always resets to the smallest pair, 4 °C and 7 °F, and shows the
                // value in the user's unit. Switching off sets both values to 0 and hides the
                // number and the label.
                if (isChecked) {
                    if (unitCode == 1) {
                        setTempRangeView(4);
                        mTempRange = 4;
                        mTempRangeBritish = 7;
                    } else {
                        setTempRangeView(7);
                        mTempRange = 4;
                        mTempRangeBritish = 7;
                    }
                    mTempUnitTv.setVisibility(View.VISIBLE);
                    mTempRangeTargetLayout.setClickable(true);
                } else {
                    if (unitCode == 1) {
                        setTempRangeView(0);
                        mTempRange = 0;
                        mTempRangeBritish = 0;
                    } else {
                        setTempRangeView(0);
                        mTempRangeBritish = 0;
                        mTempRange = 0;
                    }
                    mTempUnitTv.setVisibility(View.INVISIBLE);
                    mTempRangeTargetLayout.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The number text is always set, but a range of 0 hides it, so an off alert shows no "0".
     */
    private void setTempRangeView(int range) {
        mTempRangeTv.setText(range + "");
        if (range == 0) {
            mTempRangeTv.setVisibility(View.INVISIBLE);
        } else {
            mTempRangeTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.temp_range_notice_page_back_btn:
                exitPage();
                break;
            case R.id.temp_range_notice_page_set_layout:
                showTempRangePopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 显示体温范围选择窗口
     */
    private void showTempRangePopupWindow() {
        // Maps the stored value to its wheel position, 4/5/6 or 7/9/11 giving 0/1/2. Any other
        // stored value, including 0 for off, opens the wheel at index 0. The position comes from
        // the stored setting, not from edits made on this page.
        int index = 0;
        if (unitCode == 1) {
            switch (mNoticeData.noticeTempRange) {
                case 4:
                    index = 0;
                    break;
                case 5:
                    index = 1;
                    break;
                case 6:
                    index = 2;
                    break;
            }
        } else {
            switch (mNoticeData.noticeTempRange_b) {
                case 7:
                    index = 0;
                    break;
                case 9:
                    index = 1;
                    break;
                case 11:
                    index = 2;
                    break;
            }
        }
        // The popup is placed at the bottom of the root view and raised by the saved soft-keyboard
        // height.
        PopupWindow tempRangeWindow = PopupWindow4Wheel.createPoputWheelTempRange(mContext, index, unitCode, new PopupWindow4Wheel.PopupWheelLinster() {

            @Override
            public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {

                // The chosen string is first mapped to an index and then to the full pair. For
                // example, a Fahrenheit user who picks "9" gets index 1, so the values become 5
                // and 9 and the page shows 9. A value that matches no case leaves the index at -1,
                // and the pair stays unchanged.
                int valueIndex = -1;
                if (unitCode == 1) {
                    switch (oneValue) {
                        case "4":
                            valueIndex = 0;
                            break;
                        case "5":
                            valueIndex = 1;
                            break;
                        case "6":
                            valueIndex = 2;
                            break;
                    }
                    switch (valueIndex) {
                        case 0:
                            mTempRange = 4;
                            mTempRangeBritish = 7;
                            break;
                        case 1:
                            mTempRange = 5;
                            mTempRangeBritish = 9;
                            break;
                        case 2:
                            mTempRange = 6;
                            mTempRangeBritish = 11;
                            break;
                    }
                    setTempRangeView(mTempRange);
                } else {
                    switch (oneValue) {
                        case "7":
                            valueIndex = 0;
                            break;
                        case "9":
                            valueIndex = 1;
                            break;
                        case "11":
                            valueIndex = 2;
                            break;
                    }
                    switch (valueIndex) {
                        case 0:
                            mTempRange = 4;
                            mTempRangeBritish = 7;
                            break;
                        case 1:
                            mTempRange = 5;
                            mTempRangeBritish = 9;
                            break;
                        case 2:
                            mTempRange = 6;
                            mTempRangeBritish = 11;
                            break;
                    }
                    setTempRangeView(mTempRangeBritish);
                }
            }

            @Override
            public void cancel() {
            }
        });
        tempRangeWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    /**
     * For example, stored 5/9 followed by switching off and on gives 4/7. That differs from the
     * stored pair, so 4/7 is returned with RESULT_OK. If nothing differs, the stored pair is
     * returned with RESULT_CANCELED.
     */
    private void exitPage() {
        Intent intent = new Intent();
        if (hasChangeData()) {
            intent.putExtra("notice_temp_range", mTempRange);
            intent.putExtra("notice_temp_range_british", mTempRangeBritish);
            ShowLog.i("temp Range", "put extra --> " + mTempRange + " : " + mTempRangeBritish);
            setResult(RESULT_OK, intent);
        } else {
            intent.putExtra("notice_temp_range", mNoticeData.noticeTempRange);
            intent.putExtra("notice_temp_range_british", mNoticeData.noticeTempRange_b);
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage so that the result extras are set before the activity
        // finishes. The key event is then passed on to the superclass as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否有数据进行更改
     */
    private boolean hasChangeData() {
        // A difference in either unit's value or in the toggle state counts as a change.
        return mTempRange != mNoticeData.noticeTempRange
                || mTempRangeBritish != mNoticeData.noticeTempRange_b
                || defaultTempRangeState != mTempRangeTb.isChecked()
                ;
    }

}

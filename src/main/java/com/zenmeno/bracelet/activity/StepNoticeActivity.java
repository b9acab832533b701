/*
 * Lets the user edit a step target, a step-count notice, and walking and running step lengths for
 * one user, then hands the edits back to the calling screen. Start-up loads the user record and
 * notice data by the userId extra and seeds working length fields, and initEvent fills the views,
 * clamping lengths with getStepLength. Each wheel popup's choice callback updates the shared
 * working fields and mUserInfo or mData directly, keeping metric and British copies paired. On
 * back, exitPage copies the working lengths into mData and compares them against the defaults
 * captured in initEvent. It then either saves the user and returns RESULT_OK with extras, or
 * returns RESULT_CANCELED.
 */
package com.zenmeno.bracelet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

public class StepNoticeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mStepTargetLayout;
    private TextView mStepTargetTv;
    private RelativeLayout mStepNoticeLayout;
    private TextView mStepNoticeTv;
    private TextView mStepNoticeUnitTv;
    private RelativeLayout mStepLengthLayout;
    private TextView mStepLengthTv;
    private RelativeLayout mRunStepLengthLayout;
    private TextView mRunStepLengthTv;

    private TextView mStepLengUnitTv;
    private TextView mRunStepLengUnitTv;

    private ToggleButton mStepNoticeTB;
    private Button mBackBtn;

    private UserInfo mUserInfo;
    private NoticeData mData;

    /**
     * Values as loaded, captured in initEvent; ifChanged compares the edited values against them.
     * The two length defaults hold whichever unit the user's unitTag selects.
     */
    private int defaultStepTarget = 0;
    private int defaultStepNotice = 0;
    private float defaultStepLength = 0;
    private float defaultRunStepLength = 0;
    /**
     * Toggle state right after initEvent set it from the stored notice step, compared again on
     * exit.
     */
    private boolean defaultStepNoticeState = false;

    @Override
    protected int getResId() {
        return R.layout.activity_step_notice;
    }

    @Override
    protected void preInitView() {
        // A missing extra yields user id 0. Both the working lengths and their _ copies start from
        // the stored values, so a later restore falls back to what was on record.
        long userId = getIntent().getLongExtra("userId", 0);
        mUserInfo = BraceletSql.getInstance(this).getUserInfo(userId, Remember.getLong("current_account_id", 0));
        mData = BraceletSql.getInstance(this).queryNoticeDataByUserId(userId);
        stepLength = mData.stepLength;
        stepLength_b = mData.stepLength_b;
        runStepLength = mData.runStepLength;
        runStepLength_b = mData.runStepLength_b;
        _stepLength = mData.stepLength;
        _stepLength_b = mData.stepLength_b;
        _runStepLength = mData.runStepLength;
        _runStepLength_b = mData.runStepLength_b;
    }

    @Override
    protected void initView() {
        mStepTargetLayout = (RelativeLayout) findViewById(R.id.notice_setting_page_step_target_layout);
        mStepNoticeLayout = (RelativeLayout) findViewById(R.id.notice_setting_page_step_notice_layout);
        mStepLengthLayout = (RelativeLayout) findViewById(R.id.notice_setting_page_step_length_layout);
        mRunStepLengthLayout = (RelativeLayout) findViewById(R.id.notice_setting_page_run_step_length_layout);
        mStepTargetTv = (TextView) findViewById(R.id.notice_setting_page_step_target_tv);
        mStepNoticeTv = (TextView) findViewById(R.id.notice_setting_page_step_notice_tv);
        mStepLengthTv = (TextView) findViewById(R.id.notice_setting_page_step_length_tv);
        mRunStepLengthTv = (TextView) findViewById(R.id.notice_setting_page_run_step_length_tv);
        mStepLengUnitTv = (TextView) findViewById(R.id.step_length);
        mRunStepLengUnitTv = (TextView) findViewById(R.id.run_step_length);
        mStepNoticeUnitTv = (TextView) findViewById(R.id.sleep_unit);
        mStepNoticeTB = (ToggleButton) findViewById(R.id.notice_setting_page_step_notice_tb);
        // Turning the notice on resets it to 10000 rather than restoring an earlier value. Turning
        // it off stores 0, which initEvent reads as off on the next visit, and makes the row
        // unclickable so no picker opens from it.
        mStepNoticeTB.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mStepNoticeTB.isChecked()) {
                    mStepNoticeLayout.setClickable(true);
                    mStepNoticeTv.setText("10000");
                    mStepNoticeTv.setVisibility(View.VISIBLE);
                    mStepNoticeUnitTv.setVisibility(View.VISIBLE);
                    mData.noticeStep = 10000;
                } else {
                    mStepNoticeLayout.setClickable(false);
                    mStepNoticeTv.setText("0");
                    mStepNoticeTv.setVisibility(View.INVISIBLE);
                    mStepNoticeUnitTv.setVisibility(View.INVISIBLE);
                    mData.noticeStep = 0;
                }
            }
        });
        mBackBtn = (Button) findViewById(R.id.target_setting_page_back_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user from the database on every resume and copies only the firmware version
        // into mUserInfo, so other unsaved edits in mUserInfo survive. Run step length is hidden
        // when braceletType is 0 and the firmware is below 100007.
        long userId = getIntent().getLongExtra("userId", 0);
        UserInfo currentInfo = BraceletSql.getInstance(this).getUserInfo(userId, Remember.getLong("current_account_id", 0));
        mUserInfo.firmwareVersion = currentInfo.firmwareVersion;
        if (AppConstants.braceletType == 0 && mUserInfo.firmwareVersion < 100007) {
            mRunStepLengthLayout.setVisibility(View.GONE);
        } else {
            mRunStepLengthLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {

        mStepTargetLayout.setOnClickListener(this);

        mStepNoticeLayout.setOnClickListener(this);

        mStepLengthLayout.setOnClickListener(this);
        mRunStepLengthLayout.setOnClickListener(this);

        mStepTargetTv.setOnClickListener(this);
        mStepNoticeTv.setOnClickListener(this);
        mStepLengthTv.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

        // Must run after preInitView and initView, because it reads mUserInfo and mData and writes
        // into the views found there.
        defaultStepTarget = mUserInfo.sportsTarget;
        defaultStepNotice = mData.noticeStep;

        // unitTag 1 takes the metric fields and any other value takes the British ones, matching
        // the metric_height or british_height unit labels set below.
        if (mUserInfo.unitTag == 1) {
            defaultStepLength = mData.stepLength;
            defaultRunStepLength = mData.runStepLength;
        } else {
            defaultStepLength = mData.stepLength_b;
            defaultRunStepLength = mData.runStepLength_b;
        }

        mStepTargetTv.setText(String.valueOf(mUserInfo.sportsTarget));
        mStepNoticeTv.setText(String.valueOf(mData.noticeStep));
        ShowLog.i("ss", "step length --> " + mData.stepLength);
        // A stored length of 0 means none was set, so one is derived from the user's height in the
        // active unit, the British height being truncated to int first. Metric text drops the
        // decimal so the pickers can parse it as a whole number, e.g. 73.5 shows as 73.
        if (mData.stepLength == 0) {
            float stepLength = CommonMethod.getFeetLong(mUserInfo.unitTag == 1 ? mUserInfo.height : (int) mUserInfo.height_e);
            stepLength = getStepLength(stepLength);
            if (mUserInfo.unitTag == 1) {
                int tmp = (int) stepLength;
                mStepLengthTv.setText(tmp + "");
            } else {
                mStepLengthTv.setText(stepLength + "");
            }
            mStepLengUnitTv.setText(
                    mUserInfo.unitTag == 1 ? R.string.metric_height : R.string.british_height);
        } else {
            // Metric takes the stored value truncated to whole units before clamping; British
            // keeps its decimal.
            float stepLength;
            if (mUserInfo.unitTag == 1) {
                stepLength = (int) mData.stepLength;
            } else {
                stepLength = mData.stepLength_b;
            }
            stepLength = getStepLength(stepLength);
            if (mUserInfo.unitTag == 1) {
                int tmp = (int) stepLength;
                mStepLengthTv.setText(tmp + "");
            } else {
                mStepLengthTv.setText(stepLength + "");
            }
            mStepLengUnitTv.setText(
                    mUserInfo.unitTag == 1 ? R.string.metric_height : R.string.british_height);
        }

        // Same steps as the walking length, using CommonMethod's running-length formula when
        // nothing is stored.
        if (mData.runStepLength == 0) {
            float runStepLength = CommonMethod.getRunFeetLong(mUserInfo.unitTag == 1 ? mUserInfo.height : (int) mUserInfo.height_e);
            runStepLength = getStepLength(runStepLength);
            if (mUserInfo.unitTag == 1) {
                int tmp = (int) runStepLength;
                mRunStepLengthTv.setText(tmp + "");
            } else {
                mRunStepLengthTv.setText(runStepLength + "");
            }
            mRunStepLengUnitTv.setText(
                    mUserInfo.unitTag == 1 ? R.string.metric_height : R.string.british_height);
        } else {
            float runStepLength;
            if (mUserInfo.unitTag == 1) {
                runStepLength = (int) mData.runStepLength;
            } else {
                runStepLength = mData.runStepLength_b;
            }
            runStepLength = getStepLength(runStepLength);
            if (mUserInfo.unitTag == 1) {
                int tmp = (int) runStepLength;
                mRunStepLengthTv.setText(tmp + "");
            } else {
                mRunStepLengthTv.setText(runStepLength + "");
            }
            mRunStepLengUnitTv.setText(
                    mUserInfo.unitTag == 1 ? R.string.metric_height : R.string.british_height);
        }

        // A stored notice step of 0 means the notice is off.
        if (defaultStepNotice == 0) {
            mStepNoticeTB.setChecked(false);
            mStepNoticeLayout.setClickable(false);
            mStepNoticeTv.setVisibility(View.INVISIBLE);
            mStepNoticeUnitTv.setVisibility(View.INVISIBLE);
        } else {
            mStepNoticeTB.setChecked(true);
            mStepNoticeLayout.setClickable(true);
            mStepNoticeTv.setVisibility(View.VISIBLE);
            mStepNoticeUnitTv.setVisibility(View.VISIBLE);
        }
        defaultStepNoticeState = mStepNoticeTB.isChecked();
    }

    // rounds to one decimal and clamps to the range allowed for the current unit
    private float getStepLength(float stepLength) {
        // E.g. 73.46 becomes 734.6, rounds to 735 and divides back to 73.5; the float cast keeps
        // the division from being integer. British lengths only get an upper bound of 5.9, so 0
        // passes through, which the British choice handlers treat as a cleared length.
        float tempStepLength = (float) Math.round(stepLength * 10) / 10;
        if (mUserInfo.unitTag == 1) {
            if (tempStepLength > 200) {
                tempStepLength = 200;
            } else if (tempStepLength < 20) {
                tempStepLength = 20;
            }
        } else {
            if (tempStepLength > 5.9) {
                tempStepLength = (float) 5.9;
            }
        }
        return tempStepLength;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.target_setting_page_back_btn:
                onBackPressed();
                break;
            case R.id.notice_setting_page_step_target_tv:
            case R.id.notice_setting_page_step_target_layout:
                // The wheel opens at the current target parsed from the text view, which must hold
                // a plain integer. On choice the mileage and calorie targets are recomputed from
                // the new step count and the user's height and weight, height being divided by 100
                // for the calorie call.
                PopupWindow mStepTargetPopup = PopupWindow4Wheel.createPopupWheelStep(mContext,
                        Integer.parseInt(mStepTargetTv.getText().toString()), 1000,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void choice(int oneIndex, String oneStr, int twoIndex, String twoStr,
                                               int threeIndex, String threeStr) {
                                mStepTargetTv.setText(oneStr);
                                mUserInfo.sportsTarget = Integer.parseInt(oneStr);
                                mUserInfo.mileageTarget = CommonMethod.getDistanceKeepDecimal(StepNoticeActivity.this, mUserInfo.height, mUserInfo.sportsTarget);
                                mUserInfo.calorieTarget = CommonMethod.getStandardCalorie(mUserInfo.height / 100.0F, mUserInfo.weight, mUserInfo.sportsTarget);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                mStepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.notice_setting_page_step_length_tv:
            case R.id.notice_setting_page_step_length_layout:
                // Metric text is a whole number; British text such as 2.5 splits into 2 and 5.
                // Reading index 1 relies on British text always carrying a decimal part, which the
                // float printing in initEvent and the choices below provides.
                String weightStr[] = mStepLengthTv.getText().toString().split("\\.");
                int int_weight = Integer.parseInt(weightStr[0]);
                int int_tow = 0;
                if (mUserInfo.unitTag == 2) {
                    int_tow = Integer.parseInt(weightStr[1]);
                }
                PopupWindow mStepLenghtPopup;
                if (mUserInfo.unitTag == 1) {
                    // The metric wheel gets the length minus 20, the floor getStepLength clamps
                    // metric lengths to, so 70 is passed as 50.
                    mStepLenghtPopup = PopupWindow4Wheel.createPopupWheelStepLengthMetric(mContext,
                            int_weight - 20, new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override
                                public void choice(int oneIndex, String oneStr, int twoIndex, String twoStr,
                                                   int threeIndex, String threeStr) {
                                    mStepLengthTv.setText(oneStr);
                                    stepLength = Float.parseFloat(oneStr);
                                    stepLength_b = CommonMethod.transferMetricToBritish(1, stepLength);
                                    // A run length is derived only when neither the working nor
                                    // the loaded run length is set: e.g. 70 times 1.425 is 99.75,
                                    // rounded to 100, and its British copy is computed from that.
                                    if (runStepLength == 0 && defaultRunStepLength == 0) {
                                        runStepLength = stepLength * 1.425f;
                                        runStepLength = Math.round(runStepLength);
                                        mRunStepLengthTv.setText((int) runStepLength + "");
                                        runStepLength_b = CommonMethod.transferMetricToBritish(1, runStepLength);
                                    }
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                } else {
                    mStepLenghtPopup = PopupWindow4Wheel.createPopupWheelStepLengthBritish(mContext, int_weight,
                            int_tow, new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override
                                public void choice(int oneIndex, String oneStr, int twoIndex, String twoStr,
                                                   int threeIndex, String threeStr) {
                                    // Joins the two wheel strings into the new British length and
                                    // converts it to metric for the paired field.
                                    String value = oneStr + twoStr;
                                    stepLength_b = Float.parseFloat(value);
                                    mStepLengthTv.setText(value);
                                    stepLength = CommonMethod.transferBritishToMetric(1, stepLength_b);
                                    // Choosing 0 clears the run length too, first saving any
                                    // nonzero run length in the _ fields; a later nonzero choice
                                    // restores it through the last branch.
                                    if (stepLength_b == 0) {
                                        if (runStepLength_b != 0) {
                                            _runStepLength_b = runStepLength_b;
                                            _runStepLength = runStepLength;
                                        }
                                        runStepLength = 0;
                                        runStepLength_b = 0;
                                        mRunStepLengthTv.setText("0.0");
                                    } else if (runStepLength == 0 && defaultRunStepLength == 0) {
                                        runStepLength = stepLength * 1.425f;
                                        runStepLength_b = CommonMethod.transferMetricToBritish(1, runStepLength);
                                        runStepLength = Math.round(runStepLength);
                                        mRunStepLengthTv.setText(runStepLength_b + "");
                                        _runStepLength_b = runStepLength_b;
                                        _runStepLength = runStepLength;
                                    } else if (stepLength != 0 && runStepLength_b == 0 && _runStepLength_b != 0) {
                                        mRunStepLengthTv.setText(_runStepLength_b + "");
                                        runStepLength_b = _runStepLength_b;
                                        runStepLength = _runStepLength;
                                    }
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
                mStepLenghtPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.notice_setting_page_run_step_length_layout:
                // Firmware is read fresh using the global current ids rather than mUserInfo, and
                // an unsupported bracelet gets a dialog instead of a picker.
                int fV = BraceletSql.getInstance(mContext).queryUserFirmwareVersion(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
                if (AppConstants.braceletType == 0 && fV < 100007) {
                    showNotSupportDialog();
                    return;
                }
                String runStepStr = mRunStepLengthTv.getText().toString();
                String[] runStepStrs = runStepStr.split("\\.");
                int runStep = Integer.parseInt(runStepStrs[0]);
                int int_tow2 = 0;
                if (mUserInfo.unitTag == 2) {
                    int_tow2 = Integer.parseInt(runStepStrs[1]);
                }
                PopupWindow runStepLenghtPopup;
                if (mUserInfo.unitTag == 1) {
                    runStepLenghtPopup = PopupWindow4Wheel.createPopupWheelStepLengthMetric(mContext,
                            runStep - 20, new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override
                                public void choice(int oneIndex, String oneStr, int twoIndex, String twoStr,
                                                   int threeIndex, String threeStr) {
                                    mRunStepLengthTv.setText(oneStr);
                                    runStepLength = Float.parseFloat(oneStr);
                                    runStepLength_b = CommonMethod.transferMetricToBritish(1, runStepLength);
                                    // Mirrors the walking case: an unset walking length is
                                    // derived, here always from the metric height, and rounded.
                                    if (stepLength == 0 && defaultStepLength == 0) {
                                        stepLength = CommonMethod.getFeetLong(mUserInfo.height);
                                        stepLength = Math.round(stepLength);
                                        mStepLengthTv.setText((int) stepLength + "");
                                        stepLength_b = CommonMethod.transferMetricToBritish(1, stepLength);
                                    }
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                } else {
                    runStepLenghtPopup = PopupWindow4Wheel.createPopupWheelStepLengthBritish(mContext, runStep,
                            int_tow2, new PopupWindow4Wheel.PopupWheelLinster() {

                                @Override
                                public void choice(int oneIndex, String oneStr, int twoIndex, String twoStr,
                                                   int threeIndex, String threeStr) {
                                    String value = oneStr + twoStr;
                                    mRunStepLengthTv.setText(value);
                                    runStepLength_b = Float.parseFloat(value);
                                    runStepLength = CommonMethod.transferBritishToMetric(1, runStepLength_b);
                                    // Choosing 0 for running clears the walking length the same
                                    // way, saving it in the _ fields so the last branch can
                                    // restore it.
                                    if (runStepLength_b == 0) {
                                        if (stepLength_b != 0) {
                                            _stepLength_b = stepLength_b;
                                            _stepLength = stepLength;
                                        }
                                        stepLength = 0;
                                        stepLength_b = 0;
                                        mStepLengthTv.setText("0.0");
                                    } else if (stepLength == 0 && defaultStepLength == 0) {
                                        stepLength_b = CommonMethod.getFeetLong((int) mUserInfo.height_e);
                                        stepLength = CommonMethod.transferBritishToMetric(1, stepLength_b);
                                        stepLength = Math.round(stepLength);
                                        mStepLengthTv.setText(Math.round(stepLength_b * 10) / 10.0F + "");
                                        _stepLength_b = stepLength_b;
                                        _stepLength = stepLength;
                                    } else if (stepLength_b == 0 && _stepLength_b != 0 && runStepLength_b != 0) {
                                        mStepLengthTv.setText(_stepLength_b + "");
                                        stepLength = _stepLength;
                                        stepLength_b = _stepLength_b;
                                    }
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
                runStepLenghtPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.notice_setting_page_step_notice_tv:
            case R.id.notice_setting_page_step_notice_layout:
                // The wheel starts at the current notice text; the choice writes noticeStep
                // straight into mData.
                PopupWindow mStepNoticePopup = PopupWindow4Wheel.createPopupWheelStepNotice(mContext,
                        Integer.parseInt(mStepNoticeTv.getText().toString()), 1,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void choice(int oneIndex, String oneStr, int twoIndex, String twoStr,
                                               int threeIndex, String threeStr) {
                                mStepNoticeTv.setText(oneStr);
                                mData.noticeStep = Integer.parseInt(oneStr);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                mStepNoticePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
        }
    }

    // whether any item has changed
    private boolean ifChanged() {
        // Loaded lengths are in one unit only, so each is matched against either the metric or the
        // British value. exitPage has already written the working lengths into mData, so this sees
        // the edits. Floats are compared exactly.
        if (defaultStepTarget == mUserInfo.sportsTarget &&
                defaultStepNotice == mData.noticeStep &&
                (defaultStepLength == mData.stepLength || defaultStepLength == mData.stepLength_b) &&
                (defaultRunStepLength == mData.runStepLength || defaultRunStepLength == mData.runStepLength_b) &&
                defaultStepNoticeState == mStepNoticeTB.isChecked()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Working lengths edited by the pickers, kept as metric and British pairs; exitPage copies
     * them into mData. The _ fields keep the last nonzero pair so a length cleared by a 0 choice
     * can be restored.
     */
    private float stepLength = 0;
    private float stepLength_b = 0;
    private float runStepLength = 0;
    private float runStepLength_b = 0;
    private float _stepLength = 0;
    private float _stepLength_b = 0;
    private float _runStepLength = 0;
    private float _runStepLength_b = 0;

    // operation when exit the page
    private void exitPage() {
        ShowLog.i("------------" + stepLength);
        ShowLog.i("------------" + stepLength_b);
        ShowLog.i("------------" + runStepLength);
        ShowLog.i("------------" + runStepLength_b);
        ShowLog.i("------------" + defaultStepLength);
        ShowLog.i("------------" + defaultRunStepLength);
        // These writes must come before ifChanged, which reads the same mData fields.
        mData.stepLength = stepLength;
        mData.stepLength_b = stepLength_b;
        mData.runStepLength = runStepLength;
        mData.runStepLength_b = runStepLength_b;
        if (ifChanged()) {
            // The mileage target is recomputed and uploadTag reset to 0 before saving. Notice data
            // leaves only through the result extras, while the user record is written to the
            // database.
            mUserInfo.mileageTarget = CommonMethod.getDistanceKeepDecimal(this, mUserInfo.height, mUserInfo.sportsTarget);
            mUserInfo.uploadTag = 0;
            BraceletSql.getInstance(mContext).updateUser(mUserInfo);
            Intent intent = new Intent();
            intent.putExtra("stepNotice", mData.noticeStep);
            intent.putExtra("stepLength", mData.stepLength);
            intent.putExtra("stepLengthBritish", mData.stepLength_b);
            intent.putExtra("runStepLength", mData.runStepLength);
            intent.putExtra("runStepLengthBritish", mData.runStepLength_b);
            setResult(Activity.RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // exitPage sets the result before super finishes the activity, so the caller receives it.
        exitPage();
        super.onBackPressed();
    }

    /**
     * Shown from the run length row when the firmware check fails; the OK button only dismisses
     * it.
     */
    private void showNotSupportDialog() {
        showNoticeDialog(getResources().getString(R.string.notices), getString(R.string.firmware_version_not_support3), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dismissNoticeDialog();
            }
        }, R.string.ok, null, R.string.cancel);
    }
}

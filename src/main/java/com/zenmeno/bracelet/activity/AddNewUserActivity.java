/*
 * Screen for adding an extra user under the current account: it collects sex, age, height, weight,
 * a remark name, step and sleep targets and, for some female users, menstrual data, mostly through
 * bottom wheel popups. Each popup is seeded from the text its row shows, and its choice callback
 * writes back both the row text and, for some rows, a backing field, so the TextViews double as
 * state. Pressing Next checks the remark name and builds a UserInfo from those texts and fields.
 * It stores the user with BraceletSql, adds a default NoticeData row for the returned id, and
 * uploads it when an account name is stored. Otherwise it closes at once.
 */
package com.zenmeno.bracelet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddNewUserActivity extends BaseActivity {

    private final static String TAG = "AddNewUserActivity";

    private Button mBackBtn, btnNext, btnBind;
    private TextView sexTxt, ageTxt, weightTxt, weightUnitTxt, heightTxt,
            heightUnitTxt, mRemarkTv;
    private Context mContext;
    private RelativeLayout typeLayout, mRemarkLayout, sexLayout, ageLayout, weightLayout, heightLayout;
    private EditText mRemarkEt;
    /**
     * Unit system read in initEvent; 1 selects metric labels, wheel ranges and conversions, any
     * other value imperial.
     */
    private int unit;
    /**
     * Read in initEvent and copied unchanged into the new user's record.
     */
    private int preAltType;
    /**
     * Taken from the account's main user; only type 0 allows the menstrual section and menstrual
     * data to be saved.
     */
    private int braceletType = 1;
    private int userSex = 1; // 默认男
    private int userAge = 20; // 年龄
    //月经
    private RelativeLayout mLastMenstrualLayout, mMenstrualDaysLayout, mMenstrualCycleLayout;
    private LinearLayout mFemaleMenstrualLayout; //女人年龄在[10,60]间显示月经设置
    private TextView mLastMenstrualTv, mMenstrualDaysTv, mMenstrualCycleTv;
    // 记录
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Current date parts as zero-padded strings from the yyyy-MM-dd pattern; they seed the
     * last-period default and the date wheel.
     */
    private String sys_year = "", sys_month = "", sys_day = "";
    private String lastMenstrualDay; // 上一次月经时间
    private String menstrualCycle; // 月经周期
    private String menstrualDays; // 月经天数

    // 记住步数和睡眠的数据
    private int totleMinutes = 60 * 8;
    /**
     * Both defaults match the initial row texts: 480 minutes is the 8.0 hours shown for sleep, and
     * 10000 is the shown step target.
     */
    private int totalStep = 10000;
    //目标步数和目标睡眠设置
    private RelativeLayout mStepTargetLayout, mSleepTargetLayout;
    private TextView mStepTargetTv, mSleepTargetTv;

    private String mRemarkName;// 备注名

    @Override
    protected int getResId() {
        return R.layout.activity_add_new_user;
    }

    @Override
    protected void preInitView() {
        mContext = AddNewUserActivity.this;

        // Splitting one formatted date keeps the three parts consistent with each other; the month
        // and day keep their leading zeros.
        String sysDate = sdf.format(new Date()); // 当期日期
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];

    }

    @Override
    protected void initView() {

        typeLayout = (RelativeLayout) findViewById(R.id.selectBraceletLayout);
        mRemarkLayout = (RelativeLayout) findViewById(R.id.remark_layout);
        mRemarkTv = (TextView) findViewById(R.id.remark_tv);
        btnBind = (Button) findViewById(R.id.bracelet_setting_page_band_bracelet_btn);

        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        ageLayout = (RelativeLayout) findViewById(R.id.ageLayout);
        weightLayout = (RelativeLayout) findViewById(R.id.weightLayout);
        weightUnitTxt = (TextView) findViewById(R.id.weightUnitTxt);
        heightLayout = (RelativeLayout) findViewById(R.id.heightLayout);
        heightUnitTxt = (TextView) findViewById(R.id.heightUnitTxt);
        sexTxt = (TextView) findViewById(R.id.sexTxt);
        ageTxt = (TextView) findViewById(R.id.ageTxt);
        weightTxt = (TextView) findViewById(R.id.weightTxt);
        heightTxt = (TextView) findViewById(R.id.heightTxt);
        btnNext = (Button) findViewById(R.id.btnNext);
        mLastMenstrualLayout = (RelativeLayout) findViewById(R.id.add_user_page_last_menstrual_layout);
        mMenstrualDaysLayout = (RelativeLayout) findViewById(R.id.add_user_page_menstrual_days_layout);
        mMenstrualCycleLayout = (RelativeLayout) findViewById(R.id.add_user_page_menstrual_cycle_layout);
        mFemaleMenstrualLayout = (LinearLayout) findViewById(R.id.add_user_page_user_menstrual_setting_layout);

        mLastMenstrualTv = (TextView) findViewById(R.id.add_user_page_last_menstrual_tv);
        mMenstrualDaysTv = (TextView) findViewById(R.id.add_user_page_menstrual_days_tv);
        mMenstrualCycleTv = (TextView) findViewById(R.id.add_user_page_menstrual_cycle_tv);

        // Menstrual defaults are set both on screen and in the backing fields, so saving works
        // even if the user never opens those wheels.
        mLastMenstrualTv.setText(sys_year + "-" + sys_month + "-" + sys_day);
        mMenstrualDaysTv.setText("5" + getString(R.string.days));
        mMenstrualCycleTv.setText("28" + getString(R.string.days));

        lastMenstrualDay = sys_year + "-" + sys_month + "-" + sys_day;
        menstrualCycle = "28";
        menstrualDays = "5";

        mStepTargetLayout = (RelativeLayout) findViewById(R.id.add_user_page_step_target_layout);
        mSleepTargetLayout = (RelativeLayout) findViewById(R.id.add_user_page_sleep_target_layout);
        mStepTargetTv = (TextView) findViewById(R.id.add_user_page_step_target_tv);
        mStepTargetTv.setText("10000" + getString(R.string.sports_step));
        mSleepTargetTv = (TextView) findViewById(R.id.add_user_page_sleep_target_tv);
        // Sleep target is shown as decimal hours; the sleep wheel parses this text back with
        // Float.parseFloat.
        mSleepTargetTv.setText("8.0");

        mBackBtn = (Button) findViewById(R.id.back);
        // 设置默认值
        ageTxt.setText("20");
        // Metric defaults; initEvent replaces height and weight with imperial values when unit is
        // not 1.
        heightTxt.setText("173");
        weightTxt.setText("68.0");

    }

    @Override
    protected void initViewListener() {
        btnBind.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mRemarkLayout.setOnClickListener(this);
        mLastMenstrualLayout.setOnClickListener(this);
        mMenstrualDaysLayout.setOnClickListener(this);
        mMenstrualCycleLayout.setOnClickListener(this);
        mStepTargetLayout.setOnClickListener(this);
        mSleepTargetLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        // The unit comes from the ids stored in Remember, while preAltType and the main user use
        // the ids in AppConstants.
        unit = BraceletSql.getInstance(mContext).getUnit(Remember.getLong("current_user_id", 0),
                Remember.getLong("current_account_id", 0));
        preAltType = BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);

        UserInfo mainUser = BraceletSql.getInstance(this).getMainUserInfo(AppConstants.CUR_ACCOUNT_ID);
        // Used by showFemaleMenstrualLayout and the save step to decide whether menstrual data
        // applies.
        braceletType = mainUser.braceletType;

        if (1 == unit) { // 米制单位
            weightUnitTxt.setText(getResources().getString(
                    R.string.basic_weight_unit));
            heightUnitTxt.setText(getResources().getString(
                    R.string.basic_height_unit));
        } else { // 英制单位
            weightUnitTxt.setText(getResources().getString(
                    R.string.british_weight));
            heightUnitTxt.setText(getResources().getString(
                    R.string.british_height));
            // Weight text keeps a decimal part and height is feet with two decimals, the forms the
            // weight and height wheels split on the dot.
            weightTxt.setText("165.0");
            heightTxt.setText("5.90");
        }
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the click first; the switch below then acts on the view id.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.back: // 返回
                finish();
                break;

            case R.id.remark_layout: // 设置备注名
                AlertDialog.Builder build = new AlertDialog.Builder(mContext);
                // Each click builds a new dialog, so mRemarkEt is reassigned to the latest input
                // field, the one the text watcher edits.
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_input_remarkname, null);
                build.setView(layout);
                final Dialog dialog = build.create();
                mRemarkEt = (EditText) layout.findViewById(R.id.ramark_name_et);
                // The watcher cuts the typed name down to the weighted length limit of
                // getLimitSubstring while the user types.
                mRemarkEt.addTextChangedListener(mInputTextWatcher);

                Button negativeButton = (Button) layout.findViewById(R.id.cancel);
                Button positiveeButton = (Button) layout.findViewById(R.id.ok);
                dialog.show();
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                positiveeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty input puts the placeholder text back, which the Next step
                        // treats as having no remark name.
                        mRemarkName = mRemarkEt.getText().toString().trim();
                        if (TextUtils.isEmpty(mRemarkName)) {
                            mRemarkName = getResources().getString(R.string.please_input);
                        }
                        mRemarkTv.setText(mRemarkName);
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.sexLayout: // 性别
                PopupWindow popupWindow = PopupWindow4Wheel.createPoputWheelSex(mContext, 0, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue,
                                       int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        sexTxt.setText(oneValue);

                        // Any label other than the male string counts as female (0); the menstrual
                        // section is then rechecked.
                        if (oneValue.equals(getResources().getString(R.string.basic_sex_man))) {
                            userSex = 1;  // 男
                        } else {
                            userSex = 0;  // 女
                        }
                        // Re-running this after each sex or age change resets any menstrual values
                        // already chosen to their defaults.
                        showFemaleMenstrualLayout();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                // Popups are anchored to the bottom of the root view, lifted by the stored soft
                // keyboard height.
                popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);

                break;
            case R.id.ageLayout: // 年龄
                String ageStr = ageTxt.getText().toString();
                int intAge = Integer.parseInt(ageStr);
                // The wheel index is zero-based, so age 20 opens at index 19; the age text must be
                // a plain integer.
                PopupWindow popupAgeWindow = PopupWindow4Wheel.createPopupWheelAge(mContext, intAge - 1, -1, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue,
                                       int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        ageTxt.setText(oneValue);
                        userAge = Integer.parseInt(oneValue);
                        showFemaleMenstrualLayout();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                popupAgeWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.heightLayout: // 身高
                // Splitting on the dot gives the whole part and, in imperial mode, the decimal
                // part; a metric height has no dot.
                String[] heightStr = heightTxt.getText().toString().split("\\.");
                int minHeight, maxHeight;
                int intHeight = Integer.parseInt(heightStr[0]);
                int decHeight = -1;
                if (1 == unit) { // 米制
                    minHeight = 50;
                    maxHeight = 220;
                    // Index is the offset from the wheel minimum: metric 173 opens at 123 in the
                    // 50–220 range; imperial 5.90 opens at 4 with decimal 90.
                    intHeight = intHeight - minHeight;
                } else {
                    minHeight = 1;
                    maxHeight = 8;
                    intHeight = intHeight - minHeight;
                    decHeight = Integer.parseInt(heightStr[1]);
                }
                PopupWindow popupHeightWindow = PopupWindow4Wheel.createPopupWheelHeight(mContext, intHeight, decHeight, minHeight, maxHeight,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                                // A wheel without a second column passes null, so only the whole
                                // value is shown.
                                if (twoValue == null) twoValue = "";
                                heightTxt.setText(oneValue + twoValue);
                            }

                            @Override
                            public void cancel() {
                            }
                        });

                popupHeightWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.weightLayout: // 体重
                // Weight text must contain a dot with digits after it, since weightStr[1] is
                // always read; the defaults 68.0 and 165.0 do.
                String[] weightStr = weightTxt.getText().toString().split("\\.");
                int minWeight, maxWeight;
                int intWeight = Integer.parseInt(weightStr[0]);
                int decWeight = Integer.parseInt(weightStr[1]);
                if (1 == unit) { // 米制
                    minWeight = 5;
                    maxWeight = 200;
                    // Metric 68.0 opens at index 63 of the 5–200 range; imperial 165.0 opens at
                    // 154 of the 11–441 range.
                    intWeight = intWeight - minWeight;
                } else {
                    minWeight = 11;
                    maxWeight = 441;
                    intWeight = intWeight - minWeight;
                }
                PopupWindow popupwindowWeight = PopupWindow4Wheel.createPopupWheelWeight(mContext, intWeight, decWeight, minWeight, maxWeight,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                                weightTxt.setText(oneValue + twoValue);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                popupwindowWeight.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;

            case R.id.add_user_page_last_menstrual_layout:
                // The wheel opens on today: the year index is the current year minus 2014, and
                // month and day become zero-based indices.
                PopupWindow lastMenstrualPopup = PopupWindow4Wheel.createPopupWheelFemaleYearMonthDay(mContext,
                        Integer.valueOf(sys_year), Integer.valueOf(sys_year) - 2014,
                        Integer.valueOf(sys_month) - 1, Integer.valueOf(sys_day) - 1, new PopupWindow4Wheel.PopupWheelLinster() {
                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                                // Stored as year-month-day joined with dashes, the same form as
                                // the default built from the system date.
                                String menstrual = oneValue + "-" + twoValue + "-" + threeValue;
                                mLastMenstrualTv.setText(menstrual);
                                //保存上次月经的时间
                                lastMenstrualDay = menstrual;
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                lastMenstrualPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.add_user_page_menstrual_days_layout:
                // The unit suffix is stripped before parsing; the default 5 days opens the 2–12
                // wheel at index 3.
                int intMenstrualDays = Integer.parseInt(mMenstrualDaysTv.getText().toString().replace(getString(R.string.days), ""));
                PopupWindow mentrualDaysPopup = PopupWindow4Wheel.createPopupWheel2To12(mContext, intMenstrualDays - 2, 1, new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        //月经持续时间x天
                        mMenstrualDaysTv.setText(oneValue + getResources().getString(R.string.days));
                        menstrualDays = oneValue;
                    }

                    @Override
                    public void cancel() {

                    }
                });
                mentrualDaysPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.add_user_page_menstrual_cycle_layout:
                int intMenstrualCycle = Integer.parseInt(mMenstrualCycleTv.getText().toString().replace(getString(R.string.days), ""));
                // Same stripping as the period length; the default 28-day cycle opens the 15–60
                // wheel at index 13.
                PopupWindow menstrualCyclePopup = PopupWindow4Wheel.createPopupWheel15To60(mContext, intMenstrualCycle - 15, 1, new PopupWindow4Wheel.PopupWheelLinster() {
                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        mMenstrualCycleTv.setText(oneValue + getResources().getString(R.string.days));
                        menstrualCycle = oneValue;
                    }

                    @Override
                    public void cancel() {

                    }
                });
                menstrualCyclePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.add_user_page_step_target_layout:
                String mStepTarget = mStepTargetTv.getText().toString().replace(getString(R.string.sports_step), "");
                // Passes the shown step count itself, with the suffix removed, plus 1000 to the
                // step wheel.
                PopupWindow stepTargetPopup = PopupWindow4Wheel.createPopupWheelStep(mContext, Integer.parseInt(mStepTarget), 1000, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        totalStep = Integer.parseInt(oneValue);
                        mStepTargetTv.setText(oneValue + getString(R.string.sports_step));
                    }

                    @Override
                    public void cancel() {

                    }
                });
                stepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.add_user_page_sleep_target_layout:
                float sleepTime = Float.parseFloat(mSleepTargetTv.getText().toString());
                int hourTime = (int) sleepTime;
                // Decimal hours are split into whole hours and minutes: 8.0 gives 8 and 0, 7.5
                // gives 7 and 30.
                int minuteTime = (int) ((sleepTime - hourTime) * 60);
                PopupWindow sleepTargetPopup = PopupWindow4Wheel.createPopupWheelSleepTarget(mContext, hourTime, minuteTime, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        // Only the first two characters of each wheel label hold the number,
                        // trimmed so single-digit values parse.
                        String hourString = oneValue.substring(0, 2).trim();
                        String minutesString = twoValue.substring(0, 2).trim();

                        // Exact minutes are kept for saving: 7 hours 30 gives 450, which becomes
                        // sleepTarget.
                        totleMinutes = Integer.parseInt(hourString) * 60 + Integer.parseInt(minutesString);

                        float hours = Float.parseFloat(hourString);
                        // The shown value only counts a half hour: any non-zero minute adds 0.5,
                        // so 7 h 30 shows 7.5.
                        if (Integer.parseInt(minutesString) != 0) {
                            hours = (float) (hours + 0.5);
                        }
                        mSleepTargetTv.setText(String.valueOf(hours));
                    }

                    @Override
                    public void cancel() {

                    }
                });
                sleepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.btnNext:
                // The remark row shows the placeholder until a name is confirmed, so matching it
                // means no name was entered.
                mRemarkName = mRemarkTv.getText().toString().trim();
                String defaultName = getResources().getString(R.string.please_input);
                if (defaultName.equals(mRemarkName)) {

                    Toast.makeText(mContext, R.string.remark_can_not_null, Toast.LENGTH_SHORT).show();
                    break;
                }

                showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
                // The progress dialog is shown before the duplicate check, so every early exit
                // after this point must dismiss it.
                boolean hasQueryRemarkName = BraceletSql.getInstance(mContext).queryRemarkName(mRemarkName, AppConstants.CUR_ACCOUNT_ID);
                if (hasQueryRemarkName) {
                    Toast.makeText(mContext, R.string.remark_name_already_exist, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                    break;
                }

                // 创建用户数据
                UserInfo info = new UserInfo();
                info.userId = 0;
                // Sex is read from the shown label here, while the menstrual condition below uses
                // the userSex field set by the wheel.
                if (sexTxt.getText().toString()
                        .equals(getResources().getString(R.string.basic_sex_man))) {
                    info.sex = 1; // 男
                } else {
                    info.sex = 0; // 女
                }
                // The account id comes from Remember, not from AppConstants as in the duplicate
                // check above.
                info.accountId = Remember.getLong("current_account_id",
                        0);

                info.braceletRemarksName = mRemarkName;

                info.braceletAddr = ""; // 空串也设置为手环地址
                info.braceletName = "";
                info.age = Integer.parseInt(ageTxt.getText().toString());
                // Both metric and imperial values are stored, each derived from the shown one; a
                // metric height must be a plain integer.
                if (1 == unit) { // 米制单位
                    info.weight = Float.parseFloat(weightTxt.getText().toString());
                    info.weight_e = CommonMethod.transferMetricToBritish(3, info.weight);
                    info.height = Integer.parseInt(heightTxt.getText().toString());
                    info.height_e = CommonMethod.transferMetricToBritish(1, info.height);
                } else {
                    info.weight_e = Float.parseFloat(weightTxt.getText().toString());
                    info.weight = CommonMethod.transferBritishToMetric(3, info.weight_e);
                    info.height_e = Float.parseFloat(heightTxt.getText().toString());
                    // The imperial height converts to a float and is then truncated to whole
                    // centimetres.
                    info.height = (int) CommonMethod.transferBritishToMetric(1, info.height_e);
                }
                info.mainUserTag = 0;// 0非主账户，1主账户
                info.sleepTarget = totleMinutes;
                info.sportsTarget = totalStep;
                info.updateMenstrualTag = 1;
                info.updateUserInfoTag = 2;
                info.unitTag = unit;
                info.preAltType = preAltType;
                info.currentUserTag = 0; // 0非当前用户，1当前用户
                info.uploadTag = 0; // 0没有上传，1已上传
                info.braceletType = braceletType;
                info.timeFormat = 24; // 24小时制
                info.firmwareVersion = 100000;

                ShowLog.i(TAG, "stepNum " + info.sportsTarget + ":" + totalStep);

                // Calorie target takes height in metres, so 173 cm becomes 1.73, together with
                // weight and the step target.
                info.calorieTarget = CommonMethod.getStandardCalorie((float) (info.height / 100.0), info.weight, info.sportsTarget);
                info.mileageTarget = CommonMethod.getDistanceKeepDecimal(AddNewUserActivity.this, info.height, info.sportsTarget);

                // Same condition that shows the menstrual section: bracelet type 0, female, age 10
                // to 60 inclusive; other users get empty defaults.
                if (braceletType == 0 && userSex == 0 && userAge >= 10 && userAge <= 60) {
                    info.menstruationDate = lastMenstrualDay;
                    info.menstruationCycle = Integer.parseInt(menstrualCycle);
                    info.menstruationDays = Integer.parseInt(menstrualDays);
                } else { //设置默认值

                    setDefaultMenstrualDays(info);
                }
                // 保存到数据库

                long id = 0; // 用户Id
                // The id returned by the insert links the default notice row to this user.
                id = saveDataToSQLite(info);
                // 创建默认的提醒
                createDefaultNoticeData(id);
                // The upload step dismisses the progress dialog and closes the screen, whether or
                // not an upload runs.
                uploadData(info);
                break;
            default:
                break;

        }
    }

    private void showFemaleMenstrualLayout() {
        // Showing the section always resets it to today, 5 days and a 28-day cycle, on screen and
        // in the fields.
        if (braceletType == 0 && userSex == 0 && userAge >= 10 && userAge <= 60) { //显示月经
            mFemaleMenstrualLayout.setVisibility(View.VISIBLE);
            mLastMenstrualTv.setText(sys_year + "-" + sys_month + "-" + sys_day);
            mMenstrualDaysTv.setText("5" + getString(R.string.days));
            mMenstrualCycleTv.setText("28" + getString(R.string.days));

            lastMenstrualDay = sys_year + "-" + sys_month + "-" + sys_day;
            menstrualCycle = "28";
            menstrualDays = "5";
        } else {
            // When hidden, the backing fields are cleared; the save step then writes defaults
            // instead of these values.
            mFemaleMenstrualLayout.setVisibility(View.GONE);

            lastMenstrualDay = "";
            menstrualCycle = "";
            menstrualDays = "";
        }
    }

    /**
     * Returns the id produced by BraceletSql.insertUserInfo for the new record.
     */
    private long saveDataToSQLite(UserInfo info) {

        return BraceletSql.getInstance(mContext).insertUserInfo(info);
    }

    /**
     * 创建默认提示
     */
    private void createDefaultNoticeData(long userId) {
        // 默认数据
        NoticeData notice = new NoticeData();
        // Writes one notice row for the new user with fixed defaults: 10000 steps, zero step
        // lengths, heart rate 100.
        notice.userId = userId;
        notice.noticeStep = 10000;
        notice.stepLength = 0.0f;
        notice.stepLength_b = 0.0f;

        notice.runStepLength = 0.0f; // 跑步步长
        notice.runStepLength_b = 0.0f; // 跑步步长 -英制 字节

        notice.noticeHeartRate = 100; // 提示心率
        notice.heartRateChangeCycle = 7;

        notice.noticeTempRange = 4;
        notice.noticeTempRange_b = 7;
        BraceletSql.getInstance(mContext).insertNotice(notice);

    }

    /**
     * 限制备注名长度（中文算2个，其他算1个，最多10）
     *
     * @param inputStr 输入的字符串
     */
    private String getLimitSubstring(String inputStr) {
        // Weighted length: a character that takes three UTF-8 bytes counts 2, any other counts 1,
        // with a limit of 10.
        int flag = 0;
        int orignLen = inputStr.length();
        for (int n = 0; n < orignLen; n++) {
            String i = inputStr.substring(n, n + 1);
            try {
                // Each UTF-16 char is encoded on its own, so common CJK characters give 3 bytes
                // and ASCII gives 1.
                byte[] b = i.getBytes("utf-8");
                if (b.length == 3) { // 一个中文
                    flag += 2;
                } else {// 其他情况
                    flag++;
                }

            } catch (UnsupportedEncodingException e1) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // reached in practice.
                e1.printStackTrace();
            }
            // The cut keeps everything before the character that passed the limit: six CJK
            // characters reach 12 at the sixth, leaving five; twelve letters keep ten.
            if (flag > 10) {
                inputStr = inputStr.substring(0, n);
                break;
            }
        }
        return inputStr;
    }

    /**
     * Keeps the remark name within the weighted limit by rewriting the field whenever the typed
     * text goes over it.
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The latest full text is saved here and checked once the change has been applied.
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Setting the trimmed text fires this watcher again, but that text is already within
            // the limit, so no further rewrite happens.
            if (!TextUtils.isEmpty(temp)) {
                String value = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(value) && !value.equals(temp)) {
                    // The cursor moves to the end because setText would otherwise reset its
                    // position.
                    mRemarkEt.setText(value);
                    mRemarkEt.setSelection(value.length());
                }
            }
        }

        // Shared between the two callbacks; it holds the field's text after the last change.
        private String temp;
    };

    /**
     * Uploads the new user when an account name is stored; both paths close the screen.
     */
    public void uploadData(UserInfo user) {
        ShowLog.i(TAG, "uploadData user:" + user.toString());
        String accountName = Remember.getString("accountName", "");
        // Without a stored account name nothing is uploaded; the dialog is dismissed and the
        // screen closes at once.
        if (TextUtils.isEmpty(accountName)) { // 没有accountName账号
            dismissProgressDialog();
            finish();
        } else {
            List<Long> userIds = new ArrayList<Long>();
            userIds.add(user.userId);
            // The id list holds only this user's userId, passed with the value 1 to UploadTask.
            new UploadTask(mContext, userIds, 1, new UploadTask.OnUploadListener() {

                @Override
                public void onPreUpload() {
                }

                @Override
                public void onPostUpload(boolean isSuccessed, int code) {
                    // Runs on success and on failure alike; the result is only logged.
                    dismissProgressDialog();
                    finish();
                    ShowLog.i(TAG, "user uploadData onPostUpload:" + isSuccessed);

                }
            });
        }
    }

    /**
     * 设置默认的月经设置
     *
     * @param info
     */
    private void setDefaultMenstrualDays(UserInfo info) {
        // Empty date and zero cycle and duration are written for users whose menstrual data does
        // not apply.
        info.menstruationDate = "";//手环选择的最近一次月经时间
        info.menstruationCycle = 0;//月经周期总周期
        info.menstruationDays = 0;//月经周期持续天数
    }
}

/*
 * Shows and edits the profile of the current account's main bracelet user: sex, age, height,
 * weight, menstrual data, remark name, phone number and head picture. preInitView loads the
 * UserInfo record and a map of change flags, and initEvent fills the rows from that record. Each
 * row opens a wheel popup or dialog whose choice updates the working fields and sets the flag for
 * that setting by comparing against the loaded value. Back navigation checks the flags and, when
 * any is true, offers to save. Saving writes the record, recomputes basal metabolism and uploads
 * the user, and every exit path posts EXIT_PAGE to MyHandler, which finishes the page.
 */
package com.zenmeno.bracelet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.care.ContactVerifyCodeGetActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SetHeadPortraitDialog;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PersonSetActivity";
    // 用于判断用户是否有取消设置去保存当前设置状态
    /* 性别 */
    private static final String SEX = "sex";
    /* 年龄 */
    private static final String AGE = "age";
    /* 身高 */
    private static final String HEIGHT = "height";
    /* 体重 */
    private static final String WEIGHT = "weight";
    /* 体重目标 */
    private static final String WEIGHTTARGET = "weight_target";
    /* 上次月经 */
    private static final String LAST_MENSTRUAL = "lastMenstrual";
    /* 月经持续天数 */
    private static final String MENSTRUAL_DAYS = "menstrualDays";
    /* 月经周期 */
    private static final String MENSTRUAL_CYCLE = "menstrualCycle";
    /* 步数目标 */
    private static final String STEP_TARGET = "stepTarget";
    /* 睡眠目标 */
    private static final String SLEEP_TARGET = "sleepTarget";
    /* 备注名 */
    private static final String REMARK_NAME = "remarkName";
    /* 手机号 */
    private static final String PHONE = "phone";

    /**
     * Its output has the form year-month-day with zero padding, which is what the split in
     * preInitView and the wheel indexes in lastMenses rely on.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private String sysDate = "", sys_year = "", sys_month = "", sys_day = "";

    private UserInfo userInfo;
    /**
     * Selects the branch in the picker callbacks that compares both unit values and recomputes
     * calorie and mileage targets. The field starts true and setInitBraceletData sets it true
     * again.
     */
    private boolean isBracelet = true;
    /*** 绑定手环的单位**/
    private int unitTag;
    /*** 绑定手环 ,曾经输入的数据**/
    private int localUserHeight;
    /**
     * The localUser* fields hold the values loaded from userInfo and are only compared against.
     * The unprefixed fields are the working values the pickers change and saveUser writes back.
     */
    private int localUserAge;
    /**
     * Working values copied into userInfo by saveUser; height is in the metric unit and height_e
     * in the imperial one, kept in step by the height picker.
     */
    private int height, age;
    private int localUserSex;
    private float localUserWeight;
    private float localUserHeight_e;
    private int sex;
    private float weight, height_e;
    private float localUserWeight_e;
    private float weight_e;
    private String localLastMenstrual;
    private String localMenstrualCycle;
    private String localMenstrualDays;
    /**
     * The only message MyHandler acts on. Every way out of the page goes through it, so finish and
     * the update-tag write happen in one place.
     */
    private static final int EXIT_PAGE = 103;
    /**
     * Used only to delay the scroll in showPopWindow; exit messages use mHandler instead.
     */
    private Handler handler = new Handler();
    /**
     * Phone number returned by the verification screen. saveUser copies it into userInfo even when
     * no number was picked.
     */
    private String mobile;

    /**
     * Runs before the views are read, so userInfo and map must be ready here. initEvent, the
     * pickers and the exit handler all dereference them without null checks.
     */
    @Override
    protected void preInitView() {
        Date date = new Date();
        sysDate = sdf.format(date);
        // Splits today's date into three parts. For a month of 03, Integer.valueOf later turns it
        // into 3, and lastMenses subtracts 1 to get wheel index 2.
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
        // The account id comes from preferences with 0 as default. The next line calls toString on
        // the result, so a missing record fails here.
        userInfo = BraceletSql.getInstance(mContext).getMainUserInfo(Remember.getLong("current_account_id", 0L));
        ShowLog.i(TAG, "userInfo: " + userInfo.toString());
        // Every key gets an explicit false. MyHandler unboxes map.get(HEIGHT) and map.get(WEIGHT),
        // and a missing key would yield null there.
        map = new HashMap<String, Boolean>();
        map.put(SEX, false);
        map.put(AGE, false);
        map.put(HEIGHT, false);
        map.put(WEIGHT, false);
        map.put(WEIGHTTARGET, false);
        map.put(LAST_MENSTRUAL, false);
        map.put(MENSTRUAL_DAYS, false);
        map.put(MENSTRUAL_CYCLE, false);
        map.put(STEP_TARGET, false);
        map.put(SLEEP_TARGET, false);
        map.put(REMARK_NAME, false);
        map.put(PHONE, false);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_personset;
    }

    private Button baseback;
    private TextView userNameTxt;
    private RelativeLayout sexLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout heightLayout;
    private TextView ageTxt;
    private TextView weightTxt;
    private TextView heightTxt;
    private RelativeLayout lastMensesLayout;
    private RelativeLayout mensesDaysLayout;
    private RelativeLayout mensesCycleLayout;
    private TextView lastMensesTxt;
    private TextView mensesDaysTxt;
    private TextView mensesCycleTxt;
    private LinearLayout changePwdLayout;
    private LinearLayout femaleSetLayout;
    private View popupWindow;
    private TextView heightUnitTxt;
    private TextView weightUnitTxt;
    private TextView sexTxt;
    private RelativeLayout weightTargetLayout;

    private RelativeLayout headLayout;
    private ImageView headView;
    private ScrollView scrollView;

    private TextView remarkNameTxt;
    private RelativeLayout remarkNameLayout;

    @Override
    protected void initView() {
        headLayout = (RelativeLayout) findViewById(R.id.headLayout);
        headView = (ImageView) findViewById(R.id.headImg);

        baseback = (Button) findViewById(R.id.baseback);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        userNameTxt = (TextView) findViewById(R.id.userNameTxt);

        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);

        ageLayout = (RelativeLayout) findViewById(R.id.ageLayout);
        weightLayout = (RelativeLayout) findViewById(R.id.weightLayout);
        heightLayout = (RelativeLayout) findViewById(R.id.heightLayout);

        ageTxt = (TextView) findViewById(R.id.ageTxt);
        weightTxt = (TextView) findViewById(R.id.weightTxt);
        heightTxt = (TextView) findViewById(R.id.heightTxt);

        lastMensesLayout = (RelativeLayout) findViewById(R.id.lastMensesLayout);
        mensesDaysLayout = (RelativeLayout) findViewById(R.id.mensesDaysLayout);
        mensesCycleLayout = (RelativeLayout) findViewById(R.id.mensesCycleLayout);

        remarkNameLayout = (RelativeLayout) findViewById(R.id.remarkName_layout);

        lastMensesTxt = (TextView) findViewById(R.id.lastMensesTxt);
        mensesDaysTxt = (TextView) findViewById(R.id.mensesDaysTxt);
        mensesCycleTxt = (TextView) findViewById(R.id.mensesCycleTxt);

        remarkNameTxt = (TextView) findViewById(R.id.remarkNameTxt);

        changePwdLayout = (LinearLayout) findViewById(R.id.changePwdLayout);
        femaleSetLayout = (LinearLayout) findViewById(R.id.femaleSetLayout);

        // This is a plain View used as an overlay behind the wheel popups, not a PopupWindow.
        // showPopWindow and dismissPopWindow toggle its visibility.
        popupWindow = findViewById(R.id.popup_window);
        heightUnitTxt = (TextView) findViewById(R.id.heightUnitTxt);
        weightUnitTxt = (TextView) findViewById(R.id.weightUnitTxt);
        sexTxt = (TextView) findViewById(R.id.sexTxt);
        weightTargetLayout = (RelativeLayout) findViewById(R.id.weightTargetLayout);

        // The phone row gets its click listener only in setInitMoile, and only when no number is
        // stored yet, so it is not registered in initViewListener.
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
        phoneTxt = (TextView) findViewById(R.id.phoneTxt);
    }

    @Override
    protected void initViewListener() {
        baseback.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        remarkNameLayout.setOnClickListener(this);
        lastMensesLayout.setOnClickListener(this);
        mensesDaysLayout.setOnClickListener(this);
        mensesCycleLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        weightTargetLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        // Shows the saved head picture URL from preferences. An empty string is passed through to
        // ImageLoader unchanged.
        String imagePathString = Remember.getString("headPicUrl", "");
        ImageLoader.getInstance().displayImage(imagePathString, headView, BraceletApp.imageLoaderOptions);

        ShowLog.e("deviceType : ", AppConstants.braceletType);
        // Only device types 0 and 1 load the bracelet data and phone row. For any other type the
        // rows keep whatever the layout defines.
        switch (AppConstants.braceletType) {
            case 0:
            case 1:
                setInitBraceletData();
                setInitMoile();
                break;
        }
        // A nonzero account source hides password change. onActivityResult repeats this same rule
        // after a login attempt.
        if (BraceletApp.isLogin()) {
            userNameTxt.setText(Remember.getString("accountName", ""));
            int curAccountSource = Remember.getInt("current_account_source", 0);
            if (curAccountSource != 0) {//临时账号
                changePwdLayout.setVisibility(View.GONE);
            } else {
                changePwdLayout.setVisibility(View.VISIBLE);
            }
        } else {
            userNameTxt.setText(R.string.no_login);
            changePwdLayout.setVisibility(View.GONE);
        }


    }

    private RelativeLayout phoneLayout;
    private TextView phoneTxt;

    /**
     * Shows the phone row only for a logged-in account whose language code is zh-cn or zh-hk and
     * whose source is 1 or 3.
     */
    private void setInitMoile() {
        if (BraceletApp.isLogin()) {
            if (AppConstants.lanCode.equals("zh-cn") || AppConstants.lanCode.equals("zh-hk")) {
                int curAccountSource = Remember.getInt("current_account_source", 0);
                if (curAccountSource == 1 || curAccountSource == 3) {
                    AccountInfo accountInfo = BraceletSql.getInstance(mContext).getAccountInfoById(AppConstants.CUR_ACCOUNT_ID);
                    // localMoblie keeps the stored number so onActivityResult can compare a newly
                    // verified number against it.
                    localMoblie = accountInfo.mobile;
                    phoneLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(localMoblie)) {
                        phoneTxt.setText(R.string.please_input);
                        phoneLayout.setOnClickListener(this);
                    } else {
                        phoneTxt.setText(localMoblie);
                        // With a number already stored, the row is made unclickable and its
                        // trailing image is collapsed to zero width.
                        phoneLayout.setClickable(false);
                        ImageView view = (ImageView) findViewById(R.id.phoneImg);
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = 0;
                        view.setLayoutParams(params);

                    }
                }
            }
        }
    }

    /**
     * Copies the loaded record into both the snapshot fields and the working fields. From this
     * point the two sets are equal and every change flag is false.
     */
    private void setInitBraceletData() {
        isBracelet = true;
        unitTag = userInfo.unitTag;
        weightTargetLayout.setVisibility(View.GONE);

        localUserSex = userInfo.sex;
        sex = localUserSex;
        // sex 1 is shown as man and anything else as female. sex() reads this text back to pick
        // the initial wheel index.
        if (sex == 1) {
            sexTxt.setText(R.string.basic_sex_man);
        } else {
            sexTxt.setText(R.string.basic_sex_female);
        }
        remarkName = userInfo.braceletRemarksName;
        remarkNameTxt.setText(remarkName);
        localUserAge = userInfo.age;
        age = localUserAge;
        ageTxt.setText(localUserAge + "");
        localUserWeight = userInfo.weight;
        localUserWeight_e = userInfo.weight_e;

        localUserHeight = userInfo.height;
        localUserHeight_e = userInfo.height_e;

        weight = localUserWeight;
        weight_e = localUserWeight_e;
        height = localUserHeight;
        height_e = localUserHeight_e;
        // unitTag 1 shows metric values and units; any other value shows the imperial pair. The
        // height is clamped before display, for example 230 becomes 220, or 8.0 becomes 7.5 in the
        // imperial branch.
        if (1 == unitTag) {
            weightTxt.setText(userInfo.weight + "");
            weightUnitTxt.setText(getResources().getString(R.string.basic_weight_unit));
            int h = changeHeigth(userInfo.height);
            heightTxt.setText(h + "");
            heightUnitTxt.setText(getResources().getString(R.string.basic_height_unit));
        } else {
            weightTxt.setText(userInfo.weight_e + "");
            weightUnitTxt.setText(getResources().getString(R.string.british_weight));
            float h = changeHeigth(userInfo.height_e);
            heightTxt.setText(TextUtil.formatNum(h, 2));
            heightUnitTxt.setText(getResources().getString(R.string.british_height));
        }
        // The last-period row starts with today's date, while the loaded date is kept in
        // localLastMenstrual for change detection. showFemaleMenstrualLayout later replaces this
        // text from userInfo.
        lastMensesTxt.setText(sysDate);
        localLastMenstrual = userInfo.menstruationDate;
        // Cycle and days are stored as strings because the wheel callbacks compare them to the
        // chosen String value, e.g. 28 becomes "28".
        localMenstrualCycle = String.valueOf(userInfo.menstruationCycle);
        localMenstrualDays = String.valueOf(userInfo.menstruationDays);
        // The female section starts hidden even for a female user. It only appears after a sex or
        // age choice calls showFemaleMenstrualLayout.
        femaleSetLayout.setVisibility(View.GONE);

    }


    /**
     * Clamps a metric height into 50..220, so 230 returns 220, 40 returns 50 and 170 is unchanged.
     */
    private int changeHeigth(int h) {
        if (h > 220) {
            h = 220;
        } else if (h < 50) {
            h = 50;
        }
        return h;
    }

    /**
     * Clamps an imperial height into 1.8..7.5, so 8.0 returns 7.5 and 1.5 returns 1.8.
     */
    private float changeHeigth(float h) {
        if (h > 7.5) {
            h = (float) 7.5;
        } else if (h < 1.8) {
            h = (float) 1.8;
        }
        return h;
    }

    /**
     * Replaces the default back behaviour. The page closes only through the EXIT_PAGE message sent
     * by showIfSaveChangesDialog or the save path.
     */
    @Override
    public void onBackPressed() {
        showIfSaveChangesDialog();
    }

    /**
     * Returns the longest prefix whose weight stays within 10. A character whose UTF-8 form is 3
     * bytes counts 2 and any other counts 1. Twelve ASCII letters reach 11 at index 10 and give
     * the first 10. Six 3-byte characters reach 12 at index 5 and give the first 5.
     */
    private String getLimitSubstring(String inputStr) {
        String result = "";
        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        for (int i = 0; i < orignLen; i++) {
            temp = inputStr.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {//这里只是初略的计算，单词韩文，泰语
                    resultLen += 2;
                } else {
                    resultLen++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // At the first character that pushes the count past 10, the prefix before that
            // character is kept.
            if (resultLen > 10) {
                result = inputStr.substring(0, i);
                break;
            }
        }
        // When the limit is never exceeded, result stays empty and the whole input is returned. An
        // empty input therefore returns empty.
        if (TextUtils.isEmpty(result)) {
            result = inputStr;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseback:
                showIfSaveChangesDialog();
                break;
            case R.id.sexLayout://性别
                sex();
                break;
            case R.id.ageLayout://年龄
                age();
                break;
            case R.id.heightLayout:
                height();
                break;
            case R.id.weightLayout://体重
                weight();
                break;
            case R.id.lastMensesLayout://女性
                lastMenses();
                break;
            case R.id.mensesDaysLayout://女性
                mensesDays();
                break;
            case R.id.mensesCycleLayout://女性
                mensesCycle();
                break;
            case R.id.weightTargetLayout:
                weightTarget();
                break;
            case R.id.headLayout:
                setHeadPortrait();
                break;
            case R.id.remarkName_layout:
                remark();
                break;
            case R.id.phone_layout:
                Intent intent = new Intent(PersonSetActivity.this, ContactVerifyCodeGetActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.changePwdLayout:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
        }
    }

    private void weightTarget() {
    }

    /**
     * The initial wheel index is the current cycle text minus 15, so a cycle of 28 starts at index
     * 13. The text must be numeric, and showFemaleMenstrualLayout fills it before this row becomes
     * visible.
     */
    private void mensesCycle() {
        PopupWindow popup2 = PopupWindow4Wheel.createPopupWheel15To60(this, Integer.parseInt(mensesCycleTxt.getText().toString()) - 15, 1,
                new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        // The choice is written straight into userInfo as well as the text. It
                        // therefore reaches the database only if saveUser later calls updateUser.
                        dismissPopWindow();
                        mensesCycleTxt.setText(oneValue);
                        userInfo.menstruationCycle = Integer.parseInt(oneValue);
                        // Choosing the loaded value again clears the flag, so the save prompt
                        // appears only for real differences.
                        if (localMenstrualCycle.equals(oneValue)) {
                            map.put(MENSTRUAL_CYCLE, false);
                            ShowLog.i(TAG, "set menstrual cycle false");
                        } else {
                            map.put(MENSTRUAL_CYCLE, true);
                            ShowLog.i(TAG, "set menstrual cycle true");
                        }
                    }

                    @Override
                    public void cancel() {
                        dismissPopWindow();
                    }
                });
        popup2.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
        showPopWindow(popup2);
    }

    /**
     * Same flow as mensesCycle with an offset of 2. A duration of 5 starts at index 3, and the
     * choice is compared against localMenstrualDays.
     */
    private void mensesDays() {
        PopupWindow popup1 = PopupWindow4Wheel.createPopupWheel2To12(this, Integer.parseInt(mensesDaysTxt.getText().toString()) - 2, 1,
                new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        dismissPopWindow();
                        mensesDaysTxt.setText(oneValue);
                        userInfo.menstruationDays = Integer.parseInt(oneValue);
                        if (localMenstrualDays.equals(oneValue)) {
                            map.put(MENSTRUAL_DAYS, false);
                            ShowLog.i(TAG, "set menstrual days false");
                        } else {
                            map.put(MENSTRUAL_DAYS, true);
                            ShowLog.i(TAG, "set menstrual days true");
                        }
                    }

                    @Override
                    public void cancel() {
                        dismissPopWindow();
                    }
                });
        popup1.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
        showPopWindow(popup1);
    }

    /**
     * Passes the current year and the year minus 2014 as year arguments, plus the month and day
     * minus 1 as zero-based indexes, so the wheel opens on today.
     */
    private void lastMenses() {
        PopupWindow lastPopup = PopupWindow4Wheel.createPopupWheelFemaleYearMonthDay(this, Integer.valueOf(sys_year),
                Integer.valueOf(sys_year) - 2014, Integer.valueOf(sys_month) - 1, Integer.valueOf(sys_day) - 1,
                new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        dismissPopWindow();
                        String selectDay = oneValue + "-" + twoValue + "-" + threeValue;
                        // A date equal to or after today is rejected with a toast and leaves the
                        // text, userInfo and flag unchanged; only earlier dates are accepted.
                        int temp = DateUtil.compareDate("yyyy-MM-dd", selectDay, sysDate);
                        if (temp >= 0) {
                            Toast.makeText(PersonSetActivity.this, R.string.basic_selectday_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            lastMensesTxt.setText(selectDay);
                            userInfo.menstruationDate = selectDay;
                            if (selectDay.equals(localLastMenstrual)) {
                                map.put(LAST_MENSTRUAL, false);
                                ShowLog.i(TAG, "set last menstrual false");
                            } else {
                                map.put(LAST_MENSTRUAL, true);
                                ShowLog.i(TAG, "set last menstrual true");
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        dismissPopWindow();
                    }
                });
        lastPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
        showPopWindow(lastPopup);
    }

    private void height() {
        // Splits the displayed height on the dot. Metric text such as 170 gives index 120 and
        // decHeight -1. Imperial text such as 5.75 gives index 4 and decimal 75, so imperial text
        // must contain a dot.
        String[] heightStr = heightTxt.getText().toString().split("\\.");
        int intHeight = Integer.parseInt(heightStr[0]);
        int decHeight = -1;
        int minHeight;
        int maxHeight;
        if (unitTag == 1) {
            minHeight = 50;
            maxHeight = 220;
            intHeight = intHeight - minHeight;
        } else {
            minHeight = 1;
            maxHeight = 7;
            intHeight = intHeight - minHeight;
            decHeight = Integer.parseInt(heightStr[1]);
        }
        PopupWindow heightPopup = PopupWindow4Wheel.createPopupWheelHeight(this, intHeight, decHeight, minHeight,
                maxHeight, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        // The metric wheel can report no second value; treating it as empty lets
                        // the concatenation below produce the plain integer.
                        if (twoValue == null) {
                            twoValue = "";
                        }
                        heightTxt.setText(oneValue + twoValue);
                        // Whichever unit is shown is parsed from the text, and the other unit is
                        // derived through CommonMethod. Both height fields therefore always change
                        // together.
                        if (unitTag == 1) {
                            height = Integer.parseInt(oneValue);
                            height_e = CommonMethod.transferMetricToBritish(1, height);
                        } else {
                            height_e = Float.parseFloat(oneValue + twoValue);
                            height = (int) CommonMethod.transferBritishToMetric(1, height_e);
                        }//单位装换结束
                        if (isBracelet) {
                            // Height is passed in metres by dividing centimetres by 100.0, so 170
                            // becomes 1.7. Calorie and mileage targets change right away on
                            // userInfo, without a flag of their own.
                            userInfo.calorieTarget = CommonMethod.getStandardCalorie((float) (height / 100.0), weight,
                                    userInfo.sportsTarget);
                            userInfo.mileageTarget = CommonMethod.getDistanceKeepDecimal(PersonSetActivity.this, height,
                                    userInfo.sportsTarget);
                            // Both the metric and imperial values must equal the loaded ones to
                            // clear the flag.
                            if (localUserHeight == height && localUserHeight_e == height_e) {
                                map.put(HEIGHT, false);
                                ShowLog.i(TAG, "set user height false");
                            } else {
                                map.put(HEIGHT, true);
                                ShowLog.i(TAG, "set user height true");
                            }
                        } else {
                            if (localUserHeight == height) {
                                map.put(HEIGHT, false);
                                ShowLog.i(TAG, "set user height false");
                            } else {
                                map.put(HEIGHT, true);
                                ShowLog.i(TAG, "set user height true");
                            }
                        }

                    }

                    @Override
                    public void cancel() {

                    }
                });
        heightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    /**
     * Unlike the menstrual pickers, the height, weight, age and sex popups are not passed to
     * showPopWindow, so the overlay and scroll are not used for them.
     */
    private void weight() {
        // Both parts of the displayed weight are read, so text such as 60.5 gives index 55 (60
        // minus the metric minimum 5) and decimal 5.
        String[] weightStr = weightTxt.getText().toString().split("\\.");
        int intWeight = Integer.parseInt(weightStr[0]);
        int decWeight = Integer.parseInt(weightStr[1]);
        int minWeight;
        int maxWeight;
        if (1 == unitTag) {
            minWeight = 5;
            maxWeight = 200;
            intWeight = intWeight - minWeight;
        } else {
            minWeight = 11;
            maxWeight = 440;
            intWeight = intWeight - minWeight;
        }
        PopupWindow weightPopup = PopupWindow4Wheel.createPopupWheelWeight(this, intWeight, decWeight, minWeight,
                maxWeight, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        // The shown text is the wheel's two values joined and is parsed as a
                        // float, so the second value must supply the decimal part including its
                        // separator.
                        weightTxt.setText(oneValue + twoValue);
                        if (1 == unitTag) {
                            weight = Float.parseFloat(oneValue + twoValue);
                            weight_e = CommonMethod.transferMetricToBritish(3, weight);
                        } else {
                            weight_e = Float.parseFloat(oneValue + twoValue);
                            weight = CommonMethod.transferBritishToMetric(3, weight_e);
                        }
                        // A weight change updates the calorie and mileage targets with the current
                        // working height, mirroring the height picker.
                        if (isBracelet) {
                            userInfo.calorieTarget = CommonMethod.getStandardCalorie((float) (height / 100.0), weight,
                                    userInfo.sportsTarget);
                            userInfo.mileageTarget = CommonMethod.getDistanceKeepDecimal(PersonSetActivity.this, height,
                                    userInfo.sportsTarget);
                            // The flag clears only when both weight units match the loaded values
                            // exactly, since these are float comparisons.
                            if (localUserWeight == weight && localUserWeight_e == weight_e) {
                                map.put(WEIGHT, false);
                            } else {
                                map.put(WEIGHT, true);
                            }
                        } else {
                            if (localUserWeight == weight) {
                                map.put(WEIGHT, false);
                            } else {
                                map.put(WEIGHT, true);
                            }
                        }

                    }

                    @Override
                    public void cancel() {

                    }
                });
        weightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    private void age() {
        // The starting index is the shown age minus 1, so age 25 opens at index 24; -1 is passed
        // as the second index.
        PopupWindow agePopup = PopupWindow4Wheel.createPopupWheelAge(this, Integer.parseInt(ageTxt.getText().toString()) - 1, -1,
                new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                                       String threeValue) {
                        ageTxt.setText(oneValue);
                        age = Integer.parseInt(oneValue);
                        // Age decides whether the female section is shown (10 to 60), so it is
                        // re-evaluated on every age choice.
                        showFemaleMenstrualLayout();
                        if (localUserAge == age) {
                            map.put(AGE, false);
                            ShowLog.i(TAG, "set user age false");
                        } else {
                            map.put(AGE, true);
                            ShowLog.i(TAG, "set user age true");
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
        agePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    private void sex() {
        // The local variable shadows the sex field, which is why the callback writes
        // PersonSetActivity.this.sex. The initial index is 1 when the text matches the man string,
        // else 0.
        String sex = sexTxt.getText().toString();
        int sexTag;
        if (sex.equals(getResources().getString(R.string.basic_sex_man))) {
            sexTag = 1;
        } else {
            sexTag = 0;
        }
        PopupWindow sexPopup = PopupWindow4Wheel.createPoputWheelSex(this, sexTag, new PopupWindow4Wheel.PopupWheelLinster() {

            @Override
            public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex,
                               String threeValue) {
                sexTxt.setText(oneValue);
                // Maps the chosen label back to 1 for man and 0 otherwise, the same coding
                // setInitBraceletData and showFemaleMenstrualLayout use.
                if (oneValue.equals(getString(R.string.basic_sex_man))) {
                    PersonSetActivity.this.sex = 1;
                } else {
                    PersonSetActivity.this.sex = 0;
                }
                //性别设置是否选择性别？=女增加输入月经信息的UI
                showFemaleMenstrualLayout();
                if (localUserSex == PersonSetActivity.this.sex) {
                    map.put(SEX, false);
                    ShowLog.i(TAG, "set user sex false");
                } else {
                    map.put(SEX, true);
                    ShowLog.i(TAG, "set user sex true");
                }

            }

            @Override
            public void cancel() {

            }
        });
        sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
    }

    private String remarkName;
    private EditText mRemarkEt;

    /**
     * Opens an input dialog for the remark name. The text watcher caps its length, and the OK
     * button keeps the dialog open until the name passes every uniqueness check.
     */
    private void remark() {
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_input_remarkname, null);
        build.setView(layout);
        final Dialog dialogRemark = build.create();
        mRemarkEt = (EditText) layout.findViewById(R.id.ramark_name_et);
        mRemarkEt.addTextChangedListener(mInputTextWatcher);
        Button negativeButton = (Button) layout.findViewById(R.id.cancel);
        Button positiveeButton = (Button) layout.findViewById(R.id.ok);
        // The buttons belong to the inflated layout rather than to the dialog builder, so
        // attaching listeners after show still works and the dialog does not close on its own.
        dialogRemark.show();
        // 点击取消
        negativeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextUtil.hideSoftInputFromWindow(PersonSetActivity.this, mRemarkEt);
                dialogRemark.dismiss();
            }
        });
        // 点击确定
        positiveeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextUtil.hideSoftInputFromWindow(PersonSetActivity.this, mRemarkEt);
                // Leading and trailing spaces are trimmed before the empty and uniqueness checks
                // and before storing.
                String name = mRemarkEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, R.string.nick_name_can_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    // The name is checked in turn against remark names of the current account,
                    // then nick names of kind 3, then of kind 2 for the main user; any hit shows
                    // the same toast and restores the previous name.
                    boolean isExist = BraceletSql.getInstance(mContext).queryRemarkName(name, AppConstants.CUR_ACCOUNT_ID);
                    if (isExist) {
                        Toast.makeText(mContext, R.string.remark_name_already_exist, Toast.LENGTH_SHORT).show();
                        remarkNameTxt.setText(remarkName);
                    } else {
                        // The main user is read from the database again to get the userId used by
                        // both nick name lookups.
                        long braceletUserId = BraceletSql.getInstance(mContext).getMainUserInfo(Remember.getLong("current_account_id", 0L)).userId;
                        boolean existNickName = BraceletSql.getInstance(mContext).queryNickName(name, braceletUserId, 3);
                        if (existNickName) {
                            Toast.makeText(mContext, R.string.remark_name_already_exist, Toast.LENGTH_SHORT).show();
                            remarkNameTxt.setText(remarkName);
                        } else {
                            boolean existDeviceName = BraceletSql.getInstance(mContext).queryNickName(name, braceletUserId, 2);
                            if (existDeviceName) {
                                Toast.makeText(mContext, R.string.remark_name_already_exist, Toast.LENGTH_SHORT).show();
                                remarkNameTxt.setText(remarkName);
                            } else {
                                // Picking the loaded name again clears the flag, and remarkName
                                // always takes the chosen name.
                                if (name.equals(userInfo.braceletRemarksName)) {
                                    map.put(REMARK_NAME, false);
                                    ShowLog.i(TAG, "set remark name false");
                                } else {
                                    map.put(REMARK_NAME, true);
                                    ShowLog.i(TAG, "set remark name true");
                                }
                                remarkName = name;
                                remarkNameTxt.setText(name);
                                dialogRemark.dismiss();
                            }
                        }
                    }
                }
            }
        });
    }

    private String temp;
    /**
     * Keeps the remark input within getLimitSubstring's limit as the user types or pastes.
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the latest text so afterTextChanged can check it.
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText below fires this watcher again with the shortened text. getLimitSubstring
            // then returns it unchanged, so no further setText happens and the recursion stops.
            if (!TextUtils.isEmpty(temp)) {
                String limitSubstring = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(limitSubstring) && !limitSubstring.equals(temp)) {
                    // Moves the cursor to the end, since setText would otherwise reset the
                    // selection.
                    mRemarkEt.setText(limitSubstring);
                    mRemarkEt.setSelection(limitSubstring.length());
                }
            }
        }
    };

    // 设置头像
    private void setHeadPortrait() {
        // Only logged-in users can change the picture; otherwise a prompt offers to log in.
        if (BraceletApp.isLogin()) {
            setHeadPortraitDialog();
        } else {
            // In this dialog the positive slot carries the cancel label and does nothing, and the
            // negative slot carries the login label.
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getString(R.string.nologin))
                    .setMessage(getString(R.string.remindlogin))
                    .setPositiveButton(getString(R.string.base_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface,
                                        int i) {
                                }
                            })
                    .setNegativeButton(getString(R.string.login_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface,
                                        int i) {
                                    // Request code 0 makes onActivityResult refresh the picture,
                                    // name and password row after the login screen returns.
                                    Intent loginIntent = new Intent(mContext,
                                            LoginActivity.class);
                                    startActivityForResult(loginIntent, 0);
                                }
                            }).create().show();
        }

    }

    private void setHeadPortraitDialog() {
        SetHeadPortraitDialog setHeadPortraitDialog = new SetHeadPortraitDialog("client.change_head_image",
                new SetHeadPortraitDialog.SetHeadPortraitFinishedListener() {
                    @Override
                    public void OnSetHeadPortraitSuccess(String imagePathString) {
                        // A new picture URL is saved both to preferences and to the account row,
                        // then shown at once, so initEvent and onActivityResult will load the same
                        // URL next time.
                        AccountManagerUtil.saveCurAccountHeadPicUrl(imagePathString);
                        BraceletSql.getInstance(mContext).updateAccountHeadAddress(AppConstants.CUR_ACCOUNT_ID, imagePathString);
                        ImageLoader.getInstance().displayImage(imagePathString, headView, BraceletApp.imageLoaderOptions);
                    }
                });
        setHeadPortraitDialog.show(getSupportFragmentManager(), "SetHeadPortraitDialog");
    }

    /**
     * Shows the menstrual section only for device type 0, sex 0 and age 10 to 60 inclusive.
     * Otherwise it hides the section and clears the values in userInfo, and saveUser then stores
     * the cleared values.
     */
    private void showFemaleMenstrualLayout() {
        if (AppConstants.braceletType == 0 && sex == 0 && (age >= 10) && (age <= 60)) {
            femaleSetLayout.setVisibility(View.VISIBLE);
            // A null, literal "null" or empty date is replaced by today. The joined year, month
            // and day equal sysDate, so text and record agree.
            if (userInfo.menstruationDate == null || "null".equals(userInfo.menstruationDate) || "".equals(userInfo.menstruationDate)) {
                lastMensesTxt.setText(sys_year + "-" + sys_month + "-" + sys_day);
                userInfo.menstruationDate = sysDate;
            } else {
                lastMensesTxt.setText(userInfo.menstruationDate);
            }
            // Zero days defaults to 5 and a zero cycle defaults to 28. Both defaults are also
            // written to userInfo so the later wheel offsets (minus 2 and minus 15) start from
            // valid text.
            if (userInfo.menstruationDays == 0) {
                mensesDaysTxt.setText(String.valueOf(5));
                userInfo.menstruationDays = 5;
            } else {
                mensesDaysTxt.setText(String.valueOf(userInfo.menstruationDays));
            }
            if (userInfo.menstruationCycle == 0) {
                mensesCycleTxt.setText(String.valueOf(28));
                userInfo.menstruationCycle = 28;
            } else {
                mensesCycleTxt.setText(String.valueOf(userInfo.menstruationCycle));
            }
        } else {
            // 其他设备或者不是女性时，需要将UI变为不可见
            femaleSetLayout.setVisibility(View.GONE);
            // These cleared values do not touch the menstrual flags; the change is saved only
            // because the calling sex or age picker sets its own flag.
            userInfo.menstruationDate = "";
            userInfo.menstruationDays = 0;
            userInfo.menstruationCycle = 0;

            lastMensesTxt.setText("");
            mensesDaysTxt.setText(String.valueOf(0));
            mensesCycleTxt.setText(String.valueOf(0));
        }
        ShowLog.i(TAG, "showFemaleMenstrualLayout userInfo:" + userInfo.toString());
    }

    /**
     * The dismiss listener hides the overlay however the popup closes, so choice, cancel and
     * outside taps all end the same way.
     */
    private void showPopWindow(PopupWindow popWindow) {
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopWindow();
            }
        });
        popupWindow.setVisibility(View.VISIBLE);
        // The scroll runs 100 ms later rather than right away, after the overlay's visibility
        // change has been laid out, so the bottom of the page ends up in view.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    /**
     * Calling it twice is harmless, which matters because both the wheel callbacks and the dismiss
     * listener call it.
     */
    private void dismissPopWindow() {
        popupWindow.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the login screen started from the head-picture prompt, and 100 is the phone
        // verification screen.
        switch (requestCode) {
            case 0:
                if (BraceletApp.isLogin()) {
                    String imagePathString = Remember.getString("headPicUrl", "");
                    ImageLoader.getInstance().displayImage(imagePathString, headView, BraceletApp.imageLoaderOptions);
                    userNameTxt.setText(Remember.getString("accountName", ""));
                    changePwdLayout.setVisibility(Remember.getInt("current_account_source", 0) != 0 ? View.GONE : View.VISIBLE);
                } else {
                    userNameTxt.setText(R.string.no_login);
                    changePwdLayout.setVisibility(View.GONE);
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    // The verified number arrives in the "data" extra. data is dereferenced only
                    // after RESULT_OK is confirmed.
                    mobile = data.getStringExtra("data");
                    // The phone flag becomes true only for a non-empty number when there is no
                    // stored number or the stored one equals it; the row text is updated only in
                    // that case.
                    if (!TextUtils.isEmpty(mobile) && (TextUtils.isEmpty(localMoblie) || localMoblie.equals(mobile))) {
                        map.put(PHONE, true);
                        ShowLog.i(TAG, "set user mobile true");
                        phoneTxt.setText(mobile);
                    } else {
                        map.put(PHONE, false);
                        ShowLog.i(TAG, "set user mobile false");
                    }

                }

                break;

        }

    }

    /**
     * Number read from the account record in setInitMoile; null when the phone row was never set
     * up.
     */
    private String localMoblie;

    private void uploadUserMobile() {

        if (!TextUtils.isEmpty(mobile)) {
            if (CommonMethod.isNetworkAccessiable(mContext)) {
                showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                    }
                }).start();
            } else {
                // Without a network the pending number is dropped, so a later saveUser stores null
                // for mobile.
                mobile = null;
                Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /****
     * 设置的内容是否有更改 如果有更改进行提示保存
     */
    private Map<String, Boolean> map;
    /**
     * Posts exit requests to the main thread. The same instance is used from dialog buttons, the
     * save path and the upload callback.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity alive, and a message that arrives after collection is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PersonSetActivity> mActivity;

        public MyHandler(PersonSetActivity activity) {
            mActivity = new WeakReference<PersonSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                PersonSetActivity activity = mActivity.get();
                switch (msg.what) {
                    case EXIT_PAGE:
                        activity.dismissProgressDialog();
                        // A height or weight change marks the user with update tag 2 before
                        // finishing. This runs whether the user saved or discarded, since both
                        // paths send EXIT_PAGE.
                        if (activity.isBracelet && (activity.map.get(HEIGHT) || activity.map.get(WEIGHT))) {
                            BraceletSql.getInstance(activity).updateUserBasicUpdateTag(2, activity.userInfo.userId, Remember.getLong("current_account_id", 0L));
                        }
                        activity.finish();
                        break;
                }
            }
        }

    }

    /**
     * With no flag set the page exits at once. Otherwise OK saves and exits after upload, and
     * Cancel exits without writing. Changes already made to userInfo by the pickers are then not
     * stored. When isBracelet is false, nothing happens.
     */
    private void showIfSaveChangesDialog() {
        if (isBracelet) {
            if (!map.containsValue(true)) {
                mHandler.sendEmptyMessage(EXIT_PAGE);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.save)
                        .setMessage(R.string.save_data_has_edit)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveUser();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mHandler.sendEmptyMessage(EXIT_PAGE);
                            }
                        }).create();
                dialog.show();
            }
        }
    }

    /**
     * The progress dialog opened here is closed by the EXIT_PAGE handler, or by uploadData when no
     * account is logged in.
     */
    private void saveUser() {
        showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
        // The tags are set on userInfo before updateUser, so they are written in the same update
        // as the new values.
        userInfo.updateMenstrualTag = 1;
        userInfo.updateUserInfoTag = 2;
        userInfo.uploadTag = 0;
        // Only the working fields are copied here. The menstrual values and the calorie and
        // mileage targets were already written into userInfo by the pickers.
        userInfo.sex = sex;
        userInfo.age = age;
        userInfo.weight = weight;
        userInfo.weight_e = weight_e;
        userInfo.height = height;
        userInfo.height_e = height_e;
        userInfo.braceletRemarksName = remarkName;
        userInfo.mobile = mobile;
        BraceletSql.getInstance(mContext).updateUser(userInfo);
        AppConstants.mainRefreshTag = true;
        // The basal metabolic value is computed from the saved sex, weight, height and age, and
        // then stored for the same user and account.
        int calorie = CommonMethod.calculateBasalMetabolicRate(mContext, userInfo.sex, userInfo.weight, userInfo.height, userInfo.age);
        BraceletSql.getInstance(mContext).updateBasicMetabolic(userInfo.userId, userInfo.accountId, calorie);
        uploadData(userInfo, true);
    }

    /**
     * Uploads one user by id. When tag is true the page is finished afterwards whether or not the
     * upload succeeds. With no stored account name nothing is uploaded, and the page exits only if
     * tag is true.
     */
    public void uploadData(UserInfo user, final boolean tag) {
        ShowLog.i(TAG, "uploadData   UserInfo: " + user);
        String accountName = Remember.getString("accountName", "");
        if (TextUtils.isEmpty(accountName)) {
            if (tag) {
                dismissProgressDialog();
                mHandler.sendEmptyMessage(EXIT_PAGE);
            }
        } else {
            List<Long> userIds = new ArrayList<Long>();
            userIds.add(user.userId);
            // The list holds only this user's id. The callback sends EXIT_PAGE on failure as well
            // as on success, so the page never waits for a retry.
            new UploadTask(mContext, userIds, 1, new UploadTask.OnUploadListener() {
                @Override
                public void onPreUpload() {
                }

                @Override
                public void onPostUpload(final boolean isSuccessed, int code) {
                    ShowLog.i(TAG, "user uploadData:" + isSuccessed);
                    mHandler.sendEmptyMessage(EXIT_PAGE);
                }
            });
        }
    }

}

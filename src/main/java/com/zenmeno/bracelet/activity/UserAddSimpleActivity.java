/*
 * Lets the user add a new profile, or edit or delete an existing one, under the current account's
 * main bracelet user. A profile holds nickname, sex, age, height, weight and, for bracelet type 2,
 * a weight goal. Intent extras pick add or edit mode and the user id. Original values are loaded
 * from BraceletSql (a ScaleUser for type 2, a MeterUser for type 3) or set to defaults, then
 * copied into revised fields that the name dialog and wheel popups overwrite, while a per-field
 * map records which values differ from the originals. Saving or deleting writes through
 * BraceletSql and then calls uploadData, which either finishes at once or starts an UploadTask
 * whose completion posts message 789 to close the screen.
 */
package com.zenmeno.bracelet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.MeterUser;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserAddSimpleActivity extends BaseActivity {

    public static final String TAG = "UserAddSimpleActivity";

    /**
     * Intent extra key whose int value selects ADD or EDIT; preInitView falls back to ADD when the
     * extra is absent.
     */
    public static final String ADD_EDIT = "add_edit";
    public static final int ADD = 600;
    public static final int EDIT = 601;
    private int addOrEdit = ADD;

    private ScaleUser mScaleUser;
    private MeterUser mMeterUser;
    /**
     * mUserId comes from the "userId" extra (0 when absent) and selects the profile to load or
     * delete; mCurUserId comes from the "mainUserId" extra and is compared with mUserId on delete
     * to decide whether result code 4 is set.
     */
    private long mUserId;
    private long mCurUserId;

    private RelativeLayout mRemarkNameLayout;
    private RelativeLayout mUserSexLayout;
    private RelativeLayout mUserAgeLayout;
    private RelativeLayout mUserHeightLayout;
    private RelativeLayout mUserWeightLayout;
    private RelativeLayout mUserWeightTargetLayout;
    private Button mSaveBtn;

    private TextView mRemarkNameTv;
    private TextView mUserSexTv;
    private TextView mUserAgeTv;
    private TextView mUserHeightTv;
    private TextView mUserWeightTv;
    private TextView mUserWeightTargetTv;

    private EditText mNickNameEt;

    /**
     * Id of the account's main bracelet user; new profiles are attached to it, and nickname
     * uniqueness is checked within it.
     */
    private long mMainBraceletUserId;
    private String nickName;
    /**
     * Baseline values, assigned only in initEvent; each picker compares its choice against these
     * to set the field's flag in map.
     */
    private int sex, age, height;
    private float weight, weightGoal;
    /**
     * Working copies that start equal to the baseline, are overwritten by the dialog and pickers,
     * and are what saveUserInfo writes to the database.
     */
    private int revisedSex, revisedAge, revisedHeight;
    private float revisedWeight, revisedWeightGoal;
    private String revisedNickName;

    private final String NICK_NAME = "nick_name";
    private final String SEX = "sex";
    private final String AGE = "age";
    private final String HEIGHT = "height";
    private final String WEIGHT = "weight";
    private final String WEIGHT_TARGET = "weight_target";
    /**
     * One flag per field key, true while that field's revised value differs from its baseline; any
     * true value means there are unsaved edits, which drives both the save shortcut and the
     * leave-without-saving prompt.
     */
    private HashMap<String, Boolean> map;

    /**
     * Holds the activity through a weak reference and ignores messages once that reference has
     * been cleared.
     */
    private class MyHandler extends Handler {
        private final WeakReference<UserAddSimpleActivity> mActivity;

        public MyHandler(UserAddSimpleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                UserAddSimpleActivity activity = mActivity.get();
                switch (msg.what) {
                    // 789 is sent only from uploadData's upload callback; it closes the progress
                    // dialog and the screen on the handler's thread.
                    case 789: {
                        activity.dismissProgressDialog();
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_user_add_simple;
    }

    @Override
    protected void preInitView() {
        // Any value other than EDIT makes initEvent and the pickers behave as add mode, since the
        // checks compare against ADD or EDIT explicitly.
        addOrEdit = getIntent().getIntExtra(ADD_EDIT, ADD);
        mUserId = getIntent().getLongExtra("userId", 0);
        // Looks up the main user of the account whose id is stored under "current_account_id" and
        // keeps only its userId.
        mMainBraceletUserId = BraceletSql.getInstance(mContext).getMainUserInfo(Remember.getLong("current_account_id", 0L)).userId;
        mCurUserId = getIntent().getLongExtra("mainUserId", 0);
        // All fields start as unchanged; each picker flips its own flag.
        map = new HashMap<>();
        map.put(NICK_NAME, false);
        map.put(SEX, false);
        map.put(AGE, false);
        map.put(HEIGHT, false);
        map.put(WEIGHT, false);
        map.put(WEIGHT_TARGET, false);
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setTextColor(Color.BLACK);
        // Add mode hides the header's right button; edit mode turns it into the delete button.
        switch (addOrEdit) {
            case ADD:
                showHead.setText(R.string.add);
                baseEnter.setVisibility(View.INVISIBLE);
                break;
            case EDIT:
                showHead.setText(R.string.detail);
                baseEnter.setImageResource(R.drawable.act_bar_delete);
                baseEnter.setVisibility(View.VISIBLE);
                break;
        }

        mRemarkNameLayout = (RelativeLayout) findViewById(R.id.user_remark_name_layout);
        mUserSexLayout = (RelativeLayout) findViewById(R.id.user_sex_layout);
        mUserAgeLayout = (RelativeLayout) findViewById(R.id.user_age_layout);
        mUserHeightLayout = (RelativeLayout) findViewById(R.id.user_height_layout);
        mUserWeightLayout = (RelativeLayout) findViewById(R.id.user_weight_layout);
        mUserWeightTargetLayout = (RelativeLayout) findViewById(R.id.user_weight_target_layout);
        mSaveBtn = (Button) findViewById(R.id.user_save_changes);

        mRemarkNameTv = (TextView) findViewById(R.id.use_remark_name_tv);
        mUserSexTv = (TextView) findViewById(R.id.user_sex_tv);
        mUserAgeTv = (TextView) findViewById(R.id.user_age_tv);
        mUserHeightTv = (TextView) findViewById(R.id.user_height_tv);
        mUserWeightTv = (TextView) findViewById(R.id.user_weight_tv);
        mUserWeightTargetTv = (TextView) findViewById(R.id.user_weight_target_tv);

        // The weight goal row is shown for type 2 and hidden for type 3; any other type leaves it
        // as inflated.
        switch (AppConstants.braceletType) {
            case 2:
                mUserWeightTargetLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                mUserWeightTargetLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initViewListener() {
        mRemarkNameLayout.setOnClickListener(this);
        mUserSexLayout.setOnClickListener(this);
        mUserAgeLayout.setOnClickListener(this);
        mUserHeightLayout.setOnClickListener(this);
        mUserWeightLayout.setOnClickListener(this);
        mUserWeightTargetLayout.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // baseEnter is the delete action; in add mode it is invisible, so its case in onClick is
        // reachable only when editing.
        baseEnter.setOnClickListener(this);
        baseBack.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

        // Edit mode loads the stored profile by mUserId; the later field reads assume the query
        // returned a row.
        if (addOrEdit == EDIT) {
            mSaveBtn.setText(R.string.save);
            switch (AppConstants.braceletType) {
                case 2:
                    mScaleUser = BraceletSql.getInstance(mContext).queryScaleUser(0, mUserId);

                    nickName = mScaleUser.nickName;
                    sex = mScaleUser.sex;
                    age = mScaleUser.age;
                    height = mScaleUser.height;
                    weight = mScaleUser.weight;
                    weightGoal = mScaleUser.weight_goal;
                    break;
                case 3:
                    mMeterUser = BraceletSql.getInstance(mContext).queryTonometerUser(0, mUserId);

                    nickName = mMeterUser.nickName;
                    sex = mMeterUser.sex;
                    age = mMeterUser.age;
                    height = mMeterUser.height;
                    weight = mMeterUser.weight;
                    // Meter users carry no weight goal, so 0 is used as the baseline for that
                    // field.
                    weightGoal = 0;
                    break;
            }
        } else if (addOrEdit == ADD) {
            // Add mode starts from fixed defaults, and the goal is derived from the default sex
            // and height rather than entered.
            mSaveBtn.setText(R.string.basic_complete);
            nickName = "";
            sex = 1;
            age = 20;
            height = 173;
            weight = 68;

            //根据用户信息得到让用户保持理想体重的体重目标值
            weightGoal = CommonMethod.getWeightGoal(sex, height);
        }
        // Copying the baseline means a field the user never touches is saved with its original
        // value.
        revisedNickName = nickName;
        revisedSex = sex;
        revisedAge = age;
        revisedHeight = height;
        revisedWeight = weight;
        revisedWeightGoal = weightGoal;
        initData();
    }

    private void initData() {
        // An empty nickname, as in add mode, leaves the layout's own placeholder text in the view.
        if (!TextUtils.isEmpty(nickName)) {
            mRemarkNameTv.setText(nickName);
        }
        mUserSexTv.setText(sex == 1 ? R.string.male : R.string.female);
        mUserAgeTv.setText(age + getString(R.string.unit_age));
        mUserHeightTv.setText(height + getString(R.string.metric_height));
        mUserWeightTv.setText(weight + getString(R.string.metric_weight));
        // Float concatenation renders weights like 68 as "68.0" plus the unit; the weight and goal
        // pickers parse this displayed text back into wheel positions.
        mUserWeightTargetTv.setText(weightGoal + getString(R.string.metric_weight));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back arrow follows the same path as the hardware back key in onKeyDown.
            case R.id.baseback:
                showIfSaveChangesDialog();
                break;
            case R.id.user_remark_name_layout:
                AlertDialog.Builder build = new AlertDialog.Builder(mContext);
                getLayoutInflater();
                final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).
                        inflate(R.layout.dialog_input_remarkname, null);
                build.setView(layout);
                final Dialog dialogRemark = build.create();
                // The field is kept in mNickNameEt so the length-limiting TextWatcher can rewrite
                // its text.
                mNickNameEt = (EditText) layout.findViewById(R.id.ramark_name_et);
                mNickNameEt.addTextChangedListener(mInputTextWatcher);
                Button negativeButton = (Button) layout.findViewById(R.id.cancel);
                Button positiveeButton = (Button) layout.findViewById(R.id.ok);
                dialogRemark.show();
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRemark.dismiss();
                    }
                });

                positiveeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input falls back to the baseline nickname, not to an earlier
                        // revision, and the flag compares against the baseline, so typing the
                        // original name back clears it.
                        revisedNickName = mNickNameEt.getText().toString().trim();
                        if (TextUtils.isEmpty(revisedNickName)) {
                            revisedNickName = nickName;
                        }
                        if (revisedNickName.equals(nickName)) {
                            map.put(NICK_NAME, false);
                        } else {
                            map.put(NICK_NAME, true);
                        }
                        mRemarkNameTv.setText(revisedNickName);
                        dialogRemark.dismiss();
                    }
                });
                break;
            case R.id.user_sex_layout:
                PopupWindow sexPopup = PopupWindow4Wheel.createPoputWheelSex(
                        mContext, 0, new PopupWindow4Wheel.PopupWheelLinster() {
                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex,
                                               String twoValue, int threeIndex, String threeValue) {
                                mUserSexTv.setText(oneValue);
                                // Only an exact match with the female label gives 0; any other
                                // chosen text is stored as 1.
                                if (oneValue.equals(getString(R.string.female))) {
                                    revisedSex = 0;
                                } else { //男
                                    revisedSex = 1;
                                }
                                if (revisedSex == sex) {
                                    map.put(SEX, false);
                                } else {
                                    map.put(SEX, true);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
                        AppConstants.softKeyboardHeight);
                break;
            case R.id.user_age_layout:
                // The wheel starts from the baseline age, not the last choice, at index age - 1;
                // for the default 20 that index is 19.
                PopupWindow agePopup = PopupWindow4Wheel.createPopupWheelAge(
                        mContext, age - 1, -1, new PopupWindow4Wheel.PopupWheelLinster() {
                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex,
                                               String twoValue, int threeIndex, String threeValue) {
                                revisedAge = Integer.parseInt(oneValue);
                                mUserAgeTv.setText(oneValue + getString(R.string.unit_age));
                                if (revisedAge == age) {
                                    map.put(AGE, false);
                                } else {
                                    map.put(AGE, true);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                agePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
                        AppConstants.softKeyboardHeight);
                break;
            case R.id.user_height_layout:
                int intHeight = height;
                int minHeight = 50;
                int maxHeight = 220;
                // The wheel index is the offset from the 50 minimum and starts from the baseline
                // height; for the default 173 it is 173 - 50 = 123 within the 50 to 220 range.
                intHeight = intHeight - minHeight;
                PopupWindow heightPopup = PopupWindow4Wheel.createPopupWheelHeight(
                        mContext, intHeight, -1, minHeight , maxHeight ,
                        new PopupWindow4Wheel.PopupWheelLinster() {
                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex,
                                               String twoValue, int threeIndex, String threeValue) {
                                revisedHeight = Integer.parseInt(oneValue);
                                mUserHeightTv.setText(oneValue + getString(R.string.
                                        metric_height));
                                if (revisedHeight == height) {
                                    map.put(HEIGHT, false);
                                } else {
                                    map.put(HEIGHT, true);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                heightPopup.showAtLocation(getRootView(), Gravity.BOTTOM,
                        0, AppConstants.softKeyboardHeight);
                break;
            case R.id.user_weight_layout:
                int intWeight, decWeight;
                int minWeight, maxWeight;
                // Unlike age and height, the start position comes from the displayed text, so the
                // wheel reopens at the last choice; for "68.0" plus the unit, stripping the unit
                // and splitting on the escaped dot gives ["68", "0"], so intWeight becomes 68 - 5
                // = 63 and decWeight 0.
                String weightStr = mUserWeightTv.getText().toString();
                weightStr = weightStr.replace(getResources().getString(
                        R.string.metric_weight), "");
                String weightStrArray[] = weightStr.split("\\" + ".");
                intWeight = Integer.parseInt(weightStrArray[0]);
                decWeight = Integer.parseInt(weightStrArray[1]);
                minWeight = 5;
                maxWeight = 200;
                intWeight = intWeight - minWeight;
                PopupWindow weightPopup = PopupWindow4Wheel.createPopupWheelWeight(
                        mContext, intWeight, decWeight, minWeight, maxWeight,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex,
                                               String twoValue, int threeIndex, String threeValue) {
                                // The two column strings are joined and parsed as one float, and
                                // that float is compared exactly with the baseline weight to set
                                // the flag.
                                revisedWeight = Float.parseFloat(oneValue + twoValue);
                                mUserWeightTv.setText(oneValue + twoValue +
                                        getResources().getString(R.string.metric_weight));
                                if (revisedWeight == weight) {
                                    map.put(WEIGHT, false);
                                } else {
                                    map.put(WEIGHT, true);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                weightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
                        AppConstants.softKeyboardHeight);
                break;
            case R.id.user_weight_target_layout:
                int intWeightTarget, decWeightTarget;
                int minWeightTarget, maxWeightTarget;
                // Same parsing as the weight row, but from the goal's displayed text, so the goal
                // wheel also reopens at its last shown value.
                String weightTargetStr = mUserWeightTargetTv.getText().toString();
                weightStr = weightTargetStr.replace(getResources().getString(
                        R.string.metric_weight), "");
                String weightTargetStrArray[] = weightStr.split("\\" + ".");
                intWeightTarget = Integer.parseInt(weightTargetStrArray[0]);
                decWeightTarget = Integer.parseInt(weightTargetStrArray[1]);
                minWeightTarget = 5;
                maxWeightTarget = 200;
                intWeightTarget = intWeightTarget - minWeightTarget;
                PopupWindow weightTargetPopup = PopupWindow4Wheel.createPopupWheelWeight(
                        mContext, intWeightTarget, decWeightTarget, minWeightTarget, maxWeightTarget,
                        new PopupWindow4Wheel.PopupWheelLinster() {

                            @Override
                            public void choice(int oneIndex, String oneValue, int twoIndex,
                                               String twoValue, int threeIndex, String threeValue) {
                                // The joined columns become the new goal; on type 3 this row is
                                // hidden, so revisedWeightGoal keeps its baseline of 0.
                                revisedWeightGoal = Float.parseFloat(oneValue + twoValue);
                                mUserWeightTargetTv.setText(oneValue + twoValue +
                                        getResources().getString(R.string.metric_weight));
                                if (revisedWeightGoal == weightGoal) {
                                    map.put(WEIGHT_TARGET, false);
                                } else {
                                    map.put(WEIGHT_TARGET, true);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                weightTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
                        AppConstants.softKeyboardHeight);
                break;
            case R.id.user_save_changes:
                saveUserInfo();
                break;
            // Delete path, confirmed through a dialog, marks the profile deleted in the database
            // and then uploads it.
            case R.id.baseEnter:
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.delete_user)
                        .setMessage(R.string.make_sure_to_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The progress dialog stays up until uploadData either finishes
                                // immediately or the handler receives 789.
                                showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
                                switch (AppConstants.braceletType) {
                                    case 2:
                                        // Negative ids pass true to the delete call, all others
                                        // pass false.
                                        if (mUserId < 0) {
                                            BraceletSql.getInstance(mContext).deleteScaleUser(true, mUserId);
                                        } else {
                                            BraceletSql.getInstance(mContext).deleteScaleUser(false, mUserId);
                                        }
                                        // Result code 4 tells the caller that the profile it
                                        // passed as mainUserId was the one deleted.
                                        if (mUserId == mCurUserId) {
                                            UserAddSimpleActivity.this.setResult(4);
                                        }
                                        // The in-memory object is marked deleted too, matching the
                                        // database change before the upload.
                                        mScaleUser.isDel = 1;
                                        break;
                                    case 3:
                                        if (mUserId < 0) {
                                            BraceletSql.getInstance(mContext).deleteTonometerUser(true, mUserId);
                                        } else {
                                            BraceletSql.getInstance(mContext).deleteTonometerUser(false, mUserId);
                                        }
                                        if (mUserId == mCurUserId) {
                                            UserAddSimpleActivity.this.setResult(4);
                                        }
                                        mMeterUser.isDel = 1;
                                        break;
                                }
                                uploadData();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                break;
        }
    }

    /**
     * Logs the current profile, then either closes the screen directly or uploads that profile's
     * id and closes once the upload reports back.
     */
    private void uploadData() {
        switch (AppConstants.braceletType) {
            case 2:
                ShowLog.i(TAG, "uploadData user:" + mScaleUser.toString());
                break;
            case 3:
                ShowLog.i(TAG, "uploadData user:" + mMeterUser.toString());
                break;
        }
        // Without a stored account name nothing is uploaded, so the local write is the only effect
        // and the screen closes immediately.
        String accountName = Remember.getString("accountName", "");
        if (TextUtils.isEmpty(accountName)) {
            dismissProgressDialog();
            finish();
        } else {
            // The list carries just the one profile id, chosen by bracelet type.
            List<Long> userIds = new ArrayList<Long>();
            switch (AppConstants.braceletType) {
                case 2:
                    userIds.add(mScaleUser.scaleUserId);
                    break;
                case 3:
                    userIds.add(mMeterUser.meterUserId);
                    break;
            }
            // The task is given the single id and the value 1; only onPostUpload does any work
            // here.
            new UploadTask(mContext, userIds, 1, new UploadTask.OnUploadListener() {
                @Override
                public void onPreUpload() {
                }

                @Override
                public void onPostUpload(boolean isSuccessed, int code) {
                    // The message is posted whether or not the upload succeeded, so the screen
                    // closes in both cases and only the log records the outcome.
                    mHandler.sendEmptyMessage(789);
                    ShowLog.i(TAG, "user uploadData onPostUpload:" + isSuccessed);
                }
            });
        }
    }

    /**
     * Validates and writes the revised values, then hands off to uploadData, which closes the
     * screen.
     */
    private void saveUserInfo() {
        // In edit mode with no flag set there is nothing to write, so the screen just closes; add
        // mode always continues, even if every default was left untouched.
        if (addOrEdit != ADD && !map.containsValue(true)) {
            //如果编辑了界面，点击保存按钮，但是并没有真正的被填写进任何一个参数
            ShowLog.i(TAG, "info not change");
            finish();
            return;
        }
        // This mainly catches add mode, where the baseline nickname is empty and an empty dialog
        // entry falls back to it.
        if (TextUtils.isEmpty(revisedNickName)) {
            Toast.makeText(mContext, R.string.nick_name_can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // The duplicate check is skipped only when editing without renaming, so a profile can keep
        // its own name, while a new or renamed profile must not match another name under the same
        // main user and bracelet type.
        if (!(addOrEdit == EDIT && nickName.equals(revisedNickName)) && BraceletSql.getInstance(mContext).queryNickName(
                revisedNickName, mMainBraceletUserId, AppConstants.braceletType)) {
            Toast.makeText(mContext, R.string.remark_name_already_exist, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // Result code 6 is set before the write, so the caller sees it once this screen finishes.
        UserAddSimpleActivity.this.setResult(6);
        showProgressDialog(getResources().getString(R.string.please_wait),
                getResources().getString(R.string.loading), false);
        ShowLog.i(TAG, "addOrEdit :" + addOrEdit);
        switch (AppConstants.braceletType) {
            case 2:
                // The object is null only in add mode, because edit mode loaded it in initEvent;
                // new profiles get the main user as owner, id 0, and are neither main nor deleted.
                if (mScaleUser == null) {
                    mScaleUser = new ScaleUser();
                    mScaleUser.bUserId = mMainBraceletUserId;
                    mScaleUser.scaleUserId = 0;
                    mScaleUser.isMain = 0;
                    mScaleUser.isDel = 0;
                }
                // uploadTag is reset to 0 on every save before the revised fields are copied in
                // and the row is written.
                mScaleUser.uploadTag = 0;
                mScaleUser.height = revisedHeight;
                mScaleUser.weight = revisedWeight;
                mScaleUser.weight_goal = revisedWeightGoal;
                mScaleUser.age = revisedAge;
                mScaleUser.sex = revisedSex;
                mScaleUser.nickName = revisedNickName;
                BraceletSql.getInstance(mContext).insertScaleUser(mScaleUser);
                uploadData();
                break;
            case 3:
                if (mMeterUser == null) {
                    mMeterUser = new MeterUser();
                    mMeterUser.bUserId = mMainBraceletUserId;
                    mMeterUser.meterUserId = 0;
                    mMeterUser.isMain = 0;
                    mMeterUser.isDel = 0;
                }
                // MeterUser has no weight goal field, so revisedWeightGoal is not written for type
                // 3.
                mMeterUser.uploadTag = 0;
                mMeterUser.height = revisedHeight;
                mMeterUser.weight = revisedWeight;
                mMeterUser.age = revisedAge;
                mMeterUser.sex = revisedSex;
                mMeterUser.nickName = revisedNickName;
                BraceletSql.getInstance(mContext).insertTonometerUser(mMeterUser);
                uploadData();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so leaving goes through the same prompt as the
            // header back arrow.
            case KeyEvent.KEYCODE_BACK:
                showIfSaveChangesDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides how to leave: add mode always closes without prompting and discards input, and edit
     * mode with no flags set closes directly. Otherwise the user is asked whether to save.
     */
    private void showIfSaveChangesDialog() {
        if (addOrEdit == ADD) {
            finish();
            return;
        }
        if (!map.containsValue(true)) {
            ShowLog.i(TAG, "info not change");
            finish();
            return;
        }
        ShowLog.i(TAG, "info has been edit");
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.save)
                .setMessage(R.string.save_data_has_edit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // saveUserInfo can stop at a toast, for an empty or duplicate name, in
                        // which case the screen stays open for correction.
                        saveUserInfo();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining closes the screen without writing any of the revised values.
                        finish();
                    }
                }).create();
        dialog.show();
    }


    /**
     * Created when the activity is constructed, so it uses the Looper of the thread that
     * constructs the activity.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Caps the nickname dialog input to the weighted length of getLimitSubstring by rewriting the
     * text in place.
     */
    private TextWatcher mInputTextWatcher = new TextWatcher() {
        private String temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the full text after each change so afterTextChanged can measure it.
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Calling setText triggers this watcher again, but on that pass the trimmed text
            // already equals its own limit, so the text is not rewritten again.
            if (!TextUtils.isEmpty(temp)) {
                String limitstr = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(limitstr) && !limitstr.equals(temp)) {
                    mNickNameEt.setText(limitstr);
                    // Moves the cursor to the end of the trimmed text.
                    mNickNameEt.setSelection(limitstr.length());
                }
            }
        }
    };

    /**
     * Returns the longest prefix whose weighted length is at most 10: each char whose UTF-8
     * encoding is 3 bytes counts 2 and every other char counts 1. Eleven ASCII letters reach 11 at
     * index 10 and are cut to 10 chars; six chars that are 3 bytes each reach 12 at index 5 and
     * are cut to 5.
     */
    private String getLimitSubstring(String inputStr) {
        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        for (int i = 0; i < orignLen; i++) {
            temp = inputStr.substring(i, i + 1);
            try {
                // Each one-char substring is encoded on its own, so the weight is decided per
                // char.
                if (temp.getBytes("utf-8").length == 3) {
                    resultLen += 2;
                } else {
                    resultLen++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Once the running total passes 10, the text is cut just before the char that crossed
            // the limit.
            if (resultLen > 10) {
                inputStr = inputStr.substring(0, i);
                break;
            }
        }
        return inputStr;
    }
}

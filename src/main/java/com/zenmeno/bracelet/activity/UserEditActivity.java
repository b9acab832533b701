/*
 * Shows one user's profile loaded from the local database, lets most fields be changed through a
 * dialog or wheel popup, and writes the changes back before the page closes. preInitView loads the
 * user into mInfo, and setupData fills the labels and keeps a string snapshot of each value. Every
 * popup callback writes its new value straight into mInfo and sets a per-field flag in map by
 * comparing against that snapshot. The back key, the title-bar back button and the save button all
 * read map: with no flag set the page just closes, otherwise the user is stored, its basal
 * metabolic rate is recomputed and it is handed to an upload. Deleting takes the same upload path,
 * and the page only finishes through the EXIT_PAGE message on MyHandler, which also dismisses the
 * progress dialog.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.UploadTask.OnUploadListener;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;
import com.zenmeno.bracelet.view.PopupWindow4Wheel.PopupWheelLinster;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for every row and title-bar button, so all taps arrive in
 * the single onClick switch below.
 */
public class UserEditActivity extends BaseActivity {
	private static final String TAG = "UserEditActivity";
	/**
	 * The user being edited. Popups write into it directly, so it holds unsaved edits until
	 * saveUserInfo stores it. It is null when the database lookup finds nothing, and then
	 * setupData fills nothing.
	 */
	private UserInfo mInfo;
	/**
	 * Compared with mInfo.userId to decide whether a save sets result code 5 and a delete sets
	 * result code 4.
	 */
	private long mMainUserId;
	private RelativeLayout mBraceletTypeLayout;
	private RelativeLayout mRemarkNameLayout;
	private RelativeLayout mUserSexLayout;
	private RelativeLayout mUserAgeLayout;
	private RelativeLayout mUserHeightLayout;
	private RelativeLayout mUserWeightLayout;
	private RelativeLayout mLastMenstrualLayout;
	private RelativeLayout mMenstrualDaysLayout;
	private RelativeLayout mMenstrualCycleLayout;
	private RelativeLayout mStepTargetLayout;
	private RelativeLayout mSleepTargetLayout;
	private LinearLayout mFemaleMenstrualLayout;
	private Button btnBind;
	private TextView mBraceletTv;
	private TextView mRemarkNameTv;
	private TextView mUserSexTv;
	private TextView mUserAgeTv;
	private TextView mUserHeightTv;
	private TextView mUserWeightTv;
	private TextView mLastMenstrualTv;
	private TextView mMenstrualDaysTv;
	private TextView mMenstrualCycleTv;
	private TextView mStepTargetTv;
	private TextView mSleepTargetTv;
	private Button mSaveBtn;
	/**
	 * String snapshots of the loaded values, taken in setupData. Each popup compares its new value
	 * with the matching snapshot as text, not as a number, to decide whether that field is dirty.
	 */
	private String localRemarkName;
	private String localUserSex;
	private String localUserAge;
	private String localUserHeight;
	private String localUserWeight;
	private String localLastMenstrual;
	private String localMenstrualDays;
	private String localMenstrualCycle;
	private String localStepTarget;
	private String localSleepTarget;
	/**
	 * One dirty flag per editable field, keyed by the constants below. All flags start false in
	 * setupData, and any true value means there are unsaved changes. The map stays null when mInfo
	 * is null.
	 */
	private Map<String, Boolean> map;
	private final String REMARK_NAME = "remarkName";
	private final String SEX = "sex";
	private final String AGE = "age";
	private final String HEIGHT = "height";
	private final String WEIGHT = "weight";
	private final String LAST_MENSTRUAL = "lastMenstrual";
	private final String MENSTRUAL_DAYS = "menstrualDays";
	private final String MENSTRUAL_CYCLE = "menstrualCycle";
	private final String STEP_TARGET = "stepTarget";
	private final String SLEEP_TARGET = "sleepTarget";

	/**
	 * The pattern zero-pads month and day, and preInitView splits on its dashes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Today's year, month and day as zero-padded strings. They seed the last-menstruation wheel
	 * and fill in a missing menstruation date in the UPDATE handler.
	 */
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	/**
	 * Message codes for MyHandler: UPDATE re-evaluates the menstrual section and EXIT_PAGE closes
	 * the page.
	 */
	private final int UPDATE = 102;
	private final int EXIT_PAGE = 103;

	@Override
	protected int getResId() {
		return R.layout.activity_user_edit;
	}

	@Override
	protected void preInitView() {
		// Splitting the formatted date gives three parts, and Integer.valueOf later turns a part
		// such as "03" into 3.
		Date d = new Date();
		String sysDate = sdf.format(d);
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];

		// Both ids come from the launching intent's extras, so the intent must carry a non-null
		// extras bundle.
		long userId = getIntent().getExtras().getLong("userId");
		mMainUserId = getIntent().getExtras().getLong("mainUserId");
		ShowLog.i(TAG, "edit the user info which the userId is " + userId);
		// The user is looked up by id within the account stored under current_account_id, with 0
		// used when none is stored.
		mInfo = BraceletSql.getInstance(mContext).getUserInfo(
				userId,
				Remember.getLong("current_account_id", 0L));
	}

	@Override
	protected void initView() {
		mBraceletTypeLayout = (RelativeLayout) findViewById(R.id.selectBraceletTypeLayout);
		mRemarkNameLayout = (RelativeLayout) findViewById(R.id.user_edit_page_remark_name_layout);
		mUserSexLayout = (RelativeLayout) findViewById(R.id.user_edit_page_user_sex_layout);
		mUserAgeLayout = (RelativeLayout) findViewById(R.id.user_edit_page_user_age_layout);
		mUserHeightLayout = (RelativeLayout) findViewById(R.id.user_edit_page_user_height_layout);
		mUserWeightLayout = (RelativeLayout) findViewById(R.id.user_edit_page_user_weight_layout);
		mLastMenstrualLayout = (RelativeLayout) findViewById(R.id.user_edit_page_last_menstrual_layout);
		mMenstrualDaysLayout = (RelativeLayout) findViewById(R.id.user_edit_page_menstrual_days_layout);
		mMenstrualCycleLayout = (RelativeLayout) findViewById(R.id.user_edit_page_menstrual_cycle_layout);
		mStepTargetLayout = (RelativeLayout) findViewById(R.id.user_edit_page_step_target_layout);
		mSleepTargetLayout = (RelativeLayout) findViewById(R.id.user_edit_page_sleep_target_layout);
		mFemaleMenstrualLayout = (LinearLayout) findViewById(R.id.user_edit_page_user_menstrual_setting_layout);

		btnBind = (Button) findViewById(R.id.bracelet_setting_page_band_bracelet_btn);
		mBraceletTv = (TextView) findViewById(R.id.bracelet_setting_page_bracelet_name_tv);
		mRemarkNameTv = (TextView) findViewById(R.id.user_edit_page_remark_name_tv);
		mUserSexTv = (TextView) findViewById(R.id.user_edit_page_user_sex_tv);
		mUserAgeTv = (TextView) findViewById(R.id.user_edit_page_user_age_tv);
		mUserHeightTv = (TextView) findViewById(R.id.user_edit_page_user_height_tv);
		mUserWeightTv = (TextView) findViewById(R.id.user_edit_page_user_weight_tv);
		mLastMenstrualTv = (TextView) findViewById(R.id.user_edit_page_last_menstrual_tv);
		mMenstrualDaysTv = (TextView) findViewById(R.id.user_edit_page_menstrual_days_tv);
		mMenstrualCycleTv = (TextView) findViewById(R.id.user_edit_page_menstrual_cycle_tv);
		mStepTargetTv = (TextView) findViewById(R.id.user_edit_page_step_target_tv);
		mSleepTargetTv = (TextView) findViewById(R.id.user_edit_page_sleep_target_tv);
		mSaveBtn = (Button) findViewById(R.id.user_edit_page_save_changes);
	}

	/**
	 * Needs mInfo from preInitView and the views from initView. It is the only place the snapshots
	 * and map are initialised.
	 */
	private void setupData() {
		if (null != mInfo) {
			/** 设置手环内容 */
			if ("".equals(mInfo.braceletName) || null == mInfo.braceletName) {
				mInfo.braceletName = "";
				mBraceletTv.setText(R.string.no_band);
				btnBind.setBackgroundResource(R.drawable.btn_y_nor);
				btnBind.setText(R.string.bind_bluetooth);

			} else {
				mBraceletTv.setText(mInfo.braceletName);
				btnBind.setBackgroundResource(R.drawable.btn_g_down);
				btnBind.setText(R.string.unbind_bluetooth);
			}
			// unitTag 1 selects metric display. Any other value shows the British fields height_e
			// and weight_e.
			boolean isMetric = (mInfo.unitTag == 1);

			/** 备注名称 */
			mRemarkNameTv.setText(mInfo.braceletRemarksName);
			localRemarkName = mInfo.braceletRemarksName;
			/** 用户性别 */
			mUserSexTv.setText(mInfo.sex == 1 ? R.string.male : R.string.female);
			localUserSex = getResources().getString(
					mInfo.sex == 1 ? R.string.male : R.string.female);

			/** 设置用户年龄 */
			mUserAgeTv.setText(mInfo.age
					+ getResources().getString(R.string.unit_age));
			localUserAge = String.valueOf(mInfo.age);

			/** 设置身高体重 */
			if (isMetric) {
				mUserHeightTv.setText(mInfo.height
						+ getResources().getString(R.string.metric_height));
				mUserWeightTv.setText(mInfo.weight
						+ getResources().getString(R.string.metric_weight));
				localUserHeight = String.valueOf(mInfo.height);
				localUserWeight = String.valueOf(mInfo.weight);
			} else {
				// The snapshots follow the displayed unit system, so a British user's height
				// snapshot is height_e, not height.
				mUserHeightTv.setText(TextUtil.formatNum(mInfo.height_e, 2)
						+ getResources().getString(R.string.british_height));
				mUserWeightTv.setText(mInfo.weight_e
						+ getResources().getString(R.string.british_weight));
				localUserHeight = String.valueOf(mInfo.height_e);
				localUserWeight = String.valueOf(mInfo.weight_e);
			}

			/** 设置女性用户经期信息 */
			mLastMenstrualTv.setText(mInfo.menstruationDate);
			localLastMenstrual = mInfo.menstruationDate;
			mMenstrualDaysTv.setText(mInfo.menstruationDays
					+ getResources().getString(R.string.days));
			localMenstrualDays = String.valueOf(mInfo.menstruationDays);
			mMenstrualCycleTv.setText(mInfo.menstruationCycle
					+ getResources().getString(R.string.days));
			localMenstrualCycle = String.valueOf(mInfo.menstruationCycle);

			/* 步数目标 */
			mStepTargetTv.setText(mInfo.sportsTarget
					+ getResources().getString(R.string.sports_step));
			localStepTarget = String.valueOf(mInfo.sportsTarget);

			/** 睡眠目标 */
			if (mInfo.sleepTarget != 0) {
				float hours = mInfo.sleepTarget / 60;
				float mins = mInfo.sleepTarget % 60;
				if (mins != 0) {
					mSleepTargetTv.setText(String.valueOf(hours + 0.5));
				} else {
					mSleepTargetTv.setText(String.valueOf(hours));
				}
			} else {
				// A zero target is shown as 8 hours, but the snapshot below stays the raw 0, so
				// saving 8 hours from the wheel counts as a change.
				mSleepTargetTv.setText("8");
			}
			localSleepTarget = String.valueOf(mInfo.sleepTarget);

			// Every key is put here, so the Boolean unboxing in saveUserInfo never meets a missing
			// key once the map exists.
			map = new HashMap<String, Boolean>();
			map.put(REMARK_NAME, false);
			map.put(SEX, false);
			map.put(AGE, false);
			map.put(HEIGHT, false);
			map.put(WEIGHT, false);
			map.put(LAST_MENSTRUAL, false);
			map.put(MENSTRUAL_DAYS, false);
			map.put(MENSTRUAL_CYCLE, false);
			map.put(STEP_TARGET, false);
			map.put(SLEEP_TARGET, false);
		}
	}

	@Override
	protected void initViewListener() {
		mBraceletTypeLayout.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		mRemarkNameLayout.setOnClickListener(this);
		mUserSexLayout.setOnClickListener(this);
		mUserAgeLayout.setOnClickListener(this);
		mUserHeightLayout.setOnClickListener(this);
		mUserWeightLayout.setOnClickListener(this);
		mLastMenstrualLayout.setOnClickListener(this);
		mMenstrualDaysLayout.setOnClickListener(this);
		mMenstrualCycleLayout.setOnClickListener(this);
		mStepTargetLayout.setOnClickListener(this);
		mSleepTargetLayout.setOnClickListener(this);
		baseBack.setOnClickListener(this);
		baseEnter.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// Title-bar styling. The enter button is turned into the delete action handled in onClick.
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		baseEnter.setImageResource(R.drawable.act_bar_delete);
		baseEnter.setVisibility(View.VISIBLE);
		showHead.setText(R.string.detail);
		showHead.setTextColor(Color.BLACK);
		// Runs last so that every view looked up in initView exists before its text is set.
		setupData();
	}

	/**
	 * Re-assigned each time the remark dialog opens, and read by mInputTextWatcher to write back
	 * shortened text.
	 */
	private EditText mRemarkEt;
	private String inputString;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same logic as the hardware back key in onKeyDown. Unsaved changes raise the save prompt;
		// otherwise the page closes through the handler.
		case (R.id.baseback): {
			if (map.containsValue(true)) {
				ShowLog.i(TAG, "info has been edit");
				showIfSaveChangesDialog();
			} else {
				ShowLog.i(TAG, "info not change");
				mHandler.sendEmptyMessage(EXIT_PAGE);
			}
			break;
		}
		case (R.id.user_edit_page_remark_name_layout): {
			// Builds a custom input dialog with its own cancel and OK buttons instead of the
			// AlertDialog buttons, so dismissal is done by hand.
			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					mContext).inflate(R.layout.dialog_input_remarkname, null);
			build.setView(layout);
			final Dialog dialogRemark = build.create();
			mRemarkEt = (EditText) layout.findViewById(R.id.ramark_name_et);
			mRemarkEt.addTextChangedListener(mInputTextWatcher);
			Button negativeButton = (Button) layout.findViewById(R.id.cancel);
			Button positiveeButton = (Button) layout.findViewById(R.id.ok);
			dialogRemark.show();
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogRemark.dismiss();
				}
			});
			positiveeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					inputString = mRemarkEt.getText().toString().trim();
					// An empty entry keeps the current remark name, and it is then compared with
					// the snapshot below like any other value.
					if (TextUtils.isEmpty(inputString)) {
						inputString = mInfo.braceletRemarksName;
					} else {
						// A name already in the database for AppConstants.CUR_ACCOUNT_ID is
						// refused. The label is reset to the name in mInfo.
						boolean isQueryResult = BraceletSql.getInstance(
								mContext).queryRemarkName(inputString,
								AppConstants.CUR_ACCOUNT_ID);
						if (isQueryResult) {
							Toast.makeText(mContext,
									R.string.remark_name_already_exist,
									Toast.LENGTH_SHORT).show();
							mRemarkNameTv.setText(mInfo.braceletRemarksName);
							// Returning before dismiss keeps the dialog open so another name can
							// be typed.
							return;
						} else {
							mInfo.braceletRemarksName = inputString;
						}
					}

					// Choosing the original name again clears the flag, so edits that cancel out
					// do not count as changes.
					if (inputString.equals(localRemarkName)) {
						map.put(REMARK_NAME, false);
						ShowLog.i(TAG, "set remark name false");
					} else {
						map.put(REMARK_NAME, true);
						ShowLog.i(TAG, "set remark name true");
					}
					mRemarkNameTv.setText(inputString);
					dialogRemark.dismiss();
				}
			});
			break;
		}
		case (R.id.user_edit_page_user_sex_layout): {
			// The first argument 0 is passed as the wheel's starting position. Only the first
			// wheel's value is used.
			PopupWindow sexPopup = PopupWindow4Wheel.createPoputWheelSex(
					mContext, 0, new PopupWheelLinster() {

						@Override
						public void choice(int oneIndex, String oneValue,
								int twoIndex, String twoValue, int threeIndex,
								String threeValue) {
							mUserSexTv.setText(oneValue);// 性别
							// The selected label is matched against the localised female string.
							// Any other label is stored as sex 1.
							if (oneValue
									.equals(getString(R.string.female))) {// 女 0
								mInfo.sex = 0;
							} else {// 男 1
								mInfo.sex = 1;
							}
							// Sex changes the menstrual section's visibility, so UPDATE is queued
							// to re-evaluate it.
							mHandler.sendEmptyMessage(UPDATE);
							if (localUserSex.equals(oneValue)) {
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
			sexPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_user_age_layout): {
			// The current age is parsed back out of the label by stripping the age unit, so the
			// label must hold only the number and that unit.
			String ageString = mUserAgeTv.getText().toString();
			int intAge = Integer.parseInt(ageString.replace(
					getResources().getString(R.string.unit_age), ""));
			// The wheel's starting position is age minus one, for example 30 gives 29.
			PopupWindow agePopup = PopupWindow4Wheel.createPopupWheelAge(
					mContext, intAge - 1, -1, new PopupWheelLinster() {

						@Override
						public void choice(int oneIndex, String oneValue,
								int twoIndex, String twoValue, int threeIndex,
								String threeValue) {
							// The wheel string is parsed into mInfo.age before UPDATE is queued,
							// because the handler reads the new age.
							mInfo.age = Integer.parseInt(oneValue);
							ShowLog.i(TAG, "local age --> " + localUserAge
									+ ", current age --> " + mInfo.age);
							mUserAgeTv.setText(oneValue
									+ getString(R.string.unit_age));
							mHandler.sendEmptyMessage(UPDATE);
							if (localUserAge.equals(oneValue)) {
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
			agePopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_user_height_layout): {
			// The current height is parsed from the label after its unit text is removed, so the
			// label format set in setupData must hold.
			String heightString = mUserHeightTv.getText().toString();
			if (1 == mInfo.unitTag) {
				heightString = heightString.replace(
						getString(R.string.metric_height), "");
			} else {
				heightString = heightString.replace(
						getString(R.string.british_height), "");
			}
			// The dot is escaped because split takes a regular expression. Metric labels use only
			// the integer part.
			String[] heightStr = heightString.split("\\.");
			String string = heightStr[0];
			int intHeight = Integer.parseInt(string);
			int decHeight = -1;
			int minHeight;
			int maxHeight;
			// Wheel positions are offsets from the minimum. Metric 170 gives index 120 in a 50 to
			// 220 range. British "5.6" gives index 4 in a 1 to 7 range plus decimal 6. The British
			// label must contain a dot, because heightStr[1] is read.
			if (1 == mInfo.unitTag) {
				minHeight = 50;
				maxHeight = 220;
				intHeight = intHeight - minHeight;
			} else {
				minHeight = 1;
				maxHeight = 7;
				intHeight = intHeight - minHeight;
				decHeight = Integer.parseInt(heightStr[1]);
			}
			PopupWindow heightPopup = PopupWindow4Wheel.createPopupWheelHeight(
					mContext, intHeight, decHeight, minHeight, maxHeight,
					new PopupWheelLinster() {
						@Override
						public void choice(int oneIndex, String oneValue,
								int twoIndex, String twoValue, int threeIndex,
								String threeValue) {
							// A null second wheel value becomes empty, so the string joins and
							// comparisons below do not produce "null".
							if (twoValue == null) {
								twoValue = "";
							}
							// The chosen unit is stored and the other unit is derived from it,
							// which keeps height and height_e in step.
							if (mInfo.unitTag == 1) {
								mInfo.height = Integer.parseInt(oneValue);
								mInfo.height_e = CommonMethod
										.transferMetricToBritish(
												1, mInfo.height);

								mUserHeightTv.setText(oneValue + twoValue
										+ getString(R.string.metric_height));
							} else {
								mInfo.height_e = Float.parseFloat(oneValue
										+ twoValue);
								mInfo.height = (int) CommonMethod
										.transferBritishToMetric(
												1, mInfo.height_e);
								mUserHeightTv.setText(oneValue + twoValue
										+ getString(R.string.british_height));
							}

							// The calorie and distance targets depend on height, weight and step
							// target. They are recomputed here and in the weight and step
							// callbacks. Height is passed in metres, for example 170 becomes 1.7.
							mInfo.calorieTarget = CommonMethod
									.getStandardCalorie(
											(float) (mInfo.height / 100.0),
											mInfo.weight, mInfo.sportsTarget);
							mInfo.mileageTarget = CommonMethod
									.getDistanceKeepDecimal(UserEditActivity.this,
											mInfo.height, mInfo.sportsTarget);
							// Compared with the joined wheel text, in the same unit as the
							// snapshot taken in setupData.
							if (localUserHeight.equals(oneValue + twoValue)) {
								map.put(HEIGHT, false);
								ShowLog.i(TAG, "set user height false");
							} else {
								map.put(HEIGHT, true);
								ShowLog.i(TAG, "set user height true");
							}
						}

						@Override
						public void cancel() {

						}
					});

			heightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_user_weight_layout): {
			// The weight is parsed the same way as height, but both unit systems read a decimal
			// part, so the label must contain a dot in either unit.
			String weightString = mUserWeightTv.getText().toString();
			if (1 == mInfo.unitTag) {
				weightString = weightString.replace(getResources().getString(
						R.string.metric_weight), "");
			} else {
				weightString = weightString.replace(getResources().getString(
						R.string.british_weight), "");
			}
			String[] weightStr = weightString.split("\\.");
			String string = weightStr[0];
			int intWeight = Integer.parseInt(string);
			int decWeight = Integer.parseInt(weightStr[1]);
			int minWeight;
			int maxWeight;
			// Metric weight runs from 5 to 200 and British from 11 to 440, and the wheel starts at
			// value minus minimum, for example 60 gives 55 in metric.
			if (1 == mInfo.unitTag) {
				minWeight = 5;
				maxWeight = 200;
				intWeight = intWeight - minWeight;
			} else {
				minWeight = 11;
				maxWeight = 440;
				intWeight = intWeight - minWeight;
			}
			PopupWindow weightPopup = PopupWindow4Wheel
					.createPopupWheelWeight(mContext, intWeight, decWeight,
							minWeight, maxWeight, new PopupWheelLinster() {

								@Override
								public void choice(int oneIndex,
										String oneValue, int twoIndex,
										String twoValue, int threeIndex,
										String threeValue) {
									// The two wheel strings are joined as they are and parsed as
									// one number. The other unit is derived so both weight fields
									// stay consistent.
									if (1 == mInfo.unitTag) {
										mInfo.weight = Float
												.parseFloat(oneValue + twoValue);
										mInfo.weight_e = CommonMethod
												.transferMetricToBritish(
														3,
														mInfo.weight);
										mUserWeightTv
												.setText(oneValue
														+ twoValue
														+ getResources()
																.getString(
																		R.string.metric_weight));
									} else {
										mInfo.weight_e = Float
												.parseFloat(oneValue + twoValue);
										mUserWeightTv
												.setText(oneValue
														+ twoValue
														+ getResources()
																.getString(
																		R.string.british_weight));

										mInfo.weight = CommonMethod
												.transferBritishToMetric(
														3,
														mInfo.weight_e);
									}

									// Uses the weight just set, so the calorie target reflects
									// this selection.
									mInfo.calorieTarget = CommonMethod
											.getStandardCalorie(
													(float) (mInfo.height / 100.0),
													mInfo.weight,
													mInfo.sportsTarget);
									mInfo.mileageTarget = CommonMethod
											.getDistanceKeepDecimal(UserEditActivity.this,
													mInfo.height,
													mInfo.sportsTarget);
									// The dirty check compares the joined wheel text with the
									// snapshot for the displayed unit.
									if (localUserWeight.equals(oneValue
											+ twoValue)) {
										map.put(WEIGHT, false);
										ShowLog.i(TAG, "set user weight false");
									} else {
										map.put(WEIGHT, true);
										ShowLog.i(TAG, "set user weight true");
									}
								}

								@Override
								public void cancel() {
								}
							});

			weightPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_last_menstrual_layout): {
			// The year wheel starts at the current year minus 2014, and month and day are
			// zero-based, so today is preselected.
			PopupWindow lastMenstrualPopup = PopupWindow4Wheel
					.createPopupWheelFemaleYearMonthDay(mContext,
							Integer.valueOf(sys_year),
							Integer.valueOf(sys_year) - 2014,
							Integer.valueOf(sys_month) - 1,
							Integer.valueOf(sys_day) - 1,
							new PopupWheelLinster() {

								@Override
								public void choice(int oneIndex,
										String oneValue, int twoIndex,
										String twoValue, int threeIndex,
										String threeValue) {
									// The date is stored as year-month-day joined by dashes, the
									// same shape as the snapshot and the handler default.
									String menstrual = oneValue + "-" + twoValue
											+ "-" + threeValue;
									mInfo.menstruationDate = menstrual;
									mLastMenstrualTv.setText(menstrual);
									// With no original date, any chosen date counts as a change.
									if (localLastMenstrual != null
											&& localLastMenstrual
													.equals(menstrual)) {
										map.put(LAST_MENSTRUAL, false);
										ShowLog.i(TAG,
												"set last menstrual false");
									} else {
										map.put(LAST_MENSTRUAL, true);
										ShowLog.i(TAG,
												"set last menstrual true");
									}
								}

								@Override
								public void cancel() {
								}
							});
			lastMenstrualPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_menstrual_days_layout): {
			// The wheel covers 2 to 12 days, so the starting position is the stored value minus 2.
			// The handler's default of 5 starts at index 3.
			PopupWindow mentrualDaysPopup = PopupWindow4Wheel
					.createPopupWheel2To12(mContext,
							mInfo.menstruationDays - 2, 1,
							new PopupWheelLinster() {

								@Override
								public void choice(int oneIndex,
										String oneValue, int twoIndex,
										String twoValue, int threeIndex,
										String threeValue) {
									mMenstrualDaysTv.setText(oneValue
											+ getString(R.string.days));
									mInfo.menstruationDays = Integer
											.parseInt(oneValue);
									if (localMenstrualDays.equals(oneValue)) {
										map.put(MENSTRUAL_DAYS, false);
										ShowLog.i(TAG,
												"set menstrual days false");
									} else {
										map.put(MENSTRUAL_DAYS, true);
										ShowLog.i(TAG,
												"set menstrual days true");
									}
								}

								@Override
								public void cancel() {
								}
							});
			mentrualDaysPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_menstrual_cycle_layout): {
			// The wheel covers 15 to 60 days, so the starting position is the stored cycle minus
			// 15. The default 28 gives 13.
			PopupWindow menstrualCyclePopup = PopupWindow4Wheel
					.createPopupWheel15To60(mContext,
							mInfo.menstruationCycle - 15, 1,
							new PopupWheelLinster() {

								@Override
								public void choice(int oneIndex,
										String oneValue, int twoIndex,
										String twoValue, int threeIndex,
										String threeValue) {
									mMenstrualCycleTv.setText(oneValue
											+ getString(R.string.days));

									mInfo.menstruationCycle = Integer
											.parseInt(oneValue);

									if (localMenstrualCycle.equals(oneValue)) {
										map.put(MENSTRUAL_CYCLE, false);
										ShowLog.i(TAG,
												"set menstrual cycle false");
									} else {
										map.put(MENSTRUAL_CYCLE, true);
										ShowLog.i(TAG,
												"set menstrual cycle true");
									}
								}

								@Override
								public void cancel() {
								}
							});
			menstrualCyclePopup.showAtLocation(getRootView(), Gravity.BOTTOM,
					0, AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_step_target_layout): {
			// The current target is parsed from the label with the step unit removed, so the label
			// must hold only digits and that unit.
			PopupWindow stepTargetPopup = PopupWindow4Wheel
					.createPopupWheelStep(mContext, Integer
							.parseInt(mStepTargetTv.getText().toString()
									.replace(getString(R.string.sports_step),
											"")), 1000, new PopupWheelLinster() {

						@Override
						public void choice(int oneIndex, String oneValue,
								int twoIndex, String twoValue, int threeIndex,
								String threeValue) {
							mStepTargetTv.setText(oneValue
									+ getString(R.string.sports_step));

							mInfo.sportsTarget = Integer.parseInt(oneValue);

							// A new step target changes both the calorie and the distance targets,
							// which are recomputed from the current height and weight.
							mInfo.calorieTarget = CommonMethod
									.getStandardCalorie(
											(float) (mInfo.height / 100.0),
											mInfo.weight, mInfo.sportsTarget);

							mInfo.mileageTarget = CommonMethod
									.getDistanceKeepDecimal(UserEditActivity.this,
											mInfo.height, mInfo.sportsTarget);

							if (localStepTarget.equals(oneValue)) {
								map.put(STEP_TARGET, false);
								ShowLog.i(TAG, "set step target false");
							} else {
								map.put(STEP_TARGET, true);
								ShowLog.i(TAG, "set step target true");
							}
						}

						@Override
						public void cancel() {
						}
					});
			stepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case (R.id.user_edit_page_sleep_target_layout): {
			// The label holds hours as a decimal, for example "7.5" gives 7 hours and 30 minutes,
			// or "8" gives 8 and 0.
			float sleepTime = Float.parseFloat(mSleepTargetTv.getText()
					.toString());
			int hourTime = (int) sleepTime;
			int minuteTime = (int) ((sleepTime - hourTime) * 60);
			PopupWindow sleepTargetPopup = PopupWindow4Wheel
					.createPopupWheelSleepTarget(mContext, hourTime,
							minuteTime, new PopupWheelLinster() {
								@Override
								public void choice(int oneIndex,
										String oneValue, int twoIndex,
										String twoValue, int threeIndex,
										String threeValue) {
									// Only the first two characters of each wheel label are read
									// and trimmed, so the number must sit at the start of the
									// label within two characters.
									String hourString = oneValue.substring(0, 2)
											.trim();
									String minutesString = twoValue.substring(
											0, 2).trim();
									// The target is stored in minutes, for example 7 hours and 30
									// minutes gives 450.
									int totleMinutes = Integer
											.parseInt(hourString) * 60
											+ Integer
													.parseInt(minutesString);

									float hours = Float
											.parseFloat(hourString);
									// Any non-zero minute value is shown as a half hour, matching
									// how setupData displays stored targets.
									if (Integer.parseInt(minutesString) != 0) {
										hours = (float) (hours + 0.5);
									}

									mSleepTargetTv.setText(String.valueOf(hours));

									mInfo.sleepTarget = totleMinutes;

									// The comparison is against the raw minute snapshot, so only
									// an exact minute match clears the flag.
									if (localSleepTarget.equals(String
											.valueOf(totleMinutes))) {
										map.put(SLEEP_TARGET, false);
										ShowLog.i(TAG, "set sleep target false");
									} else {
										map.put(SLEEP_TARGET, true);
										ShowLog.i(TAG, "set sleep target true");
									}
								}

								@Override
								public void cancel() {
								}
							});
			sleepTargetPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0,
					AppConstants.softKeyboardHeight);
			break;
		}
		case R.id.user_edit_page_save_changes: {
			// Saving with no edits takes the same exit path as going back.
			saveUserInfo();
			break;
		}

		case (R.id.baseEnter): {
			// The deletion only runs after confirmation. Cancel just closes the dialog.
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.delete_user)
					.setMessage(R.string.make_sure_to_delete)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									showProgressDialog(
											UserEditActivity.this
													.getString(R.string.please_wait),
											UserEditActivity.this
													.getString(R.string.loading),
											false);
									// A user with a negative id is removed from the database.
									// Other users are only marked deleted.
									if (mInfo.userId < 0) {
										BraceletSql.getInstance(mContext)
												.deleteUser(mInfo);
									} else {
										BraceletSql.getInstance(mContext)
												.softDeleteUser(mInfo);
									}

									// Result code 4 is set only when the deleted user is the main
									// user.
									if (mMainUserId == mInfo.userId) {
										setResult(4);
									}
									// isDel is set after the database call, so the uploaded copy
									// carries the deletion flag. EXIT_PAGE then closes the page
									// and the progress dialog.
									mInfo.isDel = 1;
									uploadData(mInfo);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (map.containsValue(true)) {
				ShowLog.i(TAG, "info has been edit");
				showIfSaveChangesDialog();
			} else {
				ShowLog.i(TAG, "info not change");
				mHandler.sendEmptyMessage(EXIT_PAGE);
			}
			// Returning true consumes the key, so the activity only finishes through EXIT_PAGE.
			return true;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OK saves and closes through saveUserInfo. Cancel discards the edits still held in mInfo by
	 * closing without storing them.
	 */
	private void showIfSaveChangesDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.save)
				.setMessage(R.string.save_data_has_edit)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The dialog is dismissed first, then the save runs and ends the
								// page through the upload or EXIT_PAGE path.
								saveUserInfo();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mHandler.sendEmptyMessage(EXIT_PAGE);
							}
						}).create();
		dialog.show();
	}

	private void saveUserInfo() {
		// map must have been created in setupData. Any true flag means at least one field differs
		// from its snapshot.
		if (map.containsValue(true)) {
			ShowLog.i(TAG, "info has been edit");
			// A change to any of the three menstrual fields marks menstrual data as updated for
			// later processing.
			if (map.get(MENSTRUAL_CYCLE) || map.get(MENSTRUAL_DAYS)
					|| map.get(LAST_MENSTRUAL)) {
				mInfo.updateMenstrualTag = 1;
			}
			// Sets uploadTag to 0 and updateUserInfoTag to 2, and sets the global refresh flag,
			// before the user is written.
			mInfo.uploadTag = 0;
			mInfo.updateUserInfoTag = 2;
			AppConstants.mainRefreshTag = true;

			// Menstrual data is cleared when the bracelet type is 1, the user is male, or age is
			// outside 10 to 60. The last two conditions match the handler's visibility rule.
			if (mInfo.braceletType == 1
					|| mInfo.sex == 1
					|| mInfo.age < 10
					|| mInfo.age > 60) {
				setDefaultMenstrualDays(mInfo);
			}
			/* 如果修改的是当前用户信息，则返回码为5表示主页需要刷新 **/
			if (mInfo.userId == mMainUserId) {
				// Result code 5 marks that the main user changed, and that user's bracelet type is
				// saved as the current one.
				setResult(5);
				AccountManagerUtil.saveCurBraceletType(mInfo.braceletType);
			}
			showProgressDialog(
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading), false);
			// The basal metabolic rate is recomputed from the edited sex, weight, height and age,
			// and stored before the user row.
			int calorie = CommonMethod.calculateBasalMetabolicRate(mContext,
					mInfo.sex, mInfo.weight, mInfo.height, mInfo.age);
			BraceletSql.getInstance(mContext).updateBasicMetabolic(mInfo.userId,
					mInfo.accountId, calorie);
			// The updated user is written to the database before uploadData, which ends the page.
			BraceletSql.getInstance(mContext).updateUser(mInfo);
			uploadData(mInfo);
		} else {
			ShowLog.i(TAG, "info not change");
			mHandler.sendEmptyMessage(EXIT_PAGE);
		}
	}

	/**
	 * Built during field initialisation, so its messages go to the thread that constructs the
	 * activity.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity weakly. Messages that arrive after the activity is gone are dropped by
	 * the null check.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<UserEditActivity> mActivity;

		public MyHandler(UserEditActivity activity) {
			mActivity = new WeakReference<UserEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference is read once, and the local reference keeps the activity alive
			// for the rest of this message.
			if (mActivity.get() != null) {
				UserEditActivity theActivity = mActivity.get();
				switch (msg.what) {
				case UPDATE:
					// Reads the current mInfo, so the sex or age just picked in a popup is already
					// in place.
					int age = mInfo.age;
					int sex = mInfo.sex;
					ShowLog.i(TAG, "sex = " + sex + " age = " + age);
					// The menstrual section is shown only for a female user aged 10 to 60 with
					// bracelet type 0.
					if ((sex == 0) && (age >= 10 && age <= 60)
							&& (mInfo.braceletType == 0)) {
						theActivity.mFemaleMenstrualLayout
								.setVisibility(View.VISIBLE);

						// A missing date, including the literal text "null" or an empty string, is
						// replaced by today and written back into mInfo.
						if (null == theActivity.mInfo.menstruationDate
								|| "null"
										.equals(theActivity.mInfo.menstruationDate)
								|| ""
										.equals(theActivity.mInfo.menstruationDate)) {
							theActivity.mLastMenstrualTv
									.setText(theActivity.sys_year + "-"
											+ theActivity.sys_month + "-"
											+ theActivity.sys_day);
							theActivity.mInfo.menstruationDate = theActivity.sys_year
									+ "-"
									+ theActivity.sys_month
									+ "-"
									+ theActivity.sys_day;
						} else {
							theActivity.mLastMenstrualTv
									.setText(theActivity.mInfo.menstruationDate);
						}

						// Zero days or cycle are replaced by defaults of 5 and 28 days in both the
						// label and mInfo.
						if (theActivity.mInfo.menstruationDays == 0) {
							theActivity.mMenstrualDaysTv.setText("5"
									+ getString(R.string.days));
							theActivity.mInfo.menstruationDays = 5;
						} else {
							theActivity.mMenstrualDaysTv
									.setText(theActivity.mInfo.menstruationDays
											+ getString(R.string.days));
						}

						if (theActivity.mInfo.menstruationCycle == 0) {
							theActivity.mMenstrualCycleTv.setText("28"
									+ getString(R.string.days));
							theActivity.mInfo.menstruationCycle = 28;
						} else {
							theActivity.mMenstrualCycleTv
									.setText(theActivity.mInfo.menstruationCycle
											+ getString(R.string.days));
						}

					} else {
						// Hiding the section also clears the three menstrual fields in mInfo, so
						// they are saved empty.
						theActivity.mFemaleMenstrualLayout
								.setVisibility(View.GONE);

						theActivity.mLastMenstrualTv.setText("");
						theActivity.mMenstrualDaysTv.setText("" + 0);
						theActivity.mMenstrualCycleTv.setText("" + 0);

						theActivity.mInfo.menstruationDate = "";
						theActivity.mInfo.menstruationDays = 0;
						theActivity.mInfo.menstruationCycle = 0;

					}
					break;
				// The only place the page finishes. Dismissing the progress dialog first covers
				// the save and delete paths that showed it.
				case EXIT_PAGE:
					theActivity.dismissProgressDialog();
					theActivity.finish();
					break;
				}
			}
		}
	}

	/**
	 * Cuts the input once its weighted length exceeds 10; characters that take
	 * three bytes in UTF-8 count as 2, all others as 1.
	 * 
	 * @param inputStr
	 * @return the input, shortened if it was too long
	 */
	private String getLimitSubstring(String inputStr) {
		// Walks the string one char at a time and keeps a running weighted length.
		int orignLen = inputStr.length();
		int resultLen = 0;
		String temp;
		for (int i = 0; i < orignLen; i++) {
			temp = inputStr.substring(i, i + 1);
			try {
				// getBytes with the literal "utf-8" declares UnsupportedEncodingException. If it
				// were thrown, that char would add nothing to the count.
				if (temp.getBytes("utf-8").length == 3) {
					resultLen += 2;
				} else {
					resultLen++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Cuts before the char that crossed 10. Five three-byte chars total 10 and pass, and a
			// sixth makes 12 and is dropped. Ten ASCII letters pass, and an eleventh is cut.
			if (resultLen > 10) {
				inputStr = inputStr.substring(0, i);
				break;
			}
		}
		return inputStr;
	}

	/**
	 * Caps the remark name input. It must be attached to mRemarkEt, which it edits.
	 */
	private TextWatcher mInputTextWatcher = new TextWatcher() {
		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the full new text for afterTextChanged.
			temp = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(temp)) {
				String returnStr = getLimitSubstring(temp);
				// Text is only replaced when it was actually shortened. setText fires the watcher
				// again, and that second pass finds the text already within the limit and stops.
				if (!TextUtils.isEmpty(returnStr) && !returnStr.equals(temp)) {
					mRemarkEt.setText(returnStr);
					mRemarkEt.setSelection(returnStr.length());
				}
			}
		}
	};

	/**
	 * Ends the page in every case, either immediately or once the upload reports back.
	 */
	public void uploadData(final UserInfo user) {
		ShowLog.i(TAG, "uploadData user:" + user.toString());
		/** 上传 **/
		String accountName = Remember.getString("accountName", "");
		// With no stored account name nothing is uploaded and the page closes right away.
		if (TextUtils.isEmpty(accountName)) {
			mHandler.sendEmptyMessage(EXIT_PAGE);
		} else {
			// Only the edited user's id is passed to UploadTask.
			List<Long> userIds = new ArrayList<Long>();
			userIds.add(user.userId);
			new UploadTask(mContext, userIds, 1,
					new OnUploadListener() {

						@Override
						public void onPreUpload() {
						}

						@Override
						public void onPostUpload(boolean isSuccessed, int code) {
							// EXIT_PAGE is sent whether the upload succeeded or not, so the page
							// never waits on a failed upload.
							mHandler.sendEmptyMessage(EXIT_PAGE);
							ShowLog.i(TAG, "user uploadData onPostUpload:"
									+ isSuccessed);
						}
					});
		}
	}

	/*
	 * 设置经期的默认值
	 */
	private void setDefaultMenstrualDays(UserInfo userInfo) {
		// Empties the three menstrual fields that saveUserInfo clears for users outside the
		// menstrual section's rules.
		userInfo.menstruationDate = "";
		userInfo.menstruationCycle = 0;
		userInfo.menstruationDays = 0;
	}
}

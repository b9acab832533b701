/*
 * Shows the current user's bracelet mileage or calorie totals for one week or one month, as a bar
 * chart plus a list of days that have data. preInitView reads the sport type and target from the
 * intent and the unit setting, then anchors testTime to today. refreshAllDatas loads the day
 * records for the period around testTime from BraceletSql, converts them and totals them. It also
 * rebuilds the list; the chart is redrawn there once the adapter exists, and onStart draws it as
 * well. The arrow buttons and the week/month radio group move testTime through changeTestTime,
 * which updates the title and then calls refreshAllDatas again.
 */
package com.zenmeno.bracelet.activity;

import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.CalorieMileageExtendInfo;
import com.zenmeno.bracelet.entity.CalorieMileageSummaryInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ScreenManager;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.chart.CalorieMileageMonthBarUtils;
import com.zenmeno.bracelet.utils.chart.CalorieMileageWeekBarUtils;
import com.zenmeno.bracelet.utils.chart.HeartRateChartUtil;
import com.zenmeno.bracelet.utils.commonadapter.ChartItemBean;
import com.zenmeno.bracelet.utils.commonadapter.CommonAdapter;
import com.zenmeno.bracelet.utils.commonadapter.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 列表显示每周或每月的手环卡路里或里程数
 */
public class CalorieMileageActivity extends BaseActivity {

	private ListView listView;
	private CommonAdapter<ChartItemBean> adapter;
	/**
	 * The adapter is built around this same list, so initListViewDatas fills it in place and
	 * notifyDataSetChanged makes the rows show.
	 */
	private List<ChartItemBean> listViewDatas = new ArrayList<ChartItemBean>();
	private LinearLayout itemHeaderView;
	private LinearLayout chartLinearLayout;
    private TextView titleDate;
    private TextView titleDesc;
    
	private RelativeLayout chartHeaderRelativeLayout;
	private RadioGroup typeSelect;
	private RadioButton week,month;
	// 1: 周, 2: 月
	private int checkedTag = 1;
	private HeartRateChartUtil mLineUtils;

	private List<CalorieMileageSummaryInfo> calorieMileageDatas;
	private CalorieMileageExtendInfo calorieMileageExtendInfo;

	// 1: 里程, 2: 卡路里
	private int sportsType;
	/**
	 * Anchor date in yyyy-MM-dd form; the week or month shown is the one that contains it.
	 */
	private String testTime;
	private String testTimeTitle;
	// 2: 英制
	private int unitTag;
	/**
	 * Target passed in by the intent; it stays as given so that each refresh can start again from
	 * it.
	 */
	private int initTarget;
	/**
	 * Target handed to the bar chart. It is reset from initTarget on every refresh, so the
	 * imperial conversion is applied once and does not build up across refreshes.
	 */
	private int target;
	
	/**
	 * Indexed directly by sportsType in refreshChartViews, so 1 picks the mileage label and 2 the
	 * calorie label. In imperial units the mileage slot is swapped for the mile label.
	 */
	private int[] yAxisTitle = new int[]{R.string.sports_step,R.string.sports_mileage,R.string.sports_calorie};

	@Override
	protected int getResId() {
		return R.layout.bracelet_result_main;
	}

	@Override
	protected void preInitView() {
		sportsType = getIntent().getIntExtra("sportsType", -1);
		initTarget = getIntent().getIntExtra("target", 0);
		unitTag = BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
		if (2 == unitTag) {
			yAxisTitle[1] = R.string.bracelet_mile;
		}
		
		// Starts on today's week, which matches checkedTag's default of 1. The title runs from the
		// week's first day to its last, in the month/day format.
		testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
		String firstDayOfWeek = DateUtil.getFirstDayOfWeek("yyyy-MM-dd", testTime);
		String lastDayOfWeek = DateUtil.getLastDayOfWeek("yyyy-MM-dd", testTime);
		try {
			testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day), firstDayOfWeek) + "-"
					+ DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day), lastDayOfWeek);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter does not exist yet at this point, so this call loads the data and list rows
		// but skips the chart redraw.
		refreshAllDatas();
	}

	@Override
	protected void initView() {
		baseHead.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_sport_bg));
		listView = (ListView) findViewById(R.id.list_view);
		// 初始化列表headerView
		View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
		headerView.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_sport_bg));
		typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);
		week = (RadioButton) headerView.findViewById(R.id.date_mode_day);
		month = (RadioButton) headerView.findViewById(R.id.date_mode_month);
		chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);
		// 初始化列表Item的headerView
		View itemHeaderView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_item_sports_header, null);
	    titleDate = (TextView)itemHeaderView.findViewById(R.id.title_date);
	    titleDesc = (TextView)itemHeaderView.findViewById(R.id.title_desc);
		LinearLayout itemHeader = (LinearLayout)headerView.findViewById(R.id.item_header);
		itemHeader.addView(itemHeaderView);
		LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
		headView.addView(headerView);
	}

	@Override
	protected void initViewListener() {
		baseEnter.setOnClickListener(this);
		showHeadLeftBtn.setOnClickListener(this);
        showHeadRightBtn.setOnClickListener(this);
		showHead.setOnClickListener(this);
		typeSelect.setOnCheckedChangeListener(groupCheckedChangeListener);
	}

	@Override
	protected void initEvent() {
		showHeadLeftBtn.setVisibility(View.VISIBLE);
		showHead.setText(testTimeTitle);
		baseEnter.setVisibility(View.VISIBLE);
		week.setText(R.string.date_week);
		week.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
		month.setTextColor(getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
		// Each row binds the bean's title to the date view and its styled description to the
		// description view.
		adapter = new CommonAdapter<ChartItemBean>(getApplicationContext(), listViewDatas, R.layout.bracelet_result_item_sports) {

			@Override
			public void convert(ViewHolder helper, ChartItemBean item) {
				helper.setText(R.id.date, item.getTitle()).setText(R.id.walk_desc, item.getDesc());
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		// Redraws the chart from whatever data refreshAllDatas last loaded, because earlier
		// refreshes may have run before the views were ready.
		refreshChartViews();
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showHead_left_btn:
			// -1 and 1 step back or forward one week or one month, depending on the current mode.
			changeTestTime(-1);
			break;
		case R.id.showHead_right_btn:
			changeTestTime(1);
			break;
		case R.id.baseEnter:
			// Sharing needs network access and ignores fast repeat clicks. The button stays
			// unclickable until the share callback turns it back on, which blocks a second share
			// from starting.
			if (!CommonMethod.isNetworkAccessiable(mContext)) {
				Toast.makeText(mContext, R.string.pleasechecknet, 0).show();
			} else if (!CommonMethod.isFastDoubleClick()) {
				baseEnter.setClickable(false);
				new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
					@Override
					public void onShareComplete() {
						baseEnter.setClickable(true);
					}
				}, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ScreenManager.getScreenManager().popAllUpActivity(CalorieMileageActivity.class);
	}

	/**
	 * Rebuilds the list rows from calorieMileageDatas, newest entry first. A day with both mileage
	 * and calorie at zero gets no row.
	 */
	private void initListViewDatas() {
		listViewDatas.clear();
		SpannableStringBuilder fontStyleBuilder = null;
		String dec = null;
		String decFormat = null;
		if (1 == sportsType) {
			// Only sport types 1 and 2 get a description format; imperial mileage uses the mile
			// wording.
			decFormat = getString(R.string.sports_mileage_item_dec);
			if (2 == unitTag) {
				decFormat = getString(R.string.sports_mileage_item_dec_mile);
			}
		} else if (2 == sportsType ) {
			decFormat = getString(R.string.sports_calorie_item_dec);
		}

		String title = null;
		String[] titleSrc = getResources().getStringArray(R.array.week_day);
		// Walks the records backwards, so the last day comes first in the list.
		for (int i = calorieMileageDatas.size()-1; i >= 0 ; i--) {
			if (0.0f != calorieMileageDatas.get(i).totalMileage || 0.0f != calorieMileageDatas.get(i).totalCalorie) {
				if (1 == sportsType) {
					// totalMileage is stored at 1000 times the display value, so it is divided by
					// 1000 and shown with two decimals. The same number is passed again so that
					// formatStringColor colours it inside the sentence.
					dec = String.format(decFormat, TextUtil.formatNum(calorieMileageDatas.get(i).totalMileage / 1000.0f,2));
					fontStyleBuilder = TextUtil.formatStringColor(dec, getResources().getColor(R.color.bracelet_result_sport_number),
							new String[] { TextUtil.formatNum(calorieMileageDatas.get(i).totalMileage / 1000.0f,2)});
				} else if (2 == sportsType ) {
					// Calories are cut to a whole number before formatting.
					dec = String.format(decFormat, TextUtil.formatNum((int)calorieMileageDatas.get(i).totalCalorie));
					fontStyleBuilder = TextUtil.formatStringColor(dec, getResources().getColor(R.color.bracelet_result_sport_number),
							new String[] { TextUtil.formatNum((int)calorieMileageDatas.get(i).totalCalorie)});
				}
				if (1 == checkedTag) {
					// In week mode the index itself picks the weekday name, so the records must
					// come in the same order as the week_day array.
					title = titleSrc[i];
				} else if (2 == checkedTag) {
					try {
						// In month mode the row title is the record's own date, shown as MM/dd.
						title = DateUtil.changeTime("yyyy-MM-dd", "MM/dd", calorieMileageDatas.get(i).summaryDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ChartItemBean bean = new ChartItemBean(title, fontStyleBuilder);
				listViewDatas.add(bean);
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the checked button from the group rather than the checkedId argument, and
			// leaves the mode unchanged for any other id.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.date_mode_day:
				checkedTag = 1;
				break;
			case R.id.date_mode_month:
				checkedTag = 2;
				break;
			default:
				break;
			}
			// Switching mode always jumps back to today's period; changeTestTime(0) then only
			// rebuilds the title and reloads.
			testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
			changeTestTime(0);
		}
	};

	private void changeTestTime(int num) {
		if (1 == checkedTag) {
			// Moves the anchor by whole weeks, so it keeps its weekday. From a Wednesday, num -1
			// lands on the Wednesday a week earlier, whose week is then shown.
			testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "dd", num * 7);
			String firstDayOfWeek = DateUtil.getFirstDayOfWeek("yyyy-MM-dd", testTime);
			String lastDayOfWeek = DateUtil.getLastDayOfWeek("yyyy-MM-dd", testTime);
			// When the week shown starts on the same day as the current week, the forward arrow is
			// hidden, so the user cannot page into a future week.
			if (firstDayOfWeek.equalsIgnoreCase(DateUtil.convertDateToString("yyyy-MM-dd", DateUtil.getFirstDayOfWeek(new Date())))) {
				showHeadRightBtn.setVisibility(View.GONE);
			} else {
				showHeadRightBtn.setVisibility(View.VISIBLE);
			}
			try {
				testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day), firstDayOfWeek)
						+ "-"
						+ DateUtil.changeTime("yyyy-MM-dd", getString(R.string.date_title_month_day), lastDayOfWeek);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (2 == checkedTag) {
			// Moves the anchor by num months. The title is then compared in the same year/month
			// format against today to decide whether the forward arrow is hidden.
			testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "MM", num);
			try {
				testTimeTitle = DateUtil
						.changeTime("yyyy-MM-dd", getString(R.string.date_title_year_month), testTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (testTimeTitle
					.equalsIgnoreCase(DateUtil.convertDateToString(getString(R.string.date_title_year_month), new Date()))) {
				showHeadRightBtn.setVisibility(View.GONE);
			} else {
				showHeadRightBtn.setVisibility(View.VISIBLE);
			}
		}
		showHead.setText(testTimeTitle);
		refreshAllDatas();
	}

	/**
	 * Loads, converts and totals the data for the period around testTime, then refreshes the list
	 * and, once the adapter exists, the chart. Any exception is only printed, so the views keep
	 * showing whatever they showed before.
	 */
	private void refreshAllDatas() {
		try {
		    UserInfo currentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(AppConstants.CUR_USER_ID,AppConstants.CUR_ACCOUNT_ID);
			// The summary record for the anchor day supplies the week and month maximum values
			// that are converted below.
			calorieMileageExtendInfo = BraceletSql.getInstance(mContext).getCalorieMileageExtendByDay(AppConstants.CUR_USER_ID,
					testTime);
			if (1 == checkedTag) {
				calorieMileageDatas = BraceletSql.getInstance(mContext).getCalorieMileageByDays(AppConstants.CUR_USER_ID,
						DateUtil.getAllDaysOfWeek("yyyy-MM-dd", testTime));
			} else if (2 == checkedTag) {
				calorieMileageDatas = BraceletSql.getInstance(mContext).getCalorieMileageByDays(AppConstants.CUR_USER_ID,
						DateUtil.getAllDaysOfMonth("yyyy-MM-dd", testTime));
			}
			// The maximums go through the same CommonMethod conversions as the daily values, using
			// the user's height and weight, so the chart scale matches the bars.
			calorieMileageExtendInfo.maxCalorieOfWeek = CommonMethod.getCalorieNew((int)calorieMileageExtendInfo.maxCalorieOfWeek,currentUserInfo.height, currentUserInfo.weight);
			calorieMileageExtendInfo.maxMileageOfWeek = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, calorieMileageExtendInfo.maxStepOfWeek);
			calorieMileageExtendInfo.maxCalorieOfMonth = CommonMethod.getCalorieNew((int)calorieMileageExtendInfo.maxCalorieOfMonth,currentUserInfo.height, currentUserInfo.weight);
			calorieMileageExtendInfo.maxMileageOfMonth = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, calorieMileageExtendInfo.maxStepOfMonth);
			// The totals are always rebuilt from the converted daily values below, whatever the
			// loaded record held.
			calorieMileageExtendInfo.sumCalorieOfWeek = 0;
			calorieMileageExtendInfo.sumCalorieOfMonth = 0;
			calorieMileageExtendInfo.sumMileageOfWeek = 0;
			calorieMileageExtendInfo.sumMileageOfMonth = 0;	
			for (CalorieMileageSummaryInfo calorieMileageData : calorieMileageDatas) {
			    // Each day's calorie value is converted with height and weight and kept as a whole
			    // number. Its mileage is worked out again from the step count.
			    calorieMileageData.totalCalorie = (int)CommonMethod.getCalorieNew((int)calorieMileageData.totalCalorie,currentUserInfo.height, currentUserInfo.weight);
			    calorieMileageData.totalMileage = CommonMethod.getDistanceKeepDecimal(mContext, currentUserInfo.height, calorieMileageData.totalStep);
			    //避免精度误差，明明是0.17变了0.1799998关键看精度问题了
			    calorieMileageData.totalMileage = (int)(calorieMileageData.totalMileage / 10f) / 100f;
			    if(1 == checkedTag) {
					calorieMileageExtendInfo.sumCalorieOfWeek += calorieMileageData.totalCalorie;
					calorieMileageExtendInfo.sumMileageOfWeek += calorieMileageData.totalMileage;
                }  else if (2 == checkedTag) {
                	calorieMileageExtendInfo.sumCalorieOfMonth += calorieMileageData.totalCalorie;
                	calorieMileageExtendInfo.sumMileageOfMonth += calorieMileageData.totalMileage;
                } 
			    calorieMileageData.totalMileage *= 1000;
			}
			// The totals were added up in the reduced unit, so they are scaled back up to match
			// the per-day values.
			calorieMileageExtendInfo.sumMileageOfWeek *= 1000;
			calorieMileageExtendInfo.sumMileageOfMonth *= 1000;
			target = initTarget;
			// Imperial conversion only applies to mileage; calories are left as they are.
			if (2 == unitTag && 1 == sportsType) {
				transferDatasMetricToBritish();
			}
			initListViewDatas();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
				refreshChartViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the loaded mileage values and the target to imperial units. Each value is divided
	 * by 1000, converted, then multiplied by 1000 again, so the 1000-scaled storage is kept.
	 */
	private void transferDatasMetricToBritish() {
		if (null != calorieMileageExtendInfo) {
			calorieMileageExtendInfo.maxMileageOfWeek = CommonMethod.transferMetricToBritish(2,calorieMileageExtendInfo.maxMileageOfWeek / 1000f) * 1000;
			calorieMileageExtendInfo.maxMileageOfMonth = CommonMethod.transferMetricToBritish(2,calorieMileageExtendInfo.maxMileageOfMonth / 1000f) * 1000;
			// Both totals are zeroed and the loop adds every converted day to each of them. They
			// end up equal, and refreshChartViews reads only the one that matches the current
			// mode.
			calorieMileageExtendInfo.sumMileageOfWeek = 0;
			calorieMileageExtendInfo.sumMileageOfMonth = 0;	
		}
		if (null != calorieMileageDatas && !calorieMileageDatas.isEmpty()) {
			for (CalorieMileageSummaryInfo calorieMileageData : calorieMileageDatas) {
				calorieMileageData.totalMileage = CommonMethod.transferMetricToBritish(2,calorieMileageData.totalMileage / 1000f) * 1000;
				calorieMileageExtendInfo.sumMileageOfWeek += calorieMileageData.totalMileage;
				calorieMileageExtendInfo.sumMileageOfMonth += calorieMileageData.totalMileage;	
				
			}
		}	
		// Works on target, which refreshAllDatas has just reset from initTarget, so the conversion
		// is never applied twice.
		target = (int)(CommonMethod.transferMetricToBritish(2,target / 1000f) * 1000);
	}

	/**
	 * Clears the chart container and rebuilds it from the current fields: the axis header, then a
	 * week or month bar chart. It also fills the summary row with the period total. Calling it
	 * before initView sets up the views would fail, which is why refreshAllDatas checks that the
	 * adapter exists first.
	 */
	private void refreshChartViews() {
		chartLinearLayout.removeAllViews();
		chartLinearLayout.addView(initChartHeader(yAxisTitle[sportsType]));
		String mileageFormat = getResources().getString(R.string.sports_mileage_item_dec);
		if (2 == unitTag) {
			mileageFormat = getResources().getString(R.string.sports_mileage_item_dec_mile);
		}
		String calorieFormat = getResources().getString(R.string.sports_calorie_item_dec);		
		SpannableStringBuilder fontStyleBuilder = null;
		String dec = null;
		if (1 == checkedTag) {
			// Week mode draws the week bar chart against the possibly converted target, and the
			// summary shows the week total.
			chartLinearLayout.addView(new CalorieMileageWeekBarUtils(this,sportsType).initBarChartView(target,calorieMileageDatas, calorieMileageExtendInfo));
			titleDate.setText(R.string.this_week);
			if (1 == sportsType) {
				// The total mileage is stored at 1000 times its display value, as the daily values
				// are, so it is divided back before formatting.
				dec = String.format(mileageFormat,TextUtil.formatNum(calorieMileageExtendInfo.sumMileageOfWeek / 1000.0f,2));
				fontStyleBuilder = TextUtil.formatStringColor(dec, getResources().getColor(R.color.bracelet_result_sport_number),
						new String[] {TextUtil.formatNum(calorieMileageExtendInfo.sumMileageOfWeek / 1000.0f,2) });
			} else if (2 == sportsType) {
				dec = String.format(calorieFormat,TextUtil.formatNum((int)calorieMileageExtendInfo.sumCalorieOfWeek));			
				fontStyleBuilder = TextUtil.formatStringColor(dec, 
						getResources().getColor(R.color.bracelet_result_sport_number),
						new String[] {TextUtil.formatNum((int)calorieMileageExtendInfo.sumCalorieOfWeek)});
			} 		
		} else if (2 == checkedTag) {
			// Month mode does the same with the month bar chart and the month totals.
			chartLinearLayout.addView(new CalorieMileageMonthBarUtils(this,sportsType).initBarChartView(target,
					calorieMileageDatas, calorieMileageExtendInfo));
			titleDate.setText(R.string.this_month);
			if (1 == sportsType) {
				dec = String.format(mileageFormat,TextUtil.formatNum(calorieMileageExtendInfo.sumMileageOfMonth / 1000.0f,2));
				fontStyleBuilder = TextUtil.formatStringColor(dec, getResources().getColor(R.color.bracelet_result_sport_number),
						new String[] {TextUtil.formatNum(calorieMileageExtendInfo.sumMileageOfMonth / 1000.0f,2) });
			} else if (2 == sportsType) {
				dec = String.format(calorieFormat, TextUtil.formatNum((int)calorieMileageExtendInfo.sumCalorieOfMonth));	
				fontStyleBuilder = TextUtil.formatStringColor(dec, getResources().getColor(R.color.bracelet_result_sport_number),
						new String[] {TextUtil.formatNum((int)calorieMileageExtendInfo.sumCalorieOfMonth)});
			}
		}
		// If sportsType is neither 1 nor 2, the builder is still null at this point.
		titleDesc.setText(fontStyleBuilder);
	}
	
	/**
	 * Builds a 20dp-high row with side padding and the given y-axis label on the left. The row is
	 * also kept in chartHeaderRelativeLayout, so initLegendView can add legend entries to the
	 * header built most recently.
	 */
	private View initChartHeader(int resId) {
		chartHeaderRelativeLayout = new RelativeLayout(this);
		chartHeaderRelativeLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20)));
		chartHeaderRelativeLayout.setGravity(Gravity.TOP);
		chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0,DensityUtils.dp2px(this, 16), 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		TextView textView = new TextView(this);
		textView.setText(resId);
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.white));
		chartHeaderRelativeLayout.addView(textView, lp);
		return chartHeaderRelativeLayout;
	}
	
	/**
	 * Adds one legend entry, a 6dp colour square followed by its label, to the current chart
	 * header. The label gets id type*10 and the square gets type*10+1. Entry 1 sits against the
	 * right edge, and each later entry sits left of the square of the entry before it. For type 2,
	 * the label 20 goes left of square 11, and square 21 goes left of label 20.
	 */
	private void initLegendView(int type,int colorResId,int textResId) {
		RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		if (1 == type) {	
			legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		} else {
			legend_text_lp.addRule(RelativeLayout.LEFT_OF, (type - 1) * 10 + 1);
			legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 16), 0);	
		}
		TextView legend_text = new TextView(this);
		legend_text.setText(textResId);
		legend_text.setId(type * 10);
		legend_text.setGravity(Gravity.CENTER);
		legend_text.setTextColor(getResources().getColor(R.color.white));
		chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

		RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(
				DensityUtils.dp2px(this, 6), DensityUtils.dp2px(this, 6));
		legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		legend_icon_lp.addRule(RelativeLayout.LEFT_OF, (type * 10));
		legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5), 0);

		View legend_icon = new View(this);
		legend_icon.setId(type * 10 + 1);
		legend_icon.setBackgroundResource(colorResId);
		chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
	}
	

}

/*
 * Shows one day of environment readings (temperature, humidity, and either air pressure or
 * altitude) as a switchable chart above a per-reading list. preInitView reads the user's unit and
 * pressure/altitude settings and loads today's data. refreshAllDatas then converts the rows in
 * place and rebuilds the list rows, and is called again whenever the day changes. checkedTag picks
 * which quantity the chart draws, and refreshChartViews rebuilds the chart from the shared
 * environmentDatas and environmentExtendInfo. The chart is first built in onStart, after the views
 * exist.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.entity.EnvironmentExtendInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.utils.chart.EnvironmentChartUtil;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EnvironmentActivity extends BaseActivity {
	private RelativeLayout chartHeaderRelativeLayout;
	private LinearLayout chartLinearLayout;
	private ImageView baseEnter_temp;
	private ListView listView;
	private List<Bean> listViewDatas = new ArrayList<Bean>();
	private QuickAdapter<Bean> adapter;
	private RadioGroup typeSelect;
	private RadioButton temperature;
	private RadioButton humidity;
	private RadioButton pressure;
	private String testTimeTitle;
	private String testTimeTitleFormat;
	private EnvironmentExtendInfo environmentExtendInfo;
	/**
	 * Temperature unit setting: 1 keeps the stored values, and 2 converts them with
	 * CommonMethod.transferMetricToBritish and switches labels to the British temperature string.
	 */
	private int unitTag = 1;
	/**
	 * 1 shows air pressure, 2 shows altitude; preInitView forces any other stored value to 1.
	 */
	private int preAltType = 1;
	/**
	 * Chart selection, always 2 (temperature), 3 (humidity) or 4 (pressure/altitude) after
	 * preInitView; yAxisTitle is indexed by checkedTag - 2.
	 */
	private int checkedTag = 0;
	/**
	 * Rows for the displayed day, reloaded by refreshAllDatas; with the altitude setting their
	 * press field holds altitude rather than pressure.
	 */
	private List<EnvironmentData> environmentDatas;
	/** 图表y轴title */
	private int[] yAxisTitle = new int[] { R.string.temperature, R.string.humidity, R.string.airPressure };

	@Override
	protected int getResId() {
		return R.layout.bracelet_result_main;
	}

	@Override
	protected void preInitView() {
		// A "type" of 2, 3 or 4 preselects the matching tab in initEvent. Other values select the
		// temperature tab.
		checkedTag = getIntent().getIntExtra("type", 0);
		if (checkedTag < 2 || checkedTag > 4) {
			checkedTag = 2;
		}
		testTimeTitleFormat = getString(R.string.date_title_year_month_day);
		testTimeTitle = DateUtil.convertDateToString(testTimeTitleFormat, new Date());
		unitTag = BraceletSql.getInstance(mContext).getUnit(Remember.getLong("current_user_id", 0L),
				Remember.getLong("current_account_id", 0L));
		preAltType = BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID,
				AppConstants.CUR_ACCOUNT_ID);
		// Clamping here means the default branch of the switch in initListViewDatas is not
		// reached.
		if (1 != preAltType && 2 != preAltType) {
			preAltType = 1;
		}
		// Replace the y-axis titles in place so refreshChartViews picks up the unit-specific label
		// through yAxisTitle[checkedTag - 2].
		if (2 == unitTag) {
			yAxisTitle[0] = R.string.temperature_british;
		}
		if (2 == preAltType) {
			yAxisTitle[2] = R.string.altitude;
		}
		// The adapter does not exist yet, so this only loads and converts data and fills
		// listViewDatas; the chart waits for onStart.
		refreshAllDatas();
	}

	@Override
	protected void initView() {
		baseHead.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_environment_bg));
		baseEnter_temp = (ImageView) findViewById(R.id.baseEnter_temp);
		baseEnter_temp.setVisibility(View.VISIBLE);
		baseEnter_temp.setImageResource(R.drawable.act_bar_details_dark);
		listView = (ListView) findViewById(R.id.list_view);
		// Inflated without a parent and added to head_View at the end of initView, so the radio
		// group and chart container sit above the list.
		View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
		headerView.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_environment_bg));
		typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);
		temperature = (RadioButton) headerView.findViewById(R.id.date_mode_day);
		humidity = (RadioButton) headerView.findViewById(R.id.date_mode_week);
		pressure = (RadioButton) headerView.findViewById(R.id.date_mode_month);
		chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);
		View itemHeaderView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_item_environment_header, null);
		((TextView) itemHeaderView.findViewById(R.id.humidity_unit)).setText("(" + getString(R.string.humidity) + ")");
		// 根据设置中设置的单位进行适当的修改相应的单位
		if (2 == unitTag) {
			((TextView) itemHeaderView.findViewById(R.id.temperature_unit)).setText("("
					+ getString(R.string.temperature_british) + ")");
		} else if (1 == unitTag) {
			((TextView) itemHeaderView.findViewById(R.id.temperature_unit)).setText("("
					+ getString(R.string.temperature) + ")");
		}
		// The list header's third column follows the same pressure/altitude choice as the rows
		// below it.
		if (2 == preAltType) {
			((TextView) itemHeaderView.findViewById(R.id.pressure)).setText(getString(R.string.altitude_name));
			((TextView) itemHeaderView.findViewById(R.id.pressure_unit)).setText("(" + getString(R.string.altitude)
					+ ")");
		} else {
			((TextView) itemHeaderView.findViewById(R.id.pressure_unit)).setText("("
					+ getString(R.string.airPressure) + ")");
		}
		LinearLayout itemHeader = (LinearLayout) headerView.findViewById(R.id.item_header);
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
		baseEnter_temp.setOnClickListener(this);
		typeSelect.setOnCheckedChangeListener(groupCheckedChangeListener);
	}

	@Override
	protected void initEvent() {
		showHeadLeftBtn.setVisibility(View.VISIBLE);
		showHead.setText(testTimeTitle);
		baseEnter.setVisibility(View.VISIBLE);
		humidity.setVisibility(View.VISIBLE);
		temperature.setText(R.string.temperature_name);
		temperature.setTextColor(getResources().getColorStateList(
				R.drawable.navbtn_rdobtn_environment_textcolor_selector));
		humidity.setText(R.string.humidity_name);
		humidity.setTextColor(getResources().getColorStateList(
				R.drawable.navbtn_rdobtn_environment_textcolor_selector));
		if (2 == preAltType) {
			pressure.setText(R.string.altitude_name);
		} else {
			pressure.setText(R.string.airPressure_name);
		}
		pressure.setTextColor(getResources().getColorStateList(
				R.drawable.navbtn_rdobtn_environment_textcolor_selector));
		// Check the tab chosen by the "type" extra so the chart opens on that quantity.
		if (2 == checkedTag) {// 温度
			temperature.setChecked(true);
		} else if (3 == checkedTag) {// 湿度
			humidity.setChecked(true);
		} else if (4 == checkedTag) {// 气压
			pressure.setChecked(true);
		}
		// Backed by listViewDatas, which refreshAllDatas refills before calling replaceAll.
		adapter = new QuickAdapter<Bean>(getApplicationContext(), R.layout.bracelet_result_item_environment,
				listViewDatas) {
			@Override
			protected void convert(BaseAdapterHelper helper, Bean item) {
				// Rows here are display-only, so the arrow is hidden.
				helper.setText(R.id.date, item.title).setText(R.id.temperature_desc, item.temperatureDesc)
						.setText(R.id.humidity_desc, item.humidityDesc).setText(R.id.pressure_desc, item.pressureDesc)
						.setVisible(R.id.right_arrow, View.GONE);
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		// initView has created chartLinearLayout by now; the chart is rebuilt on every start.
		refreshChartViews();
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showHead_left_btn:
			changeTestTime(-1);
			break;
		case R.id.showHead_right_btn:
			changeTestTime(1);
			break;
		case R.id.baseEnter:
			// Sharing needs a network connection and is ignored on a fast repeated click.
			if (!CommonMethod.isNetworkAccessiable(mContext)) {
				Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
			} else if (!CommonMethod.isFastDoubleClick()) {
				// Disabled until the share callback re-enables it, so a second share cannot start
				// while one is running.
				baseEnter.setClickable(false);
				// 分享环境检测
				new ShareUtils(EnvironmentActivity.this, new ShareUtils.ShareCompleteCallback() {
					@Override
					public void onShareComplete() {
						baseEnter.setClickable(true);
					}
				}, 1);
			}
			break;
		case R.id.baseEnter_temp:// 数据说明
			// checkedTag 4 takes the else branch and shows the air pressure/altitude explanation.
			if (2 == checkedTag) {
				showNoticeDialog(R.array.temperature_content, getResources().getString(R.string.wrist_temp));
			} else if (3 == checkedTag) {
				showNoticeDialog(R.array.humidity_content, getResources().getString(R.string.wrist_humidity));
			} else {
				showNoticeDialog(R.array.airpress_content, getResources().getString(R.string.pressureAltitude));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示数据说明对话框
	 * 
	 * @param content
	 * @param titleName
	 */
	private void showNoticeDialog(int content, String titleName) {
		String[] strArray = getResources().getStringArray(content);
		DescriptionDialog myDialog = new DescriptionDialog(this, strArray, titleName);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the description dialog also dismisses the activity's progress dialog.
				dismissProgressDialog();
			}
		});
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.show();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Runs on every touch or key event while this screen is in front.
		ActivityLifecycle.getInstance().popAllUpActivity(EnvironmentActivity.class);
	}

	/**
	 * 初始化ListView中数据
	 */
	private void initListViewDatas() {
		// Rows are rebuilt from environmentDatas on each refresh, so this must run after the unit
		// conversions.
		listViewDatas.clear();
		String decFormat = getString(R.string.environment_item_dec);
		for (EnvironmentData environmentData : environmentDatas) {
			String dec;
			// The pressure/altitude part uses the one-argument formatNum for altitude, and the
			// one-decimal variant for pressure.
			if (2 == preAltType) {
				dec = String.format(decFormat, " " + Math.round(environmentData.temperature), "" + environmentData.humidity,
						TextUtil.formatNum(environmentData.press));
			} else {
				dec = String.format(decFormat, " " + Math.round(environmentData.temperature), "" + environmentData.humidity,
						TextUtil.formatNum(environmentData.press, 1));
			}
			// The item format resource must contain two "~" separators, giving the temperature,
			// humidity and pressure parts at indexes 0, 1 and 2.
			String[] temp = dec.split("~");
			// The highlighted text must equal the formatted number, including the leading space;
			// for example 23.6 rounds to 24 and is matched as " 24".
			SpannableStringBuilder tempFontStyleBuilder = TextUtil.formatStringColor(temp[0],
					getResources().getColor(R.color.bracelet_result_environment_number),
					new String[] { " " + Math.round(environmentData.temperature) });
			SpannableStringBuilder humidityFontStyleBuilder = TextUtil.formatStringColor(temp[1],
					getResources().getColor(R.color.bracelet_result_environment_number), new String[] { "" + environmentData.humidity });
			SpannableStringBuilder preFontStyleBuilder;
			// The altitude case highlights formatNum of press cast to int, which matches the plain
			// formatNum text above only when that method drops the fraction.
			switch (preAltType) {
				case 1:
					preFontStyleBuilder = TextUtil.formatStringColor(temp[2],
							getResources().getColor(R.color.bracelet_result_environment_number),
							new String[] { TextUtil.formatNum(environmentData.press, 1) });
					break;
				case 2:
					preFontStyleBuilder = TextUtil.formatStringColor(temp[2],
							getResources().getColor(R.color.bracelet_result_environment_number),
							new String[] { TextUtil.formatNum((int)environmentData.press) });
					break;
				default:
					preFontStyleBuilder = TextUtil.formatStringColor(temp[2],
							getResources().getColor(R.color.bracelet_result_environment_number),
							new String[] { TextUtil.formatNum(environmentData.press, 1) });
					break;
			}
			// Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" stamp give the HH:mm time shown as
			// the row title.
			Bean bean = new Bean(environmentData.testTime.substring(11, 16), tempFontStyleBuilder, humidityFontStyleBuilder,
					preFontStyleBuilder);
			listViewDatas.add(bean);
		}
	}

	/**
	 * 上一天或下一天
	 * 
	 * @param direction
	 *            int -1：上一天 1：下一天
	 */
	private void changeTestTime(int direction) {
		// Moves the displayed day by direction days (-1 earlier, 1 later) in the title's own date
		// format.
		testTimeTitle = DateUtil.addDate(testTimeTitleFormat, testTimeTitle, "dd", direction);
		showHead.setText(testTimeTitle);
		// The forward button is hidden once the title reaches today's date, so the user cannot
		// step past today.
		if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(testTimeTitleFormat, new Date()))) {
			showHeadRightBtn.setVisibility(View.GONE);
		} else {
			showHeadRightBtn.setVisibility(View.VISIBLE);
		}
		refreshAllDatas();
	}

	/**
	 * 刷新所有数据
	 */
	private void refreshAllDatas() {
		try {
			// The title is in the localized display format, while the database query takes
			// yyyy-MM-dd.
			String testTime = DateUtil.changeTime(testTimeTitleFormat, "yyyy-MM-dd", testTimeTitle);
			environmentDatas = BraceletSql.getInstance(this).getEnvironmentListByUserId(AppConstants.CUR_USER_ID, testTime);
			environmentExtendInfo = BraceletSql.getInstance(mContext).getEnvironmentExtendInfoByDay(AppConstants.CUR_USER_ID,
					testTime);
			// Both conversions work on freshly loaded rows, so values are never converted twice
			// across refreshes.
			if (2 == unitTag) {
				transferDatasMetricToBritish();
			}
			if (2 == preAltType) {
				transferDatasPreToAlt();
			}
			initListViewDatas();
			// 数据源改变时，更新
			if (adapter != null) {
				// Only after initEvent has created the adapter; the first call from preInitView
				// stops before this.
				adapter.replaceAll(listViewDatas);
				refreshChartViews();
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so a failed load leaves the list and chart
			// unrefreshed.
			e.printStackTrace();
		}
	}

	/**
	 * 将单位值为气压的数据转换为海拔值的数据
	 */
	private void transferDatasPreToAlt() {
		if (environmentDatas != null && !environmentDatas.isEmpty()) {
			boolean updateTable = false;
			for (EnvironmentData environmentData : environmentDatas) {
				// Only rows whose altitude is still 0 get a computed altitude; it is derived from
				// press divided by 10, with 20 as the second argument.
				if (environmentData.altitude == 0) {
					environmentData.altitude = CommonMethod.getAltitude(environmentData.press / 10.0F, 20);
					updateTable = true;
				}
			}
			// Newly computed altitudes are written back so later loads can reuse them.
			if (updateTable) {
				BraceletSql.getInstance(mContext).updateEnvironmentAlt(environmentDatas);
			}
			// Copying altitude into press lets the list and chart read the same field for both
			// modes.
			for (EnvironmentData environmentData : environmentDatas) {
				environmentData.press = environmentData.altitude;
			}
			// Swapped on purpose: the lowest pressure gives the highest altitude, and the highest
			// pressure gives the lowest. This runs only when the day has rows.
			environmentExtendInfo.maxAltitudeOfUser = CommonMethod.getAltitude(environmentExtendInfo.minPressOfUser / 10.0F, 20);
			environmentExtendInfo.minAltitudeOfUser = CommonMethod.getAltitude(environmentExtendInfo.maxPressOfUser / 10.0F, 20);
		}
	}

	/**
	 * 将数据单位值为米制的转换为英制的值
	 */
	private void transferDatasMetricToBritish() {
		// The day and user temperature extremes are converted together with the rows, so the
		// chart's range matches the converted samples.
		environmentExtendInfo.maxTemperatureOfDay = CommonMethod.transferMetricToBritish(4,
				environmentExtendInfo.maxTemperatureOfDay);
		environmentExtendInfo.minTemperatureOfDay = CommonMethod.transferMetricToBritish(4,
				environmentExtendInfo.minTemperatureOfDay);
		environmentExtendInfo.maxTemperatureOfUser = CommonMethod.transferMetricToBritish(4,
				environmentExtendInfo.maxTemperatureOfUser);
		environmentExtendInfo.minTemperatureOfUser = CommonMethod.transferMetricToBritish(4,
				environmentExtendInfo.minTemperatureOfUser);
		if (environmentDatas != null && !environmentDatas.isEmpty()) {
			for (EnvironmentData environmentData : environmentDatas) {
				environmentData.temperature = CommonMethod.transferMetricToBritish(4,
						environmentData.temperature);
			}
		}
	}

	/** RadioGroup监听器 温度，湿度，气压 */
	private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The button ids are reused from a date-mode layout: day, week and month stand for
			// temperature, humidity and pressure.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.date_mode_day:
				checkedTag = 2;
				break;
			case R.id.date_mode_week:
				checkedTag = 3;
				break;
			case R.id.date_mode_month:
				checkedTag = 4;
				break;
			default:
				break;
			}
			EnvironmentActivity.this.refreshChartViews();
		}
	};

	/** 刷新chartView */
	private void refreshChartViews() {
		// The header and chart are recreated on every call, and the chart is given the current
		// checkedTag to pick its quantity.
		chartLinearLayout.removeAllViews();
		chartLinearLayout.addView(initChartHeader(yAxisTitle[checkedTag - 2]));
		chartLinearLayout.addView(new EnvironmentChartUtil(this, checkedTag).initLineGraphView(environmentDatas,
				environmentExtendInfo));
	}

	/**
	 * 初始化图表头部视图
	 * 
	 * @param resId
	 * @return
	 */
	private View initChartHeader(int resId) {
		// Builds a 20dp-high row with 16dp side padding and a left-aligned, 12sp white title; a
		// new layout is made on each chart refresh.
		chartHeaderRelativeLayout = new RelativeLayout(this);
		chartHeaderRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20)));
		chartHeaderRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0, DensityUtils.dp2px(this, 16), 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		TextView textView = new TextView(this);
		textView.setText(resId);
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.white));
		chartHeaderRelativeLayout.addView(textView, lp);
		return chartHeaderRelativeLayout;
	}

	/**
	 * 用于listview中的数据
	 */
	private class Bean {
		/**
		 * The reading time as HH:mm; the three descriptions hold the highlighted values.
		 */
		public String title;
		public SpannableStringBuilder temperatureDesc;
		public SpannableStringBuilder humidityDesc;
		public SpannableStringBuilder pressureDesc;

		public Bean(String title, SpannableStringBuilder temperatureDesc, SpannableStringBuilder humidityDesc,
				SpannableStringBuilder pressureDesc) {
			this.title = title;
			this.temperatureDesc = temperatureDesc;
			this.humidityDesc = humidityDesc;
			this.pressureDesc = pressureDesc;
		}
	}
}

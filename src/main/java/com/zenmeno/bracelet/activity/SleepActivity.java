/*
 * Shows the user's sleep records for a day, week or month: a header holds the period selector and
 * a chart, and a list below shows one row per sleep segment. The shared state is testTime (a
 * yyyy-MM-dd date) and checkedTag (0 day, 1 week, 2 month). The arrow buttons and the selector
 * move testTime through changeTestTime, which rebuilds the title and calls refreshAllDatas.
 * refreshAllDatas queries BraceletSql, rebuilds listViewDatas through initListViewDatas and
 * redraws the chart through refreshChartViews. Only day mode loads records; in week and month mode
 * the list stays empty and the chart shows only its header.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.utils.chart.SleepChartUtils;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 睡眠统计
 */
public class SleepActivity extends BaseActivity{
	
	private RadioGroup  typeSelect;			//周期选择(日 周 月)
	private RadioButton day; 
	private RadioButton week;
	private RadioButton month;
	private TextView  titleDate; 			//表头标题
	private TextView  titleDesc; 				//表头统计说明
	private ListView  listView;				//列表
	private RelativeLayout        chartHeaderRelativeLayout;
	
	/**
	 * Read from the "target" extra, defaulting to 0, and passed to the day chart.
	 */
	private int target; 			//目标
	private String testTime; 		//当前统计所属时间, 格式 yyyy-MM-dd
	/**
	 * Text shown in showHead; its date pattern depends on checkedTag.
	 */
	private String testTimeTitle;
	/**
	 * Only index 0 is read, as the chart header title.
	 */
	private int[] yAxisTitle = {R.string.sleep_hour};
	private LinearLayout    itemHeaderView;
	private LinearLayout    chartLinearLayout;
	
	/**
	 * This is the list object handed to the adapter; initListViewDatas clears it and refills it in
	 * place.
	 */
	private List<Bean> listViewDatas = new ArrayList<Bean>();
	private QuickAdapter<Bean> adapter;

	private int checkedTag = 0;	//0:day, 1:week, 2:month
	
	/**
	 * Set only by the day query in refreshAllDatas; both the list rows and the day chart read it.
	 */
	private List<SleepData> sleepDayDataList;
	
	@Override
	protected int getResId() {
		return R.layout.bracelet_result_main;
	}

	@Override
	protected void preInitView() {
		target = this.getIntent().getIntExtra("target", 0);
		// Every visit starts on today's date.
		testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
		// If the conversion throws, testTimeTitle stays null until changeTestTime sets it.
		try {
			testTimeTitle = DateUtil.changeTime("yyyy-MM-dd", this.getString(R.string.date_title_year_month_day), testTime);
		} catch (Exception e) {
			ShowLog.e(e);
		}
		refreshAllDatas();
	}

	@Override
	protected void initView() {
		baseHead.setBackgroundColor(this.getResources().getColor(R.color.bracelet_chart_sleep_bg));
		listView = (ListView) findViewById(R.id.list_view);
		
		// Inflated without a parent and attached to head_View at the end of this method.
		View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_header, null);
		headerView.setBackgroundColor(this.getResources().getColor(R.color.bracelet_chart_sleep_bg));
		typeSelect = (RadioGroup)headerView.findViewById(R.id.date_mode_select);
		day = (RadioButton)headerView.findViewById(R.id.date_mode_day);
		week = (RadioButton)headerView.findViewById(R.id.date_mode_week);
		month = (RadioButton)headerView.findViewById(R.id.date_mode_month);
		chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);
		
		View itemHeaderView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_item_sports_header, null);
		titleDate = (TextView) itemHeaderView.findViewById(R.id.title_date);
		titleDesc = (TextView) itemHeaderView.findViewById(R.id.title_desc);
		
		// The date and summary row is nested inside the header's item_header container.
		LinearLayout itemHeader = (LinearLayout) headerView.findViewById(R.id.item_header);
		itemHeader.addView(itemHeaderView);
		
		LinearLayout headView = (LinearLayout) findViewById(R.id.head_View);
		headView.addView(headerView);
	
		
	}

	@Override
	protected void initViewListener() {
		// All four views send clicks to onClick, which branches on the view id.
		baseEnter.setOnClickListener(this);
		showHeadLeftBtn.setOnClickListener(this);
		showHeadRightBtn.setOnClickListener(this);
		showHead.setOnClickListener(this);
		
		baseEnterTemp.setOnClickListener(this);
		typeSelect.setOnCheckedChangeListener(groupCheckedChangeListener);
	}

	@Override
	protected void initEvent() {
		// The right arrow's visibility is not set here; only changeTestTime decides it.
		showHeadLeftBtn.setVisibility(View.VISIBLE);
		showHead.setText(testTimeTitle);
		baseEnter.setVisibility(View.VISIBLE);
		baseEnterTemp.setVisibility(View.VISIBLE);
		baseEnterTemp.setImageResource(R.drawable.act_bar_details_dark);
		week.setVisibility(View.VISIBLE);
		day.setTextColor(this.getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
		week.setTextColor(this.getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
		month.setTextColor(this.getResources().getColorStateList(R.drawable.navbtn_rdobtn_sport_textcolor_selector));
		
		// convert puts title, walkDesc and runDesc into three text views. In this screen walkDesc
		// holds the sleep duration text and runDesc an empty builder.
		adapter = new QuickAdapter<Bean>(this.getApplicationContext(), R.layout.bracelet_result_item_sports, listViewDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.date, item.title)
                .setText(R.id.walk_desc, item.walkDesc)
                .setText(R.id.run_desc, item.runDesc);
            }
        };
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		// The chart is rebuilt each time the screen becomes visible, from the current checkedTag
		// and sleepDayDataList.
		refreshChartViews();
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showHead_left_btn: //点击左上角按钮
			// -1 and 1 move testTime one unit of the current mode back or forward.
			changeTestTime(-1); 
			break;
		case R.id.showHead_right_btn: //点击右上角按钮
			changeTestTime(1); 
			break;
		case R.id.baseEnter:
			if (!CommonMethod.isNetworkAccessiable(mContext)) {
				Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				break;
			}
			// The share button is disabled until ShareUtils reports completion, so a second share
			// cannot start while one is running.
			if (!CommonMethod.isFastDoubleClick()) {
				baseEnter.setClickable(false);
				new ShareUtils(SleepActivity.this, new ShareUtils.ShareCompleteCallback() {
					@Override
					public void onShareComplete() {
						baseEnter.setClickable(true);
					}
				}, 1);
			}
			break;
		case R.id.baseEnter_temp: //点击右上角统计说明按钮
			showNoticeDialog(R.array.sleep_content, getResources().getString(R.string.suggest_sleep));
			break;
		default:
			break;
		}
	}

	/**
	 * 统计说明对话框
	 * 
	 */
	private void showNoticeDialog(int content,String titleName) {
		// 创建说明对话框
		String[] strArray = getResources().getStringArray(content);
		final DescriptionDialog myDialog = new DescriptionDialog(this, strArray,titleName);

		// 点击对话框外部不关闭
		myDialog.setCanceledOnTouchOutside(false);
		// Touches outside do not close the dialog, so cancelling (for example with the back key)
		// is the path that calls dismissProgressDialog.
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dismissProgressDialog();
			}
		});

		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		myDialog.show();
	}
	
	private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's current checked id, not checkedId; any other id leaves checkedTag
			// unchanged.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.date_mode_day:
				checkedTag = 0;
				break;
			case R.id.date_mode_week:
				checkedTag = 1;
				break;
			case R.id.date_mode_month:
				checkedTag = 2;
				break;
			}
			// A mode change jumps back to today; changeTestTime(0) then recomputes the title and
			// reloads without moving the date.
			testTime = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
			changeTestTime(0);
		}
	};
	
	/**
	 * Throws if a record's start or end time is not in yyyy-MM-dd HH:mm:ss; refreshAllDatas
	 * catches this. Rows are added only when checkedTag is 0.
	 */
	private void initListViewDatas() throws Exception {
		listViewDatas.clear();
		
		String lightSleepDecFormat = getString(R.string.light_sleep) + getString(R.string.sleep_item_dec);
		String deepSleepDecFormat = getString(R.string.deep_sleep) + getString(R.string.sleep_item_dec);
		SpannableStringBuilder lightSleepFontStyleBuilder = null;
		SpannableStringBuilder deepSleepFontStyleBuilder = new SpannableStringBuilder("");
		getResources().getStringArray(R.array.week_day);
		if (checkedTag == 0) {
			
			// Walking from the last record to the first lists rows in the reverse of the query
			// order.
			for (int k = sleepDayDataList.size() - 1; k >= 0; k--) {
				// 跳过时长为0以及类型为2、3的记录
				if(sleepDayDataList.get(k).durationTime == 0
				        || 2 == sleepDayDataList.get(k).type
				        || 3 == sleepDayDataList.get(k).type){
					continue;
				}
				
				// Type 0 uses the light sleep text and type 1 the deep sleep text. durationTime is
				// split by /60 and %60, so 135 becomes 2 and 15 in the text. A type other than 0
				// to 3 sets no new text, so that row reuses the previous row's builder, or null if
				// it is the first.
				if(sleepDayDataList.get(k).type == 0){
					String dec = String.format(lightSleepDecFormat, sleepDayDataList.get(k).durationTime/60, sleepDayDataList.get(k).durationTime%60);
					lightSleepFontStyleBuilder = TextUtil.formatStringColor(dec, this.getResources()
							.getColor(R.color.bracelet_result_sport_number),
							new String[]{(sleepDayDataList.get(k).durationTime/60)+"",
									(sleepDayDataList.get(k).durationTime%60) + ""
					});
				}else if(1 == sleepDayDataList.get(k).type){
					String dec = String.format(deepSleepDecFormat, sleepDayDataList.get(k).durationTime/60, sleepDayDataList.get(k).durationTime%60);
					lightSleepFontStyleBuilder = TextUtil.formatStringColor(dec, this.getResources()
							.getColor(R.color.bracelet_result_sport_number),
							new String[]{(sleepDayDataList.get(k).durationTime/60)+"",
							(sleepDayDataList.get(k).durationTime%60) + ""});
				}
				// Only the clock part of each time is kept: a start ending in 22:30:00 and an end
				// ending in 06:10:00 give the title "22:30-06:10".
				String title = DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepDayDataList.get(k).startTime) + "-" + 
						DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", "HH:mm", sleepDayDataList.get(k).endTime);
				// Every row gets the same empty builder as its second description.
				Bean bean = new Bean(title, lightSleepFontStyleBuilder, deepSleepFontStyleBuilder);
				listViewDatas.add(bean);
			}
		} 	
	}
	
	/**
	 * 改变当前统计时间
	 * @param poor 偏移量(-1:向前, 0:当前, 1:向后)
	 */
	private void changeTestTime(int poor){
		// Any failure is logged, and the title update and reload that follow it are skipped.
		try {
			//根据当前模式设置时间
			switch (checkedTag) {
			case 0:
			    testTime=DateUtil.addDate("yyyy-MM-dd", testTime, "dd",poor);     // 前一天/后一天
		        testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",this.getString(R.string.date_title_year_month_day), testTime);
		        // The right arrow is hidden while the shown day is today, so the user cannot step
		        // past today.
		        if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(this.getString(R.string.date_title_year_month_day), new Date()))) {
					//如果为当日时，下一天的按钮不显示
					showHeadRightBtn.setVisibility(View.GONE);
				} else {
					showHeadRightBtn.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				// A week step moves 7 days per unit. The title runs from the first to the last day
				// of testTime's week, as DateUtil works them out.
				testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "dd", poor*7);  // 前一周/后一周
				String firstday=DateUtil.getFirstDayOfWeek("yyyy-MM-dd", testTime);
				String lastday=DateUtil.getLastDayOfWeek("yyyy-MM-dd", testTime);
					   
				//如果为当日所在的周时，下一周的按钮不显示
				if(firstday.equalsIgnoreCase(DateUtil.convertDateToString("yyyy-MM-dd", DateUtil.getFirstDayOfWeek(new Date())))){
					showHeadRightBtn.setVisibility(View.GONE);
				}else{
					showHeadRightBtn.setVisibility(View.VISIBLE);
				}
				testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",this.getString(R.string.date_title_month_day), firstday)
						+"-" + DateUtil.changeTime("yyyy-MM-dd",this.getString(R.string.date_title_month_day), lastday);
				break;
			case 2:
			    // A month step adds poor months, and the title uses the year-month pattern.
			    testTime = DateUtil.addDate("yyyy-MM-dd", testTime, "MM", poor);
			    testTimeTitle = DateUtil.changeTime("yyyy-MM-dd",this.getString(R.string.date_title_year_month), testTime);
			    if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(this.getString(R.string.date_title_year_month), new Date()))) {
					showHeadRightBtn.setVisibility(View.GONE);
				} else {
					showHeadRightBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
			showHead.setText(testTimeTitle);

			refreshAllDatas();
		} catch (Exception e) {
			ShowLog.e(e);
		}

	}
	
	/**
	 * 統計結果分析
	 */
	private void refreshAllDatas(){
		// 从数据库中得到历史数据
		try {
			BraceletSql.getInstance(mContext).getUserInfo(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
			if(checkedTag == 0){ //天
				// Loads the current user's records for testTime's day.
				sleepDayDataList = BraceletSql.getInstance(mContext).getSleepDataByDay(AppConstants.CUR_USER_ID, testTime);
				for(SleepData sleepDayBean : sleepDayDataList){
				}
			} else if(1 == checkedTag){ //周
			} else if(2 == checkedTag){ //月
			}

			initListViewDatas();
			// adapter is null until initEvent creates it. Before then only the data is loaded, and
			// the chart waits for onStart.
			if (adapter != null) {
				adapter.replaceAll(listViewDatas);
				refreshChartViews();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新表格
	 */
	private void refreshChartViews(){
		// The chart area is cleared and rebuilt on every call: first the header, then the chart
		// for the mode.
		chartLinearLayout.removeAllViews();
		chartLinearLayout.addView(initChartHeader(yAxisTitle[0]));
		String sumFormat = getResources().getString(R.string.sleep_item_dec);
		SpannableStringBuilder titleDescStyle = null;
		// Only day mode adds a chart and builds summary text; in other modes titleDescStyle stays
		// null, so titleDesc is set to null.
		switch (checkedTag) {
		case 0:
			chartLinearLayout.addView(new SleepChartUtils(this, checkedTag)
					.initSleepDayChartView(target, sleepDayDataList));
			
			titleDate.setText(R.string.this_day);
			// The summary is formatted with the fixed numbers 1 and 20, and the same two numbers
			// are passed to formatStringColor as strings.
			String dec = String.format(sumFormat, 1, 20);
			titleDescStyle =TextUtil.formatStringColor(dec, 
					getResources().getColor(R.color.bracelet_result_sport_number), 
					new String[]{"1", "20"});
			break;
		default:
			break;
		}
		
		titleDesc.setText(titleDescStyle);
	}
	
	/**
	 * 加载图表表头
	 * @param resId 图表标题
	 * @return
	 */
	private View initChartHeader(int resId) {
		// A new layout is made on every call and stored in the field that initLegendView adds to,
		// so initLegendView is only called after this line.
		chartHeaderRelativeLayout = new RelativeLayout(this);	
		chartHeaderRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20)));
		chartHeaderRelativeLayout.setGravity(Gravity.TOP);
		chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0,
				DensityUtils.dp2px(this, 16), 0);

		// 图表标题
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		TextView textView = new TextView(this);
		textView.setText(resId);
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.white));
		chartHeaderRelativeLayout.addView(textView, lp);

		// 表头说明
		initLegendView(1, R.color.bracelet_chart_sleep_deep, R.string.deep_sleep);
		initLegendView(2, R.color.bracelet_chart_sleep_light, R.string.light_sleep);
		if(0 == checkedTag){
			initLegendView(3, R.drawable.chart_awake, R.string.wide_awake);
		}
		return chartHeaderRelativeLayout;
	}
	
	/**
	 * 添加表头说明
	 * @param type 类型（说明个数[从右至左])
	 * @param colorResId 表头说明颜色资源id
	 * @param textResId 表头说明文字
	 */
	private void initLegendView(int type, int colorResId, int textResId){
		// 表头说明文字
		RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// View ids follow one scheme: text gets type*10 and its icon gets type*10+1. Type 1 text
		// is aligned to the right edge. Type n text sits left of the icon of type n-1, and each
		// icon sits left of its own text. For type 2, text 20 is placed left of icon 11, and icon
		// 21 left of text 20.
		if (1 == type) {
			legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		} else {
			legend_text_lp.addRule(RelativeLayout.LEFT_OF,
					(type - 1) * 10 + 1);
			legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 16), 0);
		}
		TextView legend_text = new TextView(this);
		legend_text.setText(textResId);
		legend_text.setId(type * 10);
		legend_text.setGravity(Gravity.CENTER);
		legend_text.setTextColor(getResources().getColor(R.color.white));
		chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

		// 表头说明图片
		RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(
				DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10));
		legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		legend_icon_lp.addRule(RelativeLayout.LEFT_OF, type * 10);
		legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5), 0);
		View legend_icon = new View(this);
		legend_icon.setId(type * 10 + 1);
		// colorResId may be a color or a drawable (awake passes R.drawable.chart_awake);
		// setBackgroundResource accepts either.
		legend_icon.setBackgroundResource(colorResId);
		chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
	}
	
	/**
	 * One list row: title is the time range, walkDesc the sleep duration text and runDesc a second
	 * description.
	 */
	private class Bean{
		public String title;			//标题 时间段
		public SpannableStringBuilder  walkDesc;			//睡眠统计说明
		public SpannableStringBuilder  runDesc;				//附加说明
		
		public Bean(String title,SpannableStringBuilder walkDesc,SpannableStringBuilder runDesc){
			this.title=title;
			this.walkDesc=walkDesc;
			this.runDesc=runDesc;
		}
	}
}

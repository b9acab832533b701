/*
 * Shows a month grid of cycle phases (safe, danger, menses), built by SafePeriodUtil from the
 * user's stored start date, cycle length and menses length, and also shows today's phase and the
 * days left until the next menses. initEvent runs initData(1), which loads the user, takes the
 * current month from the SQLite cache or computes it, and caches the months from the start month
 * up to today; the start date seen on that first load is kept in saveMensesDate. Arrow taps and
 * horizontal flings call jumpMonthChage, which shifts jumpMonth and then either computes the month
 * or reads it from the cache, depending on whether the start date changed since entry. Tapping a
 * day opens WomenSafeSetActivity with the two latest menses dates, and a successful result reloads
 * through initData(2), which recomputes the shown month and overwrites its cache row.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.CalendarWomenGridViewAdapter;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.FemaleHistoryInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.WomenSafePeriod;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SafePeriodUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.LGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 女性安全期(月经周期)
 */
public class WomenSafetyActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private static final String TAG = "WomenSafetyActivity";
	

	/**
	 * Created in initView and fed by the grid's touch listener; of its callbacks only onFling
	 * acts, turning horizontal swipes into month changes.
	 */
	private GestureDetector gestureDetector = null;
	private ViewFlipper flipper = null;
	private GridView gridView = null;
	/**
	 * Rebuilt on every reload and month change; its getShowYear and getShowMonth give the
	 * displayed month that the title, item clicks and updataToSql read.
	 */
	private CalendarWomenGridViewAdapter calV;

	private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

	/**
	 * Formatted with sdf, so parts are not zero-padded, e.g. "2024-3-5", which splits on "-" into
	 * year, month and day.
	 */
	private String currentDay = "";

	/**
	 * The "yyyy-M-d" pattern drops leading zeros, so every derived month and day string
	 * (sys_month, sys_day) must go through Integer.parseInt or CommonMethod.getZeroTime before it
	 * is compared with padded keys.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";
	private int current_year;
	private int current_month;
	private int current_day;

	private UserInfo userInfo;
	/**
	 * Offset from the start date's month to today. getCalendar's last argument is a month index
	 * where 1 is the start month (see saveDataToSqlite), so compareMonth + 1 addresses the current
	 * month, compareMonth the previous one and compareMonth - 1 the one before that.
	 */
	private int compareMonth = 0;// 跟今月相比
	private LinearLayout explainLayout;// 说明
	private TextView safeperiodTxt, safeperiodDayTxt, textView;
	// 安全期算法工具类
	private SafePeriodUtil safePeriod;

	/**
	 * 起始月经日期
	 */
	public static int selectYear;
	/**
	 * Month and day of the stored start date; together with selectYear they are the base that
	 * every getCalendar call counts its month index from.
	 */
	private int selectMonth;
	private int selectDay;
	/**
	 * 提交成功后再算的一个月经月经班长和周期长度
	 */
	private int averagecyc;
	/**
	 * Menses length in days, with averagecyc as the cycle length; both are refreshed from userInfo
	 * on each initData.
	 */
	private int averagemenses;
	/**
	 * One entry per day of the displayed month with dayNum, flag and mensesTag; the lookups below
	 * index it so that entry i is day i + 1 and treat mensesTag 3 as a menses date.
	 */
	private List<WomenSafePeriod> womenSafePeriods;// 记录上一个月到这个月的天数和周标识及月经的天

	private String lastMensesDate = null;// 本月或者上个月最近一次月经日期
	private String lastLastMensesDate = null;// 本月或上上个月最近一次月经日期
	private String saveMensesDate = null;// 用于判断是否重新提交过月经日期
	/**
	 * Used as the request code and also matched against the result code in onActivityResult, so
	 * the setting screen must finish with this same value as its result code.
	 */
	public static final int SET_MENSTRUATION = 1001;// 女性生理周期设置

	@Override
	protected int getResId() {
		return R.layout.activity_womensafety_period;
	}

	@Override
	protected void preInitView() {
		// Created before initView so that initData, run later from initEvent, can compute
		// calendars.
		safePeriod = new SafePeriodUtil();
	}

	@Override
	protected void initView() {
		safeperiodTxt = (TextView) findViewById(R.id.safeperiodTxt);
		safeperiodDayTxt = (TextView) findViewById(R.id.safeperiodDayTxt);
		textView = (TextView) findViewById(R.id.textView);
		explainLayout = (LinearLayout) findViewById(R.id.explainLayout);

		// initGridView must run first because addGridView attaches its listeners to the grid it
		// creates.
		initGridView();
		addGridView();
		flipper = (ViewFlipper) findViewById(R.id.calendar_viewflipper);
		flipper.setBackgroundColor(0);
		// The flipper holds only the one grid; each month change removes it and re-adds it at
		// index 0.
		flipper.removeAllViews();
		// The touch listener reads this field only when a touch arrives, so creating it after
		// addGridView is enough.
		gestureDetector = new GestureDetector(mContext, this);
		flipper.addView(gridView, 0);
	}

	@Override
	protected void initViewListener() {
		showHeadLeftBtn.setOnClickListener(this);
		showHeadRightBtn.setOnClickListener(this);
		baseEnter.setOnClickListener(this);
		baseEnterTemp.setOnClickListener(this);
		explainLayout.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		// Tints the header and shows the share and back-to-current-month buttons before the first
		// load.
		baseHead.setBackgroundColor(Color.parseColor("#FF5078"));
		baseEnter.setVisibility(View.VISIBLE);
		baseEnterTemp.setVisibility(View.VISIBLE);
		// Must run before saveMensesDate is read, since initData is what loads userInfo.
		initData(1);
		// Captured after the first load. jumpMonthChage compares it with the reloaded start date to
		// tell whether a new start date was submitted since.
		saveMensesDate = userInfo.menstruationDate;
	}

	/**
	 * 初始化日历数据及上一个月，下一个月默认选择到所在月
	 */
	private void initData(int tag) {
		// Tag 1 (first load, back to current month) reads the current month from the cache and
		// falls back to computing it, then caches past months; tag 2 (after a new setting) always
		// computes and then overwrites the shown month's cache row.
		Date date = new Date();
		// The user is reloaded on every call, keyed by the ids kept in Remember with 0 as the
		// default, so a changed start date is picked up after the setting screen saves it.
		long mCurrentUserId = Remember.getLong("current_user_id", 0);
		long mCurrentAccountID = Remember.getLong("current_account_id", 0);
		userInfo = BraceletSql.getInstance(WomenSafetyActivity.this).getUserInfo(mCurrentUserId, mCurrentAccountID);
		// 获取当前日期
		currentDay = sdf.format(date);
		// Today's date is split twice, once into ints and once into strings; both sets hold the
		// same unpadded values.
		current_year = Integer.parseInt(currentDay.split("-")[0]);
		current_month = Integer.parseInt(currentDay.split("-")[1]);
		current_day = Integer.parseInt(currentDay.split("-")[2]);
		sysDate = sdf.format(date);
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
		// Today's parts are also published through the shared AppConstants fields.
		AppConstants.year = sys_year;
		AppConstants.month = sys_month;
		AppConstants.day = sys_day;

		// Without a stored user, the cycle fields and womenSafePeriods keep whatever values they
		// had before.
		if (userInfo != null) {
			// menstruationDate is expected as "year-month-day" separated by "-".
			selectYear = Integer.parseInt(userInfo.menstruationDate.split("-")[0]);
			selectMonth = Integer.parseInt(userInfo.menstruationDate.split("-")[1]);
			selectDay = Integer.parseInt(userInfo.menstruationDate.split("-")[2]);
			averagecyc = userInfo.menstruationCycle;
			averagemenses = userInfo.menstruationDays;
			compareMonth = CommonMethod.getSpendMonth(userInfo.menstruationDate, sysDate);
			if (tag == 1) {
				// The cache key is the year plus the month passed through
				// CommonMethod.getZeroTime, the same form saveDataToSqlite uses for its keys.
				String _selectDay = sys_year + "-" + CommonMethod.getZeroTime(Integer.parseInt(sys_month));
				womenSafePeriods = getDataFromSqlite(_selectDay);
				// getDataFromSqlite returns an empty list when no row exists, so the size check is
				// what triggers computing the month instead.
				if (womenSafePeriods == null || womenSafePeriods.size() <= 0) {
					womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc,
							averagemenses, compareMonth + jumpMonth + 1);
				}
			} else {
				womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses,
						compareMonth + jumpMonth + 1);
			}

		}

		// 周标识的月经安全日日历
		calV = new CalendarWomenGridViewAdapter(this, this.getResources(), jumpMonth, jumpYear, current_year,
				current_month, current_day, womenSafePeriods);

		// Sets today's status text from the matching day: flag 1 is safe (green), 2 is danger
		// (orange), anything else is menses (pink); if no entry matches, the previous text stays.
		for (WomenSafePeriod womenSafePeriod : womenSafePeriods) {
			if (current_day == womenSafePeriod.dayNum) {
				if (womenSafePeriod.flag == 1) {
					safeperiodTxt.setText(getResources().getString(R.string.safeperiodtype_anquan));
					safeperiodTxt.setTextColor(Color.rgb(160, 175, 60));
				} else if (womenSafePeriod.flag == 2) {
					safeperiodTxt.setText(getResources().getString(R.string.safeperiodtype_danger));
					safeperiodTxt.setTextColor(Color.rgb(220, 155, 44));
				} else {
					safeperiodTxt.setText(getResources().getString(R.string.safeperiodtype_yuejing));
					safeperiodTxt.setTextColor(Color.rgb(255, 80, 120));
				}
			}

		}

		// The title is set after the adapter because it reads the displayed year and month from
		// calV.
		gridView.setAdapter(calV);
		addTextGregorianCalendar(showHead, 1, false);
		if (tag == 1) {
			saveDataToSqlite();// 计算后的月份存入数据库
		} else {
			updataToSql();
		}
		// Shows the days until the next menses found by getNextMensesday, or 0 when none is found
		// within three months.
		safeperiodDayTxt.setText("" + getNextMensesday());

		// English alone picks a singular or plural unit from the same count; other languages use
		// one fixed string.
		if(AppConstants.lanCode.equals("en-us")){
		    	if(getNextMensesday()>1){
		    	    textView.setText(getResources().getString(R.string.days));
		    	}else{
		    	    textView.setText(getResources().getString(R.string.day));
		    	}
		   }else{
		       textView.setText(getResources().getString(R.string.basic_female_day));
		   }
		// 获取本月和上一个月的本月最后一个最近的月经日期
		lastMensesDate = getLastMensesDate();
		// Both dates are computed last, after the calendar and cache writes, and are passed as
		// extras when a day is tapped.
		lastLastMensesDate = getLastLastMensesDate(lastMensesDate);
	}

	/**
	 * 初始化gridView
	 */
	private void initGridView() {
		// Seven columns give one row per week; the transparent selector hides the default pressed
		// highlight.
		gridView = new LGridView(this);
		gridView.setNumColumns(7);				
		gridView.setColumnWidth(46);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(5);
		gridView.setHorizontalSpacing(0);
	}

	/**
	 * Called again on every month change; each setter replaces the listener set before, so the
	 * grid keeps one of each.
	 */
	private void addGridView() {

		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets a handled fling consume the touch rather
				// than also acting as an item click.
				return gestureDetector.onTouchEvent(event);
			}
		});

		// Builds "year-month-day" from the displayed month and the tapped cell, then opens the
		// setting screen for that date.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowLog.i(TAG, "lastMensesDate = " + lastMensesDate + ",lastLastMensesDate=" + lastLastMensesDate);
				// 进入设置
				StringBuffer textDate = new StringBuffer();
				// The cell text is split on "." and only the part before it is parsed as the day,
				// e.g. text beginning "12." yields day 12.
				textDate.append(calV.getShowYear()).append("-").append(calV.getShowMonth()).append("-")
						.append(Integer.parseInt(calV.getDateByClickItem(position).split("\\.")[0]));
				String selectDate = textDate.toString();
				ShowLog.i(TAG, "selectDate = " + selectDate);
				// 设置用户选中的日期为白色背景
				calV.chageLinery(calV.getShowYear(), CommonMethod.getZeroTime(Integer.parseInt(calV.getShowMonth())),
						CommonMethod
								.getZeroTime(Integer.parseInt(calV.getDateByClickItem(position).split("\\.")[0])));
				Intent intent = new Intent(WomenSafetyActivity.this, WomenSafeSetActivity.class);
				intent.putExtra("date", selectDate);
				intent.putExtra("lastMensesDate", lastMensesDate);
				intent.putExtra("lastLastMensesDate", lastLastMensesDate);
				startActivityForResult(intent, SET_MENSTRUATION);

			}
		});

		// Returning false leaves long presses unconsumed.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
	}

	// 返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code equal to SET_MENSTRUATION is handled; any other result code is
		// ignored.
		switch (resultCode) {
		case SET_MENSTRUATION:
			String result = data.getStringExtra("result");
			// An empty "result" extra marks success and triggers a full recompute with tag 2; any
			// other text is shown as the error message.
			if ("".equalsIgnoreCase(result)) {// 正确返回
				// 重新进行数据处理
				initData(2);
			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The left arrow passes 2 (previous month) and the right arrow 1 (next month), the same
		// codes onFling uses.
		switch (v.getId()) {
		case R.id.explainLayout:
			startActivity(new Intent(this, WomenSafeExplainActivity.class));
			break;
		case R.id.showHead_left_btn:// 上一月
			jumpMonthChage(2);
			break;
		case R.id.showHead_right_btn:// 下一月
			jumpMonthChage(1);
			break;
		case R.id.baseEnter:// 分享
			shareClickEvent();
			break;
		case R.id.baseEnter_temp:// 回到当前月
			// Zeroing both offsets and reloading with tag 1 redraws the current month from the
			// cache or by computing it.
			jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
			jumpMonth = 0;
			initData(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch, key or trackball event on this screen calls
		// ActivityLifecycle.popAllUpActivity with this class.
		ActivityLifecycle.getInstance().popAllUpActivity(WomenSafetyActivity.class);
	}

	/**
	 * 分享点击事件
	 */
	private void shareClickEvent() {
		// Sharing needs network access; without it only a toast is shown.
		boolean isNetWorkAccess = CommonMethod.isNetworkAccessiable(mContext);
		if (!isNetWorkAccess) {
			Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
			return;
		}
		// isFastDoubleClick filters repeated taps, and the share button stays unclickable until
		// the share callback re-enables it.
		if (!CommonMethod.isFastDoubleClick()) {
			baseEnter.setClickable(false);// 控制分享的点击时间
			ShareUtils share = new ShareUtils(WomenSafetyActivity.this, new ShareUtils.ShareCompleteCallback() {
				@Override
				public void onShareComplete() {
					baseEnter.setClickable(true);// 控制分享的点击时间
				}
			}, 1);
		}

	}

	/**
	 * Draws the calendar at the given offsets from getCalendar index 1, the start date's month,
	 * and leaves jumpMonth, jumpYear and the cache untouched; month is passed where the adapter
	 * takes the month offset and year where it takes the year offset.
	 */
	public void jumpMonthChage(int year, int month) {
		addGridView();
		// Index 1 is fixed here, so the data always comes from the start month whatever offsets
		// are drawn.
		womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses, 1);
		calV = new CalendarWomenGridViewAdapter(this, this.getResources(), month, year, current_year, current_month,
				current_day, womenSafePeriods);
		calV.notifyDataSetChanged();
		gridView.setAdapter(calV);
		addTextGregorianCalendar(showHead, 1, false);// 设置标题
		flipper.removeAllViews();
		flipper.addView(gridView, 0);
	}

	/**
	 * Moves one month (1 is next, anything else is previous), works out the displayed month's
	 * "yyyy-MM" key, then either computes the month or reads it from the cache before rebuilding
	 * the adapter and re-adding the grid.
	 */
	public void jumpMonthChage(int falg) {
		addGridView();
		// 点击左右'箭头'时
		if (1 == falg) {// 下一个月
			// jumpMonth is a signed offset from the current month with no bound; the adapter
			// receives it as is.
			jumpMonth++;// next month

		} else {// 上一个月
			jumpMonth--;// previous month
		}
		// 判断选中月份的日历与今天的日历对比
		int _selectMonth = selectMonth + jumpMonth + compareMonth;
		// _selectMonth counts months from January of selectYear, so 13 is January of the next year
		// and 0 is December of the year before. Example: start 2023-11, compareMonth 4, jumpMonth
		// 0 gives 15, which becomes "2024-03".
		String _selectDay = null;

		// 如果选择能被12整除的月份
		if (_selectMonth % 12 == 0) {
			// For multiples of 12 the month is December: 24 gives 2023 + 2 - 1 = 2024 and "-12",
			// and 0 gives 2022-12 when selectYear is 2023.
			if (_selectMonth < 0) {
				_selectDay = (selectYear + _selectMonth / 12 - 1) + "-12";
			} else {
				_selectDay = (selectYear + _selectMonth / 12 - 1) + "-12";
			}

		} else {
			// 选择的月大于12
			if (_selectMonth > 12) {
				// Example: 15 gives year 2023 + 1 and month 15 % 12 = 3.
				_selectDay = (selectYear + _selectMonth / 12) + "-"
						+ CommonMethod.getZeroTime(_selectMonth % 12);
			} else if (_selectMonth <= 0) {
				// Java's remainder keeps the sign, so 12 is added back: -2 gives 2023 + 0 - 1 =
				// 2022 and month -2 + 12 = 10; -13 gives 2021 and month 11.
				_selectDay = (selectYear + _selectMonth / 12 - 1) + "-"
						+ CommonMethod.getZeroTime(_selectMonth % 12 + 12);
			} else {
				_selectDay = selectYear + "-" + CommonMethod.getZeroTime(_selectMonth);
			}

		}
		// Current year-month in the same padded form as _selectDay, for the comparison below.
		String _nowDay = current_year + "-" + CommonMethod.getZeroTime(current_month);
		ShowLog.i(TAG, "测试_selectDay = " + _selectDay);

		// A zero day difference means the start date captured at entry still matches the stored
		// start date, so no new date was submitted on this screen.
		if (CommonMethod.getSpendDay(saveMensesDate, userInfo.menstruationDate) == 0) {// 无重新提交
			// When CommonMethod.isBigMonth holds for the displayed month against the current
			// month, the month is computed; otherwise it is read from the rows saveDataToSqlite
			// cached.
			if (CommonMethod.isBigMonth(_selectDay, _nowDay)) {
				ShowLog.i(TAG, "直接计算");
				ShowLog.e(TAG, "averagecyc = " + averagecyc + ",averagemenses=" + averagemenses + ",selectMonth="
						+ selectMonth + ",jumpMonth+ compareMonth + 1=" + (jumpMonth + compareMonth + 1));
				womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses,
						jumpMonth + compareMonth + 1);
			} else {
				ShowLog.i(TAG, "从本地数据库获取");
				womenSafePeriods = getDataFromSqlite(_selectDay);
			}
		} else {// 重新提交后
			// After a new start date, the displayed month is compared against the latest menses
			// date instead, and past months are cached again from the new start.
			if (CommonMethod.isBigMonth(_selectDay, lastMensesDate)) {

				womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses,
						jumpMonth + compareMonth + 1);
				// 重新提交后将计算过后的日期月经日期改为最新提交月经起始时间
				saveDataToSqlite();
			} else {
				ShowLog.i(TAG, "从本地数据库获取");
				womenSafePeriods = getDataFromSqlite(_selectDay);
			}
		}

		// The adapter gets the updated jumpMonth so it labels and lays out the newly displayed
		// month.
		calV = new CalendarWomenGridViewAdapter(this, this.getResources(), jumpMonth, jumpYear, current_year,
				current_month, current_day, womenSafePeriods);
		calV.notifyDataSetChanged();
		gridView.setAdapter(calV);
		addTextGregorianCalendar(showHead, 1, false);// 设置标题
		flipper.removeAllViews();// 不清空出错
		flipper.addView(gridView, 0);
	}

	/**
	 * 添加文本内容显示在头布局
	 */
	public void addTextGregorianCalendar(TextView textView, int falg, Boolean isToday) {
		// Only falg 1 changes anything; the callers here pass false for isToday, which formats the
		// title from calV's year and month.
		StringBuffer textDate = new StringBuffer();
		textView.setBackgroundColor(0);

		// In this branch both halves of the title are the current year.
		if (isToday) {
			if (1 == falg) {
				showHeadRightBtn.setVisibility(View.VISIBLE);
				showHeadLeftBtn.setVisibility(View.VISIBLE);
				textView.setText(current_year + "-" + current_year);
			}
		} else {
			if (1 == falg) {
				showHeadRightBtn.setVisibility(View.VISIBLE);
				showHeadLeftBtn.setVisibility(View.VISIBLE);
				// DateUtil.changeTime reformats "yyyy-MM" into the localized year-month pattern;
				// if it throws, the stack trace is printed and the old title stays.
				try {
					textView.setText(DateUtil.changeTime("yyyy-MM", getString(R.string.date_title_year_month),
							calV.getShowYear() + "-" + calV.getShowMonth()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A horizontal travel of more than 60 pixels changes month: finger moving left (e.g. x 300 to
	 * 200, difference 100) goes to the next month, moving right goes to the previous one.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;
		if (e1.getX() - e2.getX() > 60.0F) {// 左滑
			jumpMonthChage(1);
		} else if (e1.getX() - e2.getX() < -60.0F) {// 右滑
			jumpMonthChage(2);
		} else {
			// Shorter swipes return false so the event is not reported as handled.
			result = false;
		}
		return result;
	}

	/**
	 * 将上个月至当前月份生成好的月经日期存入本地数据库
	 */
	private void saveDataToSqlite() {
		// Caches one row per month from the start month up to, but not including, the current
		// month; when compareMonth is 0 nothing is written.
		List<String> list;
		// Calendar index i + 1 is the month i months after the start month.
		for (int i = 0; i < compareMonth; i++) {// 不存下个月
			List<WomenSafePeriod> womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth,
					selectDay, averagecyc, averagemenses, i + 1);
			list = new ArrayList<String>();
			for (WomenSafePeriod womenSafePeriod : womenSafePeriods) {
				String periodStr = womenSafePeriod.dayNum + "-" + womenSafePeriod.flag + "-"
						+ womenSafePeriod.mensesTag;
				list.add(periodStr);
			}
			// Example: selectYear 2023, selectMonth 11, i = 2 gives year 2023 + 12 / 12 = 2024 and
			// month 12 % 12 + 1 = 1, so "2024-01".
			String yearMonth = (selectYear + (selectMonth + i - 1) / 12) + "-"
					+ CommonMethod.getZeroTime((selectMonth + i - 1) % 12 + 1);
			FemaleHistoryInfo femalHistoryInfo = new FemaleHistoryInfo();
			femalHistoryInfo.userId = userInfo.userId;
			// List.toString gives "[5-1-0, 6-1-0]"; stripping the brackets stores "5-1-0, 6-1-0",
			// one "day-flag-mensesTag" triple per day, which getDataFromSqlite splits on "," and
			// trims.
			femalHistoryInfo.femaleHis = list.toString().replace("[", "").replace("]", "");
			femalHistoryInfo.yearMonth = yearMonth;
			femalHistoryInfo.uploadTag = 0;
			BraceletSql.getInstance(WomenSafetyActivity.this).insertFemalePeriod(femalHistoryInfo);
		}
	}

	/**
	 * 将修改月经日期后生成的月经日期刷新本月
	 */
	private void updataToSql() {
		// Overwrites the cache row of the month calV shows with the current womenSafePeriods,
		// using the same triple format as saveDataToSqlite.
		List<String> list = new ArrayList<String>();
		for (WomenSafePeriod womenSafePeriod : womenSafePeriods) {
			String periodStr = womenSafePeriod.dayNum + "-" + womenSafePeriod.flag + "-" + womenSafePeriod.mensesTag;
			list.add(periodStr);
		}
		String yearMonth = calV.getShowYear() + "-"
				+ CommonMethod.getZeroTime(Integer.parseInt(calV.getShowMonth()));
		FemaleHistoryInfo femalHistoryInfo = new FemaleHistoryInfo();
		femalHistoryInfo.userId = userInfo.userId;
		femalHistoryInfo.femaleHis = list.toString().replace("[", "").replace("]", "");
		femalHistoryInfo.yearMonth = yearMonth;
		femalHistoryInfo.uploadTag = 0;
		BraceletSql.getInstance(WomenSafetyActivity.this).updateFemalePeriod(femalHistoryInfo);
	}

	/**
	 * 从本地数据库拿数据
	 */
	private List<WomenSafePeriod> getDataFromSqlite(String yearMonth) {
		// Reads by AppConstants.CUR_USER_ID and a "yyyy-MM" key, and returns an empty list, never
		// null, when there is no row.
		FemaleHistoryInfo femalHistoryInfo = BraceletSql.getInstance(this).getFemalPeriod(
				AppConstants.CUR_USER_ID, yearMonth);
		List<WomenSafePeriod> womenSafePeriods = new ArrayList<WomenSafePeriod>();
		if (femalHistoryInfo != null) {
			WomenSafePeriod womenSafePeriod;
			// Each comma-separated triple "day-flag-mensesTag" becomes one entry; a malformed
			// triple throws NumberFormatException from parseInt.
			String[] string = femalHistoryInfo.femaleHis.toString().split(",");
			for (String string2 : string) {
				womenSafePeriod = new WomenSafePeriod();
				womenSafePeriod.dayNum = Integer.parseInt(string2.split("-")[0].trim());
				womenSafePeriod.flag = Integer.parseInt(string2.split("-")[1].trim());
				womenSafePeriod.mensesTag = Integer.parseInt(string2.split("-")[2].trim());
				womenSafePeriods.add(womenSafePeriod);
			}
		}
		return womenSafePeriods;
	}

	/**
	 * 获取今天到下一次月经日期中间的天数
	 */
	private int getNextMensesday() {
		// Looks for the first menses date after today in this month, then next month, then the
		// month after, and returns the day gap, or 0 when none is found in those three months.
		ShowLog.i(TAG, "getNextMensesday````averagecyc = " + averagecyc + ",averagemenses=" + averagemenses);
		int nextDay = 0;
		WomenSafePeriod womenSafePeriod;
		List<WomenSafePeriod> womenSafePeriodNow = safePeriod.getCalendar(selectYear, selectMonth,
				selectDay, averagecyc, averagemenses, compareMonth + 1);
		for (int i = 0; i < womenSafePeriodNow.size(); i++) {
			womenSafePeriod = womenSafePeriodNow.get(i);
			if (womenSafePeriod.mensesTag == 3) {
				if (womenSafePeriod.dayNum > Integer.parseInt(sys_day)) {
					// Example: today is day 10 and the first later tag-3 day is 24, giving 14; a
					// tag-3 day equal to today is skipped.
					nextDay = womenSafePeriod.dayNum - Integer.parseInt(sys_day);
					break;
				}
			}
		}

		// 如果本月里获取的天数小于1，继续遍历下个月里数据
		if (nextDay < 1) {
			// Across a month boundary the gap is counted with CommonMethod.getSpendDay between
			// today and a built date instead of simple subtraction.
			List<WomenSafePeriod> womenSafePeriodNext = safePeriod.getCalendar(selectYear, selectMonth,
					selectDay, averagecyc, averagemenses, compareMonth + 2);
			String nextTime;
			for (WomenSafePeriod womenSafePeriod2 : womenSafePeriodNext) {
				if (womenSafePeriod2.mensesTag == 3) {
					// December rolls over to January of the next year, e.g. today 2024-12-28 and
					// day 5 gives "2025-01-05".
					if (current_month + 1 > 12) {
						nextTime = (current_year + 1) + "-01-"
								+ CommonMethod.getZeroTime(womenSafePeriod2.dayNum);
					} else {
						nextTime = current_year + "-" + (current_month + 1) + "-"
								+ CommonMethod.getZeroTime(womenSafePeriod2.dayNum);
					}
					String nowTime = DateUtil.getNowTime("yyyy-MM-dd");
					nextDay = CommonMethod.getSpendDay(nowTime, nextTime);
					break;
				}
			}

			// 如果从下个月里获取还天数小于1的情况,在后面一个月分里继续寻找月经天数
			if (nextDay < 1) {// 再推后一个月的
				// Only tried when next month also gave no positive gap.
				List<WomenSafePeriod> womenSafePeriodNextNext = safePeriod.getCalendar(selectYear,
						selectMonth, selectDay, averagecyc, averagemenses, compareMonth + 3);
				for (WomenSafePeriod womenSafePeriod3 : womenSafePeriodNextNext) {
					if (womenSafePeriod3.mensesTag == 3) {

						// November and December roll into the next year: current_month 11 gives
						// month 13 - 12 = 1.
						if (current_month + 2 > 12) {
							nextTime = (current_year + 1) + "-" + (current_month + 2 - 12) + "-"
									+ CommonMethod.getZeroTime(womenSafePeriod3.dayNum);
						} else {
							nextTime = current_year + "-" + (current_month + 2) + "-"
									+ CommonMethod.getZeroTime(womenSafePeriod3.dayNum);
						}

						String nowTime = DateUtil.getNowTime("yyyy-MM-dd");
						nextDay = CommonMethod.getSpendDay(nowTime, nextTime);
						break;
					}
				}
			}

		}
		return nextDay;
	}

	/** Whether the stored start date lies in the current year and month. */
	private boolean isMenstruationDateInThisMonth() {
		// Compares year and month only; the day of the start date is ignored.
		String[] date = userInfo.menstruationDate.split("-");
		return Integer.parseInt(date[0]) == Integer.parseInt(sys_year) && Integer.parseInt(date[1]) == Integer.parseInt(sys_month);
	}

	/**
	 * 获取本月和上一个月的本月最后一个最近的月经日期<br/>
	 * 
	 * 步骤： <br/>
	 * 1、如果月经起始日期在本月，那就是最近月经日期 <br/>
	 * 2、否则从本月的第一天开始遍历到今天 <br/>
	 * 3、本月找不到则依次遍历上个月、上上个月
	 */
	private String getLastMensesDate() {
		// Returns the latest menses date on or before today as an unpadded "year-month-day"
		// string, searching at most three months back, or null when none is found.
		String lastMensesDate = null;
		boolean isNowMonthFinish = false;
		// The year and month are compared. When the stored start date lies in the current month,
		// it is itself the latest menses date.
		if (isMenstruationDateInThisMonth()) {// 当前月就不去历遍
			lastMensesDate = userInfo.menstruationDate;
			ShowLog.e(TAG, " 本月是最近一次月经时间 lastMensesDate = " + lastMensesDate);
		} else {// 历遍
			List<WomenSafePeriod> womenSafePeriodNow = safePeriod.getCalendar(selectYear, selectMonth,
					selectDay, averagecyc, averagemenses, compareMonth + 1);//本月数据

			// Scans days 1 through today (entry i is day i + 1); each tag-3 day overwrites the
			// last, so with tag-3 days 3 and 4 and today 10 the result is day 4.
			for (int i = 0; i < Integer.parseInt(sys_day); i++) {//本月已经过去的日子
				if (womenSafePeriodNow.get(i).mensesTag == 3) {// 在本月
					lastMensesDate = current_year + "-" + current_month + "-" + womenSafePeriodNow.get(i).dayNum;
					ShowLog.e(TAG, "遍历查询本月 lastMensesDate = " + lastMensesDate);
					isNowMonthFinish = true;
				}
			}
			// Last month is scanned in full and its last tag-3 day wins, since every day there is
			// already past.
			if(!isNowMonthFinish){
				// 本月获取不到最近月经日，去上一个月里获取
				List<WomenSafePeriod> womenSafePeriodLast = safePeriod.getCalendar(selectYear,
						selectMonth, selectDay, averagecyc, averagemenses, compareMonth);
				for (WomenSafePeriod womenSafePeriod : womenSafePeriodLast) {
					if (womenSafePeriod.mensesTag == 3) {

						// In January the previous month is December of last year.
						if (current_month > 1) {
							lastMensesDate = current_year + "-" + (current_month - 1) + "-"
											+ womenSafePeriod.dayNum;
						} else {
							lastMensesDate = (current_year - 1) + "-12-"
									+ womenSafePeriod.dayNum;
						}
						ShowLog.e(TAG, "遍历查询上一个月 lastMensesDate = " + lastMensesDate);
					}
				}
			}

			// Two months back: months 3 to 12 subtract 2, while February maps to 12 and January to
			// 11 of last year (current_month + 10).
			if (lastMensesDate == null) {// 本月和上一个月都获取不到最近月经日，去上上个月里获取
				List<WomenSafePeriod> womenSafePeriodLast = safePeriod.getCalendar(selectYear,
						selectMonth, selectDay, averagecyc, averagemenses, compareMonth - 1);
				for (WomenSafePeriod womenSafePeriod : womenSafePeriodLast) {
					if (womenSafePeriod.mensesTag == 3) {
						// current_month - 1 > 1 means current_month is 3 or more.
						if (current_month - 1 > 1) {
							lastMensesDate = current_year + "-" + (current_month - 2) + "-"
											+ womenSafePeriod.dayNum;
						} else {
							lastMensesDate = (current_year - 1) + "-" + (current_month + 10) + "-"
									+ womenSafePeriod.dayNum;
						}
						ShowLog.e(TAG, "遍历查询上上个月 lastMensesDate = " + lastMensesDate);
					}
				}
			}
		}

		return lastMensesDate;
	}

	/**
	 * 获取最近一次月经之前的那一次月经日期<br/>
	 * 
	 * 依次在本月、上个月、上上个月中查找
	 */
	private String getLastLastMensesDate(String lastMensesDate) {
		// Returns the menses date before lastMensesDate, or null; every date found is also stored
		// in Remember under userId + "lastLastMensesDate" so later calls can reuse it.
		String lastLastMensesDate = null;// 上上次月经日期
		if (lastMensesDate != null) {
			// When the start date lies in this month, no scan is done and the value stored in
			// Remember by an earlier call is returned.
			if (isMenstruationDateInThisMonth()) {// 当前月就不去历遍
				lastLastMensesDate = Remember.getString(userInfo.userId + "lastLastMensesDate", "");
				ShowLog.e(TAG, "上上一次月经时间 = " + lastLastMensesDate);
			} else {// 历遍
				String[] lastMensesStr = lastMensesDate.split("-");// 上次月经日期
				int lastMesnsesYear = Integer.parseInt(lastMensesStr[0]);// 上次月经日期年
				int lastMesnsesMonth = Integer.parseInt(lastMensesStr[1]);// 上次月经日期月
				int lastMesnsesDay = Integer.parseInt(lastMensesStr[2]);// 上次月经日期天
				// 如果查询查询看上次月经到今天有没有月经天
				List<WomenSafePeriod> womenSafePeriodNow;
				List<WomenSafePeriod> womenSafePeriod;
				boolean isLastLastmensesGet = false;
				// Only the month numbers are compared, not the years.
				if (lastMesnsesMonth == Integer.parseInt(sys_month)) {// 如果上次月经在本月
					womenSafePeriodNow = safePeriod.getCalendar(selectYear, selectMonth, selectDay,
							averagecyc, averagemenses, compareMonth + 1);
					// Scans days before the latest menses day (entry i is day i + 1); the last
					// tag-3 day before it wins, e.g. latest day 20 with a tag-3 day 4 gives day 4.
					for (int i = 0; i < lastMesnsesDay - 1; i++) {// 遍历看下本月看有没有月经
						if (womenSafePeriodNow.get(i).mensesTag == 3) {
							lastLastMensesDate = lastMesnsesYear + "-" + lastMesnsesMonth + "-" + (i + 1);
							// 上一次月经的上一次月经天在本月
							Remember.putString(userInfo.userId + "lastLastMensesDate", lastLastMensesDate);
							isLastLastmensesGet = true;
							ShowLog.e(TAG, "上上一次月经时间在本月 = " + lastLastMensesDate);
						}
					}
					if (!isLastLastmensesGet) {// 如果本月没有
						isLastLastmensesGet = false;
						womenSafePeriod = safePeriod.getCalendar(selectYear, selectMonth, selectDay,
								averagecyc, averagemenses, compareMonth);
						for (int i = 0; i < womenSafePeriod.size(); i++) {// 遍历上一个月的上次月经到最后看有没有月经
							if (womenSafePeriod.get(i).mensesTag == 3) {
								// DateUtil.addDate shifts the "yyyy-M" month of the latest menses
								// date back by one, and the tag-3 day from the previous month's
								// calendar is appended.
								lastLastMensesDate = DateUtil.addDate("yyyy-M", lastMesnsesYear + "-" + lastMesnsesMonth, "MM", -1) + "-" + (i + 1);
								// 上一次月经在上个月而本次月经在本月
								isLastLastmensesGet = true;
								Remember.putString(userInfo.userId + "lastLastMensesDate", lastLastMensesDate);
								ShowLog.e(TAG, "上上一次月经时间在上个月 = " + lastLastMensesDate);
							}
						}
					}
					// Still nothing, so two months back is scanned, shifting the month by -2.
					if (!isLastLastmensesGet) {// 如果上个月也没有
						isLastLastmensesGet = false;
						womenSafePeriod = safePeriod.getCalendar(selectYear, selectMonth, selectDay,
								averagecyc, averagemenses, compareMonth - 1);
						for (int i = 0; i < womenSafePeriod.size(); i++) {// 遍历上上个月看有没有月经
							if (womenSafePeriod.get(i).mensesTag == 3) {
								lastLastMensesDate = DateUtil.addDate("yyyy-M", lastMesnsesYear + "-" + lastMesnsesMonth, "MM", -2) + "-" + (i + 1);
								// 上一次月经在上上个月而本次月经在本月
								Remember.putString(userInfo.userId + "lastLastMensesDate", lastLastMensesDate);
								ShowLog.e(TAG, "上上一次月经时间在上上个月 = " + lastLastMensesDate);
							}
						}
					}

				}
				// 最近月经日期在上个月
				if (!isLastLastmensesGet) {
					// Handles a latest menses date exactly one month before today, measured as a
					// difference of month numbers (3 minus 2 is 1).
					isLastLastmensesGet = false;
					if ((Integer.parseInt(sys_month) - lastMesnsesMonth) != 1) {
					} else {
						womenSafePeriod = safePeriod.getCalendar(selectYear, selectMonth, selectDay,
								averagecyc, averagemenses, compareMonth);
						for (int i = 0; i < womenSafePeriod.size(); i++) {// 遍历上一个月的上次月经到最后看有没有其他月经
							if (womenSafePeriod.get(i).mensesTag == 3) {
								String lastMesnese = lastMesnsesYear + "-" + lastMesnsesMonth + "-" + (i + 1);
								// The tag-3 day that is the latest menses date itself is skipped;
								// any other tag-3 day in that month is taken, the last one
								// winning.
								if (DateUtil.compareDate("yyyy-MM-dd", lastMesnese, lastMensesDate) == 0) {// 如果是同一天那就是续写的月经天
									isLastLastmensesGet = false;
								} else {
									lastLastMensesDate = lastMesnsesYear + "-" + lastMesnsesMonth + "-" + (i + 1);
									Remember.putString(userInfo.userId + "lastLastMensesDate", lastLastMensesDate);
									isLastLastmensesGet = true;
									ShowLog.e(TAG, "上上一次月经时间在上个月 = " + lastLastMensesDate);
								}
							}
						}
						if (!isLastLastmensesGet) {
							womenSafePeriod = safePeriod.getCalendar(selectYear, selectMonth, selectDay,
									averagecyc, averagemenses, compareMonth - 1);
							for (int i = 0; i < womenSafePeriod.size(); i++) {// 遍历上上个月
								if (womenSafePeriod.get(i).mensesTag == 3) {
									// lastMensesDate already lies one month back, so shifting its
									// month by -1 lands two months before today, matching the
									// compareMonth - 1 calendar.
									lastLastMensesDate = DateUtil.addDate("yyyy-M", lastMesnsesYear + "-" + lastMesnsesMonth, "MM", -1) + "-" + (i + 1);
									Remember.putString(userInfo.userId + "lastLastMensesDate", lastLastMensesDate);
									ShowLog.e(TAG, "上上一次月经时间在上上个月 = " + lastLastMensesDate);
								}
							}
						}

					}
				}

				// 最近月经日期在上上个月
				if (!isLastLastmensesGet) {
					isLastLastmensesGet = false;
					// Handles a latest menses date exactly two month numbers before today; any
					// tag-3 day in that month other than the latest date itself is taken.
					if ((Integer.parseInt(sys_month) - lastMesnsesMonth) != 2) {
					} else {
						womenSafePeriod = safePeriod.getCalendar(selectYear, selectMonth, selectDay,
								averagecyc, averagemenses, compareMonth - 1);
						for (int i = 0; i < womenSafePeriod.size(); i++) {// 遍历上上个月的上次月经到最后看有没有其他月经
							if (womenSafePeriod.get(i).mensesTag == 3) {
								String lastMesnese = lastMesnsesYear + "-" + lastMesnsesMonth + "-" + (i + 1);
								if (DateUtil.compareDate("yyyy-MM-dd", lastMesnese, lastMensesDate) != 0) {// 如果是同一天那就是续写的月经天
									lastLastMensesDate = lastMesnsesYear + "-" + lastMesnsesMonth + "-" + (i + 1);
									Remember.putString(userInfo.userId + "lastLastMensesDate", lastLastMensesDate);
									ShowLog.e(TAG, "上上一次月经时间在上上个月 = " + lastLastMensesDate);
								}
							}
						}

					}
				}

			}
		}

		return lastLastMensesDate;
	}

	/**
	 * 获取本月里新生成的月经日历：指定日期之前沿用旧数据，之后使用重新计算的数据
	 */
	private List<WomenSafePeriod> getThisMonthMensesPeriod(String nowDate,
			List<WomenSafePeriod> oldWomenSafePeriod) {
		// Merges two calendars for the current month: days before nowDate's day come from
		// oldWomenSafePeriod, the rest from a fresh computation, which also replaces the
		// womenSafePeriods field.
		List<WomenSafePeriod> nowWomenSafePeriod = new ArrayList<>(); // 本月的日历
		womenSafePeriods = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc,
				averagemenses, compareMonth + 1);
		// Example: nowDate day 15 copies old entries 0 to 13, which are days 1 to 14.
		for (int i = 0; i < Integer.parseInt(nowDate.split("-")[2]) - 1; i++) {// 真实数据数
			nowWomenSafePeriod.add(oldWomenSafePeriod.get(i));
		}
		int myMonthDay = DateUtil.getDaysOfMonth("yyyy-M", sys_year + "-" + sys_month);// 本月多少天
		// Continues from the same index to the month length from DateUtil.getDaysOfMonth, e.g.
		// entries 14 to 29 for days 15 to 30 of a 30-day month.
		for (int i = Integer.parseInt(nowDate.split("-")[2]) - 1; i < myMonthDay; i++) {
			nowWomenSafePeriod.add(womenSafePeriods.get(i));
		}
		return nowWomenSafePeriod;
	}

}

/*
 * Shows the details of a single environment reading passed in the "data" intent extra. The header
 * shows the test time, temperature, humidity, and either pressure or altitude, depending on the
 * stored setting. Below it, a fixed three-item list explains each quantity. Settings are read in
 * preInitView, and initEvent then fills the views and attaches the list adapter.
 */
package com.zenmeno.bracelet.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.EnvironmentData;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.view.XRTextView;

import java.util.ArrayList;
import java.util.List;

/**
  * 环境监测详情
  */
public class EnvironmentDetailActivity extends BaseActivity {
	private EnvironmentData environmentData;
	private ListView listView;
	private TextView detectTime;// 监测时间
	private TextView temperature;// 温度
	private TextView humidity;// 湿度
	private TextView pressure;// 气压
	private XRTextView environmentResultTv;

	private List<DetailItemBean> mDatas = new ArrayList<DetailItemBean>();
	private int unitTag = 1;
	/**
	 * Overwritten in preInitView, where any stored value other than 1 or 2 becomes 1.
	 */
	private int preAltType = 2;

	@Override
	protected int getResId() {
		return R.layout.bracelet_result_main;
	}

	@Override
	protected void preInitView() {
		// initEvent dereferences this reading without a check, so the extra is required.
		environmentData = (EnvironmentData) getIntent().getSerializableExtra("data");
		unitTag = BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
		preAltType = BraceletSql.getInstance(mContext).getPreAltType(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
		if (1 != preAltType && 2 != preAltType) {
			preAltType = 1;
		}
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		baseHead.setBackgroundResource(R.color.bracelet_detail_bg);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setTextColor(getResources().getColor(R.color.bracelet_detail_title_textcolor));
		View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_detail_environment_header, null);
		detectTime = (TextView) headerView.findViewById(R.id.detect_time);
		temperature = (TextView) headerView.findViewById(R.id.temperature);
		// Only the unit label changes here; the temperature value is shown as it arrives in the
		// extra.
		if(2 == unitTag){
			((TextView) headerView.findViewById(R.id.temperature_unit)).setText(R.string.temperature_british);
		}
		humidity = (TextView) headerView.findViewById(R.id.humidity);
		pressure = (TextView) headerView.findViewById(R.id.pressure);
		// In altitude mode the value in press is displayed under altitude labels.
		if(2 == preAltType){
			((TextView) headerView.findViewById(R.id.pressure_name)).setText(R.string.altitude_name);
			((TextView) headerView.findViewById(R.id.pressure_unit)).setText(R.string.altitude);
		}
		environmentResultTv = (XRTextView) headerView.findViewById(R.id.environment_result_dec);
		listView.addHeaderView(headerView);
	}

	@Override
	protected void initViewListener() {
	}

	@Override
	protected void initEvent() {
		showHead.setText(R.string.detail);
		try {
			// Reformats the "yyyy-MM-dd HH:mm:ss" stamp with the localized detail pattern; on a
			// parse error the time stays empty.
			detectTime.setText(DateUtil.changeTime("yyyy-MM-dd HH:mm:ss", getString(R.string.date_detail_test_time),
					environmentData.testTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The temperature is rounded to a whole number to match the list in the day view.
		temperature.setText("" + Math.round(environmentData.temperature));
		humidity.setText("" + environmentData.humidity);
		// Matches the day view's formatting: altitude uses the one-argument formatNum, and
		// pressure uses one decimal.
		if(2 == preAltType){
			pressure.setText(TextUtil.formatNum(environmentData.press));
		}else{
			pressure.setText(TextUtil.formatNum(environmentData.press, 1));
		}
		environmentResultTv.setText(getEnvironmentResultString(environmentData.temperature, environmentData.humidity));
		initDatas();
		listView.setAdapter(new QuickAdapter<DetailItemBean>(getApplicationContext(), R.layout.bracelet_detail_show_item, mDatas) {

			@Override
			protected void convert(BaseAdapterHelper helper, DetailItemBean item) {
				helper.setText(R.id.detail_title, item.getTitleResId())
						.setTextColor(R.id.detail_title, getResources().getColor(R.color.bracelet_result_environment_number))
						.setText(R.id.detail_dec, item.getDecResId()).setBackgroundRes(R.id.shape_rectangle, R.drawable.shape_rectangle_blue);
			}
		});
		// Row separation comes from each item's shape_rectangle background, so the list divider is
		// removed.
		listView.setDividerHeight(0);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Pairs a string resource title with a string resource description for one explanation row.
	 */
	private class DetailItemBean {
		private int titleResId;
		private int decResId;

		public DetailItemBean(int titleResId, int decResId) {
			this.titleResId = titleResId;
			this.decResId = decResId;
		}

		public int getTitleResId() {
			return titleResId;
		}

		public void setTitleResId(int titleResId) {
			this.titleResId = titleResId;
		}

		public int getDecResId() {
			return decResId;
		}

		public void setDecResId(int decResId) {
			this.decResId = decResId;
		}

	}

	/**
	 * Appends three rows (temperature, humidity, then pressure or altitude) and is called once
	 * from initEvent.
	 */
	private void initDatas() {
		DetailItemBean bean = null;
		bean = new DetailItemBean(R.string.temperature_name, R.string.detail_temperature_dec);
		mDatas.add(bean);
		bean = new DetailItemBean(R.string.humidity_name, R.string.detail_humidity_dec);
		mDatas.add(bean);
		// Since preAltType is clamped to 1 or 2, one of these branches always replaces the
		// humidity bean before the third add.
		if(1 == preAltType){
			bean = new DetailItemBean(R.string.airPressure_name, R.string.detail_pressure_dec);
		}else if(2 == preAltType){
			bean = new DetailItemBean(R.string.altitude_name, R.string.detail_altitude_dec);
		}
		mDatas.add(bean);
	}

	/**
	 * 当前环境检测结果描述
	 * 
	 * @param temperature
	 * @param humidity
	 * @return String
	 */
	private String getEnvironmentResultString(float temperature, int humidity) {
		if(2 == unitTag){
			temperature = Math.round(CommonMethod.transferBritishToMetric(4, temperature));
		}
		return "";
	}
}

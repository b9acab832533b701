/*
 * Shows one heart-rate reading that arrives in the launching Intent. A header view holds the test
 * time, the rate and the surface temperature with their unit labels, and the list below it holds
 * fixed explanatory rows. preInitView reads the HeartRateData extra and the user's unit setting
 * from the database. initView inflates the header and picks the temperature unit text. initEvent
 * fills the header and attaches the adapter, so the data and the header views must exist before it
 * runs.
 */
package com.zenmeno.bracelet.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.view.XRTextView;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class description:心率详情页面
 */
public class HeartRateDetailActivity extends BaseActivity {

    /**
     * Reading to display, taken from the "data" extra; initEvent reads its fields directly, so the
     * launching Intent must carry it.
     */
    private HeartRateData heartRateData;
    /**
     * Rows for the list below the header; initDatas appends to this list, so each call adds two
     * more rows.
     */
    private List<DetailItemBean> mDatas = new ArrayList<DetailItemBean>();
    /**
     * Unit setting for the current user and account; the value 2 swaps the temperature unit label
     * in initView.
     */
    private int unitTag;

    private TextView detectTime;
    private TextView rate;
    private TextView rateUnitTxt;
    private TextView surfaceTem;
    private TextView surfaceTemUnit;
    private XRTextView heartrateResult;
    private ListView listView;

    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main;
    }

    @Override
    protected void preInitView() {
        heartRateData = (HeartRateData) getIntent().getSerializableExtra("data");
        unitTag = BraceletSql.getInstance(mContext).getUnit(AppConstants.CUR_USER_ID,AppConstants.CUR_ACCOUNT_ID);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);

        baseHead.setBackgroundResource(R.color.bracelet_detail_bg);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setTextColor(getResources().getColor(R.color.bracelet_detail_title_textcolor));

        // Inflated without a parent because it is handed to the ListView as a header rather than
        // attached directly.
        View headerView = LayoutInflater.from(this).inflate(R.layout.bracelet_detail_rate_header, null);
        detectTime = (TextView) headerView.findViewById(R.id.detect_time);

        rate = (TextView) headerView.findViewById(R.id.rate);

        surfaceTem = (TextView) headerView.findViewById(R.id.surface_tem);
        heartrateResult = (XRTextView) headerView.findViewById(R.id.rate_dec);

        rateUnitTxt = (TextView) headerView.findViewById(R.id.rateUnitTxt);
        surfaceTemUnit = (TextView) headerView.findViewById(R.id.surface_tem_unit);
        // unit 2: British units
        if(2 == unitTag){
            surfaceTemUnit.setText(R.string.temperature_british);
        }

        // The header is added here, ahead of setAdapter in initEvent, which older platform
        // versions require for ListView headers.
        listView.addHeaderView(headerView);
    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void initEvent() {
        showHead.setText(R.string.detail);
        // A failure while reformatting testTime is only logged, leaving the time view with its
        // layout text while the rest of the page still fills in.
        try {
            detectTime.setText(DateUtil.changeTime("yyyy-MM-dd HH:mm:ss",
                    getString(R.string.date_detail_test_time), heartRateData.testTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A size of 0 is shown as "F" with both unit labels hidden; any other value is shown as a
        // number with the labels visible, e.g. size 72 shows "72" followed by the rate unit.
        if( heartRateData.size == 0){
            rate.setText("F");
            rateUnitTxt.setVisibility(View.GONE);
            surfaceTem.setText("F");
            surfaceTemUnit.setVisibility(View.GONE);
        }else {
            rate.setText(""+heartRateData.size);
            rateUnitTxt.setVisibility(View.VISIBLE);
            surfaceTem.setText(""+heartRateData.surfaceTem);
            surfaceTemUnit.setVisibility(View.VISIBLE);
        }

        heartrateResult.setText(getHearteateResult(heartRateData.size,heartRateData.surfaceTem));

        initDatas();

        // Each row binds its two string resource ids to the title and description views; the
        // header added in initView stays above these rows.
        listView.setAdapter(new QuickAdapter<DetailItemBean>(getApplicationContext(), R.layout.bracelet_detail_show_item, mDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, DetailItemBean item) {
                helper.setText(R.id.detail_title, item.getTitleResId())
                        .setText(R.id.detail_dec, item.getDecResId());
            }
        });

        // Divider height 0 removes the separator lines between the rows.
        listView.setDividerHeight(0);

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Adds the heart-rate row and then the surface temperature row, which is the order they appear
     * under the header.
     */
    private void initDatas() {
        //心率
        DetailItemBean bean = new DetailItemBean(R.string.heartRate, R.string.detail_rate_dec);
        mDatas.add(bean);
        //表面温度
        DetailItemBean bean1 = new DetailItemBean(R.string.detail_surftem_title, R.string.detail_bodytem_dec);
        mDatas.add(bean1);
    }


    private String getHearteateResult(int heartrate,float surfTemp){

        if( 2 == unitTag ){
            surfTemp = CommonMethod.transferBritishToMetric(4,surfTemp);
        }
        String res = "";

        return res;
    }

    /**
     * Pairs a title string resource with a description string resource for one list row.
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
}

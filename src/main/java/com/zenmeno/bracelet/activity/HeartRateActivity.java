/*
 * Shows one day of heart-rate and surface-temperature readings for the current user as a chart and
 * a list. preInitView reads the requested tab, sets the day title to today and reads the unit
 * setting, then loads that day from BraceletSql. initView and initEvent build the header, the
 * radio tabs and the list adapter. The header arrows move the shown day through changeTestTime,
 * which reloads the data, rebuilds the list rows and redraws the chart; the radio tabs only change
 * checkedTag and redraw the chart. testTimeTitle, heartRateDatas, heartRateExtendInfo, checkedTag
 * and unitTag are shared by these paths, and when unitTag is 2 the temperatures are converted
 * after each load, before the list and chart are built.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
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

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.HeartRateExtendInfo;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.ActivityLifecycle;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.TextUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.utils.chart.HeartRateChartUtil;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HeartRateActivity extends BaseActivity {

    private ListView listView;
    private ImageView baseEnter_temp;
    /**
     * Stays null until initEvent runs, which is why refreshAllDatas checks it before pushing rows.
     */
    private QuickAdapter<Bean> adapter;
    /**
     * Backing list for the adapter; initListViewDatas clears and refills this same instance rather
     * than replacing it.
     */
    private List<Bean> listViewDatas = new ArrayList<>();
    /**
     * Rows for the shown day, replaced on every refreshAllDatas; when unitTag is 2 their
     * temperatures are converted in place right after loading.
     */
    private List<HeartRateData> heartRateDatas;
    private HeartRateChartUtil mLineUtils;
    private LinearLayout chartLinearLayout;
    private RadioGroup typeSelect;
    private RadioButton heartRate, surfaceTemperature;
    private RelativeLayout chartHeaderRelativeLayout;
    /**
     * 0 selects heart rate and 1 selects surface temperature; it indexes yAxisTitle and is handed
     * to HeartRateChartUtil.
     */
    private int checkedTag = 0;
    /**
     * Indexed by checkedTag; entry 1 is swapped for the British temperature label in preInitView
     * when unitTag is 2.
     */
    private int[] yAxisTitle = new int[]{R.string.cycles_per_minute, R.string.temperature};

    /**
     * The shown day in testTimeTitleFormat; refreshAllDatas parses it back and changeTestTime
     * steps it, so it must always hold that format.
     */
    private String testTimeTitle;
    private String testTimeTitleFormat = BraceletApp.getInstance().getResources().getString(R.string.date_title_year_month_day);

    /**
     * Only the value 2 changes behaviour: it switches temperature labels and triggers the
     * metric-to-British conversion.
     */
    private int unitTag;//系统单位切换
    private HeartRateExtendInfo heartRateExtendInfo;

    @Override
    protected int getResId() {
        return R.layout.bracelet_result_main;
    }

    @Override
    protected void preInitView() {
        // A missing "type" extra defaults to 0, the heart-rate tab.
        checkedTag = getIntent().getIntExtra("type", 0);
        testTimeTitle = DateUtil.convertDateToString(testTimeTitleFormat, new Date());
        // Read before refreshAllDatas because the conversion step inside it depends on unitTag.
        unitTag = BraceletSql.getInstance(mContext).getUnit(Remember.getLong("current_user_id", 0), Remember.getLong("current_account_id", 0));
        if (2 == unitTag) {
            yAxisTitle[1] = R.string.temperature_british;
        }
        // When the adapter does not exist yet, this only loads data and fills listViewDatas, which
        // the adapter picks up when initEvent creates it.
        refreshAllDatas();
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_heartRate_bg));
        baseEnter_temp = (ImageView) findViewById(R.id.baseEnter_temp);
        baseEnter_temp.setVisibility(View.VISIBLE);
        baseEnter_temp.setImageResource(R.drawable.act_bar_details_dark);
        listView = (ListView) findViewById(R.id.list_view);
        // Inflated with no parent and then added by hand into head_View below.
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.bracelet_result_header, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.bracelet_chart_heartRate_bg));
        typeSelect = (RadioGroup) headerView.findViewById(R.id.date_mode_select);
        heartRate = (RadioButton) headerView.findViewById(R.id.date_mode_day);
        surfaceTemperature = (RadioButton) headerView.findViewById(R.id.date_mode_month);
        chartLinearLayout = (LinearLayout) headerView.findViewById(R.id.chart_ll);

        // Column header showing the units of both list columns; the temperature unit is
        // overwritten when unitTag is 2.
        View itemHeaderView = LayoutInflater.from(this).inflate(R.layout.bracelet_result_item_heart_header,null);
        ((TextView)itemHeaderView.findViewById(R.id.heart_rate_unit)).setText("(" + getString(R.string.cycles_per_minute) + ")");
        ((TextView)itemHeaderView.findViewById(R.id.surface_tem_unit)).setText("(" + getString(R.string.temperature) + ")");
        if (2 == unitTag) {
            ((TextView)itemHeaderView.findViewById(R.id.surface_tem_unit)).setText("(" + getString(R.string.temperature_british) + ")");
        }
        LinearLayout itemHeader = (LinearLayout) (headerView.findViewById(R.id.item_header));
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
        typeSelect
                .setOnCheckedChangeListener(groupCheckedChangeListener);
    }

    @Override
    protected void initEvent() {
        showHeadLeftBtn.setVisibility(View.VISIBLE);
        showHead.setText(testTimeTitle);
        baseEnter.setVisibility(View.VISIBLE);
        heartRate.setText(R.string.heartRate);
        heartRate.setTextColor(getResources().getColorStateList(
                R.drawable.navbtn_rdobtn_heartrate_textcolor_selector));
        surfaceTemperature.setText(R.string.surface_temperature);
        surfaceTemperature.setTextColor(getResources().getColorStateList(
                R.drawable.navbtn_rdobtn_heartrate_textcolor_selector));
        // Only 0 and 1 map to a tab.
        if (checkedTag == 0) {
            heartRate.setChecked(true);
        } else if (1 == checkedTag) {
            surfaceTemperature.setChecked(true);
        }

        // Each Bean fills one row: time label, heart-rate text and temperature text, with the row
        // arrow hidden.
        adapter = new QuickAdapter<Bean>(getApplicationContext(), R.layout.bracelet_result_item_heartrate, listViewDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.date, item.title)
                        .setText(R.id.heart_rate_desc, item.heartRateDesc)
                        .setText(R.id.surface_tem_desc, item.surfaceTemDesc)
                        .setVisible(R.id.right_arrow, View.GONE);
            }
        };

        listView.setAdapter(adapter);
    }

    private RadioGroup.OnCheckedChangeListener groupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the group's current selection instead of checkedId; any other id leaves
            // checkedTag unchanged.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.date_mode_day:
                    checkedTag = 0;
                    break;
                case R.id.date_mode_month:
                    checkedTag = 1;
                    break;
            }

            // The list shows both values at once, so only the chart needs rebuilding on a tab
            // change.
            refreshChartViews();
        }
    };

    @Override
    protected void onStart() {
        // Redraws from whatever data is currently loaded each time the activity becomes visible.
        refreshChartViews();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showHead_left_btn:
                // Left steps one day back, right one day forward.
                changeTestTime(-1);
                break;
            case R.id.showHead_right_btn:
                changeTestTime(1);
                break;
            case R.id.baseEnter:
                // Sharing starts only with network access and when the click is not a fast double
                // click; the button stays unclickable until the share callback re-enables it.
                if (!CommonMethod.isNetworkAccessiable(mContext)) {
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                } else if (!CommonMethod.isFastDoubleClick()) {
                    baseEnter.setClickable(false);
                    //开始分享操作
                    new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                        @Override
                        public void onShareComplete() {
                            baseEnter.setClickable(true);
                        }
                    }, 1);
                }
                break;
            case R.id.baseEnter_temp:
                // The help text follows the selected tab.
                if (checkedTag == 1) {
                    showNoticeDialog(R.array.surfaceTem_content, getResources().getString(R.string.surface_temperature));
                } else {
                    showNoticeDialog(R.array.heart_content, getResources().getString(R.string.heart_rate));
                }
                break;
        }
    }

    /**
     * content is a string-array resource id; the dialog ignores outside touches, and cancelling it
     * also dismisses any progress dialog.
     */
    private void showNoticeDialog(int content, String titleName) {
        String[] strArray = getResources().getStringArray(content);
        DescriptionDialog myDialog = new DescriptionDialog(this, strArray, titleName);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ActivityLifecycle.getInstance().popAllUpActivity(HeartRateActivity.class);
    }

    /**
     * One list row: the "HH:mm" time label plus the two styled value texts.
     */
    private class Bean {
        public String title;
        public SpannableStringBuilder heartRateDesc;
        public SpannableStringBuilder surfaceTemDesc;

        public Bean(String title, SpannableStringBuilder heartRateDesc, SpannableStringBuilder surfaceTemDesc) {
            this.title = title;
            this.heartRateDesc = heartRateDesc;
            this.surfaceTemDesc = surfaceTemDesc;
        }
    }

    /**
     * Rebuilds listViewDatas from heartRateDatas. Zero values are shown as "F", and the text
     * colour depends on the reading: rows with measureType 1 or a time off the whole hour use
     * bracelet_result_text_nomal, and other rows use bracelet_result_heartRate_number.
     */
    private void initListViewDatas() {
        listViewDatas.clear();
        String decFormat = getString(R.string.heartrate_item_dec);
        for (HeartRateData heartRateData : heartRateDatas) {
            SpannableStringBuilder fontStyleBuilder1;
            SpannableStringBuilder fontStyleBuilder2;
            // Both values go through one format string, which is split on "~"; the text before it
            // becomes the heart-rate cell and the text after it the temperature cell, so the
            // format must contain a "~".
            String[] temp = String.format(decFormat, heartRateData.size + "", heartRateData.surfaceTem + "").split("~");
            // Selects the normal-colour branch; a whole-hour reading whose measureType is not 1
            // falls to the else branch.
            if (1 == heartRateData.measureType
                    || !DateUtil.isWholePointTime("yyyy-MM-dd HH:mm:ss", heartRateData.testTime)) {
                // A size of 0 means no heart-rate value, so "F" is shown in its place.
                if (heartRateData.size == 0) {
                    fontStyleBuilder1 = TextUtil.formatStringColor("F",
                            getResources().getColor(R.color.bracelet_result_text_nomal), new String[]{"F"});
                } else {
                    fontStyleBuilder1 = TextUtil.formatStringColor(temp[0],
                            getResources().getColor(R.color.bracelet_result_text_nomal),
                            new String[]{heartRateData.size + ""
                            });
                }
                if (heartRateData.surfaceTem == 0) {
                    fontStyleBuilder2 = TextUtil.formatStringColor("F",
                            getResources().getColor(R.color.bracelet_result_text_nomal), new String[]{"F"});
                } else {
                    fontStyleBuilder2 = TextUtil.formatStringColor(temp[1],
                            getResources().getColor(R.color.bracelet_result_text_nomal),
                            new String[]{heartRateData.surfaceTem + ""
                            });
                }
            } else {
                // Same zero checks as above, but in the number colour; temp entries are
                // overwritten with "F" before they are styled.
                if (heartRateData.size == 0) {
                    temp[0] = "F";
                    fontStyleBuilder1 = TextUtil.formatStringColor(temp[0],
                            getResources().getColor(R.color.bracelet_result_heartRate_number), new String[]{"F"});
                    if (heartRateData.surfaceTem == 0) {
                        temp[1] = "F";
                        fontStyleBuilder2 = TextUtil.formatStringColor(temp[1],
                                getResources().getColor(R.color.bracelet_result_heartRate_number), new String[]{"F"});
                    } else {
                        fontStyleBuilder2 = TextUtil.formatStringColor(temp[1],
                                getResources().getColor(R.color.bracelet_result_heartRate_number),
                                new String[]{heartRateData.surfaceTem + ""
                                });
                    }

                } else {
                    fontStyleBuilder1 = TextUtil.formatStringColor(temp[0],
                            getResources().getColor(R.color.bracelet_result_heartRate_number),
                            new String[]{heartRateData.size + ""
                            });
                    if (heartRateData.surfaceTem == 0) {
                        temp[1] = "F";
                        fontStyleBuilder2 = TextUtil.formatStringColor(temp[1],
                                getResources().getColor(R.color.bracelet_result_heartRate_number), new String[]{"F"});
                    } else {
                        fontStyleBuilder2 = TextUtil.formatStringColor(temp[1],
                                getResources().getColor(R.color.bracelet_result_heartRate_number),
                                new String[]{heartRateData.surfaceTem + ""
                                });
                    }

                }
            }
            // testTime is expected as "yyyy-MM-dd HH:mm:ss", so chars 11 to 16 of a time part
            // "08:30:15" give the label "08:30".
            Bean bean = new Bean(heartRateData.testTime.substring(11, 16), fontStyleBuilder1, fontStyleBuilder2);
            listViewDatas.add(bean);
        }
    }

    //获取更早之前|之后的数据
    private void changeTestTime(int val) {
        // Shifts the day by val days, which is -1 or 1 from onClick.
        testTimeTitle = DateUtil.addDate(testTimeTitleFormat, testTimeTitle, "dd", val);
        showHead.setText(testTimeTitle);
        // Hides the forward arrow once the shown day equals today, so the user cannot step past
        // today.
        if (testTimeTitle.equalsIgnoreCase(DateUtil.convertDateToString(testTimeTitleFormat, new Date()))) {
            showHeadRightBtn.setVisibility(View.GONE);
        } else {
            showHeadRightBtn.setVisibility(View.VISIBLE);
        }
        refreshAllDatas();
    }

    private void refreshAllDatas() {
        try {
            // Turns the display title back into "yyyy-MM-dd" for the two queries: per-day extend
            // info (user min/max temperatures) and the reading list.
            String testTime = DateUtil.changeTime(testTimeTitleFormat, "yyyy-MM-dd", testTimeTitle);
            heartRateExtendInfo = BraceletSql.getInstance(mContext).getHeartRateExtendInfoByDay(AppConstants.CUR_USER_ID, testTime);
            heartRateDatas = BraceletSql.getInstance(this)
                    .getHeartRateListByUserId(AppConstants.CUR_USER_ID, testTime);
            // Conversion runs on freshly loaded objects every time, so repeated refreshes never
            // convert a value twice.
            if (2 == unitTag){
                transferDatasMetricToBritish();
            }
            initListViewDatas();
            // Skipped on the first call from preInitView, when the adapter and chart views do not
            // exist yet.
            if (adapter != null) {
                adapter.replaceAll(listViewDatas);
                refreshChartViews();
            }
        } catch (Exception e) {
            // Any failure while parsing, querying or converting is only printed; fields assigned
            // before the failure keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Builds an hourly series for one day. The list must be non-empty, and its first row sets the
     * day and the last hour. For each hour from that last hour down to 0 it adds the matching
     * whole-hour reading or a zero-valued placeholder with measureType 2. It then appends the
     * readings that fall off the hour and sorts everything newest first.
     */
    private List<HeartRateData> getFullDatas(List<HeartRateData> heartRateDatas) {
        List<HeartRateData> nHeartRateDatas = new ArrayList<HeartRateData>();
        String nowTime;
        // For a past day the series starts at 23:00:00, giving 24 hourly slots (23 down to 0); for
        // today it starts at the first row's own hour.
        if (DateUtil.compareDate("yyyy-MM-dd", heartRateDatas.get(0).testTime.substring(0, 10),
                DateUtil.getNowTime("yyyy-MM-dd")) < 0) {
            nowTime = heartRateDatas.get(0).testTime.substring(0, 10) + " 23:00:00";
        } else {
            nowTime = heartRateDatas.get(0).testTime;
        }
        int nowHour = Integer.parseInt(nowTime.substring(11, 13));
        boolean isHave = false;
        for (int i = nowHour; i >= 0; i--) {
            int tHour;
            for (int j = 0; j < heartRateDatas.size(); j++) {
                tHour = Integer.parseInt(heartRateDatas.get(j).testTime.substring(11, 13));
                // The first whole-hour reading in that hour wins and ends the inner scan.
                if (DateUtil.isWholePointTime("yyyy-MM-dd HH:mm:ss", heartRateDatas.get(j).testTime) &&
                        i == tHour) {
                    isHave = true;
                    nHeartRateDatas.add(heartRateDatas.get(j));
                    break;
                } else {
                    isHave = false;
                }
            }
            if (!isHave) {
                HeartRateData heart = new HeartRateData();
                heart.BUserId = AppConstants.CUR_USER_ID;
                heart.measureType = 2;
                heart.size = 0;
                heart.surfaceTem = 0;
                // The placeholder takes the day from nowTime and the hour from i, padded by
                // getZeroTime, at minute and second 00.
                heart.testTime = nowTime.substring(0, 10)
                        + " " + CommonMethod.getZeroTime(i) + ":00:00";
                heart.result = 0;
                heart.type = 0;
                nHeartRateDatas.add(heart);
            }
        }
        for (int j = 0; j < heartRateDatas.size(); j++) {
            if (!DateUtil.isWholePointTime("yyyy-MM-dd HH:mm:ss", heartRateDatas.get(j).testTime)) {
                nHeartRateDatas.add(heartRateDatas.get(j));
            }
        }
        // Plain string comparison is chronological for fixed-width "yyyy-MM-dd HH:mm:ss" text;
        // comparing o2 to o1 puts the newest first.
        Collections.sort(nHeartRateDatas, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return ((HeartRateData) o2).testTime
                        .compareTo(((HeartRateData) o1).testTime);
            }
        });
        return nHeartRateDatas;
    }



    private void transferDatasMetricToBritish(){
        // The extend-info min and max are converted unconditionally, unlike the readings below.
        heartRateExtendInfo.maxSurfaceTemOfUser = CommonMethod.transferMetricToBritish(4, heartRateExtendInfo.maxSurfaceTemOfUser);
        heartRateExtendInfo.minSurfaceTemOfUser = CommonMethod.transferMetricToBritish(4, heartRateExtendInfo.minSurfaceTemOfUser);
        if (heartRateDatas != null && !heartRateDatas.isEmpty()){
            for (HeartRateData heartRateData : heartRateDatas){
                // A temperature of 0 marks a missing reading and is left at 0 so the list still
                // shows "F".
                if (0 != heartRateData.surfaceTem){
                    heartRateData.surfaceTem = CommonMethod.transferMetricToBritish(4, heartRateData.surfaceTem);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void refreshChartViews() {
        // Rebuilt from scratch each time: chart header first, then a new chart built from the
        // currently loaded data for the selected tab.
        chartLinearLayout.removeAllViews();
        chartLinearLayout.addView(initChartHeader(yAxisTitle[checkedTag]));
        chartLinearLayout.addView(new HeartRateChartUtil(this, checkedTag).initLineGraphView(heartRateDatas, heartRateExtendInfo));
    }

    /**
     * 初始化标题
     */
    private View initChartHeader(int resId) {

        // A 20dp-high strip with 16dp side padding and a left-aligned, 12sp white axis title; kept
        // in a field so initLegendView can add to it.
        chartHeaderRelativeLayout = new RelativeLayout(this);
        chartHeaderRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, DensityUtils.dp2px(this, 20)));
        chartHeaderRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        chartHeaderRelativeLayout.setPadding(DensityUtils.dp2px(this, 16), 0, DensityUtils.dp2px(this, 16), 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        TextView textView = new TextView(this);
        textView.setText(resId);
        textView.setTextSize(12f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(textView, lp);
        return chartHeaderRelativeLayout;
    }

    /**
     * Adds one legend entry to the chart header, with the text id at type*10 and the icon id at
     * type*10+1. Type 1 text sits at the right edge with its icon to its left. Type 2 text (id 20)
     * sits 10dp left of the type 1 icon (id 11), with icon 21 to its left, so entries chain right
     * to left. They must be added in rising type order after initChartHeader.
     */
    private void initLegendView(int type, int colorResId, int textResId) {
        RelativeLayout.LayoutParams legend_text_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (1 == type) {
            legend_text_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            legend_text_lp.addRule(RelativeLayout.LEFT_OF, (type - 1) * 10 + 1);
            legend_text_lp.setMargins(0, 0, DensityUtils.dp2px(this, 10), 0);
        }

        TextView legend_text = new TextView(this);
        legend_text.setText(textResId);
        legend_text.setId(type * 10);
        legend_text.setGravity(Gravity.CENTER);
        legend_text.setTextColor(getResources().getColor(R.color.white));
        chartHeaderRelativeLayout.addView(legend_text, legend_text_lp);

        // The icon is a 6dp square, vertically centred, 5dp left of its own text.
        RelativeLayout.LayoutParams legend_icon_lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 6), DensityUtils.dp2px(this, 6));
        legend_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        legend_icon_lp.addRule(RelativeLayout.LEFT_OF, type * 10);
        legend_icon_lp.setMargins(0, 0, DensityUtils.dp2px(this, 5), 0);

        View legend_icon = new View(this);
        legend_icon.setId(type * 10 + 1);
        legend_icon.setBackgroundResource(colorResId);
        chartHeaderRelativeLayout.addView(legend_icon, legend_icon_lp);
    }

    /**
     * Keeps positive readings at least moveSize away from avgSize. With avgSize 70 and moveSize
     * 10, sizes of 80 or more and 60 or less are kept, 65 is dropped and 0 is always skipped.
     */
    private List<HeartRateData> filterData(List<HeartRateData> heartRateList, int avgSize, int moveSize) {
        List<HeartRateData> resList = new ArrayList<HeartRateData>();
        int maxSize = avgSize + moveSize;
        int minSize = avgSize - moveSize;

        for (HeartRateData info : heartRateList) {
            if (info.size > 0) {
                if ((info.size >= maxSize) || (info.size <= minSize)) {
                    resList.add(info);
                }
            }
        }
        int key = 0;
        // If nothing passes and the first reading is positive, that single reading is returned;
        // this reads index 0, so the input list must not be empty here.
        if (resList.size() == 0) { // 如果过滤后数据长度为0且第一个数据有效则返回第一个数据
            if (heartRateList.get(key).size > 0) {
                resList.add(heartRateList.get(key));
            } else {
                if (key < heartRateList.size()) {
                    key++;
                }
            }
        }
        return resList;
    }
}

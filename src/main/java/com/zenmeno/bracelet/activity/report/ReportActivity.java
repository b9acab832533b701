/*
 * Shows one account's reports in a two-page ViewPager of ReportFragment instances, with tab titles
 * taken from the week and month report strings. initView finds the tab strip and pager, and
 * initEvent depends on both. initEvent reads the page type and account id from the intent, falling
 * back to the stored current account. It then gives each fragment its type and the id as
 * arguments, opens the requested page and styles the tabs. Back, from the header button or the
 * system, finishes the screen and may then open a main screen chosen by the stored bracelet type.
 */
package com.zenmeno.bracelet.activity.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.fragment.ReportFragment;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {

    /**
     * Both keys are read from the launching intent and reused as argument keys in each
     * ReportFragment's Bundle.
     */
    public static final String DATETYPE = "dateType";// intent传值
    public static final String ACCOUNTID = "accountId";
    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;

    @Override
    protected void initView() {
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initEvent() {

        // 接收从其它页面跳转带过来的数据
        int dateType = getIntent().getIntExtra(DATETYPE, 1);
        // An account id of 0, which is also the default when the extra is absent, counts as no
        // account given.
        long accountId = getIntent().getLongExtra(ACCOUNTID, 0);
        if (accountId == 0) {// 若不带用户ID 则从SP取
            // Besides reading the stored current account, this stores the result of
            // saveIsShowMsgCenterRedDot(false) in AppConstants.isShowMessage and updates
            // AppConstants.CUR_ACCOUNT_ID.
            AppConstants.isShowMessage = AccountManagerUtil.saveIsShowMsgCenterRedDot(false);
            AppConstants.CUR_ACCOUNT_ID = Remember.getLong("current_account_id", 0L);
            accountId = AppConstants.CUR_ACCOUNT_ID;
        }

        // **顶部**//
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseBack.setOnClickListener(this);
        showHead.setText(R.string.message_center);
        showHead.setTextColor(Color.BLACK);

        // **中间** //
        ArrayList<ReportFragment> fragments = new ArrayList<>();
        // 周报
        ReportFragment fragment = new ReportFragment();
        // The two pages differ only in the DATETYPE argument, 1 for the first and 2 for the
        // second; both get the same accountId.
        Bundle bundleA = new Bundle();
        bundleA.putInt(DATETYPE, 1);
        bundleA.putLong(ACCOUNTID, accountId);
        fragment.setArguments(bundleA);
        fragments.add(fragment);
        // 月报
        ReportFragment dateFragmentB = new ReportFragment();
        Bundle bundleB = new Bundle();
        bundleB.putInt(DATETYPE, 2);
        bundleB.putLong(ACCOUNTID, accountId);
        dateFragmentB.setArguments(bundleB);
        fragments.add(dateFragmentB);
        // The list order must match TITLES, since position n gets fragments[n] and TITLES[n].
        final MsgPagerAdapter adapter = new MsgPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // dateType is 1-based: the default 1 opens page 0 and 2 opens page 1; ViewPager clamps any
        // other value to the nearest page.
        mViewPager.setCurrentItem(dateType - 1);
        mTabs.setViewPager(mViewPager);

        // 设置Tab是自动填充满屏幕的
        mTabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        mTabs.setDividerColor(0);
        // 设置Tab底部线的高度
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        mTabs.setIndicatorColor(Color.parseColor("#009688"));
        // 设置选中Tab文字的颜色
        mTabs.setSelectedTextColor(Color.parseColor("#009688"));
        // 取消点击Tab时的背景色
        mTabs.setTabBackground(0);

    }

    @Override
    protected int getResId() {
        return R.layout.activity_msg_center;
    }

    @Override
    protected void preInitView() {

    }
    @Override
    protected void initViewListener() {

    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment yet for a position, so the
     * prebuilt instances in fragmentsList are handed out rather than recreated.
     */
    private class MsgPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = { getString(R.string.health_report_week),
            getString(R.string.health_report_month) };
        private List<ReportFragment> fragmentsList;

        public MsgPagerAdapter(FragmentManager fm, List<ReportFragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // The count comes from TITLES, not fragmentsList, so the list passed in needs at least
            // two entries.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() has already run. A main screen is started only when the stored
        // is_push_launch_app flag is set, and the flag is cleared first, so a later back press
        // does not relaunch it.
        boolean isPushLaunchApp = Remember.getBoolean("is_push_launch_app", false);
        if (isPushLaunchApp) {
            Intent intent = new Intent();
            AppConstants.braceletType = Remember.getInt("braceletType", 1);
            Remember.putBoolean("is_push_launch_app", false);
            // braceletType comes from storage with default 1: 0 opens the S3 main activity and 1
            // the G1 one.
            if (AppConstants.braceletType == 0) {
                intent.setClass(mContext, MainBraceletS3Activity.class);
            } else if (1 == AppConstants.braceletType) {
                intent.setClass(mContext, MainBraceletG1Activity.class);
            }
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.baseback:
            // The header button goes through onBackPressed, so it gets the same relaunch handling
            // as the system back key.
            this.onBackPressed();

            break;

        default:
            break;
        }
    }

}

/*
 * Shows one group's ranking in two RankingListFragment pages, index 0 and index 1, titled by the
 * sports and sleep tab strings, inside a ViewPager under a tab strip. preInitView picks one of two
 * modes. If the intent carries rankingTime, the screen shows that past ranking, titles the bar
 * with the time and opens the tab given by rankingType. Otherwise it shows the current ranking
 * under the group name and shows two bar buttons. One button opens RankingDetailActivity for a
 * result, and the other opens RankingListHistoryReportActivity with the selected tab as
 * rankingType; that screen's rows lead back here in the history mode.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.fragment.RankingListFragment;
import com.zenmeno.bracelet.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名列表
 *
 */
public class RankingListReportActivity extends BaseActivity {

    private PagerSlidingTabStrip mTabs;

    private ViewPager mViewPager;

    private RankingListFragment sportFragment;

    private RankingListFragment sleepFragment;

    private MyPagerAdapter pagerAdapter;

    private long groupId;

    private String groupName;

    // 图片路径
    private String imageUrl;

    // 是否显示历史排名列表
    private boolean isHistoryRankingList = false;

    // 排名时间
    private String rankingTime = "";

    @Override protected int getResId() {
        return R.layout.activity_rankinglist_report;
    }

    @Override protected void preInitView() {
        Intent intent = getIntent();
        // 群id
        groupId = intent.getLongExtra("groupId", -1);
        // 群名
        groupName = intent.getStringExtra("groupName");
        // 群图片路径
        imageUrl = intent.getStringExtra("imageUrl");
        // Without the extra, isOwnCreate keeps its default false.
        if (intent.hasExtra("isOwnCreate")) {
            // 是否是自己的排名榜单
            isOwnCreate = intent.getBooleanExtra("isOwnCreate", false);
        }
        if (intent.hasExtra("rankingTime")) {
            // 跳转至历史排名列表
            isHistoryRankingList = true;
            // 排名时间
            rankingTime = intent.getStringExtra("rankingTime");

            // 排名类型
            rankingType = intent.getIntExtra("rankingType", 0);
        }
    }

    @Override protected void initView() {
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
    }

    @Override protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setTextColor(Color.BLACK);
        showHead.setTextSize(18);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Fragment indices 0 and 1 match both the tab order and the rankingType values, which lets
        // setCurrentItem(rankingType) pick the matching tab.
        sportFragment = new RankingListFragment(0, groupId, groupName, rankingTime);
        sleepFragment = new RankingListFragment(1, groupId, groupName, rankingTime);
        fragments.add(sportFragment);
        fragments.add(sleepFragment);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        mTabs.setViewPager(mViewPager);
        setTabsValue();
        if (!isHistoryRankingList) {
            showHead.setText(groupName);

            baseEnter.setVisibility(View.VISIBLE);
            baseEnter.setImageResource(R.drawable.act_bar_details);

            baseEnterTemp.setVisibility(View.VISIBLE);
            baseEnterTemp.setImageResource(R.drawable.act_bar_history);

        } else {
            showHead.setText(rankingTime);
            // rankingType is used directly as the page index, so 1 opens the second tab.
            mViewPager.setCurrentItem(rankingType);
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built from string resources when the adapter is created; its length, not the fragment
         * list, decides getCount, so the pager always has two pages.
         */
        private final String[] TITLES =
                { getString(R.string.ranking_group_sports), getString(R.string.ranking_group_sleeps) };

        private List<Fragment> fragmentsList;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override public int getCount() {
            return TITLES.length;
        }

        /**
         * FragmentPagerAdapter asks for a position only when it holds no fragment there; this
         * returns the instance built in initEvent.
         */
        @Override public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }
    }

    // 是否是自己的排名榜单
    private boolean isOwnCreate;

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseEnter:
                // 群排名详情
                Intent groupRankingList = new Intent(mContext, RankingDetailActivity.class);
                // 群id
                groupRankingList.putExtra("groupId", groupId);
                // 群名称
                groupRankingList.putExtra("groupName", groupName);
                groupRankingList.putExtra("imageUrl", imageUrl);
                // 是否是自己的排名榜单
                groupRankingList.putExtra("isOwnCreate", isOwnCreate);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(groupRankingList, 0);
                break;

            case R.id.baseEnter_temp:// 历史排名列表
                Intent intent = new Intent(mContext, RankingListHistoryReportActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("imageUrl", imageUrl);
                // The selected tab index becomes rankingType, so the history screen lists the same
                // category the user was viewing.
                intent.putExtra("rankingType", mViewPager.getCurrentItem());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen returns 2000 with a new groupName and imageUrl. The title, the stored
        // group name and the stored image path are refreshed from it.
        if (0 == requestCode && 2000 == resultCode) {
            groupName = data.getStringExtra("groupName");
            showHead.setText(groupName);
            imageUrl = data.getStringExtra("imageUrl");
            sportFragment = new RankingListFragment(0, groupId, groupName, rankingTime);
            sleepFragment = new RankingListFragment(1, groupId, groupName, rankingTime);
        }
    }

    /**
     * Styles the tab strip; applyDimension turns 1 dp, 2 dp and 16 sp into pixels with dm, and the
     * int casts drop any fraction.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        mTabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        mTabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        mTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        mTabs.setIndicatorColor(Color.parseColor("#45c01a"));
        // 设置选中Tab文字的颜色
        mTabs.setSelectedTextColor(Color.parseColor("#45c01a"));
        // 取消点击Tab时的背景色
        mTabs.setTabBackground(0);
    }

    /**
     * 运动排名的类别(运动或者睡眠)
     */
    private int rankingType;
}

/*
 * Runs the first-launch walkthrough: four full-screen pages in a ViewPager, with a row of dots
 * marking the current page. A stored firstStart string decides whether the walkthrough shows at
 * all; when it is "false", the screen redirects at once to basic info setup or the start screen.
 * preInitView fills guideImageArray and pagerViewList, which initGuideChildView reads to build
 * each page and its dot. initEvent attaches the adapter, requests any permissions checkPermission
 * returns, and otherwise reports the install to the server until the server accepts it.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.json.LoginReturnJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.RotateDownPageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导活动(第一次安装的时候)
 */
public class GuideActivity extends BaseActivity {
    private ViewPager guideViewPager;
    private LinearLayout guidePointGroup;

    private List<View> pagerViewList;
    private int lastPosition = 0;
    /**
     * The page count drives every loop below, so it must not exceed the length of the color, image
     * and text arrays.
     */
    private int guidePageCount = 4;

    private String firstStart;

    private int[] guideBgColorArray = {
            R.color.start1_bg, R.color.start2_bg, R.color.start3_bg, R.color.start4_bg
    };

    private int[] guideImageArray;

    private int[] guideTextArray = {
            R.string.guide1_text, R.string.guide2_text, R.string.guide3_text, R.string.guide4_text
    };

    @Override
    protected int getResId() {
        return R.layout.activity_guide_main;
    }

    @Override
    protected void preInitView() {
        //设置为全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        firstStart = Remember.getString("firstStart", "");
        // The value "false" skips the guide: an account with no stored user info goes to basic
        // info setup, any other to the start screen.
        if ("false".equals(firstStart)) {
            long currentAccountId = Remember.getLong("current_account_id", 0);
            if (BraceletSql.getInstance(mContext).getAllUserInfo(currentAccountId).isEmpty()) {
                startActivity(new Intent(mContext, BasicInfoSetActivity.class));
            } else {
                startActivity(new Intent(mContext, StartActivity.class));
            }

            finish();
        }
        if ("".equals(firstStart)) {
            // A blank value marks a fresh install; installCountOperator replaces it with "true"
            // once the server accepts the install count.
            Remember.putString("firstStart", "install");
        }
        pagerViewList = new ArrayList<>();
        TypedArray typedArray = this.getResources().obtainTypedArray(R.array.guide_iv_array);
        guideImageArray = new int[guidePageCount];
        for (int i = 0; i < guidePageCount; i++) {
            // Reads resource ids from indices 1 to 4 of the typed array, skipping index 0; an
            // undefined entry yields 0.
            guideImageArray[i] = typedArray.getResourceId(i + 1, 0);
        }
        // Recycling returns the typed array to the system pool, so it must not be read afterwards.
        typedArray.recycle();
    }

    @Override
    protected void initView() {
        guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        guidePointGroup = (LinearLayout) findViewById(R.id.guide_point_group);
        //初始化View
        initGuideChildView();
    }

    @Override
    protected void initViewListener() {
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //设置底部小点选中状态
                if (guidePageCount - 1 == position) {
                    guidePointGroup.setVisibility(View.GONE);
                } else {
                    guidePointGroup.setVisibility(View.VISIBLE);
                    guidePointGroup.getChildAt(position).setEnabled(true);
                    guidePointGroup.getChildAt(lastPosition).setEnabled(false);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is only logged; nothing else in this activity reacts to it.
        ShowLog.e("GuideActivity", "permission result");
    }


    protected void requestPermission(List<String> permission) {

        if (permission.size() > 0) {
            // Copies the list into the array form requestPermissions needs; 15 is the request code
            // passed back to onRequestPermissionsResult.
            String[] p = new String[permission.size()];
            for (int i = 0; i < p.length; i++) {
                p[i] = permission.get(i);
            }
            ActivityCompat.requestPermissions(GuideActivity.this, p,
                    15);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initEvent() {
        guideViewPager.setAdapter(new GuidePagerAdapter());
        guideViewPager.setCurrentItem(0);
        guideViewPager.setPageTransformer(true, new RotateDownPageTransformer());

        // Install reporting runs only when no permission is missing, firstStart is still "install"
        // and the network is reachable. It runs off the main thread because it makes a network
        // call.
        List<String> permissions = checkPermission();
        if (permissions.size() > 0) {
            requestPermission(permissions);
        } else {
            //安装统计
            if ("install".equals(firstStart) && CommonMethod.isNetworkAccessiable(mContext)) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            installCountOperator();
                        } catch (Exception e) {
                            ShowLog.e(e);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Pages are built once in initGuideChildView; the adapter only adds and removes those same
     * views, matching a view to its key by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagerViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ShowLog.i("", "instantiateItem  ::" + position);
            container.addView(pagerViewList.get(position));
            return pagerViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object); // 删除页卡
        }
    }

    /**
     * 初始化子View
     */
    private void initGuideChildView() {
        for (int i = 0; i < guidePageCount; i++) {
            View guidePagerView = LayoutInflater.from(mContext).inflate(R.layout.activity_guide_pager, null);
            guidePagerView.setBackgroundResource(guideBgColorArray[i]);
            guidePagerView.findViewById(R.id.guide_iv).setBackgroundResource(guideImageArray[i]);
            ((TextView) guidePagerView.findViewById(R.id.guide_tv)).setText(guideTextArray[i]);
            // Only the last page gets the visible button, which saves bracelet type 1, opens basic
            // info setup and closes the guide.
            if (guidePageCount - 1 == i) {
                guidePagerView.findViewById(R.id.guide_btn).setVisibility(View.VISIBLE);
                guidePagerView.findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountManagerUtil.saveCurBraceletType(1);
                        startActivity(new Intent(mContext, BasicInfoSetActivity.class));
                        finish();
                    }
                });
            }
            pagerViewList.add(guidePagerView);
            //添加小点
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.guide_point_bg_select);
            // Dot 0 starts enabled to match the first item that initEvent selects.
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 15 dp to pixels for the gap after each dot.
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);//设置小点之间的间隔
            point.setLayoutParams(params);
            guidePointGroup.addView(point);
        }
    }

    private void installCountOperator() {
        try {
            String content = BraceletHelper.getInstance().setInstallCount(mContext);
            if (!TextUtils.isEmpty(content)) {
                ReturnDataJson<LoginReturnJson> returnData = ReturnDataJson.fromJson(content, LoginReturnJson.class);
                if (returnData.code == 0) {
                    ShowLog.i("installCountOperator", "安装统计成功！");
                    // Success changes firstStart from "install" to "true", so later launches no
                    // longer report.
                    Remember.putString("firstStart", "true");
                } else {
                    ShowLog.i("installCountOperator", "安装统计失败！");
                }
            } else {
                ShowLog.i("installCountOperator", "安装统计失败！");
            }
        } catch (Exception e) {
            // Network or parse errors are caught and logged here; firstStart stays "install", so
            // the next launch tries again.
            ShowLog.i("installCountOperator", "安装统计失败！");
            ShowLog.e(e);
        }
    }
}

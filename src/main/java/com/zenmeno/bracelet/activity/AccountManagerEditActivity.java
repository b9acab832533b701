/*
 * Lists the accounts returned by the local database's getAllAccountInfo and lets the user select
 * and delete them. initEvent fills listViewDatas from the database and binds it through a
 * QuickAdapter. Tapping a row marks it selected and shows its delete label, and clears the mark on
 * the row selected before. Deleting removes the row and its database record; if the deleted
 * account is the current one, the stored current-account data is reset, the service is
 * disconnected and the login screen opens for a result, and onActivityResult then reloads the list
 * from the database. A footer built in code holds a label that closes the screen.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 账户管理
 */

public class AccountManagerEditActivity extends BaseActivity {

    /**
     * Receives the footer in initView; every data row sits above it, so the footer's adapter
     * position equals the number of accounts.
     */
    private ListView listView;
    /**
     * Set only by initListViewFooterView, which runs from initView; BaseActivity calls
     * initViewListener after initView, so this is non-null when initViewListener adds its click
     * listener.
     */
    private TextView footerView;

    /**
     * Rebuilt in place by initListViewDatas; row positions in the ListView index straight into
     * this list.
     */
    private List<Bean> listViewDatas = new ArrayList<>();
    /**
     * Built in initEvent, which BaseActivity calls after initViewListener; the item-click listener
     * uses it only when a click arrives, by which time it exists.
     */
    private QuickAdapter<Bean> adapter;
    //记录上一次选中的列表数据项的位置
    private int lastSelectPosition = -1;

    @Override
    protected int getResId() {
        return R.layout.account_management_main;
    }

    @Override
    protected void preInitView() {

    }

    /**
     * Runs before initViewListener, so footerView is already built when initViewListener adds its
     * listener.
     */
    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        // Despite the name, this value is passed to ContextCompat.getColor in
        // initListViewFooterView and sets the footer label's text color.
        int heightResId = R.color.dialog_notselector;
        int strResId = R.string.basic_complete;
        listView.addFooterView(initListViewFooterView(heightResId, strResId));
    }

    @Override
    protected void initViewListener() {

        //完成
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Keeps clicks to data rows and ignores the footer. With 3 accounts and one
                // footer, the footer is at position 3 and 3 <= 3 - 1 is false, so it is skipped;
                // positions 0 to 2 pass.
                if (position <= (listViewDatas.size() - listView.getFooterViewsCount())) {
                    //先判断上次是否选中了条目
                    if (-1 != lastSelectPosition) {
                        // Only one row is marked at a time: the old row's flags are cleared before
                        // the new row is set.
                        Bean lastSelectEntity = listViewDatas.get(lastSelectPosition);
                        lastSelectEntity.isCheckedCheckBox = false;
                        lastSelectEntity.isShowRightTv = false;
                    }
                    Bean bean = listViewDatas.get(position);
                    bean.isCheckedCheckBox = true;
                    bean.isShowRightTv = true;
                    // Redraws the visible rows so that convert picks up the changed flags on both
                    // the old and the new row.
                    adapter.notifyDataSetChanged();
                    //记录选中的位置
                    lastSelectPosition = position;
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        // The header views are found by BaseActivity before initEvent runs, so the layout must
        // contain the base_head header for these calls to work.
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.edit);
        showHead.setTextColor(Color.BLACK);

        /**
         * 准备listview的数据源
         */
        initListViewDatas();
        // The data must be loaded before the adapter is built, because the adapter is handed
        // listViewDatas as its source.
        adapter = new QuickAdapter<Bean>(getApplicationContext(), R.layout.account_management_item, listViewDatas) {

            @Override
            public void convert(BaseAdapterHelper helper, final Bean item) {
                // Picks the badge icon from the account's source code, from 0 to 5; any other
                // value sets no badge in this method.
                if (item.source == 0) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.img_empty);
                } else if (2 == item.source) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.golo);
                } else if (1 == item.source) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.wechat);
                } else if (3 == item.source) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.account_qq);
                } else if (4 == item.source) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.account_facebook);
                } else if (5 == item.source) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.account_twitter);
                }

                // The head image URL is set as the view's tag as well as its image; the tag ties
                // the view to the URL it is showing.
                helper.setVisible(R.id.select_img, true)
                        .setChecked(R.id.select_img, item.isCheckedCheckBox)
                        .setTag(R.id.head_portrait_img, item.headPortraitUrl)
                        .setImageBitmap(R.id.head_portrait_img, item.headPortraitUrl)
                        .setText(R.id.account_name_tv, item.accountName)
                        .setVisible(R.id.right_img, false)
                        .setVisible(R.id.right_tv, item.isShowRightTv);//删除Tv

                // A new listener is attached each time a row is bound, so it always acts on the
                // item currently shown in that view.
                helper.getView(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除该账号
                        listViewDatas.remove(item);
                        // Positions shift once a row is gone, so the saved index is dropped rather
                        // than left pointing at a different row.
                        lastSelectPosition = -1;
                        adapter.remove(item);
                        /**
                         * 如果删除的账号是当前选中的账号 就得
                         * (1)退出
                         * (2)重新登陆
                         */
                        if (item.accountId == Remember.getLong("current_account_id", 0)) {
                            // Clears the session id before the current account's data is replaced.
                            AppConstants.SESSIONID = "";
                            //取出当前账户的手环类型和 userID
                            long curUserId;
                            // Looks up a user stored under account id 0, the same id saved as the
                            // current account below. If none is found, basic user info is reset
                            // and the bracelet type is set to 1; otherwise the main user and
                            // bracelet type for that id are used.
                            long userId2 = BraceletSql.getInstance(AccountManagerEditActivity.this).getCurrentUserTagByAccountId(0L);
                            if (0 == userId2) {
                                //本地数据库没有该数据
                                curUserId = AccountManagerUtil.resetBasicUserInfo(mContext);
                                AccountManagerUtil.saveCurBraceletType(1);
                            } else {
                                curUserId = BraceletSql.getInstance(AccountManagerEditActivity.this).getMainUserInfo(0L).userId;
                                UserInfo userInfo = BraceletSql.getInstance(mContext).getMainUserInfo(0);
                                AccountManagerUtil.saveCurBraceletType(userInfo.braceletType);
                            }
                            //保存当前的 accountId
                            AccountManagerUtil.saveCurAccountId(0);
                            // The current account name, password and head picture URL are all
                            // blanked, so no data from the deleted account stays in storage.
                            AccountManagerUtil.saveCurAccountName("");
                            AccountManagerUtil.saveCurAccountPassword("");
                            AccountManagerUtil.saveCurAccountHeadPicUrl("");
                            AccountManagerUtil.saveCurUserId(curUserId);
                            //服务断开
                            if (null != BraceletApp.getService()) {
                                // The service may be absent, so the null check keeps disconnect
                                // from being called on nothing.
                                BraceletApp.getService().disconnect();
                            }
                            //跳转到登录界面
                            Intent loginIntent = new Intent(mContext, LoginActivity.class);
                            loginIntent.putExtra("requestCode", 1080);
                            // Request code 1080 is also passed as an extra. Whatever the login
                            // screen returns, onActivityResult rebuilds the list from the
                            // database.
                            startActivityForResult(loginIntent, 1080);
                        }
                        // Runs for every deletion, current account or not. The id is passed as a
                        // decimal string, for example 42 becomes "42".
                        BraceletSql.getInstance(mContext).deleteAccountInfo(item.accountId + "");
                    }
                });

            }
        };
        listView.setAdapter(adapter);

        // With both flags true, the image loader pauses loading while the list scrolls and while
        // it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

    }

    /**
     * Reloads for any request and result code, so the list shows whatever accounts remain in the
     * database after the login screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        initListViewDatas();
        adapter.replaceAll(listViewDatas);
    }

    private void initListViewDatas() {
        // Clearing first lets this run again from onActivityResult without duplicating rows.
        listViewDatas.clear();
        List<AccountInfo> dbAllAccountInfos = BraceletSql.getInstance(mContext).getAllAccountInfo();
        for (int position = 0; position < dbAllAccountInfos.size(); position++) {
            // A null password is replaced with an empty string on the database entity before it is
            // copied into the Bean.
            if (dbAllAccountInfos.get(position).password == null) {
                dbAllAccountInfos.get(position).password = "";
            }
            Bean bean = new Bean(dbAllAccountInfos.get(position).accountHeadAddress,
                    dbAllAccountInfos.get(position).accountName,
                    dbAllAccountInfos.get(position).password,
                    dbAllAccountInfos.get(position).source,
                    dbAllAccountInfos.get(position).accountId);
            listViewDatas.add(bean);
        }
    }


    /**
     * Holds one row's display data together with its selection state; isCheckedCheckBox drives the
     * check mark and isShowRightTv drives the delete label.
     */
    private class Bean {
        //headPortraitUrl 头像
        public String headPortraitUrl;
        //账户名
        public String accountName;
        //密码
        public String accountPassword;
        //资源
        public int source;
        //账户id
        public long accountId;
        //CheckBox是否选中
        public boolean isCheckedCheckBox = false;
        //是否显示TV字段
        public boolean isShowRightTv = false;

        public Bean(String headPortraitUrl, String accountName,String accountPassword,int source, long accountId) {
            this.headPortraitUrl = headPortraitUrl;
            this.accountName = accountName;
            this.accountPassword = accountPassword;
            this.source = source;
            this.accountId = accountId;
        }
    }

    /**
     * Builds a RelativeLayout with a 16dp strip in the base_bg color and, under it, a 48dp label
     * in the given text color that fills the width.
     */
    @SuppressLint("ResourceType")
    private View initListViewFooterView(int heightResId, int strResId) {
        RelativeLayout FooterRelativeLayout = new RelativeLayout(this);
        FooterRelativeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        FooterRelativeLayout.setGravity(Gravity.CENTER);
        int commonHeight = DensityUtils.dp2px(this, 16);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, commonHeight);
        View view = new View(this);
        view.setBackgroundResource(R.color.base_bg);
        // The id 1 is what the label's BELOW rule refers to; without it the label would overlap
        // the strip.
        view.setId(1);
        FooterRelativeLayout.addView(view, lp0);
        // dp2px turns density-independent units into pixels; at a density of 2.0, 48dp would be 96
        // pixels.
        commonHeight = DensityUtils.dp2px(this, 48);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, commonHeight);
        lp.addRule(RelativeLayout.BELOW, 1);
        footerView = new TextView(this);
        footerView.setText(strResId);
        footerView.setTextSize(20);
        footerView.setBackgroundResource(R.color.white);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(ContextCompat.getColor(this,heightResId));
        FooterRelativeLayout.addView(footerView, lp);
        return FooterRelativeLayout;
    }
}

/*
 * Lists every account stored in the local database, marks the one currently logged in, and
 * switches login when another row is tapped. initListViewDatas rebuilds the rows and the marked
 * position from the database and the saved current-account preferences; it runs when the screen
 * starts and again after any child screen returns. A tap disconnects the bracelet service, builds
 * a login body that depends on the account's source, and runs LoginAsyncTask. On success the new
 * row is marked; on failure the user is sent to the login screen with the account prefilled.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.json.AuthorizedInfoLoginRequestBody;
import com.zenmeno.bracelet.entity.json.AuthorizedLoginRequestBody;
import com.zenmeno.bracelet.entity.json.UserLoginRequestBody;
import com.zenmeno.bracelet.utils.LoginAsyncTask;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerActivity extends BaseActivity {
    private ListView listView;
    private List<Bean> listViewDatas = new ArrayList<>();
    private QuickAdapter<Bean> adapter;
    /**
     * Holds -1 when no row matches the current account, so the clear step below is skipped.
     */
    private int currentAccountPosition;   //当前选中账号，位于ListView中的位置
    @Override
    protected int getResId() {
        return R.layout.account_management_main;
    }

    @Override
    protected void preInitView() {
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        baseEnterTemp.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the row that is already current does nothing.
                if (position != currentAccountPosition) {
                    // Rejects footer rows. Example: with 3 accounts and 1 footer, position 3 > 3 -
                    // 1 = 2 returns, while positions 0 to 2 continue.
                    if (position > listViewDatas.size() - listView.getFooterViewsCount()) {
                        // 加foot后，index 要排除foot
                        return;
                    }

                    // The old mark is cleared before the login result is known, and this handler
                    // does not redraw the list.
                    if (-1 != currentAccountPosition) {
                        // 不用循环，直接清除老的currentAccountPosition对应的图片
                        listViewDatas.get(currentAccountPosition).isShowRightImg = false;
                    }

                    // The service is disconnected before the login starts, and the flag tells the
                    // main page to connect again.
                    if (BraceletApp.getService() != null) {
                        // 开始登录前 执行断开操作
                        BraceletApp.getService().disconnect();
                        //增加跳转首页做连接手环操作的标志
                        MainBraceletS3Activity.firstTimeToMainPage = true;
                    }

                    final Bean selectAccount = listViewDatas.get(position);

                    Object requestBody = null;
                    // Sources 0 and 2 log in with the stored name and password. Source 1 sends the
                    // saved "wechat_code" preference. Every other source sends the saved
                    // "qq_health_open_id" preference as unionid. A missing preference is sent as
                    // an empty string.
                    if (0 == selectAccount.source || 2 == selectAccount.source) {
                        requestBody = new UserLoginRequestBody();
                        ((UserLoginRequestBody) requestBody).loginName = selectAccount.accountName;
                        ((UserLoginRequestBody) requestBody).password = selectAccount.accountPassword;
                    } else if (1 == selectAccount.source) {
                        requestBody = new AuthorizedLoginRequestBody();
                        ((AuthorizedLoginRequestBody) requestBody).source = selectAccount.source;
                        ((AuthorizedLoginRequestBody) requestBody).code = Remember.getString("wechat_code", "");
                    } else {
                        requestBody = new AuthorizedInfoLoginRequestBody();
                        ((AuthorizedInfoLoginRequestBody) requestBody).source = selectAccount.source;
                        ((AuthorizedInfoLoginRequestBody) requestBody).unionid = Remember.getString("qq_health_open_id", "");
                    }

                    new LoginAsyncTask(mContext, selectAccount.accountName, selectAccount.source, requestBody, new LoginAsyncTask.LoginCompleteCallback() {
                        @Override
                        public void onPreLogin() {
                            showProgressDialog(getString(R.string.change_account), getString(R.string.changing_account), false);
                        }

                        @Override
                        public void onPostLogin(int result) {
                            dismissProgressDialog();
                            // A result of 0 means success: the tapped row is marked and becomes
                            // current, and the list is redrawn.
                            if (0 == result) {
                                selectAccount.isShowRightImg = true;
                                currentAccountPosition = position;
                                adapter.notifyDataSetChanged();

                                // 登录成功后，账号切换需要 执行断开操作
                                if (BraceletApp.getService() != null) {
                                    BraceletApp.getService().disconnect();
                                }
                            } else {
                                // On failure the login screen opens with request code 1070 and the
                                // account's source, name and picture URL, so the user can log in
                                // again; the return reloads the list through onActivityResult.
                                Intent accountChangeIntent = new Intent(mContext, LoginActivity.class);
                                accountChangeIntent.putExtra("requestCode", 1070);
                                accountChangeIntent.putExtra("source", selectAccount.source);
                                accountChangeIntent.putExtra("accountName", selectAccount.accountName);
                                accountChangeIntent.putExtra("headPicUrl", selectAccount.headPortraitUrl);
                                startActivityForResult(accountChangeIntent, 1070);
                            }
                        }
                    }).execute();
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.more_account_management);
        showHead.setTextColor(Color.BLACK);
        baseEnter.setImageResource(R.drawable.act_bar_add);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_editor);
        baseEnterTemp.setVisibility(View.VISIBLE);

        initListViewDatas();

        // Built with the application context. Each row picks a source badge for values 0 to 5;
        // other values set no badge. The row also shows the picture from its URL, tagged with that
        // URL, the name, and the check icon when isShowRightImg is set.
        adapter = new QuickAdapter<Bean>(getApplicationContext(), R.layout.account_management_item, listViewDatas) {
            @Override
            public void convert(BaseAdapterHelper helper, Bean item) {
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

                helper.setTag(R.id.head_portrait_img, item.headPortraitUrl).
                        setImageBitmap(R.id.head_portrait_img, item.headPortraitUrl).
                        setText(R.id.account_name_tv, item.accountName).
                        setVisible(R.id.right_img, item.isShowRightImg);
            }
        };
        listView.setAdapter(adapter);

        // Uses the image loader's scroll listener, with both flags true, so picture loading pauses
        // while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.baseEnter:
                // Adding opens the login screen with request code 1060, and editing opens the edit
                // screen with 1050. Both return through onActivityResult.
                Intent accountAddIntent = new Intent(this, LoginActivity.class);
                accountAddIntent.putExtra("requestCode", 1060);
                startActivityForResult(accountAddIntent, 1060);
                break;
            case R.id.baseEnter_temp:
                Intent accountEditIntent = new Intent(this, AccountManagerEditActivity.class);
                accountEditIntent.putExtra("requestCode", 1050);
                startActivityForResult(accountEditIntent, 1050);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list for every request and result code, because adding, editing or
        // re-logging may have changed the stored accounts or the current one.
        initListViewDatas();
        adapter.replaceAll(listViewDatas);
    }

    /**
     * Clears the rows and the marked position, then rebuilds both from the database. A row is
     * marked only when its name and source match the saved current account and CUR_ACCOUNT_ID is
     * non-zero. If several rows match, each is marked but the last one's index is kept.
     */
    private void initListViewDatas() {
        listViewDatas.clear();
        currentAccountPosition = -1;
        List<AccountInfo> braceletAccountEntities = BraceletSql.getInstance(mContext).getAllAccountInfo();
        String currentAccountName = Remember.getString("accountName", "");
        int accountSource = Remember.getInt("current_account_source", 0);
        for (int i = 0; i < braceletAccountEntities.size(); i++) {
            // Sets a null password to "" on the loaded entity itself, so a later password login
            // sends an empty string instead of null.
            if (braceletAccountEntities.get(i).password == null) {
                braceletAccountEntities.get(i).password = "";
            }
            Bean bean = new Bean(braceletAccountEntities.get(i).accountHeadAddress, braceletAccountEntities.get(i).accountName,
                    braceletAccountEntities.get(i).password, braceletAccountEntities.get(i).source, braceletAccountEntities.get(i).accountId);
            if (currentAccountName.equals(braceletAccountEntities.get(i).accountName) && 0 != AppConstants.CUR_ACCOUNT_ID && accountSource == braceletAccountEntities.get(i).source) {
                bean.isShowRightImg = true;
                currentAccountPosition = i;
            }
            listViewDatas.add(bean);
        }

    }

    /**
     * Holds one list row, copied from a stored account, plus the mark for the current account.
     */
    private class Bean {
        public String headPortraitUrl;
        public String accountName;
        public String accountPassword;
        public long accountId;
        public int source;

        public boolean isShowRightImg = false; //当前登录账号右边显示图标

        /**
         * Takes source before accountId, which is the reverse of the field order, so callers must
         * pass them in this order.
         */
        public Bean(String headPortraitUrl, String accountName, String accountPassword, int source, long accountId) {
            this.headPortraitUrl = headPortraitUrl;
            this.accountName = accountName;
            this.accountPassword = accountPassword;
            this.source = source;
            this.accountId = accountId;
        }
    }
}

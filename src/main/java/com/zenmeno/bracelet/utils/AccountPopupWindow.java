/*
 * Shows a drop-down list of other saved accounts under an anchor view so the user can pick one to
 * switch to or delete one. The constructor loads accounts from BraceletSql, keeps those with
 * source 0 or 2, drops the account passed in, and wraps each as a Bean. It then builds a separate
 * PopupWindow around a ListView and shows it at once. Tapping a row reports that account's picture
 * URL, name, password and source through SelectedCompleteCallback and closes the window. Deleting
 * the last row closes it too, and the dismiss listener then reports empty strings and source 0.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 切换账号-选择账号弹框
 */
public class AccountPopupWindow extends PopupWindow {

    private Context mContext;
    private ListView listView;
    /**
     * The class extends PopupWindow, but what is shown is this inner window; closing sets it to
     * null, so later close calls do nothing.
     */
    private PopupWindow popupWindow;
    private SelectedCompleteCallback selectedCompleteCallback;
    /**
     * Filled before the adapter is built from it, read by position on item clicks, and checked for
     * emptiness on delete and on dismiss.
     */
    private List<Bean> listViewDatas = new ArrayList<>();
    private QuickAdapter<Bean> adapter;
    /**
     * The account to leave out of the list, compared by accountId.
     */
    private AccountInfo braceletAccountEntity;

    public AccountPopupWindow(final Context context, View anchorView, AccountInfo braceletAccountEntity, SelectedCompleteCallback selectedCompleteCallback) {
        this.mContext = context;
        this.braceletAccountEntity = braceletAccountEntity;
        // The init calls below must keep their order: the data must exist before the adapter is
        // created from it, and the click listener needs the ListView that initPopupWindow creates.
        this.selectedCompleteCallback = selectedCompleteCallback;
        //初始化数据
        initListViewDatas();
        //初始化弹窗
        initPopupWindow(context, anchorView, braceletAccountEntity.accountName);
        //初始化监听
        initViewListener();
    }

    private void initPopupWindow(Context context, View anchorView, String account_name) {
        listView = new ListView(context);
        adapter = new QuickAdapter<Bean>(context, R.layout.account_management_item, listViewDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Bean item) {
                // Only sources 0 and 2 get a tag image, and those are the only sources
                // initListViewDatas keeps.
                if (item.accountSource == 0) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.img_empty);
                } else if (2 == item.accountSource) {
                    helper.setImageResource(R.id.head_portrait_img_tag, R.drawable.golo);
                }
                helper
                        .setImageBitmap(R.id.head_portrait_img, item.headPortraitUrl)
                        .setText(R.id.account_name_tv, item.accountName)
                        .setImageResource(R.id.right_img, R.drawable.search_cancel);
                // Deleting removes the row from the list and the adapter, closes the window once
                // no rows remain, and then deletes the account row from the database using its id
                // as a string. That close fires the dismiss listener's empty callback.
                helper.getView(R.id.right_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listViewDatas.remove(item);
                        adapter.remove(item);
                        if (listViewDatas.isEmpty()) {
                            closePopupWindow();
                        }
                        BraceletSql.getInstance(mContext).deleteAccountInfo(item.accountId + "");
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // The popup is as wide as the anchor and as tall as its rows, and the true argument makes
        // it focusable.
        int w = anchorView.getWidth();
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(listView, w, h, true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow relies on a background drawable for outside touches to dismiss it, hence the
        // empty BitmapDrawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // An empty list on dismiss means every listed account was deleted, so the callback
                // gets empty strings and source 0. A dismissal with rows left reports nothing.
                if (listViewDatas.isEmpty() && selectedCompleteCallback != null) {
                    selectedCompleteCallback.onSelectedComplete("", "", "",0);
                }
            }
        });
        // Shown 1dp below the anchor, converted to pixels for the screen density.
        popupWindow.showAsDropDown(anchorView, 0, DensityUtils.dp2px(context, 1f));
    }

    private void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void initViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into listViewDatas because this ListView is built
                // without header rows.
                Bean bean = listViewDatas.get(position);
                if (selectedCompleteCallback != null) {
                    selectedCompleteCallback.onSelectedComplete(bean.headPortraitUrl, bean.accountName, bean.accountPassword, bean.accountSource);
                }
                closePopupWindow();
            }
        });
    }

    private class Bean {
        public String headPortraitUrl;
        public String accountName;
        public long accountId;
        public String accountPassword;
        public int accountSource;

        public Bean(String headPortraitUrl, String accountName, String accountPassword, int accountSource, long accountId) {
            this.headPortraitUrl = headPortraitUrl;
            this.accountName = accountName;
            this.accountSource = accountSource;
            this.accountPassword = accountPassword;
            this.accountId = accountId;

        }
    }

    private void initListViewDatas() {
        listViewDatas.clear();

        List<AccountInfo> braceletAccountEntities = BraceletSql.getInstance(mContext).getAllAccountInfo();

        // 只保留来源为0或2的账号
        for (Iterator<AccountInfo> iterator = braceletAccountEntities.iterator(); iterator.hasNext(); ) {
            AccountInfo braceletAccountEntity = iterator.next();
            // Accounts with any other source are removed through the iterator, which avoids the
            // ConcurrentModificationException a plain list remove inside this loop would raise.
            if (braceletAccountEntity.source == 0 || 2 == braceletAccountEntity.source) {

            } else {
                iterator.remove();
            }
        }

        for (int i = 0; i < braceletAccountEntities.size(); i++) {
            // Every kept account except the one passed to the constructor becomes a row; if that
            // account is the only one, the window opens with no rows.
            if (braceletAccountEntity.accountId != braceletAccountEntities.get(i).accountId) {
                Bean bean = new Bean(braceletAccountEntities.get(i).accountHeadAddress, braceletAccountEntities.get(i).accountName, braceletAccountEntities.get(i).password, braceletAccountEntities.get(i).source, braceletAccountEntities.get(i).accountId);
                listViewDatas.add(bean);

            }
        }

    }

    /**
     * Called with the chosen account's values, or with empty values and source 0 when the last
     * account is deleted.
     */
    public interface SelectedCompleteCallback {
        void onSelectedComplete(String headUrl, String userName, String passWord,int source);
    }
}

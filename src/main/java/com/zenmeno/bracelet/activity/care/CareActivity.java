/*
 * Shows the current account's care users, read from the local database, and first syncs them from
 * the server when the network is reachable. initEvent starts a worker thread that reads the stored
 * update stamp and requests the relations after it. The thread saves each returned relation along
 * with the server's current time. It then posts a NetworkEvent whose callback hides the progress
 * dialog, reloads the list from the database and warns on failure. When offline, the list is
 * loaded straight from the database. Tapping a row or the add button opens another screen for a
 * result, and an OK result reloads the list.
 */
package com.zenmeno.bracelet.activity.care;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.FamilyRelation;
import com.zenmeno.bracelet.entity.UpdateDate;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CareActivity extends BaseActivity {

    /**
     * One request code covers both the detail and the add screen, so a single check in
     * onActivityResult handles both.
     */
    public static final int REQUEST_CODE = 0X1201;
    private QuickAdapter<FamilyRelation> mAdapter;
    /**
     * Mirrors the adapter's contents; row clicks index into this list, so it must stay in step
     * with the adapter.
     */
    private ArrayList<FamilyRelation> mList = new ArrayList<FamilyRelation>();
    private ListView mListView;
    private View mHelpView;
    /**
     * Set by the worker thread before it posts the finish event, then read in the callback to
     * decide whether to show the failure toast.
     */
    private boolean isSuccess = false;
    @Override
    protected int getResId() {
        return R.layout.activity_care;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        showHead.setText(R.string.care);
        showHead.setTextColor(Color.BLACK);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_familyadd);
        mHelpView = findViewById(R.id.helpLayout);
        mListView = (ListView)findViewById(R.id.care_list_view);
        baseHead.setBackgroundResource(R.color.white);

        // Each row shows remarkName and hands imagePathUrl to the shared ImageLoader, which fills
        // the icon asynchronously.
        mAdapter = new QuickAdapter<FamilyRelation>(this, R.layout.item_care_layout, mList
        ) {
            @Override
            protected void convert(BaseAdapterHelper helper, FamilyRelation item) {
                helper.setText(R.id.care_item_name_tv, item.remarkName);
                ImageLoader.getInstance().displayImage(item.imagePathUrl, (ImageView) helper.getView(R.id.care_item_icon_img), BraceletApp.imageLoaderOptions);
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(CareActivity.this, CareDetailActivity.class);
                // The extra is sent as a Parcelable, so FamilyRelation must implement it for this
                // cast to succeed.
                it.putExtra("data", (Parcelable) mList.get(position));
                startActivityForResult(it, REQUEST_CODE);
            }
        });
    }

    //根据时间戳获取关心用户信息列表，取得时间戳之后的全部
    @Override
    protected void initEvent() {
        if (CommonMethod.isNetworkAccessiable(mContext)) {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
            new NetThread().start();
        }else {
            Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            // When offline, the user still sees the care users already stored locally.
            refreshUI();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.baseEnter) {
            Intent it = new Intent(this, CareAddActivity.class);
            it.putExtra(CareAddActivity.TAG, true);
            startActivityForResult(it, REQUEST_CODE);
        }
    }

    private void refreshUI() {
        // Always rebuilt from the database rather than from the network reply, so the rows match
        // what saveCareUser stored.
        mList.clear();
        mList.addAll(BraceletSql.getInstance(mContext).queryCareUsers(AppConstants.CUR_ACCOUNT_ID));
        mAdapter.clear();
        mAdapter.addAll(mList);
        // The help view stands in for the list when the account has no care users.
        if (mList.isEmpty()) {
            mHelpView.setVisibility(View.VISIBLE);
        }else {
            mHelpView.setVisibility(View.GONE);
        }
    }

    private class NetThread extends Thread {

        @Override
        public void run() {
            try {
                UpdateDate updateTime = BraceletSql.getInstance(mContext).queryUpdateDate(AppConstants.CUR_ACCOUNT_ID);
                // With no stored stamp, an empty time is sent in the request.
                String time = "";
                if (updateTime != null && !TextUtils.isEmpty(updateTime.careUserUpdateTime)) {
                    time = updateTime.careUserUpdateTime;
                }
                String content = BraceletHelper.getInstance().queryFamilyRelationList(mContext, time);
                if (!TextUtils.isEmpty(content)) {
                    ReturnListDataJson<FamilyRelation> returnListDataJson = ReturnListDataJson.fromJson(content, FamilyRelation.class);
                    // A code of 0 means success; any other code, an empty reply or an exception
                    // marks the sync as failed.
                    if (returnListDataJson.code == 0) {
                        isSuccess = true;
                        if (updateTime == null) {
                            updateTime = new UpdateDate();
                        }
                        // The stamp comes from the server's currentTime, not the device clock, and
                        // is what the next request passes.
                        updateTime.careUserUpdateTime = returnListDataJson.currentTime;
                        BraceletSql.getInstance(mContext).saveUpdateDate(updateTime);
                        List<FamilyRelation> datas = returnListDataJson.data;
                        // Relations are saved one at a time; a failure in this loop is caught
                        // below and counts as a failed sync.
                        for (FamilyRelation data : datas) {
                            BraceletSql.getInstance(mContext).saveCareUser(data);
                        }
                    }else {
                        isSuccess = false;
                    }
                }else {
                    isSuccess = false;
                }
            }catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            }finally {
                // Posted from finally so the dialog is dismissed and the list reloaded on every
                // outcome, including exceptions; the UI work travels in the event's callback
                // instead of running on this thread.
                EventBus.getDefault().post(new NetworkEvent(CareActivity.this, 0, new NetworkEvent.OnFinishedListener() {
                    @Override
                    public void onFinish() {
                        dismissProgressDialog();
                        refreshUI();
                        if (!isSuccess) {
                            Toast.makeText(CareActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the shown list unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshUI();
        }
    }
}

/*
 * Lets a signed-in user create a ranking group from a name and an optional head image. Pressing
 * the finish button checks the name, then runs an UploadTask for the current user, and only when
 * that reports success does createHealthGroup send the create request on a worker thread. The
 * worker never touches views. It posts one result message to MyHandler, which runs on the main
 * thread, closes the progress dialog opened in onPreUpload and shows the outcome. groupName and
 * imageUrl are the shared state; the main thread writes them before the worker reads them.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SetHeadPortraitDialog;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SoftKeyboardUtil;
import com.zenmeno.bracelet.utils.UploadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankingGroupCreateActivity extends BaseActivity {
    /**
     * These are Message.what values for MyHandler: local identifiers, separate from the server
     * result codes that createHealthGroup maps onto them.
     */
    private static final int CREATE_GROUP_SUCCESS = 1000;
    private static final int CREATE_HEALTH_GROUP_REACHED_MAX_NUMBER = 1001;
    private static final int CREATE_GROUP_FAILED = 1002;
    private static final int CREATE_GROUP_LOGOUT = 1003;

    /**
     * Sent as the group image; it stays the empty string unless the head portrait dialog reports a
     * picked image.
     */
    private String imageUrl = "";
    /**
     * Captured from the text field when finish is pressed, before the upload starts, so the worker
     * thread reads this trimmed value and not the live field.
     */
    private String groupName;

    private RelativeLayout headLayout;
    private ImageView headView;
    private EditText groupNameEt;
    private TextView finishedTv;

    /**
     * Created during construction on the main thread, so the default Handler constructor binds it
     * to the main looper and messages posted from the worker thread are handled there.
     */
    private Handler handler = new MyHandler(this);

    @Override
    protected int getResId() {
        return R.layout.ranking_group_new;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        headView = findViewById(R.id.headImg);
        headLayout = findViewById(R.id.headLayout);
        groupNameEt = findViewById(R.id.group_name_et);
        finishedTv = findViewById(R.id.finished_tv);
    }

    @Override
    protected void initViewListener() {
        baseBack.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        finishedTv.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.ranking_group_new);
        showHead.setTextColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click, including back and the head image row, before
        // the branch runs.
        SoftKeyboardUtil.hideInput(groupNameEt);
        switch (v.getId()) {
            case R.id.baseback:
                finish();
                break;
            case R.id.headLayout:
                setHeadPortrait();
                break;
            case R.id.finished_tv:
                groupName = groupNameEt.getText().toString().trim();
                // A name made only of spaces trims to empty, so it is rejected with a toast and no
                // request is made.
                if (TextUtils.isEmpty(groupName)) {
                    Toast.makeText(mContext, R.string.ranking_group_create_name_null, Toast.LENGTH_SHORT).show();
                } else {
                    List<Long> userIds = new ArrayList<>();
                    userIds.add(AppConstants.CUR_USER_ID);
                    // The create request is chained behind this upload. The progress dialog opened
                    // in onPreUpload stays up until MyHandler handles the result message,
                    // whichever path produced it.
                    new UploadTask(mContext, userIds, 1, new UploadTask.OnUploadListener() {
                        @Override
                        public void onPreUpload() {
                            showProgressDialog("", getResources().getString(R.string.please_wait), false);
                        }

                        @Override
                        public void onPostUpload(boolean isSuccessed, int code) {
                            // An unsuccessful upload is routed to the logout branch only for code
                            // 403; any other code is a failure.
                            if (isSuccessed) {
                                createHealthGroup();
                            } else if (403 == code) {
                                handler.sendEmptyMessage(CREATE_GROUP_LOGOUT);
                            } else {
                                handler.sendEmptyMessage(CREATE_GROUP_FAILED);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding a weak reference, so pending messages do not keep a finished activity
     * alive; if the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RankingGroupCreateActivity> mActivity;

        public MyHandler(RankingGroupCreateActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                RankingGroupCreateActivity activity = mActivity.get();
                // Dismissing first means every outcome, including an unknown what value, closes
                // the progress dialog.
                activity.dismissProgressDialog();
                switch (msg.what) {
                    case CREATE_GROUP_SUCCESS:
                        Toast.makeText(activity.mContext, R.string.ranking_group_create_success, Toast.LENGTH_SHORT).show();
                        // Only success closes the screen; in the max-number and failure cases the
                        // entered name stays in place so the user can retry.
                        activity.finish();
                        break;
                    case CREATE_HEALTH_GROUP_REACHED_MAX_NUMBER:
                        Toast.makeText(activity.mContext, R.string.ranking_group_create_num_reached_max, Toast.LENGTH_SHORT).show();
                        break;
                    case CREATE_GROUP_LOGOUT:
                        // The more screen is brought forward with CLEAR_TOP, which clears
                        // activities above it; then the account is logged out and a forbidden
                        // toast is shown.
                        Intent loginIntent = new Intent(activity.mContext, MoreActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.mContext.startActivity(loginIntent);
                        AccountManagerUtil.logoutCurAccountHandle(activity.mContext);
                        Toast.makeText(activity.mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                        break;
                    case CREATE_GROUP_FAILED:
                        Toast.makeText(activity.mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs rankingGroupOperate on a new thread and reports each handled outcome through handler,
     * so no view is touched off the main thread.
     */
    private void createHealthGroup() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RankingJson rankingJson = new RankingJson();
                rankingJson.bUserId = AppConstants.CUR_USER_ID;
                rankingJson.groupName = groupName;
                rankingJson.imageUrl = imageUrl;
                try {
                    String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.create_health_group", rankingJson);
                    // An empty or null reply is treated the same as an IOException, as a failure.
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<ReturnDataBaseJson> returnDataJson = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        // For example, a reply with code 1100 posts
                        // CREATE_HEALTH_GROUP_REACHED_MAX_NUMBER (1001), so the user sees the
                        // max-number toast and stays on the screen. Code 403 leads to logout, and
                        // any other non-zero code shows the net-off toast.
                        if (returnDataJson.code == 0) {
                            handler.sendEmptyMessage(CREATE_GROUP_SUCCESS);
                        } else {
                            if (1100 == returnDataJson.code) {
                                handler.sendEmptyMessage(CREATE_HEALTH_GROUP_REACHED_MAX_NUMBER);
                            } else if (403 == returnDataJson.code) {
                                handler.sendEmptyMessage(CREATE_GROUP_LOGOUT);
                            } else {
                                handler.sendEmptyMessage(CREATE_GROUP_FAILED);
                            }
                        }
                        // The raw reply is logged after the message is posted, for success and
                        // error codes alike.
                        ShowLog.e(content);
                    } else {
                        handler.sendEmptyMessage(CREATE_GROUP_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowLog.e(e);
                    handler.sendEmptyMessage(CREATE_GROUP_FAILED);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the one setHeadPortrait uses when it starts LoginActivity, so this
            // case handles the return from login.
            case 0:// 登录
                // Checked again because the user can come back from login without signing in. The
                // stored head picture is only displayed here; imageUrl keeps its value.
                if (BraceletApp.isLogin()) {
                    ImageLoader.getInstance()
                            .displayImage(Remember.getString("headPicUrl", ""), headView, BraceletApp.imageLoaderOptions);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picking a group image needs a signed-in user; otherwise a dialog offers to log in.
     */
    private void setHeadPortrait() {
        if (BraceletApp.isLogin()) {
            setHeadPortraitDialog();
        } else {
            // In this dialog the positive button is labelled cancel and has an empty listener. The
            // negative button, labelled login, starts LoginActivity for a result with request code
            // 0.
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.login_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    startActivityForResult(loginIntent, 0);
                                }
                            }).create().show();
        }
    }

    private void setHeadPortraitDialog() {
        // The dialog gets the upload_head_image method name and calls back with the image path.
        // That path is shown in headView and stored in imageUrl, which createHealthGroup later
        // sends.
        SetHeadPortraitDialog setHeadPortraitDialog = new SetHeadPortraitDialog("bracelet.upload_head_image", new SetHeadPortraitDialog.SetHeadPortraitFinishedListener() {
            @Override
            public void OnSetHeadPortraitSuccess(String imagePathString) {
                ImageLoader.getInstance()
                        .displayImage(imagePathString, headView, BraceletApp.imageLoaderOptions);
                imageUrl = imagePathString;
            }
        });
        setHeadPortraitDialog.show(getSupportFragmentManager(), "SetHeadPortraitDialog");
    }
}

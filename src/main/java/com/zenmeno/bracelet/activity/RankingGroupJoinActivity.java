/*
 * Lets the current user join a ranking group by typing an invite code. Pressing finish checks for
 * empty input and network access, then runs an UploadTask for the current user. Only when that
 * succeeds does joinHealthGroup send the join request on a worker thread. The reply code is mapped
 * to one message for MyHandler, which runs on the main thread, closes the progress dialog and
 * shows a toast or notice; it finishes the screen only on success. groupId carries the typed code
 * from the click handler to the worker.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SoftKeyboardUtil;
import com.zenmeno.bracelet.utils.UploadTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankingGroupJoinActivity extends BaseActivity {
    /**
     * These are Message.what values for MyHandler, separate from the server result codes that
     * joinHealthGroup maps onto them.
     */
    private static final int JOIN_GROUP_SUCCESS = 1000;
    private static final int JOIN_GROUP_FAILED = 1001;
    private static final int JOIN_GROUP_NOT_EXIST = 1002;
    private static final int JOIN_GROUP_HAS_JOINED = 1003;
    private static final int JOIN_GROUP_MEMBERS_HAVE_REACHED_LIMIT = 1004;
    private static final int JOIN_GROUP_LOGOUT = 1005;
    /**
     * Holds the trimmed invite code the user typed; the worker sends it as inviteCode, not as the
     * request's groupId field.
     */
    private String groupId;

    private EditText groupAddId;
    private TextView finishedTv;

    /**
     * Built on the main thread during construction, so the default Handler binds to the main
     * looper and messages from the worker thread are handled there.
     */
    private Handler handler = new MyHandler(this);

    @Override
    protected int getResId() {
        return R.layout.ranking_group_add;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        groupAddId = findViewById(R.id.group_add_id);
        finishedTv = findViewById(R.id.finished_tv);
    }

    @Override
    protected void initViewListener() {
        baseBack.setOnClickListener(this);
        finishedTv.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.ranking_group_add);
        showHead.setTextColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click, back included, before the branch runs.
        SoftKeyboardUtil.hideInput(groupAddId);
        switch (v.getId()) {
            case R.id.baseback:
                finish();
                break;
            case R.id.finished_tv:
                groupId = groupAddId.getText().toString().trim();
                // Empty input, including input of only spaces, gets a notice dialog whose listener
                // only dismisses it; no request is sent.
                if (TextUtils.isEmpty(groupId)) {
                    showNoticeDialog(getResources().getString(R.string.notices),
                            getResources().getString(R.string.ranking_group_join_null),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissNoticeDialog();
                                }
                            }, R.string.ok, null, R.string.cancel);
                } else if (!CommonMethod.isNetworkAccessiable(this)) {
                    Toast.makeText(this, getResources().getString(R.string.net_off), Toast.LENGTH_SHORT).show();
                } else {
                    List<Long> userIds = new ArrayList<>();
                    userIds.add(AppConstants.CUR_USER_ID);
                    // The progress dialog opened in onPreUpload stays up until MyHandler handles
                    // whichever result message follows, whether it comes from the upload callback
                    // or from joinHealthGroup.
                    new UploadTask(mContext, userIds, 1, new UploadTask.OnUploadListener() {
                        @Override
                        public void onPreUpload() {
                            showProgressDialog("", getResources().getString(R.string.please_wait), false);
                        }

                        @Override
                        public void onPostUpload(boolean isSuccessed, int code) {
                            if (isSuccessed) {
                                joinHealthGroup();
                            } else {
                                // An unsuccessful upload is treated as a logout only when the
                                // code is 403; any other code is a failure.
                                if (403 == code) {
                                    handler.sendEmptyMessage(JOIN_GROUP_LOGOUT);
                                } else {
                                    handler.sendEmptyMessage(JOIN_GROUP_FAILED);
                                }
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
     * alive; if it was collected, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RankingGroupJoinActivity> mActivity;

        public MyHandler(RankingGroupJoinActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                RankingGroupJoinActivity activity = mActivity.get();
                // Dismissed before the switch so that every outcome, unknown what values included,
                // closes the progress dialog.
                activity.dismissProgressDialog();
                switch (msg.what) {
                    case JOIN_GROUP_SUCCESS:
                        Toast.makeText(activity.mContext, R.string.ranking_group_join_success, Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;
                    // A group that does not exist gets a notice dialog instead of a toast, and the
                    // screen stays open with the code still entered.
                    case JOIN_GROUP_NOT_EXIST:
                        activity.showNoticeDialog(activity.getResources().getString(R.string.notices),
                                activity.getResources().getString(R.string.ranking_group_join_not_exist_tip),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.dismissNoticeDialog();
                                    }
                                }, R.string.ok, null, R.string.cancel);
                        break;
                    case JOIN_GROUP_HAS_JOINED:
                        Toast.makeText(activity.mContext, R.string.ranking_group_join_has_joined_tip, Toast.LENGTH_SHORT).show();
                        break;
                    case JOIN_GROUP_MEMBERS_HAVE_REACHED_LIMIT:
                        Toast.makeText(activity.mContext, R.string.ranking_group_members_have_reached_limit, Toast.LENGTH_SHORT).show();
                        break;
                    case JOIN_GROUP_FAILED:
                        Toast.makeText(activity.mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
                        break;
                    case JOIN_GROUP_LOGOUT:
                        // The more screen is started with CLEAR_TOP first, then the account is
                        // logged out, then the forbidden toast is shown.
                        Intent loginIntent = new Intent(activity.mContext, MoreActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.mContext.startActivity(loginIntent);
                        AccountManagerUtil.logoutCurAccountHandle(activity.mContext);
                        Toast.makeText(activity.mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs rankingGroupOperate on a new thread and posts one result message on each handled path:
     * a parsed reply, an empty reply or an IOException.
     */
    private void joinHealthGroup() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RankingJson rankingJson = new RankingJson();
                rankingJson.bUserId = AppConstants.CUR_USER_ID;
                rankingJson.groupId = 8L;
                rankingJson.inviteCode = groupId;
                try {
                    String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.join_health_group", rankingJson);
                    // A null or empty reply is treated as a failure, the same as an IOException.
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<ReturnDataBaseJson> returnDataJson = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        // For example, a reply with code 1102 posts JOIN_GROUP_HAS_JOINED (1003),
                        // so the has-joined toast shows and the screen stays open. 1101 and 1103
                        // map in the same way to not-exist and limit-reached, 403 to logout, and
                        // any other non-zero code to the net-off toast.
                        if (returnDataJson.code == 0) {
                            handler.sendEmptyMessage(JOIN_GROUP_SUCCESS);
                        } else {
                            if (1101 == returnDataJson.code) {
                                handler.sendEmptyMessage(JOIN_GROUP_NOT_EXIST);
                            } else if (1102 == returnDataJson.code) {
                                handler.sendEmptyMessage(JOIN_GROUP_HAS_JOINED);
                            } else if (1103 == returnDataJson.code) {
                                handler.sendEmptyMessage(JOIN_GROUP_MEMBERS_HAVE_REACHED_LIMIT);
                            } else if (403 == returnDataJson.code) {
                                handler.sendEmptyMessage(JOIN_GROUP_LOGOUT);
                            } else {
                                handler.sendEmptyMessage(JOIN_GROUP_FAILED);
                            }
                        }
                        // The raw reply is logged after the message is posted, whatever its code.
                        ShowLog.e(content);
                    } else {
                        handler.sendEmptyMessage(JOIN_GROUP_FAILED);
                    }
                } catch (IOException e) {
                    // Only IOException is caught; the failure message is posted before the
                    // exception is logged.
                    e.printStackTrace();
                    handler.sendEmptyMessage(JOIN_GROUP_FAILED);
                    ShowLog.e(e);
                }
            }
        }.start();
    }
}

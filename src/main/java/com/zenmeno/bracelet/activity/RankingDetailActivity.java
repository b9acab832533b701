/*
 * Shows and edits the details of one ranking group. The group id, name, image URL and ownership
 * flag come from the launching Intent, and a background thread then fetches the full details from
 * the server. Each server call (show, rename, disband, quit) runs on a new Thread. It turns the
 * reply's code into one of the message constants and posts it to the shared handler, which updates
 * views, shows toasts or navigates on the main thread. Ownership decides which rows can be edited
 * and whether the bottom button disbands or quits the group.
 */
package com.zenmeno.bracelet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingDetailJson;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.SetHeadPortraitDialog;
import com.zenmeno.bracelet.utils.ShowLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class RankingDetailActivity extends BaseActivity {
    private LinearLayout mHeadImgLayout;
    private ImageView mHeadImg;
    private ImageView mHeadImgRightArrow;
    private LinearLayout mGroupNameLayout;
    private TextView mGroupNameTv;
    private ImageView mGroupNameRightArrow;
    private TextView mIDNumberTv;
    private TextView mCreateTimeTitleTv;
    private TextView mCreateTimeTv;
    private LinearLayout mMemberLayout;
    private TextView mMemberNumberTv;
    private LinearLayout mInviteLayout;
    private TextView mDisbandBtn;

    /**
     * Defaults to -1 when the Intent has no extra. It is sent in every request and passed on to
     * the member screen and to the avatar dialog.
     */
    private long groupId;
    /**
     * Last name the server accepted. It starts from the Intent, is replaced only on
     * UPDATE_GROUP_NAME_SUCCESS, and is used to restore the label when a rename fails.
     */
    private String groupName;
    /**
     * Starts from the Intent and is replaced by the path reported after a successful avatar
     * change. It is sent with every rename request and returned from finish().
     */
    private String imageUrl;
    /**
     * True when the current user created the group. It enables editing, picks createTime over
     * joinTime, and makes the bottom button disband instead of quit.
     */
    private boolean isOwnCreate;


    /**
     * Written by the fetch thread just before SHOW_GROUP_SUCCESS is posted, and read only while
     * that message is handled.
     */
    private RankingDetailJson mRankingDetailJson;
    /**
     * Result code that finish() sets on every call, together with the current name and image URL.
     */
    public static final int MODIFY_RESULT_CODE = 2000;

    /**
     * EditText of the most recently opened rename dialog; the length watcher rewrites its content.
     */
    private EditText mRemarkEt;
    /**
     * Trimmed text confirmed in the rename dialog. It is kept in a field because the handler reads
     * it after the server accepts the rename.
     */
    private String mRemarkName;

    /**
     * Message codes posted by the worker threads. The logout and not-exist codes are also posted
     * by the rename, disband and quit calls, not only by the fetch.
     */
    private static final int SHOW_GROUP_SUCCESS = 1000;
    private static final int SHOW_GROUP_FAILED = 1001;
    private static final int SHOW_GROUP_LOGOUT = 1002;
    private static final int SHOW_GROUP_NOT_EXIST = 1003;

    private static final int UPDATE_GROUP_NAME_SUCCESS = 1010;
    private static final int UPDATE_GROUP_NAME_FAILED = 1011;

    private static final int DELETE_GROUP_SUCCESS = 1020;
    private static final int DELETE_GROUP_FAILED = 1021;
    private static final int QUIT_GROUP_SUCCESS = 1030;
    private static final int QUIT_GROUP_FAILED = 1031;


    @Override
    protected int getResId() {
        return R.layout.activity_ranking_detail;
    }

    @Override
    protected void preInitView() {
        // Runs before the views are bound, so initEvent can use these values. Missing extras give
        // groupId -1, null strings and isOwnCreate false.
        Intent intent = getIntent();
        groupId = intent.getLongExtra("groupId", -1);
        groupName = intent.getStringExtra("groupName");
        imageUrl = intent.getStringExtra("imageUrl");
        isOwnCreate = intent.getBooleanExtra("isOwnCreate", false);
    }

    @Override
    protected void initView() {
        mHeadImgLayout = (LinearLayout) findViewById(R.id.raking_detail_head_image_layout);
        mHeadImg = (ImageView) findViewById(R.id.ranking_detail_head_image_view);
        mHeadImgRightArrow = (ImageView) findViewById(R.id.ranking_detail_head_image_to_right_img);
        mGroupNameLayout = (LinearLayout) findViewById(R.id.ranking_detail_name_layout);
        mGroupNameTv = (TextView) findViewById(R.id.ranking_detail_name_text_view);
        mGroupNameRightArrow = (ImageView) findViewById(R.id.ranking_detail_name_to_right_img);
        mIDNumberTv = (TextView) findViewById(R.id.ranking_detail_id_text_view);
        mCreateTimeTitleTv = (TextView) findViewById(R.id.ranking_detail_create_time_title);
        mCreateTimeTv = (TextView) findViewById(R.id.ranking_detail_create_time_text_view);
        mMemberLayout = (LinearLayout) findViewById(R.id.ranking_detail_member_layout);
        mMemberNumberTv = (TextView) findViewById(R.id.ranking_detail_member_text_view);
        mInviteLayout = (LinearLayout) findViewById(R.id.ranking_detail_invite_layout);
        mDisbandBtn = (TextView) findViewById(R.id.ranking_detail_disband_button);
    }

    @Override
    protected void initViewListener() {
        mHeadImgLayout.setOnClickListener(this);
        mGroupNameLayout.setOnClickListener(this);
        mMemberLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mDisbandBtn.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        // Styles the shared header from the base activity: white bar, dark back icon, detail
        // title. The two right icons stay hidden.
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.detail);
        showHead.setTextColor(Color.BLACK);
        baseEnter.setVisibility(View.INVISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_details);
        baseEnterTemp.setVisibility(View.INVISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_history);
		// Shows the Intent's name and image at once, so the screen is filled before the server
		// reply arrives.
		ImageLoader.getInstance().displayImage(imageUrl, mHeadImg, BraceletApp.imageLoaderOptions);
		mGroupNameTv.setText(groupName);
        // Only the creator may change the image and name, so only they get the arrows and enabled
        // rows. For other members the rows are disabled so their clicks never reach onClick, the
        // button reads exit, and the date title becomes the join-time label.
        if (isOwnCreate) {
            mHeadImgRightArrow.setVisibility(View.VISIBLE);
            mGroupNameRightArrow.setVisibility(View.VISIBLE);
            mHeadImgLayout.setEnabled(true);
            mGroupNameLayout.setEnabled(true);
        } else {
            mDisbandBtn.setText(R.string.exit);
            mCreateTimeTitleTv.setText(getString(R.string.ranking_group_add_time));
            mHeadImgLayout.setEnabled(false);
            mGroupNameLayout.setEnabled(false);
        }
        // Started after the views show the Intent values; a successful reply overwrites name,
        // date, member count and ID.
        showHealthGroup();

    }

    /**
     * Fetches the group details off the main thread, because the network call blocks.
     */
    private void showHealthGroup() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                RankingJson rankingJson = new RankingJson();
                rankingJson.groupId = groupId;
                // The user id here comes from AppConstants.CUR_USER_ID, while the rename, disband
                // and quit calls read it from Remember.
                rankingJson.bUserId = AppConstants.CUR_USER_ID;
                String content;
                try {
                    content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.show_health_group", rankingJson);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<RankingDetailJson> returnDataJson = ReturnDataJson.fromJson(content, RankingDetailJson.class);
                        // Code 0 stores the details and posts success. Code 403 posts the logout
                        // message, code 1107 posts SHOW_GROUP_NOT_EXIST, and any other code posts
                        // SHOW_GROUP_FAILED.
                        if (returnDataJson.code == 0) {
                            mRankingDetailJson = returnDataJson.data;
                            handler.sendEmptyMessage(SHOW_GROUP_SUCCESS);
                        } else if (403 == returnDataJson.code) {
                            handler.sendEmptyMessage(SHOW_GROUP_LOGOUT);
                        } else if (1107 == returnDataJson.code) {
                            handler.sendEmptyMessage(SHOW_GROUP_NOT_EXIST);
                        } else {
                            handler.sendEmptyMessage(SHOW_GROUP_FAILED);
                        }
                        // Logs every non-empty reply, whatever its code.
                        ShowLog.e(content);
                    } else {
                        // An empty reply and an IOException both end as SHOW_GROUP_FAILED, so the
                        // user sees the same network toast.
                        handler.sendEmptyMessage(SHOW_GROUP_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowLog.e(e);
                    handler.sendEmptyMessage(SHOW_GROUP_FAILED);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch then picks the action by view
        // id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.raking_detail_head_image_layout:
                setHeadPortrait();
                break;
            case R.id.ranking_detail_name_layout:
                setHealthGroupName();
                break;
            case R.id.ranking_detail_member_layout:
                Intent intent = new Intent(this, RankingMemberActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("isOwnCreate", isOwnCreate);
                // Request code 100 is matched in onActivityResult, where result 101 carries the
                // new member count.
                startActivityForResult(intent, 100);
                break;
            case R.id.ranking_detail_invite_layout:
                // Without a network connection the share flow is not started and only a toast is
                // shown.
                if (!CommonMethod.isNetworkAccessiable(mContext)) { //没有网络
                    Toast.makeText(mContext, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rapid repeat taps are ignored. After that the row stays unclickable until
                // ShareUtils reports completion, so a second share flow cannot start from this row
                // in the meantime.
                if (!CommonMethod.isFastDoubleClick()) {
                    mInviteLayout.setClickable(false);
                    new ShareUtils(this, new ShareUtils.ShareCompleteCallback() {
                        @Override
                        public void onShareComplete() {
                            mInviteLayout.setClickable(true);
                        }
                    }, 1);
                }
                break;
            case R.id.ranking_detail_disband_button:
                // The same button and dialog serve both cases; only the message and the confirm
                // action depend on ownership.
                String message = getResources().getString(isOwnCreate ? R.string.ranking_group_delete_group : R.string.ranking_group_quit_group);
                showNoticeDialog(getString(R.string.notices),
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm disbands the group for its creator and quits it for a
                                // member. The cancel listener below does nothing, so the dialog
                                // just closes.
                                if (isOwnCreate) {
                                    deleteGroup();
                                } else {
                                    quitGroup();
                                }

                            }
                        }, R.string.comfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, R.string.cancel);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result 101 is handled. Login's request 0 and any other result fall
        // through unchanged.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 101:
                        String stringFoemat = getString(R.string.ranking_group_member_number);
                        // Result 101 must carry a non-null data Intent; a missing memberNum extra
                        // shows as 0.
                        String memberNumber = String.format(stringFoemat, data.getIntExtra("memberNum", 0));
                        mMemberNumberTv.setText(memberNumber);
                        break;
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Each call to finish(), including those after disband, quit or logout, returns the
        // label's current trimmed text and imageUrl so the caller can refresh its entry.
        Intent intent = new Intent();
        intent.putExtra("groupName", mGroupNameTv.getText().toString().trim());
        intent.putExtra("imageUrl",imageUrl);
        setResult(MODIFY_RESULT_CODE, intent);
        super.finish();
    }

    /**
     * Asks the server to disband the group. Code 0 posts DELETE_GROUP_SUCCESS and 403 posts the
     * logout message. Any other code, an empty reply or an IOException posts DELETE_GROUP_FAILED.
     */
    private void deleteGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RankingJson jason = new RankingJson();
                // User id defaults to 0 when Remember has no stored value.
                jason.bUserId = Remember.getLong("current_user_id", 0);
                jason.groupId = groupId;
                String content;
                try {
                    content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.disband_health_group", jason);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<ReturnDataBaseJson> returnDataJson = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        if (returnDataJson.code == 0 ) {
                            handler.sendEmptyMessage(DELETE_GROUP_SUCCESS);
                        }  else if (403 == returnDataJson.code) {
                            handler.sendEmptyMessage(SHOW_GROUP_LOGOUT);
                        } else {
                            handler.sendEmptyMessage(DELETE_GROUP_FAILED);
                        }
                        ShowLog.e(content);
                    } else {
                        handler.sendEmptyMessage(DELETE_GROUP_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DELETE_GROUP_FAILED);
                }
            }
        }).start();
    }
    /**
     * Same flow as deleteGroup but with the quit operation. Code 1107 is also mapped here, to
     * SHOW_GROUP_NOT_EXIST.
     */
    private void quitGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RankingJson jason = new RankingJson();
                jason.bUserId = Remember.getLong("current_user_id", 0);
                jason.groupId = groupId;
                String content;
                try {
                    content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.quit_health_group", jason);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<ReturnDataBaseJson> returnDataJson = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        if (returnDataJson.code == 0 ) {
                            handler.sendEmptyMessage(QUIT_GROUP_SUCCESS);
                        } else if (403 == returnDataJson.code) {
                            handler.sendEmptyMessage(SHOW_GROUP_LOGOUT);
                        } else if (1107 == returnDataJson.code) {
                            handler.sendEmptyMessage(SHOW_GROUP_NOT_EXIST);
                        } else {
                            handler.sendEmptyMessage(QUIT_GROUP_FAILED);
                        }
                        ShowLog.e(content);
                    } else {
                        handler.sendEmptyMessage(QUIT_GROUP_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(QUIT_GROUP_FAILED);
                }
            }
        }).start();
    }

    //输入框输入汉字为2个字符，英文字符为1，如果超过长度，就不能输入
    private TextWatcher mInputTextWatcher = new TextWatcher() {

        // temp holds the full text after each change; onTextChanged captures it and
        // afterTextChanged checks it.
        private String temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the weighted length is over the limit, the box is replaced with the cut text
            // and the cursor is moved to its end. That setText fires the watcher again, but the
            // cut text is within the limit and equals itself, so no further replacement happens.
            if (!TextUtils.isEmpty(temp)) {
                String limitSubstring = getLimitSubstring(temp);
                if (!TextUtils.isEmpty(limitSubstring) && !limitSubstring.equals(temp)) {
                    mRemarkEt.setText(limitSubstring);
                    mRemarkEt.setSelection(limitSubstring.length());
                }
            }
        }

    };

    /**
     * Weights each char by its UTF-8 size: a 3-byte char counts 2 and any other counts 1. The text
     * is cut just before the char that pushes the total over 10. Example: six 3-byte chars give
     * totals 2, 4, 6, 8, 10, 12; at index 5 the total is 12, so five chars are kept. Twelve ASCII
     * letters reach 11 at index 10, so ten are kept.
     */
    private String getLimitSubstring(String inputStr) {

        int orignLen = inputStr.length();
        int resultLen = 0;
        String temp;
        for (int i = 0; i < orignLen; i++) {
            temp = inputStr.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {
                    resultLen += 2;
                } else {
                    resultLen++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (resultLen > 10) {
                // Keeps chars 0 to i-1, dropping the one that crossed the limit and everything
                // after it.
                inputStr = inputStr.substring(0, i);
                break;
            }
        }
        // Input within the limit is returned unchanged.
        return inputStr;
    }

    /**
     * Builds a dialog from the remark-name layout with a group-name title and attaches the length
     * watcher to its EditText. OK sends a rename only for non-empty trimmed text and otherwise
     * shows a toast; both buttons close the dialog.
     */
    private void setHealthGroupName() {
        final AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_input_remarkname, null);
        TextView title = (TextView) layout.findViewById(R.id.input_remark_name_tv);
        title.setText(R.string.ranking_group_input_group_name);
        build.setView(layout);
        final Dialog dialogRemark = build.create();

        mRemarkEt = (EditText) layout.findViewById(R.id.ramark_name_et);
        // Attached to each new dialog's EditText, which replaces the one in mRemarkEt.
        mRemarkEt.addTextChangedListener(mInputTextWatcher);

        Button negativeButton = (Button) layout.findViewById(R.id.cancel);
        Button positiveeButton = (Button) layout.findViewById(R.id.ok);

        dialogRemark.show();

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogRemark.dismiss();
            }
        });
        positiveeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored before the request starts, because the success handler shows this value
                // rather than one carried in the message.
                mRemarkName = mRemarkEt.getText().toString().trim();
                if (!TextUtils.isEmpty(mRemarkName)) {
                    updateGroupName(mRemarkName);
                } else {
                    Toast.makeText(mContext, R.string.ranking_group_name_cannot_null, Toast.LENGTH_SHORT).show();
                }
                dialogRemark.dismiss();
            }
        });
    }

    /**
     * 修改群名称
     */
    private void updateGroupName(final String groupName) {
        // Sends the new name together with the current imageUrl. Code 0 posts success, 403 posts
        // the logout message, and any other code, an empty reply or an IOException posts
        // UPDATE_GROUP_NAME_FAILED.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RankingJson jason = new RankingJson();
                    jason.bUserId = Remember.getLong("current_user_id", 0);
                    jason.groupId = groupId;
                    jason.groupName = groupName;
                    jason.imageUrl = imageUrl;
                    String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.modify_health_group", jason);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<ReturnDataBaseJson> returnDataJson = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        if (returnDataJson.code == 0) {
                            handler.sendEmptyMessage(UPDATE_GROUP_NAME_SUCCESS);
                        } else if (403 == returnDataJson.code) {
                            handler.sendEmptyMessage(SHOW_GROUP_LOGOUT);
                        } else {
                            handler.sendEmptyMessage(UPDATE_GROUP_NAME_FAILED);
                        }
                        ShowLog.e(content);
                    } else {
                        handler.sendEmptyMessage(UPDATE_GROUP_NAME_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UPDATE_GROUP_NAME_FAILED);
                }
            }
        }).start();
    }

    /**
     * Logged-in users go straight to the avatar dialog. Otherwise a prompt appears whose positive
     * button only closes it and whose negative button opens LoginActivity with request code 0,
     * which onActivityResult ignores.
     */
    private void setHeadPortrait() {
        if (BraceletApp.isLogin()) {
            setHeadPortraitDialog();
        } else {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.login_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    startActivityForResult(loginIntent, 0);
                                }
                            }).create().show();
        }
    }

    private void setHeadPortraitDialog() {
        // The dialog receives the operation name and the group id. On success the new path is
        // displayed and kept in imageUrl, so later renames and finish() carry it.
        SetHeadPortraitDialog setHeadPortraitDialog = new SetHeadPortraitDialog("bracelet.change_head_image", groupId,new SetHeadPortraitDialog.SetHeadPortraitFinishedListener() {
            @Override
            public void OnSetHeadPortraitSuccess(String imagePathString) {
                ImageLoader.getInstance().displayImage(imagePathString, mHeadImg, BraceletApp.imageLoaderOptions);
                imageUrl = imagePathString;
            }
        });

        setHeadPortraitDialog.show(getSupportFragmentManager(), "SetHeadPortraitDialog");
    }

    /**
     * Turns worker-thread results into UI work on the thread that created it. Messages are handled
     * only while the weak reference still resolves.
     */
    private class MyHandler extends Handler {
        private final WeakReference<RankingDetailActivity> mActivity;
        public MyHandler(RankingDetailActivity activity) {
            mActivity = new WeakReference<RankingDetailActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                RankingDetailActivity activity = mActivity.get();
                switch (msg.what) {
                    case SHOW_GROUP_SUCCESS:
                        // Ownership picks the date field, matching the title chosen in initEvent.
                        if (isOwnCreate){
                            mCreateTimeTv.setText(mRankingDetailJson.createTime);
                        } else {
                            mCreateTimeTv.setText(mRankingDetailJson.joinTime);
                        }
                        mGroupNameTv.setText(mRankingDetailJson.groupName);
                        // Formats the count with the same format string that onActivityResult
                        // uses.
                        String stringFoemat = getString(R.string.ranking_group_member_number);
                        String memberNumber = String.format(stringFoemat, mRankingDetailJson.members);
                        mMemberNumberTv.setText(memberNumber);
                        mIDNumberTv.setText(mRankingDetailJson.inviteCode);
                        break;
                    case SHOW_GROUP_FAILED:
                        Toast.makeText(mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_GROUP_LOGOUT:
                        // Clears the stack back to MoreActivity, logs the account out, shows the
                        // forbidden toast and closes this screen. Every server call posts this on
                        // code 403.
                        Intent moreIntent = new Intent(RankingDetailActivity.this.mContext, MoreActivity.class);
                        moreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(moreIntent);
                        AccountManagerUtil.logoutCurAccountHandle(mContext);
                        Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case SHOW_GROUP_NOT_EXIST:
                        // CLEAR_TOP removes activities above an existing RankingListActivity, this
                        // one included; this branch does not call finish() itself.
                        Intent noExistIntent = new Intent(mContext, RankingListActivity.class);
                        noExistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(noExistIntent);
                        Toast.makeText(mContext, R.string.ranking_group_user_not_in, Toast.LENGTH_SHORT).show();
                        break;

                    case UPDATE_GROUP_NAME_SUCCESS:
                        // On success the confirmed name is shown and becomes the fallback for
                        // later failed renames.
                        refreshGroupName(mRemarkName);
                        groupName = mRemarkName;
                        Toast.makeText(mContext, R.string.ranking_group_update_group_name_success, Toast.LENGTH_SHORT).show();
                        break;
                    case UPDATE_GROUP_NAME_FAILED:
                        // On failure the label goes back to the last name the server accepted.
                        refreshGroupName(groupName);
                        Toast.makeText(mContext, R.string.ranking_group_update_group_name_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case DELETE_GROUP_SUCCESS:
                        // After disband or quit, the stack is cleared back to the group list and
                        // this screen finishes, so its stale details cannot be reached again.
                        Intent intent = new Intent(RankingDetailActivity.this, RankingListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        Toast.makeText(mContext, R.string.ranking_group_delete_group_success, Toast.LENGTH_SHORT).show();
                        break;
                    case DELETE_GROUP_FAILED:
                        Toast.makeText(mContext, R.string.ranking_group_delete_group_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case QUIT_GROUP_SUCCESS:
                        Intent intents = new Intent(RankingDetailActivity.this, RankingListActivity.class);
                        intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intents);
                        finish();
                        Toast.makeText(mContext, R.string.ranking_group_quit_group_success, Toast.LENGTH_SHORT).show();
                        break;
                    // Failure leaves the screen open so the user can retry.
                    case QUIT_GROUP_FAILED:
                        Toast.makeText(mContext, R.string.ranking_group_quit_group_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    private void refreshGroupName(String name) {
        mGroupNameTv.setText(name);
    }

    /**
     * Created during field initialization, before onCreate runs, so it is bound to the main
     * thread's Looper before any worker thread posts to it.
     */
    private Handler handler = new MyHandler(this);
}

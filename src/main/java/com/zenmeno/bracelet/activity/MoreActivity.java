/*
 * Builds the "More" settings screen, which lists account, device, upload, sharing and about rows
 * and shows or hides them according to login state, device type, language and feature flags. Every
 * time the screen becomes visible, onStart rereads the login state and the stored auto-upload tag,
 * then freshenView sets which rows are shown. All taps go through a single onClick, and actions
 * that need an account first show a login prompt dialog. Server work for the auto-upload tag and
 * for logout runs on plain threads, and its results come back through EventBus NetworkEvent
 * listeners or through mHandler. Leaving the screen compares the device type and bracelet address
 * saved at creation with the current ones, then either goes back normally or opens the main screen
 * for the new device type.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.activity.main.MainBodyFatActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.activity.main.MainTonometerActivity;
import com.zenmeno.bracelet.activity.report.ReportActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.AuthorizedLoginEvent;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.share.QQEntryActivity;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UploadDataDialog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.UploadToQQHealthTask;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener, so every row and the header back arrow are routed
 * through one onClick by view id.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout loginLayout, accountManagementLayout, aboutBraceletLayout, weixinQRLayout, uploadLayout, personInfoLayout,
            aboutRankingListLayout, messageCenterLayout, aboutSoftwareLayout, autoUploadLayout, uploadToQQLayout;
    private ToggleButton uploadToQQTb;
    private Button aboutSoftwareRedDot, msgCenterRedDot;
    private ToggleButton uploadSwitch;
    private RelativeLayout logoutLayout;
    /**
     * Message code handled by mHandler. The auto-upload worker thread sends it when the server
     * call throws, returns empty content or returns a non-zero code.
     */
    private static final int AUTO_UPLOAD_SET_FAIL = 1;
    private RelativeLayout reportShareLayout;
    /**
     * Intent extra key for the bracelet address the launching screen was using. It is read once,
     * in preInitView.
     */
    public final static String BRACELET_ADDR = "oldBraceletAddr";
    /**
     * These fields are static, so every instance shares them. They hold the address and device
     * type as they were when the screen opened, and toNext compares them with the current values.
     */
    private static String oldBraceletAdd;
    private static int oldBraceletType;
    private RelativeLayout medicalRecordLayout;
    private RelativeLayout myDeviceLayout;

    @Override
    protected int getResId() {
        return R.layout.activity_more;
    }

    @Override
    protected void preInitView() {
        // The snapshot is taken before the user can change any setting on this screen. This lets a
        // changed device type or bracelet be detected on the way out.
        oldBraceletAdd = this.getIntent().getStringExtra(BRACELET_ADDR);
        oldBraceletType = AppConstants.braceletType;
        // A missing extra becomes an empty string, so the equals call in toNext never runs on
        // null.
        if (oldBraceletAdd == null) {
            oldBraceletAdd = "";
        }
    }

    @Override
    protected void initView() {
        loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
        personInfoLayout = (RelativeLayout) findViewById(R.id.personInfoLayout);
        accountManagementLayout = (RelativeLayout) findViewById(R.id.accountManagementLayout);
        messageCenterLayout = (RelativeLayout) findViewById(R.id.messageCenterLayout);
        aboutRankingListLayout = (RelativeLayout) findViewById(R.id.aboutRankingListLayout);
        medicalRecordLayout = (RelativeLayout) findViewById(R.id.medicalRecordLayout);
        aboutBraceletLayout = (RelativeLayout) findViewById(R.id.aboutBraceletLayout);
        uploadLayout = (RelativeLayout) findViewById(R.id.uploadLayout);
        aboutSoftwareLayout = (RelativeLayout) findViewById(R.id.aboutSoftwareLayout);
        weixinQRLayout = (RelativeLayout) findViewById(R.id.weixinQRLayout);
        autoUploadLayout = (RelativeLayout) findViewById(R.id.autoUploadLayout);
        reportShareLayout = (RelativeLayout) findViewById(R.id.reportShareLayout);
        uploadSwitch = (ToggleButton) findViewById(R.id.uploadSwitch);
        // The switch ignores direct taps, so taps land on autoUploadLayout instead. The switch
        // only changes after the server confirms the new value, which means it never shows a value
        // that was not saved.
        uploadSwitch.setClickable(false);
        uploadToQQTb = (ToggleButton) findViewById(R.id.upload_to_qq_tb);
        uploadToQQLayout = (RelativeLayout) findViewById(R.id.upload_to_qq_health_layout);
        aboutSoftwareRedDot = (Button) findViewById(R.id.msg_btn);
        msgCenterRedDot = (Button) findViewById(R.id.msgCenterBtn);
        logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);
        myDeviceLayout = (RelativeLayout) findViewById(R.id.myDeviceLayout);
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.more_setTitle);
        showHead.setTextColor(Color.BLACK);
    }

    @Override
    protected void initViewListener() {
        loginLayout.setOnClickListener(this);
        personInfoLayout.setOnClickListener(this);
        accountManagementLayout.setOnClickListener(this);
        messageCenterLayout.setOnClickListener(this);
        aboutRankingListLayout.setOnClickListener(this);
        medicalRecordLayout.setOnClickListener(this);
        aboutBraceletLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        aboutSoftwareLayout.setOnClickListener(this);
        weixinQRLayout.setOnClickListener(this);
        autoUploadLayout.setOnClickListener(this);
        reportShareLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        baseBack.setOnClickListener(this);
        // The toggle starts from the stored QQ authorization flag, which uploadToQQ and
        // authorizedLoginSubscribe keep up to date.
        uploadToQQTb.setChecked(Remember.getBoolean("have_logged_to_qq", false));
        uploadToQQTb.setOnClickListener(this);
        myDeviceLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {}

    /**
     * Runs each time the screen becomes visible. Returning from login, account management or other
     * screens therefore refreshes the login and logout rows, the auto-upload switch and row
     * visibility.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (BraceletApp.isLogin()) {
            loginLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
        }
        // A stored tag of 1 means auto upload is on for the current account. Any other value shows
        // the switch as off.
        if (1 == BraceletSql.getInstance(mContext).getAccountAutoUploadTag(AppConstants.CUR_ACCOUNT_ID)) {
            uploadSwitch.setChecked(true);
        } else {
            uploadSwitch.setChecked(false);
        }
        freshenView();
    }

    /**
     * Device types 0 and 1 get the bracelet rows, and types 2 and 3 have them hidden. Any other
     * type value leaves every row as it is and only updates the update red dot.
     */
    private void freshenView() {
        switch (AppConstants.braceletType) {
            case 0:
            case 1:
                // The WeChat QR row and the medical record row appear only for the zh-cn and zh-hk
                // language codes. Every other code hides both rows.
                if (AppConstants.lanCode.equals("zh-cn") || AppConstants.lanCode.equals("zh-hk")) {
                    weixinQRLayout.setVisibility(View.VISIBLE);
                    medicalRecordLayout.setVisibility(View.VISIBLE);
                } else {
                    weixinQRLayout.setVisibility(View.GONE);
                    medicalRecordLayout.setVisibility(View.GONE);
                }
                uploadToQQLayout.setVisibility(View.VISIBLE);
                autoUploadLayout.setVisibility(View.VISIBLE);
                aboutBraceletLayout.setVisibility(View.VISIBLE);
                reportShareLayout.setVisibility(View.VISIBLE);
                aboutRankingListLayout.setVisibility(View.VISIBLE);
                messageCenterLayout.setVisibility(View.VISIBLE);
                // This method can only hide myDeviceLayout, never show it, so otherwise it keeps
                // the visibility it has from the layout. Either flag on its own is enough to hide
                // it.
                if (AppConstants.BLOOD_PRESS_MEASURE_MASK) {
                    myDeviceLayout.setVisibility(View.GONE);
                }
                if (AppConstants.isOverSeasVersion) {
                    myDeviceLayout.setVisibility(View.GONE);
                }
                // The message-centre red dot is INVISIBLE rather than GONE, so the row keeps its
                // spacing whether or not the dot shows.
                if (AppConstants.isShowMessage) {
                    msgCenterRedDot.setVisibility(View.VISIBLE);
                } else {
                    msgCenterRedDot.setVisibility(View.INVISIBLE);
                }
                break;
            // Types 2 and 3 hide the bracelet-only rows but leave myDeviceLayout and the message
            // red dot as they were.
            case 2:
            case 3:
                weixinQRLayout.setVisibility(View.GONE);
                uploadToQQLayout.setVisibility(View.GONE);
                autoUploadLayout.setVisibility(View.GONE);
                aboutBraceletLayout.setVisibility(View.GONE);
                reportShareLayout.setVisibility(View.GONE);
                aboutRankingListLayout.setVisibility(View.GONE);
                messageCenterLayout.setVisibility(View.GONE);
                medicalRecordLayout.setVisibility(View.GONE);
                break;
        }
        // This check runs for every device type because it sits outside the switch.
        if (AppConstants.isShowUpdate) {
            aboutSoftwareRedDot.setVisibility(View.VISIBLE);
        } else {
            aboutSoftwareRedDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity sees the click first. The id switch below then picks the action.
        super.onClick(v);
        Intent intent;
        int tag = v.getId();
        switch (tag) {
            case R.id.baseback:
                onBackPressed();
                break;
            case R.id.loginLayout:
                intent = new Intent(this, LoginActivity.class);
                // The request code travels as an extra with a plain startActivity, so no result
                // comes back here. The new login state is picked up by onStart when this screen
                // becomes visible again.
                intent.putExtra("requestCode", 1010);
                startActivity(intent);
                break;
            case R.id.personInfoLayout:
                intent = new Intent(this, PersonSetActivity.class);
                startActivity(intent);
                break;
            case R.id.accountManagementLayout:
                intent = new Intent(this, AccountManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.messageCenterLayout:
                toMsgCenter();
                break;
            case R.id.medicalRecordLayout:
                toMedicalRecord();
                break;
            case R.id.aboutRankingListLayout:
                toAboutRankingList();
                break;
            case R.id.aboutBraceletLayout:
                startActivity(new Intent(this, BraceletSetActivity.class));
                break;
            case R.id.reportShareLayout:
                toReportShare();
                break;
            case R.id.uploadLayout:
                uploadData();
                break;
            case R.id.autoUploadLayout:
                // Guards against a quick second tap, so that one tap starts only one server
                // request to change the auto-upload tag.
                if (!CommonMethod.isFastDoubleClick()) {
                    changeAutoUploadType();
                }
                break;
            // Clicking a ToggleButton flips its state before this listener runs, so uploadToQQ
            // sees the state the user just chose.
            case R.id.upload_to_qq_tb:
                uploadToQQ();
                break;
            case R.id.weixinQRLayout:
                // The QR screen opens only when a network is available. Otherwise a toast asks the
                // user to check the connection.
                if (CommonMethod.isNetworkAccessiable(this)) {
                    startActivity(new Intent(this, WeiXinQRCodeActivity.class));
                } else {
                    Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.aboutSoftwareLayout:
                startActivity(new Intent(this, AboutSoftwareActivity.class));
                break;
            case R.id.logoutLayout:
                // With a network, logout goes through the server first. Without one, a
                // NetworkEvent with code 0 is posted whose listener does the same local cleanup as
                // logoutOperation, but without contacting the server.
                if (CommonMethod.isNetworkAccessiable(this)) {
                    logoutOperation();
                } else {
                    EventBus.getDefault().post(new NetworkEvent(this, 0, new NetworkEvent.OnFinishedListener() {
                        @Override
                        public void onFinish() {
                            loginLayout.setVisibility(View.VISIBLE);
                            logoutLayout.setVisibility(View.GONE);
                            AccountManagerUtil.logoutCurAccountHandle(mContext);
                            uploadSwitch.setChecked(false);
                            freshenView();
                        }
                    }));
                }
                break;
        }
    }

    /**
     * When not logged in, shows the shared login prompt. The positive button is labelled cancel
     * and does nothing, while the negative button is labelled login and opens LoginActivity. When
     * logged in, opens ExamReportActivity and passes the current account id under the key
     * "ExamReportActivity".
     */
    private void toMedicalRecord() {
        if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).setNegativeButton(getResources().getString(R.string.login_btn)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {

            Intent it = new Intent(this, ExamReportActivity.class);
            it.putExtra("ExamReportActivity", AppConstants.CUR_ACCOUNT_ID);
            startActivity(it);

        }

    }

    /**
     * Uses the same login prompt as toMedicalRecord. For a logged-in user, the message centre row
     * opens ReportActivity.
     */
    private void toMsgCenter() {
        if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).setNegativeButton(getResources().getString(R.string.login_btn)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {
            startActivity(new Intent(MoreActivity.this, ReportActivity.class));
        }
    }

    /**
     * Uses the same login gate as the other rows. A logged-in user goes to ReportShareActivity.
     */
    private void toReportShare() {
        if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).setNegativeButton(getResources().getString(R.string.login_btn)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {
            startActivity(new Intent(MoreActivity.this, ReportShareActivity.class));
        }
    }

    /**
     * When the toggle has just been switched on, it first passes the double-click and network
     * checks. It then either starts QQ authorization, if it has never been granted, or runs the QQ
     * Health upload straight away. Switching it off only clears the stored flag, with no server
     * call.
     */
    private void uploadToQQ() {
        if (uploadToQQTb.isChecked()) {
            if (!CommonMethod.isFastDoubleClick()) {
                if (CommonMethod.isNetworkAccessiable(this)) {
                    // The authorization result comes back later as an AuthorizedLoginEvent, and
                    // authorizedLoginSubscribe then sets the toggle and starts the upload.
                    if (!Remember.getBoolean("have_logged_to_qq", false)) {
                        gotoQQAuthRequest();
                    } else {
                        // The current user id falls back to 0 when none is stored. The application
                        // context is passed so the task does not hold this activity.
                        new UploadToQQHealthTask(getApplicationContext(), Remember.getLong("current_user_id", 0L)).excute();
                    }
                } else {
                    Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            Remember.putBoolean("have_logged_to_qq", false);
        }
    }

    /**
     * Uses the same login gate as the other rows. A logged-in user goes to RankingListActivity.
     */
    private void toAboutRankingList() {
        if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).setNegativeButton(getResources().getString(R.string.login_btn)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {
            startActivity(new Intent(MoreActivity.this, RankingListActivity.class));
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. The activity is
     * constructed on the main thread, so the failure toast is shown on the UI thread even though
     * the message is sent from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUTO_UPLOAD_SET_FAIL:
                    Toast.makeText(mContext, R.string.set_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // ------------------------------
    // 返回键 监听以及处理
    @Override
    public void onBackPressed() {
        // Both the system back key and the header back arrow come through here, so the
        // device-change check in toNext runs on every exit.
        toNext();
    }

    private void toNext() {
        // If the device type is unchanged, the screen goes back normally. Before that, if the
        // bound bracelet address now differs from the snapshot, MainActivity.firstTimeToMainPage
        // is set. For example, a snapshot of "" (no extra given) and a stored address that is now
        // present differ, so the flag is set.
        if (oldBraceletType == AppConstants.braceletType) {
            // Both ids fall back to 0 when none is stored. The user record is read fresh so that
            // any bracelet bound while this screen was open is seen.
            UserInfo currentUserInfo = BraceletSql.getInstance(mContext).getUserInfo(Remember.getLong("current_user_id", 0L), Remember.getLong("current_account_id", 0L));
            String currentBraceletAdd = currentUserInfo.braceletAddr;
            // An address that is null, empty or the literal text "null" counts as no bracelet
            // bound, and the flag is left alone.
            if (currentBraceletAdd != null && !currentBraceletAdd.equals("") && !currentBraceletAdd.equals("null")) {
                if (!(oldBraceletAdd.equals(currentBraceletAdd))) {
                    ShowLog.i(MoreActivity.class.getSimpleName(), "exchange bracelet, Re inquiry bracelet data");
                    MainActivity.firstTimeToMainPage = true;
                }
            }
            super.onBackPressed();
        } else {
            // The device type changed while this screen was open. The flag is set, the main screen
            // for the new type is opened (0 S3, 1 G1, 2 body fat, 3 tonometer) and this screen is
            // finished. A type outside 0 to 3 opens nothing but still finishes.
            MainActivity.firstTimeToMainPage = true;
            Intent intent = new Intent();
            switch (AppConstants.braceletType) {
                case 0:
                    intent.setClass(mContext, MainBraceletS3Activity.class);
                    startActivity(intent);
                    break;
                case 1:
                    intent.setClass(mContext, MainBraceletG1Activity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent.setClass(mContext, MainBodyFatActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    intent.setClass(mContext, MainTonometerActivity.class);
                    startActivity(intent);
                    break;
            }
            finish();
        }

    }

    /**
     * Runs only after the double-click guard in onClick. It then checks the network and the login
     * state, in that order, before any server request.
     */
    private void changeAutoUploadType() {
        if (!CommonMethod.isNetworkAccessiable(this)) {
            Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).setNegativeButton(getResources().getString(R.string.login_btn)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {
            updateAutoUploadTag();
        }
    }

    private void updateAutoUploadTag() {
        // The network call runs off the main thread. Any change to views is posted back through
        // EventBus or mHandler instead of being made here.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sends the opposite of what the switch shows, which is the value being asked
                    // for. A checked switch sends 0 and an unchecked one sends 1.
                    String content = BraceletHelper.getInstance().updateAutoUploadTag(mContext, uploadSwitch.isChecked() ? 0 : 1);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnDataJson<ReturnDataBaseJson> returnData = ReturnDataJson.fromJson(content, ReturnDataBaseJson.class);
                        // A code of 0 is the only success case. The switch and the stored tag
                        // change only inside this listener, so a failed call leaves both as they
                        // were.
                        if (returnData.code == 0) {
                            EventBus.getDefault().post(new NetworkEvent(MoreActivity.this, returnData.code, new NetworkEvent.OnFinishedListener() {
                                @Override
                                public void onFinish() {
                                    // The switch and the database flip together to the value that
                                    // was sent. For example, a switch that is on sends 0, then
                                    // this listener turns it off and stores 0 for CUR_ACCOUNT_ID,
                                    // which is what onStart reads the next time.
                                    boolean isChecked = uploadSwitch.isChecked();
                                    if (isChecked) {
                                        uploadSwitch.setChecked(false);
                                        BraceletSql.getInstance(mContext).updateAccountAutoUploadTag(AppConstants.CUR_ACCOUNT_ID, 0);
                                    } else {
                                        uploadSwitch.setChecked(true);
                                        BraceletSql.getInstance(mContext).updateAccountAutoUploadTag(AppConstants.CUR_ACCOUNT_ID, 1);
                                    }
                                }
                            }));
                        } else {
                            // A non-zero server code and empty content take the same failure path
                            // as an exception: a toast through mHandler.
                            mHandler.sendEmptyMessage(AUTO_UPLOAD_SET_FAIL);
                        }
                    } else {
                        mHandler.sendEmptyMessage(AUTO_UPLOAD_SET_FAIL);
                    }
                } catch (Exception e) {
                    ShowLog.e(e);
                    mHandler.sendEmptyMessage(AUTO_UPLOAD_SET_FAIL);
                }
            }
        }.start();
    }

    /**
     * Manual upload follows the same order as the auto-upload toggle: first the network check with
     * a toast, then the login prompt, then the user-selection dialog.
     */
    private void uploadData() {
        if (!CommonMethod.isNetworkAccessiable(this)) {
            Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!BraceletApp.isLogin()) {
            new CustomerDialog.Builder(this, 4)
                    .setTitle(getResources().getString(R.string.nologin))
                    .setMessage(getResources().getString(R.string.remindlogin))
                    .setPositiveButton(getResources().getString(R.string.base_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).setNegativeButton(getResources().getString(R.string.login_btn)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            Intent loginIntent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    }).create().show();
        } else {
            selectBraceletUser();
        }
    }

    /**
     * The dialog's negative callback gets the ids of the bracelet users the user picked and builds
     * an UploadTask for them, while the positive callback does nothing. The task listener shows a
     * progress dialog before the upload and, afterwards, dismisses it and shows a success or
     * failure toast.
     */
    private void selectBraceletUser() {
        UploadDataDialog updataDialog = new UploadDataDialog(new UploadDataDialog.DialogClickListener() {
            @Override
            public void OnPositiveClick() {
            }

            @Override
            public void OnNegativeClick(List<Long> selectedBUserIds) {
                new UploadTask(mContext, selectedBUserIds, new UploadTask.OnUploadListener() {
                    @Override
                    public void onPreUpload() {
                        showProgressDialog(getResources().getString(R.string.upload_title)
                                , getResources().getString(R.string.uploading), false);
                    }

                    @Override
                    public void onPostUpload(boolean isSuccessed, int errorCode) {
                        // The dialog is dismissed whatever the outcome. errorCode is not used
                        // here, so every failure shows the same toast.
                        dismissProgressDialog();
                        if (isSuccessed) {
                            Toast.makeText(mContext, R.string.upload_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.upload_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // The dialog is attached to the support fragment manager under the tag "UploadData".
        updataDialog.show(getSupportFragmentManager(), "UploadData");
    }

    /**
     * Sets the first-visit flag through MainBraceletS3Activity before logout, then logs out on a
     * worker thread.
     */
    private void logoutOperation() {
        MainBraceletS3Activity.firstTimeToMainPage = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // A failed server logout is only logged.
                    BraceletHelper.getInstance().logOut(mContext);
                } catch (Exception e) {
                    ShowLog.e(e);
                } finally {
                    // The cleanup sits in finally, so the account is always logged out locally
                    // even when the server call throws. The switch is turned off because no
                    // account is left, and freshenView reapplies row visibility.
                    EventBus.getDefault().post(new NetworkEvent(MoreActivity.this, 0, new NetworkEvent.OnFinishedListener() {
                        @Override
                        public void onFinish() {
                            loginLayout.setVisibility(View.VISIBLE);
                            logoutLayout.setVisibility(View.GONE);
                            AccountManagerUtil.logoutCurAccountHandle(mContext);
                            uploadSwitch.setChecked(false);
                            freshenView();
                        }
                    }));
                }
            }
        }.start();
    }

    /**
     * The extra sourceFrom "MoreActivity" is the marker that authorizedLoginSubscribe checks.
     * Because of it, only an authorization started from this screen updates this toggle.
     */
    private void gotoQQAuthRequest() {
        Intent intent = new Intent(this, QQEntryActivity.class);
        intent.putExtra("isLogin", true);
        intent.putExtra("sourceFrom", "MoreActivity");
        startActivity(intent);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the toggle can be changed
     * directly. Non-QQ logins and requests from other sources are ignored. An authMessage of
     * "success" (any letter case) checks the toggle and starts the upload, and any other value,
     * including a missing one, unchecks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void authorizedLoginSubscribe(AuthorizedLoginEvent event) {
        Intent intent = event.getIntent();
        String loginType = intent.getStringExtra("loginType");
        if ("QQ".equals(loginType)) {
            if ("MoreActivity".equalsIgnoreCase(intent.getStringExtra("sourceFrom"))) {
                String authMessage = intent.getStringExtra("authMessage");
                if ("success".equalsIgnoreCase(authMessage)) {
                    uploadToQQTb.setChecked(true);
                    new UploadToQQHealthTask(getApplicationContext(), Remember.getLong("current_user_id", 0L)).excute();
                } else {
                    uploadToQQTb.setChecked(false);
                }
            }
        }
    }
}

/*
 * Lets the user pick a date range and one or more report categories (step, mileage, caloric,
 * sleep, heart rate), asks the server for a shareable link to that report, and hands the link to
 * the chosen share target. onClick checks the range with isShare. shareTo then checks the network
 * and the selection, widens the dates to full timestamps, builds the category list with getType
 * and sends the request on a worker thread. The worker stores the text and link in mShareContent
 * and mShareUrl and posts the target code to the Handler, which calls the matching share method on
 * the thread that owns the Handler. getContentMap and the today fields are set up in initEvent,
 * and the row clicks and the date popups depend on them.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.json.ReportShareReturnJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.share.FacebookShareActivity;
import com.zenmeno.bracelet.share.QQEntryActivity;
import com.zenmeno.bracelet.share.SinaShareActivity;
import com.zenmeno.bracelet.share.TwitterShareActivity;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.view.PopupWindow4Wheel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 报告分享界面
 */
public class ReportShareActivity extends BaseActivity {

    /**
     * Share-target message codes. Each serves both as the Message.what value handled by handle and
     * as the tag passed to shareTo. onClick passes the same numbers as literals (100 to 108), so
     * they must stay in step with these constants.
     */
    private static final int WECHAT = 100;
    private static final int WECHATMOMENTS = 101;
    private static final int SINAWEIBO = 102;
    private static final int QQ = 103;
    private static final int QQZONE = 104;
    /**
     * Only the worker thread posts this code, when the server gives no usable link or the request
     * throws IOException.
     */
    private static final int SHARE_FAILED = 105;
    private static final int FACEBOOK = 106;
    private static final int TWITTER = 107;
    private static final int MAIL = 108;

    /**
     * Whether the category list is expanded. It starts true to match the isOpenContent(true) call
     * in initEvent, and each click on reportContentLayout flips it.
     */
    private boolean isOpen = true;

    private RelativeLayout startTimeLayout, endTimeLayout, reportContentLayout, stepLayout,
            mileageLayout, caloricLayout, sleepLayout, heartrateLayout;

    private LinearLayout reportListLayout, share_to_wechat, share_to_wechatmoments, share_to_sinaweibo, share_to_qq, share_to_qzone, share_to_facebook, share_to_twitter, share_to_mail;

    private TextView startTimeTxt, endTimeTxt;

    private CheckBox stepChb, mileageChb, caloricChb, sleepChb, heartrateChb;

    private ImageView shareContentSelectorImg;

    /**
     * Today's year, month and day as strings, filled in initEvent. The date popups parse them with
     * Integer.valueOf, which throws on the empty defaults, so initEvent must run before either
     * popup opens.
     */
    private String sys_year = "", sys_month = "", sys_day = "";

    /**
     * Range ends, normally in yyyy-MM-dd form. During a share, shareTo appends a time of day, and
     * the worker thread reads them. Both the UI thread and the worker write them.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Comma-separated category codes sent to the server. getType replaces the initial value before
     * every request.
     */
    private String type = "";
    private UserInfo userInfo = null;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Category key to "1" (selected) or "0" (not selected). It is created in initEvent with only
     * step selected. The row clicks, checkSelectedContent, getType and shareTo all read it.
     */
    private Map<String, String> getContentMap;
    private String STEP_CONTENT = "step_content";
    private String MILEAGE_CONTENT = "mileage_content";
    private String CALORIC_CONTENT = "caloric_content";
    private String SLEEP_CONTENT = "sleep_content";
    private String HEARTRATE_CONTENT = "heartrate_content";

    private IWXAPI mWechatApi = null;

    /**
     * The worker thread writes both fields just before posting a target code. The share methods
     * that the Handler calls read them as their content and URL.
     */
    private String mShareContent;
    private String mShareUrl;

    /**
     * Shared by every reRotateImg call. setRotate replaces the whole matrix each time, so no
     * earlier rotation carries over.
     */
    private Matrix matrix = new Matrix();

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * Looper of the thread that builds the activity. Messages posted from the worker thread are
     * therefore handled there, and the share methods can touch views and start activities.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any code not listed here is ignored.
            switch (msg.what) {
                case WECHAT:
                    shareToWechat(WECHAT);
                    break;
                case WECHATMOMENTS:
                    shareToWechat(WECHATMOMENTS);
                    break;
                case SINAWEIBO:
                    shareToSinaweibo();
                    break;
                case QQ:
                    shareToQQOrQZone(QQ);
                    break;
                case QQZONE:
                    shareToQQOrQZone(QQZONE);
                    break;
                case SHARE_FAILED:
                    Toast.makeText(ReportShareActivity.this, R.string.share_faile, Toast.LENGTH_SHORT).show();
                    break;
                case FACEBOOK:
                    shareToFacebook();
                    break;
                case TWITTER:
                    shareToTwitter();
                    break;
                case MAIL:
                    sendMailByIntent();
                    break;
            }
        }
    };

    @Override
    protected int getResId() {
        // Layout resource for this screen.
        return R.layout.activity_reportshare;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        startTimeLayout = (RelativeLayout) findViewById(R.id.startTimeLayout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.endTimeLayout);
        reportContentLayout = (RelativeLayout) findViewById(R.id.reportContentLayout);
        stepLayout = (RelativeLayout) findViewById(R.id.stepLayout);
        mileageLayout = (RelativeLayout) findViewById(R.id.mileageLayout);
        caloricLayout = (RelativeLayout) findViewById(R.id.caloricLayout);
        sleepLayout = (RelativeLayout) findViewById(R.id.sleepLayout);
        heartrateLayout = (RelativeLayout) findViewById(R.id.heartrateLayout);
        reportListLayout = (LinearLayout) findViewById(R.id.reportListLayout);
        share_to_wechat = (LinearLayout) findViewById(R.id.share_to_wechat);
        share_to_wechatmoments = (LinearLayout) findViewById(R.id.share_to_wechatmoments);
        share_to_sinaweibo = (LinearLayout) findViewById(R.id.share_to_sinaweibo);
        share_to_qq = (LinearLayout) findViewById(R.id.share_to_qq);
        share_to_qzone = (LinearLayout) findViewById(R.id.share_to_qzone);
        share_to_facebook = (LinearLayout) findViewById(R.id.share_to_facebook);
        share_to_twitter = (LinearLayout) findViewById(R.id.share_to_twitter);
        share_to_mail = (LinearLayout) findViewById(R.id.share_to_mail);
        shareContentSelectorImg = (ImageView) findViewById(R.id.share_content_selector_img);

        // The checkboxes are made non-clickable so that only a click on the surrounding row
        // changes them. That click also updates getContentMap, which keeps the box and the map in
        // agreement.
        stepChb = (CheckBox) findViewById(R.id.stepChb);
        stepChb.setClickable(false);
        mileageChb = (CheckBox) findViewById(R.id.mileageChb);
        mileageChb.setClickable(false);
        caloricChb = (CheckBox) findViewById(R.id.caloricChb);
        caloricChb.setClickable(false);
        sleepChb = (CheckBox) findViewById(R.id.sleepChb);
        sleepChb.setClickable(false);
        heartrateChb = (CheckBox) findViewById(R.id.heartrateChb);
        heartrateChb.setClickable(false);

        startTimeTxt = (TextView) findViewById(R.id.startTimeTxt);
        endTimeTxt = (TextView) findViewById(R.id.endTimeTxt);

    }

    @Override
    protected void initViewListener() {
        // This activity is the single listener for every row, and onClick tells the rows apart by
        // view id.
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        reportContentLayout.setOnClickListener(this);
        stepLayout.setOnClickListener(this);
        mileageLayout.setOnClickListener(this);
        caloricLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        heartrateLayout.setOnClickListener(this);
        share_to_wechat.setOnClickListener(this);
        share_to_wechatmoments.setOnClickListener(this);
        share_to_sinaweibo.setOnClickListener(this);
        share_to_qq.setOnClickListener(this);
        share_to_qzone.setOnClickListener(this);
        share_to_facebook.setOnClickListener(this);
        share_to_twitter.setOnClickListener(this);
        share_to_mail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();
        switch (tag) {
            case R.id.startTimeLayout:
                // The wheel is seeded from today's date. The year argument is the current year
                // minus 2015, and month and day are turned into zero-based values: today
                // 2024-03-05 gives 2024, 9, 2 and 4.
                PopupWindow startMenstrualPopup = PopupWindow4Wheel.createPopupWheelShareReportYearMonthDay(mContext, Integer.valueOf(sys_year), Integer.valueOf(sys_year) - 2015,
                        Integer.valueOf(sys_month) - 1, Integer.valueOf(sys_day) - 1, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        // The chosen parts are joined with "-" into startTime. Nothing here
                        // compares it with endTime; isShare does that when a share row is clicked.
                        startTime = oneValue + "-" + twoValue + "-" + threeValue;
                        setStartTimeTextView(startTime);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                // Shown at the bottom of the root view, raised by AppConstants.softKeyboardHeight.
                startMenstrualPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.endTimeLayout:
                // Same wheel setup as the start-date popup, but the choice is written to endTime.
                PopupWindow lastMenstrualPopup = PopupWindow4Wheel.createPopupWheelShareReportYearMonthDay(mContext, Integer.valueOf(sys_year), Integer.valueOf(sys_year) - 2015,
                        Integer.valueOf(sys_month) - 1, Integer.valueOf(sys_day) - 1, new PopupWindow4Wheel.PopupWheelLinster() {

                    @Override
                    public void choice(int oneIndex, String oneValue, int twoIndex, String twoValue, int threeIndex, String threeValue) {
                        endTime = oneValue + "-" + twoValue + "-" + threeValue;
                        setEndTimeTextView(endTime);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                lastMenstrualPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, AppConstants.softKeyboardHeight);
                break;
            case R.id.reportContentLayout:
                // Flips isOpen, then shows or hides the list and turns the arrow image to match.
                if (isOpen) {
                    isOpen = false;
                    isOpenContent(isOpen);
                } else {
                    isOpen = true;
                    isOpenContent(isOpen);
                }
                break;
            case R.id.stepLayout:
                // Unchecking is allowed only when checkSelectedContent finds at least two
                // categories selected, so one category always stays on. Checking is always
                // allowed. The same pattern repeats for the four rows below.
                if (stepChb.isChecked()) {
                    if (checkSelectedContent()) {
                        stepChb.setChecked(false);
                        getContentMap.put(STEP_CONTENT, "0");
                    } else {
                        Toast.makeText(mContext, R.string.share_error_nocontent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    stepChb.setChecked(true);
                    getContentMap.put(STEP_CONTENT, "1");
                }
                break;
            case R.id.mileageLayout:
                if (mileageChb.isChecked()) {
                    if (checkSelectedContent()) {
                        mileageChb.setChecked(false);
                        getContentMap.put(MILEAGE_CONTENT, "0");
                    } else {
                        Toast.makeText(mContext, R.string.share_error_nocontent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mileageChb.setChecked(true);
                    getContentMap.put(MILEAGE_CONTENT, "1");
                }
                break;
            case R.id.caloricLayout:
                if (caloricChb.isChecked()) {
                    if (checkSelectedContent()) {
                        caloricChb.setChecked(false);
                        getContentMap.put(CALORIC_CONTENT, "0");
                    } else {
                        Toast.makeText(mContext, R.string.share_error_nocontent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    caloricChb.setChecked(true);
                    getContentMap.put(CALORIC_CONTENT, "1");
                }
                break;
            case R.id.sleepLayout:
                if (sleepChb.isChecked()) {
                    if (checkSelectedContent()) {
                        sleepChb.setChecked(false);
                        getContentMap.put(SLEEP_CONTENT, "0");
                    } else {
                        Toast.makeText(mContext, R.string.share_error_nocontent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    sleepChb.setChecked(true);
                    getContentMap.put(SLEEP_CONTENT, "1");
                }
                break;
            case R.id.heartrateLayout:
                if (heartrateChb.isChecked()) {
                    if (checkSelectedContent()) {
                        heartrateChb.setChecked(false);
                        getContentMap.put(HEARTRATE_CONTENT, "0");
                    } else {
                        Toast.makeText(mContext, R.string.share_error_nocontent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    heartrateChb.setChecked(true);
                    getContentMap.put(HEARTRATE_CONTENT, "1");
                }
                break;
            case R.id.share_to_wechat:
                // Each share row runs the date-range check first, then calls shareTo with the code
                // that matches the Handler constant (100 is WECHAT).
                if (isShare()) {
                    shareTo(100);
                }
                break;
            case R.id.share_to_wechatmoments:
                if (isShare()) {
                    shareTo(101);
                }
                break;
            case R.id.share_to_sinaweibo:
                if (isShare()) {
                    shareTo(102);
                }
                break;
            case R.id.share_to_qq:
                if (isShare()) {
                    shareTo(103);
                }
                break;
            case R.id.share_to_qzone:
                if (isShare()) {
                    shareTo(104);
                }
                break;
            case R.id.share_to_facebook:
                if (isShare()) {
                    shareTo(106);
                }
                break;
            case R.id.share_to_twitter:
                if (isShare()) {
                    shareTo(107);
                }
                break;
            case R.id.share_to_mail:
                if (isShare()) {
                    shareTo(108);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查时间
     */
    public boolean isShare() {
        // Rejects a range whose end is before its start, or which spans more than 30 days, and
        // shows a toast naming the problem. It is called with startTime and endTime still in
        // yyyy-MM-dd form.
        boolean isShare = true;
        int ccTime = DateUtil.compareDate("yyyy-MM-dd", endTime, startTime);
        // A negative compareDate result for (endTime, startTime) is treated as an end date earlier
        // than the start date.
        if (ccTime < 0) {
            Toast.makeText(mContext, R.string.reportShare_time_error1, Toast.LENGTH_SHORT).show();
            isShare = false;
        } else {
            long difTime = DateUtil.betweenDate("yyyy-MM-dd", startTime, endTime, "dd");
            // The day count from DateUtil.betweenDate is compared against 30. A result of 31
            // blocks the share, while 30 passes.
            if (difTime > 30) {
                Toast.makeText(mContext, R.string.reportShare_time_error, Toast.LENGTH_SHORT).show();
                isShare = false;
            }
        }
        return isShare;
    }

    /**
     * 校验是否至少选择一项内容以上
     */
    private boolean checkSelectedContent() {
        // Counts the categories flagged "1" and returns true only when two or more are set. If
        // only step is selected, num is 1, so the method returns false and the step row refuses to
        // uncheck.
        boolean flag = true;
        int num = 0;
        if (getContentMap.get(STEP_CONTENT) == "1") {
            num++;
        }
        if (getContentMap.get(SLEEP_CONTENT) == "1") {
            num++;
        }
        if (getContentMap.get(HEARTRATE_CONTENT) == "1") {
            num++;
        }
        if (getContentMap.get(MILEAGE_CONTENT) == "1") {
            num++;
        }
        if (getContentMap.get(CALORIC_CONTENT) == "1") {
            num++;
        }
        if (num <= 1) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.reportShare_title);
        showHead.setTextColor(Color.BLACK);
        // Today is formatted as yyyy-MM-dd and split on "-" into the three strings the date wheels
        // parse.
        String sysDate = sdf.format(new Date());
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];

        // Both ends of the range start as today.
        String sysDate2 = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
        startTime = sysDate2;
        endTime = sysDate2;
        setStartTimeTextView(sysDate2);
        setEndTimeTextView(sysDate2);
        isOpenContent(true);
        // Step is the only category selected at first. Every key gets an explicit "0" or "1", so
        // getType's equals calls never see a missing key.
        getContentMap = new HashMap<String, String>();
        getContentMap.put(STEP_CONTENT, "1");
        getContentMap.put(MILEAGE_CONTENT, "0");
        getContentMap.put(CALORIC_CONTENT, "0");
        getContentMap.put(SLEEP_CONTENT, "0");
        getContentMap.put(HEARTRATE_CONTENT, "0");
        type = "1,2,3,4,5";
        // Loads the current user from the local database using remembered ids, defaulting to 0.
        // The worker thread reads userId and unitTag from this object.
        Long userId = Remember.getLong("current_user_id", 0L);
        userInfo = BraceletSql.getInstance(mContext).getUserInfo(userId, Remember.getLong("current_account_id", 0L));
    }

    /**
     * INVISIBLE hides the list but keeps its space in the layout, so the views below do not move
     * when it collapses.
     */
    private void isOpenContent(boolean isOpen) {
        if (isOpen) {
            reportListLayout.setVisibility(View.VISIBLE);
        } else {
            reportListLayout.setVisibility(View.INVISIBLE);
        }
        reRotateImg(isOpen);
    }

    private void reRotateImg(boolean isOpen) {
        // Decodes the arrow drawable afresh on every toggle and builds a rotated copy: 90 degrees
        // when the list is open, 0 when it is closed.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_right)).getBitmap();
        int rotate = 0;
        if (isOpen) {
            rotate = 90;
        } else {
            rotate = 0;
        }
        matrix.setRotate(rotate);
        // createBitmap with the matrix returns the rotated copy, and that copy is what the
        // ImageView shows.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        shareContentSelectorImg.setImageBitmap(bitmap);
    }

    private void setEndTimeTextView(String time) {
        endTimeTxt.setText(time);
    }

    private void setStartTimeTextView(String time) {
        startTimeTxt.setText(time);
    }

    /**
     * 判断是否有选中项
     */
    @SuppressWarnings("unused")
    private boolean isNullSelect() {
        // True when at least one category in getContentMap is flagged "1".
        boolean isSelect = false;
        if (getContentMap.containsValue("1")) {
            isSelect = true;
        } else {
            isSelect = false;
        }
        return isSelect;
    }

    /**
     * 获取选中项内容（格式：1，2，3，4）
     */
    private String getType() {
        // Appends the code and a comma for each selected category in a fixed order (step 1,
        // mileage 2, caloric 3, sleep 4, heart rate 5), then drops the last character. With step
        // and sleep selected, the builder holds "1,4," and the method returns "1,4".
        StringBuilder sb = new StringBuilder();
        if (getContentMap.get(STEP_CONTENT).equals("1")) {
            sb.append("1");
            sb.append(",");
        }
        if (getContentMap.get(MILEAGE_CONTENT).equals("1")) {
            sb.append("2");
            sb.append(",");
        }
        if (getContentMap.get(CALORIC_CONTENT).equals("1")) {
            sb.append("3");
            sb.append(",");
        }
        if (getContentMap.get(SLEEP_CONTENT).equals("1")) {
            sb.append("4");
            sb.append(",");
        }
        if (getContentMap.get(HEARTRATE_CONTENT).equals("1")) {
            sb.append("5");
            sb.append(",");
        }
        // This removes the trailing comma. If nothing were selected, the builder would be empty
        // and delete(-1, 0) would throw, so callers must guarantee a selection; shareTo checks
        // containsValue("1") first.
        sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    /**
     * 分享：100微信(微信好友) 101微信朋友圈 102新浪微博 103QQ 104QZONE 106Facebook 107Twitter 108邮箱
     * @param tag
     */
    private void shareTo(final int tag) {
        // Guards run in order: network access, then at least one selected category. Only then are
        // the dates touched.
        if (!CommonMethod.isNetworkAccessiable(this)) {
            Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
        } else {
            if (!getContentMap.containsValue("1")) {
                Toast.makeText(mContext, R.string.share_error_nocontent, Toast.LENGTH_SHORT).show();
            } else {
                String sysDate2 = DateUtil.convertDateToString("yyyy-MM-dd", new Date());
                // If the range ends today, the end becomes the current time. Otherwise it becomes
                // the last second of the end day. For example, start 2024-03-01 with end today at
                // 14:20 becomes 2024-03-01 00:00:00 to 2024-03-05 14:20:00.
                if (DateUtil.compareDate("yyyy-MM-dd", endTime, sysDate2) == 0) {//如果结束日期为当前时间
                    // This rewrites the shared startTime and endTime fields in place. The worker
                    // thread reads these fields, and on success it trims them back to the first 10
                    // characters; a failed share leaves the time on, so each field is cut back to
                    // its day before the time is added.
                    startTime = startTime.substring(0, 10) + " 00:00:00";
                    endTime = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", new Date());
                } else {
                    startTime = startTime.substring(0, 10) + " 00:00:00";
                    endTime = endTime.substring(0, 10) + " 23:59:59";
                }
                // The 30-day limit is checked again on the widened timestamps. If it is rejected
                // here, the fields keep their time suffix.
                long dayNumber = DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", startTime, endTime, "dd");//30号内为正常
                if (dayNumber > 30) {
                    Toast.makeText(mContext, R.string.reportShare_time_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.sharing, Toast.LENGTH_SHORT).show();
                    // type is built on the UI thread before the worker starts, so the worker reads
                    // a finished string.
                    type = getType();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String shareUrl = null;
                            try {
                                // The endpoint is looked up by key from ServiceUrlsUtil, and the
                                // range, type and user data are then sent to it.
                                String bracelet_share_health_data = ServiceUrlsUtil.getInstance(ReportShareActivity.this).search("bracelet.share_health_data");
                                String content = BraceletHelper.getInstance().getReportShareUrl(bracelet_share_health_data, userInfo.userId, startTime, endTime, type, userInfo.unitTag);
                                if (!TextUtils.isEmpty(content)) {
                                    // The reply is parsed into ReportShareReturnJson. Code 0
                                    // counts as success, and its data field is the link to share.
                                    ReportShareReturnJson data = (ReportShareReturnJson) JsonUtils.parseJson2Obj(content, ReportShareReturnJson.class);
                                    if (data.code == 0) {
                                        shareUrl = data.data;
                                        // The date fields are cut back to their yyyy-MM-dd form
                                        // only here, when the server answers with code 0. Every
                                        // other path leaves the time suffix that shareTo appended,
                                        // and the next shareTo cuts it off.
                                        startTime = startTime.substring(0, 10);
                                        endTime = endTime.substring(0, 10);
                                    }
                                }
                                // An empty link, from a failed parse, a non-zero code or an empty
                                // reply, posts SHARE_FAILED instead of the target code.
                                if (!TextUtils.isEmpty(shareUrl)) {
                                    // The share text is the health_record string, and the link
                                    // comes from the server. Both are stored before the message is
                                    // posted, so the Handler side sees them.
                                    mShareContent = getResources().getString(R.string.health_record);//内容
                                    mShareUrl = shareUrl;
                                    // Posting the original tag makes handleMessage call the
                                    // matching share method on the Handler's thread.
                                    handle.sendEmptyMessage(tag);
                                } else {
                                    handle.sendEmptyMessage(SHARE_FAILED);//分享失败
                                }
                            } catch (IOException e) {
                                handle.sendEmptyMessage(SHARE_FAILED);//分享失败
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Builds a WeChat request transaction id from the given prefix followed by the current time in
     * milliseconds, or from the time alone when the prefix is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信 微信朋友圈
     * @param tag
     */
    private void shareToWechat(int tag) {
        // The WeChat API object is created and registered again on each share, using the same app
        // id string for both calls.
        mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the WeChat client installed, only a toast is shown and nothing is sent.
        if (!mWechatApi.isWXAppInstalled()) {
            Toast t = Toast.makeText(mContext, mContext.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT);
            t.show();
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXMediaMessage msg = new WXMediaMessage();
            Bitmap bmp = null;
            Bitmap thumbBmp = null;
            // Both branches build the same web-page message (the link, the share text as title, an
            // empty description and the share_icon thumbnail). They differ only in the scene: a
            // chat session or the timeline.
            if (WECHAT == tag) {// 微信好友
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mShareUrl;
                msg.mediaObject = webpage;
                msg.title = mShareContent;
                msg.description = "";
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                // The thumbnail is set while the bitmap is still valid, before the recycle calls
                // that follow.
                msg.setThumbImage(thumbBmp);
                bmp.recycle();
                thumbBmp.recycle();
                req.transaction = buildTransaction("web");
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (WECHATMOMENTS == tag) {// 微信朋友圈
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mShareUrl;
                msg.mediaObject = webpage;
                msg.title = mShareContent;
                msg.description = "";
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                msg.setThumbImage(thumbBmp);
                bmp.recycle();
                thumbBmp.recycle();
                req.transaction = buildTransaction("web");
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            req.message = msg;
            mWechatApi.sendReq(req);
        }
    }

    /**
     * 新浪微博
     */
    private void shareToSinaweibo() {
        // Passes the share text and link to SinaShareActivity as extras. shareImagePath is the
        // literal string "null", not a null reference.
        Intent intent = new Intent(mContext, SinaShareActivity.class);
        intent.putExtra("shareContent", mShareContent);
        intent.putExtra("shareImagePath", "null");
        intent.putExtra("shareUrl", mShareUrl);
        mContext.startActivity(intent);
    }

    /**
     * QQ 和 QQZONE(需要QQ客户端)
     * @param tag
     */
    private void shareToQQOrQZone(int tag) {
        // The QQ client is detected by its package name. Without it, only a toast is shown.
        if (!CommonMethod.isAppInstalled(mContext, "com.tencent.mobileqq")) {
            Toast.makeText(mContext, R.string.qq_client_inavailable, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mContext, QQEntryActivity.class);
            intent.putExtra("shareContent", mShareContent);
            intent.putExtra("shareImagePath", "null");
            intent.putExtra("shareUrl", mShareUrl);
            // shareType tells QQEntryActivity which target to use: "QQ" for a chat share or
            // "QZone" for a space post.
            if (QQ == tag) {
                intent.putExtra("shareType", "QQ");
            } else if (QQZONE == tag) {
                intent.putExtra("shareType", "QZone");
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Facebook
     */
    private void shareToFacebook() {
        // Passes the same three extras as the other share screens to FacebookShareActivity.
        Intent intent = new Intent(mContext, FacebookShareActivity.class);
        intent.putExtra("shareContent", mShareContent);
        intent.putExtra("shareImagePath", "null");
        intent.putExtra("shareUrl", mShareUrl);
        mContext.startActivity(intent);
    }

    /**
     * Twitter
     */
    private void shareToTwitter() {
        // Passes the same three extras as the other share screens to TwitterShareActivity.
        Intent intent = new Intent(mContext, TwitterShareActivity.class);
        intent.putExtra("shareContent", mShareContent);
        intent.putExtra("shareImagePath", "null");
        intent.putExtra("shareUrl", mShareUrl);
        mContext.startActivity(intent);
    }

    /**
     * 邮箱
     * @return
     */
    public int sendMailByIntent() {
        // 得到intent
        Intent myIntent = new Intent("android.intent.action.SEND");
        // Builds a send intent with the MIME type "plain/text", the health_record string as
        // subject and the share link as body, then opens the system chooser so the user picks the
        // app. It returns 1 on every call.
        myIntent.setType("plain/text");
        // 这是设置预设的邮件地址
        myIntent.putExtra(Intent.EXTRA_EMAIL, "");
        // 这是设置主题
        myIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.health_record));
        // 这是设置内容
        myIntent.putExtra(Intent.EXTRA_TEXT, mShareUrl);
        startActivity(Intent.createChooser(myIntent, "Select"));
        return 1;
    }
}

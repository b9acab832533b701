/*
 * Serves as the base for the app's activities. onCreate calls preInitView, sets the layout from
 * getResId, looks up the shared header views, and then calls initView, initViewListener and
 * initEvent in that order, so each step can use what the one before it built. onResume registers
 * the activity with EventBus and sets the shared language code; onDestroy unregisters it and
 * dismisses both dialogs. The class also keeps one reusable progress dialog and one notice dialog,
 * lists the permissions not yet granted, and hides the soft keyboard when a touch lands outside
 * the focused text field.
 */
package com.zenmeno.bracelet.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.enentbus.ExitEvent;
import com.zenmeno.bracelet.enentbus.NetworkSubscribe;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.ScreenShotUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the layout id and the four init steps. The empty onClick lets a subclass pass
 * this activity as a click listener and override onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Returns the view from the separate inflation in onCreate, not the tree that setContentView
     * attaches. It is null when getResId returns 0.
     */
    public View getRootView() {
        return rootView;
    }

    private View rootView;

    protected ImageView baseEnterTemp;
    protected RelativeLayout baseHead;
    protected ImageView baseBackTemp;
    protected ImageView baseBack;
    protected ImageView showHeadLeftBtn;
    protected ImageView showHeadRightBtn;
    protected ImageView baseEnter;
    protected TextView showHead;

    /**
     * Set to this activity in onCreate before preInitView runs, so every subclass hook can use it.
     */
    protected Context mContext;
    protected DisplayMetrics dm;
    protected float density;
    /**
     * Kept between calls to showProgressDialog so that one dialog is reused. It is reset to null
     * only when it is dismissed while showing.
     */
    private AlertDialog mDialog;
    protected TextView syncContentTv;
    protected TextView syncTitleTv;

    /**
     * Replaced each time showNoticeDialog runs.
     */
    private CustomerDialog mCustomerDialog;

    protected abstract void preInitView();

    protected abstract void initView();

    protected abstract void initViewListener();

    protected abstract void initEvent();

    protected abstract int getResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the app start to the push service on each activity creation.
        PushAgent.getInstance(this).onAppStart();
        setTheme(R.style.AppTheme_Default);
        dm = getResources().getDisplayMetrics();
        density = dm.density;
        mContext = this;
        preInitView();
        // A layout id of 0 means no content view is set and rootView stays null.
        if (getResId() != 0) {
            //保存根布局
            rootView = LayoutInflater.from(mContext).inflate(getResId(),null);
            setContentView(getResId());
        }
        // Runs after the content view is set, because the header views are looked up in that
        // layout.
        initBaseHeadView();
        initView();
        initViewListener();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onResume, so a destroyed activity no
        // longer receives bus events such as ExitEvent.
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        dismissNoticeDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //订阅事件总线 //注册
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check is needed because onResume runs on every return to the
            // screen, and registering twice would fail.
            EventBus.getDefault().register(this);
        }
        //网络异常观察者注册
        NetworkSubscribe.getInstance().registerNetworkErrorSubscribe();
        // Maps the device language to a code by substring match on the language, and uses en-us
        // when none match. For example, a language of "ja" gives "ja-jp".
        String curLanguage = Locale.getDefault().getLanguage();
        if (curLanguage.contains("zh")) {
            AppConstants.lanCode = "zh-cn";
        } else if (curLanguage.contains("ru")) {
            AppConstants.lanCode = "ru-ru";
        } else if (curLanguage.contains("de")) {
            AppConstants.lanCode = "de-de";
        } else if (curLanguage.contains("ja")) {
            AppConstants.lanCode = "ja-jp";
        } else if (curLanguage.contains("ko")) {
            AppConstants.lanCode = "ko-kr";
        } else if (curLanguage.contains("es")) {
            AppConstants.lanCode = "es-es";
        } else {
            AppConstants.lanCode = "en-us";
        }

        // Then checks the full locale string, which can override the first choice. For the locale
        // zh_TW, the language "zh" first gives "zh-cn", then "zh_tw" matches and sets "zh-hk";
        // zh_HK also ends as "zh-hk".
        String curLanguageTW = Locale.getDefault().toString().toLowerCase();

        if (curLanguageTW.contains("zh_hk")) {
            AppConstants.lanCode = "zh-hk";
        } else if (curLanguageTW.contains("zh_tw")) {
            AppConstants.lanCode = "zh-hk";
        }
    }

    @Override
    public void onUserInteraction() {
        // Updates the shared keyboard height on every touch or key interaction;
        // BasicCarolieActivity uses it as the vertical offset of its popup.
        super.onUserInteraction();
        //获得键盘的高度
        AppConstants.softKeyboardHeight = ScreenShotUtil.getSoftkeyboardHeight(this);
    }

    /**
     * 初始化title
     */
    private void initBaseHeadView() {
        // The header views are looked up only when the layout contains base_head; otherwise they
        // stay null and the back button gets no listener.
        baseHead = (RelativeLayout) findViewById(R.id.base_head);
        if (baseHead != null) {
            baseBack = (ImageView) findViewById(R.id.baseback);
            baseBackTemp = (ImageView) findViewById(R.id.baseBackTemp);
            showHeadLeftBtn = (ImageView) findViewById(R.id.showHead_left_btn);
            showHeadRightBtn = (ImageView) findViewById(R.id.showHead_right_btn);
            baseEnter = (ImageView) findViewById(R.id.baseEnter);
            baseEnterTemp = (ImageView) findViewById(R.id.baseEnter_temp);
            // Only the baseEnter_temp view is hidden here; the other header views keep their
            // layout visibility.
            baseEnterTemp.setVisibility(View.INVISIBLE);

            showHead = (TextView) findViewById(R.id.showHead);
        }
        if (baseBack != null) {
            baseBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The first call builds and shows the dialog. Later calls reuse it, update the title, message
     * and cancel flags, and show it again if it is hidden.
     */
    protected void showProgressDialog(String title, String message, boolean cancelable) {
        if (null == mDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.sync_progress, null);
            syncContentTv = (TextView) v.findViewById(R.id.sync_content);
            syncTitleTv = (TextView) v.findViewById(R.id.sync_title);
            syncTitleTv.setText(title);
            syncContentTv.setText(message);
            builder.setView(v);
            mDialog = builder.create();
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.show();
        } else {
            // The title and message views found when the dialog was first built are reused here,
            // since the same dialog view is kept.
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.setCancelable(cancelable);
            syncTitleTv.setText(title);
            syncContentTv.setText(message);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    public void dismissProgressDialog() {
        // A dialog that exists but is hidden is kept rather than cleared, so the next
        // showProgressDialog call reuses it.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    protected boolean isProgressDialogShowing() {
        //当前不为空并且正在显示
        if (null != mDialog && mDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each button is added only when its listener is non-null; the matching resource id is ignored
     * otherwise.
     */
    protected void showNoticeDialog(String title, String msg, DialogInterface.OnClickListener postiveListener, int postiveRes, DialogInterface.OnClickListener nagetiveListener, int nagetiveRes) {
        CustomerDialog.Builder builder = new CustomerDialog.Builder(mContext).setTitle(title).setMessage(msg);
        if (postiveListener != null) {
            builder.setPositiveButton(postiveRes, postiveListener);
        }
        if (nagetiveListener != null) {
            builder.setNegativeButton(nagetiveRes, nagetiveListener);
        }
        // Replaces any earlier reference, so dismissNoticeDialog acts only on the dialog shown
        // last.
        mCustomerDialog = builder.create();
        mCustomerDialog.show();
    }

    /**
     * Called from onDestroy as well, so the dialog does not outlive the activity.
     */
    protected void dismissNoticeDialog() {
        if (null != mCustomerDialog) {
            mCustomerDialog.dismiss();
            mCustomerDialog = null;
        }
    }

    protected boolean isNoticeDialogShowing() {
        return null != mCustomerDialog && mCustomerDialog.isShowing();
    }

    //让当前页面退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventExitCurActivity(ExitEvent exitEvent) {
        //当前页面结束
        finish();
    }

    /**
     * 检测权限
     */
    protected List<String> checkPermission() {
        // Returns the permissions from a fixed set of five that are not yet granted; an empty list
        // means all five are granted.
        List<String> mPermissionList = new ArrayList<>();
        //定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        //内存读取权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //内存写入权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //camera权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CAMERA);
        }
        //手机识别码权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        return mPermissionList;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked; the event is then always passed on, so the touched
        // view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The helper returns false when v is null, so getWindowToken is reached only for a
            // focused EditText.
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            // getLocationInWindow fills this array with the view's left and top position in the
            // window.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch on an edge counts as outside. For a field at
            // left 10 that is 100 wide, right is 110, and a touch at x = 110 hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     */
    private void hideKeyboard(IBinder token) {
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}

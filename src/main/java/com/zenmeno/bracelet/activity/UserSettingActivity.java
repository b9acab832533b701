/*
 * Lists the users of the device kind chosen by AppConstants.braceletType: bracelet for 0 and 1,
 * body fat scale for 2, blood pressure meter for 3. Users can tick one user as selected, add
 * users, or edit users. initView reads the stored selection into both mUserInfo and initialUser.
 * Each onResume reloads mList from BraceletSql and posts DONE_LOADING_USERINFO, so the handler
 * refreshes the adapter and closes the progress dialog. Row check marks and child-activity results
 * replace mUserInfo. onBackPressed then saves that choice, and for bracelets it compares it with
 * initialUser to decide whether to disconnect, update the current-user tag, or restart the main
 * page.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.main.MainActivity;
import com.zenmeno.bracelet.activity.main.MainBraceletG1Activity;
import com.zenmeno.bracelet.activity.main.MainBraceletS3Activity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.MeterUser;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.entity.User;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置页面，即所有用户展示页面（切换用户）
 */

public class UserSettingActivity extends BaseActivity {

    private static final String TAG = "UserSettingActivity";
    /**
     * Request code for the bracelet add and edit pages; onActivityResult handles the update,
     * delete and type-change results only under this code.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_SCALE = 2; //体脂秤
    private static final int REQUEST_CODE_METER = 3; //血压计
    /**
     * Message sent to the handler once onResume has refilled mList.
     */
    private static final int DONE_LOADING_USERINFO = 101; //已完成用户信息的加载
    /**
     * Result codes returned by child pages; for the scale and meter request codes only
     * RESULT_USER_DELETE is acted on.
     */
    public static final int RESULT_USER_DELETE = 4;
    public static final int RESULT_TYPE_UPDATE = 5;
    public static final int RESULT_USER_UPDATE = 6;
    private ListView mUserLv;
    /**
     * The adapter holds this same list object, so reloads must change it in place with clear and
     * addAll rather than assign a new list, or the ListView would keep showing the old one.
     */
    private ArrayList<User> mList;//当前设备的用户信息的集合
    private UserInfoAdapter mUserInfoAdapter;
    /**
     * The row currently selected; its runtime type is UserInfo, ScaleUser or MeterUser according
     * to braceletType, and every later cast depends on that match.
     */
    private User mUserInfo;
    /**
     * Static snapshot of the selection taken in initView. Reassigning mUserInfo later leaves it
     * unchanged, which is what lets toMainPageBracelet detect a different choice.
     */
    private static User initialUser;  //刚进入页面时的数据
    private ImageView baseEnter_temp;
    /**
     * userId of the account's main user; the scale and meter user lists and their fallback main
     * users are loaded under this key.
     */
    private long mMainUserId;

    /**
     * The back button goes through onBackPressed so the selection is saved. The add button opens
     * an add page with a request code that matches the device kind, so onActivityResult can tell
     * the kinds apart.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseback:
                onBackPressed();
                break;
            case R.id.baseEnter:
                Intent intent = new Intent();
                switch (AppConstants.braceletType) {
                    case 0: //手环
                    case 1:
                        intent.setClass(this, AddNewUserActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    case 2: //体脂秤
                        intent.setClass(this, UserAddSimpleActivity.class);
                        // The add button sends 600 here, while the row edit button sends 601 to
                        // the same page.
                        intent.putExtra("add_edit", 600);
                        startActivityForResult(intent, REQUEST_CODE_SCALE);
                        break;
                    case 3: //血压计
                        intent.setClass(this, UserAddSimpleActivity.class);
                        intent.putExtra("add_edit", 600);
                        startActivityForResult(intent, REQUEST_CODE_METER);
                        break;
                }

                break;
            // This button is shown only for bracelet kinds (see initView), so the bracelet
            // description dialog opens only there.
            case R.id.baseEnter_temp:
                showNoticeDialog(R.array.bracelet_content,
                        getResources().getString(R.string.bracelet));
                break;
        }
    }
    /**
     * Builds the description dialog from a string-array resource. A touch outside cannot close it,
     * and cancelling it also closes any progress dialog still showing.
     */
    private void showNoticeDialog(int resId, String titleName) {
        String[] strArray = getResources().getStringArray(resId);
        DescriptionDialog myDialog = new DescriptionDialog(UserSettingActivity.this, strArray, titleName);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
        //隐藏标题栏
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before show, because a window feature has to be set
        // before the dialog content is created.
        myDialog.show();
    }

    @Override protected int getResId() {
        return R.layout.activity_user_setting;
    }

    @Override protected void preInitView() {

    }
    //初始化控件
    @Override protected void initView() {
        // initView has to run before onResume, because onResume fills mList and uses mMainUserId,
        // both set here.
        mUserLv = (ListView) findViewById(R.id.user_setting_lv);
        //初始化数据
        mList = new ArrayList<User>();
        mUserInfoAdapter = new UserInfoAdapter(mList);
        mUserLv.setAdapter(mUserInfoAdapter);
        // The account id comes from Remember with default 0; the main user found here supplies
        // mMainUserId.
        UserInfo mainUser = BraceletSql.getInstance(mContext).getMainUserInfo(Remember.getLong("current_account_id", 0));
        mMainUserId = mainUser.userId;
        baseEnter_temp=(ImageView)findViewById(R.id.baseEnter_temp);

        // Each device kind reads its own stored selection key and table, so mUserInfo receives the
        // entity type that the adapter later casts to.
        switch (AppConstants.braceletType) {
            case 0: //手环
            case 1:
                baseEnter_temp.setVisibility(View.VISIBLE);
                baseEnter_temp.setImageResource(R.drawable.act_bar_details_light);
                //获得当前用户的Id
                Long userId = Remember.getLong("current_user_id", 0);
                //查询数据库中当前user的信息
                mUserInfo = BraceletSql.getInstance(mContext)
                        .getUserInfo(userId, Remember.getLong("current_account_id", 0));//mUserInfo存放数据库当前user的信息
                // mUserInfo and initialUser point to the same object at first; a selection change
                // replaces mUserInfo only.
                initialUser = mUserInfo;  //还给initialUser赋值
                showHead.setText(R.string.app_name);
                break;
            case 2: //体脂秤
                baseEnter_temp.setVisibility(View.INVISIBLE);
                long user_id = Remember.getLong("current_body_fat_user_id", 0);
                // For the scale, the selected user id comes from current_body_fat_user_id, which
                // onBackPressed writes back on exit.
                mUserInfo = BraceletSql.getInstance(mContext).queryScaleUser(0, user_id);
                initialUser = mUserInfo;  //还给initialUser赋值
                showHead.setText(R.string.body_fat);
                break;

            case 3: //血压计
                baseEnter_temp.setVisibility(View.INVISIBLE);
                long mUserId = Remember.getLong("current_tonometer_user_id", 0);
                // For the meter, the same pattern uses current_tonometer_user_id.
                mUserInfo = BraceletSql.getInstance(mContext).queryTonometerUser(0, mUserId);
                initialUser = mUserInfo;  //还给initialUser赋值
                showHead.setText(R.string.blood_pressuremeter);
                break;
        }
    }

    /**
     * All three header buttons route to onClick on this activity.
     */
    @Override protected void initViewListener() {
        baseBack.setOnClickListener(this);//返回
        baseEnter.setOnClickListener(this);//添加用户
        baseEnter_temp.setOnClickListener(this);
    }

    @Override protected void initEvent() {
        baseHead.setBackgroundResource(R.color.base_bg);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseEnter.setImageResource(R.drawable.act_bar_add);
        baseEnter.setVisibility(View.VISIBLE);
        showHead.setTextColor(Color.BLACK);

    }

    /**
     * Static handler holding only a weak reference, so a queued message does not keep a finished
     * activity alive; if the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UserSettingActivity> mActivity;
        public MyHandler(UserSettingActivity activity) {
            mActivity = new WeakReference<UserSettingActivity>(activity);
        }
        @Override public void handleMessage(Message msg) {
            if (mActivity == null || mActivity.get() == null){
                return;
            }
            UserSettingActivity userSettingActivity = mActivity.get();
            switch (msg.what) {
                case DONE_LOADING_USERINFO:
                    ShowLog.i(TAG, "data size is "+ userSettingActivity.mList.size());
                    userSettingActivity.mUserInfoAdapter.notifyDataSetChanged();
                    //关闭加载框。
                    userSettingActivity.dismissProgressDialog();
                    break;
            }
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity.
     */
    private MyHandler mHandler = new MyHandler(this);

    //每次回到页面时重新加载用户列表
    @Override protected void onResume() {
        // Runs again on every return from a child page, which comes after onActivityResult, so
        // added, edited or deleted users appear in the reloaded list.
        super.onResume();
        showProgressDialog(getResources().getString(R.string.please_wait), getString(R.string.loading), false);

        // Clearing first stops a second resume from appending duplicate rows.
        mList.clear();
        switch (AppConstants.braceletType) {
            case 0: //手环
            case 1:
                mList.addAll(BraceletSql.getInstance(mContext).getAllUserInfo(Remember.getLong("current_account_id", 0)));
                break;
            case 2: //体脂秤
                mList.addAll(BraceletSql.getInstance(mContext).getAllScaleUser(mMainUserId));
                break;
            case 3: //血压计
                mList.addAll(BraceletSql.getInstance(mContext).getAllTonometerUser(mMainUserId));
                break;
        }
        // Posting instead of refreshing directly lets the adapter update and the dialog close on a
        // later pass of the message loop, after onResume returns.
        mHandler.sendEmptyMessage(DONE_LOADING_USERINFO);
    }

    @Override protected void onPause() {
        super.onPause();
        // Closes the loading dialog when leaving the page, so it does not outlive the page.
        dismissProgressDialog();
    }

    /**
     * 用户直接从用户设置中返回时，返回主页的判断（主要是数据的更新）
     */
    @Override public void onBackPressed() {
        // Scale and meter store the selected id both in AppConstants and in Remember, then finish
        // with RESULT_OK. Every other value, including 0 and 1, is handled by toMainPageBracelet,
        // which finishes the page itself, hence the early return.
        switch (AppConstants.braceletType) {
            case 2: //体脂秤，保存选中的用户
                AppConstants.CUR_BODY_FAT_USER_ID = ((ScaleUser) mUserInfo).scaleUserId;
                Remember.putLong("current_body_fat_user_id", AppConstants.CUR_BODY_FAT_USER_ID);
                break;
            case 3: //血压计，保存选中的用户
                AppConstants.CUR_TONOMETER_USER_ID = ((MeterUser) mUserInfo).meterUserId;
                Remember.putLong("current_tonometer_user_id", AppConstants.CUR_TONOMETER_USER_ID);
                break;
            default:
                toMainPageBracelet(((UserInfo) mUserInfo), (UserInfo) initialUser);
                return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /*
     点击返回按钮，若选中的用户有变化，更新数据库中的当前用户。
     设备类型不变时直接返回，类型改变时重新进入对应的主页。
    */
    private void toMainPageBracelet(UserInfo selectUser, UserInfo initialUser) {
        // Same bracelet kind: if either address is null or the addresses differ, the current
        // bracelet connection is dropped and the new user is saved. Example: both addresses null
        // still counts as a switch. If only the userId differs, the user is saved with no
        // disconnect. If nothing differs, no result is set. A different kind saves the user,
        // disconnects, and opens the matching main page.
        if (selectUser.braceletType == initialUser.braceletType) { //设备类型未变
            if (selectUser.braceletAddr == null || initialUser.braceletAddr == null || !selectUser.braceletAddr.equals(initialUser.braceletAddr)) {
                ShowLog.i(TAG, "exchange bracelet, disconnect current bracelet, Re inquiry bracelet data");
                //切换了手环，断开当前连接
                if (BraceletApp.getService() != null) {
                    BraceletApp.getService().disconnect();
                }
                //设置数据更新成功结果
                setResult(RESULT_OK);
                setCurrentUserBracelet(selectUser);
            }else if (selectUser.userId != initialUser.userId) {
                setResult(RESULT_OK);
                setCurrentUserBracelet(selectUser);
            }
            // super is called here, because calling onBackPressed on this class would run this
            // override again.
            super.onBackPressed();
        } else { //设备类型改变，重新进入对应主页
            setCurrentUserBracelet(selectUser);
            Intent it = new Intent();
            // The flag is set before the new main page starts, so that page runs its first-entry
            // path.
            MainActivity.firstTimeToMainPage = true;
            //断开当前手环连接
            if (BraceletApp.getService()!=null)
            {
                BraceletApp.getService().disconnect();
            }

            // Type 0 opens the S3 main page; every other type opens the G1 page.
            if (selectUser.braceletType == 0) {
                it.setClass(UserSettingActivity.this, MainBraceletS3Activity.class);
            } else {
                it.setClass(UserSettingActivity.this, MainBraceletG1Activity.class);
            }
            startActivity(it);
            // This page is finished so it does not stay beneath the newly started main page.
            this.finish();
        }
    }

    /**
     * 设置当前选中的设备。改变用户名作了数据库中对应的改变
     * @param selectUser 当前选中的用户
     */
    private void setCurrentUserBracelet(UserInfo selectUser) {
        // The new type and user id are saved first. The current-user tag is then cleared on the
        // account's previous current user and set on the selected one. Because the clear comes
        // before the set, choosing the same user again still ends with tag 1.
        AccountManagerUtil.saveCurBraceletType(selectUser.braceletType);  //保存当前选中的手环类型
        AccountManagerUtil.saveCurUserId(selectUser.userId);
        long currentUserId = BraceletSql.getInstance(mContext).getCurrentUserTagByAccountId(selectUser.accountId);
        //数据库更改currentuser
        BraceletSql.getInstance(mContext).setCurrentUsrTagByUserId(currentUserId, 0, selectUser.accountId);
        BraceletSql.getInstance(mContext).setCurrentUsrTagByUserId(selectUser.userId, 1, selectUser.accountId);
    }


    /**
     * 点击用户信息，回调值
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before onResume reloads the list, so any change to mUserInfo here decides which row
        // is ticked on the next bind.
        ShowLog.i(TAG, "requestCode = " + requestCode);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_USER_UPDATE:
                    // A user edit under the bracelet request code drops the current bracelet
                    // connection.
                    if (BraceletApp.getService()!=null)
                    {
                        BraceletApp.getService().disconnect();
                    }

                    break;
                case RESULT_USER_DELETE:
                    //首先得到数据库中的Mainuser ,然后更改主用户的currentUser值
                    UserInfo mainUserInfo = BraceletSql.getInstance(mContext).getMainUserInfo(AppConstants.CUR_ACCOUNT_ID);
                    BraceletSql.getInstance(mContext).setCurrentUsrTagByUserId(mainUserInfo.userId, 1, mainUserInfo.accountId);
                    //选中主用户的信息
                    mUserInfo = mainUserInfo;
                    break;
                case RESULT_TYPE_UPDATE:
                    //切换用户
                    Long userId = Remember.getLong("current_user_id", 0);
                    mUserInfo = BraceletSql.getInstance(mContext)
                            .getUserInfo(userId, Remember.getLong("current_account_id", 0));//mUserInfo存放数据库当前user的信息
                    break;
            }

        } else if (requestCode == REQUEST_CODE_SCALE) {
            switch (resultCode) {
                case RESULT_USER_DELETE:
                    // After a scale user is deleted, the main scale user of the main account
                    // becomes the selection.
                    mUserInfo = BraceletSql.getInstance(mContext).getMainScaleUser(mMainUserId);
                    break;
            }
        } else if (requestCode == REQUEST_CODE_METER) {
            switch (resultCode) {
                case RESULT_USER_DELETE:
                    // After a meter user is deleted, the same fallback uses the main meter user.
                    mUserInfo = BraceletSql.getInstance(mContext).getMainMeterUser(mMainUserId);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     用户集合的显示适配器
     */
    private class UserInfoAdapter extends BaseAdapter {

        /**
         * This is the activity's mList instance, so onResume's reload shows up here after
         * notifyDataSetChanged.
         */
        private List<User> list;

        public UserInfoAdapter(List<User> list) {
            this.list = list;
        }

        @Override public int getCount() {
            // Both branches give the list size, so an empty list shows no rows.
            return list.isEmpty() ? 0 : list.size();
        }

        @Override public Object getItem(int position) {
            return list.get(position);
        }

        @Override public long getItemId(int position) {
            // Row ids are just positions and do not stay with a user across reloads.
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored as the tag. Both click listeners are
         * reassigned on every bind, so a recycled row always acts on its current user and position
         * rather than an earlier one.
         */
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            final User info = list.get(position);
            //新建选项
            final ViewHolder viewHolder;
            //convertView此用法可以较大的提升数据加载的性能
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.user_setting_listview_item, null);
                //在适配器中创建一个Viewholder类，该对象用来存储item中的每一个控件，当我们创建convertView的时候，我们创建一个ViewHolder对象，
                //并将新建的convertView添加进去，当第二次重用convertView时，我们可以直接来取控件进行赋值
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);//给convertView设置一个setTag，即为设置一个key
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder holder=viewHolder;
            // Ticking sets the box at once, makes this row's user the selection, and rebinds every
            // row; each init method then clears the ticks whose id differs from mUserInfo, so only
            // one row stays ticked.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    //checkbox的点击事件
                    holder.checkBox.setChecked(true);
                    mUserInfo=info;
                    //刷新列表的选中状态
                    UserInfoAdapter.this.notifyDataSetChanged();

                }
            });
            //编辑用户信息的点击事件，顾名思义就是进入用户介绍那页
            viewHolder.editUserInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent();
                    switch (AppConstants.braceletType) {
                        case 0: //手环
                        case 1:
                            //内部的跳转
                            intent.setClass(UserSettingActivity.this, UserEditActivity.class);
                            //把用户的id传递给UserEditActivity页面
                            //放入参数特定名字（userId）和相应的参数（info.userId）。然后通过getIntent.getExtra（）方法得到放入的值。
                            intent.putExtra("userId", ((UserInfo)list.get(position)).userId);
                            intent.putExtra("mainUserId", ((UserInfo ) mUserInfo).userId);
                            startActivityForResult(intent, REQUEST_CODE);
                            break;
                        case 2: //体脂秤
                            intent.setClass(UserSettingActivity.this, UserAddSimpleActivity.class);
                            intent.putExtra("add_edit", 601);
                            intent.putExtra("userId", ((ScaleUser)list.get(position)).scaleUserId);
                            intent.putExtra("mainUserId", ((ScaleUser) mUserInfo).scaleUserId);
                            startActivityForResult(intent, REQUEST_CODE_SCALE);
                            break;
                        case 3: //血压计
                            intent.setClass(UserSettingActivity.this, UserAddSimpleActivity.class);
                            intent.putExtra("add_edit", 601);
                            intent.putExtra("userId", ((MeterUser) list.get(position)).meterUserId);
                            intent.putExtra("mainUserId", ((MeterUser) mUserInfo).meterUserId);
                            startActivityForResult(intent, REQUEST_CODE_METER);
                            break;
                    }

                }
            });
            // The casts rely on onResume having loaded the entity type that matches braceletType.
            switch (AppConstants.braceletType) {
                case 0: //手环
                case 1:
                    initBracelet(((UserInfo) info), viewHolder);
                    break;
                case 2: //体脂秤
                    initScale(((ScaleUser) info), viewHolder);
                    break;
                case 3: //血压计
                    initMeter(((MeterUser) info), viewHolder);
                    break;
            }
            return convertView;
        }

        /**
         * 手环用户信息展示
         */
        private void initBracelet(UserInfo info, ViewHolder viewHolder) {
            // A bracelet name that is null, empty or the text "null" counts as no bracelet.
            // Example: remark "Dad" with no bracelet shows "Dad(" plus the no_band text plus ")",
            // while a named bracelet adds nothing to the remark.
            String remarkName = info.braceletRemarksName;//备注名字
            String braceletName;
            if (info.braceletName == null || "".equals(info.braceletName) || "null".equals(info.braceletName)) {
                braceletName = "(" + getResources().getString(R.string.no_band) + ")";//没有手环时备注名字后面加上此字样
            } else {
                braceletName = "";
            }
            viewHolder.braceletAndRemarkTv.setText(remarkName + braceletName);//设置备注名字及手环昵称
            //手环名字，没有时显示空格
            viewHolder.braceletNameTv.setText(TextUtils.isEmpty(info.braceletName) || "null".equals(info.braceletName)
                    ? " " : info.braceletName);
            viewHolder.remarkNameTv.setText(remarkName);
            viewHolder.sexTv.setText(getResources().getString(
                    info.sex == 1 ? R.string.male : R.string.female));
            viewHolder.ageTv.setText(info.age + getResources().getString(R.string.unit_age));
            // unitTag 1 shows metric values; any other value shows the imperial fields.
            if (info.unitTag == 1) { //公制单位
                viewHolder.heightTv.setText(info.height +
                        getResources().getString(R.string.metric_height));
                viewHolder.weightTv.setText(info.weight +
                        getResources().getString(R.string.metric_weight));
            }
            else {
                //英制数据缺失时由公制换算并保存
                if (info.height_e == 0){
                    info.height_e = CommonMethod.transferMetricToBritish(1, info.height);
                    if (info.weight_e == 0){
                        info.weight_e = CommonMethod.transferMetricToBritish(3, info.weight);
                    }
                    info.uploadTag = 0;
                    BraceletSql.getInstance(mContext).updateUser(info);
                }
                viewHolder.heightTv.setText(info.height_e +
                        getResources().getString(R.string.british_height));
                viewHolder.weightTv.setText(info.weight_e +
                        getResources().getString(R.string.british_weight));
            }

            // The main user's edit icon is made invisible, so it still takes up its space; the
            // remark row is hidden in both branches.
            if (info.mainUserTag == 1) { //主用户不可编辑
                viewHolder.editUserInfoLayout.setVisibility(View.INVISIBLE);
                viewHolder.braceletNameLayout.setVisibility(View.GONE);
            } else {
                viewHolder.editUserInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.braceletNameLayout.setVisibility(View.GONE);
            }
            // The tick state is derived from id equality with the selection each time, so recycled
            // rows never keep an old tick.
            if (((UserInfo ) mUserInfo).userId == info.userId) {
                viewHolder.checkBox.setChecked(true);
            }
            else {
                viewHolder.checkBox.setChecked(false);
            }
        }

        /**
         * Scale users always show metric height and weight; there is no unit branch here.
         */
        private void initScale(ScaleUser info, ViewHolder viewHolder) {
            String remarkName = info.nickName;//备注名字
            viewHolder.braceletAndRemarkTv.setText(remarkName);//设置备注名字
            viewHolder.sexTv.setText(getResources().getString(
                    info.sex == 1 ? R.string.male : R.string.female));
            viewHolder.ageTv.setText(info.age + getResources().getString(R.string.unit_age));
                viewHolder.heightTv.setText(info.height +
                        getResources().getString(R.string.metric_height));

                viewHolder.weightTv.setText(info.weight +
                        getResources().getString(R.string.metric_weight));
            // As with bracelets, the main scale user cannot be edited.
            if (info.isMain == 1) { //主用户不可编辑
                viewHolder.editUserInfoLayout.setVisibility(View.INVISIBLE);
                viewHolder.braceletNameLayout.setVisibility(View.GONE);
            } else {
                viewHolder.editUserInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.braceletNameLayout.setVisibility(View.GONE);
            }
            ShowLog.i(TAG,"((ScaleUser)mUserInfo).scaleUserId = " +((ScaleUser)mUserInfo).scaleUserId +
                    ", info.scaleUserId = " + info.scaleUserId);
            // Matching scaleUserId decides which scale row is ticked.
            if (((ScaleUser ) mUserInfo).scaleUserId == info.scaleUserId) {
                viewHolder.checkBox.setChecked(true);
            }
            else {
                viewHolder.checkBox.setChecked(false);
            }
        }

        /**
         * Meter rows are bound like scale rows but keyed by meterUserId.
         */
        private void initMeter(MeterUser info, ViewHolder viewHolder) {
            String remarkName = info.nickName;//备注名字
            viewHolder.braceletAndRemarkTv.setText(remarkName);//设置备注名字
            viewHolder.sexTv.setText(getResources().getString(
                    info.sex == 1 ? R.string.male : R.string.female));
            viewHolder.ageTv.setText(info.age + getResources().getString(R.string.unit_age));
            viewHolder.heightTv.setText(info.height +
                    getResources().getString(R.string.metric_height));

            viewHolder.weightTv.setText(info.weight +
                    getResources().getString(R.string.metric_weight));
            // The main meter user likewise gets no edit icon.
            if (info.isMain == 1) { //主用户不可编辑
                viewHolder.editUserInfoLayout.setVisibility(View.INVISIBLE);
                viewHolder.braceletNameLayout.setVisibility(View.GONE);
            } else {
                viewHolder.editUserInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.braceletNameLayout.setVisibility(View.GONE);
            }
            // Only the row whose meterUserId equals the selection stays ticked.
            if (((MeterUser ) mUserInfo).meterUserId == info.meterUserId) {
                viewHolder.checkBox.setChecked(true);
            }
            else {
                viewHolder.checkBox.setChecked(false);
            }
        }
        /**
         一个内部类，存储item中的每一个控件
         */
        class ViewHolder {
            /* 备注名字和手环名字TextView */
            TextView braceletAndRemarkTv;
            /* 复选框 */
            CheckBox checkBox;
            /* 编辑用户信息按钮 */
            ImageView editUserInfoLayout;
            /* 手环名字TextView */
            TextView braceletNameTv;
            /* 备注名字 */
            TextView remarkNameTv;
            /* 备注名字信息栏，即备注名字一整行 */
            LinearLayout braceletNameLayout;
            /* 手环名字信息栏，即手环名字一整行 */
            LinearLayout bandNameLayout;
            /* 性别TextView */
            TextView sexTv;
            /* 用户年龄TextView */
            TextView ageTv;
            /* 身高TextView */
            TextView heightTv;
            /* 体重TextView */
            TextView weightTv;

            /**
             * Looks up every child view once per inflated row. The bracelet-name row's visibility
             * is set only here, at creation, and is never changed on rebind: it is visible for the
             * bracelet kinds and hidden for the scale and meter.
             */
            public ViewHolder(View convertView) {
                bandNameLayout = (LinearLayout) convertView.findViewById(R.id.bracelet_name_layout);
                braceletAndRemarkTv = (TextView) convertView.findViewById(R.id.user_setting_item_remark_and_bracelet_name_tv);
                checkBox = (CheckBox) convertView.findViewById(R.id.user_setting_item_checkbox);
                editUserInfoLayout = (ImageView) convertView.findViewById(R.id.user_setting_item_user_edit_layout);
                braceletNameTv = (TextView) convertView.findViewById(R.id.user_setting_item_bracelet_name_tv);
                remarkNameTv = (TextView) convertView.findViewById(R.id.user_setting_item_remark_name_tv);
                braceletNameLayout =(LinearLayout)convertView.findViewById(R.id.bracelet_ramark_name_layout);
                sexTv = (TextView) convertView.findViewById(R.id.user_setting_item_user_sex_tv);
                ageTv = (TextView) convertView.findViewById(R.id.user_setting_item_user_age_tv);
                heightTv = (TextView) convertView.findViewById(R.id.user_setting_item_user_height_tv);
                weightTv = (TextView) convertView.findViewById(R.id.user_setting_item_user_weight_tv);
                switch (AppConstants.braceletType) {
                    case 0: //手环
                    case 1:
                        bandNameLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2: //体脂秤
                        bandNameLayout.setVisibility(View.GONE);
                        break;
                    case 3: //血压计
                        bandNameLayout.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}

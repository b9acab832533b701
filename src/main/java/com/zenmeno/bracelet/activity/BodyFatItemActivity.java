/*
 * Shows the history of one body-composition measure from the scale records of the current body-fat
 * user, with one row per record showing its time, value and unit. The launching intent picks the
 * measure by passing one of the integer constants under the TAG key. initEvent maps that constant
 * to a header, a description array and a title, and builds an adapter that reads the matching
 * ScaleData field. Each onStart reloads the records on a worker thread and hands them to the main
 * thread through mHandler, whose MyHandler then switches between the list and the empty-state
 * text. The header buttons share the screen or open a description dialog for the chosen measure.
 */
package com.zenmeno.bracelet.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.ScaleData;
import com.zenmeno.bracelet.share.ShareUtils;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.view.DescriptionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @description 单个体脂项目
 */
public class BodyFatItemActivity extends BaseActivity {

    /**
     * Also serves as the intent extra key read in preInitView, so callers put the measure constant
     * under this name.
     */
    public static final String TAG = "BodyFatItemActivity";

    /**
     * Measure selectors: showType holds one of these, and both switch statements in initEvent
     * branch on them.
     */
    public static final int WEIGTH = 100;
    public static final int BMI = 101;
    public static final int FAT_PERCENTAGE = 102;
    public static final int VISCERAL_FAT = 103;
    public static final int MUSCLE_PROPORTION = 104;
    public static final int BONE_WEIGTH = 105;
    public static final int MOISTURE = 106;
    public static final int BASAL_METABOLISM = 107;

    /**
     * Falls back to WEIGTH when the intent carries no extra under TAG.
     */
    private int showType = WEIGTH;

    /**
     * Both stay 0 until initEvent matches showType, and they feed showNoticeDialog when the
     * details button is tapped.
     */
    private int contentArrayRes = 0;
    private int titleRes = 0;

    private QuickAdapter<ScaleData> mAdapter;

    private ListView pullToRefreshView;

    /**
     * Backing list shared with mAdapter. It is only cleared and refilled inside the Runnable
     * posted to mHandler, so it changes on the thread that created the handler, which is the
     * thread constructing the activity.
     */
    private ArrayList<ScaleData> mScaleDatas = new ArrayList<>();

    private Handler mHandler = new MyHandler(this);

    /**
     * The weak reference lets a pending message outlive the activity without holding it, and
     * handleMessage does nothing once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BodyFatItemActivity> activity;

        /**
         * Holds the activity weakly so the handler does not keep it alive.
         *
         * @param activity the activity
         */
        public MyHandler(BodyFatItemActivity activity) {
            this.activity = new WeakReference<BodyFatItemActivity>(activity);
        }

        /**
         * Ignores msg.what, so any message redraws from mScaleDatas. An empty list shows mNoneTv
         * and hides the ListView; otherwise the reverse happens and the adapter receives the
         * current records via replaceAll.
         */
        @Override
        public void handleMessage(Message msg) {
            BodyFatItemActivity temp = this.activity.get();
            if (null != temp) {
                if (temp.mScaleDatas.isEmpty()) {
                    temp.mNoneTv.setVisibility(View.VISIBLE);
                    temp.pullToRefreshView.setVisibility(View.GONE);
                } else {
                    temp.pullToRefreshView.setVisibility(View.VISIBLE);
                    temp.mNoneTv.setVisibility(View.GONE);
                    temp.mAdapter.replaceAll(temp.mScaleDatas);
                }
            }
        }
    }


    private TextView mNoneTv;


    @Override
    protected int getResId() {
        return R.layout.activity_body_fat_detaile;
    }

    @Override
    protected void preInitView() {
        showType = this.getIntent().getIntExtra(TAG, showType);
    }

    @Override
    protected void initView() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        baseEnter.setImageResource(R.drawable.act_bar_share);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnterTemp.setImageResource(R.drawable.act_bar_details_light);
        baseEnterTemp.setVisibility(View.VISIBLE);
        showHead.setTextColor(Color.BLACK);
        mNoneTv = (TextView) findViewById(R.id.date_none_tv);
        // Both views start in the "has data" state, and MyHandler corrects them once the first
        // load finishes.
        mNoneTv.setVisibility(View.GONE);
        pullToRefreshView = (ListView) findViewById(R.id.body_fat_detaile_lv);
        pullToRefreshView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void initViewListener() {
        baseEnterTemp.setOnClickListener(this);
        baseEnter.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        // A value outside the eight constants matches no case, leaving the header text unchanged
        // and contentArrayRes and titleRes at 0.
        switch (showType) {
            case WEIGTH:
                showHead.setText(R.string.basic_weight);
                contentArrayRes = R.array.scale_weight_content;
                titleRes = R.string.basic_weight;
                break;
            case BMI:
                showHead.setText(R.string.bmi);
                contentArrayRes = R.array.scale_bmi_content;
                titleRes = R.string.bmi;
                break;
            case FAT_PERCENTAGE:
                showHead.setText(R.string.fat_percentage);
                contentArrayRes = R.array.scale_fat_percentage_content;
                titleRes = R.string.fat_percentage;
                break;
            case VISCERAL_FAT:
                showHead.setText(R.string.visceral_fat);
                contentArrayRes = R.array.scale_visceral_fat_content;
                titleRes = R.string.visceral_fat;
                break;
            case MUSCLE_PROPORTION:
                showHead.setText(R.string.muscle_proportion);
                contentArrayRes = R.array.scale_muscle_proportion_content;
                titleRes = R.string.muscle_proportion;
                break;
            case BONE_WEIGTH:
                showHead.setText(R.string.bone_weigth);
                contentArrayRes = R.array.scale_bone_content;
                titleRes = R.string.bone_weigth;
                break;
            case MOISTURE:
                showHead.setText(R.string.moisture);
                contentArrayRes = R.array.scale_moisture_content;
                titleRes = R.string.moisture;
                break;
            case BASAL_METABOLISM:
                showHead.setText(R.string.basal_metabolism);
                contentArrayRes = R.array.scale_basal_metabolism_content;
                titleRes = R.string.basal_metabolism;
                break;
        }

        // The adapter is bound to mScaleDatas itself, and convert re-reads showType for every row,
        // so each row shows the same field that chose the header above.
        mAdapter = new QuickAdapter<ScaleData>(mContext, R.layout.body_fat_detaile_item, mScaleDatas) {
            @Override
            protected void convert(BaseAdapterHelper helper, ScaleData item) {
                float myData = 0;//体重,bmi,内脏脂肪。。。。。
                // A unit of 0 means no unit text. BMI sets it explicitly and VISCERAL_FAT leaves
                // it untouched, so both show an empty unit.
                int unit = 0;
                switch (showType) {
                    case WEIGTH:
                        myData = item.testWeight;
                        unit = R.string.metric_weight;
                        break;
                    case BMI:
                        myData = item.bmi;
                        unit = 0;
                        break;
                    case FAT_PERCENTAGE:
                        myData = item.fatRate;
                        unit = R.string.humidity;
                        break;
                    case VISCERAL_FAT:
                        myData = item.visceralFat;
                        break;
                    case MUSCLE_PROPORTION:
                        myData = item.muscleRate;
                        unit = R.string.humidity;
                        break;
                    case BONE_WEIGTH:
                        myData = item.boneMass;
                        unit = R.string.metric_weight;
                        break;
                    case MOISTURE:
                        myData = item.waterRate;
                        unit = R.string.humidity;
                        break;
                    case BASAL_METABOLISM:
                        myData = item.baseMetabolize;
                        unit = R.string.basal_metabolism_unit;
                        break;
                }

                helper.setText(R.id.body_fat_data_time_tv, item.testTime);
                // Visceral fat is shown as a whole number by truncation, e.g. 7.8f becomes "7".
                // Every other measure prints the float as String.valueOf gives it, e.g. 21.5f as
                // "21.5".
                if (showType == VISCERAL_FAT) {
                    helper.setText(R.id.body_fat_data_tv, String.valueOf((int) myData));
                } else {
                    helper.setText(R.id.body_fat_data_tv, String.valueOf(myData));
                }
                if (unit == 0) {
                    helper.setText(R.id.body_fat_data_unit_tv, "");
                } else {
                    // Passes the unit's string resource id chosen in the switch above to the
                    // helper.
                    helper.setText(R.id.body_fat_data_unit_tv, unit);
                }
            }
        };

        pullToRefreshView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to the screen reloads the records and picks up new
        // measurements.
        initData();
    }

    private void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The query runs off the main thread into a local list, and the shared mScaleDatas
                // is only touched in the posted Runnable, so this worker thread does not modify
                // the list the adapter reads.
                final ArrayList<ScaleData> loaded = new ArrayList<>();
                loaded.addAll(BraceletSql.getInstance(mContext).queryScaleDataList(AppConstants.CUR_BODY_FAT_USER_ID, -1));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScaleDatas.clear();
                        mScaleDatas.addAll(loaded);
                        // Queued after the list is refilled, so MyHandler redraws from the new
                        // contents.
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baseEnter:// 分享信息
                // Sharing requires a network connection; without one, only a toast is shown.
                if (CommonMethod.isNetworkAccessiable(mContext)) {
                    if (!CommonMethod.isFastDoubleClick()) {
                        // The share button stays disabled until ShareUtils reports completion,
                        // which stops a second share from starting during the first.
                        // isFastDoubleClick additionally drops rapid repeat taps.
                        baseEnter.setClickable(false);
                        new ShareUtils(BodyFatItemActivity.this, new ShareUtils.ShareCompleteCallback() {

                            @Override
                            public void onShareComplete() {
                                baseEnter.setClickable(true);

                            }
                        }, 1);
                    }
                } else {
                    Toast.makeText(mContext,
                            R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.baseEnter_temp:// 项目说明
                // Uses the description array and title chosen in initEvent for the current
                // measure.
                showNoticeDialog(contentArrayRes, getString(titleRes));
                break;
        }
    }

    private void showNoticeDialog(int content, String titleName) {
        String[] strArray = getResources().getStringArray(content);
        DescriptionDialog myDialog = new DescriptionDialog(BodyFatItemActivity.this, strArray, titleName);
        // Touching outside does not close the dialog, and cancelling it also calls
        // dismissProgressDialog.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
            }
        });
        // Requested before show, so the dialog window is created without a title bar.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();
    }
}

/*
 * Lets the user choose between unit code 1 (metric row) and 2 (British row) and returns the choice
 * to the caller. onResume reads the saved code from Remember and checks the matching box. Clicks
 * on a row or a checkbox keep exactly one box checked and update unitCode. Leaving through the
 * back button or the back key puts unitCode into the result intent with RESULT_OK; this class
 * reads Remember but never writes it.
 */
package com.zenmeno.bracelet.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

public class UnitEditActivity extends BaseActivity {
    private static final String TAG = "UnitEditActivity";
    private RelativeLayout mMetricLayout, mBritishLayout;
    private CheckBox mMetricCb, mBritishCb;
    private Button mBackBtn;
    private Context mContext;
    /**
     * Starts at 1 but is replaced in onResume by the saved value.
     */
    private int unitCode = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unit_setting_page_back_btn:
                quitActivity();
                break;
            case R.id.unit_edit_page_metric_layout:
                // Acts only when this row is not already selected, so tapping the selected row
                // changes nothing.
                if (!mMetricCb.isChecked()) {
                    mMetricCb.setChecked(true);
                    mBritishCb.setChecked(false);
                    unitCode = 1;
                    ShowLog.i(TAG, "change unit code to 1");
                }
                break;
            case R.id.unit_edit_page_british_layout:
                if (!mBritishCb.isChecked()) {
                    mBritishCb.setChecked(true);
                    mMetricCb.setChecked(false);
                    unitCode = 2;
                    ShowLog.i(TAG, "change unit code to 2");
                }
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_unit_edit;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        mContext = this;
        mMetricLayout = (RelativeLayout) findViewById(R.id.unit_edit_page_metric_layout);
        mBritishLayout = (RelativeLayout) findViewById(R.id.unit_edit_page_british_layout);
        mMetricCb = (CheckBox) findViewById(R.id.unit_edit_page_metric_cb);
        mBritishCb = (CheckBox) findViewById(R.id.unit_edit_page_british_cb);
        mBackBtn = (Button) findViewById(R.id.unit_setting_page_back_btn);
    }

    @Override
    protected void initViewListener() {
        mMetricLayout.setOnClickListener(this);
        mBritishLayout.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // A CheckBox toggles itself before its click listener runs, so isChecked reports the new
        // state; unchecking the selected box re-checks it so one box always stays checked.
        mMetricCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMetricCb.isChecked()) {
                    mBritishCb.setChecked(false);
                    unitCode = 1;
                    ShowLog.i(TAG, "change unit code to 1");
                } else {
                    mMetricCb.setChecked(true);
                }
            }
        });
        mBritishCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBritishCb.isChecked()) {
                    mMetricCb.setChecked(false);
                    unitCode = 2;
                    ShowLog.i(TAG, "change unit code to 2");
                } else {
                    mBritishCb.setChecked(true);
                }
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    private void quitActivity() {
        ShowLog.i(TAG, "exit unit edit");
        Intent intent = new Intent();
        // The caller reads the result under the key "unitCode".
        intent.putExtra("unitCode", unitCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved value other than 1 or 2 leaves both boxes as they are, and that value is still
        // returned on exit.
        unitCode = Remember.getInt("unitCode", 1);
        ShowLog.i(TAG, "unit code is " + unitCode);
        if (unitCode == 1) {
            mMetricCb.setChecked(true);
            mBritishCb.setChecked(false);
        } else if (unitCode == 2) {
            mMetricCb.setChecked(false);
            mBritishCb.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key returns the same result as the back button; the event is then still
            // passed to the superclass.
            case KeyEvent.KEYCODE_BACK:
                quitActivity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}

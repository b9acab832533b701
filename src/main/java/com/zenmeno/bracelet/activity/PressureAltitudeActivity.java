/*
 * Lets the user pick one of two settings, coded 1 and 2, and hands the choice back to the caller
 * as an activity result. Two checkboxes and their row layouts stay mutually exclusive, and every
 * click path writes the matching value into code. onResume reloads code from Remember under
 * "pressAltitudeCode" and sets the boxes to match. The back button and the hardware back key both
 * go through quitActivity, which returns code under the same key. This class only reads the stored
 * value and never writes it.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

public class PressureAltitudeActivity extends BaseActivity {
    private static final String TAG="PressureAltitudeActivity";
    private RelativeLayout pressureLayout;
    private RelativeLayout altitudeLayout;
    private CheckBox pressureChb;
    private CheckBox altitudeChb;
    private Button mBackBtn;
    /**
     * 1 selects the pressure unit and 2 the altitude unit. It is always set along with the
     * checkbox states.
     */
    private int code=1;//压力单位：1，海拔单位：2

    @Override
    protected int getResId() {
        return R.layout.activity_pressure_altitude_edit;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        pressureLayout=(RelativeLayout) findViewById(R.id.unit_edit_page_pressure_layout);
        altitudeLayout=(RelativeLayout) findViewById(R.id.unit_edit_page_altitude_layout);
        pressureChb=(CheckBox) findViewById(R.id.unit_edit_page_pressure_cb);
        altitudeChb=(CheckBox) findViewById(R.id.unit_edit_page_altitude_cb);
        mBackBtn=(Button) findViewById(R.id.unit_setting_page_back_btn);
    }

    @Override
    protected void initViewListener() {
        pressureLayout.setOnClickListener(this);
        altitudeLayout.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        // By the time this runs, the click has already toggled the box. Unchecking it therefore
        // switches to the other option, so exactly one box stays checked.
        pressureChb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pressureChb.isChecked()){
                    altitudeChb.setChecked(false);
                    code=1;
                    ShowLog.i(TAG, "cb change unit code to 1");
                }else {
                    altitudeChb.setChecked(true);
                    code=2;
                    ShowLog.i(TAG,"cb change unit code to 2");
                }
            }
        });

        altitudeChb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (altitudeChb.isChecked()){
                    pressureChb.setChecked(false);
                    code=2;
                    ShowLog.i(TAG,"cb change unit code to 2");
                }else {
                    pressureChb.setChecked(true);
                    code=1;
                    ShowLog.i(TAG,"cb change unit code to 1");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a choice not yet returned is replaced by the stored value
        // whenever the screen comes back. A stored value other than 1 or 2 leaves the boxes as the
        // layout set them.
        code=Remember.getInt("pressAltitudeCode", 1);
        ShowLog.i(TAG,"default code is "+code);
        if (code==1){
            pressureChb.setChecked(true);
            altitudeChb.setChecked(false);
        }else if (code==2){
            pressureChb.setChecked(false);
            altitudeChb.setChecked(true);
        }
        super.onResume();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();

        switch (tag) {
            case R.id.unit_setting_page_back_btn:
                quitActivity();
                break;
            case R.id.unit_edit_page_pressure_layout:
                // Tapping the row of the option that is already selected does nothing, unlike
                // tapping its checkbox directly.
                if (!pressureChb.isChecked()) {
                    pressureChb.setChecked(true);
                    altitudeChb.setChecked(false);
                    code=1;
                    ShowLog.i(TAG,"layout change unit code to 1");
                }
                break;
            case R.id.unit_edit_page_altitude_layout:
                if (!altitudeChb.isChecked()) {
                    altitudeChb.setChecked(true);
                    pressureChb.setChecked(false);
                    code=2;
                    ShowLog.i(TAG,"layout change unit code to 2");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the current code as RESULT_OK data. The caller decides what to do with it.
     */
    private void quitActivity(){
        ShowLog.i(TAG,"exit unit edit");
        Intent intent = new Intent();
        intent.putExtra("pressAltitudeCode",code);//将选择的单位存入data
        this.setResult(RESULT_OK,intent);//设置返回码以及返回值
        finish();

    }

    /**
     * The back key sets the result before the default back handling runs, so the selection is
     * returned even without the on-screen back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quitActivity();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lets the user pick a daily step goal and a sleep goal with two seek bars, shows them as text,
 * and keeps them in the "set_target" preferences. initEvent loads the stored values, with defaults
 * of 10000 steps and 480 minutes, and maps them onto seek bar positions. The listeners map
 * positions back into sportTarget and sleepTarget when a drag ends. Tapping the confirm image
 * checks network access and shows a progress dialog. On message 0, MyHandler closes that dialog
 * and saves both goals only when isSendOk is true.
 */
package com.zenmeno.bracelet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.CommonMethod;

import java.lang.ref.WeakReference;

/**
 * 目标值设置页面
 */

public class SetGoalsActivity extends BaseActivity {
	private SeekBar sportSeekBar;
	private SeekBar sleepSeekBar;
	private TextView sportNumTxt;
	private TextView sleepTimeHourTxt;
	private TextView sleepTimeMinuteTxt;
	private ImageView imgSure;
	private Button baseback;

	private ProgressDialog progressDialog;

	/**
	 * Read by MyHandler to choose between saving the goals and showing the failure toast; it
	 * starts as false.
	 */
	private boolean isSendOk = false;

	/**
	 * Step goal in steps and sleep goal in minutes; initEvent overwrites both from preferences
	 * before the user can drag.
	 */
	private int sportTarget = 0;
	private int sleepTarget = 0;

	@Override
	protected int getResId() {
		return R.layout.activity_set_goals;
	}

	@Override
	protected void preInitView() {
	}

	@Override
	protected void initView() {

		baseback=(Button)findViewById(R.id.baseback);
		sportSeekBar = (SeekBar) findViewById(R.id.sportSeekBar);
		sleepSeekBar = (SeekBar) findViewById(R.id.sleepSeekBar);
		sportNumTxt = (TextView) findViewById(R.id.sportNumTxt);
		sleepTimeHourTxt = (TextView) findViewById(R.id.sleepTimeHourTxt);
		sleepTimeMinuteTxt = (TextView) findViewById(R.id.sleepTimeMinuteTxt);
		imgSure = (ImageView) findViewById(R.id.imgSure);
	}

	@Override
	protected void initViewListener() {
		baseback.setOnClickListener(this);
		sportSeekBar.setOnSeekBarChangeListener(sportSeekBarListener);
		sleepSeekBar.setOnSeekBarChangeListener(sleepSeekBarListener);
		imgSure.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {

		SharedPreferences set = getSharedPreferences("set_target", Context.MODE_PRIVATE);
		sportTarget = set.getInt("sportTarget", 10000);
		sleepTarget = set.getInt("sleepTarget", 480);

		// A stored step goal of 0 skips all of the UI setup, including the sleep views, so both
		// seek bars keep their layout defaults.
		if (sportTarget != 0) {
			// Inverse of the listener formula: the default 10000 steps gives progress (10000 -
			// 2000) / 1000 = 8, and integer division drops any remainder that is not on a
			// 1000-step boundary.
			sportSeekBar.setProgress((sportTarget - 2000) / 1000);
			sportNumTxt.setText("" + sportTarget);
			sleepTimeHourTxt.setText("" + sleepTarget / 60);
			if (sleepTarget%60==0){
				sleepTimeMinuteTxt.setText("0");
			} else {
				sleepTimeMinuteTxt.setText("" + sleepTarget % 60);
			}
			// Positions count 30-minute steps from 300 minutes, so the default 480 gives (480 -
			// 300) / 30 = 6.
			sleepSeekBar.setProgress((sleepTarget - 300) / 30);
		}

	}

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		switch (tag) {
		case R.id.baseback:
			finish();
			break;
		case R.id.imgSure:
			// Without network the goals are neither sent nor saved; only a toast is shown.
			if (!CommonMethod.isNetworkAccessiable(SetGoalsActivity.this)) {
				Toast.makeText(SetGoalsActivity.this,
						"设置失败，请检查您的网络情况！", Toast.LENGTH_SHORT)
						.show();
			} else {
				sendTargetToServer();
			}
			break;
		default:
			break;
		}
	}

	private void sendTargetToServer() {
		// The dialog is indeterminate and the user can cancel it; MyHandler dismisses it through
		// this field, so it has to be stored here.
		progressDialog = ProgressDialog.show(SetGoalsActivity.this,
				"请稍等...", "提交数据中...", true, true);
	}

	private void saveData() {
		SharedPreferences set = getSharedPreferences("set_target", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = set.edit();

		editor.putInt("sportTarget", sportTarget);
		editor.putInt("sleepTarget", sleepTarget);
		// commit writes synchronously under the same keys that initEvent reads, so the values are
		// stored before the success toast appears.
		editor.commit();
	}

    private SeekBar.OnSeekBarChangeListener sportSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		//设置为停止拖动滑块时
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Updated only when a drag ends, because onProgressChanged does nothing; progress 8
			// becomes 8 * 1000 + 2000 = 10000 steps.
			sportTarget = seekBar.getProgress() * 1000 + 2000;
			sportNumTxt.setText("" + sportTarget);
		}
		//设置为开始拖动滑块时
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		//设置为滑动滑块时
		@Override
		public void onProgressChanged(SeekBar seekBar, int rating,
				boolean fromUser) {
		}
	};


    private SeekBar.OnSeekBarChangeListener sleepSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        //设置为停止拖动滑块时
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress 6 becomes 6 * 30 + 300 = 480 minutes, shown as 8 hours and 0 minutes;
            // progress 7 gives 510, shown as 8 and 30.
            sleepTarget = seekBar.getProgress() * 30 + 300;
            sleepTimeHourTxt.setText("" + sleepTarget/60);
            if (sleepTarget%60==0){
				sleepTimeMinuteTxt.setText("0");
            }else {
				sleepTimeMinuteTxt.setText("" + sleepTarget%60);
            }

        }
        //设置为开始拖动滑块时
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        //设置为滑动滑块时
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };


    /**
     * The handler class is static and holds the activity weakly, so queued messages do not keep a
     * finished activity in memory.
     */
    private Handler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private final WeakReference<SetGoalsActivity> mActivity;

		public MyHandler(SetGoalsActivity activity) {
			mActivity = new WeakReference<SetGoalsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may already be collected when a message arrives; in that case nothing
			// is done.
			if (mActivity.get() == null) {
				return;
			}
			final SetGoalsActivity activity = mActivity.get();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if (activity.isSendOk) {
					activity.saveData();
					Toast.makeText(activity, "设置成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							"设置失败，请重新设置！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}

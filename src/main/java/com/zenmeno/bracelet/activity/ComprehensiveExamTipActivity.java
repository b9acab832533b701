/*
 * Shows a tip screen before a health exam and opens the exam page. The checkbox saves its state
 * under the "heathManager" key through Remember. When a network is reachable, the start button
 * looks up the exam URL on a worker thread and closes this screen at once. The worker writes the
 * url and tag fields and then posts to uiHandler, which opens ShowWebViewActivity on the main
 * thread. If the lookup fails, a network hint is shown instead.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.ConfigUrlConstants;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

public class ComprehensiveExamTipActivity extends BaseActivity {
	private TextView tvTip;
	private CheckBox cbShow;
	private Button btnStartExam,baseback;
	private String url;
	/**
	 * Sent to the web page as "Service_Tag"; the worker sets it to 2 again before posting message
	 * 0.
	 */
	private int tag = 2;


	@Override
	public void initView() {

		baseback = (Button)findViewById(R.id.baseback);
		tvTip = (TextView) findViewById(R.id.id_comprehensive_exam_tip_text);
		cbShow = (CheckBox) findViewById(R.id.id_comprehensive_exam_tip_checkbox);
		btnStartExam = (Button) findViewById(R.id.id_comprehensive_exam_tip_button);

	}

	@Override
	public void initEvent() {
		cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches store isChecked itself under "heathManager".
				if (isChecked) {
					Remember.putBoolean("heathManager", true);
				} else {
					Remember.putBoolean("heathManager", false);
				}

			}
		});

		btnStartExam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network nothing is started, and this screen stays open showing a hint.
				if (CommonMethod.isNetworkAccessiable(ComprehensiveExamTipActivity.this)) {
					getExamTest();
					// This screen closes right away, before the lookup ends; the page is started
					// later by uiHandler.
					finish();
				}else{
					Toast.makeText(ComprehensiveExamTipActivity.this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
					
				}
				
			}
		});

	}

	@Override
	protected int getResId() {
		return R.layout.activity_comprehensive_exam_tip;
	}

	@Override
	protected void preInitView() {

	}

	@Override
	protected void initViewListener() {
		baseback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	/**
	 * Runs the URL lookup off the main thread, then posts message 0 so uiHandler opens the page on
	 * the main thread. On any exception no page is opened; message 1 shows a network hint instead.
	 */
	private void getExamTest() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Two steps: find the configured address for the exam key, then pass it
					// through gethealthCheck; that result is the URL the page loads.
					url = ServiceUrlsUtil.getInstance(ComprehensiveExamTipActivity.this).search(ConfigUrlConstants.CONFIG_BRACELET_EXAM_TEST);
					url = BraceletHelper.getInstance().gethealthCheck(url);
					ShowLog.i("getExamTest", "url = " + url);
					// url and tag are written before message 0 is sent, so the handler reads
					// values that are already set.
					tag = 2;
					uiHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				}

			}

		}.start();
	}

	/**
	 * Created in a field initializer on the main thread, so it handles messages there. Only what
	 * == 0 and what == 1 do anything.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0: // 分发URL
				Intent intent = new Intent(ComprehensiveExamTipActivity.this,
						ShowWebViewActivity.class);
				intent.putExtra("Service_Tag", tag);
				intent.putExtra("Service_clause", url);
				startActivity(intent);

				break;

			case 1:
				Toast.makeText(getApplicationContext(), R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}

	};
}

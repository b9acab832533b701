/*
 * Collects free-text feedback and an optional contact, checks them on the UI thread, then sends
 * them to the server from a background thread. The worker reports back through MyHandler with
 * message 0 for success or 1 for any failure. The handler then closes the progress dialog and
 * shows the matching toast. A text watcher on the input field keeps the 200-character counter
 * current.
 */
package com.zenmeno.bracelet.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.SaveFeedbackJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;
import com.zenmeno.bracelet.utils.Remember;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends BaseActivity {
	private Button baseback;	
	private EditText inputEdt, contactEdt;
	private RelativeLayout submitLayout;
	private TextView countTxt;

	/**
	 * Created while the activity is built on the main thread, so messages sent from the worker
	 * thread are handled there.
	 */
	private Handler handler = new MyHandler(this);
	
	private static class MyHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep a finished activity alive; if the
		 * activity is gone, the message is dropped.
		 */
		private final WeakReference<FeedbackActivity> mActivity; // WeakReference to the activity

		public MyHandler(FeedbackActivity activity) {
			mActivity = new WeakReference<FeedbackActivity>(activity); // Convert to weak reference type
		}

		@Override
		public void handleMessage(Message msg) {
			if(mActivity.get() != null) { // Check whether the activity exists
				FeedbackActivity feedbackActivity = mActivity.get(); // Get FeedbackActivity
				switch (msg.what) {

				case 0:
					feedbackActivity.dismissProgressDialog();
					// Success clears both fields; failure keeps them so the user can submit again.
					feedbackActivity.inputEdt.setText("");
					feedbackActivity.contactEdt.setText("");
					
					Toast.makeText(feedbackActivity, R.string.feedback_success, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					feedbackActivity.dismissProgressDialog();
					Toast.makeText(feedbackActivity, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected int getResId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void preInitView() {
	}

	@Override
	protected void initView() {
		baseback = (Button) findViewById(R.id.baseback);
		inputEdt = (EditText) findViewById(R.id.inputEdt);
		contactEdt = (EditText) findViewById(R.id.contactEdt);
		submitLayout = (RelativeLayout) findViewById(R.id.submitLayout);
		countTxt = (TextView) findViewById(R.id.countTxt);
		// Starts at the full 200-character budget, the same limit onTextChanged counts against.
		countTxt.setText("200");
	}

	@Override
	protected void initViewListener() {
		baseback.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		inputEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
                // Shows the characters left; for example, 150 typed leaves 50. Above 200 the label
                // keeps its last value.
                if(s.length() <= 200){
                	countTxt.setText("" + (200-s.length()));
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initEvent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baseback:
			finish();
			break;
		case R.id.submitLayout:
			// Only the content is trimmed for the empty check. The contact is optional, but when
			// given it must pass either the email check or the phone check.
			if(!TextUtils.isEmpty(inputEdt.getText().toString().trim())){
				String contact = contactEdt.getText().toString();
				if(!TextUtils.isEmpty(contact)){
					boolean isEmail = CommonMethod.checkEmail(contact);
					boolean isPhone = CommonMethod.isMobileNO2Contact(contact);
					
					if(!isEmail && !isPhone){
						Toast.makeText(this, R.string.phone_or_email_form_error, Toast.LENGTH_SHORT).show();
						// This break leaves the switch case, so no request is sent.
						break;
					}
				}
				if(CommonMethod.isNetworkAccessiable(this)){
					showProgressDialog(getString(R.string.feedback_submiting), getString(R.string.please_wait), false);
					feedbackOperator();
				}else{
					Toast.makeText(this, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				}
			}else{
					Toast.makeText(this, R.string.feedback_input_empty, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	

	
	private void feedbackOperator() {
		new Thread(){
			public void run() {
				try {
					String url = ServiceUrlsUtil.getInstance(FeedbackActivity.this).search("client.save_feedback");
					SaveFeedbackJson info = new SaveFeedbackJson();
					
					// The rater name and id are attached only when logged in; otherwise they keep
					// the defaults of SaveFeedbackJson.
					if(BraceletApp.isLogin()){
						info.feedbackRater = Remember.getString("accountName", "");
						info.feedbackRaterID = AppConstants.CUR_ACCOUNT_ID + "";
					}
					info.contactMethod = contactEdt.getText().toString();
					info.content = inputEdt.getText().toString();
			
					String  content = BraceletHelper.getInstance().saveFeedback(url ,info);
					if(!TextUtils.isEmpty(content)) {
						ReturnDataBaseJson returnData = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(content, ReturnDataBaseJson.class);
						if (returnData.code == 0){ // 服务器端返回正确信息
							// The return skips the failure message below; an empty response, a
							// nonzero code and an exception all fall through to message 1.
							handler.sendEmptyMessage(0);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			};
		}.start();						
	}
}

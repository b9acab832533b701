/*
 * Static explanation screen for the period calculation, whose only behaviour is the back button
 * finishing the activity.
 */
package com.zenmeno.bracelet.activity;

import android.view.View;
import android.widget.Button;

import com.zenmeno.bracelet.R;

/**
 * 经期计算说明界面
 */
public class WomenSafeExplainActivity extends BaseActivity{
	private Button baseback;

	@Override
	protected int getResId() {
		return R.layout.activity_womensafe_explain;
	}

	@Override
	protected void preInitView() {
		
	}

	@Override
	protected void initView() {
		baseback = (Button)findViewById(R.id.baseback);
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

	@Override
	protected void initEvent() {
		
	}

	/**
	 * Left empty because the back button has its own listener and no view is registered with this
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		
	}
}

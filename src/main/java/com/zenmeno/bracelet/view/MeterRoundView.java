/*
 * Shows a single value in a round meter laid out from meter_round_layout; the value comes either
 * from an int converted with String.valueOf or from a ready string.
 */
package com.zenmeno.bracelet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;

public class MeterRoundView extends RelativeLayout {
	private View mView;
	private TextView mDataTv;

	public MeterRoundView(Context context) {
		this(context, null);
	}

	public MeterRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater lif = LayoutInflater.from(context);
		mView = lif.inflate(R.layout.meter_round_layout, this, true);
		mDataTv = (TextView) mView.findViewById(R.id.data_tv);
	}
	
	public void setRate(int data){
		mDataTv.setText(String.valueOf(data));
	}
	
	/**
	 * Passes the string through unchanged, with no null check.
	 */
	public void setRate(String data){
		mDataTv.setText(data);
	}
	
}

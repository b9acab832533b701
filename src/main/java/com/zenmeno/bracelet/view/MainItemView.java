/*
 * Shows one data row: an icon, a number, a type label and a unit, laid out from main_item_view.
 * Callers set the label with setName, then pass a value to setData(double). setData reads the
 * label text back to pick a number pattern, so the label must be set first for per-type formatting
 * to apply.
 */
package com.zenmeno.bracelet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;

import java.text.DecimalFormat;

public class MainItemView extends RelativeLayout {
	private ImageView mLeftImage;
	private TextView mDataTv;
	private TextView mTypeTv;
	private TextView mUnitTv;
	
	public MainItemView(Context context) {
		this(context, null);
	}

	public MainItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater lif = LayoutInflater.from(context);
		View mView = lif.inflate(R.layout.main_item_view, this, true);
		mLeftImage = (ImageView) mView.findViewById(R.id.main_item_img);
		mDataTv = (TextView) mView.findViewById(R.id.main_item_data_tv);
		mTypeTv = (TextView) mView.findViewById(R.id.main_item_type_tv);
		mUnitTv = (TextView) mView.findViewById(R.id.main_item_unit_tv);

	}
	/**
	 * 按类型格式化并设置数值
	 */
	public void setData(double data) {
		// Starts from the locale's default pattern. Each later applyPattern replaces the earlier
		// one, so the last matching rule wins.
		DecimalFormat df = new DecimalFormat(); 
		String type = mTypeTv.getText().toString().trim();
		if(data>1000){
			df. applyPattern("0,000");
		}
		// Above 1000, step counts show whole numbers with grouping (1500 -> "1,500"). Every other
		// type shows one or two decimals (1500 -> "1,500.0").
		if(data>1000){
			if(type.equals(getResources().getString(R.string.step_count))){
				df. applyPattern("0,000");
			}else{
				df. applyPattern("0,000.0#"); 
			}
		}
		// Mileage is formatted by size: 5.25 -> "5.25", 12.3 -> "12.3", exactly 1000 -> "1,000.0".
		// Zero keeps the default pattern.
		if(type.equals(getResources().getString(R.string.mileage))){
			if(data>0 && data < 10){
				df. applyPattern("0.0#");
			}else if(data>=10 && data<100){
				df. applyPattern("00.0#"); 
			}else if(data>=100 && data<1000){
				df. applyPattern("000.0#"); 
			}else if(data>=1000){
				df. applyPattern("0,000.0#"); 
			}
		}
		if(type.equals(getResources().getString(R.string.caloric))){
			if(data>1000){
				df. applyPattern("0,000");
			}
		}
		if(type.equals(getResources().getString(R.string.sleep_count))){
			if(data>0){
				df.applyPattern("0.0#");
			}
		}
		// A negative value is shown as "F" instead of a number.
		if(data < 0){
			mDataTv.setText("F");
		}else{
			mDataTv.setText(df.format(data)); 
		}
		
	}
	public void setData(String data) {
		if (data != null) {
			mDataTv.setText(data);
		}
	}
	public String getData() {
		return mDataTv.getText().toString().trim();
	
	}
	public void setDataTextSize(int size) {
		mDataTv.setTextSize(size);
	}
	
	/**
	 * INVISIBLE keeps each child's space, so the row keeps its size while hidden.
	 */
	public void ifShowWidget(boolean ifShow){
		int i;
		if(ifShow){
			i = View.VISIBLE;
		}else{
			i = View.INVISIBLE;
		}
		mLeftImage.setVisibility(i);
		mDataTv.setVisibility(i);
		mTypeTv.setVisibility(i);
		mUnitTv.setVisibility(i);

	}
	////////////////////////////////////////////////////设置单位

	public void setUnit(int resId) {
		// A zero resource id hides the unit with GONE so the layout closes the gap. The String
		// overload below does not make it visible again.
		if (resId == 0) {
			mUnitTv.setVisibility(View.GONE);
		} else {
			mUnitTv.setVisibility(View.VISIBLE);
			mUnitTv.setText(getResources().getString(resId));
		}
	}

	public void setUnit(String unit) {
		if (unit != null) {
			mUnitTv.setText(unit);
		}
	}

	public void setUnitTextSize(int size) {
		mUnitTv.setTextSize(size);
	}

	public void setName(int resId) {
		mTypeTv.setText(getResources().getString(resId));

	}

	public void setName(String name) {
		mTypeTv.setText(name);
	
	}

	public void setNameTextSize(int size) {
		mTypeTv.setTextSize(size);
	}

	public void setImage(int resId) {
		mLeftImage.setImageResource(resId);
	}
}

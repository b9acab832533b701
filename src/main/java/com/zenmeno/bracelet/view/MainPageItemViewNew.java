/*
 * Shows a value row like MainItemView, but laid out from main_page_item_new and filled from
 * FlowIndicator XML attributes: an icon, a value, a type name and a unit. setData(double) reads
 * the current name text to choose a number pattern. So setName, or the typeName attribute, must
 * hold the matching string resource text before the value is set. setUnit(0) collapses the unit,
 * and setUnit(String) shows it again.
 */
package com.zenmeno.bracelet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;

import java.text.DecimalFormat;

public class MainPageItemViewNew extends RelativeLayout {
	private ImageView mLeftImage;
	private TextView mDataTv;
	private TextView mTypeTv;
	private TextView mUnitTv;
	
	public MainPageItemViewNew(Context context) {
		this(context, null);
	}

	public MainPageItemViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater lif = LayoutInflater.from(context);
		View mView = lif.inflate(R.layout.main_page_item_new, this, true);
		mLeftImage = (ImageView) mView
				.findViewById(R.id.main_page_item_new_left_img);
		mDataTv = (TextView) mView.findViewById(R.id.main_page_item_new_data_tv);
		mTypeTv = (TextView) mView.findViewById(R.id.main_page_item_new_type_tv);
		mUnitTv = (TextView) mView.findViewById(R.id.main_page_item_new_unit_tv);

		initView(context, attrs);
	}

	@SuppressLint("Recycle")
	private void initView(Context context, AttributeSet attrs) {
		// Each text attribute falls back to a placeholder ("Type", "Value", "Unit") when it is
		// absent or empty, so a view built with no attributes still shows text.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.FlowIndicator);
		CharSequence typeName = typeArray
				.getText(R.styleable.FlowIndicator_typeName);
		if (typeName != null && !"".equals(typeName)) {

		} else {
			typeName = "Type";
		}
		mTypeTv.setText(typeName);
		CharSequence typeValue = typeArray
				.getText(R.styleable.FlowIndicator_typeValue);
		if (typeValue != null && !"".equals(typeValue)) {

		} else {
			typeValue = "Value";
		}
		mDataTv.setText(typeValue);

		Drawable leftImageSrc = typeArray
				.getDrawable(R.styleable.FlowIndicator_leftImageSrc);
		// Unlike MainPageItemView, the icon is set as the image drawable here.
		mLeftImage.setImageDrawable(leftImageSrc);
		
		CharSequence typeUnit = typeArray
				.getText(R.styleable.FlowIndicator_typeUnit);
		if (typeUnit != null && !"".equals(typeUnit)) {

		} else {
			typeUnit = "Unit";
		}
		mUnitTv.setText(typeUnit);
	}
	/**
	 * 按类型格式化并设置数值
	 */
	public void setData(double data) {
		// Rules run in order and each applyPattern replaces the last, so the type checks below
		// override the generic rule for values above 1000.
		DecimalFormat df = new DecimalFormat(); 
		String type = mTypeTv.getText().toString().trim();
		if(data>1000){
			df. applyPattern("0,000");
		}
		if(data>1000){
			if(type.equals(getResources().getString(R.string.step_count))){
				df. applyPattern("0,000");
			}else{
				df. applyPattern("0,000.0#"); 
			}
			
		}
		// Mileage keeps one or two decimals at every positive size, e.g. 5 -> "5.0" and 250.456 ->
		// "250.46".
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
		// Any positive sleep value shows one or two decimals (7.5 -> "7.5"). This overrides the
		// grouping rule, so 1500 becomes "1500.0".
		if(type.equals(getResources().getString(R.string.sleep_count))){
			if(data>0){
				df.applyPattern("0.0#");
			}
		}
		// Negative input shows "F". Zero matches no positive-range rule and shows "0" from the
		// default pattern.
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
		if (resId == 0) {
			mUnitTv.setVisibility(View.GONE);
		} else {
			mUnitTv.setVisibility(View.VISIBLE);
			mUnitTv.setText(getResources().getString(resId));
		}
	}

	public void setUnit(String unit) {
		if (unit != null) {
			// Makes the unit visible again in case setUnit(0) had collapsed it.
			mUnitTv.setVisibility(View.VISIBLE);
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

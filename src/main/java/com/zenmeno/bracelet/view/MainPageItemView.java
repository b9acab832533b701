/*
 * Shows one progress row: an icon, a type name, a value text and a progress bar, laid out from
 * main_page_item. Its first content comes from FlowIndicator XML attributes. After construction,
 * callers set the bar range with setProgressMax and the current amount with setProgressValue. They
 * can replace the name, value or bar drawable at any time.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;

@SuppressLint("Recycle")
public class MainPageItemView extends RelativeLayout{
	
	private ImageView mLeftImg;
	private TextView mTypeNameTv;
	private TextView mTypeValueTv;
	private ProgressBar mProgressBar;
	
	private RelativeLayout mTypeValueLayout;
	private RelativeLayout mProgressBarLayout;

	public MainPageItemView(Context context) {
		this(context,null);
	}

	public MainPageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater lif = LayoutInflater.from(context);
		View mView = lif.inflate(R.layout.main_page_item, this,true);
		mLeftImg = (ImageView) mView.findViewById(R.id.main_page_item_img);
		mTypeNameTv = (TextView) mView.findViewById(R.id.main_page_item_type_tv);
		mTypeValueTv = (TextView) mView.findViewById(R.id.main_page_item_value_tv);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.main_page_item_progressbar);
		
		mTypeValueLayout = (RelativeLayout) mView.findViewById(R.id.main_page_item_value_layout);
		mProgressBarLayout = (RelativeLayout) mView.findViewById(R.id.main_page_item_progressbar_layout);
		
		initWidget(context, attrs);
	}

	private void initWidget(Context context, AttributeSet attrs) {
		// Reads typeName, typeValue, leftImageSrc, hasNumValue and progressColor from the layout
		// XML. A missing or empty name falls back to "Type", while a missing value leaves the
		// inflated text as it is.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,R.styleable.FlowIndicator);
		CharSequence typeName = typeArray.getText(R.styleable.FlowIndicator_typeName);
		if(typeName!=null && !"".equals(typeName)){
			
		}else{
			typeName="Type"; 
		}
		mTypeNameTv.setText(typeName);
		CharSequence typeValue = typeArray.getText(R.styleable.FlowIndicator_typeValue);
		if(typeValue!=null && !"".equals(typeValue)){
			mTypeValueTv.setText(typeValue);

		}
		
		Drawable leftImageSrc = typeArray.getDrawable(R.styleable.FlowIndicator_leftImageSrc);
		// The icon is set as the background, not as the image source.
		mLeftImg.setBackground(leftImageSrc);
		
		// Defaults to true. False hides both the value layout and the progress layout with GONE.
		boolean hasValue = typeArray.getBoolean(R.styleable.FlowIndicator_hasNumValue, true);
		mTypeValueLayout.setVisibility(hasValue?View.VISIBLE:View.GONE);
		mProgressBarLayout.setVisibility(hasValue?View.VISIBLE:View.GONE);
		
		Drawable drawable = typeArray.getDrawable(R.styleable.FlowIndicator_progressColor);
		// Without a progressColor attribute, the bar keeps the drawable from the layout.
		if(drawable!=null){
			mProgressBar.setProgressDrawable(drawable);
		}
	}
	
	public void setProgressMax(int total){
		mProgressBar.setMax(total);
		
	}
	public void setTypeValue(String valueStr){
		mTypeValueTv.setText(valueStr);
	}
	public void setTypeValue(CharSequence charSequence){
		mTypeValueTv.setText(charSequence);
	}
	public void setProgressColor(Drawable cs){
		mProgressBar.setProgressDrawable(cs);
	}
	
	public void setTypeTextAndColor(String str,int colorId){ 
		// colorId is passed straight to setTextColor, so it is used as a packed color value.
		mTypeNameTv.setTextColor(colorId);
		mTypeNameTv.setText(str);
	}
	public void setTypeText(CharSequence charSequence){
		mTypeNameTv.setText(charSequence);
	}
	public int getProgressMax(){
		return (int)mProgressBar.getMax();
	}
	
	public void setProgressValue(int progress){
		mProgressBar.setProgress(progress);
	}
	
}

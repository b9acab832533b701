/*
 * Wraps an AlertDialog that is created and shown as soon as the object is constructed, with its
 * window content replaced by view_dialog_new. Callers then write the message with setTitle, add
 * their own views with setView, and close it with dismiss.
 */
package com.zenmeno.bracelet.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeno.bracelet.R;

public class MyAlertDialog {
	Context context;
	AlertDialog ad;
	LinearLayout buttonLayout1;
	public TextView contentView;
	public MyAlertDialog(Context context) {
		this.context = context;

		ad = new AlertDialog.Builder(context).create();
		// show() runs before setContentView, so the custom layout replaces the dialog's default
		// content instead of being replaced by it.
		ad.show();
		
		// 使用自定义的布局文件作为弹出框的Content
		
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.view_dialog_new, null);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		Window window = ad.getWindow();
		// Touches outside the dialog do not close it.
		ad.setCanceledOnTouchOutside(false);

		window.setContentView(view, contentLayoutParams);
		buttonLayout1 = (LinearLayout) window.findViewById(R.id.buttonLayout1);
		contentView = (TextView) window.findViewById(R.id.contentTxt);
	}

	public void setTitle(int resId) {
		// The "title" text goes into contentTxt, the dialog's body text.
		contentView.setText(resId);
	}
	public void setTitle(String title) {
		contentView.setText(title);
	}
	public void setView(View v) {
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Each call appends another view to buttonLayout1, filling its width and height.
		buttonLayout1.addView(v, contentLayoutParams);
	}

	public void setPositiveButton(String text, final View.OnClickListener listener) {

	}
	public void setNegativeButton(String text, final View.OnClickListener listener) {
		
	}
	
	public void dismiss() {
		ad.dismiss();
	}

	

}

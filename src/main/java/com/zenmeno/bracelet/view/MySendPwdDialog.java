/*
 * Shows a titled dialog that asks for a password, checks it and reports the outcome through the
 * listener's back callback. Cancel reports "cancel", and OK reports the typed text once it has at
 * least four characters. Empty or shorter input shows a toast and leaves the dialog open. The
 * views are bound in onCreate, so the click listeners depend on it having run before any click.
 */
package com.zenmeno.bracelet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmeno.bracelet.R;

public class MySendPwdDialog extends Dialog {

	private String name;

	private OnCustomDialogListener customDialogListener;
	private Context context;

	private EditText inputEdt;
	private Button cancel;


	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel sends the fixed string "cancel" to the listener and then closes the dialog.
			customDialogListener.back("cancel");
			dismiss();
		}
	};
	private Button ok;
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (TextUtils.isEmpty(inputEdt.getText().toString())) {
				Toast.makeText(context,context.getResources().getString(R.string.braceletSet_pwdNull),Toast.LENGTH_SHORT).show();
			}else if (inputEdt.getText().toString().length()<4){
				Toast.makeText(context,context.getResources().getString(R.string.braceletSet_pwdlengthError),Toast.LENGTH_SHORT).show();
			}else{
				// The soft keyboard is hidden before dismissing so it does not stay on screen
				// after the dialog closes.
				InputMethodManager imm = (InputMethodManager) context                             .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);
				customDialogListener.back(String.valueOf(inputEdt.getText()));
				dismiss();
			}
		}
	};

	public interface OnCustomDialogListener {
		public void back(String result);
	}

	public MySendPwdDialog(Context context, String name,OnCustomDialogListener customDialogListener) {
		super(context);
		this.context = context;
		this.name = name;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sendpwd_dialog);
		setTitle(name);
		inputEdt = (EditText) findViewById(R.id.inputEdt);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(cancelClickListener);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(okClickListener);
	}
}

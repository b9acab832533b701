package com.zenmeno.bracelet.view;

import android.content.Context;

/**
 * The bracelet PIN dialog, shown as soon as it is created; the entered PIN, or "cancel", goes to
 * the listener.
 */
public class InputDialog extends MySendPwdDialog {

    public InputDialog(Context context, String name, OnCustomDialogListener customDialogListener) {
        super(context, name, customDialogListener);
        show();
    }
}

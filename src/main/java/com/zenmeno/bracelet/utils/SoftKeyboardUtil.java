/*
 * Hides the soft keyboard from the window that holds a given text field.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardUtil {

    public static void hideInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}

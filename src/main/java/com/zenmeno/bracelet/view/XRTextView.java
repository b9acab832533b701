package com.zenmeno.bracelet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the detail pages' result descriptions.
 */
public class XRTextView extends TextView {

    public XRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

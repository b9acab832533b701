package com.zenmeno.bracelet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.bracelet.R;

/**
 * Explanation dialog: a title and the given paragraphs, closed with its OK button or back.
 */
public class DescriptionDialog extends Dialog {
    private String[] contents;
    private String title;

    public DescriptionDialog(Context context, String[] contents, String title) {
        super(context);
        this.contents = contents;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in the constructor, so callers can still request window features.
        setContentView(R.layout.dialog_description);
        ((TextView) findViewById(R.id.description_title)).setText(title);
        ((TextView) findViewById(R.id.description_content)).setText(TextUtils.join("\n\n", contents));
        findViewById(R.id.description_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}

/*
 * Joins the paragraphs of the seven string arrays in CONTENTS, in order, and gives them to
 * DescriptionDialog with the app name as the title.
 */
package com.zenmeno.bracelet.view;

import android.content.Context;

import com.zenmeno.bracelet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main page's explanation: the bracelet text followed by those of the values it shows.
 */
public class DescriptionDialogByMain extends DescriptionDialog {
    private static final int[] CONTENTS = {R.array.bracelet_content, R.array.step_content, R.array.mileage_content,
            R.array.calorie_content, R.array.sleep_content, R.array.heart_content, R.array.surfaceTem_content};

    public DescriptionDialogByMain(Context context) {
        // getContents has to be static because it runs as an argument to super, before the
        // instance exists.
        super(context, getContents(context), context.getString(R.string.app_name));
    }

    private static String[] getContents(Context context) {
        List<String> contents = new ArrayList<String>();
        for (int id : CONTENTS) {
            // Each array entry becomes one paragraph, and the order of CONTENTS sets the order of
            // the sections.
            contents.addAll(Arrays.asList(context.getResources().getStringArray(id)));
        }
        return contents.toArray(new String[contents.size()]);
    }
}

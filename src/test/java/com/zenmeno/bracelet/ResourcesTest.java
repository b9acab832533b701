/*
 * Inflates each layout found in R.layout under the app's theme, measures it, and collects the
 * failures instead of stopping at the first. One run therefore names every broken layout at once.
 */
package com.zenmeno.bracelet;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates and measures, through the app's context under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(Host.app(), Host.app().getApplicationInfo().theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The layout ids are the static public fields of R.layout, so reflection lists them and
        // getInt(null) reads each id.
        for (Field layout : R.layout.class.getFields()) {
            try {
                // attached to a parent, so that the <merge> layouts inflate too
                View view = inflater.inflate(layout.getInt(null), new FrameLayout(context), true);
                // Measuring runs the views' own sizing code, which inflation alone does not, at
                // exactly 720 px wide and at most 1280 px high.
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            } catch (Exception | LinkageError e) {
                failed.add(layout.getName() + ": " + e);
            }
        }
        // Comparing against an empty list puts each failed layout's name and exception into the
        // assertion message.
        assertEquals("layouts that do not inflate", new ArrayList<String>(), failed);
    }
}

/*
 * Measures how much of an activity's window the soft keyboard covers, draws the window into a
 * bitmap (optionally cut below the status bar), and writes a bitmap to a PNG file.
 */
package com.zenmeno.bracelet.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {

    /** the height of the window hidden under the soft keyboard, 0 when it is closed */
    public static int getSoftkeyboardHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        int navBar = 0;
        // Stable insets exist from API 23, and below it navBar stays 0, so a navigation bar counts
        // toward the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                navBar = insets.getStableInsetBottom();
            }
        }
        // Example: root height 2000, visible bottom 1200 and a navigation bar of 100 give 700; max
        // keeps the result from going below 0.
        return Math.max(0, decor.getRootView().getHeight() - r.bottom - navBar);
    }

    /** the window drawn into a bitmap; tag 1 leaves out the status bar above the screen */
    public static Bitmap takeScreenShot(Activity activity, int tag) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        if (tag == 1) {
            Rect r = new Rect();
            decor.getWindowVisibleDisplayFrame(r);
            // The clamp keeps at least one row: top 80 on a bitmap 1920 high leaves 1840 rows.
            int top = Math.min(Math.max(r.top, 0), bitmap.getHeight() - 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
        }
        return bitmap;
    }

    /** saves the bitmap as the PNG dir/name */
    public static void saveScreenShot(Bitmap bitmap, String dir, String name) throws IOException {
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}

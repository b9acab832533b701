package com.weltezo.ble.tools;

import android.content.Context;

/**
 * File places of the Bluetooth library: the same cache folders as the app's FileUtil.
 */
public class FileUtil {

    public static String getDiskCacheDir(Context context, String name) {
        return com.zenmeno.bracelet.utils.FileUtil.getDiskCacheDir(context, name);
    }
}

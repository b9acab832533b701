package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The folder name in the app's cache (the external one when storage is mounted), made if
     * missing, with a trailing separator.
     */
    public static String getDiskCacheDir(Context context, String name) {
        File cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** copies the files under the folder src into the folder dest (but dest itself) */
    public static void copyDataToCacheDir(String src, String dest) {
        File[] files = new File(src).listFiles();
        if (files == null) {
            return;
        }
        new File(dest).mkdirs();
        for (File f : files) {
            File to = new File(dest, f.getName());
            if (f.getAbsolutePath().equals(new File(dest).getAbsolutePath())) {
                continue;
            }
            if (f.isDirectory()) {
                copyDataToCacheDir(f.getPath(), to.getPath());
                continue;
            }
            try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                ShowLog.e(e);
            }
        }
    }
}

/*
 * Downloads the firmware image for one bracelet type and reports the outcome to a Handler. run()
 * is called directly, not as a thread: it checks that external storage is mounted, reads the URL
 * and server firmware version for type 0 or 1 from Remember preferences, and starts an OkHttpUtils
 * file download into FileConstant.FILE_FIREWARE. Success posts message 1000001, and every failure
 * path posts 1000002.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.zenmeno.bracelet.http.OkHttpUtils;
import com.zenmeno.bracelet.http.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownloadFirmwareThread {
    private static final String TAG = "DownloadFirmwareThread";

    private Handler mHandler;
    private int braceletType;
    /**
     * Set on the first progress callback and cleared on success or error, so ifDownloading reports
     * false until bytes arrive.
     */
    private boolean isDownloading = false;

    public DownloadFirmwareThread(Context context, Handler mHandler, int braceletType) {
        this.mHandler = mHandler;
        this.braceletType = braceletType;
    }

    public boolean ifDownloading() {
        return isDownloading;
    }

    public void run() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String destFileDir = FileConstant.FILE_FIREWARE;
            String downUrl = null;
            String fileName = null;
            switch (braceletType) {
                case 0:
                    downUrl = Remember.getString("newest_firmware_url", "");
                    // The file name encodes the type and the server version; version 12 gives
                    // SmartRing_0_12.bin.
                    fileName = "SmartRing_0_" + Remember.getInt("current_firmware_version_in_server", 0) + ".bin";
                    break;
                case 1:
                    downUrl = Remember.getString("newest_firmware_url_g1", "");
                    fileName = "SmartRing_1_" + Remember.getInt("current_firmware_version_in_server_g1", 0) + ".bin";
                    break;
            }
            // A braceletType other than 0 or 1 leaves downUrl null and ends here with the failure
            // message.
            if (downUrl == null || downUrl.isEmpty()) {
                ShowLog.e(TAG, "down error: get newest firmware url is unillegal");
                mHandler.obtainMessage(1000002).sendToTarget();
                return;
            }
            OkHttpUtils.get().url(downUrl).build().execute(new FileCallBack(destFileDir, fileName) {
                @Override
                public void inProgress(float progress, long total) {
                    isDownloading = true;
                }

                @Override
                public void onError(Call call, Exception e) {
                    ShowLog.e(TAG, "down error:" + e.getMessage());
                    isDownloading = false;
                    mHandler.obtainMessage(1000002).sendToTarget();
                }

                @Override
                public void onResponse(File file) {
                    ShowLog.e(TAG, "down success:" + file.getAbsolutePath());
                    isDownloading = false;
                    mHandler.obtainMessage(1000001).sendToTarget();
                }
            });
        } else {
            mHandler.obtainMessage(1000002).sendToTarget();
        }
    }
}

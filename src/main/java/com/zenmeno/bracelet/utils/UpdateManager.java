/*
 * Checks the server's version against this package's versionCode, asks the user in a dialog, and
 * hands the download to the system DownloadManager. A one-shot receiver on the application context
 * waits for that download's completion broadcast and opens the package installer on the file.
 * checkUpdate shows the dialog without comparing versions, so the version gate is isUpdate, called
 * first.
 */
package com.zenmeno.bracelet.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.UpdateVersionData;

/**
 * 软件更新: 比较服务器版本号, 提示后下载新安装包并打开安装界面
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Needs to be an activity context to show the dialog.
     */
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * true when the server's versionNumber is above this package's versionCode
     */
    public boolean isUpdate(UpdateVersionData data) {
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // A null data counts as no update, and so does a missing package, caught below.
            return data != null && data.versionNumber > versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ShowLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Shows the update dialog with the server's remark; "update now" downloads data.url.
     *
     * @param isForce true leaves out "later" and makes the dialog not cancelable
     */
    public void checkUpdate(final UpdateVersionData data, boolean isForce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.soft_update_updatebtn)
                .setMessage(data.remark)
                .setCancelable(!isForce)
                .setPositiveButton(R.string.soft_update_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(data.url);
                    }
                });
        if (!isForce) {
            builder.setNegativeButton(R.string.soft_update_later, null);
        }
        builder.show();
    }

    /**
     * The system download manager fetches the package; when it is done the installer is opened.
     */
    private void downloadApk(String url) {
        final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "bracelet.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The id picks this download out of all the completion broadcasts, and onReceive checks
        // it.
        final long downloadId = manager.enqueue(request);
        // Registered on the application context so that it can outlive the activity that showed
        // the dialog.
        mContext.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistering on the first match keeps a later download from opening the
                // installer again.
                context.unregisterReceiver(this);
                // Null when the file is not available, such as after a failed download, and then
                // nothing is opened.
                Uri apk = manager.getUriForDownloadedFile(downloadId);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, "application/vnd.android.package-archive");
                    // NEW_TASK is needed to start an activity from a non-activity context, and the
                    // read grant lets the installer open the content address.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(install);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}

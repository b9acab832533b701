/*
 * Streams a response body into destFileDir/destFileName and reports progress on the main thread
 * after every chunk read. RequestCall calls parseNetworkResponse on OkHttp's worker thread once
 * the status is successful. It then posts onResponse with the returned file, or posts onError if
 * this method throws.
 */
package com.zenmeno.bracelet.http.callback;

import com.zenmeno.bracelet.http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 下载文件的回调: 把响应写入 destFileDir/destFileName, 进度与结果在主线程回调
 */
public abstract class FileCallBack {
    private String destFileDir;
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * progress runs from 0 to 1; total is the length in bytes (-1 when unknown).
     */
    public abstract void inProgress(float progress, long total);

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(File file);

    public File parseNetworkResponse(Response response) throws IOException {
        File dir = new File(destFileDir);
        // Missing parent directories are created too. If they cannot be made, the IOException
        // reaches RequestCall, which reports it through onError.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + destFileDir);
        }
        File file = new File(dir, destFileName);
        // OkHttp gives -1 when the length is unknown; progress then stays 0 for the whole
        // download.
        final long total = response.body().contentLength();
        byte[] buf = new byte[2048];
        long sum = 0;
        int len;
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // The values are final copies because the Runnable runs later on the main thread.
                // Example: total 10000 after three full 2048-byte reads gives sum 6144, so
                // progress is 0.6144.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                OkHttpUtils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total);
                    }
                });
            }
            fos.flush();
        } finally {
            // Both streams are closed even when a read or write throws; any bytes already written
            // stay in the file.
            fos.close();
            is.close();
        }
        return file;
    }
}

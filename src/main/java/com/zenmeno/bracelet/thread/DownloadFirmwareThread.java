/*
 * Downloads a firmware file on a background thread and tells the Handler the outcome: message
 * 1000001 after a full copy, 1000002 when external storage is not mounted, the stored URL is
 * empty, or a MalformedURLException or IOException is caught. The URL is read from Remember under
 * "newest_firmware_url", and the file is written to the FileConstant.FILE_FIREWARE directory.
 * isDownloading, read through ifDownloading, marks the transfer in progress.
 */
package com.zenmeno.bracelet.thread;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.zenmeno.bracelet.utils.FileConstant;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 后台下载固件升级文件
 */
public class DownloadFirmwareThread extends Thread{
	private final static String TAG = "DownloadFirmwareThread";
	private Context mContext;
	private Handler mHandler;
	/**
	 * Set to true only once a URL has been found; the empty-URL and no-storage paths return
	 * without touching it.
	 */
	private boolean isDownloading = false;
	
	public DownloadFirmwareThread(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	public boolean ifDownloading(){
		return isDownloading;
	}
	
	@Override
	public void run() {
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = FileConstant.FILE_FIREWARE;
				String url = Remember.getString("newest_firmware_url", "");
				if(url == null||url.isEmpty()){
					ShowLog.e(TAG, "get newest firmware url is unillegal");
					//获取固件地址失败
					mHandler.obtainMessage(1000002).sendToTarget();
					
					return;
				}
				
				// Set before connecting, so ifDownloading already reports true while the
				// connection opens.
				isDownloading = true;
				URL myURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                conn.connect();
                //文件大小
                int length = conn.getContentLength();
                ShowLog.i(TAG, "firmware  length="+length);
                is = conn.getInputStream();	//获得服务器响应的资源

            	File file = new File(path);
            	if (!file.exists()) {
                        // mkdir creates only the final directory, so the parent path must already
                        // exist; if the file cannot be opened, FileOutputStream throws and the
                        // IOException branch sends 1000002.
                        file.mkdir();//新建文件夹
                }
            	// The name includes the stored server version, so version 12 gives
            	// SmartRing_12.bin, or SmartRing_0.bin when nothing is stored; a file with the
            	// same name is overwritten.
            	File apkFile = new File(path, "SmartRing_"+Remember.getInt("current_firmware_version_in_server",0)+".bin");
                fos = new FileOutputStream(apkFile);
                //读取大文件
                byte[] buffer = new byte[1024];
                int temp = 0;
	            // Copies in 1024-byte chunks until read returns -1, writing only the temp bytes
	            // read so a short last chunk gets no padding.
	            while ((temp = is.read(buffer)) != -1) {
	                    fos.write(buffer, 0, temp);
	                    
	            }
	            
	            isDownloading = false;
	            mHandler.obtainMessage(1000001).sendToTarget();

                } finally {
	            // Runs on success and on exceptions: output is closed before input, then the
	            // connection is dropped.
	            closeQuietly(fos);
	            closeQuietly(is);
	            conn.disconnect();
                }
			} else {
				mHandler.obtainMessage(1000002).sendToTarget();
			}
		} catch (MalformedURLException e) {
			isDownloading = false;
			e.printStackTrace();
			mHandler.obtainMessage(1000002).sendToTarget();
		} catch (IOException e) {
			isDownloading = false;
			e.printStackTrace();
			mHandler.obtainMessage(1000002).sendToTarget();
		}

	}
	
	/**
	 * Skips null so it can close streams that were never opened when connect or getInputStream
	 * failed; close errors are only printed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}

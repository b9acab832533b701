/*
 * Reports whether the active network is connected and returns false in every other case. A toast
 * asking to check the network appears when the connectivity service or active network is missing,
 * but not when a network exists yet is disconnected.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zenmeno.bracelet.R;

public class NetUtil {

    // 网络是否连接，不可用时提示检查网络
    public static boolean netState(Context context) {
        boolean netSate = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Toast.makeText(context, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
        } else {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null) {
                Toast.makeText(context, R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
            } else {
                netSate = netInfo.isConnected();
            }
        }
        return netSate;
    }

}

/*
 * Resolves a service URL by key, caching the whole key-to-URL table in the local database and
 * refreshing it from the network at most about once per day. search checks a stored date stamp and
 * the cached URL, and only when the date comparison says a new day has come or the key has no
 * cached URL does it fetch the full list, replace every stored row and re-read the key. The
 * singleton keeps the Context from its first creation.
 */
package com.zenmeno.bracelet.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.ConfigUrl;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.Remember;

/**
 * 该类用来查询 云端 提供的 service url
 *
 */
public class ServiceUrlsUtil {
    /**
     * Lazily created in getInstance; the double check under the class lock lets only one instance
     * be built.
     */
    private static ServiceUrlsUtil mInstance;

    private Context context;

    private ServiceUrlsUtil(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static ServiceUrlsUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ServiceUrlsUtil.class) {
                if (mInstance == null) {
                    mInstance = new ServiceUrlsUtil(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 先从本地数据库查找url，如果本地没有，或者记住的上次请求日期早于今天，
     * 就重新从网络获取全部url并更新本地数据库，再查找一次。
     *
     * @param UrlKey
     * @return
     */
    public synchronized String search(String UrlKey) {
        // Date of the last successful refresh in yyyy-MM-dd form, or empty if none has happened.
        String stamptime = Remember.getString("serviceUrlTime", "");
        String current = DateUtil.getNowTime("yyyy-MM-dd");
        String serviceUrl = BraceletSql.getInstance(context).getServiceUrlByKey(UrlKey);
        if (DateUtil.compareDate("yyyy-MM-dd", current, stamptime) > 0 || TextUtils.isEmpty(serviceUrl)) {// 已到新的一天
            try {
                String serviceUrlJson = BraceletHelper.getInstance().getServiceUrl("client.get_service_urls");
                ReturnListDataJson<ConfigUrl> jsonConfigData = ReturnListDataJson.fromJson(serviceUrlJson, ConfigUrl.class);
                // Only a zero code replaces the table; any other code leaves the old rows and
                // returns the earlier cached value, which may be empty.
                if (jsonConfigData.code == 0) {
                    // All old rows are removed first, so keys the server no longer lists do not
                    // survive the refresh.
                    BraceletSql.getInstance(context).deleteConfigUrl();
                    for (ConfigUrl que : jsonConfigData.data) {
                        BraceletSql.getInstance(context).insertConfigUrl(que);
                        Log.i("getServiceUrl", que.toString());
                    }
                    // The stamp is written only after a successful refresh, so a failed fetch is
                    // retried on the next call.
                    Remember.putString("serviceUrlTime", current);
                    serviceUrl = BraceletSql.getInstance(context).getServiceUrlByKey(UrlKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serviceUrl;
    }

}

package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.http.ServiceUrlsUtil;

/**
 * Shows a web page. The "type" extra (or "Service_Tag") picks it: 0 terms of use, 1 help,
 * 2 medical service, 3 a health report at the "url" extra, 4 the exam report whose code is the
 * "param" extra, 5 the health record of the user whose id is the "param" extra. The other
 * addresses come from the server's service list; a "Service_clause" extra is opened as is.
 */
public class ShowWebViewActivity extends BaseActivity {
    /** Service list key of each type's page; type 3 brings its own address. */
    private static final String[] URL_KEYS = {"client.service_clause", "client.use_help", "client.medical_service",
            null, "bracelet.exam_report", "client.care_health_record"};

    private WebView webView;
    private int type;
    private String url;
    private String param;

    @Override
    protected int getResId() {
        return R.layout.activity_show_webview;
    }

    @Override
    protected void preInitView() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", intent.getIntExtra("Service_Tag", 0));
        url = intent.hasExtra("Service_clause") ? intent.getStringExtra("Service_clause") : intent.getStringExtra("url");
        // The param is a String for types 3 and 4 and a long for type 5.
        Object value = intent.getExtras() == null ? null : intent.getExtras().get("param");
        param = value == null ? null : String.valueOf(value);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initViewListener() {
    }

    @Override
    protected void initEvent() {
        showHead.setText(type == 3 && param != null ? param : getResources().getStringArray(R.array.webview_titles)[type]);
        if (url != null) {
            webView.loadUrl(url);
            return;
        }
        // The service list may have to be fetched from the server, so it is read off the main thread.
        new Thread() {
            @Override
            public void run() {
                String page = ServiceUrlsUtil.getInstance(mContext).search(URL_KEYS[type]);
                if (type == 2) {
                    page += "?accountId=" + AppConstants.CUR_ACCOUNT_ID;
                } else if (type == 4) {
                    page += "?code=" + param;
                } else if (type == 5) {
                    page += "?userId=" + param;
                }
                final String address = page;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(address);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Shows a web page in a WebView with an up button in the action bar. The address comes from the
 * show_url intent extra, or a built-in policy address when that extra is empty or missing. Back
 * first walks the WebView history and leaves the activity only when there is none.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.LayoutIds;
import app.common.ViewIds;

/**
 *
 * 隐私政策和用户协议
 *
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.web);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(ViewIds.webview);
        String show_url = getIntent().getStringExtra("show_url");
        String url = "";
        // TextUtils.isEmpty treats null and empty alike, so both use the default address.
        if (!TextUtils.isEmpty(show_url)) {
            url = show_url;
        }else{
            url = "http://policy.example/privacy.html";
        }

        WebSettings webSettings = webView.getSettings();
        // Script, DOM storage and zoom are on, file access is off, and the cache is bypassed on
        // every load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment-app scheme links go to the system as a view intent; if that throws, the
                // exception is ignored and the checks below continue.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                    }
                }
                // Any other non-http address is swallowed without loading.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }
                // Web links load in this same WebView rather than in an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

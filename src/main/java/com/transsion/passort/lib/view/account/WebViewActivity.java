/*
 * Shows the page named by the "key_url" extra in a WebView with a wide viewport scaled to fit the
 * screen, and destroys the WebView when the activity ends.
 */
package com.transsion.passort.lib.view.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.transsion.passort.lib.R;

public class WebViewActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("key_url");
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        // If the layout has no web_view, nothing is set up or loaded.
        if (webView == null) {
            return;
        }
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setUseWideViewPort(true); //使用宽视口
        mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Child views are removed before destroy(); the null check matches the early return in
            // onCreate.
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}

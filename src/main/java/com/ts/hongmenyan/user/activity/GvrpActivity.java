/*
 * Shows a titled web page in a WebView, taking the title and URL from the launching intent's
 * "title" and "loadUrl" extras. initData configures the view, and initListeners loads the URL.
 */
package com.ts.hongmenyan.user.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ts.hongmenyan.user.R;

public class GvrpActivity extends BaseActivity {
    private WebView webView;
    private String loadUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gvrp;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        loadUrl = getIntent().getStringExtra("loadUrl");
        setTitleText(title);
        webView = findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        WebSettings webSettings = webView.getSettings();
        // Turns off the WebView's own saving of passwords typed into forms on the loaded page.
        webView.getSettings().setSavePassword(false);

        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

    }

    @Override
    protected void initListeners() {
        webView.loadUrl(loadUrl);
    }
}

package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class WebActivity extends BaseActivity {


    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        // The "url" extra is loaded as given; JavaScript is enabled and content debugging is
        // switched on for every WebView in the process.
        String url = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.mWebView);
        WebView.setWebContentsDebuggingEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }
}

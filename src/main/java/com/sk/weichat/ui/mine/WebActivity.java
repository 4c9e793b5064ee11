package com.sk.weichat.ui.mine;

import android.content.pm.ApplicationInfo;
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
        // The "url" extra is loaded as given; JavaScript is enabled, and content debugging of the
        // process's WebViews only in a debuggable build.
        String url = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.mWebView);
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }
}

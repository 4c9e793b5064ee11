/*
 * Hosts a full-screen WebView whose page is chosen by the TAG intent extra. OTC, IOU and the
 * default task page get a URL built from a server config base plus the user's token, id and invite
 * code, while BANNER loads a URL passed in the intent. Pages can call back through a JavaScript
 * bridge named $App, which closes the activity. The back key walks the WebView's history before
 * finishing.
 */
package com.sk.weichat.ui.mine;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class BrowserActivity extends BaseActivity {
    private WebView webBrowser;
    private WebSettings settings;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initWebView();

    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // TAG selects the page, and any value other than OTC, IOU and BANNER falls through to the
        // task page.
        String TAG = getIntent().getStringExtra("TAG");

        webBrowser = (WebView) findViewById(R.id.webview);
        settings = webBrowser.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);

        settings.setUseWideViewPort(true);

        // 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (TAG.equals("OTC")) {
            // OTC and IOU build the same query on different base URLs. For token T, user U and
            // invite code C, IOU gives IOU_WEB +
            // "?access_token=T&userId=U&inviteCode=C&firstBorrow=1".
            url = coreManager.getConfig().OTC_WEB + "?access_token="
                    + coreManager.getSelfStatus().accessToken
                    + "&userId="
                    + coreManager.getSelf().getUserId()
                    + "&inviteCode="
                    + coreManager.getSelf().getInviteCode()
                    + "&firstBorrow=" + 1;

        } else if (TAG.equals("IOU")) {
            url = coreManager.getConfig().IOU_WEB + "?access_token="
                    + coreManager.getSelfStatus().accessToken
                    + "&userId="
                    + coreManager.getSelf().getUserId()
                    + "&inviteCode="
                    + coreManager.getSelf().getInviteCode()
                    + "&firstBorrow=" + 1;
        }else if (TAG.equals("BANNER")) {
            url = getIntent().getStringExtra("URL");
        } else {
            // The task page uses different parameter names, token and invite, and omits
            // firstBorrow.
            url = coreManager.getConfig().TASK_WEB + "?token="
                    + coreManager.getSelfStatus().accessToken
                    + "&userId="
                    + coreManager.getSelf().getUserId()
                    + "&invite="
                    + coreManager.getSelf().getInviteCode();

        }

        // Loads the chosen URL, then registers the bridge under the name $App so page scripts can
        // call $App.onItemClick(json).
        webBrowser.loadUrl(url);
        // 绑定JS调用方法
        webBrowser.addJavascriptInterface(new AndroidJavaScriptEnd(),
                "$App");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webBrowser.canGoBack()) {
                //当webview不是处于第一页面时，返回上一个页面
                WebSettings settings = webBrowser.getSettings();
                // Switching to LOAD_NO_CACHE before goBack makes the previous page load from the
                // network instead of the cache, and the setting stays for later loads too.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webBrowser.goBack();

            } else {
                //当webview处于第一页面时,直接关闭页面
                finish();
            }
        }
        // Returning false for every key without calling super means the default back handling
        // never runs, so the screen closes only through the finish() above.
        return false;
    }


    public class AndroidJavaScriptEnd {
        @JavascriptInterface
        public void onItemClick(String json) {
            Logger.d("ss" + json);
            BrowserActivity.this.finish();

        }


    }
}

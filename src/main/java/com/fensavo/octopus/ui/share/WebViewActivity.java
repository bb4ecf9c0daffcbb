package com.fensavo.octopus.ui.share;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensavo.octopus.ui.activity.BaseActivity;

/**
 * 新浪微博授权页：WebView打开登录授权页面，回调地址带回access_token时存入WeiboData.SinaToken，
 * 以RESULT_OK结束；回调地址不带token时直接结束
 */
public class WebViewActivity extends BaseActivity {

    private static final String APP_KEY = "YOUR_SINA_APP_KEY";
    // 授权回调地址
    private static final String REDIRECT_URL = "http://www.app.example/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=" + APP_KEY
                + "&response_type=token&display=mobile&redirect_uri=" + Uri.encode(REDIRECT_URL));
    }

    class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(REDIRECT_URL)) {
                return false;
            }
            // 回调地址形如 REDIRECT_URL#access_token=...&expires_in=...
            String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
            if (token != null) {
                WeiboData.SinaToken = token;
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
    }
}

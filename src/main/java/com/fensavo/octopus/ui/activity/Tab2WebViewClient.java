/*
 * Web view client for the game page. It shows the loading widget only while autoLoad is set, keeps
 * clicked links inside the same WebView, and replaces a failed page with a bundled error page.
 */
package com.fensavo.octopus.ui.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensavo.octopus.util.Logger;

class Tab2WebViewClient extends WebViewClient {
    Tab2WebViewClient(Tab2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The first finished page clears autoLoad, so later navigations start and finish without
        // the loading widget.
        if (activity.autoLoad) {
            activity.autoLoad = false;
            activity.loadingWidget.closeLoading();
        }


    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (activity.autoLoad) {
            activity.loadingWidget.startLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        Logger.d("webview", "errorCode:" + errorCode);
        // Each call has its own try, so an exception from stopLoading does not stop clearView from
        // running.
        try {
            activity.gameWebView.stopLoading();
        } catch (Exception e) {
        }
        try {
            activity.gameWebView.clearView();
        } catch (Exception e) {
        }
        if (activity.gameWebView.canGoBack()) {
            activity.gameWebView.goBack();
        }
        // Loading this local page also fires onPageStarted and onPageFinished, so an error during
        // the first automatic load can still close the loading widget.
        activity.gameWebView.loadUrl("file:///android_asset/loading_err_web.html");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the url in this view keeps every link navigation inside the
        // WebView instead of handing it to another app.
        view.loadUrl(url);
        return true;
    }

    final Tab2Activity activity;
}

/*
 * Hosts a full-screen WebView that loads a game page. onCreate runs initViews, initListeners and
 * initParams in that order; initParams configures the WebView, exposes Tab2ActivityHelper to page
 * scripts as "AndroidDevice", installs Tab2WebViewClient and loads the page. When logged in, the
 * URL's name and token placeholders are filled from the saved login name and the user token;
 * otherwise the template is loaded unchanged. A retry click repeats the same load, and lifecycle
 * callbacks stop loading, destroy the WebView and save its state.
 */
package com.fensavo.octopus.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.Logger;

public class Tab2Activity extends BaseActivity implements OnClickListener {

	private static final String TAG = Tab2Activity.class.getName();
	
	CommonLoadingWidget loadingWidget;
	WebView gameWebView;
	
	boolean autoLoad = true;
	
	AlertDialog.Builder dialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_guide_tab2);
		initViews();
		initListeners();
		initParams();
	}
	
	/**
	 * Called before loadUrl in initParams, so the object is injected for the first page load;
	 * pages reach it as window.AndroidDevice.
	 */
	private void addJsInterface() {
		gameWebView.addJavascriptInterface(new Tab2ActivityHelper(this),
				"AndroidDevice");
	}

	@Override
	public void initListeners() {
		loadingWidget.initListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initParams() {
		WebSettings webSettings = gameWebView.getSettings();
		// A wide viewport with overview mode fits the page to the screen width, and zoom is
		// disabled so the layout stays fixed.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(false);
		// Every load goes to the network, so each visit gets a fresh game page.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/com.fensavo.octopus/databases/");
        webSettings.setDomStorageEnabled(true);
        gameWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		addJsInterface();
		gameWebView.setWebViewClient(new Tab2WebViewClient(this));
		gameWebView.setBackgroundColor(Color.TRANSPARENT); //设置背景色
		gameWebView.requestFocusFromTouch();//触控后获得焦点
		//加载页面
		Logger.d(TAG, "加载游戏页面");
		// A missing LOGIN_NAME preference is replaced by an empty string, which leaves the
		// userName parameter empty.
		if(AppGlobals.isLogin()){
			String request = "http://app.example:8080/taskGame/game/index.html?userName=#userName#&userToken=#userToken#";
			String url = request.replace("#userName#", ConfigPreferences.getInstance().getString("LOGIN_NAME", "")).replace("#userToken#", AppGlobals.user.token);
			gameWebView.loadUrl(url);
		}else{
			String request = "http://app.example:8080/taskGame/game/index.html?userName=#userName#&userToken=#userToken#";
			gameWebView.loadUrl(request);
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		gameWebView = (WebView)findViewById(R.id.webview);
		loadingWidget = (CommonLoadingWidget)findViewById(R.id.common_loading_vidget);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_layout:
			// Builds the same URL as initParams, so a retry reloads the page for the current login
			// state.
			Logger.d(TAG, "点击加载游戏页面");
			if(AppGlobals.isLogin()){
				String request = "http://app.example:8080/taskGame/game/index.html?userName=#userName#&userToken=#userToken#";
				String url = request.replace("#userName#", ConfigPreferences.getInstance().getString("LOGIN_NAME", "")).replace("#userToken#", AppGlobals.user.token);
				gameWebView.loadUrl(url);
			}else{
				String request = "http://app.example:8080/taskGame/game/index.html?userName=#userName#&userToken=#userToken#";
				gameWebView.loadUrl(request);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any page load still in progress while the activity is not visible.
		gameWebView.stopLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gameWebView.destroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's history is written into the same bundle as the activity's own state.
		gameWebView.saveState(outState);
	}

}

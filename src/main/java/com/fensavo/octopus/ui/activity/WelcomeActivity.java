/*
 * Splash screen held for at least three seconds. On first run it only schedules
 * WelcomeGuideRunnable for three seconds later. On later runs with auto-login on, it sends a login
 * request built from saved credentials, and dataCallback calls enterMain for each handled status.
 * Without auto-login it calls enterMain at once. Every path also starts the rocket animation,
 * loads constant data and uploads statistics, and enterMain measures the splash time from
 * startTime.
 */
package com.fensavo.octopus.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.encrypt.Md5Util;
import com.fensavo.octopus.net.bean.LogInfo;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.service.LocalService;
import com.fensavo.octopus.service.ReportUploader;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.ConstInfoLoader;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WelcomeActivity extends BaseActivity implements DataRequestManager.DataCallback{
	
	private ImageView rocketImage;
	/**
	 * Elapsed-realtime milliseconds recorded in onCreate. enterMain uses it to keep the splash
	 * visible for at least 3000 ms.
	 */
	private long startTime = 0;
	AnimationDrawable rocketAnimation;
	
	private void delayedEnter() {
		AppGlobals.mMainHandler.postDelayed(new WelcomeGuideRunnable(this), 3000);
	}
	
	private void enterMain() {
		long currentTime = SystemClock.elapsedRealtime();
		// For example, a login reply 1200 ms after start posts WelcomeMainRunnable with an 1800 ms
		// delay. At 3000 ms or later, the main tab starts immediately and the splash finishes.
		if (currentTime - startTime < 3000) { // 少于三秒，延迟进入
			AppGlobals.mMainHandler.postDelayed(new WelcomeMainRunnable(this),3000 - (currentTime - startTime));
		} else { // 不少于三秒，直接进入
			startActivity(new Intent(this, MainTabActivity.class));
			this.finish();
		}
	}

	private void uploadStatistics() {
		// With no network available, this method uploads nothing.
		if (NetworkUtils.isNetworkAvailable()) {
			new LogInfo("启动客户端检查上报...", "开始页面", "正在上报安装应用使用流量情况").submit();
			ReportUploader.uploadAppInstall(this);
			ReportUploader.uploadAppFlow(this);
			ReportUploader.uploadDeviceBaseInfo(this);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_welcome);
		
		startTime = SystemClock.elapsedRealtime();
		
		// IS_FIRST_RUN defaults to true, so a preference that was never written takes the guide
		// path.
		if (ConfigPreferences.getInstance().getBoolean("IS_FIRST_RUN", true)) {
			delayedEnter();
		} else {
			initViews();
			initParams();
			if(ConfigPreferences.getInstance().getBoolean("IS_AUTO_LOGIN",false)){
				String time = String.valueOf(System.currentTimeMillis());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				User.userAccount= ConfigPreferences.getInstance().getString("LOGIN_NAME","");
				params.add(new BasicNameValuePair("uname", ConfigPreferences.getInstance().getString("LOGIN_NAME","")));
				// The saved password goes through Md5Util.getDataMD5Once together with the current
				// time, and that same time is sent as utime.
				params.add(new BasicNameValuePair("upwd", Md5Util.getDataMD5Once(ConfigPreferences.getInstance().getString("LOGIN_PASS",""), time)));
				params.add(new BasicNameValuePair("utype", "0"));
				params.add(new BasicNameValuePair("utime", time));
				params.add(new BasicNameValuePair("IMEI",DeviceUtil.getIMEI(AppGlobals.sMainContext)));
				params.add(DeviceUtil.getValidate(this));
				DataRequestManager.getInstance().loadData(this, "http://app.taskportal.example:8080/portalBridge/android/login.shtml", params);
			}else{
				enterMain();
			}
		}
		
		//初始化控件
		initViews();
		initParams();
		//初始化常量数据
		ConstInfoLoader.getConstInfo();
		//上报统计信息
		uploadStatistics();
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// A stored LOGIN_ID other than the default "-1" starts LocalService on every onStart.
		if(!ConfigPreferences.getInstance().getString("LOGIN_ID", "-1").equals("-1")){
			//如果已经登陆，启动service
			startService(new Intent(this, LocalService.class));
		}
	}

	@Override
	public void initParams() {
		super.initParams();
		//初始化屏幕宽高数据
		Display display = getWindowManager().getDefaultDisplay();
		CommonUtils.setScreenSize(display.getWidth(), display.getHeight());
        
        rocketImage.setBackgroundResource(R.drawable.animation);
        // rocketAnimation is assigned only here, and onWindowFocusChanged starts it. initParams
        // therefore has to run in onCreate before the window gains focus.
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
    }

	@Override
	public void initViews() {
		rocketImage = (ImageView) findViewById(R.id.rocketImage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// start is called on every focus change, including when focus is lost.
		rocketAnimation.start();
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
	
	}
	
	@Override
	public void dataCallback(boolean isTop, int statusCode, String data, String url, List<NameValuePair> params, String tag) {
			switch (statusCode) {
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR:
				// Errors and success both lead to enterMain. On success the reply is parsed into
				// the global AppGlobals.user first. If parsing throws, the user is left as it was
				// and the main screen is still entered.
				try {
					enterMain();
				} catch (Exception e) {
					enterMain();
				}
				break;
			case Constants.QEQUEST_SUCCEED:
				try {
					AppGlobals.user = JSON.parseObject(data, User.class);
					enterMain();
				} catch (Exception e) {
					enterMain();
				}
				break;
			default:
				break;
			}
		
	}
}

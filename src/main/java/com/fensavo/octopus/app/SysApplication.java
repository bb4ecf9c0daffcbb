package com.fensavo.octopus.app;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.GetConstInfo;
import com.fensavo.octopus.net.cache.DataCacheManager;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.util.MidUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class SysApplication extends Application implements DataRequestManager.DataCallback {

	/**
	 *  获取常量数据请求回调
	 */
	@Override
	public void dataCallback(boolean isTop, int status, String result, String url,
			List<NameValuePair> params, String defValue) {
		switch (status) {
		// A successful answer carries the constant data. If parsing fails, AppGlobals.mConstInfo keeps
		// its previous value.
		case Constants.QEQUEST_SUCCEED:
			try {
				AppGlobals.mConstInfo = JSON.parseObject(result, GetConstInfo.class);
			}catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
		
	}

	/**
	 *  初始化应用程序
	 */
	@Override
	public void onCreate() {
        super.onCreate();
        // Must run first, because OverallDao and other code read AppGlobals.sMainContext.
        AppGlobals.init(this);
        MidUtils.initProperty();
        // 注册crashHandler
        CrashHandler.getInstance().init(this);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops both in-memory caches when the system reports low memory.
		ImageCache.clearCache();
		DataCacheManager.clearCache();
	}
}

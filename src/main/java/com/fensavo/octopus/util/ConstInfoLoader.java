/*
 * Fetches constant information from the server and stores it globally. getConstInfo starts a
 * request through the DataRequestManager singleton, passing a new ConstInfoLoader as callback and
 * no parameters, and dataCallback parses the JSON reply into AppGlobals.mConstInfo when the status
 * is success.
 */
package com.fensavo.octopus.util;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.GetConstInfo;
import com.fensavo.octopus.net.cache.DataRequestManager;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 加载常量信息
 */
public class ConstInfoLoader implements DataRequestManager.DataCallback {
	public static final void getConstInfo() {
		DataRequestManager.getInstance().loadData(new ConstInfoLoader(),
				"http://app.service.example:8080/appBridge/android/getConstInfo.shtml", null);
	}

	/**
	 * Nothing needs preparing before this request.
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
	}

	@Override
	public void dataCallback(boolean isTop, int statusCode, String json,
			String url, List<NameValuePair> params, String tag) {
		switch (statusCode) {
		case Constants.QEQUEST_SUCCEED:
			try {
				// A parse failure is swallowed and leaves the previous AppGlobals.mConstInfo in
				// place; any status other than success also changes nothing.
				AppGlobals.mConstInfo = JSON.parseObject(json,
						GetConstInfo.class);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
}

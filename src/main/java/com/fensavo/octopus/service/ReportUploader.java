package com.fensavo.octopus.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.AppUseFlow;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据上报：补报失败的安装和下载记录、应用流量、设备基本信息。未登录或无网络时不上报
 */
public class ReportUploader implements DataRequestManager.DataCallback {

	private static final String INSTALL_URL = "http://app.example:8080/reportBridge/android/appInstall.shtml";
	private static final String DOWN_URL = "http://app.example:8080/reportBridge/android/appDownloadComplete.shtml";
	private static final String FLOW_URL = "http://app.example:8080/reportBridge/android/appUsingFlow.shtml";
	private static final String DEVICE_URL = "http://app.example:8080/reportBridge/android/deviceBaseInfo.shtml";

	// 接收上报结果
	private static final ReportUploader callback = new ReportUploader();

	private ReportUploader() {
	}

	/**
	 * 补报上报失败的安装和下载完成记录，成功后从列表中删掉
	 */
	public static void uploadAppInstall(Context context) {
		uploadAppIds(context, INSTALL_URL, DownloadCache.getInstallAppIDs());
		uploadAppIds(context, DOWN_URL, DownloadCache.getDownAppIDs());
	}

	private static void uploadAppIds(Context context, String url, List<String> appIds) {
		List<NameValuePair> params = newParams(context);
		if (params != null && !appIds.isEmpty()) {
			params.add(new BasicNameValuePair("appIds", "[" + TextUtils.join(",", appIds) + "]"));
			DataRequestManager.getInstance().loadData(callback, url, params);
		}
	}

	/**
	 * 上报已下载应用的流量
	 */
	public static void uploadAppFlow(Context context) {
		List<NameValuePair> params = newParams(context);
		if (params != null) {
			List<AppUseFlow> flows = DeviceUtil.getListAppFlows(context);
			if (!flows.isEmpty()) {
				params.add(new BasicNameValuePair("apps", JSON.toJSONString(flows)));
				DataRequestManager.getInstance().loadData(callback, FLOW_URL, params);
			}
		}
	}

	/**
	 * 上报设备的IMSI、手机号和已安装应用
	 */
	public static void uploadDeviceBaseInfo(Context context) {
		List<NameValuePair> params = newParams(context);
		if (params != null) {
			params.add(new BasicNameValuePair("IMSI", DeviceUtil.getIMSI(context)));
			params.add(new BasicNameValuePair("telNum", DeviceUtil.getUserTelNum(context)));
			params.add(new BasicNameValuePair("apps", JSON.toJSONString(DeviceUtil.getListAppInfos(context))));
			DataRequestManager.getInstance().loadData(callback, DEVICE_URL, params);
		}
	}

	/**
	 * 公共参数：userId、token、IMEI、validateKey；未登录或无网络时返回null
	 */
	private static List<NameValuePair> newParams(Context context) {
		String userId = ConfigPreferences.getInstance().getString("LOGIN_ID", "-1");
		if (userId.equals("-1") || !NetworkUtils.isNetworkAvailable()) {
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("token", ConfigPreferences.getInstance().getString("LOGIN_TOKEN", "-1")));
		params.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(context)));
		params.add(DeviceUtil.getValidate(context));
		return params;
	}

	/**
	 * 补报成功后删掉已报的应用id；失败的留待下次补报
	 */
	@Override
	public void dataCallback(boolean isTop, int status, String value, String url,
			List<NameValuePair> params, String defValue) {
		if (status != Constants.QEQUEST_SUCCEED || !(INSTALL_URL.equals(url) || DOWN_URL.equals(url))) {
			return;
		}
		String appIds = CommonUtils.getParamValue(params, "appIds");
		List<String> sent = Arrays.asList(appIds.substring(1, appIds.length() - 1).split(","));
		if (INSTALL_URL.equals(url)) {
			List<String> ids = DownloadCache.getInstallAppIDs();
			ids.removeAll(sent);
			DownloadCache.saveInstallAppIDs(ids);
		} else {
			List<String> ids = DownloadCache.getDownAppIDs();
			ids.removeAll(sent);
			DownloadCache.saveDownAppIDs(ids);
		}
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params, String defValue) {
	}
}

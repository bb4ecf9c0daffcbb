/*
 * Reports app installs and downloads for a logged-in user and drives retries from the server
 * responses. Package added, install and replaced broadcasts are matched by package name against
 * the cached download requests. A match sends an install report and, depending on the request's
 * finish condition, may also post a delayed FlowReportTask. A HAVE_DOWNLOADED broadcast sends a
 * download-complete report. Every request calls back into dataCallback, which routes by URL to one
 * handler per endpoint. Each handler reads the extra string to decide on a retry, and the install
 * and download handlers also record failed app IDs in DownloadCache.
 */
package com.fensavo.octopus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.bean.LogInfo;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.Logger;
import com.fensavo.octopus.util.UserInfoUpdater;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 接受安装信息的广播
 * 
 */
public class MyBroadcastReceiver extends BroadcastReceiver implements DataRequestManager.DataCallback {
	/**
	 * Also used by the retry and report tasks in this package as their log tag.
	 */
	static final String TAG = MyBroadcastReceiver.class.getName();
	public static final String HAVE_DOWNLOADED = "com.fensavo.octopus.HAVE_DOWNLOADED";
	public static final String APK_ID = "APK_ID";
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// "-1" is the default when no login ID is stored, so every broadcast is ignored until the
		// user logs in.
		String tmpLoginId = ConfigPreferences.getInstance().getString(
				"LOGIN_ID", "-1");
		if (tmpLoginId.equals("-1")) { // 未登录
			return;
		}
		String action = intent.getAction();
		if (android.content.Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| android.content.Intent.ACTION_PACKAGE_INSTALL.equals(action)
				|| android.content.Intent.ACTION_PACKAGE_REPLACED
						.equals(action)) {
			this.context = context;
			// 下载后，安装成功
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			List<DownRequest> list = DownloadCache.getDownRequestList();
			// An empty appid after the loop means no cached download matched. The first matching
			// request wins, and appName stays null when none matches.
			String appid="";
			String appName=null;
			int finishCondition=0;
			for (DownRequest tmpApp : list) {
				if (packageName != null && packageName.equals(tmpApp.PACKAGE_NAME)) {
					appid = tmpApp.APPID;
					appName = tmpApp.NAME;
					finishCondition=tmpApp.finishCondition;
					break;
				}
			}
			
			// 只有在下载记录中找到该应用才上报
			if (!appid.equals("")) {
				Logger.println("下载的数量："+list.size());
				LogInfo info = new LogInfo(appName, packageName,"安装完成准备上报流量");
				// The log keeps the finish condition as a string. A value matching none of the
				// three constants below stops after this single log entry, with nothing reported.
				info.finishCondition=finishCondition+"";
				info.submit();
				// ********************以下是上报点************************//
				if (finishCondition==Constants.FINISH_CONDITION_INSTALL) { // 安装成功就上报
					info.msg="开始上报";
					info.submit();
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId",
							ConfigPreferences.getInstance().getString(
									"LOGIN_ID", "-1")));
					param.add(new BasicNameValuePair("token",
							ConfigPreferences.getInstance().getString(
									"LOGIN_TOKEN", "-1")));
					param.add(new BasicNameValuePair("appIds", "["
							+ appid + "]"));
					param.add(new BasicNameValuePair("IMEI", DeviceUtil
							.getIMEI(AppGlobals.sMainContext)));
					param.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
					// The extra "true#<log>" marks a first attempt. handleInstallResult only
					// retries when the part before '#' is "true".
					DataRequestManager.getInstance().loadData(this,
							"http://app.example:8080/reportBridge/android/appInstall.shtml", param,"true#"+info.toString());
					return;
				} else if (finishCondition==Constants.FINISH_CONDITION_USE) { // 安装完成后，立即上报一次，然后延时3分钟上报一次流量
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId",
							ConfigPreferences.getInstance().getString(
									"LOGIN_ID", "-1")));
					param.add(new BasicNameValuePair("token",
							ConfigPreferences.getInstance().getString(
									"LOGIN_TOKEN", "-1")));
					param.add(new BasicNameValuePair("appIds", "["
							+ appid + "]"));
					param.add(new BasicNameValuePair("IMEI", DeviceUtil
							.getIMEI(AppGlobals.sMainContext)));
					param.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
					DataRequestManager.getInstance().loadData(this,
							"http://app.example:8080/reportBridge/android/appInstall.shtml", param,"true#"+info.toString());
					
					info.msg="开始上报安装记录!";
					info.submit();
					// The delayed task receives this same LogInfo object, so its msg is
					// overwritten when the flow report runs.
					AppGlobals.mMainHandler.postDelayed(new FlowReportTask(this,context, appid,info), Constants.UPLOAD_APP_FLOW_TIMEGAP);
					return;

				} else if (finishCondition==Constants.FINISH_CONDITION_MORE) { // 安装成功就上报
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userId",
							ConfigPreferences.getInstance().getString(
									"LOGIN_ID", "-1")));
					param.add(new BasicNameValuePair("token",
							ConfigPreferences.getInstance().getString(
									"LOGIN_TOKEN", "-1")));
					param.add(new BasicNameValuePair("appIds", "["
							+ appid + "]"));
					param.add(new BasicNameValuePair("IMEI", DeviceUtil
							.getIMEI(AppGlobals.sMainContext)));
					param.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
					DataRequestManager.getInstance().loadData(this,
							"http://app.example:8080/reportBridge/android/appInstall.shtml", param,"true#"+info.toString());
					info.msg="开始上报安装记录!";
					info.submit();
					return;
				}
			}
		}else if (HAVE_DOWNLOADED.equals(action)) {
			// A missing extra yields null here, which is sent as "[null]" in appIds.
			String apkID = intent.getStringExtra(APK_ID);
			Logger.d(TAG, "HAVE_DOWNLOADED:" + apkID);
			LogInfo info =new LogInfo("apkID="+apkID, "apkID"+apkID,"这是一个下载上报类型，开始上报");
			info.finishCondition="0";
			info.submit();
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId",ConfigPreferences.getInstance().getString("LOGIN_ID", "-1")));
			param.add(new BasicNameValuePair("token",ConfigPreferences.getInstance().getString("LOGIN_TOKEN", "-1")));
			param.add(new BasicNameValuePair("appIds", "["+ apkID + "]"));
			param.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
			param.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));
			// The extra is a bare "true" with no log part. handleDownloadResult compares the whole
			// string, and its retry replaces it with "false".
			DataRequestManager.getInstance().loadData(MyBroadcastReceiver.this, "http://app.example:8080/reportBridge/android/appDownloadComplete.shtml", param,"true");
		}
	}

	/**
	 * 上传后的接口回调
	 */
	@Override
	public void dataCallback(boolean isTop, int status, String result, String url, List<NameValuePair> param,String extra) {
		// Routing uses contains on the request URL. A callback for any other URL is ignored.
		if (url.contains("http://app.example:8080/reportBridge/android/appInstall.shtml")) {
			handleInstallResult(isTop, status, result, url, param, extra);
		}else if (url.contains("http://app.example:8080/reportBridge/android/appDownloadComplete.shtml")) {
			handleDownloadResult(isTop, status, result, url, param, extra);
		}else if (url.contains("http://app.example:8080/reportBridge/android/appUsingFlow.shtml")) {
			handleFlowResult(isTop, status, result, url, param, extra);
		}
	}
	
	/**
	 * 
	 * @param isTop
	 * @param status
	 * @param result
	 * @param url
	 * @param param
	 * @param extra 是否是第一次上报，后接日志信息，以#分隔
	 */
	private void handleInstallResult(boolean isTop, int status, String result,String url, List<NameValuePair> param,String extra) {
		switch (status) {
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
		case Constants.QEQUEST_ERROR:
			// Strips the brackets added when the request was built, so "[42]" becomes "42". The
			// contains check keeps the cached list of unreported installs free of duplicates.
			String value = CommonUtils.getParamValue(param, "appIds");
			value = value.replace("[", "");
			value = value.replace("]", "");
			List<String> installAppList= DownloadCache.getInstallAppIDs();
			if(!installAppList.contains(value)){
				installAppList.add(value);
				DownloadCache.saveInstallAppIDs(installAppList);
			}
			// 网络上报 没成功，重新再试
			String[] parts=extra.split("#");
			// Only a first attempt ("true#…") posts a retry, three minutes later. The retry sends
			// "false#…", so each install gets at most two reports.
			if("true".equals(parts[0])){
				LogInfo info=LogInfo.restoration(parts[1]);
				info.msg="上报失败,失败码:" + status+ " mValue=" + result+"===正在重上报";
				info.submit();
				AppGlobals.mMainHandler.postDelayed(new InstallReportTask(this,param,info), 3 * 60 * 1000);
			}
			break;
		case Constants.QEQUEST_SUCCEED: // 返回成功
			// On success, user info is refreshed through UserInfoUpdater.
			UserInfoUpdater.updateUserInfo();
			Logger.d(TAG, "上报成功");
			// This requires the "#<log>" part that both install senders attach.
			LogInfo info =LogInfo.restoration(extra.split("#")[1]);
			info.msg="流量上报成功!";
			info.submit();
			break;
		}
	}
	
	private void handleDownloadResult(boolean isTop, int status, String result,String url, List<NameValuePair> param,String extra) {
		switch (status) {
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
		case Constants.QEQUEST_ERROR:
			// Mirrors the install handler, but failed IDs go to the download-ID list in
			// DownloadCache.
			String value = CommonUtils.getParamValue(param, "appIds");
			value = value.replace("[", "");
			value = value.replace("]", "");
			List<String> downAppList= DownloadCache.getDownAppIDs();
			if(!downAppList.contains(value)){
				downAppList.add(value);
				DownloadCache.saveDownAppIDs(downAppList);
			}
			// 网络上报 没成功，重新再试
			Logger.println("下载安装类型，上报失败！"+status+"==="+extra);
			// The retry, posted one second later, carries "false", so each download report is sent
			// at most twice.
			if("true".equals(extra)){
				Logger.d(TAG, "下载上报失败：延迟再次上报");
				AppGlobals.mMainHandler.postDelayed(new DownloadRetryTask(this,param), 1000);
			}
			break;
		case Constants.QEQUEST_SUCCEED: // 返回成功
			UserInfoUpdater.updateUserInfo();
			Logger.println("下载安装类型，上报成功!");
			break;
		}
	}
	private void handleFlowResult(boolean isTop, int status, String result,String url, List<NameValuePair> param,String extra) {
		switch (status) {
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
		case Constants.QEQUEST_ERROR:
			// 网络上报 没成功，重新再试
			String[] parts=extra.split("#");
			// The leading number counts attempts: the first send uses 1 and each retry adds 1.
			// Failures at counts 1 through 4 are retried and a failure at 5 stops, so there are at
			// most five sends.
			int retryTimes= Integer.valueOf(parts[0]);
			if (retryTimes < 5) {
				Logger.d(TAG, "流量上报失败：延迟再次上报");
				LogInfo info=LogInfo.restoration(parts[1]);
				info.msg="上报失败,失败码:" + status+ " mValue=" + result+"===正在重上报";
				info.submit();
				// The retry keeps the original parameter list and sends it again with the count
				// raised by one.
				AppGlobals.mMainHandler.postDelayed(new FlowRetryTask(this,param,retryTimes,info), 1 * 1000);
			}
			break;
		case Constants.QEQUEST_SUCCEED: // 返回成功
			UserInfoUpdater.updateUserInfo();
			// Both flow senders put the log after '#', so index 1 exists on success.
			LogInfo info=LogInfo.restoration(extra.split("#")[1]);
			info.msg="流量上报成功!";
			info.submit();
			break;
		}
	}
	/**
	 * Called before a request starts; nothing needs doing here.
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> param, String extra) {
	}

	
}

/*
 * Reads device identifiers and per-app data through Android system services. getIMEI and getIMSI
 * turn a thrown exception into a fallback value instead of passing it on. getValidate tries
 * several identifier sources in turn and keeps the first non-empty one. getListAppInfos lists
 * user-installed packages. The two getListAppFlows overloads join finished downloads from
 * DownManager with TrafficStats byte counts for apps that are still installed.
 */
package com.fensavo.octopus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.bean.AppUseFlow;
import com.fensavo.octopus.net.bean.NSysAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设备工具
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class DeviceUtil {

	/**
	 * 获取设备IMEI号
	 */
	public static final String getIMEI(Context context) {
		String strDeviceID = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			strDeviceID = telephonyManager.getDeviceId();
		} catch (Exception e) {
			// Reached only when the telephony lookup throws. The Android ID from system settings
			// then replaces the initial value if CommonUtils.isNull reports that value as null.
			if (CommonUtils.isNull(strDeviceID)) {
				strDeviceID = android.provider.Settings.System.getString(context.getContentResolver(), "android_id");
			}
		}
		return strDeviceID;
	}

	/**
	 * 获取用户手机号
	 */
	public static final String getUserTelNum(Context context) {
		// Unlike getIMEI and getIMSI, nothing here catches exceptions, so a failing lookup reaches
		// the caller; getLine1Number may also return null when the number is unknown.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 获取用户的IMSI号
	 */
	public static final String getIMSI(Context context) {
		String strIMSI = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If this throws, the initial empty result is returned; getSubscriberId itself may
			// return null.
			strIMSI = telephonyManager.getSubscriberId();
		} catch (Exception e) {
		}
		return strIMSI;
	}

	/**
	 * 获取设备验证密钥值
	 */
	public static final NameValuePair getValidate(Context c) {
		// Sources are tried in this order: Wi-Fi MAC address, subscriber ID, SIM serial number,
		// Android ID. Each is tried only while the key is still null per CommonUtils.isNull, and a
		// source that throws is skipped.
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String validateKey = null;
		// 先获取MAC地址码
		if (CommonUtils.isNull(validateKey)) {
			try {
				WifiManager wifiManager = (WifiManager) c
						.getSystemService(Context.WIFI_SERVICE);
				validateKey = wifiManager.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
			}
		}
		if (CommonUtils.isNull(validateKey)) {
			try {
				validateKey = tm.getSubscriberId();
			} catch (Exception e) {
			}
		}
		if (CommonUtils.isNull(validateKey)) {
			try {
				validateKey = tm.getSimSerialNumber();
			} catch (Exception e) {
			}
		}
		if (CommonUtils.isNull(validateKey)) {
			// "0" survives only if reading the Android ID throws; a successful read replaces it
			// even when that read yields null.
			validateKey = "0";
			try {
				validateKey = android.provider.Settings.System.getString(
						c.getContentResolver(), "android_id");
			} catch (Exception e) {
			}
		}
		// Returned as a name/value pair so it can be added straight to a request parameter list.
		return new BasicNameValuePair("validateKey", validateKey);
	}

	/**
	 * 获取本机安装应用包名及版本号 ，仅获取非系统应用
	 */
	public static final List<NSysAppInfo> getListAppInfos(Context context) {
		List<NSysAppInfo> listAppInfos = new ArrayList<NSysAppInfo>();
		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra details; each PackageInfo still carries applicationInfo and
		// versionName.
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Bitwise test of FLAG_SYSTEM (bit value 1): flags 0x81 gives 0x81 & 1 = 1 and the
			// package is skipped, while flags 0x0 gives 0 and the package is kept.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				NSysAppInfo tmpInfo = new NSysAppInfo();
				// loadLabel gives the user-visible app name and falls back to the package name
				// when no label is set.
				tmpInfo.name = packageInfo.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
				tmpInfo.packageName = packageInfo.packageName;
				tmpInfo.versionName = packageInfo.versionName;
				listAppInfos.add(tmpInfo);
			}
		}
		return listAppInfos;
	}

	/**
	 * Builds one AppUseFlow for each finished download whose package is still installed and whose
	 * UID has sent or received bytes. The byte totals are stored as decimal strings.
	 */
	public static final List<AppUseFlow> getListAppFlows(Context context) {
		List<AppUseFlow> listAppFlows = new ArrayList<AppUseFlow>();
		// Per-UID TrafficStats counters need API level 8 (Froyo); on older devices the returned
		// list stays empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			List<DownRequest> requests = DownManager.getInstance()
					.getFinishedRequests();
			for (DownRequest request : requests) {
				if (PackageUtils.isInstalled(context, request.PACKAGE_NAME)) {
					PackageInfo packageInfo = PackageUtils.getPackageInfo(
							context, request.PACKAGE_NAME);
					// TrafficStats returns UNSUPPORTED (-1) when counts are unavailable, so the >
					// 0 test drops those apps as well as apps with no traffic.
					if (TrafficStats.getUidTxBytes(packageInfo.applicationInfo.uid) > 0
							|| TrafficStats.getUidRxBytes(packageInfo.applicationInfo.uid) > 0) {
						AppUseFlow appFlow = new AppUseFlow();
						appFlow.appId = request.APPID;
						// The counters are read again here, so the stored values can be slightly
						// larger than the ones tested just above.
						appFlow.uploadFlow = String.valueOf(TrafficStats
								.getUidTxBytes(packageInfo.applicationInfo.uid));
						appFlow.downloadFlow = String.valueOf(TrafficStats
								.getUidRxBytes(packageInfo.applicationInfo.uid));
						listAppFlows.add(appFlow);
					}
				}
			}
		}
		return listAppFlows;
	}

	/**
	 * Works like the one-argument overload but keeps only finished requests whose APPID equals
	 * appId. A null appId yields an empty list, and several finished requests with that APPID each
	 * add their own entry.
	 */
	public static final List<AppUseFlow> getListAppFlows(Context context,
			String appId) {
		List<AppUseFlow> listAppFlows = new ArrayList<AppUseFlow>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			List<DownRequest> requests = DownManager.getInstance()
					.getFinishedRequests();
			for (DownRequest request : requests) {
				if (appId != null && appId.equals(request.APPID)) {
					if (PackageUtils.isInstalled(context, request.PACKAGE_NAME)) {
						PackageInfo packageInfo = PackageUtils.getPackageInfo(
								context, request.PACKAGE_NAME);
						if (TrafficStats.getUidTxBytes(packageInfo.applicationInfo.uid) > 0
								|| TrafficStats.getUidRxBytes(packageInfo.applicationInfo.uid) > 0) {
							AppUseFlow appFlow = new AppUseFlow();
							appFlow.appId = request.APPID;
							appFlow.uploadFlow = String.valueOf(TrafficStats
									.getUidTxBytes(packageInfo.applicationInfo.uid));
							appFlow.downloadFlow = String.valueOf(TrafficStats
									.getUidRxBytes(packageInfo.applicationInfo.uid));
							listAppFlows.add(appFlow);
						}
					}
				}
			}
		}
		return listAppFlows;
	}
}

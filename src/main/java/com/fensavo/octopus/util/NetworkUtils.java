/*
 * Reports connectivity by asking the system ConnectivityManager, reached through
 * AppGlobals.sMainContext, about the active network.
 */
package com.fensavo.octopus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fensavo.octopus.app.AppGlobals;

/**
 * 网络状态
 */
public class NetworkUtils {

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) AppGlobals.sMainContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = getActiveNetworkInfo();
		// Looks only at the type of the active network, not at whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

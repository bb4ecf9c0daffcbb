/*
 * Wraps PackageManager lookups and system intents for a package. It reads an installed or archived
 * APK's version name, checks installation, compares version strings, and launches, installs or
 * uninstalls an app or opens wireless settings. Lookup failures become null, an empty string or
 * false instead of propagating.
 */
package com.fensavo.octopus.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

public class PackageUtils {

	public final static PackageInfo getPackageInfo(Context context,
			String packageName) {
		// Stays null when the package is not installed, since the lookup throws and the exception
		// is only printed.
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfo;
	}

	public final static String getVersion(Context context, String packageName) {
		// Returns "" when the package is not installed; an installed package with no version name
		// gives the text "null" through String.valueOf.
		String versionName = "";

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);

			if (packageInfo != null) {
				versionName = String.valueOf(packageInfo.versionName);
			}
		} catch (Exception e) {
		}

		return versionName;
	}

	/**
	 * Reads the version from an APK file that need not be installed; a missing or unreadable file
	 * yields "".
	 */
	public final static String getVersionByPath(Context context, String apkPath) {
		String versionName = "";

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageArchiveInfo(apkPath,
							PackageManager.GET_ACTIVITIES);

			if (packageInfo != null) {
				versionName = String.valueOf(packageInfo.versionName);
			}
		} catch (Exception e) {
		}

		return versionName;
	}

	public final static boolean isInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (Exception e) {
		}
		
		return packageInfo != null;
	}

	/**
	 * Compares two version names part by part, so "1.10" is newer than "1.9"; a part that is not a
	 * number is compared as text, and a missing part counts as 0. Returns as compareTo does.
	 */
	public final static int compareVersion(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		// Runs to the longer part count, padding with "0": "2.0" against "2" compares 2 with 2,
		// then 0 with 0, and returns 0.
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String part1 = i < parts1.length ? parts1[i] : "0";
			String part2 = i < parts2.length ? parts2[i] : "0";
			int result;
			try {
				result = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
			} catch (NumberFormatException e) {
				// Text comparison happens only for parts that fail to parse, e.g. "1.2a" against
				// "1.2b" compares "2a" with "2b" and returns negative.
				result = part1.compareTo(part2);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	public final static void openApp(Context context, String packageName) {
		try {
			// A package with no launcher activity gives a null intent, and the failure from
			// starting it is caught and printed.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置网络
	 */
	public final static void setNetworkMethod(Context context) {
		Intent intent = null;
		// Newer platforms use the wireless settings action; older ones target the settings app's
		// WirelessSettings component directly. Nothing is caught here, so a missing activity
		// throws to the caller.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}

		context.startActivity(intent);
	}

	public final static void setupApp(Context context, String apkPath) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(apkPath);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final static void uninstallApp(Context context, String packageName) {
		try {
			Uri uri = Uri.parse("package:" + packageName);
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

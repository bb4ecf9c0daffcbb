/*
 * Persists the app's download state as JSON through an OverallDao under key "-1": slot 0 holds
 * download requests, 1 update info, 2 downloaded app IDs and 3 installed app IDs. Each getter
 * reads one slot, parses it with fastjson and returns a new list, which is empty when nothing is
 * stored or parsing throws. Each saver serializes the whole list into the same slot. isUpdateApp
 * combines the saved update list with PackageUtils and DownManager's download path.
 */
package com.fensavo.octopus.cache;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.bean.CheckAppUpdate;
import com.fensavo.octopus.util.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DownloadCache {
	private final static String TAG = DownloadCache.class.getName();
	private final static OverallDao storage = new OverallDao();

	/**
	 * Orders requests by downTime descending, so the newest comes first: compare(5, 9) returns 1,
	 * putting the request with downTime 9 ahead.
	 */
	private static class DownTimeComparator implements Comparator<DownRequest> {

		@Override
		public int compare(DownRequest lhs, DownRequest rhs) {
			long mill = lhs.downTime - rhs.downTime;

			if (mill < 0) {
				return 1;
			} else if (mill == 0) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public boolean equals(Object obj) {
			return true;
		}
	}

	public final static List<CheckAppUpdate> getAppUpdateList() {
		List<CheckAppUpdate> itemList = new ArrayList<CheckAppUpdate>();

		try {
			String json = storage.queryData("-1", 1);
			if (json != null) {
				itemList.addAll(JSON.parseArray(json, CheckAppUpdate.class));
			}
		} catch (Exception e) {
		}

		return itemList;
	}

	public final static List<String> getDownAppIDs() {
		List<String> itemList = new ArrayList<String>();

		try {
			String json = storage.queryData("-1", 2);
			if (json != null) {
				itemList.addAll(JSON.parseArray(json, String.class));
			}
		} catch (Exception e) {
		}

		return itemList;
	}

	public static final List<DownRequest> getDownRequestList() {
		List<DownRequest> itemList = new ArrayList<DownRequest>();

		try {
			String json = storage.queryData("-1", 0);
			// Unlike the other getters, a blank stored string is skipped here as well as null.
			if (json != null && !json.trim().equals("")) {
				itemList.addAll(JSON.parseArray(json, DownRequest.class));

				DownRequest[] ds = itemList.toArray(new DownRequest[itemList
						.size()]);

				Arrays.sort(ds, new DownTimeComparator());

				// Restored requests are never left running: progress 100 becomes complete and
				// anything else paused, so unfinished downloads reload as paused.
				itemList.clear();
				for (DownRequest down : ds) {
					if (down.progress == 100) {
						down.downStatus = Constants.DOWN_COMPLETE;
					} else {
						down.downStatus = Constants.DOWN_PAUSE;
					}
					itemList.add(down);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemList;
	}

	public final static List<String> getInstallAppIDs() {
		List<String> itemList = new ArrayList<String>();

		try {
			String json = storage.queryData("-1", 3);
			if (json != null) {
				itemList.addAll(JSON.parseArray(json, String.class));
			}
		} catch (Exception e) {
		}

		return itemList;
	}

	/**
	 * True only when the app is in the saved update list, is installed, its installed version is
	 * older than the listed one, and the APK at its download path lacks the listed version.
	 * Example: installed 1.2, listed 1.3, download holding 1.2 or unreadable (version "") gives
	 * true; a downloaded 1.3 gives false. Any exception gives false.
	 */
	public final static boolean isUpdateApp(Context context, DownRequest down) {
		try {
			List<CheckAppUpdate> appList = getAppUpdateList();

			for (CheckAppUpdate appUpdate : appList) {
				if (down.APPID.equals(appUpdate.app_id)) {
					if (PackageUtils.isInstalled(context, down.PACKAGE_NAME)) { // 已安装
						String appVersion = PackageUtils.getVersion(context,
								down.PACKAGE_NAME);

						if (PackageUtils.compareVersion(appVersion, appUpdate.version) < 0) {
							String downAppVersion = PackageUtils
									.getVersionByPath(context, DownManager
											.getInstance().getDownPath(
													down.APPID));

							if (!downAppVersion.equals(appUpdate.version)) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	public final static boolean saveAppUpdateInfos(List<CheckAppUpdate> appList) {
		long index = 0;

		try {
			String json = JSON.toJSONString(appList);
			index = storage.insertData("-1", 1, json);
		} catch (Exception e) {
		}

		// Success means the DAO returned non-zero; a thrown exception leaves index at 0.
		return index != 0;
	}

	public final static boolean saveDownAppIDs(List<String> downAppIDs) {
		long index = 0;

		try {
			String json = JSON.toJSONString(downAppIDs);
			index = storage.insertData("-1", 2, json);
		} catch (Exception e) {
		}

		return index != 0;
	}

	/**
	 * Returns the DAO result itself rather than a boolean; 0 means the write failed or threw.
	 */
	public static final long saveDownInfos(List<DownRequest> itemList) {
		long index = 0;

		try {
			String json = JSON.toJSONString(itemList);
			index = storage.insertData("-1", 0, json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return index;
	}

	public final static boolean saveInstallAppIDs(List<String> installAppIDs) {
		long index = 0;

		try {
			String json = JSON.toJSONString(installAppIDs);
			index = storage.insertData("-1", 3, json);
		} catch (Exception e) {
		}

		return index != 0;
	}

}

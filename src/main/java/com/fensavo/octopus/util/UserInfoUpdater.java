/*
 * Refreshes the logged-in user's level and gold from the server. updateUserInfo sends userId and
 * token through DataRequestManager, with a new UserInfoUpdater as callback, and sends nothing when
 * no user is logged in. On success, dataCallback parses the reply and copies three fields onto
 * AppGlobals.user.
 */
package com.fensavo.octopus.util;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.RefreshUserInfo;
import com.fensavo.octopus.net.cache.DataRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoUpdater implements DataRequestManager.DataCallback {
	public static final void updateUserInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (AppGlobals.isLogin()) {
			// Both values are read from the global user when the call is made; the login check
			// comes first so that a user is present.
			params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
			DataRequestManager.getInstance().loadData(new UserInfoUpdater(),
					"http://app.service.example:8080/appBridge/android/refreshUserInfo.shtml", params);
		}
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
	}

	@Override
	public void dataCallback(boolean isTop, int statusCode, String json,
			String url, List<NameValuePair> params, String tag) {
		switch (statusCode) {
		case Constants.QEQUEST_SUCCEED:
			try {
				RefreshUserInfo refreshUserInfo = JSON.parseObject(json, RefreshUserInfo.class);
				// A parse or copy exception is swallowed, which can leave AppGlobals.user
				// unchanged or partly updated; statuses other than success are ignored.
				AppGlobals.user.level_image = refreshUserInfo.level_image;
				// Gold is stored as text, so a parsed 120 becomes "120".
				AppGlobals.user.user_gold = String.valueOf(refreshUserInfo.user_gold);
				AppGlobals.user.level_name = refreshUserInfo.level_name;
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
}

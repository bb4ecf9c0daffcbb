/*
 * Web page bridge whose @JavascriptInterface methods can be called from page script once the
 * object is registered on a WebView. It builds a share message from the logged-in user and reports
 * network availability. It launches ShareActivity with a message and a type, and reloads the game
 * page with the user's credentials substituted into its URL. It also shows an alert through a
 * single builder cached on the activity.
 */
package com.fensavo.octopus.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.util.NetworkUtils;
import com.fensavo.octopus.util.ConfigPreferences;

class Tab2ActivityHelper {

	final Tab2Activity activity;

	Tab2ActivityHelper(final Tab2Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public String getShareMsg() {
		StringBuilder sb = new StringBuilder();
		// Returns an empty string when no user is logged in, so callers must handle an empty
		// message.
		if (AppGlobals.isLogin()) {
			sb.append("示例下载地址:")
					.append(AppGlobals.user.share_path)
					.append("。您的邀请码是：")
					.append(AppGlobals.user.invite_code);
		}
		return sb.toString();
	}

	@JavascriptInterface
	public boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable();
	}

	@JavascriptInterface
	public void openShare(String shareMessage, int shareType) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("sMessage", shareMessage);
		intent.putExtra("sType", shareType);
		activity.startActivity(intent);
	}

	// 判断当前用户是否登陆
	@JavascriptInterface
	public void refreshWeb() {
		// The #userName# and #userToken# placeholders are replaced only when logged in; otherwise
		// the URL loads with them left in literally.
		String url = "http://app.example:8080/taskGame/game/index.html?userName=#userName#&userToken=#userToken#";
		if (AppGlobals.isLogin()) {
			ConfigPreferences confPre = ConfigPreferences.getInstance();
			url = url.replace("#userName#",
					confPre.getString("LOGIN_NAME", ""));
			url = url.replace("#userToken#", AppGlobals.user.token);
			activity.gameWebView.loadUrl(url);
		} else {
			activity.gameWebView.loadUrl(url);
		}
	}

	@JavascriptInterface
	public void showAlertDialog(String title, String message) {
		// The builder is created once and kept on the activity, so the OK listener is attached
		// only once. Later calls only change the title and message.
		if (activity.dialogBuilder == null) {
			activity.dialogBuilder = new AlertDialog.Builder(activity);
			activity.dialogBuilder.setInverseBackgroundForced(true);
			activity.dialogBuilder.setPositiveButton(
					activity.getString(R.string.alert_ok), new AlertOkListener(
							this));
			activity.dialogBuilder.create();

		}
		activity.dialogBuilder.setMessage(message);
		activity.dialogBuilder.setTitle(title);
		// Builder.show() creates a new dialog from the current settings on every call.
		activity.dialogBuilder.show();
	}

}

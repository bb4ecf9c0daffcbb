/*
 * Confirm-button handler for the password-change dialog. It closes the dialog, then builds request
 * parameters from the global logged-in user and the activity's two password fields. It hands them
 * to DataRequestManager with the activity as the receiver of the reply.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.encrypt.Md5Util;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UpdatePwdConfirmListener implements android.content.DialogInterface.OnClickListener {
	final UpdatePwdActivity activity;
	
	UpdatePwdConfirmListener(UpdatePwdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// When no user is logged in, the list stays empty and the request is still sent.
		if (AppGlobals.isLogin()) {
			param.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			param.add(new BasicNameValuePair("token", AppGlobals.user.token));
			// Both passwords are trimmed and hashed with Md5Util over their default-charset bytes,
			// so oldPass and newPass carry hashes, not the typed text.
			param.add(new BasicNameValuePair("oldPass", Md5Util.getMD5(activity.oldPasswordInput.getText().toString().trim().getBytes())));
			param.add(new BasicNameValuePair("newPass", Md5Util.getMD5(activity.newPasswordInput.getText().toString().trim().getBytes())));
		}					
		Logger.d(UpdatePwdActivity.className,AppGlobals.user.id+"__***==");
		DataRequestManager.getInstance().loadData(activity, "http://app.taskportal.example:8080/portalBridge/android/editPass.shtml", param);
	}
}

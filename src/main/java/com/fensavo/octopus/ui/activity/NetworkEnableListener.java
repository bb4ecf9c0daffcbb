/*
 * Dialog button handler that sets the global network flag to true and then passes the task detail
 * to PackageUtils.setNetworkMethod.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.util.PackageUtils;

class NetworkEnableListener implements DialogInterface.OnClickListener {

	final TaskDetail detail;

	NetworkEnableListener(TaskDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is set before the call, so the shared state is already true while
		// setNetworkMethod runs.
		AppGlobals.IS_NET = true;
		PackageUtils.setNetworkMethod(detail);
	}
}

/*
 * Dialog button handler that closes the dialog, sets the global network flag to true and then
 * reissues the task detail's download request.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.app.AppGlobals;

class RetryClickListener implements DialogInterface.OnClickListener {

	final TaskDetail detail;

	RetryClickListener(TaskDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppGlobals.IS_NET = true;
		// Passes the request already stored on the detail, so a retry repeats the same download.
		detail.handleDownClick(detail.downRequest);
	}
}

/*
 * Runnable that resends a failed download-complete report with its original parameter list. It
 * passes the extra "false", so the download handler schedules no further retry if this attempt
 * fails too.
 */
package com.fensavo.octopus.receiver;

import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.Logger;

import java.util.List;

class DownloadRetryTask implements Runnable {
	final MyBroadcastReceiver receiver;
	private final List list;

	DownloadRetryTask(MyBroadcastReceiver receiver, List list) {
		this.receiver = receiver;
		this.list = list;
	}

	@Override
	public void run() {
		Logger.d(MyBroadcastReceiver.TAG, "下载上报失败：重复上报");
		DataRequestManager.getInstance().loadData(receiver,"http://app.example:8080/reportBridge/android/appDownloadComplete.shtml", list,"false");
	}
}

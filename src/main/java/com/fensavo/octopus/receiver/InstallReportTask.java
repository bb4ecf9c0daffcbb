/*
 * Runnable that resends a failed install report with its original parameters. Because the extra
 * starts with "false", a second failure is recorded but not retried again.
 */
package com.fensavo.octopus.receiver;

import com.fensavo.octopus.net.bean.LogInfo;
import com.fensavo.octopus.net.cache.DataRequestManager;

import java.util.List;

class InstallReportTask implements Runnable {
	final MyBroadcastReceiver receiver;
	private final List list;
	private final LogInfo info;

	InstallReportTask(MyBroadcastReceiver receiver, List list,final LogInfo info) {
		this.receiver = receiver;
		this.list = list;
		this.info=info;
	}

	@Override
	public void run() {
		DataRequestManager.getInstance().loadData(receiver,"http://app.example:8080/reportBridge/android/appInstall.shtml", list,"false#"+info.toString());
	}
}

/*
 * Runnable that resends a failed flow report with its original parameters and the retry count
 * raised by one. handleFlowResult stops posting these once the count reaches 5.
 */
package com.fensavo.octopus.receiver;

import com.fensavo.octopus.net.bean.LogInfo;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.Logger;

import java.util.List;

class FlowRetryTask implements Runnable {
	final MyBroadcastReceiver receiver;
	private final List list;
	private final int retryCount;
	private final LogInfo info;

	FlowRetryTask(MyBroadcastReceiver receiver, List list, int retryCount,final LogInfo info) {
		this.receiver = receiver;
		this.list = list;
		this.retryCount = retryCount;
		this.info=info;
	}

	@Override
	public void run() {
		Logger.println("流量上报失败：重复上报");
		// For example, a failed first report with extra "1#…" is resent here as "2#…".
		DataRequestManager.getInstance().loadData(receiver, "http://app.example:8080/reportBridge/android/appUsingFlow.shtml",list, String.valueOf(retryCount + 1)+"#"+info.toString());
	}
}

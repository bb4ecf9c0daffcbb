/*
 * Shows a short toast with the server's result message, or a fixed fallback text when that message
 * is null. DownManager posts it for low storage and for failed download-URL replies.
 */
package com.fensavo.octopus.down;

import android.widget.Toast;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.bean.ResponseData;

class ResultToastTask implements Runnable {
	final DownManager downloadManager;
	private final ResponseData data;

	ResultToastTask(final DownManager downManager, final ResponseData rpData) {
		downloadManager = downManager;
		this.data = rpData;
	}

	public void run() {
		Toast.makeText(AppGlobals.sMainContext, this.data.resultMsg == null ? "下载出错" : this.data.resultMsg, Toast.LENGTH_SHORT).show();
	}
}

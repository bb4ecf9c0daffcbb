/*
 * Runnable posted after an install to report network traffic for one app. It asks DeviceUtil for
 * flow records, passing the app ID that arrives in the action field, and logs progress through the
 * shared LogInfo. If any traffic exists, it sends the records with login ID, token, IMEI and
 * validation parameters to the flow endpoint. MyBroadcastReceiver handles the response.
 */
package com.fensavo.octopus.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.bean.LogInfo;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.DeviceUtil;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FlowReportTask implements Runnable {
	final MyBroadcastReceiver receiver;
	private final Context context;
	private final String action;
	private final LogInfo info;

	FlowReportTask(MyBroadcastReceiver receiver, Context context, String action,final LogInfo info) {
		this.receiver = receiver;
		this.context = context;
		this.action=action;
		this.info = info;
	}

	@Override
	public void run() {
		Logger.d(MyBroadcastReceiver.TAG, "流量上报");
		List flows = DeviceUtil.getListAppFlows(context,action);
		// With no traffic only the log entry is submitted. No request is made, so no callback or
		// retry follows.
		if (flows.size() == 0) {
			info.msg="应用未产生流量,停止上报";
			info.submit();
		}else{
			info.msg="应用产生流量,开始上报";
			info.submit();
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", ConfigPreferences
					.getInstance().getString(
							"LOGIN_ID", "-1")));
			param.add(new BasicNameValuePair("token", ConfigPreferences
					.getInstance().getString(
							"LOGIN_TOKEN",
							"-1")));
			// All flow records go as a single JSON array string.
			param.add(new BasicNameValuePair("apps",JSON.toJSONString(flows)));
			param.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));
			param.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
			// The extra "1#<log>" starts the retry count at 1, which handleFlowResult parses. The
			// part after '#' must be readable by LogInfo.restoration.
			DataRequestManager.getInstance()
					.loadData(
							receiver,
							"http://app.example:8080/reportBridge/android/appUsingFlow.shtml",
							param,"1#"+info.toString());
		}

	}
}

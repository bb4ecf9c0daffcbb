/*
 * Delivers one download update to DownManager's listener on the main thread, where DownManager
 * posts it. It first lets updateMem move a finished request to the finished list. It then checks
 * whether the listener's own activity is the top task's activity and passes that flag to the
 * listener. Any exception is printed and swallowed.
 */
package com.fensavo.octopus.down;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import com.fensavo.octopus.app.AppGlobals;

class CallbackRunnable implements Runnable {
	final DownManager downloadManager;
	private final DownRequest request;

	CallbackRunnable(final DownManager downManager, final DownRequest request) {
		downloadManager = downManager;
		this.request = request;
	}

	public void run() {
		try {
			if (downloadManager.callback != null) {
				downloadManager.updateMem(request);
				ActivityManager am = (ActivityManager) AppGlobals.sMainContext.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				String activity = "";
				// A View listener is matched through its context's class, and an Activity listener
				// through its own class; any other listener keeps the empty name and gets false.
				if (downloadManager.callback instanceof View) {
					activity = ((View) downloadManager.callback).getContext().getClass().getName();
				} else if (downloadManager.callback instanceof Activity) {
					activity = downloadManager.callback.getClass().getName();
				}
				downloadManager.callback.downCallback(cn.getClassName().equals(activity), request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

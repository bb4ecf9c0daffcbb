/*
 * Runs on the main thread to give a finished request to its callback, together with a flag telling
 * whether the screen that owns the callback is the foreground activity of the top running task.
 */
package com.fensavo.octopus.net.cache;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fensavo.octopus.app.AppGlobals;

class CallbackRunnable implements Runnable {
    final DataRequestManager manager;
    private final DataRequest request;

    CallbackRunnable(DataRequestManager dataRequestManager, DataRequest dataRequest) {
        this.manager = dataRequestManager;
        this.request = dataRequest;
    }

    public void run() {
        try {
            if (this.request.callback != null) {
                ActivityManager.RunningTaskInfo runningTaskInfo = ((ActivityManager) AppGlobals.sMainContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
                // screenName is the class of the activity that owns the callback: a View's context
                // class, the Activity itself, or a support Fragment's host activity. For any other
                // callback type it stays empty, so isTop is true only when the top activity's
                // class name matches. Exceptions, such as a fragment with no host activity, are
                // printed and the callback is not called.
                String screenName = "";
                if (this.request.callback instanceof View) {
                    screenName = ((View) this.request.callback).getContext().getClass().getName();
                } else if (this.request.callback instanceof Activity) {
                    screenName = this.request.callback.getClass().getName();
                } else if (this.request.callback instanceof Fragment) {
                    screenName = ((Fragment) this.request.callback).getActivity().getClass().getName();
                }
                this.request.callback.dataCallback(runningTaskInfo.topActivity.getClassName().equals(screenName), this.request.dataStatus, this.request.mValue, this.request.url, this.request.params, this.request.mDefValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

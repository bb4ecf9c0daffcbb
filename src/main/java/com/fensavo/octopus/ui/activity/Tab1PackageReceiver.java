/*
 * Broadcast receiver that reacts to apps being installed or removed by redrawing the task list
 * when the package matches one tracked in DownloadCache.
 */
package com.fensavo.octopus.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.down.DownRequest;

class Tab1PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = "";
        String appid = "";
        // Any other action makes the receiver do nothing.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Uri data = intent.getData();
            // For these actions the data is a package: URI, so the scheme-specific part is the
            // bare name; for example, package:com.example.app gives com.example.app.
            packageName = data.getEncodedSchemeSpecificPart();
            // Refresh the task list only when the changed package belongs to a known download
            for (DownRequest appInfo : DownloadCache.getDownRequestList()) {
                if (packageName != null && packageName.equals(appInfo.PACKAGE_NAME)) {
                    appid = appInfo.APPID;
                    break;
                }
            }
            // appid only tells whether the loop found a match; its value is not passed on, and
            // only the adapter is redrawn.
            if (!appid.equals(""))
                activity.taskAdapter.notifyDataSetChanged();

        }
    }

    Tab1PackageReceiver(Tab1Activity activity) {
        this.activity = activity;
    }

    final Tab1Activity activity;
}

/*
 * Button handler that closes the dialog, sets pendingUpdate on the activity, and opens the given
 * url through CommonUtils.startWebView with the activity as context.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.util.CommonUtils;

class MainTabWebListener implements DialogInterface.OnClickListener {
    MainTabWebListener(MainTabActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.pendingUpdate = true;
        CommonUtils.startWebView(activity, url);
    }

    final MainTabActivity activity;
    private final String url;
}

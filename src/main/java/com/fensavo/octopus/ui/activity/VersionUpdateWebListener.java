/*
 * Button handler that closes the update dialog and opens versionUrl through
 * CommonUtils.startWebView with the update activity as context, leaving that activity open.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.util.CommonUtils;

class VersionUpdateWebListener implements DialogInterface.OnClickListener {
    VersionUpdateWebListener(VersionUpdateActivity activity, String versionUrl) {
        this.activity = activity;
        this.versionUrl = versionUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CommonUtils.startWebView(activity, versionUrl);
    }

    final VersionUpdateActivity activity;
    private final String versionUrl;
}

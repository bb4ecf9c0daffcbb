/*
 * Skip button handler for the update screen. After closing the dialog it either ends the app or
 * records the offered version in ConfigPreferences under "VERSION", depending on UPDATE_CONTROL.
 * It sets no pending flag on its activity.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.util.AppManager;
import com.fensavo.octopus.util.ConfigPreferences;

class VersionUpdateSkipListener implements DialogInterface.OnClickListener {
    VersionUpdateSkipListener(VersionUpdateActivity activity, String version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The exit branch is taken only when UPDATE_CONTROL equals UPDATE_QIANZHI.
        if (Constants.UPDATE_CONTROL == Constants.UPDATE_QIANZHI) {
            AppManager.exit();
        } else {
            ConfigPreferences.getInstance().setString("VERSION", version);
        }

    }

    final VersionUpdateActivity activity;
    private final String version;
}

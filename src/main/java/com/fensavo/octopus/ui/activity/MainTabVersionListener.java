/*
 * Version prompt button handler. It closes the dialog and sets the activity's pendingUpdate flag,
 * then either exits the app or stores the offered version, depending on UPDATE_CONTROL.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.util.AppManager;
import com.fensavo.octopus.util.ConfigPreferences;

class MainTabVersionListener implements DialogInterface.OnClickListener {
    MainTabVersionListener(MainTabActivity activity, String version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.pendingUpdate = true;
        // When UPDATE_CONTROL equals UPDATE_QIANZHI the app is closed. Otherwise the version
        // string is saved under "VERSION" in ConfigPreferences, and the app keeps running.
        if (Constants.UPDATE_CONTROL == Constants.UPDATE_QIANZHI) {
            AppManager.exit();
        } else {
            ConfigPreferences.getInstance().setString("VERSION", version);
        }
    }

    final MainTabActivity activity;
    private final String version;
}

/*
 * Exit button handler that does not call dismiss. It passes the activity's noticeDialog to
 * setDialogShowing with true and then ends the app through AppManager.exit.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.util.AppManager;

class MainTabExitListener implements DialogInterface.OnClickListener {
    MainTabExitListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setDialogShowing(activity.noticeDialog, true);
        AppManager.exit();
    }

    final MainTabActivity activity;
}

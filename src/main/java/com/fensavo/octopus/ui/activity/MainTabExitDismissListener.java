/*
 * Button handler that closes its dialog and then ends the app through AppManager.exit.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.util.AppManager;

class MainTabExitDismissListener implements DialogInterface.OnClickListener {
    MainTabExitDismissListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Exit runs after dismiss, whatever button the which argument names.
        AppManager.exit();
    }

    final MainTabActivity activity;
}

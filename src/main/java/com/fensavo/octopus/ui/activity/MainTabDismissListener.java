/*
 * Dialog button handler for the main tab screen that only closes the dialog, so the activity and
 * the app keep running.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class MainTabDismissListener implements DialogInterface.OnClickListener {
    MainTabDismissListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final MainTabActivity activity;
}

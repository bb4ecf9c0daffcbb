/*
 * Button handler that calls the activity's removeProgressDialog and nothing else, so the activity
 * stays open afterwards.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class UserInfoDismissProgressListener implements DialogInterface.OnClickListener {
    UserInfoDismissProgressListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeProgressDialog();
    }

    final UserInfoActivity activity;
}

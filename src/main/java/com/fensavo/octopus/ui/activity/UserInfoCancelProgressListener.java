/*
 * Button handler that only calls the activity's removeProgressDialog; the clicked dialog and the
 * activity stay as they are.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class UserInfoCancelProgressListener implements DialogInterface.OnClickListener {
    UserInfoCancelProgressListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeProgressDialog();
    }

    final UserInfoActivity activity;
}

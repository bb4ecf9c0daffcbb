/*
 * Button handler that finishes the user info activity at once, without dismissing the dialog or
 * removing a progress dialog.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class UserInfoFinishListener implements DialogInterface.OnClickListener {
    UserInfoFinishListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    final UserInfoActivity activity;
}

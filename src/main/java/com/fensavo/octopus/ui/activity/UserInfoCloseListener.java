/*
 * Button handler that hides the soft keyboard through CommonUtils.closeSoftInputMode before
 * finishing the user info screen.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.util.CommonUtils;

class UserInfoCloseListener implements DialogInterface.OnClickListener {
    UserInfoCloseListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommonUtils.closeSoftInputMode(activity);
        activity.finish();
    }

    final UserInfoActivity activity;
}

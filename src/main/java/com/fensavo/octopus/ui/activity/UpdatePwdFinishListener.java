/*
 * Button handler that closes the dialog and then finishes the password screen, returning to the
 * activity below it.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class UpdatePwdFinishListener implements DialogInterface.OnClickListener {
    UpdatePwdFinishListener(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        activity.finish();
    }

    final UpdatePwdActivity activity;
}

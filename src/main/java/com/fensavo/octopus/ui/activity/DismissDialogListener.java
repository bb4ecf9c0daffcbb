/*
 * Dialog button handler that closes the dialog whose button was pressed and leaves the activity
 * running.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so this handler acts the same for any button.
        dialog.dismiss();
    }

    final BaseActivity activity;
}

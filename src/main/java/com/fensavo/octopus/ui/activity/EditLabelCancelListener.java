/*
 * Cancel handler for the label dialog that closes the dialog without setting any result, so no
 * labels are sent back to the caller.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class EditLabelCancelListener implements DialogInterface.OnClickListener {
    EditLabelCancelListener(EditLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final EditLabelActivity activity;
}

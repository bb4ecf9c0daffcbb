/*
 * Button handler that removes the activity's progress dialog and finishes the share screen; the
 * clicked dialog itself is not dismissed here.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

class ShareFinishListener implements DialogInterface.OnClickListener {
    ShareFinishListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeProgressDialog();
        activity.finish();
    }

    final ShareActivity activity;
}

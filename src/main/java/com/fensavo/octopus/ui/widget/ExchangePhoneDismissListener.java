/*
 * Closes the dialog it is attached to when its button is pressed and does nothing else; the widget
 * reference is only stored.
 */
package com.fensavo.octopus.ui.widget;

import android.content.DialogInterface;

class ExchangePhoneDismissListener implements DialogInterface.OnClickListener {
    final ExchangePhoneWidget widget;

    ExchangePhoneDismissListener(ExchangePhoneWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

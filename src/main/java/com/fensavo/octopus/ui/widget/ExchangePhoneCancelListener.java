/*
 * Dismisses the dialog it is attached to without sending any request, so cancelling leaves the
 * phone exchange untouched.
 */
package com.fensavo.octopus.ui.widget;

import android.content.DialogInterface;

/**
 * 取消兑换话费
 */
class ExchangePhoneCancelListener implements DialogInterface.OnClickListener{
	final ExchangePhoneWidget exchangePhoneWidget;

	ExchangePhoneCancelListener(ExchangePhoneWidget exchangePhoneWidget) {
		this.exchangePhoneWidget = exchangePhoneWidget;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

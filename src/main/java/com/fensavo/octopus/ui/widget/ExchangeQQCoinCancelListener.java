/*
 * Dismisses the QQ coin exchange dialog on cancel without sending any request, so the exchange is
 * left untouched and the widget unchanged.
 */
package com.fensavo.octopus.ui.widget;

import android.content.DialogInterface;

/**
 * 取消兑换QQ币
 */
class ExchangeQQCoinCancelListener implements DialogInterface.OnClickListener {
	final ExchangeQQCoinWidget exchangeQQCoinWidget;

	ExchangeQQCoinCancelListener(ExchangeQQCoinWidget exchangeQQCoinWidget) {
		this.exchangeQQCoinWidget = exchangeQQCoinWidget;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

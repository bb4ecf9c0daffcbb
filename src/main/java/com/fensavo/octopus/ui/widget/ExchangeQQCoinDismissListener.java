/*
 * Only dismisses the dialog when its button is pressed; no request is made and the widget it holds
 * is left as it was.
 */
package com.fensavo.octopus.ui.widget;

import android.content.DialogInterface;

/**
 * 关闭弹框
 */
class ExchangeQQCoinDismissListener implements DialogInterface.OnClickListener {
	final ExchangeQQCoinWidget exchangeQQCoinWidget;

	ExchangeQQCoinDismissListener(ExchangeQQCoinWidget exchangeQQCoinWidget) {
		this.exchangeQQCoinWidget = exchangeQQCoinWidget;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();		
	}

}

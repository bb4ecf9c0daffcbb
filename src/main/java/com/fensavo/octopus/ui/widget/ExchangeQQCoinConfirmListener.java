/*
 * Submits a QQ coin exchange on confirm. It dismisses the dialog, gathers the global user's id and
 * token, the typed QQ number and the widget's first rule value, and passes them to the shared
 * request manager with the widget as the result target.
 */
package com.fensavo.octopus.ui.widget;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.cache.DataRequestManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 确定兑换Q币
 */
class ExchangeQQCoinConfirmListener implements DialogInterface.OnClickListener{
	final ExchangeQQCoinWidget exchangeQQCoinWidget;

	ExchangeQQCoinConfirmListener(ExchangeQQCoinWidget exchangeQQCoinWidget) {
		this.exchangeQQCoinWidget = exchangeQQCoinWidget;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
        params.add(new BasicNameValuePair("token", AppGlobals.user.token));
        // Type 1 separates this from the phone exchange, which posts type 2 to the same address.
        params.add(new BasicNameValuePair("exType", "1"));
        params.add(new BasicNameValuePair("targetCardNum", exchangeQQCoinWidget.qqInput.getText().toString()));
        // Reads ruleValues[0], so an empty rule array throws before the request is made.
        params.add(new BasicNameValuePair("giftId", exchangeQQCoinWidget.ruleValues[0].toString()));
        DataRequestManager.getInstance().loadData(exchangeQQCoinWidget, 
        		"http://api.example:8080/appBridge/android/wealthExchange.shtml",
        		params);
	}

	
}

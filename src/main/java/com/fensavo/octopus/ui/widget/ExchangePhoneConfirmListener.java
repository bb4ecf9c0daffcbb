/*
 * Submits a phone-credit exchange when the confirm button is pressed. It closes the dialog, builds
 * form pairs from the global user, the widget's first rule value and the typed number, and hands
 * them to the shared request manager with the widget as the result target.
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
 * 确定兑换话费
 */
class ExchangePhoneConfirmListener implements DialogInterface.OnClickListener{
	final ExchangePhoneWidget exchangePhoneWidget;

	ExchangePhoneConfirmListener(ExchangePhoneWidget exchangePhoneWidget) {
		this.exchangePhoneWidget = exchangePhoneWidget;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
        params.add(new BasicNameValuePair("token", AppGlobals.user.token));
        // giftId is read from ruleValues[0], so the widget's rule array must hold at least one
        // entry or this throws before any request is sent.
        params.add(new BasicNameValuePair("giftId", exchangePhoneWidget.ruleValues[0].toString()));
        // Exchange type 2 marks the phone variant; the QQ coin listener sends 1 to the same
        // address.
        params.add(new BasicNameValuePair("exType", "2"));
        params.add(new BasicNameValuePair("targetCardNum", exchangePhoneWidget.phoneInput.getText().toString()));
        DataRequestManager.getInstance().loadData(exchangePhoneWidget, 
        		"http://api.example:8080/appBridge/android/wealthExchange.shtml",
        		params);
	}	
}

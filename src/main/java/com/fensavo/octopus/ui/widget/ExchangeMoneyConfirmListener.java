/*
 * Sends a wealth exchange request when the dialog's confirm button is pressed. It builds the form
 * from the logged-in user's id and token, the gift id, and the target account fields on
 * ExchangeMoneyWidget. It then passes the form to DataRequestManager with the widget as the
 * callback. Which fields are sent depends on the payment type chosen in the widget's
 * payTypeAdapter.
 */
package com.fensavo.octopus.ui.widget;

import android.content.DialogInterface;

import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.cache.DataRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ExchangeMoneyConfirmListener implements DialogInterface.OnClickListener {
    final ExchangeMoneyWidget widget;

    ExchangeMoneyConfirmListener(ExchangeMoneyWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes before the request is built, so it is gone whatever the request's
        // outcome.
        dialog.dismiss();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
        params.add(new BasicNameValuePair("token", AppGlobals.user.token));
        // The bank branch sends exType 3 plus branch, card type, holder name, card number and
        // phone. The other branch sends exType 4 and puts the alipay input in targetCardNum.
        if (widget.payTypeAdapter.getChooseBankPayType()) {// 选中了银行
            // ruleData[0] must exist; an empty array throws here before any request is made.
            params.add(new BasicNameValuePair("giftId", widget.ruleData[0]
                    .toString()));
            params.add(new BasicNameValuePair("exType", "3"));
            params.add(new BasicNameValuePair("bankname", widget.branchInput.getText()
                    .toString()));
            params.add(new BasicNameValuePair("targetBankType",
                    widget.selectedBankType));// 卡种
            params.add(new BasicNameValuePair("targetAccountName", widget.nameInput
                    .getText().toString()));// 开户名
            params.add(new BasicNameValuePair("targetCardNum", widget.accountInput
                    .getText().toString()));// 银行卡号
            params.add(new BasicNameValuePair("phonenumber", widget.phoneInput
                    .getText().toString()));// 银行卡对应手机号
        } else {
            params.add(new BasicNameValuePair("giftId", widget.ruleData[0]
                    .toString()));
            params.add(new BasicNameValuePair("exType", "4"));
            params.add(new BasicNameValuePair("targetCardNum", widget.alipayInput
                    .getText().toString()));
        }
        // The widget receives the response through its DataRequestManager callback.
        DataRequestManager.getInstance().loadData(widget, "http://api.service.example:8080/serviceBridge/android/wealthExchange.shtml", params);
    }
}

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
        dialog.dismiss();
        List<NameValuePair> parmList = new ArrayList<NameValuePair>();
        parmList.add(new BasicNameValuePair("userId", AppGlobals.user.id));
        parmList.add(new BasicNameValuePair("token", AppGlobals.user.token));
        if (widget.payTypeAdapter.getChooseBankPayType()) {// 选中了银行
            parmList.add(new BasicNameValuePair("giftId", widget.ruleData[0]
                    .toString()));
            parmList.add(new BasicNameValuePair("exType", "3"));
            parmList.add(new BasicNameValuePair("bankname", widget.branchInput.getText()
                    .toString()));
            parmList.add(new BasicNameValuePair("targetBankType",
                    widget.selectedBankType));// 卡种
            parmList.add(new BasicNameValuePair("targetAccountName", widget.nameInput
                    .getText().toString()));// 开户名
            parmList.add(new BasicNameValuePair("targetCardNum", widget.accountInput
                    .getText().toString()));// 银行卡号
            parmList.add(new BasicNameValuePair("phonenumber", widget.phoneInput
                    .getText().toString()));// 银行卡对应手机号
        } else {
            parmList.add(new BasicNameValuePair("giftId", widget.ruleData[0]
                    .toString()));
            parmList.add(new BasicNameValuePair("exType", "4"));
            parmList.add(new BasicNameValuePair("targetCardNum", widget.alipayInput
                    .getText().toString()));
        }
        DataRequestManager instance = DataRequestManager.getInstance();
        instance.loadData(widget, "http://api.service.example:8080/serviceBridge/android/wealthExchange.shtml", parmList);
    }
}

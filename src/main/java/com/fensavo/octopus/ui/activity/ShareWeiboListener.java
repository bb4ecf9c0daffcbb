/*
 * Button handler that opens a fixed address through CommonUtils.startWebView and leaves both the
 * dialog and the activity as they are.
 */
package com.fensavo.octopus.ui.activity;

import android.content.DialogInterface;

import com.fensavo.octopus.util.CommonUtils;

class ShareWeiboListener implements DialogInterface.OnClickListener {
    ShareWeiboListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommonUtils.startWebView(activity, "http://weixin.qq.com");
    }

    final ShareActivity activity;
}

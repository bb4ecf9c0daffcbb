/*
 * Runs when the user confirms an update in the dialog opened by UpdateListener. It turns a
 * finished request back into a fresh download and then calls updateUI on the adapter's context,
 * which must be a DownloadActivity.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.DialogInterface;

import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.ui.activity.DownloadActivity;

import java.io.File;

// 更新操作确认监听器
class UpdateConfirmListener implements DialogInterface.OnClickListener {

    // 下载请求
    private final DownRequest request;
    // 父请求句柄
    final UpdateListener parent;

    /**
     * @param updateListener 父请求句柄
     * @param request 下载请求
     */
    UpdateConfirmListener(UpdateListener updateListener, DownRequest request) {
        this.parent = updateListener;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 强制重新下载：删掉旧文件，移回下载列表
        request.progress = 0;
        request.URL = null;
        request.downStatus = 1;
        DownManager.getInstance().getFinishedRequests().remove(request);
        new File(DownManager.getInstance().getDownPath(request.APPID)).delete();
        DownManager.getInstance().loadData(parent.adapter.context, request);
        ((DownloadActivity) parent.adapter.context).updateUI();
    }
}

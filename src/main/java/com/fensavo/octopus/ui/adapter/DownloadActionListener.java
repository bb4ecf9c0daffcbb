/*
 * Handles a tap on a download row's status button. It first requires external storage, then acts
 * on the request's current downStatus: it starts or restarts the download through the DownManager
 * singleton, asks the manager to abort a running one, or opens or installs the finished package
 * through PackageUtils. The shared DownRequest fields are changed in place before the manager is
 * called. Finally it asks the owning DownloadAdapter to redraw the same button from the new
 * status.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.PackageUtils;

// 下载请求控制按钮监听器
class DownloadActionListener implements View.OnClickListener {

    // 下载请求
    private final DownRequest request;
    // 下载行保存句柄
    private final DownloadAdapter.DownloadHolder holder;
    // 下载列表适配器
    final DownloadAdapter adapter;

    /**
     * @param adapter 下载列表适配器
     * @param request 下载请求
     * @param holder 下载行保存句柄
     */
    DownloadActionListener(DownloadAdapter adapter, final DownRequest request,
            DownloadAdapter.DownloadHolder holder) {
        // Request and holder stay fixed for this listener. A recycled row gets a new listener from
        // getView, so a tap acts on the request last drawn into that row.
        this.request = request;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // 有SDCard才能下载
        if (!CommonUtils.isSDCardEnable()) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.down_no_sd),
                    Toast.LENGTH_SHORT).show();
            // Returning here also skips the button refresh at the end, so the status shown stays
            // as it was.
            return;
        }

        // Statuses -1, 0 and 3 are set to 1 with isAbort cleared before loadData, so the manager
        // receives an active request. Any value not listed does nothing here, but the button is
        // still refreshed below.
        switch (request.downStatus) {
            case Constants.DOWN_CLICK: // 未下载
            case Constants.DOWN_PAUSE: // 用户关闭
                request.downStatus = Constants.DOWN_DOWNING;
                request.isAbort = false;
                // 重新开始下载
                DownManager.getInstance().loadData(request);
                break;
            case Constants.DOWN_WAIT: // 等待下载，不能操作该按钮
                break;
            case Constants.DOWN_ERROR: // 下载出错
                request.isAbort = false;
                request.downStatus = Constants.DOWN_DOWNING;
                // 重新下载
                DownManager.getInstance().loadData(request);
                break;
            case Constants.DOWN_DOWNING:
                if (!request.isAbort) {
                    // isAbort is set before abortRequest, so a second tap while it is still set
                    // does not abort again. downStatus is not changed here, so the refresh below
                    // still draws the pause button.
                    request.isAbort = true;
                    // 提醒下载列表中有请求暂停
                    DownManager.getInstance().abortRequest(request);
                }
                break;
            case Constants.DOWN_COMPLETE: // 完成下载
                // 已安装
                if (PackageUtils.isInstalled(adapter.context, request.PACKAGE_NAME)) {
                    String apkPath = DownManager.getInstance().getDownPath(request.APPID);
                    // 待安装版本号
                    String downVerStr = PackageUtils.getVersionByPath(adapter.context, apkPath);
                    // 已安装版本号
                    String installVerStr =
                            PackageUtils.getVersion(adapter.context, request.PACKAGE_NAME);
                    // A result of zero or less opens the installed app. A newer download falls
                    // through to the install step below, and so does a package that is not
                    // installed.
                    if (PackageUtils.compareVersion(downVerStr, installVerStr) <= 0) {
                        PackageUtils.openApp(adapter.context, request.PACKAGE_NAME);
                        break;
                    }
                }
                // 安装
                String apkPath = DownManager.getInstance().getDownPath(request.APPID);
                PackageUtils.setupApp(adapter.context, apkPath);
                break;
        }
        adapter.updateStatusButton(request, holder.status);
    }
}

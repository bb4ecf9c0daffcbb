/*
 * Starts uninstalling the package named by the row's request, through PackageUtils.uninstallApp
 * with the adapter's context. It does not change the request or refresh the list itself.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;

import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.util.PackageUtils;

// 卸载按钮监听器
class UninstallListener implements View.OnClickListener {

    // 下载请求
    private final DownRequest request;
    // 下载列表适配器
    final DownloadAdapter adapter;

    /**
     * @param adapter 下载列表适配器
     * @param request 下载请求
     */
    UninstallListener(DownloadAdapter adapter, DownRequest request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        PackageUtils.uninstallApp(adapter.context, request.PACKAGE_NAME);
    }
}

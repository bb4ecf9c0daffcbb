/*
 * Asks for confirmation before re-downloading an update. The tap shows an alert with the update
 * prompt through the adapter's context, which must be a BaseActivity. UpdateConfirmListener
 * handles the confirm button and DialogDismissListener the dismissal, and both receive this
 * listener so they can reach the adapter.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.ui.activity.BaseActivity;

// 更新事件监听器
class UpdateListener implements View.OnClickListener {

    // 下载请求
    private final DownRequest request;
    // 下载列表适配器
    final DownloadAdapter adapter;

    /**
     * @param adapter 下载列表适配器
     * @param request 下载请求
     */
    UpdateListener(DownloadAdapter adapter, DownRequest request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) adapter.context).showAlertDialog(
                adapter.context.getString(R.string.down_update_request),
                new UpdateConfirmListener(this, request), new DialogDismissListener(this));
    }
}

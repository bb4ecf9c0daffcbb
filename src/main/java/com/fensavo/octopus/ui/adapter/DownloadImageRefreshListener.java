/*
 * Receives icon loads started by DownloadAdapter.getView. When a bitmap arrives it calls
 * notifyDataSetChanged, so the rows rebind and look up the image again. A null result triggers no
 * redraw.
 */
package com.fensavo.octopus.ui.adapter;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

// 下载列表适配器图片刷新监听器
class DownloadImageRefreshListener implements ImageLoader.ImageCallback {

    // 下载列表适配器
    final DownloadAdapter adapter;

    /**
     * @param adapter 下载列表适配器
     */
    DownloadImageRefreshListener(DownloadAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void imageCallback(Bitmap bitmap) {
        // 如果图片不为空，就刷新下载任务列表
        if (bitmap != null) {
            // 重新加载界面数据
            adapter.notifyDataSetChanged();
        }
    }
}

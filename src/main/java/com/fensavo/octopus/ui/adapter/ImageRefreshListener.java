/*
 * Callback for image loads made for PublishTaskAdapter. A non-null bitmap makes it call
 * notifyDataSetChanged so the list rebinds and can show the image. A null result leaves the list
 * unchanged.
 */
package com.fensavo.octopus.ui.adapter;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

/**
 * [Description] 发布任务适配器中图片刷新监听器
 *
 */
class ImageRefreshListener implements ImageLoader.ImageCallback {

    // 发布任务适配器
    final PublishTaskAdapter adapter;

    /**
     * @param adapter 发布任务适配器
     */
    ImageRefreshListener(PublishTaskAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void imageCallback(Bitmap bitmap) {
        // 如果图片不为空，就刷新列表
        if (bitmap != null) {
            // 重新加载界面数据
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Toggles which download row is expanded. A header tap stores this row's position in the adapter's
 * selectedPosition, or -1 if that row was already selected, then redraws the list. For example,
 * taps on rows 2, 2 and 5 leave 2, then -1, then 5.
 */
package com.fensavo.octopus.ui.adapter;

import android.view.View;

// 下载请求扩展按钮监听器
class DownloadExpandListener implements View.OnClickListener {

    // 下载项的标记
    private final int position;
    // 下载适配器
    final DownloadAdapter adapter;
    /**
     * @param adapter 下载列表适配器
     * @param position 下载项的标记
     */
    DownloadExpandListener(DownloadAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 显示或隐藏弹出布局
        if (position != adapter.selectedPosition) {
            adapter.selectedPosition = position;
        } else {
            adapter.selectedPosition = -1;
        }
        // 重新加载下载列表
        adapter.notifyDataSetChanged();
    }
}

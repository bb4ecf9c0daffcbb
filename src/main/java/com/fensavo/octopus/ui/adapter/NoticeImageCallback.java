/*
 * Completion callback for notice icon downloads. A non-null bitmap makes the adapter redraw its
 * rows, and a null one is ignored, leaving the placeholder.
 */
package com.fensavo.octopus.ui.adapter;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class NoticeImageCallback implements ImageLoader.ImageCallback {

	final ExchangeNoticeAdapter adapter;

	NoticeImageCallback(ExchangeNoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void imageCallback(Bitmap icon) {
		if (icon != null) {
			// 下载图片成功后通知adapter更新
			adapter.notifyDataSetChanged();
		}
	}

}

/*
 * Completion callback for gallery image downloads. A non-null bitmap triggers notifyDataSetChanged
 * so the gallery redraws, and a null one is ignored, leaving the placeholder.
 */
package com.fensavo.octopus.ui.adapter;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class GalleryImageCallback implements ImageLoader.ImageCallback {

	final GalleryImageAdapter adapter;

	GalleryImageCallback(GalleryImageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void imageCallback(Bitmap cacheimg) {
		if (cacheimg != null) {
			// 下载图片成功后通知adapter更新
			adapter.notifyDataSetChanged();
		}
	}

}

/*
 * Asks the owning LatestTaskAdapter to redraw its rows once an icon load finishes with a non-null
 * bitmap.
 */
package com.fensavo.octopus.ui.adapter;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class AdapterImageCallback implements ImageLoader.ImageCallback {
	final LatestTaskAdapter adapter;

	AdapterImageCallback(LatestTaskAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void imageCallback(Bitmap bm) {
		if(bm!=null){
			adapter.notifyDataSetChanged();
		}
	}
}

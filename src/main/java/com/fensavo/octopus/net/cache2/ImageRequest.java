/*
 * One load: URL and callback set at creation, bitmap filled by a loader thread.
 */
package com.fensavo.octopus.net.cache2;

import android.graphics.Bitmap;

public class ImageRequest {
	public Bitmap bitmap;
	public ImageLoader.ImageCallback callback;
	public String url;
	
	public ImageRequest(ImageLoader.ImageCallback callback, String url) {
		this.callback = callback;
		this.url = url;
	}
}

/*
 * Puts a loaded avatar bitmap into the wealth widget's user icon; a null bitmap is ignored, so the
 * icon keeps the image it already showed.
 */
package com.fensavo.octopus.ui.widget;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

/**
 * 加载用户头像
 */
class MyWealthImageCallback implements ImageLoader.ImageCallback {
	final MyWealthWidget myWealthWidget;
	
	MyWealthImageCallback(MyWealthWidget myWealthWidget) {
		this.myWealthWidget = myWealthWidget;
	}

	@Override
	public void imageCallback(Bitmap bitmap) {
		if (bitmap != null) {
            myWealthWidget.userIcon.setImageBitmap(bitmap);
        }
	}
}

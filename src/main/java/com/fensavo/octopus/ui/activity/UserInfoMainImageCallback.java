/*
 * Image loader callback that sets the loaded bitmap on the main user info screen's level image
 * view, skipping a null bitmap.
 */
package com.fensavo.octopus.ui.activity;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class UserInfoMainImageCallback implements ImageLoader.ImageCallback {
	UserInfoMainImageCallback(UserInfoMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void imageCallback(Bitmap bitmap) {
		if(bitmap != null)
			activity.levelImageView.setImageBitmap(bitmap);
	}
	
	final UserInfoMainActivity activity;
}

/*
 * Image loader callback that shows the loaded bitmap in the activity's level image view and
 * ignores a null bitmap, keeping the previous image.
 */
package com.fensavo.octopus.ui.activity;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class UserInfoImageCallback implements ImageLoader.ImageCallback {
    UserInfoImageCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void imageCallback(Bitmap bitmap) {
        if (bitmap != null)
            activity.levelImageView.setImageBitmap(bitmap);
    }

    final UserInfoActivity activity;
}

/*
 * Image loader callback that puts the loaded bitmap into the activity's head image view; a null
 * bitmap leaves the current image unchanged.
 */
package com.fensavo.octopus.ui.activity;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class Tab1ImageCallback implements ImageLoader.ImageCallback {
    Tab1ImageCallback(Tab1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void imageCallback(Bitmap bitmap) {
        if (bitmap != null) {
            activity.headImage.setImageBitmap(bitmap);
        }
    }

    final Tab1Activity activity;
}

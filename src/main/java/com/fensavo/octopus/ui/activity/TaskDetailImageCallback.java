/*
 * Receives the bitmap from an ImageLoader request and places it in the stored ImageView. A null
 * bitmap leaves the view's current image untouched.
 */
package com.fensavo.octopus.ui.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fensavo.octopus.net.cache2.ImageLoader;

class TaskDetailImageCallback implements ImageLoader.ImageCallback{


	private final ImageView imageView;
	final TaskDetail taskDetail;
	
	TaskDetailImageCallback(TaskDetail taskDetail,ImageView imageView) {
		this.taskDetail = taskDetail;
		this.imageView = imageView;
	}

	@Override
	public void imageCallback(Bitmap image) {
		if (image != null) {
			imageView.setImageBitmap(image);			
		}
	}
}

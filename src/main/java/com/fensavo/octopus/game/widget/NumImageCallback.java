/*
 * Receives a bitmap from the image loader and, when one arrives, shows it in the room view's
 * myIcon; a null bitmap leaves the icon unchanged.
 */
package com.fensavo.octopus.game.widget;

import android.graphics.Bitmap;

import com.fensavo.octopus.net.cache2.ImageLoader;

class NumImageCallback implements ImageLoader.ImageCallback
{
	final RockScissorsRoomView	owner;

	NumImageCallback(RockScissorsRoomView rockScissorsRoomView)
	{
		owner = rockScissorsRoomView;
	}

	@Override
	public void imageCallback(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			owner.myIcon.setImageBitmap(bitmap);
		}
	}
}

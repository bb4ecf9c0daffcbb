/*
 * Shrinks encoded image bytes to fit within a maximum width and height. getImageThumbnail reads
 * only the bounds first and derives a decode sample size from them. If the decoded bitmap is still
 * larger than the limits, ThumbnailUtils makes the final thumbnail. getImageThumbnailBytes
 * re-encodes that result as JPEG at quality 100 and recycles the bitmap.
 */
package com.fensavo.octopus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.FloatMath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * 生成图片的缩略图
	 * 
	 * @param imageData
	 *            : 图片数据
	 * @param maxWidth
	 *            : 图片宽度的最大值
	 * @param maxHeight
	 *            : 图片高度的最大值
	 * @return
	 */
	public static final Bitmap getImageThumbnail(byte[] imageData,
			int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		options.inJustDecodeBounds = false;

		// 如果图片的尺寸超过了给出的最大尺寸，就需要把它程序缩小多少
		int srcHeight = options.outHeight;
		int srcWidth = options.outWidth;
		int widthRatio = (int) FloatMath.ceil((float) srcWidth / (float) maxWidth);
		int heightRatio = (int) FloatMath
				.ceil((float) srcHeight / (float) maxHeight);
		// 取较小的比例作为采样率
		int widthHeightRatio = widthRatio >= heightRatio ? heightRatio
				: widthRatio;

		// The smaller ratio can leave one side over its limit. For example, 1000x500 into 200x200
		// gives ratios 5 and 3, so the sample is 3; the decoder rounds it down to a power of two
		// (2), giving 500x250. A ratio of 0 or less, as when the bounds could not be read, falls
		// back to 1.
		options.inSampleSize = widthHeightRatio > 0 ? widthHeightRatio : 1;
		Bitmap tempBitmap = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length, options);
		Bitmap thumbnail = tempBitmap;
		// After the second decode, outWidth and outHeight hold the sampled size, so this tests the
		// decoded bitmap.
		if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
			if (tempBitmap.getWidth() > maxWidth
					|| tempBitmap.getHeight() > maxHeight) {
				int width = tempBitmap.getWidth();
				int height = tempBitmap.getHeight();
				int newWidth = width < maxWidth ? width : maxWidth;
				int newHeight = height < maxHeight ? height : maxHeight;
				// extractThumbnail scales and centre-crops to exactly newWidth x newHeight;
				// OPTIONS_RECYCLE_INPUT recycles tempBitmap when a new bitmap is produced. In the
				// 500x250 example the result is a 200x200 centre crop.
				thumbnail = ThumbnailUtils.extractThumbnail(tempBitmap,
						newWidth, newHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} else {
				thumbnail = tempBitmap;
			}
		}
		return thumbnail;
	}

	public static final byte[] getImageThumbnailBytes(byte[] b, int maxWidth,
			int maxHeight) {
		byte[] thumbnail = null;
		try {
			Bitmap temp = getImageThumbnail(b, maxWidth, maxHeight);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			temp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			thumbnail = out.toByteArray();
			out.close();
			// Recycled here because the caller receives only the encoded bytes.
			temp.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return thumbnail;
	}
}

/*
 * Supplies Gallery items, one ImageView per image path. New views are built in code at a fixed
 * size taken from dimension resources, stretched to fill, with a holder stored as the tag. Each
 * path is turned into a url, and a cached bitmap is shown at once. Otherwise a placeholder is
 * shown and ImageLoader fetches the image, and GalleryImageCallback then asks the adapter to
 * redraw.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {
	private Context context = null;
	private List<String> imageUrls;

	static class GalleryImageHolder {
		private ImageView imageView;
	}

	public GalleryImageAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Ids equal positions.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = imageUrls.get(position);
		GalleryImageHolder holder;
		if (convertView == null) {
			convertView = new ImageView(context);
			// Width and height come from dip_200 and dip_300, converted to pixels and truncated to
			// int.
			convertView.setLayoutParams(new Gallery.LayoutParams(
			// 设置外观
					(int) context.getResources().getDimension(R.dimen.dip_200),
					(int) context.getResources().getDimension(R.dimen.dip_300)));

			holder = new GalleryImageHolder();
			holder.imageView = (ImageView) convertView;
			// FIT_XY stretches each image to fill the whole cell, ignoring its aspect ratio.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);

		} else {
			holder = (GalleryImageHolder) convertView.getTag();
		}

		// The same string serves as the cache key and as the download address.
		String url = "http://download.example:8083/upload" + item;

		Bitmap cacheimg = ImageCache.getImage(url);
		if (cacheimg != null) {
			holder.imageView.setImageBitmap(cacheimg);
		} else {

			// The placeholder replaces any image left in a recycled view while the real one loads.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.zr_56_2));

			ImageLoader.getInstance().loadBitmap(url,
					new GalleryImageCallback(this));
		}

		return convertView;
	}

}

/*
 * Feeds a list view with exchange notices, one row each, showing an icon, the description and the
 * exchange date. getView reuses recycled rows through a holder cached in the view tag, then fills
 * it from the notice at that position. Icons come from ImageCache when present. Otherwise a
 * placeholder is shown and ImageLoader fetches the icon, and NoticeImageCallback calls
 * notifyDataSetChanged so getView runs again and checks the cache once more. The notice list is
 * held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.ExchangeNotice;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;

import java.util.List;

public class ExchangeNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ExchangeNotice> notices;
	private Context context;

	public ExchangeNoticeAdapter(Context context,List<ExchangeNotice> notices) {
		this.context = context;
		this.notices = notices;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay tied to a notice when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ExchangeNoticeHolder holder;
		final ExchangeNotice notice = notices.get(position);

		// Only a fresh row is inflated and searched for its child views. Recycled rows get the
		// holder back from getTag, which is why setTag must run on creation.
		if (convertView == null) {
			holder = new ExchangeNoticeHolder();
			convertView = inflater.inflate(R.layout.adpter_exchange_notice_listview_item, null);

			holder.iv_exchange_notice_icon = (ImageView) convertView
					.findViewById(R.id.iv_exchange_notice_icon);
			holder.tv_exchange_notice_msg = (TextView) convertView
					.findViewById(R.id.tv_exchange_notice_msg);
			holder.tv_exchange_notice_time = (TextView) convertView
					.findViewById(R.id.tv_exchange_notice_time);
			holder.linear_exchange_notice_item = (LinearLayout) convertView
					.findViewById(R.id.linear_exchange_notice_item);

			convertView.setTag(holder);
		} else {
			holder = (ExchangeNoticeHolder) convertView.getTag();
		}

		// 加载异步图片
		String url = "http://download.example:8083/upload" + notice.iconURL;

		// The same url string is used as the cache key here and as the download address below.
		Bitmap cacheIcon = ImageCache.getImage(url);

		if (cacheIcon != null) {
			holder.iv_exchange_notice_icon.setImageBitmap(cacheIcon);
		} else {
			// The placeholder goes in before the load starts, so a recycled row never keeps the
			// previous notice's icon while the new one downloads.
			holder.iv_exchange_notice_icon
					.setImageResource(R.drawable.no_img_task_92_92);
			//此图片尺寸为92*92
			ImageLoader.getInstance().loadBitmap(url,
					new NoticeImageCallback(this));
		}

		holder.tv_exchange_notice_msg.setText(notice.description);
		// Each '-' becomes '.', so a value like "a-b-c" shows as "a.b.c". exchangeDate must be
		// non-null, since replace is called on it.
		holder.tv_exchange_notice_time.setText(notice.exchangeDate.replace("-",
				"."));

		// Status 3 gets opaque grey text (0xff5b5b5b) and one background. Status 2 or 4 gets
		// opaque red text (0xffce4040) and another background.
		if (notice.status == 3) {
			holder.tv_exchange_notice_msg
					.setTextColor(0xff5b5b5b);
			convertView.setBackgroundResource(R.drawable.bg_1_1_07);
		} else if (notice.status == 2 || notice.status == 4) {
			holder.tv_exchange_notice_msg
					.setTextColor(0xffce4040);
			convertView.setBackgroundResource(R.drawable.bg_1_1_05);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so findViewById runs only once
	 * per inflated row.
	 */
	private static class ExchangeNoticeHolder {
		public ImageView iv_exchange_notice_icon;
		public TextView tv_exchange_notice_msg;
		public TextView tv_exchange_notice_time;
		public LinearLayout linear_exchange_notice_item;
	}
}

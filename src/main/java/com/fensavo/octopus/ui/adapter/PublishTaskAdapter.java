/*
 * Binds PublisTask beans to task rows that show an icon, name, description and a state area whose
 * look depends on the task. A row with stages left, at least one stage done and a stored alarm
 * that haveTime accepts shows the experience panel with that stage's gold; every other row shows
 * the share panel. An installed or already finished task gets the "推荐" share style and is marked
 * finished, while any other task shows its gold. Icons use the same cache, placeholder tag and
 * scroll-gated loading as the latest-task list, and both state areas get listeners that open the
 * task detail or the share dialog.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.cache.AlarmDao;
import com.fensavo.octopus.net.bean.AlarmBean;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.util.PackageUtils;

import java.util.List;

public class PublishTaskAdapter extends BaseAdapter {
	Context context;

	private LayoutInflater mInflater;
	private List<PublisTask> beans;
	/**
	 * Set while the list flings or is dragged; setImages starts no downloads then.
	 */
	private boolean isScrolling = false;
	/**
	 * Holds the icon path of the row bound last and is overwritten on every getView call.
	 */
	private String iconUrl;

	public PublishTaskAdapter(Context context, List<PublisTask> beans) {
		this.beans = beans;
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final PublisTask pubTask = beans.get(position);
		final PublishTaskViewHolder viewHolder;
		View row;
		if (convertView == null) {
			row = mInflater.inflate(R.layout.ui_guide_tab1_item, null);
			viewHolder = new PublishTaskViewHolder();
			viewHolder.experienceView = row.findViewById(R.id.experience);
			viewHolder.experienceTimeView = (TextView)row.findViewById(R.id.experienceTime);
			viewHolder.stateLayout = (LinearLayout) row.findViewById(R.id.layout_state);
			viewHolder.jianLayout = (RelativeLayout) row
					.findViewById(R.id.tab_jian);
			viewHolder.appNameView = (TextView) row
					.findViewById(R.id.tab_appName);
			viewHolder.synopsisView = (TextView) row
					.findViewById(R.id.tab_synopsis);
			viewHolder.imageView = (ImageView) row.findViewById(R.id.tab_img);
			viewHolder.backgroundLayout = (LinearLayout) row
					.findViewById(R.id.Layout_bg);
			viewHolder.shareUpLayout = (LinearLayout)row.findViewById(R.id.share_up);
			row.setTag(viewHolder);
		} else {
			row = convertView;
			viewHolder = (PublishTaskViewHolder) row.getTag();
		}
		// needshare is true when the task has stages and not all are done: with 3 stages,
		// activeTimes 1 gives true and activeTimes 3 gives false. It decides whether the listeners
		// pass the whole task to TaskDetail.
		boolean needshare = (pubTask.list.size() != 0 && pubTask.activeTimes < pubTask.list.size());
		boolean needOpenTimes;
		// Adds activeTimes != 0, so a task with no stage done never shows the experience panel;
		// with 3 stages, only activeTimes 1 or 2 qualify.
		if(pubTask.list.size() != 0 && pubTask.activeTimes < pubTask.list.size() && pubTask.activeTimes != 0){
			needOpenTimes = true;
		}else{
			needOpenTimes = false;
		}
		// 根据时间显示二种状态栏
		if(needOpenTimes){
			// An app with no stored alarm, or one that haveTime rejects, falls back to the share
			// panel.
			AlarmDao alarmDao = AlarmDao.newDBAlarm(context);
			AlarmBean alarmbean = alarmDao.get(pubTask.appId);
			if(alarmbean!=null&&alarmbean.haveTime()){
				needOpenTimes = true;
			}else{
				needOpenTimes = false;
			}
		}
		
		
		// Both panels hold views with the same ids, so stateView and stateStringView are looked up
		// again on each bind to point into the visible panel.
		if (needOpenTimes) {
			viewHolder.shareUpLayout.setVisibility(View.GONE);
			viewHolder.experienceView.setVisibility(View.VISIBLE);
			viewHolder.stateView = (TextView)viewHolder.experienceView.findViewById(R.id.tab_state);
			viewHolder.stateStringView = (TextView)viewHolder.experienceView.findViewById(R.id.tab_stateString);
		} else {
			viewHolder.shareUpLayout.setVisibility(View.VISIBLE);
			viewHolder.experienceView.setVisibility(View.GONE);
			viewHolder.stateView = (TextView)(viewHolder.shareUpLayout).findViewById(R.id.tab_state);
			viewHolder.stateStringView = (TextView)(viewHolder.shareUpLayout).findViewById(R.id.tab_stateString);
		}
		// 加载图片
		iconUrl = pubTask.iconUrl;
		// iconUrl is appended as is to a fixed upload base.
		String imgUrl = "http://download.tasks.example:8083/upload" + iconUrl;

		// needTop only toggles the jian badge, VISIBLE or INVISIBLE (which keeps its space); the
		// installed and not-installed branches below match in both cases.
		if (pubTask.needTop) {
			viewHolder.jianLayout.setVisibility(View.VISIBLE);
			// Installed or finished tasks show grey small text, the share background and the share
			// label; the gold text set first is replaced at once by "推荐", the text
			// PublishTaskClickListener checks to pick the share dialog.
			if (PackageUtils.isInstalled(context, pubTask.packageName)||pubTask.isfinished) {// 安装
				/**设置金币信息*/
				viewHolder.stateView.setText(pubTask.taskGold);
				/**设置名称名称*/
				viewHolder.appNameView.setText(pubTask.taskName);
				/**设置描述信息*/
				viewHolder.synopsisView.setText(pubTask.description);
				viewHolder.synopsisView.setTextColor(context.getResources().getColor(R.color.text_grey));
				
				viewHolder.stateView.setText("推荐");
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_grey));
				viewHolder.stateView.setTextSize(14);
				viewHolder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_share));
				viewHolder.stateStringView.setText("分享");
				// 设置图片
				setImages(viewHolder.imageView, imgUrl);
				// Once marked finished, later binds keep the share look even if the package is
				// removed.
				pubTask.isfinished = true;
			} else {
				viewHolder.jianLayout.setVisibility(View.VISIBLE);
				/**设置金币信息*/
				viewHolder.stateView.setText(pubTask.taskGold);
				/**设置名称名称*/
				viewHolder.appNameView.setText(pubTask.taskName);
				/**设置描述信息*/
				viewHolder.synopsisView.setText(pubTask.description);
				viewHolder.synopsisView.setTextColor(context.getResources().getColor(R.color.text_grey));
				/**设置金币信息*/
				viewHolder.stateStringView.setText(context.getString(R.string.gold));
				// Gold style: a large gold-coloured amount, where setTextSize(float) takes scaled
				// pixels.
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gold_col));
				viewHolder.stateView.setTextSize(20);
				// A fully transparent colour. It clears the share background a recycled row
				// may still carry.
				viewHolder.backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				
				// 设置图片
				setImages(viewHolder.imageView, imgUrl);
			}
		} else {
			viewHolder.jianLayout.setVisibility(View.INVISIBLE);
			if (PackageUtils.isInstalled(context, pubTask.packageName)||pubTask.isfinished) {// 安装
				/**设置金币信息*/
				viewHolder.stateView.setText(pubTask.taskGold);
				/**设置名称名称*/
				viewHolder.appNameView.setText(pubTask.taskName);
				/**设置描述信息*/
				viewHolder.synopsisView.setText(pubTask.description);
				viewHolder.synopsisView.setTextColor(context.getResources().getColor(R.color.text_grey));
				
				viewHolder.stateView.setText("推荐");
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.text_grey));
				viewHolder.stateView.setTextSize(14);
				viewHolder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_share));
				viewHolder.stateStringView.setText("分享");
				// 设置图片
				setImages(viewHolder.imageView, imgUrl);
				pubTask.isfinished = true;
			} else {
				/**设置金币信息*/
				viewHolder.stateView.setText(pubTask.taskGold);
				/**设置名称名称*/
				viewHolder.appNameView.setText(pubTask.taskName);
				/**设置描述信息*/
				viewHolder.synopsisView.setText(pubTask.description);
				viewHolder.synopsisView.setTextColor(context.getResources().getColor(R.color.text_grey));
				/**设置金币信息*/
				viewHolder.stateStringView.setText(context.getString(R.string.gold));
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gold_col));
				viewHolder.stateView.setTextSize(20);
				viewHolder.backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				// 设置图片
				setImages(viewHolder.imageView, imgUrl);
			}
		}
		// Resets the state area to white, undoing a pressed colour PublishTaskTouchListener may
		// have left on a recycled row.
		viewHolder.stateLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
		// Fresh listeners on each bind tie the row's views to the current task and its needshare
		// value.
		viewHolder.stateLayout.setOnTouchListener(new PublishTaskTouchListener(this, viewHolder, pubTask, needshare));
		
		viewHolder.shareUpLayout.setOnClickListener(new PublishTaskClickListener(this, viewHolder, pubTask, needshare));
		// The alarm is read again here; when it still passes, the experience text wraps the period
		// of stage activeTimes in two fixed pieces.
		if(needOpenTimes){
			AlarmDao alarmDao = AlarmDao.newDBAlarm(context);
			AlarmBean alarmbean = alarmDao.get(pubTask.appId);
			if(alarmbean!=null&&alarmbean.haveTime()){
				viewHolder.experienceTimeView.setText("体验"+(pubTask.list.get((pubTask.activeTimes)).period)+"秒获");
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gold_col));
				viewHolder.stateView.setTextSize(20);
				// Overrides the state texts with stage data: the period and the gold of the due
				// stage activeTimes. needOpenTimes guarantees activeTimes < list.size(), so the
				// index is in range. For example, activeTimes 1 shows list.get(1).goldNum.
				viewHolder.stateView.setText(new StringBuilder().append(pubTask.list.get((pubTask.activeTimes)).goldNum).toString());
				viewHolder.stateStringView.setText("金币");
			}
		}
		return row;
	}

	/**
	 * Pass the list's new scroll state here; when scrolling stops it retries each visible icon
	 * still tagged with a URL.
	 */
	public void loadImage(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isScrolling = false;
			// 绘制可见项x
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			// A non-null tag means the icon still shows the placeholder, and setImages then shows
			// a cached bitmap or starts the load.
			for (int i = 0; i < count; i++) {
				ViewGroup v = (ViewGroup) view.getChildAt(i);
				ImageView img = (ImageView) v.findViewById(R.id.tab_img);
				if (img != null && img.getTag() != null) {
					setImages(img, img.getTag().toString());
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScrolling = true;
			break;
		}

	}

	/**
	 * Tag rule: null after a cache hit, the URL while the placeholder shows, so loadImage can find
	 * icons still to load.
	 */
	public void setImages(ImageView imgView, String url) {
		Bitmap cacheImg = ImageCache.getImage(url);
		if (cacheImg != null) {
			imgView.setImageBitmap(cacheImg);
			imgView.setTag(null);
		} else {
			imgView.setImageResource(R.drawable.no_img_task_71_71);
			imgView.setTag(url);
			if (!isScrolling) {
				ImageLoader.getInstance().loadBitmap(url, new ImageRefreshListener(
						PublishTaskAdapter.this));
			}
		}
	}

	// 缓存holder
	final class PublishTaskViewHolder {
		/**
		 * Container of the experience panel, shown only when needOpenTimes holds.
		 */
		private View experienceView;
		private TextView experienceTimeView;
		/**
		 * Package-visible, like stateView, for the touch and click listeners.
		 */
		LinearLayout stateLayout;
		private RelativeLayout jianLayout;
		private TextView appNameView;
		private TextView synopsisView;
		/**
		 * Repointed on each bind to the state text inside whichever panel is visible.
		 */
		TextView stateView;
		private TextView stateStringView;
		private ImageView imageView;
		private LinearLayout backgroundLayout;
		private LinearLayout shareUpLayout;

		private PublishTaskViewHolder() {}
	}
}

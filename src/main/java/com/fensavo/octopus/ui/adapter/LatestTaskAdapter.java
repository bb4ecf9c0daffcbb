/*
 * Binds a list of LatestTask beans to recycled list rows, filling each row's texts, a type label,
 * a dotted creation date and an icon. Icons come from ImageCache when present. Otherwise a
 * placeholder is shown, the URL is kept as the ImageView tag, and ImageLoader is asked to fetch it
 * unless the list is scrolling. loadImage has to be fed the list's scroll states: it tracks the
 * scrolling flag and, when scrolling stops, retries each visible icon whose tag still holds a URL.
 * A LatestTaskTouchListener on each row handles the press highlight and opening the task detail.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.LatestTask;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;

import java.util.List;

public class LatestTaskAdapter extends BaseAdapter{
	/**
	 * Package-visible so the touch listener can start activities through it.
	 */
	Context context;	
	
	private LayoutInflater mInflater;
	private List<LatestTask> tasks;
	/**
	 * True while the list flings or is dragged, and setImages then shows placeholders without
	 * starting downloads.
	 */
	private boolean isScrolling = false;
	public LatestTaskAdapter(Context context ,List<LatestTask> tasks){
		this.context = context;
			
		this.tasks = tasks;
		this.mInflater = LayoutInflater.from(context);
	}
	
	
	

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//in order to work with ListView we need to override this method.
		final LatestTask bean = tasks.get(position);
		
		// A row is inflated only when no recycled view is offered, and the holder kept in its tag
		// spares repeated findViewById calls on reuse.
		LatestTaskViewHolder holder = null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.adapter_mcenter_listview_item, null);
			holder  = new LatestTaskViewHolder();
	    	holder.iv_latesttask_app_icon = (ImageView)convertView.findViewById(R.id.iv_latesttask_app_icon);//图片
	    	holder.tv_latesttask_app_Name = (TextView) convertView.findViewById(R.id.tv_latesttask_app_Name);//应用名称
	    	holder.tv_latesttask_app_about = (TextView) convertView.findViewById(R.id.tv_latesttask_app_about);//应用描述
	    	holder.tv_latesttask_app_task_time = (TextView) convertView.findViewById(R.id.tv_latesttask_app_time);//任务时间
	    	holder.tv_latesttask_app_gold = (TextView)convertView.findViewById(R.id.tv_latesttask_app_gold);//任务金币
	    	holder.tv_latesttask_app_type = (TextView)convertView.findViewById(R.id.tv_latesttask_app_type);//任务类型
	    	holder.linear_task_item = (LinearLayout)convertView.findViewById(R.id.linear_task_item);
	    	convertView.setTag(holder);
		}else{
			holder  = (LatestTaskViewHolder)convertView.getTag();
		}
		
		/**设置名称名称*/
		holder.tv_latesttask_app_Name.setText(bean.taskName);
		/**设置描述信息*/
		holder.tv_latesttask_app_about.setText(bean.description);
		/**设置金币信息*/
		holder.tv_latesttask_app_gold.setText(bean.taskGold);
		/**设置任务类型*/
		// Cleared first: an empty finishCondition or one other than 0, 1 and 2 shows no label.
		holder.tv_latesttask_app_type.setText("");
		if(bean.finishCondition!=null&&!bean.finishCondition.equals("")){
			// finishCondition must be an integer string, or parseInt throws NumberFormatException.
			switch (Integer.parseInt(bean.finishCondition)) {
			case Constants.FINISH_CONDITION_DOWN:
				holder.tv_latesttask_app_type.setText("下载类型");
				break;
			case Constants.FINISH_CONDITION_INSTALL:
				holder.tv_latesttask_app_type.setText("安装类型");
				break;
			case Constants.FINISH_CONDITION_USE:
				holder.tv_latesttask_app_type.setText("激活类型");
				break;
			}
		}

		// Restores the normal background, since a recycled row may still show the pressed one set
		// by the touch listener.
		holder.linear_task_item.setBackgroundResource(R.drawable.bg_1_1_07);
		/**设置创建时间信息*/
		String arr[] = bean.createDate.split("-");
		String stringTaskTime = arr[0]+"."+arr[1]+"."+arr[2];
		holder.tv_latesttask_app_task_time.setText(stringTaskTime);
		//设置图片
		String imgUrl = "http://download.tasks.example:8083/upload" + bean.iconUrl;
		setImages(holder.iv_latesttask_app_icon,imgUrl);
		convertView.setLongClickable(true);
		
		// A new listener is attached on every bind so it holds this row's current bean, not the
		// one the recycled view showed before.
		convertView.setOnTouchListener(new LatestTaskTouchListener(this, holder, bean));
		return convertView;

	}
	
	/**
	 * FLING and TOUCH_SCROLL both count as scrolling; only IDLE clears the flag and triggers the
	 * retry of visible icons.
	 */
	public void loadImage(AbsListView view,int scrollState){
		switch (scrollState)
		{
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScrolling=true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isScrolling=false;
			//绘制可见项x
			int first=view.getFirstVisiblePosition();
			int count=view.getChildCount();
			// A non-null tag marks an icon still showing the placeholder, and re-running setImages
			// now that isScrolling is false either shows the cached bitmap or starts the load.
			for(int i=0;i<count;i++){
				ViewGroup  v = (ViewGroup) view.getChildAt(i);
				ImageView img = (ImageView)v.findViewById(R.id.iv_latesttask_app_icon);
				if(img!=null&&img.getTag()!=null){
					setImages(img,img.getTag().toString());
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScrolling=true;
			break;
		}
		
	}
	
	/**
	 * Tag rule: null after a cache hit, the URL while the placeholder shows. On success the
	 * callback calls notifyDataSetChanged, which re-runs getView and so setImages for the visible
	 * rows.
	 */
	public void setImages(ImageView imgView,String url){
		Bitmap cacheImg=ImageCache.getImage(url);
		if(cacheImg!=null){
			imgView.setImageBitmap(cacheImg);
			imgView.setTag(null);
		}else{
			imgView.setImageResource(R.drawable.no_img_task_92_92);
			imgView.setTag(url);
			if(!isScrolling){
				ImageLoader.getInstance().loadBitmap(url,new AdapterImageCallback(this));
			}
		}
	}
	//缓存holder
    static class LatestTaskViewHolder{
    	public ImageView iv_latesttask_app_icon;     //Logo 
    	public TextView tv_latesttask_app_Name;	 //名字
    	public TextView tv_latesttask_app_about;	 //关于
    	public TextView tv_latesttask_app_task_time;  //任务时间
    	public TextView tv_latesttask_app_gold;   //任务赏金
    	public TextView tv_latesttask_app_type;   //任务类型
    	public LinearLayout linear_task_item;//元素

    	/**
    	 * Private constructor: only the enclosing adapter creates holders.
    	 */
    	private LatestTaskViewHolder() {}
    }

}

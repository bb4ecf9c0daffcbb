/*
 * Adapts a list of HistoryBean game results to ListView rows inflated from game_history_item. Each
 * row shows the room type, a win or loss mark derived from the earnings text, and the earnings
 * themselves. Recycled rows reuse the TextViews cached in a ViewHolder kept as the view tag.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.bean.HistoryBean;

import java.util.List;

/**
 * 历史信息界面ListView Adapter
 * 
 */
public class HistoryAdapter extends BaseAdapter implements ListAdapter {

	private Context context = null;
	private List<HistoryBean> historyList = null;
	
	private LayoutInflater inflater = null;

	/** 构造函数 */
	public HistoryAdapter(Context context, List<HistoryBean> historyList) {
		this.context = context;
		this.historyList = historyList;
		
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// 优化ListView
		if (null == convertView) {
			holder = new ViewHolder();
			// A null parent means the root's layout_* attributes from the XML are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.game_history_item, null);
			holder.roomTypeText = (TextView) convertView.findViewById(R.id.tv_goldRoom);
			holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
			holder.goldNumText = (TextView) convertView.findViewById(R.id.tv_goldNum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.roomTypeText.setText(historyList.get(position).roomType);
		
		
		// The outcome comes from the text alone: any "-" in earnMoney, such as "-50", shows 负, and
		// everything else, "0" included, shows 胜. earnMoney must be non-null here or contains
		// throws.
		if(historyList.get(position).earnMoney.contains("-")){
			holder.stateText.setText("负");
		}else{
			holder.stateText.setText("胜");
		}
		holder.goldNumText.setText(historyList.get(position).earnMoney);
		return convertView;
	}

	/**
	 * 优化ListView
	 * 
	 */
	private static class ViewHolder {
		private TextView roomTypeText;
		private TextView stateText;
		private TextView goldNumText;
	} // End ViewHolder.

}

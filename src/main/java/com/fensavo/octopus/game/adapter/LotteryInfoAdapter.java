/*
 * Uses the same row-recycling pattern as the betting record list, but for LotteryInfoBean draw
 * results from game_lottery_info_item. Each row fills four TextViews: term id, money level with a
 * 金币 suffix, lottery number and before_bonus_pools. No purchase or earnings columns are filled.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.bean.LotteryInfoBean;

import java.util.List;

public class LotteryInfoAdapter extends BaseAdapter{
	
	private Context context;
	private List<LotteryInfoBean> lotteryList;
	
	private LayoutInflater inflater;

	/** 构造函数 */
	public LotteryInfoAdapter(Context context, List<LotteryInfoBean> lotteryList) {
		
		this.context = context;
		this.lotteryList = lotteryList;
		
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return lotteryList.size();
	}

	@Override
	public Object getItem(int position) {
		return lotteryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The bean is fetched before the branch so both the new-row and the recycled-row paths
		// bind the same record.
		LotteryInfoBean record = lotteryList.get(position);
		
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.game_lottery_info_item, null);
			holder = new ViewHolder();
			// These ids are looked up inside the inflated item view, so they resolve within
			// game_lottery_info_item even though the betting record layout uses the same names.
			holder.dateText = (TextView) convertView.findViewById(R.id.record_date);
			holder.typeText = (TextView) convertView.findViewById(R.id.record_type);
			holder.limitText = (TextView) convertView.findViewById(R.id.record_limit);
			holder.goldText = (TextView) convertView.findViewById(R.id.record_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.dateText.setText(record.termId);
		// For example, a moneyLevel of "500" is shown as "500金币".
		holder.typeText.setText(record.moneyLevel+"金币");
		holder.limitText.setText(record.lotteryNumber);
		holder.goldText.setText(record.before_bonus_pools);
		
		return convertView;
	}

	/**
	 * 优化ListView
	 * 
	 */
	private static final class ViewHolder {
		
		/** 期号 */
		TextView dateText;
		
		/** 场次 */
		TextView typeText;
		
		/** 开奖号码 */
		TextView limitText;
		
		/** 购买金币 */
		TextView goldText;
		
	} // End ViewHolder.

}

/*
 * Feeds a ListView with betting records, one row per BettRecordBean, each inflated from
 * game_betting_record_item. getView reuses a recycled row when one is passed in, reading its
 * cached TextViews from the ViewHolder stored as the view tag, then copies six record fields into
 * them. The list passed to the constructor is stored by reference, so changes to it show up after
 * notifyDataSetChanged.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.bean.BettRecordBean;

import java.util.List;

public class BettRecordAdapter extends BaseAdapter{
	
	private Context context;
	private List<BettRecordBean> records;
	
	private LayoutInflater inflater;

	/** 构造函数 */
	public BettRecordAdapter(Context context, List<BettRecordBean> records) {
		
		this.context = context;
		this.records = records;
		
		// The inflater is looked up once here so getView does not fetch it for every new row.
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not follow a record when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		BettRecordBean record = records.get(position);
		
		if (null == convertView) {
			// Inflated with a null parent, so the layout_* attributes on the item's root are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.game_betting_record_item, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.record_date);
			holder.typeText = (TextView) convertView.findViewById(R.id.record_type);
			holder.limitText = (TextView) convertView.findViewById(R.id.record_limit);
			holder.goldNumberText = (TextView) convertView.findViewById(R.id.record_goldnumber);
			holder.goldText = (TextView) convertView.findViewById(R.id.record_gold);
			holder.earnMoneyText = (TextView) convertView.findViewById(R.id.earnMoney);
			// The tag is set only on freshly inflated rows, and the else branch relies on every
			// recycled row having passed through here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.dateText.setText(record.termId);
		// The money level gets the 金币 suffix appended, so "100" is shown as "100金币".
		holder.typeText.setText(record.moneyLevel+"金币");
		holder.limitText.setText(record.lotteryNumber);
		holder.goldNumberText.setText(record.betNumber);
		holder.goldText.setText(record.before_bonus_pools);
		holder.earnMoneyText.setText(record.earnMoney);
		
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
		
		/* 购买号码 */
		TextView goldNumberText;
		
		/** 购买金币 */
		TextView goldText;
		
		/** 获得金币 */
		TextView earnMoneyText;
		
	} // End ViewHolder.

}

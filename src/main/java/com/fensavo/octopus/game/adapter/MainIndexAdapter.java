/*
 * Lists MainIndex entries for a ListView using game_main_item rows, showing nickname, game name
 * and earnings. Unlike the sibling adapters it keeps no LayoutInflater field and gets one from the
 * context each time a new row is inflated. In getView the game id is translated into a display
 * name.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.bean.MainIndex;

import java.util.List;

public class MainIndexAdapter extends BaseAdapter{
	
	private Context context;
	private List<MainIndex> mainIndexList;

	/** 构造函数 */
	public MainIndexAdapter(Context context, List<MainIndex> mainIndexList) {
		
		this.context = context;
		this.mainIndexList = mainIndexList;
	}
	
	@Override
	public int getCount() {
		return mainIndexList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainIndexList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MainIndex mainIndex = mainIndexList.get(position);
		
		if (null == convertView) {
			// The inflater is looked up only on this branch, so recycled rows cost no lookup.
			convertView = LayoutInflater.from(context).inflate(R.layout.game_main_item, null);
			holder = new ViewHolder();
			holder.nickNameText = (TextView) convertView.findViewById(R.id.mian_nickName);
			holder.typeText = (TextView) convertView.findViewById(R.id.mian_type);
			holder.numText = (TextView) convertView.findViewById(R.id.mian_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nickNameText.setText(mainIndex.nickName);
		
		// Mapping: "1" becomes 猜拳游戏, "2" becomes 数字竞猜, and anything else, null included, stays 未知.
		// The first test checks for null explicitly, and the second is null-safe because the
		// literal is the receiver of equals.
		String gameName="未知";
		if(mainIndex.gameId != null && mainIndex.gameId.equals("1")){
			gameName="猜拳游戏";
		}else if("2".equals(mainIndex.gameId)){
			gameName="数字竞猜";
		}
		holder.typeText.setText(gameName);
		// Earnings are shown as the raw string from the bean, with no sign or unit handling.
		holder.numText.setText(mainIndex.earnMoney);
		return convertView;
	}

	/**
	 * 优化ListView
	 * 
	 */
	private static final class ViewHolder {
		
		TextView nickNameText;
		
		TextView typeText;
		
		TextView numText;
		
	} // End ViewHolder.

}

/*
 * Frame layout that inflates the gold-list layout into itself and fills its ListView through a
 * GoldRoomAdapter. The adapter is built from the hosting activity's roomgold data, with 2 as its
 * second argument.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.activity.GuessNumRoomActivity;
import com.fensavo.octopus.game.adapter.GoldRoomAdapter;

/**
 * 房间金币列表界面
 */
public class RoomGoldListWidget extends FrameLayout
{
	/** 房间百宝箱 */
	private GoldRoomAdapter	goldAdapter	= null;
	private ListView		listView	= null;

	public RoomGoldListWidget(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.right, this);
		listView = (ListView) view.findViewById(R.id.list_gold);
		// The context must be a GuessNumRoomActivity; any other context makes this cast throw
		// ClassCastException.
		goldAdapter = new GoldRoomAdapter(context, 2,
				((GuessNumRoomActivity) context).roomgold);
		listView.setAdapter(goldAdapter);
	}
}

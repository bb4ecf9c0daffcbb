/*
 * Frame layout that inflates the gold-list layout into itself and binds its ListView to a
 * GoldRoomAdapter. The adapter is built from the hosting activity's roomgold data, with 1 as its
 * second argument.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.adapter.GoldRoomAdapter;

/**
 * 房间金币列表界面
 */
public class CaiQuanRoomGoldWidget extends FrameLayout
{

	/** 房间百宝箱 */
	private GoldRoomAdapter	goldAdapter	= null;
	private ListView		listView	= null;
	private LayoutInflater	inflater	= null;
	private Context			context		= null;

	public CaiQuanRoomGoldWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// With this frame as root, the layout is attached as a child and the returned view is this
		// frame.
		View view = inflater.inflate(R.layout.right, this);
		listView = (ListView) view.findViewById(R.id.list_gold);
		// The context must be a SlidingGameCaiQuanRoomActivity; any other context makes this cast
		// throw ClassCastException.
		goldAdapter = new GoldRoomAdapter(this.context,1,((SlidingGameCaiQuanRoomActivity)this.context).roomgold);
		listView.setAdapter(goldAdapter);
	}
}

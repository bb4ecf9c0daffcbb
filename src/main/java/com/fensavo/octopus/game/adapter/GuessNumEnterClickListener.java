/*
 * Handles a tap on a room cell of the main-page grid. It points the row's shared Intent at
 * GuessNumRoomActivity, adds the room id and the owning adapter's initGoldNums, and starts the
 * activity from the adapter's context.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Intent;
import android.view.View;

import com.fensavo.octopus.game.activity.GuessNumRoomActivity;
import com.fensavo.octopus.game.bean.GetRoomTypeBean;

class GuessNumEnterClickListener implements View.OnClickListener {
	
	final RockRoomListAdapter owner;
	private final Intent intent;
	private final GetRoomTypeBean roomBean;
	
	GuessNumEnterClickListener(RockRoomListAdapter rockRoomListAdapter, Intent intent, GetRoomTypeBean roomType){
		
		this.owner = rockRoomListAdapter;
		this.intent = intent;
		this.roomBean = roomType;
	}
	
	@Override
	public void onClick(View v) {
		intent.setClass(owner.context, GuessNumRoomActivity.class);
		intent.putExtra("roomId", roomBean.roomId);
		// initGoldNums is read at click time, so it carries whatever the adapter's latest getView
		// rebuilt.
		intent.putExtra("roomgold", owner.initGoldNums);
		owner.context.startActivity(intent);
	}
}

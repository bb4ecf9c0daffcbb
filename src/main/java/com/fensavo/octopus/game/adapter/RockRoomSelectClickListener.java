/*
 * Handles a tap on a room cell in selection mode. It stores the room id and money level on the
 * owning adapter, then asks the adapter to request creation of that room.
 */
package com.fensavo.octopus.game.adapter;

import android.view.View;

import com.fensavo.octopus.game.bean.GetRoomTypeBean;

/**
 * 选择房间
 *
 */
class RockRoomSelectClickListener implements View.OnClickListener {
	
	final RockRoomListAdapter owner;
	private final GetRoomTypeBean roomBean;
	
	RockRoomSelectClickListener(RockRoomListAdapter rockRoomListAdapter, GetRoomTypeBean roomType){
		
		this.owner = rockRoomListAdapter;
		
		this.roomBean = roomType;
	}
	
	@Override
	public void onClick(View v) {
		
		// Set before initLoadingData so that dataCallback can forward selectedMoneyLevel when the
		// room is created.
		owner.selectedRoomId = roomBean.roomId;
		owner.selectedMoneyLevel = roomBean.moneyLevel;
		owner.initLoadingData(roomBean.roomId);
	}
}

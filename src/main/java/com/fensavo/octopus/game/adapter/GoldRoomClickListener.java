/*
 * Handles a tap on a gold-level row from GoldRoomAdapter, reading that row's map through the
 * adapter's package-visible fields. For gameType 1 it closes the caiquan host's right panel,
 * stores the selection on the adapter and requests room creation. For any other gameType it closes
 * the guess-number host's panel and loads the room directly, but only when changeRoom() is false.
 */
package com.fensavo.octopus.game.adapter;

import android.view.View;

import com.fensavo.octopus.game.activity.GuessNumRoomActivity;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;

class GoldRoomClickListener implements View.OnClickListener {
    /**
     * Row index captured when the row was bound, used to look up that row's map.
     */
    private final int position;
    final GoldRoomAdapter adapter;

    GoldRoomClickListener(GoldRoomAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.gameType == 1) {
            ((SlidingGameCaiQuanRoomActivity)adapter.context).closeRightView();
            // A roomId that is null, "0" or empty is skipped; for example roomId "0" closes the
            // panel but sends no request.
            if (adapter.roomList.get(this.position).get("roomId")!= null&&!adapter.roomList.get(this.position).get("roomId").equals("0")&&!adapter.roomList.get(this.position).get("roomId").equals("")){
                adapter.selectedRoomId = adapter.roomList.get(this.position).get("roomId");
                adapter.selectedMoneyLevel = adapter.roomList.get(this.position).get("moneyLevel");
                adapter.initLoadingData(adapter.roomList.get(this.position).get("roomId"));
            }
        } else {
            ((GuessNumRoomActivity)adapter.context).closeRightView();
            // The room is switched only while changeRoom() returns false, and only for a roomId
            // that is not null, "0" or empty.
            if (!((GuessNumRoomActivity)adapter.context).changeRoom()) {
                if (adapter.roomList.get(this.position).get("roomId")!= null&&!adapter.roomList.get(this.position).get("roomId").equals("0")&&!adapter.roomList.get(this.position).get("roomId").equals("")){
                    ((GuessNumRoomActivity)adapter.context).initLoadingData(adapter.roomList.get(this.position).get("roomId"));
                }
            }
        }
    }
}

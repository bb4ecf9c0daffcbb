/*
 * Lists gold levels as clickable rows and, for one host type, creates a room on the server when a
 * row is picked. Each row's click goes to GoldRoomClickListener, which can store the selected room
 * id and money level in this adapter's fields and call initLoadingData. The createRoom response
 * returns to dataCallback, which passes the new room number plus the stored selection to the
 * hosting SlidingGameCaiQuanRoomActivity. gameType decides which activity type the listener casts
 * the context to, so the context must match it.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.bean.CreateRoomBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.ConfigPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoldRoomAdapter extends BaseAdapter implements DataRequestManager.DataCallback {
    /**
     * Package-visible, like the fields below, so GoldRoomClickListener can read and set them
     * directly.
     */
    Context context = null;

    /**
     * Each map supplies moneyLevel for the row label and roomId for the click handler.
     */
    ArrayList<HashMap<String, String>> roomList = null;
    private LayoutInflater inflater = null;

    /**
     * 1 means the host is a SlidingGameCaiQuanRoomActivity; the click listener treats any other
     * value as GuessNumRoomActivity.
     */
    int gameType = 0;
    /**
     * Set by the click listener before the createRoom request and read back in dataCallback, so
     * only the most recent click's selection is used.
     */
    String selectedRoomId = null;
    String selectedMoneyLevel = null;

    public GoldRoomAdapter(Context context, int gameType, ArrayList<HashMap<String, String>> roomList) {
        this.context = context;
        this.roomList = roomList;
        this.gameType = gameType;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return roomList.size();
    }

    @Override
    public Object getItem(int position) {
        return roomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoldRoomViewHolder holder = null;
        if (convertView == null) {
            holder = new GoldRoomViewHolder();

            convertView = inflater.inflate(R.layout.game_gold_listview_item, null);
            holder.tv_choose_gold_room_1 = (TextView) convertView.findViewById(R.id.tv_choose_gold_room_1);
            convertView.setTag(holder);
        } else {
            holder = (GoldRoomViewHolder) convertView.getTag();
        }
        // Formats the rock_goldLevel string with this row's moneyLevel value.
        holder.tv_choose_gold_room_1.setText(context.getString(R.string.rock_goldLevel, roomList.get(position).get("moneyLevel")));
        // A new listener is bound on every call, so a recycled row always carries its current
        // position.
        holder.tv_choose_gold_room_1.setOnClickListener(new GoldRoomClickListener(this,position));
        return convertView;
    }

    private static class GoldRoomViewHolder {
        public TextView tv_choose_gold_room_1;
    }

    /**
     * No loading indicator is shown for createRoom requests.
     */
    @Override
    public void preExecute(String url, List<NameValuePair> values, String jsonData) {
    }

    public void initLoadingData(String selectedRoomId) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();

        values.add(new BasicNameValuePair("roomId", selectedRoomId));
        // Sends roomCreateType as a fixed literal and takes userName from the LOGIN_NAME
        // preference, which falls back to null when it was never saved.
        values.add(new BasicNameValuePair("roomCreateType", "2"));
        values.add(new BasicNameValuePair("token", AppGlobals.user.token));
        values.add(new BasicNameValuePair("userName", ConfigPreferences.getInstance().getString("LOGIN_NAME", null)));
        DataRequestManager.getInstance().loadData(this, "http://api.example:8080/gameServer/bridge/createRoom.shtml", values);
    }

    @Override
    public void dataCallback(boolean sessionFlag, int what, String result, String url,
                             List<NameValuePair> values, String extend) {
        try {
            switch (what) {
                // Only QEQUEST_ERROR is reported; the no-network and exception codes are ignored,
                // and a null result makes equals throw into the catch.
                case Constants.QEQUEST_ERROR: {  //请求出错
                    if (!result.equals("")) {
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                case Constants.QEQUEST_SUCCEED: {  //加载数据
                    CreateRoomBean createRoomBean = JSON.parseObject(result, CreateRoomBean.class);
                    // An empty roomNumber skips the hand-off; otherwise the host, which must be a
                    // SlidingGameCaiQuanRoomActivity, loads the new room with the remembered id
                    // and money level.
                    if (createRoomBean != null) {
                        if (!createRoomBean.roomNumber.equals("")) {
                            ((SlidingGameCaiQuanRoomActivity)context).loadingData(selectedRoomId,createRoomBean.roomNumber,selectedMoneyLevel);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Exceptions, including a failed cast or parse, are only printed.
            e.printStackTrace();
        }
    }

}

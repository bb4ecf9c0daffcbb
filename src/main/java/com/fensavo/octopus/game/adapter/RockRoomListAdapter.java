/*
 * Lays out room types in a grid of three per ListView row and opens a room when a cell is tapped.
 * The mode depends on the constructor. With a RockChooseRoomWiget, a tap goes through
 * RockRoomSelectClickListener, which records the selection and calls initLoadingData to request
 * room creation; the reply arrives in dataCallback, which opens SlidingGameCaiQuanRoomActivity.
 * Without the widget, a tap goes through GuessNumEnterClickListener straight to
 * GuessNumRoomActivity. Both paths pass initGoldNums, which getView rebuilds from roomTypes.
 */
package com.fensavo.octopus.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.activity.RockScissorsActivity;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.bean.CreateRoomBean;
import com.fensavo.octopus.game.bean.GetRoomTypeBean;
import com.fensavo.octopus.game.widget.RockChooseRoomWiget;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.util.ConfigPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RockRoomListAdapter extends BaseAdapter implements ListAdapter, DataRequestManager.DataCallback {

	/**
	 * Package-private so both click listeners can start activities from it. preExecute and
	 * dataCallback cast it to RockScissorsActivity, so a request can only be made when the context
	 * is that activity.
	 */
	Context context = null;
	private List<GetRoomTypeBean> roomTypes = null;
	
	private LayoutInflater inflater = null;
	
	private RockChooseRoomWiget chooseRoomWidget = null;
	
	/**
	 * Written by RockRoomSelectClickListener just before initLoadingData. selectedMoneyLevel is
	 * forwarded to the room activity when creation succeeds.
	 */
	String selectedRoomId = null;
	String selectedMoneyLevel = null;
	
	/**
	 * Holds one map per room type with the keys roomId and moneyLevel, and is sent as the roomgold
	 * extra to either room activity.
	 */
	public ArrayList<HashMap<String,String>> initGoldNums = new ArrayList<HashMap<String,String>>();
	
	public RockRoomListAdapter(Context context, List<GetRoomTypeBean> roomTypes){
		this.context = context;
		this.roomTypes = roomTypes;
		inflater = LayoutInflater.from(this.context);
	}
	
	public RockRoomListAdapter(RockChooseRoomWiget chooseRoomWidget, Context context, List<GetRoomTypeBean> roomTypes){
		this.chooseRoomWidget = chooseRoomWidget;
		this.context = context;
		this.roomTypes = roomTypes;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Appends without clearing, so callers clear the list first or entries would repeat.
	 */
	private void buildGoldNums(){
		for (GetRoomTypeBean roomType : roomTypes) {
			HashMap<String, String> initGoldNum = new HashMap<String, String>();
			
			initGoldNum.put("roomId", roomType.roomId);
			initGoldNum.put("moneyLevel", roomType.moneyLevel);
			
			initGoldNums.add(initGoldNum);
		}
	}

	@Override
	public int getCount() {
		// Rows are ceil(size / 3). For example, 7 room types give 7 % 3 = 1, so 2 + 1 = 3 rows; 6
		// give 2 rows; an empty list gives 0 rows.
		if(roomTypes.size()%3==0)
			return roomTypes.size()/3;
		else {
			return roomTypes.size()/3+1;
		}
		
	}

	@Override
	public Object getItem(int position) {
		return roomTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RoomViewHolder holder = null;
		// Row n covers indexes 3n, 3n+1 and 3n+2. With 7 rooms, row 2 holds only index 6, so
		// roomType2 and roomType3 stay null and their cells are hidden below.
		final GetRoomTypeBean roomType = roomTypes.get(position*3);
		GetRoomTypeBean roomType2 = null;
		GetRoomTypeBean roomType3 = null;
		
		if(position*3+1<roomTypes.size()){
			roomType2 = roomTypes.get(position*3+1);
		}
		
		if(position*3+2<roomTypes.size()){
			roomType3 = roomTypes.get(position*3+2);
		}
		
		// One Intent per bound row, shared by that row's three GuessNumEnterClickListeners; each
		// click sets its class and extras again before starting.
		final Intent intent = new Intent();
		
		if(null==convertView){
			holder = new RoomViewHolder();
			
			convertView = inflater.inflate(R.layout.game_choose_home_item, null);
			
			holder.tv_rock_goldLevel = (TextView) convertView.findViewById(R.id.tv_rock_goldLevel);
			holder.tv_rock_room_gold_num = (TextView) convertView.findViewById(R.id.tv_rock_room_gold_num);
			holder.tv_rock_goldLevel_2 = (TextView) convertView.findViewById(R.id.tv_rock_goldLevel_2);
			holder.tv_rock_room_gold_num_2 = (TextView) convertView.findViewById(R.id.tv_rock_room_gold_num_2);
			holder.tv_rock_goldLevel_3 = (TextView) convertView.findViewById(R.id.tv_rock_goldLevel_3);
			holder.tv_rock_room_gold_num_3 = (TextView) convertView.findViewById(R.id.tv_rock_room_gold_num_3);
			
			convertView.setTag(holder);
		}else {
			holder = (RoomViewHolder) convertView.getTag();
		}
		
		// 渲染选择房间界面
		if(chooseRoomWidget!=null){
			
			// Cleared before rebuilding so that repeated getView calls leave exactly one entry per
			// room type.
			initGoldNums.clear();
			buildGoldNums();
			
			holder.tv_rock_goldLevel.setText(context.getString(R.string.rock_goldLevel, roomType.moneyLevel));
			holder.tv_rock_room_gold_num.setText(context.getString(R.string.rock_room_gold_num, roomType.roomNumber));
			if(roomType2!=null){
				holder.tv_rock_goldLevel_2.setVisibility(View.VISIBLE);
				holder.tv_rock_room_gold_num_2.setVisibility(View.VISIBLE);
				holder.tv_rock_goldLevel_2.setText(context.getString(R.string.rock_goldLevel, roomType2.moneyLevel));
				holder.tv_rock_room_gold_num_2.setText(context.getString(R.string.rock_room_gold_num, roomType2.roomNumber));
			}else{
				// INVISIBLE rather than GONE keeps the empty cells' space in the row.
				holder.tv_rock_goldLevel_2.setVisibility(View.INVISIBLE);
				holder.tv_rock_room_gold_num_2.setVisibility(View.INVISIBLE);
			}
			
			if(roomType3!=null){
				holder.tv_rock_goldLevel_3.setVisibility(View.VISIBLE);
				holder.tv_rock_room_gold_num_3.setVisibility(View.VISIBLE);
				holder.tv_rock_goldLevel_3.setText(context.getString(R.string.rock_goldLevel, roomType3.moneyLevel));
				holder.tv_rock_room_gold_num_3.setText(context.getString(R.string.rock_room_gold_num, roomType3.roomNumber));
			}else{
				holder.tv_rock_goldLevel_3.setVisibility(View.INVISIBLE);
				holder.tv_rock_room_gold_num_3.setVisibility(View.INVISIBLE);
			}
			
			// Listeners are replaced on every bind, so a recycled row does not keep the listener
			// of the room it showed before. Cells with no room get a listener holding null, on a
			// view made invisible above.
			holder.tv_rock_goldLevel.setOnClickListener(new RockRoomSelectClickListener(this, roomType));
			holder.tv_rock_goldLevel_2.setOnClickListener(new RockRoomSelectClickListener(this, roomType2));
			holder.tv_rock_goldLevel_3.setOnClickListener(new RockRoomSelectClickListener(this, roomType3));
			
		}else{ // 渲染主页界面
			
			initGoldNums.clear();
			buildGoldNums();
			
			holder.tv_rock_goldLevel.setText(context.getString(R.string.rock_goldLevel, roomType.moneyLevel));
			
			// In main-page mode the gold count is rendered through Html.fromHtml as two coloured
			// spans: the number followed by 金币.
			holder.tv_rock_room_gold_num.setText(Html.fromHtml("<font color=\"#DE8944\">"+roomType.roomNumber+"</font><font color=\"#8d929a\">金币</font>"));
			if(roomType2!=null){
				holder.tv_rock_goldLevel_2.setVisibility(View.VISIBLE);
				holder.tv_rock_room_gold_num_2.setVisibility(View.VISIBLE);
				
				holder.tv_rock_goldLevel_2.setText(context.getString(R.string.rock_goldLevel, roomType2.moneyLevel));
				holder.tv_rock_room_gold_num_2.setText(Html.fromHtml("<font color=\"#DE8944\">"+roomType2.roomNumber+"</font><font color=\"#8d929a\">金币</font>"));
			}else{
				holder.tv_rock_goldLevel_2.setVisibility(View.INVISIBLE);
				holder.tv_rock_room_gold_num_2.setVisibility(View.INVISIBLE);
			}
			
			if(roomType3!=null){
				holder.tv_rock_goldLevel_3.setVisibility(View.VISIBLE);
				holder.tv_rock_room_gold_num_3.setVisibility(View.VISIBLE);
				
				holder.tv_rock_goldLevel_3.setText(context.getString(R.string.rock_goldLevel, roomType3.moneyLevel));
				holder.tv_rock_room_gold_num_3.setText(Html.fromHtml("<font color=\"#DE8944\">"+roomType3.roomNumber+"</font><font color=\"#8d929a\">金币</font>"));
			}else{
				holder.tv_rock_goldLevel_3.setVisibility(View.INVISIBLE);
				holder.tv_rock_room_gold_num_3.setVisibility(View.INVISIBLE);
			}
			
			// The level text is the tap target; the gold count views get no listener.
			holder.tv_rock_goldLevel.setOnClickListener(new GuessNumEnterClickListener(this, intent, roomType));
			holder.tv_rock_goldLevel_2.setOnClickListener(new GuessNumEnterClickListener(this, intent, roomType2));
			holder.tv_rock_goldLevel_3.setOnClickListener(new GuessNumEnterClickListener(this, intent, roomType3));
		}
		return convertView;
	}

	public void initLoadingData(String roomId)
	{
		// While the global exit-room flag is set, no request is sent and a toast is shown instead.
		if(AppGlobals.IS_EXIT_ROOM)
			Toast.makeText(context, context.getString(R.string.exit_rooming), Toast.LENGTH_SHORT).show();
		else{
			// 发送请求
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("roomId", roomId));
			// roomCreateType is fixed at "2". The token comes from AppGlobals.user, which must be
			// non-null here. userName is read from the LOGIN_NAME preference, which defaults to
			// null if it was never stored.
			params.add(new BasicNameValuePair("roomCreateType","2"));
			params.add(new BasicNameValuePair("token",AppGlobals.user.token));
			params.add(new BasicNameValuePair("userName",ConfigPreferences.getInstance().getString("LOGIN_NAME", null)));
			// The adapter itself is the callback, so the manager reports back through preExecute
			// and then dataCallback.
			DataRequestManager.getInstance().loadData(this, "http://app.example:8080/game/bridge/createRoom.shtml", params);
		}
	}
	
	/**
	 * Shows a blocking progress dialog, which dataCallback removes in both the failure and success
	 * branches.
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> params,
			String tag) {
		((RockScissorsActivity)context).showProgressDialog("请稍候,请求中...", true);
		
	}

	@Override
	public void dataCallback(boolean success, int status, String data,
			String url, List<NameValuePair> params, String tag) {			
		// The three failure statuses fall through to one branch: the dialog is removed, and
		// non-empty data is shown as a long toast.
		switch (status) {
		// 请求失败
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
		case Constants.QEQUEST_ERROR:
			((RockScissorsActivity)context).removeProgressDialog();
			if(data!=null && !data.equals(""))
				Toast.makeText(context, data, Toast.LENGTH_LONG).show();
			break;
		// 创建房间成功
		case Constants.QEQUEST_SUCCEED:
			((RockScissorsActivity)context).removeProgressDialog();
			// The room is opened only when parsing yields a bean with a non-empty roomNumber;
			// otherwise the dialog is gone and nothing else happens.
			CreateRoomBean createRoomBean = JSON.parseObject(data, CreateRoomBean.class);
			final Intent intent = new Intent();
			if(createRoomBean!=null && !createRoomBean.roomNumber.equals("")){
				intent.setClass(context, SlidingGameCaiQuanRoomActivity.class);
				// initGoldNums is an ArrayList of HashMaps, both Serializable, which lets it
				// travel as an Intent extra.
				intent.putExtra("roomgold", initGoldNums);
				intent.putExtra("roomId", createRoomBean.roomId);
				intent.putExtra("roomNumber", createRoomBean.roomNumber);
				intent.putExtra("moneyLevel", selectedMoneyLevel);
				context.startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}
	
	private static class RoomViewHolder
	{
		/**
		 * Each of the three cells pairs a money-level text (the tap target) with a gold-count
		 * text.
		 */
		public TextView tv_rock_goldLevel,tv_rock_room_gold_num, tv_rock_goldLevel_2,tv_rock_room_gold_num_2
			, tv_rock_goldLevel_3,tv_rock_room_gold_num_3;
	}
}

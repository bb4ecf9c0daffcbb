/*
 * Panel for creating a game room. It must be hosted by a RockScissorsActivity, because it casts
 * its context to that class for dialogs, loading state and room data. initLoadingData sends a
 * four-parameter request to the create-room endpoint and shows the room number that comes back.
 * The create button sends the same request with a fifth parameter, roomNumber, and on success
 * opens SlidingGameCaiQuanRoomActivity. preExecute and dataCallback tell the two requests apart
 * only by parameter count, so adding or removing a parameter on either call changes which branch
 * runs.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.game.activity.RockScissorsActivity;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.bean.CreateRoomBean;
import com.fensavo.octopus.game.bean.GetRoomTypeBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.activity.ShareActivity;
import com.fensavo.octopus.ui.widget.NoScrollGridViewWidget;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 创建房间
 */
public class RockBuildRoomWidget extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		DataRequestManager.DataCallback {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * One map per share icon, keyed "img" to match the share grid item layout.
	 */
	private ArrayList<Map<String, Object>> shareItems;

	private Spinner roomSpinner;
	private Button createButton,backButton;
	private NoScrollGridViewWidget gridView;
	private TextView roomNumberText;
	private CheckBox inviteCheckBox;
	private LinearLayout invitePanel;

	public RockBuildRoomWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.game_buildroom, this);

		// Views must be found before listeners and adapters are attached to them.
		initViews();
		bindListeners();
		initAdapters();
	}

	/**
	 * Builds a spinner adapter that uses the platform's stock spinner row and dropdown row
	 * layouts.
	 */
	private ArrayAdapter<String> createSpinnerAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void initViews() {
		gridView = (NoScrollGridViewWidget) findViewById(R.id.gridview);
		roomSpinner = (Spinner) findViewById(R.id.sp_xuanzhe);
		createButton = (Button) findViewById(R.id.btn_chuangjian);
		backButton = (Button) findViewById(R.id.btn_back);
		inviteCheckBox = (CheckBox) findViewById(R.id.is_yaoqing);
		invitePanel = (LinearLayout) findViewById(R.id.lil_yaoqing);
		roomNumberText = (TextView) findViewById(R.id.tx_roomNum);
	}

	private void bindListeners() {
		gridView.setOnItemClickListener(this);
		createButton.setOnClickListener(this);
		inviteCheckBox.setOnCheckedChangeListener(this);
		createButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initAdapters() {
		shareItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ResourceIds.mShareImg.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", ResourceIds.mShareImg[i]);
			shareItems.add(map);
		}
		SimpleAdapter shareAdapter = new SimpleAdapter(context, shareItems,
				R.layout.share_grid_item, new String[] { "img" },
				new int[] { R.id.share_img });
		gridView.setAdapter(shareAdapter);

		// A spinner position is sent as roomId position + 1, so the third level (position 2) goes
		// out as roomId 3; the order of this array therefore decides which roomId each level
		// sends.
		String[] goldLevels = { "10金币", "20金币", "50金币","100金币", "200金币", "500金币","800金币","1000金币" };
		roomSpinner.setAdapter(createSpinnerAdapter(goldLevels));
	}

	/**
	 * Copies roomId and moneyLevel from the activity's mListBean into HashMaps, so the whole list
	 * can be passed as a serializable Intent extra.
	 */
	private ArrayList<HashMap<String, String>> getRoomGoldNum() {
		ArrayList<HashMap<String, String>> roomGold = new ArrayList<HashMap<String, String>>();
		for (GetRoomTypeBean roomType : ((RockScissorsActivity) context).mListBean) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("roomId", roomType.roomId);
			map.put("moneyLevel", roomType.moneyLevel);
			roomGold.add(map);
		}
		return roomGold;
	}

	@Override
	public void dataCallback(boolean success, int status, String result, String url,
			List<NameValuePair> param, String type) {
		((RockScissorsActivity)context).removeProgressDialog();
		// The progress dialog opened by preExecute is closed first for every status; statuses
		// other than error and success do nothing more.
		switch (status) {
		case Constants.QEQUEST_ERROR:
			try {
				// Only the four-parameter room-number request sets the activity's isBuild flag on
				// error; in both cases the server's result text is shown as a toast.
				if (param.size() < 5) {// 请求数据
					((RockScissorsActivity) context).isBuild = true;
				}
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				
			} catch (Exception e) {
				e.printStackTrace();
				((RockScissorsActivity) context).loadingWidget.retryLoading();
				((RockScissorsActivity) context).isBuild = true;
			}
			break;
		case Constants.QEQUEST_SUCCEED:
			try {
				// Four parameters means the request from initLoadingData. The returned room number
				// is displayed, the loading widget closes, and buttonWidget.showCreateRoom() is
				// called.
				if (param.size() < 5) {// 请求数据
					CreateRoomBean createRoomBean = JSON.parseObject(result,
							CreateRoomBean.class);
					roomNumberText.setText(createRoomBean.roomNumber);
					((RockScissorsActivity) context).loadingWidget.closeLoading();
					((RockScissorsActivity) context).buttonWidget
							.showCreateRoom();
				} else {
					// Five parameters means the create button's request. The new room is opened
					// with the roomId and roomNumber that were sent, plus the room gold list.
					Intent intent = new Intent();
					intent.setClass(context,
							SlidingGameCaiQuanRoomActivity.class);
					intent.putExtra("roomId", String.valueOf(roomSpinner
							.getSelectedItemPosition() + 1));
					intent.putExtra("roomNumber", roomNumberText.getText()
							.toString());
					intent.putExtra("roomgold",
							getRoomGoldNum());

					context.startActivity(intent);
				}
			} catch (Exception e) {
				// Any exception while parsing or launching puts the activity's loading widget into
				// retry and sets isBuild.
				e.printStackTrace();
				((RockScissorsActivity) context).loadingWidget.retryLoading();
				((RockScissorsActivity) context).isBuild = true;
			}
			break;
		default:
			break;
		}
	}

	public void initLoadingData() {
		// While AppGlobals.IS_EXIT_ROOM is set, no request is sent and a toast gives the reason.
		if (AppGlobals.IS_EXIT_ROOM) {
			Toast.makeText(context, context.getString(R.string.exit_rooming), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Exactly four parameters; preExecute and dataCallback rely on this count staying below
		// five.
		params.add(new BasicNameValuePair("roomId", String
				.valueOf(roomSpinner.getSelectedItemPosition() + 1)));
		params.add(new BasicNameValuePair("roomCreateType", "1"));
		params.add(new BasicNameValuePair("token", AppGlobals.user.token));
		params.add(new BasicNameValuePair("userName", ConfigPreferences
				.getInstance().getString("LOGIN_NAME", "")));
		DataRequestManager.getInstance().loadData(this,
				"http://app.example:8080/appGame/bridge/createRoom.shtml", params);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The invite panel is shown only while the checkbox is checked.
		if (isChecked) {
			invitePanel.setVisibility(View.VISIBLE);
		} else {
			invitePanel.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_chuangjian:
			// Same exit-room guard as initLoadingData.
			if (AppGlobals.IS_EXIT_ROOM) {
				Toast.makeText(context, context.getString(R.string.exit_rooming),
						Toast.LENGTH_SHORT).show();
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("roomId", String
					.valueOf(roomSpinner.getSelectedItemPosition() + 1)));
            Logger.i("ssssssss--->", String.valueOf(roomSpinner.getSelectedItemPosition() + 1)+" ");
			params.add(new BasicNameValuePair("roomCreateType", "1"));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
			// The room number shown from the earlier request is sent back as the fifth parameter,
			// which sends the response to the room-opening branch.
			params.add(new BasicNameValuePair("roomNumber", roomNumberText
					.getText().toString()));
			params.add(new BasicNameValuePair("userName", ConfigPreferences
					.getInstance().getString("LOGIN_NAME", "")));
			DataRequestManager.getInstance().loadData(this,
					"http://app.example:8080/appGame/bridge/createRoom.shtml", params);
			break;
		case R.id.btn_back:
			 ((RockScissorsActivity) context).finish();//后退
			 break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.gridview) {
			// Placeholders *1* to *4* are replaced with the game name, room number, share path and
			// invite code.
			String cont = "我正在玩小黄鸭‘*1*’游戏，你也来吧，房间号：*2* 。您的邀请码是：*4*。【小黄鸭】安卓手机APP下载地址:*3*";
			// String.replace throws on a null replacement, so a missing user field leaves the
			// template partly unreplaced, and the share screen still opens.
			try{
				cont = cont.replace("*1*", "剪刀石头布").replace("*2*", roomNumberText.getText().toString()).replace("*3*", AppGlobals.user.share_path).replace("*4*", AppGlobals.user.invite_code);
			}catch (Exception e){}

			Intent intent = new Intent(context, ShareActivity.class);
			// Grid positions 0 to 4 send sType 4, 5, 2, 3 and 1 in that order; any other position
			// starts nothing.
			switch (position) {
			case 0:
				intent.putExtra("sMessage", cont);
				intent.putExtra("sType", 4);
				context.startActivity(intent);
				break;
			case 1:
				intent.putExtra("sMessage", cont);
				intent.putExtra("sType", 5);
				context.startActivity(intent);
				break;
			case 2:
				intent.putExtra("sMessage", cont);
				intent.putExtra("sType", 2);
				context.startActivity(intent);
				break;
			case 3:
				intent.putExtra("sMessage", cont);
				intent.putExtra("sType", 3);
				context.startActivity(intent);
				break;
			case 4:
				intent.putExtra("sMessage", cont);
				intent.putExtra("sType", 1);
				context.startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void preExecute(String url, List<NameValuePair> param, String type) {
		// Uses the same parameter-count rule as dataCallback: four parameters show the
		// fetching-info dialog, five show the entering-room dialog.
		if (param.size() < 5) {
			((RockScissorsActivity)context).showProgressDialog("正在获取信息...", false);
		} else {
			((RockScissorsActivity)context).showProgressDialog("正在进入房间...", false);
		}

	}

}

/*
 * Entry screen of the rock-paper-scissors game: a two-tab widget switches between a room list and
 * a create-room pane, and a text field with a confirm button joins a room by its number. Confirm
 * sends a createRoom request through DataRequestManager. preExecute shows a progress dialog, and
 * dataCallback removes it and, on success, opens SlidingGameCaiQuanRoomActivity with the returned
 * room id and number plus a room-id to money-level list built from mListBean. The room list
 * reloads on every onResume, and the retry view reloads whichever pane isBuild selects.
 */
package com.fensavo.octopus.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.bean.CreateRoomBean;
import com.fensavo.octopus.game.bean.GetRoomTypeBean;
import com.fensavo.octopus.game.widget.RockBuildRoomWidget;
import com.fensavo.octopus.game.widget.RockChooseRoomWiget;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.activity.BaseActivity;
import com.fensavo.octopus.ui.widget.CommonButtonWidget;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.ConfigPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RockScissorsActivity extends BaseActivity implements View.OnClickListener, DataRequestManager.DataCallback {
	private TextView titleLeftText, titleCenterText;

	public CommonButtonWidget buttonWidget;
	private RockBuildRoomWidget buildRoomWidget;
	private RockChooseRoomWiget chooseRoomWidget;

	private EditText roomNumberInput;
	private Button confirmButton;

	private String[] roomTypeNames = { "选择房间", "创建房间" };

	private LinearLayout retryLayout;

	/**
	 * Picks the pane the retry view reloads: true reloads the create-room data, false the room
	 * list. This class only reads it.
	 */
	public boolean isBuild = false;

	public CommonLoadingWidget loadingWidget;

	/**
	 * Source for buildRoomTypeList; this class only reads it, so its contents when a join succeeds
	 * decide the roomgold extra.
	 */
	public List<GetRoomTypeBean> mListBean = new ArrayList<GetRoomTypeBean>();


	@Override
	public void initListeners() {
		super.initListeners();
		retryLayout.setOnClickListener(this);
		titleLeftText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The second tab title is also wired to this listener, so choosing the create-room tab
		// loads its data.
		findViewById(R.id.tv_button_title_2).setOnClickListener(this);

	}

	@Override
	public void initParams() {
		super.initParams();
		// Keeps the soft keyboard hidden when the screen opens, even though the screen holds a
		// room-number field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public void initViews() {
		super.initViews();
		titleCenterText = (TextView) findViewById(R.id.def_title_center_txt);
		titleCenterText.setText("剪刀石头布");

		titleLeftText = (TextView) findViewById(R.id.def_title_left_txt);

		buildRoomWidget = (RockBuildRoomWidget) findViewById(R.id.RockBuildRoomWidget);

		chooseRoomWidget = (RockChooseRoomWiget) findViewById(R.id.RockChooseRoomWiget);

		confirmButton = (Button) findViewById(R.id.btn_confim);

		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.return_));
		titleLeftText
				.setBackgroundResource(R.drawable.top_left_button_click_selector);
		titleLeftText.setFocusable(true);

		roomNumberInput = (EditText) findViewById(R.id.edit_room_card);

		buttonWidget = (CommonButtonWidget) findViewById(R.id.buttonWidget);
		buttonWidget.setButtonTitleText(roomTypeNames[0], roomTypeNames[1]);
		// Titles and panes go in the same order: the first tab shows chooseRoomWidget, the second
		// buildRoomWidget.
		buttonWidget.setFillView(chooseRoomWidget, buildRoomWidget);

		loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_widget);
		loadingWidget.initListener(this);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);


	}

	/**
	 * 初始化创建房间的列表。
	 */
	public void loadingBuildRoomData() {
		buildRoomWidget.initLoadingData();

	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.def_title_left_txt:
			CommonUtils.closeSoftInputMode(RockScissorsActivity.this);
			finish();
			break;
		case R.id.tv_button_title_2:
			loadingBuildRoomData();
			break;
		case R.id.retry_layout:
			if (isBuild) {
				loadingBuildRoomData();
			} else {
				chooseRoomWidget.initLoadingData();
			}
			break;
		case R.id.btn_confim:
			// Only an exactly empty field is rejected; text made only of spaces is sent as the
			// room number.
			if (!roomNumberInput.getText().toString().equals("")) {
				createRoom();

			} else {
				Toast.makeText(getApplicationContext(), "请输入房间号！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;

		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_rockscissors);
		initViews();
		initListeners();
		initParams();
	}

	// 按房间号加入房间。
	private void createRoom() {

		// While AppGlobals.IS_EXIT_ROOM is set, a toast is shown and no request goes out.
		if (AppGlobals.IS_EXIT_ROOM) {
			Toast.makeText(getApplicationContext(), getString(R.string.exit_rooming),
					Toast.LENGTH_SHORT).show();

		} else {
			// The typed number is sent with roomCreateType "2", roomId "-1", the session token and
			// the stored login name.
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 房间号
			params.add(new BasicNameValuePair("roomNumber", roomNumberInput
					.getText().toString()));
			// 创建房间类型
			params.add(new BasicNameValuePair("roomCreateType", "2"));
			// 房间Id
			params.add(new BasicNameValuePair("roomId", "-1"));
			// 令牌
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
			// 用户名
			params.add(new BasicNameValuePair("userName", ConfigPreferences
					.getInstance().getString(
							"LOGIN_NAME",
							"")));

			DataRequestManager.getInstance().loadData(this,
					"http://api.example:8080/game/bridge/createRoom.shtml", params);


		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the room list each time the screen comes to the front, including after coming
		// back from a room.
		chooseRoomWidget.initLoadingData();


	}

	/**
	 * 构造list map集合
	 * @return 房间Id与金额等级的列表
	 */
	private ArrayList<HashMap<String, String>> buildRoomTypeList() {
		// One map per bean with the keys roomId and moneyLevel; an empty mListBean gives an empty
		// list. ArrayList and HashMap are Serializable, which putExtra relies on here.
		ArrayList<HashMap<String, String>> listGold = new ArrayList<HashMap<String, String>>();

		for (GetRoomTypeBean bean : mListBean) {
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("roomId", bean.roomId);
			map.put("moneyLevel", bean.moneyLevel);
			listGold.add(map);
		}
		return listGold;
	}

	@Override
	public void dataCallback(final boolean success, final int status,
							 final String responseBody, final String requestURL,
							 final List<NameValuePair> requestParams, final String tag) {
		// The dialog from preExecute is removed before any status is handled. There is no URL
		// check; the join request is the only request this class sends itself.
		removeProgressDialog();

			switch (status) {
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
				try {
					Toast.makeText(getApplicationContext(), "网络不好，请稍候再试！",
							Toast.LENGTH_SHORT).show();
				} catch (final Exception e) {
					e.printStackTrace();
				}

				break;
			case Constants.QEQUEST_SUCCEED:

				try {


					// A parse failure or a missing object ends in the catch below and is reported
					// with the network toast.
					final CreateRoomBean object = JSON.parseObject(
							responseBody, CreateRoomBean.class);

					final Intent turn = new Intent();
					turn.setClass(getApplicationContext(),
							SlidingGameCaiQuanRoomActivity.class);
					turn.putExtra("roomId", object.roomId);
					turn.putExtra("roomNumber", object.roomNumber);
					// No moneyLevel extra is added, so the room screen reads null for it on this
					// path.
					turn.putExtra("roomgold", buildRoomTypeList());
					startActivity(turn);
				} catch (final Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络不好，请稍候再试！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case Constants.QEQUEST_ERROR:
				try {
					// For QEQUEST_ERROR the response body text itself is the toast message.
					Toast.makeText(getApplicationContext(), responseBody,
							Toast.LENGTH_SHORT).show();
				} catch (final Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;

			}
	}

	@Override
	public void preExecute(final String url, final List<NameValuePair> params,
			final String tag) {
		showProgressDialog("房间加载中...", false);
	}

}

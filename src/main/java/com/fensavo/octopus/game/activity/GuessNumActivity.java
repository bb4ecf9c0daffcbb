/*
 * Shows the guess-number game's room types in a grid and lets the user go back, retry or open the
 * information screen. initParams sets up the title bar and binds RockRoomListAdapter over the
 * roomTypes list. Room types are requested from the server there and again on every onResume.
 * DataRequestManager calls preExecute to start the loading widget, then dataCallback, which either
 * refills roomTypes in place and closes the loader, or shows the retry state with the server's
 * message as its title.
 */
package com.fensavo.octopus.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.adapter.RockRoomListAdapter;
import com.fensavo.octopus.game.bean.GetRoomTypeBean;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.activity.BaseActivity;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.NoScrollGridViewWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuessNumActivity extends BaseActivity implements OnClickListener, DataRequestManager.DataCallback {
	private Button informationButton;
	private TextView leftTitleText;
	private TextView centerTitle;
	private CommonLoadingWidget loadingWidget;
	private NoScrollGridViewWidget gridView = null;
	private RockRoomListAdapter roomAdapter = null;
	/**
	 * Shared with roomAdapter and refilled in place, so the adapter sees updates after
	 * notifyDataSetChanged.
	 */
	private List<GetRoomTypeBean> roomTypes = new ArrayList<GetRoomTypeBean>();
	private LinearLayout retryLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_guessnum);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	public void initViews() {
		informationButton = (Button) findViewById(R.id.select_onsver);
		leftTitleText = (TextView) findViewById(R.id.def_title_left_txt);
		centerTitle = (TextView) findViewById(R.id.def_title_center_txt);
		loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_widget);
		loadingWidget.initListener(this);
		gridView = (NoScrollGridViewWidget) findViewById(R.id.gv_game_choose_home_item);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
	}

	@Override
	public void initParams() {
		leftTitleText.setVisibility(View.VISIBLE);
		leftTitleText.setText(getText(R.string.game_back));
		leftTitleText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		centerTitle.setText(getText(R.string.game_num));
		// onResume runs right after onCreate, so on first display this request is sent once here
		// and once more from onResume.
		loadRoomTypes();
		roomAdapter=new RockRoomListAdapter(this,roomTypes);
		gridView.setAdapter(roomAdapter);
	}

	@Override
	public void initListeners() {
		informationButton.setOnClickListener(this);
		leftTitleText.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.def_title_left_txt:
				finish();
				break;
			case R.id.retry_layout:
				loadRoomTypes();
				break;
			case R.id.select_onsver:
				intent.setClass(GuessNumActivity.this,InformationActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void loadRoomTypes() {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// Sends gameId as a fixed literal along with user name and token; userName falls back to a
		// fixed literal when User.userAccount is null.
		values.add(new BasicNameValuePair("gameId", "2"));
		values.add(new BasicNameValuePair("userName", User.userAccount == null ? "12345678" : User.userAccount));
		values.add(new BasicNameValuePair("token", AppGlobals.user.token));
		// Responses come back to dataCallback, which handles them without checking the url.
		DataRequestManager.getInstance().loadData(this, "http://api.example:8080/gameServer/bridge/getRoomType.shtml", values);
	}
	
	@Override
	public void preExecute(String url, List<NameValuePair> values, String jsonData) {
		loadingWidget.startLoading();
	}

	@Override
	public void dataCallback(boolean sessionFlag, int what, String result, String url,
			List<NameValuePair> values, String extend) {
		try {
			// Codes other than the four listed are ignored.
			switch (what) {
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR: {  //请求失败
				loadingWidget.retryLoading();
				// A null or empty result keeps the widget's default retry title; otherwise the
				// server text replaces it.
				if(result == null || "".equals(result)) {
					return;
				}
				loadingWidget.setRetryLoadingTitle(result);
				return;
			}
			case Constants.QEQUEST_SUCCEED: {  //加载数据
				List<GetRoomTypeBean> gclist = JSON.parseArray(result, GetRoomTypeBean.class);
				// A null parse keeps the previous room types, while the notify and closeLoading
				// still run, so the grid keeps showing the old data.
				if(gclist != null) {
					roomTypes.clear();
					roomTypes.addAll(gclist);
				}
				roomAdapter.notifyDataSetChanged();
				loadingWidget.closeLoading();
				return;
			}
			}
		} catch (Exception e) {
			// Parse failures and other exceptions switch to the retry state instead of escaping
			// the callback.
			e.printStackTrace();
			loadingWidget.retryLoading();
		}
	}

	/**
	 * Reloads the room types each time the activity returns to the foreground, for example after
	 * coming back from the information screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadRoomTypes();
	}
}

/*
 * Shows a grid of rooms inside a RockScissorsActivity, fills it from a room-type request, and
 * opens the history screen when the history button is tapped. The constructor inflates the layout,
 * finds the views, hooks up the button and binds the grid's adapter to the activity's mListBean
 * list. initLoadingData sends the request with this widget as the callback. dataCallback then
 * either replaces that shared list and refreshes the grid, or switches the activity's loading
 * widget to retry. The Context is always cast to RockScissorsActivity, so the widget only works
 * when that activity hosts it.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.activity.HistoryActivity;
import com.fensavo.octopus.game.activity.RockScissorsActivity;
import com.fensavo.octopus.game.adapter.RockRoomListAdapter;
import com.fensavo.octopus.game.bean.GetRoomTypeBean;
import com.fensavo.octopus.net.bean.User;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.widget.NoScrollGridViewWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述: 选择房间
 */
public class RockChooseRoomWiget extends LinearLayout implements View.OnClickListener, DataRequestManager.DataCallback{
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private NoScrollGridViewWidget gridView = null;
	private Button historyButton = null;
	private RockRoomListAdapter adapter = null;
	
	public RockChooseRoomWiget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		layoutInflater.inflate(R.layout.ui_game_choose_home, this);
		findViews();
		bindListeners();
		// This runs after findViews because it sets the adapter on gridView, which stays null
		// until the view is found.
		initAdapter();
	}
	
	private void findViews(){
		historyButton = (Button) findViewById(R.id.frame_history);
		gridView = (NoScrollGridViewWidget) findViewById(R.id.gv_game_choose_home_item);
	}
	
	private void bindListeners(){
		historyButton.setOnClickListener(this);
	}
	
	private void initAdapter(){
		// The adapter gets the activity's own mListBean list, so the in-place clear and addAll in
		// dataCallback show up after notifyDataSetChanged without building a new adapter.
		adapter = new RockRoomListAdapter(this, context, ((RockScissorsActivity)context).mListBean);
		gridView.setAdapter(adapter);
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params,
			String dataId) {
		((RockScissorsActivity)this.context).loadingWidget.startLoading();
	}

	@Override
	public void dataCallback(boolean isSuccess, int rspCode, String responseBody,
			String url, List<NameValuePair> params, String dataId) {
		try {
			// Responses for any other URL are ignored.
			if (url.equals("http://app.game-rooms.example:8080/roomGame/bridge/getRoomType.shtml")) {
				switch (rspCode) {
				// request failed: offer a retry
				case Constants.QEQUEST_NO_NET:
				case Constants.QEQUEST_EXCEPTION:
				case Constants.QEQUEST_ERROR:
					((RockScissorsActivity)context).loadingWidget.retryLoading();
					((RockScissorsActivity)this.context).isBuild=false;
					break;
				case Constants.QEQUEST_SUCCEED:
					List<GetRoomTypeBean> list = JSON.parseArray(
							responseBody, GetRoomTypeBean.class);
					// If parsing gives null, the old rooms stay, but the grid is still refreshed
					// and loading is still closed.
					if (list != null) {
						((RockScissorsActivity)context).mListBean.clear();
						((RockScissorsActivity)context).mListBean.addAll(list);
					}
					adapter.notifyDataSetChanged();
					((RockScissorsActivity) context).loadingWidget.closeLoading();
					break;
				// Other response codes leave the loading widget in whatever state it is in.
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any exception, such as parseArray throwing on a malformed body, is handled like a
			// failed request: the activity offers a retry and its isBuild flag is cleared.
			e.printStackTrace();
			((RockScissorsActivity)context).loadingWidget.retryLoading();
			((RockScissorsActivity)this.context).isBuild=false;
		}
	}

	public void initLoadingData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("gameId","1"));
		// If no account is stored, a fixed user name is sent instead.
		params.add(new BasicNameValuePair("userName",User.userAccount == null?"12345678":User.userAccount));
		params.add(new BasicNameValuePair("token", AppGlobals.user.token));

		
		// Passing this as the listener routes the response back to dataCallback above.
		DataRequestManager.getInstance().loadData(this,"http://app.game-rooms.example:8080/roomGame/bridge/getRoomType.shtml", params);
	}

	@Override
	public void onClick(View v) {
        Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.frame_history:
			intent.setClass(context, HistoryActivity.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
}

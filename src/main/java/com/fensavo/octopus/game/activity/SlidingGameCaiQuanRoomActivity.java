/*
 * Hosts a game room inside a SlidingMenu, with a RockScissorsRoomView in the center and a
 * CaiQuanRoomGoldWidget on the right, both created in code. initParams reads roomId, roomNumber,
 * moneyLevel and roomgold from the launching intent. It asks the center view to load the room only
 * when the id and number are both present. The public helpers pass loading-state and right-pane
 * calls on to the center view and the menu, and isStop tracks whether the activity is stopped or
 * leaving.
 */
package com.fensavo.octopus.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.widget.CaiQuanRoomGoldWidget;
import com.fensavo.octopus.game.widget.RockScissorsRoomView;
import com.fensavo.octopus.game.widget.SlidingMenu;
import com.fensavo.octopus.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游戏房间的总UI，继承于{@link BaseActivity BaseActivity}，滑动的控件：{@link SlidingMenu SlidingMenu}
 */
public class SlidingGameCaiQuanRoomActivity extends BaseActivity {

	public SlidingMenu mSlidingMenu;
	/** 滑动时的右侧View */
	private CaiQuanRoomGoldWidget rightView;
	/** 显示的中心View */
	private RockScissorsRoomView centerView;

	private String roomId = null;
	private String roomNumber = null;
	private String moneyLevel = null;

	public ArrayList<HashMap<String, String>> roomgold = new ArrayList<HashMap<String, String>>();

	public boolean isStop = false;

	@Override
	public void initParams() {
		readIntentExtras();

		rightView = new CaiQuanRoomGoldWidget(this, null);
		centerView = new RockScissorsRoomView(this, null);

		mSlidingMenu.setRightView(rightView);
		mSlidingMenu.setCenterView(centerView);
		mSlidingMenu.setCanSliding(false, true);

		if (roomId != null && roomNumber != null) {
			loadingData(roomId, roomNumber, moneyLevel);
		}

	}

	@Override
	public void initViews() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_caiquan_room_space);
		initViews();
		initParams();

	}

	// 页面的返回键事件
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back leaves the room first, then brings RockScissorsActivity forward with
		// FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing instance of it;
		// the key event still goes to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isStop = true;
			centerView.exitRoom();

			final Intent backStart = new Intent(this,
					RockScissorsActivity.class);
			backStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backStart);

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called both when focus is gained and when it is lost, so the center view's animation is
		// started each time.
		centerView.rocketAnimation.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isStop is false only between onStart and onStop; the back key also sets it before
		// leaving.
		isStop = false;
	}

	@Override
	protected void onStop() {
		isStop = true;
		super.onStop();
	}

	private void readIntentExtras() {
		final Intent intent = getIntent();

		roomId = intent.getStringExtra("roomId");
		roomNumber = intent.getStringExtra("roomNumber");
		moneyLevel = intent.getStringExtra("moneyLevel");

		// Without a roomgold extra, the empty list from the field initializer is kept; the cast
		// below is unchecked.
		if (intent.getSerializableExtra("roomgold") != null) {
			roomgold = (ArrayList<HashMap<String, String>>) intent
					.getSerializableExtra("roomgold");
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param roomId
	 *            游戏房间Id
	 * @param roomNumber
	 *            游戏房间号码
	 */
	public void loadingData(final String roomId, final String roomNumber,
			final String moneyLevel) {
		centerView.initLoadingData(roomId, roomNumber, moneyLevel);
	}

	/**
	 * 显示加载中样式
	 */
	public void showLoadingWidget() {
		centerView.loadingWidget.startLoading();
	}

	/**
	 * 加载错误样式
	 */
	public void retryloadingWidget() {
		centerView.loadingWidget.retryLoading();

	}

	/**
	 * 关闭加载中样式
	 */
	public void closeloadingWidget() {
		centerView.loadingWidget.closeLoading();

	}

	/**
	 * 显示侧拉菜单，滑动
	 */
	public void showRightView() {
		mSlidingMenu.showRightView();
	}

	/**
	 * 关闭侧拉菜单,不滑动
	 */
	public void closeRightView() {
		mSlidingMenu.closeRightView();
	}

}

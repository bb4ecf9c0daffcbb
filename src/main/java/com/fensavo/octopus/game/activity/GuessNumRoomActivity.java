/*
 * Hosts a guess-number room inside a SlidingMenu whose center layer is a GuessNumberWidget and
 * whose right layer is a RoomGoldListWidget. initParams reads the room id and the gold-level list
 * from the launching intent, installs both widgets and asks the center widget to load the room.
 * The public methods let other components open or close the right panel, load another room and ask
 * whether a switch is allowed.
 */
package com.fensavo.octopus.game.activity;

import android.os.Bundle;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.widget.GuessNumberWidget;
import com.fensavo.octopus.game.widget.RoomGoldListWidget;
import com.fensavo.octopus.game.widget.SlidingMenu;
import com.fensavo.octopus.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GuessNumRoomActivity extends BaseActivity {
	private String roomId;
	
	private RoomGoldListWidget rightView;
	private GuessNumberWidget centerView;
	private SlidingMenu slidingMenu;
	
	/**
	 * Gold-level entries; replaced by the intent's roomgold extra, which is null when that extra
	 * is absent.
	 */
	public ArrayList<HashMap<String, String>> roomgold = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_caiquan_room_space);
		initViews();
		initParams();
	}

	@Override
	public void initViews() {
		//初始化控件
		slidingMenu=(SlidingMenu)findViewById(R.id.slidingMenu);	
	}

	@Override
	public void initParams() {
		//获取intent中参数
		if(getIntent()!=null){
			roomId=getIntent().getStringExtra("roomId");
			// Unchecked cast: the extra must be an ArrayList of HashMap<String, String>, or a
			// ClassCastException is thrown.
			roomgold=(ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("roomgold");
		}
		//初始化控件控制层
		rightView = new RoomGoldListWidget(this);
		centerView = new GuessNumberWidget(this);
		//为滑动菜单container设置两个控制层
		slidingMenu.setRightView(rightView);
		slidingMenu.setCenterView(centerView);
		slidingMenu.setCanSliding(false, true);
		//加载数据
		if(getIntent() != null) {
			initLoadingData(roomId);//赛场中信息
		}
	}
	
	//显示右侧菜单
	public void showRightView(){
		slidingMenu.showRightView();
	}
	//关闭右侧菜单
	public void closeRightView() {
		slidingMenu.closeRightView();
	}
	//加载数据
	public void initLoadingData(String selectedRoomId) {
		centerView.loadingData(selectedRoomId);
	}
	//判断是否可更换赛场
	public boolean changeRoom() {
		// Returns the center widget's check(); GoldRoomClickListener switches rooms only when this
		// is false.
		return centerView.check();
	}
}

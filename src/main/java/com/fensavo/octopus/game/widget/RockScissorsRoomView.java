/*
 * Runs one seat of a two-player rock-paper-scissors room as a custom FrameLayout. It inflates the
 * room layout, polls the room-state endpoint every two seconds, and redraws both players' panels
 * and hand icons from the user list that comes back. initLoadingData joins a room and increments
 * requestId, which tags every poll and every countdown message so that callbacks from an earlier
 * game are ignored. Touches on the workspace pick a hand or press start; this sets userChoice for
 * later polls and starts a per-second countdown on the view's own Handler. A result, a departed
 * opponent, repeated failures or a timeout set finished, which stops polling, and exitRoom tells
 * the server and cancels pending work.
 */
package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.activity.RockScissorsActivity;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.bean.UserInfo;
import com.fensavo.octopus.game.dialog.NoGoldDialog;
import com.fensavo.octopus.game.dialog.WinGoldDialog;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The host must be a SlidingGameCaiQuanRoomActivity. The context is cast to it when the icons are
 * built during construction, and again to read its isStop flag and roomgold list and to reach its
 * sliding menu.
 */
public class RockScissorsRoomView extends FrameLayout
	implements View.OnClickListener, View.OnTouchListener,DataRequestManager.DataCallback {
	private LinearLayout titleLayout;
	private TextView leftTitleText;
	private TextView centerTitleText;
	private TextView rightTitleText;
	private ImageView rocketImage;
	/**
	 * Frame animation taken from rocketImage's background in initViews; nothing in this class
	 * starts or stops it.
	 */
	public AnimationDrawable rocketAnimation;

	private ImageView topBgImage;
	private FrameLayout workspace; // 可视范围（除去标题栏）
	private ImageView winImage;// 胜利
	private ImageView loseImage;// 失败
	
	// 左，中，右
	private ImageView topLeftImage;
	private ImageView topCenterImage;
	private ImageView topRightImage;
	private ImageView unknownImage;// 问号

	private ImageView bottomLeftImage;
	private ImageView bottomCenterImage;
	private ImageView bottomRightImage;

	private TextView topText;
	private TextView eggCountText;
	private TextView otherName;
	private TextView otherLevel;
	private TextView otherGold;
	private LinearLayout eggLayout;
	private LinearLayout loadingLayout;
	private LinearLayout userMsgLayout;
	private LinearLayout retryLayout;
	public CommonLoadingWidget loadingWidget;

	private TextView myName;
	private TextView myLevel;
	private TextView myGold;

	/**
	 * Room identity sent with every room-state and exit request. roomId is also parsed as an
	 * integer threshold for the egg count in setEgg.
	 */
	private String roomId=null;
	private String roomNumber=null;
	/**
	 * Entry cost of the room as a numeric string. When null, it is looked up in the activity's
	 * roomgold list on the first successful poll; the gold checks before playing are skipped while
	 * it stays null.
	 */
	private String roomLevel=null;
	/**
	 * Set once the egg is spent in this room. It keeps the egg button hidden until an opponent
	 * leaves mid-game, which resets it.
	 */
	private boolean eggUsed=false;
	/**
	 * Game counter incremented by initLoadingData. It serves both as the request handle and as the
	 * Handler message code, so stale replies and countdown ticks from an earlier game do not
	 * match.
	 */
	private int requestId=0;
	/**
	 * Seconds shown in the waiting countdown. Starting at 30, the ticks display 30 down to 0, and
	 * the tick that finds -1 ends the game by timeout.
	 */
	int countdown=30;
	/**
	 * Latest user list from the server, replaced as a whole on each successful poll.
	 */
	private List<UserInfo> userList=new ArrayList<UserInfo>();
	/**
	 * True once the game has ended by result, opponent exit, repeated failures or timeout. It
	 * blocks further polls, reply handling and timeout handling.
	 */
	boolean finished=false;
	/**
	 * Value sent as userChoose: "0" means no pick; "1", "2" and "3" mean the bottom center, right
	 * and left hands; "4" is set after using an egg; "-1" is set right after a retry press.
	 */
	String userChoice="0";
	private LayoutInflater inflater=null;
	Context context=null;
	/**
	 * Consecutive no-network failures, reset on success. With a limit of 2, the third failure in a
	 * row gives up.
	 */
	private int retryCount=0;
	/**
	 * The same count for server error replies.
	 */
	private int errorRetryCount=0;
	private Handler handler;

	TextView centerText;
	/**
	 * Original text colors of centerText, restored when a touch on the start image ends.
	 */
	private ColorStateList centerTextColor;
	ImageView myIcon,otherIcon;
	/**
	 * Inflates the room layout into this view, then binds views, wires listeners and builds icons
	 * in that order, since each step uses fields set by the step before.
	 */
	public RockScissorsRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		inflater=LayoutInflater.from(this.context);
		inflater.inflate(R.layout.game_caiquan_room, this);
		bindViews(this);
		bindListeners();
		initViews();
	}

	/**
	 * Builds a centered wrap-content ImageView for a drawable. The view is not attached until
	 * showStage or onTouch adds it to the workspace.
	 */
	private ImageView createIcon(int resource) {
		ImageView icon = new ImageView(getActivity());
		// 设置ImageView居中显示
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		icon.setLayoutParams(layoutParams);
		icon.setImageResource(resource);
		return icon;
	}
	/**
	 * Returns the first listed user whose isSelf equals the given string, or null if none matches
	 * or the argument is null. Callers pass "1" for this player and "0" for the opponent.
	 */
	private UserInfo findUser(String isSelf){
		UserInfo info=null;
		Iterator<UserInfo> iterator=userList.iterator();
		while (iterator.hasNext()) {
			info= iterator.next();
			if (isSelf!=null&&isSelf.equals(info.isSelf)) {
				return info;
			}
		}
		info=null;
		return info;
	}

	/**
	 * The view itself handles every click, and onClick routes them by id.
	 */
	private void bindListeners() {
		titleLayout.setOnClickListener(this);
		loadingWidget.initListener(this);
		leftTitleText.setOnClickListener(this);
		rightTitleText.setOnClickListener(this);
		retryLayout.setOnClickListener(this);
		eggLayout.setOnClickListener(this);
	}

	/**
	 * Looks up the inflated child views. centerText's default colors are saved here, before any
	 * touch turns the text red.
	 */
	private void bindViews(View view) {
		titleLayout = (LinearLayout) view.findViewById(R.id.def_common_title);
		leftTitleText = (TextView) view.findViewById(R.id.def_title_left_txt);
		centerTitleText = (TextView) view
				.findViewById(R.id.def_title_center_txt);
		rightTitleText = (TextView) view.findViewById(R.id.def_title_right_txt);
		rocketImage = (ImageView) view.findViewById(R.id.game_rocketImage);
		workspace = (FrameLayout) view.findViewById(R.id.game_workspace);
		topText = (TextView) view.findViewById(R.id.game_top_txt);
		centerText = (TextView) view.findViewById(R.id.game_center_txt);
		centerTextColor = centerText.getTextColors();
		myIcon = (ImageView) view.findViewById(R.id.img_myIcon);
		myLevel = (TextView) view.findViewById(R.id.tx_myLevel);
		myGold = (TextView) view.findViewById(R.id.tx_myGold);
		myName = (TextView) view.findViewById(R.id.tx_myName);
		otherIcon = (ImageView) view.findViewById(R.id.iv_other_user_img);
		otherName = (TextView) view.findViewById(R.id.tx_OtherName);
		otherLevel = (TextView) view.findViewById(R.id.tx_OtherLevel);
		otherGold = (TextView) view.findViewById(R.id.tx_OtherGold);
		eggCountText=(TextView)view.findViewById(R.id.txt_egg_number);
		eggLayout=(LinearLayout)view.findViewById(R.id.lil_egg);
		loadingLayout = (LinearLayout)view.findViewById(R.id.linear_show_user_loading);
		userMsgLayout=(LinearLayout)view.findViewById(R.id.linear_show_user_msg);
		loadingWidget=(CommonLoadingWidget)view.findViewById(R.id.common_loading_vidget);
		retryLayout = (LinearLayout)view.findViewById(R.id.retry_layout);
	}

	/**
	 * Processes one room-state reply. It is dropped when the activity is stopped, the game is
	 * finished, or the handle differs from the current requestId, which discards replies from an
	 * earlier game. Failures retry through scheduleRefresh, and exceptions retry without limit.
	 */
	private void handleRoomState(boolean ret, int status, String message,
								 String apiName, List<NameValuePair> postData, String handle){
		if(((SlidingGameCaiQuanRoomActivity)context).isStop){
			return;
		}
		try{
			if(finished){
				return;
			}
			if (!handle.equals(String.valueOf(requestId))) {
				return;
			}
			switch (status) {
				case Constants.QEQUEST_NO_NET:
					// Example: failures 1 and 2 raise retryCount to 1 and 2 and retry. Failure 3
					// finds 2, ends the game and shows the retry loader.
					if(retryCount>=2){
						retryCount=0;
						//超过重试次数退出房间到加载圈
						finished=true;
						loadingWidget.retryLoading();
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}else{
						retryCount+=1;
						scheduleRefresh();
					}
					break;
				case Constants.QEQUEST_EXCEPTION:
					scheduleRefresh();
					break;
				case Constants.QEQUEST_ERROR:
					if(errorRetryCount>=2){
						errorRetryCount=0;
						finished=true;
						//超过重试次数退出房间到加载圈
						loadingWidget.retryLoading();
						Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_LONG).show();
					}else{
						errorRetryCount+=1;
						scheduleRefresh();
					}
					break;
				case Constants.QEQUEST_SUCCEED:
					retryCount=0;
					errorRetryCount=0;
					// The room level text comes from roomLevel when known. Otherwise it comes from
					// the activity's roomgold entry whose roomId matches, which also stores the
					// level in roomLevel.
					if(roomLevel!=null){
						topText.setText(context.getString(R.string.rock_scissors_room_Level, roomLevel));
					}else if(((SlidingGameCaiQuanRoomActivity)context).roomgold.size()>0){
						for(HashMap map:((SlidingGameCaiQuanRoomActivity)context).roomgold){
							if(((String)map.get("roomId")).equals(roomId)){
								roomLevel=(String)map.get("moneyLevel");
								topText.setText(context.getString(R.string.rock_scissors_room_Level, map.get("moneyLevel")));
							}
						}
					}
					String userStr =null;
					JSONObject roomState=null;
					// The reply body is a JSON object whose userInfo field is an array of
					// UserInfo. A parse error falls to the catch below, so this poll chain stops
					// without scheduling another.
					roomState= JSONObject.parseObject(message);
					userStr=roomState.getString("userInfo");
					List<UserInfo> users=JSON.parseArray(userStr, UserInfo.class);
					//重置用户列表信息和显示的用户信息
					userList.clear();
					userList.addAll(users);
					loadingWidget.closeLoading();
					// After a retry press, the first reply is discarded: the list is emptied, the
					// panels are left untouched, and the choice goes back to "0" so later polls
					// send no pick.
					if("-1".equals(userChoice)){
						userChoice="0";
						userList.clear();
					}else{
						updateUserPanels();
					}
					if(userList.size()>0){
						// A non-empty isWin on the first listed user marks the round as decided.
						// The break skips scheduleRefresh, so polling ends here.
						if(userList.get(0).isWin!=null && !userList.get(0).isWin.equals("") && !finished){
							//有结果的状态了，及显示结果
							Logger.d("test", "getResult");
							finished=true;
							// Drops queued room-state requests and pending countdown ticks before
							// showing the result, so no timeout dialog follows it.
							DataRequestManager.getInstance().clearDataRequest("http://app.example:8080/game/bridge/getRoomState.shtml");
							handler.removeMessages(requestId);
							showGameResult();
							break;
						}
					}
					scheduleRefresh();
					break;
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Any path that set finished during this call unlocks the sliding menu that a pick or an
		// egg had locked.
		if (finished) {
			((SlidingGameCaiQuanRoomActivity) context).mSlidingMenu.setIslock(false);
		}
	}

	// 判断是否点击在图像的可见区域
	private boolean isOpaqueAt(Drawable drawable, int x, int y) {
		// Hit test: returns true when the pixel at (x, y) of the drawable's bitmap has a non-zero
		// alpha byte. Coordinates are used as raw bitmap pixels, and a point outside the bitmap,
		// or a null bitmap, counts as a miss. The drawable must be a BitmapDrawable or the cast
		// throws.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bm = bd.getBitmap();
		if (bm == null) {
			return false;
		}
		if (x < 0 || y < 0 || x >= bm.getWidth() || y >= bm.getHeight()) {
			return false;
		}
		return (bm.getPixel(x, y) & 0xff000000) != 0;
	}

	private void initViews() {
		// The countdown Handler is created first, since clicks and callbacks later send messages
		// to it. The title bar, icons and waiting stage are set up after it.
		handler=new Handler(new CountdownCallback());
		leftTitleText.setVisibility(View.VISIBLE);
		leftTitleText.setText(R.string.return_);
		leftTitleText.setBackgroundResource(R.drawable.top_left_button_click_selector);
		leftTitleText.setFocusable(true);

		centerTitleText.setText("");

		rightTitleText.setVisibility(View.VISIBLE);
		rightTitleText.setText("");
		rightTitleText.setBackgroundResource(R.drawable.top_right_button_click_selector);
		rightTitleText.setFocusable(true);

		rocketImage.setBackgroundResource(R.drawable.game_animation);
		rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		
		createIcons();
		bindTouchListener();
		showStage(0);
	}

	/**
	 * Switches the workspace to a numbered stage. Stage 0 is the waiting background alone; 1 to 3
	 * are the opponent's top-left, top-center and top-right hands; 4 to 6 are this player's bottom
	 * center, right and left hands; 7 is the opponent's hidden question mark; 8 is win, 9 lose and
	 * 10 draw.
	 */
	void showStage(int stage) {

		// Any stage above 0 drops the waiting background. Other views stay in place unless a case
		// removes them.
		if (stage > 0) {
			workspace.removeView(topBgImage);
		}

		switch (stage) {
			case 0:
				topText.setVisibility(View.VISIBLE);
				// Stage 0 clears everything, so the hand, result and question-mark icons from the
				// last round disappear.
				workspace.removeAllViews();
				workspace.addView(topBgImage);
				break;
			case 1:// 上方左边的布局
				// Adding only when absent matters, because adding a view that already has a parent
				// throws.
				if (!containsView(topLeftImage)) {
					workspace.addView(topLeftImage);
				}
				workspace.removeView(topCenterImage);
				workspace.removeView(topRightImage);
				break;
			case 2:// 上方中间的布局
				if (!containsView(topCenterImage)) {
					workspace.addView(topCenterImage);
				}
				workspace.removeView(topLeftImage);
				workspace.removeView(topRightImage);
				break;
			case 3:// 上方右边的布局
				if (!containsView(topRightImage)) {
					workspace.addView(topRightImage);
				}
				workspace.removeView(topLeftImage);
				workspace.removeView(topCenterImage);
				break;
			case 4:// 底部中间的布局
				if (!containsView(bottomCenterImage)) {
					workspace.addView(bottomCenterImage);
				}
				workspace.removeView(bottomLeftImage);
				workspace.removeView(bottomRightImage);
				break;
			case 5:// 底部右边的布局
				workspace.removeView(topBgImage);
				if (!containsView(bottomRightImage)) {
					workspace.addView(bottomRightImage);
				}
				workspace.removeView(bottomLeftImage);
				workspace.removeView(bottomCenterImage);

				break;
			case 6:// 底部左边的布局
				if (!containsView(bottomLeftImage)) {
					workspace.addView(bottomLeftImage);
				}
				workspace.removeView(bottomCenterImage);
				workspace.removeView(bottomRightImage);
				break;
			case 7:
				topText.setVisibility(View.GONE);
				workspace.removeView(topBgImage);
				if (!containsView(unknownImage)) {
					workspace.addView(unknownImage);
				}
				break;
			case 8:// 胜利
				centerText.setVisibility(View.GONE);
				if (!containsView(winImage)) {
					workspace.addView(winImage);
				}
				break;
			case 9:// 失败
				centerText.setVisibility(View.GONE);
				if (!containsView(loseImage)) {
					workspace.addView(loseImage);
				}
				break;
			// A draw adds no image; it only hides and empties centerText.
			case 10:// 打平
				centerText.setVisibility(View.GONE);
				centerText.setText("");
				break;
			default:
				break;
		}
	}

	/**
	 * Any reply to the exit request clears the global exit flag set by exitRoom. The status cases
	 * take no further action.
	 */
	private void handleExitResponse(boolean ret, int status, String message,String apiName, List<NameValuePair> postData, String handle) {
		try{
			AppGlobals.IS_EXIT_ROOM = false;
			switch (status) {
				case Constants.QEQUEST_NO_NET:
					break;
				case Constants.QEQUEST_EXCEPTION:
					break;
				case Constants.QEQUEST_ERROR:
					break;
			}
		}catch (Exception e){

		}
	}

	/**
	 * Identity scan of the workspace's direct children. This is how the code tells which stage and
	 * hand are currently on screen.
	 */
	private boolean containsView(View v) {
		boolean b = false;
		for (int i = 0; i < workspace.getChildCount(); i++) {
			if (workspace.getChildAt(i) == v) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Queues the next poll task on the app's main handler two seconds out, unless the game is
	 * finished.
	 */
	private void scheduleRefresh() {
		if(!finished){
			AppGlobals.mMainHandler.postDelayed(new LoadingDataTask(this), 2000);
		}
	}

	/**
	 * Refreshes both player panels from userList. Each self field is set only when present, and
	 * the avatar comes from ImageCache or shows a placeholder while ImageLoader fetches it. An
	 * opponent userChoose of "0" shows the question mark, and "1" to "3" show the top-left,
	 * top-center or top-right hand; other values leave the top row alone.
	 */
	private void updateUserPanels() {
		UserInfo info = null;
		info=findUser("1");//取自己的用户信息
		if (info!=null) {
			if(info.userName!=null){
				myName.setText(info.userName);
			}
			if(info.userLevel!=null){
				myLevel.setText(context.getString(R.string.rock_scissors_user_level, info.userLevel));
			}
			if(info.userGold!=null){
				myGold.setText(context.getString(R.string.rock_scissors_user_gold, info.userGold));
			}
			setEgg(info);
			// 加载图像
			String url = info.icon;
			Bitmap cache = ImageCache.getImage(url);
			if (cache != null) {
				myIcon.setImageBitmap(cache);
			} else {
				// 加载默认图片
				myIcon.setImageResource(R.drawable.no_img_task_92_92);
				ImageLoader.getInstance().loadBitmap(url, new NumImageCallback(this));
			}
		}
		info = null;
		info=findUser("0");
		if (info!=null) {// 有对手
			// The opponent panel replaces the waiting spinner only when the spinner is showing and
			// the panel is hidden.
			if(loadingLayout.getVisibility()==View.VISIBLE){
				if(userMsgLayout.getVisibility()==View.GONE){
					loadingLayout.setVisibility(View.GONE);
					userMsgLayout.setVisibility(View.VISIBLE);
				}
			}
			if(info.userName!=null){
				otherName.setText(info.userName);
			}
			if(info.userLevel!=null){
				otherLevel.setText(context.getString(R.string.rock_scissors_user_level, info.userLevel));
			}
			if(info.userGold!=null){
				otherGold.setText(context.getString(R.string.rock_scissors_user_gold, info.userGold));
			}
			// 加载图像
			String url = info.icon;
			Bitmap cache = ImageCache.getImage(url);
			if (cache != null) {
				otherIcon.setImageBitmap(cache);
			} else {
				// 加载默认图片
				otherIcon.setImageResource(R.drawable.no_img_task_92_92);
				ImageLoader.getInstance().loadBitmap(url, new BallImageCallback(this));
			}
			if ("0".equals(info.userChoose)) {
				showStage(7);
			} else if("1".equals(info.userChoose)){
				showStage(1);
			}else if("2".equals(info.userChoose)){
				showStage(2);
			}else if("3".equals(info.userChoose)){
				showStage(3);
			}
		} else {// 用户退出，若已经打了游戏则弹出dailog
			// No opponent while a top hand or the question mark is on screen means the opponent
			// left during a game. The game ends, polling and the countdown are cancelled, the
			// player is told, and the egg becomes usable again.
			if(containsView(topLeftImage)||containsView(topCenterImage)||containsView(topRightImage)||containsView(unknownImage)){
				finished=true;
				DataRequestManager.getInstance().clearDataRequest("http://app.example:8080/game/bridge/getRoomState.shtml");
				handler.removeMessages(requestId);
				NoGoldDialog dialog=new NoGoldDialog(this, context, 3, "", "对手已退出房间！！！");
				dialog.setCancelable(false);
				dialog.show();
				eggUsed=false;
			}
			showStage(0);
			otherIcon.setImageResource(R.drawable.game_bt_men);
			loadingLayout.setVisibility(View.VISIBLE);
			userMsgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds every stage icon once. showStage and onTouch only add and remove these same
	 * instances, which containsView compares by identity.
	 */
	private void createIcons() {
		topBgImage = createIcon(R.drawable.game_top_bg);
		// 胜利
		winImage = createIcon(R.drawable.game_sheng);
		// 失败
		loseImage = createIcon(R.drawable.game_bai);
		// 左
		topLeftImage = createIcon(R.drawable.top_left_icon);
		// 中
		topCenterImage = createIcon(R.drawable.top_center_icon);
		// 右
		topRightImage = createIcon(R.drawable.top_right_icon);
		// 问号
		unknownImage = createIcon(R.drawable.unknow_bg);

		// 底部
		// 左
		bottomLeftImage = createIcon(R.drawable.bottom_left_icon);
		// 中
		bottomCenterImage = createIcon(R.drawable.bottom_center_icon);
		// 右
		bottomRightImage = createIcon(R.drawable.bottom_right_icon);
	}

	private void bindTouchListener() {
		workspace.setOnTouchListener(this);
	}

	/**
	 * Shows a non-cancelable result dialog for this player's isWin ("1" win, "2" lose, "3" draw),
	 * then the matching stage 8, 9 or 10. Own level and gold labels are refreshed for a win or
	 * loss only; the opponent's labels are refreshed whenever the opponent is listed.
	 */
	private void showGameResult(){
		UserInfo info=findUser("1");
		if(info!=null){
			if("1".equals(info.isWin))//胜利
			{
				WinGoldDialog d=new WinGoldDialog(this,context,info,roomLevel,userList);
				d.setCancelable(false);
				d.show();
				showStage(8);
				myLevel.setText(context.getString(R.string.rock_scissors_user_level, info.userLevel));
				myGold.setText(context.getString(R.string.rock_scissors_user_gold, info.userGold));
			}else if("2".equals(info.isWin))//失败
			{
				WinGoldDialog d=new WinGoldDialog(this,context,info,roomLevel,userList);
				d.setCancelable(false);
				d.show();
				showStage(9);
				myLevel.setText(context.getString(R.string.rock_scissors_user_level, info.userLevel));
				myGold.setText(context.getString(R.string.rock_scissors_user_gold, info.userGold));
			}else if("3".equals(info.isWin)){//平局
				WinGoldDialog d=new WinGoldDialog(this,context,info,roomLevel,userList);
				d.setCancelable(false);
				d.show();
				showStage(10);
			}
		}
		info=findUser("0");
		if(info!=null){
			otherLevel.setText(context.getString(R.string.rock_scissors_user_level, info.userLevel));
			otherGold.setText(context.getString(R.string.rock_scissors_user_gold, info.userGold));
		}
	}

	/**
	 * Casts the hosting context; any other host type throws ClassCastException.
	 */
	private SlidingGameCaiQuanRoomActivity getActivity() {
		return (SlidingGameCaiQuanRoomActivity) context;
	}

	/**
	 * Shows the egg button with its count only when info is present, the egg is unused in this
	 * room, it was not used today, and eggNumber is at least roomId parsed as an integer. A roomId
	 * that does not parse throws inside the try and leaves the button as it was.
	 */
	private void setEgg(UserInfo info){
		try{
			if(info==null||eggUsed||info.isUseEggToday==1||info.eggNumber<Integer.parseInt(roomId)){
				eggLayout.setVisibility(View.GONE);
			}else{
				eggLayout.setVisibility(View.VISIBLE);
				eggCountText.setText(info.eggNumber+"");
			}
		}catch(Exception e){

		}
	}
	/**
	 * Sends one room-state poll with the current choice, tagged with the current requestId. The
	 * login name and token are added only when the user is logged in.
	 */
	public void loadingData() {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("roomId", roomId));
		params.add(new BasicNameValuePair("roomNumber", roomNumber));
		params.add(new BasicNameValuePair("userChoose", userChoice));
		if(AppGlobals.isLogin()){
			params.add(new BasicNameValuePair("userName",ConfigPreferences.getInstance().getString("LOGIN_NAME", "")));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
		}
		DataRequestManager.getInstance().loadData(this, "http://app.example:8080/game/bridge/getRoomState.shtml", params,String.valueOf(requestId));
	}

	/**
	 * Routes replies by endpoint. A room-state reply goes on only when ret is true, so
	 * handleRoomState's retry logic sees only those replies.
	 */
	@Override
	public void dataCallback(boolean ret, int status, String message,
							 String apiName, List<NameValuePair> postData, String handle) {
		if(apiName.equals("http://app.example:8080/game/bridge/getRoomState.shtml")){
			if(ret){
				handleRoomState(ret, status, message, apiName, postData, handle);
			}
		}else if(apiName.equals("http://app.example:8080/game/bridge/exitRoom.shtml")){
			handleExitResponse(ret, status, message, apiName, postData, handle);
		}
	}

	/**
	 * Sends the exit request without a handle and sets the global exit flag until its reply
	 * arrives. It then drops queued room-state requests and pending countdown ticks for the
	 * current requestId.
	 */
	public void exitRoom(){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("roomId", roomId));
		params.add(new BasicNameValuePair("roomNumber", roomNumber));
		if(AppGlobals.isLogin()){
			params.add(new BasicNameValuePair("userName",ConfigPreferences.getInstance().getString("LOGIN_NAME", "")));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
		}
		DataRequestManager.getInstance().loadData(this, "http://app.example:8080/game/bridge/exitRoom.shtml", params);
		AppGlobals.IS_EXIT_ROOM = true;
		DataRequestManager.getInstance().clearDataRequest("http://app.example:8080/game/bridge/getRoomState.shtml");
		handler.removeMessages(requestId);
	}

	/**
	 * Joins a room: it leaves any previous room, resets finished and the room data, shows the
	 * waiting spinner, and sends the first poll under a new requestId.
	 */
	public void initLoadingData(String roomId,String roomNumber,String roomLevel) {
		if(requestId>0){
			// exitRoom runs before the increment, so it cancels countdown ticks keyed by the old
			// id.
			this.exitRoom();//退出房间
		}
		this.finished=false;
		this.roomId = roomId;
		this.roomNumber = roomNumber;
		this.roomLevel=roomLevel;
		if(userMsgLayout.getVisibility()==View.VISIBLE){
			if(loadingLayout.getVisibility()==View.GONE){
				loadingLayout.setVisibility(View.VISIBLE);
				userMsgLayout.setVisibility(View.GONE);
				otherIcon.setImageResource(R.drawable.game_bt_men);
			}
		}
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("roomId", roomId));
		params.add(new BasicNameValuePair("roomNumber", roomNumber));
		params.add(new BasicNameValuePair("userChoose", userChoice));
		if(AppGlobals.isLogin()){
			params.add(new BasicNameValuePair("userName",ConfigPreferences.getInstance().getString("LOGIN_NAME", "")));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
		}
		++requestId;//每把游戏分配一个唯一的id，用于判断是哪局游戏的回调。
		DataRequestManager.getInstance().loadData(this, "http://app.example:8080/game/bridge/getRoomState.shtml", params,String.valueOf(requestId));
		loadingWidget.startLoading();
		showStage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Retry restarts polling under the same requestId with userChoice "-1", whose first
			// reply handleRoomState discards. Calling stage 0 then 7 leaves only the question
			// mark, with the start text shown below.
			case R.id.retry_layout:
				loadingWidget.startLoading();
				showStage(0);
				this.showStage(7);
				centerText.setVisibility(View.VISIBLE);
				centerText.setText(context.getString(R.string.game_start));
				userChoice = "-1";
				this.countdown=30;
				this.finished=false;
				loadingData();
				break;
			case R.id.lil_egg:
				// The egg is refused while waiting for an opponent (background shown) or while a
				// countdown runs (its text is in centerText).
				if(containsView(topBgImage)){
					Toast.makeText(context, "正在等待玩家，请稍候再试", Toast.LENGTH_SHORT).show();
					break;
				}
				if(centerText.getVisibility()==View.VISIBLE&&centerText.getText().toString().contains(context.getString(R.string.game_start_waite))){
					break;
				}
				// The choice is set before the gold check, so it stays "4" even when the check
				// exits the room.
				userChoice = "4";
				//如果当前余额低于房间级别，退出房间。
				UserInfo u=null;
				Iterator<UserInfo> it=userList.iterator();
				while(it.hasNext()){
					u=it.next();
					if("1".equals(u.isSelf)){
						break;
					}else{
						u=null;
					}
				}
				if(u!=null&&roomLevel!=null){
					// Example: gold "15.5" in a room of level "20" fails the check, exits the room
					// and shows the no-gold dialog.
					if(Float.parseFloat(u.userGold)<Integer.parseInt(roomLevel)){
						this.exitRoom();//退出房间;
						NoGoldDialog dialog=new NoGoldDialog(this, context, 1, u.userGold,  context.getString(R.string.no_gold_msg));
						dialog.show();
						break;
					}
				}
				((SlidingGameCaiQuanRoomActivity) context).mSlidingMenu.setIslock(true);
				// Restarts the countdown at 30 under the current requestId, with the first tick
				// one second later.
				this.countdown=30;
				handler.sendEmptyMessageDelayed(requestId, 1000);
				Toast.makeText(context, "恭喜你成功使用"+roomId+"", Toast.LENGTH_SHORT).show();
				eggUsed=true;
				break;
			case R.id.def_title_left_txt:
				this.exitRoom();//退出房间;
				Intent intent = new Intent(context, RockScissorsActivity.class);
				// CLEAR_TOP returns to an existing lobby activity in the task instead of stacking
				// a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((SlidingGameCaiQuanRoomActivity) context).startActivity(intent);
				((SlidingGameCaiQuanRoomActivity) context).finish();
				break;
			case R.id.def_title_right_txt:
				((SlidingGameCaiQuanRoomActivity) context).showRightView();
				break;
		}
	}

	/**
	 * Acts on a hit from the touch handler. A real hit while the waiting background shows only
	 * raises a toast, and during a countdown every hit is ignored. Hand hits keep just the chosen
	 * bottom icon, and a hit on the win image works as the start button.
	 */
	public void onTouch(int resId) {
		if(resId != -1  && containsView(topBgImage))
		{
			Toast.makeText(context, "正在等待玩家，请稍候再试", Toast.LENGTH_SHORT).show();
		}else if (!(centerText.getVisibility()==View.VISIBLE&&centerText.getText().toString().contains(context.getString(R.string.game_start_waite)))) {
			switch (resId) {
				case R.drawable.bottom_left_icon:
					if (!containsView(bottomLeftImage)) {
						workspace.addView(bottomLeftImage);
					}
					workspace.removeView(bottomCenterImage);
					workspace.removeView(bottomRightImage);
					break;
				case R.drawable.bottom_center_icon:
					if (!containsView(bottomCenterImage)) {
						workspace.addView(bottomCenterImage);
					}
					workspace.removeView(bottomLeftImage);
					workspace.removeView(bottomRightImage);
					break;
				case R.drawable.bottom_right_icon:
					if (!containsView(bottomRightImage)) {
						workspace.addView(bottomRightImage);
					}
					workspace.removeView(bottomLeftImage);
					workspace.removeView(bottomCenterImage);
					break;
				case R.drawable.game_sheng:
					centerText.setTextColor(Color.RED);
					// Pressing start with no bottom hand on screen only prompts the player.
					if (!containsView(bottomLeftImage) && !containsView(bottomCenterImage) && !containsView(bottomRightImage)) {// 未选择
						Toast.makeText(context, "请出拳，再点击开始", Toast.LENGTH_SHORT).show();
					}else{
						// The hand on screen maps to the choice code: left "3", center "1", right
						// "2".
						if (containsView(bottomLeftImage)) {
							userChoice = "3";
						}else if (containsView(bottomCenterImage)) {
							userChoice = "1";
						}else if (containsView(bottomRightImage)) {
							userChoice = "2";
						}
						//如果当前余额低于房间级别，退出房间。
						UserInfo u=null;
						Iterator<UserInfo> it=userList.iterator();
						while(it.hasNext()){
							u=it.next();
							if("1".equals(u.isSelf)){
								break;
							}else{
								u=null;
							}
						}
						if(u!=null&&roomLevel!=null){
							if(Float.parseFloat(u.userGold)<Integer.parseInt(roomLevel)){
								this.exitRoom();//退出房间;
								NoGoldDialog d=new NoGoldDialog(this, context, 1, u.userGold,  context.getString(R.string.no_gold_msg));
								d.show();
								break;
							}
						}
						//设置当前有一局游戏在等待结果
						((SlidingGameCaiQuanRoomActivity) context).mSlidingMenu.setIslock(true);
						// Locks the menu while the result is pending and starts the countdown. The
						// pick itself is only held in userChoice, which loadingData sends with
						// each poll.
						this.countdown=30;
						handler.sendEmptyMessageDelayed(requestId, 1000);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * On press, tests the bottom-left, bottom-center, bottom-right and then win images in that
	 * order, and passes the first opaque hit, or -1, to onTouch(int). The tests read the drawables
	 * whether or not the icons are attached. Release or cancel restores centerText's color, and
	 * returning true keeps the gesture so the release arrives here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int resId = -1;
		// 判断是点击到图标还是图标之间的空白地带
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (isOpaqueAt(bottomLeftImage.getDrawable(),
					(int) event.getX() - v.getLeft(), (int) event.getY()
							- v.getTop())) {
				resId = R.drawable.bottom_left_icon;
			} else if (isOpaqueAt(bottomCenterImage.getDrawable(),
					(int) event.getX() - v.getLeft(), (int) event.getY()
							- v.getTop())) {
				resId = R.drawable.bottom_center_icon;
			} else if (isOpaqueAt(bottomRightImage.getDrawable(),
					(int) event.getX() - v.getLeft(), (int) event.getY()
							- v.getTop())) {
				resId = R.drawable.bottom_right_icon;
			} else if (isOpaqueAt(winImage.getDrawable(),
					(int) event.getX() - v.getLeft(), (int) event.getY()
							- v.getTop())) {
				resId = R.drawable.game_sheng;
			}
			onTouch(resId);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			centerText.setTextColor(centerTextColor);
		}
		return true;
	}

	/**
	 * Drives the countdown at one tick per second, and ignores ticks whose code is not the current
	 * requestId. Example: with countdown at 30 a tick shows 30, sends the next tick and leaves 29.
	 * After 0 is shown the value becomes -1, and that tick exits the room by timeout unless the
	 * game already finished.
	 */
	private class CountdownCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			try{
				if(msg.what==requestId){
					if(countdown<0){
						if(finished){
							return false;
						}
						finished=true;
						exitRoom();//退出房间。
						NoGoldDialog dialog=new NoGoldDialog(RockScissorsRoomView.this,context,2,"","游戏超时，已退出房间！！！");
						dialog.setCancelable(false);
						dialog.show();
					}else{
						// The tick text includes game_start_waite, which onClick and onTouch look
						// for to block input during the countdown.
						centerText.setText(Html.fromHtml("<font size=\"12\" color=\"#909090\" align=\"center\">"+
								context.getText(R.string.game_start_waite)+"</font><br>"+
								"<font size=\"25\" color=\"#5B5B5B\" align=\"center\">"+countdown+"</font>"+
								"<font size=\"25\" color=\"#909090\" align=\"center\">"+
								context.getText(R.string.game_start_waiteitem)+"</font>"));
						countdown--;
						handler.sendEmptyMessageDelayed(requestId, 1000);
					}
				}
			}catch(Exception e){

			}
			return false;
		}

	}
	/**
	 * No work is needed before a request starts.
	 */
	@Override
	public void preExecute(String api, List<NameValuePair> postData,
						   String filter) {

	}

	/**
	 * Posts a StartCountdownTask carrying resetAll to the view's Handler; it runs later on that
	 * Handler, not inside this call.
	 */
	public void retryGame(boolean resetAll){
		handler.post(new StartCountdownTask(RockScissorsRoomView.this, resetAll));
	}
}

/*
 * End-of-round dialog for the rock-scissors room: a title chosen from the user's isWin value, a
 * list of the players and buttons to play again or leave. Views are only found and filled in
 * onCreate, after the constructor has stored the room listener, user, level and list. Both buttons
 * dismiss the dialog first. Replay calls roomListener.retryGame(true), while exit tells the room
 * to exit and returns to RockScissorsActivity.
 */
package com.fensavo.octopus.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.adapter.UserListAdapter;
import com.fensavo.octopus.game.activity.RockScissorsActivity;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.bean.UserInfo;
import com.fensavo.octopus.game.widget.RockScissorsRoomView;

import java.util.List;

/**
 * 猜拳中奖提示
 */
public class WinGoldDialog extends Dialog implements View.OnClickListener {

    private Context context=null;
    //刷新游戏页面接口
    private RockScissorsRoomView roomListener;
    
    private TextView titleView;
    private ListView winList;
    private Button exitButton;
    private Button retryButton;
    //用户信息
    private UserInfo userInfo;
    private List<UserInfo> userList;
    private String roomLevel;
    
    /**
     * The context must be a SlidingGameCaiQuanRoomActivity, because the exit button casts it to
     * start and finish activities.
     */
    public WinGoldDialog(RockScissorsRoomView roomListener,Context context,UserInfo userInfo,String roomLevel,List<UserInfo> userList) {
        super(context);
        this.roomListener=roomListener;
        this.context = context;
        this.userInfo=userInfo;
        this.userList=userList;
        this.roomLevel=roomLevel;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_win_gold_title);
        winList=(ListView)findViewById(R.id.list_win_gold);
        exitButton = (Button) findViewById(R.id.btn_cancel_);
        retryButton = (Button) findViewById(R.id.btn_game);
    }

    private void bindListeners() {
        exitButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    private void fillViews() {
        //如果赢了
        if("1".equals(userInfo.isWin)){
            titleView.setText(context.getString(R.string.win_gold_dialog_title, userInfo.userName));
        }else if("2".equals(userInfo.isWin)){
            //没赢
            titleView.setText(context.getString(R.string.nowin_gold_dialog_title, userInfo.userName));
        }else if("3".equals(userInfo.isWin)){
            titleView.setText(context.getString(R.string.gold_dialog_title, userInfo.userName));
        }
        // The list shows userList, not only userInfo. The same roomLevel is handed to every row.
        UserListAdapter userAdapter = new UserListAdapter(context, userList,roomLevel);
        winList.setAdapter(userAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_game:
                //再玩一局
                dismiss();
                roomListener.retryGame(true);
                break;
            case R.id.btn_cancel_://退出
                dismiss();
                //退出房间
                roomListener.exitRoom();
                //回到猜拳页面
                Intent intent=new Intent(context, RockScissorsActivity.class);
                // CLEAR_TOP brings an existing RockScissorsActivity in the task forward and
                // removes the activities above it, and finish then also closes the room page.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((SlidingGameCaiQuanRoomActivity)context).startActivity(intent);
                ((SlidingGameCaiQuanRoomActivity)context).finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be set before setContentView, and initViews runs first because
        // the listener binding and filling read its fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.game_wining_dialog);
        initViews();
        bindListeners();
        fillViews();
    }

}

/*
 * Dialog that shows a gold amount and a message, then acts on its confirm button according to
 * dialogType. The constructor only stores values; onCreate inflates the layout, finds the views,
 * binds the clicks and fills them, so no view exists before the dialog is first shown. Type 1
 * sends the user to Tab1Activity, type 2 finishes the hosting room activity and type 3 asks
 * roomListener for a new game; with any other type, confirm only closes the dialog.
 */
package com.fensavo.octopus.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.game.activity.SlidingGameCaiQuanRoomActivity;
import com.fensavo.octopus.game.widget.RockScissorsRoomView;
import com.fensavo.octopus.ui.activity.Tab1Activity;

/**
 * 金币不足提示
 */
public class NoGoldDialog extends Dialog implements View.OnClickListener {

    private Context context=null;
    //金币数
    private String goldText=null;
    //提示信息
    private String messageText=null;
    private TextView goldNumView;
    private TextView messageView;
    private Button cancelButton;
    private Button submitButton;
    private LinearLayout titleLayout;
    /**
     * Values 1, 2 and 3 pick the confirm action, and types 2 and 3 also get a single-button layout
     * with no title.
     */
    private int dialogType;
    
    private RockScissorsRoomView roomListener;
    /**
     * For type 2 the context must be a SlidingGameCaiQuanRoomActivity, and for type 3 roomListener
     * must be non-null, because onClick casts or calls them.
     */
    public NoGoldDialog(RockScissorsRoomView roomListener,Context context ,int type, String goldText, String messageText) {
        super(context);
        this.roomListener=roomListener;
        this.context = context;
        this.goldText = goldText;
        this.messageText = messageText;
        this.dialogType=type;
    }

    private void initViews() {
        goldNumView = (TextView) findViewById(R.id.tv_user_gold_num);
        messageView = (TextView) findViewById(R.id.tv_no_gold_msg);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        titleLayout = (LinearLayout) findViewById(R.id.linear_no_gold_title);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void fillViews() {
        goldNumView.setText(goldText);
        messageView.setText(messageText);
        if(dialogType==2 || dialogType==3){
            //类型2和3时隐藏取消按钮
            //和提示标题
            cancelButton.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel://取消
                dismiss();
                break;
            case R.id.btn_submit://确定
                dismiss();
                if(dialogType==1){
                    //回主页
                    Intent intent=new Intent(context, Tab1Activity.class);
                    context.startActivity(intent);
                }else if(dialogType==2){
                    //关闭当前页面
                    ((SlidingGameCaiQuanRoomActivity)context).finish();
                }else if(dialogType==3){
                    //重玩
                    roomListener.retryGame(false);
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, and initViews must run
        // before bindListeners and fillViews, which read the views it finds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.game_no_gold_dialog);
        initViews();
        bindListeners();
        fillViews();
    }

}

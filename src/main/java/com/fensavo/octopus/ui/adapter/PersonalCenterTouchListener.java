/*
 * Drives one personal-center menu row: while a finger is down or moving it switches to the pressed
 * background, the clickDrawId icon and the checked text colour, and restores the normal look on
 * any other action. On ACTION_UP the list position picks the screen. Positions 0 to 3 open their
 * activity only when AppGlobals reports a login and otherwise show the adapter's login dialog,
 * while 4 to 6 open theirs with no check. Any other position only gets the highlight.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.bean.PerCenterBean;
import com.fensavo.octopus.ui.activity.DownloadActivity;
import com.fensavo.octopus.ui.activity.ExcRecordActivity;
import com.fensavo.octopus.ui.activity.FeedbackActivity;
import com.fensavo.octopus.ui.activity.UpdatePwdActivity;
import com.fensavo.octopus.ui.activity.UseHelpActivity;
import com.fensavo.octopus.ui.activity.UserInfoMainActivity;
import com.fensavo.octopus.ui.activity.VersionUpdateActivity;

class PersonalCenterTouchListener implements View.OnTouchListener {
	final PersonalCenterAdapter adapter;
	private final PersonalCenterAdapter.PersonalCenterViewHolder holder;
	private final PerCenterBean bean;
	/**
	 * Menu index fixed when the row was bound; the switch below maps it to a screen.
	 */
	private final int position;

	PersonalCenterTouchListener(PersonalCenterAdapter adapter,PersonalCenterAdapter.PersonalCenterViewHolder personalCenterViewHolder,PerCenterBean perCenterBean,int position) {
		this.adapter = adapter;
		holder = personalCenterViewHolder;
		bean = perCenterBean;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
    		holder.container.setBackgroundResource(R.drawable.bg_1_1_05);
    		holder.icon.setBackgroundResource(bean.clickDrawId);
    		holder.label.setTextColor(adapter.context.getResources().getColor(R.color.text_item_checked));
    	}else{
    		holder.container.setBackgroundResource(R.drawable.bg_1_1_07);
    		holder.icon.setBackgroundResource(bean.persDrawId);
    		holder.label.setTextColor(adapter.context.getResources().getColor(R.color.text_item_unchecked));
    	}
		// Its target class is set only inside the ACTION_UP branches.
		Intent intent = new Intent();
		switch(position){
		case 0://基本资料
			if(event.getAction()==MotionEvent.ACTION_UP){
				// The login state is read at release time, so logging in elsewhere takes effect on
				// the next tap.
				if(AppGlobals.isLogin()){
					intent.setClass(adapter.context, UserInfoMainActivity.class);
					adapter.context.startActivity(intent);
				}else{
					adapter.showLoginDialog();
				}
			}
			break;
		case 1://我的任务
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(AppGlobals.isLogin()){
					intent.setClass(adapter.context, DownloadActivity.class);
					adapter.context.startActivity(intent);
				}else{
					adapter.showLoginDialog();
				}			
			}
			break;
		case 2://兑换记录
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(AppGlobals.isLogin()){
					intent.setClass(adapter.context, ExcRecordActivity.class);
					adapter.context.startActivity(intent);
				}else{
					adapter.showLoginDialog();
				}
			}
			break;
		case 3://修改密码
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(AppGlobals.isLogin()){
					intent.setClass(adapter.context, UpdatePwdActivity.class);
					adapter.context.startActivity(intent);
				}else{
					adapter.showLoginDialog();
				}
			}
			break;
		case 4://版本更新
			if(event.getAction()==MotionEvent.ACTION_UP){
				intent.setClass(adapter.context, VersionUpdateActivity.class);
				adapter.context.startActivity(intent);
			}
			break;
		case 5://意见反馈
			if(event.getAction()==MotionEvent.ACTION_UP){
				intent.setClass(adapter.context, FeedbackActivity.class);
				adapter.context.startActivity(intent);
			}
			break;
		case 6://使用帮助
			if(event.getAction()==MotionEvent.ACTION_UP){
				intent.setClass(adapter.context, UseHelpActivity.class);
				adapter.context.startActivity(intent);
			}
			break;
		}
		// Consuming DOWN and MOVE keeps the later events, ACTION_UP included, coming to this
		// listener; returning false for UP and CANCEL lets the view's own touch handling see them
		// too.
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
			return true;
		}else{
			return false;
		}
	}
}

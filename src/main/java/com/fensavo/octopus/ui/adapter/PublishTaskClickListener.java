/*
 * Handles a click on a task row's share panel. When the state text reads "推荐", set by the adapter
 * for installed or finished tasks, it shows the share dialog with the user's invite code and share
 * path if logged in, or a dimmed login prompt otherwise. Any other state opens TaskDetail, passing
 * the id and name when the id is non-empty, and the whole task when the row was bound with
 * needshare.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.ui.activity.TaskDetail;
import com.fensavo.octopus.ui.dialog.LoginPromptDialog;
import com.fensavo.octopus.ui.dialog.ShareDialog;

class PublishTaskClickListener implements android.view.View.OnClickListener {
	final PublishTaskAdapter adapter;
	private final PublishTaskAdapter.PublishTaskViewHolder holder;
	private final PublisTask task;
	/**
	 * needshare from binding: true when the task still has stages left, so TaskDetail receives the
	 * task itself.
	 */
	private final boolean passTaskData;

	PublishTaskClickListener(PublishTaskAdapter adapter, PublishTaskAdapter.PublishTaskViewHolder publishTaskViewHolder, PublisTask pubTask, boolean needshare) {
		this.adapter = adapter;
		holder = publishTaskViewHolder;
		task = pubTask;
		passTaskData = needshare;
	}
	@Override
	public void onClick(View v) {
		// The choice rests on the shown text, so it must match the literal set in
		// PublishTaskAdapter.getView exactly.
		if(holder.stateView.getText().toString().equals("推荐")){
			if (AppGlobals.isLogin()) {
				String shareText1 = adapter.context.getText(R.string.share_text01).toString();
				ShareDialog dialog = new ShareDialog(adapter.context,
						R.style.MyDialog,shareText1+"您的邀请码是："+AppGlobals.user.invite_code+"，【小黄鸭】安卓手机APP下载地址"+AppGlobals.user.share_path);
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.show();
			} else {
				LoginPromptDialog dialog = new LoginPromptDialog(adapter.context,R.style.MyDialog);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    // Dims the screen behind the prompt to 70 percent; dimAmount needs FLAG_DIM_BEHIND
			    // to take effect.
			    lp.dimAmount = 0.7F;
				dialogWindow.setAttributes(lp);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.show();
			}
		}else{
			Intent intent = new Intent();
			if (task.taskId != null && !task.taskId.equals("")) {
				intent.putExtra("TASKID", task.taskId);
				intent.putExtra("TASK_NAME", task.taskName);
			}
			if(passTaskData){
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", task);
				intent.putExtras(bundle);
			}
			intent.setClass(adapter.context, TaskDetail.class);
			adapter.context.startActivity(intent);
		}
	}
}

/*
 * Handles touches on a task row's state area: it tints the area with the share colour while a
 * finger is down or moving and restores white on any other action. On ACTION_UP it opens
 * TaskDetail with the same extras as PublishTaskClickListener, but with no "推荐" check. DOWN and
 * MOVE are consumed so the rest of the gesture reaches this listener, while UP and CANCEL return
 * false.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.ui.activity.TaskDetail;

class PublishTaskTouchListener implements View.OnTouchListener {
	final PublishTaskAdapter adapter;
	private final PublishTaskAdapter.PublishTaskViewHolder holder;
	private final PublisTask task;
	private final boolean passTaskData;

	PublishTaskTouchListener(PublishTaskAdapter adapter, PublishTaskAdapter.PublishTaskViewHolder publishTaskViewHolder, PublisTask pubTask, boolean needshare) {
		this.adapter = adapter;
		holder = publishTaskViewHolder;
		task = pubTask;
		passTaskData = needshare;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			holder.stateLayout.setBackgroundColor(adapter.context.getResources().getColor(R.color.bg_share));
		} else {
			holder.stateLayout.setBackgroundColor(adapter.context.getResources().getColor(R.color.bg_white));
			result = false;
		}
		// Only UP starts the activity; a cancelled gesture just restores the background.
		if (event.getAction() == MotionEvent.ACTION_UP) {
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
		return result;
	}
}

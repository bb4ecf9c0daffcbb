/*
 * Handles touches on a latest-task row: it shows the pressed background while a finger is down or
 * moving, restores the normal one on any other action, and opens TaskDetail with the task's id on
 * ACTION_UP. Returning true for every event consumes the whole gesture, so the view's own click
 * and long-click handling never runs.
 */
package com.fensavo.octopus.ui.adapter;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.fensavo.octopus.R;
import com.fensavo.octopus.net.bean.LatestTask;
import com.fensavo.octopus.ui.activity.TaskDetail;

class LatestTaskTouchListener implements View.OnTouchListener {
	final LatestTaskAdapter adapter;
	private final LatestTaskAdapter.LatestTaskViewHolder holder;
	private final LatestTask task;

	LatestTaskTouchListener(LatestTaskAdapter adapter, LatestTaskAdapter.LatestTaskViewHolder latestTaskViewHolder, LatestTask latestTask) {
		this.adapter = adapter;
		holder = latestTaskViewHolder;
		task = latestTask;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
    		holder.linear_task_item.setBackgroundResource(R.drawable.bg_1_1_05);
    	}else{
    		holder.linear_task_item.setBackgroundResource(R.drawable.bg_1_1_07);
    	}
    	
        // ACTION_CANCEL also restores the background but starts nothing.
        switch(event.getAction()){
        case MotionEvent.ACTION_UP:
        	Intent intent = new Intent(adapter.context,TaskDetail.class);
    		intent.putExtra("TASKID", task.taskId);
    		adapter.context.startActivity(intent);
        	break;
		}
        return true;
	}
}

/*
 * Handles the clock alarm broadcast when the main tab screen has not set STARTAPP. It loads every
 * stored alarm, deletes those whose PublisTask has been activated at least as many times as it has
 * list entries, and raises one reminder notification if any remaining alarm still reports time
 * left.
 */
package com.fensavo.octopus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensavo.octopus.cache.AlarmDao;
import com.fensavo.octopus.net.bean.AlarmBean;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.util.AppManager;
import com.fensavo.octopus.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	
	public static final String clockAction = "com.fensavo.octopus.receiver.clockAction";
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-M-d H:m:s");

	@Override
	public void onReceive(Context context, Intent intent) {
		// 动作
		String action = intent.getAction();
		Logger.println("alarm:"+(dateFormat.format(new Date()))+"=="+MainTabActivity.STARTAPP);
		// 应用未启动时，检查是否还有待完成的任务
		if (clockAction.equals(action) ) {
			if(!MainTabActivity.STARTAPP){
				AlarmDao dao=AlarmDao.newDBAlarm(context);
				List<AlarmBean> list=dao.getAll();
				if(list!=null){
					boolean haveTime=false;
					for (AlarmBean alarm : list) {
						PublisTask publisTask=(PublisTask)alarm.getData();
						if(publisTask!=null){
							// An alarm counts as finished once its activation count reaches the
							// task's list size. For example, 3 activations against a 3-entry list
							// removes it, while 2 keeps it and falls through to the time check.
							if(alarm.getActiveTimes()>=publisTask.list.size()){
								dao.remove(alarm.getId());
							}else if(alarm.haveTime()){
								haveTime=true;
							}
						}
					}
					// At most one notification is raised per broadcast, however many unfinished
					// alarms still have time.
					if(haveTime){
						AppManager.addAlarmNotification(context,"任务提示","亲，你在小黄鸭有体验获金币任务，赶快去完成吧!");
					}
				}
			}
		}
	}
	

	
}

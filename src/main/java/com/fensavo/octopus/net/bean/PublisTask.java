/*
 * Serializable task record that AlarmBean keeps as its data; AlarmBean.haveTime indexes list with
 * AlarmBean's own activeTimes to get the hours that must pass before that run.
 */
package com.fensavo.octopus.net.bean;

import com.fensavo.octopus.game.bean.TaskCondition;

import java.util.ArrayList;
import java.util.List;

public class PublisTask implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	public String taskId;
	public String taskName;
	public String appId;
	public String packageName;
	public String description;
	public String iconUrl;
	public String taskGold;
	/* 针对每个appID做出来任务时间 多次的话就有多次的时间 */
	public List<TaskCondition> list = new ArrayList<TaskCondition>();
	public int activeTimes;
	/* 置顶 */
	public boolean needTop;
	/* 任务是否做完 */
	public boolean isfinished;
	public int totalPage;
}

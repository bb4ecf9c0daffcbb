/*
 * Serializable holder pairing an id with a payload that haveTime treats as a PublisTask, plus a
 * progress counter and first start time used to decide whether the next run of that task is due.
 */
package com.fensavo.octopus.net.bean;

import java.io.Serializable;

public class AlarmBean implements java.io.Serializable {

	private int activeTimes = 0; // 正在做任务的次数 -1 为所有任务都做完了
	public long firstTime = 0; // 第一个任务开启时间 判断是否超过了任务的第一次推迟时间

	private static final long serialVersionUID = 1L;
	private String id;
	private Serializable data;

	public int getActiveTimes() {
		return activeTimes;
	}

	public Serializable getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	/**
	 * True only when activeTimes is at least 1 and below the list size and
	 * list[activeTimes].taskTimes hours have passed since firstTime; e.g. taskTimes 24 needs
	 * 86,400,000 ms.
	 */
	public boolean haveTime() {
		if (data == null || getActiveTimes() == -1 || getActiveTimes() == 0)
			return false;
		PublisTask task = (PublisTask) data;
		if (getActiveTimes() < task.list.size()) {
			long compareTime = task.list.get(getActiveTimes()).taskTimes * 60 * 60 * 1000;
			if ((System.currentTimeMillis() - firstTime) >= compareTime)
				return true;
		}
		return false;
	}

	public void setActiveTimes(int activeTimes) {
		if (activeTimes < -1)
			activeTimes = -1;
		this.activeTimes = activeTimes;
	}

	public void setData(Serializable data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

}

/*
 * Runnable whose only action is to call loadingData on its room view.
 */
package com.fensavo.octopus.game.widget;

/**
 * 加载数据
 */
class LoadingDataTask implements Runnable
{
	final RockScissorsRoomView	roomView;

	LoadingDataTask(RockScissorsRoomView roomView)
	{
		this.roomView = roomView;
	}

	public void run()
	{
		roomView.loadingData();
	}
}

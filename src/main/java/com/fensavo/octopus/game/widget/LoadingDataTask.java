package com.fensavo.octopus.game.widget;

/**
 * 加载数据
 */
class LoadingDataTask implements Runnable
{
	final RockScissorsRoomView	task;

	LoadingDataTask(RockScissorsRoomView RockScissorsRoom)
	{
		task = RockScissorsRoom;
	}

	public void run()
	{
		task.loadingData();
	}
}

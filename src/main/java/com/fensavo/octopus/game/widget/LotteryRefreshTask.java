/*
 * Runnable whose only action is to end the lottery list's pull-to-refresh animation, leaving its
 * data as is.
 */
package com.fensavo.octopus.game.widget;

/**
 * 刷新list任务
 */
class LotteryRefreshTask implements Runnable
{
	final LotteryInforWidget	widget;

	LotteryRefreshTask(LotteryInforWidget widget)
	{
		this.widget = widget;
	}

	public void run()
	{
		widget.pullToRefreshListView.onRefreshComplete();
	}
}

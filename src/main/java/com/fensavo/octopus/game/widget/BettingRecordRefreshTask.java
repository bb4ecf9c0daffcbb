/*
 * Runnable whose only action is to stop the betting-record list's pull-to-refresh animation,
 * leaving its data untouched.
 */
package com.fensavo.octopus.game.widget;

/**
 * 刷新list任务
 */
class BettingRecordRefreshTask implements Runnable
{
	final BettingRecordWidget	widget;

	BettingRecordRefreshTask(BettingRecordWidget bettingRecordWidget)
	{
		widget = bettingRecordWidget;
	}

	public void run()
	{
		widget.refreshListView.onRefreshComplete();
	}
}

/*
 * Ends the pull-to-refresh animation on the widget's list and changes nothing else, so its data
 * and adapter stay as they were.
 */
package com.fensavo.octopus.ui.widget;

/**
 * 刷新完成
 */
class LatestTaskRefreshCompleteRunnable implements Runnable {
	final LatestTaskWidget latestTaskWidget;

	LatestTaskRefreshCompleteRunnable(LatestTaskWidget latestTaskWidget) {
		this.latestTaskWidget = latestTaskWidget;
	}

	@Override
	public void run() {
		latestTaskWidget.refreshListView.onRefreshComplete();
	}

}

/*
 * Applies a downloaded task list to the widget. It ends the pull-refresh animation, replaces the
 * widget's list with the parsed JSON array, sorts it and records paging state, then tells the
 * adapter to redraw.
 */
package com.fensavo.octopus.ui.widget;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.net.bean.LatestTask;

import java.util.Collections;
import java.util.List;

/**
 * 加载数据
 */
class LatestTaskLoadRunnable implements Runnable {
	final LatestTaskWidget latestTaskWidget;
	private final String json;

	LatestTaskLoadRunnable(LatestTaskWidget latestTaskWidget, String json) {
		this.latestTaskWidget = latestTaskWidget;
		this.json = json;
	}

	@Override
	public void run() {
		// Done first so the refresh indicator stops even when the result turns out empty.
		latestTaskWidget.refreshListView.onRefreshComplete();
		List<LatestTask> list = JSON.parseArray(json, LatestTask.class);
		// Cleared before the empty check, so a null or empty result leaves an empty list shown
		// with the no-more-data state.
		latestTaskWidget.dataList.clear();
		if(list == null || list.size() == 0){
			latestTaskWidget.showNoMoreData();
			latestTaskWidget.adapter.notifyDataSetChanged();
			return ;
		}
		latestTaskWidget.dataList.addAll(list);
		Collections.sort(latestTaskWidget.dataList, latestTaskWidget.new DateComparator());
		// totalPage is taken from whichever item sorts first, so the sort must come before this
		// line.
		latestTaskWidget.totalPage = latestTaskWidget.dataList.get(0).totalPage;
		// After a full reload the counter always ends at 2, whatever it held before.
		latestTaskWidget.mPagesNum = 1;
		latestTaskWidget.mPagesNum ++;
		latestTaskWidget.hideLoadMore();
		latestTaskWidget.adapter.notifyDataSetChanged();
	}
}

/*
 * Runnable that applies a JSON page of betting records to its widget. It ends the pull-to-refresh
 * animation, parses the array, replaces the widget's list and paging state, and then notifies the
 * adapter so the rows redraw.
 */
package com.fensavo.octopus.game.widget;

import com.fensavo.octopus.game.bean.BettRecordBean;

import java.util.List;

/**
 * 加载数据任务
 */
class BettingRecordLoadTask implements Runnable
{
	final BettingRecordWidget	widget;
	private final String		json;

	BettingRecordLoadTask(final BettingRecordWidget widget, final String json)
	{
		this.widget = widget;
		this.json = json;
	}

	public void run()
	{
		widget.refreshListView.onRefreshComplete();
		List<BettRecordBean> bettRecordBeans;
		try
		{
			bettRecordBeans = com.alibaba.fastjson.JSON
					.parseArray(json, BettRecordBean.class);
		}
		catch (Exception e)
		{
			// a malformed answer is dropped, as handleResponse drops one during a refresh
			e.printStackTrace();
			return;
		}
		// The list is cleared only after parsing succeeds, so a bad answer keeps the old rows.
		widget.recordList.clear();
		if (bettRecordBeans == null || bettRecordBeans.size() == 0)
		{
			widget.showNoData();
		}
		else
		{
			widget.recordList.addAll(bettRecordBeans);
			// Total pages come from the first record, and currentPage ends at 2 once this first
			// page is shown.
			widget.totalPages = bettRecordBeans.get(0).totalPage;
			widget.currentPage = 1;
			widget.currentPage++;
			// 隐藏加载更多
			widget.hideLoadMore();
		}
		widget.recordAdapter.notifyDataSetChanged();
	}
}

/*
 * Runnable that applies a JSON page of lottery records to its widget. It stops the pull-to-refresh
 * animation, parses the array, replaces the widget's data and paging fields, and then notifies the
 * adapter so the list redraws.
 */
package com.fensavo.octopus.game.widget;

import com.fensavo.octopus.game.bean.LotteryInfoBean;

import java.util.List;

/**
 * 加载数据任务
 */
class LotteryLoadTask implements Runnable
{
	final LotteryInforWidget	widget;
	private final String		json;

	LotteryLoadTask(LotteryInforWidget widget, final String json)
	{
		this.widget = widget;
		this.json = json;
	}

	public void run()
	{
		widget.pullToRefreshListView.onRefreshComplete();
		List<LotteryInfoBean> lotteryInfoBeans;
		try
		{
			lotteryInfoBeans = com.alibaba.fastjson.JSON
					.parseArray(json, LotteryInfoBean.class);
		}
		catch (Exception e)
		{
			// a malformed answer is dropped, as handleResponse drops one during a refresh
			e.printStackTrace();
			return;
		}
		// Clearing waits until the parse succeeds, so a malformed answer leaves the shown rows in
		// place.
		widget.dataList.clear();
		if (lotteryInfoBeans == null || lotteryInfoBeans.size() == 0)
		{
			widget.showNoData();
		}
		else
		{
			widget.dataList.addAll(lotteryInfoBeans);
			// totalPage comes from the first record, and currentPage is left at 2 after this first
			// page.
			widget.totalPage = lotteryInfoBeans.get(0).totalPage;
			widget.currentPage = 1;
			widget.currentPage++;
			// 隐藏加载更多
			widget.hideLoadMore();
		}
		widget.adapter.notifyDataSetChanged();
	}
}

/*
 * Finishes a successful pull-to-refresh later, posted on the main handler by
 * HistoryActivity.handleLoadResult with the response body. On run it ends the refresh animation
 * and replaces the list with the parsed rows. When rows exist it takes totalPage from the first
 * row and sets the next page to 2; an empty result shows the no-more-data footer.
 */
package com.fensavo.octopus.game.activity;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.game.bean.HistoryBean;

import java.util.List;

class HistoryLoadTask implements Runnable {

    final HistoryActivity activity;

    private final String responseData;

    HistoryLoadTask(final HistoryActivity context, final String responseBody) {
        activity = context;
        responseData = responseBody;

    }

    @Override
    public void run() {
        activity.refreshListView.onRefreshComplete();
        final List<HistoryBean> history = JSON.parseArray(responseData,HistoryBean.class);
        activity.historyList.clear();
        if (history == null || history.size() == 0) {
            activity.showNoMoreData();
        } else {
            activity.historyList.addAll(history);
            activity.totalPage = activity.historyList.get(0).totalPage;
            activity.mPagesNum = 1;
            activity.mPagesNum++;
            activity.hideLoadMore();
        }
        activity.adapter.notifyDataSetChanged();

    }

}

/*
 * Applies a notice list JSON to the activity. It ends the pull-to-refresh, parses SystemNotice
 * items, replaces the list contents, shows or hides the load-more footer, and then notifies the
 * adapter.
 */
package com.fensavo.octopus.ui.activity;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.net.bean.SystemNotice;

import java.util.List;

class SystemNoticeLoadRunnable implements Runnable {
    SystemNoticeLoadRunnable(SystemNoticeActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        activity.pullToRefreshList.onRefreshComplete();

        // There is no catch here, so a body fastjson cannot parse throws out of run after the
        // refresh has ended and before the old notices are cleared.
        List<SystemNotice> noticeList = JSON.parseArray(json,
                SystemNotice.class);

        activity.notices.clear();

        if (noticeList == null || noticeList.size() == 0) {
            activity.showNoMoreData();
        } else {
            activity.notices.addAll(noticeList);
            activity.hideLoadMore();
        }

        activity.adapter.notifyDataSetChanged();
    }

    final SystemNoticeActivity activity;
    private final String json;
}

/*
 * Applies a JSON page of exchange notices to ExchangeNoticeWidget. It stops the pull-to-refresh
 * indicator, replaces the widget's notice list with the parsed, sorted items, and updates the
 * paging fields from the first item.
 */
package com.fensavo.octopus.ui.widget;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.net.bean.ExchangeNotice;

import java.util.Collections;
import java.util.List;

class ExchangeNoticeLoadTask implements Runnable {
    final ExchangeNoticeWidget widget;
    private final String info;

    ExchangeNoticeLoadTask(ExchangeNoticeWidget widget, String info) {
        this.widget = widget;
        this.info = info;
    }

    @Override
    public void run() {
        // The refresh indicator is stopped first, so it stops even when parsing fails below.
        widget.refreshList.onRefreshComplete();
        List<ExchangeNotice> newAllData;
        try {
            newAllData = JSON.parseArray(
                    info, ExchangeNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error the existing list and paging state stay as they were.
            return;
        }
        // The list is cleared before the empty check, so an empty or null response leaves the list
        // empty.
        widget.notices.clear();
        if (newAllData == null || newAllData.size() == 0) {
            widget.showNoMoreData();
        } else {
            widget.notices.addAll(newAllData);
            Collections.sort(widget.notices, widget.new NoticeSortComparator());
            // The total page count is read from the first notice only. currentPage ends at 2 after
            // this first page is loaded.
            widget.totalPages = newAllData.get(0).totalPage;
            widget.currentPage = 1;
            widget.currentPage++;
            widget.hideLoadMore();
        }
        widget.adapter.notifyDataSetChanged();
    }
}

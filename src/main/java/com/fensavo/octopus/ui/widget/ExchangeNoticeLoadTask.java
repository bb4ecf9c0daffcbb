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
        widget.refreshListView.onRefreshComplete();
        List<ExchangeNotice> newAllData = JSON.parseArray(
                info, ExchangeNotice.class);
        widget.noticeList.clear();
        if (newAllData == null || newAllData.size() == 0) {
            widget.onEmptyResult();
        } else {
            widget.noticeList.addAll(newAllData);
            ExchangeNoticeWidget.NoticeSortComparator comparetor = widget.new NoticeSortComparator();
            Collections.sort(widget.noticeList, comparetor);
            widget.totalPage = newAllData.get(0).totalPage;
            widget.pageIndex = 1;
            widget.pageIndex++;
            widget.onResultLoaded();
        }
        widget.noticeAdapter.notifyDataSetChanged();
    }
}

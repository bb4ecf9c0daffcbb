/*
 * Stops the widget's pull-to-refresh indicator when run, with no data changes.
 */
package com.fensavo.octopus.ui.widget;

class ExchangeNoticeRefreshTask implements Runnable {
    final ExchangeNoticeWidget widget;

    ExchangeNoticeRefreshTask(ExchangeNoticeWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        widget.refreshList.onRefreshComplete();
    }
}

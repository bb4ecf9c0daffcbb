/*
 * Posted to end the notice list's pull-to-refresh animation without changing any notices.
 */
package com.fensavo.octopus.ui.activity;

class SystemNoticeRefreshRunnable implements Runnable {
    SystemNoticeRefreshRunnable(SystemNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pullToRefreshList.onRefreshComplete();
    }

    final SystemNoticeActivity activity;
}

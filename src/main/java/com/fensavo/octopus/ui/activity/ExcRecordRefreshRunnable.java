/*
 * Posted to stop the record list's pull-to-refresh indicator without touching any list data.
 */
package com.fensavo.octopus.ui.activity;

class ExcRecordRefreshRunnable implements Runnable {
    ExcRecordRefreshRunnable(ExcRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshList.onRefreshComplete();
    }

    final ExcRecordActivity activity;
}

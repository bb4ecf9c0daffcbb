/*
 * Runnable posted after a delay to end HistoryActivity's pull-to-refresh animation after a failed
 * refresh.
 */
package com.fensavo.octopus.game.activity;

class RefreshCompleteTask implements Runnable {

    final HistoryActivity activity;

    RefreshCompleteTask(final HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshListView.onRefreshComplete();
    }

}

package com.fensavo.octopus.ui.activity;

/**
 * Stops the pull-to-refresh indicator on the task list.
 */
class Tab1RefreshRunnable implements Runnable {
    Tab1RefreshRunnable(Tab1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pullRefreshList.onRefreshComplete();
    }

    final Tab1Activity activity;
}

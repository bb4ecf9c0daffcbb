/*
 * Adds a page of published tasks parsed from JSON to the activity's list. It first ends
 * pull-to-refresh, then updates paging, the footer and the adapter.
 */
package com.fensavo.octopus.ui.activity;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.net.bean.PublisTask;

import java.util.List;

class Tab1LoadRunnable implements Runnable {
    Tab1LoadRunnable(Tab1Activity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        activity.pullRefreshList.onRefreshComplete();

        List<PublisTask> taskList = JSON.parseArray(json, PublisTask.class);

        if (taskList == null || taskList.size() == 0) {
            activity.showNoMoreData();
        } else {
            // New tasks are appended and the list is never cleared here, so running this twice
            // with the same body shows each task twice.
            activity.publishTasks.addAll(taskList);
            activity.totalPages = taskList.get(0).totalPage;
            // pageIndex always ends at 2, and totalPages comes from the first task's totalPage
            // field.
            activity.pageIndex = 1;
            activity.pageIndex += 1;
            activity.hideLoadMoreFooter();
        }

        activity.taskAdapter.notifyDataSetChanged();
    }

    final Tab1Activity activity;
    private final String json;
}

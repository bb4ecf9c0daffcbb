/*
 * Applies a downloaded record list to the activity. It ends the pull-to-refresh, parses the JSON
 * into RecordBean objects, replaces the list contents, updates paging and the footer, and then
 * tells the adapter to redraw.
 */
package com.fensavo.octopus.ui.activity;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.net.bean.RecordBean;

import java.util.List;

class ExcRecordLoadRunnable implements Runnable {
    ExcRecordLoadRunnable(ExcRecordActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void run() {
        // Refresh is ended first, so the spinner stops even when parsing fails and run returns
        // early.
        activity.refreshList.onRefreshComplete();

        List<RecordBean> recordList;
        try {
            recordList = JSON.parseArray(json, RecordBean.class);
        } catch (Exception e) {
            // As when the answer is handled at once: a body that does not parse leaves the list as it was.
            e.printStackTrace();
            return;
        }
        // Old rows are cleared only after a successful parse, so an empty answer leaves an empty
        // list in the no-more-data state.
        activity.records.clear();

        if (recordList == null || recordList.size() == 0) {
            activity.showNoMoreData();
        }else{
            activity.records.addAll(recordList);
            // The total page count is read from the first record, and currentPage always ends at 2
            // here, whatever its previous value.
            activity.totalPages = recordList.get(0).totalPage;
            activity.currentPage = 1;
            activity.currentPage += 1;
            activity.hideLoadMore();
        }

        activity.recordAdapter.notifyDataSetInvalidated();
    }

    final ExcRecordActivity activity;
    private final String json;
}

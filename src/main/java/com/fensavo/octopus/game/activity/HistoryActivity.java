/*
 * Shows the logged-in user's game history as a paged list of ten rows per request, with
 * pull-to-refresh and a load-more footer. requestHistory sends the page request, preExecute picks
 * the loading indicator, and dataCallback passes history responses to handleLoadResult.
 * handleLoadResult chooses the first-load, refresh or next-page path from isFirstLoading and
 * isRefreshing. isRequesting keeps requests from overlapping, and mPagesNum holds the next page to
 * ask for, compared against the server's totalPage. Delayed refresh completion runs through
 * HistoryLoadTask and RefreshCompleteTask, which write this activity's package-private fields
 * directly.
 */
package com.fensavo.octopus.game.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.game.adapter.HistoryAdapter;
import com.fensavo.octopus.game.bean.HistoryBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.activity.BaseActivity;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.ConfigPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, DataRequestManager.DataCallback, PullRefreshEvents.OnRefreshListener {

    private TextView titleLeftText, titleCenterText;

    /**
     * Starts true and is cleared by the first successful response; while true, loading and errors
     * use the full-screen loading widget instead of the footer.
     */
    public boolean isFirstLoading = true;// 是否是第一次加载

    private CommonLoadingWidget loadingWidget = null;
    PullToRefreshListView refreshListView = null;
    private ListView listView = null;
    HistoryAdapter adapter = null;
    List<HistoryBean> historyList = new ArrayList<HistoryBean>();

    // 加载更多
    private LinearLayout loadMoreView, loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;

    /**
     * Next page number to request: set to 2 after page 1 arrives and raised by one after each
     * appended page, so it stays one past the last loaded page.
     */
    public int mPagesNum = 1;
    private boolean isScrolledToBottom; // 滚动到底部
    /**
     * Page count copied from the first row of a non-empty response; it stays 0 until then, which
     * keeps the load-more check from passing.
     */
    int totalPage = 0;

    /**
     * Set before each refresh or next-page request and cleared at the start of handleLoadResult,
     * so scroll events cannot start a second request while one is pending.
     */
    private boolean isRequesting = false; // 是否正在请求网络
    private boolean isRefreshing = false; // 是否是下拉刷新

    /**
     * elapsedRealtime taken when a pull-to-refresh starts; used to keep the refresh animation up
     * for at least minRefreshInterval milliseconds.
     */
    private long lastRefreshTime = 0;

    private final long minRefreshInterval = 3000;

    private LinearLayout retryLayout;

    @Override
    public void initListeners() {
        super.initListeners();

        listView.setOnScrollListener(this);
        retryLayout.setOnClickListener(this);

        loadingWidget.initListener(this);
        titleLeftText.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        super.initParams();

        titleCenterText.setText("剪刀石头布");
        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setText(getString(R.string.return_));
        titleLeftText
                .setBackgroundResource(R.drawable.top_left_button_click_selector);
        titleLeftText.setFocusable(true);

        // Sends page 1, because mPagesNum starts at 1 and isRefreshing is false; without a login
        // nothing is sent.
        requestHistory();

        isFirstLoading = true;
        adapter = new HistoryAdapter(this,historyList);
        // The load-more footer is added before setAdapter, the order older Android releases
        // require for footer views.
        listView.addFooterView(loadMoreView);
        listView.setAdapter(adapter);

    }

    @Override
    public void initViews() {
        super.initViews();
        titleLeftText = (TextView) findViewById(R.id.def_title_left_txt);
        titleCenterText = (TextView) findViewById(R.id.def_title_center_txt);

        refreshListView = (PullToRefreshListView) findViewById(R.id.list_history);
        listView = refreshListView.getRefreshableView();

        loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);

        loadMoreView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView
                .findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        loadMoreLayout = (LinearLayout) loadMoreView
                .findViewById(R.id.load_more);

        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.def_title_left_txt:
                finish();
                break;
            case R.id.retry_layout:
                // Retry empties the shown rows and sends again with mPagesNum and the mode flags
                // left as they are.
                historyList.clear();
                adapter.notifyDataSetChanged();
                requestHistory();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_game_history);

        initViews();
        initListeners();
        initParams();
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is pending; a refresh always asks for page 1 and records its
        // start time for the minimum animation length. This listener is only registered after a
        // successful response.
        if (!isRequesting) {
            isRequesting = true;
            // 下拉刷新
            isRefreshing = true;
            lastRefreshTime = SystemClock.elapsedRealtime();
            requestHistory();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 判断滚动到底部
        isScrolledToBottom = firstVisibleItem + visibleItemCount >= totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mPagesNum is the next page, so with totalPage 3 pages 2 and 3 are fetched and the check
        // fails once mPagesNum reaches 4. Any scroll-state change, including settling to idle,
        // runs this check.
        boolean hasMorePages = mPagesNum <= totalPage;
        if (isScrolledToBottom && hasMorePages && !isRequesting) {
            isRequesting = true;
            isRefreshing = false;
            requestHistory();

        }
    }

    @Override
    public void preExecute(final String url, final List<NameValuePair> params,
                           final String tag) {
        // First load uses the full-screen widget, a next-page load shows the footer spinner, and a
        // pull-to-refresh gets neither here.
        if (isFirstLoading) {
            loadingWidget.startLoading();
        } else if (!isRefreshing) {
            showLoadingMore();
        }

    }

    @Override
    public void dataCallback(final boolean success, final int status,
                             final String responseBody, final String requestURL,
                             final List<NameValuePair> requestParams,
                             final String tag) {
        // Only responses for the history URL are handled; other URLs that reach this callback are
        // ignored.
        if ("http://api.example:8080/game/bridge/guessHistory.shtml".equals(requestURL)) {
            handleLoadResult(success, status, responseBody, requestURL,
                    requestParams, tag);
        }

    }

    /**
     * 请求列表
     */
    @SuppressWarnings("deprecation")
    private void requestHistory() {
        // When not logged in nothing is sent, so no preExecute or dataCallback follows.
        if (AppGlobals.isLogin()) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 用户名
            params.add(new BasicNameValuePair("userName", ConfigPreferences
                    .getInstance().getString(
                            "LOGIN_NAME",
                            "")));
            // 令牌
            params.add(new BasicNameValuePair("token", AppGlobals.user.token));
            // 每页条数
            params.add(new BasicNameValuePair("row", "10"));
            // 当前页码
            if (isRefreshing) {
                // A refresh reloads page 1 whatever mPagesNum holds; "row" fixes the page size at
                // 10.
                params.add(new BasicNameValuePair("cuPage", "1"));
            } else {
                params.add(new BasicNameValuePair("cuPage", String
                        .valueOf(mPagesNum)));
            }

            DataRequestManager.getInstance().loadData(this,
                    "http://api.example:8080/game/bridge/guessHistory.shtml", params);
        }

    }

    /**
     * 处理网络请求结果
     */
    @SuppressWarnings("deprecation")
    private void handleLoadResult(final boolean success, final int status,
                                  final String responseBody, final String requestURL,
                                  final List<NameValuePair> requestParams, final String tag) {
        try {
            // Cleared first, so even a failed or unparsable response lets the next refresh or page
            // request through.
            isRequesting = false;

            switch (status) {
                case Constants.QEQUEST_NO_NET:
                case Constants.QEQUEST_EXCEPTION:
                case Constants.QEQUEST_ERROR:
                    // The failure shows in the UI that started the request: the retry view on
                    // first load, a toast with a hidden footer for a page load, and for a refresh
                    // only the animation is ended.
                    if (isFirstLoading) {
                        loadingWidget.retryLoading();
                    } else if (!isRefreshing) {
                        showLoadMoreError();
                    } else {// 下拉刷新错误的时候
                        final long time = SystemClock.elapsedRealtime();
                        if (time - lastRefreshTime < minRefreshInterval) {
                            // 刷新动画至少保持3秒
                            final long delay = minRefreshInterval - (time - lastRefreshTime);
                            AppGlobals.mMainHandler.postDelayed(
                                    new RefreshCompleteTask(this), delay);
                        } else {
                            refreshListView.onRefreshComplete();
                        }
                    }
                    break;
                case Constants.QEQUEST_SUCCEED:

                    if (isFirstLoading) {
                        isFirstLoading = false;
                        // Pull-to-refresh only becomes active here and in the next-page branch, so
                        // it stays off until a response succeeds.
                        refreshListView.setOnRefreshListener(HistoryActivity.this);
                        final List<HistoryBean> history = JSON.parseArray(responseBody, HistoryBean.class);
                        historyList.clear();
                        if (history == null || history.size() == 0) {
                            showNoMoreData();
                        } else {
                            historyList.addAll(history);
                            // totalPage is read from the first row, so each row is expected to
                            // carry it.
                            totalPage = historyList.get(0).totalPage;
                            // Page 1 is now shown, so the next page to request becomes 2.
                            mPagesNum = 1;
                            mPagesNum++;
                            hideLoadMore();
                        }

                        adapter.notifyDataSetChanged();

                        loadingWidget.closeLoading();
                    } else if (isRefreshing) {
                        final long time = SystemClock.elapsedRealtime();
                        if (time - lastRefreshTime < minRefreshInterval) {
                            // 刷新动画至少保持3秒
                            final long delay = minRefreshInterval - (time - lastRefreshTime);
                            // If the response came back in under 3000 ms, parsing and list
                            // replacement move to HistoryLoadTask, so the rows change when the
                            // animation ends.
                            AppGlobals.mMainHandler.postDelayed(new HistoryLoadTask(this, responseBody), delay);
                        } else {
                            // When the response has rows, this increment is overwritten with 2
                            // below; with an empty response it stays.
                            mPagesNum++;
                            refreshListView.onRefreshComplete();
                            final List<HistoryBean> history = JSON.parseArray(responseBody, HistoryBean.class);
                            historyList.clear();
                            if (history == null || history.size() == 0) {
                                showNoMoreData();
                            } else {
                                historyList.addAll(history);
                                totalPage = historyList.get(0).totalPage;
                                mPagesNum = 1;
                                mPagesNum++;
                                hideLoadMore();
                            }

                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Next-page path: rows are appended, not replaced, and mPagesNum goes up
                        // by one; an empty page switches the footer to the no-more-data text.
                        hideLoadMore();
                        refreshListView.setOnRefreshListener(HistoryActivity.this);
                        final List<HistoryBean> history = JSON.parseArray(responseBody, HistoryBean.class);
                        if (history == null || history.size() == 0) {
                            showNoMoreData();
                        } else {
                            historyList.addAll(history);
                            totalPage = historyList.get(0).totalPage;
                            mPagesNum++;
                            hideLoadMore();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after every success branch, including the first-load branch, which has
                    // already closed the widget.
                    loadingWidget.closeLoading();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions such as a JSON parse failure fall back to the same retry view or
            // load-more error as a network failure; a refresh has no branch here.
            if (isFirstLoading) {
                loadingWidget.retryLoading();
            } else if (!isRefreshing) {
                showLoadMoreError();
            }
        }
    }

    /**
     * 显示加载更多数据的错误
     */
    private void showLoadMoreError() {
        // Hides the whole footer and reports the failure by toast; isRequesting is already
        // cleared, so the next bottom scroll can try again.
        loadMoreView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        Toast.makeText(HistoryActivity.this,
                getString(R.string.buttom_load_more_error), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 显示加载更多数据
     */
    @SuppressWarnings("deprecation")
    private void showLoadingMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(getText(R.string.buttom_loading_data));
    }

    /**
     * 没有更多数据
     */
    @SuppressWarnings("deprecation")
    final void showNoMoreData() {
        // The footer stays visible with only the no-data text and no spinner; mPagesNum and
        // totalPage are left unchanged.
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getText(R.string.buttom_load_more_nodata));
    }

    final void hideLoadMore() {
        loadMoreView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }


}

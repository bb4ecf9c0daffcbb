/*
 * Shows a list of system notices fetched from one fixed URL through the shared DataRequestManager,
 * which calls preExecute before each request and dataCallback after it. State flags decide how a
 * response is shown: isFirstLoading drives the full-screen loading widget, isRefreshing the
 * pull-to-refresh header, and otherwise the load-more footer at the bottom of the list. Successful
 * responses are parsed with fastjson into SystemNotice items held in notices, which NoticeAdapter
 * displays. Scrolling to the end asks for more only while mPagesNum is within totalPages and no
 * request is in flight.
 */
package com.fensavo.octopus.ui.activity;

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

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.SystemNotice;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.adapter.NoticeAdapter;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        DataRequestManager.DataCallback {
	private TextView titleLeft;
    private TextView titleCenter;
    
    private LinearLayout loadMoreView;
    private LinearLayout retryLayout;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    
    /**
     * Set by onScroll and read by onScrollStateChanged to decide whether a scroll that stops at
     * the bottom should fetch more.
     */
    private boolean isLastItemVisible;
    /**
     * Shared with NoticeAdapter by reference, so it is cleared and refilled in place, and each
     * change is followed by notifyDataSetChanged.
     */
    List<SystemNotice> notices = new ArrayList<SystemNotice>();
    private CommonLoadingWidget loadingWidget = null;
    PullToRefreshListView pullToRefreshList = null;
    private ListView listView = null;
    NoticeAdapter adapter = null;
    public int mPagesNum = 1;
    private int totalPages = 0;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    public boolean isFirstLoading = true;
    /**
     * Reference time for refreshIntervalMs: refresh responses that arrive sooner than the interval
     * after it are held back, so the refresh header stays up for at least three seconds.
     */
    private long lastRequestTime = 0;  
    private final long refreshIntervalMs = 3000; 
  
    private void requestNotices() {
        // No request parameters are passed, not even mPagesNum.
        DataRequestManager.getInstance().loadData(this,
                "http://api.service.example:8080/appBridge/android/blacklist.shtml", null);
    }

    private void handleResponse(boolean isTop, int statusCode, String msg, String url,
            List<NameValuePair> paramList, String extra) {
        try {
            // Cleared first, so a later scroll can start a new request even when this response
            // fails.
            this.isLoading = false;
            switch (statusCode) {
            case Constants.QEQUEST_NO_NET:
            case Constants.QEQUEST_EXCEPTION:
            case Constants.QEQUEST_ERROR:
                // On failure, the first load shows the widget's retry view and a load-more shows
                // the footer error toast. A refresh ends the header no sooner than
                // refreshIntervalMs after lastRequestTime: a failure 1200 ms after it is delayed
                // by 1800 ms and then runs SystemNoticeRefreshRunnable.
                if (isFirstLoading) {
                    loadingWidget.retryLoading();
                } else if (!isRefreshing) {
                    showLoadError();
                } else {
                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - lastRequestTime < refreshIntervalMs) {
                        AppGlobals.mMainHandler.postDelayed(new SystemNoticeRefreshRunnable(this),
                                refreshIntervalMs - (currentTime - lastRequestTime));
                    } else {
                        pullToRefreshList.onRefreshComplete();
                    }
                }
                break;
            case Constants.QEQUEST_SUCCEED:
                if (isFirstLoading) {
                    // An empty or unparsable array shows the no-data footer. A parse exception
                    // ends up in the catch below, which offers the retry: the first load is done
                    // only once the list is filled.
                    List<SystemNotice> dataList = com.alibaba.fastjson.JSON.parseArray(msg, SystemNotice.class);
                    notices.clear();
                    if (dataList == null || dataList.size() == 0) {
                        showNoMoreData();
                    } else {
                        notices.addAll(dataList);
                        hideLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                    loadingWidget.closeLoading();
                    isFirstLoading = false;
                } else if (isRefreshing) {
                    long currentTime = SystemClock.elapsedRealtime();
                    // The same timing rule applies to a successful refresh: the unparsed msg is
                    // handed to SystemNoticeLoadRunnable to apply once the remaining time is up.
                    if (currentTime - lastRequestTime < refreshIntervalMs) {
                        AppGlobals.mMainHandler.postDelayed(new SystemNoticeLoadRunnable(this, msg), refreshIntervalMs
                                - (currentTime - lastRequestTime));
                    } else {
                        // A refresh applied immediately replaces the whole list and advances
                        // mPagesNum.
                        mPagesNum ++;
                        pullToRefreshList.onRefreshComplete();
                        List<SystemNotice> dataList = com.alibaba.fastjson.JSON.parseArray(msg, SystemNotice.class);
                        notices.clear();
                        if (dataList == null || dataList.size() == 0) {
                            showNoMoreData();
                        } else {
                            notices.addAll(dataList);
                            hideLoadMore();
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A load-more response does not add to notices here. It only updates the
                    // footer, showing the no-data text when the page is empty.
                    hideLoadMore();
                    List<SystemNotice> dataList = com.alibaba.fastjson.JSON.parseArray(msg, SystemNotice.class);
                    if (dataList == null || dataList.size() == 0) {
                        showNoMoreData();
                    } else {
                        hideLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs after every success branch; the case then falls into default, which only
                // breaks.
                loadingWidget.closeLoading();
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a fastjson parse error, leads to the same first-load retry
            // or footer error as a network failure. During a refresh nothing is shown, so the
            // header is left as it is.
            if (isFirstLoading) {
                loadingWidget.retryLoading();
            } else if (!isRefreshing) {
                showLoadError();
            }
        }
    }

    private void showLoadError() {
        loadMoreView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.buttom_load_more_error), Toast.LENGTH_SHORT).show();
    }

    private void showLoadingState() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(getText(R.string.buttom_loading_data));
    }

    /**
     * Keeps the footer visible with the spinner hidden and the no-data text, whereas hideLoadMore
     * removes both footer views.
     */
    final void showNoMoreData() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getText(R.string.buttom_load_more_nodata));
    }
    final void hideLoadMore(){
        loadMoreView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }

    @Override
    public void dataCallback(boolean isTop, int statusCode, String msg, String url, List<NameValuePair> paramList,
            String extra) {
        // The manager is shared, so callbacks for other URLs are ignored and only the notice URL
        // reaches handleResponse.
        if ("http://api.service.example:8080/appBridge/android/blacklist.shtml".equals(url)) {
            handleResponse(isTop, statusCode, msg, url, paramList, extra);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        listView.setOnScrollListener(this);
        retryLayout.setOnClickListener(this);
        loadingWidget.initListener(this);
        titleLeft.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        super.initParams();
        titleCenter.setText("系统公告");
        titleLeft.setVisibility(View.VISIBLE);
        titleLeft.setText(getString(R.string.return_));
        titleLeft.setBackgroundResource(R.drawable.top_left_button_click_selector);
        titleLeft.setFocusable(true);
        // The request starts before the adapter and footer are attached. The footer is added
        // before setAdapter, which older Android versions require for ListView footers.
        requestNotices();
        isFirstLoading = true;
        adapter = new NoticeAdapter(this, notices);
        listView.addFooterView(loadMoreView);
        listView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        super.initViews();
        titleLeft = (TextView) findViewById(R.id.def_title_left_txt);
        titleCenter = (TextView) findViewById(R.id.def_title_center_txt);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.notice_list);
        listView = pullToRefreshList.getRefreshableView();
        loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
        loadMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.load_more);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        // The pull gesture is turned off; the list is still used as a plain ListView through
        // getRefreshableView.
        pullToRefreshList.setPullToRefreshEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.def_title_left_txt:
        {
            finish();
            break;
        }
        case R.id.retry_layout: {
            // Retry empties the list and requests again. isFirstLoading is not reset, so the
            // response follows whichever loading mode is current.
            notices.clear();
            requestNotices();
            break;
        }
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_system_notice);
        initViews();
        initListeners();
        initParams();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last item, footer included, is on screen: first 8 plus 5 visible is at
        // least 13 total.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLastItemVisible = true;
        } else {
            isLastItemVisible = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, mPagesNum 1 with totalPages 3 gives hasMore, while mPagesNum 4 does not.
        boolean hasMore = (mPagesNum <= totalPages) ? true : false;
        if (isLastItemVisible && hasMore && !isLoading) {
            // Marks a load-more in flight, so further scroll-state changes do not stack requests
            // until handleResponse clears the flag.
            isLoading = true;
            isRefreshing = false;
            requestNotices();
        }
    }

    @Override
    public void preExecute(String url, List<NameValuePair> params, String tag) {
        // Matches the modes in handleResponse: the loading widget for the first load, the footer
        // spinner for load-more, and nothing for a refresh, whose header is already shown.
        if (isFirstLoading) {
            loadingWidget.startLoading();
        } else if (!isRefreshing) {
            showLoadingState();
        }
    }
}

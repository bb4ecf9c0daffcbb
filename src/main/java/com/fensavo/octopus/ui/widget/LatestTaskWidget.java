/*
 * Shows a paged list of latest tasks as a LinearLayout, with pull-to-refresh and loading of the
 * next page when the list is scrolled to its end. The constructor inflates the layout, finds the
 * views, binds listeners, attaches the adapter and footer, and starts the first request. Each
 * request goes through DataRequestManager, which reports back through preExecute and dataCallback.
 * handleResponse branches on isFirstLoading and isRefreshing: the first load and a refresh replace
 * the list, a load-more appends to it, and every success re-sorts by createDate with the newest
 * first. When a refresh answers in under 3 s, its completion is posted to the main handler to run
 * later.
 */
package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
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
import com.fensavo.octopus.net.bean.LatestTask;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.activity.Tab4Activity;
import com.fensavo.octopus.ui.adapter.LatestTaskAdapter;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.DeviceUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LatestTaskWidget extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener,
        DataRequestManager.DataCallback, PullRefreshEvents.OnRefreshListener {
    PullToRefreshListView refreshListView;
    private Context context;
    protected LayoutInflater inflater;
	private CommonLoadingWidget loadingWidget;
    List<LatestTask> dataList = new ArrayList<LatestTask>();
    LatestTaskAdapter adapter = null;
    /**
     * Page sent as cuPage on the next load-more; it is 2 after a first or refreshed page has
     * loaded.
     */
    public int mPagesNum = 1;
    /**
     * Copied from the first item after sorting; load-more continues only while mPagesNum <=
     * totalPage, so it stays 0 and blocks load-more until a non-empty success.
     */
    int totalPage = 0;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether the footer has been
     * reached.
     */
    private boolean isLastItemVisible;
    private LinearLayout loadMoreView;
    private LinearLayout loadMoreLayout;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private LinearLayout retryLayout;
    private ListView listView;
    /**
     * Set by onRefresh and by load-more and cleared in handleResponse, so only one of those
     * requests runs at a time.
     */
    private boolean isRequesting = false;
    /**
     * Chooses cuPage 1 and the replace-the-list branch instead of append.
     */
    private boolean isRefreshing = false;
    /**
     * True until the first successful response; while true, failures show the full-screen retry
     * state instead of the footer.
     */
    public boolean isFirstLoading = true;
    /**
     * Taken in onRefresh and compared with refreshInterval (ms) so the refresh indicator stays up
     * for at least that long.
     */
    private long lastRefreshTime = 0;
    private final long refreshInterval = 3000;

    /**
     * ******************************************************************
     * 
     * 初始化
     * 
     * 
     *******************************************************************
     */
    public LatestTaskWidget(Context context) {
        this(context, null);
    }

    public LatestTaskWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Inflating with this as the root attaches the views here; initViews must run after this
        // because it looks them up by id.
        inflater.inflate(R.layout.ui_guide_tab4_last, this);


        initViews();

        bindListeners();

        // Runs last because it needs the list, the footer and the listeners, and it sends the
        // first request.
        setupList();

    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_content);
        listView = refreshListView.getRefreshableView();
        loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
        // Inflated with no parent; setupList later adds it to the list as a footer.
        loadMoreView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.load_more, null);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);

        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.load_more);
    }

    private void handleResponse(boolean isSuccess, int statusCode, String content, String dataUrl,
            List<NameValuePair> requestParams, String cacheKey) {

        try {
            // Cleared before anything else so a new refresh or load-more can start, even when
            // parsing below throws.
            isRequesting = false;

            switch (statusCode) {
                case Constants.QEQUEST_NO_NET:
                case Constants.QEQUEST_EXCEPTION:
                case Constants.QEQUEST_ERROR:

                    // A failed first load puts the loading widget into its retry state.
                    if (isFirstLoading) {
                        loadingWidget.retryLoading();
                    } else {
                        if (isRefreshing) {
                            // 处理刷新按钮
                            long now = SystemClock.elapsedRealtime();
                            // 如果当前时间已经超出前一次刷新点3s，则直接处理
                            if (now - lastRefreshTime < refreshInterval) {
                                // Example: refresh at 10,000 ms, failure at 11,200 ms, so the
                                // runnable is posted with a 1,800 ms delay, making 3 s in all.
                                AppGlobals.mMainHandler.postDelayed(
                                        new LatestTaskRefreshCompleteRunnable(this), refreshInterval
                                                - (now - lastRefreshTime));
                            } else {
                                refreshListView.onRefreshComplete();
                            }
                        } else {
                            // 加载更多失败
                            showLoadMoreError();
                        }
                    }

                    break;

                case Constants.QEQUEST_SUCCEED:
                    if (isFirstLoading) {
                        isFirstLoading = false;
                        // The pull-to-refresh listener is attached only after the first success,
                        // so pulling does nothing before data has loaded.
                        refreshListView.setOnRefreshListener(this);
                        List<LatestTask> list = JSON.parseArray(content, LatestTask.class);
                        dataList.clear();
                        // An empty result shows the no-more-data footer and leaves totalPage and
                        // mPagesNum as they were.
                        if(list==null||list.size()==0){
                        	showNoMoreData();
                        }else{
                        	dataList.addAll(list);
                        	Collections.sort(dataList, new DateComparator());
                            totalPage = dataList.get(0).totalPage;
                            // Page 1 is now on screen, so mPagesNum ends at 2 and the next
                            // load-more asks for page 2.
                            mPagesNum = 1;
                            mPagesNum++;
                            hideLoadMore();
                        }
                        adapter.notifyDataSetChanged();
                        loadingWidget.closeLoading();
                    } else {
                        // 处理刷新按钮
                        if (isRefreshing) {
                            // 延迟处理，至少有最小的时间间隔提示刷新
                            long now = SystemClock.elapsedRealtime();
                            // 如果当前时间已经超出前一次刷新点3s，则直接处理
                            if (now - lastRefreshTime < refreshInterval) {
                                // A fast success is posted to run after the rest of the 3 s, with
                                // the response text passed along.
                                AppGlobals.mMainHandler.postDelayed(
                                        new LatestTaskLoadRunnable(this, content),
                                        refreshInterval - (now - lastRefreshTime));
                            } else {
                                // When the result is non-empty, mPagesNum is set to 2 again below,
                                // as after a first load.
                                ++mPagesNum;
                                refreshListView.onRefreshComplete();

                                List<LatestTask> list = JSON.parseArray(content,
                                        LatestTask.class);
                                // A refresh drops the old rows and keeps only page 1.
                                dataList.clear();
                                if(list==null||list.size()==0){
                                	showNoMoreData();
                                }else{
                                	dataList.addAll(list);
                                	Collections.sort(dataList, new DateComparator());
                                    totalPage = dataList.get(0).totalPage;
                                    mPagesNum = 1;
                                    mPagesNum++;
                                    hideLoadMore();
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                        	// Load-more branch: the new page is appended to the rows already
                        	// shown.
                        	hideLoadMore();
                            refreshListView.setOnRefreshListener(this);

                            List<LatestTask> list = JSON.parseArray(content, LatestTask.class);
                            if(list==null||list.size()==0){
                            	showNoMoreData();
                            }else{
                            	dataList.addAll(list);
                            	// The whole list is re-sorted, so appended rows take their place
                            	// among the existing ones by date instead of staying at the end.
                            	Collections.sort(dataList, new DateComparator());
                                totalPage = dataList.get(0).totalPage;
                                // Example: with totalPage 3, page 2 moves this to 3 and one more
                                // load is allowed; after page 3 it is 4, which is more than 3, so
                                // load-more stops.
                                mPagesNum++;
                                hideLoadMore();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    loadingWidget.closeLoading();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Parse errors land here, including a createDate that Date.valueOf rejects during
            // sorting; during a refresh only the trace is printed.
            e.printStackTrace();
            if (isFirstLoading) {
                loadingWidget.retryLoading();
            } else {
                if (!isRefreshing) {
                    showLoadMoreError();
                }
            }

        }
    }

    private void bindListeners() {
        // Scroll callbacks drive load-more through onScroll and onScrollStateChanged.
        listView.setOnScrollListener(this);
        retryLayout.setOnClickListener(this);
        loadingWidget.initListener(this);
    }

    private void setupList() {
    	isFirstLoading = true;
        adapter = new LatestTaskAdapter(getContext(), dataList);
        // The footer is added before setAdapter, because older Android versions throw
        // IllegalStateException when a footer is added after the adapter is set.
        listView.addFooterView(loadMoreView);
        listView.setAdapter(adapter);
        loadingWidget.statusView.setVisibility(GONE);
        // The first request runs while isFirstLoading is true, so preExecute shows the full-screen
        // loading state.
        loadingData();
    }

    /**
     * 提示加载更多失败
     */
    private void showLoadMoreError() {
        // The footer is hidden and mPagesNum is unchanged, so scrolling to the end again asks for
        // the same page.
        loadMoreView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
        Toast.makeText(context, getContext().getString(R.string.buttom_load_more_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载中loding
     */
    private void showLoadingMore() {

        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(getContext().getText(R.string.buttom_loading_data));
    }

    final void showNoMoreData() {
        // The footer stays visible, showing the no-more-data text without the spinner.
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getContext().getText(R.string.buttom_load_more_nodata));
    }

    final void hideLoadMore() {

        loadMoreView.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }

    @Override
    public void dataCallback(boolean isSuccess, int statusCode, String content, String dataUrl,
            List<NameValuePair> requestParams, String cacheKey) {

        // The request manager can call back for other requests, so only responses for this
        // widget's endpoint are handled.
        if ("http://api.example:8080/bridge/android/latestTask.shtml".equals(dataUrl)) {

            handleResponse(isSuccess, statusCode, content, dataUrl, requestParams, cacheKey);

        }

    }

    /**
     * ******************************************************************
     * 
     * 网络请求
     * 
     * 
     *******************************************************************
     */
    public void loadingData() {

        // Parameters are sent in this order: IMEI, the validation pair, userId, token, cuPage.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new org.apache.http.message.BasicNameValuePair("IMEI", DeviceUtil.getIMEI(AppGlobals.sMainContext)));
        params.add( DeviceUtil.getValidate(AppGlobals.sMainContext));
		
        if (AppGlobals.isLogin()) {
            ((Tab4Activity) context).isLoginData = true;
    		params.add(new org.apache.http.message.BasicNameValuePair("userId", AppGlobals.user.id));
            params.add(new org.apache.http.message.BasicNameValuePair("token", AppGlobals.user.token));
			// A refresh always asks for page 1; otherwise the current mPagesNum is sent.
			if (isRefreshing) {
				params.add(new org.apache.http.message.BasicNameValuePair("cuPage", "1"));
			} else {
				params.add(new org.apache.http.message.BasicNameValuePair("cuPage", String.valueOf(mPagesNum)));
			}
        } else {
    		// Anonymous requests send userId -1 and an empty token.
    		params.add(new org.apache.http.message.BasicNameValuePair("userId", "-1"));
            params.add(new org.apache.http.message.BasicNameValuePair("token", ""));
			if (isRefreshing) {
				params.add(new org.apache.http.message.BasicNameValuePair("cuPage", "1"));
			} else {
				params.add(new org.apache.http.message.BasicNameValuePair("cuPage", String.valueOf(mPagesNum)));
			}
		}
        // The request runs asynchronously, and its result arrives through dataCallback.
        DataRequestManager.getInstance().loadData(this, "http://api.example:8080/bridge/android/latestTask.shtml", params);
    }

    /**
     * ******************************************************************
     * 
     * 事件处理
     * 
     * 
     *******************************************************************
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.retry_layout:
            	// Retry empties the list and requests again; isFirstLoading and mPagesNum are
            	// unchanged, so a retry after a failed first load is handled as a first load.
            	dataList.clear();
    			adapter.notifyDataSetChanged();
                loadingData();
                break;

        }
    }

    @Override
    public void onRefresh() {
        // A pull while another request is running is ignored.
        if (!isRequesting) {
            isRequesting = true;
            isRefreshing = true;

            lastRefreshTime = SystemClock.elapsedRealtime();

            loadingData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Example: first 5, visible 6, total 11 gives 11 >= 11, so this is true; the footer is
        // counted in totalItemCount.
        isLastItemVisible = (firstVisibleItem + visibleItemCount) >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading is handed to the adapter according to the scroll state.
        adapter.loadImage(view, scrollState);
        // 加载更多
        boolean hasMore = false;
        hasMore = mPagesNum <= totalPage ? true : false;

        // Load-more starts only when the scroll state changes, the end is visible, pages remain
        // and no request is running.
        if (isLastItemVisible && hasMore && !isRequesting) {
            isRequesting = true;
            // Marks this as a load-more, so the request sends mPagesNum and the response is
            // appended.
            isRefreshing = false;

            loadingData();
        }
    }

    @Override
    public void preExecute(String url, List<NameValuePair> params, String cacheKey) {
        // 显示加载动画
        if (isFirstLoading) {
            loadingWidget.startLoading();
        } else {
            if (!isRefreshing) {
                showLoadingMore();
            }
        }
    }

    /**
     * Sorts tasks newest first by createDate.
     */
    public class DateComparator implements Comparator<LatestTask> {
        @Override
        public int compare(LatestTask lhs, LatestTask rhs) {
            
            String date1 = lhs.createDate;
            String date2 = rhs.createDate;

            
            // Date.valueOf accepts only yyyy-[m]m-[d]d and otherwise throws
            // IllegalArgumentException, which escapes the sort and is caught in handleResponse.
            Date d1 = Date.valueOf(date1);
            Date d2 = Date.valueOf(date2);
            // A later date sorts first. Equal dates compare as 0 and keep their order.
            return d2.compareTo(d1);
        }

    }
    
    
}

/*
 * Paged list of the user's guess-number betting history, fetched 20 rows at a time through
 * DataRequestManager and shown in a pull-to-refresh list with a load-more footer. Three modes
 * share one request path: the first load with a full-screen loading widget, pull-to-refresh asking
 * for page 1 and replacing the list, and load-more appending the next page; isFirstLoad and
 * isRefreshing tell them apart. loadingData sends the request, preExecute shows the matching
 * progress view, and dataCallback passes history replies to handleResponse, which parses them into
 * recordList and updates currentPage and totalPages. isLoading blocks a new refresh or load-more
 * while one is outstanding.
 */
package com.fensavo.octopus.game.widget;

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
import com.fensavo.octopus.game.adapter.BettRecordAdapter;
import com.fensavo.octopus.game.bean.BettRecordBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.ConfigPreferences;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BettingRecordWidget extends LinearLayout implements View.OnClickListener,AbsListView.OnScrollListener,DataRequestManager.DataCallback,PullRefreshEvents.OnRefreshListener{
	private static final String TAG=BettingRecordWidget.class.getName();
	List<BettRecordBean> recordList = new ArrayList<BettRecordBean>();
	private LayoutInflater inflater;
	private Context context;
	PullToRefreshListView refreshListView;
	private ListView listView;
	private CommonLoadingWidget loadingWidget;
	private LinearLayout loadMoreView, loadMoreLayout, retryLayout;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	BettRecordAdapter recordAdapter;
	/**
	 * Next page to request; after each successful page it points one past the last page received.
	 */
	int currentPage = 1;
	/**
	 * Page count used only until the first reply replaces it with the rows' totalPage.
	 */
	int totalPages = 3;
	private boolean isScrollAtEnd;// 本地标志当前列表是否滚动到底部
	private boolean isLoading = false;
	private boolean isFirstLoad = true;
	/**
	 * Set by onRefresh and cleared only in onScrollStateChanged when a load-more starts, so it
	 * also decides how a reply is handled.
	 */
	private boolean isRefreshing = false;
	// 最近刷新的时间
	private long lastRefreshTime = 0;
	// 刷新间隔时间
	private final long refreshIntervalMs = 3000;
	public BettingRecordWidget(Context context) {
        this(context, null);     
    }
	public BettingRecordWidget(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.game_betting_record, this);
        initViews();
        initListeners();
        // initViews must come first, since the listener and adapter setup use the views it finds;
        // initParams also starts the first request.
        initParams();
	}
	final void hideLoadMore(){
		loadMoreLayout.setVisibility(View.GONE);
	}
	private void handleResponse(boolean isSuccess,int occasion, String response, final String url, List<NameValuePair> params, String tag) {
	       try {
	            // Cleared before the switch, so every reply, whether failed, successful or of an
	            // unknown kind, unblocks the next refresh or load-more.
	            isLoading = false;
	            switch (occasion) {
	                case Constants.QEQUEST_NO_NET:     //加载失败
	                case Constants.QEQUEST_EXCEPTION:
	                case Constants.QEQUEST_ERROR:
	                    // A failed first load shows the loading widget's retry state and a failed
	                    // load-more shows a toast; a failed refresh either ends the indicator or
	                    // posts BettingRecordRefreshTask for the rest of the interval.
	                    if (isFirstLoad) {
	                        loadingWidget.retryLoading();
	                    } else if (!isRefreshing) {
	                        showLoadError();
	                    } else {
	                        long nowLoadTime = SystemClock.elapsedRealtime();
	                        // Example: a failure 1200 ms after the pull posts
	                        // BettingRecordRefreshTask with a 1800 ms delay, filling out the 3000
	                        // ms interval.
	                        if (nowLoadTime - lastRefreshTime < refreshIntervalMs) {
	                            AppGlobals.mMainHandler.postDelayed(
	                            		new BettingRecordRefreshTask(BettingRecordWidget.this),
	                            		refreshIntervalMs - (nowLoadTime - lastRefreshTime));
	                        } else {
	                            refreshListView.onRefreshComplete();
	                        }
	                    }
	                    break;
	                case Constants.QEQUEST_SUCCEED: // 加载数据成功
	                    if (isFirstLoad) {
	                        isFirstLoad = false;
	                        // Pull-to-refresh is only enabled after the first successful reply, so
	                        // it cannot start while the initial load is pending.
	                        refreshListView.setOnRefreshListener(this);
	                        // 第一次加载
	                        List<BettRecordBean> list = JSON.parseArray(response,BettRecordBean.class);
	                        recordList.clear();
	                        if (list == null || list.size() == 0) {
	                            showNoData();
	                        } else {
	                            recordList.addAll(list);
	                            // Every row carries totalPage, and the first row's value is taken
	                            // as the page count.
	                            totalPages = list.get(0).totalPage;
	                            currentPage = 1;
	                            // Page 1 was just received, so currentPage becomes 2, the page
	                            // that load-more will request next.
	                            currentPage++;
	                            hideLoadMore();
	                        }
	                        recordAdapter.notifyDataSetChanged();
	                        loadingWidget.closeLoading();
	                    } else if (isRefreshing) {
	                        // 刷新
	                        long nowLoadTime = SystemClock.elapsedRealtime();
	                        if (nowLoadTime - lastRefreshTime < refreshIntervalMs) {
	                            // A reply that arrives sooner than refreshIntervalMs is handed
	                            // with its raw text to BettingRecordLoadTask, posted for the
	                            // remaining time; otherwise it is applied at once.
	                            AppGlobals.mMainHandler.postDelayed(
	                            		new BettingRecordLoadTask(
	                            				BettingRecordWidget.this, response),
	                            		refreshIntervalMs - (nowLoadTime - lastRefreshTime));
	                        } else {
	                            refreshListView.onRefreshComplete();
	                            // 刷新数据
	                            List<BettRecordBean> list = JSON.parseArray(response, BettRecordBean.class);
	                            // A refresh replaces the list instead of appending to it, and
	                            // paging restarts so the next load-more asks for page 2.
	                            recordList.clear();
	                            if (list == null || list.size() == 0 ) {
	                                showNoData();
	                            } else { //数据不为空
	                            	recordList.addAll(list);
	                                totalPages = list.get(0).totalPage;
	                                currentPage = 1;
	                                currentPage++;
	                                hideLoadMore();
	                            }
	                            recordAdapter.notifyDataSetChanged();                          
	                        }
	                    } else {
	                        // 加载更多
	                        List<BettRecordBean> list = JSON.parseArray(response, 
	                        		BettRecordBean.class);
	                        Logger.d(TAG,"解析数据"+list);
	                        // An empty page leaves currentPage unchanged and shows the no-data
	                        // footer, while a non-empty one advances it. Example: with totalPage
	                        // 3, pages 2 and 3 move currentPage to 4, after which hasMore is
	                        // false.
	                        if (list == null || list.size() == 0) {
	                            showNoData();
	                        } else {
	                            recordList.addAll(list);
	                            totalPages = list.get(0).totalPage;
	                            currentPage++;
	                            hideLoadMore();
	                        }
	                        recordAdapter.notifyDataSetChanged();
	                    }
	                    loadingWidget.closeLoading();
	                    break;
	                default:
	                    break;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Parse or UI errors fall back the same way as a network failure for the first
	            // load and for load-more; during a refresh nothing more is done here.
	            if (isFirstLoad) {
	                loadingWidget.retryLoading();
	            } else if (!isRefreshing) {
	                showLoadError();
	            }
	        }
	}
	/**
	    * 设置没有数据
	    */
	final void showNoData(){
		// The footer stays visible with the spinner hidden and shows the no-data text.
		loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getContext().getText(R.string.buttom_load_more_nodata));
	}
	
	private void showLoadMore() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(getContext().getString(R.string.buttom_loading_data));
    }
	/**
	    * 显示加载失败提示
	    */
	private void showLoadError() {
	    // The footer is hidden and a short toast reports the failure; currentPage is unchanged, so
	    // the next scroll at the end asks for the same page again.
	    loadMoreLayout.setVisibility(View.GONE);
	        Toast.makeText(
	        	getContext(),getContext().getString(R.string.buttom_load_more_error),
	            Toast.LENGTH_SHORT).show();
	    }
	@Override
	public void dataCallback(boolean isSuccess,int occasion, String response, String url,
			 List<NameValuePair> params, String tag) {
		// Replies for any other URL that reach this callback are ignored.
		if ("http://app.example:8080/gameServer/bridge/guessNumber_userHistory.shtml".equals(url)) {
			handleResponse(isSuccess,occasion, response, url, params, tag);
		}
	}
	public void initListeners() {
		loadingWidget.initListener(this);
        listView.setOnScrollListener(this);
        retryLayout.setOnClickListener(this);
	}
	public void initParams() {
		isFirstLoad = true;
        loadingData();
        recordAdapter = new BettRecordAdapter(getContext(),recordList);
        // addFooterView comes before setAdapter, as older ListView versions require for footers.
        listView.addFooterView(loadMoreView);
        listView.setAdapter(recordAdapter);
	}
	public void initViews() {
		loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
		loadMoreView=(LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) loadMoreView
                .findViewById(R.id.load_more);
        loadMoreProgress = (ProgressBar) loadMoreView
                .findViewById(R.id.load_more_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        refreshListView=(PullToRefreshListView)findViewById(R.id.list_view);
        listView = refreshListView.getRefreshableView();    
        
	}
	/**
	 * 猜奖历史交易记录
	 */
	public void loadingData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both branches send the stored token and 20 rows per page; only userName differs, and it
		// is "-1" when the user is not logged in.
		if(AppGlobals.isLogin()){
			params.add(new BasicNameValuePair("userName",ConfigPreferences.getInstance().getString("LOGIN_NAME", "")));
			params.add(new BasicNameValuePair("token",AppGlobals.user.token));
			params.add(new BasicNameValuePair("row","20"));
		}else{
			params.add(new BasicNameValuePair("userName","-1"));//用户 名
			params.add(new BasicNameValuePair("token",AppGlobals.user.token));
			params.add(new BasicNameValuePair("row","20"));	
		}
		// A refresh always asks for page 1, while the first load and load-more ask for
		// currentPage.
		if (isRefreshing) {//cuPage为请求第几页
			// 刷新，加载首页数据
			params.add(new BasicNameValuePair("cuPage", "1"));
		} else {
			params.add(new BasicNameValuePair("cuPage",String.valueOf(currentPage)));
		}
		DataRequestManager.getInstance().loadData(this,
				"http://app.example:8080/gameServer/bridge/guessNumber_userHistory.shtml", params);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.retry_layout:
			// Retry empties the list and requests again with the current flags, so currentPage is
			// asked for again.
			recordList.clear();
			recordAdapter.notifyDataSetChanged();
			loadingData();
			break;
		}
	}
	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
		// The first load shows the full-screen loading widget and load-more shows the footer
		// spinner; a refresh adds no indicator here.
		if(isFirstLoad){
			loadingWidget.startLoading();
		}else if(!isRefreshing){
			showLoadMore();
		}
	}
	@Override
	public void onRefresh() {
		// Ignored while any request is outstanding; lastRefreshTime marks the start of the minimum
		// display interval.
		if (!isLoading) {
			isLoading = true;
			isRefreshing = true;
			this.lastRefreshTime = SystemClock.elapsedRealtime();
			loadingData();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer view, so the end is reached only when the footer is
		// on screen.
		isScrollAtEnd = (firstVisibleItem + visibleItemCount >= totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {     
	    // More pages remain while currentPage <= totalPages, and any scroll state change at the
	    // end starts the next page.
	    boolean hasMore = (currentPage <= totalPages);
		if (isScrollAtEnd && hasMore && !isLoading) {			
			isLoading = true;
			isRefreshing = false;
			loadingData();
		}
	}
}

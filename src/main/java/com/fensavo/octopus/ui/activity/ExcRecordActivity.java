/*
 * Shows the user's exchange records as a paged list that supports both load-more at the bottom and
 * pull-to-refresh at the top. Each request goes through loadingData to the exchange detail
 * endpoint with 20 rows per page, and every reply passes through dataCallback into handleResult.
 * The flags firstPage, pullRefreshing and loading pick which of three paths a reply takes: first
 * load, appended page, or full refresh. currentPage always holds the next page to request, and
 * totalPages comes from the first record of the latest reply.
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

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.RecordBean;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.adapter.ExchangeRecordAdapter;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 兑换记录界面
 * 
 */
public class ExcRecordActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, DataRequestManager.DataCallback, PullRefreshEvents.OnRefreshListener {
	private TextView titleLeftText;
	private TextView titleCenterText;
	private ListView listView;
	private CommonLoadingWidget loadingWidget;
	/**
	 * Wraps the real ListView; listView is its refreshable inner view, taken in initViews.
	 */
	PullToRefreshListView refreshList;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	private LinearLayout footerView;
	private LinearLayout loadMoreLayout;
	private LinearLayout retryLayout;
	private static final String TAG = ExcRecordActivity.class.getName();
	ExchangeRecordAdapter recordAdapter;
	List<RecordBean> records = new ArrayList<RecordBean>();
	/**
	 * Page to request next; after a successful first load or refresh it becomes 2.
	 */
	int currentPage = 1;
	int totalPages = 3;
	/**
	 * Set on every scroll when the last visible row reaches the end of the list, footer included.
	 */
	private boolean reachedEnd;
	/**
	 * Set when a load-more or refresh request starts and cleared when any reply arrives, so only
	 * one of those requests runs at a time.
	 */
	private boolean loading = false;
	private boolean firstPage = true;
	private boolean pullRefreshing = false;
	private long refreshStartTime = 0;
	/**
	 * Minimum time in milliseconds, measured with elapsedRealtime from refreshStartTime, that a
	 * pull refresh runs before its reply is acted on.
	 */
	private final long minRefreshDelay = 3000;

	/**
	 * 隐藏加载更多
	 */
	final void hideLoadMore() {
		loadMoreLayout.setVisibility(View.GONE);
	}

	/*** 处理数据结果 */
	private void handleResult(boolean isTop, int resultType, String result,
			String url, List<NameValuePair> params, String tag) {
		try {
			// Cleared first, so scrolling or pulling can start a new request even if handling this
			// reply then throws.
			loading = false;
			switch (resultType) {
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR:
				// A failed first load shows the retry view of the loading widget, since the list
				// has nothing yet.
				if (firstPage) {
					loadingWidget.retryLoading();
				} else {
					if (!pullRefreshing) {
						
						// A failed load-more hides the footer and shows a toast, and keeps the
						// records already shown.
						showLoadMoreError();
					} else {
						long currentTime = SystemClock.elapsedRealtime();
						// A refresh reply that arrives too early is deferred by the remaining
						// time, e.g. a reply after 1200 ms is handled by a runnable posted 1800 ms
						// later.
						if (currentTime - refreshStartTime < minRefreshDelay) {
							AppGlobals.mMainHandler.postDelayed(
									new ExcRecordRefreshRunnable(this),
									minRefreshDelay
											- (currentTime - refreshStartTime));
						} else {
							refreshList.onRefreshComplete();
						}
					}
				}
				break;
			case Constants.QEQUEST_SUCCEED:
				if (firstPage) {
					firstPage = false;
					// Pull-to-refresh is enabled only once the first page has loaded successfully.
					refreshList.setOnRefreshListener(this);
					List<RecordBean> list = JSON.parseArray(result, RecordBean.class);
					records.clear();
					if (list != null && list.size() != 0) {
						this.records.addAll(list);
						// The total page count is read from the first record of the reply, so
						// every record is assumed to carry it.
						this.totalPages = this.records.get(0).totalPage;
						// Page 1 has just loaded, so the next load-more asks for page 2.
						currentPage = 1;
						currentPage++;
						hideLoadMore();
					} else {
						// An empty first page shows the no-data footer instead of the load-more
						// footer.
						showNoMoreData();
					}
					recordAdapter.notifyDataSetInvalidated();
					loadingWidget.closeLoading();
				} else {
					if (!pullRefreshing) {
						List<RecordBean> list = JSON.parseArray(result, RecordBean.class);
						Logger.d(TAG,"解析数据"+ list);
						if (list != null && list.size() != 0) {
							this.records.addAll(list);
							// E.g. after page 2 of 3 loads, currentPage becomes 3, so one more
							// bottom scroll still loads page 3.
							this.totalPages = list.get(0).totalPage;
							currentPage++;
							hideLoadMore();
						} else {
							showNoMoreData();
						}
						recordAdapter.notifyDataSetChanged();
					} else {
						long currentTime = SystemClock.elapsedRealtime();
						if (currentTime - refreshStartTime < minRefreshDelay) {
							// The successful refresh reply is handed to the deferred runnable
							// together with its result text.
							AppGlobals.mMainHandler.postDelayed(
									new ExcRecordLoadRunnable(this, result),
									minRefreshDelay
											- (currentTime - refreshStartTime));
						} else {
							refreshList.onRefreshComplete();
							List<RecordBean> list = JSON.parseArray(result, RecordBean.class);
							// An on-time refresh replaces all records with page 1 and resets
							// paging as on the first load.
							records.clear();
							if (list != null && list.size() != 0) {
								this.records.addAll(list);
								this.totalPages = this.records.get(0).totalPage;
								currentPage = 1;
								currentPage++;
								hideLoadMore();
							} else {
								showNoMoreData();
							}
							recordAdapter.notifyDataSetChanged();
						}
					}
				}
				loadingWidget.closeLoading();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure is handled like a failed request, except that a pull refresh then
			// shows no message.
			if (firstPage) {
				loadingWidget.retryLoading();
			} else if (!pullRefreshing) {
				showLoadMoreError();
			}
		}
	}

	final void showNoMoreData() {
		// The footer stays visible with its spinner hidden and a no-more-data text.
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setText(getText(R.string.buttom_load_more_nodata));
	}

	/** 加载更多视图 */
	private void showLoadingMore() {
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(getString(R.string.buttom_loading_data));
	}

	/** 加载更多失败提示 */
	private void showLoadMoreError() {
		loadMoreLayout.setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.buttom_load_more_error),
				Toast.LENGTH_SHORT).show();
	}

	/*** 数据回调接口 */
	@Override
	public void dataCallback(boolean isTop, int resultType, String result,
			String url, List<NameValuePair> params, String tag) {
		// Replies for any other URL are ignored.
		if ("http://app.example:8080/appBridge/android/exchangeDetail.shtml".equals(url)) {
			Logger.d(TAG, "数据"+ result);
			handleResult(isTop, resultType, result, url, params, tag);
		}
	}

	/** 初始化监听器 */
	@Override
	public void initListeners() {
		super.initListeners();
		titleLeftText.setOnClickListener(this);
		loadingWidget.initListener(this);
		listView.setOnScrollListener(this);
		retryLayout.setOnClickListener(this);
	}

	/** 初始化参数 */
	@Override
	public void initParams() {
		super.initParams();
		firstPage = true;
		loadingData();
		recordAdapter = new ExchangeRecordAdapter(this, records);
		// The footer is added before setAdapter, as ListView on older platform versions requires.
		listView.addFooterView(footerView);
		listView.setAdapter(recordAdapter);
	}

	/** 初始化控件 */
	@Override
	public void initViews() {
		super.initViews();
		titleLeftText = (TextView) findViewById(R.id.def_title_left_txt);
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.return_));
		titleLeftText
				.setBackgroundResource(R.drawable.top_left_button_click_selector);
		titleCenterText = (TextView) findViewById(R.id.def_title_center_txt);
		titleCenterText.setText(getString(R.string.dhjl));
		loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.load_more, null);
		loadMoreLayout = (LinearLayout) footerView
				.findViewById(R.id.load_more);
		loadMoreProgress = (ProgressBar) footerView
				.findViewById(R.id.load_more_progress);
		loadMoreText = (TextView) footerView
				.findViewById(R.id.load_more_text);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
		refreshList = (PullToRefreshListView) findViewById(R.id.tab1_list);
		listView = refreshList.getRefreshableView();
	}

	/***
	 * 加载数据
	 */
	@SuppressWarnings("unchecked")
	public void loadingData() {
		// 请求兑换记录数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (AppGlobals.isLogin()) {
			params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
			// Every request asks for 20 rows per page; a logged-out user is sent with userId and
			// token both "-1".
			params.add(new BasicNameValuePair("row", "20"));
		} else {
			params.add(new BasicNameValuePair("userId", "-1"));
			params.add(new BasicNameValuePair("token", "-1"));
			params.add(new BasicNameValuePair("row", "20"));
		}
		// A pull refresh always asks for page 1; load-more asks for currentPage.
		if (pullRefreshing) {
			params.add(new BasicNameValuePair("cuPage", "1"));
		} else {
			params.add(new BasicNameValuePair("cuPage", String
					.valueOf(currentPage)));
		}
		DataRequestManager.getInstance().loadData(this,
				"http://app.example:8080/appBridge/android/exchangeDetail.shtml", params);
	}

	/*** 点击事件 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.def_title_left_txt:
			finish();
			break;
		case R.id.retry_layout:
			// Retry clears the shown records and repeats the request with the current flags, so
			// after a failed first load it loads the first page again.
			records.clear();
			recordAdapter.notifyDataSetChanged();
			loadingData();
			break;
		default:
			break;
		}
	}

	/** Activity生命周期方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_exchange_record);
		initViews();
		initListeners();
		initParams();
	}

	/* 下拉刷新回调 */
	@Override
	public void onRefresh() {
		// A pull during a running request is ignored.
		if (!loading) {
			loading = true;
			pullRefreshing = true;
			// The start time is kept so handleResult can hold the refresh for at least
			// minRefreshDelay.
			refreshStartTime = SystemClock.elapsedRealtime();
			loadingData();
		}
	}

	/** ListView 滚动状态监听器回调 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// E.g. first visible 10, 10 visible, 20 total gives 20 >= 20, so the end is reached.
		reachedEnd = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	/** ListView 滚动状态监听器回调 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More pages remain while currentPage is at most totalPages, e.g. page 3 of 3 still loads,
		// then currentPage 4 stops further requests.
		boolean morePage = currentPage <= totalPages;
		if (reachedEnd && morePage && !loading) {
			loading = true;
			pullRefreshing = false;
			loadingData();
		}
	}

	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
		// The full-screen loader covers only the first load; load-more shows the footer spinner,
		// and a pull refresh uses the list's own header.
		if (firstPage) {
			loadingWidget.startLoading();
		} else if (!pullRefreshing) {
			showLoadingMore();
		}
	}
}

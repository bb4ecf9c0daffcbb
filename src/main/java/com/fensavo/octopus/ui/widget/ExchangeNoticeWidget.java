/*
 * Shows a paged, pull-to-refresh list of exchange notices loaded from one server endpoint and
 * sorted newest first. loadingData sends a request only for a logged-in user, asking for page 1
 * when refreshing and for currentPage otherwise. preExecute and handleResult act on three modes
 * kept in shared flags: the first load uses the full loading widget and its retry, a pull refresh
 * keeps the header for at least minRefreshInterval milliseconds, and loading more uses the list
 * footer. The refresh listener is attached only after the first successful load, and scrolling to
 * the end asks for the next page while currentPage is within totalPages.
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
import com.fensavo.octopus.net.bean.ExchangeNotice;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.adapter.ExchangeNoticeAdapter;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExchangeNoticeWidget extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener ,DataRequestManager.DataCallback,PullRefreshEvents.OnRefreshListener{
	PullToRefreshListView refreshList;
	private ListView listView;
	private LinearLayout loadMoreView;
	private LinearLayout retryLayout;
	private LinearLayout loadMoreLayout;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	private CommonLoadingWidget loadingWidget;
	/**
	 * Updated on every scroll callback and read when scrolling stops.
	 */
	private boolean scrolledToEnd;
	List<ExchangeNotice> notices = new ArrayList<ExchangeNotice>();
	ExchangeNoticeAdapter adapter = null;
	
	/**
	 * The next page to request; it becomes 2 after a first load or refresh and goes up by one
	 * after each page appended.
	 */
	int currentPage=1;
	int totalPages =0;
	/**
	 * Guards against overlapping refresh and load-more requests; handleResult clears it on every
	 * result.
	 */
	private boolean loading = false;
	private boolean refreshing = false; 
	public boolean isFirstLoading = true;
	/**
	 * Elapsed-realtime timestamp of the refresh start, used to hold the header for at least 3000
	 * ms.
	 */
	private long lastRefreshTime = 0;
	/**刷新间隔时间*/
	private final long minRefreshInterval = 3000;

	protected LayoutInflater inflater;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ExchangeNoticeWidget(Context context) {
		this(context, null);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public ExchangeNoticeWidget(Context context, AttributeSet attrs) {
		// The layout must be inflated before initViews looks up its views, and listView must exist
		// before bindListeners and setupAdapter use it.
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_guide_tab4_notice, this);
		initViews();
		bindListeners();
		setupAdapter();
	}
	private Context context;
	/**
	 * 初始化视图
	 */
	private void initViews() {
		refreshList = (PullToRefreshListView) findViewById(R.id.listview_notice_content);
		listView=refreshList.getRefreshableView();
		loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
		// The footer is inflated without a parent, since it is attached to the list later through
		// addFooterView.
		loadMoreView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.load_more, null);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progress);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
		loadMoreLayout =  (LinearLayout) loadMoreView.findViewById(R.id.load_more);
	}
	
	/**
	 * Parsing or sorting failures throw into the catch below, which handles them like a failed
	 * first load or load-more; a failed refresh gets no handling there.
	 */
	private void handleResult(boolean isSuccess,int state,String result,String url,List<NameValuePair> params,String tag){
		try {
			loading = false;
			switch (state) {
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR:
				// Error handling depends on the mode: a first load offers retry, load-more shows a
				// footer error, and a refresh ends the header.
				if (isFirstLoading) {
					//第一次加载时异常
					loadingWidget.retryLoading();
				} else if(!refreshing){
					//非第一次加载时异常
					
					showLoadMoreError();
				}else{
					//刷新时异常
					long currentTime = SystemClock.elapsedRealtime();
					// A refresh that fails too quickly is finished later: if it fails 1200 ms
					// after starting, the task is posted with a delay of 3000 - 1200 = 1800 ms.
					if (currentTime-lastRefreshTime < minRefreshInterval) {
						//未到最短刷新时间，延迟结束刷新
						AppGlobals.mMainHandler.postDelayed(new ExchangeNoticeRefreshTask(this), minRefreshInterval - (currentTime-lastRefreshTime));
					}else {
						//结束刷新，隐藏头部
						refreshList.onRefreshComplete();
					}
					
				}

				break;
			case Constants.QEQUEST_SUCCEED:
				if(isFirstLoading){
					isFirstLoading=false;
					// Pull-to-refresh becomes active only once the first page has arrived.
					refreshList.setOnRefreshListener(this);
					List<ExchangeNotice> temp = JSON.parseArray(result, ExchangeNotice.class);
					notices.clear();
					if (temp == null || temp.size() == 0) {
						showNoMoreData();
					}else{
						notices.addAll(temp);
						Collections.sort(notices, new NoticeSortComparator());
						// Every notice carries the total page count, so it is read from the first
						// one; currentPage is then set to 2 for the next load-more.
						totalPages=temp.get(0).totalPage;
						currentPage = 1;
						currentPage++;
						hideLoadMore();
					}
					adapter.notifyDataSetChanged();
					loadingWidget.closeLoading();
				}else{
					if (refreshing) {
						long currentTime = SystemClock.elapsedRealtime();
						// A fast successful refresh is handed, with its body, to a task posted for
						// the rest of the 3000 ms; a slow one replaces the list at once.
						if (currentTime-lastRefreshTime < minRefreshInterval) {
							//未到最短刷新时间，延迟处理刷新结果
							AppGlobals.mMainHandler.postDelayed(new ExchangeNoticeLoadTask(this,
									result), minRefreshInterval - (currentTime-lastRefreshTime));
						} else {
							//结束刷新，隐藏头部
							refreshList.onRefreshComplete();
							List<ExchangeNotice> freshData = JSON.parseArray(result, ExchangeNotice.class);
							notices.clear();
							if (freshData == null || freshData.size() == 0) {
								showNoMoreData();
							}else{
								notices.addAll(freshData);
								Collections.sort(notices, new NoticeSortComparator());
								totalPages=freshData.get(0).totalPage;
								currentPage = 1;
								currentPage++;
								hideLoadMore();
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						// Load-more appends to the existing list and re-sorts the whole list by
						// date.
						hideLoadMore();
						List<ExchangeNotice> temp = JSON.parseArray(result, ExchangeNotice.class);
						if (temp == null || temp.size() == 0) {
							showNoMoreData();
						} else {
							notices.addAll(temp);
							Collections.sort(notices, new NoticeSortComparator());
							// Read after sorting, so it comes from whichever notice is now first.
							totalPages=notices.get(0).totalPage;
							currentPage++;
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
		}catch (Exception e) {
			//数据解析异常
			e.printStackTrace();	
			if(isFirstLoading){
				//第一次加载时异常
				loadingWidget.retryLoading();
			}else if(!refreshing){
				//非第一次加载时异常
				showLoadMoreError();
			}
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		//加载更多数据
		listView.setOnScrollListener(this);
		//重新加载
		retryLayout.setOnClickListener(this);
	}
	
	/**
	 * 设置Adapter
	 */
	private void setupAdapter() {
		
		isFirstLoading = true;
		adapter = new ExchangeNoticeAdapter(getContext(), notices);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(loadMoreView);
		listView.setAdapter(adapter);
		loadingWidget.loadingView.setVisibility(View.GONE);
	}

	
	/**
	 * 显示加载更多错误
	 */
	private void showLoadMoreError() {
		//隐藏加载更多
		//Toast提示加载错误
		loadMoreView.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.GONE);

		Toast.makeText(context, getContext().getString(R.string.buttom_load_more_error), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示正在加载更多
	 */
	private void showLoadingMore() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(getContext().getText(R.string.buttom_loading_data));
	}

	/**
	 * 显示没有更多数据
	 */
	final void showNoMoreData() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setText(context.getText(R.string.buttom_load_more_nodata));
	}

	final void hideLoadMore() {
		loadMoreLayout.setVisibility(View.GONE);
	}

	@Override
	public void dataCallback(boolean isSuccess, int state, String result,
			String url, List<NameValuePair> params, String tag) {
		
		// Only responses for the notice endpoint are handled; others are ignored.
		if ("http://app.service.example:8080/appBridge/android/exchangeNotice.shtml".equals(url)) {
			//加载兑换通知
			handleResult(isSuccess, state, result, url, params, tag);
		}
	}

	public void loadingData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// When no user is logged in nothing is sent, so neither preExecute nor dataCallback runs.
		if(AppGlobals.isLogin()){
			params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			params.add(new BasicNameValuePair("token", AppGlobals.user.token));
			if(refreshing){
				params.add(new BasicNameValuePair("cuPage", "1"));
			}else{
				params.add(new BasicNameValuePair("cuPage", String.valueOf(currentPage)));
			}
			DataRequestManager.getInstance().loadData(this, "http://app.service.example:8080/appBridge/android/exchangeNotice.shtml", params);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_layout:
			//加载失败，重新加载数据
			notices.clear();
			adapter.notifyDataSetChanged();
			loadingData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh that starts while a load-more is in flight is ignored.
		if (!loading) {
			loading = true;
			refreshing = true;
			lastRefreshTime = SystemClock.elapsedRealtime();			
			loadingData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts include the footer, so reaching the footer counts as the end of the list.
		scrolledToEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With totalPages 3, pages 1 to 3 move currentPage to 4, which stops further loads.
		boolean hasMore = currentPage<=totalPages;
		if (scrolledToEnd && hasMore && !loading) {
			loading = true;
			refreshing = false;
			loadingData();
		}
	}
	
	public class NoticeSortComparator implements Comparator<ExchangeNotice>{

		@Override
		public int compare(ExchangeNotice lhs, ExchangeNotice rhs) {
			String lsString=lhs.exchangeDate;
			String rsString=rhs.exchangeDate;
			// Date.valueOf needs dates of the form year-month-day and throws
			// IllegalArgumentException otherwise, which reaches the catch in handleResult.
			Date lDate = Date.valueOf(lsString);
			Date rDate = Date.valueOf(rsString);
			// Returns -1 when the left date is later, so newer notices sort first and equal dates
			// compare as 0.
			if (lDate.compareTo(rDate)==1) {
				return -1;
			}
			return lDate.equals(rDate) ? 0 : 1;
		}

	}

	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
		// A refresh shows no indicator here because the pull header is already visible.
		if(isFirstLoading){
			loadingWidget.startLoading();
		}else if(!refreshing){
			showLoadingMore();
		}
		
	}
}

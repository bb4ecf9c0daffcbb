/*
 * Shows a paged, pull-to-refresh list of published tasks, a strip of recently finished tasks, a
 * daily sign-in button and a list header that prompts logged-in users with incomplete profiles.
 * Every request goes through DataRequestManager.loadData with this activity as callback;
 * preExecute and dataCallback then route each request by its URL. The flags firstLoad, refreshing
 * and loading, together with pageIndex, decide whether a task result is treated as the first load,
 * a pull refresh or an appended page. initViews must run before initParams, which binds the
 * adapters and sends the first request, and the refresh listener is attached only after the first
 * successful load.
 */
package com.fensavo.octopus.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.net.bean.LatestFinishTask;
import com.fensavo.octopus.net.bean.PublisTask;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.adapter.FinishTaskAdapter;
import com.fensavo.octopus.ui.adapter.PublishTaskAdapter;
import com.fensavo.octopus.ui.dialog.CheckInDialog;
import com.fensavo.octopus.ui.widget.CommonLoadingWidget;
import com.fensavo.octopus.ui.widget.refresh.PullRefreshEvents.OnRefreshListener;
import com.fensavo.octopus.ui.widget.refresh.PullToRefreshListView;
import com.fensavo.octopus.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Tab1Activity extends BaseActivity implements
		OnClickListener, OnScrollListener, DataRequestManager.DataCallback,
		OnRefreshListener {

	/**
	 * 登录后是否已经加载数据
	 */
	protected boolean loggedInLoaded = false;

	/**
	 * 签到
	 */
	private Button signInButton;

	/**
	 * 公告列表
	 */
	private ListView noticeListView;

	/**
	 * 任务列表
	 */
	private ListView taskListView;

	/**
	 * Wraps taskListView; pulling it calls onRefresh only once handlePublishResult has attached
	 * this activity as its listener.
	 */
	PullToRefreshListView pullRefreshList;

	/**
	 * 更新加载布局
	 */
	private LinearLayout loadMoreLayout;
	/**
	 * 加载更过进度条
	 */
	private ProgressBar loadMoreProgress;
	/**
	 * 加载更多文本
	 */
	private TextView loadMoreText;
	
	/**
	 * 标题
	 */
	private TextView titleText;
	
	/**
	 * 用户头像
	 */
	ImageView headImage;
	
	/**
	 * 系统公告按钮
	 */
	private ImageView noticeImage;

	/**
	 * 脚部View
	 */
	private LinearLayout footerView;
	/**
	 * 底部布局
	 */
	private LinearLayout bottomLayout;
	
	/**
	 * Clicking it clears the list and re-requests tasks using the current mode flags.
	 */
	private LinearLayout retryLayout;
	
	/**
	 * 完善信息提示头布局
	 */
	private RelativeLayout headerView;
	/**
	 * 金币
	 */
	private TextView goldText;
	/**
	 * 综述
	 */
	private TextView synopsisText;
	
	/**
	 * 个人信息
	 */
	private RelativeLayout stateLayout;
	/**
	 * 头布局高度
	 */
	private int headerHeight;

	/**
	 * Ui任务列表
	 */
	List<PublisTask> publishTasks = new ArrayList<PublisTask>();
	/**
	 * Ui listener Adapter
	 */
	PublishTaskAdapter taskAdapter = null;
	/**
	 * 第一次加载或者点击重试按钮过,;加载所用loading
	 */
	private CommonLoadingWidget loadingWidget;

	/**
	 * 加载页码
	 */
	int pageIndex = 1;
	/**
	 * 是否正在加载
	 */
	private boolean loading = false;

	/**
	 * 否正在刷新
	 */
	private boolean refreshing = false;

	/**
	 * 第一次加载
	 */
	private boolean firstLoad = true;

	/**
	 * 是否滑动到列表底部
	 */
	private boolean atListEnd;

	/**
	 * 最大页码
	 */
	int totalPages;

	/**
	 * 最新完成的任务Ui list
	 */
	private List<LatestFinishTask> latestTasks = new ArrayList<LatestFinishTask>();
	/**
	 * 最新完成的任务ui
	 */
	private FinishTaskAdapter latestAdapter = null;

	/**
	 * 记录上次刷新的时间 解决刷新太快
	 */
	private long lastRefreshTime = 0L;
	
	/**
	 * 刷新任务所需时间
	 */
	private final long refreshDelay = 2000L;

	/**
	 * Views are looked up first because initParams fills them and initListeners attaches to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_guide_tab1);
		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initParams.
		unregisterReceiver(packageReceiver);
	}

	/**
	 * A pull is ignored while any task request is in flight. The start time is recorded so the
	 * result handler can keep the refresh indicator up for at least refreshDelay (2000 ms).
	 */
	@Override
	public void onRefresh() {
		if (!loading) {
			loading = true;
			refreshing = true;
			lastRefreshTime = SystemClock.elapsedRealtime();
			requestPublishTasks();
		}
	}

	/**
	 * 请求任务数据
	 */
	private void requestPublishTasks() {
		// Form fields are the IMEI, a validation pair, the user id and token ("-1" for both when
		// logged out), a page size of 10 and the page number.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("IMEI", DeviceUtil
				.getIMEI(AppGlobals.sMainContext)));
		nvps.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
		if (AppGlobals.isLogin()) {
			loggedInLoaded = true;
			nvps.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			nvps.add(new BasicNameValuePair("token", AppGlobals.user.token));
			nvps.add(new BasicNameValuePair("row", "10"));
			// The sign-in button is shown only to logged-in users who have not signed today;
			// logged-out users never see it.
			if (AppGlobals.user.signatured) {
				signInButton.setVisibility(View.GONE);
			} else {
				signInButton.setVisibility(View.VISIBLE);
			}
		} else {
			signInButton.setVisibility(View.GONE);
			nvps.add(new BasicNameValuePair("userId", "-1"));
			nvps.add(new BasicNameValuePair("token", "-1"));
			nvps.add(new BasicNameValuePair("row", "10"));
		}
		// A refresh always asks for page 1, while other requests ask for pageIndex; after a first
		// load pageIndex is 2, so the next scroll fetches page 2.
		if (refreshing)
			nvps.add(new BasicNameValuePair("cuPage", "1"));
		else
			nvps.add(new BasicNameValuePair("cuPage", String.valueOf(pageIndex)));

		// The reply comes back through dataCallback, which sends it to handlePublishResult.
		DataRequestManager.getInstance().loadData(this,
				"http://app.example:8080/taskBridge/android/publishTask.shtml", nvps);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示最新完成任务
		if (latestTasks.size() > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		// Covers a login that happens after the activity was created: page 1 is reloaded in
		// first-load mode, which resets the list and shows the loading widget.
		if (AppGlobals.isLogin() && !loggedInLoaded) {
			loggedInLoaded = true;
			firstLoad = true;
			pageIndex = 1;
			requestPublishTasks();
		}
		// Both calls re-read the login state, so a return from another screen updates the avatar
		// and the header.
		judgeHeadImg();
		judgeUser();
	}

	/**
	 * 服务器返回签到结果处理
	 */
	private void handleSignResult(boolean isTop, int code, String result,
			String url, List<NameValuePair> nvps, String extra) {
		// Closes the dialog that preExecute opened for the sign request.
		removeProgressDialog();
		switch (code) {
		// Setting signatured keeps the button hidden when later task requests re-evaluate it.
		case Constants.QEQUEST_SUCCEED:
			try {
				signInButton.setVisibility(View.GONE);
				AppGlobals.user.signatured = true;
				CheckInDialog checkInDialog = new CheckInDialog(this,
						R.style.MyDialog);
				checkInDialog.setCanceledOnTouchOutside(true);
				checkInDialog.show();
			} catch (Exception e) {
			}
			break;
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
			try {
				Toast.makeText(getApplicationContext(), "网络不好，请稍候再试！", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			break;
		// The server message is shown as a toast. The already-signed-today reply is handled like a
		// success, but without the reward dialog.
		case Constants.QEQUEST_ERROR:
			try {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				if (result.contains("今天已签到，请明天再来哟亲")) {
					signInButton.setVisibility(View.GONE);
					AppGlobals.user.signatured = true;
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * 请求最新完成任务
	 */
	private void requestLatestTasks() {
		// Unlike the task request, a logged-out user sends an empty token here, and no IMEI or
		// validation pair is sent.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (AppGlobals.isLogin()) {
			nvps.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			nvps.add(new BasicNameValuePair("token", AppGlobals.user.token));
		} else {
			nvps.add(new BasicNameValuePair("userId", "-1"));
			nvps.add(new BasicNameValuePair("token", ""));
		}
		DataRequestManager.getInstance().loadData(this,
				"http://app.example:8080/taskBridge/android/latestFinishTask.shtml", nvps);
	}

	/**
	 * 服务器返回的公告板处理
	 */
	private void handleLatestResult(boolean isTop, int code, String result,
			String url, List<NameValuePair> nvps, String extra) {
		switch (code) {
		case Constants.QEQUEST_SUCCEED:
			try {
				// The strip is shown at first and hidden again if the list comes back empty or
				// fails to parse.
				bottomLayout.setVisibility(View.VISIBLE);
				List<LatestFinishTask> latestNotices = JSON.parseArray(result,
						LatestFinishTask.class);
				latestTasks.clear();
				if (latestNotices == null || latestNotices.size() == 0) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					latestTasks.addAll(latestNotices);
				}
				latestAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				bottomLayout.setVisibility(View.GONE);
			}
			break;
		case Constants.QEQUEST_NO_NET:
		case Constants.QEQUEST_EXCEPTION:
		case Constants.QEQUEST_ERROR:
			try {
				bottomLayout.setVisibility(View.GONE);
			} catch (Exception ex) {
				ex.printStackTrace();
				bottomLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 服务器返回的任务处理
	 */
	private void handlePublishResult(boolean isTop, int code, String result,
			String url, List<NameValuePair> nvps, String extra) {
		try {
			// Cleared before anything else, so that every outcome, including a thrown exception,
			// lets the next refresh or page request start.
			loading = false;
			switch (code) {
			case Constants.QEQUEST_SUCCEED:
				// 第一次加载成功
				if (firstLoad) {
					firstLoad = false;
					// 数据加载好了才积极刷新
					pullRefreshList.setOnRefreshListener(Tab1Activity.this);
					List<PublisTask> tasks = JSON.parseArray(result,
							PublisTask.class);
					publishTasks.clear();
					if (tasks == null || tasks.size() == 0) {
						// 登录了但是未完善信息不显示无数据
						if (!AppGlobals.isLogin() || AppGlobals.user.is_complete)
							showNoMoreData();
					} else {
						publishTasks.addAll(tasks);
						// The total page count comes from the first item. pageIndex becomes 2,
						// which points at the next page to fetch.
						totalPages = tasks.get(0).totalPage;
						pageIndex = 1;
						pageIndex++;
						hideLoadMoreFooter();
					}
					taskAdapter.notifyDataSetInvalidated();
					judgeUser();
					judgeHeadImg();
					// This is the only place the recently finished tasks are requested, so the
					// strip loads once, after the first successful task page.
					requestLatestTasks();
					loadingWidget
							.closeLoading();
				}
				// 刷新成功
				else if (refreshing) {
					// 避免刷新太快考虑延迟刷新
					long passedTime = SystemClock.elapsedRealtime() - lastRefreshTime;
					if (passedTime < refreshDelay) {
						publishTasks.clear();
						taskAdapter.notifyDataSetInvalidated();
						AppGlobals.mMainHandler.postDelayed(
								new Tab1LoadRunnable(Tab1Activity.this, result),
								refreshDelay - passedTime);
					}
					else {
						// The indicator is ended first, then the list is replaced by page 1 and
						// pageIndex is reset to 2.
						pullRefreshList.onRefreshComplete();
						List<PublisTask> tasks = JSON.parseArray(result,
								PublisTask.class);
						publishTasks.clear();
						taskAdapter.notifyDataSetInvalidated();
						if (tasks.size() == 0) {
							showNoMoreData();
						} else {
							publishTasks.addAll(tasks);
							totalPages = tasks.get(0).totalPage;
							pageIndex = 1;
							pageIndex++;
							hideLoadMoreFooter();
						}
						taskAdapter.notifyDataSetInvalidated();
					}
				}
				// 其他页面成功
				else {
					// Append mode: with totalPages 3, pages 2 and 3 are appended, pageIndex
					// reaches 4, and onScrollStateChanged stops requesting because 4 > 3.
					List<PublisTask> tasks = JSON.parseArray(result,
							PublisTask.class);
					if (tasks.size() == 0) {
						showNoMoreData();
					} else {
						publishTasks.addAll(tasks);
						totalPages = tasks.get(0).totalPage;
						pageIndex++;
						hideLoadMoreFooter();
					}
					hideLoadMoreFooter();
					taskAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.QEQUEST_NO_NET:
			case Constants.QEQUEST_EXCEPTION:
			case Constants.QEQUEST_ERROR:
				// 第一次加载失败
				if (firstLoad) {
					loadingWidget.retryLoading();
				}
				// 刷新失败
				else if (refreshing) {
					// This mirrors the success path: the refresh indicator is ended by
					// Tab1RefreshRunnable only once at least 2000 ms have passed since the pull.
					long passedTime = SystemClock.elapsedRealtime() - lastRefreshTime;
					if (passedTime < refreshDelay) {
						AppGlobals.mMainHandler.postDelayed(
								new Tab1RefreshRunnable(this),
								refreshDelay - passedTime);
					} else {
						pullRefreshList.onRefreshComplete();
					}
				}
				// 上拉刷新失败恢复上拉加载提示
				else {
					// Hiding the footer, with loading already false, lets the next scroll to the
					// end retry the same pageIndex.
					hideLoadMoreLayout();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A parse or view failure is recovered like a network failure: the retry state on the
			// first load, or a hidden footer during paging.
			e.printStackTrace();
			// 第一次加载失败
			if (firstLoad) {
				loadingWidget.retryLoading();
			}
			// 上拉刷新失败恢复上拉加载提示
			else if (!refreshing) {
				hideLoadMoreLayout();
			}
		}

	}

	/**
	 * 隐藏加载更多
	 */
	private void hideLoadMoreLayout() {
		loadMoreLayout.setVisibility(View.GONE);
	}

	/**
	 * Notified of app installs and removals through the filter set up in initParams.
	 */
	private BroadcastReceiver packageReceiver = new Tab1PackageReceiver(this);

	/**
	 * 显示加载更过
	 */
	private void showLoadMore() {
		// Called from preExecute before a page-append request, so the footer shows a spinner with
		// the loading text.
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(getString(R.string.buttom_loading_data));
	}

	/**
	 * 显示没有更多数据
	 */
	final void showNoMoreData() {
		// The footer shows the no-more-data text without a spinner; it is also used when a first
		// load or refresh returns nothing.
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setText(getText(R.string.buttom_load_more_nodata));
	}

	/**
	 * 隐藏加载更多
	 */
	final void hideLoadMoreFooter() {
		loadMoreLayout.setVisibility(View.GONE);
	}

	/**
	 * Sign results are checked in their own if, and task and recently-finished results in an
	 * if/else, so each URL reaches exactly one handler.
	 */
	@Override
	public void dataCallback(boolean isTop, int code, String result,
			String url, List<NameValuePair> nvps, String extra) {
		if (url.equals("http://app.example:8080/taskBridge/android/usersignature.shtml")) {
			handleSignResult(isTop, code, result, url, nvps, extra);
		}
		// 任务
		if ("http://app.example:8080/taskBridge/android/publishTask.shtml".equals(url)) {
			handlePublishResult(isTop, code, result, url, nvps, extra);
		}
		// 最新完成任务
		else if ("http://app.example:8080/taskBridge/android/latestFinishTask.shtml".equals(url)) {
			handleLatestResult(isTop, code, result, url, nvps, extra);
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
		signInButton.setOnClickListener(this);
		taskListView.setOnScrollListener(this);
		headImage.setOnClickListener(this);
		stateLayout.setOnClickListener(this);
		loadingWidget.initListener(this);
		retryLayout.setOnClickListener(this);
		noticeImage.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		super.initParams();
		titleText.setText(getString(R.string.btn_title_1));
		firstLoad = true;
		requestPublishTasks();
		taskAdapter = new PublishTaskAdapter(this, publishTasks);
		// The header and footer are added before setAdapter, so the list wraps the adapter with
		// them; this is why totalItemCount in onScroll counts them.
		taskListView.addHeaderView(headerView);
		taskListView.addFooterView(footerView);
		taskListView.setAdapter(taskAdapter);

		latestAdapter = new FinishTaskAdapter(this, latestTasks);
		noticeListView.setAdapter(latestAdapter);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: data URIs, so without this scheme the filter would
		// match none of them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);
	}

	@Override
	public void initViews() {
		super.initViews();
		signInButton = (Button) findViewById(R.id.btn_qiandao);
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		headImage = (ImageView) findViewById(R.id.def_title_right_txt_02);
		noticeImage = (ImageView) findViewById(R.id.def_title_left_txt_02);
		
		noticeImage.setVisibility(View.VISIBLE);
		
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.tab1_list);
		// Headers, the footer, the adapter and the scroll listener all go on this inner ListView,
		// not on the pull wrapper.
		taskListView = pullRefreshList.getRefreshableView();

		// 头布局
		headerView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.ui_guide_tab1_item_header, null);
		stateLayout = (RelativeLayout)headerView.findViewById(R.id.layout_state);
		goldText = (TextView) headerView.findViewById(R.id.tab_state);
		synopsisText = (TextView) headerView.findViewById(R.id.tab_synopsis);
		
		retryLayout = (LinearLayout)findViewById(R.id.retry_layout);

		// Measuring with unspecified specs gives the header's natural height before layout;
		// judgeUser uses it to slide the header out of view.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();

		// 没数据进度动画
		loadingWidget = (CommonLoadingWidget) findViewById(R.id.common_loading_vidget);
		// ListView底部布局
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.load_more, null);
		loadMoreProgress = (ProgressBar) footerView
				.findViewById(R.id.load_more_progress);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
		loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.load_more);
		noticeListView = (ListView) findViewById(R.id.notice_list);
		bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
	}
	
	/**
	 * 判断头像
	 */
	public void judgeHeadImg(){
		// The avatar appears only for logged-in users with complete profiles. A cached bitmap is
		// used straight away; otherwise a placeholder is shown while ImageLoader fetches the image
		// and hands it to Tab1ImageCallback.
		if(AppGlobals.isLogin() && AppGlobals.user.is_complete){
			try {
				headImage.setVisibility(View.VISIBLE);
				String path = "http://download.example:8083/upload" + AppGlobals.user.level_image;
				// 先判断下访问过该URL没  
				Bitmap bitmap = ImageCache.getImage(path);
				if (null != bitmap) {
					headImage.setImageBitmap(bitmap);
				} else {
					headImage.setImageResource(R.drawable.head01);
					ImageLoader.getInstance().loadBitmap(path, new Tab1ImageCallback(this));
				}
			} catch (Exception e) {
				e.printStackTrace();
				headImage.setImageResource(R.drawable.head01);
			}
		}else{
			headImage.setVisibility(View.GONE);
		}
	}

	public void judgeUser() {
		// Incomplete profiles show the header with the gold reward text; otherwise a negative top
		// padding equal to the header's height, for example -120 for a 120 px header, hides it.
		if (AppGlobals.isLogin() && !AppGlobals.user.is_complete) {
			headerView.setPadding(0, 0, 0, 0);
			if (AppGlobals.user.gold_num != null) {
				goldText.setText(AppGlobals.user.gold_num);
				synopsisText.setText(getText(R.string.perfect_improvement)
						+ AppGlobals.user.gold_num + getText(R.string.gold));
			}
		} else {
			headerView.setPadding(0, -headerHeight, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_title_right_txt_02:
		case R.id.layout_state:
			Intent intent = new Intent();
			intent.setClass(Tab1Activity.this, UserInfoMainActivity.class);
			startActivity(intent);
			break;
		//重试
		case R.id.retry_layout:
			// The request reuses whatever mode the flags hold, so after a failed first load it is
			// still handled as a first load.
			publishTasks.clear();
			taskAdapter.notifyDataSetChanged();
			requestPublishTasks();
			break;
		case R.id.btn_qiandao:
			// The same identity fields as the task request, without paging. preExecute shows a
			// progress dialog and handleSignResult handles the reply.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("IMEI", DeviceUtil
					.getIMEI(AppGlobals.sMainContext)));
			nvps.add(DeviceUtil.getValidate(AppGlobals.sMainContext));
			nvps.add(new BasicNameValuePair("userId", AppGlobals.user.id));
			nvps.add(new BasicNameValuePair("token", AppGlobals.user.token));
			// 签到
			DataRequestManager.getInstance().loadData(Tab1Activity.this,
					"http://app.example:8080/taskBridge/android/usersignature.shtml", nvps);
			break;

		case R.id.def_title_left_txt_02:
			Intent intentSystem = new Intent();
			intentSystem.setClass(Tab1Activity.this, SystemNoticeActivity.class);
			startActivity(intentSystem);
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 此处判断用户是否往下滑动到即将截止的时候
		atListEnd = (firstVisibleItem + visibleItemCount) >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter decides from the scroll state when to load row images.
		taskAdapter.loadImage(view, scrollState);
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			bottomLayout.setVisibility(View.GONE);
		}
		// 是否还有数据
		boolean hasMore = pageIndex <= totalPages;
		// 如果非加载页才判断是否需要加载
		if (atListEnd && hasMore && !loading) {
			// Clearing refreshing puts the request in append mode, so preExecute shows the loading
			// footer and the result is appended.
			loading = true;
			refreshing = false;
			requestPublishTasks();
		}
	}

	/**
	 * Runs before each request: the sign request gets a dialog, recently finished tasks get
	 * nothing, and task requests get the loading widget (first load), nothing (refresh, which has
	 * its own indicator) or the loading footer (paging).
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> nvps, String extra) {
		if (url.equals("http://app.example:8080/taskBridge/android/usersignature.shtml")) {
			showProgressDialog("获取签到奖励中。。。", true);
		}
		// 最新完成的任务
		else if (url.equals("http://app.example:8080/taskBridge/android/latestFinishTask.shtml")) {

		}
		// 加载任务
		else {
			// 第一次加载
			if (firstLoad) {
				loadingWidget.startLoading();
			}
			// 下拉刷新
			else if (refreshing) {

			}
			// 上拉翻页
			else {
				showLoadMore();
			}
		}
	}
}

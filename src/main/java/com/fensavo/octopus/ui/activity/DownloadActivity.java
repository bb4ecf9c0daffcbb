/*
 * Shows the download manager screen with two collapsible lists: unfinished download tasks and
 * finished (installed) apps, both backed by the lists held by the DownManager singleton. The
 * sequence is fixed: onCreate runs initViews, then initListeners, then initParams, and the latter
 * two depend on the views found by initViews. While resumed, the activity is the DownManager's
 * download callback, so each successful download refreshes both lists. After opening, it may send
 * one update check for the finished apps, and a successful reply is stored in DownloadCache before
 * the UI is refreshed.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.cache.DownloadCache;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.down.DownRequest;
import com.fensavo.octopus.net.bean.CheckAppUpdate;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.ui.adapter.DownloadAdapter;
import com.fensavo.octopus.util.ConfigPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 下载的Activity
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener,
		DownManager.DownCallback, DataRequestManager.DataCallback {

	private TextView titleLeftText;
	private TextView titleCenterText;
	private FrameLayout installedAppBg;
	private FrameLayout downloadTaskBg;
	private TextView taskButton;
	private TextView historyButton;
	private TextView downloadTaskView;
	private TextView installedAppView;
	private ListView downloadList;
	private ListView historyList;

	// 列表Adapter
	private BaseAdapter historyAdapter;
	/**
	 * Both adapters are DownloadAdapter instances built in initParams over the DownManager lists,
	 * so notifyDataSetChanged in updateUI is enough to show list changes.
	 */
	private BaseAdapter downloadAdapter;

	/* (non Javadoc)
	 * <p>Title: dataCallback</p>
	 * <p>Description: </p>
	 * @param isTop
	 * @param resultType
	 * @param result
	 * @param url
	 * @param params
	 * @param tag
	 * @see com.fensavo.octopus.net.cache.DataRequestManager.DataCallback#dataCallback(boolean, int, java.lang.String, java.lang.String, java.util.List, java.lang.String)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void dataCallback(boolean isTop, int resultType, String result,
			String url, List<NameValuePair> params, String tag) {
		// Only a successful update-check reply is handled; every other result type is ignored and
		// leaves the UI as it was.
		switch (resultType) {
		case Constants.QEQUEST_SUCCEED:
			// 检测更新
			try {
				// The reply must be a JSON array of CheckAppUpdate objects; a parse or save
				// failure is printed and skips updateUI.
				DownloadCache.saveAppUpdateInfos(JSON.parseArray(result,
						CheckAppUpdate.class));
				updateUI();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/* (non Javadoc)
	 * <p>Title: downCallback</p>
	 * <p>Description: </p>
	 * @param success
	 * @param downRequest
	 * @see com.fensavo.octopus.down.DownManager.DownCallback#downCallback(boolean, com.fensavo.octopus.down.DownRequest)
	 */
	@Override
	public void downCallback(boolean success, DownRequest downRequest) {
		// A failed download changes nothing on screen; only a success triggers the stale-entry
		// cleanup and count refresh in updateUI.
		if (success) {
			updateUI();
		}
	}

	/* (non Javadoc)
	 * <p>Title: initListeners</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#initListeners()
	 */
	@Override
	public void initListeners() {
		super.initListeners();
		// 左键
		titleLeftText.setOnClickListener(this);
		// The two FrameLayouts act as the headers of the two lists; onClick tells them apart by
		// view id.
		downloadTaskBg.setOnClickListener(this);
		installedAppBg.setOnClickListener(this);
	}

	/* (non Javadoc)
	 * <p>Title: initParams</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#initParams()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initParams() {
		// Each adapter gets the list object that DownManager returns, so removals made through
		// DownManager in updateUI appear in the list view after a notify.
		downloadAdapter = new DownloadAdapter(DownloadActivity.this,
				DownManager.getInstance().getUnfinishedRequests());
		historyAdapter = new DownloadAdapter(DownloadActivity.this,
				DownManager.getInstance().getFinishedRequests());
		downloadList.setAdapter(downloadAdapter);
		historyList.setAdapter(historyAdapter);
		// Each button label is a format string filled with the current count of its list, e.g. 3
		// unfinished tasks fill the down_task string with 3.
		taskButton.setText(getString(R.string.down_task, DownManager
				.getInstance().getUnfinishedRequests().size()));
		historyButton.setText(getString(R.string.down_history, DownManager
				.getInstance().getFinishedRequests().size()));
		// With no finished apps there is nothing to check, so no request is sent.
		if (DownManager.getInstance().getFinishedRequests().size() > 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// A logged-out user is sent with userId "-1" and an empty token.
			if (AppGlobals.isLogin()) {
				params.add(new BasicNameValuePair("userId", AppGlobals.user.id));
				params.add(new BasicNameValuePair("token", AppGlobals.user.token));
			} else {
				params.add(new BasicNameValuePair("userId", "-1"));
				params.add(new BasicNameValuePair("token", ""));
			}
			List<DownRequest> list = DownManager.getInstance()
					.getFinishedRequests();
			List<String> ids = new ArrayList<String>();
			for (DownRequest downRequest : list) {
				ids.add(downRequest.APPID);
			}
			// The app ids become one JSON array string, e.g. ids A and B give ["A","B"], sent as
			// the apps parameter.
			String idsJson = JSON.toJSONString(ids);
			params.add(new BasicNameValuePair("apps", idsJson));
			// The check is sent only when this id list differs from the one saved in preferences
			// by the last check, so reopening the screen with the same finished apps sends no
			// request; the new list is saved before the request is made, whatever its result.
			if (!ConfigPreferences.getInstance().getString("APP_ID_LISTS", "")
					.equals(idsJson)) {
				ConfigPreferences.getInstance().setString("APP_ID_LISTS",
						idsJson);
				DataRequestManager.getInstance().loadData(this,
						"http://app.example:8080/appBridge/android/checkAppUpdate.shtml", params);
			}
		}
	}

	/* (non Javadoc)
	 * <p>Title: initViews</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#initViews()
	 */
	@Override
	public void initViews() {
		super.initViews();
		titleLeftText = (TextView) findViewById(R.id.def_title_left_txt);
		// The layout's shared title bar is reused: the left text becomes a return button and the
		// center text shows this screen's title.
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText(getString(R.string.return_));
		titleLeftText
				.setBackgroundResource(R.drawable.top_left_button_click_selector);
		titleCenterText = (TextView) findViewById(R.id.def_title_center_txt);
		titleCenterText.setText(getString(R.string.yygl));
		installedAppBg = (FrameLayout) findViewById(R.id.installed_app_view_bg);
		downloadTaskBg = (FrameLayout) findViewById(R.id.download_task_view_bg);
		taskButton = (TextView) findViewById(R.id.btn_down_task);
		historyButton = (TextView) findViewById(R.id.btn_down_history);
		downloadTaskView = (TextView) findViewById(R.id.download_task_view);
		installedAppView = (TextView) findViewById(R.id.installed_app_view);
		downloadList = (ListView) findViewById(R.id.app_download_list);
		historyList = (ListView) findViewById(R.id.app_already_list);
		// The screen opens with the task list expanded and its header drawn in the selected style.
		downloadList.setVisibility(View.VISIBLE);
		downloadTaskView.setBackgroundResource(R.drawable.jt_001_04);
		downloadTaskBg.setBackgroundResource(R.drawable.sele_bg_1_04);
		installedAppBg.setBackgroundResource(R.drawable.sele_bg_1_05);
	}

	/* (non Javadoc)
	 * <p>Title: onClick</p>
	 * <p>Description: </p>
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each header click collapses the other list and toggles its own list, so at most one list
		// is expanded at a time.
		switch (v.getId()) {
		case R.id.def_title_left_txt:
			finish();
			break;
		case R.id.download_task_view_bg:
			// The history list is always hidden first; the download list then flips between GONE
			// and VISIBLE, e.g. opening on the task list and tapping its header collapses it, and
			// tapping again reopens it.
			historyList.setVisibility(View.GONE);
			if (downloadList.getVisibility() == View.GONE) {
				downloadList.setVisibility(View.VISIBLE);
				downloadTaskView.setBackgroundResource(R.drawable.jt_001_04);
				downloadTaskBg.setBackgroundResource(R.drawable.sele_bg_1_04);
				installedAppBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				installedAppView.setBackgroundResource(R.drawable.jt_001_03);
			} else if (downloadList.getVisibility() == View.VISIBLE) {
				downloadList.setVisibility(View.GONE);
				downloadTaskView.setBackgroundResource(R.drawable.jt_001_03);
				downloadTaskBg.setBackgroundResource(R.drawable.sele_bg_1_05);
			}
			break;
		case R.id.installed_app_view_bg:
			// Mirrors the task header branch: the task list is hidden, then the history list flips
			// and the two headers swap their selected and unselected backgrounds.
			downloadList.setVisibility(View.GONE);
			if (historyList.getVisibility() == View.GONE) {
				historyList.setVisibility(View.VISIBLE);
				installedAppView.setBackgroundResource(R.drawable.jt_001_04);
				installedAppBg.setBackgroundResource(R.drawable.sele_bg_1_04);
				downloadTaskBg.setBackgroundResource(R.drawable.sele_bg_1_05);
				downloadTaskView.setBackgroundResource(R.drawable.jt_001_03);
			} else {
				historyList.setVisibility(View.GONE);
				installedAppView.setBackgroundResource(R.drawable.jt_001_03);
				installedAppBg.setBackgroundResource(R.drawable.sele_bg_1_05);
			}
			break;
		default:
			break;
		}
	}

	/* (non Javadoc)
	 * <p>Title: onCreate</p>
	 * <p>Description: </p>
	 * @param savedInstanceState
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the views, and initViews must run
		// before initListeners and initParams, which use those fields.
		setContentView(R.layout.ui_download);
		initViews();
		initListeners();
		initParams();
	}

	/* (non Javadoc)
	 * <p>Title: onDestroy</p>
	 * <p>Description: </p>
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non Javadoc)
	 * <p>Title: onPause</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the download callback so downloads finishing while the screen is not in front no
		// longer call back into it.
		DownManager.getInstance().initDownCallback(null);
	}

	/* (non Javadoc)
	 * <p>Title: onResume</p>
	 * <p>Description: </p>
	 * @see com.fensavo.octopus.ui.activity.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registers as the callback again and refreshes immediately, since downloads may have
		// finished or files may have been deleted while paused.
		DownManager.getInstance().initDownCallback(this);
		updateUI();
	}

	/* (non Javadoc)
	 * <p>Title: preExecute</p>
	 * <p>Description: </p>
	 * @param url
	 * @param params
	 * @param tag
	 * @see com.fensavo.octopus.net.cache.DataRequestManager.DataCallback#preExecute(java.lang.String, java.util.List, java.lang.String)
	 */
	@Override
	public void preExecute(String url, List<NameValuePair> params, String tag) {
	}

	/**
	 * 更新UI
	 */
	public void updateUI() {
		// Prunes finished entries whose downloaded file no longer exists, then refreshes both
		// lists and both counts.
		List<DownRequest> requestList = DownManager.getInstance()
				.getFinishedRequests();
		// Walks from the end so that removing an entry does not shift the entries still to be
		// visited; e.g. with [A, B, C] and B's file missing, i=2 keeps C, i=1 removes B, i=0 then
		// still reads A.
		for (int i = requestList.size() - 1; i >= 0; i--) {
			final String path = DownManager.getInstance().getDownPath(
					requestList.get(i).APPID);
			if (!(new File(path)).exists()) {
				DownManager.getInstance().getFinishedRequests()
						.remove(requestList.get(i));
				// The stored download records are updated after each removal.
				DownManager.getInstance().updateDB(null);
			}
		}
		// Both adapters are notified even when nothing was removed, because this also runs after a
		// download finishes, which moves entries between the lists.
		downloadAdapter.notifyDataSetChanged();
		historyAdapter.notifyDataSetChanged();
		taskButton.setText(getString(R.string.down_task, DownManager
				.getInstance().getUnfinishedRequests().size()));
		historyButton.setText(getString(R.string.down_history, DownManager
				.getInstance().getFinishedRequests().size()));
	}
}

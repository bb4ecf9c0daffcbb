/*
 * Hosts a latest-task widget and an exchange-notice widget under a CommonButtonWidget with the two
 * titles. onResume loads each widget once after the user is logged in, and each widget has its own
 * flag guarding its load. Because the flags are public fields, setting one back to false makes the
 * next resume load that widget again.
 */
package com.fensavo.octopus.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.ui.widget.CommonButtonWidget;
import com.fensavo.octopus.ui.widget.ExchangeNoticeWidget;
import com.fensavo.octopus.ui.widget.LatestTaskWidget;

/**
 * Description:主页面显示的第4个tab（最新任务页面的布局控制）
 *
 */
public class Tab4Activity extends BaseActivity {
	
	/** 是否登录，数据是否初始化 */
	public boolean isLoginData = false;
	/** 是否登录，数据是否初始化 */
	public boolean isLoginNoticeData = false;
	
	private CommonButtonWidget tabButtonWidget;
	private LatestTaskWidget latestTaskWidget;
	private ExchangeNoticeWidget exchangeNoticeWidget;
	
	private TextView titleText;
	private String[] titles = {"最新任务", "兑换公告"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_guide_tab4);
		initViews();
		initListeners();
		initParams();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is set before loading, so later resumes skip the load even if it fails. The
		// widget is moved back to page 1 and marked as a first load before loadingData runs.
		if (AppGlobals.isLogin() && !isLoginData) {
			isLoginData = true;
			latestTaskWidget.isFirstLoading = true;
			latestTaskWidget.mPagesNum = 1;
			latestTaskWidget.loadingData();
		}
		
		// 判断是否在登录状态，如果在登录状态并且isLoginNoticeData为false时，加载数据并赋值true
		if (AppGlobals.isLogin() && !isLoginNoticeData) {
			isLoginNoticeData = true;
			exchangeNoticeWidget.isFirstLoading = true;
			exchangeNoticeWidget.loadingData();
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		titleText = (TextView) findViewById(R.id.def_title_center_txt);
		titleText.setText(getString(R.string.btn_title_4));
		tabButtonWidget = (CommonButtonWidget) findViewById(R.id.tab4_buttonWidget);
		latestTaskWidget = (LatestTaskWidget) findViewById(R.id.LatestTaskWidget);
		exchangeNoticeWidget = (ExchangeNoticeWidget) findViewById(R.id.exchangeNoticeWidget);
	}
	
	
	@Override
	public void initParams() {
		super.initParams();
		tabButtonWidget.setButtonTitleText(titles[0], titles[1]);
		// The first title goes with the task widget and the second with the notice widget,
		// matching the order in titles.
		tabButtonWidget.setFillView(latestTaskWidget, exchangeNoticeWidget);
		tabButtonWidget.setLoginClickValue(true);
	}
}

package com.fensavo.octopus.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavo.octopus.R;

/**
 * 通用加载控件：加载中（进度条+文字）、加载失败点击重试、关闭后露出内容。
 */
public class CommonLoadingWidget extends FrameLayout {
	private static final String RETRY_TITLE = "加载失败，点击重试";
	/** 加载中的整块，包含进度条和文字 */
	public View headerView;
	/** 进度条 */
	public View loadingView;
	/** 加载中的文字 */
	public View statusView;
	private LinearLayout retryLayout;
	private TextView retryTitleText;

	public CommonLoadingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 盖在内容上面：用窗口的背景挡住后面的内容，也接住点击
		TypedArray window = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		setBackground(window.getDrawable(0));
		window.recycle();
		setClickable(true);
		loadingView = new ProgressBar(context);
		TextView statusText = new TextView(context);
		statusText.setText("正在加载...");
		statusView = statusText;
		headerView = newColumn(context, loadingView, statusText);

		ImageView retryImage = new ImageView(context);
		retryImage.setImageResource(android.R.drawable.ic_menu_rotate);
		retryTitleText = new TextView(context);
		retryLayout = newColumn(context, retryImage, retryTitleText);
		retryLayout.setId(R.id.retry_layout);
		retryLayout.setVisibility(GONE);
	}

	private LinearLayout newColumn(Context context, View top, View bottom) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		column.addView(top);
		column.addView(bottom);
		addView(column, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return column;
	}

	/**
	 * 点击重试的监听
	 */
	public void initListener(View.OnClickListener listener) {
		retryLayout.setOnClickListener(listener);
	}

	public void startLoading() {
		setVisibility(VISIBLE);
		headerView.setVisibility(VISIBLE);
		loadingView.setVisibility(VISIBLE);
		statusView.setVisibility(VISIBLE);
		retryLayout.setVisibility(GONE);
	}

	public void retryLoading() {
		setVisibility(VISIBLE);
		headerView.setVisibility(GONE);
		retryTitleText.setText(RETRY_TITLE);
		retryLayout.setVisibility(VISIBLE);
	}

	public void closeLoading() {
		setVisibility(GONE);
	}

	public void setRetryLoadingTitle(String title) {
		retryTitleText.setText(title);
	}
}

package com.fensavo.octopus.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 滑动菜单：中间视图铺满，右侧菜单贴在右边，显示或隐藏；横向滑动可打开/关闭。
 * 有一局游戏在等待结果时（锁定）不能打开。
 */
public class SlidingMenu extends RelativeLayout {
	private View rightView;
	//右侧是否可滑动（没有左侧菜单）
	private boolean canSlidingRight;
	//锁定时不能打开右侧菜单
	private boolean isLock;
	private float downX, downY;
	private int touchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCenterView(View view) {
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRightView(View view) {
		rightView = view;
		// 右侧菜单占屏幕宽度的三分之二
		LayoutParams params = new LayoutParams(getResources().getDisplayMetrics().widthPixels * 2 / 3,
				LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		view.setVisibility(GONE);
		addView(view, params);
	}

	public void setCanSliding(boolean left, boolean right) {
		canSlidingRight = right;
	}

	public void setIslock(boolean isLock) {
		this.isLock = isLock;
	}

	public void showRightView() {
		if (!isLock) {
			rightView.setVisibility(VISIBLE);
		}
	}

	public void closeRightView() {
		rightView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && canSlidingRight) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// 向左滑打开，向右滑关闭
				if (dx < 0) {
					showRightView();
				} else {
					closeRightView();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 子视图不接手的触摸也在这里判断横向滑动
		onInterceptTouchEvent(event);
		return true;
	}
}

package com.fensavo.octopus.ui.dialog.datedlg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮：显示当前项，上下拖动换项；当前项每次改变都通知监听。
 */
public class WheelView extends FrameLayout {
	private WheelAdapter viewAdapter;
	private int currentItem;
	private List<WheelChangeListener> changingListeners = new LinkedList<WheelChangeListener>();
	//拖动多少像素换一项
	private int itemStep;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemStep = (int) (30 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		showCurrentItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 没有适配器或越界时不变
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showCurrentItem();
		for (WheelChangeListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(WheelChangeListener listener) {
		changingListeners.add(listener);
	}

	private void showCurrentItem() {
		removeAllViews();
		if (currentItem < viewAdapter.getItemsCount()) {
			addView(viewAdapter.getItem(currentItem, null, this));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && viewAdapter != null) {
			// 向上拖动到后面的项
			int steps = (int) ((lastY - event.getY()) / itemStep);
			if (steps != 0) {
				lastY -= steps * itemStep;
				setCurrentItem(Math.max(0, Math.min(currentItem + steps, viewAdapter.getItemsCount() - 1)));
			}
		}
		return true;
	}
}

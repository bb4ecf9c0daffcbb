/*
 * Adapts any AbsListView to the pull-to-refresh base. It wraps the list in a FrameLayout, judges
 * pull readiness by whether the first or last item is fully in view, and keeps a single empty view
 * inside that frame. addRefreshableView must run before setEmptyView, because the frame it creates
 * is where empty views are added and removed.
 */
package com.fensavo.octopus.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshAbsListBase<T extends AbsListView> extends PullRefreshEvents<T> {

	private FrameLayout contentContainer;
	private View emptyView;

	public PullToRefreshAbsListBase(Context context) {
		super(context);
	}

	public PullToRefreshAbsListBase(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshAbsListBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty list counts as being at the top; otherwise the first item must be visible and its
	 * top must not sit above the list's own top edge.
	 */
	private boolean isAtTop() {
		if (refreshableView.getCount() == 0) {
			return true;
		} else if (refreshableView.getFirstVisiblePosition() == 0) {
			return refreshableView.getChildAt(0).getTop() >= refreshableView.getTop();
		} else {
			return false;
		}
	}

	/**
	 * With 20 items and positions 15 to 19 visible, the last item is child 20-1-15 = 4, and the
	 * list is at the bottom when that child's bottom lies within the list's bottom edge.
	 */
	private boolean isAtBottom() {
		int count = refreshableView.getCount();
		if (count == 0) {
			return true;
		} else if (refreshableView.getLastVisiblePosition() == count - 1) {
			return refreshableView.getChildAt(count - 1 - refreshableView.getFirstVisiblePosition()).getBottom() <= refreshableView.getBottom();
		} else {
			return false;
		}
	}

	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		contentContainer = new FrameLayout(context);
		contentContainer.addView(refreshableView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// A height of 0 with weight 1 lets the frame take the space left over in the LinearLayout.
		addView(contentContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isAtTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isAtBottom();
	}

	public final void setEmptyView(View newEmptyView) {
		if (null != emptyView) {
			contentContainer.removeView(emptyView);
		}
		if (null != newEmptyView) {
			// A view can have only one parent, so it is detached from any old one before being
			// added to the frame.
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup)newEmptyViewParent).removeView(newEmptyView);
			}

			contentContainer.addView(newEmptyView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		emptyView = newEmptyView;
		// The inner list's own setEmptyView calls back into this method, so the internal setter is
		// used to attach the view without looping.
		if (this.refreshableView instanceof EmptyViewSupport) {
			((EmptyViewSupport)this.refreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			this.refreshableView.setEmptyView(newEmptyView);
		}
	}
}

/*
 * Concrete pull-to-refresh list built on a ListView subclass that sends empty-view calls back to
 * the outer wrapper. The base gets its list from createRefreshableView, which gives it the
 * platform list id.
 */
package com.fensavo.octopus.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAbsListBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected final ListView createListView(Context context, AttributeSet attrs) {
		ListView lv = new PullToRefreshInnerListView(context, attrs);
		// android.R.id.list is the platform id that list-based screens look up.
		lv.setId(android.R.id.list);
		return lv;
	}


	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return createListView(context, attrs);
	}

	/**
	 * Its setEmptyView goes to the wrapper, which places the view in its frame and then calls
	 * setEmptyViewInternal to reach ListView's own method, so the two never call each other in a
	 * loop.
	 */
	class PullToRefreshInnerListView extends ListView implements EmptyViewSupport {
		public PullToRefreshInnerListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

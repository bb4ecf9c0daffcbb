/*
 * A vertical LinearLayout stacks a header above a view that a subclass supplies, and hides the
 * header by giving the layout a top padding of minus the header's measured height. A downward drag
 * that starts while the subclass reports it is at the top shrinks that negative padding, and the
 * header moves through pull, release and refreshing states. Releasing past the header height calls
 * the listener and keeps the header fully shown until onRefreshComplete hides it again. Releasing
 * earlier hides it at once.
 */
package com.fensavo.octopus.ui.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.fensavo.octopus.AttrIds.PullToRefreshStyleable;

/**
 * 下拉刷新的基类：头部在上，可刷新的视图在下；头部用负的上边距藏起来，下拉时露出。
 */
public abstract class PullRefreshEvents<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * States of one drag. The header shows the matching prompt for each state, and REFRESHING
	 * blocks new drags until onRefreshComplete.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	protected T refreshableView;
	private PullToRefreshHeader header;
	/**
	 * Measured once in init. It is both the drag distance a release must pass to start a refresh
	 * and the amount of negative padding that hides the header.
	 */
	private int headerHeight;
	/** 1 从顶部下拉，2 从底部上拉，3 两者 */
	private int mode = 1;
	private int state = PULL_TO_REFRESH;
	private boolean pullToRefreshEnabled = true;
	private boolean pulling;
	/**
	 * Y of the last ACTION_DOWN; drag distance is measured from here.
	 */
	private float initialY;
	private int touchSlop;
	private OnRefreshListener onRefreshListener;

	public PullRefreshEvents(Context context) {
		super(context);
		init(context, null);
	}

	public PullRefreshEvents(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullRefreshEvents(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, PullToRefreshStyleable.PullToRefresh);
		// An XML attribute overrides the constructor's mode; without attrs the value passed in
		// stays.
		mode = a.getInteger(PullToRefreshStyleable.PullToRefresh_mode, mode);

		header = new PullToRefreshHeader(context, mode, "松开刷新...", "下拉刷新...", "正在刷新...");
		if (a.hasValue(PullToRefreshStyleable.PullToRefresh_headerTextColor)) {
			header.setTextColor(a.getColor(PullToRefreshStyleable.PullToRefresh_headerTextColor, 0));
		}
		if (a.hasValue(PullToRefreshStyleable.PullToRefresh_headerBackground)) {
			header.setBackground(a.getDrawable(PullToRefreshStyleable.PullToRefresh_headerBackground));
		}
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Runs from this class's constructor, before a subclass's own field initializers. An
		// override must not rely on fields the subclass sets. It is added after the header, so it
		// sits below it.
		refreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(PullToRefreshStyleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackground(a.getDrawable(PullToRefreshStyleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();
		addRefreshableView(context, refreshableView);

		// 量出头部高度，用负的上边距把它藏起来
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED lets the header take its natural height before any layout pass has run.
		headerHeight = header.getMeasuredHeight();
		setPadding(0, -headerHeight, 0, 0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected void addRefreshableView(Context context, T refreshableView) {
		// Height 0 with weight 1 gives this view all the height the header leaves over.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
	}

	/**
	 * Returns to the pull state, resets the header and hides it again. A release that does not
	 * start a refresh also comes through here.
	 */
	public void onRefreshComplete() {
		state = PULL_TO_REFRESH;
		header.reset();
		setPadding(0, -headerHeight, 0, 0);
	}

	private boolean canPull() {
		// Only pull-down is checked here. Bit 1 of mode must be set, so modes 1 and 3 allow a drag
		// and mode 2 does not.
		return pullToRefreshEnabled && state != REFRESHING && (mode & 1) != 0 && isReadyForPullDown();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Watches the child's gesture. On DOWN it records the start, and it takes over once a move
		// goes more than touchSlop pixels down while canPull holds. Returning true from then on
		// sends the rest of the gesture to onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulling
				&& event.getY() - initialY > touchSlop && canPull()) {
			pulling = true;
			header.pullToRefresh();
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图不接手时从这里开始
			initialY = event.getY();
			// If no child consumed DOWN, the drag can begin here right away, without the slop
			// check.
			pulling = canPull();
			if (pulling) {
				header.pullToRefresh();
			}
			return pulling;
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				// 拉动距离减半，手感更重
				int distance = Math.max(0, (int) (event.getY() - initialY) / 2);
				setPadding(0, distance - headerHeight, 0, 0);
				if (distance > headerHeight && state == PULL_TO_REFRESH) {
					state = RELEASE_TO_REFRESH;
					header.releaseToRefresh();
				} else if (distance <= headerHeight && state == RELEASE_TO_REFRESH) {
					state = PULL_TO_REFRESH;
					header.pullToRefresh();
				}
			}
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			// A refresh starts only if the header was pulled past its height and a listener is
			// set. Padding 0 keeps the header fully visible while the listener works.
			if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
				state = REFRESHING;
				header.refreshing();
				setPadding(0, 0, 0, 0);
				onRefreshListener.onRefresh();
			} else {
				// A shorter pull, or a pull with no listener set, hides the header again straight
				// away.
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}
}

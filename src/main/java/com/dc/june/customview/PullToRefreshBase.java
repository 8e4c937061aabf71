/*
 * Puts one child from the subclass in a vertical layout and watches the touch stream: a press
 * records its start, and a move far enough down while the child is at its top takes over the
 * gesture. Releasing past that distance sets refreshing and calls the listener.
 */
package com.dc.june.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新：内容在顶部时向下拉过 PULL_DP 再松手，回调 onRefresh()，直到 onRefreshComplete()
 * 才能再次刷新。不加头部，内容里的位置不变。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DP = 50;
	private T refreshableView;
	private OnRefreshListener onRefreshListener;
	private float downY;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** 内容是否在顶部 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean isPulled(MotionEvent ev) {
		// The distance scales with screen density: at density 2.0 the finger must move more than
		// 100 pixels below where it went down.
		return !refreshing && ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density
				&& isReadyForPull();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Returning true on a move takes the rest of the gesture from the child, so the later
		// moves and the release go to onTouchEvent.
		return ev.getAction() == MotionEvent.ACTION_MOVE && isPulled(ev);
	}

	/** 列表开始滚动时会要求父布局不再拦截，这里不理会，下拉仍能判断 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && isPulled(ev)) {
			refreshing = true;
			onRefreshListener.onRefresh();
		}
		// Returns true in every case so that this layout keeps getting events up to the release.
		return true;
	}
}

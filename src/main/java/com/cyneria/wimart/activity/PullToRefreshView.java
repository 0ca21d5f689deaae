/*
 * Records the Y position of each down event. When a move goes upward past the touch slop while the
 * first child is already at its bottom, it takes over the gesture; on lift it fires the listener
 * if no load is pending.
 */
package com.cyneria.wimart.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A LinearLayout that asks its listener for more data when the user drags upward while its first
 * child (the list) cannot scroll further down. It asks once until onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mFooterRefreshing;
	private float mLastMotionY;
	private int mTouchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** 加载更多完成 */
	public void onFooterRefreshComplete() {
		// The listener's owner must call this after loading; until then, later pulls are ignored.
		mFooterRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 上拉且列表已到底时由本View处理
			return isPullUp(e.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (isPullUp(e.getY()) && !mFooterRefreshing
					&& mOnFooterRefreshListener != null) {
				mFooterRefreshing = true;
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		}
		// Always returns true, so the move and up events that follow an intercepted gesture keep
		// arriving here.
		return true;
	}

	private boolean isPullUp(float y) {
		View content = getChildAt(0);
		// The upward distance is the down Y minus the current Y. With a slop of 16, a down at 500
		// and a position of 480 give 20, which counts. A missing child counts as being at its
		// bottom.
		return mLastMotionY - y > mTouchSlop
				&& (content == null || !content.canScrollVertically(1));
	}

}

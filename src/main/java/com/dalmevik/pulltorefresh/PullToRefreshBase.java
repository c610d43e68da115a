package com.dalmevik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container holding one refreshable view (made by the subclass) that can be pulled from its start
 * to ask its listener for a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Which pulls the view answers.
	 */
	public static enum Mode {
		/** No pull: onRefresh is never called. */
		DISABLED,
		/** Pulling down past the top of the content calls onRefresh. */
		PULL_FROM_START;
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;

	T mRefreshableView;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Makes the view this container holds; attrs are the container's own XML attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends the refreshing state, so a next pull can ask for a refresh again.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * Called by the refreshable view when the user pulls past its start.
	 */
	final void onPulledFromStart() {
		if (mMode == Mode.PULL_FROM_START && !mRefreshing
				&& mOnRefreshListener != null) {
			mRefreshing = true;
			mOnRefreshListener.onRefresh(this);
		}
	}
}

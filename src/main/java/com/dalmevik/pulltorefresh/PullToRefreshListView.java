package com.dalmevik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalmevik.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh container holding a ListView; tells its listener when the list's last row
 * comes into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Whether the last row showed at the previous scroll report, and the row count then. No
	 * initialisers: the list (and its first scroll report) is made in the super constructor.
	 */
	private boolean mLastItemVisible;
	private int mLastTotalItemCount;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// The container keeps the id from XML; the list gets its own.
		lv.setId(android.R.id.list);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean lastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				// Fires when the last row comes into view, or when rows were added and the
				// (new) last row shows too; not again for the same rows.
				boolean fire = lastItemVisible
						&& (!mLastItemVisible || totalItemCount != mLastTotalItemCount);
				mLastItemVisible = lastItemVisible;
				mLastTotalItemCount = totalItemCount;
				if (fire && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
		return lv;
	}

	public final void setOnLastItemVisibleListener(
			OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Shows emptyView in this container in place of the list while the list's adapter is empty.
	 */
	public final void setEmptyView(View emptyView) {
		if (emptyView != null) {
			ViewGroup parent = (ViewGroup) emptyView.getParent();
			if (parent != this) {
				if (parent != null) {
					parent.removeView(emptyView);
				}
				addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		((EmptyViewMethodAccessor) getRefreshableView())
				.setEmptyViewInternal(emptyView);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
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

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// A touch drag past the top of the list is a pull from the start.
			if (isTouchEvent && deltaY < 0 && !canScrollVertically(-1)) {
				onPulledFromStart();
			}
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);
		}
	}
}

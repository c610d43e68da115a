/*
 * Keeps a tab row and a ViewPager in step both ways. setViewPager registers a page listener and
 * builds one TextView per page. Tapping a tab sets the pager's page from the tab's Integer tag.
 * Each page change marks the matching tab selected and scrolls it to the centre. Tabs are built
 * only in setViewPager, so a change in the adapter's page count shows after setViewPager runs
 * again.
 */
package com.dalmevik.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager: each shows the page title (and its icon when the
 * adapter is an IconPagerAdapter), a tap opens the page, and the selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView {

	/**
	 * Selected tabs are white. Others fall through to the empty state set and get white at alpha
	 * 0xB3, about 70% opacity. The first matching set wins, so the empty set must stay last.
	 */
	private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
			new int[][] { new int[] { android.R.attr.state_selected },
					new int[] {} },
			new int[] { Color.WHITE, 0xB3FFFFFF });

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * The posted scroll runnable reads this when it runs, so queued scrolls all go to the latest
	 * selection.
	 */
	private int mSelectedTabIndex;

	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setCurrentItem(position);
		}
	};

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs share the full width when they fit; otherwise the row scrolls.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		// Removing the listener from the old pager stops it from driving these tabs.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
		}
		mViewPager = view;
		// The pager must already have an adapter, because buildTabs reads it right away.
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		buildTabs();
	}

	private void buildTabs() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextColor(TAB_TEXT_COLORS);
			tab.setPadding(padding, padding, padding, padding);
			tab.setCompoundDrawablePadding(padding / 2);
			if (adapter instanceof IconPagerAdapter) {
				tab.setCompoundDrawablesWithIntrinsicBounds(
						((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
			}
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 splits the row equally among the tabs when they fit.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
		}
		// onPageSelected fires only on later changes, so the tab for the page already open is
		// selected here.
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		// Brings the selected tab into the middle of the row once it is laid out.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = mTabLayout.getChildAt(mSelectedTabIndex);
				if (tab != null) {
					// Example: a tab with left 400 and width 100 in a 300-wide row scrolls to 400
					// - 100 = 300, putting the tab's centre at the row's centre.
					// HorizontalScrollView clamps values outside its range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
	}
}

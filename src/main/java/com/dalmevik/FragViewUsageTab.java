/*
 * Shows a two-page swipeable tab bar, with one page for a usage graph and one for usage
 * statistics, each with its own tab title and icon. onCreateView inflates the layout and returns
 * it. onActivityCreated then gives the pager an adapter that builds the two page fragments and
 * supplies their titles and icons, and binds a tab indicator to that pager. A separate helper can
 * POST today's date to a web service, and its reply reaches onWebServiceActionComplete, which only
 * prints it.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.dalmevik.viewpagerindicator.IconPagerAdapter;
import com.dalmevik.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class FragViewUsageTab extends Fragment implements OnClickListener,
		WebServiceListener {

	Context context;
	GlobalData gd;
	private View view = null;

	boolean mAlreadyLoaded = false;

	/**
	 * Tab titles. The length of this array sets the page count, and ICONS must keep the same order
	 * and size because getIconResId indexes it by the same position.
	 */
	private static final String[] CONTENT = new String[] { "Usage Graph",
			"Usage Statics" };

	private static final int[] ICONS = new int[] { R.drawable.graph,
			R.drawable.statics };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated only while the field is null, so every later call returns the
		// same view object.
		if (view == null) {
			view = inflater.inflate(R.layout.frag_viewusagetabbar, container,
					false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup runs only once per instance, a restored one included. Any later call returns early
		// and relies on the kept view still holding its pager.
		if (!mAlreadyLoaded) {
			mAlreadyLoaded = true;
		} else {
			return;
		}

		context = getActivity();
		view = getView();
		gd = new GlobalData(context);

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);

		indicator.setBackgroundColor(getResources().getColor(
				R.color.actionbarcolor));

		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		pager.setAdapter(new GoogleMusicAdapter(getChildFragmentManager()));

		// This is bound after setAdapter so the indicator can read page titles and icons from the
		// adapter.
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		default:
			break;
		}
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String label = null;

			// Positions other than 0 and 1 get a null title.
			switch (position) {
			case 0:
				label = CONTENT[0];
				break;

			case 1:
				label = CONTENT[1];
				break;

			default:
				break;
			}
			return label;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// FragmentPagerAdapter calls this only when it has no fragment kept for that position,
			// so each page is normally created once. Positions past 1 return null.
			switch (position) {
			case 0:
				fragment = new FragUsageGraph();
				break;

			case 1:
				fragment = new FragUsageStatics();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			// Valid indexes are 0 and 1, the same as CONTENT.
			return ICONS[index];
		}

	}

	// webservice calling related defines
	private final String TAG_NAME = "";
	private final String TAG_URL = "https://sunnyglow.example/Api/";

	// method for webservice call
	private void callWebService(String url) {

		Calendar calendarcurrentdate = Calendar.getInstance();
		// Locale.ENGLISH keeps the year-month-day text the same on every device locale.
		SimpleDateFormat sdfcurrentdate = new SimpleDateFormat("yyyy-MM-dd",
				Locale.ENGLISH);
		String dateCurrentDate = sdfcurrentdate.format(calendarcurrentdate
				.getTime());

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("current_date", dateCurrentDate);
		// The request goes to the fixed base plus the given path, and the reply comes back to
		// onWebServiceActionComplete on this listener.
		new WebService(context, TAG_NAME, TAG_URL + url, params, this, "POST");
	}

	@Override
	public void onWebServiceActionComplete(String jsonresponse, String url) {
		System.out.println(jsonresponse + ".........jsonresponse....." + url);

	}

}

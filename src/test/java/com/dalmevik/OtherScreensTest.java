/*
 * Covers screens outside the home tiles: the usage tab host with its graph and statistics pages,
 * the FragNew screen's logged request, and the side menu adapter. The tab test drives the strip
 * inside the indicator view and checks both child fragments resume, also after Back, a new
 * instance and a recreate. System.out is swapped for a buffer only while the FragNew request runs,
 * and restored in finally.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.adapter.MenuListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OtherScreensTest extends AppTestBase {

	@Test
	public void usageTabsShowBothPagesAndSelectOnTap() {
		ActivityMain main = signIn("anna");
		FragViewUsageTab tabs = new FragViewUsageTab();
		main.switchContent(tabs, "FragViewUsageTab");
		// Views exist only once the fragment is created, so the test waits until it has resumed.
		waitFor(() -> tabs.isResumed());
		ViewPager pager = tabs.getView().findViewById(R.id.pager);
		// The indicator's first child is the strip with one TextView per tab.
		LinearLayout strip = (LinearLayout) ((ViewGroup) tabs.getView().findViewById(R.id.indicator)).getChildAt(0);
		String[] titles = { "Usage Graph", "Usage Statics" };
		for (int i = 0; i < 2; i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			assertEquals(titles[i], tab.getText().toString());
			// Each tab carries an icon as its left compound drawable, index 0.
			assertNotNull(tab.getCompoundDrawables()[0]);
		}
		assertEquals(2, strip.getChildCount());
		assertTrue(strip.getChildAt(0).isSelected());
		// Tapping the second tab must move the pager to page 1 and select only that tab.
		strip.getChildAt(1).performClick();
		waitFor(() -> true);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(strip.getChildAt(1).isSelected() && !strip.getChildAt(0).isSelected());
		// Both pages must be resumed, not only the one on screen, since a ViewPager keeps the
		// neighbouring page alive.
		assertPagesResumed(tabs);
		strip.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		// opened again after Back, the new pager holds both pages
		main.onBackPressed();
		FragViewUsageTab again = new FragViewUsageTab();
		main.switchContent(again, "FragViewUsageTab");
		waitFor(() -> again.isResumed());
		assertPagesResumed(again);
		// Two child views in the new pager show both pages were built again for the new instance.
		assertEquals(2, ((ViewPager) again.getView().findViewById(R.id.pager)).getChildCount());

		// turned, the tabs are set up again
		FragViewUsageTab turned = (FragViewUsageTab) shown(recreate());
		assertPagesResumed(turned);
		((ViewGroup) ((ViewGroup) turned.getView().findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) turned.getView().findViewById(R.id.pager)).getCurrentItem());
	}

	/**
	 * Walks the child fragments and keeps the last graph page and the last statistics page found.
	 */
	private void assertPagesResumed(FragViewUsageTab tabs) {
		FragUsageGraph graph = null;
		FragUsageStatics statics = null;
		for (android.support.v4.app.Fragment f : tabs.getChildFragmentManager().getFragments()) {
			graph = f instanceof FragUsageGraph ? (FragUsageGraph) f : graph;
			statics = f instanceof FragUsageStatics ? (FragUsageStatics) f : statics;
		}
		assertTrue(graph.isResumed() && statics.isResumed());
	}

	@Test
	public void newScreenPostsAndLogsTheAnswer() {
		ActivityMain main = signIn("anna");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush is on so each println reaches the buffer at once while waitFor polls it.
		System.setOut(new PrintStream(out, true));
		try {
			main.switchContent(new FragNew(), "FragNew");
			// The address can't be had, so the listener logs the failure's empty body with the address.
			waitFor(() -> out.toString().contains(".........jsonresponse.....https://salon.example/Api/"));
		} finally {
			// Restored in finally, so a timeout does not leave System.out pointing at the buffer.
			System.setOut(console);
		}
	}

	@Test
	public void menuRowsShowTitleAndIcon() {
		String[] titles = { "Home", "Usage", "Share" };
		int[] icons = { R.drawable.app_usage, R.drawable.app_barcode, R.drawable.app_share };
		// Three titles and three icons give three rows; the last argument is left empty.
		MenuListAdapter adapter = new MenuListAdapter(context, titles, icons, "");
		assertEquals(3, adapter.getCount());
		LinearLayout parent = new LinearLayout(context);
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(titles[i], text(row, R.id.title));
			// getCreatedFromResId names the resource the icon was made from, proving each row uses
			// the icon at its own index.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		}
	}
}

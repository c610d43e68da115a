/*
 * Tests the usage screen: the credit history list with paging, added and spent rows in their
 * colours, the pie chart of remaining against spent minutes, and the countdown of an expiring or
 * unlimited plan. The usage field holds the fragment opened by openUsage or by the pause test, and
 * the list, text and slices helpers read from it, so it must be set first. Expected rows are built
 * from the server's seeded credits by index.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevik.pulltorefresh.PullToRefreshListView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UsageTest extends AppTestBase {

	private Fragment usage;

	private Fragment openUsage(String user) {
		usage = tapTile(signIn(user), "USAGE");
		// Waits until the first page has at least one row.
		waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
		return usage;
	}

	private ListView list() {
		// The pull-to-refresh wrapper holds the real ListView.
		return ((PullToRefreshListView) usage.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Row i as the list shows it: "amount | date | Added/Spent" plus the label's colour. */
	private String row(int i) {
		// Selecting the row scrolls it into view; its child index is its position minus the first
		// visible position, e.g. row 9 with row 4 first is child 5.
		list().setSelection(i);
		waitFor(() -> list().getChildAt(i - list().getFirstVisiblePosition()) != null);
		View v = list().getChildAt(i - list().getFirstVisiblePosition());
		TextView label = v.findViewById(R.id.addorspend);
		// The label's colour maps to green for #5eb122, red for Color.RED and "?" otherwise.
		return text(v, R.id.text_creditamount) + " | " + text(v, R.id.text_creditprice) + " | " + label.getText()
				+ (label.getCurrentTextColor() == Color.parseColor("#5eb122") ? " green" : label.getCurrentTextColor() == Color.RED ? " red" : " ?");
	}

	/** created_at of the stand-in's credit row n (seed order). */
	private String date(int n) {
		return server.credits.get(n).get("created_at");
	}

	private String text(int id) {
		return text(usage.getView(), id);
	}

	/** The pie chart's slice values, as "55.8 44.2". */
	private String slices() {
		PieDataSet set = ((PieChart) usage.getView().findViewById(R.id.pieChart1)).getData().getDataSet();
		return set.getEntries().stream().map(e -> String.format(Locale.US, "%.1f", e.getValue())).collect(Collectors.joining(" "));
	}

	/** The day/hour/minute/second labels show at most the plan's whole minutes left (under a minute gone), then go down. */
	private void assertCountsDownFrom(int planSeconds) {
		int shown = shownSeconds();
		// For 14 days, 1 209 600 s, the shown value must lie between 1 209 541 and 1 209 600.
		assertTrue(shown + " of " + planSeconds, shown <= planSeconds && shown > planSeconds - 60);
		waitFor(() -> shownSeconds() < shown);
	}

	private int shownSeconds() {
		// Converts the four labels to seconds: 1 day 2 h 3 min 4 s is ((1·24+2)·60+3)·60+4 = 93
		// 784.
		return ((Integer.parseInt(text(R.id.lblDays)) * 24 + Integer.parseInt(text(R.id.lblHours))) * 60
				+ Integer.parseInt(text(R.id.lblMinute))) * 60 + Integer.parseInt(text(R.id.lblSeconds));
	}

	@Test
	public void usageListsPagesChartsAndCountsDown() {
		openUsage("anna");
		// The first page holds 10 rows, newest first, so row 0 is seeded credit 12.
		assertEquals(10, list().getCount());
		assertEquals("5 Minutes | " + date(12) + " | Added green", row(0));
		assertEquals("10 Minutes | " + date(11) + " | Spent red", row(1));
		assertEquals("30 Loyalty Minutes | " + date(7) + " | Added green", row(5));
		// the last row showing loads the next page, then nothing is left
		row(9);
		// Showing row 9 loads from offset 10 and adds 3 rows; the request from offset 13 returns
		// none, a toast says so and the count stays 13.
		waitFor(() -> list().getCount() == 13);
		assertEquals("30 Minutes | " + date(0) + " | Added green", row(12));
		waitFor(() -> "No more record found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, list().getCount());
		assertTrue(server.requests.contains("getUserDetail.php {limit_end=10, limit_start=10, userId=1}"));
		assertTrue(server.requests.contains("getUserDetail.php {limit_end=10, limit_start=13, userId=1}"));

		assertEquals("Remaining minutes: 120", text(R.id.text_totalamount));
		float spent = server.credits.stream().filter(c -> c.get("user_id").equals("1") && c.get("action").equals("Spend"))
				.mapToInt(c -> Integer.parseInt(c.get("credit_amt"))).sum();
		// Slices are percentages of remaining R = 120 and spent S: R·100/(R+S) and S·100/(R+S);
		// with S = 95 they are 55.8 and 44.2.
		assertEquals(String.format(Locale.US, "%.1f %.1f", 12000 / (120 + spent), spent * 100 / (120 + spent)), slices());

		// expiring plan: the stand-in sends the 14 days left
		assertEquals(View.VISIBLE, usage.getView().findViewById(R.id.layoutTimeView).getVisibility());
		assertEquals("Your tanning course minutes expire in", text(R.id.lblTimeRemainingString));
		// 14 days is 14 × 24 × 3600 = 1 209 600 s.
		assertCountsDownFrom(14 * 24 * 3600);
	}

	@Test
	public void answerWhilePausedCountsDownOnceASecond() {
		ActivityMain main = signIn("cara");
		synchronized (server) { // the stand-in answers once the screen is paused
			usage = tapTile(main, "USAGE");
			controller.pause();
		}
		waitFor(() -> usage.getView().findViewById(R.id.layoutTimeView).getVisibility() == View.VISIBLE);
		controller.resume();
		long start = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > start + 500);
		int shown = shownSeconds();
		waitFor(() -> System.currentTimeMillis() > start + 3500);
		// A countdown that ticks once a second drops about 3 s between the readings; at most 4
		// allows for timing slack.
		assertTrue(shown - shownSeconds() + " s in 3 s", shown - shownSeconds() <= 4);
	}

	@Test
	public void unlimitedPlanShowsRingAndZeroFigureShowsPlaceholder() {
		openUsage("cara");
		// For this user the newest row is a spend, then the unlimited plan.
		assertEquals("Unlimited | " + date(17) + " | Added green", row(1));
		assertEquals("15 Minutes | " + date(18) + " | Spent red", row(0));
		// An unlimited plan fills the chart with one slice of 100.
		assertEquals("100.0", slices());
		assertEquals("Your unlimited plan expires in", text(R.id.lblTimeRemainingString));
		// (30 × 1440 − 1) minutes is 43 199 minutes, or 2 591 940 s.
		assertCountsDownFrom((30 * 1440 - 1) * 60);

		// no plan and no balance left: the balance text shows, the chart is the even placeholder
		server.user("ben").minutes = 0;
		openUsage("ben");
		assertEquals(View.GONE, usage.getView().findViewById(R.id.layoutTimeView).getVisibility());
		assertTrue(usage.getView().findViewById(R.id.text_totalamount).isShown());
		assertEquals("Remaining minutes: 0", text(R.id.text_totalamount));
		// With nothing to chart, the chart shows two equal slices.
		assertEquals("50.0 50.0", slices());
	}
}

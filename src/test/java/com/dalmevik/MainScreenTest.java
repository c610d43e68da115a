/*
 * Exercises the main activity after sign-in: the offer or update dialog shown at start, the
 * device-token upload on resume, the no-connection panel, the home tiles and their screens after
 * recreation, and push flags that pick the first screen. Each test signs in through the base
 * class's helpers and then polls with waitFor until asynchronous answers arrive. It then checks
 * views, stored preferences or what the server object recorded. Dialogs are read through
 * Robolectric's ShadowDialog, which keeps the latest dialog created.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalmevik.commonutility.CustomProgressDialog;
import com.dalmevik.commonutility.GlobalVariables;
import com.dalmevik.commonutility.PreferenceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTestBase {

	/**
	 * The address the update button must fall back to when no store app can handle the market
	 * link; it is also registered below as an intent a browser resolves.
	 */
	private static final String WEB = "http://play.google.com/store/apps/details?id=com.dalmevik";

	/**
	 * Returns the latest dialog only once it is showing, so a dialog from an earlier sign-in that
	 * was already closed is not read by mistake.
	 */
	private Dialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startShowsOfferDialogOrUpdateDialog() {
		// The message shown must equal the server's offer message exactly.
		ActivityMain main = signIn("anna");
		Dialog offer = waitForDialog();
		assertEquals(server.offer.get("message"), ((TextView) offer.findViewById(R.id.dialog_txt_offer)).getText().toString());
		View ok = offer.findViewById(R.id.dialog_btn_ok);
		// shown with its whole label
		assertTrue(ok.isShown() && ok.getHeight() > 0 && ok.getWidth() - ok.getPaddingLeft() - ok.getPaddingRight()
				>= ((TextView) ok).getPaint().measureText("OK"));
		// OK must close the offer dialog.
		ok.performClick();
		assertFalse(offer.isShowing());

		// a newer Android version on the server: the update dialog instead
		server.offer.put("app_version_android", "9.0");
		// With the server's version raised to 9.0, start shows the update dialog instead of the
		// offer; each round below signs in again to get a fresh one.
		main = signIn("anna");
		Dialog update = waitForDialog();
		assertNotNull(update.findViewById(R.id.dialog_btn_update));
		// Dismiss closes the update dialog.
		update.findViewById(R.id.dialog_update_btn_dismiss).performClick();
		assertFalse(update.isShowing());

		main = signIn("anna");
		update = waitForDialog();
		update.findViewById(R.id.dialog_btn_update).performClick();
		// With activity checks off, Robolectric records whatever intent is started, so the market
		// link is what the update button starts.
		assertEquals("market://details?id=com.dalmevik", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(update.isShowing());

		// no store app: the store's web address instead
		main = signIn("anna");
		update = waitForDialog();
		// checkActivities(true) makes starting an intent with no registered handler fail, so the
		// market link cannot open and the app must use the web address, the only intent given a
		// handler.
		shadowOf(main.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.browser";
		browser.activityInfo.name = "Browser";
		// The registered intent must match the app's: ACTION_VIEW with the same data URI, or the
		// lookup misses it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
		update.findViewById(R.id.dialog_btn_update).performClick();
		// The intent recorded for this tap carries the web address.
		assertEquals(WEB, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void resumeSendsStoredTokenWhenDue() {
		// A token stored under gcmid before sign-in is uploaded on the main screen's first resume,
		// together with the device type.
		PreferenceConnector.writeString(context, "gcmid", "token-A");
		signIn("ben");
		waitFor(() -> server.user("ben").deviceToken.equals("token-A"));
		assertEquals("android", server.user("ben").deviceType);

		// not due yet: the time stays and nothing is sent
		PreferenceConnector.writeString(context, "gcmid", "token-B");
		// KEY_TIME holds the time of the last upload; it is the reference the next two steps
		// compare with.
		long last = PreferenceConnector.readLong(context, "KEY_TIME", 0);
		// A new activity set up within the interval must leave KEY_TIME unchanged, which shows no
		// upload ran.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		assertEquals(last, PreferenceConnector.readLong(context, "KEY_TIME", 0));

		// a day later it is due again
		PreferenceConnector.writeLong(context, "KEY_TIME", last - (GlobalVariables.ADS_TIMER_INTERVAL + 1) * 1000);
		// KEY_TIME was moved back by the interval plus one second, in milliseconds; with an
		// interval of 100 s it would move back 101 000 ms. Pausing and resuming the same activity
		// runs the resume check again, which now finds the upload due.
		controller.pause().resume();
		waitFor(() -> server.user("ben").deviceToken.equals("token-B"));
	}

	@Test
	public void noConnectionShowsPanelUntilOnline() {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		// The shadow reports a disconnected Wi-Fi network, so the app's connection check fails.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ActivityMain main = signIn("anna");
		// The panel shown while offline; tapping it retries the connection.
		View panel = main.findViewById(R.id.lay_connection);
		panel.performClick();
		waitFor(() -> true);
		TextView error = main.findViewById(R.id.text_error);
		assertTrue(panel.isShown() && error.isShown());
		assertEquals(context.getString(R.string.errorsplashinternetnotavailable), error.getText().toString());
		// The server recorded no request while the app was offline.
		assertTrue(server.requests.isEmpty());

		// back online: a tap hides the panel and shows the usage screen
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With a connected network the same tap retries, shows the usage screen and hides the
		// panel.
		panel.performClick();
		waitFor(() -> shown(main) instanceof FragViewUsage);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		// Kept in a one-element array so the lambda passed to waitFor reads the activity that each
		// recreate replaces; a local variable that is reassigned could not be captured.
		ActivityMain[] main = { signIn("anna") };
		// Pairs each home tile's label with the fragment class its tap must show.
		Object[][] tiles = {{"USAGE", FragViewUsage.class}, {"BARCODE", FragSpendCredit.class}, {"BUY", FragBuyCredit.class},
				{"LOYALTY", FragLoyalty.class}, {"CONTACT US", FragContactUs.class}, {"PRODUCTS", Frag_Products.class},
				{"GAME", FragGame.class}, {"TRANSFER", FragTransfer.class}, {"OFFERS", FragNotificationList.class},
				{"PROFILE", FragEditProfile.class}};
		for (Object[] tile : tiles) {
			Fragment screen = tapTile(main[0], (String) tile[0]);
			assertTrue(tile[0] + " opened " + screen, ((Class<?>) tile[1]).isInstance(screen));
			// the screen's answer arrives before the phone is turned; turned, the screen and then home are set up again
			waitForAnswers();
			// recreate returns the new activity; the old one must not be used after this.
			main[0] = recreate();
			assertTrue(tile[0] + " turned", ((Class<?>) tile[1]).isInstance(shown(main[0])));
			// A non-empty title shows the recreated fragment built its view again, not only that
			// its class survived.
			assertFalse(tile[0] + " set up again", text(shown(main[0]).getView(), R.id.txttitle).isEmpty());
			waitForAnswers();
			// Back from each screen must reach home before the next tile is tapped.
			main[0].onBackPressed();
			waitFor(() -> shown(main[0]) instanceof FragHome);
		}

		// SHARE and SIGN OUT are followed through in ContactGameShareTest and AccountTest.
	}

	/** Waits until no request's progress dialog shows. */
	private void waitForAnswers() {
		// Counts requests as answered once no CustomProgressDialog among the dialogs shown so far
		// is still showing; with no such dialog the wait ends at once.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
	}

	@Test
	public void pushOpensOffersOrUsageOnce() {
		// With both push flags at 1, start opens the offers list.
		PreferenceConnector.writeInteger(context, "come_from_push", 1);
		PreferenceConnector.writeInteger(context, "offer_notifiction", 1);
		ActivityMain main = signIn("anna");
		waitFor(() -> shown(main) instanceof FragNotificationList);
		// Both flags are reset to 0 once used; the default of -1 shows the keys were written, not
		// missing.
		assertEquals(0, PreferenceConnector.readInteger(context, "come_from_push", -1));
		assertEquals(0, PreferenceConnector.readInteger(context, "offer_notifiction", -1));
		main.onBackPressed();
		// Back from the offers must reach home with its tiles drawn.
		waitFor(() -> shown(main) instanceof FragHome && findText(main.findViewById(R.id.content_frame), "USAGE") != null);

		// With only come_from_push set, start goes to the usage screen instead.
		PreferenceConnector.writeInteger(context, "come_from_push", 1);
		ActivityMain other = signIn("anna");
		waitFor(() -> shown(other) instanceof FragViewUsage);
	}
}

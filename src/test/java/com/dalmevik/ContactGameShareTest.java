/*
 * Checks the contact, game and share screens reached from the home tiles: the intents they start,
 * the call permission round trip, the game web view's progress bar and its SSL error dialog, and
 * the share sheet. Started intents are read one at a time from the activity's queue, so each check
 * follows its own click. Handler records which answer the SSL dialog gave to the error.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class ContactGameShareTest extends AppTestBase {

	@Test
	public void contactUsOpensMapCallAndEmail() {
		ActivityMain main = signIn("anna");
		View screen = tapTile(main, "CONTACT US").getView();
		ShadowActivity activity = shadowOf(main);

		screen.findViewById(R.id.ContactUs_btnLocation).performClick();
		Intent map = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map link is a geo URI for the coordinates, labelled with the salon address string,
		// at zoom 16.
		assertEquals("geo:51.5,-0.1?q=" + android.net.Uri.encode("51.5,-0.1(" + context.getString(R.string.address) + ")") + "&z=16",
				map.getData().toString());

		screen.findViewById(R.id.ContactUs_btnFB).performClick();
		// Without the permission, the first call tap asks for CALL_PHONE instead of calling, and
		// Robolectric records that request as a started REQUEST_PERMISSIONS intent.
		ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
		assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", activity.getNextStartedActivity().getAction());
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The test passes the grant to the activity by hand, after which the pending call is
		// started.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent call = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000000", call.getData().toString());
		// Once the permission is granted, another tap calls at once with no new request.
		screen.findViewById(R.id.ContactUs_btnFB).performClick();
		assertEquals(Intent.ACTION_CALL, activity.getNextStartedActivity().getAction());

		screen.findViewById(R.id.ContactUs_btnEmail).performClick();
		Intent chooser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email intent is carried inside the chooser as its EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals(context.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));

		// turned, the screen is set up again
		ActivityMain turned = recreate();
		// The rebuilt contact screen starts the same map URI as before.
		shown(turned).getView().findViewById(R.id.ContactUs_btnLocation).performClick();
		assertEquals(map.getData(), shadowOf(turned).getNextStartedActivity().getData());
	}

	/**
	 * Stores the last answer given to an SSL error so the test can read which one the dialog
	 * chose.
	 */
	static class Handler extends SslErrorHandler {
		String answer;

		@Override
		public void proceed() {
			answer = "proceed";
		}

		@Override
		public void cancel() {
			answer = "cancel";
		}
	}

	@Test
	public void gameLoadsWheelFollowsProgressAndRefusesOnSslError() {
		ActivityMain main = signIn("ben");
		View screen = tapTile(main, "GAME").getView();
		WebView web = screen.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://app-backend.example/spinWheel/index.php?user_id=2", shadow.getLastLoadedUrl());

		ProgressBar bar = screen.findViewById(R.id.horizontalProgressBar);
		WebViewClient client = shadow.getWebViewClient();
		// The bar is hidden first, so the page-start callback can be seen to show it again.
		bar.setVisibility(View.GONE);
		client.onPageStarted(web, shadow.getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		client.onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals(View.GONE, bar.getVisibility());

		// Both dialog buttons are tried, and each one must cancel the load, never proceed.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Handler handler = new Handler();
			client.onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://x"));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
			// The answer may be given on a later looper pass, so the test waits until one is
			// recorded.
			waitFor(() -> handler.answer != null);
			assertEquals("cancel", handler.answer);
		}
	}

	@Test
	public void shareTileAndScreenOpenTheShareSheet() {
		ActivityMain main = signIn("cara");
		tapTile(main, "SHARE");
		// The tile starts the share sheet itself, and its text names THE EXAMPLE SALON.
		assertShareSheet(shadowOf(main).getNextStartedActivity(), "THE EXAMPLE SALON");
		Fragment share = new FragShare();
		// The share screen opens the sheet once it resumes and again on each tap of its view, and
		// both times the text names SAMPLE SALON.
		main.switchContent(share, "FragShare");
		waitFor(() -> share.isResumed());
		assertShareSheet(shadowOf(main).getNextStartedActivity(), "SAMPLE SALON");
		share.getView().performClick();
		assertShareSheet(shadowOf(main).getNextStartedActivity(), "SAMPLE SALON");
	}

	/**
	 * Fails unless the intent is a chooser around a plain-text ACTION_SEND whose text contains the
	 * salon name.
	 */
	private static void assertShareSheet(Intent chooser, String salon) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(salon));
	}
}

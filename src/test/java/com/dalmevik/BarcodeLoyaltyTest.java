/*
 * Checks the barcode and loyalty screens opened from the home tiles of a signed-in main screen
 * against the test server. The barcode test moves the Robolectric clock inside its waitFor
 * condition so that image results get delivered. The loyalty test also passes a reply straight
 * into the fragment's callback to try a limit that is not a whole number.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BarcodeLoyaltyTest extends AppTestBase {

	@Test
	public void barcodeLoadsThroughPicassoAtFullBrightness() {
		ActivityMain main = signIn("anna");
		View screen = tapTile(main, "BARCODE").getView();
		ImageView barcode = screen.findViewById(R.id.img_barcode);
		// Picasso's dispatcher batches results for 200 ms of the (Robolectric) clock before the main looper gets them
		waitFor(() -> {
			// Each poll moves the clock 100 ms, so the 200 ms batching delay passes within a few
			// polls, and the spinner going away marks the load as finished.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.findViewById(R.id.progressbar).getVisibility() == View.GONE;
		});
		assertTrue(barcode.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, barcode.getVisibility());
		assertEquals("Barcode found", ShadowToast.getTextOfLatestToast());
		// The window is set to full brightness, 1.0, while the barcode is shown.
		assertEquals(1.0f, main.getWindow().getAttributes().screenBrightness, 0);
		assertTrue(server.requests.contains("getBarcodeImage.php {user_id=1}"));
	}

	@Test
	public void noBarcodeShowsPlaceholder() {
		ActivityMain main = signIn("ben");
		// Removing the user after signIn leaves the app with an id the server no longer knows,
		// which produces the "user not exists" reply.
		server.users.remove(server.user("ben"));
		View screen = tapTile(main, "BARCODE").getView();
		ImageView barcode = screen.findViewById(R.id.img_barcode);
		waitFor(() -> "user not exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.no_image, shadowOf(barcode.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, barcode.getVisibility());
	}

	@Test
	public void loyaltyShowsBalanceAndMovesBarToCounterShare() {
		Fragment loyalty = tapTile(signIn("anna"), "LOYALTY");
		ProgressBar bar = loyalty.getView().findViewById(R.id.progressBar1);
		// 7 sessions out of a limit of 10 should give a bar at 70.
		waitFor(() -> bar.getProgress() == 70);
		assertEquals("BALANCE : 45", text(loyalty.getView(), R.id.points));
		assertEquals("Progress  \n\n7/10", text(loyalty.getView(), R.id.textView1));
		// a limit that is no whole number: the text, and no crash
		((FragLoyalty) loyalty).onWebServiceActionComplete("{\"status\":\"success\",\"data\":[{\"loyaltyLimit\":\"10.5\","
				+ "\"loyaltyPoints\":\"45\",\"sessionCounter\":\"7\"}]}", server.baseUrl() + "getLoyaltyPointStatusApi.php");
		// A limit of 10.5 is shown as received, not rounded.
		assertEquals("Progress  \n\n7/10.5", text(loyalty.getView(), R.id.textView1));

		// a limit of 0: the text, and the bar stays still
		server.user("ben").loyaltyLimit = 0;
		Fragment zero = tapTile(signIn("ben"), "LOYALTY");
		waitFor(() -> text(zero.getView(), R.id.textView1).endsWith("2/0"));
		assertEquals("BALANCE : 5", text(zero.getView(), R.id.points));
		assertEquals(0, ((ProgressBar) zero.getView().findViewById(R.id.progressBar1)).getProgress());
	}
}

/*
 * Checks the offers list opened from its home tile: the unread count is cleared, rows come newest
 * first with their text unescaped and their images loaded through Glide, and showing the last row
 * fetches the next page. The notifications come from the server object; clearing them checks the
 * toast shown when there are none.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dalmevik.commonutility.PreferenceConnector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import salon.SalonServer;

public class OffersTest extends AppTestBase {

	@Test
	public void offersShowPagesUnescapedWithImages() {
		// budge_no is the unread count; opening the offers must reset it to 0.
		PreferenceConnector.writeInteger(context, "budge_no", 3);
		ActivityMain main = signIn("anna");
		ListView list = tapTile(main, "OFFERS").getView().findViewById(R.id.fragCategoryList_listView);
		assertEquals(0, PreferenceConnector.readInteger(context, "budge_no", -1));
		waitFor(() -> list.getChildCount() > 1);
		// The first answer fills one page of SalonServer.PAGE rows.
		assertEquals(SalonServer.PAGE, list.getAdapter().getCount());

		// newest first; the second row's image comes through Glide from the stand-in
		assertEquals("Thank you", text(list.getChildAt(0), R.id.title));
		// A row without an image hides its ImageView.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.list_image).getVisibility());
		assertEquals("Spring offer", text(list.getChildAt(1), R.id.title));
		ImageView image = list.getChildAt(1).findViewById(R.id.list_image);
		// Glide sets a TransitionDrawable whose second layer is the loaded bitmap, so the wait is
		// for that layer, not for any drawable.
		waitFor(() -> image.getDrawable() instanceof TransitionDrawable
				&& ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);

		// the last row shows: the next page is added
		list.setSelection(list.getAdapter().getCount() - 1);
		// Selecting the last row requests the next page from offset 10; its 4 rows give 10 + 4 =
		// 14.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("getPushNotificationsApi.php") && r.contains("start_limit=10")));
		// Rows 9 and 11 may be off screen, so they are built through the adapter; their messages
		// must show newlines and apostrophes unescaped.
		View row = list.getAdapter().getView(9, null, list);
		assertEquals("Tan Accelerator Lotion is back.\nGrab it before it goes!", text(row, R.id.message));
		assertEquals("We're open until 9pm on weekdays.", text(list.getAdapter().getView(11, null, list), R.id.message));
	}

	@Test
	public void noOffersSaysNoRecordFound() {
		// With no notifications the list stays empty and a toast says so.
		server.notifications.clear();
		tapTile(signIn("anna"), "OFFERS");
		waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
	}
}

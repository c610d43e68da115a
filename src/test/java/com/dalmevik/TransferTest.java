/*
 * Tests the minute transfer screen: picking a recent recipient, the confirm dialog with its expiry
 * date and terms box, refusals for blank, missing or unknown input and for a short balance, and
 * the history with paging. The screen field holds the transfer fragment's view for the fill and
 * submit helpers, and must be set before either runs. Balances are read back from the server
 * object to show whether minutes moved.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends AppTestBase {

	/**
	 * Set by each test from tapTile before fill or submit is called.
	 */
	private View screen;

	private void fill(String name, String amount) {
		((EditText) screen.findViewById(R.id.edt_user_name)).setText(name);
		((EditText) screen.findViewById(R.id.edt_amount)).setText(amount);
	}

	/** Taps Transfer and waits for the toast or the confirm dialog it leads to. */
	private void submit(String expectedToast) {
		// The dialog from before the tap is kept so a new confirm dialog can be told apart from
		// it.
		Dialog before = ShadowDialog.getLatestDialog();
		// Toasts are reset so a matching earlier toast cannot end the wait.
		ShadowToast.reset();
		screen.findViewById(R.id.transfer_btn_submit).performClick();
		if (expectedToast != null) {
			waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
		} else {
			// The confirm dialog is recognised by its btnYes button.
			waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
		}
	}

	@Test
	public void transferMovesMinutes() {
		screen = tapTile(signIn("anna"), "TRANSFER").getView();
		RecyclerView recent = screen.findViewById(R.id.recycle_view_recent);
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1);
		// The RecyclerView is measured and laid out at 480 by 200 so it creates the view holder
		// for position 0.
		recent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		recent.layout(0, 0, 480, 200);
		View first = recent.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("ben", text(first, R.id.list_txt_user_name));
		// Tapping a recent row copies its name into the user name field.
		first.performClick();
		assertEquals("ben", text(screen, R.id.edt_user_name));

		((EditText) screen.findViewById(R.id.edt_amount)).setText("15");
		submit(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to transfer minutes to Ben Carter?", text(dialog.getWindow().getDecorView(), R.id.txt_user_name));
		String expiry = java.time.LocalDate.now().plusDays(90).toString();
		// The expiry is 90 days from today, in LocalDate's ISO form.
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.chk_transfer_minute).startsWith("The Transferred minutes will expire on " + expiry + "."));
		((CheckBox) dialog.findViewById(R.id.chk_transfer_minute)).setChecked(true);
		dialog.findViewById(R.id.btnYes).performClick();
		waitFor(() -> "Minutes sent successfully".equals(ShadowToast.getTextOfLatestToast()));
		// 15 minutes moved: the sender's 120 drop to 105 and the recipient's 25 rise to 40.
		assertEquals(105, server.user("anna").minutes);
		assertEquals(40, server.user("ben").minutes);
		// Both fields are cleared after a transfer succeeds.
		assertEquals("", text(screen, R.id.edt_user_name));
		assertEquals("", text(screen, R.id.edt_amount));
	}

	@Test
	public void transferRefusals() {
		screen = tapTile(signIn("ben"), "TRANSFER").getView();
		// A name of a single space counts as empty.
		fill(" ", "5");
		submit("Please enter username");
		fill("anna", "");
		submit("Please enter amount");
		fill("nobody", "5");
		submit("User name does not exists");

		fill("anna", "26"); // ben has 25 minutes
		// An amount above the balance still opens the confirm dialog; it is refused only on
		// confirm.
		submit(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		// Without the terms ticked, Yes shows a toast and keeps the dialog open.
		dialog.findViewById(R.id.btnYes).performClick();
		assertEquals("Please select our terms & conditions", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.chk_transfer_minute)).setChecked(true);
		dialog.findViewById(R.id.btnYes).performClick();
		waitFor(() -> "You have insufficient fund.".equals(ShadowToast.getTextOfLatestToast()));
		// Both balances stay as they were.
		assertEquals(25, server.user("ben").minutes);
		assertEquals(120, server.user("anna").minutes);
	}

	@Test
	public void historyListsTransfersAndPages() {
		for (int i = 0; i < 10; i++) { // older transfers, so that the history has a second page
			// Each copy of the first transfer gets a new id and an older date; ten copies push the
			// history past one page.
			Map<String, String> old = new LinkedHashMap<>(server.transfers.get(0));
			old.put("transaction_id", String.valueOf(10 + i));
			// Seconds 0 to 9 give each copy its own time.
			old.put("created_at", "2020-01-01 00:00:0" + i);
			server.transfers.add(old);
		}
		ActivityMain main = signIn("anna");
		tapTile(main, "TRANSFER").getView().findViewById(R.id.btn_history).performClick();
		waitFor(() -> shown(main) instanceof FragHistory);
		ListView list = shown(main).getView().findViewById(R.id.lst_history);
		// Rows arrive with the answer, so the wait is for a full first page and two drawn rows.
		waitFor(() -> list.getCount() >= 10 && list.getChildCount() > 1);
		View received = list.getChildAt(0), sent = list.getChildAt(1);
		assertEquals("+5 Minutes", text(received, R.id.txt_added_minutes));
		assertEquals("Added to wallet from Ben Carter", text(received, R.id.txt_added_from));
		// Received minutes show in green with a plus, sent minutes in red with a minus.
		assertEquals(ContextCompat.getColor(context, R.color.colorgreen), ((TextView) received.findViewById(R.id.txt_added_minutes)).getCurrentTextColor());
		assertEquals("-10 Minutes", text(sent, R.id.txt_added_minutes));
		assertEquals("Minute send to Ben Carter", text(sent, R.id.txt_added_from));
		assertEquals(ContextCompat.getColor(context, R.color.colorred), ((TextView) sent.findViewById(R.id.txt_added_minutes)).getCurrentTextColor());
		assertEquals("Expiry Date " + server.transfers.get(0).get("expire_date"), text(sent, R.id.txt_expiry_date));

		list.setSelection(list.getCount() - 1);
		// Selecting the last row requests from offset 10; the second page's 2 rows bring the count
		// to 12.
		waitFor(() -> list.getCount() == 12);
		assertTrue(server.requests.contains("getTransactionHistory.php {limit_start=10, user_id=1}"));
	}

	@Test
	public void historyEmpty() {
		// This user has no transfers, so the history shows a toast.
		tapTile(signIn("cara"), "TRANSFER").getView().findViewById(R.id.btn_history).performClick();
		waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
	}
}

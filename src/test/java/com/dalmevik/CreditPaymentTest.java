/*
 * Drives buying credit: the BUY list of plans, the payment screen with its coupon and loyalty
 * discounts, and the web page that carries out the payment. main and list are filled by openBuy,
 * so buy(i) and row(i) work only after it has run. The chosen plan reaches the payment screen
 * through preferences and the fragment's arguments. The payment page is advanced by calling the
 * web view client's callbacks and the JavaScript interface directly.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmevik.commonutility.CustomProgressDialog;
import com.dalmevik.commonutility.PreferenceConnector;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreditPaymentTest extends AppTestBase {

	/**
	 * The confirm button loads index.php under this base, and the page callbacks below use other
	 * pages under it.
	 */
	private static final String PAGE = "https://payments.example/Paypal/";

	private ActivityMain main;

	private ListView list;

	/**
	 * Rows exist only after the list is built from the server's reply, so the method waits for row
	 * i.
	 */
	private View row(int i) {
		waitFor(() -> list.getChildAt(i) != null);
		return list.getChildAt(i);
	}

	/** Opens BUY for the user and taps "Buy" on the plan in row i; returns the payment screen. */
	private View buy(String user, int i) {
		openBuy(user);
		return buy(i);
	}

	private void openBuy(String user) {
		main = signIn(user);
		list = tapTile(main, "BUY").getView().findViewById(R.id.listbuycredit);
	}

	/**
	 * Tapping Buy replaces the fragment, so the method waits until the content frame holds the
	 * payment screen.
	 */
	private View buy(int i) {
		row(i).findViewById(R.id.btnbuycredit).performClick();
		waitFor(() -> shown(main) instanceof FragPaymentScreen);
		return shown(main).getView();
	}

	/** Types as a keyboard does: the text replaces the selection (or goes in at the cursor). */
	private static void type(EditText field, String text) {
		// Unlike setText, this changes only the selected range or inserts at the caret, so where
		// the digit lands decides the number that the points field checks.
		field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), text);
	}

	private void click(View screen, int id) {
		screen.findViewById(id).performClick();
		// waitFor with a condition that is always true runs the looper once and returns.
		waitFor(() -> true);
	}

	@Test
	public void buyListsActivePlansAndOpensPaymentWithLoyaltyMap() {
		openBuy("anna");
		waitFor(() -> list.getAdapter() != null);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += text(row(i), R.id.text_creditamount) + " " + text(row(i), R.id.text_creditprice) + "; ";
		}
		assertEquals("30 minutes £10; 60 minutes £18; 120 minutes £32; Unlimited 30 days £49; ", rows);
		View screen = buy(1);
		// The plan in row 1 is stored as its name, its price, id 2 and is_unlimited 0.
		assertEquals("60 minutes £18 2 0", PreferenceConnector.readString(context, "creditname", "") + " "
				+ PreferenceConnector.readString(context, "creditamt", "") + " " + PreferenceConnector.readString(context, "id", "")
				+ " " + PreferenceConnector.readString(context, "is_unlimited", ""));
		Map<?, ?> loyalty = (HashMap<?, ?>) shown(main).getArguments().getSerializable("userLoyalityData");
		assertEquals("{\"points\":\"10\",\"pound_value\":\"1\"}", loyalty.get("loyality_limit"));
		// The user's balance is 45, at most 30 points may be used on this plan, and
		// allow_loyality_point is 1.
		assertEquals("45 30 1", loyalty.get("user_loyality_point") + " " + loyalty.get("MaxAllowedPoints") + " " + loyalty.get("allow_loyality_point"));
		assertEquals("60 minutes £18 £18.0", text(screen, R.id.txtcreditname) + " " + text(screen, R.id.txtcreditamt) + " " + text(screen, R.id.txttotal));
		assertEquals("Max allowed loyalty points : 30.0 Available Loyalty Points : 45.0",
				text(screen, R.id.lblMaxLoyalityPoint) + " " + text(screen, R.id.lblAvalilablePoint));

		// turned, the screen is set up again from its arguments
		main = recreate();
		View turned = shown(main).getView();
		// The rebuilt screen reads its arguments again, and its confirm button still loads the
		// payment page.
		assertEquals("60 minutes £18.0", text(turned, R.id.txtcreditname) + " " + text(turned, R.id.txttotal));
		click(turned, R.id.btnconfirm);
		assertEquals(PAGE + "index.php", shadowOf((WebView) turned.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void paymentTakesDiscountsAndRunsThePaymentPage() {
		View screen = buy("anna", 0);
		assertEquals("£10.0", text(screen, R.id.txttotal));
		((EditText) screen.findViewById(R.id.edt_couponcode)).setText("SAVE10");
		click(screen, R.id.btnapply);
		// The coupon takes £1 off the £10 plan, leaving a total of £9.
		waitFor(() -> (text(screen, R.id.txtdiscountamt) + " " + text(screen, R.id.txttotal)).equals("£1.0 £9.0"));
		assertTrue(server.requests.contains("doApplyCouponApi.php {coupon_code=SAVE10, credits=30, user_id=1}"));

		// 45 points, at most 20 for this plan; 10 points are worth £1
		EditText points = screen.findViewById(R.id.txtUseLoyaltyPoint);
		// At 10 points per £1, a 5 typed after the 2 would make 25, more than the 20 this plan
		// allows, so it is refused: the field keeps 2, which is £0.2 off £9, giving £8.8.
		type(points, "2");
		type(points, "5");
		assertEquals("2 £0.2 £8.8", points.getText() + " " + text(screen, R.id.txtloyalitydiscountamt) + " " + text(screen, R.id.txttotal));
		points.setSelection(0);
		// A 1 typed before the 2 makes 12, which is within the limit: £1.2 off £9 leaves £7.8.
		type(points, "1");
		assertEquals("12 £7.8", points.getText() + " " + text(screen, R.id.txttotal));
		points.setSelection(0, 2);
		// Replacing the 12 with 7 gives £0.7 off £9, or £8.3.
		type(points, "7");
		assertEquals("£8.3", text(screen, R.id.txttotal));

		click(screen, R.id.btnconfirm);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		WebView web = screen.findViewById(R.id.webview);
		assertEquals(PAGE + "index.php", shadowOf(web).getLastLoadedUrl());

		// the billing page's part: it loads, reports its invoice, shows the PayPal page, then goes to success
		WebViewClient page = shadowOf(web).getWebViewClient();
		// When the first page finishes loading, the app clicks its submit button by script.
		page.onPageFinished(web, PAGE + "index.php");
		assertEquals("javascript:document.getElementById('submit_button').click();", shadowOf(web).getLastEvaluatedJavascript());
		((FragPaymentScreen.PaymentJavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).sendInvoiceId("INV-77");
		// After the invoice id has been reported, the start of the PayPal page shows the web view
		// and closes the progress dialog.
		page.onPageStarted(web, PAGE + "paypal.php?token=EC-1", null);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Back during payment asks for confirmation, and the negative answer keeps the payment
		// page showing.
		main.onBackPressed();
		waitFor(() -> true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to cancel this payment?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, web.getVisibility());

		// The success address hides the page and shows a waiting-for-confirmation dialog while the
		// invoice reported above is checked with the server.
		page.onPageStarted(web, PAGE + "paypal.php?action=success", null);
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(dialogShows(R.string.msg_getting_confirmation));
		// After 10 s of looper time the still-pending message is expected, and the check request
		// carries the reported invoice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> dialogShows(R.string.msg_payment_still_pending));
		assertTrue(server.requests.contains("checkPaypalPayment.php {invoice=INV-77, type=credit}"));
	}

	/**
	 * True when the latest alert dialog is showing and contains the exact text of this string
	 * resource anywhere in its view tree.
	 */
	private boolean dialogShows(int message) {
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() && findText(dialog.getWindow().getDecorView(), context.getString(message)) != null;
	}

	@Test
	public void couponErrorsAndOwnPointsBound() {
		// An empty coupon gets a field error, and an unknown one gets the server's refusal while
		// the discount stays £0 and the total £10.0.
		View screen = buy("ben", 0);
		EditText coupon = screen.findViewById(R.id.edt_couponcode);
		click(screen, R.id.btnapply);
		assertEquals("Please enter coupon code", coupon.getError().toString());
		coupon.setText("BOGUS");
		click(screen, R.id.btnapply);
		waitFor(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("£0 £10.0", text(screen, R.id.txtdiscountamt) + " " + text(screen, R.id.txttotal));

		// ben has 5 points, fewer than the plan's 20: his own points bound the field
		EditText points = screen.findViewById(R.id.txtUseLoyaltyPoint);
		// The user has only 5 points, so a 6 is refused and leaves the field empty, and then 5 is
		// accepted: £0.5 off £10 is £9.5.
		type(points, "6");
		type(points, "5");
		assertEquals("5 £9.5", points.getText() + " " + text(screen, R.id.txttotal));
	}

	@Test
	public void unlimitedPlanNeedsItsThreeBoxes() {
		// Row 3 is the unlimited plan: it shows three terms boxes, does not allow loyalty points
		// and disables the points field.
		View screen = buy("cara", 3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tandb).getVisibility());
		assertEquals("Loyalty points not allowed", text(screen, R.id.lblMaxLoyalityPoint));
		assertFalse(screen.findViewById(R.id.txtUseLoyaltyPoint).isEnabled());
		click(screen, R.id.checkbox1);
		click(screen, R.id.checkbox2);
		click(screen, R.id.btnconfirm);
		// With one box still unticked, confirm only shows a toast and loads no page.
		assertEquals("Please select all boxes", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		click(screen, R.id.checkbox3);
		click(screen, R.id.btnconfirm);
		assertEquals(PAGE + "index.php", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}

/*
 * Tests the products tile and its payment screen: the list with prices and images, the loyalty
 * point limits, the total after the discount, the terms check, the web checkout page with its
 * JavaScript interface, and the payment status check after success. The buy helper opens the list,
 * taps Buy on one row and returns the payment fragment shown. The checkout page's part is played
 * by calling the WebViewClient and the registered interface directly, since Robolectric loads no
 * page.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmevik.commonutility.PreferenceConnector;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProductsTest extends AppTestBase {

	/**
	 * The checkout pages' base: the app loads index.php under it, and the client reacts to page
	 * starts under it.
	 */
	private static final String PAGE = "https://shop-payments.example/purchase/";

	/** Opens the products tile, waits for the list and taps Buy on the row at this position. */
	private FragPaymentScreenProduct buy(ActivityMain main, int position) {
		View view = tapTile(main, "PRODUCTS").getView();
		ListView list = view.findViewById(R.id.listbuycredit);
		// Rows arrive with the answer, so the wait is for both the adapter and a row at this
		// position.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
		list.getChildAt(position).findViewById(R.id.btnbuy).performClick();
		waitFor(() -> shown(main) instanceof FragPaymentScreenProduct);
		return (FragPaymentScreenProduct) shown(main);
	}

	@Test
	public void productsListedAndBuyOpensPayment() {
		// An image name the server cannot serve, so the third row falls back to no_image.
		server.products.get(2).put("product_image", "goggles.jpg"); // not found
		ActivityMain main = signIn("anna");
		View view = tapTile(main, "PRODUCTS").getView();
		ListView list = view.findViewById(R.id.listbuycredit);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
		View row = list.getChildAt(1);
		ImageView missing = list.getChildAt(2).findViewById(R.id.img_product);
		assertEquals("Cooling After-Sun Gel", text(row, R.id.txt_productTitle));
		assertEquals("Price : \u00A38.99", text(row, R.id.txt_ProductAmount));
		// Picasso's dispatcher batches on a 200 ms timer of the shared (paused) clock: move it on while waiting
		waitFor(() -> {
			// Each poll moves the paused main looper's clock on by 200 ms so the dispatcher's
			// timer fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return ((ImageView) row.findViewById(R.id.img_product)).getDrawable() != null
					&& missing.getDrawable() != null;
		});
		assertEquals(R.drawable.no_image, shadowOf(missing.getDrawable()).getCreatedFromResId());
		// The product answer also stores the user's points and the conversion rates that the
		// payment screen reads later.
		assertEquals("45", PreferenceConnector.readString(context, "my_product_loyality_point", ""));
		assertEquals("10", PreferenceConnector.readString(context, "product_point_for_pound", ""));
		assertEquals("1", PreferenceConnector.readString(context, "product_pound_for_point", ""));

		row.findViewById(R.id.btnbuy).performClick();
		waitFor(() -> shown(main) instanceof FragPaymentScreenProduct);
		View pay = shown(main).getView();
		assertEquals("Cooling After-Sun Gel", text(pay, R.id.lblProductTitle));
		// For this product the payment screen caps the points at 10.
		assertEquals("Max allowed loyalty points : 10", text(pay, R.id.lblMaxLoyalityPoint));
		assertEquals("\u00A38.99", text(pay, R.id.lbltotal));
	}

	@Test
	public void productPaymentReachesPaymentCheck() throws Exception {
		ActivityMain main = signIn("anna");
		View pay = buy(main, 0).getView(); // Tan Accelerator Lotion, £12.50, at most 25 points
		((EditText) pay.findViewById(R.id.txtQty)).setText("2");
		assertEquals("2 item", text(pay, R.id.lblItems));
		// Quantity 2 at £12.50 gives £25.0.
		assertEquals("\u00A325.0", text(pay, R.id.lblItemsAmount));
		EditText points = pay.findViewById(R.id.txtUseLoyaltyPoint);
		points.setText("30"); // above the product's 25: refused
		// A value above the cap is replaced by 0.
		assertEquals("0", points.getText().toString());
		points.setText("20"); // 20 points at 10 points a pound
		// 20 points at 10 points a pound is £2.0 off, so the total is 25.0 − 2.0 = £23.0.
		assertEquals("\u00A32.0", text(pay, R.id.lblDiscount));
		assertEquals("\u00A323.0", text(pay, R.id.lbltotal));

		pay.findViewById(R.id.btnconfirm).performClick();
		// Confirming without the agreement ticked shows an alert asking for it.
		assertEquals(context.getString(R.string.select_Check), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((CheckBox) pay.findViewById(R.id.chkAgree)).setChecked(true);
		pay.findViewById(R.id.btnconfirm).performClick();
		WebView web = pay.findViewById(R.id.webview);
		// With it ticked, the web view loads index.php under the checkout base.
		assertEquals(PAGE + "index.php", shadowOf(web).getLastLoadedUrl());

		// the billing page's part: its payment form shows, then it reports the invoice and success
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGE + "paypal.php", null);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Back while paying asks before cancelling; the negative button keeps the payment screen.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.sure_to_cancel_payment), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(shown(main) instanceof FragPaymentScreenProduct);

		((FragPaymentScreenProduct.PaymentJavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface")).sendInvoiceId("INV-77");
		// The invoice id sent through jsInterface is kept for the status check; the success page
		// then hides the web view and shows a waiting dialog.
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGE + "paypal.php?action=success", null);
		assertEquals(View.GONE, web.getVisibility());
		assertNotNull(findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), context.getString(R.string.msg_getting_confirmation)));
		// Moving the clock on 10 s runs the delayed status check; the answer leaves the payment
		// pending, and the dialog says so.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String pending = context.getString(R.string.msg_payment_still_pending);
		waitFor(() -> findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), pending) != null);
		// The check sent the kept invoice id with type product.
		assertTrue(server.requests.contains("checkPaypalPayment.php {invoice=INV-77, type=product}"));
	}

	@Test
	public void loyaltyPointsHeldToUsersOwnPoints() {
		View pay = buy(signIn("ben"), 0).getView(); // ben has 5 points, the product allows 25
		EditText points = pay.findViewById(R.id.txtUseLoyaltyPoint);
		// 6 is above the user's own 5 points, so it is refused even though the product allows 25.
		points.setText("6");
		assertEquals("0", points.getText().toString());
		points.setText("5");
		// 5 points at 10 a pound is £0.50 off £12.50, giving £12.0.
		assertEquals("\u00A312.0", text(pay, R.id.lbltotal));
	}
}

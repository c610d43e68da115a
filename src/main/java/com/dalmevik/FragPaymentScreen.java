/*
 * Drives a payment confirmation screen: it reads the user's loyalty data from the fragment
 * arguments, shows the credit price, and keeps a running total as a coupon is applied through a
 * server call and loyalty points are typed in. On confirm it loads a hidden payment web page,
 * fills that page's form by script from the current totals, and submits it. It watches the page
 * URLs for the success and cancel pages, waits, then asks the server for the invoice's status and
 * shows the result in a dialog. The fields discount, loyalityDiscount, creditAmt, amountTotal and
 * strInvoiceId are written by the listeners and read when the form is filled. onCreateView must
 * run before onActivityCreated, because the loyalty values it parses set the labels and input
 * bounds.
 */
package com.dalmevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.commonutility.AppDialogHelper;
import com.dalmevik.commonutility.CustomProgressDialog;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PaymentDialogListener;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.TwoButtonAlertDialogListener;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for both buttons and the callback for every WebService
 * request it starts. onWebServiceActionComplete tells the replies apart by the endpoint name found
 * in urlFormat.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FragPaymentScreen extends Fragment implements OnClickListener, WebServiceListener {
    /**
     * Kept across view recreation. onCreateView inflates the layout only while this is null, so
     * the same view tree and its listeners are reused.
     */
    private View rootView = null;
    private Context context;
    /**
     * Guards onActivityCreated so that views are looked up and listeners attached only once per
     * fragment instance, even if the activity is recreated.
     */
    private boolean mAlreadyLoaded = false;
    private GlobalData globalData;

    private Button btnApplyCoupon, btnConfirm;
    private EditText edtCouponCode, txtUseLoyaltyPoint;
    private TextView txtCreditAmt, lblMaxLoyalityPoint, lblAvalilablePoint;
    private TextView txtCreditName;
    private TextView txtDiscountAmt;
    private TextView txtTotal, txtloyalitydiscountamt;
    /**
     * couponCode holds the text the user typed, while couponCodeId holds the id from the server's
     * success reply. Only couponCodeId is written into the payment form.
     */
    private String couponCode = "", couponCodeId = "";
    /**
     * Poundvalue / PointValue is the pound value of one point. With 1 and 100, each point is worth
     * 0.01.
     */
    private double myloyalityPoints = 0, Poundvalue = 0, PointValue = 0, maxAllowedPoints = 0, loyalityDiscount = 0;
    /**
     * All amounts are in pounds. After each recalculation, amountTotal = creditAmt - discount -
     * loyalityDiscount.
     */
    private float discount = 0, amountTotal, creditAmt = 0;

    private LinearLayout layoutTandB, layout_single;
    private CheckBox checkbox1, checkbox2, checkbox3, chkNonUnlimited;
    /**
     * True only when the stored "is_unlimited" preference is "1". It selects the three-checkbox
     * confirm path and makes "-1" the credits value sent to the server and the payment form.
     */
    private boolean isUnlimited;
    private String strmaxAllowedPoints = "0";
    private String strmyloyalityPoints = "0";
    private String strAllowLoyaltyPoints = "";
    private CustomProgressDialog customProgressDialog;
    public static final String TAG_COUPON_PRICE = "coupon_price";

    public static final String TAG_BARCODE_ID = "barcode_id";
    public static final String TAG_BARCODE_IMAGE = "barcode_image";
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public static final String TAG_DATA = "data";
    public static final String TAG_COUPONID = "couponid";
    /**
     * Set from the page, either through PaymentJavaScriptInterface.sendInvoiceId or through
     * getInvoiceId, and read when the delayed status check runs.
     */
    private String strInvoiceId = "";
    /**
     * The status last passed to showPaymentStatusDialog. A later "pending" result uses it to
     * choose its message.
     */
    private String strPaymentStatus = "";
    /**
     * Cleared by dismissDialog. After that, status-check replies close the dialog but no longer
     * open a new one.
     */
    private Boolean isResultShow = true;

    /**
     * True while the payment page is visible. showCancelPaymentDialog does nothing unless it is
     * set.
     */
    public Boolean isWebViewShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is reused when it already exists, but the loyalty data below is parsed
        // again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_paymentconfirmation, container, false);
        }
        // Expects arguments to have been set. With no bundle this call throws before any loyalty
        // values are read.
        Bundle extras = getArguments();
        if (extras.getSerializable("userLoyalityData") != null) {
            HashMap<String, String> mapLoyalityData = (HashMap<String, String>) extras.getSerializable("userLoyalityData");
            // A missing map key comes through String.valueOf as "null", and parseDouble then
            // throws NumberFormatException, so both numeric keys must be present.
            myloyalityPoints = Double.parseDouble(String.valueOf(mapLoyalityData.get("user_loyality_point")));
            maxAllowedPoints = Double.parseDouble(String.valueOf(mapLoyalityData.get("MaxAllowedPoints")));
            strmyloyalityPoints = String.valueOf(mapLoyalityData.get("user_loyality_point"));
            strmaxAllowedPoints = String.valueOf(mapLoyalityData.get("MaxAllowedPoints"));
            strAllowLoyaltyPoints = String.valueOf(mapLoyalityData.get("allow_loyality_point"));
            Log.e(FragPaymentScreen.class.getSimpleName(), "strmyloyalityPoints \t\t==== " + strmyloyalityPoints);
            Log.e(FragPaymentScreen.class.getSimpleName(), "strmaxAllowedPoints \t\t==== " + strmaxAllowedPoints);
            Log.e(FragPaymentScreen.class.getSimpleName(), "strAllowLoyaltyPoints \t==== " + strAllowLoyaltyPoints);

            // loyality_limit is JSON text holding "points" and "pound_value" as strings. If it
            // fails to parse, PointValue and Poundvalue keep their earlier values, which start at
            // 0.
            String loyality_limit = String.valueOf(mapLoyalityData.get("loyality_limit"));
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(loyality_limit);
                PointValue = Double.parseDouble(jsonobject.getString("points"));
                Poundvalue = Double.parseDouble(jsonobject.getString("pound_value"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            context = getActivity();
            // Takes the view back from the fragment so the lookups below work on the tree that is
            // actually attached.
            rootView = getView();
            globalData = new GlobalData(context);
            TextView txttitletext = (TextView) rootView.findViewById(R.id.txttitle);
            txttitletext.setText("PAYMENT CONFIRMATION");

            ImageView imgshowmenu = (ImageView) rootView.findViewById(R.id.imgshowmenu);
            imgshowmenu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).onBackPressed();
                }
            });

            btnApplyCoupon = (Button) rootView.findViewById(R.id.btnapply);
            btnConfirm = (Button) rootView.findViewById(R.id.btnconfirm);
            edtCouponCode = (EditText) rootView.findViewById(R.id.edt_couponcode);
            txtUseLoyaltyPoint = (EditText) rootView.findViewById(R.id.txtUseLoyaltyPoint);
            txtCreditAmt = (TextView) rootView.findViewById(R.id.txtcreditamt);
            txtCreditName = (TextView) rootView.findViewById(R.id.txtcreditname);
            txtDiscountAmt = (TextView) rootView.findViewById(R.id.txtdiscountamt);
            txtTotal = (TextView) rootView.findViewById(R.id.txttotal);

            lblMaxLoyalityPoint = rootView.findViewById(R.id.lblMaxLoyalityPoint);
            lblAvalilablePoint = rootView.findViewById(R.id.lblAvalilablePoint);
            txtloyalitydiscountamt = rootView.findViewById(R.id.txtloyalitydiscountamt);

            layoutTandB = (LinearLayout) rootView.findViewById(R.id.layout_tandb);
            checkbox1 = (CheckBox) rootView.findViewById(R.id.checkbox1);
            checkbox2 = (CheckBox) rootView.findViewById(R.id.checkbox2);
            checkbox3 = (CheckBox) rootView.findViewById(R.id.checkbox3);

            layout_single = (LinearLayout) rootView.findViewById(R.id.layout_single);
            chkNonUnlimited = (CheckBox) rootView.findViewById(R.id.chkNonUnlimited);
            // Both confirmation layouts start hidden. Only the branch below chooses which one, if
            // any, becomes visible.
            layoutTandB.setVisibility(View.GONE);
            layout_single.setVisibility(View.GONE);
            Log.e(FragPaymentScreen.class.getSimpleName(), "is_unlimeted === " + PreferenceConnector.readString(context, "is_unlimited", ""));
            if (PreferenceConnector.readString(context, "is_unlimited", "").equals("1")) {
                isUnlimited = true;
                layoutTandB.setVisibility(View.VISIBLE);
            } else {
                // Both sides are the same literal, so this test is true and layout_single stays
                // hidden for non-unlimited users.
                if ("sampleshop".equals("sampleshop")) {
                    layout_single.setVisibility(View.GONE);
                } else layout_single.setVisibility(View.VISIBLE);
            }

            txtCreditName.setText(PreferenceConnector.readString(context, "creditname", ""));
            txtCreditAmt.setText(PreferenceConnector.readString(context, "creditamt", ""));
            // The "£0" start value is needed because getTotalAmt splits this text on "£" and reads
            // the number after it.
            txtDiscountAmt.setText("\u00A30");

            // Only an allow flag of exactly "0" turns off the points field. Any other value,
            // including the empty default used when no loyalty data was passed, leaves it enabled.
            if (strAllowLoyaltyPoints.trim().equals("0")) {
                lblMaxLoyalityPoint.setText("Loyalty points not allowed");
                txtUseLoyaltyPoint.setEnabled(false);
            } else {
                lblMaxLoyalityPoint.setText("Max allowed loyalty points : " + String.valueOf(maxAllowedPoints));
            }
            lblAvalilablePoint.setText("Available Loyalty Points : " + String.valueOf(myloyalityPoints));

            // Must run after the discount and credit labels are filled, because getTotalAmt parses
            // their text to set discount and creditAmt.
            txtTotal.setText(getTotalAmt());

            btnApplyCoupon.setOnClickListener(this);
            btnConfirm.setOnClickListener(this);

            // The filter gets "0" and the smaller of the available and maximum points as its
            // bounds. For 500 available with a 200 maximum, the bounds are 0 and "200".
            if (myloyalityPoints > maxAllowedPoints) {
                txtUseLoyaltyPoint.setFilters(new InputFilter[]{new InputFilterMinMax("0", strmaxAllowedPoints)});
            } else {
                txtUseLoyaltyPoint.setFilters(new InputFilter[]{new InputFilterMinMax("0", strmyloyalityPoints)});
            }

            txtUseLoyaltyPoint.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field means no points are used, so the loyalty discount falls back
                    // to 0.
                    if (s.length() != 0) {
                        Double enteredPoints = Double.parseDouble(String.valueOf(txtUseLoyaltyPoint.getText()));
                        // For example, with Poundvalue 1 and PointValue 100, entering 50 gives (1
                        // / 100) * 50 = 0.5.
                        loyalityDiscount = (Poundvalue / PointValue) * enteredPoints;
                    } else loyalityDiscount = 0.0;
                    txtDiscountAmt.setText("\u00A3" + discount);
                    txtloyalitydiscountamt.setText("\u00A3" + loyalityDiscount);
                    // Reuses the discount and creditAmt left by the last coupon reply or
                    // getTotalAmt call. With 20, 2 and 0.5, the total is 17.5.
                    amountTotal = (float) (creditAmt - discount - loyalityDiscount);
                    txtTotal.setText("\u00A3" + amountTotal);
                }

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

            });
        }
    }

    /**
     * Reads the coupon discount and credit price back from their labels, stores them in discount
     * and creditAmt, and returns the "£"-prefixed total. Both labels must hold "£" followed by a
     * number.
     */
    private String getTotalAmt() {

        txtloyalitydiscountamt.setText("\u00A3" + loyalityDiscount);
        // Splitting "£20" on "£" gives ["", "20"], so index 1 is the number. Text without "£" has
        // no index 1 and throws.
        String discountStr = txtDiscountAmt.getText().toString().trim().split("\u00A3")[1];
        discount = Float.parseFloat(discountStr);
        String creditAmtStr = txtCreditAmt.getText().toString().trim().split("\u00A3")[1];

        creditAmt = Float.parseFloat(creditAmtStr);
        amountTotal = (float) (creditAmt - discount - loyalityDiscount);
        return "\u00A3" + amountTotal;
    }

    /**
     * Returns true for any text Double.parseDouble accepts, such as "1e3" or "NaN". A null
     * argument throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onClick(View view) {
        // The apply button sends the coupon to the server. The confirm button opens the payment
        // page, after the required boxes are ticked if the user is unlimited.
        switch (view.getId()) {
            case R.id.btnapply: {
                if (globalData.isConnectingToInternet()) {
                    if (edtCouponCode.getText().toString().trim().length() == 0) {
                        edtCouponCode.setError("Please enter coupon code");
                    } else {
                        couponCode = edtCouponCode.getText().toString().trim();
                        // Takes the first word of the stored credit name, so "10 Credits" sends
                        // "10". Unlimited users send "-1" instead.
                        String credits = PreferenceConnector.readString(context, "creditname", "").split(" ")[0];
                        if (isUnlimited == true) {
                            credits = "-1";
                        }
                        // keys and values are parallel arrays, so each key is paired with the
                        // value at the same index.
                        String[] key = {"user_id", "coupon_code", "credits"};
                        String[] values = {PreferenceConnector.readString(context, "userid", ""), couponCode, credits};

                        HashMap<String, String> params = new HashMap<>();
                        for (int i = 0; i < key.length; i++) {
                            System.out.println(key[i] + "......." + values[i]);
                            params.put(key[i], values[i]);
                        }

                        // The reply comes back later through onWebServiceActionComplete, which
                        // updates the discount and total.
                        callWebService("doApplyCouponApi.php", params);
                    }
                } else {
                    GlobalData.showToast(getResources().getString(R.string.error_internet), context);
                }

                break;
            }
            case R.id.btnconfirm: {
                if (globalData.isConnectingToInternet()) {
                    // Unlimited users must tick all three boxes. The next branch is always taken
                    // for everyone else, so chkNonUnlimited is not checked before the payment page
                    // loads.
                    if (isUnlimited == true) {
                        if (checkbox1.isChecked() && checkbox2.isChecked() && checkbox3.isChecked()) {
                            // The progress dialog stays up until onPageStarted sees the payment
                            // script URL. Because it is cancelable, the user can dismiss it
                            // sooner.
                            customProgressDialog = new CustomProgressDialog(context, R.layout.custom_progess_dialog);
                            customProgressDialog.setCancelable(true);
                            customProgressDialog.show();


                            WebView webView = rootView.findViewById(R.id.webview);
                            // The web view is kept invisible while the form page loads and is
                            // filled by script. It becomes visible only when the payment page
                            // itself starts.
                            webView.setVisibility(View.INVISIBLE);
                            webView.setWebViewClient(new MyWebViewClient(context, webView));
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            // Exposes sendInvoiceId to the page's script under the name
                            // "jsInterface".
                            webView.addJavascriptInterface(new PaymentJavaScriptInterface(), "jsInterface");
                            // When this page finishes loading, MyWebViewClient.onPageFinished
                            // fills in its form and submits it.
                            webView.loadUrl("https://payments.example/Paypal/index.php");
                        } else {
                            GlobalData.showToast("Please select all boxes", context);
                        }
                    } else if ("sampleshop".equals("sampleshop")) {
                        customProgressDialog = new CustomProgressDialog(context, R.layout.custom_progess_dialog);
                        customProgressDialog.setCancelable(true);
                        customProgressDialog.show();


                        WebView webView = rootView.findViewById(R.id.webview);
                        webView.setVisibility(View.INVISIBLE);
                        webView.setWebViewClient(new MyWebViewClient(context, webView));
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.addJavascriptInterface(new PaymentJavaScriptInterface(), "jsInterface");
                        webView.loadUrl("https://payments.example/Paypal/index.php");
                    } else if (chkNonUnlimited.isChecked()) {
                        customProgressDialog = new CustomProgressDialog(context, R.layout.custom_progess_dialog);
                        customProgressDialog.setCancelable(true);
                        customProgressDialog.show();


                        WebView webView = rootView.findViewById(R.id.webview);
                        webView.setVisibility(View.INVISIBLE);
                        webView.setWebViewClient(new MyWebViewClient(context, webView));
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.addJavascriptInterface(new PaymentJavaScriptInterface(), "jsInterface");
                        webView.loadUrl("https://payments.example/Paypal/index.php");
                    } else {
                        GlobalData.showToast("Please select all boxes", context);
                    }
                } else {
                    GlobalData.showToast(getResources().getString(R.string.error_internet), context);
                }

                break;
            }
        }
    }

    /**
     * Runs the script on API 19 and above and discards its result. On older versions it does
     * nothing, which is why onPageFinished has its own loadUrl branch.
     */
    public void evaluateJavascript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
        }
    }

    /**
     * evaluateJavascript hands back the script's result as JSON text, so a string id arrives
     * wrapped in quotes. callCheckPaypalPaymentAPi removes them.
     */
    public void getInvoiceId(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String invoiceId) {
                            strInvoiceId = invoiceId;
                        }
                    });
        }
    }

    /**
     * Does nothing if the fragment is detached or the stored context is not ActivityMain.
     */
    private void switchFragment(Fragment fragment, String tag) {
        if (getActivity() == null)
            return;
        if (context instanceof ActivityMain) {
            ActivityMain mainActivity = (ActivityMain) context;
            mainActivity.switchContent(fragment, tag);
        }
    }

    /**
     * Every request uses POST and reports back to this fragment through
     * onWebServiceActionComplete.
     */
    private void callWebService(String urlFormat, HashMap<String, String> params) {
        new WebService(context, "", urlFormat, params, FragPaymentScreen.this, "POST");
    }

    /**
     * Reacts to two kinds of reply. A coupon reply updates the discount and total. A payment-check
     * reply closes the status dialog and may show the outcome.
     */
    @Override
    public void onWebServiceActionComplete(String jsonresponse, String urlFormat) {
        System.out.println(jsonresponse + ".........jsonresponse....." + urlFormat);
        Log.e("response", jsonresponse + ".........jsonresponse....." + urlFormat);
        if (urlFormat.contains("doApplyCouponApi.php")) {
            try {
                JSONObject jsonobject = new JSONObject(jsonresponse);
                String status = jsonobject.getString(TAG_STATUS);
                // Only "error" and "success" are expected. Any other status is handled like an
                // error, with a generic message and couponCode cleared.
                if (status.equals("error")) {
                    couponCode = "";
                    GlobalData.showToast(jsonobject.getString(TAG_MSG), context);
                } else if (status.equals("success")) {
                    JSONArray array = jsonobject.getJSONArray(TAG_DATA);
                    // Each element overwrites couponCodeId and discount, so when the array has
                    // several entries the last one decides the result.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String couponid = obj.getString(TAG_COUPONID);
                        String coupon_price = obj.getString(TAG_COUPON_PRICE);
                        couponCodeId = couponid;

                        // Stores the raw coupon_price under "discountimg" before it is turned into
                        // a pound amount.
                        PreferenceConnector.writeString(context, "discountimg", coupon_price);
                        discount = Float.parseFloat(coupon_price);

                        // Reads the credit price again from its label, in the same "£"-split way
                        // as getTotalAmt. With a price of 20 and a coupon_price of 10, the
                        // discount becomes 2.
                        String creditAmtStr = txtCreditAmt.getText().toString().trim().split("\u00A3")[1];
                        creditAmt = Float.parseFloat(creditAmtStr);
                        // coupon_price is a percentage of the credit amount
                        discount = creditAmt * discount / 100;

                        txtDiscountAmt.setText("\u00A3" + discount);

                        txtloyalitydiscountamt.setText("\u00A3" + loyalityDiscount);
                        amountTotal = (float) (creditAmt - discount - loyalityDiscount);
                        txtTotal.setText("\u00A3" + amountTotal);
                        // Stops further editing of the code once a coupon has been accepted.
                        edtCouponCode.setFocusable(false);
                    }
                } else {
                    couponCode = "";
                    GlobalData.showToast("Oops some error occured", context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (urlFormat.contains("checkPaypalPayment.php")) {
            // Any open payment dialog is closed first, even when the result below will not be
            // shown.
            AppDialogHelper.dismissPaymentDialog();
            // False after dismissDialog. Nothing in this class sets it back to true.
            if (isResultShow) {

                try {
                    JSONObject jsonobject = new JSONObject(jsonresponse);
                    String status = jsonobject.getString("status");
                    String msg = jsonobject.getString("msg");
                    Log.e("response", "msg === " + msg);
                    // Only "payment_complete" counts as done. Any other message shows the pending
                    // dialog, whose text depends on the previous status.
                    if (msg.equals("payment_complete")) {
                        Log.e("response", "show dialog again on complete === " + msg);
                        showPaymentStatusDialog("confirm");
                    } else {
                        Log.e("response", "show dialog again on pending === " + msg);
                        showPaymentStatusDialog("pending");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Watches the payment page's navigation. It shows or hides the web view, starts the delayed
     * status check after success or cancel, and fills and submits the form once the form page has
     * loaded.
     */
    public class MyWebViewClient extends WebViewClient {
        private WebView mWebView;
        private Context mContext;

        public MyWebViewClient(Context context, WebView webView) {
            mContext = context;
            mWebView = webView;
        }

        /**
         * The first test matches every URL under the payment script, including the success and
         * cancel URLs. For those, the view is shown and then hidden again in the same call, and
         * the progress dialog is dismissed either way.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            System.out.println("ON Page Start " + url);
            if (url.startsWith("https://payments.example/Paypal/paypal.php")) {
                mWebView.setVisibility(View.VISIBLE);
                isWebViewShowing = true;
                if (customProgressDialog != null) {
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                }
            }
            if (url.startsWith("https://payments.example/Paypal/paypal.php?action=success")) {
                mWebView.setVisibility(View.GONE);
                isWebViewShowing = false;
                showPaymentStatusDialog("success");


                // Waits 10000 ms, which is 10 seconds, before checking the payment. strInvoiceId
                // is read when the runnable runs, so an id that arrives during the wait is used.
                new Handler().postDelayed(new Runnable() {


                    @Override

                    public void run() {

                        callCheckPaypalPaymentAPi(strInvoiceId);

                    }

                }, 10000);

            } else if (url.startsWith("https://payments.example/Paypal/paypal.php?action=cancel")) {
                mWebView.setVisibility(View.GONE);
                isWebViewShowing = false;
                showPaymentStatusDialog("failed");

                new Handler().postDelayed(new Runnable() {


                    @Override

                    public void run() {

                        callCheckPaypalPaymentAPi(strInvoiceId);

                    }

                }, 10000);
            }


        }

        /**
         * Only the form page triggers the fill-in. Every field is set before the submit click, so
         * the click must stay last.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println(url + "........url..............");
            if (url.startsWith("https://payments.example/Paypal/index.php")) {

                // Below API 19, evaluateJavascript does nothing, so the else branch runs the same
                // scripts as javascript: URLs.
                if (Build.VERSION.SDK_INT >= 19) {   //19==KITKAT
                    evaluateJavascript(mWebView, "javascript:getInvoiceId();");
                    // Each value is placed inside a single-quoted JavaScript string and set on the
                    // page element whose id is given.
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "user_id" + "').value ='" + PreferenceConnector.readString(mContext, "userid", "") + "';");
                    if (isUnlimited == true) {
                        evaluateJavascript(mWebView, "javascript:document.getElementById('" + "credits" + "').value ='" + "-1" + "';");
                    } else
                        evaluateJavascript(mWebView, "javascript:document.getElementById('" + "credits" + "').value ='" + txtCreditName.getText().toString().trim().split(" ")[0] + "';");

                    // Sends the number after "£" in the total label as the price, so the price
                    // comes from the displayed text and not from amountTotal.
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "credits_price" + "').value ='" + txtTotal.getText().toString().trim().split("\u00A3")[1] + "';");
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "coupon_code" + "').value ='" + couponCodeId + "';");
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "plan_id" + "').value ='" + PreferenceConnector.readString(mContext, "id", "") + "';");
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "actual_price" + "').value ='" + String.valueOf(creditAmt) + "';");
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "ldiscount" + "').value ='" + String.valueOf(loyalityDiscount) + "';");
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "vdiscount" + "').value ='" + String.valueOf(discount) + "';");
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "loyality_point" + "').value ='" + txtUseLoyaltyPoint.getText().toString() + "';");
                    // Submitting the form moves the view toward the payment script URL, which
                    // onPageStarted then reveals.
                    evaluateJavascript(mWebView, "javascript:document.getElementById('" + "submit_button" + "').click();");

                } else {

                    // Same sequence as above, run through javascript: URLs.
                    mWebView.loadUrl("javascript:getInvoiceId();");
                    mWebView.loadUrl("javascript:document.getElementById('" + "user_id" + "').value ='" + PreferenceConnector.readString(mContext, "userid", "") + "';");
                    if (isUnlimited == true) {
                        mWebView.loadUrl("javascript:document.getElementById('" + "credits" + "').value ='" + "-1" + "';");
                    } else
                        mWebView.loadUrl("javascript:document.getElementById('" + "credits" + "').value ='" + txtCreditName.getText().toString().trim().split(" ")[0] + "';");

                    mWebView.loadUrl("javascript:document.getElementById('" + "credits_price" + "').value ='" + txtTotal.getText().toString().trim().split("\u00A3")[1] + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "coupon_code" + "').value ='" + couponCodeId + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "plan_id" + "').value ='" + PreferenceConnector.readString(mContext, "id", "") + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "actual_price" + "').value ='" + String.valueOf(creditAmt) + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "ldiscount" + "').value ='" + String.valueOf(loyalityDiscount) + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "vdiscount" + "').value ='" + String.valueOf(discount) + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "loyality_point" + "').value ='" + txtUseLoyaltyPoint.getText().toString() + "';");
                    mWebView.loadUrl("javascript:document.getElementById('" + "submit_button" + "').click();");
                }

            }
            System.out.println(PreferenceConnector.readString(mContext, "id", "") + "======Page Finished " + url);
        }
    }


    public class PaymentJavaScriptInterface {

        /**
         * Called from page script on a thread the WebView owns, not the main thread. It stores the
         * invoice id for the delayed status check.
         */
        @JavascriptInterface
        public void sendInvoiceId(String invoiceId) {
            System.out.println("Invoice Id ============= " + invoiceId);
            strInvoiceId = invoiceId;
        }
    }


    public void showPaymentStatusDialog(String paymentStatus) {
        // Logs the previous status, because strPaymentStatus is only overwritten further down.
        Log.e("showPaymentStatusDialog", "strPaymentStatus === " + strPaymentStatus);
        String toastMsg = "";
        int imgId = 0;
        switch (paymentStatus) {
            case "success":
                toastMsg = context.getResources().getString(R.string.msg_getting_confirmation);
                imgId = 0;
                break;
            case "failed":
                toastMsg = context.getResources().getString(R.string.msg_getting_confirmation_on_back);
                imgId = 0;
                break;
            case "pending":
                toastMsg = context.getResources().getString(R.string.msg_payment_still_pending);
                // A "pending" result that follows a "failed" status, set by the cancel URL or by
                // the cancel dialog, uses the message for the back-navigation case.
                if (strPaymentStatus.equals("failed"))
                    toastMsg = context.getResources().getString(R.string.msg_payment_still_pending_on_back);
                imgId = R.drawable.img_failed;
                break;
            case "confirm":
                toastMsg = context.getResources().getString(R.string.msg_payment_complete);
                imgId = R.drawable.img_payment_success;
                break;
            case "cancelPayment":
                toastMsg = context.getResources().getString(R.string.msg_payment_still_pending_on_back);
                imgId = R.drawable.img_failed;
                break;
        }
        // A status not matched above leaves an empty message and no image, but it is still
        // recorded here and the dialog is still shown.
        strPaymentStatus = paymentStatus;
        // imgId of 0 means no drawable, and it also passes false for the boolean argument. Only
        // "pending", "confirm" and "cancelPayment" supply an image.
        AppDialogHelper.showPaymentDialog(context, toastMsg, imgId != 0, getResources().getString(R.string.go_to_home),
                imgId != 0 ? getResources().getDrawable(imgId) : null, new PaymentDialogListener() {
                    @Override
                    public void onHomeBtnClick() {
                        // Leaving through the home button clears the visible-page flag before
                        // navigating back, so a later cancel prompt is not offered.
                        isWebViewShowing = false;
                        ((Activity) context).onBackPressed();

                    }
                });
    }

    /**
     * Sends a GET request with no body parameters. The invoice id, with double quotes removed, and
     * a type of "credit" go in the query string, so "\"INV1\"" becomes invoice=INV1.
     */
    private void callCheckPaypalPaymentAPi(String strInvoiceId) {
        String urlFormat = "checkPaypalPayment.php?&invoice=" + strInvoiceId.replace("\"", "") + "&type=credit";
        HashMap<String, String> params = new HashMap<>();
        new WebService(context, "", urlFormat, params, FragPaymentScreen.this, "GET", false);
    }

    /**
     * Closes any payment dialog and turns off result display for all later status replies.
     */
    public void dismissDialog() {

        isResultShow = false;
        AppDialogHelper.dismissPaymentDialog();

    }


    /**
     * Asks for confirmation before treating the payment as cancelled, but only while the payment
     * page is showing.
     */
    public void showCancelPaymentDialog() {
        if (isWebViewShowing) {

            Log.e(FragPaymentScreenProduct.class.getSimpleName(), "strInvoiceId === " + strInvoiceId);

            AppDialogHelper.showDialogWithTwoButton(context, context.getResources().getString(R.string.alert_string),
                    context.getResources().getString(R.string.sure_to_cancel_payment),
                    context.getResources().getString(R.string.btn_str_no), context.getResources().getString(R.string.btn_str_yes),
                    ContextCompat.getColor(context, R.color.colorBlue), ContextCompat.getColor(context, R.color.colorBlue),
                    new TwoButtonAlertDialogListener() {
                        @Override
                        public void onYesBtnClick() {

                            // A "Yes" answer does the same as the cancel URL: it shows the failed
                            // dialog and checks the invoice after 10 seconds. A "No" answer does
                            // nothing.
                            showPaymentStatusDialog("failed");


                            new Handler().postDelayed(new Runnable() {


                                @Override

                                public void run() {

                                    callCheckPaypalPaymentAPi(strInvoiceId);

                                }

                            }, 10000);
                        }

                        @Override
                        public void onNoBtnClick() {

                        }
                    });
        }
    }


}

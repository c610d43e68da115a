/*
 * Runs a buy screen for one product. The user picks a quantity and can spend loyalty points as a
 * discount, then the screen drives a hidden WebView through a web purchase form and asks the
 * server for the payment result. onCreateView reads the product from the arguments map,
 * onActivityCreated reads the point balance and exchange rates from preferences, and
 * createRefrences binds the views and text watchers that keep productQty, discountAmount and
 * totalAmount up to date. The confirm button loads the purchase page, and MyWebViewClient fills in
 * and submits the form. On the success or cancel redirect it shows a status dialog and, ten
 * seconds later, checks the payment using the invoice id the page sent through
 * PaymentJavaScriptInterface. onWebServiceActionComplete turns that reply into a confirm or
 * pending dialog unless dismissDialog has cleared isResultShow.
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
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmevik.commonutility.AppDialogHelper;
import com.dalmevik.commonutility.CustomProgressDialog;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PaymentDialogListener;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.TwoButtonAlertDialogListener;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by setJavaScriptEnabled(true) in onClick.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FragPaymentScreenProduct extends Fragment implements View.OnClickListener, WebServiceListener {

    /**
     * Kept across view recreation, because onCreateView inflates only when this is null, so coming
     * back to the fragment reuses the same view tree.
     */
    private View rootView = null;
    private Context context;
    /**
     * Makes the setup in onActivityCreated run once per fragment instance, so listeners are not
     * added twice and entered values are not reset.
     */
    private boolean mAlreadyLoaded = false;
    private TextView lblProductTitle, lblLoyalityPoints, lblMaxLoyalityPoint, lblItems, lblItemsAmount, lblDiscount, lbltotal;
    /**
     * myLoyalityPoint is the user's point balance; productQty and totalAmount are rewritten by the
     * quantity and points watchers.
     */
    private double myLoyalityPoint, productQty, totalAmount;

    /**
     * Raw strings from the arguments map; String.valueOf turns a missing key into the text "null".
     */
    private String productId, ProductName, ProductQunatity, ProductMaxloyalityPoint, productPrice, productimage, productAllowLoyalityPoint;
    /**
     * poundValue and pointValue form the point exchange rate used as discount = points /
     * pointValue * poundValue.
     */
    private double productAmout, discountAmount, poundValue, pointValue;
    private GlobalData globalData;
    private Button btnconfirm;
    private EditText txtQty;
    private EditText txtUseLoyaltyPoint;
    private CheckBox chkAgree;
    private ImageView img_product;
    private CustomProgressDialog customProgressDialog;

    /**
     * strInvoiceId is set by the page through sendInvoiceId; strPaymentStatus holds the type of
     * the last status dialog, which picks the pending message.
     */
    private String strInvoiceId = "", strPaymentStatus = "";
    /**
     * Set to false by dismissDialog so later check results show no dialog.
     */
    private Boolean isResultShow = true;
    /**
     * True while the payment page is visible; showCancelPaymentDialog does nothing unless it is
     * set.
     */
    public Boolean isWebViewShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_payment_screen_product, container, false);
        }

        // The arguments bundle must be present; its "hashmap" entry carries every product field as
        // strings.
        HashMap<String, String> map = new HashMap<String, String>();
        Bundle bundle = this.getArguments();
        if (bundle.getSerializable("hashmap") != null) {
            map = (HashMap<String, String>) bundle.getSerializable("hashmap");
            productId = String.valueOf(map.get("productId"));
            ProductName = String.valueOf(map.get("productName"));
            productPrice = String.valueOf(map.get("productPrice"));
            productimage = String.valueOf(map.get("productImage"));
            productAllowLoyalityPoint = String.valueOf(map.get("AllowLoyalityPoint"));
            ProductQunatity = String.valueOf(map.get("Qunatity"));
            ProductMaxloyalityPoint = String.valueOf(map.get("MaxloyalityPoint"));
            // The price is parsed again from the same key as a double for the arithmetic, so a
            // non-numeric price throws NumberFormatException here.
            productAmout = Double.parseDouble(String.valueOf(map.get("productPrice")));
        }

        // Starts at one item with no discount, so the total equals the price, e.g. price 12.5
        // gives total 12.5.
        productQty = 1;
        discountAmount = 0;
        totalAmount = (productAmout * productQty) - discountAmount;


        return rootView;
    }

    // This method is called when the Fragment's Activity is ready to go, after
    // its content view has been installed; it is called both after the Fragment's onCreate(Bundle)
    // and onCreateView(LayoutInflater, ViewGroup, Bundle) methods have been called.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // here we don't want to refresh data/page  when we came back from other screens.
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;

            // Context and globalData are first assigned here, so no method that uses them may run
            // before onActivityCreated.
            context = getActivity();

            rootView = getView();
            globalData = new GlobalData(context);
            TextView lblToolBarTitle = (TextView) rootView.findViewById(R.id.txttitle);
            ImageView img_showmenu = (ImageView) rootView.findViewById(R.id.imgshowmenu);
            lblToolBarTitle.setText("BUY");
            img_showmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).onBackPressed();
                }
            });

            // These three preference keys must hold numbers before this screen opens, since the
            // empty default cannot be parsed by Double.parseDouble.
            myLoyalityPoint = Double.parseDouble(PreferenceConnector.readString(context, "my_product_loyality_point", ""));
            poundValue = Double.parseDouble(PreferenceConnector.readString(context, "product_pound_for_point", ""));
            pointValue = Double.parseDouble(PreferenceConnector.readString(context, "product_point_for_pound", ""));

            // Must run after the balance and rates above are read, because it uses myLoyalityPoint
            // to choose the input limit.
            createRefrences();

        }
    }

    /**
     * Binds every view, sets the point input limit and the initial labels, attaches the two
     * recalculating watchers and loads the product image.
     */
    public void createRefrences() {
        lblProductTitle = (TextView) rootView.findViewById(R.id.lblProductTitle);
        lblLoyalityPoints = (TextView) rootView.findViewById(R.id.lblLoyalityPoints);
        lblMaxLoyalityPoint = (TextView) rootView.findViewById(R.id.lblMaxLoyalityPoint);
        lblItems = (TextView) rootView.findViewById(R.id.lblItems);
        lblItemsAmount = (TextView) rootView.findViewById(R.id.lblItemsAmount);
        lblDiscount = (TextView) rootView.findViewById(R.id.lblDiscount);
        lbltotal = (TextView) rootView.findViewById(R.id.lbltotal);

        txtQty = (EditText) rootView.findViewById(R.id.txtQty);
        txtUseLoyaltyPoint = (EditText) rootView.findViewById(R.id.txtUseLoyaltyPoint);
        chkAgree = (CheckBox) rootView.findViewById(R.id.chkAgree);
        btnconfirm = (Button) rootView.findViewById(R.id.btnconfirm);
        btnconfirm.setOnClickListener(this);

        // Limit usable points to the product maximum or to the user's own balance, whichever is lower
        if (myLoyalityPoint > Double.parseDouble(ProductMaxloyalityPoint)) {
            // Example: with a balance of 300 and a product maximum of 200 the upper bound is 200;
            // with a balance of 150 it is the stored balance string.
            txtUseLoyaltyPoint.setFilters(new InputFilter[]{new InputFilterMinMax("0", String.valueOf(ProductMaxloyalityPoint))});
        } else {
            txtUseLoyaltyPoint.setFilters(new InputFilter[]{new InputFilterMinMax("0", PreferenceConnector.readString(context, "my_product_loyality_point", "0"))});
        }

        Log.e(FragPaymentScreenProduct.class.getSimpleName(), "productAllowLoyalityPoint === " + productAllowLoyalityPoint);

        img_product = (ImageView) rootView.findViewById(R.id.img_product);
        lblProductTitle.setText(ProductName);
        // Only the exact flag "0" disables the points field; any other value, including "null",
        // leaves it enabled.
        if (productAllowLoyalityPoint.trim().equals("0")) {
            lblMaxLoyalityPoint.setText("Loyalty points not allowed");
            txtUseLoyaltyPoint.setEnabled(false);
        } else {
            lblMaxLoyalityPoint.setText("Max allowed loyalty points : " + ProductMaxloyalityPoint);
        }


        // Set before the watchers are attached, so the initial value fires no watcher and the
        // labels are filled directly below.
        txtQty.setText("1");
        lblItems.setText("1" + " item");
        lblItemsAmount.setText("£" + productPrice);
        lblDiscount.setText("£" + String.valueOf(discountAmount));
        lbltotal.setText("£" + String.valueOf(totalAmount));
        lblLoyalityPoints.setText("Available Loyalty Points :" + String.valueOf(myLoyalityPoint));
        txtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as quantity 0, so the item amount shows 0 until a number
                // is typed.
                if (s.length() != 0) {
                    productQty = Double.parseDouble(String.valueOf(txtQty.getText()));
                } else {
                    productQty = 0;
                }

                // The discount stays as the points watcher last set it, e.g. price 10, quantity 3
                // and discount 2 give 28.
                totalAmount = (productAmout * productQty) - discountAmount;

                lblItems.setText(txtQty.getText() + " item");
                lblItemsAmount.setText("£" + (productAmout * productQty));
                lbltotal.setText("£" + String.valueOf(totalAmount));
                lblDiscount.setText("£" + String.valueOf(discountAmount));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtUseLoyaltyPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    // Example: with pointValue 100 and poundValue 1, entering 250 points gives a
                    // discount of 2.5.
                    discountAmount = (Double.parseDouble(String.valueOf(txtUseLoyaltyPoint.getText())) / pointValue) * poundValue;

                } else {
                    // Clearing the field writes "0" back, which runs this watcher again with a
                    // non-empty value and a discount of 0.
                    txtUseLoyaltyPoint.setText("0");
                    discountAmount = 0;

                }


                // Recomputed from the current quantity so both watchers leave the same total for
                // the same inputs.
                totalAmount = (productAmout * productQty) - discountAmount;

                lblItems.setText(txtQty.getText() + " item");
                lblItemsAmount.setText("£" + (productAmout * productQty));
                lbltotal.setText("£" + String.valueOf(totalAmount));
                lblDiscount.setText("£" + String.valueOf(discountAmount));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Spaces in the image URL are encoded as %20 before loading; if loading fails the app icon
        // is shown instead.
        Glide.with(context).load(productimage.replaceAll(" ", "%20")).error(R.mipmap.app_icon).into(img_product);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnconfirm:
                // Payment only starts when the agreement box is ticked.
                if (chkAgree.isChecked()) {

                    // The spinner stays up while the form loads and submits in the background, and
                    // MyWebViewClient dismisses it when the payment page starts.
                    customProgressDialog = new CustomProgressDialog(context, R.layout.custom_progess_dialog);
                    customProgressDialog.setCancelable(true);
                    customProgressDialog.show();

                    WebView webview = (WebView) rootView.findViewById(R.id.webview);
                    // Kept invisible so the user never sees the purchase form being filled and
                    // submitted.
                    webview.setVisibility(View.INVISIBLE);

                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setDomStorageEnabled(true);

                    // Exposes sendInvoiceId to page script under the name jsInterface, which is
                    // how strInvoiceId gets its value.
                    webview.addJavascriptInterface(new PaymentJavaScriptInterface(), "jsInterface");

                    webview.setWebViewClient(new MyWebViewClient(context, webview));
                    webview.loadUrl("https://shop-payments.example/purchase/index.php");

                } else {
                    GlobalData.showDialog(context, getResources().getString(R.string.select_Check), 16, "OK", "");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Watches page loads in the payment WebView: on the purchase page it fills and submits the
     * form, and on the payment page it shows the view and reacts to success or cancel redirects.
     */
    public class MyWebViewClient extends WebViewClient {
        private Context context;
        private WebView mWebView;

        public MyWebViewClient(Context context, WebView webView) {
            this.context = context;
            this.mWebView = webView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            System.out.println("ON Page Start " + url);

            // The success and cancel URLs also start with this prefix, so this block runs for them
            // too before the branches below hide the view again.
            if (url.startsWith("https://shop-payments.example/purchase/paypal.php")) {

                mWebView.setVisibility(View.VISIBLE);
                isWebViewShowing = true;

                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }

            }

            if (url.startsWith("https://shop-payments.example/purchase/paypal.php?action=success")) {

                mWebView.setVisibility(View.GONE);
                isWebViewShowing = false;

                showPaymentStatusDialog("success");

                // Waits 10000 ms before checking the payment; strInvoiceId is read when the
                // runnable runs, so it holds whatever the page last sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println(".....postDelayed...callCheckPaypalPaymentAPi..............");
                        callCheckPaypalPaymentAPi(strInvoiceId);

                    }
                }, 10000);

            } else if (url.startsWith("https://shop-payments.example/purchase/paypal.php?action=cancel")) {

                mWebView.setVisibility(View.GONE);
                isWebViewShowing = false;

                // Records "failed" as strPaymentStatus, so a later pending reply shows the message
                // for leaving the payment.
                showPaymentStatusDialog("failed");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        callCheckPaypalPaymentAPi(strInvoiceId);
                    }
                }, 10000);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println(url + "........url..............");
            // Fill in the purchase form on the page and submit it
            if (url.startsWith("https://shop-payments.example/purchase/index.php")) {

                // evaluateJavascript exists from KitKat (API 19); older versions run the same
                // scripts as javascript: URLs through loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // Calls the page's getInvoiceId function; its return value is ignored here,
                    // and the id reaches strInvoiceId through sendInvoiceId.
                    mWebView.evaluateJavascript("javascript:getInvoiceId();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    // Each value is placed inside single quotes as a string literal in a form
                    // field, in the order user, quantity, price, discount, points, net amount and
                    // product id.
                    mWebView.evaluateJavascript("javascript:document.getElementById('user_id').value ='" + PreferenceConnector.readString(context, "userid", "") + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    // Quantity is sent as typed, trimmed, while the amounts below are the doubles
                    // computed by the watchers.
                    mWebView.evaluateJavascript("javascript:document.getElementById('quantity').value ='" + txtQty.getText().toString().trim() + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    mWebView.evaluateJavascript("javascript:document.getElementById('actual_price').value ='" + String.valueOf(productAmout) + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    mWebView.evaluateJavascript("javascript:document.getElementById('discount').value ='" + String.valueOf(discountAmount) + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    mWebView.evaluateJavascript("javascript:document.getElementById('loyality_point').value ='" + txtUseLoyaltyPoint.getText() + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    mWebView.evaluateJavascript("javascript:document.getElementById('net_amount').value ='" + String.valueOf(totalAmount) + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });

                    mWebView.evaluateJavascript("javascript:document.getElementById('app_product_id').value ='" + String.valueOf(productId) + "';", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });


                    // The submit click is issued last, after every field assignment, so the form
                    // posts with all values set.
                    mWebView.evaluateJavascript("javascript:document.getElementById('submit_button').click();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });


                } else {
                    // Same sequence as the branch above, in the same order, for devices older than
                    // KitKat.
                    mWebView.loadUrl("javascript:getInvoiceId();");
                    mWebView.loadUrl("javascript:document.getElementById('user_id').value ='" + PreferenceConnector.readString(context, "userid", "") + "';");
                    mWebView.loadUrl("javascript:document.getElementById('quantity').value ='" + txtQty.getText().toString().trim() + "';");

                    mWebView.loadUrl("javascript:document.getElementById('actual_price').value ='" + String.valueOf(productAmout) + "';");
                    mWebView.loadUrl("javascript:document.getElementById('discount').value ='" + String.valueOf(discountAmount) + "';");
                    mWebView.loadUrl("javascript:document.getElementById('loyality_point').value ='" + txtUseLoyaltyPoint.getText() + "';");

                    mWebView.loadUrl("javascript:document.getElementById('net_amount').value ='" + String.valueOf(totalAmount) + "';");

                    mWebView.loadUrl("javascript:document.getElementById('app_product_id').value ='" + String.valueOf(productId) + "';");

                    mWebView.loadUrl("javascript:document.getElementById('submit_button').click();");

                }

            }

        }
    }

    public class PaymentJavaScriptInterface {
        @JavascriptInterface
        public void sendInvoiceId(String data) {
            System.out.println("Invoice Id ============= " + data);
            strInvoiceId = data;
        }
    }

    /**
     * Maps a status type to a message and image; an nImage of 0 means no image, which is passed as
     * false and a null drawable.
     */
    private void showPaymentStatusDialog(String strType) {
        Log.e("showPaymentStatusDialog", "strPaymentStatus === " + strPaymentStatus);

        String strMsg = "";
        int nImage = 0;

        switch (strType) {
            case "success":
                strMsg = context.getResources().getString(R.string.msg_getting_confirmation);
                nImage = 0;
                break;

            case "failed":
                strMsg = context.getResources().getString(R.string.msg_getting_confirmation_on_back);
                nImage = 0;
                break;

            case "pending":
                strMsg = context.getResources().getString(R.string.msg_payment_still_pending);
                // A pending reply after a cancellation uses the message for leaving the payment.
                if (strPaymentStatus.equals("failed")) {
                    strMsg = context.getResources().getString(R.string.msg_payment_still_pending_on_back);
                }
                nImage = R.drawable.img_failed;
                break;

            case "confirm":
                strMsg = context.getResources().getString(R.string.msg_payment_complete);
                nImage = R.drawable.img_payment_success;
                break;

            case "cancelPayment":
                strMsg = context.getResources().getString(R.string.msg_payment_still_pending_on_back);
                nImage = R.drawable.img_failed;
                break;

        }

        // Stored after the message is chosen, so the "pending" case above still sees the previous
        // type.
        strPaymentStatus = strType;

        AppDialogHelper.showPaymentDialog(context, strMsg, (nImage != 0), getResources().getString(R.string.go_to_home), nImage == 0 ? null : getResources().getDrawable(nImage), new PaymentDialogListener() {
            @Override
            public void onHomeBtnClick() {
                // Going home clears the flag so a later showCancelPaymentDialog call does nothing.
                isWebViewShowing = false;
                ((Activity) context).onBackPressed();
            }
        });

    }

    /**
     * Builds the check request from the invoice id; double quotes are stripped because a value
     * from evaluateJavascript comes back as a JSON string, e.g. "\"123\"" becomes 123.
     */
    private void callCheckPaypalPaymentAPi(String strInvoiceID) {
        String url = "checkPaypalPayment.php?&invoice=" + strInvoiceID.replace("\"", "") + "&type=product";

        // Sends a GET with no parameters and passes this fragment as the WebServiceListener.
        new WebService(context, "", url, new HashMap<String, String>(), this, "GET", false);
    }

    @Override
    public void onWebServiceActionComplete(String jsonresponse, String url) {

        System.out.println(jsonresponse + ".........jsonresponse....." + url);
        Log.e("response", jsonresponse + ".........jsonresponse....." + url);

        // Closes the current status dialog first, even when isResultShow is false.
        AppDialogHelper.dismissPaymentDialog();

        if (isResultShow) {
            try {
                JSONObject object = new JSONObject(jsonresponse);
                // The reply must contain "status", since getString throws JSONException otherwise
                // and no dialog is shown.
                object.getString("status");
                String msg = object.getString("msg");
                Log.e("response", "msg === " + msg);

                // Any msg other than payment_complete, including an error text, is shown as
                // pending.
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

    /**
     * Runs the given script and stores its string result as strInvoiceId; before KitKat it does
     * nothing.
     */
    public void getInvoiceId(WebView webView, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(value, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    strInvoiceId = s;
                }
            });
        }
    }

    /**
     * Blocks every later check result from showing a dialog and closes the current one.
     */
    public void dismissDialog() {
        isResultShow = false;
        AppDialogHelper.dismissPaymentDialog();
    }

    /**
     * Asks the user to confirm leaving the payment while the page is visible; choosing yes shows
     * the failed dialog and checks the payment ten seconds later.
     */
    public void showCancelPaymentDialog() {

        if (isWebViewShowing) {
            Log.e(FragPaymentScreenProduct.class.getSimpleName(), "strInvoiceId === " + strInvoiceId);
            AppDialogHelper.showDialogWithTwoButton(context, context.getResources().getString(R.string.alert_string), context.getResources().getString(R.string.sure_to_cancel_payment), context.getResources().getString(R.string.btn_str_no), context.getResources().getString(R.string.btn_str_yes), ContextCompat.getColor(context, R.color.colorBlue), ContextCompat.getColor(context, R.color.colorBlue), new TwoButtonAlertDialogListener() {
                @Override
                public void onYesBtnClick() {

                    showPaymentStatusDialog("failed");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the invoice id known when the delay ends, the same as the
                            // redirect branches in MyWebViewClient.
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

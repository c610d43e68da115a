/*
 * Shows the list of products a user can buy, loaded once per fragment instance from a GET request
 * keyed by the stored user id. onActivityCreated sets the title and back button and sends the
 * request if the device is online. onWebServiceActionComplete parses the JSON reply into seven
 * parallel lists and stores the user's loyalty points and the points-to-pound rates in
 * preferences. It then calls loadList, which binds the lists to the list view. AddProduct wraps a
 * given key-value map in a bundle and opens the payment fragment through the host activity.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevik.adapter.ProductListAdapter;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Products extends Fragment implements WebServiceListener {

    private Context context;
    private View view = null;
    private ListView listBuyCredit;
    private boolean mAlreadyLoaded = false;

    private GlobalData gd;


    /**
     * Parallel lists: index i in each list holds one field of the i-th product. They are appended
     * together in one loop and are handed to the adapter together.
     */
    private List<String> lstId = new ArrayList<>();
    private List<String> lstProducts = new ArrayList<>();
    private List<String> lstLoyalPoints = new ArrayList<>();
    private List<String> lstPrice = new ArrayList<>();
    private List<String> lstQty = new ArrayList<>();
    private List<String> lstImages = new ArrayList<>();
    private List<String> lstMaxLoyalty = new ArrayList<>();

    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public static final String TAG_DATA = "data";
    public static final String TAG_ID = "id";
    public static final String TAG_AVAIL_POINTS = "user_loyality_point";
    public static final String TAG_LOYALTY_LIMIT = "loyality_limit";
    public static final String TAG_JSON_STATUS = "status";
    public static final String TAG_CREDITS = "credits";
    public static final String TAG_CREDITS_AMT = "credits_amt";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_products, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only once per instance, a restored one included. Later calls keep the list that
        // is already shown.
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
        } else {
            return;
        }
        context = getActivity();
        view = getView();
        gd = new GlobalData(context);

        listBuyCredit = (ListView) view.findViewById(R.id.listbuycredit);

        TextView txt = (TextView) view.findViewById(R.id.txttitle);
        txt.setText("PRODUCT LIST");

        ImageView imgShowMenu = (ImageView) view.findViewById(R.id.imgshowmenu);
        // The menu image acts as a back button and passes to the host activity's back handling.
        // The cast assumes the host is ActivityMain.
        imgShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).onBackPressed();
            }
        });

        if (gd.isConnectingToInternet()) {

            // The user id is read from preferences with an empty default and sent as a query
            // parameter, so the request is still sent when no id is stored.
            String strAppendUrl = "getAppProductlist.php?" + "user_id="
                    + PreferenceConnector.readString(context, "userid", "");

            Log.v("this is requst", strAppendUrl);
            // The post map is empty because the id travels in the URL of this GET request.
            callWebService(strAppendUrl, new HashMap<String, String>());

        } else {
            // When offline, only a toast is shown. mAlreadyLoaded is already true at this point,
            // so a later onActivityCreated on this instance does not try again.
            GlobalData.showToast(getResources().getString(R.string.error_internet), context);
        }
    }

    public void loadList() {
        // An empty product list shows a toast instead of an adapter. This includes the case of a
        // failed or non-success reply.
        if (lstProducts.size() == 0) {
            GlobalData.showToast("No item to show", context);
        } else {
            ProductListAdapter adapter = new ProductListAdapter(Frag_Products.this, getActivity(), lstProducts, lstPrice,
                    lstId, lstImages, lstLoyalPoints, lstQty, lstMaxLoyalty);
            listBuyCredit.setAdapter(adapter);
        }
    }

    /*
     * WEB SERVICE CALLING PART
     */
    private void callWebService(final String strUrl, HashMap<String, String> hmPostData) {

        // calling web service and getting result
        new WebService(context, "", strUrl, hmPostData, this, "GET");

    }

    @Override
    public void onWebServiceActionComplete(String jsonResult, String url) {
        System.out.println(jsonResult + "......67...jsonresponse....." + url);

        Log.e("result -------> ", jsonResult);
        String strMsg = "";
        try {
            // Creating JSONObject from String
            JSONObject jsonObj = new JSONObject(jsonResult);
            // msg, status and user_loyality_point are read before the status check. If any of them
            // is missing, JSONException skips all parsing, and strMsg keeps only what was read
            // before the throw.
            strMsg = jsonObj.getString(TAG_MSG);
            String strStatus = jsonObj.getString(TAG_JSON_STATUS);
            String AvailPoint = jsonObj.getString(TAG_AVAIL_POINTS);

            if (strStatus.equals("success")) {
                // Each array element adds one entry to every list, in the same field order.
                JSONArray productArray = jsonObj.getJSONArray(TAG_DATA);
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject json = productArray.getJSONObject(i);

                    lstId.add(json.getString("app_product_id"));
                    lstProducts.add(json.getString("product_name"));
                    lstLoyalPoints.add(json.getString("allow_loyality_points"));
                    lstPrice.add(json.getString("product_price"));
                    lstQty.add(json.getString("product_quantity"));
                    lstImages.add(json.getString("product_image"));
                    lstMaxLoyalty.add(json.getString("max_loyality_points"));
                }
                // The loyalty limit is read as a string and parsed again. This works whether the
                // server sends a JSON object or a string that contains one.
                JSONObject loyaltyLimitJson = new JSONObject(jsonObj.getString(TAG_LOYALTY_LIMIT));

                // These three preferences are written only on a success reply and only after all
                // products have parsed. A parse error therefore leaves the previously stored
                // values.
                PreferenceConnector.writeString(context, "my_product_loyality_point", AvailPoint);
                PreferenceConnector.writeString(context, "product_point_for_pound", loyaltyLimitJson.getString("points"));
                PreferenceConnector.writeString(context, "product_pound_for_point", loyaltyLimitJson.getString("pound_value"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any message that was read is shown, success or not. loadList runs even after a parse
        // error, which shows the empty-list toast if nothing was added.
        if (!strMsg.equals("")) {
            GlobalData.showToast(strMsg, context);
        }
        loadList();

    }

    public void AddProduct(HashMap hmMkeyValue) {
        Bundle mBundle = new Bundle();
        // HashMap is Serializable, so the map can be stored in the new fragment's arguments under
        // the key "hashmap".
        mBundle.putSerializable("hashmap", hmMkeyValue);
        FragPaymentScreenProduct frag = new FragPaymentScreenProduct();
        frag.setArguments(mBundle);
        switchFragment(frag, "FragProductPaymentScreen");
    }

    private void switchFragment(Fragment fragment, String TAG) {
        // Navigation is skipped when the fragment is detached. context is set only in
        // onActivityCreated, so before that it is null, the instanceof test fails and nothing
        // happens.
        if (getActivity() == null) {
            return;
        }
        if (context instanceof ActivityMain) {
            ActivityMain mainActivity = (ActivityMain) context;
            mainActivity.switchContent(fragment, TAG);
        }
    }
}

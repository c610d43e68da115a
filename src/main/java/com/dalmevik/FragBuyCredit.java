/*
 * Lists purchasable credit plans fetched from the server and passes a chosen plan on to the
 * payment screen. onActivityCreated runs once per instance: it sets the header and requests the
 * plan list for the stored user id. The reply is parsed into parallel lists, which loadList hands
 * to BuyCreditAdapter along with this fragment and the loyalty map. The public AddCredit wraps a
 * map in a Bundle for FragPaymentScreen and swaps it in through ActivityMain.switchContent.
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

import com.dalmevik.adapter.BuyCreditAdapter;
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

public class FragBuyCredit extends Fragment implements WebServiceListener {

    private Context aiContext;
    private GlobalData gd;
    private View aiView = null;
    private ListView listBuyCredit;
    private boolean mAlreadyLoaded = false;
    /**
     * These are parallel lists indexed by plan position. Each Active plan appends one entry to
     * every list the parsing loop fills, so index i refers to the same plan in each of them.
     */
    private List<String> lstCreditToAdd = new ArrayList<>();
    private List<String> lstCreditPrice = new ArrayList<>();
    private List<String> lstId = new ArrayList<>();
    private List<String> lstIsUnlimited = new ArrayList<>();
    private List<String> LstLoyalityLimit=new ArrayList<>();
    private List<String> LstMaxLoyalityPoint=new ArrayList<>();
    private List<String> LstAllowLoyalityPoint=new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is cached on the instance, so the layout is built once and the same
        // view is returned when the fragment's view is requested again.
        if (aiView == null) {
            aiView = inflater
                    .inflate(R.layout.frag_buycredit, container, false);
        }
        return aiView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading runs once per instance, a restored one included. mAlreadyLoaded stops a
        // returning fragment from fetching again and appending duplicate rows to the lists.
            if (!mAlreadyLoaded) {
                mAlreadyLoaded = true;
                // Load data here
                aiContext = getActivity();
                aiView = getView();
                gd = new GlobalData(aiContext);
                listBuyCredit = (ListView) aiView.findViewById(R.id.listbuycredit);

                TextView txttitle = (TextView) aiView.findViewById(R.id.txttitle);
                txttitle.setText("BUY");
                ImageView imageshowmenu = (ImageView) aiView.findViewById(R.id.imgshowmenu);
                imageshowmenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityMain) getActivity()).onBackPressed();
                    }
                });
                if (gd.isConnectingToInternet()) {

                    // The user id travels in the query string, and the parameter map stays empty
                    // because the request is a GET.
                    String strGetPlanList = "getPlanList.php?user_id="+
                            PreferenceConnector.readString(aiContext, "userid","");
                    HashMap<String, String> paramsHash = new HashMap<>();
                    callWebService(strGetPlanList, paramsHash);


                    System.out.print("this is my request"+strGetPlanList);
                }
                else {
                    GlobalData.showToast(getResources().getString(R.string.error_internet), aiContext);
                }
            }

    }

    public void loadList() {
        // With no parsed plans the user sees a "No item to show" toast and the list gets no
        // adapter; otherwise one adapter is built over all the lists.
        if (lstCreditToAdd.size() == 0) {
            GlobalData.showToast("No item to show", aiContext);
        } else {
            BuyCreditAdapter adapter = new BuyCreditAdapter(this, getActivity(),
                    lstCreditToAdd, lstCreditPrice,
                    lstId, lstIsUnlimited, loyalityDataHash,LstMaxLoyalityPoint,LstAllowLoyalityPoint);
            listBuyCredit.setAdapter(adapter);
        }
    }

    // web service call
    private void callWebService(String action, HashMap<String, String> paramsHash) {
        new WebService(aiContext, "", action, paramsHash, this, "GET");
    }

    /**
     * TAG_JSON_STATUS and TAG_STATUS share the key "status": the first is read on the top-level
     * reply and the second on each plan object.
     */
    public static final String TAG_JSON_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public static final String TAG_DATA = "data";

    public static final String TAG_ID = "id";
    public static final String TAG_CREDITS = "credits";
    public static final String TAG_CREDITS_AMT = "credits_amt";
    public static final String TAG_STATUS = "status";
    public static final String TAG_LOGIN_USER_LOYALITY_POINT = "user_loyality_point";


    @Override
    public void onWebServiceActionComplete(String jsonresponse, String requestcode) {
        System.out.println(requestcode + "......67...jsonresponse....." + jsonresponse);
        Log.e(FragBuyCredit.class.getSimpleName(), requestcode + "......67...jsonresponse....." + jsonresponse);
        String status = "";
        String msg = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonresponse);
            status = jsonObj.getString(TAG_JSON_STATUS);
            msg = jsonObj.getString(TAG_MSG);

            // Plans and loyalty values are parsed only when the reply status is "success".
            if (status.equals("success")) {
                JSONArray responceArray = jsonObj.getJSONArray(TAG_DATA);
                for (int i = 0; i < responceArray.length(); i++) {
                    JSONObject planJson = responceArray.getJSONObject(i);

                    String credit = planJson.getString(TAG_CREDITS);
                    String creditsPrice = planJson.getString(TAG_CREDITS_AMT);
                    String State = planJson.getString(TAG_STATUS);

                    // Plans whose status is not "Active" are skipped in every list at once, which
                    // keeps the lists aligned by index.
                    if (State.equals("Active")) {
                        lstId.add(planJson.getString(TAG_ID));
                        lstIsUnlimited.add(planJson.getString("is_unlimited"));
                        LstMaxLoyalityPoint.add(planJson.getString("max_loyality_point"));
                        LstAllowLoyalityPoint.add(planJson.getString("allow_loyality_point"));
                        // Example: a plan with credits "30" shows as "30" when is_unlimited is
                        // "1", and as "30 minutes" otherwise.
                        if (planJson.getString("is_unlimited").equals("1")) {
                            lstCreditToAdd.add(credit);
                        } else {
                            lstCreditToAdd.add(credit + " minutes");
                        }
                        // The price is prefixed with a pound sign, so a credits_amt of "10" is
                        // shown as "£10".
                        lstCreditPrice.add("£" + creditsPrice);

                    }

                }
                // save loyalty data
                String[] loyalityKeys = new String[]{"loyality_limit","user_loyality_point"};
                // The two loyalty values come from the top level of the reply, not from the
                // individual plans.
                String[] loyalityValues = new String[]{jsonObj.getString("loyality_limit"),jsonObj.getString(TAG_LOGIN_USER_LOYALITY_POINT)};
                // The map is rebuilt on each successful reply, holding exactly the two keys listed
                // above.
                loyalityDataHash = new HashMap<>();
                for (int i = 0; i < loyalityKeys.length; i++)
                    loyalityDataHash.put(loyalityKeys[i], loyalityValues[i]);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure before msg is read leaves it empty, and then no toast shows here.
        if (!msg.equals("")) {
            GlobalData.showToast(msg, aiContext);
        }
        // loadList runs after every reply, so a failed or empty reply ends with the "No item to
        // show" toast.
        loadList();

    }

    /**
     * The map is placed in a Bundle under "userLoyalityData" and given to a new FragPaymentScreen
     * as its arguments.
     */
    public void AddCredit(HashMap HashAddCreditData) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("userLoyalityData", HashAddCreditData);

        FragPaymentScreen aiTab = new FragPaymentScreen();
        aiTab.setArguments(bundle);

        switchFragment(aiTab, "FragPaymentScreen");
    }

    /**
     * This stays null until a successful plan-list reply has been parsed.
     */
    HashMap<String, String> loyalityDataHash;
    private void switchFragment(Fragment fragment, String TAGMSG) {
        // Once the fragment is detached there is no activity to switch in, so the call does
        // nothing.
        if (getActivity() == null)
            return;
        // The fragment is swapped only when the host is ActivityMain, which owns switchContent.
        if (aiContext instanceof ActivityMain) {
            ActivityMain gm = (ActivityMain) aiContext;
            gm.switchContent(fragment, TAGMSG);
        }

    }


}

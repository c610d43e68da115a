/*
 * Holds the usage-graph screen: it inflates frag_usagegraph once, and on first activity creation
 * stores the activity as context together with a GlobalData. onClick reads the view id but
 * branches on nothing. callWebService would post today's date as current_date to a method name
 * appended to the API base URL, and replies are only printed.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class FragUsageGraph extends Fragment implements View.OnClickListener, WebServiceListener {

    GlobalData globalData;
    Context context;
    private View rootView = null;
    /**
     * Keeps setup to a single run per fragment object.
     */
    boolean mAlreadyLoaded = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            // Inflated once; a recreated view reuses the same View object.
            rootView = inflater.inflate(R.layout.frag_usagegraph, container, false);
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs once per fragment object, a restored one included.
        if (!this.mAlreadyLoaded) {
            this.mAlreadyLoaded = true;
            context = getActivity();
            rootView = getView();
            globalData = new GlobalData(context);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void callWebService(String strmethodname) {
        Calendar c = Calendar.getInstance();
        // Locale.ENGLISH keeps the digits ASCII whatever the device language; the pattern gives a
        // four-digit year, then a two-digit month and day joined by hyphens.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formattedDate = dateformat.format(c.getTime());
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("current_date", formattedDate);
        // Unlike FragSpendCredit, which passes a bare script name, the full base URL is put in
        // front of the name here before it reaches WebService.
        strmethodname = "https://sample-salon.example/Api/" + strmethodname;
        new WebService(context, "", strmethodname, nameValuePairs, this, "POST");
    }

    public void onWebServiceActionComplete(String result, String url) {
        // The reply is only printed; no view is updated.
        System.out.println(result + ".........jsonresponse....." + url);
    }
}

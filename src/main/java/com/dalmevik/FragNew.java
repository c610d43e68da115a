/*
 * Sends one POST request carrying today's date when the fragment's activity is first created, and
 * prints the answer to standard output. callWebService builds the parameter map, and WebService
 * calls onWebServiceActionComplete back with the result.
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

public class FragNew extends Fragment implements View.OnClickListener,WebServiceListener {

    Context aiContext;
    GlobalData gd;

    private View aiView = null;
    boolean mAlreadyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (aiView == null) {
            aiView = inflater.inflate(R.layout.frag_new, container, false);
        }
        return aiView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;

            aiContext = getActivity();
            aiView = getView();

            gd = new GlobalData(aiContext);

            callWebService("");

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    private void callWebService(String serviceAction) {

        Calendar calendar = Calendar.getInstance();
        // An English locale keeps the yyyy-MM-dd date in plain ASCII digits, whatever the device
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


        String strCurrentdate = simpleDateFormat.format(calendar.getTime());

        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("current_date",strCurrentdate);


        // The action is appended to the base path. onActivityCreated passes an empty action, so
        // the request goes to the base path itself.
        new WebService(aiContext, "", "https://salon.example/Api/" + serviceAction, userInfo, this, "POST");
    }

    @Override
    public void onWebServiceActionComplete(String jsonResponse, String url) {
        System.out.println(jsonResponse + ".........jsonresponse....." + url);


    }
}

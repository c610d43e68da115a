/*
 * Shows a share screen and, the first time its activity is created without saved state, passes a
 * fixed salon message straight to GlobalData.ShareText. Tapping anywhere on the root view passes
 * the same message again. onCreateView inflates the layout once and keeps it in rootView, while
 * onActivityCreated sets the title and makes the menu icon call the activity's onBackPressed. The
 * web-service callback only prints what it receives, and nothing in this class sends a request.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.WebServiceListener;

public class FragShare extends Fragment implements WebServiceListener {

    GlobalData globalData;
    Context context;
    private View rootView = null;
    /**
     * Set on the first setup so that a fragment coming back from the back stack, with its activity
     * created again, does not share a second time.
     */
    boolean mAlreadyLoaded = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated view is kept in rootView and returned again when the view is recreated, so
        // the listeners set in onActivityCreated stay on it.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_share, container, false);
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Both conditions must hold: a fragment rebuilt from saved state skips everything below,
        // including the automatic share, the title and both listeners.
        if (savedInstanceState == null && !this.mAlreadyLoaded) {
            this.mAlreadyLoaded = true;
            context = getActivity();
            rootView = getView();
            globalData = new GlobalData(context);
            String content="Sample Salon – www.sample-salon.example \n\nWE LOOK FORWARD TO WELCOMING YOU TO SAMPLE SALON SOON! \n\n1 Example Road, Exampletown AB1 2CD";
            // The share starts at once, before the user taps anything.
            GlobalData.ShareText(context,content);
            // The listener sits on the root view, so a tap on any part of the screen that no child
            // consumes shares again.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content="Sample Salon – www.sample-salon.example \n\nWE LOOK FORWARD TO WELCOMING YOU TO SAMPLE SALON SOON! \n\n1 Example Road, Exampletown AB1 2CD";
                    GlobalData.ShareText(context,content);
                }
            });
            ((TextView) rootView.findViewById(R.id.txttitle)).setText("Share");

            ((ImageView) rootView.findViewById(R.id.imgshowmenu)).setOnClickListener(new View.OnClickListener() {
                // The cast throws ClassCastException if this fragment is hosted by any activity
                // other than ActivityMain.
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).onBackPressed();
                }
            });
        }
    }

    @Override
    public void onWebServiceActionComplete(String jsonresponse, String servicename) {

        // Only logs the response and service name; the screen does not change.
        System.out.println(jsonresponse + ".........jsonresponse....." + servicename);
    }
}

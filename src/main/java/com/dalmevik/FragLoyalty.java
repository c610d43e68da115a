/*
 * Shows the user's loyalty balance and progress toward the loyalty limit. On first activity
 * creation it sends one GET request for the stored user id if the device is online, and WebService
 * calls onWebServiceActionComplete with the answer. That callback writes the balance and the
 * counter/limit text. It then starts a worker thread that steps the progress bar up to the
 * computed percentage, posting each step through a Handler.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragLoyalty extends Fragment implements WebServiceListener {

    Context aiContext;

    GlobalData gd;

    private View aiView = null;

    boolean mAlreadyLoaded = false;
    ProgressBar pBar;
    TextView tv;
    /**
     * Next value the animation will set. The worker thread advances it and no shown code resets
     * it.
     */
    int pStatus = 0;
    /**
     * Created along with the fragment, so it posts to the looper of the creating thread. The
     * worker thread uses it so pBar is touched on that thread rather than its own.
     */
    private Handler handler = new Handler();

    /**
     * Keys read from the JSON answer to the loyalty status request.
     */
    public static final String TAG_DATA = "data", TAG_STATUS = "status", TAG_LOYALTYPOINTS = "loyaltyPoints", TAG_LOYALTYLIMIT = "loyaltyLimit",
            TAG_SESSIONCOUNTER = "sessionCounter", TAG_MSG = "msg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (aiView == null) {
            aiView = inflater.inflate(R.layout.frag_loyalty, container, false);
        }

        return aiView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once per instance, a restored one included, so the request is not repeated
        // when the view is reattached.
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;

            aiContext = getActivity();
            aiView = getView();

            gd = new GlobalData(aiContext);

            TextView textview = (TextView) aiView.findViewById(R.id.txttitle);
            textview.setText("LOYALTY POINTS");

            ImageView imageView = (ImageView) aiView.findViewById(R.id.imgshowmenu);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).onBackPressed();
                }
            });

            tv = (TextView) aiView.findViewById(R.id.textView1);
            pBar = (ProgressBar) aiView.findViewById(R.id.progressBar1);

            GlobalData globalData = new GlobalData(aiContext);
            // When offline, only a toast is shown and no request is sent, so the screen keeps its
            // layout defaults.
            if (globalData.isConnectingToInternet()) {

                // The user id saved at login goes into the query string. The empty map means this
                // GET carries no extra parameters.
                String strGetstatus = "getLoyaltyPointStatusApi.php" + "?user_id=" + PreferenceConnector.readString(aiContext, "userid", "");
                HashMap<String, String> hashMap = new HashMap<>();
                callWebService(strGetstatus, hashMap);
            } else {
                GlobalData.showToast("Please check your internet connection.", aiContext);
            }
        }
    }

    private void callWebService(String URL, HashMap<String, String> userInfo) {
        new WebService(aiContext, "", URL, userInfo, this, "GET");
    }

    @Override
    public void onWebServiceActionComplete(String jsonresult, String url) {
        System.out.println(jsonresult + "....=========================.......jsoresult.............." + url);
        JSONObject json;

        // Only answers to the loyalty status request are handled; any other URL is ignored.
        if (url.contains("getLoyaltyPointStatusApi.php")) {

            try {
                json = new JSONObject(jsonresult);
                String status = json.getString(TAG_STATUS);

                if (status.equals("success")) {
                    JSONArray data = json.getJSONArray(TAG_DATA);
                    if (data.length() > 0) {

                        // The first element is read as text and parsed again as an object, and any
                        // further elements are ignored. An empty array leaves the screen
                        // unchanged.
                        JSONObject loyaltyJsonobj = new JSONObject(data.getString(0));

                        String loyaltylimit = loyaltyJsonobj.getString(TAG_LOYALTYLIMIT);
                        String loyaltypoints = loyaltyJsonobj.getString(TAG_LOYALTYPOINTS);
                        String sessioncounter = loyaltyJsonobj.getString(TAG_SESSIONCOUNTER);

                        ((TextView) aiView.findViewById(R.id.points)).setText("BALANCE : " + loyaltypoints);

                        pBar.setMax(100);
                        tv.setText("Progress  \n\n" + sessioncounter + "/" + loyaltylimit);

                        // A limit that is empty or "0" skips the animation, which would otherwise
                        // divide by zero.
                        if (loyaltylimit.length() > 0 && !loyaltylimit.equals("0")) {

                            float sessCount = Float.parseFloat(sessioncounter);

                            // Percentage truncated to whole numbers before dividing by the limit
                            final int targetProgress = (int) (sessCount * 100) / Integer.parseInt(loyaltylimit);

                            // With a counter of 3 and a limit of 8, the target is 300 / 8 = 37.
                            // The thread then posts 0 to 37, which is 38 steps 50 ms apart, about
                            // 1.9 seconds.
                            new Thread(new Runnable() {
                                public void run() {
                                    // The loop includes targetProgress itself, so the bar ends
                                    // exactly on it. step copies pStatus because the posted
                                    // Runnable runs later, after pStatus may have moved on.
                                    while (pStatus <= targetProgress) {
                                        final int step = pStatus;
                                        handler.post(new Runnable() {
                                            public void run() {
                                                pBar.setProgress(step);
                                            }
                                        });
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        pStatus++;
                                    }
                                }
                            }).start();

                        }


                    }
                } else {
                    // Any status other than success shows the server's msg text. If the msg key is
                    // missing, handling falls into the JSONException branch below.
                    GlobalData.showToast(json.getString(TAG_MSG), aiContext);
                }
            } catch (JSONException e) {
                // A malformed body or a missing key ends handling here with the generic
                // server-error toast, after any text that was already set.
                GlobalData.showToast(aiContext.getResources().getString(R.string.error_server), aiContext);
            } catch (NumberFormatException e) {
                // a counter that is no number, or a limit that is no whole number, leaves the bar still
                // as a limit of 0 does
                e.printStackTrace();
            }

        }

    }
}

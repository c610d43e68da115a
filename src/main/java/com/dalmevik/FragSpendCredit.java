/*
 * Fetches and shows the signed-in user's barcode image. On first setup it raises the window
 * brightness to full and hides the image and code text. If the device is online, it posts the
 * stored "userid" to getBarcodeImage.php with this fragment as listener; offline, it shows the
 * error_internet toast instead. onWebServiceActionComplete reads the reply, toasts any msg, and
 * either loads the image URL with Picasso or shows no_image, hiding the progress bar on every
 * path. onDestroyView puts the brightness back, so the override lasts only while this view exists.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragSpendCredit extends Fragment implements WebServiceListener {

    private View rootView = null;
    /**
     * Unlike FragShare, setup also runs for a fragment rebuilt from saved state, so the barcode
     * request is made in that case too.
     */
    private boolean mAlreadyLoaded = false;
    private Context context;
    private GlobalData globalData;
    /**
     * Keys read from the getBarcodeImage.php reply.
     */
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    public static final String TAG_DATA = "data";
    public static final String TAG_BARCODE_ID = "barcode_id";
    public static final String TAG_BARCODE_IMAGE = "barcode_image";

    private ImageView  imgBarcode;
    private TextView txtCode;
    private ProgressBar progressBar;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spendcredit, container,
                    false);
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!this.mAlreadyLoaded) {
            this.mAlreadyLoaded = true;
            context = getActivity();
            rootView = getView();
            globalData = new GlobalData(context);

            // The brightness override is set on the activity's window, not the fragment, and is
            // reset when this screen's view goes.
            WindowManager.LayoutParams lp = getActivity().getWindow()
                    .getAttributes();
            // 1.0f is the top of the 0 to 1 brightness scale.
            lp.screenBrightness = 1.0f;
            getActivity().getWindow().setAttributes(lp);

            imgBarcode = (ImageView) rootView.findViewById(R.id.img_barcode);
            txtCode = (TextView) rootView.findViewById(R.id.txt_code);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

            // INVISIBLE keeps the image's space in the layout while the request runs, whereas the
            // code text is removed with GONE and is not shown again in this class.
            imgBarcode.setVisibility(View.INVISIBLE);
            txtCode.setVisibility(View.GONE);

            ((TextView) rootView.findViewById(R.id.txttitle))
                    .setText("BARCODE");

            ((ImageView) rootView.findViewById(R.id.imgshowmenu))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((ActivityMain) getActivity()).onBackPressed();
                        }
                    });
            // With no connection, no request is sent, so onWebServiceActionComplete never runs and
            // the progress bar stays visible.
            if (globalData.isConnectingToInternet()) {
                // tag and values are parallel arrays: tag[i] is sent with values[i]. A new
                // parameter must go into both at the same index, or the loop throws
                // ArrayIndexOutOfBoundsException.
                String[] tag = {"user_id"};
                // If no user id is stored, the empty default is still sent as user_id.
                String[] values = {PreferenceConnector.readString(context, "userid", "")};

                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                for (int i = 0; i < tag.length; i++) {
                    System.out.println(tag[i] + "......." + values[i]);
                    nameValuePairs.put(tag[i], values[i]);
                }
                callWebService("getBarcodeImage.php", nameValuePairs);
            } else {
                String msg = getResources().getString(R.string.error_internet);
                GlobalData.showToast(msg, context);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getActivity().getWindow().setAttributes(lp);
    }

    private void callWebService(String strmethodname,
                                HashMap<String, String> params) {
        // The response comes back through onWebServiceActionComplete on this fragment.
        new WebService(context, "", strmethodname, params, this, "POST");

    }

    public void onWebServiceActionComplete(String result, String url) {


        System.out.println(result
                + ".........jsonresponse....." + url);

        Log.e("result ", "======= " + result);

        // Both start empty, so any failed parse or unrecognised reply falls through to the
        // no_image branch.
        String barcode_image = "", msg = "";
        // A reply from any other URL is not parsed, yet it still gets no_image and the progress
        // bar is hidden.
        if (url.contains("getBarcodeImage.php")) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(result);
                String status = jobj.getString(TAG_STATUS);
                msg = jobj.getString(TAG_MSG);

                if (status.equals("success")) {
                    // Only the first element of data is used. It is read as a string and parsed
                    // again, which works whether the element is a nested object or a JSON string.
                    JSONArray dataArray = jobj.getJSONArray(TAG_DATA);
                    if (dataArray.length() > 0) {
                        JSONObject objdata = new JSONObject(dataArray.getString(0));
                        // The barcode id is read and discarded, but getString throws if the key is
                        // missing, so such a reply ends with no image even when barcode_image is
                        // present.
                        objdata.getString(TAG_BARCODE_ID);
                        barcode_image = objdata.getString(TAG_BARCODE_IMAGE);
                    }
                }

            } catch (JSONException e) {
                // If the exception comes after msg was read, for example with status "success" but
                // no data array, msg is still toasted below and no_image is shown.
                e.printStackTrace();
            }
        }

        if (!msg.equals("")) {
            GlobalData.showToast(msg, context);
        }

        // Empty means failure, no data, or a parse error, and the bundled no_image drawable is
        // shown.
        if (barcode_image.equals("")) {
            imgBarcode.setImageResource(R.drawable.no_image);
            progressBar.setVisibility(View.GONE);
        } else {
            // If the load fails, Picasso puts app_icon in the view, and both callbacks hide the
            // progress bar, so it never stays spinning once a URL is given.
            Picasso.with(context).load(barcode_image)
                    .error(R.mipmap.app_icon)
                    .into(imgBarcode, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // The image view is made visible on both branches, whatever it now holds.
        imgBarcode.setVisibility(View.VISIBLE);
    }

}

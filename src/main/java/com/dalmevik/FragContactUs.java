/*
 * Shows contact options, each of which opens another app through an Intent: a map view of a fixed
 * location, a phone call to SalonDetail.CONTACT_NO, or a prefilled email. onActivityCreated wires
 * the header back button and the three option buttons once per instance. The call option goes
 * through isPermissionGranted. When the CALL_PHONE permission is missing, it asks for it with
 * request code 1, and onRequestPermissionsResult places the call only if the permission is then
 * granted.
 */
package com.dalmevik;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.commonutility.GlobalData;

public class FragContactUs extends Fragment {

    Context aiContext;
    GlobalData gd;

    private View aiView = null;
    boolean mAlreadyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is cached on the instance and reused whenever the view is requested
        // again.
        if (aiView == null) {
            aiView = inflater.inflate(R.layout.frag_contactus, container,
                    false);
        }
        return aiView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up once per instance, a restored one included, so click listeners are not
        // attached again.
            if (!mAlreadyLoaded) {
                mAlreadyLoaded = true;
                // Load data here
                aiContext = getActivity();
                aiView = getView();
                gd = new GlobalData(aiContext);

                TextView txttitle = (TextView) aiView.findViewById(R.id.txttitle);
                txttitle.setText("CONTACT US");
                ImageView imageshowmenu = (ImageView) aiView.findViewById(R.id.imgshowmenu);
                imageshowmenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityMain) getActivity()).onBackPressed();
                    }
                });


                LinearLayout ContactUs_btnLocation = (LinearLayout) aiView.findViewById(R.id.ContactUs_btnLocation);
                ContactUs_btnLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates are parsed from fixed string literals.
                        double lat = (Double.parseDouble("51.5000000"));
                        double lng = (Double.parseDouble("-0.1000000"));

                        String aiLbl = getResources().getString(R.string.address);
                        // The URI takes the form geo:lat,lng?q=<encoded "lat,lng(label)">&z=16.
                        // Uri.encode escapes the commas, spaces and parentheses so they stay
                        // inside the q value, and z sets the map zoom.
                        String uriBegin = "geo:" + lat + "," + lng;
                        String query = lat + "," + lng + "(" + aiLbl + ")";
                        String encodedQuery = Uri.encode(query);
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                });

                LinearLayout ContactUs_btnFB = (LinearLayout) aiView.findViewById(R.id.ContactUs_btnFB);
                ContactUs_btnFB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call is placed now only if the permission is already held; otherwise
                        // it waits for the permission result.
                        if(isPermissionGranted()){
                            performCall();
                        }
                    }
                });

                LinearLayout ContactUs_btnEmail = (LinearLayout) aiView.findViewById(R.id.ContactUs_btnEmail);
                ContactUs_btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SENDTO with mailto data limits the handlers to email apps; the
                        // subject is the app name and the body is fixed text.
                        Intent emailintent = new Intent(android.content.Intent.ACTION_SENDTO);
                        emailintent.setData(Uri.fromParts("mailto", "info@sunsalon.example", null));
                        emailintent.putExtra(Intent.EXTRA_SUBJECT, aiContext.getResources().getString(R.string.app_name));
                        emailintent.putExtra(Intent.EXTRA_TEXT, "The Sun Salon – www.sunsalon.example \n\n" +
                                "WE LOOK FORWARD TO WELCOMING YOU TO THE SUN SALON SOON! \n\n" +
                                "1 Example Road, Sampletown AB1 2CD");

                        // The chooser lets the user pick an email app on every tap.
                        startActivity(Intent.createChooser(emailintent, "Send email..."));
                    }
                });
            }
    }


    public boolean isPermissionGranted() {
        // Runtime permissions apply from API 23 onward; below that, CALL_PHONE is granted at
        // install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(aiContext, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {

                Log.v("TAG","Permission is revoked");
                // Request code 1 must match the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG","Permission is granted");
            return true;
        }
    }

    public void performCall() {
        // ACTION_CALL places the call directly and needs CALL_PHONE, so this runs only after the
        // permission checks.
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SalonDetail.CONTACT_NO));

        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // grantResults can be empty when the request is interrupted; in that case, as with
                // a denial, no call is made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   performCall();
                }
                return;
            }
        }
    }



}

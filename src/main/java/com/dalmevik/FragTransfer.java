/*
 * Sends minutes to another user, chosen by user name. First setup wires the buttons and, if
 * online, fetches recent recipients into a horizontal list; tapping one fills the user-name field.
 * Submit checks that both fields are filled, then calls checkUserName.php. A success opens a
 * dialog showing the recipient's full name and expiry date, and transfer-minutes.php is called
 * only after the terms box is ticked and Yes is pressed. Each request has its own listener: two
 * anonymous fields handle the recent list and the name check, and the fragment itself handles the
 * transfer result, clearing the inputs on success.
 */
package com.dalmevik;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevik.adapter.RecentListAdapter;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.dalmevik.model.RecentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragTransfer extends Fragment implements WebServiceListener, View.OnClickListener {

    private boolean mAlreadyLoaded = false;
    private Context context;
    private GlobalData globalData;
    /**
     * Kept across view recreation and returned again from onCreateView, so the views and listeners
     * bound in initViews stay valid.
     */
    private View rootView;

    private EditText edtUserName, edtAmount;
    private Button btnSubmit, btnHistory;
    private RecyclerView recycleViewRecent;
    private TextView txtNoRecords;
    /**
     * Written only by callTransferMinuteApi, where it holds the service name used for that
     * request.
     */
    private String REQUEST_FOR = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_transfer, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs once per fragment object, a restored one included, so the recent list
        // is not requested twice.
        if (!mAlreadyLoaded) {
            this.mAlreadyLoaded = true;
            context = getActivity();
            globalData = new GlobalData(context);
            initViews();
            ((TextView) rootView.findViewById(R.id.txttitle))
                    .setText("TRANSFER");

            ((ImageView) rootView.findViewById(R.id.imgshowmenu))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((ActivityMain) context).onBackPressed();
                        }
                    });
            // Offline, the recent list is not requested and no message is shown, so the list area
            // stays as the layout defines it.
            if (globalData.isConnectingToInternet()) {
                String strUserId = PreferenceConnector.readString(context, "userid", "");
                callGetRecentUserNameListApi(strUserId);
            }

        }
    }

    private void initViews() {
        edtUserName = (EditText) rootView.findViewById(R.id.edt_user_name);
        edtAmount = (EditText) rootView.findViewById(R.id.edt_amount);
        btnSubmit = (Button) rootView.findViewById(R.id.transfer_btn_submit);
        btnHistory = (Button) rootView.findViewById(R.id.btn_history);
        txtNoRecords = (TextView) rootView.findViewById(R.id.txt_no_records);
        recycleViewRecent = (RecyclerView) rootView.findViewById(R.id.recycle_view_recent);

        btnSubmit.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the history and submit buttons register this listener in initViews; any other id
        // falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_history:
                // A new FragHistory is made on each tap and passed to the activity's switchContent
                // with the tag "FragHistory".
                FragHistory fragHistory = new FragHistory();
                ((ActivityMain) context).switchContent(fragHistory, "FragHistory");
                break;
            case R.id.transfer_btn_submit:
                onSubmitBtnClick();
                break;
            default:
                break;
        }
    }

    private void setUpRecycleView(ArrayList<RecentModel> listRecent) {
        // Horizontal and not reversed, so the server's order runs from left to right.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // A new adapter replaces any earlier one each time the list arrives.
        RecentListAdapter recentListAdapter = new RecentListAdapter(context, listRecent);

        recycleViewRecent.setLayoutManager(linearLayoutManager);
        recycleViewRecent.setAdapter(recentListAdapter);

        recentListAdapter.setOnRecyclerViewItemClickListener(new RecentListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, RecentModel recentModel) {
                // A tap fills only the user name and leaves the amount as it is.
                edtUserName.setText(recentModel.getUser_name());
            }
        });
    }


    private void onSubmitBtnClick() {

        String strUserName = edtUserName.getText().toString();
        String amount = edtAmount.getText().toString();

        // Emptiness is checked on trimmed text, but the untrimmed text is what gets sent. For
        // example, " ann " passes the check and is sent with its spaces.
        if (strUserName.trim().isEmpty()) {
            GlobalData.showToast("Please enter username", context);
        } else if (amount.trim().isEmpty()) {
            GlobalData.showToast("Please enter amount", context);
        } else {
            // Offline, submit does nothing and shows no message.
            if (globalData.isConnectingToInternet()) {
                callCheckUserName(strUserName);
            }
        }
    }

    private void resetInputFields() {
        // Clearing the Editable empties both fields in place, so the next submit fails the empty
        // check until they are refilled.
        edtUserName.getText().clear();
        edtAmount.getText().clear();
    }

    private void callGetRecentUserNameListApi(String userid) {
        System.out.println(" ===== callGetRecentUserNameListApi =====");
        HashMap<String, String> param = new HashMap<String, String>();
        // The user id comes from preferences under "userid", read in onActivityCreated.
        param.put("user_id", userid);
        // The reply goes to recentListWebServiceListener, not to this fragment's own callback.
        new WebService(context, "", "getRecentUserNameList.php", param, recentListWebServiceListener, "POST", true);
    }

    private void callTransferMinuteApi(String fromUserName, String toUserName, String minute) {
        System.out.println(" ===== callTransferMinuteApi ====");
        REQUEST_FOR = "transfer-minutes.php";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("from_user_name", fromUserName);
        param.put("to_user_name", toUserName);
        // minutes is the raw text of the amount field and is not checked as a number here.
        param.put("minutes", minute);
        new WebService(context, "", REQUEST_FOR, param, this, "POST", true);
    }

    private void callCheckUserName(String toUserName) {
        System.out.println(" ===== callCheckUserName ====");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("user_name", toUserName);
        // The reply goes to checkUserNameWebServiceListener, which opens the confirmation dialog
        // on success.
        new WebService(context, "", "checkUserName.php", param, checkUserNameWebServiceListener, "POST", true);
    }

    @Override
    public void onWebServiceActionComplete(String jsonresponse, String url) {
        System.out.println("response ======== " + jsonresponse);

        try {
            JSONObject jobj = new JSONObject(jsonresponse);
            String status = jobj.getString("status");
            String msg = jobj.getString("msg");
            // After a success the fields are cleared, but the recent list is not fetched again.
            if (status.equalsIgnoreCase("success")) {
                resetInputFields();
                Toast.makeText(context, "Minutes sent successfully", Toast.LENGTH_SHORT).show();
            } else {
                if (msg.equalsIgnoreCase("fields missing")) {
                    Toast.makeText(context, "All fields are required", Toast.LENGTH_SHORT).show();
                } else if (msg.equalsIgnoreCase("not exists")) {
                    Toast.makeText(context, "Account verification failed", Toast.LENGTH_SHORT).show();
                } else if (msg.equalsIgnoreCase("insufficient fund")) {
                    Toast.makeText(context, "You have insufficient fund.", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one RecentModel for each element of data, in order. If any element lacks user_name or
     * created_at, getString throws and the whole list is dropped, so the view is not updated.
     */
    private WebServiceListener recentListWebServiceListener = new WebServiceListener() {
        @Override
        public void onWebServiceActionComplete(String jsonresponse, String url) {

            System.out.println(url + "response ======== " + jsonresponse);

            JSONObject jobj;
            try {
                jobj = new JSONObject(jsonresponse);
                String status = jobj.getString("status");
                String msg = jobj.getString("msg");

                if (status.equalsIgnoreCase("success")) {
                    JSONArray dataArray = jobj.getJSONArray("data");
                    ArrayList<RecentModel> listRecent = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objusers = dataArray.getJSONObject(i);
                        String user_name = objusers.getString("user_name");
                        String created_at = objusers.getString("created_at");
                        listRecent.add(new RecentModel(user_name, created_at));
                    }
                    setUpRecycleView(listRecent);
                } else if (msg.equalsIgnoreCase("not exits")) {
                    recycleViewRecent.setVisibility(View.GONE);
                    txtNoRecords.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Here data is a single object, unlike the array in the recent-list reply.
     */
    private WebServiceListener checkUserNameWebServiceListener = new WebServiceListener() {
        @Override
        public void onWebServiceActionComplete(String jsonresponse, String url) {

            System.out.println(url + "response ======== " + jsonresponse);

            JSONObject jobj;
            try {
                jobj = new JSONObject(jsonresponse);
                String status = jobj.getString("status");

                if (status.equalsIgnoreCase("success")) {
                    JSONObject objData = jobj.getJSONObject("data");
                    String first_name = objData.getString("first_name");
                    String last_name = objData.getString("last_name");
                    // The value is discarded, but getString throws if the key is missing, and then
                    // no dialog is shown.
                    objData.getString("minutes_expire_days");
                    String expire_date = objData.getString("expire_date");

                    // For first_name "Ann" and last_name "Lee", the dialog asks about "Ann Lee".
                    showTransferMinutesDialog(first_name + " " + last_name, expire_date);
                } else {
                    // msg is read only on failure, so a success reply without msg still opens the
                    // dialog.
                    String msg = jobj.getString("msg");
                    if (msg.equalsIgnoreCase("user name not exists")) {
                        Toast.makeText(context, "User name does not exists", Toast.LENGTH_SHORT).show();
                    } else if (msg.equalsIgnoreCase("fields missing")) {
                        Toast.makeText(context, "All fields are required", Toast.LENGTH_SHORT).show();
                    } else if (msg.equalsIgnoreCase("unauthorized")) {
                        Toast.makeText(context, "Account verification failed", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void showTransferMinutesDialog(String userName, String expireDate) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog does not close it, so the user has to choose No or Yes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_transfer_minutes);

        TextView txtUserName = (TextView) dialog.findViewById(R.id.txt_user_name);
        final CheckBox chkTransferMinute = (CheckBox) dialog.findViewById(R.id.chk_transfer_minute);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);

        // The sender is the name stored under "username", sent as from_user_name.
        final String strUserName = PreferenceConnector.readString(context, "username", "");
        // Both values are taken when the dialog opens, so edits made to the fields while it is
        // showing do not change the request.
        final String toUserName = edtUserName.getText().toString();
        final String minutes = edtAmount.getText().toString();

        txtUserName.setText(String.format("Do you want to transfer minutes to %s?", userName));
        chkTransferMinute.setText(String.format("The Transferred minutes will expire on %s.\nBy Selecting the box below you agree to our terms and conditions.", expireDate));


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the box is not ticked, the dialog stays open and only a toast is shown.
                if (chkTransferMinute.isChecked()) {
                    dialog.dismiss();
                    callTransferMinuteApi(strUserName, toUserName, minutes);
                } else {
                    GlobalData.showToast("Please select our terms & conditions", context);
                }
            }
        });

        dialog.show();
    }
}

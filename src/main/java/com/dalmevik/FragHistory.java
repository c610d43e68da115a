/*
 * Lists the user's transaction history page by page from getTransactionHistory.php. The first
 * request, with limit_start "0", is sent once during setup when a connection is available; after
 * that, scrolling to the bottom asks for the next page using the current row count as the offset.
 * onWebServiceActionComplete parses each reply into HistoryModel rows appended to the list the
 * adapter shows. flag_loading is shared by the scroll listener and the callback and stops
 * scrolling from starting a new request while one it started is pending.
 */
package com.dalmevik;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevik.adapter.HistoryListAdapter;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.dalmevik.model.HistoryModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragHistory extends Fragment implements WebServiceListener {

    private boolean mAlreadyLoaded;
    private Context aiContext;
    private View rootView;
    private ListView lstHistory;
    private ArrayList<HistoryModel> historyModelArrayList;
    private HistoryListAdapter adapter;
    private String REQUEST_FOR = "";
    /**
     * True from a scroll-triggered request until its reply is handled; left true after a "not
     * exits" reply, so no further pages are requested.
     */
    private boolean flag_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused so the list and its loaded rows survive another view request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_history, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            aiContext = getActivity();

            // Created before setUpListView because the adapter wraps this same list, which the
            // callback later appends to.
            historyModelArrayList = new ArrayList<>();
            setUpListView();

            ((TextView) rootView.findViewById(R.id.txttitle)).setText("HISTORY");

            ((ImageView) rootView.findViewById(R.id.imgshowmenu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityMain) aiContext).onBackPressed();
                }
            });

            GlobalData gd = new GlobalData(aiContext);
            if (gd.isConnectingToInternet()) {
                // The first page starts at offset "0"; this request does not set flag_loading.
                callGetHistoryListApi(PreferenceConnector.readString(aiContext, "userid", ""), "0");
            } else {
                GlobalData.showToast("Please check your internet connection.", aiContext);
            }
        }
    }

    private void setUpListView() {
        lstHistory = (ListView) rootView.findViewById(R.id.lst_history);
        adapter = new HistoryListAdapter(aiContext, historyModelArrayList);
        lstHistory.setAdapter(adapter);
        lstHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: with 10 rows, first visible 4 and 6 visible,
                // 4 + 6 = 10 and the next page is requested. The non-zero check keeps an empty
                // list from triggering a load.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                    if (!flag_loading) {
                        flag_loading = true;
                        // The offset is the number of rows already loaded, so with 10 rows the
                        // request asks from limit_start "10".
                        callGetHistoryListApi(PreferenceConnector.readString(aiContext, "userid", ""), String.valueOf(historyModelArrayList.size()));
                    }
                }
            }
        });
    }

    private void callGetHistoryListApi(String strUserId, String strLimitStart) {
        REQUEST_FOR = "getTransactionHistory.php";
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", strUserId);
        map.put("limit_start", strLimitStart);
        new WebService(aiContext, "", "getTransactionHistory.php", map, this, "POST", true);
    }

    @Override
    public void onWebServiceActionComplete(String strResponse, String mstrRequestFor) {
        System.out.println("response ========= " + strResponse);

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(strResponse);
            // A reply without status or msg throws and goes to the catch below.
            String strStatus = jsonObject.getString("status");
            String strMsg = jsonObject.getString("msg");

            // Compared ignoring case, unlike the edit profile reply.
            if (strStatus.equalsIgnoreCase("success")) {
                JSONArray jsonArrData = jsonObject.getJSONArray("data");
                JSONObject jsonObjData;

                // Every element must carry all ten fields; any missing one throws JSONException
                // and skips the rest of this reply.
                for (int i = 0; i < jsonArrData.length(); i++) {
                    jsonObjData = jsonArrData.getJSONObject(i);

                    String strTransID = jsonObjData.getString("transaction_id");
                    String strFromUserId = jsonObjData.getString("from_user_id");
                    String strToUserId = jsonObjData.getString("to_user_id");
                    String strMinutes = jsonObjData.getString("minutes");
                    String strCreatedDate = jsonObjData.getString("created_at");
                    String strFromFirstName = jsonObjData.getString("from_first_name");
                    String strFromLastName = jsonObjData.getString("from_last_name");
                    String strToFirstName = jsonObjData.getString("to_first_name");
                    String strToLastName = jsonObjData.getString("to_last_name");
                    String strExpireDate = jsonObjData.getString("expire_date");

                    historyModelArrayList.add(new HistoryModel(strTransID, strFromUserId, strToUserId, strMinutes, strCreatedDate,
                            strFromFirstName, strFromLastName, strToFirstName, strToLastName, strExpireDate));
                }
                // Rows are appended, never replaced, so each page adds below the earlier ones
                // before the adapter is told to redraw.
                adapter.notifyDataSetChanged();
                flag_loading = false;
            } else if (strMsg.equals("not exits")) {
                if (historyModelArrayList.size() <= 0) {
                    Toast.makeText(aiContext, "No record found", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other failure shows the server message and clears the flag, so a later
                // scroll can retry.
                Toast.makeText(aiContext, strMsg, Toast.LENGTH_SHORT).show();
                flag_loading = false;
            }

        } catch (JSONException e) {
            // Unparseable replies show a generic error and clear the flag so scrolling can retry.
            e.printStackTrace();
            Toast.makeText(aiContext, R.string.error_server, Toast.LENGTH_SHORT).show();
            flag_loading = false;
        }
    }
}

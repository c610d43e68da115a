/*
 * Lists the user's offer notifications, fetching them page by page and appending each page to one
 * list shared with the adapter. On first activity creation it binds the ListView, resets the
 * launcher badge and requests the first page with start_limit 0. Scrolling to the bottom requests
 * the next page, using the current list size as the offset, and flag_loading holds back further
 * scroll requests while one is pending. onWebServiceActionComplete parses each answer, appends the
 * rows and decides whether paging may continue.
 */
package com.dalmevik;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevik.adapter.NotificationListAdapter;
import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.dalmevik.model.NotificationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragNotificationList extends Fragment implements WebServiceListener {

    private Context aiContext;
    /**
     * JSON keys of the notification answer. The title comes from email_subject and the message
     * from push_message.
     */
    public static final String TAG_DATA = "data",
            TAG_NOTIFICATION_IMAGE = "image",
            TAG_STATUS = "status",
            TAG_NOTIFICATION_ID = "notification_id",
            TAG_CREATED_AT = "created_at",
            TAG_TITLE = "email_subject",
            TAG_MESSAGE = "push_message",
            TAG_MSG = "msg";
    private ListView list;
    private NotificationListAdapter adapter;
    /**
     * This same list object is handed to the adapter, so rows are added to it in place and it must
     * not be replaced by a new list.
     */
    private ArrayList<NotificationModel> notificationList;
    /**
     * Set to true by a scroll-triggered page request and reset by its answer. It starts false.
     */
    private boolean flag_loading;

    private View aiView = null;
    private boolean mAlreadyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, so the loaded rows stay while
        // mAlreadyLoaded prevents a second setup.
        if (aiView == null) {
            aiView = inflater.inflate(R.layout.frag_notification_list, container, false);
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

            notificationList = new ArrayList<NotificationModel>();
            setUpListView();

            TextView textview = (TextView) aiView.findViewById(R.id.txttitle);
            textview.setText("OFFERS");

            ImageView imageView = (ImageView) aiView.findViewById(R.id.imgshowmenu);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).onBackPressed();
                }
            });

            // The badge is reset on each first open, before the request, whether or not the device
            // is online.
            clearBadges();

            GlobalData globalData = new GlobalData(aiContext);
            if (globalData.isConnectingToInternet()) {

                // start_limit 0 asks for the first page. Later pages pass the number of rows
                // already held.
                String strGetstatus = "getPushNotificationsApi.php" + "?user_id=" + PreferenceConnector.readString(aiContext, "userid", "") + "&start_limit=0";
                HashMap<String, String> hashMap = new HashMap<>();
                callWebService(strGetstatus, hashMap);
            } else {
                GlobalData.showToast("Please check your internet connection.", aiContext);
            }
        }
    }

    private void setUpListView() {
        /**
         * Binds the notification list to the adapter and loads the next page
         * when the end of the list is reached.
         */

        list = (ListView) aiView.findViewById(R.id.fragCategoryList_listView);
        // The adapter holds notificationList itself, so new rows appear by appending to the list
        // and calling notifyDataSetChanged.
        adapter = new NotificationListAdapter(aiContext, notificationList);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last item is on screen, for example first 0, visible 10, total 10.
                // A total of 0 is excluded so an empty list, where 0 + 0 equals 0, does not
                // request a page before the first one arrives.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // Stops duplicate page requests while one is in flight. The flag is reset after
                    // a page or a failed answer; after "No record found", scrolling requests no
                    // more pages.
                    if (!flag_loading) {

                        flag_loading = true;

                        // The offset is the number of rows held, so after a first page of 10 rows
                        // the next request sends start_limit=10.
                        String strGetstatus = "getPushNotificationsApi.php" + "?user_id=" + PreferenceConnector.readString(aiContext, "userid", "") + "&start_limit=" + notificationList.size();
                        HashMap<String, String> hashMap = new HashMap<>();
                        callWebService(strGetstatus, hashMap);
                    }
                }

            }
        });
    }

    //Reset the launcher badge count
    private void clearBadges() {

        // Sets the stored badge count to 0, then sends launcher-specific broadcasts or provider
        // writes chosen by the device manufacturer name.
        Log.d("CHECK", "NotificationService");

        final String launcherClassName = "com.sunbedsplanet.ActivitySplashScreen";

        String manufacture = Build.MANUFACTURER;

        Log.d("CHECK", "manufacture : " + manufacture);

        // The stored count becomes 0 even when no branch below matches the device.
        PreferenceConnector.writeInteger(aiContext, "budge_no", 0);
        Intent systemIntent = new Intent();

        if (manufacture != null) {

            // Lowercasing with Locale.US keeps the match stable under locales with different case
            // rules. The three flags are independent, so a name containing two of the strings runs
            // both branches.
            boolean isHTC = manufacture.toLowerCase(Locale.US).contains("htc");
            boolean isSony = manufacture.toLowerCase(Locale.US).contains("sony");
            boolean isSamsung = manufacture.toLowerCase(Locale.US).contains("samsung");

            // Each branch has its own try/catch, so a launcher that rejects the broadcast or lacks
            // the provider only logs an error, and the rest carries on.
            if (isSony) {
                try {

                    final String ACTION_UPDATE_SHORTCUT = "com.sonyericsson.home.action.UPDATE_BADGE";
                    final String PACKAGENAME = "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
                    final String ACTIVITY_NAME = "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
                    final String SHOW_MESSAGE = "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";
                    final String MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE";


                    systemIntent.setAction(ACTION_UPDATE_SHORTCUT);
                    systemIntent.putExtra(ACTIVITY_NAME, launcherClassName);
                    systemIntent.putExtra(SHOW_MESSAGE, true);
                    systemIntent.putExtra(MESSAGE, 0);
                    systemIntent.putExtra(PACKAGENAME, "com.sunbedsplanet");
                    aiContext.sendBroadcast(systemIntent);


                } catch (Exception ex) {

                    Log.e("CHECK", "Sony : " + ex.getLocalizedMessage());
                }
            }

            if (isHTC) {

                try {


                    Intent intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                    intent.putExtra("packagename", "com.vardhan.notificationbadgesample");
                    intent.putExtra("count", 0);
                    aiContext.sendBroadcast(intent);

                    Intent updateIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                    updateIntent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(aiContext, "com.sunbedsplanet.ActivitySplashScreen").flattenToShortString());
                    updateIntent.putExtra("com.htc.launcher.extra.COUNT", 10);

                    aiContext.sendBroadcast(updateIntent);


                } catch (Exception ex) {
                    Log.e("CHECK", "HTC : " + ex.getLocalizedMessage());
                }
            }

            if (isSamsung) {

                int badgeCount = 0;
                try {

                    ContentResolver contentResolver = aiContext.getContentResolver();

                    Uri uri = Uri.parse("content://com.sec.badge/apps");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("package", "com.sunbedsplanet");
                    contentValues.put("class", "com.sunbedsplanet.ActivitySplashScreen");
                    contentValues.put("badgecount", badgeCount);

                    // Updates the existing row for this package and class. If no row matched and 0
                    // rows were updated, a new row with a badge count of 0 is inserted instead.
                    int updatedRows = contentResolver.update(uri, contentValues, "package=? AND class=?", new String[]{"com.sunbedsplanet", "com.sunbedsplanet.ActivitySplashScreen"});

                    if (updatedRows == 0) {
                        contentResolver.insert(uri, contentValues);
                    }

                } catch (IllegalArgumentException ilex) {

                    // An unknown content URI, as when the provider is absent, is caught here and
                    // only logged.
                    Log.e("CHECK", "Samsung1F : " + ilex.getLocalizedMessage());

                } catch (Exception ex) {

                    Log.e("CHECK", "Samsung : " + ex.getLocalizedMessage());
                }
            }

        }


    }

    private void callWebService(String action, HashMap<String, String> userInfo) {
        // A GET with an empty parameter map; the user id and offset are already in the query
        // string.
        new WebService(aiContext, "", action, userInfo, this, "GET", true);
    }

    @Override
    public void onWebServiceActionComplete(String jsonresult, String url) {
        System.out.println(jsonresult + "....=========================.......jsoresult.............." + url);
        Log.e(FragNotificationList.class.getSimpleName(), jsonresult + "....=========================.......jsoresult.............." + url);
        JSONObject json;

        // Only answers to the notifications request are handled; any other URL is ignored.
        if (url.contains("getPushNotificationsApi.php")) {

            try {

                json = new JSONObject(jsonresult);

                String status = json.getString(TAG_STATUS);

                if (status.equals("success")) {
                    JSONArray dataArray = json.getJSONArray(TAG_DATA);

                    // Every element must carry all five keys, because getString throws
                    // JSONException on a missing one and ends this page in the catch below.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject notificationJsonobj = dataArray.getJSONObject(i);
                        String image = notificationJsonobj.getString(TAG_NOTIFICATION_IMAGE),
                                created_at = notificationJsonobj.getString(TAG_CREATED_AT),
                                notification_id = notificationJsonobj.getString(TAG_NOTIFICATION_ID),
                                title = notificationJsonobj.getString(TAG_TITLE),
                                message = notificationJsonobj.getString(TAG_MESSAGE);
                        notificationList.add(new NotificationModel(
                                image,
                                created_at,
                                notification_id,
                                title,
                                message
                        ));
                    }
                    // One refresh per page. flag_loading is reset only after the rows are in, so
                    // the next scroll asks for the following offset.
                    adapter.notifyDataSetChanged();
                    flag_loading = false;
                } else {
                    String msg = json.getString(TAG_MSG);
                    // "No record found" marks the end of the data. It is shown only when the list
                    // is empty, so reaching the end after pages have loaded stays silent.
                    if (msg.equals("No record found")) {
                        if (notificationList.size() <= 0) {
                            Toast.makeText(aiContext, msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Other server messages are shown and paging is allowed again, so the next
                        // scroll to the bottom retries the same offset.
                        Toast.makeText(aiContext, msg, Toast.LENGTH_SHORT).show();
                        flag_loading = false;
                    }

                }
            } catch (JSONException e) {
                // An unparseable answer shows the server-error text and also re-enables paging.
                Toast.makeText(aiContext, R.string.error_server, Toast.LENGTH_SHORT).show();
                flag_loading = false;
            }

        }
    }
}

/*
 * Handles Firebase Cloud Messaging events. When the token changes, it stores the token in
 * preferences. If the device is online and a user id is stored, it also posts the token, device
 * type and user id to the server and only logs the reply. When a message arrives, it records that
 * a push came in. For offer messages it raises a stored launcher badge count. It then passes the
 * payload's message text to NotificationUtils together with an intent for ActivityMain.
 */
package com.dalmevik;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalmevik.commonutility.GlobalData;
import com.dalmevik.commonutility.PreferenceConnector;
import com.dalmevik.commonutility.WebService;
import com.dalmevik.commonutility.WebServiceListener;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements WebServiceListener {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Holds the path of the request sent last, and is logged with each reply.
     */
    private String REQUEST_FOR = "";
    private GlobalData gd;


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e(TAG, "onNewToken received");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(final String strToken) {
        PreferenceConnector.writeString(MyFirebaseMessagingService.this, "gcmid", strToken);
        gd = new GlobalData(MyFirebaseMessagingService.this);
        String strcgm = PreferenceConnector.readString(MyFirebaseMessagingService.this, "gcmid", "");
        String strUserId = PreferenceConnector.readString(MyFirebaseMessagingService.this, "userid", "");
        String strDeviceType = "android";
        // Only whether the token is set is logged, not the token itself.
        Log.e("strDeviceId", "====" + (strcgm.isEmpty() ? "<empty>" : "<set>"));
        Log.e("strUserId", "====" + strUserId);

        // A token received before login is stored but not sent. A user id made only of spaces
        // counts as missing.
        if (gd.isConnectingToInternet() && !strUserId.trim().isEmpty()) {
            callUpdateToken(strcgm, strDeviceType, strUserId);
        }
    }

    private void callUpdateToken(String strDeviceId, String strDeviceType, String strUserId) {

        REQUEST_FOR = "doUpdateToken.php";
        HashMap<String, String> hmToken = new HashMap<>();
        hmToken.put("device_id", strDeviceId);
        hmToken.put("device_type", strDeviceType);
        hmToken.put("user_id", strUserId);
        // REQUEST_FOR is passed on its own as the URL, with no base prefix added here.
        new WebService(MyFirebaseMessagingService.this, "", REQUEST_FOR, hmToken, this, "POST", false);
    }

    @Override
    public void onWebServiceActionComplete(String jsonResult, String url) {
        System.out.println("== Service===result ===== " + jsonResult);

        Log.e("result", " ======" + jsonResult);

        Log.e("url", " ======" + url);

        Log.e("REQUEST_FOR", " ======" + REQUEST_FOR);

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }


        if (remoteMessage.getData() != null) {
            // Remember that a push notification has arrived
            PreferenceConnector.writeInteger(MyFirebaseMessagingService.this, "come_from_push", 1);
            // Only the exact string "Yes" marks an offer. The null check stops a missing key from
            // throwing.
            if (remoteMessage.getData().get("isOffer") != null && remoteMessage.getData().get("isOffer").equals("Yes")) {
                Log.d("CHECK", "NotificationService");
                // Offer notification: set the offer flag and increase the badge count
                PreferenceConnector.writeInteger(MyFirebaseMessagingService.this, "offer_notifiction", 1);
                // The count is read, incremented and written back. With nothing stored it starts
                // at 0, so the first offer shows 1; a stored 2 becomes 3, and 3 goes on the
                // launcher icon.
                int c = PreferenceConnector.readInteger(MyFirebaseMessagingService.this, "budge_no", 0);
                c++;
                PreferenceConnector.writeInteger(MyFirebaseMessagingService.this, "budge_no", c);
                try {
                    // Launchers without badge support throw here. The new count is already saved,
                    // so only a log line results.
                    Badges.setBadge(MyFirebaseMessagingService.this, c);
                } catch (BadgesNotSupportedException badgesNotSupportedException) {
                    Log.d(TAG, badgesNotSupportedException.getMessage());
                }
            }


            // If the payload has no "message" key, the notification is passed a null message.
            sendSimpleNotification(this, remoteMessage.getData().get("message"));
        }
    }

    public void sendSimpleNotification(Context context, String message) {
        Intent resultIntent = new Intent(getApplicationContext(), ActivityMain.class);

        Calendar calendar = Calendar.getInstance();
        // The timestamp uses the device's default locale, so its digits follow the user's region.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strDate = mdformat.format(calendar.getTime());
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        // The title is the app name, and the intent for ActivityMain is handed over along with the
        // message and timestamp.
        notificationUtils.showNotificationMessage(getString(R.string.app_name), message, strDate, resultIntent);
    }
}

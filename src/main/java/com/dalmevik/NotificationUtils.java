/*
 * Posts one notification for a push message. On API 26 and above it first makes sure the channel
 * exists, then wraps the caller's intent in a PendingIntent that a tap opens. The shown time comes
 * from the message's timestamp. Every call uses the same notification id, so a new message
 * replaces the one still showing instead of stacking.
 */
package com.dalmevik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Posts the push message notification; tapping it opens the given intent.
 */
public class NotificationUtils {

    /**
     * The builder and createNotificationChannel get the same id; on API 26 and above a builder id
     * with no matching channel posts nothing.
     */
    private static final String CHANNEL_ID = "salon_notifications";
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * timeStamp is "yyyy-MM-dd HH:mm:ss" and becomes the notification's time; the current time is
     * used when it does not parse.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not make a second one, so this can run on
        // every call instead of once.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // NEW_TASK is needed because the start may come from a non-activity context; CLEAR_TOP
        // brings back a running instance of the target and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 on every call, UPDATE_CURRENT replaces the extras of the earlier
        // pending intent, so a tap delivers only the latest message's intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        long when;
        try {
            // The text is read in the device's default time zone; only a ParseException falls back
            // to the current time.
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(timeStamp).getTime();
        } catch (ParseException e) {
            when = System.currentTimeMillis();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}

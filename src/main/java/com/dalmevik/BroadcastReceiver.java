/*
 * Declares a wakeful broadcast receiver whose onReceive takes no action on any intent.
 */
package com.dalmevik;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

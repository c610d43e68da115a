// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), which is not served here.
// An Android Service the manifest declares; the push server (a host) calls onNewToken when it issues a
// token and onMessageReceived for each message. Both do nothing here; the app overrides them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}

/*
 * Drives the Firebase messaging service, built by Robolectric, to check token handling and
 * incoming messages. A new token is stored under gcmid in both cases shown, but is sent to the
 * server only once a user id is stored, which the request count confirms. Each message sets the
 * push flag; offers also set the offer flag and raise the unread count, and a notification opens
 * the main activity.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.dalmevik.commonutility.PreferenceConnector;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTestBase {

	@Test
	public void newTokenIsStoredAndSentForSignedInUser() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// No user id is stored yet, so the token is only kept locally.
		service.onNewToken("token-early");
		assertEquals("token-early", PreferenceConnector.readString(context, "gcmid", ""));

		// With a seeded user's id stored, the next token is sent to the server with device type
		// android.
		PreferenceConnector.writeString(context, "userid", server.user("cara").id);
		service.onNewToken("token-cara");
		assertEquals("token-cara", PreferenceConnector.readString(context, "gcmid", ""));
		waitFor(() -> server.user("cara").deviceToken.equals("token-cara"));
		assertEquals("android", server.user("cara").deviceType);
		// A count of 1 shows the first token was never sent.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void messageSetsFlagsCountsOffersAndNotifies() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// A message without isOffer sets only come_from_push.
		service.onMessageReceived(new RemoteMessage("salon", Map.of("message", "Your minutes were topped up")));
		assertEquals(1, PreferenceConnector.readInteger(context, "come_from_push", 0));
		assertEquals(0, PreferenceConnector.readInteger(context, "offer_notifiction", 0));
		assertEquals(0, PreferenceConnector.readInteger(context, "budge_no", 0));

		service.onMessageReceived(new RemoteMessage("salon", Map.of("message", "Half price today", "isOffer", "Yes")));
		// Two offers: the flag stays 1 while budge_no counts each, giving 2.
		service.onMessageReceived(new RemoteMessage("salon", Map.of("message", "Free goggles", "isOffer", "Yes")));
		assertEquals(1, PreferenceConnector.readInteger(context, "offer_notifiction", 0));
		assertEquals(2, PreferenceConnector.readInteger(context, "budge_no", 0));
		// the launcher here shows no badge: only a log line
		assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(l -> l.msg.contains("launcher")));

		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// The notification read carries the app name as title and the last offer's text.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
		assertEquals("Free goggles", shadowOf(shown).getContentText().toString());
		// Its content intent targets ActivityMain, so a tap opens the main screen.
		assertEquals(ActivityMain.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}

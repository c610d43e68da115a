// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), which is not served here:
// a push message as the push server hands it to the app, its sender and its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = data;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}

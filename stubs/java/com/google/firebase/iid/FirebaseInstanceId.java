// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which is not served here.
// getToken() stands in for the token the push server issues: a random one made on the first call and
// kept in a static field, so later calls in the same process get the same token (a new process gets a new one).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private static String token;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		return token;
	}
}

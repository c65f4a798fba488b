package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID, which gets its token from Play services on a device: there is
 * no token (null, as before the first one arrives) until a test hands one in with setToken.
 */
public final class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private volatile String token;

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}

	/** For tests: the token that Play services would have issued. */
	public void setToken(String token) {
		this.token = token;
	}
}

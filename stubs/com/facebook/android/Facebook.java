package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's Facebook object (a sign-in service these machines cannot reach).
 * It keeps the access token and expiry it is given; it never signs in by itself: authorize and
 * the web dialogs answer the listener with an error.
 */
public class Facebook {

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/** A token is valid while it has no expiry (0) or the expiry lies ahead. */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available"));
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError(new DialogError("Facebook dialog '" + action + "' is not available"));
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** Callbacks of the sign-in and web dialogs. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}

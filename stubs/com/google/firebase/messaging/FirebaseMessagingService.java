package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service, which needs Play services on a device: no
 * message arrives by itself; a test delivers one by calling onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Runnable that takes a SipUri and a subscribe flag and passes both to
 * SipService.getRegistrationState on the executor thread. WebPresenceManager queues it when the
 * first receiver for a URI registers (true) and when the last one unregisters (false). A null URI
 * makes it a no-op, and exceptions are logged and not rethrown.
 */
package unique.packagename.features.presence;

import android.util.Log;

import com.jalvatra.sip.SipUri;

import unique.packagename.service.SipService;

final class PresenceSubscribeTask implements Runnable {

	final WebPresenceManager manager;
	private boolean subscribe;
	private SipUri uri;

	public PresenceSubscribeTask(WebPresenceManager manager, SipUri uri, boolean subscribe) {
		this.manager = manager;
		this.uri = uri;
		this.subscribe = subscribe;
	}

	@Override
	public void run() {
		if (this.uri != null) {
			boolean isSubscribe = this.subscribe;
			SipUri extraUri = this.uri;
			if (isSubscribe) {
				String.format("subscribing presence for uri: %s", extraUri);
			} else {
				String.format("unSubscribing presence from uri: %s", extraUri);
			}
			try {
				SipService.getRegistrationState(extraUri, isSubscribe);
			} catch (Exception e) {
				Log.w("WebPresenceManager", "Error while subscribing for presence: ", e);
			}
		}
	}

}

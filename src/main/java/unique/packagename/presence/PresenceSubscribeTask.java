/*
 * Runnable that subscribes or unsubscribes the SIP presence list for the account's URI,
 * sip:<username>@<proxy>. The manager's needsSync flag records the current state. A request that
 * matches the flag is skipped with a warning. The flag changes only after the call returns without
 * an exception, so a failed attempt leaves the state as it was and can be tried again. Subscribing
 * first calls cancelNewXcap on the manager.
 */
package unique.packagename.presence;

import android.util.Log;

import com.jalvatra.account.Account2;

import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;
import unique.packagename.sip.SipManager;

final class PresenceSubscribeTask implements Runnable {
	final PresenceManager manager;
	private boolean subscribe;

	public PresenceSubscribeTask(PresenceManager manager, boolean subscribe) {
		this.manager = manager;
		this.subscribe = subscribe;
	}

	@Override
	public final void run() {
		Account2 account = VippieApplication.getSettings();
		String presUri = String.format("sip:%s@%s", account.getUsername(), account.getSipProxy());

		if (subscribe) {
			String.format("RlmiPresenceManager subscribing for presence list: %s", presUri);

			// For example, subscribe=true while needsSync is already true is skipped, and so is
			// subscribe=false while it is false.
			if (subscribe == this.manager.needsSync) {
				Log.w(PresenceManager.logTag, "RlmiPresenceManager subscribe skipped - already subscribed");
			} else {
				this.manager.cancelNewXcap();

				try {
					SipManager.getService().subscribe(presUri);
					// Reached only if subscribe did not throw.
					this.manager.needsSync = subscribe;
				} catch (Exception ex) {
					Log.w(PresenceManager.logTag, "Error while subscribing for presence list", ex);
				}
			}
		} else {
			String.format("RlmiPresenceManager unsubscribing from presence list: %s", presUri);

			if (subscribe == this.manager.needsSync) {
				Log.w(PresenceManager.logTag, "RlmiPresenceManager unsubscribe skipped - already unsubscribed");
			} else {
				try {
					SipService.getStatusCode(presUri);
					// The flag becomes false only when getStatusCode did not throw.
					this.manager.needsSync = subscribe;
				} catch (Exception ex) {
					Log.w(PresenceManager.logTag, "Error while unsubscribing from presence list", ex);
				}
			}
		}
	}
}

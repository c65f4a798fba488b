/*
 * Runnable that publishes a presence status code and text through the SIP service on the executor
 * thread; any exception is logged and swallowed.
 */
package unique.packagename.features.presence;

import android.util.Log;

import unique.packagename.sip.SipManager;

final class PresenceStatusTask implements Runnable {
	private int status;
	private String text;

	public PresenceStatusTask(int status, String text) {
		this.status = status;
		this.text = text;
	}

	@Override
	public void run() {
		int tempStatus = this.status;
		String tempText = this.text;
		try {
			SipManager.getService().publishPresence(tempStatus, tempText);
		} catch (Exception e) {
			Log.e("WebPresenceManager", "", e);
		}
	}
}

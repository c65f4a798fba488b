/*
 * Runnable queued on the PresenceManager executor that publishes one presence code and XML body
 * through the SIP service. Any exception is logged rather than left unread in the executor's
 * Future.
 */
package unique.packagename.presence;

import android.util.Log;

import unique.packagename.sip.SipManager;

final class PresenceUpdateTask implements Runnable {
    private int presenceCode;
    private String statusText;

    public PresenceUpdateTask(int statusCode, String statusText) {
        this.presenceCode = statusCode;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        try {
            SipManager.getService().publishPresence(this.presenceCode, this.statusText);
        } catch (Exception e) {
            Log.e(PresenceManager.logTag, "", e);
        }
    }
}

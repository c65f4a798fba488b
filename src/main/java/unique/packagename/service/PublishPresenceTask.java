/*
 * Runnable that SipService.publishPresence posts to the engine handler, so the status code and
 * text reach PJSIPManager.publishPresence on the engine thread instead of the caller's thread.
 */
package unique.packagename.service;

import com.jalvatra.log.Logger;

import unique.packagename.service.pjsip.PJSIPManager;

final class PublishPresenceTask implements Runnable {

    final SipService owner;
    final int status;
    final String text;

    PublishPresenceTask(final SipService owner, final int status, final String text) {
        this.owner = owner;
        this.status = status;
        this.text = text;
    }

    @Override
    public final void run() {
        final int r = PJSIPManager.publishPresence(this.status, this.text);
        String.format("SipService presence published (%d) status: %d text: %s", r, this.status, this.text);
        Logger.verbose();
    }

}

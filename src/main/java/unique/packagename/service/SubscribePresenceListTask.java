/*
 * Runnable that SipService.subscribe posts to the engine handler; when run, it calls
 * PJSIPManager.subscribePresenceList on the engine thread.
 */
package unique.packagename.service;

import com.jalvatra.log.Logger;

import unique.packagename.service.pjsip.PJSIPManager;

public final class SubscribePresenceListTask implements Runnable {

    final SipService owner;
    final String text;

    public SubscribePresenceListTask(SipService owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        PJSIPManager.subscribePresenceList();
        Logger.debug();
    }

}

/*
 * Runnable that triggers SIP registration through PJSIPManager on whichever thread runs it; a
 * SipServiceException is logged and swallowed, so run does not throw it.
 */
package unique.packagename.service;

import com.jalvatra.log.Logger;

import unique.packagename.service.pjsip.PJSIPManager;
import unique.packagename.service.pjsip.SipServiceException;

public final class RegisterTask implements Runnable {

    final SipService owner;

    public RegisterTask(SipService owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            PJSIPManager.register();
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

}

/*
 * Runnable that creates the SIP account through PJSIPManager on whichever thread runs it; a
 * SipServiceException is logged and swallowed, so run does not throw it.
 */
package unique.packagename.service;

import com.jalvatra.log.Logger;

import unique.packagename.service.pjsip.PJSIPManager;
import unique.packagename.service.pjsip.SipServiceException;

public final class CreateAccountTask implements Runnable {

    final SipService owner;

    public CreateAccountTask(SipService owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            PJSIPManager.createAccount();
        } catch (final SipServiceException e) {
            Logger.info(e);
        }
    }

}

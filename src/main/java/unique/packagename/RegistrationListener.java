/*
 * Listens to SIP registration events. An unregistered event queues a fresh registration when one
 * is possible, success resets the retry state, and failures either schedule a retry with a longer
 * delay or report to the registrar.
 */
package unique.packagename;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipCallListener;

final class RegistrationListener implements SipCallListener {

  @Override
  public final void onRegistering() {
    Logger.info();
  }

  @Override
  public final void onUnregistered() {
    Logger.debug();
    if (VippieApplication.isRegisterPossible()) {
      Logger.debug();
      HandlerHolder handlerHolder = VippieApplication.sessionHandler;
      // Removing any pending code 2 first keeps at most one registration request queued;
      // CommandHandler runs it as registerSipAccount.
      handlerHolder.getHandler().removeMessages(2);
      handlerHolder.getHandler().sendEmptyMessage(2);
    }
  }

  @Override
  public final void onRegistrationFailed() {
    Logger.warn();
  }

  @Override
  public final void onRegistrationStopped() {
    Logger.verbose();
  }

  @Override
  public final void onRegistrationRefreshed() {
  }

  @Override
  public final void onRegistrationState(int code, int serverSetingsCheckSum) {
    switch (code) {
      case 200:
        //Registration was successful
        VippieApplication.resetRegRetryParams();
        VippieApplication.sendRegisterMessage();
        VippieApplication.cancelDialog();
        break;

      default:
        // Code 0 is ignored; any other non-200 code counts as a failed attempt.
        if (code != 0) {
          boolean isAutoReregister = VippieApplication.initialized;
          boolean isInternetAvailable = VippieApplication.isInternetAvailable();
          String.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d",
              isAutoReregister, isInternetAvailable, VippieApplication.invalidRegAttempts);
          Logger.debug();
          if (isAutoReregister && isInternetAvailable) {
            VippieApplication.invalidRegAttempts++;
            int delay;
            // Attempts one to five wait 5000 and later ones 30000; for example, the sixth counted
            // failure gets 30000.
            if (VippieApplication.invalidRegAttempts <= 5) {
              delay = 5000;
            } else {
              delay = 30000;
            }

            Logger.debug();
            VippieApplication.sendRegisterMessage();
            VippieApplication.registerNow(delay);
          } else {
            // Without auto reregistration or internet, no retry is scheduled, and the registrar,
            // if set, is told of the failure.
            if (VippieApplication.registrar != null) {
              VippieApplication.registrar.onFailure();
            }
          }
        }
        break;
    }
  }
}

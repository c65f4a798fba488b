/*
 * Runs SIP commands by message code on the looper it was built with. Codes 0 and 1 open the SIP
 * manager with false or true, 2 registers the account, 3 unregisters, 4 shuts SIP down and 5
 * unregisters the account. Unregister failures are logged at debug level, and any other code does
 * nothing.
 */
package unique.packagename;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.log.Logger;
import com.jalvatra.sip.SipException;

final class CommandHandler extends Handler {

  public CommandHandler(Looper looper) {
    super(looper);
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 0:
        VippieApplication.openSipManager(false);
        break;
      case 1:
        VippieApplication.openSipManager(true);
        break;
      case 2:
        VippieApplication.registerSipAccount();
        break;
      case 3:
        try {
          VippieApplication.getSipManager().unregister();
        } catch (SipException e) {
          Logger.debug("Error while unregistering", e);
        }
        break;
      case 4:
        VippieApplication.shutdownSip();
        break;
      case 5:
        try {
          VippieApplication.getSipManager().unregisterAccount();
        } catch (SipException e) {
          Logger.debug("Error while unregistering", e);
        }
        break;
    }
  }
}

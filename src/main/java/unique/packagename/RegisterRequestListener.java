/*
 * Callback that asks VippieApplication to register or unregister according to the flag, then keeps
 * the SIP service alive for 10000. Any exception is caught and logged as a warning.
 */
package unique.packagename;

import com.jalvatra.log.Logger;

import unique.packagename.util.BooleanCallback;

final class RegisterRequestListener implements BooleanCallback {

  @Override
  public final void onChanged(boolean register) {
    try {
      Logger.debug();
      VippieApplication.registerIfPossible(register);
      VippieApplication.sipServiceHolder.keepAlive(10000L);
    } catch (Exception e) {
      new StringBuilder("VippieApplication onRegisterRequest error: ").append(e);
      Logger.warn();
    }
  }
}

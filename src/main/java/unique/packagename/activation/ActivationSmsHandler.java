/*
 * Hooks into SmsBroadcastReceiver to turn an incoming SMS into an activation code: the first
 * message part's body goes to ActivationCodes, and a newly seen code is stored.
 */
package unique.packagename.activation;

import android.content.Context;
import android.telephony.SmsMessage;

import com.jalvatra.logging.Logger;

import unique.packagename.sms.SmsBroadcastReceiver;

public class ActivationSmsHandler extends SmsBroadcastReceiver {

	/**
	 * Returns the stored code, or an empty string when messages is null, no code matches, or the
	 * body was already seen.
	 */
	@Override
	protected String handleActivationSms(Context context, SmsMessage[] messages) {

		String activationCode = null;

		if (messages != null) {

			activationCode = ActivationCodes.takeNewActivationCode(messages[0].getDisplayMessageBody());

			String.format("Found followed activation code:'%s'", activationCode);
			Logger.info();

			if (activationCode != null) {
				ActivationCodes.storeActivationCode(activationCode);
				return activationCode;
			}
		}
		return "";
	}
}

package unique.packagename.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.jalvatra.logging.Logger;

/**
 * Common part of handling received sms messages; subclasses handle the activation sms.
 *
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

	/**
	 * When null, every sender is accepted. Otherwise only senders whose trimmed address ends with
	 * this suffix are accepted.
	 */
	private String numberSuffix;

	public SmsBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new StringBuilder("SmsBroadcastReceiver: ").append(intent);
		Logger.info();
		// if we can handle intent action
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			SmsMessage[] msgs;
			String number = null;

			Bundle bundle = intent.getExtras();
			// if intent has correct values
			if (bundle != null) {
				// The "pdus" extra holds one raw PDU for each part of the received message, so the
				// array is sized to match.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				// only the first message is inspected
				if (msgs.length > 0) {
					number = msgs[0].getDisplayOriginatingAddress();
					String body = msgs[0].getMessageBody();
					String.format("SmsBroadcastReceiver: Message recieved for number %s : %s", number, body);
					Logger.info();
					// Only the sender of the first part is checked against the suffix.
					if (numberSuffix == null || number.trim().endsWith(numberSuffix)) {
						String.format("SmsBroadcastReceiver: Handling sms as activation code sms...");
						Logger.info();
						// All parts are passed on, not only the first.
						handleActivationSms(context, msgs);
					} else {
						String.format("SmsBroadcastReceiver: Ignoring sms");
						Logger.info();
					}
				}
			}
		}
	}

	/**
	 * Does nothing here; subclasses handle the activation sms.
	 */
	protected String handleActivationSms(Context context, SmsMessage[] msgs) {
		return null;
	}


}

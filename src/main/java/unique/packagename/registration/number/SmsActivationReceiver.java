/*
 * Fills the fragment's verification code field from an activation SMS. It uses the base handler to
 * extract the code, then calls the fragment's cancelCountdown and shows a short toast.
 */
package unique.packagename.registration.number;

import android.content.Context;
import android.telephony.SmsMessage;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.activation.ActivationSmsHandler;

final class SmsActivationReceiver extends ActivationSmsHandler {
	
	final RegistrationFragment fragment;
	
	SmsActivationReceiver(RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected final String handleActivationSms(Context context, SmsMessage[] messages) {
		String code = super.handleActivationSms(context, messages);
		// A null or empty result means no code was found; the screen is left unchanged, but the
		// result is still returned.
		if (code != null && !"".equals(code)) {			
			fragment.verificationCodeField.setText(code);
			fragment.cancelCountdown();
			
			//notify user that sms was received
			Toast.makeText(fragment.activity, fragment.getResources().getText(R.string.account_activation_sms_received), Toast.LENGTH_SHORT).show();
		}
		return code;
	}

}

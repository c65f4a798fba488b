/*
 * While registered by the provisioning fragment, takes the code that the base ActivationSmsHandler
 * extracts from an incoming SMS. A non-empty code is put into the code field and a toast is shown,
 * and the code is returned unchanged. The code is only filled in, not submitted, so the user still
 * has to press the button.
 */
package unique.packagename.registration.provisioning;

import android.content.Context;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.activation.ActivationSmsHandler;

final class SmsReceiver extends ActivationSmsHandler {
    
	final ProvisioningFragment fragment;
	
    SmsReceiver(ProvisioningFragment fragment) {
    	super();
    	this.fragment = fragment;
    }

    @Override
    protected final String handleActivationSms(Context context, SmsMessage[] sms) {
        String code = super.handleActivationSms(context, sms);
        if (code != null && !TextUtils.isEmpty(code)) {
            fragment.codeField.setText(code);
        	Toast.makeText(fragment.getActivity(), fragment.getResources().getText(R.string.account_activation_sms_received), Toast.LENGTH_SHORT).show();
        }
        return code;
    }

}

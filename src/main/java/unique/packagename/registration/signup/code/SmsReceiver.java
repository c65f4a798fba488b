/*
 * Extends ActivationSmsHandler so that a code extracted from an incoming SMS is also put into the
 * owning fragment's pin field, with a toast. Null or empty results are ignored, and either way the
 * code is returned to the caller unchanged.
 */
package unique.packagename.registration.signup.code;

import android.content.Context;
import android.telephony.SmsMessage;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.activation.ActivationSmsHandler;

final class SmsReceiver extends ActivationSmsHandler {

    final SignUpCodeFragment owner;

    SmsReceiver(final SignUpCodeFragment owner) {
        this.owner = owner;
    }

    @Override
    protected String handleActivationSms(final Context context, final SmsMessage[] messages) {
        final String code = super.handleActivationSms(context, messages);
        if (code != null && !"".equals(code)) {
            owner.pinEntry.setText(code);
            Toast.makeText(owner.getActivity(), owner.getResources().getText(R.string.account_activation_sms_received), Toast.LENGTH_SHORT).show();
        }
        return code;
    }

}

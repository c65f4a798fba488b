/*
 * Posted for onEmailSent; shows a long toast whose text depends on the sent flag, the success text
 * when true and the error text when false. Unlike most tasks here it does not touch the progress
 * indicator.
 */
package unique.packagename.registration.number;

import android.widget.Toast;

import betlic.fortis.yungo.R;

final class FeedbackSentMessage implements Runnable {
	final NumberSignUpCallback owner;
	
	final boolean sent;
	
	FeedbackSentMessage(NumberSignUpCallback owner, boolean sent) {
		this.owner = owner;
	    this.sent = sent;
	}
	
	public final void run() {
		(this.sent?Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_we_will_get), Toast.LENGTH_LONG):Toast.makeText(owner.fragment.activity, owner.fragment.getText(R.string.registration_we_will_get_error), Toast.LENGTH_LONG)).show();
	}
}

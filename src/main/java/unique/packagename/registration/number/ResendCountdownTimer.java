/*
 * Counts down the 60 seconds before a resend is offered, updating the text once per second, and
 * then switches the fragment to state 3.
 */
package unique.packagename.registration.number;

import android.os.CountDownTimer;

final class ResendCountdownTimer extends CountDownTimer {
	
	final RegistrationFragment fragment;

	public ResendCountdownTimer(RegistrationFragment fragment) {
        super(60000L, 1000);
       this.fragment = fragment;
    }

	@Override
	public final void onFinish() {
		
		fragment.stateController.setState(3);
	}

	@Override
	public final void onTick(long millisUntilFinished) {

		// Integer division truncates, so 59500 ms remaining shows as 59s.
		fragment.countdownText.setText((int) (millisUntilFinished / 1000) + "s");

	}

}

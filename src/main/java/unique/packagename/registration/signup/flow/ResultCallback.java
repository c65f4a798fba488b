/*
 * Turns each status-poll result for the number being registered into the next step: it reports to
 * the view, asks for a later retry, or schedules another poll.
 */
package unique.packagename.registration.signup.flow;

import com.jalvatra.log.Logger;

import unique.packagename.registration.signup.data.RegistrationNumber;

final class ResultCallback implements RegistrationCallback {
	final RegistrationNumber number;
	final SignUpByNumberHandler numberHandler;
	final String code;

	ResultCallback(SignUpByNumberHandler numberHandler, RegistrationNumber number, String code) {
		this.numberHandler = numberHandler;
		this.number = number;
		this.code = code;
	}

	@Override
	public final void onResult(String phone, RegistrationResult holder) {
		SignUpByNumberHandler handler = numberHandler;
		RegistrationNumber number = this.number;
		new StringBuilder("Registration test: ").append(phone).append(" ").append(holder.toString());
		Logger.trace();
		// States 4 and 6 report a failed check, and 0 reports a passed one; 9, 11 and 15 ask the
		// user to retry later. Any other state, including -1 from a failed request, schedules
		// another poll, which scheduleRetry stops adding once totalWait passes 120000 ms.
		switch (holder.state) {
			case 4:
			case 6: {
				handler.view.onCheckResult(false, number);
				break;
			}
			case 0: {
				handler.view.onCheckResult(true, number);
				break;
			}
			case 9:
			case 11:
			case 15: {
				handler.notifyRetryLater();
				break;
			}
			default: {
				handler.scheduleRetry();
			}
		}
	}
}

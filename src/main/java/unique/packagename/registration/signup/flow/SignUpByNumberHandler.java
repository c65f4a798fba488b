/*
 * Drives sign-up by phone number. setUdid must be called first, because it opens the
 * registration_prefs_vippie preferences and the editor that every status read and save uses.
 * startRegistration checks the status stored under the prepared number and may start
 * StepOneThread. Replies from that step can call scheduleRetry, which posts delayed polls through
 * RetryHandler whose results return via ResultCallback. startSignUpWithCode runs StepTwoThread.
 * Every outcome goes to view, which is a NoOpSignUpView when no view is given.
 */
package unique.packagename.registration.signup.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.log.Logger;

import unique.packagename.registration.signup.data.RegistrationNumber;

public final class SignUpByNumberHandler {
	public SharedPreferences.Editor editor;

	private Handler handler;
	private String code;
	/**
	 * Current poll delay in ms. scheduleRetry moves it from 1000 to 2000, 5000 and 10000, then
	 * keeps it at 10000.
	 */
	private int retryDelay = 1000;
	/**
	 * Sum of the poll delays posted since the last resetRetry; scheduleRetry compares it with
	 * 120000.
	 */
	private int totalWait = 0;
	private Context context;
	private SharedPreferences prefs;
	RegistrationNumber number;
	SignUpView view;
	String udid;

	public SignUpByNumberHandler(Context context) {
		this.context = context;
		handler = new RetryHandler(this);
		view = new NoOpSignUpView(this);
	}

	public SignUpByNumberHandler(Context context, SignUpView view) {
		this.context = context;
		handler = new RetryHandler(this);
		this.view = view;
	}

	/**
	 * Drops any pending poll message and restarts the delay ladder, so a new registration or
	 * commit does not keep polling for an earlier one.
	 */
	private void resetRetry() {
		handler.removeMessages(RetryHandler.MESSAGE_RETRY);
		totalWait = 0;
		retryDelay = 1000;
	}

	public final void setUdid(String udid) {
		prefs = context.getSharedPreferences("registration_prefs_vippie", Context.MODE_PRIVATE);
		editor = prefs.edit();
		this.udid = udid;
	}

	/**
	 * Requires setUdid to have run first, since editor is assigned only there.
	 */
	public final void commitPrefs() {
		editor.commit();
		resetRetry();
	}

	/**
	 * "-1" comes back when nothing is stored for the number, and startRegistration treats it as a
	 * first attempt.
	 */
	private String getStoredValue(String preparedNumber) {
		return prefs.getString(preparedNumber, "-1");
	}

	/**
	 * True only for a stored 201; Integer.parseInt throws NumberFormatException if the stored
	 * value is not an integer.
	 */
	public final boolean isCreated(String preparedNumber) {
		return 201 == Integer.parseInt(getStoredValue(preparedNumber));
	}

	public final void startRegistration(RegistrationNumber toCheck, String code, boolean forceCheck) {
		this.number = toCheck;
		this.code = code;
		resetRetry();
		// If nothing is stored, step one runs. With code "-2" the stored status goes through
		// handleStoredStatus, and otherwise through handleResponseCode. For example, a stored
		// "201" with code "1234" reports the number as registered and starts polling, but
		// handleResponseCode returns false, so no step-one request is sent.
		String keyStatus = getStoredValue(number.preparedNumber);
		boolean stored = false;
		if ("-1".equals(keyStatus)) {
			stored = true;
			retryDelay = 1000;
		} else if (code.equals("-2"))
			stored = handleStoredStatus(keyStatus, toCheck);
		else {
			stored = handleResponseCode(keyStatus, toCheck);
		}
		if (stored) {
			new StepOneThread(this, number, code, forceCheck).start();
		}
	}

	/**
	 * A stored 202 reports the number as in use and stops, and 421 stops silently. Anything else
	 * lets step one run, including "1100" and a value that cannot be parsed, which is read as 0.
	 */
	private Boolean handleStoredStatus(String keyStatus, RegistrationNumber toCheck) {
		int status = 0;
		try {
			status = Integer.valueOf(keyStatus);
		} catch (Exception e) {
			Logger.trace();
		}
		Boolean toret = false;
		switch (status) {
			case 202: {
				view.onNumberInUse(toCheck);
				break;
			}
			case 421: {
				break;
			}
			default: {
				Logger.trace();
				toret = true;
			}
		}
		return toret;
	}

	// returns true if the check should continue, false if registration was canceled or a retry was scheduled
	private boolean handleResponseCode(String response, RegistrationNumber number) {
		int code = 0;
		try {
			code = Integer.parseInt(response);
			Logger.debug();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean retry = true;
		// Codes 414, 421 and 422 notify the view and stop. Code 201 reports the number as
		// registered and starts polling, and scheduleRetry's false return also stops step one. Any
		// other code, such as "1100" or "403", lets step one run again.
		switch (code) {
			case 414: {
				notifyServerBusy();
				retry = false;
				break;
			}
			case 421: {
				notifyRetryLater();
				retry = false;
				break;
			}
			case 422: {
				rejectNumber(number);
				retry = false;
				break;
			}
			case 201: {
				view.onNumberRegistered(number);
				retry = scheduleRetry();
				break;
			}
			default: {

			}

		}
		return retry;
	}

	/**
	 * Each call advances the delay ladder and posts one delayed MESSAGE_RETRY carrying a new
	 * ResultCallback. Starting from a reset, the delays are 2000, 5000, 10000 and then 10000 each
	 * time, so totalWait grows 2000, 7000, 17000, 27000 and so on. The fourteenth call starts at
	 * 117000 and is still allowed, reaching 127000; the fifteenth call posts nothing.
	 */
	final boolean scheduleRetry() {
		if (totalWait <= 120000) { // max 120 sec
			Message msgStep2 = null;
			String code = this.code;
			RegistrationNumber number = this.number;
			int tempDelay;
			switch (retryDelay) {
				case 1000: {
					retryDelay = 2000;
					tempDelay = retryDelay;
					break;
				}
				case 2000: {
					retryDelay = 5000;
					tempDelay = retryDelay;
					break;
				}
				case 5000: {
					retryDelay = 10000;
					tempDelay = retryDelay;
					break;
				}
				default: {
					tempDelay = retryDelay;
				}
			}
			ResultCallback callback = new ResultCallback(this, number, code);
			msgStep2 = handler.obtainMessage(RetryHandler.MESSAGE_RETRY, callback);
			// totalWait adds retryDelay, which equals tempDelay in every branch above.
			totalWait += retryDelay;
			handler.sendMessageDelayed(msgStep2, tempDelay);
		}
		// Returns false on every path, and handleResponseCode passes that on so step one does not
		// start while polling.
		return false;
	}

	void rejectNumber(RegistrationNumber number) {
		view.onNumberNotAllowed(number);
	}

	final void notifyServerBusy() {
		view.onServerBusy();
	}

	final void notifyRetryLater() {
		view.onRetryLater();
	}

	/**
	 * Keyed by the prepared number and committed synchronously; the registration worker threads
	 * call it directly.
	 */
	void saveStatus(RegistrationNumber number, String responseCode) {
		editor.putString(number.preparedNumber, responseCode);
		editor.commit();
	}

	/**
	 * Starts step two on its own thread without checking the stored status or resetting the retry
	 * state.
	 */
	public final void startSignUpWithCode(RegistrationNumber number, String code, boolean forceCheck) {
		StepTwoThread st = new StepTwoThread(this, number, code, forceCheck);
		st.start();
	}

	/**
	 * Stores "1100" after credentials arrive. A later startRegistration reads "1100" and lets step
	 * one run on either the "-2" path or the other path.
	 */
	final void notifyCredentials(String voipUserName, String voipPass, RegistrationNumber number) {
		view.onCredentialsRequired(voipPass, voipUserName, number);
		saveStatus(number, "1100");
	}
}

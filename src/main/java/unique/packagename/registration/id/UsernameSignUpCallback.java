/*
 * Receives RegistrationRequester outcomes for the id registration form. Each outcome that needs UI
 * posts a small Runnable through fragment.helper.postIfAdded, tagged with the event name. Request
 * start and end bracket a progress dialog, whose reference is stored on this object.
 * saveAccountAndLogin is the one outcome passed straight to the fragment.
 */
package unique.packagename.registration.id;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.registration.signup.flow.RegistrationRequesterCallback;

/**
 * Callback for the requester. UI work is posted through helper with a tag naming the event. The
 * unexpected-result, suspended and locked outcomes do nothing here.
 */
final class UsernameSignUpCallback implements RegistrationRequesterCallback {
	
	@Override
	public final void onInvalidCredentials() {
		// The string second argument is the tag for this post.
		fragment.helper.postIfAdded(new WrongCredentialsMessage(this), "onWrongUserPass");
	}
	
	@Override
	public final void onLoginSuspended() {
	}

	@Override
	public final void onRegistered(RegistrationParameters req, RegistrationNumber resp) {
		// The request parameters travel with the task so the dialog listener gets the user name
		// and password.
		fragment.helper.postIfAdded(new EmailActivationDialogTask(this, req), "onWaitingForActivation");
		
	}
	
	@Override
	public final void onUnexpectedResult() {
	}
	
	@Override
	public final void onSuccess() {
		// Posts ConnectionErrorMessage under the tag onConnectionError.
		fragment.helper.postIfAdded(new ConnectionErrorMessage(this), "onConnectionError");
	}

	/**
	 * Assigned by the runnable that onRequestStarted posts.
	 */
	ProgressDialog progressDialog;

	@Override
	public final void onRequestStarted() {
		// LoggingInProgressTask stores its dialog in progressDialog when it runs.
		fragment.helper.postIfAdded(new LoggingInProgressTask(this), "onStart");
	}

	@Override
	public final void onEmailError() {
		fragment.helper.postIfAdded(new EmailTakenMessage(this), "onUsedEmail");
	}

	@Override
	public final void onRequestFinished() {
		// Posted under the tag onEnd, after the start task in posting order.
		fragment.helper.postIfAdded(new LoggingInProgressDismissTask(this), "onEnd");
	}

	@Override
	public final void saveAccountAndLogin(String login, String password, String accountId, RegistrationNumber response) {
		// Called directly, not through the helper, so it runs on whichever thread the requester
		// uses.
		fragment.finishWithActivatedAccount(login, password, accountId, response);
	}

	@Override
	public final void onUsernameError() {
		fragment.helper.postIfAdded(new UsernameTakenMessage(this), "onUsedVippieId");
	}

	@Override
	public final void onEmailRefused() {
		fragment.helper.postIfAdded(new WrongEmailMessage(this), "onWrongEmail");
	}

	@Override
	public final void onLoginLocked() {
	}
	
	
	/**
	 * Every posted Runnable reaches the fragment, and through it the activity, via this reference.
	 */
	final RegistrationFragment fragment;

	UsernameSignUpCallback(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	
}

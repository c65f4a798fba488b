/*
 * Receives the sign-up presenter's outcome callbacks and turns each into a Runnable from this
 * package that acts on the fragment. Except for onNumberInUse, every method only builds the task
 * and passes it to fragment.helper.postIfAdded together with a label string; the tasks then reach
 * the fragment through their owner field to dismiss progress, show toasts, change the view state
 * or reopen dialogs. Method names and the tasks they post do not always match, for example
 * onRetryLater posts WrongNumberMessage, so the task class is what decides the visible result.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import betlic.fortis.yungo.R;

import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.TextClickListener;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.flow.SignUpView;

final class NumberSignUpCallback implements SignUpView {
	/**
	 * Fragment whose helper, progress indicator, state controller and activity every posted task
	 * uses.
	 */
	final RegistrationFragment fragment;
	
	NumberSignUpCallback(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Posts AccountActivatedTask, which ends the flow through finishWithActivatedAccount with
	 * these values unchanged.
	 */
	public final void onCredentialsRequired(String userName, String authorizationCode, RegistrationNumber number) {
		final String login = userName;
		final String password = authorizationCode;
		final RegistrationNumber spc = number;
		this.fragment.helper.postIfAdded(new AccountActivatedTask(this, login, password, spc), "onAccountActivated");
	}
	
	/**
	 * Same shape as onCredentialsRequired, but the task ends through finishWithExistingAccount.
	 */
	public final void onCredentialsReceived(String userName, String authorizationCode, RegistrationNumber number) {
		final String login = userName;
		final String password = authorizationCode;
		final RegistrationNumber spc = number;
		this.fragment.helper.postIfAdded(new AccountExistsTask(this, login, password, spc), "onAccountAlreadyExists");
	}
	
	public final void onInvalidCode() {
		this.fragment.helper.postIfAdded(new WrongCodeMessage(this), "onWrongAuthorizationCode");
	}
	
	public final void onServerBusy() {
		this.fragment.helper.postIfAdded(new TryInAnHourMessage(this), "onApiErrorSmsSentError");
	}
	
	public final void onRetryLater() {
		this.fragment.helper.postIfAdded(new WrongNumberMessage(this), "onWrongNumberSmsSentError");
	}
	
	/**
	 * The number is kept so the task can reopen the create-number dialog after its toast.
	 */
	public final void onNumberUnavailable(final RegistrationNumber number) {
		this.fragment.helper.postIfAdded(new TooManySmsRequestsTask(this, number), "onTooManySmsRequests");
	}
	
	public final void onConnectionError() {
		this.fragment.helper.postIfAdded(new ConnectionProblemMessage(this), "onConnectionError");
	}
	
	public final void onUnexpectedResponse() {
		this.fragment.helper.postIfAdded(new UnexpectedResponseTask(this), "onUnknownError");
	}
	
	public final void onServerError() {
		// Posts a different runnable class than onUnexpectedResponse, but the effect is the same:
		// progress is dismissed.
		this.fragment.helper.postIfAdded(new ProgressDismissTask(this), "onUnknownError");
	}
	
	public final void onEmptyCredentials() {
		this.fragment.helper.postIfAdded(new BadlyDeactivatedAccountMessage(this), "onBadlyDeactivatedAccount");
	}
	
	public final void onCodeWrong() {
		this.fragment.helper.postIfAdded(new TooManyAttemptsMessage(this), "onTooManyAuthorizationAttempts");
	}

	/**
	 * Leads back to the create-number dialog, without a toast.
	 */
	public final void onNumberNotAllowed(final RegistrationNumber number) {
		fragment.helper.postIfAdded(new NumberNotAllowedTask(NumberSignUpCallback.this, number), "onBlacklistedNumberSmsSentError");
	}
	
	/**
	 * The task unboxes smsState, so it must be non-null; true moves to state 2, false reopens the
	 * create-number dialog.
	 */
	public final void onCheckResult(final Boolean smsState, final RegistrationNumber number) {
		fragment.helper.postIfAdded(new SmsCheckResultTask(this, smsState, number), "onSmsState");
	}
	
	/**
	 * The number argument is ignored; the task only dismisses progress and sets state 2.
	 */
	public final void onNumberRegistered(RegistrationNumber number) {
		this.fragment.helper.postIfAdded(new SmsPendingTask(this), "onSmsPending");
	}
	
	public final void onAccountLocked() {
		this.fragment.helper.postIfAdded(new NumberAlreadyAssignedMessage(this), "onAlreadyAssignedNumberError");
	}
	
	public final void onDeviceBlocked() {
		this.fragment.helper.postIfAdded(new NumberAlreadyExistsMessage(this), "onAlreadyExistNumberError");
	}
	
	public final void onRequestFailed() {
		this.fragment.helper.postIfAdded(new ActivationErrorTask(this), "onAccountActivationError");
	}
	
	public final void onNumberPending() {
		this.fragment.helper.postIfAdded(new CallbackStartedTask(this), "onCallbackStarted");
	}
	
	public final void onEmailSent(final boolean sent) {
		this.fragment.helper.postIfAdded(new FeedbackSentMessage(this, sent), "onFeedbackSent");
	}
	
	/**
	 * Does its work directly instead of posting it: dismisses progress, marks the number as
	 * checked, and shows a dialog with an email field whose OK button hands the field and a
	 * FeedbackEmailListener to TextClickListener.
	 */
	public final void onNumberInUse(final RegistrationNumber number) {
		this.fragment.dismissProgress();
		fragment.numberChecked = true;
		Activity a = this.fragment.activity;
		DialogResultListener listener = new FeedbackEmailListener(this.fragment, number);
		EditText emailField = new EditText(a);
		emailField.setHint(a.getString(R.string.registration_feedback_email_hint));
		AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.DialogTheme);
		builder.setPositiveButton(R.string.button_ok, new TextClickListener(listener, emailField));
		AlertDialog confirmationDialog = builder.create();
	
		confirmationDialog.setMessage(a.getString(R.string.registration_feedback_sending));
		confirmationDialog.setView(emailField);
		confirmationDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		confirmationDialog.show();
	}

    /**
     * Only dismisses progress, like onServerError.
     */
    @Override
    public void onNumberLocked(RegistrationNumber number) {
        this.fragment.helper.postIfAdded(new ProgressDismissTask(this), "onNumberLocked");
    }
}

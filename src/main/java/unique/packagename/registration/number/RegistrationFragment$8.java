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

/**
 * Presenter callbacks for this screen. Each one posts a runnable through fragment.helper, except
 * onNumberInUse. The string passed with each post can differ from the method name.
 */
final class RegistrationFragment$8 implements SignUpView {
	final RegistrationFragment fragment;
	
	RegistrationFragment$8(RegistrationFragment fragment) {
		this.fragment = fragment;
	}
	
	public final void onCredentialsRequired(String userName, String authorizationCode, RegistrationNumber number) {
		final String login = userName;
		final String password = authorizationCode;
		final RegistrationNumber spc = number;
		// The credentials and number are handed unchanged to the runnable, which calls
		// finishWithActivatedAccount.
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$7(this, login, password, spc), "onAccountActivated");
	}
	
	public final void onCredentialsReceived(String userName, String authorizationCode, RegistrationNumber number) {
		final String login = userName;
		final String password = authorizationCode;
		final RegistrationNumber spc = number;
		// Same hand-off as onCredentialsRequired, but the runnable calls
		// finishWithExistingAccount.
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$13(this, login, password, spc), "onAccountAlreadyExists");
	}
	
	public final void onInvalidCode() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$3(this), "onWrongAuthorizationCode");
	}
	
	public final void onServerBusy() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$15(this), "onApiErrorSmsSentError");
	}
	
	public final void onRetryLater() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$16(this), "onWrongNumberSmsSentError");
	}
	
	public final void onNumberUnavailable(final RegistrationNumber number) {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$2(this, number), "onTooManySmsRequests");
	}
	
	public final void onConnectionError() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$18(this), "onConnectionError");
	}
	
	public final void onUnexpectedResponse() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$19(this), "onUnknownError");
	}
	
	public final void onServerError() {
		// Posts a different runnable class than onUnexpectedResponse, but the effect is the same:
		// progress is dismissed.
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$1(this), "onUnknownError");
	}
	
	public final void onEmptyCredentials() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$14(this), "onBadlyDeactivatedAccount");
	}
	
	public final void onCodeWrong() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$4(this), "onTooManyAuthorizationAttempts");
	}

	public final void onNumberNotAllowed(final RegistrationNumber number) {
		fragment.helper.postIfAdded(new RegistrationFragment$8$17(RegistrationFragment$8.this, number), "onBlacklistedNumberSmsSentError");
	}
	
	public final void onCheckResult(final Boolean smsState, final RegistrationNumber number) {
		fragment.helper.postIfAdded(new RegistrationFragment$8$5(this, smsState, number), "onSmsState");
	}
	
	public final void onNumberRegistered(RegistrationNumber number) {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$6(this), "onSmsPending");
	}
	
	public final void onAccountLocked() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$12(this), "onAlreadyAssignedNumberError");
	}
	
	public final void onDeviceBlocked() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$11(this), "onAlreadyExistNumberError");
	}
	
	public final void onRequestFailed() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$10(this), "onAccountActivationError");
	}
	
	public final void onNumberPending() {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$9(this), "onCallbackStarted");
	}
	
	public final void onEmailSent(final boolean sent) {
		this.fragment.helper.postIfAdded(new RegistrationFragment$8$8(this, sent), "onFeedbackSent");
	}
	
	/**
	 * Builds and shows its dialog directly, without helper.post, so it runs on whatever thread
	 * calls it.
	 */
	public final void onNumberInUse(final RegistrationNumber number) {
		this.fragment.dismissProgress();
		// This is set before the email dialog opens.
		fragment.numberChecked = true;
		Activity a = this.fragment.activity;
		DialogResultListener listener = new RegistrationFragment$2(this.fragment, number);
		EditText emailField = new EditText(a);
		emailField.setHint(a.getString(R.string.registration_feedback_email_hint));
		AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.DialogTheme);
		builder.setPositiveButton(R.string.button_ok, new TextClickListener(listener, emailField));
		AlertDialog confirmationDialog = builder.create();
	
		confirmationDialog.setMessage(a.getString(R.string.registration_feedback_sending));
		confirmationDialog.setView(emailField);
		// Unlike the other dialogs here, the layout is set before show().
		confirmationDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		confirmationDialog.show();
	}

    @Override
    public void onNumberLocked(RegistrationNumber number) {
        this.fragment.helper.postIfAdded(new RegistrationFragment$8$1(this), "onNumberLocked");
    }
}

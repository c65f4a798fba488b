package unique.packagename.registration.id;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.registration.signup.flow.RegistrationCallback2;

/**
 * Callback for the requester. UI work is posted through helper with a tag naming the event. The
 * number, code, used-number and cancel events do nothing here.
 */
final class RegistrationFragment$7 implements RegistrationCallback2 {
	
	@Override
	public final void onWrongUserPass() {
		fragment.helper.post(new RegistrationFragment$7$2(this), "onWrongUserPass");
	}
	
	@Override
	public final void onUsedNumber() {
	}

	@Override
	public final void onWaitingForActivation(RegistrationParameters req, RegistrationNumber resp) {
		fragment.helper.post(new RegistrationFragment$7$6(this, req), "onWaitingForActivation");
		
	}
	
	@Override
	public final void onWrongCode() {
	}
	
	@Override
	public final void onCodeSent() {
	}
	
	@Override
	public final void onConnectionError() {
		fragment.helper.post(new RegistrationFragment$7$1(this), "onConnectionError");
	}

	/**
	 * Assigned by the runnable that onStart posts.
	 */
	ProgressDialog progressDialog;

	@Override
	public final void onStart() {
		fragment.helper.post(new RegistrationFragment$7$8(this), "onStart");
	}

	@Override
	public final void onUsedEmail() {
		fragment.helper.post(new RegistrationFragment$7$4(this), "onUsedEmail");
	}

	@Override
	public final void onEnd() {
		fragment.helper.post(new RegistrationFragment$7$7(this), "onEnd");
	}

	@Override
	public final void onActivated(String login, String password, String accountId, RegistrationNumber response) {
		// Called directly, not posted through helper like the other events.
		fragment.finishWithActivatedAccount(login, password, accountId, response);
	}

	@Override
	public final void onUsedVippieId() {
		fragment.helper.post(new RegistrationFragment$7$3(this), "onUsedVippieId");
	}

	@Override
	public final void onWrongEmail() {
		fragment.helper.post(new RegistrationFragment$7$5(this), "onWrongEmail");
	}

	@Override
	public final void onWrongNumber() {
	}
	
	@Override
	public final void onCancel() {
	}
	
	
	final RegistrationFragment fragment;

	RegistrationFragment$7(@NonNull RegistrationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	
}

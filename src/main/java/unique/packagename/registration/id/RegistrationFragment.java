/*
 * Fragment for the id registration form. onCreateView looks up the fields, rows and Next button,
 * attaches a validating focus listener to each of the four text fields, and routes the Next button
 * and the email field's Go action to NextClickListener and NextOnGoAction. It builds a
 * RegistrationRequester whose replies go to UsernameSignUpCallback, then enables the state
 * switcher and sets it to 3. Focus and click listeners read the fields directly from this
 * fragment. onResume and onPause turn the switcher on and off.
 */
package unique.packagename.registration.id;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.fragment.RegistrationListener;
import unique.packagename.registration.signup.flow.RegistrationRequesterCallback;
import unique.packagename.registration.signup.flow.RegistrationRequester;
import unique.packagename.util.CredentialValidator;
import unique.packagename.widget.DefocusableEditText;

/**
 * Id user registration screen.
 * 
 */
@Deprecated
public class RegistrationFragment extends BaseRegistrationFragment {

	/**
	 * Created when the fragment is constructed; onCreateView sets it to state 3, and
	 * PasswordFocusListener moves it to 1.
	 */
	RegistrationStateSwitcher stateHelper = new RegistrationStateSwitcher(this);	

	
	/**
	 * Set in onAttach from the host activity, which must implement RegistrationListener.
	 */
	RegistrationListener listener;
	TextView emailTextView;
	/**
	 * The four form fields are assigned only in onCreateView and are read by every listener in
	 * this package.
	 */
	DefocusableEditText loginField;
	DefocusableEditText passwordField;
	DefocusableEditText passwordConfirmField;
	DefocusableEditText emailField;
	

	

	LinearLayout nextButton;


	private DefocusableEditText[] fields = {loginField, passwordField, passwordConfirmField, emailField};



	/**
	 * Built in onCreateView; NextClickListener uses it to send the sign-up.
	 */
	RegistrationRequester registrationController;

	/** {@inheritDoc} */
	@Override
	protected final int getLayoutId() {
		return R.layout.registration_activity_id_register;
	}

	/** {@inheritDoc} */
	@Override
	@Nullable
	public final String getTitle(@NonNull Context context) {
		return null;
	}
	
	TableRow countryRow;
	TableRow loginRow;
	TableRow passwordRow;
	TableRow passwordConfirmRow;
	TableRow emailRow;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class returns the root view; every lookup below searches it, so each id must
		// exist in the layout from getLayoutId.
		View result = super.onCreateView(inflater, container, savedInstanceState);
		emailTextView = (TextView) result.findViewById(R.id.registration_email);
		loginField = (DefocusableEditText) result.findViewById(R.id.registration_user_login);
		passwordField = (DefocusableEditText) result.findViewById(R.id.registration_vippie_pass_value);
		passwordConfirmField = (DefocusableEditText) result.findViewById(R.id.registration_vippie_pass_value_conf);
		emailField = (DefocusableEditText) result.findViewById(R.id.registration_vippie_email_value);
		nextButton = (LinearLayout) result.findViewById(R.id.registration_vippie_next);
		nextButton.setOnClickListener(new NextClickListener(this));
		
		// activity is inherited from the base class and is used here to format the app name into
		// the text.
		emailTextView.setText(String.format(activity.getString(R.string.registration_activation_by_email), 
				activity.getString(R.string.app_name)));

		emailField.setOnEditorActionListener(new NextOnGoAction(this));
		
		countryRow = (TableRow)result.findViewById(R.id.registration_country_spiner_row);
		loginRow = (TableRow) result.findViewById(R.id.registration_user_login_row);
		passwordRow = (TableRow) result.findViewById(R.id.registration_vippie_pass_value_row);
		passwordConfirmRow = (TableRow) result.findViewById(R.id.registration_vippie_pass_value_conf_row);
		emailRow = (TableRow) result.findViewById(R.id.registration_vippie_email_value_row);
		
		
		loginField.setOnFocusChangeListener(new LoginFocusListener(this));
		
		passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));
		
		passwordConfirmField.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));

		emailField.setOnFocusChangeListener(new EmailFocusListener(this));
		
		// The callback keeps this fragment and posts its UI work through the fragment's helper.
		RegistrationRequesterCallback callback = new UsernameSignUpCallback(this);
		registrationController = new RegistrationRequester(activity, callback);
		
		// The switcher is enabled before the state is set, and state 3 is what
		// PasswordFocusListener waits for.
		stateHelper.enabled = true;
		stateHelper.setState(3);
		return result;
	}
	

	@Override
	public void onResume() {
		stateHelper.enabled = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		// Turned off while paused and back on in onResume.
		stateHelper.enabled = false;
		super.onPause();
	}


	@Override
	protected final void onCountryChanged(String newCountry) {
	}
	
	final void showToast(String errorMessage) {
		Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * The result does not depend on showErrorMessage; the flag only controls the toast.
	 */
	final boolean validatePassword(String password, boolean showErrorMessage) {
		boolean valid = CredentialValidator.isPasswordValid(password);
		if (!valid && showErrorMessage) showToast(getString(R.string.registration_password_bad));
		return valid;
	}

	@CheckResult
	public static int extractCountryCode(String login) {
		// Returns a string resource id, not a code; NextClickListener compares it to
		// set_username_msg_username_correct.
		return CredentialValidator.validateUsername(login);
	}

	/** {@inheritDoc} */
	@Override
	protected final String getActivatedAccountMessage() {
		return getString(R.string.registration_logged_in);
	}
	
	protected final String getErrorMessage(int resId) {
		String applicationName = getString(R.string.app_name);
		// The app name is passed as both format arguments, so the message may use it in up to two
		// places.
		return getString(resId, applicationName, applicationName);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException.
            listener = (RegistrationListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
		}
	}
	
}

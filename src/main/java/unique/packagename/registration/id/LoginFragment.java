package unique.packagename.registration.id;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.provisioning.ProvisioningFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.registration.signup.flow.RegistrationRequesterCallback;
import unique.packagename.registration.signup.flow.RegistrationRequester;

/**
 * Login with an existing id and password. It opens on the country choice (state 3); next shows the
 * credential rows (state 0), whose log-in button sends them through RegistrationRequester.loginById.
 * An accepted login ends in the base class's final step.
 */
public class LoginFragment extends BaseRegistrationFragment {

	LoginStateSwitcher stateHelper = new LoginStateSwitcher(this);

	TableRow countryRow;
	TableRow loginRow;
	TableRow passwordRow;
	TableRow emailRow;
	View loginButton;
	View helpView;
	View submitButton;
	EditText loginField;
	EditText passwordField;

	RegistrationRequester requester;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.registration_login_fragment;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	protected void onCountryChanged(String selectedCountryCode) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		countryRow = (TableRow) v.findViewById(R.id.registration_country_spiner_row);
		loginRow = (TableRow) v.findViewById(R.id.registration_user_login_row);
		passwordRow = (TableRow) v.findViewById(R.id.registration_vippie_pass_value_row);
		emailRow = (TableRow) v.findViewById(R.id.registration_login_email_row);
		loginButton = v.findViewById(R.id.registration_login_button);
		helpView = v.findViewById(R.id.registration_login_help);
		submitButton = v.findViewById(R.id.registration_vippie_next);
		loginField = (EditText) v.findViewById(R.id.registration_user_login);
		passwordField = (EditText) v.findViewById(R.id.registration_vippie_pass_value);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stateHelper.setState(0);
			}
		});
		v.findViewById(R.id.registration_login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		requester = new RegistrationRequester(activity, new LoginCallback());
		stateHelper.enabled = true;
		stateHelper.setState(3);
		return v;
	}

	/**
	 * The email row holds the log-in button, which onCreateView wires once; there is nothing to
	 * change per state.
	 */
	static void prepareEmailRow() {
	}

	/**
	 * In the country step the login button leads to code (provisioning) login when hosted by
	 * SingleActivityLogin.
	 */
	final void prepareLoginButton() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() instanceof SingleActivityLogin) {
					((SingleActivityLogin) getActivity()).showFragment(ProvisioningFragment.newInstance());
				}
			}
		});
	}

	final void login() {
		hideKeyboard();
		String login = loginField.getText().toString();
		String password = passwordField.getText().toString();
		if (login.length() == 0) {
			loginField.setError(getString(R.string.registration_wrong_user_pass));
			return;
		}
		if (password.length() == 0) {
			passwordField.setError(getString(R.string.registration_wrong_user_pass));
			return;
		}
		requester.loginById(activity, login, password, new RegistrationNumber(getSelectedCountryIso(), getSelectedCountryCode()));
	}

	final void toast(final int resId) {
		helper.postIfAdded(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, getText(resId), Toast.LENGTH_LONG).show();
			}
		}, "toast");
	}

	/**
	 * Requester results, called on its thread; UI work is posted through helper.
	 */
	final class LoginCallback implements RegistrationRequesterCallback {
		@Override
		public void onRequestStarted() {
			helper.postIfAdded(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(activity, getText(R.string.profile_progress_title),
							getText(R.string.registration_loging_in));
				}
			}, "onRequestStarted");
		}

		@Override
		public void onRequestFinished() {
			helper.postIfAdded(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			}, "onRequestFinished");
		}

		@Override
		public void onInvalidCredentials() {
			toast(R.string.registration_wrong_user_pass);
		}

		@Override
		public void onSuccess() {
			toast(R.string.registration_problem_with_internet_connection);
		}

		@Override
		public void onLoginSuspended() {
			toast(R.string.registration_not_activated);
		}

		@Override
		public void onLoginLocked() {
			toast(R.string.registration_not_activated);
		}

		@Override
		public void onUnexpectedResult() {
		}

		@Override
		public void onRegistered(RegistrationParameters parameters, RegistrationNumber number) {
		}

		@Override
		public void onUsernameError() {
		}

		@Override
		public void onEmailError() {
		}

		@Override
		public void onEmailRefused() {
		}

		@Override
		public void saveAccountAndLogin(final String username, final String password, final String userId, final RegistrationNumber number) {
			helper.postIfAdded(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					finishWithActivatedAccount(username, password, userId, number);
				}
			}, "saveAccountAndLogin");
		}
	}
}

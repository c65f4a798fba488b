/*
 * Collects a username, password, confirmation, email and country for account sign-up and passes
 * them to the hosting SignUpActivity. Each text field is checked when it loses focus and gets an
 * inline error. The continue button runs collectParameters with validation on, which checks the
 * fields in order and toasts only the first failure; when all pass, submitRegistration hands the
 * parameters and a country-only RegistrationNumber to the activity's controller. Other links open
 * the terms or privacy page in SimpleWebView, return to the phone-number start screen, or open the
 * activity's summary with unvalidated input. The static helpers take the fragment as an argument
 * and rely on the views bound in onViewCreated.
 */
package unique.packagename.registration.signup.code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.dialer.SimpleWebView;
import unique.packagename.registration.signup.CountryNameAdapter;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.util.CredentialValidator;
import unique.packagename.util.EmailValidator;

public class UsernameSignUpFragment extends Fragment {
    private static final String TAG = UsernameSignUpFragment.class.getSimpleName();

    Spinner countrySpinner;

    EditText usernameField;

    EditText passwordField;

    EditText confirmPasswordField;

    EditText emailField;

    /**
     * Backs the country spinner; buildNumber reads the ISO and dial code from it at the selected
     * position.
     */
    CountryNameAdapter countryAdapter;


    public static UsernameSignUpFragment newInstance() {
        return new UsernameSignUpFragment();
    }

    public UsernameSignUpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_by_username_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (EditText) view.findViewById(R.id.email);
        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (EditText) view.findViewById(R.id.password);
        confirmPasswordField = (EditText) view.findViewById(R.id.confirm_password);

        // The focus listeners validate only when focus is lost and call collectParameters without
        // validation, so no toast appears. Each sets an inline error on failure and clears it on
        // success.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegistrationParameters registrationParameters = collectParameters(UsernameSignUpFragment.this, false);
                    // checkUsername returns a string resource id, and only
                    // set_username_msg_username_correct counts as valid; any other id becomes the
                    // error text through getErrorMessage.
                    int validationResult = validateUsername(registrationParameters.userName);
                    boolean rightUsername = validationResult == R.string.set_username_msg_username_correct;

                    if (!rightUsername) {
                        String errorMessage = getErrorMessage(validationResult);
                        usernameField.setError(errorMessage);
                    } else {
                        usernameField.setError(null);
                    }
                }
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegistrationParameters data = collectParameters(UsernameSignUpFragment.this, false);
                    // False suppresses the toast, because the inline error below reports the
                    // problem instead.
                    if (!validatePassword(data.password, false)) {
                        passwordField.setError(getString(R.string.registration_password_bad));
                    } else {
                        passwordField.setError(null);
                    }
                }
            }
        });

        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegistrationParameters data = collectParameters(UsernameSignUpFragment.this, false);
                    // Compares against the current password text, so a later edit to the password
                    // does not re-check this field until it loses focus again.
                    if (!data.password.equals(data.confirmPassword)) {
                        confirmPasswordField.setError(getString(R.string.registration_password_not_match));
                    } else {
                        confirmPasswordField.setError(null);
                    }
                }
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    RegistrationParameters data = collectParameters(UsernameSignUpFragment.this, false);
                    if (!EmailValidator.isValid(data.email)) {
                        emailField.setError(getString(R.string.registration_invalid_email));
                    } else {
                        emailField.setError(null);
                    }
                }
            }
        });

        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationParameters parameters = collectParameters(UsernameSignUpFragment.this, true);
                // The number is built before the validity check, but only valid parameters are
                // submitted; invalid ones have already produced a toast inside collectParameters.
                RegistrationNumber number = buildNumber(UsernameSignUpFragment.this);

                if (parameters.valid) {
                    submitRegistration(UsernameSignUpFragment.this, parameters, number);
                }
            }
        });

        view.findViewById(R.id.sign_up_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.dialer_eula);

                Intent simpleWebViewIntent = new Intent(getActivity(), SimpleWebView.class);
                // The terms and privacy links build the same SimpleWebView intent with the same
                // static helpers and differ only in the URL string resource.
                SimpleWebView.disableRegisteredUserScope(simpleWebViewIntent);
                SimpleWebView.putUrlExtra(simpleWebViewIntent, url);
                SimpleWebView.enableZoomExtra(simpleWebViewIntent);

                startActivity(simpleWebViewIntent);
            }
        });

        view.findViewById(R.id.sign_up_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.dialer_privacy);

                Intent simpleWebViewIntent = new Intent(getActivity(), SimpleWebView.class);
                SimpleWebView.disableRegisteredUserScope(simpleWebViewIntent);
                SimpleWebView.putUrlExtra(simpleWebViewIntent, url);
                SimpleWebView.enableZoomExtra(simpleWebViewIntent);

                startActivity(simpleWebViewIntent);
            }
        });

        view.findViewById(R.id.sign_up_by_phone_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SignUpActivity) {
                    ((SignUpActivity) getActivity()).showStartFragment();
                }
            }
        });

        view.findViewById(R.id.login_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SignUpActivity) {
                    // The parameters are read without validation here, so the summary may receive
                    // empty or invalid fields.
                    RegistrationParameters parameters = collectParameters(UsernameSignUpFragment.this, false);
                    RegistrationNumber number = buildNumber(UsernameSignUpFragment.this);

                    ((SignUpActivity) getActivity()).showSummary(parameters, number);
                }
            }
        });

        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        countryAdapter = new CountryNameAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);

        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));

        String mCountryCode = telephonyManager.getSimCountryIso();

        // Pre-selects the country that matches the SIM's ISO code, without animation.
        int position = countryAdapter.findCountryPosition(mCountryCode);
        countrySpinner.setSelection(position, false);
    }

    /**
     * Carries only the ISO and dial code, because this screen takes no phone number.
     */
    static RegistrationNumber buildNumber(final UsernameSignUpFragment f) {
        String iso = f.countryAdapter.getIsoAt(f.countrySpinner.getSelectedItemPosition());
        String dialingCode = f.countryAdapter.getDialCodeAt(f.countrySpinner.getSelectedItemPosition());
        return new RegistrationNumber(iso, dialingCode);
    }

    /**
     * With validate false, the fields are only read and valid is left as RegistrationParameters
     * sets it. With validate true, each check runs only if all earlier ones passed, so at most one
     * toast is shown. Example: a bad username toasts its message, skips the password, confirmation
     * and email checks, and valid is set to false.
     */
    static RegistrationParameters collectParameters(final UsernameSignUpFragment f, final boolean validate) {
        final String userName = f.usernameField.getText().toString();
        final String password1 = f.passwordField.getText().toString();
        final String password2 = f.confirmPasswordField.getText().toString();
        final String email = f.emailField.getText().toString();

        final RegistrationParameters registrationParameters = new RegistrationParameters(userName, password1, password2, email);

        if (validate) {
            boolean legalUserName = true;
            boolean legalPassword = true;
            boolean legalConfirmPassword = true;
            boolean legalEmail = true;
            boolean correctPerameters = true;

            final int userNameValidationResult = validateUsername(registrationParameters.userName);
            if (userNameValidationResult != R.string.set_username_msg_username_correct) {
                legalUserName = false;
                String errorMessage = f.getErrorMessage(userNameValidationResult);
                f.showToast(errorMessage);
            }

            if (legalUserName) {
                legalPassword = f.validatePassword(registrationParameters.password, true);
            }

            if (legalUserName && legalPassword) {
                if (!registrationParameters.password.equals(registrationParameters.confirmPassword)) {
                    legalConfirmPassword = false;
                    String explanation = f.getString(R.string.registration_password_not_match);
                    f.showToast(explanation);
                }
            }

            if (legalUserName && legalPassword && legalConfirmPassword) {
                if (!EmailValidator.isValid(registrationParameters.email)) {
                    legalEmail = false;
                    String explanation = f.getString(R.string.registration_invalid_email);
                    f.showToast(explanation);
                }
            }

            if (!(legalUserName && legalPassword && legalConfirmPassword && legalEmail)) {
                correctPerameters = false;
            }

            // valid is written only in this branch, never when validate is false.
            registrationParameters.setValid(correctPerameters);
        }

        return registrationParameters;
    }

    static void submitRegistration(final UsernameSignUpFragment f, final RegistrationParameters registrationParameters, final RegistrationNumber registrationNumber) {
        // When the host is not a SignUpActivity, the submission does nothing.
        if (f.getActivity() instanceof SignUpActivity) {
            SignUpActivity activity = (SignUpActivity) f.getActivity();
            activity.controller.signUpByNumber(registrationParameters, registrationNumber);
        }
    }

    public static int validateUsername(String userName) {
        return CredentialValidator.checkUsername(userName);
    }

    /**
     * errorCode is a string resource id returned by validateUsername. The app name is passed as
     * both format arguments, so the resource text can use it up to twice.
     */
    protected final String getErrorMessage(int errorCode) {
        String appName = getString(R.string.app_name);
        String errorMessage = getString(errorCode, appName, appName);

        return errorMessage;
    }

    /**
     * showErrorToast chooses how the failure is reported: collectParameters passes true to get a
     * toast, and the focus listener passes false and sets an inline error.
     */
    final boolean validatePassword(final String password, final boolean showErrorToast) {
        if (CredentialValidator.isPasswordValid(password)) {
            return true;
        } else {
            if (showErrorToast) {
                showToast(getString(R.string.registration_password_bad));
            }
            return false;
        }
    }

    /**
     * Uses getActivity as the context, so it needs the fragment to be attached.
     */
    final void showToast(final String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}

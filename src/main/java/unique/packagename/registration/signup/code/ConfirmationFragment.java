package unique.packagename.registration.signup.code;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import betlic.fortis.yungo.R;

import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Summary step of username sign-up, shown after the email activation dialog or from "login by
 * email". It is filled with the entered username and password and logs in with them through the
 * host SignUpActivity's controller once the account is activated.
 */
public final class ConfirmationFragment extends Fragment {

    private static final String KEY_REGISTRATION_PARAMETERS = "KEY_REGISTRATION_PARAMETERS";
    private static final String KEY_REGISTRATION_NUMBER = "KEY_REGISTRATION_NUMBER";

    RegistrationNumber registrationNumber;
    EditText usernameField;
    EditText passwordField;

    public static ConfirmationFragment newInstance(RegistrationParameters parameters, RegistrationNumber number) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_REGISTRATION_PARAMETERS, parameters);
        arguments.putParcelable(KEY_REGISTRATION_NUMBER, number);

        final ConfirmationFragment fragment = new ConfirmationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public ConfirmationFragment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_confirmation_fragment, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RegistrationParameters parameters = getArguments().getParcelable(KEY_REGISTRATION_PARAMETERS);
        registrationNumber = getArguments().getParcelable(KEY_REGISTRATION_NUMBER);

        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (EditText) view.findViewById(R.id.password);
        usernameField.setText(parameters.userName);
        passwordField.setText(parameters.password);

        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof SignUpActivity) {
                    ((SignUpActivity) getActivity()).controller.loginById(getActivity(),
                            usernameField.getText().toString(), passwordField.getText().toString(), registrationNumber);
                }
            }
        });
    }
}

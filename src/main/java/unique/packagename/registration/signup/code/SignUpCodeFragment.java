/*
 * Shows the verification-code step of sign-up for one RegistrationNumber passed in through
 * newInstance. onViewCreated reads the number from the arguments, fills in the message text,
 * focuses the pin field with the keyboard open and wires the listener classes, which reach back
 * into this fragment's package-private fields. While resumed, it fills the field from a code
 * already in the inbox and registers an SmsReceiver for new messages, unregistering it in onPause.
 * A code is submitted either by a complete four-character pin or by the keyboard's send action.
 */
package unique.packagename.registration.signup.code;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvatra.log.Logger;

import unique.packagename.activation.ActivationCodes;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;

public final class SignUpCodeFragment extends Fragment {

    /**
     * Bundle key shared by newInstance when writing and onViewCreated when reading.
     */
    private static final String KEY_REGISTRATION_NUMBER = "KEY_REGISTRATION_NUMBER";

    /**
     * Created in onCreate; the request-call and resend listeners log their events through it.
     */
    FirebaseAnalytics analytics;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SignUpCodeFragment.
     */
    public static SignUpCodeFragment newInstance(RegistrationNumber number) {
        // Keeping the number in the arguments bundle lets it survive the framework recreating the
        // fragment through the empty constructor.
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_REGISTRATION_NUMBER, number);

        final SignUpCodeFragment fragment = new SignUpCodeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public SignUpCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.analytics = FirebaseAnalytics.getInstance(this.getContext());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.sign_up_code_fragment, container, false);
    }

    /**
     * Set in onViewCreated and read by the listeners and SmsReceiver; both stay null until the
     * view exists.
     */
    RegistrationNumber registrationNumber;
    PinEntryEditText pinEntry;

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the fragment to come from newInstance; without arguments getArguments returns
        // null and this line fails.
        this.registrationNumber = this.getArguments().getParcelable(KEY_REGISTRATION_NUMBER);

        view.findViewById(R.id.change_number).setOnClickListener(new ChangeNumberClickListener(this));

        view.findViewById(R.id.request_a_call).setOnClickListener(new RequestCallClickListener(this));
        view.findViewById(R.id.resend_a_code).setOnClickListener(new ResendCodeClickListener(this));

        // preparedNumber already joins country code and number, so code 44 and number 7700900123
        // display as +447700900123.
        final String preparedNumber = "+" + this.registrationNumber.preparedNumber;
        ((TextView) view.findViewById(R.id.description))
            .setText(this.getString(R.string.sign_up_a_text_message_has_sent_to, preparedNumber));

        this.pinEntry = (PinEntryEditText) view.findViewById(R.id.code);
        // Focus comes first because the input method shows the keyboard for the focused view.
        this.pinEntry.requestFocus();

        final Context context = this.pinEntry.getContext();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.pinEntry, 0);

        // Both submit paths end in the same presenter call: a complete pin, or the keyboard send
        // action.
        this.pinEntry.setOnPinEnteredListener(new CodeEnteredListener(this));
        this.pinEntry.setOnEditorActionListener(new CodeEditorActionListener(this));
    }

    /**
     * Assigned in onResume and cleared in onPause after a successful unregister.
     */
    private SmsReceiver smsReceiver;

    @Override
    public final void onResume() {
        super.onResume();

        // The inbox is read only when the host is a SignUpActivity and the presenter has the number
        // stored as created (the code SMS was sent). A null code leaves the field unchanged.
        if (this.getActivity() instanceof SignUpActivity) {
            final SignUpActivity parentActivity = (SignUpActivity) this.getActivity();
            if (parentActivity.presenter.isCreated(this.registrationNumber.preparedNumber)) {
                final String code = new ActivationCodes().readCodeFromInbox(this.getActivity());
                if (code != null) {
                    this.pinEntry.setText(code);
                    Toast.makeText(this.getActivity(), this.getResources().getText(R.string.account_activation_sms_obtained), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // A registration failure is only logged; the screen still works by manual entry or the
        // inbox read above.
        try {
            this.smsReceiver = new SmsReceiver(this);
            final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(4);
            this.getActivity().registerReceiver(this.smsReceiver, filter);
        } catch (final Exception e) {
            Logger.warn();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // If registration in onResume failed, unregistering throws; the exception is caught and
        // logged and the field keeps its value.
        try {
            this.getActivity().unregisterReceiver(this.smsReceiver);
            this.smsReceiver = null;
        } catch (Exception e) {
            Logger.warn();
        }
    }

}

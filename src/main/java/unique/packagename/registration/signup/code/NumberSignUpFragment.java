/*
 * Shows a phone-number sign-up form with a country spinner that is pre-selected and pre-filled
 * from the SIM, and hands the entered number to the hosting SignUpActivity. Tapping continue logs
 * an analytics event and opens a confirmation dialog. Confirming builds a RegistrationNumber from
 * the selected country's ISO, its dial code and the normalized digits, checks the length, and then
 * either calls requestCode or marks the number field with an error. The static helpers take the
 * fragment as an argument and read the spinner, adapter and number field that onViewCreated sets
 * up, so they work only after the view exists.
 */
package unique.packagename.registration.signup.code;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import betlic.fortis.yungo.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import unique.packagename.registration.CountryPrefixResolver;
import unique.packagename.registration.CountrySpinnerAdapter;
import unique.packagename.registration.signup.CountryCodeAdapter;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;

public final class NumberSignUpFragment extends Fragment {
    FirebaseAnalytics analytics;
    /**
     * Its positions map to the ISO and dial codes read by submitNumber and getSelectedDialCode,
     * and prefillPhoneField scans its countries array.
     */
    CountryCodeAdapter countryAdapter;

    EditText numberField;

    Spinner countrySpinner;

    public static NumberSignUpFragment newInstance() {
        return new NumberSignUpFragment();
    }

    public NumberSignUpFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_by_number_fragment, container, false);
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached before the spinner and number field are assigned; a tap can
        // only arrive after this method returns, by which time both are set.
        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(getString(R.string.firebase_sign_in_continue), null);
                showConfirmation(NumberSignUpFragment.this);
            }
        });
        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        countryAdapter = new CountryCodeAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);

        TelephonyManager telephonyManager = ((TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE));

        // The SIM's ISO country code picks the initial spinner row through the adapter lookup, and
        // animate is false so the row is set without animation.
        String mCountryCode = telephonyManager.getSimCountryIso();

        int position = countryAdapter.findCountryPosition(mCountryCode);
        countrySpinner.setSelection(position, false);
        numberField = (EditText) view.findViewById(R.id.contacts_info_numbers_number);
        // Must run after countryAdapter is assigned, because prefillPhoneField scans its country
        // list.
        prefillPhoneField(numberField);
    }

    static void showConfirmation(final NumberSignUpFragment f) {
        final AlertDialog dialog = new AlertDialog.Builder(f.getContext())
                .setCancelable(false)
                .setTitle(R.string.dialog_aprove_number_title)
                .setMessage(f.getString(R.string.dialog_aprove_number_message, f.getSelectedDialCode(), f.numberField.getText().toString()))
                .setNegativeButton(R.string.dialog_edit, null)
                .setPositiveButton(R.string.dialog_confirm, null)
                .create();

        dialog.show();

        // getButton is called only after show, because the buttons are created when the dialog is
        // shown. Setting each button's own click listener replaces the dialog's built-in handling,
        // so each handler below dismisses the dialog itself.
        final Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button edit = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        confirm.setTextColor(f.getResources().getColor(R.color.dialog_button_color));
        edit.setTextColor(f.getResources().getColor(R.color.dialog_button_color));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before validation, so a number with a bad length is reported
                // as an error on the number field, not in the dialog.
                submitNumber(f);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    static void submitNumber(final NumberSignUpFragment f) {
        // The ISO and dial code both come from the current spinner row, and the typed text is
        // normalized against that dial code before the length check.
        RegistrationNumber number = new RegistrationNumber(f.countryAdapter.getIsoAt(f.countrySpinner.getSelectedItemPosition()),
                f.getSelectedDialCode(),
                CountryPrefixResolver.normalizeNumber(f.numberField.getText().toString(), f.getSelectedDialCode()));

        boolean validPhoneLength = numberMatchesConditions(number.rawNumber);

        if (validPhoneLength) {
            if (f.getActivity() instanceof SignUpActivity) {
                ((SignUpActivity) f.getActivity()).requestCode(number);
            }
        } else {
            Context context = f.numberField.getContext();
            f.numberField.setError(context.getString(R.string.registration_wrong_number_length));
        }
    }

    /**
     * Accepts 5 to 15 characters inclusive: "1234" fails, while "12345" and a 15-digit number
     * pass.
     */
    private static boolean numberMatchesConditions(String number) {
        boolean validPhoneLength = number.length() >= 5 && number.length() <= 15;
        return validPhoneLength;
    }

    /**
     * Reads getDialCodeAt at the selected position. Both the confirmation message and submitNumber
     * use this value.
     */
    final String getSelectedDialCode() {
        return countryAdapter.getDialCodeAt(countrySpinner.getSelectedItemPosition());
    }

    private void prefillPhoneField(EditText etPhoneNumber) {
        String phoneNumber = "";
        String countryCode = "";

        TelephonyManager telephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        phoneNumber = telephonyMgr.getLine1Number();
        String mCountryCode = telephonyMgr.getSimCountryIso();

        // Entries are matched by the upper-cased ISO in brackets; for example "pl" finds the entry
        // containing "[PL]", and that entry's dial code becomes countryCode. With no match,
        // countryCode stays empty.
        if (!mCountryCode.equals("")) {
            for (int i = 0; i < this.countryAdapter.countries.length; i++) {
                if (this.countryAdapter.countries[i].contains("[" + mCountryCode.toUpperCase() + "]")) {
                    countryCode = CountrySpinnerAdapter.parseDialCode(this.countryAdapter.countries[i]);
                    break;
                }
            }
        }

        // A null line number, or a SIM reporting no country, leaves the field empty.
        if (phoneNumber == null || "".equals(mCountryCode)) {
            phoneNumber = "";
        } else {
            // Example: the line number "+48123456789" with dial code "48" becomes "48123456789"
            // and then "123456789". When countryCode is empty, startsWith is true, and
            // replaceFirst with an empty pattern leaves the text unchanged.
            String temp = phoneNumber.replace("+", "");

            if (temp.startsWith(countryCode)) {
                phoneNumber = temp.replaceFirst(countryCode, "");
            } else {
                phoneNumber = temp;
            }
        }

        etPhoneNumber.setText(phoneNumber);
    }
}

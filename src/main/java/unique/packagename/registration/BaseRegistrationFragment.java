/*
 * Base for the registration screens that pick a country and then finish sign-up. onCreateView
 * inflates the subclass layout from getLayoutId, wires the terms and privacy links, and fills the
 * country spinner through ClosedCountryAdapter. onViewCreated then preselects a country from the
 * SIM and listens for spinner changes, passing each chosen dial code to the subclass's
 * onCountryChanged. Spinner items are strings that carry a dial code in "(+...)" and an ISO code
 * in "[...]", and the getters parse these out. When a subclass has credentials,
 * finishWithExistingAccount or finishWithActivatedAccount shows a toast, stores the account, and
 * hands over to the contact-sync options screen.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.settings.SettingsManager;
import unique.packagename.util.SafeFragmentPoster;
import unique.packagename.util.StringUtils;
import com.jalvatra.logging.Logger;

public abstract class BaseRegistrationFragment extends VippieFragment {
    /**
     * Index into adapter read by getSelectedCountryCode and getSelectedCountryIso; 0 is the first
     * item and also the fallback whenever no country matches.
     */
    public int selectedPosition = 0;
    public Activity activity;
    public Spinner countrySpinner;
    protected TextView termsView;
    protected TextView privacyView;
    public CountrySpinnerAdapter adapter;
    public LinearLayout countrySpinnerFrame;
    public LinearLayout termsLayout;
    public SafeFragmentPoster helper = new SafeFragmentPoster(this);
    /**
     * Cleared by dismissProgress, which runs on every pause.
     */
    public ProgressDialog progressDialog;
    /**
     * Filled from DeviceId.getDeviceIdentifier during onCreateView.
     */
    public String udid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createContentView runs before activity is assigned, so an override of it cannot use the
        // activity field.
        View v = createContentView(inflater, container);
        activity = getActivity();
        udid = DeviceId.getDeviceIdentifier(activity);
        termsView = (TextView) v.findViewById(R.id.registration_terms);
        privacyView = (TextView) v.findViewById(R.id.registration_privacy);
        termsLayout = (LinearLayout) v.findViewById(R.id.terms);
        countrySpinner = (Spinner) v.findViewById(R.id.registration_country_spiner);
        countrySpinnerFrame = (LinearLayout) v.findViewById(R.id.registration_country_spiner_frame);


        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerms();
            }
        });
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }
        });
        // Must come after countrySpinner is found and activity is set, because the adapter is
        // built from activity and attached to that spinner.
        setupSpinner();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open progress dialog is closed whenever the fragment pauses, so a resumed screen
        // starts without one.
        dismissProgress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the listener below is attached; selectCountry notifies onCountryChanged
        // itself, so the subclass still hears about the preselected country.
        preselectCountryFromSim();
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored first so that getSelectedCountryCode reads the newly chosen item.
                selectedPosition = position;
                onCountryChanged(getSelectedCountryCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedPosition = 0;
            }
        });
    }

    protected abstract int getLayoutId();

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to container, since the fragment returns the view and the
        // framework adds it.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public final void finishWithExistingAccount(String userName, String password, String displayName, RegistrationNumber regNumber) {
        showMessageAndFinish(userName, password, displayName, getExistingAccountMessage(), regNumber);
    }

    public String getExistingAccountMessage() {
        return getText(R.string.registration_existing_account).toString();
    }

    public final void finishWithActivatedAccount(String userName, String password, String displayName, RegistrationNumber regNumber) {
        showMessageAndFinish(userName, password, displayName, getActivatedAccountMessage(), regNumber);
    }

    private void showMessageAndFinish(String userName, String password, String displayName, String message, RegistrationNumber regNumber) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        saveAccountAndFinish(userName, password, displayName, regNumber);
    }

    protected String getActivatedAccountMessage() {
        return getText(R.string.registration_activated_account).toString();
    }

    protected abstract void onCountryChanged(String selectedCountryCode);

    /**
     * regNumber must be non-null. Order matters: settings are saved, the profile username is set,
     * and the system account is created before the sync screen starts and finishAffinity closes
     * this task's activities.
     */
    protected void saveAccountAndFinish(String userName, String password, String displayName, RegistrationNumber regNumber) {
        Logger.debug();
        // An empty display name falls back to the prepared registration number.
        if (StringUtils.isEmpty(displayName)) {
            displayName = regNumber.preparedNumber;
        }
        SettingsManager settings = VippieApplication.getSettings().registerSipAccount();
        settings.getSetting("settings_key_user_name").value = userName;
        settings.getSetting("settings_key_password").value = password;
        settings.getSetting("settings_key_country_code").value = regNumber.countryCode;
        settings.getSetting("settings_key_country_iso").value = regNumber.countryIso;
        settings.getSetting("settings_key_registration_username").value = regNumber.preparedNumber;
        // Second check covers a prepared number that was itself empty; then the user name becomes
        // the display name.
        if (TextUtils.isEmpty(displayName)) {
            settings.getSetting("settings_key_display_name").value = userName;
        } else {
            settings.getSetting("settings_key_display_name").value = displayName;
        }

        settings.saveToDefaultPreferences();

        UserProfileManager.getInstance().edit()
                .setUsername(userName)
                .commit();

        AccountAuthenticator.createAccount(activity, userName, password, password);
        Intent intent = new Intent(activity, SynchronizationOptionsActivity.class);
        // CLEAR_TOP together with finishAffinity on the next line leaves the sync screen as the
        // only registration screen still open.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(activity);
    }

    public void setupSpinner() {
        adapter = new ClosedCountryAdapter(activity);
        countrySpinner.setAdapter(adapter);
    }

    public final void preselectCountryFromSim() {
        // Only acts while position 0 is selected, so a country at a higher position is not
        // overwritten.
        if (selectedPosition <= 0) {
            // Preselect country by SIM card source.
            String selectedCountry = ((TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE)).getSimCountryIso();
            Logger.debug();
            // The SIM ISO is lower case, for example "pl"; findCountryPosition upper-cases it, and
            // an empty ISO gives position 0.
            selectCountry(selectedCountry, false);
        }
    }

    public final void selectCountry(String iso, boolean animate) {
        // Moves the field, the spinner and the subclass together, so all three agree on the
        // country.
        selectedPosition = findCountryPosition(iso);
        countrySpinner.setSelection(selectedPosition, animate);
        onCountryChanged(getSelectedCountryCode());
    }


    /**
     * Only numbers of at least 5 characters that start with "+", "00" or "011" are resolved, with
     * that prefix cut off; for example "+48123456789" resolves "48123456789". A candidate whose
     * name equals the spinner's selected text (ignoring case) wins; otherwise the first candidate
     * is used, and null means no prefix or no candidates.
     */
    public final Country checkNumberCountry(String number) {
        Country numberCountry = null;
        String selectedCountry = (String) countrySpinner.getSelectedItem();
        CountryPrefixResolver prefixResolver = new CountryPrefixResolver(activity);
        Country[] countryPrefixes;
        if (number.length() >= 5) {
            if (number.startsWith("+")) {
                countryPrefixes = prefixResolver.resolveCountries(number.substring(1));
            } else if (number.startsWith("00")) {
                countryPrefixes = prefixResolver.resolveCountries(number.substring(2));
            } else if (number.startsWith("011")) {
                countryPrefixes = prefixResolver.resolveCountries(number.substring(3));
            } else {
                countryPrefixes = null;
            }
        } else {
            countryPrefixes = null;
        }
        if (!StringUtils.isEmpty(selectedCountry)) {
            for (int i = 0; numberCountry == null && countryPrefixes != null && i < countryPrefixes.length; i++) {
                if (countryPrefixes[i].name.equalsIgnoreCase(selectedCountry)) {
                    numberCountry = countryPrefixes[i];
                }
            }
        }
        if (numberCountry == null && countryPrefixes != null && countryPrefixes.length > 0) {
            numberCountry = countryPrefixes[0];
        }
        String.format("BaseRegistrationFragment: checkNumberCountry for number: %s result: %s", number, numberCountry);
        Logger.debug();
        return numberCountry;
    }

    /**
     * For an item such as "Poland (+48) [PL]", the start is just after "(+" and the end is the
     * next ")", giving "48".
     */
    public final String getSelectedCountryCode() {
        String selectedCountry = adapter.getItem(selectedPosition).toString();
        int i = selectedCountry.indexOf("(+") + 2;
        return selectedCountry.substring(i, selectedCountry.indexOf(")", i));
    }

    public final String getSelectedCountryIso() {
        String selectedCountry = adapter.getItem(selectedPosition).toString();
        // Same item gives "PL"; the case is kept as written in the item.
        int i = selectedCountry.indexOf("[") + 1;
        return selectedCountry.substring(i, selectedCountry.indexOf("]", i));
    }

    /**
     * Matches the bracketed upper-case ISO, so "pl" finds the item containing "[PL]"; an empty ISO
     * or no match gives 0.
     */
    public final int findCountryPosition(String iso) {
        if (!iso.equals("")) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = adapter.getItem(i).toString();
                if (item.contains("[" + iso.toUpperCase() + "]")) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the SIM's line number and strips its country dial code. With number "+48123456789",
     * SIM ISO "pl" and an item holding "(+48)", this gives "48123456789" and then "123456789".
     * Returns "" when there is no number or no SIM ISO.
     */
    public final String detectPhoneNumberFromSim() {
        TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
        String num = tMgr.getLine1Number();
        String code = "";
        String regionCode = tMgr.getSimCountryIso();
        if (!regionCode.equals("")) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = adapter.getItem(i).toString();
                if (item.contains("[" + regionCode.toUpperCase() + "]")) {
                    // Stops at the first item with the SIM's ISO; with no match, code stays "" and
                    // the number below keeps all its digits.
                    code = extractCountryCode(adapter.getItem(i).toString());
                    break;
                }
            }
        }
        Logger.info();
        if (num == null || "".equals(regionCode)) {
            num = "";
        } else {
            // Strip the country dial code from the SIM number
            num = num.replace("+", "");
            if (num.startsWith(code)) {
                // replaceFirst drops only the leading occurrence found by the startsWith check
                // above.
                num = num.replaceFirst(code, "");
            }
            Logger.debug();
        }

        return num;
    }

    /**
     * Returns the text between "(+" and the first ")", or "" when no such ")" follows the start;
     * an exception is logged and also gives "".
     */
    private static String extractCountryCode(String countryIso) {
        try {
            {
                int start = countryIso.indexOf("(+") + 2;
                int end = countryIso.indexOf(")");
                if (start >= 0 && end > start) {
                    return countryIso.substring(start, end);
                }
            }
        } catch (Exception e) {
            Logger.error("Error getting country code from iso", e);
            return "";
        }
        return "";
    }

    /**
     * Opens the terms URL from string resources in SimpleWebView with zoom on; showPrivacy does
     * the same with the privacy URL.
     */
    void showTerms() {
        String url = getString(R.string.dialer_eula);
        Intent intent = new Intent(activity, SimpleWebView.class);
        SimpleWebView.disableRegisteredUserScope(intent);
        SimpleWebView.putUrlExtra(intent, url);
        SimpleWebView.enableZoomExtra(intent);
        startActivity(intent);
    }

    void showPrivacy() {
        String url = getString(R.string.dialer_privacy);
        Intent intent = new Intent(activity, SimpleWebView.class);
        SimpleWebView.disableRegisteredUserScope(intent);
        SimpleWebView.putUrlExtra(intent, url);
        SimpleWebView.enableZoomExtra(intent);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        new StringBuilder("BaseRegistrationFragment, detaching fragment ").append(this.getActivity().getClass().getName());
        Logger.debug();
        super.onDetach();
    }


    /**
     * The field is nulled, so a second call, such as the one from onPause, does nothing.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hides the soft keyboard from whatever view holds focus; with no focus nothing happens, and
     * any exception is logged and not thrown.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.error("Problem hiding keyboard, will not hide", e);
        }
    }


}

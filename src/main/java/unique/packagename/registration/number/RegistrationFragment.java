/*
 * Owns the views and lifecycle of the number-entry screen and holds the shared state that the
 * listeners and tasks in this package reach through package-private fields. onCreateView builds
 * the presenter with a NumberSignUpCallback, binds the views and listeners and sets the first view
 * state; onResume and onPause pair the SMS receiver registration and toggle the state controller's
 * active flag. Static helpers normalize, length-check and format numbers before and after they are
 * wrapped in a RegistrationNumber.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.util.Arrays;
import java.util.List;

import com.jalvatra.util.Logger;

import unique.packagename.activation.ActivationCodes;
import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.DialogResultListener;
import unique.packagename.registration.CancelClickListener;
import unique.packagename.registration.ChoiceClickListener;
import unique.packagename.registration.fragment.RegistrationListener;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.flow.SignUpByNumberHandler;
import unique.packagename.widget.DefocusableEditText;

/**
 * Number-entry step of registration. It collects a phone number, confirms it in a dialog, then
 * accepts a four-digit code that is typed in or read from SMS. Presenter results come back through
 * NumberSignUpCallback.
 */
@Deprecated
public class RegistrationFragment extends BaseRegistrationFragment {
	/**
	 * Country codes for which normalizeNumber keeps a leading copy of the code instead of
	 * stripping it.
	 */
	private static List<String> prefixExemptCodes = Arrays.asList(new String[]{"7", "47", "39"});
	
	/**
	 * Host activity, cast in onAttach; PhoneNumberFocusListener reports step changes to it.
	 */
	RegistrationListener listener;
	
	private ViewGroup container;
	
	TextView createInfoText;
	
	SignUpByNumberHandler presenter;
	
	/**
	 * Holds the current view state number; tasks and listeners call setState and read state, and
	 * its active flag is set in onCreateView and onResume and cleared in onPause.
	 */
	protected RegistrationViewState stateController = new RegistrationViewState(this);
	
	LinearLayout callbackButton;
	
	ResendCountdownTimer countDownTimer;
	
	LinearLayout registerButton;
	LinearLayout sendCodeButton;
	
	TextView codeSentText;
	TextView countdownText;
	
	LinearLayout phoneNumberFrame;
	DefocusableEditText phoneNumberField;
	DefocusableEditText verificationCodeField;
	
	TextView countryCodeText;
	
	TableRow verificationCodeSection;
	
	/**
	 * Set to true by NumberSignUpCallback.onNumberInUse when the feedback dialog opens.
	 */
	boolean numberChecked = false;
	
	/**
	 * Passed to every startRegistration and startSignUpWithCode call; set once in onCreateView.
	 */
	boolean updatingNumber = false;
	
	/**
	 * Filled by loadSavedNumber from a parceled RegistrationNumber; the country field holds its
	 * countryIso, which applySavedCountryCode passes to selectCountry.
	 */
	private String savedNumber = "";
	private String savedCountryCode = "";

	/**
	 * Registered in onResume, then unregistered and cleared in onPause.
	 */
	private SmsActivationReceiver smsReceiver;
	
	public static final String AFTER_REGISTRATION_STATE = "registration_state_extra";
	public static final String REGISTRATION_NUMBER = "registration_number_extra";
	
	public static Intent putRegistrationNumber(Intent i, RegistrationNumber number) {
		return i.putExtra(REGISTRATION_NUMBER, number);
	}

	/**
	 * Stores state 2 as the value onCreateView reads for its first view state; without this extra
	 * the screen starts in state 10.
	 */
	public static Intent putStateExtra (Intent i) {
		return i.putExtra(AFTER_REGISTRATION_STATE, 2);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.registration_activity_number;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		this.container = container;
		
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// the device description is built but not handed to the logger
		new StringBuilder("ANdorid version: ").append(Build.VERSION.RELEASE)
				.append(", Device model: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
				.append(", device Id is: ").append(udid);
		Logger.debug();
		
		// isActivationMode is overridable, so a subclass can turn on update mode even without the
		// update action.
		updatingNumber = "action_update_phone_number".equals(activity.getIntent().getAction()) || isActivationMode();
		
		NumberSignUpCallback signUpView = new NumberSignUpCallback(this);
		
		presenter = new SignUpByNumberHandler(activity, signUpView);
		presenter.setUdid(udid);
		
		phoneNumberField = (DefocusableEditText) v.findViewById(R.id.registration_phone_number_value);
		phoneNumberFrame = (LinearLayout) v.findViewById(R.id.registration_phone_number_frame);
		verificationCodeField = (DefocusableEditText) v.findViewById(R.id.verification_code_value);
		countryCodeText = (TextView) v.findViewById(R.id.registration_country_code_value);
		
		registerButton = (LinearLayout) v.findViewById(R.id.registration_register_button);
		sendCodeButton = (LinearLayout) v.findViewById(R.id.registration_send_code_button);
		callbackButton = (LinearLayout) v.findViewById(R.id.registration_start_callback);
		
		verificationCodeSection = (TableRow) v.findViewById(R.id.verification_code_section);
		codeSentText = (TextView) v.findViewById(R.id.registration_code_sent);
		countdownText = (TextView) v.findViewById(R.id.registration_countdown);
		createInfoText = (TextView) v.findViewById(R.id.registration_create_info);
		
		// Reads a saved number from the fragment arguments; its country is applied later in
		// onViewCreated.
		loadSavedNumber(getArguments());
		
		registerButton.setOnClickListener(new RegisterClickListener(this));
		sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
		
		// Marked active before the first setState, matching what onResume does.
		stateController.active = true;
		// Defaults to state 10 unless the launching intent carries AFTER_REGISTRATION_STATE.
		int state = activity.getIntent().getIntExtra(AFTER_REGISTRATION_STATE, 10);
		stateController.setState(state);

		phoneNumberField.setOnFocusChangeListener(new PhoneNumberFocusListener(this));
		
		phoneNumberField.setOnEditorActionListener(new RegisterOnNextAction(this));
		
		verificationCodeField.setOnEditorActionListener(new SendCodeOnGoAction(this));
		
		return v;
	}
	
	/**
	 * Only acts when the bundle holds a RegistrationNumber: the phone field and country are
	 * restored, and a screen still in state 10 moves to state 1.
	 */
	public final void restoreState(Bundle savedState) {
		if (loadSavedNumber(savedState)) {
			fillPhoneField();
			applySavedCountryCode();
			if (stateController.state == 10)
				stateController.setState(1);
		}
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		applySavedCountryCode();
	}
	
	private void applySavedCountryCode() {
		if (savedCountryCode.length() > 0) {
			selectCountry(savedCountryCode, false);
		}
	}
	
	/**
	 * Returns true and overwrites both saved fields only for a non-null bundle holding a
	 * RegistrationNumber; otherwise the previous values stay.
	 */
	private boolean loadSavedNumber(Bundle savedState) {
		if (savedState != null) {
			RegistrationNumber savedRegNumber = savedState.getParcelable(REGISTRATION_NUMBER);
			if (savedRegNumber != null) {
				savedNumber = savedRegNumber.rawNumber;
				savedCountryCode = savedRegNumber.countryIso;
				return true;
			}
		}
		return false;
	}

	protected boolean isActivationMode () {
		return false;
	}
	
	@Override
	public void onResume () {
		super.onResume();
		stateController.active = true;
		// When the presenter reports the typed number as created, a code found in the SMS inbox is
		// put into the code field before the receiver is registered.
		if (presenter.isCreated(getPhoneText())) {
			ActivationCodes codeReader = new ActivationCodes();
			String code = codeReader.readCodeFromInbox(getActivity());
			if (code != null) {
				verificationCodeField.setText(code);
				Toast.makeText(activity, getResources().getText(R.string.account_activation_sms_obtained), Toast.LENGTH_SHORT).show();
			}
		}

		// Receiver setup failures are logged and not rethrown.
		try{
			smsReceiver = new SmsActivationReceiver(this);
		   	IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		   	smsFilter.setPriority(4);
		   	activity.registerReceiver(smsReceiver, smsFilter);
		} catch(Exception e) {
			Logger.error();
		}
	}
		
	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
	   	try {
	   		listener = (RegistrationListener) activity;
	   	} catch (ClassCastException e) {
	   		throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
	   	}
	}

	@Override
	public void onPause () {
		super.onPause();
		try {
			// Wrapped because unregisterReceiver throws when the receiver was never registered,
			// for example after a failed onResume.
			activity.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		} catch (Exception e) {
			Logger.error();
		}
		stateController.active = false;

		presenter.commitPrefs();
	}
	
	/**
	 * True only for 5 to 15 characters inclusive, so "1234" gives false and a 15-digit number
	 * gives true.
	 */
	public static boolean extractCountryCode(String rawNumber) {
	    if (rawNumber.length() < 5 || rawNumber.length() > 15)
	    	return false;
	    return true;
	}
	
	final void fillPhoneField () {
		String showNumber = savedNumber;
		// An empty saved number falls back to the number read from the SIM.
		if (showNumber.length() == 0)
			showNumber = detectPhoneNumberFromSim();
		
		phoneNumberField.setText(showNumber);
	}
	
	final String getPhoneText() {
		return phoneNumberField.getText().toString();
	}
	
	protected final String getFullNumber() {
		String iso2Code = getSelectedCountryCode();
		return normalizeNumber(getPhoneText(), iso2Code);
	}
	
	/**
	 * Strips every non-digit, removes a 00 or 011 international prefix or swaps a single leading 0
	 * for the country code, then removes the first occurrence of the country code when the result
	 * starts with it, unless the code is exempt. Example with code "31": "06-1234 5678" becomes
	 * "0612345678", then "31612345678", then "612345678"; "0031 6 1234" becomes "003161234", loses
	 * its 00 to give "3161234", then ends as "61234".
	 */
	public static String normalizeNumber(String number, String countryCode) {
		String res = number.replaceAll("\\D", "");
		if (res.startsWith("+")) {
			res = res.substring(1);
		} else if (res.startsWith("00")) {
			res = res.substring(2);
		} else if (res.startsWith("011")) {
			res = res.substring(3);
		} else if (res.startsWith("0")) {// replace leading zero with country code
	   		res = countryCode + res.substring(1);
	    }
		
		if (res.startsWith(countryCode)
			&& ! isExemptCountry(countryCode)) {// check for duplicate country code
			res = res.replaceFirst(countryCode, "");
		}

		return res;
	}

	private static boolean isExemptCountry (String code) {
		for (String value : prefixExemptCodes) {
			if (value.equals(code))
				return true;
		}
		return false;
	}

	/**
	 * Builds the display form, e.g. country code "48" and raw number "600123456" give "+48
	 * 600123456".
	 */
	static String formatNumber (RegistrationNumber number) {
		return "+" + number.countryCode + " " + number.rawNumber;
	}
	
	/**
	 * Reached from the callback button, a false SMS check, a disallowed number and too many SMS
	 * requests; its listener starts registration with "-2".
	 */
	protected final void showCreateNumberDialog (final RegistrationNumber number) {
		String registrationNumber = formatNumber(number);
		Activity a = activity;
		DialogResultListener listener = new CreateNumberConfirmationListener(this, number);
		View dialogView = a.getLayoutInflater().inflate(R.layout.registration_dialog_number_create_ask, null);
		TextView number_tv = (TextView) dialogView.findViewById(R.id.registration_dialog_sms_number);
		if (number_tv != null)
			number_tv.setText(registrationNumber);

		AlertDialog confirmationDialog = new AlertDialog.Builder(a, R.style.DialogTheme)
			.setView(dialogView)
			.setPositiveButton(a.getString(R.string.button_yes), new ChoiceClickListener(listener))
			.setNegativeButton(a.getString(R.string.button_no), new CancelClickListener(listener))
			.show();
			
		// The window is widened to fill the parent after show().
		confirmationDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Does nothing when no timer exists; cancel failures are logged, not thrown.
	 */
	protected final void cancelCountdown() {
		if(countDownTimer != null) {
			try {
				countDownTimer.cancel();
			} catch(Exception e) {
				Logger.debug("RegistrationActivityStepTwo error finish counter: ", e);
			}
		}
	}

	@Override
	protected final void onCountryChanged(String countryCode) {
		countryCodeText.setText("+" + countryCode);
	}

	@Override
	public final String getTitle(Context context) {
		return null;
	}

}

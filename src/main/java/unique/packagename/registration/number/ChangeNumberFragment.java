/*
 * Runs the number-change variant of the registration screen. It builds its own content inside a
 * dimmed dialog container and opens in the phone number entry state. When the base class calls
 * saveAccountAndFinish, it stores the new account in settings, restarts SIP monitoring, reports
 * the number to the host activity and removes itself. The host activity must implement
 * OnChangeNumberResult; onAttach checks this, and saveAccountAndFinish calls the stored listener.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import com.jalvatra.logging.Logger;

import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.RegistrationListener;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.settings.SettingsManager;

public class ChangeNumberFragment extends RegistrationFragment implements RegistrationListener{

	/**
	 * Container with background image
	 */
	private View containerView;
	/**
	 * Group view inflated to container
	 */
	private View groupView;
	/**
	 * Content view inflated into group
	 */
	private View activityView;
	
	/**
	 * Host activity cast in onAttach; it is given the prepared number after the account has been
	 * saved.
	 */
	private OnChangeNumberResult resultListener;
	
	@Override
	protected final int getLayoutId() {
		return R.layout.change_number_group_view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class builds the view first; the state change below then switches to number
		// entry, which fills the phone field and shows the register button.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// phone number entry layout
		stateController.setState(1);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            resultListener = (OnChangeNumberResult) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChangeNumberResult");
        }
	}

	@Override
	protected final boolean isActivationMode() {
		return true;
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup parent) {
		containerView = inflater.inflate(R.layout.dimmed_dialog_custom_container, null);
		LinearLayout container = (LinearLayout)containerView.findViewById(R.id.container);
		// With attachToRoot true, inflate returns the container it added to, so groupView is the
		// LinearLayout itself and the lookup below searches the inflated group beneath it.
		groupView = inflater.inflate(R.layout.change_number_group_view, container, true);
		activityView = groupView.findViewById(R.id.activity_view);
		
		// The shared info text is given the new-number activation wording in place of its layout
		// text.
		TextView info = (TextView) activityView.findViewById(R.id.registration_create_info);
		info.setText(getActivity().getResources().getString(R.string.registration_activation_new_number));
		
		return containerView;
	}
	
	public final void applySavedCountryCode(){
		// Removes this fragment through a committed transaction on the host's fragment manager;
		// getActivity is dereferenced, so the fragment must still be attached.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	protected final void saveAccountAndFinish(String userName, String password, String registrationName, RegistrationNumber registrationNumber) {
		//saving account
		SettingsManager settingsManager = VippieApplication.getSettings().registerSipAccount();
		// The values are set on the returned settings in place and are not persisted until
		// saveToDefaultPreferences runs below.
		settingsManager.getSetting("settings_key_user_name").value = userName;
		settingsManager.getSetting("settings_key_password").value = password;
		// Both the registration user name and the display name become the prepared number, not the
		// raw input.
		settingsManager.getSetting("settings_key_registration_username").value = registrationNumber.preparedNumber;
		settingsManager.getSetting("settings_key_display_name").value = registrationNumber.preparedNumber;
		settingsManager.saveToDefaultPreferences();
		
		// Update settings
		Logger.flush();
		// Called after the save, so the new values are already in the preferences when monitoring
		// starts.
		VippieApplication.getSipManager().startMonitoring();
		
		//Send result
		resultListener.onNumberChanged(registrationNumber.preparedNumber);

		
		// Removal comes last, after the host has been told the new number.
		applySavedCountryCode();
	}

	@Override
	protected final String getActivatedAccountMessage() {
		return getText(R.string.registration_set_new_number_set).toString();
	}

	@Override
	public final void onStep(int step) {
	
	}
}

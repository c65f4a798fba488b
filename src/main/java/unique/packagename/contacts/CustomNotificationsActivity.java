/*
 * Edits notification settings for a policy (ringtones, light, vibration and popup) on a preference
 * screen, and copies every change into a Policy that is saved when the activity finishes. onCreate
 * must run its steps in order. readIntent builds FetchValues, bindPreferences looks up the
 * widgets, setListeners attaches the ringtone handlers, and applyPolicy loads the Policy, pushes
 * its values into the preferences and widgets, and refreshes the summaries. After that, clicks and
 * preference changes each update both a summary and the matching Policy field.
 */
package unique.packagename.contacts;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import betlic.fortis.yungo.R;

import unique.packagename.SettingsActivity2;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.Policy.FetchValues;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;

public class CustomNotificationsActivity extends SettingsActivity2 implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Set by applyPolicy. The listeners and finish() dereference it, so it must be loaded before
	 * any change or exit.
	 */
	public Policy policy;
	protected FetchValues fetchValues;
    public RingtonePreference messageTone;
    public RingtonePreference callTone;
	public SharedPreferences prefs;
	public CheckBoxPreference customNotificationsCheckBox;
	public Preference callCategory;
	public Preference messageCategory;
	public ListPreference messageLight;
	public VibrationPreference messageVibration;
	public PopupNotificationPreference messagePopup;
	public VibrationPreference callVibration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getPreferencesResource());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// readIntent must come before applyPolicy, which needs fetchValues. bindPreferences must
		// come before setListeners and applyPolicy, which use the bound widgets.
		readIntent();
		bindPreferences();
		setListeners();
		applyPolicy();
	}
	
	/**
	 * A subclass may return another screen. Only the use_custom_notifications entry may be missing
	 * from it, because only customNotificationsCheckBox is null-checked before use.
	 */
	public int getPreferencesResource() {
		return R.xml.contact_info_custom_notifications;
	}

	@Override
	protected void onStart() {
		PreferenceScreen ps = getPreferenceScreen();
		// The change listener is active only between onStart and onStop. The writes that
		// applyPolicy makes in onCreate therefore happen before registration and do not loop back
		// into the Policy.
		ps.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		PreferenceScreen ps = getPreferenceScreen();
		ps.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	public void bindPreferences() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
		this.messageTone = (RingtonePreference) preferenceScreen.findPreference("custom_notifications_message_tone");
        this.callTone = (RingtonePreference) preferenceScreen.findPreference("custom_notifications_call_tone");
        customNotificationsCheckBox = (CheckBoxPreference) preferenceScreen.findPreference("use_custom_notifications");

        callCategory = preferenceScreen.findPreference("custom_notifications_call_category");
		messageCategory = preferenceScreen.findPreference("custom_notifications_message_category");

		messageLight = (ListPreference) preferenceScreen.findPreference("custom_notifications_message_light");

		this.messageVibration = (VibrationPreference) preferenceScreen.findPreference("custom_notifications_message_vibration");

		this.messagePopup = (PopupNotificationPreference) preferenceScreen.findPreference("custom_notifications_message_popup_notification");

		this.callVibration = (VibrationPreference) preferenceScreen.findPreference("custom_notifications_call_vibration");
	}

	public void setListeners() {
		// The handler saves the chosen URI itself and returns false, so the preference does not
		// store the value on its own. updateMessageTone then reads the URI back from prefs into
		// the summary and the Policy.
		messageTone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(messageTone.getKey(), String.valueOf(newValue));
				editor.apply();
				updateMessageTone();
				return false;
			}
		});
		callTone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(callTone.getKey(), String.valueOf(newValue));
				editor.apply();
				updateCallTone();
				return false;
			}
		});
		if(customNotificationsCheckBox != null) {
			customNotificationsCheckBox.setOnPreferenceClickListener(this);
		}
	}

	public void applyPolicy() {
		// fetchValues, taken from the launch intent, selects which policy is loaded.
		policy = new PolicyDao().fetchPolicy(fetchValues);

		// write policy
		SharedPreferences.Editor editor = prefs.edit();
		// The policy's values overwrite whatever the preferences held, so the screen always opens
		// showing the loaded policy.
		writePolicy(editor);
		editor.apply();

		// check policy type
		if (policy.type == 1) {
			getPreferenceScreen().removePreference(callCategory);
		}

		refreshSummaries();
	}
	
	/**
	 * The tone URIs go through the editor. The light value is set with ListPreference.setValue,
	 * which persists it, and the vibration and popup preferences receive typed values directly.
	 */
	public final void writePolicy(SharedPreferences.Editor editor) {
		if(customNotificationsCheckBox!=null) {
			editor.putBoolean(customNotificationsCheckBox.getKey(), policy.enableCustomNotification);
			customNotificationsCheckBox.setChecked(policy.enableCustomNotification);
			// Both categories follow the flag, so they are greyed out whenever custom
			// notifications are off.
			setCategoriesEnabled(policy.enableCustomNotification);
		}
		editor.putString(this.callTone.getKey(), policy.callRingtone);
		editor.putString(this.messageTone.getKey(), policy.messageRingtone);
		this.messageLight.setValue(policy.messageLightColorHexString);

		this.messageVibration.setTypedValue(policy.messageVibrateType);
		this.messagePopup.setTypedValue(policy.messagePopupNotificationType);
		this.callVibration.setTypedValue(policy.callVibrateType);
	}

	public void refreshSummaries() {
		updateCallToneSummary();
		updateMessageToneSummary();
		updateLightSummary();
		updateMessageVibrationSummary();
		updatePopupSummary();
		updateCallVibrationSummary();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
		
		if(messageTone.getKey().equals(key)) {
			updateMessageTone();
		}
		else if(callTone.getKey().equals(key)) {
			updateCallTone();
		}
		else if(customNotificationsCheckBox.getKey().equals(key) && customNotificationsCheckBox != null) {
			// The checkbox has already toggled by the time the click listener runs, so isChecked
			// gives the new state.
			setCategoriesEnabled(customNotificationsCheckBox.isChecked());
			policy.enableCustomNotification = customNotificationsCheckBox.isChecked();
		}

		// Returning false lets the framework go on with its default click handling.
		return false;
	}

	private void updateCallTone() {
		updateCallToneSummary();
		policy.callRingtone = getCallTone();
	}

	private void updateMessageTone() {
		updateMessageToneSummary();
		policy.messageRingtone = getMessageTone();
	}

	private void setCategoriesEnabled(boolean enabled) {
		messageCategory.setEnabled(enabled);
		callCategory.setEnabled(enabled);
	}

	private void updateCallToneSummary() {
		String callTone = getCallTone();
		this.callTone.setSummary(getRingtoneTitle(callTone));
	}

	private String getCallTone() {
		// When no tone is stored, the call tone falls back to the system default ringtone URI. The
		// message tone falls back to the default notification sound instead.
		return prefs.getString(callTone.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
	}

	private void updateMessageToneSummary() {
		String ringtone = getMessageTone();
		messageTone.setSummary(getRingtoneTitle(ringtone));
	}

	private void updateLightSummary() {
		CharSequence light = messageLight.getEntry();
		if (TextUtils.isEmpty(light)) {
			light = getString(R.string.messages_light_string_none);
		}
		messageLight.setSummary(light);
	}

	private void updateMessageVibrationSummary() {
		messageVibration.setSummary(messageVibration.getEntry());
	}

	private void updatePopupSummary() {
		messagePopup.setSummary(messagePopup.getEntry());
	}

	private void updateCallVibrationSummary() {
		callVibration.setSummary(callVibration.getEntry());
	}

	private String getMessageTone() {
		return prefs.getString(messageTone.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}
	
	public final String getRingtoneTitle(String ringtonePref) {
		String ringtoneTitle;
		// An empty value means silent. A URI for which the system returns no Ringtone gives an
		// empty title.
		if(ringtonePref.equals("")){
			ringtoneTitle = getString(R.string.contact_info_custom_notifications_silent);
		} else {
			Uri uri = Uri.parse(ringtonePref);
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
			ringtoneTitle = ringtone == null ? "" : ringtone.getTitle(this);
		}
		return ringtoneTitle;
	}

	public void readIntent() {
		fetchValues = FetchValues.fromIntent(getIntent());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each key refreshes its summary and copies the new value into the matching Policy field.
		// The vibration and popup fields take the value returned by initEntries.
		if(messageTone.getKey().equals(key)) {
			updateMessageTone();
		}
		else if(callTone.getKey().equals(key)) {
			updateCallTone();
		}
		else if(messageLight.getKey().equals(key)) {
			updateLightSummary();
			policy.messageLightColorHexString = messageLight.getValue();
		}
		else if(messageVibration.getKey().equals(key)) {
			updateMessageVibrationSummary();
			policy.messageVibrateType = messageVibration.initEntries();
		}
		else if(callVibration.getKey().equals(key)) {
			updateCallVibrationSummary();
			policy.callVibrateType = callVibration.initEntries();
		}
		else if(messagePopup.getKey().equals(key)) {
			updatePopupSummary();
			policy.messagePopupNotificationType = messagePopup.initEntries();
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.contact_info_custom_notifications_title);
	}

	@Override
	public void finish()  {
		// Edits exist only in the Policy object until this call saves them.
		policy.save();
		super.finish();
	}
}

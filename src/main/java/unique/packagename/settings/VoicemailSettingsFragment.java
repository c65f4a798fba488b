/*
 * Shows the voicemail preference screen, loads the current settings when it is created, and saves
 * whenever the enable checkbox or the e-mail preference changes. Loading and saving share the
 * single voicemailTask slot. A new task starts only when the slot is null, and VoicemailTask
 * clears the slot when a task finishes or is cancelled, so a save requested while another task
 * runs is not started. Results come back through applyVoicemailInfo and updateEnabledState, which
 * keep the e-mail and greeting preferences enabled only while voicemail is enabled.
 */
package unique.packagename.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.MenuItem;

import betlic.fortis.yungo.R;

import unique.packagename.features.voicemail.VoicemailInfo;
import unique.packagename.settings.preference.PreferenceGreetingVoicemail;
import unique.packagename.settings.preference.SettingsPreferenceFragment;

public class VoicemailSettingsFragment extends SettingsPreferenceFragment {

	/**
	 * Holds the running load or save task; null means none is running, and
	 * VoicemailTask.clearReferences resets it to null.
	 */
	public VoicemailTask voicemailTask;
	/**
	 * Passed to a save task as finishOnSave. Both listeners set it to false, so saves started from
	 * this screen leave the activity open.
	 */
	boolean finishAfterSave = true;
	/**
	 * Gates saveSettings; the listeners set it and VoicemailSaveTask clears it when a save
	 * completes.
	 */
	boolean settingsChanged = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.voicemail_preferences);
		setHasOptionsMenu(true);

		((CheckBoxPreference) findPreference("settings_key_voicemail_enable"))
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(final Preference paramPreference) {
						settingsChanged = true;
						finishAfterSave = false;
						saveSettings();
						return true;
					}

				});

		findPreference("settings_key_voicemail_email")
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						// saveSettings reads the e-mail from the summary rather than from the
						// stored text, so the summary is updated before saving.
						preference.setSummary((String)newValue);
						settingsChanged = true;
						finishAfterSave = false;
						saveSettings();
						return true;
					}

				});


		// On first creation the slot is empty, so this starts the load, and the load task blocks
		// any save until it finishes.
		if (voicemailTask == null) {
			voicemailTask = new VoicemailLoadTask(this, this.getActivity(), this.getText(R.string.please_wait)
					.toString(), "");
			voicemailTask.execute(new Void[0]);

		}

		String summary = findPreference("settings_key_voicemail_email").getSummary().toString();
		EditTextPreference editTextPreference = (EditTextPreference)findPreference("settings_key_voicemail_email");
		if (editTextPreference != null) {
			// An empty summary becomes the placeholder string, which saveSettings turns back into
			// an empty e-mail.
			summary = TextUtils.isEmpty(summary) ? getString(R.string.settings_key_voicemail_set_email) : summary;
			editTextPreference.setSummary(summary);
		}
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean result;
        switch (item.getItemId()) {
           case android.R.id.home:
           startActivity(new Intent(getActivity(), SettingsActivity.class));
           result = true;
           break;
           default:
        	   result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	/**
	 * Called by VoicemailLoadTask with a non-null result. Mode "-1" unchecks the box and any other
	 * mode checks it, so "0" shows as enabled. An empty e-mail keeps the current summary.
	 */
	void applyVoicemailInfo(final VoicemailInfo voicemailInfo) {

		((CheckBoxPreference) findPreference("settings_key_voicemail_enable"))
				.setChecked(!voicemailInfo.mode.equals("-1"));

		if (!voicemailInfo.email.isEmpty()) {
			findPreference("settings_key_voicemail_email")
					.setSummary(voicemailInfo.email);
		}

		updateEnabledState();
	}

	/**
	 * Builds a VoicemailInfo from the screen state and starts a save task. It returns true
	 * whenever settingsChanged is set, even when no task starts because another is running, and
	 * false otherwise.
	 */
	boolean saveSettings() {
		if (settingsChanged) {
			final VoicemailInfo voicemailInfo = new VoicemailInfo();

			String email = findPreference("settings_key_voicemail_email").getSummary()
					.toString();
			// The placeholder shown for an unset address is turned back into "" so that the
			// placeholder text is never sent as the e-mail.
			if (email.equals(getString(R.string.settings_key_voicemail_set_email))) {
				email = "";
			}
			voicemailInfo.email = email;

			final boolean isEnabled = ((CheckBoxPreference) findPreference(
					"settings_key_voicemail_enable")).isChecked();
			voicemailInfo.mode = (isEnabled) ? "0" : "-1";

			// Turning voicemail off also makes the greeting preference release its greeting
			// manager's resources before the save starts.
			if (!isEnabled) {
				((PreferenceGreetingVoicemail) findPreference("settings_key_voicemail_record"))
						.greetingManager.releaseResources();
			}

			if (voicemailTask == null) {
				voicemailTask = new VoicemailSaveTask(this, this.getActivity(), voicemailInfo, this
						.getText(R.string.please_wait).toString(), "", finishAfterSave);
				voicemailTask.execute(new Void[0]);
			}

			return true;
		}
		return false;
	}

	/**
	 * The e-mail and greeting preferences follow the checkbox: both are enabled only while it is
	 * checked.
	 */
	final void updateEnabledState() {

		final CheckBoxPreference enableGreetingCheckBoxPreference = (CheckBoxPreference) findPreference(
				"settings_key_voicemail_enable");

		findPreference("settings_key_voicemail_email").setEnabled(
				enableGreetingCheckBoxPreference.isChecked());

		findPreference("settings_key_voicemail_record").setEnabled(
				enableGreetingCheckBoxPreference.isChecked());

	}
}

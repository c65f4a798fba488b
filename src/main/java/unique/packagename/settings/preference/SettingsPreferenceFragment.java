package unique.packagename.settings.preference;

import android.preference.PreferenceFragment;

/**
 * Base of the settings screens shown from a SettingsActivity header (SIP, video, voicemail,
 * contact sync); each one adds its own preferences.
 */
public class SettingsPreferenceFragment extends PreferenceFragment {
}

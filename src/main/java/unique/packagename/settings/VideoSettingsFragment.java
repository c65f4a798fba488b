/*
 * Video call settings screen. The resolution, frame rate and bitrate summaries follow their
 * values, and the bitrate choice is enabled only while its check box is on. The check box uses the
 * same key that SettingsManagerImpl.getVideoBitrate reads.
 */
package unique.packagename.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;

import betlic.fortis.yungo.R;

import unique.packagename.settings.preference.SettingsPreferenceFragment;

public class VideoSettingsFragment extends SettingsPreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.screen_video_preferences);
        
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_video_resolution"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_video_frame_rate"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_video_bitrate"));

        // Without this, onOptionsItemSelected would not receive the home item.
        setHasOptionsMenu(true);

        CheckBoxPreference videoBitratePrefCheckBox = (CheckBoxPreference) findPreference("settings_key_video_bitrate_enabled");
        videoBitratePrefCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference bitratePref = findPreference("settings_key_video_bitrate");
                // Any new value other than Boolean.TRUE, including null, disables the bitrate
                // choice.
                if (Boolean.TRUE.equals(newValue)) {
                    bitratePref.setEnabled(true);
                } else {
                    bitratePref.setEnabled(false);
                }
                // Returning true lets the check box save its new state, which turns the stored
                // bitrate on or off in getVideoBitrate.
                return true;
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; open settings
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}

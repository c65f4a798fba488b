/*
 * Builds the SIP account settings screen from an XML preference resource and passes eleven keyed
 * preferences to SettingsActivity.bindPreferenceSummaryToValue. The options menu is enabled so
 * that the action bar home item can be handled here. Home starts SettingsActivity, and every other
 * item goes to the superclass.
 */
package unique.packagename.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import betlic.fortis.yungo.R;

import unique.packagename.settings.preference.SettingsPreferenceFragment;

public class SipSettingsFragment extends SettingsPreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before the findPreference calls below, or those lookups
        // would find nothing.
        addPreferencesFromResource(R.xml.sip_preferences);
        // Without this, the fragment's onOptionsItemSelected below is not called for menu items.
        setHasOptionsMenu(true);

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_user_name"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_password"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_display_name"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_sip_server"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_sip_port"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_auth_user_name"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_outbound_proxy"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_transport"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_dtmf_mode"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_message_type"));

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("settings_key_stun_server"));

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean result;
        switch (item.getItemId()) {
           case android.R.id.home:
           // Home (up) opens SettingsActivity with a new Intent and returns true so the item
           // counts as handled; the current activity is not finished here.
           startActivity(new Intent(getActivity(), SettingsActivity.class));
           result = true;
           break;
           default:
        	   result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

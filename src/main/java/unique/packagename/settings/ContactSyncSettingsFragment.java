/*
 * Shows the contact-sync screen and keeps its upload check box in step with a flag stored as user
 * data on the app's sync account. Clicking the box saves the flag and asks for a contacts sync at
 * once. The account is looked up once in onCreate and shared with the click handler.
 */
package unique.packagename.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.text.TextUtils;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.settings.preference.SettingsPreferenceFragment;

public class ContactSyncSettingsFragment extends SettingsPreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addPreferencesFromResource(R.xml.contact_sync_preferences);

        final CheckBoxPreference preference = (CheckBoxPreference) findPreference("settings_key_contact_sync_upload_enable");
        final AccountManager manager = AccountManager.get(getActivity());
        final Account account = AccountAuthenticator.getAccount(getActivity());
        if (account != null) {
            // The flag is stored as text: a missing or empty value leaves the box unchecked, and
            // otherwise only "true" (any case) checks it.
            final String enabled = manager.getUserData(account, "contacts_sync_upload_contact_enable");
            preference.setChecked(
                    (TextUtils.isEmpty(enabled)) ? false : Boolean.valueOf(enabled)
            );
        }
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference clicked) {
                // Without an account the click still counts as handled, but nothing is saved or
                // synced.
                if (account == null) {
                    return true;
                }
                // The check box toggles before its click listener runs, so isChecked() already
                // gives the new state.
                manager.setUserData(account, "contacts_sync_upload_contact_enable", String.valueOf(preference.isChecked()));
                final Bundle bundle = new Bundle();
                // The manual and expedited extras ask the sync framework to run now rather than on
                // its schedule.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
                return true;
            }
        });
    }
}

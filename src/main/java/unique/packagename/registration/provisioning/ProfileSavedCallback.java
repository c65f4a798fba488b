/*
 * Runs once the user profile has loaded after provisioning. It copies the profile's country code,
 * country ISO and username into the SIP account settings and saves them. It then opens the
 * contacts synchronization screen and finishes the current activity along with those below it that
 * share its affinity. The username that ProvisioningTask stored on the fragment serves as a
 * fallback display name. Load errors are ignored, so the user stays on the provisioning screen.
 */
package unique.packagename.registration.provisioning;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.ProfileListener;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.settings.SettingsManager;

final class ProfileSavedCallback implements ProfileListener {
	
	final ProvisioningFragment fragment;
	
	ProfileSavedCallback(ProvisioningFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void onProfileLoaded( ProfileInfo profile ) {
        SettingsManager sett = VippieApplication.getSettings().registerSipAccount();
        sett.getSetting("settings_key_country_code").value = profile.getCountryCode();
        sett.getSetting("settings_key_country_iso").value = profile.getCountryIso();
        sett.getSetting("settings_key_registration_username").value = profile.getUsername();
        // When the profile has no username, the display name comes from the provisioned username
        // kept on the fragment.
        if (TextUtils.isEmpty(profile.getUsername())) {
            sett.getSetting("settings_key_display_name").value = fragment.username;
        } else {
            sett.getSetting("settings_key_display_name").value = profile.getUsername();
        }
        // Settings are saved before the screen changes and the registration activities are
        // finished.
        sett.saveToDefaultPreferences();
        
        // Link to contacts synchronization activity
        Intent viewIntent = new Intent(fragment.getActivity(), SynchronizationOptionsActivity.class);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(viewIntent);

        // The synchronization activity was started above the current one, so finishAffinity leaves
        // it running while the registration screens close.
        ActivityCompat.finishAffinity(fragment.getActivity());
    }
	
	@Override
    public void onError() {
	}
	
}

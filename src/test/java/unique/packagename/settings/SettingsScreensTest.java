package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import betlic.fortis.yungo.R;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Clicks the header whose id, fragment or intent target (class name) is the given one; returns the screen it
     * started, or null when it showed its fragment in place.
     */
    public static Intent clickHeader(SettingsActivity settings, Object target) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Header header = (Header) adapter.getItem(i);
            if (target.equals(header.fragment) || target.equals((int) header.id)
                    || (header.intent != null && header.intent.getComponent() != null
                    && target.equals(header.intent.getComponent().getClassName()))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        throw new AssertionError("no header for " + target);
    }

    /** Opens the header's preference screen in the settings screen. */
    private static PreferenceFragment openScreen(SettingsActivity settings, Class<?> screen) {
        clickHeader(settings, screen.getName());
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (screen.isInstance(f)) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError(screen + " not shown");
    }

    /** Clicks the preference's row on its screen. */
    private static void click(PreferenceFragment screen, Preference preference) {
        ListView prefs = (ListView) screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == preference) {
                prefs.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the text preference's row, types the text into its dialog and presses OK. */
    private static void type(PreferenceFragment screen, String key, String text) {
        EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
        click(screen, preference);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        preference.getEditText().setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sipServerTypedOnSipScreenIsReadBackBySettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = openScreen(settings, SipSettingsFragment.class);
        type(fragment, "settings_key_sip_server", "sip.example.org");
        Preference server = fragment.findPreference("settings_key_sip_server");

        assertEquals("sip.example.org", VippieApplication.getSettings().getSipServer());
        assertEquals("sip.example.org", server.getSummary());
    }

    @Test
    public void videoBitrateCountsOnlyWhileItsBoxIsChecked() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment video = openScreen(settings, VideoSettingsFragment.class);
        type(video, "settings_key_video_bitrate", "768");
        assertEquals(0, VippieApplication.getSettings().getVideoBitrate());

        click(video, video.findPreference("settings_key_video_bitrate_enabled"));
        assertTrue(video.findPreference("settings_key_video_bitrate").isEnabled());
        assertEquals(768, VippieApplication.getSettings().getVideoBitrate());

        click(video, video.findPreference("settings_key_video_bitrate_enabled"));
        assertFalse(video.findPreference("settings_key_video_bitrate").isEnabled());
        assertEquals(0, VippieApplication.getSettings().getVideoBitrate());
    }

    @Test
    public void notificationsHeaderOpensTheGlobalNotificationScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent open = clickHeader(settings, SettingsNotificationsActivity.class.getName());
        SettingsNotificationsActivity screen = Robolectric.buildActivity(SettingsNotificationsActivity.class, open).setup().get();
        assertEquals(screen.getString(R.string.settings_pref_group_chats),
                screen.getPreferenceScreen().findPreference("custom_notifications_group_chat_category").getTitle().toString());
    }

    @Test
    public void contactUploadBoxIsKeptOnTheAccountAndSyncsAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        AccountAuthenticator.createAccount(app, "48600900900", "secret", "secret");
        Account account = AccountAuthenticator.getAccount(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment sync = openScreen(settings, ContactSyncSettingsFragment.class);
        // a new account uploads its contacts; the box shows that and turns it off
        assertTrue(((CheckBoxPreference) sync.findPreference("settings_key_contact_sync_upload_enable")).isChecked());
        click(sync, sync.findPreference("settings_key_contact_sync_upload_enable"));

        assertEquals("false", AccountManager.get(app).getUserData(account, "contacts_sync_upload_contact_enable"));
        assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0);
    }
}

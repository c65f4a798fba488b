/*
 * Global notification screen that reuses the per-contact notification activity. applyPolicy loads
 * two policies stored under "settings_global". The one with index 0 goes into the base field
 * policy and is written to prefs by writePolicy, and index 1 fills the group chat preferences.
 * Later group chat edits only update groupChatPolicy in memory, through the tone listener and
 * onSharedPreferenceChanged, and finish saves it. setListeners, applyPolicy and the summary
 * updates all use the fields that bindPreferences sets, so it has to run first.
 */
package unique.packagename.settings;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import betlic.fortis.yungo.R;

import unique.packagename.contacts.CustomNotificationsActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.PolicyDao;
import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;

/**
 * Global notification screen: the message and call preferences come from the base activity, and a
 * group chat section backed by groupChatPolicy is added.
 */
public class SettingsNotificationsActivity extends CustomNotificationsActivity {
    protected ListPreference groupChatLightPreference;
    protected VibrationPreference groupChatVibrationPreference;
    protected PopupNotificationPreference groupChatPopupPreference;
    protected RingtonePreference groupChatTonePreference;
    protected Policy groupChatPolicy;

    @Override
    public final void readIntent() {

    }

    @Override
    public final int getPreferencesResource() {
        return R.xml.settings_notifications;
    }

    @Override
    public final void bindPreferences() {
        PreferenceScreen prefScreen = getPreferenceScreen();

        messageTone = (RingtonePreference) prefScreen.findPreference("custom_notifications_message_tone");
        callTone = (RingtonePreference) prefScreen.findPreference("custom_notifications_call_tone");
        // The global screen has no per-contact on/off check box, so that base field is left null.
        customNotificationsCheckBox = null;
        callCategory = prefScreen.findPreference("custom_notifications_call_category");

        messageCategory = prefScreen.findPreference("custom_notifications_message_category");
        messageLight = (ListPreference) prefScreen.findPreference("custom_notifications_message_light");
        messageVibration = (VibrationPreference) prefScreen.findPreference("custom_notifications_message_vibration");
        messagePopup = (PopupNotificationPreference) prefScreen.findPreference("custom_notifications_message_popup_notification");
        callVibration = (VibrationPreference) prefScreen.findPreference("custom_notifications_call_vibration");

        groupChatTonePreference = (RingtonePreference) prefScreen.findPreference("custom_notifications_group_chat_tone");
        groupChatLightPreference = (ListPreference) prefScreen.findPreference("custom_notifications_group_chat_light");
        groupChatVibrationPreference = (VibrationPreference) prefScreen.findPreference("custom_notifications_group_chat_vibration");
        groupChatPopupPreference = (PopupNotificationPreference) prefScreen.findPreference("custom_notifications_group_chat_popup_notification");
    }

    @Override
    public final void setListeners() {
        groupChatTonePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // The tone is written to prefs by hand. Returning false stops the
                // RingtonePreference from saving the value itself.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(groupChatTonePreference.getKey(), String.valueOf(newValue));
                editor.apply();
                // Once apply() runs, the new tone is already in memory, so updateLightSummary
                // reads it back into the summary and into groupChatPolicy.
                updateLightSummary();
                return false;
            }
        });
        super.setListeners();
    }

    @Override
    public final void applyPolicy() {
        PolicyDao policyDao = new PolicyDao();
        policy = policyDao.loadPolicy("settings_global", 0);

        final SharedPreferences.Editor editor = prefs.edit();
        // writePolicy fills the editor from the index-0 policy. Only the group chat tone goes
        // through this same editor; light, vibration and popup are set directly on their
        // preferences.
        writePolicy(editor);

        groupChatPolicy = policyDao.loadPolicy("settings_global", 1);
        editor.putString(groupChatTonePreference.getKey(), groupChatPolicy.messageRingtone);
        groupChatLightPreference.setValue(groupChatPolicy.messageLightColorHexString);
        groupChatVibrationPreference.setTypedValue(groupChatPolicy.messageVibrateType);
        groupChatPopupPreference.setTypedValue(groupChatPolicy.messagePopupNotificationType);
        editor.apply();

        // Summaries are refreshed after apply() so they show the values just loaded from the
        // policies.
        refreshSummaries();
    }

    @Override
    public final void refreshSummaries() {
        updateCallTone();
        updateMessageTone();
        updateCallToneSummary();
        getCallTone();
        // The group chat summaries are set first, then the base class refreshes the message and
        // call ones.
        super.refreshSummaries();
    }

    private void updateCallTone() {
        // Despite its name, this sets the group chat tone summary to the title of the stored group
        // chat tone.
        String messageTone = updateMessageToneSummary();
        groupChatTonePreference.setSummary(getRingtoneTitle(messageTone));
    }

    private void updateMessageTone() {
        CharSequence lightStr;
        lightStr = groupChatLightPreference.getEntry();
        // An empty entry, meaning no light chosen, shows the "none" text.
        if (TextUtils.isEmpty(lightStr))
            lightStr = getString(R.string.messages_light_string_none);

        groupChatLightPreference.setSummary(lightStr);
    }

    private void updateCallToneSummary() {
        groupChatVibrationPreference.setSummary(groupChatVibrationPreference.getEntry());
    }

    private void getCallTone() {
        groupChatPopupPreference.setSummary(groupChatPopupPreference.getEntry());
    }

    private String updateMessageToneSummary() {
        // Gives the stored group chat tone URI, or the system default notification sound when none
        // is stored.
        return prefs.getString(groupChatTonePreference.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    /**
     * Refreshes the group chat tone summary and copies the stored tone into groupChatPolicy.
     */
    final void updateLightSummary() {
        updateCallTone();
        this.groupChatPolicy.messageRingtone = updateMessageToneSummary();
    }

    /**
     * Group chat keys update groupChatPolicy only in memory; all other keys go to the base class.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (groupChatTonePreference.getKey().equals(key)) {
            updateLightSummary();
        } else if (groupChatLightPreference.getKey().equals(key)) {
            updateMessageTone();
            this.groupChatPolicy.messageLightColorHexString = groupChatLightPreference.getValue();
        } else if (groupChatVibrationPreference.getKey().equals(key)) {
            updateCallToneSummary();
            // The vibration and popup types saved in the policy are whatever initEntries returns
            // for each preference.
            this.groupChatPolicy.messageVibrateType = groupChatVibrationPreference.initEntries();
        } else if (groupChatPopupPreference.getKey().equals(key)) {
            getCallTone();
            this.groupChatPolicy.messagePopupNotificationType = groupChatPopupPreference.initEntries();
        } else {
            // Keys outside the group chat section fall through to the base class's message and
            // call handling.
            super.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.settings_notifications);
    }

    /**
     * Group chat changes in groupChatPolicy are written only here, when the screen closes.
     */
    @Override
    public void finish() {
        this.groupChatPolicy.save();
        super.finish();
    }
}

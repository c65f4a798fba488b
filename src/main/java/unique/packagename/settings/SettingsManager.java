/*
 * Builds an in-memory table of named settings with their defaults, then overlays the values stored
 * in the app's default SharedPreferences. Callers read and change Setting objects from the table.
 * saveToDefaultPreferences, or its wrappers save and put, writes every persistent setting back in
 * one batch. bind registers a listener so that any change in a SharedPreferences reloads all
 * persistent settings from it, and changeAccount reloads from the default preferences. Settings
 * built as non-persistent never reach storage and start from their defaults in each new instance.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.jalvatra.transport.TransportNames;
import unique.packagename.settings.preference.AutoDownloadPreference.Type;
import unique.packagename.util.DateFormats;

public final class SettingsManager {

    /**
     * Computed once when the class loads and used as the default of settings_key_transport; a
     * stored transport overrides it.
     */
    public static final String defaultTransport = TransportNames.resolve("TLS");
    /**
     * Default of settings_key_balance_url, taken from DateFormats.WEB_ADDRESS.
     */
    public static final String defaultBalanceUrl = DateFormats.WEB_ADDRESS;
    /**
     * A boxed Boolean; passed to Setting it unboxes into the boolean constructor, so
     * first_avatar_check becomes a persistent boolean setting.
     */
    public static final Boolean firstAvatarCheck = true;
    /**
     * Auto-download defaults for the four media kinds. They are stored as the decimal text of the
     * enum ordinal, so reordering the Type constants changes what a saved or default value means.
     */
    public static final Type autoDownloadImages = Type.AUTODOWNLOAD_WIFI;
    public static final Type autoDownloadAudio = Type.AUTODOWNLOAD_WIFI;
    public static final Type autoDownloadVideos = Type.AUTODOWNLOAD_WIFI;
    public static final Type autoDownloadDocuments = Type.AUTODOWNLOAD_WIFI;

    /**
     * Maps each key to its Setting, and every entry put here uses the same key that its Setting
     * uses for SharedPreferences. Loads and saves use the Setting's own key, not the map key, so
     * an entry put under a different key would be stored under its Setting's key.
     */
    public Map<String, Setting> settings;
    /**
     * Needed for the ringtone lookups and for reaching the default SharedPreferences.
     */
    private Context context = null;
    private String accountName = null;

    /**
     * Every default must be put before the final load, because the load only touches entries
     * already in the map. A setting added after the load keeps its default until the next load.
     */
    public SettingsManager(Context context, String accountName) {
        this.context = context;
        this.accountName = accountName;
        // A HashMap, so loads and saves visit settings in no fixed order; this does no harm
        // because each key is read or written on its own.
        settings = new HashMap<>();

        // SIP Client parameters
        settings.put("settings_key_user_name", new Setting("settings_key_user_name", ""));
        // The two-argument String constructor makes a persistent string setting; this is the
        // commonest form below.
        settings.put("settings_key_password", new Setting("settings_key_password", ""));
        settings.put("settings_key_msisdn", new Setting("settings_key_msisdn", ""));
        // The number shown to others when calling, chosen among the user's numbers.
        settings.put("settings_key_selected_number", new Setting("settings_key_selected_number", ""));
        // Passing false makes this string memory-only: it is never saved or loaded, so each new
        // manager starts it as empty.
        settings.put("settings_key_sip_instance", new Setting("settings_key_sip_instance", "", false));
        // The (key, int) constructor gives an int setting that is not persistent, so this starts
        // at 0 in each new manager and saving never writes it.
        settings.put("settings_key_reg_id", new Setting("settings_key_reg_id", 0));
        settings.put("settings_key_country_code", new Setting("settings_key_country_code", ""));
        settings.put("settings_key_country_iso", new Setting("settings_key_country_iso", ""));
        settings.put("settings_key_display_name", new Setting("settings_key_display_name", ""));
        // Server parameters
        settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", ""));
        // Boolean constructors give persistent boolean settings that are written with putBoolean
        // and read with getBoolean.
        settings.put("settings_disable_auto_server", new Setting("settings_disable_auto_server", false));
        settings.put("settings_force_custom_server", new Setting("settings_force_custom_server", false));
        // Type 1 is SETTING_TYPE_STRING, so the port is kept and saved as the text "5060" through
        // putString. Code reading it straight from SharedPreferences must use getString, because
        // getInt on a string entry throws ClassCastException.
        settings.put("settings_key_sip_port", new Setting("settings_key_sip_port", 1, 5060));
        settings.put("settings_key_sip_tunnel_port", new Setting("settings_key_sip_tunnel_port", 1, 1305));
        settings.put("settings_key_sip_tunnel_remote_port", new Setting("settings_key_sip_tunnel_remote_port", 1, 6060));
        settings.put("settings_key_sip_tunnel_local_id", new Setting("settings_key_sip_tunnel_local_id", "tunnel.example"));
        settings.put("settings_key_sip_tunnel_remote_ip", new Setting("settings_key_sip_tunnel_remote_ip", "tunnel.example"));
        // Region parameters
        settings.put("region_iso", new Setting("region_iso", "GB"));
        // Web settings parameters
        settings.put("web_server_url", new Setting("web_server_url", "https://newapi.service.example/"));
        settings.put("shop_url", new Setting("shop_url", "https://shop.example/"));
        settings.put("shop_payment_url", new Setting("shop_payment_url", "https://shop.vendor.example/"));
        settings.put("provisioning_server_url", new Setting("provisioning_server_url", ""));
        settings.put("settings_key_tunnel_ids", new Setting("settings_key_tunnel_ids", ""));
        settings.put("settings_key_tunnel_use_next", new Setting("settings_key_tunnel_use_next", false));
        // Type 3 is SETTING_TYPE_INT and the three-argument constructor leaves persistent true, so
        // this is saved with putInt, starting at 0.
        settings.put("settings_key_tunnel_current", new Setting("settings_key_tunnel_current", 3, 0));

        settings.put("settings_key_complex_connection_info", new Setting("settings_key_complex_connection_info", ""));
        settings.put("settings_key_vsl_last_successfull_con", new Setting("settings_key_vsl_last_successfull_con", ""));
        // Also type 1, so the method number is a string setting holding "2".
        settings.put("settings_key_sip_presence_publish_method", new Setting("settings_key_sip_presence_publish_method", 1, 2));
        settings.put("settings_key_auth_user_name", new Setting("settings_key_auth_user_name", ""));
        settings.put("settings_key_outbound_proxy", new Setting("settings_key_outbound_proxy", ""));

        // STUN mode and server
        settings.put("settings_key_stun_mode", new Setting("settings_key_stun_mode", 1, 1));
        settings.put("settings_key_stun_server", new Setting("settings_key_stun_server", ""));
        // Media paremeters
        settings.put("settings_key_enabled_ice", new Setting("settings_key_enabled_ice", true));
        settings.put("settings_key_enabled_turn", new Setting("settings_key_enabled_turn", false));
        settings.put("settings_key_turn_server", new Setting("settings_key_turn_server", ""));
        // The TURN realm, user name and password start as fixed strings and are persistent, so any
        // stored value replaces them on load.
        settings.put("settings_key_turn_realm", new Setting("settings_key_turn_realm", "VoipTurn"));
        settings.put("settings_key_turn_username", new Setting("settings_key_turn_username", "test"));
        settings.put("settings_key_turn_password", new Setting("settings_key_turn_password", "1234"));
        settings.put("settings_key_allow_contact_rewrite", new Setting("settings_key_allow_contact_rewrite", false));
        // Default call mode
        settings.put("settings_key_default_call", new Setting("settings_key_default_call", 1, 0));
        settings.put("settings_key_video_front_camera", new Setting("settings_key_video_front_camera", true));
        // Video options
        settings.put("settings_key_video_tablet_fix", new Setting("settings_key_video_tablet_fix", false));
        settings.put("settings_key_video_preview_horizontal_flip_fix", new Setting("settings_key_video_preview_horizontal_flip_fix", false));
        settings.put("settings_key_audio_bitrate_enabled", new Setting("settings_key_audio_bitrate_enabled", false));
        // Bitrates are type-1 string settings holding "32" and "512" as text.
        settings.put("settings_key_audio_bitrate", new Setting("settings_key_audio_bitrate", 1, 32));
        settings.put("settings_key_video_bitrate_enabled", new Setting("settings_key_video_bitrate_enabled", false));
        settings.put("settings_key_video_bitrate", new Setting("settings_key_video_bitrate", 1, 512));

        //video_size
        settings.put("settings_key_video_resolution", new Setting("settings_key_video_resolution", "0"));
        // Like the resolution above, the frame rate is a plain string setting whose default is
        // "0".
        settings.put("settings_key_video_frame_rate", new Setting("settings_key_video_frame_rate", "0"));
        //Low data usage
        settings.put("settings_low_data_usage_enabled", new Setting("settings_low_data_usage_enabled", false));
        // Call parameters

        // General
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // The default is the device's default ringtone at construction time, or null when none is
        // set. Saving a null string through putString removes the key rather than storing a value,
        // so the next load falls back to this default.
        settings.put("settings_key_ringtone", new Setting("settings_key_ringtone", ringtoneUri == null ? null : ringtoneUri.toString()));
        // The same variable is reused for the device's default notification sound, which becomes
        // the default of the SMS tone.
        ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        settings.put("settings_sms_key_ringtone", new Setting("settings_sms_key_ringtone", ringtoneUri == null ? null : ringtoneUri.toString()));
        settings.put("settings_key_keytones", new Setting("settings_key_keytones", true));
        settings.put("settings_key_vibration", new Setting("settings_key_vibration", true));
        settings.put("settings_key_bluetooth", new Setting("settings_key_bluetooth", false));
        // Audio features
        settings.put("settings_key_ec", new Setting("settings_key_ec", true));
        settings.put("settings_key_voice", new Setting("settings_key_voice", ""));
        // Conversation
        settings.put("settings_voicemail_enabled", new Setting("settings_voicemail_enabled", true
        ));

        // Defaults to the resolved transport name held in defaultTransport.
        settings.put("settings_key_transport", new Setting("settings_key_transport", defaultTransport));
        // Stored as the string "0" rather than as an int setting, so it must be read and written
        // as text.
        settings.put("settings_key_call_security_mode", new Setting("settings_key_call_security_mode", Integer.toString(0)));
        // SIP MESSAGE transport mode
        settings.put("settings_key_message_type", new Setting("settings_key_message_type", 1, 0));
        // Call mode
        settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 1, 0));
        // Service autostart
        settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", true));

        // Audio codecs
        settings.put("settings_key_G729", new Setting("settings_key_G729", true));
        // Each codec switch is a persistent boolean; the true or false given here is only the
        // fallback used when nothing is stored.
        settings.put("settings_key_G722_16000", new Setting("settings_key_G722_16000", true));
        settings.put("settings_key_PCMU_8000", new Setting("settings_key_PCMU_8000", true));
        settings.put("settings_key_PCMA_8000", new Setting("settings_key_PCMA_8000", true));
        settings.put("settings_key_SILK_8000", new Setting("settings_key_SILK_8000", true));
        settings.put("settings_key_SILK_12000", new Setting("settings_key_SILK_12000", false));
        settings.put("settings_key_SILK_16000", new Setting("settings_key_SILK_16000", false));
        settings.put("settings_key_SILK_24000", new Setting("settings_key_SILK_24000", false));
        settings.put("settings_key_GSM_8000", new Setting("settings_key_GSM_8000", true));
        settings.put("settings_key_AMR_8000_1", new Setting("settings_key_AMR_8000_1", true));
        settings.put("settings_key_AMR_WB_16000_1", new Setting("settings_key_AMR_WB_16000_1", false));
        settings.put("settings_key_speex_16000", new Setting("settings_key_speex_16000", false));
        settings.put("settings_key_speex_8000", new Setting("settings_key_speex_8000", true));
        settings.put("settings_key_iLBC_8000", new Setting("settings_key_iLBC_8000", false));
        // Video
        settings.put("settings_key_H264_116", new Setting("settings_key_H264_116", true));
        settings.put("settings_key_H264_117", new Setting("settings_key_H264_117", false));
        settings.put("settings_key_H263_1998_115", new Setting("settings_key_H263_1998_115", false));
        settings.put("settings_key_H263_34", new Setting("settings_key_H263_34", false));

        //activation code
        settings.put("settings_key_activation_code", new Setting("settings_key_activation_code", ""));
        // SMS activation code
        settings.put("settings_key_sms_activation_code", new Setting("settings_key_sms_activation_code", ""));
        //SMS activation code if is read
        settings.put("settings_key_sms_activation_code_is_read", new Setting("settings_key_sms_activation_code_is_read", true));
        // Operator Code
        settings.put("settings_key_operator_code", new Setting("settings_key_operator_code", ""));
        // Activation timestamp
        settings.put("settings_key_activation_timestamp", new Setting("settings_key_activation_timestamp", "0"));
        // Activation prefix url
        settings.put("settings_key_activation_prefix_url", new Setting("settings_key_activation_prefix_url", ""));
        // A second prefix string kept alongside the main one, also persistent and empty by
        // default.
        settings.put("settings_key_activation_prefix_url_backup", new Setting("settings_key_activation_prefix_url_backup", ""));

        // DTMF
        settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 1, 0));
        // CallLog
        settings.put("settings_key_native_calllog", new Setting("settings_key_native_calllog", true));

        // The one-argument constructor gives a memory-only boolean that starts as false in every
        // new manager.
        settings.put("settings_key_was_registered", new Setting("settings_key_was_registered"));
        settings.put("settings_key_first_payment", new Setting("settings_key_first_payment", true));

        // The default is the key text itself, not an empty string.
        settings.put("settings_key_last_activated_username", new Setting("settings_key_last_activated_username", "settings_key_last_activated_username"));

        settings.put("settings_key_advertisement_url", new Setting("settings_key_advertisement_url", ""));
        // Uses defaultBalanceUrl as its fallback until a stored value exists.
        settings.put("settings_key_balance_url", new Setting("settings_key_balance_url", defaultBalanceUrl));
        // Memory-only string: it is never written by saveToPreferences.
        settings.put("settings_key_log_sender_email", new Setting("settings_key_log_sender_email", "", false));
        settings.put("first_avatar_check", new Setting("first_avatar_check", firstAvatarCheck));
        settings.put("own_msisdn_prefix", new Setting("own_msisdn_prefix", ""));
        settings.put("settings_key_callthru_enabled", new Setting("settings_key_callthru_enabled", true));
        settings.put("settings_key_callthru_number", new Setting("settings_key_callthru_number", ""));

        settings.put("settings_key_auto_answer_audio", new Setting("settings_key_auto_answer_audio", false));
        settings.put("settings_key_auto_answer_video", new Setting("settings_key_auto_answer_video", false));

        settings.put("settings_key_status_bar_custom_text", new Setting("settings_key_status_bar_custom_text", ""));
        settings.put("settings_voicemail_attachment_email", new Setting("settings_voicemail_attachment_email", ""));

        // Memory-only as well, so the token is lost when a new manager is built; the expiry below
        // is a memory-only int starting at 0.
        settings.put("settings_key_facebook_token", new Setting("settings_key_facebook_token", "", false));
        settings.put("settings_key_facebook_expires", new Setting("settings_key_facebook_expires", 0));
        // Memory-only boolean, false in each new manager.
        settings.put("settings_key_was_sms_send", new Setting("settings_key_was_sms_send"));

        settings.put("settings_key_push_notifications", new Setting("settings_key_push_notifications", true));
        settings.put("settings_key_pop_up_notifications", new Setting("settings_key_pop_up_notifications", false));

        settings.put("settings_key_push_reg_id", new Setting("settings_key_push_reg_id", ""));

        settings.put("last_contacts_verify", new Setting("last_contacts_verify", ""));

        // Activation code hash
        settings.put("settings_key_activation_code_md5", new Setting("settings_key_activation_code_md5", ""));
        // Activation code mode
        settings.put("settings_key_activation_code_mode", new Setting("settings_key_activation_code_mode", 3, -1));

        // Registration username
        settings.put("settings_key_registration_username", new Setting("settings_key_registration_username", ""));

        // Custom notification sound
        settings.put("settings_use_vippie_ringtone", new Setting("settings_use_vippie_ringtone", true));

        // Custom sms ring
        settings.put("settings_use_vippie_sms_ring", new Setting("settings_use_vippie_sms_ring", true));

        // Voicemail attachment email checked
        settings.put("settings_voicemail_attachment_email_checked", new Setting("settings_voicemail_attachment_email_checked", false));

        // Intro
        settings.put("was_intro", new Setting("was_intro", false));


        // Launch counter
        settings.put("launch_counter", new Setting("launch_counter", 0));
        // First Launch Date
        settings.put("key_first_launch_date", new Setting("key_first_launch_date", "0", false));
        // Type photo
        settings.put("type_photo", new Setting("type_photo", 3, DateFormats.DEFAULT_PHOTO_TYPE.ordinal()));
        // Feedback request
        settings.put("feedback_request_shown", new Setting("feedback_request_shown"));
        //version code
        settings.put("settings_key_version_code", new Setting("settings_key_version_code", 1));
        // Like was_registered, was_sms_send and feedback_request_shown, this is a memory-only
        // false that saving never writes. launch_counter and settings_key_version_code are also
        // memory-only, because they use the (key, int) constructor.
        settings.put("activated", new Setting("activated"));

        // TURN from API disabled
        settings.put("settings_key_turn_from_api_disabled", new Setting("settings_key_turn_from_api_disabled", false));
        // Force TURN usage
        settings.put("settings_key_forced_turn", new Setting("settings_key_forced_turn", false));

        // Set default currency symbol to dollar sign
        settings.put("currency_symbol", new Setting("currency_symbol", "$"));

        // Show registration icon
        settings.put("settings_key_show_registration_icon", new Setting("settings_key_show_registration_icon", false));

        // Position of currency symbol
        settings.put("currency_on_left", new Setting("currency_on_left", true));

        // Fractional digits of currency
        settings.put("currency_fraction_digits", new Setting("currency_fraction_digits", 3, 2));

        // Has already referred
        settings.put("has_referred", new Setting("has_referred", false));

        // Play custom notification sound for conversation
        settings.put("custom_notifications_conversation_tones", new Setting("custom_notifications_conversation_tones", true));

        //Callback ENABLED
        settings.put("settings_key_callback", new Setting("settings_key_callback", true));

        //Call Privacy
        settings.put("settings_key_call_privacy_last_seen", new Setting("settings_key_call_privacy_last_seen", "TYPE_EVERYONE"));
        // Privacy choices are kept as the text "TYPE_EVERYONE", not as numbers.
        settings.put("settings_key_call_privacy_profile_photo", new Setting("settings_key_call_privacy_profile_photo", "TYPE_EVERYONE"));
        settings.put("settings_key_call_privacy_status", new Setting("settings_key_call_privacy_status", "TYPE_EVERYONE"));
        settings.put("settings_read_receipts_enabled", new Setting("settings_read_receipts_enabled", true));
        settings.put("settings_key_save_media", new Setting("settings_key_save_media", true));

        // Each default is the ordinal as text; for an ordinal of 2, the stored default would be
        // "2".
        settings.put("settings_key_data_images", new Setting("settings_key_data_images", Integer.toString(autoDownloadImages.ordinal())));
        settings.put("settings_key_data_audio", new Setting("settings_key_data_audio", Integer.toString(autoDownloadAudio.ordinal())));
        settings.put("settings_key_data_videos", new Setting("settings_key_data_videos", Integer.toString(autoDownloadVideos.ordinal())));
        settings.put("settings_key_data_documents", new Setting("settings_key_data_documents", Integer.toString(autoDownloadDocuments.ordinal())));

        // Load saved settings
        loadFromDefaultPreferences();
    }


    /**
     * Writes every persistent setting in the map to the app's default SharedPreferences, not only
     * those that changed.
     */
    public final void saveToDefaultPreferences() {
        saveToPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Returns null for a key that was never put in the constructor, so callers must check before
     * using the result.
     */
    public final Setting getSetting(String key) {
        return settings.get(key);
    }

    /**
     * The same as getSetting.
     */
    public final Setting get(String key) {
        return getSetting(key);
    }

    /**
     * The same as getSetting.
     */
    public final Setting getPreference(String key) {
        return getSetting(key);
    }

    /**
     * The same as getSetting.
     */
    public final Setting getItem(String key) {
        return getSetting(key);
    }

    /**
     * The same as saveToDefaultPreferences.
     */
    public final void save() {
        saveToDefaultPreferences();
    }

    /**
     * Sets a string setting and saves the settings; see setStringSetting for which keys count.
     */
    public final void put(String key, String value) {
        // The save happens only when setStringSetting accepted the value. The whole table is then
        // written, so other unsaved in-memory changes to persistent settings are saved too.
        if (setStringSetting(key, value)) {
            saveToDefaultPreferences();
        }
    }

    /**
     * Held here because SharedPreferences keeps its listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferencesListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                    // Ignores which key changed and reloads every persistent setting from pref.
                    // Any unsaved in-memory change to a persistent setting is overwritten with
                    // what pref holds.
                    loadFromPreferences(pref);
                }
            };

    /**
     * Follows changes written straight into pref, as the settings screens do: after each change
     * the persistent settings are loaded from it again.
     */
    public final void bind(SharedPreferences pref) {
        // The same listener object is registered each time, and it reloads from whichever
        // SharedPreferences reported the change.
        pref.registerOnSharedPreferenceChangeListener(preferencesListener);
    }

    /**
     * Accepts only keys that exist with the string type; boolean and int settings are refused and
     * left unchanged. A null value is accepted and stored as is.
     */
    public final boolean setStringSetting(String key, String value) {
        boolean result = false;
        Setting set = settings.get(key);

        // For example, settings_key_sip_port (type 1) accepts "5070" and returns true, while
        // settings_key_vibration (boolean) refuses "false" and returns false.
        if (set != null && set.type == Setting.SETTING_TYPE_STRING) {
            set.value = value;
            result = true;
        }
        return result;
    }

    /**
     * Overwrites each persistent setting's value with the stored one, or with its default when the
     * key is absent.
     */
    public final void loadFromPreferences(SharedPreferences pref) {
        for (Setting item : settings.values()) {
            // Non-persistent settings keep their current in-memory value across loads.
            if (item.persistent) {
                switch (item.type) {
                    case Setting.SETTING_TYPE_STRING:
                        // SharedPreferences throws ClassCastException if the stored entry under
                        // this key has another type.
                        item.value = pref.getString(item.key, item.defaultValue);
                        break;
                    case Setting.SETTING_TYPE_BOOL:
                        // The text default is parsed, and Boolean.parseBoolean yields true only
                        // for "true", ignoring case. The result is then turned back into "true" or
                        // "false" text.
                        item.setBooleanValue(pref.getBoolean(item.key, Boolean.parseBoolean(item.defaultValue)));
                        break;
                    case Setting.SETTING_TYPE_INT:
                        // The default text must be a decimal int, or parseInt throws
                        // NumberFormatException. Every int default here comes from String.valueOf
                        // of an int.
                        item.setIntValue(pref.getInt(item.key, Integer.parseInt(item.defaultValue)));
                        break;
                    // Types other than 1 to 3, which the (key, type, int) constructor would
                    // accept, are neither loaded nor saved.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gathers every persistent setting into one editor so that all of them are committed together.
     */
    public final void saveToPreferences(SharedPreferences pref) {
        Collection<Setting> c = settings.values();
        SharedPreferences.Editor ed;    // Preference editor

        ed = pref.edit();
        for (Setting item : c) {
            if (item.persistent) {
                switch (item.type) {
                    case Setting.SETTING_TYPE_STRING:
                        // A null value removes the key from storage instead of writing it.
                        ed.putString(item.key, item.value);
                        break;
                    case Setting.SETTING_TYPE_BOOL:
                        // Any text other than "true", ignoring case, is saved as false.
                        ed.putBoolean(item.key, Boolean.parseBoolean(item.value));
                        break;
                    case Setting.SETTING_TYPE_INT:
                        // The value must be decimal int text; since value is a public field, a
                        // non-numeric value written directly makes parseInt throw
                        // NumberFormatException and the whole save stops before apply.
                        ed.putInt(item.key, Integer.parseInt(item.value));
                        break;
                    default:
                        break;
                }
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no result. Listeners added through bind are told of each changed key and
        // reload from the values just written.
        ed.apply();
    }

    /**
     * Used by the constructor and changeAccount so that both read the same default
     * SharedPreferences.
     */
    private void loadFromDefaultPreferences() {
        loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public final void changeAccount(String accountName) {
        this.accountName = accountName;
        // Reloads the persistent settings from the default preferences, replacing any unsaved
        // in-memory values with the stored ones.
        loadFromDefaultPreferences();
    }
}

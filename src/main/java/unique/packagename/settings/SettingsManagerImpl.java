/*
 * Serves the app's settings through the AppSettings getters, reading them from one SettingsManager
 * store tied to the current profile. getInstance builds a single shared instance lazily and
 * migrates stores older than settings version 2. reset drops that instance, so the next
 * getInstance builds a new one. Many getters read a Setting's string value by key and parse it,
 * falling back to a fixed default when the lookup or parse throws. Many interface methods just
 * forward to another getter, so several names read the same key. Setters save the whole store only
 * when setStringSetting reports a change.
 */
package unique.packagename.settings;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.File;

import com.jalvatra.core.Size;
import com.jalvatra.core.TransportNames;
import com.jalvatra.logging.Logger;
import com.jalvatra.sip.SipConfig;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.settings.preference.AutoDownloadPreference;
import unique.packagename.settings.preference.AutoDownloadPreference.Type;
import unique.packagename.settings.profile.ProfileStore;
import unique.packagename.util.DateFormats;
import unique.packagename.util.imageloader.AppImageLoader.TypePhoto;

/**
 * Singleton to retrieve settings values
 */
public class SettingsManagerImpl implements AppSettings {

    /**
     * getPreferenceStore, getSettingsManager and registerSipAccount all return this same store, so
     * a write through any of them changes what every getter here reads.
     */
    @Override
    public SettingsManager getPreferenceStore() {
        return preferenceStore;
    }

    @Override
    public boolean isWasRegistered() {
        // A missing setting means the account was never marked as registered.
        Setting setting = preferenceStore.getSetting("settings_key_was_registered");
        return (setting != null) ? Boolean.parseBoolean(setting.value) : false;
    }

    @Override
    public void markWasRegistered() {
        // This reads the settings map directly rather than through getSetting. Only an existing
        // setting whose type field is 2 is set to true; in every other case nothing is saved and
        // the not-saved log is written.
        Setting setting = preferenceStore.settings.get("settings_key_was_registered");
        boolean changed;
        if (setting != null && setting.type == 2) {
            setting.setBooleanValue(true);
            changed = true;
        } else {
            changed = false;
        }
        if (changed) {
            preferenceStore.saveToDefaultPreferences();
            String.format("wasRegistered changed to: %b", true);
            Logger.logSaved();
        } else {
            Logger.logNotSaved();
        }
    }

    /**
     * Created once in the constructor and never replaced, so reading another profile's settings
     * takes reset() followed by getInstance().
     */
    private SettingsManager preferenceStore;

    /**
     * Read and written only while holding the class lock, in getInstance and reset.
     */
    private static SettingsManagerImpl instance = null;
    private Context context;

    private SettingsManagerImpl(Context context) {
        this.context = context;
        Object backendType = SettingsManager.defaultTransport;
        ProfileStore profileStore = new ProfileStore();
        // Each profile gets its own store name, for example profile id 3 gives "settings_3".
        String profilePrefix = "settings_" + profileStore.getProfileId(context);
        preferenceStore = new SettingsManager(context, profilePrefix);
    }

    public static SettingsManagerImpl getInstance() {
        // The class lock makes creation and migration happen once even when several threads call
        // at the same time. reset takes the same lock.
        synchronized (SettingsManagerImpl.class) {
            if (instance == null) {
                instance = new SettingsManagerImpl(VippieApplication.getAppContext());

                // getSettingsVersion returns 0 when the version key is missing or not a number, so
                // such stores also go through the migration.
                int version = instance.getSettingsVersion();
                if (version < 2) {
                    String.format("SettingsManagerImpl settings version update from %d to %d ", version, 2);
                    Logger.logDebug();
                    // This branch sits inside version < 2, and for integers that means at most 1,
                    // so every migrated store has its push registration id cleared.
                    if (version <=1) {
                        Logger.logDebug();
                        instance.preferenceStore.getSetting("settings_key_push_reg_id").value = "";
                    }
                    try {
                        // If recording the new version throws, the error is logged and the
                        // instance is still returned.
                        instance.preferenceStore.getSetting("settings_key_version_code").setIntValue(2);
                    } catch (Exception e) {
                        Logger.logError("Error on setting Settings Version", e);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Callers that still hold the old instance keep using it. Only later getInstance calls see the
     * new one, with the profile id and version check run again.
     */
    public static void reset() {
        synchronized (SettingsManagerImpl.class) {
            instance = null;
        }
    }

    @Override
    public String getUserName() {
        String settingsName;
        try {
            // Any exception, including the one a missing setting would cause when .value is read,
            // makes the user name "".
            settingsName = preferenceStore.getSetting("settings_key_user_name").value;
        } catch (Exception ex) {
            settingsName = "";
        }
        return settingsName;
    }

    /**
     * The SIP login; the same value serves as user name, user id (avatar file names) and
     * registration user.
     */
    @Override
    public String getLogin() {
        return getUserName();
    }

    @Override
    public String getUsername() {
        return getUserName();
    }

    @Override
    public String getUserId() {
        return getUserName();
    }

    @Override
    public String getUser() {
        return getUserName();
    }

    @Override
    public String getSyncedUsername() {
        return getUserName();
    }

    /**
     * The number the account was registered with.
     */
    @Override
    public String getPhoneNumber() {
        // The phone number and the default number both come from the registration user name key,
        // not from the SIP login.
        return getRegistrationUsername();
    }

    /**
     * The user's own mobile number: the one the account was registered with, "" when unknown.
     */
    @Override
    public String getDefaultNumber() {
        return getRegistrationUsername();
    }

    @Override
    public String getSelectedNumber() {
        Setting setting = preferenceStore.getSetting("settings_key_selected_number");
        // A missing setting reads as "" rather than null.
        return (setting != null) ? setting.value : "";
    }

    @Override
    public void setSelectedNumber(String number) {
        // setStringSetting reports whether the stored value changed. The store is saved only then,
        // so setting the same number twice writes nothing the second time.
        boolean changed = preferenceStore.setStringSetting("settings_key_selected_number", number);
        if (changed) {
            preferenceStore.saveToDefaultPreferences();
            Logger.logSaved();
        } else {
            Logger.logNotSaved();
        }
    }

    /**
     * The SIP domain the account registers at; proxy and SIP server are the same host.
     */
    @Override
    public String getSipProxy() {
        return getSipServer();
    }

    /**
     * The SIP server typed in Settings, else the first of the engine's server list. The list is
     * the host of the app's web server (web_server_url), which sign-up, login and provisioning
     * leave in place, until logout clears it.
     */
    @Override
    public String getProxy() {
        // A SIP server typed in Settings always wins over the engine's server list.
        String server = getSipServer();
        if (!TextUtils.isEmpty(server)) {
            return server;
        }
        SipConfig config = SipConfig.getInstance();
        // The list is filled only while it is empty and is then kept in the shared SipConfig.
        // Later changes to web_server_url are not picked up until serverList is emptied again. A
        // URL with no host part is stored as "".
        if (TextUtils.isEmpty(config.serverList)) {
            String host = Uri.parse(preferenceStore.getSetting("web_server_url").value).getHost();
            config.serverList = host == null ? "" : host;
        }
        // Only the first comma-separated entry is used, so "a,b" gives "a". An empty list gives ""
        // because splitting "" yields one empty string.
        return config.serverList.split(",")[0];
    }

    @Override
    public int getPort() {
        return getSipPort();
    }

    /**
     * The dial pad plays key tones and vibrates as the keytone and vibration settings say.
     */
    @Override
    public boolean isDialpadSoundEnabled() {
        return isKeytonesEnabled();
    }

    @Override
    public boolean isDialpadVibrationEnabled() {
        return isVibrationEnabled();
    }

    @Override
    public boolean shutdownSip() {
        // True only while a contacts sync is running on the app's account. When the app has no
        // account it is false.
        Account account = AccountAuthenticator.getAccount(context);
        return account != null && ContentResolver.isSyncActive(account, ContactsContract.AUTHORITY);
    }

    /** Messages go out through the SIP account, so messaging needs one. */
    @Override
    public boolean isMessagingEnabled() {
        // getUserName turns any lookup failure into "", which counts as messaging off.
        return !TextUtils.isEmpty(getUserName());
    }

    @Override
    public boolean isSaveMediaEnabled() {
        return isSaveMedia();
    }

    @Override
    public Type getFileAutoDownload() {
        // File downloads follow the documents auto-download setting.
        return getDocumentAutoDownload();
    }

    @Override
    public String getSipUsername() {
        return getUserName();
    }

    @Override
    public String getAccountLogin() {
        return getUserName();
    }

    @Override
    public String getOwnId() {
        return getUserName();
    }

    @Override
    public String getOwnNumber() {
        return getUserName();
    }

    @Override
    public String getDomain() {
        return getSipServer();
    }

    @Override
    public String getNumberPrefix() {
        return getOwnMsisdnPrefix();
    }

    @Override
    public boolean isMarkAsSeenEnabled() {
        // Mark-as-seen and delivery reports both read the single read-receipts setting, so one
        // switch controls both.
        return isReadReceiptsEnabled();
    }

    @Override
    public String getPreferredCountry() {
        // The preferred country and the dial country prefix both come from the country code
        // setting.
        return getCountryCode();
    }

    @Override
    public String getNumber() {
        return getUserName();
    }

    @Override
    public boolean isDeliveryReportEnabled() {
        return isReadReceiptsEnabled();
    }

    @Override
    public String getStunHost() {
        Setting setting = preferenceStore.getSetting("settings_key_stun_server");
        return (setting != null) ? setting.value : "";
    }

    @Override
    public int getPreferredCamera() {
        // Gives 2 for the front camera and 1 for the back one, as getVideoFrontCameraMode decides.
        return getVideoFrontCameraMode();
    }

    @Override
    public boolean isIceRelayEnabled() {
        // Relay-only ICE is the forced-TURN setting, which throws if that key is missing.
        return isForcedTurn();
    }

    @Override
    public boolean isDefaultBitrateEnabled() {
        return isLowDataUsageEnabled();
    }

    @Override
    public int getVideoFps() {
        return getVideoFrameRate();
    }

    @Override
    public Size getVideoSize() {
        return getVideoResolution();
    }

    @Override
    public String getDialCountryPrefix() {
        return getCountryCode();
    }

    @Override
    public boolean isDefaultRingtoneEnabled() {
        return isVippieRingtoneUsed();
    }

    @Override
    public boolean isRingtoneOnVoiceCallStream() {
        // Putting the ring on the voice call stream uses the same switch as the Bluetooth setting.
        return isBluetoothEnabled();
    }

    @Override
    public String getSupportInfo() {
        // The result is the user name, a comma and a space, then the app's version name. With no
        // user name stored it starts with ", ".
        return getUserName() + ", " + VippieApplication.getAppVersionName();
    }

    @Override
    public SettingsManager getSettingsManager() {
        return preferenceStore;
    }

    @Override
    public SettingsManager registerSipAccount() {
        return preferenceStore;
    }

    @Override
    public String getPassword() {
        String settingsPassword;
        try {
            settingsPassword = preferenceStore.getSetting("settings_key_password").value;
        } catch (Exception ex) {
            settingsPassword = "";
        }
        return settingsPassword;
    }

    @Override
    public String getDisplayName() {
        String settingsDisplayName;
        try {
            settingsDisplayName = preferenceStore.getSetting("settings_key_display_name").value;
        } catch (Exception ex) {
            settingsDisplayName = "";
        }
        return settingsDisplayName;
    }

    @Override
    public String getSipServer() {
        String sipServer;
        try {
            sipServer = preferenceStore.getSetting("settings_key_sip_server").value;
        } catch (Exception ex) {
            sipServer = "";
        }
        return sipServer;
    }

    @Override
    public int getSipPort() {
        // There is no fallback here, so a missing or non-numeric port throws to the caller.
        return Integer.parseInt(preferenceStore.getSetting("settings_key_sip_port").value);
    }


    private int getSettingsVersion() {
        try {
            Setting setting = preferenceStore.getSetting("settings_key_version_code");
            // Any failure gives 0, the lowest version, so a store without this key is treated as
            // needing migration.
            return Integer.parseInt(setting.value);
        } catch (Exception ex) {
        }
        return 0;
    }
    
    @Override
    public boolean isPresencePublishEnabled() {
        int presencePublish;
        try {
            presencePublish = Integer.parseInt(preferenceStore.getSetting("settings_key_sip_presence_publish_method").value);
        } catch (Exception ex) {
            Logger.logException(ex);
            // A failure is logged and treated as 2, so publishing is on unless a parsable value
            // other than 2 is stored.
            presencePublish = 2;
        }
    	
        return (presencePublish == 2);
    }
    
    @Override
    public String getAuthUserName() {
    	String authUserName;
    	try {
    		authUserName = preferenceStore.getSetting("settings_key_auth_user_name").value;
    	} catch (Exception ex) {
    		authUserName = "";
    	}
    	
    	return authUserName;
    }

    @Override
    public String getOutboundProxy() {
        String outboundProxy;
        try {
            outboundProxy = preferenceStore.getSetting("settings_key_outbound_proxy").value;
        } catch (Exception ex) {
            outboundProxy = "";
        }
        return outboundProxy;
    }

    @Override
    public String getLogSenderEmail() {
        Setting setting = preferenceStore.getSetting("settings_key_log_sender_email");
        return (setting != null) ? setting.value : "";
    }

    @Override
    public void setLogSenderEmail(String logSenderEmail) {
        // Uses the same change-then-save pattern as the other setters, so an unchanged address
        // writes nothing.
        boolean changed = preferenceStore.setStringSetting("settings_key_log_sender_email", logSenderEmail);
        if (changed) {
            preferenceStore.saveToDefaultPreferences();
            String.format("LogSenderEmail changed to: %s", logSenderEmail);
            Logger.logSaved();
        } else {
            Logger.logNotSaved();
        }
    }

    @Override
    public int getStunMode() {
        int stunMode;
        try {
            stunMode = Integer.parseInt(preferenceStore.getSetting("settings_key_stun_mode").value);
        } catch (Exception ex) {
            // When the value is missing or not a number, the STUN mode falls back to 1.
            stunMode = 1;
        }
        return stunMode;
    }

    @Override
    public String getUnusedValue() {
        return "";
    }

    @Override
    public boolean isTurnEnabled() {
        boolean isTurnEnabled;
        try {
            isTurnEnabled = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_enabled_turn").value);
        } catch (Exception ex) {
            isTurnEnabled = false;
        }
        return isTurnEnabled;
    }

    @Override
    public String getTurnServer() {
        String server;
        try {
            server = preferenceStore.getSetting("settings_key_turn_server").value;
        } catch (Exception ex) {
            server = "";
        }
        return server;
    }

    @Override
    public String getTurnRealm() {
        String realm;
        try {
            realm =
                    preferenceStore.getSetting("settings_key_turn_realm").value;
        } catch (Exception ex) {
            // The fixed realm is used only when the lookup throws. A stored empty realm is
            // returned as it is.
            realm = "VoipTurn";
        }
        return realm;
    }

    @Override
    public String getTurnUsername() {
        String turnUsername;
        try {
            turnUsername = preferenceStore.getSetting("settings_key_turn_username").value;
        } catch (Exception ex) {
            turnUsername = "test";
        }
        return turnUsername;

    }

    @Override
    public String getTurnPassword() {

        String turnPassword;
        try {
            turnPassword = preferenceStore.getSetting("settings_key_turn_password").value;
        } catch (Exception ex) {
            turnPassword = "1234";
        }
        return turnPassword;
    }


    @Override
    public boolean isAllowContactRewrite() {
        boolean allowRewrite;
        try {
            allowRewrite = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_allow_contact_rewrite").value);
        } catch (Exception ex) {
            allowRewrite = false;
        }
        return allowRewrite;
    }

    @Override
    public int getVideoFrontCameraMode() {
        int camIndex;
        try {
            // parseBoolean is true only for "true" (any case), so any other stored text selects 1.
            // Only an exception falls back to 2.
            boolean frontCamera = Boolean.parseBoolean(
                    preferenceStore.getSetting("settings_key_video_front_camera").value);
            if (frontCamera) {
                camIndex = 2;
            } else {
                camIndex = 1;
            }
        } catch (Exception ex) {
            // defaults to the front camera
            camIndex = 2;
        }
        return camIndex;
    }

    @Override
    public boolean isVideoTabletFixEnabled() {
        boolean fixEnabled;
        try {
            fixEnabled = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_video_tablet_fix").value);
        } catch (Exception ex) {
            fixEnabled = false;
        }
        return fixEnabled;
    }

    @Override
    public boolean isVideoPreviewFlipFixEnabled() {
        boolean fixEnabled;
        try {
            fixEnabled = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_video_preview_horizontal_flip_fix").value);
        } catch (Exception ex) {
            fixEnabled = false;
        }
        return fixEnabled;
    }
    
    @Override
    public boolean isForcedTurn() {
        return Boolean.parseBoolean(preferenceStore.getSetting("settings_key_forced_turn").value);
    }

    @Override
    public int getAudioBitrate() {
        // The stored bitrate is returned only while its enabled flag is "true". A disabled flag or
        // a non-numeric value gives 0, so with the flag on, "64" gives 64.
        boolean enabled = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_audio_bitrate_enabled").value);
        if (enabled) {
            String bitrateStr = preferenceStore.getSetting("settings_key_audio_bitrate").value;
            try {
				return Integer.parseInt(bitrateStr);
			} catch (NumberFormatException e) {
				Logger.logParseError();
				return 0;
			}
        }
        return 0;
    }

    @Override
    public int getVideoBitrate() {
        boolean enabled = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_video_bitrate_enabled").value);
        if (enabled) {
            String bitrate = preferenceStore.getSetting("settings_key_video_bitrate").value;
            try {
				return Integer.parseInt(bitrate);
			} catch (NumberFormatException e) {
				Logger.logParseError();
				return 0;
			}
        }
        return 0;
    }

    @Override
    public Size getVideoResolution() {
        String preferenceValue = preferenceStore.getSetting("settings_key_video_resolution").value;
        // Splitting on runs of spaces and 'x' turns "640x480" and "640 x 480" into 640 and 480.
        // Anything that does not give exactly two parts yields 0x0.
        String resValues[] = preferenceValue.split("[ x]+");
        int width = 0;
        int height = 0;
        if (resValues.length == 2) {
			try {
				width = Integer.parseInt(resValues[0]);
				height = Integer.parseInt(resValues[1]);
			} catch (NumberFormatException e) {
				// height is assigned only after both parts parse, so a failure on either side
				// returns 0x0.
				width = 0;
				Logger.logParseError();
			}
        }
        return new Size(width, height);
    }

    @Override
    public int getVideoFrameRate() {
        String framerate = preferenceStore.getSetting("settings_key_video_frame_rate").value;
        int result = 0;
		try {
			// A non-numeric frame rate is logged and read as 0.
			result = Integer.parseInt(framerate);
		} catch (NumberFormatException e) {
			Logger.logParseError();
		}
        return result;
    }

    @Override
    public boolean isLowDataUsageEnabled() {
        boolean enabled;
        try {
            enabled = Boolean.parseBoolean(preferenceStore.getSetting("settings_low_data_usage_enabled").value);
        } catch (Exception ex) {
            enabled = false;
        }
        return enabled;
    }

    @Override
    public boolean isSaveMedia() {
        boolean saveMedia;
        try {
            saveMedia = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_save_media").value);
        } catch (Exception ex) {
            // When the lookup fails, media saving defaults to on. Key tones and vibration below do
            // the same, but Bluetooth defaults to off.
            saveMedia = true;
        }
        return saveMedia;
    }

    @Override
    public boolean isKeytonesEnabled() {
        boolean isKeytonesEnabled;
        try {
            isKeytonesEnabled = Boolean.parseBoolean(
                    preferenceStore.getSetting("settings_key_keytones").value);
        } catch (Exception ex) {
            isKeytonesEnabled = true;
        }
        return isKeytonesEnabled;
    }

    @Override
    public boolean isVibrationEnabled() {
        boolean isVibrationEnabled;
        try {
            isVibrationEnabled = Boolean.parseBoolean(
                    preferenceStore.getSetting("settings_key_vibration").value);
        } catch (Exception ex) {
            isVibrationEnabled = true;
        }
        return isVibrationEnabled;
    }

    @Override
    public boolean isBluetoothEnabled() {
        boolean isBluetoothEnabled;
        try {
            isBluetoothEnabled = Boolean.parseBoolean(
                    preferenceStore.getSetting("settings_key_bluetooth").value);
        } catch (Exception ex) {
            isBluetoothEnabled = false;
        }
        return isBluetoothEnabled;
    }

    @Override
    public int getMediaSecurityMode() {
        int securityMode;
        try {
            // The security mode is taken from the transport value registered for "TLS", not from a
            // stored setting, and falls back to 0 if that throws.
            securityMode = Integer.parseInt(TransportNames.getTransportValue("TLS"));
        } catch (Exception ex) {
            securityMode = 0;
        }
        return securityMode;
    }

    /**
     * This is an ordinal, so reordering the CallMediaSecurity constants changes the returned
     * value.
     */
    @Override
    public int getDefaultMediaSecurity() {
        return CallMediaSecurity.SRTP_OPTIONAL.ordinal();
    }

    @Override
    public boolean isServiceAutoStart() {
        boolean autoStart;
        try {
            autoStart = Boolean.parseBoolean(preferenceStore.getSetting("settings_key_service_auto_start").value);
        } catch (Exception ex) {
            autoStart = true;
        }
        return autoStart;
    }



    @Override
	public File getZidFile(Context context) {
    	boolean canWrite = Environment.getExternalStorageDirectory().canWrite();
    	File filesDir = null;
        File targetDir = null;
        
        // The ZID file goes in a fixed subdirectory of the app's cache directory with a zrtp
        // folder under it, and both folders are created when missing. Only the path is built here;
        // the file itself is not created.
        filesDir = context.getCacheDir();
		if (filesDir.canWrite()) {
			String dirPath = filesDir.getAbsolutePath() + File.separator + "Vippie";
			targetDir = new File(dirPath);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
				new StringBuilder("SettingManagerImpl Create directory ").append(targetDir.getAbsolutePath());
				Logger.logDebug();
			}
		}

        if (targetDir != null) {
            targetDir = new File(targetDir.getAbsoluteFile() + File.separator + "zrtp");
            targetDir.mkdirs();
        }
        return new File(targetDir, "vippie.zid");
    }
    
    @Override
	public String getCountryCode() {
		String countryCode;
		try {
			countryCode = preferenceStore.getSetting("settings_key_country_code").value;
		} catch (Exception e) {
			countryCode = "";
		}
		return countryCode;
	}
    
    @Override
	public String getCountryIso() {
		String countryIso;
		try {
			countryIso = preferenceStore.getSetting("settings_key_country_iso").value;
		} catch (Exception e) {
			countryIso = "";
		}
		return countryIso;
	}

    @Override
    public boolean isFirstAvatarCheck() {
        boolean firstCheck;
        try {
            firstCheck = Boolean.parseBoolean(preferenceStore.getSetting("first_avatar_check").value);
        } catch (Exception ex) {
            // When reading fails, the static default kept in SettingsManager is used.
            firstCheck = SettingsManager.firstAvatarCheck;
        }
        return firstCheck;
    }
    
    @Override
	public String getOwnMsisdnPrefix() {
    	String ownMsisdnPrefix;
    	try {
    		ownMsisdnPrefix = preferenceStore.getSetting("own_msisdn_prefix").value;
    	} catch (Exception e) {
    		ownMsisdnPrefix = "";
    	}
    	return ownMsisdnPrefix;
    }

    @Override
    public Boolean isPushNotificationsEnabled() {
        Setting setting = preferenceStore.getSetting("settings_key_push_notifications");
        // Both the stored switch and an SDK level of at least Froyo are needed. A missing setting
        // gives false.
        return setting != null ? Boolean.parseBoolean(setting.value) && DateFormats.getSdkVersion() >= android.os.Build.VERSION_CODES.FROYO : false;
    }

    @Override
    public String getRegistrationUsername() {
        Setting setting = preferenceStore.getSetting("settings_key_registration_username");
        return (setting != null) ? setting.value : "";
    }

    @Override
    public void setRegistrationUsername(String registrationUsername) {
        boolean changed = preferenceStore.setStringSetting("settings_key_registration_username", registrationUsername);
        if (changed) {
            preferenceStore.saveToDefaultPreferences();
            Logger.logSaved();
        } else {
            Logger.logNotSaved();
        }
    }
    
    @Override
	public boolean isVippieRingtoneUsed() {
		Setting setting = preferenceStore.getSetting("settings_use_vippie_ringtone");
        // The app's own ringtone is off when the setting is missing.
        return (setting != null) ? Boolean.parseBoolean(setting.value) : false;
	}

	@Override
	public boolean isVoicemailEnabled() {
		Setting setting = preferenceStore.getSetting("settings_voicemail_enabled");
        // Unlike most switches here, voicemail counts as on when its setting is missing.
        return (setting != null) ? Boolean.parseBoolean(setting.value) : true;
	}

    @Override
    public boolean isTurnFromApiDisabled() {
        return Boolean.parseBoolean(preferenceStore.getSetting("settings_key_turn_from_api_disabled").value);
    }


    @Override
    public void setSipServer(String sipServer) {
        boolean changed = preferenceStore.setStringSetting("settings_key_sip_server", sipServer);
        // A changed server also changes getProxy, getSipProxy and getDomain, since all three read
        // this key first.
        if (changed) {
            preferenceStore.saveToDefaultPreferences();
            Logger.logSaved();
        } else {
            Logger.logNotSaved();
        }
    }

    @Override
    public boolean isShowRegistrationIcon() {
        return Boolean.parseBoolean(preferenceStore.getSetting("settings_key_show_registration_icon").value);
    }

    @Override
    public String getRegionIso() {
        return preferenceStore.getSetting("region_iso").value;
    }

    @Override
    public boolean isCustomConversationTones() {
        return Boolean.parseBoolean(preferenceStore.getSetting("custom_notifications_conversation_tones").value);
    }

    @Override
    public TypePhoto getPhotoType() {
        // The stored number indexes TypePhoto.values(). A number out of range, such as -1 or the
        // count of constants, falls back to DateFormats.DEFAULT_TYPE_PHOTO, but a non-numeric
        // value throws from parseInt.
        int result = Integer.parseInt(preferenceStore.getSetting("type_photo").value);
        TypePhoto[] typePhotos = TypePhoto.values();
        return typePhotos.length > result && result >= 0 ? typePhotos[result] : DateFormats.DEFAULT_TYPE_PHOTO;
    }

    @Override
    public boolean isReadReceiptsEnabled() {
        boolean isReadReceiptsEnabled;
        try {
            isReadReceiptsEnabled = Boolean.parseBoolean(
                    preferenceStore.getSetting("settings_read_receipts_enabled").value);
        } catch (Exception ex) {
            isReadReceiptsEnabled = true;
        }
        return isReadReceiptsEnabled;
    }


    @Override
    public Type getImageAutoDownload() {
        // The stored index is mapped to a Type by AutoDownloadPreference.fromIndex. As with the
        // video, audio and document getters below, a missing or non-numeric value throws to the
        // caller.
        return AutoDownloadPreference.fromIndex(Integer.parseInt(preferenceStore.getSetting("settings_key_data_images").value));
    }

    @Override
    public Type getVideoAutoDownload() {
        return AutoDownloadPreference.fromIndex(Integer.parseInt(preferenceStore.getSetting("settings_key_data_videos").value));
    }


    @Override
    public Type getAudioAutoDownload() {
        return AutoDownloadPreference.fromIndex(Integer.parseInt(preferenceStore.getSetting("settings_key_data_audio").value));
    }

    @Override
    public Type getDocumentAutoDownload() {
        return AutoDownloadPreference.fromIndex(Integer.parseInt(preferenceStore.getSetting("settings_key_data_documents").value));
    }
}

package unique.packagename.settings;

import android.content.Context;

import java.io.File;

import com.jalvatra.core.Account2;
import com.jalvatra.core.Size;
import unique.packagename.settings.preference.AutoDownloadPreference.Type;
import unique.packagename.util.imageloader.AppImageLoader.TypePhoto;

/**
 * Application settings on top of Account2, implemented by SettingsManagerImpl.
 */
public interface AppSettings extends Account2 {

    boolean isBluetoothEnabled();

    SettingsManager getPreferenceStore();

    boolean isWasRegistered();

    void markWasRegistered();

    File getZidFile(Context context);

    String getOwnMsisdnPrefix();

    boolean isTurnFromApiDisabled();

    TypePhoto getPhotoType();

    Type getImageAutoDownload();

    Type getVideoAutoDownload();

    Type getAudioAutoDownload();

    Type getDocumentAutoDownload();

    /** The settings store itself, for callers that change settings and save them. */
    SettingsManager getSettingsManager();

    /** The settings store, when sign-up or login writes the SIP account into it. */
    SettingsManager registerSipAccount();

    /** The user name of the account whose contacts are synced, "" when none is saved. */
    String getSyncedUsername();

    /** True while the app account's contacts are being synced, when the account may not go. */
    boolean shutdownSip();

    boolean isSaveMediaEnabled();

    Type getFileAutoDownload();

    /** The login that identifies the user in chats and group chats. */
    String getSipUsername();

    String getAccountLogin();

    String getOwnId();

    String getOwnNumber();

    /** The SIP domain of the account. */
    String getDomain();

    /** The prefix of the user's own numbers, added to SMS numbers. */
    String getNumberPrefix();

    /** Whether read messages are reported back to their senders. */
    boolean isMarkAsSeenEnabled();

    /** The calling code of the country numbers are formatted for ("48"). */
    String getPreferredCountry();

    String getNumber();

    /** Whether delivery and read marks are shown on messages. */
    boolean isDeliveryReportEnabled();

    /** The STUN server of calls. */
    String getStunHost();

    /** 2 for the front camera (see getVideoFrontCameraMode). */
    int getPreferredCamera();

    /** Calls go through the TURN relay only. */
    boolean isIceRelayEnabled();

    /** Low data usage: calls use the fixed small bitrates instead of the chosen ones. */
    boolean isDefaultBitrateEnabled();

    int getVideoFps();

    Size getVideoSize();

    /** The country calling code dialled numbers are completed with. */
    String getDialCountryPrefix();

    /** Whether calls ring with the app's own ringtone. */
    boolean isDefaultRingtoneEnabled();

    /** Ringing goes to the voice call stream, so it reaches a Bluetooth headset. */
    boolean isRingtoneOnVoiceCallStream();

    /** Who writes to support: the login and the app version. */
    String getSupportInfo();

    /** Whether chat messages can go out. */
    boolean isMessagingEnabled();
}

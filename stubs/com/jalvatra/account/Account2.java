/*
 * Stand-in for the SIP engine maker's account/settings interface (not served). The app
 * implements it through unique.packagename.settings.AppSettings (SettingsManagerImpl); this
 * interface only declares the members the app's files use.
 */
package com.jalvatra.account;

import com.jalvatra.core.Size;

public interface Account2 {
    String getLogin();
    String getUsername();
    String getUserId();
    String getPhoneNumber();
    String getSipProxy();
    String getDefaultNumber();
    String getSelectedNumber();
    void setSelectedNumber(String number);
    boolean isDialpadSoundEnabled();
    boolean isDialpadVibrationEnabled();
    String getUserName();
    String getPassword();
    String getDisplayName();
    String getSipServer();
    void setSipServer(String sipServer);
    int getSipPort();
    boolean isPresencePublishEnabled();
    String getAuthUserName();
    String getOutboundProxy();
    String getLogSenderEmail();
    void setLogSenderEmail(String logSenderEmail);
    int getStunMode();
    String getUnusedValue();
    boolean isTurnEnabled();
    String getTurnServer();
    String getTurnRealm();
    String getTurnUsername();
    String getTurnPassword();
    boolean isAllowContactRewrite();
    int getVideoFrontCameraMode();
    boolean isVideoTabletFixEnabled();
    boolean isVideoPreviewFlipFixEnabled();
    boolean isForcedTurn();
    int getAudioBitrate();
    int getVideoBitrate();
    Size getVideoResolution();
    int getVideoFrameRate();
    boolean isLowDataUsageEnabled();
    boolean isSaveMedia();
    boolean isKeytonesEnabled();
    boolean isVibrationEnabled();
    int getMediaSecurityMode();
    int getDefaultMediaSecurity();
    boolean isServiceAutoStart();
    String getCountryCode();
    String getCountryIso();
    boolean isFirstAvatarCheck();
    Boolean isPushNotificationsEnabled();
    String getRegistrationUsername();
    void setRegistrationUsername(String registrationUsername);
    boolean isVippieRingtoneUsed();
    boolean isVoicemailEnabled();
    boolean isShowRegistrationIcon();
    String getRegionIso();
    boolean isCustomConversationTones();
    boolean isReadReceiptsEnabled();
}

package unique.packagename.features.profile;

import android.content.Context;

import java.util.Date;

/**
 * The user's own profile as kept on the device (MyProfileStore); changes go through edit().
 */
public interface ProfileInfo {

    ProfileEditor edit();

    void clear();

    String getLogin();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getPhone();

    String getCountryIso();

    String getCountryCode();

    String getCity();

    int getTimeZone();

    long getAvatarTimestamp();

    long getProfileVideoTimestamp();

    String getVideoPath();

    /** The profile video's file id, as ProfileEditor.setVideoFileId stores it. */
    String getVideoFileId();

    /** Where the profile avatar file is kept (avatars/&lt;login&gt;av.jpg), whether or not it exists. */
    String getAvatarPath();

    String getPresenceText();

    int getPresenceStatus();

    IntentFilterProvider getPresenceFilterProvider();

    String getUsername();

    String getSex();

    Date getBirthday();

    String getBirthdayString(Context context);

    boolean isSharePhone();

    boolean isAnyFetchDone();

    boolean isPerformUpload();
}

/*
 * Declares a chainable editor for the user's profile: each setter returns the editor so calls can
 * be strung together. Staged values reach storage only through commit, commitAndBroadcast or
 * upload, except the avatar bitmap, which ProfileEditorImpl writes to disk at once.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Date;

public interface ProfileEditor {

    ProfileEditor setAvatarBitmap(Bitmap bitmap);

    ProfileEditor setAvatarTimestamp(long avatarTimestamp);

    ProfileEditor setAvatarTimestampFromDate(String date);

    ProfileEditor setAvatarUrl(String avatarUrl);

    ProfileEditor setVideoFileId(String videoFileId);

    ProfileEditor setProfileVideoTimestamp(long timestamp);

    ProfileEditor setCity(String city);

    ProfileEditor setTimeZone(int timeZone);

    ProfileEditor setPresenceStatus(int presenceStatus);

    ProfileEditor setPresenceText(String presenceText);

    ProfileEditor setUsername(String username);

    ProfileEditor setSex(String sex);

    ProfileEditor setBirthday(Date birthday);

    ProfileEditor setSharePhone(boolean selected);

    ProfileEditor setLogin(String login);

    ProfileEditor setPrefix(String prefix);

    ProfileEditor setCountryIso(String countryIso);

    ProfileEditor setPhone(String phone);

    ProfileEditor setEmail(String email);

    ProfileEditor setLastName(String lastName);

    ProfileEditor setFirstName(String firstName);

    ProfileEditorImpl setAnyFetchDone();

    void commit();

    /**
     * Also sends the broadcasts queued by setters, but only after a successful commit.
     */
    void commitAndBroadcast(Context context);

    void upload(Context context);

    /**
     * The listener may be null; when given, it hears whether the server request succeeded or
     * failed.
     */
    void upload(Context context, ProfileListener listener);

}

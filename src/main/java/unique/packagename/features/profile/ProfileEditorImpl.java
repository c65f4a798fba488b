/*
 * Stages profile changes in a SharedPreferences.Editor under MyProfileEntry keys and persists them
 * in one of three ways. commit() only writes; commitAndBroadcast() writes and then sends queued
 * change broadcasts; upload() writes with an upload-pending flag and pushes the profile to the
 * server. The setters for avatar timestamp and presence text also queue an Intent whose action is
 * the entry key. The avatar bitmap bypasses the editor entirely and is written to, or deleted
 * from, a file at once.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.jalvatra.account.Account2;
import com.jalvatra.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.util.DateFormats;
import unique.packagename.util.StorageUtils;

final class ProfileEditorImpl implements ProfileEditor {
	
    /**
     * Package-visible and reused by the upload callback, which writes the cleared upload flag
     * through this same editor.
     */
    SharedPreferences.Editor editor;
    /**
     * Intents queued by setters. They are emptied only after a successful commitAndBroadcast, so a
     * failed commit keeps them for the next attempt.
     */
    private List<Intent> pendingBroadcasts = new ArrayList<Intent>();

    public ProfileEditorImpl(SharedPreferences.Editor edit) {
        editor = edit;
    }

    @Override
    public final ProfileEditor setFirstName(String firstName) {
        editor.putString(MyProfileEntry.FIRST_NAME.getKey(), firstName);
        return this;
    }

    @Override
    public final ProfileEditor setLastName(String lastName) {
        editor.putString(MyProfileEntry.LAST_NAME.getKey(), lastName);
        return this;
    }

    @Override
    public final ProfileEditor setEmail(String email) {
        editor.putString(MyProfileEntry.EMAIL.getKey(), email);
        return this;
    }

    @Override
    public final ProfileEditor setPhone(String phone) {
        editor.putString(MyProfileEntry.PHONE.getKey(), phone);
        return this;
    }

    @Override
    public final ProfileEditor setCountryIso(String countryIso) {
        editor.putString(MyProfileEntry.COUNTRY_ISO.getKey(), countryIso);
        return this;
    }

    @Override
    public final ProfileEditor setPrefix(String prefix) {
        editor.putString(MyProfileEntry.PREFIX.getKey(), prefix);
        return this;
    }

    @Override
    public final ProfileEditor setCity(String city) {
        editor.putString(MyProfileEntry.CITY.getKey(), city);
        return this;
    }

    @Override
    public final ProfileEditor setTimeZone(int timeZone) {
        editor.putInt(MyProfileEntry.TIME_ZONE.getKey(), timeZone);
        return this;
    }

    @Override
    public final ProfileEditor setAvatarBitmap(Bitmap bitmap) {
        AvatarManager avatarManager = AvatarManager.getInstance();
        // Null means remove the avatar: the file is deleted if present, and listeners are told
        // either way.
        if (bitmap == null) {
            // delete file
            Account2 settings = VippieApplication.getSettings();
            // The file name is the account user ID plus "av.jpg" in the hidden avatars directory;
            // for example, user ID 42 gives a name ending in "42av.jpg".
            File file = new File(StorageUtils.getHiddenPath("avatars/") + settings.getUserId() + "av.jpg");
            if (file.exists()) {
                file.delete();
            }
            avatarManager.notifyListeners();
        } else {
            try {
                Account2 settings = VippieApplication.getSettings();
                FileOutputStream stream = new FileOutputStream(StorageUtils.getHiddenPath("avatars/") + settings.getUserId() + "av.jpg");
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                } finally {
                    // Closed in finally so that a failing compress still releases the file.
                    stream.close();
                }
                avatarManager.notifyListeners();
            } catch (Exception e) {
                // Write failures are logged and swallowed; listeners are not notified and the
                // editor is still returned.
                Logger.error("storeAvatarImageBitmap", e);
            }
        }
        return this;
    }

    @Override
    public final ProfileEditor setAvatarTimestamp(long avatarTimestamp) {
        // Timestamps are stored as decimal strings; for example, 1500 becomes "1500".
        editor.putString(MyProfileEntry.AVATAR_TIMESTAMP.getKey(), Long.toString(avatarTimestamp));
        pendingBroadcasts.add(new Intent(MyProfileEntry.AVATAR_TIMESTAMP.getKey()));
        return this;
    }

    @Override
    public final ProfileEditor setAvatarTimestampFromDate(String date) {
        try {
            // The parsed date's epoch milliseconds are stored. If parsing fails, nothing is stored
            // or queued.
            editor.putString(MyProfileEntry.AVATAR_TIMESTAMP.getKey(), Long.toString(DateFormats.timestamp.parse(date).getTime()));
            pendingBroadcasts.add(new Intent(MyProfileEntry.AVATAR_TIMESTAMP.getKey()));
        } catch (ParseException e) {
            new StringBuilder("Cannot parse date format").append(e);
            Logger.debug();
        }
        return this;
    }

    @Override
    public final ProfileEditor setAvatarUrl(String avatarUrl) {
        editor.putString(MyProfileEntry.AVATAR_URL.getKey(), avatarUrl);
        return this;
    }

    @Override
    public final ProfileEditor setProfileVideoTimestamp(long timestamp) {
        editor.putString(MyProfileEntry.PROFILE_VIDEO_TIMESTAMP.getKey(), Long.toString(timestamp));
        return this;
    }

    @Override
    public final ProfileEditor setVideoFileId(String videoFileId) {
        editor.putString(MyProfileEntry.VIDEO_FILE_ID.getKey(), videoFileId);
        return this;
    }

    @Override
    public final ProfileEditor setPresenceStatus(int presenceStatus) {
        editor.putInt(MyProfileEntry.PRESENCE_STATUS.getKey(), presenceStatus);
        return this;
    }

    @Override
    public final ProfileEditor setPresenceText(String presenceText) {
        editor.putString(MyProfileEntry.PRESENCE_TEXT.getKey(), presenceText);
        // Queues the action that MyProfileStore's presence filter matches.
        pendingBroadcasts.add(new Intent(MyProfileEntry.PRESENCE_TEXT.getKey()));
        return this;
    }

    @Override
    public final ProfileEditor setLogin(String login) {
        editor.putString(MyProfileEntry.LOGIN.getKey(), login);
        return this;
    }

    @Override
    public final ProfileEditor setBirthday(Date birthday) {
        // Stored as epoch milliseconds in a string; a null birthday throws NullPointerException
        // here.
        editor.putString(MyProfileEntry.BIRTHDAY.getKey(), Long.toString(birthday.getTime()));
        return this;
    }

    @Override
    public final ProfileEditor setUsername(String username) {
        editor.putString(MyProfileEntry.USERNAME.getKey(), username);
        return this;
    }

    @Override
    public final ProfileEditor setSex(String sex) {
        editor.putString(MyProfileEntry.SEX.getKey(), sex);
        return this;
    }

    @Override
    public final ProfileEditor setSharePhone(boolean selected) {
        editor.putBoolean(MyProfileEntry.SHARE_PHONE.getKey(), selected);
        return this;
    }

    @Override
    public final ProfileEditorImpl setAnyFetchDone() {
        // Only ever sets the flag to true; nothing in this class clears it.
        editor.putBoolean(MyProfileEntry.ANY_FETCH_FROM_SERVER_DONE.getKey(), true);
        return this;
    }

    @Override
    public final void commit() {
        // Pending broadcasts are neither sent nor cleared by this call.
        editor.commit();
    }

    @Override
    public final void upload(Context context) {
        upload(context, null);
    }

    @Override
    public final void upload(final Context context, final ProfileListener listener) {
        // The flag is committed before the request, together with every other staged value, so the
        // pending upload is recorded even if the request never succeeds.
        editor.putBoolean(MyProfileEntry.PERFORM_UPLOAD.getKey(), true);
        editor.commit();
        new HttpActionTask(context) {

            @Override
            public void onResult(HttpActionResponse httpActionResponse) {
                super.onResult(httpActionResponse);
                // Only an OK status clears the flag; any other status leaves it true and reports
                // onError.
                if (HttpActionResponse.Status.OK.equals(httpActionResponse.getStatus())) {
                    editor.putBoolean(MyProfileEntry.PERFORM_UPLOAD.getKey(), false);
                    editor.commit();
                    if (listener != null) {
                        // The listener receives the profile manager singleton as the loaded
                        // profile.
                        listener.onProfileLoaded(UserProfileManager.getInstance());
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }.execute(new ProfileUpdateAction(context));
    }

    @Override
    public final void commitAndBroadcast(Context context) {
        // commit() returns false when the write fails, and the broadcasts then stay queued.
        if (editor.commit()) {
            for (Intent broadcast : pendingBroadcasts) {
                context.sendBroadcast(broadcast);
            }
            pendingBroadcasts.clear();
        }
    }
}

/*
 * Reads the user's own profile from a preference store named "myProfile", one getter per
 * MyProfileEntry key, and hands out ProfileEditorImpl instances to change it. Writes go only
 * through edit(), whose editor stages changes until commit, so getters see the old values until
 * then. clear() wipes every key at once. The avatar path is derived from the login rather than
 * stored, and the presence filter matches the broadcast that ProfileEditorImpl queues when
 * presence text is set.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.settings.PreferenceStore;
import unique.packagename.util.DateFormatUtil;

final class MyProfileStore implements ProfileInfo {

    /**
     * Shared by all instances. Each call builds a new filter whose action is the PRESENCE_TEXT
     * key, the same action ProfileEditorImpl.setPresenceText queues, so a receiver registered with
     * it hears presence changes sent by commitAndBroadcast.
     */
    private static final IntentFilterProvider presenceFilterProvider = new IntentFilterProvider() {

        @Override
        public final IntentFilter getIntentFilter() {
            return new IntentFilter(MyProfileEntry.PRESENCE_TEXT.getKey());
        }

    };
    private PreferenceStore store;

    public MyProfileStore() {
        store = new PreferenceStore(VippieApplication.getAppContext(), "myProfile");
    }

    @Override
    public final ProfileEditor edit() {
        // Each call wraps a new ProfileEditorImpl around the editor that store.edit() returns;
        // nothing is written until that editor commits.
        return new ProfileEditorImpl(store.edit());
    }

    @Override
    public final void clear() {
        final SharedPreferences.Editor editor = store.edit();
        editor.clear();
        // commit() writes synchronously, so the profile is empty once this returns.
        editor.commit();
    }

    @Override
    public final String getLogin() {
        return store.getString(MyProfileEntry.LOGIN);
    }

    @Override
    public final String getFirstName() {
        return store.getString(MyProfileEntry.FIRST_NAME);
    }

    @Override
    public final String getLastName() {
        return store.getString(MyProfileEntry.LAST_NAME);
    }

    @Override
    public final String getEmail() {
        return store.getString(MyProfileEntry.EMAIL);
    }

    @Override
    public final String getPhone() {
        return store.getString(MyProfileEntry.PHONE);
    }

    @Override
    public final String getCountryIso() {
        return store.getString(MyProfileEntry.COUNTRY_ISO);
    }

    @Override
    public final String getCountryCode() {
        // The country code lives under the PREFIX key, which ProfileEditor.setPrefix writes.
        return store.getString(MyProfileEntry.PREFIX);
    }

    @Override
    public final String getCity() {
        return store.getString(MyProfileEntry.CITY);
    }

    @Override
    public final int getTimeZone() {
        return store.getInt(MyProfileEntry.TIME_ZONE);
    }

    @Override
    public final long getAvatarTimestamp() {
        return store.getLong(MyProfileEntry.AVATAR_TIMESTAMP);
    }

    @Override
    public final long getProfileVideoTimestamp() {
        return store.getLong(MyProfileEntry.PROFILE_VIDEO_TIMESTAMP);
    }

    @Override
    public final String getVideoPath() {
        return AvatarManager.contactVideoPath(store.getString(MyProfileEntry.VIDEO_FILE_ID));
    }

    @Override
    public final String getVideoFileId() {
        return store.getString(MyProfileEntry.VIDEO_FILE_ID);
    }

    @Override
    public final String getAvatarPath() {
        // Built from the login, not stored: a login "alice" gives the hidden avatars path followed
        // by "aliceav.jpg".
        return StorageUtils.getHiddenPath("avatars/") + getLogin() + "av.jpg";
    }

    @Override
    public final String getPresenceText() {
        return store.getString(MyProfileEntry.PRESENCE_TEXT);
    }

    @Override
    public final int getPresenceStatus() {
        return store.getInt(MyProfileEntry.PRESENCE_STATUS);
    }

    @Override
    public final IntentFilterProvider getPresenceFilterProvider() {
        return presenceFilterProvider;
    }

    @Override
    public final String getUsername() {
        return store.getString(MyProfileEntry.USERNAME);
    }

    @Override
    public final String getSex() {
        return store.getString(MyProfileEntry.SEX);
    }

    @Override
    public final Date getBirthday() {
        // The birthday is kept as epoch milliseconds, and a new Date is built on every call.
        return new Date(store.getLong(MyProfileEntry.BIRTHDAY));
    }

    @Override
    public final String getBirthdayString(Context context) {
        return DateFormatUtil.formatDate(context, getBirthday());
    }

    @Override
    public final boolean isSharePhone() {
        return store.getBoolean(MyProfileEntry.SHARE_PHONE);
    }

    @Override
    public final boolean isAnyFetchDone() {
        return store.getBoolean(MyProfileEntry.ANY_FETCH_FROM_SERVER_DONE);
    }

    @Override
    public final boolean isPerformUpload() {
        return store.getBoolean(MyProfileEntry.PERFORM_UPLOAD);
    }

}

package unique.packagename.settings.profile;

import android.content.Context;

/**
 * Which settings profile is in use. Settings and codec lists are stored per profile; the id is
 * kept in the private preferences file "profile_store" and is 0 until another profile is chosen.
 */
public final class ProfileStore {
    static final String PREFERENCES = "profile_store";
    static final String KEY_PROFILE_ID = "profile_id";

    public int getProfileId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_PROFILE_ID, 0);
    }

    /** The profile's name as used in file names: its id as text. */
    public static String getProfileName(Context context) {
        return String.valueOf(new ProfileStore().getProfileId(context));
    }
}

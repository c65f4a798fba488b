/*
 * Lists the keys of the stored profile values. Each constant's name is its key. The constructor
 * used sets the default and the EntryType: the no-argument form gives STRING with "", the long
 * form gives LONG with the number's decimal text, and the boolean form stores "true" or "false" as
 * text with type LONG.
 */
package unique.packagename.features.profile;

import unique.packagename.settings.EntryType;
import unique.packagename.settings.KeyedPreference;

enum MyProfileEntry implements KeyedPreference {

    LOGIN,
    FIRST_NAME,
    LAST_NAME,
    EMAIL,
    PHONE,
    COUNTRY_ISO,
    PREFIX,
    CITY,
    TIME_ZONE(0L),
    AVATAR_TIMESTAMP(0L),
    AVATAR_URL,
    PROFILE_VIDEO_TIMESTAMP(0L),
    VIDEO_FILE_ID,
    PRESENCE_STATUS(2L),
    PRESENCE_TEXT,
    BIRTHDAY(0L),
    USERNAME,
    SHARE_PHONE,
    SEX,
    ANY_FETCH_FROM_SERVER_DONE(false),
    PERFORM_UPLOAD(false);

    private EntryType mType = EntryType.STRING;
    private String mDefaultValue = "";

    MyProfileEntry() {
    }

    MyProfileEntry(final long defaultValue) {
        mDefaultValue = Long.toString(defaultValue);
        mType = EntryType.LONG;
    }

    MyProfileEntry(final boolean defaultValue) {
        mDefaultValue = Boolean.toString(defaultValue);
        mType = EntryType.LONG;
    }

    @Override
    public final String getKey() {
        // The key is the constant's name, so renaming a constant changes where its value is
        // stored.
        return name();
    }


    @Override
    public final String getDefaultValue() {
        return mDefaultValue;
    }
}

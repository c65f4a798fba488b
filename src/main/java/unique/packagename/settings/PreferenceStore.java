/*
 * Keeps a private SharedPreferences file and reads typed values by a KeyedPreference's key. The
 * preference's default is held as text and parsed into the requested type, while edit() hands out
 * the raw editor for writes.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context, String filename) {
        this.preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public final SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public final String getString(KeyedPreference preference) {
        return preferences.getString(preference.getKey(), preference.getDefaultValue());
    }

    public final int getInt(KeyedPreference preference) {
        return preferences.getInt(preference.getKey(), Integer.parseInt(preference.getDefaultValue()));
    }

    public final long getLong(KeyedPreference preference) {
        // Long values are kept as strings, so the stored text is parsed and a non-numeric entry
        // throws NumberFormatException.
        return Long.parseLong(preferences.getString(preference.getKey(), preference.getDefaultValue()));
    }

    public final boolean getBoolean(KeyedPreference preference) {
        return preferences.getBoolean(preference.getKey(), Boolean.parseBoolean(preference.getDefaultValue()));
    }
}

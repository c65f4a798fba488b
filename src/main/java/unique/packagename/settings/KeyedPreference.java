/*
 * A preference described by a string key and a string default value.
 */
package unique.packagename.settings;

public interface KeyedPreference {
    String getDefaultValue();
    String getKey();
}

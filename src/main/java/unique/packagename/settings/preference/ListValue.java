/*
 * Marker type for the constants that an EnumListPreference offers.
 */
package unique.packagename.settings.preference;

public interface ListValue {
}

package unique.packagename;

/**
 * Type of VippieApplication's cached settings slot, which clearSettingsHolder empties. The settings
 * themselves come from SettingsManagerImpl.
 */
final class SettingsHolder {
}

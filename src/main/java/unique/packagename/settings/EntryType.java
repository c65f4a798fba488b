package unique.packagename.settings;

/**
 * The kind of value a stored preference entry holds.
 */
public enum EntryType {
    STRING,
    LONG
}

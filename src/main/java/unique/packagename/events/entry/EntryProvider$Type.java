package unique.packagename.events.entry;

/**
 * Selects which entry set getEntries and getPosition work on; ALL covers every registered entry.
 */
public enum EntryProvider$Type {
    ALL,
    MESSAGE,
    GROUP_CHAT
}

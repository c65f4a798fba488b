/*
 * Maps event type codes to the entry objects the thread list's adapter uses for rows: 3 for a
 * message thread and 4 for a group chat. Both live in one static LinkedHashMap shared by every
 * instance, and its insertion order fixes each type's view-type position, so 3 is position 0 and 4
 * is position 1.
 */
package unique.packagename.messages;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.GroupChatThreadEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.MessageThreadEntry;

final class ThreadEntryTypeProvider implements
        IEntryTypeProvider {
    /**
     * Each type maps to one shared entry object, not a new one per row or per provider.
     */
    static final LinkedHashMap<Integer, EventEntry> entryTypes = new LinkedHashMap<Integer, EventEntry>();
    static final List<Integer> entryTypeIds;

    static {
        entryTypes.put(3, new MessageThreadEntry());
        entryTypes.put(4, new GroupChatThreadEntry());
        // Snapshot of the keys in insertion order; getPosition looks types up in it.
        entryTypeIds = new ArrayList<Integer>(entryTypes.keySet());
    }

    ThreadEntryTypeProvider() {
    }

    @Override
    public Collection<EventEntry> getEntries() {
        return entryTypes.values();
    }

    @Override
    public int getViewTypeCount() {
        // Two, matching the two registered types.
        return entryTypes.size();
    }

    @Override
    public IEntryTypeProvider.ViewMode getViewMode() {
        return IEntryTypeProvider.ViewMode.COMMON;
    }

    @Override
    public EventEntry getEntry(final Integer type, final Integer commType) {
        // commType is ignored; a type other than 3 or 4 returns null.
        return entryTypes.get(type);
    }

    @Override
    public int getPosition(final Integer type, final Integer commType,
            final Cursor cursor) {
        // The position is the key's index: type 4 gives 1, and any unregistered type gives -1.
        return entryTypeIds.indexOf(type);
    }
}

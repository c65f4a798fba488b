package unique.packagename.events.entry;

import android.database.Cursor;

import java.util.Collection;

/**
 * Resolves events to entries and view-type positions for one view mode.
 */
public interface IEntryTypeProvider {
    Collection<EventEntry> getEntries();

    EventEntry getEntry(Integer eventType, Integer eventSubtype);

    int getViewTypeCount();

    int getPosition(Integer eventType, Integer eventSubtype, Cursor cursor);

    IEntryTypeProvider$ViewMode getViewMode();
}

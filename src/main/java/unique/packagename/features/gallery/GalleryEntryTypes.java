/*
 * Maps entry type ids to gallery display entries and holds a single MediaEntry under type 2.
 * EventAdapter asks it for the entry list, the view type count and each row's position. Every
 * entry lookup resolves to a media entry.
 */
package unique.packagename.features.gallery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.MediaEntry;

final class GalleryEntryTypes implements IEntryTypeProvider {

    static final LinkedHashMap<Integer, EventEntry> entryTypes = new LinkedHashMap<>();

    static {
        entryTypes.put(2, new MediaEntry());
    }

    /**
     * Java runs static initializers in textual order, so this list is built after the block above
     * and holds [2]. getPosition therefore returns 0 for type 2 and -1 for any other type.
     */
    static final List<Integer> entryTypeIds = new ArrayList<>(entryTypes.keySet());

    @Override
    public final Collection<EventEntry> getEntries() {
        return entryTypes.values();
    }

    @Override
    public final int getViewTypeCount() {
        return entryTypes.size();
    }

    @Override
    public final IEntryTypeProvider.ViewMode getViewMode() {
        return IEntryTypeProvider.ViewMode.COMMON;
    }

    @Override
    public final EventEntry getEntry(Integer subtype, Integer viewMode) {
        return new MediaEntry();
    }

    @Override
    public final int getPosition(
        Integer type,
        Integer subtype,
        Cursor cursor
    ) {
        return entryTypeIds.indexOf(type);
    }
}

/*
 * Supplies one link gallery renderer whatever the event type or subtype: getEntry always returns
 * entry, getPosition always returns 0 and the view type count is fixed at 1. The map holds that
 * same entry under key 3 and is read only by getEntries, so the set of renderers matches the
 * single view type.
 */
package unique.packagename.messages.threads;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.LinkGalleryEntry;

final class LinkAttachmentTypeProvider implements IEntryTypeProvider {
	LinkAttachmentTypeProvider() {
	}

	final static LinkGalleryEntry entry = new LinkGalleryEntry();
	final static LinkedHashMap<Integer, EventEntry> entriesByType = new LinkedHashMap<Integer, EventEntry>();
	static {
		entriesByType.put(3, entry);
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final int getPosition(final Integer type, final Integer subtype, final Cursor cursor) {
		return 0;
	}

	@Override
	public final EventEntry getEntry(Integer type, Integer subtype) {
		return entry;
	}

	@Override
	public final Collection<EventEntry> getEntries() {
		return entriesByType.values();
	}

	@Override
	public final IEntryTypeProvider.ViewMode getViewMode() {
		return IEntryTypeProvider.ViewMode.COMMON;
	}
}

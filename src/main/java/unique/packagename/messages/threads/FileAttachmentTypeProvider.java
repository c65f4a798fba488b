/*
 * Supplies one file attachment renderer whatever the event type or subtype: getEntry always
 * returns singleEntry, getPosition always returns 0 and the view type count is fixed at 1. The map
 * holds that same entry under key 3 and is read only by getEntries, so the renderer set and the
 * single view type stay in step.
 */
package unique.packagename.messages.threads;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.FileAttachmentEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

final class FileAttachmentTypeProvider implements IEntryTypeProvider {
	FileAttachmentTypeProvider() {
	}

	final static FileAttachmentEntry singleEntry = new FileAttachmentEntry();
	final static LinkedHashMap<Integer, EventEntry> entriesByType = new LinkedHashMap<Integer, EventEntry>();
	static {
		entriesByType.put(3, singleEntry);
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final int getPosition(final Integer type, final Integer subtype, final Cursor cursor) {
		// 0 is the only valid index because getViewTypeCount returns 1.
		return 0;
	}

	@Override
	public final EventEntry getEntry(Integer type, Integer subtype) {
		return singleEntry;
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

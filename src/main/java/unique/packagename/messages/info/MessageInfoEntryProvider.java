/*
 * Adapts EntryProvider's static entries for one entry type to IEntryTypeProvider for the timestamp
 * adapter, always in IN_THREAD mode, giving each entry two view types.
 */
package unique.packagename.messages.info;

import android.database.Cursor;

import java.util.Collection;

import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

final class MessageInfoEntryProvider implements IEntryTypeProvider {

	private EntryProvider.Type type;

	MessageInfoEntryProvider(EntryProvider.Type type) {
		this.type = type;
	}

	@Override
	public final Collection<EventEntry> getEntries() {
		return EntryProvider.getEntries(type);
	}

	@Override
	public final int getViewTypeCount() {
		// Twice the entry count, matching the two variants per entry that getPosition selects.
		return EntryProvider.getEntries(type).size() * 2;
	}

	@Override
	public final IEntryTypeProvider.ViewMode getViewMode() {
		return IEntryTypeProvider.ViewMode.IN_THREAD;
	}

	@Override
	public final EventEntry getEntry(Integer entryId, Integer entryType) {
		return EntryProvider.getEntry(entryId, entryType);
	}

	/**
	 * Example: an entry at position 3 with a cursor value of 1 maps to view type 7; the result
	 * stays below getViewTypeCount only while that column holds 0 or 1.
	 */
	@Override
	public final int getPosition(Integer entryId, Integer entryType, Cursor cursor) {
		// two view variants per entry; cursor column 12 picks one of them
		return EntryProvider.getPosition(entryId, entryType, type) * 2 + cursor.getInt(12);
	}

}

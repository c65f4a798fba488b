/*
 * Adapts EntryProvider's static lookups to IEntryTypeProvider for starred messages limited to one
 * entry type.
 */
package unique.packagename.features.starredmessages;

import android.database.Cursor;

import java.util.Collection;

import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

final class StarredEntryTypeProvider implements IEntryTypeProvider {

	private EntryProvider.Type type;

	public StarredEntryTypeProvider(EntryProvider.Type type) {
		this.type = type;
	}

	@Override
	public final Collection<EventEntry> getEntries() {
		return EntryProvider.getEntries(type);
	}

	@Override
	public final int getViewTypeCount() {
		// Two view types per entry, e.g. five entries give ten.
		return EntryProvider.getEntries(type).size() * 2;
	}

	@Override
	public final IEntryTypeProvider.ViewMode getViewMode() {
		return IEntryTypeProvider.ViewMode.STARRED;
	}

	@Override
	public final EventEntry getEntry(Integer groupPosition, Integer childPosition) {
		return EntryProvider.getEntry(groupPosition.intValue(), childPosition.intValue());
	}

	@Override
	public final int getPosition(Integer numberId, Integer threadId, Cursor cursor) {
		// Doubles the entry index and adds the cursor's column 12 value, e.g. index 3 with value 1
		// gives 7; the cursor needs at least 13 columns.
		return EntryProvider.getPosition(numberId, threadId, type) * 2 + cursor.getInt(12);
	}
}

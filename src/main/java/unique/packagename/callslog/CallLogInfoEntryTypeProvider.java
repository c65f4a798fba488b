/*
 * Maps event types to entry renderers for the info screen's event list, with only CallLogEntryType
 * registered, under event type 1. getEntry and getPosition use only eventType and ignore callType
 * and the cursor.
 */
package unique.packagename.callslog;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.CallLogEntryType;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

final class CallLogInfoEntryTypeProvider implements IEntryTypeProvider {
	static final LinkedHashMap<Integer, EventEntry> entryTypes;
	static final List<Integer> entryTypeIds;

	static {
		// With a single entry, type 1 is at position 0 and every other type gets -1 from
		// getPosition.
		entryTypes = new LinkedHashMap();
		entryTypes.put(1, new CallLogEntryType());
		// The list copies the LinkedHashMap's insertion order, so indexOf matches the order in
		// which getEntries returns the entries.
		entryTypeIds = new ArrayList(entryTypes.keySet());
	}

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
	public final EventEntry getEntry(Integer eventType, Integer callType) {
		// Returns null for any event type other than 1.
		return entryTypes.get(eventType);
	}

	@Override
	public final int getPosition(Integer eventType, Integer callType, Cursor data) {
		return entryTypeIds.indexOf(eventType);
	}

}

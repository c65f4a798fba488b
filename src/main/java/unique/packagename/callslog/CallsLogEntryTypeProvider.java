/*
 * Maps event types to list renderers for the calls log: type 1 to CallLogEntryHandler and type 2
 * to VoicemailEntryHandler, giving two view types. getEntry returns null for other types, and
 * getPosition gives 0 for type 1, 1 for type 2 and -1 otherwise. Neither one uses callType or the
 * cursor.
 */
package unique.packagename.callslog;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.CallLogEntryHandler;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.VoicemailEntryHandler;

final class CallsLogEntryTypeProvider implements IEntryTypeProvider {
	static final LinkedHashMap<Integer, EventEntry> entryTypes;
	static final List<Integer> entryTypeIds;

	static {
		entryTypes = new LinkedHashMap();
		entryTypes.put(1, new CallLogEntryHandler());
		entryTypes.put(2, new VoicemailEntryHandler());
		// The key list follows the map's insertion order, so positions line up with the order of
		// getEntries.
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
		return entryTypes.get(eventType);
	}

	@Override
	public final int getPosition(Integer eventType, Integer callType, Cursor data) {
		return entryTypeIds.indexOf(eventType);
	}

}

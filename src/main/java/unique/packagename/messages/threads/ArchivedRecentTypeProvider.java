/*
 * Maps event type codes to the entry renderers for thread lists that mix one-to-one threads (type
 * 3) and group chat threads (type 4). The static map's insertion order fixes each view type index,
 * and typeOrder copies its keys in that order, so getPosition gives 0 for type 3 and 1 for type 4
 * and getViewTypeCount gives 2. Both maps are static and shared by every instance.
 */
package unique.packagename.messages.threads;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.MessageThreadEntry;
import unique.packagename.events.entry.GroupChatThreadEntry;

final class ArchivedRecentTypeProvider implements IEntryTypeProvider {
	ArchivedRecentTypeProvider() {
	}

	final static LinkedHashMap<Integer, EventEntry> entriesByType = new LinkedHashMap<Integer, EventEntry>();
	static {
		entriesByType.put(3, new MessageThreadEntry());
		entriesByType.put(4, new GroupChatThreadEntry());
	}
	final static List<Integer> typeOrder = new ArrayList<Integer>(entriesByType.keySet());

	@Override
	public final int getViewTypeCount() {
		return entriesByType.size();
	}

	@Override
	public final int getPosition(final Integer type, final Integer subtype, final Cursor cursor) {
		// A type missing from the map makes indexOf return -1.
		return typeOrder.indexOf(type);
	}

	@Override
	public final EventEntry getEntry(Integer type, Integer subtype) {
		// Returns null for any type other than 3 or 4.
		return entriesByType.get(type);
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

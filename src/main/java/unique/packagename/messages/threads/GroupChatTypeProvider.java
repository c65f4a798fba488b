/*
 * Maps group chat threads (type 4) to one GroupChatThreadEntry for the GROUP_CHAT filter, whose
 * query selects only type 4. typeOrder copies the static map's keys, so getPosition returns 0 for
 * type 4, and the view type count is the map size, 1. The maps are static and shared by all
 * instances.
 */
package unique.packagename.messages.threads;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.GroupChatThreadEntry;

final class GroupChatTypeProvider implements IEntryTypeProvider {
	GroupChatTypeProvider() {
	}

	final static LinkedHashMap<Integer, EventEntry> entriesByType = new LinkedHashMap<Integer, EventEntry>();
	static {
		entriesByType.put(4, new GroupChatThreadEntry());
	}
	final static List<Integer> typeOrder = new ArrayList<Integer>(entriesByType.keySet());

	@Override
	public final int getViewTypeCount() {
		return entriesByType.size();
	}

	@Override
	public final int getPosition(final Integer type, final Integer subtype, final Cursor cursor) {
		// Any type other than 4 gives -1 here, and getEntry returns null for it.
		return typeOrder.indexOf(type);
	}

	@Override
	public final EventEntry getEntry(Integer type, Integer subtype) {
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

/*
 * Supplies the voicemail renderer for the VOICEMAIL filter: getEntry returns the same entry for
 * any type or subtype and getPosition always returns 0. The view type count comes from the map
 * size, which is 1 because the entry is stored once under key 2; adding another key would raise
 * the count while getPosition still returned 0.
 */
package unique.packagename.messages.threads;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.entry.VoicemailEntryHandler;

final class VoicemailTypeProvider implements IEntryTypeProvider {

	final static VoicemailEntryHandler entry = new VoicemailEntryHandler();
	final static LinkedHashMap<Integer, EventEntry> entriesByType = new LinkedHashMap<Integer, EventEntry>();
	static {
		entriesByType.put(2, entry);
	}

	VoicemailTypeProvider() {
	}

	@Override
	public final EventEntry getEntry(Integer type, Integer subtype) {
		return entry;
	}

	@Override
	public final int getPosition(Integer type, Integer subtype, Cursor cursor) {
		return 0;
	}

	@Override
	public final Collection<EventEntry> getEntries() {
		return entriesByType.values();
	}

	@Override
	public final int getViewTypeCount() {
		return entriesByType.size();
	}

	@Override
	public final IEntryTypeProvider.ViewMode getViewMode() {
		return IEntryTypeProvider.ViewMode.COMMON;
	}

}

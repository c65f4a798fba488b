/*
 * Applies the same two-views-per-entry scheme to group chat rows and delegates entry lookup and
 * position to the group chat set in EntryProvider. The second view type of each pair is chosen by
 * cursor column 12.
 */
package unique.packagename.messages;

import android.database.Cursor;

import java.util.Collection;

import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

final class GroupChatEntryTypeProvider implements IEntryTypeProvider
{
	@Override
	public Collection<EventEntry> getEntries()
	{
		return EntryProvider.getEntries(EntryProvider.Type.GROUP_CHAT);
	}

	@Override
	public int getViewTypeCount()
	{
		int maxEntriesCount = EntryProvider.getEntries(EntryProvider.Type.GROUP_CHAT).size() * 2;
		return maxEntriesCount;
	}

	@Override
	public IEntryTypeProvider.ViewMode getViewMode()
	{
		return IEntryTypeProvider.ViewMode.IN_THREAD;
	}

	@Override
	public EventEntry getEntry(Integer key, Integer val)
	{
		return EntryProvider.getEntry(key, val);
	}

	@Override
	public int getPosition(Integer key, Integer val, Cursor index)
	{
		// Example: entry position 3 with column 12 equal to 0 gives view type 6. The result must
		// stay below getViewTypeCount.
		return EntryProvider.getPosition(key, val, EntryProvider.Type.GROUP_CHAT) * 2 + index.getInt(12);
	}
}

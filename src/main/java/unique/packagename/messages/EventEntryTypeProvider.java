/*
 * Gives the message list one EventEntry for each contact event type. The entries are built once in
 * a static block from the contact factories and keep the factories' iteration order. Each entry
 * owns two adapter view types, so the view type count is twice the entry count. A row's view type
 * is the type's index times two plus cursor column 12, which must be 0 or 1 to stay within that
 * count.
 */
package unique.packagename.messages;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.factory.EventFactories;
import unique.packagename.events.factory.IEventFactory;

public final class EventEntryTypeProvider implements IEntryTypeProvider
{
	final static LinkedHashMap<Integer, EventEntry> FACTORY_ENTRIES;
	final static List<Integer> ORDERED_KEYS;

	static
	{
		FACTORY_ENTRIES = new LinkedHashMap<>();
		for (Map.Entry<Integer, IEventFactory> entry : EventFactories.getContactFactories().entrySet())
		{
			FACTORY_ENTRIES.put(entry.getKey(), entry.getValue().createEntry());
		}
		// This takes a snapshot of the keys in insertion order, so indexOf gives each type a
		// stable slot.
		ORDERED_KEYS = new ArrayList<>(FACTORY_ENTRIES.keySet());
	}

	protected EventEntryTypeProvider()
	{
	}

	@Override
	public Collection<EventEntry> getEntries()
	{
		return FACTORY_ENTRIES.values();
	}

	@Override
	public int getViewTypeCount()
	{
		return FACTORY_ENTRIES.size() * 2;
	}

	@Override
	public IEntryTypeProvider.ViewMode getViewMode()
	{
		return IEntryTypeProvider.ViewMode.IN_THREAD;
	}

	@Override
	public EventEntry getEntry(Integer ignored, Integer type)
	{
		return FACTORY_ENTRIES.get(type);
	}

	@Override
	public int getPosition(Integer ignored, Integer type, Cursor index)
	{
		// Example: the third key with column 12 equal to 1 gives 2 * 2 + 1 = 5. A type missing
		// from the map gives indexOf -1 and a negative result.
		return ORDERED_KEYS.indexOf(type) * 2 + index.getInt(12);
	}
}

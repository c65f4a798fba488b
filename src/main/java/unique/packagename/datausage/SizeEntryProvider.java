/*
 * Supplies row types for the data usage size list. It has the same structure as
 * CountEntryProvider, but builds its entries with argument 1. The static insertion-ordered map
 * serves getEntry, and the key list copied from it gives getPosition the matching index, 0 for
 * type 3 and 1 for type 4. An unmapped type gives -1 and null.
 */
package unique.packagename.datausage;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.DataUsageEntry;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.GroupChatEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

final class SizeEntryProvider implements IEntryTypeProvider {
  final static LinkedHashMap<Integer, EventEntry> entryTypes =
      new LinkedHashMap<Integer, EventEntry>();
  final static List<Integer> entryTypeKeys;
  static {
    entryTypes.put(3, new DataUsageEntry(1));
    entryTypes.put(4, new GroupChatEntry(1));
    entryTypeKeys = new ArrayList<Integer>(entryTypes.keySet());
  }
  
  @Override
  public Collection<EventEntry> getEntries() {
    return entryTypes.values();
  }

  @Override
  public int getViewTypeCount() {
    return entryTypes.size();
  }

  @Override
  public IEntryTypeProvider.ViewMode getViewMode() {
    return IEntryTypeProvider.ViewMode.COMMON;
  }

  @Override
  public EventEntry getEntry(Integer type, Integer status) {
    return entryTypes.get(type);
  }


  @Override
  public int getPosition(Integer type, Integer status, Cursor data) {
    // Status and cursor are ignored. An unmapped type gives -1 here and null from getEntry.
    return entryTypeKeys.indexOf(type);
  }

}

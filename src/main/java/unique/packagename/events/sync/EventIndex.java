/*
 * Collects the events parsed from one list reply, indexed by source id and by conf id; an event
 * with an equal key replaces the earlier entry.
 */
package unique.packagename.events.sync;

import java.util.TreeMap;

import unique.packagename.events.data.EventData;

public final class EventIndex {
	public TreeMap<String, EventData> byKey = new TreeMap<String, EventData>();

	TreeMap<Integer, EventData> byId = new TreeMap<Integer, EventData>();

	EventIndex() {
	}

	public final void add(EventData data) {
		byId.put(data.sourceId, data);
		byKey.put(data.confId, data);
	}
}

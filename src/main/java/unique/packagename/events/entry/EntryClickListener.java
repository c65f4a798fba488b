/*
 * Hands the event of a tapped row to whoever handles it; EventEntry calls it from reply previews.
 */
package unique.packagename.events.entry;

import unique.packagename.events.data.EventData;

public interface EntryClickListener {

	public void onEventClick(EventData event);

}

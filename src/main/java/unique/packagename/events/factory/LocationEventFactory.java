/*
 * Creates location events, their list entry and renderer, and hands out a single shared
 * LocationDataParser. Sending, preparing, loading, finding and status reports are inherited from
 * AbstractEventFactory, so they go to the handler registered for the event's type.
 */
package unique.packagename.events.factory;

import android.database.Cursor;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LocationEventData;
import unique.packagename.events.data.parser.LocationDataParser;
import unique.packagename.events.data.parser.TextEventDataParser;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.LocationEntry;
import unique.packagename.events.renderers.EventItemRenderer;
import unique.packagename.events.renderers.LocationRenderer;

final public class LocationEventFactory extends AbstractEventFactory {

	/**
	 * Static, so every createParser call on any instance returns this same object.
	 */
	private static final LocationDataParser PARSER = new LocationDataParser();
	
	@Override
	public final EventData newEvent() {
		return new LocationEventData();
	}
	
	@Override
	public final EventData newEventFromCursor(Cursor cursor) {
		return new LocationEventData(cursor);
	}

	@Override
	public final EventData copyEvent(EventData event) {
		return new LocationEventData(event);
	}

	@Override
	public final EventEntry createEntry() {
		return new LocationEntry();
	}

	@Override
	public final EventItemRenderer createTask() {
		return new LocationRenderer();
	}

	@Override
	public final TextEventDataParser createParser() {
		return PARSER;	
	}
	
}

package unique.packagename.events;

import android.net.Uri;

/**
 * Events joined with their thread rows; the projection keeps type and subtype at columns 6 and 7.
 */
public final class EventsQuery {
	public static final Uri URI = EventsColumns.eventsThreadUri;

	public static final String[] PROJECTION = EventsColumns.eventsWithThreadsProjection;

	private EventsQuery() {
	}
}

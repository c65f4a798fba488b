/*
 * Collects content URIs for call queries, each one path segment under eventsUri. CONTENT_URI
 * aliases callsUri, and the grouped calls URI reuses the shared group-by-date URI.
 */
package unique.packagename.events;

import android.net.Uri;

public interface CallsContract extends EventsColumns {

	public final Uri callsUri = Uri.withAppendedPath(eventsUri, "calls");

	public final Uri callWithVoicemailsUri = Uri.withAppendedPath(eventsUri,
			"callWithVoicemails");

	public final Uri lastCalledNumberUri = Uri.withAppendedPath(eventsUri,
			"lastCalledNumber");

	public final Uri CONTENT_URI = callsUri;

	/** Calls and voicemails grouped by type, number and day. */
	public final Uri callsGroupedUri = eventsGroupByDateUri;

}

/*
 * Gives location events their content URI, one path segment under eventsUri.
 */
package unique.packagename.events;

import android.net.Uri;

public interface LocationContract extends EventsColumns {

	public final Uri locationUri = Uri.withAppendedPath(eventsUri, "location");

	public final Uri CONTENT_URI = locationUri;

}

/*
 * Gives voicemail events their content URI, one path segment under eventsUri; CONTENT_URI aliases
 * it.
 */
package unique.packagename.events;

import android.net.Uri;

public interface VoicemailsContract extends EventsColumns {

	public final Uri voicemailsUri = Uri.withAppendedPath(eventsUri,
			"voicemails");

	public final Uri CONTENT_URI = voicemailsUri;

}

/*
 * Gives audio events their content URI, one path segment under eventsUri.
 */
package unique.packagename.events;

import android.net.Uri;

public interface AudioContract extends ImageContract {

	public final Uri audioUri = Uri.withAppendedPath(eventsUri, "audio");

	public final Uri CONTENT_URI = audioUri;

}

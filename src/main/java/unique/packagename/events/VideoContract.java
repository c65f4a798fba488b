/*
 * Gives video events their content URI, one path segment under eventsUri.
 */
package unique.packagename.events;

import android.net.Uri;

public interface VideoContract extends ImageContract {

	public final Uri videoUri = Uri.withAppendedPath(eventsUri, "video");

	public final Uri CONTENT_URI = videoUri;

}

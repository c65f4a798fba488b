package unique.packagename.events;

import android.net.Uri;

/**
 * Gives image events their URI; AudioContract and VideoContract extend this and redefine
 * CONTENT_URI.
 */
public interface ImageContract extends EventsColumns {

	public final Uri imageUri = Uri.withAppendedPath(eventsUri, "image");

	public final Uri CONTENT_URI = imageUri;

}

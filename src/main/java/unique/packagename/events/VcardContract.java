/*
 * Gives contact vcard events their content URI, one segment under eventsUri.
 */
package unique.packagename.events;

import android.net.Uri;

public interface VcardContract extends EventsColumns {

	public final Uri vcardUri = Uri.withAppendedPath(eventsUri,
			"contact_vcard");

	public final Uri CONTENT_URI = vcardUri;

}

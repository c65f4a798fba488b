package unique.packagename.contacts.add;

import android.support.v4.app.Fragment;

/**
 * Adds the number of an event filled in through ActivityResultHandler.applyEventData.
 */
public final class NewContactCallback extends AddContactCallback {

	public ActivityResultHandler launch(Fragment fragment) {
		ActivityResultHandler.prepare(handler);
		return handler.start(fragment);
	}
}

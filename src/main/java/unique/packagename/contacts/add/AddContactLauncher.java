package unique.packagename.contacts.add;

import android.support.v4.app.Fragment;

/**
 * Opens an empty add-contact screen.
 */
public final class AddContactLauncher extends AddContactCallback {

	public ActivityResultHandler launch(Fragment fragment) {
		ActivityResultHandler.prepare(handler);
		return handler.start(fragment);
	}
}
